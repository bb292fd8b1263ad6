/*
 * Builds an initialised JSSE SSLContext from an sslConfiguration element. configure walks the
 * children, turning a keyManagerConfiguration into key managers and a
 * JavaTrustManagerConfiguration into PKIX trust managers, each over a keystore loaded by
 * loadStore. It then initialises the context for the protocol with whatever managers it found and
 * wraps it in SSLParameters. Every attribute is read trimmed through stringValue, and any failure
 * reaches the caller as a DeserializationException.
 */
package com.raldevik.util.net.ssl.configuration;

import com.raldevik.util.net.ssl.SSLParameters;
import com.raldevik.util.xml.deser.ChildIterator;
import com.raldevik.util.xml.deser.DeserializationException;
import com.raldevik.util.xml.deser.DeserializationUtilities;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.w3c.dom.Element;

/**
 * Reads an sslConfiguration element into JSSE SSL parameters:
 * <pre>
 * &lt;amf:sslConfiguration protocol="TLS"&gt;
 *   &lt;amf:keyManagerConfiguration location=".." password=".." type="PKCS12" keyAlias=".." keyAliasPassword=".."/&gt;
 *   &lt;amf:JavaTrustManagerConfiguration location=".." password=".." type="PKCS12"/&gt;
 * &lt;/amf:sslConfiguration&gt;
 * </pre>
 * Both children are optional (the JSSE defaults are used for a missing one); the last of each
 * counts. Key stores are files made with keytool; a missing type is the JDK default type.
 */
public class SSLConfigurationParser {

    private static final String AMF_NS = "http://namespace.raldevik.com/amf";

    public SSLParameters configure(Element sslConfig) throws DeserializationException {
        KeyManager[] keyManagers = null;
        TrustManager[] trustManagers = null;
        // Passing true here trims the value; it does not make the attribute required, so a missing
        // protocol is null and falls back to TLS below.
        String protocol = stringValue("protocol", sslConfig, true);
        try {
            ChildIterator children = new ChildIterator(sslConfig);
            Element element;
            // Children matching neither name are consumed too and so are ignored; a later child of
            // the same kind replaces the managers of an earlier one.
            while ((element = children.get()) != null) {
                if (DeserializationUtilities.isExpected(element, AMF_NS, "keyManagerConfiguration", false)) {
                    keyManagers = keyManagers(element);
                } else if (DeserializationUtilities.isExpected(element, AMF_NS, "JavaTrustManagerConfiguration", false)) {
                    KeyStore ks = loadStore(element);
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                    tmf.init(ks);
                    trustManagers = tmf.getTrustManagers();
                }
                children.consume();
            }
            SSLContext context = SSLContext.getInstance(protocol == null ? "TLS" : protocol);
            // A null key or trust manager array makes JSSE use its default managers for that side,
            // and the null random source gives its default SecureRandom.
            context.init(keyManagers, trustManagers, null);
            return new SSLParameters(context);
        } catch (DeserializationException e) {
            throw e;
        } catch (Exception e) {
            throw new DeserializationException("Invalid sslConfiguration: " + e, e);
        }
    }

    /**
     * The key managers of the store; with a keyAlias, of that key alone.
     */
    private static KeyManager[] keyManagers(Element element) throws Exception {
        KeyStore ks = loadStore(element);
        // Without keyAlias every key of the store goes to the key manager factory; without
        // keyAliasPassword the store password unlocks the keys.
        String alias = stringValue("keyAlias", element, true);
        String keyPass = stringValue("keyAliasPassword", element, true);
        char[] keyPassword = keyPass != null ? keyPass.toCharArray() : password(element);
        if (alias != null) {
            if (!ks.isKeyEntry(alias)) {
                throw new DeserializationException("No key " + alias + " in " + stringValue("location", element, true));
            }
            // A fresh store of the same type holds only the named key, so the key manager can
            // offer no other; load(null, null) makes it empty and usable.
            KeyStore one = KeyStore.getInstance(ks.getType());
            one.load(null, null);
            // The key is stored under keyPassword, the same password kmf.init receives below, so
            // the factory can unlock it.
            one.setKeyEntry(alias, ks.getKey(alias, keyPassword), keyPassword, ks.getCertificateChain(alias));
            ks = one;
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, keyPassword);
        return kmf.getKeyManagers();
    }

    private static KeyStore loadStore(Element element) throws Exception {
        String location = stringValue("location", element, true);
        // location is the one attribute a store cannot do without; type and password may be
        // absent.
        if (location == null) {
            throw new DeserializationException("No location in " + element.getLocalName());
        }
        String type = stringValue("type", element, true);
        KeyStore ks = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
        InputStream in = new FileInputStream(location);
        try {
            // A null password loads the store without an integrity check where the store type
            // allows it.
            ks.load(in, password(element));
        } finally {
            in.close();
        }
        return ks;
    }

    private static char[] password(Element element) {
        String password = stringValue("password", element, true);
        return password == null ? null : password.toCharArray();
    }

    /**
     * The attribute's value, trimmed when trim is set; null when the element lacks it.
     */
    public static String stringValue(String attribute, Element element, boolean trim) {
        if (!element.hasAttribute(attribute)) {
            return null;
        }
        String value = element.getAttribute(attribute);
        return trim ? value.trim() : value;
    }
}
