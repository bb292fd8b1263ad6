package com.raldevik.msglog;

import java.io.IOException;
import java.util.Map;

/**
 * Writes entries to a message log.
 */
public interface MessageLogWriter
{
    /**
    * Obtain resources (I/O, etc) in preparation to writing.
    */
    void start() throws IOException;


    /**
     * Write an entry with the given type and data.
     *
     * @return the id of this new entry.
     */
    String addEntry(String type, Map props, byte[] data) throws IOException;

    /**
     * Flush any cached entries so that on return the client may be assured
     * the data is actually written.
     */
    void flushAndSync() throws IOException;
    
    /**
     * Close the underlying resources such as file handles.
     */
    void end() throws IOException;
    
    /**
     * Compare LOG_HDR_PROP_WRITER_VERSION, the header key for a writer version.
     */
    String getVersion();

    /**
     * The config object the writer exposes, including its sync frequency.
     */
    MessageLogWriterConfig getLogConfig();
}
