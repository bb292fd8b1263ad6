/*
 * Hashes text (as UTF-8) or bytes with SHA-256 and returns lowercase hex, 64 characters for the
 * 32-byte digest.
 */
package com.raldevik.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Content digests as text: equal content gives equal keys.
 */
public final class DigestHelper {

    private DigestHelper() {
    }

    public static String digest(String s) {
        return digest(StringUtil.getUTF8Bytes(s));
    }

    public static String digest(byte[] b) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(b);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < d.length; i++) {
                // OR-ing 0x100 forces three hex digits so substring(1) keeps two, with a leading
                // zero: byte 0x0a gives "10a", then "0a".
                sb.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception as unchecked, so callers need no catch.
            throw new RuntimeExceptionWithCause("no digest", e);
        }
    }
}
