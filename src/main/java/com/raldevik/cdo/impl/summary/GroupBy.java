/*
 * Keeps the running state of a grouped aggregate: per window start, a map from GroupRecord to
 * StateRecord. add finds or creates both levels for each value. compute turns each window into a
 * GroupByResult holding one AggregateResult per group and then empties the state.
 */
package com.raldevik.cdo.impl.summary;

import com.raldevik.util.logging.LogEntryId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The state of an aggregate with groups: per time window, one StateRecord per GroupRecord.
 */
public class GroupBy {

    private String  mFunction;
    private long    mWindowSize;
    /**
     * Window start to a HashMap of GroupRecord to StateRecord. The sorted keys make compute report
     * the oldest window first.
     */
    private TreeMap mWindows = new TreeMap();

    public GroupBy(String function, long windowSize) {
        mFunction = function;
        mWindowSize = windowSize;
    }

    public void add(List groupKeys, long arrivalTime, double value, LogEntryId entryId) {
        Long start = new Long(StateRecord.findWindowStart(arrivalTime, mWindowSize));
        HashMap groups = (HashMap) mWindows.get(start);
        if (groups == null) {
            groups = new HashMap();
            mWindows.put(start, groups);
        }
        // A new key is made on each call, so finding an existing group's record relies on
        // GroupRecord's equals and hashCode.
        GroupRecord g = new GroupRecord(groupKeys);
        StateRecord r = (StateRecord) groups.get(g);
        if (r == null) {
            r = new StateRecord();
            groups.put(g, r);
        }
        r.add(value, entryId);
    }

    /**
     * One GroupByResult per window, oldest first; the state is emptied.
     */
    public List compute() {
        List ret = new ArrayList();
        Iterator i = mWindows.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            // For example, start 0 with window size 300000 gives end 300000. This end is shared by
            // every group in the window.
            long end = ((Long) e.getKey()).longValue() + mWindowSize;
            GroupByResult gbr = new GroupByResult(end);
            Iterator j = ((HashMap) e.getValue()).entrySet().iterator();
            while (j.hasNext()) {
                Map.Entry g = (Map.Entry) j.next();
                AggregateResult ar = ((StateRecord) g.getValue()).toResult(mFunction, end);
                gbr.mResults.put(g.getKey(), ar);
                // Keeps the largest non-null entry id among the window's groups; the id stays null
                // only if every group's id is null.
                if (gbr.mLastComputedEntryId == null || (ar.getLastComputedEntryId() != null && ar.getLastComputedEntryId().compareTo(gbr.mLastComputedEntryId) > 0))
                    gbr.mLastComputedEntryId = ar.getLastComputedEntryId();
            }
            ret.add(gbr);
        }
        // Emptied so each window is reported once.
        mWindows.clear();
        return ret;
    }

    public boolean hasNoRemainingData() {
        return mWindows.isEmpty();
    }

    public String dumpState() {
        return mFunction + " window " + mWindowSize + " by group: " + mWindows;
    }

    /**
     * The results of one window: GroupRecord to AggregateResult.
     */
    public static class GroupByResult {

        private long       mWindowEnd;
        /**
         * Within a window the groups have no defined order.
         */
        private HashMap    mResults = new HashMap();
        private LogEntryId mLastComputedEntryId;

        GroupByResult(long windowEnd) {
            mWindowEnd = windowEnd;
        }

        /**
         * Returns the live map, not a copy.
         */
        public HashMap getResults() {
            return mResults;
        }

        public long getWindowEnd() {
            return mWindowEnd;
        }

        public LogEntryId getLastComputedEntryId() {
            return mLastComputedEntryId;
        }
    }
}
