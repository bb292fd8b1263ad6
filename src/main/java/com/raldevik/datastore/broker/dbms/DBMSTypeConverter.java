package com.raldevik.datastore.broker.dbms;

import com.raldevik.datastore.TypeConverter;

/**
 * The type converter of one DBMS type.
 */
public class DBMSTypeConverter extends TypeConverter {

    private int mDbmsType;

    public DBMSTypeConverter(int dbmsType) {
        mDbmsType = dbmsType;
    }

    public int getDbmsType() {
        return mDbmsType;
    }
}
