package com.raldevik.datastore.types.msglog;

import com.raldevik.util.TypedList;

/**
 * Fetches the messages of the given request/response pairs (ILogRecordPair) of a log.
 */
public interface IFetchLogRecords {

    String getLogkey();

    TypedList getPairs();
}
