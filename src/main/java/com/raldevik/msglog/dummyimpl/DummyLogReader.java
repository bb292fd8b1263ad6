package com.raldevik.msglog.dummyimpl;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogReader;
import com.raldevik.msglog.MessageLogReaderConfig;
import com.raldevik.msglog.socketimpl.SocketLogEntry;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * DummyLogReader is the implementation of MessageLogReader.
 *
 * This reader will generate a number of dummy messages with the size of
 * message and delay between messages specified by parameters.
 *
*/
public class DummyLogReader implements MessageLogReader
{
    /** Log configuration */
    private MessageLogReaderConfig m_logConfig;

    /** Version no. */
    private static final String VERSION = "1.0";

    /**
     * Time delay between entries (in milliseconds)<p>
     * Default is 1 second (1000 milliseconds)
     */
    private int DEFAULT_WAIT_TIME = 1000;

    /** Actual wait time for messages */
    private int m_waitTime;

    /**
     * Message size in bytes<p>
     * Default is 1024
     */
    private int DEFAULT_MSG_SIZE = 1024;

    /** Actual message size */
    private int m_msgSize;

    /**
     * Simulate IOException at this rate (number of exceptions per 1000 messages)<p>
     * -- 0: means no exceptions<p>
     * Default is 0 error (no exception)<p>
     * To test error handling more, it's useful to simulate the input error which makes
     * reader fails to read some messages.<br>
     * This property controls how many IOExcption will occur in every 1000 messages
     */
    private int DEFAULT_ERROR_RATE = 0;

    /** Actual error rate (errors per 1000 messages) */
    private int m_errorRate;

    /** Incremental message counter */
    private int m_msgCnt;

    /** Successful msg count (between 2 exceptions) */
    private int m_sucMsgCnt;

    /** Entry ID starts at 0, increments by 1 for each entry */
    private static long NEXT_ENTRY_ID = 0;

    /** Entry request ID starts at 0, increments by 1 for each response */
    private static long NEXT_RESPONSE_REQ_ID = 0;
    
    /** Entry ID prefix */
    private static final String ID_PREFIX = "DummyEntryId_"; // $NON-NLS-1$

    /** Message template (the first part) */
    private static final String MSG_BEFORE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+ // $NON-NLS-1$
      "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "+ // $NON-NLS-1$
      "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + // $NON-NLS-1$
      "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + // $NON-NLS-1$
      "<soapenv:Body><ns1:getQuote soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" "+ // $NON-NLS-1$
      "xmlns:ns1=\"urn:xmltoday-delayed-quotes\"><symbol xsi:type=\"xsd:string\">"; // $NON-NLS-1$

    /** Message template (the last part) */
    private static final String MSG_AFTER = "</symbol></ns1:getQuote></soapenv:Body></soapenv:Envelope>"; // $NON-NLS-1$

    /** Random object to generate random message */
    private Random m_random;

    /**
     * Constructor 
     * @param cfg dummy log file configuration
    */
    public DummyLogReader(MessageLogReaderConfig cfg) throws IOException
    {
        // Seeded from the clock, so each run produces different types and payloads.
        m_random = new Random(System.currentTimeMillis());
        m_logConfig = cfg;
        // Missing, empty or non-integer properties fall back to the defaults.
        m_waitTime = getIntProp("WaitTimeInMillis", DEFAULT_WAIT_TIME); // $NON-NLS-1$
        m_msgSize = getIntProp("MsgSizeInBytes", DEFAULT_MSG_SIZE); // $NON-NLS-1$
        m_errorRate = getIntProp("ErrorRateInKmsg", DEFAULT_ERROR_RATE); // $NON-NLS-1$

        // A zero or negative rate means no simulated errors.
        if (m_errorRate > 0)
        {
            // Reads per simulated error: rate 5 gives 200, so one read in 200 fails. Integer
            // division means rate 3 gives 333, and any rate above 1000 gives 0, so every read
            // fails.
            m_sucMsgCnt = 1000/m_errorRate;
        }
    }

