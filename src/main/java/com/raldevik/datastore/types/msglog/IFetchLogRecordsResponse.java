package com.raldevik.datastore.types.msglog;

import com.raldevik.util.TypedList;

/**
 * The request/response pairs (ILogRecordPair) of a fetch, with their messages.
 */
public interface IFetchLogRecordsResponse {

    TypedList getLogrecords();

    void setLogrecords(TypedList logrecords);
}
