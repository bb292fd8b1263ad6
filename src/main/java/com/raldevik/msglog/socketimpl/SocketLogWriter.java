package com.raldevik.msglog.socketimpl;

import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MessageLogWriterConfig;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Writes entries over one TCP connection. The log location holds the port and the log name holds
 * the host.
 */
public class SocketLogWriter extends SocketLogSSLUtils implements MessageLogWriter
{
  private static final String CLASS_LOCAL = "SocketLogWriter";
  private static final String CLASS_NAME = "com.raldevik.msglog.socketimpl." + CLASS_LOCAL;

  private static Logger m_logger = APLogManager.getLogger (CLASS_NAME);

	private static final String VERSION = "1.0";

	private long m_lastIdTime;

	private int m_lastIdSerial;

	private String m_prefix;

	Socket m_socket = null;
	DataOutputStream m_dos = null;

	private int objectsWrittenCountAfterReset = 0;

	// Connect timeout default  is 30 seconds
    private final static int DEFAULT_CONNECT_TIMEOUT = 30000;
    private final static int DEFAULT_READ_TIMEOUT = 30000;

	private final static String CONNECT_TIMEOUT_INTERVAL = "connectTimeoutMillis";
	private final static String READ_TIMEOUT_INTERVAL = "readTimeoutMillis";

	private MessageLogWriterConfig m_logConfig;
	private ExtensionsContext m_extensionsContext;

	public SocketLogWriter (MessageLogWriterConfig cfg)
	{
		m_logConfig = cfg;
	}


	/*
	 * @see com.raldevik.msglog.MessageLogWriter#start()
	 */
	public synchronized void start () throws IOException
	{
		//the log location holds the port
		String portNumberStr = m_logConfig.getLogLocation();

		// A non-numeric port throws NumberFormatException before the try block, so it is not
		// wrapped.
		int port = Integer.parseInt (portNumberStr);
		String hostName = m_logConfig.getLogName();
		//log name is the host name for us

		int connectTimeout =  m_logConfig.getIntProp(CONNECT_TIMEOUT_INTERVAL,DEFAULT_CONNECT_TIMEOUT);
	        // Read timeout property
		int readTimeout =  m_logConfig.getIntProp(READ_TIMEOUT_INTERVAL,DEFAULT_READ_TIMEOUT);

		String obsAuthMode = m_logConfig.getStringProp("clientAuthentication","None");

                super.configure (m_logConfig.getExtentionLogProps());

		try
		{
			// Drops any earlier connection so start() can be called again on the same instance.
			closeDescriptors ();
			m_socket = getSocket(hostName,port,connectTimeout,readTimeout);
			m_extensionsContext = new ExtensionsContext();

			m_extensionsContext.init(obsAuthMode,isSSLEnabled);
			m_dos = new DataOutputStream (m_socket.getOutputStream());

			//use the object's hash part of toString() as the sequencing prefix
			m_prefix = this.toString();
			// Default toString is "Class@hash", so the prefix becomes "hash_". For example,
			// "SocketLogWriter@1a2b" becomes "1a2b_". Without an '@' after the first character,
			// the whole string is kept.
			int idx = m_prefix.indexOf ('@');
			//should be @XXXXX object names ....
			if (idx > 0)
			{
				m_prefix = m_prefix.substring (idx + 1);
			}
			m_prefix =  m_prefix + "_";

		  m_logger.info( "Open socket at " + hostName +  ":" + port);

		}
		catch (Exception ex)
		{
			String errMsg = "Error while opening " + hostName + ":" + port + ". Exception: "+ ex.getMessage();
			closeDescriptors ();
			// Only the message survives here, not the original exception type. Descriptors are
			// closed, so the writer is left unstarted.
			throw new IOException (errMsg);
		}

	}

