/*
 * Declares how SSL server sockets are made from an SSLParameters, either on a port alone or with a
 * backlog and bind address.
 */
package com.raldevik.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Makes SSL server sockets from parsed SSL parameters.
 */
public interface ISecureServerSocketFactory {

    ServerSocket createServerSocket(int port, SSLParameters params) throws IOException;

    ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddress, SSLParameters params) throws IOException;
}