    /**
     * Get int property from the configuration file
     * @param propName property name
     * @param defaultValue default value used when property does not exist in the configuration file
     * @return property from the configuration file or default if property does not exist in the configuration file
     */
    private int getIntProp(String propName, int defaultValue)
    {
        int v = defaultValue;
        Map propMap = m_logConfig.getExtentionLogProps();

        if (propMap != null && !propMap.isEmpty())
        {
            Object o = propMap.get(propName);

            if (o != null)
            {
                try
                {
                    v = Integer.parseInt(o.toString());
                }
                catch (Exception ex)
                {
                }
            }
        }

        return v;
    }

    /**
     * The method doens't do any thing
     * @see com.raldevik.msglog.MessageLogReader#start()
     */
    public void start() throws IOException
    {
    }
    /**
     * The method doesn't do any thing.<p>
     * @see com.raldevik.msglog.MessageLogReader#positionBeforeFirstEntry()
     */
    public void positionBeforeFirstEntry() throws IOException
    {
    }

    /**
     * The method doesn't do any thing.<p>
     * @see com.raldevik.msglog.MessageLogReader#positionAfterLastEntry()
     */
    public void positionAfterLastEntry() throws IOException
    {
    }

    /**
     * The method doesn't do any thing.<p>
     * @see com.raldevik.msglog.MessageLogReader#position(String startAtId)
     */
    public void position(String startAtId) throws IOException
    {
    }

    /**
     * The method doesn't do any thing.<p>
     * @see com.raldevik.msglog.MessageLogReader#position(long startAtTime)
     */
    public void position(long startAtTime) throws IOException
    {
    }

    /**
     * The method always returns true.<p>
     * @see com.raldevik.msglog.MessageLogReader#hasMoreEntries()
     */
    public boolean hasMoreEntries() throws IOException
    {
        // Never signals the end; callers keep reading until they stop.
        return true;
    }

    /**
     * Read next Entry.<p>
     * A SocketLogEntry is created with data and returned.<p>
     *
     * @param waitMillis -- ignored; the configured wait time is used instead
     * @return a message log entry
     * @throws IOException simulated I/O execption at the configured error rate
     *
     * @see com.raldevik.msglog.MessageLogReader#readNextEntry(int)
     */
    public MessageLogEntry readNextEntry(int waitMillis) throws IOException
    {
        ++m_msgCnt;
        // The counter restarts at 0 after throwing, so with m_sucMsgCnt at 200, reads 1 to 199
        // succeed and the 200th throws, and so on. A failing read consumes no entry ID.
        if (m_errorRate > 0 && m_msgCnt >= m_sucMsgCnt)
        {
            m_msgCnt = 0;
            throw new IOException("This is a simulation IO read exception");
        }

        MessageLogEntry ent = null;
        try
        {
            // Every read is paced by the configured wait; waitMillis has no effect, and an
            // interrupt is swallowed.
            Thread.sleep(m_waitTime);
        }
        catch (Exception ex)
        {
            // ignored
        }

        String id = genNextEntryId();
        Map props = new HashMap();
        String type;
        if (m_random.nextInt() % 3 == 0)
        {
            type = "REQUEST";
        }
        else if (m_random.nextInt() % 3 == 1)
        {
            type = "ONEWAY";
        }
        else
        {
            type = "RESPONSE";
            // Request IDs come from their own counter with the entry-ID prefix, so they are
            // well-formed IDs but not linked to any request read. The first response gets
            // DummyEntryId_0.
            props.put("ap:requestID", genNextResponseReqId());
        }
        ent = new SocketLogEntry(type, id, props, generateDummyData());


        return ent;
    }

