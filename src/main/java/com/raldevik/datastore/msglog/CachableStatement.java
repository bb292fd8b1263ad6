package com.raldevik.datastore.msglog;

/**
 * A statement kept in the executor's statement cache under its key.
 */
public interface CachableStatement {

    void setCacheKey(String key);

    String getCacheKey();
}
