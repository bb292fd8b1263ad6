package com.raldevik.datastore.broker.dbms;

import com.raldevik.datastore.definition.Category;

import java.util.List;

/**
 * A select of the objects of one type, built by a DBMSBroker; read it as often as needed.
 */
public class SQLQuery {

    private final DBMSBroker mBroker;
    private final Category mType;
    private final String mSql;
    private final List mParams;

    SQLQuery(DBMSBroker broker, Category type, String sql, List params) {
        mBroker = broker;
        mType = type;
        mSql = sql;
        mParams = params;
    }

    /**
     * At most max objects, skipping the first ones; depth 2 or more reads their child lists too.
     */
    public List read(int first, int max, int depth) {
        return mBroker.readObjects(mType, mSql, mParams, first, max, depth);
    }

    public List readAll(int depth) {
        return mBroker.readObjects(mType, mSql, mParams, 0, 0, depth);
    }

    public List read(int max) {
        return read(0, max, 1);
    }
}
