/*
 * Holds a table name and an optional correlation name and renders them together as one item of a
 * from list.
 */
package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * A table of a from list, with its correlation name.
 */
public class SQLGeneratorFromEntry {

    private String mTable;
    private String mCorr;

    public SQLGeneratorFromEntry(String table, String corr) {
        mTable = table;
        mCorr = corr;
    }

    public String getTableName() {
        return mTable;
    }

    public String getCorrelationName() {
        return mCorr;
    }

    public String toSQL(int dbms, List params) {
        // A null correlation name gives the bare table name, and ("msg", "t0") gives "msg t0";
        // params is not used here.
        return (mCorr == null) ? mTable : mTable + " " + mCorr;
    }
}
