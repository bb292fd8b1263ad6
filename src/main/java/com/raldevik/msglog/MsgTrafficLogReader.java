/*
 * Reads entries of a fixed set of types from a log bundle, buffering up to ten of them ahead of
 * the consumer, who takes them one at a time through readNextEntry. The constructor only parses an
 * optional symmetric keystore configuration. start() must run before any positioning call, because
 * it creates the bundle reader those calls use, and end() drops that reader so later fills read
 * nothing. The positioning methods reset lastRead and the buffer, and tryToFillBuffer then appends
 * the entries that follow lastRead. Entries larger than the configured maximum are handed out
 * without data and marked with a status property.
 */
package com.raldevik.msglog;

import com.raldevik.util.Utils;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogBundleReader;
import com.raldevik.util.logging.LogBundleReaderSession;
import com.raldevik.util.logging.LogEntry;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.LogEntryIdFactory;
import com.raldevik.util.logging.crypto.CryptParams;
import com.raldevik.util.logging.crypto.configuration.SymmetricKeystoreParser;
import com.raldevik.util.security.EncryptionEngine;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.deser.DeserializationException;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * A class for reading logs written by a MessageLogWriter.
  */
public class MsgTrafficLogReader implements MessageLogReader {
  /** logger for this class */
  private static final Logger LOGGER =
      APLogManager.getLogger(MsgTrafficLogReader.class.getName());

  private static final String VERSION = "1.0";
  
  /**
   * Set by start() and updateWith() and read under the lock in createMsgTrafficLogEntry, so a size
   * change applies only to entries created afterwards; it defaults to 0 when the MaxMessageSize
   * property is missing.
   */
  private int m_maxMessageSize = 0;

  // number of entries fetched from the log bundle per read
  private static final int MAX_ENTRIES_PER_READ = 10;
  
  // entry types returned by this reader
  private static final int [] REQ_RESP_TYPES = new int [] {
    MessageLogConstants.ENTRY_TYPE_ONEWAY_INT,
    MessageLogConstants.ENTRY_TYPE_REQUEST_INT,
    MessageLogConstants.ENTRY_TYPE_RESPONSE_INT,
    MessageLogConstants.ENTRY_TYPE_EXCHANGE_INT,
    MessageLogConstants.ENTRY_TYPE_FAULT_INT,
    MessageLogConstants.ENTRY_TYPE_ENDPOINT_DISCOVERY_INT,
    MessageLogConstants.ENTRY_TYPE_CONTAINER_DISCOVERY_INT,
    MessageLogConstants.ENTRY_TYPE_OBSERVER_DISCOVERY_INT,
    MessageLogConstants.ENTRY_TYPE_LOGGING_ERROR_INT,
    MessageLogConstants.ENTRY_TYPE_INBOUND_MEASUREMENT_INT,
    MessageLogConstants.ENTRY_TYPE_OUTBOUND_MEASUREMENT_INT
  };
    
    
  /**
   * Its extension properties are replaced by updateWith, which isUpdatableWith reads as the old
   * configuration.
   */
  private MessageLogReaderConfig logConfig;
  private LogBundleReader logBundle;
  /** the newest entry read into the buffer, or null */
  private MsgTrafficLogEntry lastRead;
  /** the entry most recently returned by readNextEntry, or null */
  private MsgTrafficLogEntry lastConsumed;
  /** the entries between lastConsumed and lastRead (exclusive of lastConsumed, inclusive of lastRead) */
  private LinkedList bufferedEntries;

  private CryptParams params;

  /**
   * Becomes true only when the keystore element parses; it decides which createReader overload
   * start() calls, the crypt one taking params.
   */
  private boolean isCryptConfigured = false;

  public MsgTrafficLogReader(MessageLogReaderConfig cfg) throws IOException {
    logConfig = cfg;
    // With no extension properties, or none under the keystore key, the reader stays unencrypted.
    Map extProps = logConfig.getExtentionLogProps();
    // Extract and store the Symmetric Keystore Configuration (to be used when create the reader)
    if( null != extProps ) {
        Element keyStoreCfg = (Element) extProps.get("SYM_KEYSTORE_CONFIG_PROPERTY");
        if( null != keyStoreCfg ) {
            try {
                params = (new SymmetricKeystoreParser()).configure( keyStoreCfg);
                isCryptConfigured = true;
            } catch (DeserializationException e) {
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.log(Level.WARNING, "Error in parsing the SSL Configuration :: ");
                    LOGGER.log(Level.WARNING, "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e));
                    LOGGER.log(Level.WARNING, "Stack Trace :: " + Utils.getErrorStackTrace(e));
                }
                // The warnings are logged and the parse error propagates, so construction fails
                // rather than yielding a reader without the requested crypt parameters.
                throw e;
            }
        }
    }
    logBundle = null;
    lastRead = null;
    lastConsumed = null;
    bufferedEntries = new LinkedList();
  }

