/*
 * Builds an update statement whose set values live in SQLGeneratorParameter objects, paired by
 * index with the columns. It renders either with literal values or with "?" markers whose
 * parameters are appended in order: set columns first, then the where clause's parameters.
 * setWhere collects the where clause's parameter objects once, so addWhereClauseValue can change
 * their values before they are bound.
 */
package com.raldevik.datastore.msglog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * update table set col = value, ... [where expr]. A value that is an expression is written as
 * such; the others are bound.
 */
public class SQLGeneratorUpdateStmt extends SQLGeneratorStmt {

    private String mTable;
    /**
     * mColumns and mValues stay the same length; entry i of mValues holds the value of column i.
     */
    private List mColumns = new ArrayList();
    private List mValues = new ArrayList();
    private SQLGeneratorExpr mWhere;
    /**
     * The where clause's own parameter objects, in the order the clause writes them.
     */
    private List mWhereParams;

    public SQLGeneratorUpdateStmt() {
    }

    public SQLGeneratorUpdateStmt(String table, List columns, Map values, SQLGeneratorExpr where) {
        mTable = table;
        for (Iterator i = columns.iterator(); i.hasNext(); ) {
            SQLGeneratorColumn c = (SQLGeneratorColumn) i.next();
            mColumns.add(c);
            // Each column's initial value is looked up in values by the column's name.
            mValues.add(new SQLGeneratorParameter(c.getName(), values.get(c.getName())));
        }
        setWhere(where);
    }

    public void setTable(String table) {
        mTable = table;
    }

    public void addColumn(String name, String type) {
        mColumns.add(new SQLGeneratorColumn(name, null, type));
        mValues.add(new SQLGeneratorParameter(name, null));
    }

    /**
     * Sets the value of a declared column, replacing an earlier one.
     */
    public void addValue(String column, Object value) {
        // The first column with that exact name wins; an undeclared name throws instead of adding
        // a column.
        for (int i = 0; i < mColumns.size(); i++) {
            if (((SQLGeneratorColumn) mColumns.get(i)).getName().equals(column)) {
                ((SQLGeneratorParameter) mValues.get(i)).setValue(value);
                return;
            }
        }
        throw new RuntimeException("no column " + column + " in update of " + mTable);
    }

    public void setWhere(SQLGeneratorExpr where) {
        mWhere = where;
        mWhereParams = new ArrayList();
        // Rendering with dbms 0 serves only to gather the parameter objects. The predicates add
        // these same objects to params at render time, so values set through addWhereClauseValue
        // are the ones bound.
        if (where != null) {
            where.toSQL(0, mWhereParams);
        }
    }

    /**
     * Sets the value of the pos-th (1-based) bound parameter of the where clause. A where clause
     * of literals has no such parameter: its value is already in the text.
     */
    public void addWhereClauseValue(int pos, Object value, String type) {
        // pos counts from 1; past the end nothing is set, as when the where clause holds only
        // literals.
        if (pos > mWhereParams.size()) {
            return;
        }
        SQLGeneratorParameter p = (SQLGeneratorParameter) mWhereParams.get(pos - 1);
        p.setNullType(type);
        p.setValue(value);
    }

    protected String render(int dbms, List params) {
        StringBuffer sb = new StringBuffer("update ").append(mTable).append(" set ");
        for (int i = 0; i < mColumns.size(); i++) {
            SQLGeneratorColumn c = (SQLGeneratorColumn) mColumns.get(i);
            SQLGeneratorParameter p = (SQLGeneratorParameter) mValues.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(c.getName()).append(" = ");
            // An expression value is written into the text and adds its own parameters, if any, at
            // this point in the order.
            if (p.getValue() instanceof SQLGeneratorExpr) {
                sb.append(((SQLGeneratorExpr) p.getValue()).toSQL(dbms, params));
            } else if (params == null) {
                sb.append(SQLGeneratorUtils.toLiteral(p.getValue()));
            } else {
                // The null type comes from the column's declared type, so a null value is bound
                // with that column's type.
                p.setNullType(c.getPreparedQueryNULLType());
                params.add(p);
                sb.append('?');
            }
        }
        if (mWhere != null) {
            sb.append(" where ").append(mWhere.toSQL(dbms, params));
        }
        return sb.toString();
    }
}
