/*
 * Builds a create table statement from each added column's DDL, in the order the columns were
 * added; toDDL reads the column's schema column, which only the four-argument SQLGeneratorColumn
 * constructor sets.
 */
package com.raldevik.datastore.msglog;

import java.util.ArrayList;
import java.util.List;

/**
 * create table table (column definitions).
 */
public class SQLGeneratorCreateTableStmt extends SQLGeneratorStmt {

    private String mTable;
    private List mColumns = new ArrayList();

    public SQLGeneratorCreateTableStmt(String table) {
        mTable = table;
    }

    public void addColumn(SQLGeneratorColumn column) {
        mColumns.add(column);
    }

    protected String render(int dbms, List params) {
        StringBuffer sb = new StringBuffer("create table ").append(mTable).append(" (");
        for (int i = 0; i < mColumns.size(); i++) {
            // The separator goes before every column but the first, so columns a and b give
            // "create table t (a ..., b ...)".
            sb.append(i > 0 ? ", " : "").append(((SQLGeneratorColumn) mColumns.get(i)).toDDL(dbms));
        }
        return sb.append(')').toString();
    }
}