  public void start() throws IOException {
    m_maxMessageSize = logConfig.getIntProp ("MaxMessageSize", 0);
    
    if (isCryptConfigured) {
        this.logBundle = (LogBundleReader) LogBundleFactory.createReader(
                logConfig.getLogName(),
                logConfig.getLogLocation(),
                null,
                params);
    } else {
        this.logBundle = (LogBundleReader) LogBundleFactory.createReader(
                logConfig.getLogName(),
                logConfig.getLogLocation(),
                null);
    }
  }

  public void positionBeforeFirstEntry () throws IOException {
    // Uses the time-based lookup with time 0, so reading begins at the entry the bundle finds
    // nearest that time, which is itself buffered.
    position(0L);
  }

  public void positionAfterLastEntry () throws IOException {
    synchronized (this) {
      bufferedEntries.clear();
      lastRead = null;
      // The newest entry becomes lastRead without being buffered, so only entries written after it
      // are returned. On an empty log lastRead stays null and the next fill starts from the oldest
      // entry.
      LogEntry logEnt = logBundle.getNewestEntry(null);
      if (logEnt!=null) {
        lastRead = createMsgTrafficLogEntry(logEnt, (LogBundleReaderSession)null );
      }
    }
  }

  public void position (String startAtId) throws IOException {
    synchronized (this) {
      bufferedEntries.clear();
      lastRead = null;
      // Unlike the time-based position, the found entry is not buffered, so reading resumes after
      // startAtId; if no entry has that id, lastRead stays null and the next fill starts from the
      // oldest entry.
      LogEntry logEnt = logBundle.getLogEntry(startAtId);
      if (logEnt!=null) {
        lastRead = createMsgTrafficLogEntry(logEnt, (LogBundleReaderSession)null );
        tryToFillBuffer();
      }
    }
  }

  public void position (long startAtTime) throws IOException {
    synchronized (this) {
      bufferedEntries.clear();
      lastRead = null;
      LogEntry logEnt = logBundle.getLogEntryNear(startAtTime);
      if (logEnt!=null) {
        lastRead = createMsgTrafficLogEntry(logEnt, (LogBundleReaderSession)null );
        // The entry nearest the time is buffered itself, so it is the first one readNextEntry
        // returns.
        bufferedEntries.add(lastRead);
        tryToFillBuffer();
      }
    }
  }

  public boolean hasMoreEntries() throws IOException {
    // The bundle is queried only once the buffer is drained.
    if (bufferedEntries.isEmpty())
      tryToFillBuffer();
    return !bufferedEntries.isEmpty();
  }

  public MessageLogEntry readNextEntry (int waitMillis) throws IOException {
    // A negative wait polls with no deadline, zero makes a single attempt, and a positive value
    // sets a deadline; for example 250 ms allows about three 100 ms sleeps before null is
    // returned.
    long endTime = waitMillis < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + waitMillis;
    boolean wait = waitMillis != 0;
    MessageLogEntry ent = null;
    do {
      synchronized (this) {
        if (hasMoreEntries()) {
          lastConsumed = (MsgTrafficLogEntry)bufferedEntries.removeFirst();
          ent = lastConsumed;
          wait = false;
        }
      } // synchronized
      // The sleep runs outside the lock, so other threads can position or end the reader in
      // between polls.
      if (wait) {
        try {
          Thread.sleep(100);
        }
        catch (ThreadDeath ex) {
          // let the thread die as requested
          throw ex;
        }
        catch (InterruptedException e) {
          // An interrupt ends the wait at once and yields null even if time remains.
          return null;
        }
        catch (Throwable throwable) {
          // Other throwables are printed, and polling continues until the deadline.
          throwable.printStackTrace();
        }
        wait = System.currentTimeMillis() < endTime;
      }
    } while (wait);
    return ent;
  }

