package com.raldevik.datastore.msglog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A subquery in a from list whose rows are first copied into a work table under a key; the from
 * entry reads them back from that table. getDependentSubquerySQL gives the copy (mode 1) and the
 * removal (mode 2).
 */
public class SQLGeneratorFromEntrySubq extends SQLGeneratorFromEntry {

    private SQLGeneratorSelectStmt mSubquery;
    private String mKeyColumn;
    private String mKeyValue;
    private List mProjection;

    public SQLGeneratorFromEntrySubq(SQLGeneratorSelectStmt subquery, String corr, String table,
                                     String keyColumn, String keyValue, List projection) {
        super(table, corr);
        mSubquery = subquery;
        mKeyColumn = keyColumn;
        mKeyValue = keyValue;
        mProjection = projection;
    }

    private String columns(int dbms) {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = mProjection.iterator(); i.hasNext(); ) {
            sb.append(((SQLGeneratorColumn) i.next()).toSQL(dbms, 1));
            if (i.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    public List getDependentSQL(int dbms, int mode) {
        List sql = new ArrayList();
        String key = SQLGeneratorUtils.toLiteral(mKeyValue);
        if (mode == 1) {
            sql.add("insert into " + getTableName() + " (" + columns(dbms) + ") select " + key
                    + ", " + mSubquery.toSQL(dbms).substring("select ".length()));
        } else {
            sql.add("delete from " + getTableName() + " where " + mKeyColumn + " = " + key);
        }
        return sql;
    }

    public String toSQL(int dbms, List params) {
        return "(select " + columns(dbms) + " from " + getTableName() + " where " + mKeyColumn
               + " = " + SQLGeneratorUtils.toLiteral(mKeyValue) + ") " + getCorrelationName();
    }
}
