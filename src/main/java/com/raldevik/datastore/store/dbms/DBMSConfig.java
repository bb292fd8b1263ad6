package com.raldevik.datastore.store.dbms;

import com.raldevik.datastore.store.StoreChannel;

/**
 * The DBMS type and URL of a data store. Identifiers are never delimited.
 */
public class DBMSConfig {

    private int mDbmsType;
    private String mUrl;

    public DBMSConfig(int dbmsType, String url) {
        mDbmsType = dbmsType;
        mUrl = url;
    }

    public int getDbmsType() {
        return mDbmsType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean useDelimitedIDs() {
        return false;
    }

    /**
     * The name of the DBMS type: oracle, sybase, db2, hsql or firebird.
     */
    public String databaseType() {
        switch (mDbmsType) {
            case 900: return "oracle";
            case 903: return "sybase";
            case 904: return "db2";
            case 908: return "firebird";
            default: return "hsql";
        }
    }

    public StoreChannel openStoreChannel() {
        return new StoreChannel(mUrl);
    }
}
