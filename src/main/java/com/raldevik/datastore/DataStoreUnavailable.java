package com.raldevik.datastore;

/**
 * The data store cannot be reached.
 */
public class DataStoreUnavailable extends DataStoreException {

    public DataStoreUnavailable(String message) {
        super(message);
    }
}
