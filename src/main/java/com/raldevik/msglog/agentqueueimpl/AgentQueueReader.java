package com.raldevik.msglog.agentqueueimpl;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogReader;
import com.raldevik.msglog.MessageLogReaderConfig;
import com.raldevik.msglog.MsgTrafficLogUtilities;
import com.raldevik.nanoagent.agentqueue.AgentQueueEntry;
import com.raldevik.msglog.socketimpl.MemQueue;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.LogEntryIdFactory;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* The Runtime agent implementation of MessageLogReader .
* This implementation reads in-memory queue.
*
*/
public final class AgentQueueReader implements MessageLogReader
{
    private static final String VERSION = "1.0";
    private MemQueue  m_queue;
    private static final String CLASS_LOCAL = "AgentQueueReader";
    private static final String CLASS_NAME = Package.NAME + "." + CLASS_LOCAL;
    private static Logger m_logger = APLogManager.getLogger(CLASS_NAME);
    private static TextManager errors = Package.errors;
    private int m_totalLostMessageCnt = 0;
    private int m_lostMessageCnt = 0;
    private long m_lastLostMsgEmit = 0;
    /**
     * Lost-message reports are limited to at most one per 60,000 ms.
     */
    private long ONE_MINUTE = 60 * 1000;
    
    // added for extension properties
    private MessageLogReaderConfig config;
    
    // for config
    public static final String QUEUE_SIZE = "queueSize";
    private static int DEFAULT_QUEUE_SIZE = 40960;
    private int m_messageSizeLimit = 0;
    private boolean isConfigTest = false;

    /**
     * Any Throwable from MemQueue.instance() is logged and turned into an IOException. The cause's
     * text only reaches the log, not the exception.
     */
    public AgentQueueReader(MessageLogReaderConfig config) throws IOException
    {
		this.config = config;
        try {            
            m_queue = MemQueue.instance();
        } catch (Throwable e) {
            String s =
                Package.errors.getFormatted("error-agent-queue-not-found")
                    + ": "
                    + e.getMessage();
            m_logger.log(Level.INFO, s, e);
            throw new IOException(Package.errors.getFormatted("error-agent-queue-not-found"));
        }
    }


    /**
     * Starts the message log reader.
     */

    public void start() throws IOException 
    {
        if (m_queue != null) {
        	// Throws IOException if queueSize is set but is not an integer. Zero or negative
        	// values are rejected just below.
        	int queSize = getIntProp(QUEUE_SIZE, DEFAULT_QUEUE_SIZE);
        	String[] args = { QUEUE_SIZE, "" + queSize };
        	
        	// Queue size must be positive; two extra slots are added when the queue is opened
        	if (queSize < 1) {
        		m_logger.config(errors.getTextStrict("invalid-value-queue-size", args));
        		throw new IOException(errors.getTextStrict("invalid-value-queue-size", args));
        	}
            m_logger.config(errors.getTextStrict("config-queue-size", args));
            // Also re-read on each updateWith. Reads of the limit copy it under the same lock.
            m_messageSizeLimit = config.getIntProp("MaxMessageSize", 0);
            // Two slots are added beyond the configured size, e.g. queueSize 100 opens 102, and
            // the default opens 40,962.
            m_queue.openLog(queSize + 2);
        }
    }



    /**
     * Resets the internal location pointer to before the first entry
     */
    public void positionBeforeFirstEntry()
    {
        // signal that we are starting at the beginning
        position(0);
    }



    /**
     * Positions this reader after the last entry.
     */
    public void positionAfterLastEntry()
    {
        // signal that we are starting at the end
        position(System.currentTimeMillis());
    }



    /**
     * Repositioning by ID is not supported by the in-memory queue; this call does nothing.
     *
     * @param startAfterId The ID of the entry <em>before</em> the first of
     * the entries that may be subsequently read by the message log reader.
     */
    public void position(String startAfterId)
    {
    }



    /**
     * Repositioning by time is not supported by the in-memory queue; this call does nothing.
     *
     * @param startTime The new time of the next entry to be read by the message
     * log reader.
     */

    public void position(long startTime)
    {
    }



    /**
     * Indicates if there are more entries or not.
     *
     * @return <code>true</code> if there are more entries to read;
     * <code>false</code> otherwise
     */
    public boolean hasMoreEntries() 
    {
		// Stays true until the queue is closed, even while the queue is empty.
		return (m_queue.checkClosed() ? false : true);
    }



