package com.raldevik.datastore;

/**
 * The data store cannot be reached.
 */
public class DataStoreUnavailable extends DataStoreException {

    public DataStoreUnavailable(String message) {
        super(message);
    }

    /**
     * Unavailable for the given reason; the message is the first one found along its causes.
     */
    public DataStoreUnavailable(Throwable reason) {
        super(firstMessage(reason), reason);
    }

    private static String firstMessage(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t.getMessage() != null && t.getMessage().length() > 0) {
                return t.getMessage();
            }
        }
        return null;
    }
}
