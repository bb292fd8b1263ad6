package com.raldevik.msglog.socketimpl;

import com.raldevik.msglog.MsgTrafficLogUtilities;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * SocketClientHandler reads in LogEntry objects from a client socket and writes them to the shared queue.
 */
public class SocketClientHandler implements Runnable
{
	private static final String CLASS_LOCAL = "SocketClientHandler";
	private static final String CLASS_NAME = "com.raldevik.msglog.socketimpl." + CLASS_LOCAL;
	private static Logger m_logger = APLogManager.getLogger(CLASS_NAME);
	/**
	 * Shared by every handler, keyed by "host:port". It records which remote endpoints have
	 * already had an incompatibility marker queued, so each endpoint gets only one marker for the
	 * life of the process.
	 */
	private static Set alerted = new TreeSet();

	/**
	 * Checked once per loop pass. Setting it does not unblock a read in progress, so the loop sees
	 * it only after the current read returns or times out.
	 */
	private volatile boolean		m_stopThread;
	private MemQueue        		m_queue;
	private Socket          		m_clientSocket;
	private int             		m_idleTimeout;
	private int             		m_maxMessageSize;
	private ExtensionsContext		m_extensionsContext;

	/**
	 * Creates a SocketClientHandler to read in LogEntry objects and put them into the shared queue
	 * - using the given MemQueue and the given client socket and idle read timeout value
	 * (for idle socket shutdown) in milliseconds.
	 * @param q the MemQueue used to store the read message that this handler creates.
	 * @param clientSocket a socket from the containing SocketLogServer.
	 * @param idleTimeout time in milliseconds to linger waiting for messages before closing socket.
	 * @param maxMessageSize maximum message size; 0 or less means no configured limit.
	 * @param obsAuthenMode observer authentication mode.
	 * @param isSSLEnabled whether the connection uses SSL.
	 */
	public SocketClientHandler(MemQueue q, Socket clientSocket, int idleTimeout, int maxMessageSize, String obsAuthenMode, 
				boolean isSSLEnabled)
	{
		m_stopThread = false;
		m_maxMessageSize = 0;
		m_queue = q;
		m_clientSocket = clientSocket;
		m_idleTimeout = idleTimeout;
		m_maxMessageSize = maxMessageSize;
		m_extensionsContext = new ExtensionsContext();
		m_extensionsContext.init(obsAuthenMode, isSSLEnabled);
	}

	/**
	 * Sets the stopped flag to signal the thread to quit running the next time it gets the chance.
	 */
	public void stopThread()
	{
		m_stopThread = true;
	}

	/**
	 * Creates a serial stream of LogEntry objects from a socket and tries plugging them into its 
	 * queue.  It's guaranteed that if this method returns that the client socket has been
	 * closed.
	 */
	public void run()
	{
		DataInputStream m_dataIn = null;

		// A limit of 0 or less falls back to ExternalizableEntry.MAX_LIMIT.
		int maxMsgSize = m_maxMessageSize <= 0 ? ExternalizableEntry.MAX_LIMIT : m_maxMessageSize;

		try
		{
			// set idle timeout onto the socket:
			// set 0 linger onto the socket:
			m_clientSocket.setSoTimeout(m_idleTimeout);
			// A zero linger makes close() drop unsent data and reset the connection instead of
			// waiting.
			m_clientSocket.setSoLinger(true, 0);

			m_dataIn = new DataInputStream(new BufferedInputStream(m_clientSocket.getInputStream()));

			while (!m_stopThread)
			{
				try
				{
					// The stream reader is allowed twice the limit. For example, a limit of 1000
					// lets it accept up to 2000. The exact per-entry check against
					// m_maxMessageSize happens in logEntries.
					logEntries(SocketLogEntry.createSocketLogEntry(m_dataIn, maxMsgSize*2, m_extensionsContext));
				}
				catch (EOFException eofex)
				{
					// The client closed the connection, which is the normal end of a session.
					m_stopThread = true;
				}
				catch (SocketTimeoutException sotoex)
				{
					m_stopThread = true;
					m_logger.fine("Shutting down idle socket for message reader.");
					// Only bytes already buffered are read after the timeout. Any failure here is
					// logged and the handler still shuts down.
					try
					{
						//final read if anything should happen to be buffered in the input stream
						if (m_dataIn.available() > 0)
							logEntries(SocketLogEntry.createSocketLogEntry(m_dataIn, maxMsgSize*2, m_extensionsContext));
					}
					catch (Exception e)
					{
						m_logger.fine("Exception in final read: "+e.getMessage());
					}
				}
				catch (StreamCorruptedException sce)
				{
					// A corrupted stream ends this connection and queues an incompatibility marker
					// for the remote endpoint.
					m_stopThread = true;
					reportObserverIncompatibility(sce);
				}
				catch (ObserverAuthenticationFailException oafe)
				{
					m_stopThread = true;
					
					if (oafe != null)
					{
						String addr = null;
						try {
							addr = m_clientSocket.getRemoteSocketAddress().toString();
						} catch (Exception ex) {
							addr = "Unknown";
						}
						
						m_logger.fine("Exception in socket read/queue write error: "+oafe.getMessage()+" From: "+addr+"Drop this connection.");
					}
				}
				catch (ObserverMessageAuthenticationFailException omafe)
				{
					// recoverable fail, only log one warning
					if (m_extensionsContext.getLogMsgAuthFailWarning()) 
					{
						m_logger.fine("Fail in message mode authentication. Some observations are ignored.");
						m_extensionsContext.setLogMsgAuthFailWarning(false);
					}
				}
				catch (Exception ex)
				{
					m_stopThread = true;
					
					if (ex != null)
					{
						m_logger.fine("Unexpected socket read/queue write error: "+ex.getMessage());
					}
				}
			}
			if (m_dataIn != null)
			{
				try
				{
					m_dataIn.close();
				}
				catch (IOException ioex)
				{
					m_logger.fine("Error in closing input stream: "+ioex.getMessage());
				}
			}
		}
		catch (StreamCorruptedException sce)
		{
			reportObserverIncompatibility(sce);
		}
		catch (Exception ex)
		{
			if (m_logger != null && ex != null)
			{
				m_logger.fine("Startup/shutdown: "+ex.getMessage());
			}
		}
		// This runs after any Exception caught above, so the socket is closed whether the loop
		// ended normally or setup failed.
		closeSocket();
	}