    /**
     * Reads one message log entry. There are two behaviors for
     * <code>readNextEntry</code>, depending on the value of the parameter
     * <code>waitMillis</code>:
     *
     * <ul>
     * <li>If the parameter is positive, than wait for the specified number
     * of milliseconds for an entry before returning.</li>
     * <li>If the parameter is zero, then do not wait even if no entry is
     * currently available.</li>
     * <li>If the parameter is negative, then block indefinitely.</li>
     * </ul>
     *
     * @param waitMillis The amount of time (in milliseconds) to block
     * waiting for a log entry.
     *
     * @return an instance of MessageLogEntry if an entry is read, or
     * <code>null</code> if no entry was available.
     */
    public MessageLogEntry readNextEntry(int waitMillis)
    {
        // if no queue 
        if (m_queue == null)
            return null;

        // calculate end time
        long endTime = waitMillis < 0
            ? Long.MAX_VALUE : System.currentTimeMillis() + waitMillis;

        // set wait flag
        boolean wait = waitMillis != 0;

        // init log entry to return
        MessageLogEntry logEntry = null;

        // LOOP
        do
        {
            // A negative wait gives the deadline Long.MAX_VALUE, and a zero wait makes a single
            // pass. When the queue is closed nothing can be read, so the loop ends at once.
            if (m_queue.checkClosed())
                break;
            if (!m_queue.checkClosed()) {
                try
                {
                    // read next message, do not close upon emptiness
                    Object retObject = m_queue.readNext(false);
                    //if retObject is instanceof MemQueue.LostRecordMarker, then we "lost" some messages!
                    if (retObject != null && retObject instanceof MemQueue.LostRecordMarker) {
                    	// increment lost message count
                    	MemQueue.LostRecordMarker errorRecord = (MemQueue.LostRecordMarker)retObject;
                    	m_lostMessageCnt += errorRecord.getLostCount();
                    	m_totalLostMessageCnt += errorRecord.getLostCount();
                    	// A marker only carries the number of dropped entries. It yields no entry,
                    	// so the loop keeps polling while waiting is allowed.
                    	retObject = null;
                    }
                    long curTime = System.currentTimeMillis();
                    // m_lastLostMsgEmit starts at 0, so the first loss is reported at once. Later
                    // losses accumulate and are reported only after a full minute and on a later
                    // read. The per-interval count is then reset, but the total keeps growing.
                    if (m_lostMessageCnt > 0 && (curTime - m_lastLostMsgEmit) >= ONE_MINUTE) {
                    	m_logger.log(Level.INFO, 
                    			errors.getText("info-agentQ-skip-message",
                    			new Object[] { Integer.toString(m_lostMessageCnt), Integer.toString(m_totalLostMessageCnt) }));
                    	m_lastLostMsgEmit = curTime;
                    	m_lostMessageCnt = 0;
                    }
                    
                    if (retObject != null) {
                        AgentQueueEntry ent = (AgentQueueEntry) retObject;
                        int msgSize = 0;
	                    // Pairs with the lock in updateWith, which may change the limit from
	                    // another thread while reads are in progress.
	                    synchronized(this) {
	                    	msgSize = m_messageSizeLimit;
	                    }
                        boolean msgTooBig = MsgTrafficLogUtilities.checkSize(
                        		ent.getType(), ent.getEntryProps(), ent.getData(), msgSize, ent.getId(), this.getClass()); 
                        // An oversized message keeps its type, ID and properties but loses its
                        // payload.
                        if (msgTooBig) {
                            logEntry = new AgentQueueLogEntry(ent.getType(), ent.getId(), ent.getEntryProps(), null);
                        } else {
                            logEntry = new AgentQueueLogEntry(ent.getType(), ent.getId(), ent.getEntryProps(), ent.getData());
                        }
                        // An entry was read, so return it without sleeping.
                        wait = false;
                    }
                }
                catch (InterruptedException e) {
                    // we could not wait
                    Thread.currentThread().interrupt();
                    return null;
                } 
            }
            // The queue is polled once, then the thread sleeps 100 ms. The deadline is checked
            // after the sleep, so it can be overshot by up to one sleep.
            if (wait)
            {
                try
                {
                    // wait
                    Thread.sleep(100);
                }
                catch (ThreadDeath ex)
                {
                    // Rethrown so the catch-all below does not swallow a thread stop.
                    throw ex;
                }
                catch (InterruptedException e)
                {
                    // The thread's interrupt status is restored, and the caller sees no entry.
                    Thread.currentThread().interrupt();
                    return null;
                }
                catch (Throwable t)
                {
                }
                // should we wait?
                wait = System.currentTimeMillis() < endTime;
            }
        // END LOOP
        } while (wait);

        // return result
        return logEntry;
    }



