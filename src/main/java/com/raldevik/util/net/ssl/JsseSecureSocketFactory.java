package com.raldevik.util.net.ssl;

import com.raldevik.util.net.PlainSocketFactory;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * SSL client sockets from the JSSE context of the parameters: a plain connection with the
 * timeouts, layered with SSL and handshaken at once, so a peer that is not trusted fails here.
 */
public class JsseSecureSocketFactory implements ISecureSocketFactory {

    public Socket createSocket(String host, int port, int connectTimeout, int readTimeout, SSLParameters params) throws IOException {
        Socket plain = new PlainSocketFactory().createSocket(host, port, connectTimeout, readTimeout);
        try {
            SSLSocket socket = (SSLSocket) params.getSSLContext().getSocketFactory().createSocket(plain, host, port, true);
            javax.net.ssl.SSLParameters sslParams = socket.getSSLParameters();
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(sslParams);
            socket.startHandshake();
            return socket;
        } catch (IOException e) {
            plain.close();
            throw e;
        }
    }
}
