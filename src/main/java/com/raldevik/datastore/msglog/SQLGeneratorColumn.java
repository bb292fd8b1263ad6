package com.raldevik.datastore.msglog;

import com.raldevik.datastore.store.dbms.SchemaManager;

/**
 * A column of a select list, an order by list or an insert: name, correlation name, type
 * ("text", "long" or "autonumber") and, in an order by list, the direction (1000 asc, 1001 desc).
 */
public class SQLGeneratorColumn {

    public static final int ASC = 1000;
    public static final int DESC = 1001;

    private String mName;
    private String mCorr;
    private String mType;
    private int mOrder = ASC;
    private SchemaManager.Column mSchemaColumn;
    private boolean mAllowNulls;

    public SQLGeneratorColumn(String name, String corr) {
        this(name, corr, null);
    }

    public SQLGeneratorColumn(String name, String corr, String type) {
        mName = name;
        mCorr = corr;
        mType = type;
    }

    public SQLGeneratorColumn(String name, String corr, String type, int order) {
        this(name, corr, type);
        mOrder = order;
    }

    /**
     * The column of a table definition, for a create table statement.
     */
    public SQLGeneratorColumn(SchemaManager.Column column, String corr, boolean tableQualify,
                              Object unused) {
        this(column.getName(), tableQualify ? corr : null);
        mSchemaColumn = column;
    }

    public void setAllowNulls(boolean b) {
        mAllowNulls = b;
    }

    /**
     * The column's definition in a create table statement.
     */
    String toDDL(int dbms) {
        return mSchemaColumn.toDDL(dbms, mAllowNulls);
    }

    public String getName() {
        return mName;
    }

    public String getCorrelationName() {
        return mCorr;
    }

    public String getType() {
        return mType;
    }

    public boolean isDescending() {
        return mOrder == DESC;
    }

    public boolean isAutonumber() {
        return "autonumber".equals(mType);
    }

    /**
     * "long" for numeric columns, "text" for all others: the type a NULL is bound with.
     */
    public String getPreparedQueryNULLType() {
        return ("long".equals(mType) || isAutonumber()) ? "long" : "text";
    }

    public static String getAutoNumberObjectName(String table) {
        return table + "_seq";
    }

    /**
     * The column as "corr.name" (mode 2: in an expression; the other modes render the same).
     */
    public String toSQL(int dbms, int mode) {
        return (mCorr == null) ? mName : mCorr + "." + mName;
    }
}
