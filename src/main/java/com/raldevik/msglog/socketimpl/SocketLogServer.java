/*
 * Accepts client connections on a listening socket and gives each one its own SocketClientHandler
 * thread, which gets the shared MemQueue plus the idle timeout, max message size, authentication
 * mode and SSL flag. setUp has to run before run. It takes the port from the log location and
 * binds either with no address or to the single address that the bindAddress property resolves to.
 * run loops on accept until stopThread sets the volatile flag and closes the socket. The max
 * message size is guarded by this instance's monitor and the handler-thread counter by the class
 * monitor.
 */
package com.raldevik.msglog.socketimpl;

import com.raldevik.msglog.MessageLogReaderConfig;
import com.raldevik.util.Utils;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

public class SocketLogServer  extends SocketLogSSLUtils implements Runnable {

        private static final String CLASS_LOCAL = "SocketLogServer";
        private static final String CLASS_NAME = "com.raldevik.msglog.socketimpl." + CLASS_LOCAL;
        private static Logger m_logger = APLogManager.getLogger (CLASS_NAME);

	/**
	 * Set to stop the accept loop.
	 */
	private volatile boolean m_stopThread = false;

	private MemQueue m_queue;

	private MessageLogReaderConfig m_logConfig;

	/**
	 * Set to true once the thread starts running.
	 */
	private boolean m_ready = false;

	/**
	 * The maximum allowable message size in bytes.
	 */
	private int m_maxMessageSize  =0;

	/**
	 * Sets up the server socket from the given queue and configuration.
	 */
	public void setUp (MemQueue q, MessageLogReaderConfig cfg)
		throws IOException
	{
		// Stays 0 when the log location is null or empty.
		int port = 0;


		m_queue = q;
		m_logConfig = cfg;
                super.configure (cfg.getExtentionLogProps());

		// Defaults to 0 when the property is absent; setMaxMessageSize can replace it later.
		m_maxMessageSize =
			cfg.getIntProp ("MaxMessageSize", 0);

		String portString = m_logConfig.getLogLocation();

		if (portString != null && portString.length() > 0)
		{
			// A non-numeric location throws NumberFormatException, which escapes setUp unwrapped
			// because it is not an IOException.
			port = Integer.parseInt(m_logConfig.getLogLocation());
		}

		String hostAdress = m_logConfig.getStringProp("bindAddress", "ALL");

		// Null, ALL in any case, or a blank value all mean binding without a specific address.
		if ((hostAdress == null) || (hostAdress.equalsIgnoreCase("ALL")) || (hostAdress.trim().equals("")))
		{
			try
			{
				server_socket = getServerSocket(port);
			}
			catch (IOException e)
			{
			// The rewrapped exception keeps the original message and adds the port, but not the
			// original cause.
			throw new IOException("Error " + e.getMessage() + " opening port " + port);
			}

		}

		else
		{
			java.net.InetAddress[] inetAddresses = InetAddress.getAllByName(hostAdress);
			// the bind address must resolve to exactly one address
			if (inetAddresses.length > 1)
			{
				// Joins the resolved addresses with commas between them, so two addresses give
				// "a,b" with no trailing comma.
				StringBuffer sb = new StringBuffer();
				for (int i =0; i < inetAddresses.length; i++){
					InetAddress inetAddress = inetAddresses[i];
					sb.append (inetAddress);
					if (i != inetAddresses.length -1)
					sb.append (",");
				}
				throw new  IOException (" The bind address " + hostAdress + "resolved to more than one Inet Addresses - " + sb + ". Please make sure bind address resolves to only one Inet Address or specify an IP address");
			}
			else if (inetAddresses.length == 0)
			{
				throw new IOException (" The bind address " + hostAdress + " could not be resolved");
			}
			server_socket = getServerSocket(port, inetAddresses[0]);

		}

 		m_logger.info ( "Server waiting for client on port " + server_socket.getLocalPort());
    	}

