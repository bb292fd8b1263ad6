package com.raldevik.datastore.broker.dbms;

import com.raldevik.datastore.store.StoreChannelUnit;

import java.util.List;

/**
 * A delete of the rows of a partitioned type that meet a condition, built by a DBMSBroker.
 */
public class PartitionedDeleteConstraint extends DeleteConstraint {

    PartitionedDeleteConstraint(String sql, List params) {
        super(sql, params);
    }

    /**
     * Deletes in the unit's work; returns the number of rows deleted.
     */
    public int executePartitionDelete(StoreChannelUnit unit) {
        return executeDelete(unit);
    }
}