	/* Log the entries in the passed in list */
	private void logEntries(List entryList) throws Exception
	{
		boolean msgTooBig = false;
		if (entryList != null)
		{
			for (int i = 0; i < entryList.size(); i++)
			{
				// Every list element must be a SocketLogEntry.
				SocketLogEntry entry = (SocketLogEntry) entryList.get(i);

				// The check uses the configured size, not the doubled read limit. An oversized
				// entry is still queued, but with its data removed.
				msgTooBig = MsgTrafficLogUtilities.checkSize(entry.m_type, entry.m_entryProps, 
									entry.m_data, m_maxMessageSize, entry.m_id, getClass());
				if (msgTooBig)
					entry.m_data = null;

				// If logIt throws, the exception ends the handler, and later entries in the same
				// list (such as the response of an exchange) are not queued.
				m_queue.logIt(entry);
			}
		}
	}
	
	/**
	 * This method closes the m_clientSocket (the socket this thread runs on).
	 */
	private void closeSocket()
	{
		if (m_clientSocket != null)
		{
			try
			{
				m_clientSocket.close();
				// The field is cleared only on a successful close, so a later call (for example
				// from finalize) does nothing.
				m_clientSocket = null;
			}
			catch (Exception ex)
			{
				m_logger.severe("Error in closing socket: "+ex.getMessage());
			}
		}
	}
	
	/**
	 * Closes m_clientSocket.
	 */
	protected void finalize()
	{
		closeSocket();
	}
	
	private void reportObserverIncompatibility(StreamCorruptedException sce) {
		// queue an incompatibility marker once per remote host:port
		SocketAddress sa = m_clientSocket.getRemoteSocketAddress();
		String addr = "not connected";
		if (null != sa && sa instanceof InetSocketAddress) {
		    InetSocketAddress isa = (InetSocketAddress) sa;
		    // getHostName may do a reverse lookup, so the key is the host name when one resolves.
		    addr = isa.getHostName() + ":" + isa.getPort();
		    synchronized (alerted) {
		    if (!alerted.contains(addr)) {
		        MemQueue.IncompatibilityMarker im = new MemQueue.IncompatibilityMarker(isa.getHostName(), isa.getPort());
		        try {
		            m_queue.logIt(im);
		            // The address is recorded only after the marker is queued, so a failed attempt
		            // is tried again on the next corrupted connection from that address.
		            alerted.add(addr);
		        } catch (Exception ex) {
		            m_logger.warning(Package.errors.getText("incompatible-observer-ignored", addr));
		        }
		    }
		    }
		}
		else
		    m_logger.warning(Package.errors.getText("incompatible-observation-ignored"));
		// log the root cause at fine
		m_logger.fine("Stream corruption: " + sce.getMessage());
	}
}
