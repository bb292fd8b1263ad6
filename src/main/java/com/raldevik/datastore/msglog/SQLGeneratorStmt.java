package com.raldevik.datastore.msglog;

import com.raldevik.datastore.broker.query.PreparedQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the generated statements. toSQL gives the full text with the values written as
 * literals; prepareQuery prepares the text with "?" for each bound value, and setValues binds the
 * current values in order.
 */
public abstract class SQLGeneratorStmt implements CachableStatement {

    private String mCacheKey;
    private PreparedQuery mPreparedQuery;
    private SQLExecutor mExecutor;
    private List mParams = new ArrayList();
    private int mBatchSize = 1;

    /**
     * Writes the statement; values go to params as "?" or, with params null, into the text.
     */
    protected abstract String render(int dbms, List params);

    public void setCacheKey(String key) {
        mCacheKey = key;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public String toSQL(int dbms) {
        return toSQL(dbms, false);
    }

    /**
     * The text with the values in it, in either form: the callers run it as it is (a cursor select,
     * the lease select). Only prepareQuery writes "?" for the values.
     */
    public String toSQL(int dbms, boolean prepared) {
        return render(dbms, null);
    }

    public void prepareQuery(int dbms, SQLExecutor executor) {
        if (mPreparedQuery == null) {
            List params = new ArrayList();
            mPreparedQuery = executor.prepare(render(dbms, params));
            mParams = params;
            mExecutor = executor;
        }
    }

    public PreparedQuery getPreparedQuery() {
        return mPreparedQuery;
    }

    public boolean hasPreparedQuery() {
        return mPreparedQuery != null;
    }

    public void unprepareQuery() {
        if (mPreparedQuery != null) {
            mPreparedQuery.close();
            mPreparedQuery = null;
        }
    }

    public void setValues(PreparedQuery pq) {
        for (int i = 0; i < mParams.size(); i++) {
            SQLGeneratorParameter p = (SQLGeneratorParameter) mParams.get(i);
            pq.setParameter(i + 1, p.getBindValue());
        }
    }

    /**
     * Sets the value of the pos-th (1-based) bound parameter.
     */
    public void addParameterValue(int pos, Object value) {
        ((SQLGeneratorParameter) mParams.get(pos - 1)).setValue(value);
    }

    /**
     * Sets the value of every bound parameter whose name matches one of the given parameters.
     */
    public void addParameterValues(List params) {
        for (Iterator i = params.iterator(); i.hasNext(); ) {
            SQLGeneratorParameter given = (SQLGeneratorParameter) i.next();
            for (Iterator j = mParams.iterator(); j.hasNext(); ) {
                SQLGeneratorParameter p = (SQLGeneratorParameter) j.next();
                if (p.getName().equals(given.getName())) {
                    p.setValue(given.getValue());
                }
            }
        }
    }

    public void setBatchSize(int size) {
        mBatchSize = size;
    }

    public int getBatchSize() {
        return mBatchSize;
    }

    /**
     * Adds the bound row to the batch and sends the batch when it is full or when forced.
     */
    public void executeBatchIfNeeded(boolean force) {
        mPreparedQuery.addBatch();
        mExecutor.addBatchedStatement(this);
        if (force || mPreparedQuery.getPendingBatchSize() >= mBatchSize) {
            mPreparedQuery.executeBatch();
        }
    }

    public String toString() {
        return toSQL(0, false);
    }

    static void appendList(StringBuffer sb, List items, int dbms, List params) {
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof SQLGeneratorColumn) {
                sb.append(((SQLGeneratorColumn) o).toSQL(dbms, 1));
            } else if (o instanceof SQLGeneratorFromEntry) {
                sb.append(((SQLGeneratorFromEntry) o).toSQL(dbms, params));
            } else {
                sb.append(o);
            }
            if (i.hasNext()) {
                sb.append(", ");
            }
        }
    }
}
