package com.raldevik.msglog.socketimpl;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogReader;
import com.raldevik.msglog.MessageLogReaderConfig;
import com.raldevik.util.StringUtil;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.LogEntryIdFactory;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
* SocketLogReader is now a 'rendezvous service' in that it can accept
* requests from one or more SocketLogAppenders.  It uses a MemQueue to hold
* the entries sent to it from multiple SocketLogAppenders.
*/
public class SocketLogReader implements MessageLogReader
{
    private static final String VERSION = "1.0";
    private static final String CLASS_LOCAL = "SocketLogReader";
    private static final String CLASS_NAME = "com.raldevik.msglog.socketimpl." + CLASS_LOCAL;
    private static Logger m_logger = APLogManager.getLogger(CLASS_NAME);
    /**
     * Used only to give each server thread a distinct name, for example SocketLogReader1,
     * SocketLogReader2.
     */
    private static int s_threadCount = 0;
    private MemQueue m_queue;
    private MessageLogReaderConfig m_logConfig;
    private int m_queueSize;
    private SocketLogServer m_server = null;
    private Thread m_serverThread = null;
    /**
     * This total accumulates over the reader's whole life and is reported in each lost-messages
     * entry.
     */
    private int m_droppedMsgCnt = 0;
    /**
     * SimpleDateFormat keeps internal state. It is used only inside the synchronized block of
     * readNextEntry.
     */
    private SimpleDateFormat m_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    // used to check confiuration - prevent opening ports before we verify configuration in full
    private boolean isConfigTest = false;
    
    public SocketLogReader(MessageLogReaderConfig cfg)
    {
        m_logConfig = cfg;
        m_queue = new MemQueue();
        // Defaults are a 4096-entry queue with loss allowed.
        m_queueSize = cfg.getIntProp("maxQueueSize", 4096);
        m_queue.setNoLoss(cfg.getBoolProp("noLoss", false));
    }

    /**
     * Opens the queue and starts the socket server.
     *
     * @exception IOException if the server cannot be set up.
     */
    public void start() throws IOException
    {
        if(!isConfigTest) {
            // The queue must be open before the server starts, so that handlers have somewhere to
            // put entries.
            m_queue.openLog(m_queueSize);        
            startServer();            
        }
    }
    
