/*
 * Immutable query wrapper whose four values are fixed by the constructor.
 */
package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.ILogQuery;
import com.raldevik.datastore.types.query.impl.Query;

/**
 * A message log query with its exchange flag, cursor lifetime and time limit.
 */
public class LogQuery implements ILogQuery {

    private Query mQuery;
    /**
     * The exchange flag and the cursor lifetime are boxed, so either can be null when a caller
     * leaves it unset, and readers must check before unboxing. The execution time limit is a
     * primitive and always holds a number.
     */
    private Boolean mIsExchangeQuery;
    private Long mCursorLifetime;
    private long mMaximumExecutionTime;

    public LogQuery(Query query, Boolean isExchangeQuery, Long cursorLifetime, long maximumExecutionTime) {
        mQuery = query;
        mIsExchangeQuery = isExchangeQuery;
        mCursorLifetime = cursorLifetime;
        mMaximumExecutionTime = maximumExecutionTime;
    }

    public Query getQuery() {
        return mQuery;
    }

    public Boolean getIsExchangeQuery() {
        return mIsExchangeQuery;
    }

    public Long getCursorLifetime() {
        return mCursorLifetime;
    }

    public long getMaximumExecutionTime() {
        return mMaximumExecutionTime;
    }
}
