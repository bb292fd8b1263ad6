package com.raldevik.msglog;

import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.LogEntryIdFactory;

/**
 * A log address, "&lt;dest&gt;:&lt;log time&gt;:&lt;serial&gt;". The destination part is either
 * the numeric dest id or another key of the destination (its dest id is then -1).
 */
public class ParsedLogAddress {

    private String mDest;
    private long mDestId;
    private LogEntryId mLocalId;

    private ParsedLogAddress(String dest, long destId, LogEntryId localId) {
        mDest = dest;
        mDestId = destId;
        mLocalId = localId;
    }

    public static ParsedLogAddress parseLogAddress(String logaddr) {
        int i = logaddr.indexOf(':');
        if (i < 0)
            throw new IllegalArgumentException("not a log address: " + logaddr);
        String dest = logaddr.substring(0, i);
        return new ParsedLogAddress(dest, isDestIdLogAddress(logaddr) ? Long.parseLong(dest) : -1,
            LogEntryIdFactory.createId(logaddr.substring(i + 1)));
    }

    /**
     * True when the destination part is a dest id.
     */
    public static boolean isDestIdLogAddress(String logaddr) {
        int i = logaddr.indexOf(':');
        if (i <= 0)
            return false;
        for (int j = 0; j < i; j++) {
            if (!Character.isDigit(logaddr.charAt(j)))
                return false;
        }
        return true;
    }

    public long getDestId() {
        return mDestId;
    }

    public LogEntryId getLocalId() {
        return mLocalId;
    }

    public String toString() {
        return mDest + ":" + mLocalId;
    }
}
