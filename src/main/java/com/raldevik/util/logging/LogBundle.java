package com.raldevik.util.logging;

import java.io.IOException;
import java.util.Map;

/**
 * Appends typed entries to a log bundle.
 */
public interface LogBundle {

    /**
     * Stores an entry; props may be null.
     */
    LogEntryId log(int type, byte[] data, Map props) throws IOException;

    void sync() throws IOException;

    void close() throws IOException;
}