	public String addEntry (String entryType, Map entryProps, byte[] entryData)
		throws IOException
	{
		// Generating the id and writing the entry under one lock keeps ids distinct and keeps
		// entries from interleaving on the stream. start and end use the same monitor.
		synchronized (this)
		{
			try
			{
				String id =  generateEntryId () ;
				ExternalizableEntry entry = new ExternalizableEntry (entryType, id, entryProps, entryData);
				entry.writeEntry (m_dos, m_extensionsContext);
				//flush stream

				m_dos.flush ();
				objectsWrittenCountAfterReset++;
				checkAndReset ();
				return id;
			}
			catch (Exception ex)
			{
				if (ex instanceof IOException)
				{
					// IOExceptions pass through unchanged. Any other exception becomes an
					// IOException that carries only its message.
					throw (IOException) ex; //try to preserve original format
				} else
				{
					throw new IOException (ex.getMessage ());
				}
			}
		}
	}


	/**
	 * Check if the number of objects written after last sync exceeds the number of objects we are intersted in syncing
	 * after.
	 */
	private void checkAndReset () throws IOException
	{
		// -1 means the counter is never reset. Otherwise it is zeroed once it exceeds the setting,
		// so a setting of 10 resets after the 11th entry.
		int lastNumberOfEntries = m_logConfig.getSyncEverySoManyEntries();
		if ((lastNumberOfEntries == -1))
		{
			//unlimited
			return;
		}
		else
		{
			if (objectsWrittenCountAfterReset > lastNumberOfEntries)
			{
				objectsWrittenCountAfterReset = 0;
			}
		}
	}

	public void forceFlush() throws IOException
	{
		//forces flush (from the Java level) for the data output stream
		m_dos.flush();
	}

	/**
	 * Generating a string representing an entry Id, unique per instance.
	 */
	private String generateEntryId ()
	{
		StringBuffer buf = new StringBuffer( 32 );
		long time = System.currentTimeMillis ();
		// The serial counts ids made within the same millisecond and restarts at 0 when the clock
		// moves.
		if (time == m_lastIdTime)
		{
			m_lastIdSerial++;
		}
		else
		{
			m_lastIdTime = time;
			m_lastIdSerial = 0;
		}

		// Create the id in format PREFIX TIME SERIAL
		buf.append ( m_prefix );
		// Fields are concatenated with no separator. Prefix "1a2b_", time 5000 and serial 3 give
		// "1a2b_50003".
		buf.append ( m_lastIdTime );
		buf.append ( m_lastIdSerial );
		return buf.toString ();
	}

	/*
	 * @see com.raldevik.msglog.MessageLogWriter#flushAndSync()
	 */
	public void flushAndSync () throws IOException
	{
		//does nothing for socket writers
	}

	/*
	 * @see com.raldevik.msglog.MessageLogWriter#end()
	 */
	public synchronized void end () throws IOException
	{
		m_logger.info("Request to end");

		if (m_socket != null)
		{
			try {
				//send a shutdown entry so the reader can shut itself down
				Map entryProps = new HashMap ();
				// Reenters addEntry on the monitor end already holds. The sleep gives the receiver
				// 100 ms to read SHUTDOWN before the socket closes.
				addEntry ("SHUTDOWN", entryProps,new byte [0]);
				Thread.sleep (100);
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread ().interrupt ();
			}
			finally
			{
				// Runs even if sending SHUTDOWN throws, and the IOException still propagates.
				closeDescriptors ();
			}

		}

	}

	private void closeDescriptors ()
	{
		//to simplify code, we put descriptor closes in this method.
		if (m_dos != null)
		{
			try
			{
				m_dos.close ();
			}
			catch (IOException ignore)//ignore
			{
			}
			m_dos = null; //reset to null as if user calls start() then we want it to be as if new instance
		}

		if (m_socket != null)
		{
			try
			{
			m_socket.close ();
			}
			catch (IOException ignore) //ignore
			{
			}
			m_socket = null; //reset to null as if user calls start() then we want it to be as if new instance
		}

	}

	public String getVersion()
	{
		return VERSION;
	}

	public MessageLogWriterConfig getLogConfig()
	{
		return m_logConfig;
	}
}
