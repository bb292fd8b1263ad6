package com.raldevik.util.logging;

/**
 * The id of a log entry: the time it was logged and a serial number, written
 * <code>"&lt;time ms&gt;:&lt;serial&gt;"</code>. Ids order by time, then serial number.
 */
public class LogEntryId implements Comparable {

    private final long mLogTime;
    private final int mSerialNumber;

    public LogEntryId(long logTime, int serialNumber) {
        mLogTime = logTime;
        mSerialNumber = serialNumber;
    }

    public long getLogTime() {
        return mLogTime;
    }

    public int getSerialNumber() {
        return mSerialNumber;
    }

    public int compareTo(Object o) {
        LogEntryId other = (LogEntryId) o;
        if (mLogTime != other.mLogTime) {
            return mLogTime < other.mLogTime ? -1 : 1;
        }
        return Integer.compare(mSerialNumber, other.mSerialNumber);
    }

    public boolean equals(Object o) {
        return o instanceof LogEntryId && compareTo(o) == 0;
    }

    public int hashCode() {
        return (int) (mLogTime ^ (mLogTime >>> 32)) * 31 + mSerialNumber;
    }

    public String toString() {
        return mLogTime + ":" + mSerialNumber;
    }
}
