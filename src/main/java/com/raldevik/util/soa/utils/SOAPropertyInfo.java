package com.raldevik.util.soa.utils;

/**
 * Result of looking a property up by name: its index and the interface that defines it.
 */
public class SOAPropertyInfo {

    private int index = -1;
    private Class definingClass;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDefiningClass(Class definingClass) {
        this.definingClass = definingClass;
    }
}
