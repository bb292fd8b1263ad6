package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * drop index: "drop index table.name" for 903, "drop index name" for the others.
 */
public class SQLGeneratorDropIndexStmt extends SQLGeneratorStmt {

    private String mTable;
    private String mIndex;

    public SQLGeneratorDropIndexStmt(String table, String index) {
        mTable = table;
        mIndex = index;
    }

    protected String render(int dbms, List params) {
        if (dbms == 903) {
            return "drop index " + mTable + "." + mIndex;
        }
        return "drop index " + mIndex;
    }
}
