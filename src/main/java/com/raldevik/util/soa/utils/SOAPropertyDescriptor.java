/*
 * Holds the fixed description of one data class property: its element and XML names, item type,
 * type code, index and flag bits.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.xml.QName;

/**
 * Describes one property of a data class: its element, Java type, index and flags.
 */
public class SOAPropertyDescriptor {

    /**
     * Type codes for the javaType field.
     */
    public static final int TYPE_INT = 3;
    public static final int TYPE_LONG = 4;
    public static final int TYPE_DOUBLE = 6;
    public static final int TYPE_BOOLEAN = 7;
    public static final int TYPE_STRING = 8;
    public static final int TYPE_DATE = 11;
    public static final int TYPE_DATACLASS_LIST = 20;
    public static final int TYPE_VERSION_SEPARATOR = 21;

    /**
     * Flags are bits combined into the flags field; an optional list property has 0x1 | 0x4 = 0x5,
     * tested as (flags & FLAG_LIST) != 0.
     */
    public static final int FLAG_OPTIONAL = 0x1;
    public static final int FLAG_LIST = 0x4;
    public static final int FLAG_BOXED = 0x10;
    public static final int FLAG_DATASTORE = 0x2000;
    public static final int FLAG_DEPRECATED = 0x10000;
    public static final int FLAG_EXPUNGED = 0x20000;

    public final QName elem;
    public final String propName;
    public final Class itemType;
    public final int javaType;
    public final int index;
    public final int flags;
    public final String xmlName;
    public final String xmlNs;

    public SOAPropertyDescriptor(QName elem, String propName, Class itemType, int javaType, int index, int flags,
            String xmlName, String xmlNs) {
        this.elem = elem;
        this.propName = propName;
        this.itemType = itemType;
        this.javaType = javaType;
        this.index = index;
        this.flags = flags;
        this.xmlName = xmlName;
        this.xmlNs = xmlNs;
    }
}
