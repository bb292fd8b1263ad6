/*
 * Renders "insert into table (columns)" followed by a select, whose text and bound values come
 * from the select's own render.
 */
package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * insert into table (columns) select ...
 */
public class SQLGeneratorInsertSelectStmt extends SQLGeneratorStmt {

    private String mTable;
    private List mColumns;
    private SQLGeneratorSelectStmt mSelect;

    public SQLGeneratorInsertSelectStmt(String table, List columns, SQLGeneratorSelectStmt select) {
        mTable = table;
        mColumns = columns;
        mSelect = select;
    }

    protected String render(int dbms, List params) {
        StringBuffer sb = new StringBuffer("insert into ").append(mTable).append(" (");
        for (int i = 0; i < mColumns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Only the bare names are written, without correlation names, because the column list
            // names columns of the target table.
            sb.append(((SQLGeneratorColumn) mColumns.get(i)).getName());
        }
        // The column list binds nothing, so the parameters the select appends line up with its "?"
        // marks.
        return sb.append(") ").append(mSelect.render(dbms, params)).toString();
    }
}