  public synchronized void end () throws IOException {
    // With logBundle null, tryToFillBuffer returns at once, so later reads find no entries.
    logBundle = null;
    lastRead = null;
    lastConsumed = null;
    bufferedEntries.clear();
  }

  public String getVersion() {
    return VERSION;
  }

  public boolean isWellFormedId(String id) {
    if (id == null) {
      return false;
    }
    int colon = id.indexOf(':');
    // The id must look like "<time>:<serial>" with at least one character on each side of the
    // first colon: "123:4" passes (colon 3, length 5), while ":4" and "123:" fail.
    if (colon < 1 || colon > id.length()-2) {
      return false;
    }
    try {
      long logTime = Long.parseLong(id.substring(0,colon));
      int serialNumber = Integer.parseInt(id.substring(colon+1));
      // A negative part such as "-1:0" is rejected; non-numeric parts fail through
      // NumberFormatException.
      return logTime >= 0 && serialNumber >= 0;
    }
    catch (NumberFormatException nfex) {
      return false;
    }
  }

  public int compareIds (String id1, String id2) {
    LogEntryId entId1 = LogEntryIdFactory.createId(id1);
    LogEntryId entId2 = LogEntryIdFactory.createId(id2);
    return entId1.compareTo(entId2);
  }

  /**
   * An update is accepted when both old and new configurations are unencrypted, or both are
   * encrypted with the same keystore settings; switching encryption on or off returns false.
   * extProps is read without a null check, so callers must pass a map.
   */
  public boolean isUpdatableWith(Map extProps) {
      // Extract the symmetric key configurations (old and new)
      Map oldProps = logConfig.getExtentionLogProps();
      Element oldCryptConfig = (oldProps == null) ? null : (Element) oldProps.get("SYM_KEYSTORE_CONFIG_PROPERTY");
      Element newCryptConfig = (Element) extProps.get("SYM_KEYSTORE_CONFIG_PROPERTY");
      // Check if anyone want to encrypt the logs
      boolean newLogIsEncrypt = (newCryptConfig != null);
      boolean oldLogIsEncrypt = (oldCryptConfig != null);
      boolean canUpdate = false;

      if (!oldLogIsEncrypt && !newLogIsEncrypt) {  // NONE->NONE
          canUpdate = true;
      } else if (oldLogIsEncrypt && newLogIsEncrypt) {  // ENCRYPT->ENCRYPT
          canUpdate = isCryptConfigSame(oldCryptConfig, newCryptConfig);
          if (canUpdate && LOGGER.isLoggable(Level.CONFIG)) {
              LOGGER.config("The new log crypt configuration is unchanged from the old one - No need to restart ...");
          }
      }
      
      return canUpdate;
  }
  
    /**
     * Compares type, then location, then password, stopping at the first difference; an exception
     * is logged as a warning and the method returns whatever configSame held when it was thrown.
     */
    private boolean isCryptConfigSame( Element oldCryptConfig, Element newCryptConfig) {
        boolean configSame = false;
        try {
            configSame = areStringAttributesSame( oldCryptConfig, newCryptConfig, "type");
            if( !configSame )   return false;
            
            configSame = areStringAttributesSame( oldCryptConfig, newCryptConfig, "location");
            if( !configSame )   return false;
            
            configSame = arePasswordAttributesSame( oldCryptConfig, newCryptConfig, "password");
            return configSame;
        } catch( Exception e ) {
            LOGGER.log( Level.WARNING, "Error in parsing Symmetric Keystore configurations (Old or New) ", e);
        }

        return configSame;
    }

    private boolean areStringAttributesSame( Element oldConfig, Element newConfig, String attribute) {
        String oldV = SymmetricKeystoreParser.stringValue(attribute, oldConfig, true);
        String newV = SymmetricKeystoreParser.stringValue(attribute, newConfig, true);
        // A missing old value makes this throw, which isCryptConfigSame catches.
        return oldV.equals(newV);
    }

    private boolean arePasswordAttributesSame( Element oldConfig, Element newConfig, String attribute) {
        // Values that EncryptionEngine reports as encrypted are decrypted first, so the passwords
        // are compared as plain text.
        String oldV = getDecryptedString( SymmetricKeystoreParser.stringValue(attribute, oldConfig, true));
        String newV = getDecryptedString( SymmetricKeystoreParser.stringValue(attribute, newConfig, true));
        return oldV.equals(newV);
    }

