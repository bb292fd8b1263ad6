package com.raldevik.msglog;

import com.raldevik.util.logging.LogBundleReaderSession;
import com.raldevik.util.logging.LogEntry;
import com.raldevik.util.logging.LogEntryIdFactory;

import java.io.IOException;
import java.util.Map;

/**
 * Wraps a LogEntry but keeps the data bytes separately, so callers can supply replacement content
 * (possibly null) while id, type and properties still come from the delegate.
 */
public class MsgTrafficLogEntry implements MessageLogEntry {
  private LogEntry delegate;
  private byte[] data;

  /** Special constructor that creates a new entry with the given content.
   *  data may be null.
   */
  MsgTrafficLogEntry (LogEntry logEntry, byte[] newData) {
    delegate = logEntry;
    data = newData;
  }

  /** Normal constructor that reads the given log entry's data
   *  Throws IOException if the data cannot be read.
   */
  MsgTrafficLogEntry (LogEntry logEntry, LogBundleReaderSession session)
    throws IOException
  {
    delegate = logEntry;
    // With no session the bytes come from the entry itself; otherwise the session reads them.
    data = (session==null) ? logEntry.getData() : session.getData(logEntry);
  }

  MsgTrafficLogEntry (LogEntry logEntry ) throws IOException {
      this(logEntry, (LogBundleReaderSession)null );
  }

  public String getId () {
    return delegate.getId().toString();
  }

  /** Produce the ID that can be used to locate an exchange
   *  that is associated with this entry.
   *  For requests, this is the ap:requestID property, or the ID of this
   *  entry if that property is absent.
   *  For responses, this is the ap:requestID property.
   *  For all other entries this is null.
   */
  public String getExchangeId () {
     // A request without ap:requestID uses its own id; a response has no such fallback and may
     // return null.
     if (isRequest()) {
       String exchangeId = (String)delegate.getProperties().get("ap:requestID");
       if (exchangeId == null) {
         exchangeId = delegate.getId().toString();
       }
       return exchangeId;
     }
     else if (isResponse()) {
       return (String)delegate.getProperties().get("ap:requestID");
     }
     else {
       return null;
     }
  }

  public String getType() {
    int t = delegate.getType();
    return MsgTrafficLogUtilities.getEntryType (t);
  }

  public boolean isExchange() {
    return delegate.getType()==MessageLogConstants.ENTRY_TYPE_EXCHANGE_INT;
  }

  public boolean isRequest() {
    // Type 0 is also a one-way request, so every one-way request counts as a request.
    return delegate.getType()==MessageLogConstants.ENTRY_TYPE_REQUEST_INT
      || delegate.getType()==MessageLogConstants.ENTRY_TYPE_ONEWAY_INT;
  }

  public boolean isOnewayRequest() {
    return delegate.getType()==MessageLogConstants.ENTRY_TYPE_ONEWAY_INT;
  }

  public boolean isResponse() {
    return delegate.getType()==MessageLogConstants.ENTRY_TYPE_RESPONSE_INT
      || delegate.getType()==MessageLogConstants.ENTRY_TYPE_FAULT_INT;
  }

  public boolean isEpDiscovery () {
    return delegate.getType()==MessageLogConstants.ENTRY_TYPE_ENDPOINT_DISCOVERY_INT;
  }

  public boolean isContainerDiscovery () {
    return delegate.getType()==MessageLogConstants.ENTRY_TYPE_CONTAINER_DISCOVERY_INT;
  }

  public boolean isObserverDiscovery () {
    return delegate.getType()==MessageLogConstants.ENTRY_TYPE_OBSERVER_DISCOVERY_INT;
  }
  
  public boolean isMeasurement () {
    return delegate.getType() == MessageLogConstants.ENTRY_TYPE_OUTBOUND_MEASUREMENT_INT ||
           delegate.getType() == MessageLogConstants.ENTRY_TYPE_INBOUND_MEASUREMENT_INT;
  }

  /**
   * Type 1005 (isError) is not counted as an extension message.
   */
  public boolean isExtensionMessage() {
    return isEpDiscovery() || isContainerDiscovery() || isObserverDiscovery() ||
           isMeasurement();
  }

  public boolean isError () {
    return delegate.getType() == MessageLogConstants.ENTRY_TYPE_LOGGING_ERROR_INT;
  }

  public Map getProps() {
    return delegate.getProperties();
  }

  public String getProp (String propName) {
    // A null property map yields null instead of throwing; a non-String value throws
    // ClassCastException.
    if (delegate.getProperties()==null)
      return null;
    else
      return (String)delegate.getProperties().get(propName);
  }

  /**
   * The default applies both when the map is null and when the key is absent.
   */
  public String getProp (String propName, String defaultValue) {
    String val = null;
    if (delegate.getProperties()!=null)
      val = (String)delegate.getProperties().get(propName);
    if (val==null)
      val = defaultValue;
    return val;
  }

  public byte[] getData() {
    return data;
  }

  /**
   * otherId is parsed by LogEntryIdFactory and compared using LogEntryId ordering.
   */
  public int compareId(String otherId) {
    return delegate.getId().compareTo(LogEntryIdFactory.createId(otherId));
  }

  public com.raldevik.util.logging.LogEntry getDelegate() {
    return delegate;
  }
}
