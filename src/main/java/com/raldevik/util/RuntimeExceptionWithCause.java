package com.raldevik.util;

/**
 * Unchecked exception that carries the exception that caused it.
 */
public class RuntimeExceptionWithCause extends RuntimeException {

    public RuntimeExceptionWithCause() {
        super();
    }

    public RuntimeExceptionWithCause(String message) {
        super(message);
    }

    public RuntimeExceptionWithCause(String message, Throwable cause) {
        super(message, cause);
    }
}
