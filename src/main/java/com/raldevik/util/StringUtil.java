/*
 * Converts strings to and from bytes in fixed charsets and offers null-tolerant replacement and
 * emptiness checks.
 */
package com.raldevik.util;

import java.nio.charset.StandardCharsets;

/**
 * String and character set helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static byte[] getUTF8Bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getISO8859Bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * ISO-8859-1 maps each byte to one char, so bytes from getISO8859Bytes read back to the same
     * text when every char is at most U+00FF.
     */
    public static String readIso8859Bytes(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * Replaces every occurrence of oldStr in s by newStr.
     */
    public static String replaceString(String s, String oldStr, String newStr) {
        // A null s or a null or empty oldStr returns s unchanged; a null newStr otherwise makes
        // String.replace throw NullPointerException.
        if (s == null || oldStr == null || oldStr.length() == 0) {
            return s;
        }
        return s.replace(oldStr, newStr);
    }

    /**
     * Null counts as empty; whitespace-only text does not.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getStackTrace(Throwable t) {
        return StackTrace.getStackTrace(t);
    }
}
