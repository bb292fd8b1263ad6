/*
 * Lets a constant stand in a select list by handing its rendering to the wrapped constant.
 */
package com.raldevik.datastore.msglog;

/**
 * A constant in a select list.
 */
public class SQLGeneratorConstantColumn extends SQLGeneratorColumn {

    private SQLGeneratorConstant mConstant;

    public SQLGeneratorConstantColumn(SQLGeneratorConstant constant) {
        // Neither a name nor a correlation name is set, so getName returns null.
        super(null, null);
        mConstant = constant;
    }

    public String toSQL(int dbms, int mode) {
        return mConstant.toSQL(dbms, null);
    }
}
