package com.raldevik.msglog.socketimpl;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MsgTrafficLogUtilities;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* SocketLogEntry implements the MessageLogEntry interface and is used to represent log messages passed
* using a SocketLogAppender to a SocketLogReader.  It has the public extensions getType() and getProp(String)
* useful for implementing complex log reader processing functions at a higher layer.
*/
public class SocketLogEntry extends ExternalizableEntry implements MessageLogEntry
{
    public SocketLogEntry(String type, String id, Map entryProps, byte[] data)
    {
        super(type, id, entryProps, data);
    }
    
    /**
     * For serialization.
     */
    public SocketLogEntry() {}
    
    /**
     * @see MessageLogEntry#getId()
     */
    public String getId() { return m_id; }

    /**
     * @see MessageLogEntry#compareId(String)
     */
    public int compareId(String otherId)
    {
        // Every id compares as equal, so this gives no ordering.
        return 0;
    }

    /**
     * factory method: reads an entry from the stream and returns it as a list;
     * exchange entries are unpacked into their request and response entries.
     */
    public static List createSocketLogEntry(DataInputStream dis, int maxSize, ExtensionsContext extsContext)
        throws IOException, ObserverAuthenticationFailException, ObserverMessageAuthenticationFailException
    {
        ArrayList retList = null;        
        SocketLogEntry entry = new SocketLogEntry();
        // readEntry must leave m_type set; a null type throws NullPointerException on the next
        // line.
        entry.readEntry(dis, maxSize, extsContext);

        // An EXCHANGE is unpacked into its request and response entries. Every other type becomes
        // a one-element list.
        if (entry.m_type.equals("EXCHANGE"))
            retList = MsgTrafficLogUtilities.unpackRequestResponse(entry);
        else
        {
            retList = new ArrayList(1);
            retList.add(entry);
        }

        return retList;
    }
    
    /**
     * Returns an id representing this exchange (obtained from 
     * ap:requestID property). Always returns null for non-message entries.
     */
    public String getExchangeId()
    {
        // A request falls back to its own id when ap:requestID is absent. A response has no
        // fallback and returns null in that case.
        if (isRequest()) {
            String exchangeId = (String) m_entryProps.get("ap:requestID");
            if (exchangeId == null)
                exchangeId = m_id;
            return exchangeId;
        }
        else if (isResponse())
            return (String) m_entryProps.get("ap:requestID");
        else
            return null;
    }
    
    /**
     * Returns the entry type.
     */
    public String getType() { return m_type; }

    /**
     * Returns true if this entry represents an exchange.
     */
    public boolean isExchange()
    {
        return m_type.equals("EXCHANGE");
    }

    /**
     * Returns true if this entry represents a request.
     */
    public boolean isRequest()
    {
        // A one-way call counts as a request even though no response follows.
        return m_type.equals("REQUEST") || m_type.equals("ONEWAY");
    }

    /**
     * @return true if this is a one-way request, without any response
     */
    public boolean isOnewayRequest()
    {
        return m_type.equals("ONEWAY");
    }

    /**
     * Returns true if this entry represents a response or a fault.
     */
    public boolean isResponse()
    {
        return m_type.equals("RESPONSE") || m_type.equals("FAULT");
    }

    /** Returns true if this entry represents an endpoint discovery message **/
    public boolean isEpDiscovery()
    {
        return m_type.equals("ENDPOINT_DISCOVERY");
    }
    
    /** Returns true if this entry represents a container section discovery message **/
    public boolean isContainerDiscovery()
    {
        return m_type.equals("CONTAINER_DISCOVERY");
    }

	/** Returns true if this entry represents an observer discovery message **/
	public boolean isObserverDiscovery()
	{
		return m_type.equals("OBSERVER_DISCOVERY");
	}	

	/** Returns true if this entry represents a measurement message **/
	public boolean isMeasurement()
	{
		return m_type.equals("OUTBOUND_MEASUREMENT") || m_type.equals("INBOUND_MEASUREMENT");
	}		
		
	/**
	 * Returns true if this log entry is of any the extension type
	 * @return boolean
	 */
	public boolean isExtensionMessage()
	{
		// Extension types are discovery and measurement messages, and never count as requests or
		// responses.
		return (isEpDiscovery() || isContainerDiscovery() || isObserverDiscovery() || isMeasurement());
	}    
    
    /** Returns true if this entry represents an error of some kind **/
    public boolean isError()
    {
        // LOST_MESSAGES and READER_ERROR are the types SocketLogReader builds from queue markers.
        return m_type.equals("LOGGING_ERROR") 
                || m_type.equals("READER_ERROR") 
                    || m_type.equals("LOST_MESSAGES");
    }

    /**
     * Returns the log entry's associated name-value pairs.
     * For message entry records, standard names unknown to observers are prefixed with "ap:"
     * for message records and "Alert_ap:" for SOAP faults. The names starting with "ap:" or "Alert_ap:" 
     * are reserved for use by the container.
     */
    public Map getProps()
    {
        return m_entryProps;
    }

    /**
     * Returns the value for the given property or null if it cannot be found.
     * <code>p</code> must be an exact string matching the case of one of p's instances
     * in getProps()'s keys.
     */
    public String getProp(String p)
    {
        // A non-String value under this key throws ClassCastException.
        return (String) m_entryProps.get(p);
    }

    /**
     * Returns the value for the given property or <code>v</code> if it cannot be found.
     * <code>p</code> must be an exact string matching the case of one of p's instances
     * in getProps()'s keys.
     */
    public String getProp(String p, String v)
    {
        String val = (String) m_entryProps.get(p);
        if (val == null)
            val = v;
        return val;
    }

    /**
     * Returns the entry's data bytes.
     *
     * @see MessageLogEntry#getData()
     */
    public byte[] getData()
    {
        return m_data;
    }
    // no need for a finalize()
}