    /**
     * Generate dummy data for next entry
     * @return byte array of dummy data
     */
    private byte[] generateDummyData()
    {
        StringBuffer tmp = new StringBuffer();
        tmp.append(MSG_BEFORE);

        // Pad with random longs until the prefix plus the closing tag reach m_msgSize characters.
        // The last long can overshoot by up to 19 characters, and if the template alone is already
        // too long nothing is added.
        while (tmp.length() + MSG_AFTER.length() < m_msgSize) {
            tmp.append(m_random.nextLong());
        }

        tmp.append(MSG_AFTER);
        return XMLUtils.xmlStringToBytes(tmp.toString());
    }

    /**
     * The method doesn't do any thing<p>
     * @see com.raldevik.msglog.MessageLogReader#end()
     */
    public void end() throws IOException
    {
    }

    /**
     * @return major and minor version
     */
    public String getVersion()
    {
        return VERSION;
    }

    /**
     * Check whether the string passed in is a well-formed dummy entry ID.<p>
     * The ID must be ID_PREFIX followed by a non-negative number
     * @param id -- string to be checked
     * @return true if it's a valid log entry ID otherwise return false
     * @see com.raldevik.msglog.MessageLogReader#isWellFormedId(java.lang.String)
     */
    public boolean isWellFormedId(String id)
    {
        // Any ID that getLongFromId rejects comes back as -1. A negative suffix such as
        // DummyEntryId_-5 is also refused.
        long lid = getLongFromId(id);
        return (lid >= 0);
    }

    /**
     * Compare two log entry IDs.<p>
     * @param id1 the first ID to compare
     * @param id2 the second ID to compare
     * @return 1 if id1 is "gretter" than id2, (-1) if id1 is less than id2, 0 if equal 
     * @see com.raldevik.msglog.MessageLogReader#compareIds(java.lang.String, java.lang.String)
     */
    public int compareIds(String id1, String id2)
    {
        // Invalid IDs all become -1, so they sort before every valid ID and compare equal to each
        // other.
        long lid1 = getLongFromId(id1);
        long lid2 = getLongFromId(id2);

        long lidCmp = lid1 - lid2;

        // Any invalid Ids are encoded as -1
        // and don't test greater than another entry ID.
        if (lid1 < lid2)
        {
            return (-1);
        }
        else if (lid1 > lid2)
        {
            return (1);
        }
        else
        {
            return (0);
        }
    }

    /**
     * The method always returns true since we don't validate the props
     * @see com.raldevik.msglog.MessageLogReader#isUpdatableWith(java.util.Map)
     */
    public boolean isUpdatableWith(Map extProps)
    {
        return true;
    }

    /**
     * The method doesn't do any thins.
     * @see com.raldevik.msglog.MessageLogReader#updateWith(java.util.Map)
     */
    public void updateWith(Map extProps)
    {
    }

    /**
     * Generate next log entry ID
     * @return next log entry ID 
     */
    private static synchronized String genNextEntryId()
    {
        // Static and synchronized, so IDs are unique across all reader instances in the JVM:
        // DummyEntryId_0, DummyEntryId_1, and so on.
        return ID_PREFIX + NEXT_ENTRY_ID++;
    }

    /**
     * Generate request ID for a response
     * @return request ID
     */
    private static synchronized String genNextResponseReqId()
    {
        return ID_PREFIX + NEXT_RESPONSE_REQ_ID++;
    }


    /**
     * Extract long value from the log entry ID
     * @param id log entry ID to extract the long value from
     * @return the long value of the input ID
     */
    private static long getLongFromId(String id)
    {
        // Returns -1 for null, a missing prefix, an empty suffix, or a suffix that is not a number
        // or overflows a long. A negative suffix is returned as is.
        long lid = -1;

        if (id != null && id.startsWith(ID_PREFIX))
        {
            String stripped = id.substring(ID_PREFIX.length());

            if (stripped.length() > 0)
            {
                try
                {
                  lid = Long.parseLong(stripped);
                }
                catch (NumberFormatException nfex)
                {
                    lid = -1;
                }
            }
        }

        return lid;
    }
}
