package com.raldevik.msglog.dummyimpl;

import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MessageLogWriterConfig;

import java.io.IOException;
import java.util.Map;
import java.util.Random;

/**
 * DummyLogWriter does nothing with the message log entry.<br>
 * It stars and ends without any warning.<p>
 *
 */
public class DummyLogWriter implements MessageLogWriter
{
    /** Version number - major.minor */
    private static final String VERSION = "1.0";

    /** Message log config */
    private MessageLogWriterConfig m_logConfig;

    /**
     * The wait time before entry is writting to the log<p>
     * Default is 1 second (1000 milliseconds)<p>
     */
    private int DEFAULT_WAIT_TIME = 1000;

    /** The actual wait time */
    private int m_waitTime;

    /**
     * Simulate IOException at this rate (number of exceptions per 1000 messages)<p>
     * -- 0: means no exceptions<p>
     * To test error handling more, it's useful to simulate the output error which makes
     * writer fails to write some messages.<br>
     * This property controls how many IOExcption will occur in every 1000 messages
     */
    private int DEFAULT_ERROR_RATE = 0;

    /** Actual error rate (errors per 1000 messages) */
    private int m_errorRate;

    /** Incremental message counter */
    private int m_msgCnt;

    /** Successful msg count (between 2 exceptions) */
    private int m_sucMsgCnt;

    private Random m_random;

    /**
     * Constructor
     * @param cfg MessageLogWriterConfig
     */
    public DummyLogWriter (MessageLogWriterConfig cfg)
    {
        // Seeded from the clock, so returned IDs differ between runs.
        m_random = new Random(System.currentTimeMillis());
        m_logConfig = cfg;
        // Missing or non-integer properties keep the defaults.
        m_waitTime = getIntProp("WaitTimeInMillis", DEFAULT_WAIT_TIME); // $NON-NLS-1$
        m_errorRate = getIntProp("ErrorRateInKmsg", DEFAULT_ERROR_RATE); // $NON-NLS-1$

        if (m_errorRate > 0)
        {
            // Writes per simulated error: rate 10 gives 100. A rate above 1000 gives 0, so every
            // write fails.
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
     * Do nothing<p>
     * @see com.raldevik.msglog.MessageLogWriter#start()
     */
    public synchronized void start() throws IOException
    {
    }


    /**
     * Wait the configured time, simulate errors at the configured rate
     * and return a random log message ID
     * @see com.raldevik.msglog.MessageLogWriter#addEntry(String, Map, byte[])
     */
    public String addEntry(String entryType, Map entryProps, byte[] entryData) throws IOException
    {
        ++m_msgCnt;
        // The failure comes before the wait, so a failing write returns at once. With m_sucMsgCnt
        // at 100, the 100th, 200th and later such calls throw.
        if (m_errorRate > 0 && m_msgCnt >= m_sucMsgCnt)
        {
            m_msgCnt = 0;
            throw new IOException("This is a simulation IO write exception");
        }

        try
        {
            // Simulates write latency; interrupts are swallowed.
            Thread.sleep(m_waitTime);
        }
        catch (Exception ex)
        {
            // ignored
        }
        // A random long as text, unrelated to the entry and not guaranteed unique.
        String id = String.valueOf(m_random.nextLong());
        return id;
    }

    /**
     * Do nothing<p>
     * @see com.raldevik.msglog.MessageLogWriter#flushAndSync()
     */
    public void flushAndSync() throws IOException
    {
    }

    /**
     * Do nothing<p>
     * @see com.raldevik.msglog.MessageLogWriter#end()
     */
    public synchronized void end() throws IOException
    {
    }

    /**
     * Get writer version<p>
     * @return writer version as string
     * @see com.raldevik.msglog.MessageLogWriter#getVersion()
     */
    public String getVersion()
    {
        return VERSION;
    }
    
    public MessageLogWriterConfig getLogConfig()
    {
    	return m_logConfig;
    }
}
