/*
 * Makes SSL server sockets from the SSLContext held in the given SSLParameters, passing the port,
 * backlog and bind address straight to that context's server socket factory.
 */
package com.raldevik.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * SSL server sockets from the JSSE context of the parameters.
 */
public class JsseSecureServerSocketFactory implements ISecureServerSocketFactory {

    public ServerSocket createServerSocket(int port, SSLParameters params) throws IOException {
        return params.getSSLContext().getServerSocketFactory().createServerSocket(port);
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddress, SSLParameters params) throws IOException {
        // A null bind address listens on all local addresses.
        return params.getSSLContext().getServerSocketFactory().createServerSocket(port, backlog, bindAddress);
    }
}
