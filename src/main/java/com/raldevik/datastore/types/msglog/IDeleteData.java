package com.raldevik.datastore.types.msglog;

/**
 * A request to delete logged data.
 */
public interface IDeleteData {
}
