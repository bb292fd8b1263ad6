package com.raldevik.util.logging;

import java.util.Map;

/**
 * An entry of a log bundle: its id, type, properties and data.
 */
public interface LogEntry {

    LogEntryId getId();

    int getType();

    /**
     * The entry's properties: never null, and a map of this entry object's own that the caller
     * may change; each read from the bundle gives a new entry object.
     */
    Map getProperties();

    byte[] getData() throws java.io.IOException;
}
