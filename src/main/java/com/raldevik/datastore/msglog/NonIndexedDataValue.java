package com.raldevik.datastore.msglog;

import com.raldevik.datastore.types.query.impl.DataValue;

/**
 * A property value that is stored with the message but not indexed, such as a protocol header.
 * Such properties are kept under a mangled key.
 */
public class NonIndexedDataValue extends DataValue {

    private static final String KEY_PREFIX = "nonindexed:";

    private boolean mHeader;

    public NonIndexedDataValue(Object value, boolean header) {
        super(value);
        mHeader = header;
    }

    public boolean isHeader() {
        return mHeader;
    }

    public static String createMangledKeyForNonIndexedProperty(String key) {
        return KEY_PREFIX + key;
    }

    /**
     * The key without its mangling, or null when it is not mangled.
     */
    public static String getNonMangledKeyForNonIndexedProperty(String key) {
        return key.startsWith(KEY_PREFIX) ? key.substring(KEY_PREFIX.length()) : null;
    }
}
