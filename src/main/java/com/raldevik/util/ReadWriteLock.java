/*
 * A reentrant read/write lock that carries a name used only in its text form.
 */
package com.raldevik.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A read/write lock with a name.
 */
public class ReadWriteLock extends ReentrantReadWriteLock {

    private String mName;

    public ReadWriteLock(String name) {
        mName = name;
    }

    /**
     * For the name "cache" this gives "lock cache".
     */
    public String toString() {
        return "lock " + mName;
    }
}
