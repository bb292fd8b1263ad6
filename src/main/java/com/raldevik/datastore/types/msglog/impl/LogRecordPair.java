/*
 * Holds one exchange's request and response addresses and times, which the constructor fixes. It
 * also holds the two message texts, which start null and are filled in through setRequest and
 * setResponse once the messages are fetched.
 */
package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.ILogRecordPair;

/**
 * The addresses and times of an exchange's request and response, and their messages once
 * fetched.
 */
public class LogRecordPair implements ILogRecordPair {

    private String mRequestLogaddr;
    private long mRequestTimestamp;
    private String mResponseLogaddr;
    private long mResponseTimestamp;
    /**
     * Both texts stay null until they are set, so readers must allow for a pair whose messages
     * were never filled in.
     */
    private String mRequest;
    private String mResponse;

    public LogRecordPair(String requestLogaddr, long requestTimestamp, String responseLogaddr,
            long responseTimestamp) {
        mRequestLogaddr = requestLogaddr;
        mRequestTimestamp = requestTimestamp;
        mResponseLogaddr = responseLogaddr;
        mResponseTimestamp = responseTimestamp;
    }

    public String getRequestLogaddr() {
        return mRequestLogaddr;
    }

    public long getRequestTimestamp() {
        return mRequestTimestamp;
    }

    public String getResponseLogaddr() {
        return mResponseLogaddr;
    }

    public long getResponseTimestamp() {
        return mResponseTimestamp;
    }

    public String getRequest() {
        return mRequest;
    }

    public void setRequest(String message) {
        mRequest = message;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String message) {
        mResponse = message;
    }
}
