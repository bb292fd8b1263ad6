package com.raldevik.datastore.util;

/**
 * String helpers of the data store.
 */
public class UtilityMethods {

    /**
     * Replaces every occurrence of from with to, ignoring letter case unless caseSensitive.
     */
    public static String replaceAll(String s, String from, String to, boolean caseSensitive) {
        StringBuffer sb = new StringBuffer();
        String hay = caseSensitive ? s : s.toLowerCase();
        String needle = caseSensitive ? from : from.toLowerCase();
        int start = 0;
        int i;
        while ((i = hay.indexOf(needle, start)) != -1) {
            sb.append(s, start, i).append(to);
            start = i + from.length();
        }
        return sb.append(s.substring(start)).toString();
    }
}
