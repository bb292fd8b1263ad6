package com.raldevik.util.logging;

/**
 * How much a log bundle keeps: entries, kilobytes and hours; 0 means no limit.
 */
public class LoggingLimits {

    final int mMaxEntries;
    final int mMaxKilobytes;
    final int mMaxHours;

    public LoggingLimits(int maxEntries, int maxKilobytes, int maxHours) {
        mMaxEntries = maxEntries;
        mMaxKilobytes = maxKilobytes;
        mMaxHours = maxHours;
    }
}
