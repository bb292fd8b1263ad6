/*
 * Renders a delete from one from entry plus an optional where expression, passing params through
 * so bound values follow the text order.
 */
package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * delete from table [corr] [where expr].
 */
public class SQLGeneratorDeleteStmt extends SQLGeneratorStmt {

    private SQLGeneratorFromEntry mTable;
    private SQLGeneratorExpr mWhere;

    public SQLGeneratorDeleteStmt(SQLGeneratorFromEntry table, SQLGeneratorExpr where) {
        mTable = table;
        mWhere = where;
    }

    protected String render(int dbms, List params) {
        String sql = "delete from " + mTable.toSQL(dbms, params);
        // With a null where, the delete has no condition and removes every row of the table.
        if (mWhere != null) {
            sql += " where " + mWhere.toSQL(dbms, params);
        }
        return sql;
    }
}
