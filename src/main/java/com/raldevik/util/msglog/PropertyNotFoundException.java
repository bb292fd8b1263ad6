package com.raldevik.util.msglog;

/**
 * A property that a query names is not defined.
 */
public class PropertyNotFoundException extends RuntimeException {

    public PropertyNotFoundException(String message) {
        super(message);
    }
}
