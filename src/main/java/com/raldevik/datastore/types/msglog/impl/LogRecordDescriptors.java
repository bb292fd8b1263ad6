package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.ILogRecordDescriptors;
import com.raldevik.util.TypedList;

/**
 * Log record descriptors of a query and the log they come from.
 */
public class LogRecordDescriptors implements ILogRecordDescriptors {

    private TypedList mLoginfo;
    private String mLogKey;

    public TypedList getLoginfo() {
        return mLoginfo;
    }

    public void setLoginfo(TypedList loginfo) {
        mLoginfo = loginfo;
    }

    public String getLogKey() {
        return mLogKey;
    }

    public void setLogKey(String logKey) {
        mLogKey = logKey;
    }
}
