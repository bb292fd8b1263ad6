/*
 * Wraps a random UUID string that is generated once per instance.
 */
package com.raldevik.util;

/**
 * A unique id.
 */
public class UUID {

    private final String mValue = java.util.UUID.randomUUID().toString();

    public String toString() {
        return mValue;
    }
}
