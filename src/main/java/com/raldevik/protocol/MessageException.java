package com.raldevik.protocol;

import com.raldevik.util.ExceptionWithCause;

/**
 * A message could not be sent or processed.
 */
public class MessageException extends ExceptionWithCause {

    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
