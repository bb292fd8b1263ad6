package com.raldevik.util.soa.utils;

import com.raldevik.util.ExceptionWithCause;

/**
 * A data class could not be written or copied.
 */
public class SerializationException extends ExceptionWithCause {

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
