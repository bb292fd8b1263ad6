package com.raldevik.msglogdb;

/**
 * This exception indicates that a cursor has expired.
 */
public class CursorExpiredException extends RuntimeException
{
    /**
     * Construct a cursor expired exception.
     * @param formatted The error message
     */
    public CursorExpiredException(String formatted) {
        // The message is passed through unchanged and no cause is attached.
        super(formatted);
    }
}
