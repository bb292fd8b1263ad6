package com.raldevik.util.net.ssl;

import java.io.IOException;
import java.net.Socket;

/**
 * Makes SSL client sockets from parsed SSL parameters.
 */
public interface ISecureSocketFactory {

    Socket createSocket(String host, int port, int connectTimeout, int readTimeout, SSLParameters params) throws IOException;
}
