package com.raldevik.datastore.types.msglog;

/**
 * A cursor over the result of a message log query.
 */
public interface ICursorMetadata {

    String getCursorName();

    long getResultId();

    long getExpireTime();

    String getLogkey();

    void setFreeTextStatus(String status);

    void setFreeTextExplain(String explain);
}
