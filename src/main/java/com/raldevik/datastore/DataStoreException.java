/*
 * An unchecked data-store failure that can classify itself. It walks its cause chain to the first
 * SQLException and matches that exception's SQL state or vendor error code against small per-kind
 * tables. Every predicate answers false when the chain holds no SQLException.
 */
package com.raldevik.datastore;

import com.raldevik.util.RuntimeExceptionWithCause;

import java.sql.SQLException;

/**
 * A failure of the data store. The SQL state and vendor code of the underlying SQLException, if
 * any, tell what kind of failure it was.
 */
public class DataStoreException extends RuntimeExceptionWithCause {

    public DataStoreException(String message) {
        super(message);
    }

    public DataStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    private SQLException getSQLException() {
        // Stops at the first SQLException reached through getCause; any deeper one in the chain is
        // not looked at.
        for (Throwable t = getCause(); t != null; t = t.getCause()) {
            if (t instanceof SQLException) {
                return (SQLException) t;
            }
        }
        return null;
    }

    /**
     * States are checked before codes and either match is enough; equals is called on the table
     * entry, so a null SQL state just fails to match and the code table is then tried.
     */
    private boolean hasState(String[] states, int[] codes) {
        SQLException e = getSQLException();
        if (e == null) {
            return false;
        }
        for (int i = 0; i < states.length; i++) {
            if (states[i].equals(e.getSQLState())) {
                return true;
            }
        }
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == e.getErrorCode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each predicate builds its own tables on every call; an exception answers true if its state
     * or its code appears in them.
     */
    public boolean isDeadlock() {
        return hasState(new String[] { "40001", "40P01" }, new int[] { 60 });
    }

    public boolean isResourceBusy() {
        return hasState(new String[] { "55P03" }, new int[] { 54 });
    }

    public boolean isObjectExists() {
        return hasState(new String[] { "42504", "42S01", "42S11" }, new int[] { 955 });
    }

    public boolean isObjectNotFound() {
        return hasState(new String[] { "42501", "42S02", "42S12" }, new int[] { 942 });
    }
}
