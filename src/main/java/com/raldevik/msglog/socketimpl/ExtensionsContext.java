/*
 * Holds one connection's authentication state for the monitor protocol, plus scratch buffers
 * reused across entries. init picks the mode (none, connection or message) and, when SSL is on,
 * prepares the digester, the shared secret and this side's token. ExternalizableEntry then reads
 * the mode, token and warning flags while writing and reading entries. It checks incoming proofs
 * through calculateProof and the token cache. init must run before calculateProof, which relies on
 * the digester and secret that init sets.
 */
package com.raldevik.msglog.socketimpl;

import com.raldevik.protocol.TrustedIssuerAndSecretCredentials;
import com.raldevik.util.LRUHashMap;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.wsclient.SimpleIdentityAssertionExtension;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.logging.Logger;

public class ExtensionsContext {
    private static final String CLASS_NAME = com.raldevik.msglog.socketimpl.ExtensionsContext.class.getName();
    private static Logger m_logger = APLogManager.getLogger(CLASS_NAME);
    private static final String CLASS_LOCAL = "ExtensionsContext";

    private static boolean _apDoNotTranslate;

    private static final byte AUTH_NONE = 0;
    private static final byte AUTH_CONNECTION = 1;
    private static final byte AUTH_MESSAGE = 2;

    /**
     * Stays AUTH_NONE unless init runs with SSL enabled and a mode name of Connection or Message,
     * matched ignoring case.
     */
    private int clientAuthMode = AUTH_NONE;

    MessageDigest digester;
    String sharedSecret;


    /**
     * Set once a connection-mode peer has presented a valid proof; after that the reader skips
     * incoming tokens without checking them.
     */
    private boolean trusted;
    /**
     * Each raise flag allows its warning to be logged once; the reader clears the flag after
     * logging.
     */
    private boolean raiseAuthRedundantWarning;
    private boolean raiseMsgAuthFailWarning;
    private boolean logMsgAuthFailWarning;

    private long timeStamp;
    private byte[] authNToken;
    private LRUHashMap msgAuthTokenCache;

    public void init(String authMode, boolean isSSLEnabled) {
        if(isSSLEnabled) {
            if("Connection".equalsIgnoreCase(authMode)) {
                clientAuthMode = AUTH_CONNECTION;
            }
            else if("Message".equalsIgnoreCase(authMode)) {
                clientAuthMode = AUTH_MESSAGE;
            }
            trusted = false;
            raiseAuthRedundantWarning = true;
            raiseMsgAuthFailWarning = true;
            logMsgAuthFailWarning = true;

            try {
                digester = MessageDigest.getInstance("SHA");

                TrustedIssuerAndSecretCredentials ti = SimpleIdentityAssertionExtension.getTrustedIssuerAndSecretOverride("RaldeVik", "<trusted-issuer-secret>");
                sharedSecret = ti.getTrustedIssuerSecret();

                timeStamp = System.currentTimeMillis();
                // The digest input is the decimal timestamp text followed by the secret text, so
                // timestamp 1700 digests "1700" plus the secret. calculateProof builds the same
                // input, so a peer holding the same secret derives the same bytes.
                String strToDigest = timeStamp + sharedSecret;
                authNToken = digester.digest(strToDigest.getBytes("UTF-8"));

            }
            catch(Exception e) {
                String errMsg = Package.errors.getText("init-error", e.getMessage());
                m_logger.severe(errMsg);
                // When neither mode name matched, no token is needed, so the failure is only
                // logged; otherwise init fails with an exception.
                if (clientAuthMode != AUTH_NONE)
                    throw new IllegalStateException(errMsg, e);
            }
        }
        else {
            // Without SSL the mode stays AUTH_NONE even if one was requested, so only a warning is
            // logged.
            if("Connection".equalsIgnoreCase(authMode) || "Message".equalsIgnoreCase(authMode)) {
                String warningMsg = Package.errors.getText("authentication-non-ssl");
                m_logger.warning(warningMsg);
            }
        }

    }




    public void setTrusted(boolean b) { trusted = b; }
    public void setRaiseAuthRedundantWarning(boolean b)  { raiseAuthRedundantWarning = b; }
    public void setRaiseMsgAuthFailWarning(boolean b) { raiseMsgAuthFailWarning = b; }
    public void setLogMsgAuthFailWarning(boolean b) { logMsgAuthFailWarning = b; }

    public boolean getTrusted() { return trusted; }
    public boolean getRaiseAuthRedundantWarning() { return raiseAuthRedundantWarning; }
    public boolean getRaiseMsgAuthFailWarning() { return raiseMsgAuthFailWarning; }
    public boolean getLogMsgAuthFailWarning() { return logMsgAuthFailWarning; }
    public long getTimeStamp() { return timeStamp; }
    public byte[] getAuthNToken() { return authNToken; }

    public boolean isObserverAuthenticationEnabled() {
        if(clientAuthMode!=AUTH_CONNECTION && clientAuthMode!=AUTH_MESSAGE) {
            return false;
        }
        return true;
    }

    public boolean isConnectionMode() { return (clientAuthMode==AUTH_CONNECTION); }
    public boolean isMessageMode() { return (clientAuthMode==AUTH_MESSAGE); }

    ByteArrayOutputStream baos;
    /**
     * Created lazily and reused for every outgoing V2 entry; the writer resets it after copying
     * out its bytes.
     */
    public ByteArrayOutputStream getBaos() {
        if(baos == null) {
            baos = new ByteArrayOutputStream(2048);
        }

        return baos;
    }

    byte[] inBuffer;

    /**
     * The buffer grows but never shrinks, so the returned array can be longer than size and
     * callers must use only its first size bytes. For example, after a request for 500, a request
     * for 100 returns the 500-byte array.
     */
    public byte[] getInBuffer(int size) {
        if(inBuffer == null) {
            inBuffer = new byte[size];
        }
        else {
            if(size > inBuffer.length) {
                inBuffer = new byte[size];
            }
        }
        return inBuffer;
    }

    /**
     * Recomputes the token for a timestamp taken from the peer. If encoding or digesting fails it
     * logs the error and returns null.
     */
    public byte[] calculateProof(long ts) {
        try {
            String strToDigest = ts + sharedSecret;
            return digester.digest(strToDigest.getBytes("UTF-8"));
        }
        catch(Exception e) {
            String errMsg = Package.errors.getText("calculate-proof-error", new Object[]{Long.valueOf(ts), e.getMessage()});
            m_logger.severe(errMsg);
            return null;
        }
    }

    private static final Object PRESENT = new Object();

    /**
     * Remembers proofs already verified in message mode so that repeated tokens skip the digest;
     * the cache is created on first use.
     */
    public void cacheToken(long ts, byte[] proof) {
        if(msgAuthTokenCache == null) {
            msgAuthTokenCache = new LRUHashMap(200, 300);
        }

        msgAuthTokenCache.put(new AuthenticationTokenWrapper(ts, proof), PRESENT);
    }

    /**
     * A single lookup key that isCached refills on each call instead of allocating a new wrapper.
     */
    private AuthenticationTokenWrapper atw = new AuthenticationTokenWrapper();

    public boolean isCached(long ts, byte[] proof) {
        if(msgAuthTokenCache!=null) {
            atw.setProof(proof);
            atw.setTimestamp(ts);

            if(msgAuthTokenCache.get(atw)!=null) {
                return true;
            }
        }

        return false;
    }
}
