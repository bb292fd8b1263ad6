/*
 * Checked exception for message-log failures; both constructors delegate to ExceptionWithCause,
 * one also passing a cause.
 */
package com.raldevik.msglog;

import com.raldevik.util.ExceptionWithCause;

public class MessageLogException extends ExceptionWithCause 
{
    public MessageLogException(String msg)
    {
        super(msg);
    }

    public MessageLogException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
