/*
 * Immutable paging request over an existing cursor's result, with all three values fixed by the
 * constructor.
 */
package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.msglog.IFetchLogRecordDescriptors;

/**
 * Fetches count descriptors of a cursor's result, from row start on.
 */
public class FetchLogRecordDescriptors implements IFetchLogRecordDescriptors {

    private ICursorMetadata mCursor;
    /**
     * Start and count are taken as given, with no range check; the cursor supplies the result id
     * and log key to read from.
     */
    private long mStart;
    private long mCount;

    public FetchLogRecordDescriptors(ICursorMetadata cursor, long start, long count) {
        mCursor = cursor;
        mStart = start;
        mCount = count;
    }

    public ICursorMetadata getCursor() {
        return mCursor;
    }

    public long getStart() {
        return mStart;
    }

    public long getCount() {
        return mCount;
    }
}
