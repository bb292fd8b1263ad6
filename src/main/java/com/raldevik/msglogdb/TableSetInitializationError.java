/*
 * An unchecked exception with an optional message and cause, so it can be thrown without a throws
 * clause.
 */
package com.raldevik.msglogdb;

public class TableSetInitializationError extends RuntimeException {
    public TableSetInitializationError() {
    }

    public TableSetInitializationError(String message, Throwable cause) {
        super(message, cause);
    }
}