    private String getDecryptedString(String cipher) {
        if( cipher == null )
            return cipher;
        
        EncryptionEngine.EncryptionInfo info = EncryptionEngine.getEncryptionInfo(cipher);
        if( info.isEncrypted ) {
            return EncryptionEngine.decrypt(cipher);
        } else {
            return cipher;
        }
    }
    
    /**
     * Only the extension properties and the maximum message size are refreshed; the crypt
     * parameters and the bundle reader built by start() stay as they were, which is why
     * isUpdatableWith accepts only an unchanged crypt configuration.
     */
    public void updateWith(Map extProps) {
        // Update the temporary configuration with the new extension properties
        logConfig.setExtentionLogProps(extProps);
        int msgSize = logConfig.getIntProp ("MaxMessageSize", 0);
        synchronized (this) {
          m_maxMessageSize = msgSize;
        }
    }
  

  /** Populate buffer with entries following lastRead, at most
   *  MAX_ENTRIES_PER_READ at a time.
   */
  private synchronized void tryToFillBuffer() throws IOException {
    // After end(), or before start(), there is no bundle to read.
    if (logBundle==null)
      return;

    // Read data from logBundle
    LogBundleReaderSession session = logBundle.getSession();
    try {
      // With no anchor, the oldest entry of the listed types becomes both lastRead and the only
      // buffered entry, so it is returned too.
      if (lastRead==null) {
        // get first entry of correct type
        LogEntry logEnt = logBundle.getOldestEntry(REQ_RESP_TYPES);
        if (logEnt==null) {
          // no entry to put in buffer
          return;
        }

        // re-start with the oldest entry
        lastRead = createMsgTrafficLogEntry(logEnt, session);
        bufferedEntries.clear();
        bufferedEntries.add(lastRead);
      }
      // Fetches at most MAX_ENTRIES_PER_READ entries after lastRead, limited to REQ_RESP_TYPES.
      List entList = logBundle.getFollowingEntries(lastRead.getDelegate(), MAX_ENTRIES_PER_READ, REQ_RESP_TYPES);
      // A null result clears lastRead; the next fill then restarts from the oldest entry and
      // clears the buffer.
      if (entList==null) {
        // restart from the oldest entry on the next call
        lastRead = null;
        return;
      }

      // put the new entries on buffer
      if (entList.isEmpty()) {
        // last read is still at top of log, so no more entries to buffer
        return;
      }
      Iterator iter = entList.iterator();
      while (iter.hasNext()) {
        LogEntry logEnt = (LogEntry)iter.next();
        try {
          // An entry whose data cannot be read is printed and skipped without moving lastRead; if
          // it was last in the batch, the next fill asks again from the previous entry and retries
          // it.
          MsgTrafficLogEntry me = createMsgTrafficLogEntry(logEnt, session);
          bufferedEntries.add(me);
          lastRead = me;
        }
        catch (IOException ex) {
          ex.printStackTrace();
          // continue but don't set lastRead
        }
      }
    }
    finally {
        session.dispose();
    }
  }

  MsgTrafficLogEntry createMsgTrafficLogEntry(LogEntry logEntry, LogBundleReaderSession session ) throws IOException {
    int msgSize;
    // The size is copied under the lock because updateWith can change it from another thread.
    synchronized (this) {
      msgSize = m_maxMessageSize;
    }
    // Type, properties, data, id and this class are passed so the check can decide whether the
    // entry exceeds msgSize.
    boolean tooBig = MsgTrafficLogUtilities.checkSize (logEntry.getType(), logEntry.getProperties(), 
                                                       logEntry.getData()  , msgSize, 
                                                       logEntry.getId().toString(), this.getClass() );
    
    if (tooBig) {
      byte[] noBytes = null;
      if (LOGGER.isLoggable(Level.FINE))
        LOGGER.fine( "Oversized message flushed:  Max::length is " + msgSize + "::" + logEntry.getData().length);
      // The status property is written into the underlying entry's own property map, where
      // MsgTrafficLogEntry.getProp also reads it.
      logEntry.getProperties().put ("ap:monitorProcessingStatus",
                                    "messageSizeExceeded");
      // The data-less constructor is used so the oversized payload is not read through the
      // session.
      MsgTrafficLogEntry retEnt = new MsgTrafficLogEntry( logEntry, noBytes  );
      return retEnt;
    }    
    // Data is read through the session when one is given, otherwise from the log entry itself.
    return new MsgTrafficLogEntry(logEntry, session);
  }
}