    /**
     * Tells the reader to shutdown and release any resources. This method should
     * only be called once.
     *
     */

    public void end()
    {
        // close the queue, if any
        if (m_queue != null)
            m_queue.closeLog();
    }



    /**
     * Return the version of this implementation.
     *
     * @return implementation version
     */
    public String getVersion()
    {
        return VERSION;
    }

    /**
     * Returns whether or not the given ID is in a format recognized by
     * this reader's implementation.
     *
     * @param id An ID string.
     * @return True if this reader is able to compare this ID with others.
     */
    public boolean isWellFormedId(String id) {
        if (id == null)
            return false;

        // IDs have the form "<time>:<serial>", with the first colon at index 1 or later and at
        // least one character after it. E.g. "1700:5" passes, while ":5", "17:" and "1:2:3" fail.
        // Negative parts also fail.
        final int colon = id.indexOf(':');
        if (colon < 1 || colon > (id.length()-2))
            return false;

        try {
            long logTime = Long.parseLong(id.substring(0,colon));
            int serialNumber = Integer.parseInt(id.substring(colon+1));
            
            return (logTime >= 0 && serialNumber >= 0);
        }
        catch (NumberFormatException nfex) {
            return false;    // id string must be malformed
        }
    }


    /**
     * Compares two ids based on their sequence in the entries from
     * the underlying storage.
     *
     * @param id1 The id of the first entry to compare with.
     * @param id2 The id of the second entry to compare with.
     * @return 0 means the id's are equivelent. A negative value means the first entry
     * sequenced before the second one, whereas a postive value means a sequenced after.
     */
    public int compareIds(String id1, String id2) {
        LogEntryId entId1 = LogEntryIdFactory.createId(id1);
        LogEntryId entId2 = LogEntryIdFactory.createId(id2);
        return entId1.compareTo(entId2);
    }


    /**
     * Returns true if this reader can be updated with the specified properties
     * without having to close it and re-open it.
     * <p>
     * In this case, since the queue size has changed, we cannot update as needed. 
     */
    public boolean isUpdatableWith(Map extProps) {
        boolean retval = false;
        try {
        	// Compared against the currently stored properties, which updateWith replaces.
        	int oldQueSize = getIntProp(QUEUE_SIZE, DEFAULT_QUEUE_SIZE);
        	
        	// Null or empty new properties are never updatable. An unparseable queueSize also
        	// yields false.
        	if (extProps != null && !extProps.isEmpty()) {
        		// check the queue size.  If it has changed, we must not allow this!!!
        		int newQueSize = -1;
        		Object o = extProps.get(QUEUE_SIZE);
        		if (o != null) {
        			newQueSize = Integer.parseInt(o.toString());
        		} else {
        			// An absent queueSize means the default, so dropping it is updatable only when
        			// the current size is also the default.
        			newQueSize = DEFAULT_QUEUE_SIZE;
        		}

        		if (oldQueSize == newQueSize)
        			retval = true;
        	}
        } catch (Exception e) {
            retval = false;
        }

        return retval;
    }



    /**
     * Applies the given properties to this reader without having to close it.
     * <p>
     * Only the message size limit is taken over from the updated configuration.
     */
    public void updateWith(Map extProps) {
        // The queue is already open, so of the new properties only MaxMessageSize takes effect.
        config.setExtentionLogProps(extProps);
        int msgSize = config.getIntProp("MaxMessageSize", 0);
        if (!isConfigTest) {
	        synchronized(this) {
	        	m_messageSizeLimit = msgSize;
	        } 
        }
    }     

    private int getIntProp(String propName, int defaultValue) throws IOException {
    	int v = defaultValue;

    	// A null or empty map silently gives the default. A missing key logs prop-not-found, and a
    	// non-integer value throws IOException.
    	Map propMap = config.getExtentionLogProps();
    	
    	if (propMap != null && !propMap.isEmpty()) {
    		// get the queue size value
    		Object o = propMap.get(propName);
    		if (o != null) {
	    		try {
	        		v = Integer.parseInt(o.toString());
	        	} catch(Exception ex) {
	        		String[] args = { propName, o.toString() };
	        		m_logger.config(errors.getTextStrict("invalid-value-queue-size", args));
	        		throw new IOException(errors.getTextStrict("invalid-value-queue-size", args));  
	        	}
    		} else {
    			String[] args = { propName, "" + DEFAULT_QUEUE_SIZE };
    			m_logger.config(errors.getTextStrict("prop-not-found", args));
    		}
     	}
    	return v;
    }

}
