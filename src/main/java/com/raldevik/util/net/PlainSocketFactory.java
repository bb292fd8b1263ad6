package com.raldevik.util.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Makes plain TCP client sockets.
 */
public class PlainSocketFactory {

    /**
     * Connects to host:port within connectTimeout ms; reads then time out after readTimeout ms
     * (0 = never).
     */
    public Socket createSocket(String host, int port, int connectTimeout, int readTimeout) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), connectTimeout);
            socket.setSoTimeout(readTimeout);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