	/**
	 * The lock pairs with the synchronized read in run, and a new size only affects connections
	 * accepted after the change.
	 */
	public void setMaxMessageSize (int msgSize)
	{
		synchronized (this)
		{
			m_maxMessageSize = msgSize;
		}
	}

	/**
	 * This method yields undefined results unless the thread
	 * has been started.
	 */
	public boolean isReady()
	{
		return m_ready;
	}

	/**
	 * Tells this thread to stop.
	 */
    public void stopThread()
    {
         // The flag is set before the socket is closed, so the accept failure this causes is not
         // logged as an error by run.
         m_stopThread = true;
         closeServerSocket();
    }

	public void run()
	{
		try
		{
			// Set before the first accept.
			m_ready = true;
			while (!m_stopThread)
			{
				try
				{
                                m_logger.fine("Socket server waiting for accept.");

					Socket socket = server_socket.accept();
                                        m_logger.fine("Accepted a client connection.");
					int msgSize;
					int threadCount;
					synchronized (this)
					{
						// Snapshot taken per connection, so each handler keeps the limit in force
						// when it was accepted.
						msgSize = m_maxMessageSize;
					}
					synchronized (SocketLogServer.class)
					{
						// The counter is static, so handler thread names stay distinct across
						// every server instance; the third connection overall gets the name
						// SocketClientHandler3.
						threadCount = ++s_threadCount;
					}
					// Read again for every connection, with a default of 300000 ms.
					int idleTimeout = m_logConfig.getIntProp ("idleSocketTimout",
							300000); // 5 min
					String obsAuthenMode =
						m_logConfig.getStringProp ("clientAuthentication","None");

					SocketClientHandler cHandler = new SocketClientHandler ( m_queue, socket,
							idleTimeout, msgSize, obsAuthenMode,isSSLEnabled);
					Thread curThread = new Thread (cHandler, "SocketClientHandler"
								+ threadCount);
					curThread.start();
				}
				catch (InterruptedIOException iex)
				{
					//expected; keep accepting
				}
				catch (Exception ex)
				{
					// Once stop has been requested, errors from the closed socket end the loop
					// silently; any other error is logged and also ends the loop.
					if (!m_stopThread)
					{
                                                m_logger.severe("Socket accept error: " + ex.getMessage());
						m_stopThread = true;
					}
				}
			}
			// closeServerSocket does nothing when the socket is already null, so closing again
			// after stopThread is harmless.
			closeServerSocket();
		}
		catch (ThreadDeath td)
		{
			stopThread();
		}
                catch (Exception ex)
                {

                     String errMsg = "Socket server startup error [port=" + m_logConfig.getLogLocation() + "]:[Secure SSL="+isSSLEnabled +"]:";
                    errMsg = errMsg + "\n" + "Detailed Error Message :: " + Utils.getDetailedErrorMessage(ex);
                    errMsg = errMsg + "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(ex);
                     m_logger.severe(errMsg);
                }

	}

    @Override
    protected void finalize()
    {
    	// A collected server still closes its listening socket.
    	stopThread();
    }

	private static int s_threadCount;
	/**
	 * Null before setUp and after closeServerSocket; getPort depends on this.
	 */
	private ServerSocket server_socket = null;

	private void closeServerSocket()
	{

		if (server_socket != null)
		{
			try
			{
				server_socket.close ();
			}
			catch (Exception ex)
			{
                                String errMsg = "Socket server close error [port=" + m_logConfig.getLogLocation() + "]:" + ex.getMessage();
                                m_logger.severe(errMsg);
			}
			finally
			{
				// Cleared even if close fails, so later calls skip closing and getPort throws.
				server_socket = null;
			}
		}
	}

	/**
	 * Returns the port the server is listening on. Requires that the server has
	 * been set up. Can be called from other threads.
	 */
	public int getPort()
	{
		// Throws when called before setUp or after the server has stopped.
		if (server_socket == null)
		{
			throw new IllegalStateException (CLASS_LOCAL + ".getPort called when no server socket set up.");
		}
		return server_socket.getLocalPort();
	}

}
