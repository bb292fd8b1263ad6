/*
 * Wraps one JDBC PreparedStatement with its SQL text so it can be bound and run many times.
 * Callers set parameters, then run a select, run an update, or queue rows with addBatch and send
 * them with executeBatch. Each SQLException becomes a DataStoreException that carries the SQL
 * text. The wrapper owns the statement until close, so the results it returns leave the statement
 * open.
 */
package com.raldevik.datastore.broker.query;

import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.dbms.NullType;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared JDBC statement; parameters are set by position (1-based).
 */
public class PreparedQuery {

    private PreparedStatement mStatement;
    private String mSQL;
    /**
     * Counts runs and batched rows alike; SQLExecutor reports it per cache key in
     * gatherPreparedQueryStats.
     */
    private int mUseCount;
    /**
     * Rows added since the last executeBatch; while it is zero, executeBatch does nothing.
     */
    private int mPendingBatch;

    public PreparedQuery(PreparedStatement s, String sql) {
        mStatement = s;
        mSQL = sql;
    }

    public String getSQL() {
        return mSQL;
    }

    public int getUseCount() {
        return mUseCount;
    }

    private static DataStoreException error(SQLException e, String sql) {
        return new DataStoreException(e.getMessage() + ": " + sql, e);
    }

    public void setParameter(int pos, Object value) {
        try {
            if (value == null) {
                // An untyped null is bound as a VARCHAR NULL; pass a NullType to bind a numeric
                // NULL.
                mStatement.setNull(pos, java.sql.Types.VARCHAR);
            } else if (value instanceof NullType) {
                mStatement.setNull(pos, ((NullType) value).getSQLType());
            } else if (value instanceof java.util.Date) {
                // Dates become Timestamps so the time of day is kept to the millisecond.
                mStatement.setTimestamp(pos, new java.sql.Timestamp(((java.util.Date) value).getTime()));
            } else {
                mStatement.setObject(pos, value);
            }
        } catch (SQLException e) {
            throw error(e, mSQL);
        }
    }

    public QueryResult runQuery(int maxRows) {
        try {
            mUseCount++;
            // Zero and negative limits both become 0, which JDBC reads as no limit.
            mStatement.setMaxRows(maxRows > 0 ? maxRows : 0);
            // false tells release to leave the statement open, since this wrapper reuses it.
            return new QueryResult(mStatement.executeQuery(), mStatement, false);
        } catch (SQLException e) {
            throw error(e, mSQL);
        }
    }

    public int executeUpdate() {
        try {
            mUseCount++;
            return mStatement.executeUpdate();
        } catch (SQLException e) {
            throw error(e, mSQL);
        }
    }

    public void addBatch() {
        try {
            mUseCount++;
            mStatement.addBatch();
            mPendingBatch++;
        } catch (SQLException e) {
            throw error(e, mSQL);
        }
    }

    public int getPendingBatchSize() {
        return mPendingBatch;
    }

    public void executeBatch() {
        if (mPendingBatch == 0) {
            return;
        }
        try {
            // Cleared before sending, so the count reads zero even when the send throws.
            mPendingBatch = 0;
            mStatement.executeBatch();
        } catch (SQLException e) {
            throw error(e, mSQL);
        }
    }

    public void close() {
        try {
            mStatement.close();
        } catch (SQLException e) {
            throw error(e, mSQL);
        }
    }
}
