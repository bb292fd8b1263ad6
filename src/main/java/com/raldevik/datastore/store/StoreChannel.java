package com.raldevik.datastore.store;

import com.raldevik.datastore.DataStoreException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The way into one database: hands out units of work, each on a connection of its own.
 */
public class StoreChannel {

    private final String mUrl;

    public StoreChannel(String url) {
        mUrl = url;
    }

    /**
     * A unit on a new connection. A transactional unit keeps its changes until commit; the other
     * kind commits each statement.
     */
    public StoreChannelUnit checkOut(boolean transactional) {
        try {
            Connection con = DriverManager.getConnection(mUrl);
            con.setAutoCommit(!transactional);
            return new StoreChannelUnit(con);
        } catch (SQLException e) {
            throw new DataStoreException(e.getMessage(), e);
        }
    }
}
