package com.raldevik.util.soa.utils;

/**
 * A data class could not be read or created.
 */
public class DeserializationException extends SerializationException {

    public DeserializationException(String message) {
        super(message);
    }

    public DeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
