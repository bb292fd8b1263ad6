package com.raldevik.util;

/**
 * Checked exception that carries the exception that caused it.
 */
public class ExceptionWithCause extends Exception {

    public ExceptionWithCause() {
        super();
    }

    public ExceptionWithCause(String message) {
        super(message);
    }

    public ExceptionWithCause(String message, Throwable cause) {
        super(message, cause);
    }
}
