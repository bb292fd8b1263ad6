package com.raldevik.cdo.impl.summary;

import com.raldevik.util.logging.LogEntryId;

/**
 * The values of one time window: count, sum, minimum and maximum, and the last entry added.
 */
public class StateRecord {

    long       mCount;
    double     mSum;
    double     mMin = Double.POSITIVE_INFINITY;
    double     mMax = Double.NEGATIVE_INFINITY;
    LogEntryId mLastEntryId;

    /**
     * The start of the window holding the time, e.g. 1000 for time 1234 and window 500; 0 when
     * there is no window size (one window for all).
     */
    public static long findWindowStart(long time, long windowSize) {
        return windowSize > 0 ? time - time % windowSize : 0;
    }

    void add(double value, LogEntryId entryId) {
        mCount++;
        mSum += value;
        mMin = Math.min(mMin, value);
        mMax = Math.max(mMax, value);
        mLastEntryId = entryId;
    }

    AggregateResult toResult(String function, long windowEnd) {
        double v;
        if (function.equals("count"))
            v = mCount;
        else if (function.equals("sum"))
            v = mSum;
        else if (function.equals("avg"))
            v = mSum / mCount;
        else if (function.equals("min"))
            v = mMin;
        else if (function.equals("max"))
            v = mMax;
        else
            throw new RuntimeException("unknown aggregate function: " + function);
        return new AggregateResult(mCount, v, windowEnd, mLastEntryId);
    }

    public String toString() {
        return "count=" + mCount + ",sum=" + mSum + ",min=" + mMin + ",max=" + mMax + ",last=" + mLastEntryId;
    }
}
