package com.raldevik.util.net.ssl;

import javax.net.ssl.SSLContext;

/**
 * The SSL setup read from an sslConfiguration element: an initialised JSSE context.
 */
public class SSLParameters {

    private final SSLContext mContext;

    public SSLParameters(SSLContext context) {
        mContext = context;
    }

    public SSLContext getSSLContext() {
        return mContext;
    }
}