    private void startServer() throws IOException
    {
        if(isConfigTest) return;
        
        m_server = new SocketLogServer();
        m_server.setUp(m_queue, m_logConfig);
        m_serverThread = new Thread(m_server, CLASS_LOCAL+(++s_threadCount));
        m_serverThread.start();
        // wait a while for the server to become ready
        int Max_Retry = 20;
        int i = 0;
        while(i<Max_Retry && !m_server.isReady())
        {
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException inex)
            {
                break;
            }
            ++i;
        }
    }

    /**
     * Positions before the first entry; delegates to <code>position(0L)</code>.
     */
    public void positionBeforeFirstEntry() throws IOException
    {
        position(0L);
    }

    /**
     * Does nothing; a socket stream cannot be repositioned.
     */
    public void positionAfterLastEntry() throws IOException
    {
        ;
    }

    /**
     * Does nothing; a socket stream cannot be repositioned.
     */
    public void position(String startAtId) throws IOException
    {
        ;
    }

    /**
     * Does nothing; a socket stream cannot be repositioned.
     */
    public void position(long startAtTime) throws IOException
    {
        ;
    }

    /**
     * @see com.raldevik.msglog.MessageLogReader#hasMoreEntries()
     */
    public boolean hasMoreEntries() throws IOException
    {
        // A socket stream never runs out; callers rely on readNextEntry timing out instead.
        return true;
    }

    /**
     * Gets a <code>MessageLogEntry</code> from the queue. Lost-message and
     * incompatibility markers are turned into error entries.
     *
     * @param waitMillis maximum time available to read the next valid record.  A negative
     *   value blocks on the queue until a record is available; 0 makes a single attempt.
     *
     * @return A <code>MessageLogEntry</code>, or <code>null</code> if a timeout occurred.
     *
     * @exception IOException if reading the queue fails.
     */
    public MessageLogEntry readNextEntry(int waitMillis) throws IOException
    {
        // millis beyond the unix epoch are always positive but they can exceed
        // Integer.MAX_VALUE, hence long's role here - endTime is at the
        // end of the caller's patience.
        long endTime = waitMillis < 0 ? Long.MAX_VALUE: System.currentTimeMillis() + waitMillis;
        // With 0, only one pass is made through the loop.
        boolean wait = waitMillis == 0 ? false: true;
        boolean memQueueBlock = false;
        
        // Only a negative wait uses a blocking queue read. A positive wait polls the queue every
        // 100 ms until endTime.
        if(endTime == Long.MAX_VALUE)
        {
            memQueueBlock = true;
        }
        
        Object ent = null;

        do
        {
            // Serializes readers and guards m_droppedMsgCnt and m_df.
            synchronized(this)
            {
                try
                {
                    ent = m_queue.readNext(memQueueBlock);
                    if(ent != null)
                    {
                        if(ent instanceof MemQueue.LostRecordMarker)
                        {
                            Map errMsgProps = new HashMap(2);
                            errMsgProps.put("ap:loggingType", "alert");
                            errMsgProps.put("ap:loggingLevel", Level.WARNING.getName());
                            MemQueue.LostRecordMarker errRecord = (MemQueue.LostRecordMarker)ent;
                            // For example, markers reporting 5 and then 3 lost entries give a
                            // total of 8 in the second error entry.
                            m_droppedMsgCnt += errRecord.getLostCount();
                            long ts = System.currentTimeMillis();
                            Date errDate = new Date(ts);
                            errDate.setTime(ts);
                            String qSizeStr = Integer.toString(errRecord.getQueueSize());
                            String lostCountStr = Integer.toString(errRecord.getLostCount());
                            String totalDroppedStr = Integer.toString(m_droppedMsgCnt);
                            String errorStr = MessageFormat.format("{0} - Socket reader queue(size={1}) is full, {2} messages dropped in the error record. Total dropped message count is {3}.",
                                                (Object[])new String[]{ m_df.format(errDate), qSizeStr, lostCountStr, totalDroppedStr });
                            errMsgProps.put("ap:lostQueueSize", qSizeStr);
                            errMsgProps.put("ap:lostCount", lostCountStr);
                            errMsgProps.put("ap:lostTotal", totalDroppedStr);
                            // "ERROR_ENTRY_HAS_NO_ID" has no colon, so isWellFormedId rejects it.
                            ent = new SocketLogEntry("LOST_MESSAGES",
                                                     "ERROR_ENTRY_HAS_NO_ID",
                                                     errMsgProps, StringUtil.getUTF8Bytes(errorStr));
                        }
                        else if(ent instanceof MemQueue.IncompatibilityMarker)
                        {
                            Map msgProps = new HashMap(2);
                            msgProps.put("ap:loggingType", "alert");
                            msgProps.put("ap:loggingLevel", Level.WARNING.getName());
                            MemQueue.IncompatibilityMarker errRecord = (MemQueue.IncompatibilityMarker)ent;
                            String errorStr = Package.errors.getText("incompatible-observer-ignored", errRecord.toString());
                            ent = new SocketLogEntry("READER_ERROR",
                                "ERROR_ENTRY_HAS_NO_ID",
                                msgProps, StringUtil.getUTF8Bytes(errorStr));
                        }
                    }
                }
                catch(InterruptedException iex)
                {
                    // An interrupted queue read leaves ent null. The loop retries while the wait
                    // has not run out.
                    ;
                }
                catch(Exception ex)
                {
                    // throw it for main thread, except in config testing
                    if(!isConfigTest) {
                        // Only the message is carried over into the IOException. In config testing
                        // the failure is dropped and ent stays null.
                        throw new IOException(ex.getMessage());
                    }
                }
            }

            if(ent == null && wait)
            {
                try
                {
                    // block for a while
                    Thread.sleep(100);
                }
                catch(ThreadDeath de)
                {
                     // ThreadDeath is rethrown so that stopping the thread still works. Any other
                     // Throwable from the sleep is ignored.
                     throw de;
                }
                catch(InterruptedException iex)
                {
                    // An interrupt while polling is reported the same way as a timeout.
                    return null;
                }
                catch(Throwable ex)
                {
                    ;
                }
                // wait is 'stay ended' when clock is past end time.
                wait = System.currentTimeMillis() < endTime;
            }
        }
        while(wait && ent == null);

        return ent != null ? (MessageLogEntry)ent : null;
    }

    /**
     * Can be called any number of times.  Closes the queue and stops the server thread.
     *
     * @exception IOException declared by the interface.
     */
    public void end() throws IOException
    {
        m_logger.info("Request to end.");
        // The queue is closed only if still open, and m_server is cleared, so repeated calls are
        // harmless.
        if (m_queue != null && !m_queue.checkClosed())
            m_queue.closeLog();

        // end extension listening thread
        if (m_server != null) {
            m_server.stopThread();
            m_server = null;
        }
        
        // kill the binary socket server thread
        if(m_serverThread != null) {
            // m_serverThread is not cleared, so each further call to end() interrupts it again.
            m_serverThread.interrupt();
            // The port is free only once the thread has left accept(), so a restart can bind it.
            try {
                m_serverThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        
    }

    /**
     * <code>MessageLogReader</code> implementation version.
     *
     * @return version string of internal revision number.
     */
    public String getVersion()
    {
        return VERSION;
    }

    /**
     * @see MessageLogReader#isWellFormedId(String)
     */
    public boolean isWellFormedId(String id)
    {
        if(id == null)
            return false;

        int colon = id.indexOf(':');
        // The expected form is "time:serial". The colon must have at least one character on each
        // side: "123:4" passes, while ":4" and "123:" fail.
        if(colon < 1 || colon > id.length() - 2)
            return false;

        try
        {
            long logTime = Long.parseLong(id.substring(0, colon));
            int serialNumber = Integer.parseInt(id.substring(colon + 1));
            // Negative parts such as "-1:3" are rejected.
            return logTime >= 0 && serialNumber >= 0;
        }
        catch(NumberFormatException nfex)
        {
            return false;
        }
    }


    /**
     * @see MessageLogReader#compareIds(String,String)
     */
    public int compareIds(String id1, String id2)
    {
        LogEntryId entId1 = LogEntryIdFactory.createId(id1);
        LogEntryId entId2 = LogEntryIdFactory.createId(id2);
        return entId1.compareTo(entId2);
    }

    
    public boolean isUpdatableWith(Map extProps)
    {
        Map oldProps = m_logConfig.getExtentionLogProps();
        Element oldSslConfig = (oldProps == null) ? null : (Element) oldProps.get("SSL_CONFIG_PROPERTY");
        Element newSslConfig = (Element) extProps.get("SSL_CONFIG_PROPERTY");
        boolean newSockIsSsl = newSslConfig != null;
        boolean oldSockIsSsl = oldSslConfig != null;
        
        // The reader can be updated in place only if old and new listeners are both plain, or both SSL
        //      with the same SSL configuration, and MaxMessageSize, idleSocketTimout and bindAddress
        //      are unchanged.
        boolean canUpdate = false;
        
	  // A change between plain and SSL always returns false, so the reader must be restarted.
	  if(!oldSockIsSsl && !newSockIsSsl) { // plain connection in both old and new configuration
	      if(isMaxMessageSizeSame(extProps) && isIdleSocketTimeoutSame(extProps) && isBindAddressSame(extProps)) 
            {
		    canUpdate = true;             
                
                if (m_logger.isLoggable(Level.CONFIG))
                  m_logger.config("The new socket configuration is unchanged from the old one - No need to restart ...");
            }
        } else if(oldSockIsSsl && newSockIsSsl) {
            // SSL mode in both - the SSL configuration must be the same as well
	      canUpdate = SecureConfigurationUtil.isSslConfigSame(oldSslConfig, newSslConfig);
		
	      // Any difference in size, timeout or bind address also forces a restart.
	      canUpdate = canUpdate && isMaxMessageSizeSame(extProps) && isIdleSocketTimeoutSame(extProps) 
			&& isBindAddressSame(extProps);
                    
            if(canUpdate && m_logger.isLoggable(Level.CONFIG)) {
                m_logger.config("The new SSL socket configuration is unchanged from the old one - No need to restart ...");            
            }
        }        
        
        return canUpdate;
    }
    
    private boolean isQueueSizeSame(Map extProps)
    {
        return isTheSizeSame(extProps, "maxQueueSize", 4096);
    }
    
    private boolean isMaxMessageSizeSame(Map extProps)
    {
        return isTheSizeSame(extProps, "MaxMessageSize", 0/*unlimited*/);
    }

    private boolean isIdleSocketTimeoutSame(Map extProps)
    {
        return isTheSizeSame(extProps, "idleSocketTimout", 300000);
    }

    private boolean isBindAddressSame(Map extProps)
    {
        return isSame(extProps, "bindAddress", "ALL");
    }    
    
    /**
     * Returns false when the new map is null or empty, or when a value does not parse. A key
     * missing from the new map counts as defaultValue: an old unset queue size (4096) matches a
     * new map without it.
     */
    private boolean isTheSizeSame(Map extProps, String parameter, int defaultValue)
    {
        boolean retval = false;
    		
        try
        {
            int oldSize = m_logConfig.getIntProp(parameter, defaultValue);
            if (extProps != null && !extProps.isEmpty())
            {
                int newSize = defaultValue;
                Object o = extProps.get(parameter);
    			
                if (o != null)
                	  newSize = Integer.parseInt(o.toString());

                if (oldSize == newSize)
                    retval = true;
            }
        }
        catch (Exception ex)
        {
        }
		
        return retval;
    }
    
    /**
     * Unlike isTheSizeSame, a key missing from the new map is compared as null, not as
     * defaultValue.
     */
    private boolean isSame(Map extProps, String parameter, String defaultValue)
    {
        boolean retval = false;
    		
        try
        {
            String oldValue = m_logConfig.getStringProp(parameter, defaultValue);
            if (extProps != null && !extProps.isEmpty())
            {
                String newValue = null;
                Object o = extProps.get(parameter);
    			
                if (o != null)
                    newValue = o.toString();

                if (oldValue == newValue || (oldValue != null && oldValue.equals(newValue)))
                    retval = true;
            }
        }
        catch (Exception ex)
        {
        }
		
        return retval;
    }    

    public void updateWith(Map extProps)
    {
        m_logConfig.setExtentionLogProps(extProps);
        // If noLoss is absent, lossless mode stays off, matching the constructor's default.
        m_queue.setNoLoss(m_logConfig.getBoolProp("noLoss", false));

        m_queueSize = m_logConfig.getIntProp("maxQueueSize", 4096);
        
        if(!isConfigTest) 
            m_queue.openLog(m_queueSize);

        m_logConfig.setExtentionLogProps(extProps);
        int msgSize = m_logConfig.getIntProp( "MaxMessageSize", 0/*unlimited*/);

        if(!isConfigTest)
            m_server.setMaxMessageSize(msgSize);
    }
    
    /**
     * Calls <code>end()</code> so callers don't forget to do it.
     */
    protected void finalize()
    {
        try
        {
            // Errors from end() are ignored because a finalizer cannot usefully report them.
            end();
        }
        catch(Exception ex)
        {
            ;
        }
    }

    public int getPort()
    {
        // m_server is null before start() and after end().
        return m_server.getPort();
    }

    public int getMemQueueSize()
    {
        int retValue = 0;

        if (m_queue != null)
            retValue = m_queue.getCount();

        return retValue;
    }

}
