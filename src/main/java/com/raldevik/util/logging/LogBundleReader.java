package com.raldevik.util.logging;

import java.io.IOException;
import java.util.List;

/**
 * Queries over the entries of a log bundle. A types argument of null stands for every type.
 */
public interface LogBundleReader {

    LogEntry getNewestEntry(int[] types) throws IOException;

    LogEntry getOldestEntry(int[] types) throws IOException;

    /**
     * The entry with the given id, or null if the bundle holds none.
     */
    LogEntry getLogEntry(String id) throws IOException;

    /**
     * The oldest entry logged at or after timeMillis, or null.
     */
    LogEntry getLogEntryNear(long timeMillis) throws IOException;

    /**
     * At most max entries of the given types that follow after; an empty list when there are none
     * yet, null when after is no longer in the bundle.
     */
    List getFollowingEntries(LogEntry after, int max, int[] types) throws IOException;

    LogBundleReaderSession getSession() throws IOException;
}
