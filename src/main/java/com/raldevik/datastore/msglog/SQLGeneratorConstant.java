package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * A constant written into the SQL: a quoted string unless setQuoted(false), a number, or null.
 */
public class SQLGeneratorConstant extends SQLGeneratorExpr {

    private Object mValue;
    private boolean mQuoted = true;

    public SQLGeneratorConstant(Object value) {
        mValue = value;
    }

    public void setQuoted(boolean quoted) {
        mQuoted = quoted;
    }

    public String toSQL(int dbms, List params) {
        if (mValue instanceof String && !mQuoted) {
            return (String) mValue;
        }
        return SQLGeneratorUtils.toLiteral(mValue);
    }
}
