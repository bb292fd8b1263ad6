/*
 * Turns a symmetricKeyStore configuration element into the CryptParams that encipher log data.
 * configure reads the three required attributes through stringValue, then opens and loads the
 * keystore file with the password. It walks the aliases and returns CryptParams over the first
 * secret-key entry, unlocked with that same keystore password. Any failure reaches the caller as a
 * DeserializationException.
 */
package com.raldevik.util.logging.crypto.configuration;

import com.raldevik.util.logging.crypto.CryptParams;
import com.raldevik.util.xml.deser.DeserializationException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Enumeration;

import javax.crypto.SecretKey;

import org.w3c.dom.Element;

/**
 * Reads a <code>symmetricKeyStore</code> element (attributes <code>type</code>, <code>location</code>
 * and <code>password</code>) and loads the first secret key of that keystore; the key has the
 * keystore's password.
 */
public class SymmetricKeystoreParser {

    public SymmetricKeystoreParser() {
    }

    public CryptParams configure(Element elem) throws DeserializationException {
        try {
            String location = stringValue("location", elem, true);
            char[] password = stringValue("password", elem, true).toCharArray();
            KeyStore ks = KeyStore.getInstance(stringValue("type", elem, true));
            InputStream in = new FileInputStream(location);
            try {
                ks.load(in, password);
            } finally {
                in.close();
            }
            // Aliases come in whatever order the keystore provider yields them, so with several
            // secret keys the one picked depends on the store; private-key and certificate entries
            // are skipped.
            Enumeration aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                if (ks.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)) {
                    return new CryptParams((SecretKey) ks.getKey(alias, password));
                }
            }
            throw new DeserializationException("no secret key in keystore " + location);
        } catch (DeserializationException e) {
            throw e;
        } catch (Exception e) {
            throw new DeserializationException("cannot read the symmetric keystore: " + e.getMessage(), e);
        }
    }

    /**
     * The attribute's value; when it is missing, null, or an IllegalArgumentException if required.
     */
    public static String stringValue(String attr, Element elem, boolean required) {
        String v = elem.getAttribute(attr);
        // DOM getAttribute gives an empty string for an absent attribute, so an empty attribute
        // and an absent one are treated alike.
        if (v.length() > 0) {
            return v;
        }
        if (required) {
            throw new IllegalArgumentException("attribute " + attr + " missing from " + elem.getLocalName());
        }
        return null;
    }
}
