package com.raldevik.util.soa.utils;

/**
 * No implementation is known for a data class interface.
 */
public class TypeNotFoundException extends DeserializationException {

    public TypeNotFoundException(String message) {
        super(message);
    }

    public TypeNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
