package com.raldevik.util.soa.utils;

/**
 * A service call failed; carries the exception that made it fail.
 */
public class ServiceFaultRuntimeException extends RuntimeException {

    private final Exception mException;

    public ServiceFaultRuntimeException(Exception ex) {
        super(ex.getMessage(), ex);
        mException = ex;
    }

    public Exception getException() {
        return mException;
    }
}
