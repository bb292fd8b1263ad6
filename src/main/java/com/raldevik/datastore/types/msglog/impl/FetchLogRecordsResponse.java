/*
 * Mutable holder for fetched pairs with only the default constructor, so getLogrecords returns
 * null until setLogrecords has been called.
 */
package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.IFetchLogRecordsResponse;
import com.raldevik.util.TypedList;

/**
 * The request/response pairs of a fetch, with their messages.
 */
public class FetchLogRecordsResponse implements IFetchLogRecordsResponse {

    private TypedList mLogrecords;

    public TypedList getLogrecords() {
        return mLogrecords;
    }

    public void setLogrecords(TypedList logrecords) {
        mLogrecords = logrecords;
    }
}
