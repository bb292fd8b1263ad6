/*
 * Builds a single-row insert from two parallel lists: each added column gets a parameter at the
 * same index, values are set by column name, and render writes the names and "?" marks in that
 * order. The statement can serve further rows by changing or resetting values between renders.
 * render records the DBMS type, so isDirectExec reflects the type of the latest render.
 */
package com.raldevik.datastore.msglog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * insert into table (columns) values (...); one value per declared column, bound by position.
 */
public class SQLGeneratorInsertValuesStmt extends SQLGeneratorStmt {

    private String mTable;
    /**
     * Parallel to mValues: index i of both lists describes the same column.
     */
    private List mColumns = new ArrayList();
    private List mValues = new ArrayList();
    private boolean mUseDirectPath;
    /**
     * Set only by render, so before the first render it is 0 and isDirectExec is false.
     */
    private int mDbms;

    public void setTable(String table) {
        mTable = table;
    }

    public void addColumn(String name, String type) {
        addColumn(new SQLGeneratorColumn(name, null, type));
    }

    public void addColumn(SQLGeneratorColumn column) {
        mColumns.add(column);
        // Each new column starts with a null value named after it, which find returns by position.
        mValues.add(new SQLGeneratorParameter(column.getName(), null));
    }

    private SQLGeneratorParameter find(String name) {
        for (int i = 0; i < mColumns.size(); i++) {
            // Names are matched exactly and the first match wins, so with duplicate names only the
            // first is found.
            if (((SQLGeneratorColumn) mColumns.get(i)).getName().equals(name)) {
                return (SQLGeneratorParameter) mValues.get(i);
            }
        }
        return null;
    }

    public void setValue(String column, Object value) {
        SQLGeneratorParameter p = find(column);
        if (p == null) {
            throw new RuntimeException("no column " + column + " in insert into " + mTable);
        }
        p.setValue(value);
    }

    /**
     * Sets a value, declaring the column first when it is new.
     */
    public void addValue(String column, Object value, String type) {
        // For a new name the column is declared with the given type; for an existing name the type
        // argument is ignored.
        if (find(column) == null) {
            addColumn(column, type);
        }
        setValue(column, value);
    }

    public void resetValues() {
        // Values go back to null while the columns stay, so the next render still binds one
        // parameter per column.
        for (Iterator i = mValues.iterator(); i.hasNext(); ) {
            ((SQLGeneratorParameter) i.next()).setValue(null);
        }
    }

    public void setUseDirectPath(boolean b) {
        mUseDirectPath = b;
    }

    /**
     * True for a direct-path insert, which only DBMS type 900 has.
     */
    public boolean isDirectExec() {
        return mUseDirectPath && mDbms == 900;
    }

    protected String render(int dbms, List params) {
        // Stored before isDirectExec is called below, because that check reads it.
        mDbms = dbms;
        StringBuffer sb = new StringBuffer("insert ");
        if (isDirectExec()) {
            sb.append("/*+ append */ ");
        }
        sb.append("into ").append(mTable).append(" (");
        StringBuffer vals = new StringBuffer();
        for (int i = 0; i < mColumns.size(); i++) {
            SQLGeneratorColumn c = (SQLGeneratorColumn) mColumns.get(i);
            SQLGeneratorParameter p = (SQLGeneratorParameter) mValues.get(i);
            if (i > 0) {
                sb.append(", ");
                vals.append(", ");
            }
            sb.append(c.getName());
            // With null params the values are written as literals; otherwise params receives this
            // statement's own parameter objects, so a later setValue changes what they hold.
            if (params == null) {
                vals.append(SQLGeneratorUtils.toLiteral(p.getValue()));
            } else {
                // The column type decides how a null is bound: long and autonumber columns get a
                // Long null, all others a String null.
                p.setNullType(c.getPreparedQueryNULLType());
                params.add(p);
                vals.append('?');
            }
        }
        return sb.append(") values (").append(vals).append(')').toString();
    }
}
