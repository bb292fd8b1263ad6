/*
 * Keeps the running state of an ungrouped aggregate as one StateRecord per time window, keyed by
 * window start. add files each value under the window of its arrival time. compute turns every
 * window into an AggregateResult and then empties the state.
 */
package com.raldevik.cdo.impl.summary;

import com.raldevik.util.logging.LogEntryId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The state of an aggregate without groups: one StateRecord per time window.
 */
public class AggregateBase {

    private String  mFunction;
    private long    mWindowSize;
    /**
     * Window start to StateRecord. The sorted keys make compute report the oldest window first.
     */
    private TreeMap mWindows = new TreeMap();

    public AggregateBase(String function, long windowSize) {
        mFunction = function;
        mWindowSize = windowSize;
    }

    public void add(long arrivalTime, double value, LogEntryId entryId) {
        // The key is the window start StateRecord derives from the arrival time and window size.
        Long start = new Long(StateRecord.findWindowStart(arrivalTime, mWindowSize));
        StateRecord r = (StateRecord) mWindows.get(start);
        if (r == null) {
            r = new StateRecord();
            mWindows.put(start, r);
        }
        r.add(value, entryId);
    }

    /**
     * One AggregateResult per window, oldest first; the state is emptied.
     */
    public List compute() {
        List ret = new ArrayList();
        Iterator i = mWindows.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            // The window end is start + size, so a window starting at 60000 with size 60000
            // reports end 120000.
            ret.add(((StateRecord) e.getValue()).toResult(mFunction, ((Long) e.getKey()).longValue() + mWindowSize));
        }
        // Emptied so each window is reported once. A later value for the same window starts a new
        // record.
        mWindows.clear();
        return ret;
    }

    public boolean hasNoRemainingData() {
        return mWindows.isEmpty();
    }

    public String dumpState() {
        return mFunction + " window " + mWindowSize + ": " + mWindows;
    }
}
