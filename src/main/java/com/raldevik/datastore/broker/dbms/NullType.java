package com.raldevik.datastore.broker.dbms;

import java.sql.Types;

/**
 * A typed NULL bind value.
 */
public class NullType {

    private Class mType;

    public NullType(Class type) {
        mType = type;
    }

    public Class getType() {
        return mType;
    }

    /**
     * The java.sql.Types code to bind the NULL with.
     */
    public int getSQLType() {
        if (mType == Long.class || mType == Integer.class) {
            return Types.BIGINT;
        }
        if (mType == Double.class || mType == Float.class) {
            return Types.DOUBLE;
        }
        return Types.VARCHAR;
    }
}
