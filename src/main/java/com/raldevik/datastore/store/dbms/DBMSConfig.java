package com.raldevik.datastore.store.dbms;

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
}
