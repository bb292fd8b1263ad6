package com.raldevik.util.xmlaccess.utils;

import com.raldevik.util.StringUtil;

/**
 * XML text helpers.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * XML text as UTF-8 bytes.
     */
    public static byte[] xmlStringToBytes(String xml) {
        return StringUtil.getUTF8Bytes(xml);
    }
}
