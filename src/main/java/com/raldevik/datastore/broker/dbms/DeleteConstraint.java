package com.raldevik.datastore.broker.dbms;

import com.raldevik.datastore.store.StoreChannelUnit;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * A delete of the rows of one type that meet a condition, built by a DBMSBroker.
 */
public class DeleteConstraint {

    private final String mSql;
    private final List mParams;

    DeleteConstraint(String sql, List params) {
        mSql = sql;
        mParams = params;
    }

    /**
     * Deletes in the unit's work; returns the number of rows deleted.
     */
    public int executeDelete(StoreChannelUnit unit) {
        try {
            PreparedStatement ps = unit.getConnection().prepareStatement(mSql);
            try {
                DBMSBroker.bind(ps, mParams);
                return ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw DBMSBroker.fault(e);
        }
    }
}
