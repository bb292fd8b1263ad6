package com.raldevik.datastore.msglog;

/**
 * A table referenced by a query: its name, correlation name, extra information and the number of
 * references to it.
 */
public class SQLGeneratorSymbolTableEntry {

    private String mTableName;
    private String mCorrelationName;
    private String mExtraInfo;
    private int mRefCount = 1;

    SQLGeneratorSymbolTableEntry(String table, String corr, String extra) {
        mTableName = table;
        mCorrelationName = corr;
        mExtraInfo = extra;
    }

    String getTableName() {
        return mTableName;
    }

    String getCorrelationName() {
        return mCorrelationName;
    }

    String getExtraInfo() {
        return mExtraInfo;
    }

    void incRefCnt() {
        mRefCount++;
    }

    public int getRefCount() {
        return mRefCount;
    }

    public void decRefCnt() {
        mRefCount--;
    }
}
