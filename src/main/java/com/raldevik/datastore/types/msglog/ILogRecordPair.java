package com.raldevik.datastore.types.msglog;

/**
 * The addresses and times of an exchange's request and response, and their message text once
 * fetched.
 */
public interface ILogRecordPair {

    String getRequestLogaddr();

    long getRequestTimestamp();

    String getResponseLogaddr();

    long getResponseTimestamp();

    String getRequest();

    void setRequest(String message);

    String getResponse();

    void setResponse(String message);
}
