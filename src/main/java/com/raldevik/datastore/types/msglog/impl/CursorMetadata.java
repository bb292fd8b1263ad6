/*
 * Holds what a cursor's result is known by. The constructor fixes the name, result id, expiry, row
 * count and log key. The two free text fields stay null until their setters run, and only toString
 * shows them.
 */
package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.ICursorMetadata;

/**
 * A cursor's name, result id, expiry time, row count and log key.
 */
public class CursorMetadata implements ICursorMetadata {

    private String mCursorName;
    private long mResultId;
    private long mExpireTime;
    private long mNumRows;
    private String mLogkey;
    private String mFreeTextStatus;
    private String mFreeTextExplain;

    public CursorMetadata(String name, long resultId, long expireTime, long numRows, String logkey) {
        mCursorName = name;
        mResultId = resultId;
        mExpireTime = expireTime;
        mNumRows = numRows;
        mLogkey = logkey;
    }

    public String getCursorName() {
        return mCursorName;
    }

    public long getResultId() {
        return mResultId;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    public String getLogkey() {
        return mLogkey;
    }

    public void setFreeTextStatus(String status) {
        mFreeTextStatus = status;
    }

    public void setFreeTextExplain(String explain) {
        mFreeTextExplain = explain;
    }

    /**
     * The free text part is appended only once a status is set, so with status "usetextindex" and
     * no explain text the string ends ",freetext=usetextindex null".
     */
    public String toString() {
        return "cursor=" + mCursorName + ",resultId=" + mResultId + ",expires=" + mExpireTime
               + ",numrows=" + mNumRows + ",logkey=" + mLogkey
               + (mFreeTextStatus == null ? "" : ",freetext=" + mFreeTextStatus + " " + mFreeTextExplain);
    }
}
