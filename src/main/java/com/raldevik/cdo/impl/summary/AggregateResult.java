/*
 * Holds the outcome of one time window as the caller reads it: the count, the function's value,
 * the window end and the last log entry id.
 */
package com.raldevik.cdo.impl.summary;

import com.raldevik.util.logging.LogEntryId;

/**
 * The aggregate value of one time window.
 */
public class AggregateResult {

    private long       mCount;
    private double     mValue;
    private long       mWindowEnd;
    private LogEntryId mLastComputedEntryId;

    /**
     * Package-private, so results come only from the summary classes.
     */
    AggregateResult(long count, double value, long windowEnd, LogEntryId lastComputedEntryId) {
        mCount = count;
        mValue = value;
        mWindowEnd = windowEnd;
        mLastComputedEntryId = lastComputedEntryId;
    }

    public long getCount() {
        return mCount;
    }

    /**
     * Returns a new boxed copy on each call. getDouble gives the same number unboxed.
     */
    public Double getValue() {
        return new Double(mValue);
    }

    public double getDouble() {
        return mValue;
    }

    public long getWindowEnd() {
        return mWindowEnd;
    }

    public LogEntryId getLastComputedEntryId() {
        return mLastComputedEntryId;
    }
}
