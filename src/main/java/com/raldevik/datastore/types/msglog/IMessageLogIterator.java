package com.raldevik.datastore.types.msglog;

/**
 * A request for the next rows of a message log iteration.
 */
public interface IMessageLogIterator {
}
