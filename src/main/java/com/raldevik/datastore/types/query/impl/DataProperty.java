/*
 * Wraps a property name; getPropertyName, getName and toString all return the same string, null
 * included.
 */
package com.raldevik.datastore.types.query.impl;

/**
 * A property named in a query.
 */
public class DataProperty {

    private String mName;

    public DataProperty(String name) {
        mName = name;
    }

    public String getPropertyName() {
        return mName;
    }

    public String getName() {
        return mName;
    }

    public String toString() {
        return mName;
    }
}
