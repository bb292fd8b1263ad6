package com.raldevik.datastore.types.msglog;

/**
 * Fetches count descriptors of a cursor's result, from row start on.
 */
public interface IFetchLogRecordDescriptors {

    ICursorMetadata getCursor();

    long getStart();

    long getCount();
}
