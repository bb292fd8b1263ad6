package com.raldevik.datastore.msglog;

import com.raldevik.datastore.broker.dbms.NullType;

/**
 * A value bound to one "?" of a prepared statement, found again by its name.
 */
public class SQLGeneratorParameter {

    /** The name of a parameter that is bound by position only. */
    public static final String UNNAMED = "";

    private String mName;
    private Object mValue;
    private String mNullType;

    public SQLGeneratorParameter(String name, Object value) {
        mName = (name == null) ? UNNAMED : name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    /**
     * The column type ("long" or "text") a null value is bound as.
     */
    void setNullType(String type) {
        mNullType = type;
    }

    Object getBindValue() {
        if (mValue == null) {
            return new NullType("long".equals(mNullType) ? Long.class : String.class);
        }
        return SQLGeneratorUtils.toBindValue(mValue);
    }
}
