package com.raldevik.datastore.types.msglog;

import com.raldevik.datastore.types.query.impl.Query;

/**
 * A message log query: the condition and order, whether it asks for exchanges, and its cursor
 * lifetime and time limit.
 */
public interface ILogQuery {

    Query getQuery();

    Boolean getIsExchangeQuery();

    Long getCursorLifetime();

    long getMaximumExecutionTime();
}
