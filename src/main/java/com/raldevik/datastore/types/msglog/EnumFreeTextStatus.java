/*
 * Type-safe enumeration of four free text states. The private constructor keeps these constants
 * the only instances, so they can be compared with ==. toString returns the lower-case name.
 */
package com.raldevik.datastore.types.msglog;

/**
 * How a query used the free text index.
 */
public class EnumFreeTextStatus {

    public static final EnumFreeTextStatus MIXED = new EnumFreeTextStatus("mixed");
    public static final EnumFreeTextStatus NOQUERY = new EnumFreeTextStatus("noquery");
    public static final EnumFreeTextStatus NOTEXTINDEX = new EnumFreeTextStatus("notextindex");
    public static final EnumFreeTextStatus USETEXTINDEX = new EnumFreeTextStatus("usetextindex");

    private String mName;

    private EnumFreeTextStatus(String name) {
        mName = name;
    }

    public String toString() {
        return mName;
    }
}
