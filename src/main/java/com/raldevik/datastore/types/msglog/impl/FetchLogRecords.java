package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.IFetchLogRecords;
import com.raldevik.util.TypedList;

/**
 * Fetches the messages of the given request/response pairs of a log.
 */
public class FetchLogRecords implements IFetchLogRecords {

    private String mLogkey;
    private TypedList mPairs;

    public FetchLogRecords(String logkey, TypedList pairs) {
        mLogkey = logkey;
        mPairs = pairs;
    }

    public String getLogkey() {
        return mLogkey;
    }

    public TypedList getPairs() {
        return mPairs;
    }
}
