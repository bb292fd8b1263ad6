/*
 * Creates server and client sockets, plain or SSL depending on the extension properties given to
 * configure. configure should run before the factory methods: it stores the map for subclasses,
 * parses any "SSL_CONFIG_PROPERTY" DOM element into sslParams and turns on isSSLEnabled. Every
 * getServerSocket and getSocket call then checks that flag to pick the JSSE factory with those
 * parameters or a plain socket. With a null map or no SSL element, all sockets stay plain.
 */
package com.raldevik.msglog.socketimpl;

import com.raldevik.util.Utils;
import com.raldevik.util.net.PlainSocketFactory;
import com.raldevik.util.net.ssl.ISecureServerSocketFactory;
import com.raldevik.util.net.ssl.ISecureSocketFactory;
import com.raldevik.util.net.ssl.JsseSecureServerSocketFactory;
import com.raldevik.util.net.ssl.JsseSecureSocketFactory;
import com.raldevik.util.net.ssl.SSLParameters;
import com.raldevik.util.net.ssl.configuration.SSLConfigurationParser;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.deser.DeserializationException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public abstract class SocketLogSSLUtils 
{
	private static final String CLASS_LOCAL = "SocketLogSSLUtils";
	private static final String CLASS_NAME = "com.raldevik.msglog.socketimpl." + CLASS_LOCAL;
	private static Logger m_logger = APLogManager.getLogger(CLASS_NAME);
	protected Map m_extProps;	  

    private ISecureServerSocketFactory secureServerFactory = new JsseSecureServerSocketFactory();
    private PlainSocketFactory plainSocketFactory = new PlainSocketFactory();
    private ISecureSocketFactory secureFactory = new JsseSecureSocketFactory();
    
    private SSLParameters sslParams = null;
    
    protected boolean isSSLEnabled = false;

    public void configure(Map extProps) throws IOException
    {
		m_extProps = extProps;
		// A null map leaves SSL off and sslParams null.
		if (null != m_extProps)
		{
			Element sslConfig = (Element) extProps.get("SSL_CONFIG_PROPERTY");
			if (null != sslConfig)
			{
				try 
				{
					sslParams = new SSLConfigurationParser().configure(sslConfig);
					// The flag is set only after parsing succeeds, so the secure factories never
					// receive null parameters on that path.
					isSSLEnabled = true;
				} 
				catch (DeserializationException e) 
				{
					if (m_logger.isLoggable(Level.WARNING))
					{
					    m_logger.log(Level.WARNING, "Error in parsing the SSL Configuration :: ");
					    m_logger.log(Level.WARNING, "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e));
					    m_logger.log(Level.WARNING, "Stack Trace :: " + Utils.getErrorStackTrace(e));
					}
					// Rethrown after logging, so a bad SSL element fails configure instead of
					// silently falling back to plain sockets.
					throw e;
				}
			}
		}
    }
    
    protected ServerSocket getServerSocket(int port) throws IOException
    {
        return isSSLEnabled ? secureServerFactory.createServerSocket(port, sslParams) : new ServerSocket(port);
    }
    
    protected ServerSocket getServerSocket(int port, InetAddress inetAddress) throws IOException
    {
        // For the plain ServerSocket, a backlog of 0 means the platform's default queue length.
        return isSSLEnabled ? secureServerFactory.createServerSocket(port, 0, inetAddress, sslParams) 
                                : new ServerSocket(port, 0, inetAddress);
    }
    
    /**
     * Both branches get the same connect and read timeouts, in milliseconds.
     */
    protected Socket getSocket(String hostName, int port, int connectTimeout, int readTimeout) throws IOException
    {
        if(isSSLEnabled)
            return secureFactory.createSocket(hostName, port, connectTimeout, readTimeout, sslParams);
        else
            return plainSocketFactory.createSocket(hostName, port, connectTimeout, readTimeout);
    }
}
