/*
 * Immutable fingerprint lookup request: the constructor sets every field once and none has a
 * setter, so changing a parameter means building a new instance.
 */
package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.IFetchFingerPrintRecords;

/**
 * Looks up a fingerprint (or interaction id) among a destination's messages of a time range.
 */
public class FetchFingerPrintRecords implements IFetchFingerPrintRecords {

    private String mDest;
    private String mQueryKey;
    /**
     * Both range bounds are raw longs passed through as given; nothing here checks that the start
     * lies before the end.
     */
    private long mStartTime;
    private long mEndTime;
    private boolean mIsInbound;

    public FetchFingerPrintRecords(String dest, String queryKey, long startTime, long endTime,
            boolean isInbound) {
        mDest = dest;
        mQueryKey = queryKey;
        mStartTime = startTime;
        mEndTime = endTime;
        mIsInbound = isInbound;
    }

    public String getDest() {
        return mDest;
    }

    public String getQueryKey() {
        return mQueryKey;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public boolean getIsInbound() {
        return mIsInbound;
    }
}
