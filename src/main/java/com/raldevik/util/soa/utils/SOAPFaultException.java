package com.raldevik.util.soa.utils;

import com.raldevik.util.ExceptionWithCause;

/**
 * A service answered a call with a SOAP fault.
 */
public class SOAPFaultException extends ExceptionWithCause {

    public SOAPFaultException(String message) {
        super(message);
    }

    public SOAPFaultException(String message, Throwable cause) {
        super(message, cause);
    }
}
