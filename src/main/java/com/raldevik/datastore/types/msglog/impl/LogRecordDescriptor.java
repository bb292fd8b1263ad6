/*
 * Describes one logged exchange. The constructor fixes the request address and time and sets the
 * response address, response time and recording time, which setters may later replace. Each side's
 * properties live in a typed list of IPropertyInstance, and findPropertyValue searches one of
 * those lists by name and reads the value's text.
 */
package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.ILogRecordDescriptor;
import com.raldevik.datastore.types.msglog.IPropertyInstance;
import com.raldevik.util.TypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A logged exchange: request and response addresses and arrival times, the recording time, and
 * the properties of each side.
 */
public class LogRecordDescriptor implements ILogRecordDescriptor {

    private String mRequestLogaddr;
    private String mResponseLogaddr;
    private long mTimestamp;
    private long mResponseTimestamp;
    /**
     * Kept boxed so setRecordingTimestamp can store null; the constructor always boxes the long it
     * is given.
     */
    private Long mRecordingTimestamp;
    /**
     * Starts null, not false, until setIsOneWay runs.
     */
    private Boolean mIsOneWay;
    /**
     * Both lists start empty, so findPropertyValue works before any setter runs; a setter replaces
     * the whole list rather than adding to it.
     */
    private TypedList mRequestProperties = new TypedList(IPropertyInstance.class);
    private TypedList mResponseProperties = new TypedList(IPropertyInstance.class);

    public LogRecordDescriptor(String requestLogaddr, String responseLogaddr, long requestTime,
                               long responseTime, long recordingTime) {
        mRequestLogaddr = requestLogaddr;
        mResponseLogaddr = responseLogaddr;
        mTimestamp = requestTime;
        mResponseTimestamp = responseTime;
        mRecordingTimestamp = new Long(recordingTime);
    }

    public String getRequestLogaddr() {
        return mRequestLogaddr;
    }

    public String getResponseLogaddr() {
        return mResponseLogaddr;
    }

    public void setResponseLogaddr(String logaddr) {
        mResponseLogaddr = logaddr;
    }

    /**
     * Returns the request time that was passed as requestTime to the constructor.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    public long getResponseTimestamp() {
        return mResponseTimestamp;
    }

    public void setResponseTimestamp(long t) {
        mResponseTimestamp = t;
    }

    public void setRecordingTimestamp(Long t) {
        mRecordingTimestamp = t;
    }

    public Boolean getIsOneWay() {
        return mIsOneWay;
    }

    public void setIsOneWay(Boolean b) {
        mIsOneWay = b;
    }

    public TypedList getRequestProperties() {
        return mRequestProperties;
    }

    public void setRequestProperties(TypedList l) {
        mRequestProperties = l;
    }

    public TypedList getResponseProperties() {
        return mResponseProperties;
    }

    public void setResponseProperties(TypedList l) {
        mResponseProperties = l;
    }

    /**
     * The value of the named property of the request ("request") or the response side, or null.
     */
    public String findPropertyValue(String phase, String name) {
        // Only the exact, case-sensitive phase "request" selects the request side; any other
        // value, including "Request" or null, searches the response properties.
        List l = "request".equals(phase) ? mRequestProperties : mResponseProperties;
        for (Iterator i = l.iterator(); i.hasNext(); ) {
            IPropertyInstance pi = (IPropertyInstance) i.next();
            // The first property whose name matches wins, and later duplicates are ignored. name
            // must not be null, or this call throws. For a DataValue holding the Long 5, the
            // result is "5".
            if (name.equals(pi.getName())) {
                return (pi.getValue() == null) ? null : pi.getValue().getValue();
            }
        }
        return null;
    }

    public String toString() {
        return "request=" + mRequestLogaddr + "@" + mTimestamp + ",response=" + mResponseLogaddr + "@"
               + mResponseTimestamp + ",recorded=" + mRecordingTimestamp + ",oneway=" + mIsOneWay
               + ",request properties=" + mRequestProperties + ",response properties=" + mResponseProperties;
    }
}
