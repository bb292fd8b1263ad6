/*
 * Unchecked counterpart of MessageLogException, thrown for example by
 * MessageLogReaderFactory.create when a reader cannot be built; the constructors delegate to
 * RuntimeExceptionWithCause.
 */
package com.raldevik.msglog;

import com.raldevik.util.RuntimeExceptionWithCause;

public class MessageLogRuntimeException extends RuntimeExceptionWithCause
{
    public MessageLogRuntimeException()
    {
        super();
    }
    
    public MessageLogRuntimeException(String message)
    {
        super(message);
    }

    public MessageLogRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
