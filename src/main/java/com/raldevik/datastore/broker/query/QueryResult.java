/*
 * Reads the rows of one executed select through its ResultSet. next moves to a row, the getters
 * read columns by 1-based position or by name, and release closes everything when the caller is
 * done. Each SQLException becomes a DataStoreException with only the driver's message.
 */
package com.raldevik.datastore.broker.query;

import com.raldevik.datastore.DataStoreException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The rows of a select. release() closes the result set, and the statement too unless it is a
 * prepared statement that stays cached.
 */
public class QueryResult {

    private ResultSet mResultSet;
    private Statement mStatement;
    /**
     * True for a statement made just for this select, as SQLExecutor.runSelect passes; false for a
     * PreparedQuery result, whose statement is reused.
     */
    private boolean mCloseStatement;

    public QueryResult(ResultSet rs, Statement s, boolean closeStatement) {
        mResultSet = rs;
        mStatement = s;
        mCloseStatement = closeStatement;
    }

    /**
     * Unlike PreparedQuery, no SQL text is known here, so the message is the driver's alone.
     */
    private static DataStoreException error(SQLException e) {
        return new DataStoreException(e.getMessage(), e);
    }

    public boolean next() {
        try {
            return mResultSet.next();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public String getString(int i) {
        try {
            return mResultSet.getString(i);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public String getString(String col) {
        try {
            return mResultSet.getString(col);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    /**
     * An SQL NULL reads as 0 here, as JDBC defines; call wasNull right after to tell the two
     * apart.
     */
    public long getLong(int i) {
        try {
            return mResultSet.getLong(i);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public long getLong(String col) {
        try {
            return mResultSet.getLong(col);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public int getInt(int i) {
        try {
            return mResultSet.getInt(i);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public double getDouble(int i) {
        try {
            return mResultSet.getDouble(i);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    /**
     * Refers to the column read last, so it must follow the getter it checks.
     */
    public boolean wasNull() {
        try {
            return mResultSet.wasNull();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    /**
     * The number of columns in the select; showSelect reads columns 1 up to this number.
     */
    public int getColumnCount() {
        try {
            return mResultSet.getMetaData().getColumnCount();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public void release() {
        try {
            mResultSet.close();
            if (mCloseStatement) {
                mStatement.close();
            }
        } catch (SQLException e) {
            throw error(e);
        }
    }
}
