package com.raldevik.msglog;

import com.raldevik.util.xml.QName;

/**
 * Log destination names ("{namespace}name") and the parts of log addresses.
 */
public final class LogDestUtil {

    private LogDestUtil() {
    }

    /**
     * "{ns}name" gives QName(ns, name); text without a namespace part gives QName("", text).
     */
    public static QName parseQname(String dest) {
        int end = dest.lastIndexOf('}');
        if (dest.startsWith("{") && end > 0)
            return new QName(dest.substring(1, end), dest.substring(end + 1));
        return new QName("", dest);
    }

    /**
     * True for text already in destination form, "{ns}name".
     */
    public static boolean isDestString(String s) {
        return s.startsWith("{") && s.indexOf('}') > 0;
    }

    /**
     * The endpoint's last path segment, e.g. "Quote" for "http://host/svc/Quote".
     */
    public static String genLogDestName(String endpoint) {
        return endpoint.substring(endpoint.lastIndexOf('/') + 1);
    }

    /**
     * The endpoint up to its last '/', e.g. "http://host/svc" for "http://host/svc/Quote"; "" when
     * there is none.
     */
    public static String genLogDestNS(String endpoint) {
        int i = endpoint.lastIndexOf('/');
        return i < 0 ? "" : endpoint.substring(0, i);
    }

    /**
     * The log id part of a log address: "7:1000:2" gives "1000:2".
     */
    public static String LogaddrGetLogId(String logaddr) {
        return logaddr.substring(logaddr.indexOf(':') + 1);
    }
}
