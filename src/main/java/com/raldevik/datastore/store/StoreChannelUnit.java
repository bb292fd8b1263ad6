package com.raldevik.datastore.store;

import com.raldevik.datastore.DataStoreException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One unit of work on a connection of a store channel.
 */
public class StoreChannelUnit {

    private final Connection mConnection;
    private AtomicLong mCounter;

    StoreChannelUnit(Connection con) {
        mConnection = con;
    }

    public Connection getConnection() {
        return mConnection;
    }

    /**
     * The counter of the statements run here as plain (not prepared) SQL.
     */
    public void setCounter(AtomicLong counter) {
        mCounter = counter;
    }

    public int executeUpdate(String sql) {
        if (mCounter != null)
            mCounter.incrementAndGet();
        Statement st = null;
        try {
            st = mConnection.createStatement();
            return st.executeUpdate(sql);
        } catch (SQLException e) {
            throw new DataStoreException(e.getMessage() + ": " + sql, e);
        } finally {
            try { if (st != null) st.close(); } catch (SQLException e) {}
        }
    }

    /**
     * Commits the work of the unit; the argument names no particular work and may be null.
     */
    public void commit(Object work) {
        try {
            if (!mConnection.getAutoCommit())
                mConnection.commit();
        } catch (SQLException e) {
            throw new DataStoreException(e.getMessage(), e);
        }
    }

    public void rollback() {
        try {
            if (!mConnection.getAutoCommit())
                mConnection.rollback();
        } catch (SQLException e) {
            throw new DataStoreException(e.getMessage(), e);
        }
    }

    /**
     * Ends the unit: what was not committed is rolled back and the connection closed.
     */
    public void release() {
        try {
            rollback();
        } finally {
            try { mConnection.close(); } catch (SQLException e) {}
        }
    }
}
