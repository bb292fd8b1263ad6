/*
 * Keeps a running minimum and maximum of long values, and optionally the values themselves.
 */
package com.raldevik.util.msglog;

import java.util.ArrayList;
import java.util.List;

/**
 * The least and greatest of the values added, and the values themselves when tracked.
 */
public class MinMax {

    /**
     * With nothing added since the last clear, getMin gives Long.MAX_VALUE and getMax gives
     * Long.MIN_VALUE; after add(5) and add(-2) they are -2 and 5.
     */
    private long mMin = Long.MAX_VALUE;
    private long mMax = Long.MIN_VALUE;
    private boolean mTrackValues;
    private List mValues = new ArrayList();

    public void setTrackValues(boolean b) {
        mTrackValues = b;
    }

    public void add(long value) {
        mMin = Math.min(mMin, value);
        mMax = Math.max(mMax, value);
        // Only values added while tracking is on are listed; clear empties the list but keeps the
        // tracking setting.
        if (mTrackValues) {
            mValues.add(new Long(value));
        }
    }

    public void clear() {
        mMin = Long.MAX_VALUE;
        mMax = Long.MIN_VALUE;
        mValues.clear();
    }

    public long getMin() {
        return mMin;
    }

    public long getMax() {
        return mMax;
    }

    public List getValuesList() {
        return mValues;
    }
}
