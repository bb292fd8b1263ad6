package com.raldevik.datastore.types.msglog;

import com.raldevik.util.TypedList;

/**
 * Log record descriptors (ILogRecordDescriptor) of a query and the log they come from.
 */
public interface ILogRecordDescriptors {

    TypedList getLoginfo();

    void setLoginfo(TypedList loginfo);

    String getLogKey();

    void setLogKey(String logKey);
}
