package com.raldevik.datastore.msglog;

import java.util.ArrayList;
import java.util.List;

/**
 * The statements that refresh the optimizer statistics of tables.
 */
public class SQLGeneratorUpdateStats {

    private List mTables = new ArrayList();

    public void addTable(String schema, String table) {
        mTables.add(new String[] { schema, table });
    }

    /**
     * One statement per table; none for 905, which keeps no statistics.
     */
    public List toSQL(int dbms) {
        List sql = new ArrayList();
        for (int i = 0; i < mTables.size() && dbms != 905; i++) {
            String[] t = (String[]) mTables.get(i);
            if (dbms == 900) {
                sql.add("analyze table " + t[0] + "." + t[1] + " compute statistics");
            } else if (dbms == 904) {
                sql.add("runstats on table " + t[0] + "." + t[1]);
            } else {
                sql.add("update statistics " + t[1]);
            }
        }
        return sql;
    }
}
