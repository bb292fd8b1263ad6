package com.raldevik.msglog;

import java.io.IOException;
import java.util.Map;

/**
 * Reads entries from a message log.
 */
public interface MessageLogReader
{
    /**
     * Start reading from the log
     */
    void start() throws IOException;

    /**
     * Position before the first entry - the client must call hasMoreEntries().
     */
    void positionBeforeFirstEntry() throws IOException;

    /**
     * Takes no argument, unlike the position overloads, which need an id or a numeric position.
     */
    void positionAfterLastEntry() throws IOException;

    /**
     * @param id must be the id of an entry in the log, or before the first
     *           entry in the log (equivalent to positionBeforeFirstEntry()).
     *
     * The entry with the id will be read next (if it hasn't been deleted).
     */
    void position(String id) throws IOException;

    /**
     * Overload taking a long. position(String) also accepts an id that falls before the first
     * entry.
     */
    void position(long pos) throws IOException;

    /**
     * Returns true unless the end of the log has been reached.
     */
    boolean hasMoreEntries() throws IOException;

    /**
     * @param timeout The number of milliseconds to block if haven't yet
     *                caught up to the end of the log, and no more
     *                messages are currently available. Otherwise if
     *                zero or negative, this method returns null if no
     *                more messages are currently available.
     */
    MessageLogEntry readNextEntry(int timeout) throws IOException;

    /**
     * Indicate that we are done reading from the log -- allows resources to be released.
     */
    void end() throws IOException;
    
    /**
     * Compare with MessageLogWriter.getVersion and the LOG_HDR_PROP_WRITER_VERSION header key.
     */
    String getVersion();
    
    /**
     * Return true if the id has the expected format.
     */
    boolean isWellFormedId(String id);

    /**
     * Return like String.compareTo.
     */
    int compareIds(String id1, String id2);
    
    /**
     * Return true if the reader can be updated from the specified configuration map.
     * 
     * @param updateConfig map containing the new/updated config parameters to check against.
     * @return true if config is updatable, false otherwise
     */
    boolean isUpdatableWith(Map updateConfig);
    
    /**
     * Update the reader from the specified configuration map.
     * 
     * @param updateConfig map containing the new config parameters.
     */
    void updateWith(Map updateConfig);
}
