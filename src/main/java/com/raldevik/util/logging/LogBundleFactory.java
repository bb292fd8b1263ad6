package com.raldevik.util.logging;

import com.raldevik.util.logging.crypto.CryptParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Opens the log bundle named name in the folder location, for writing or for reading. The third
 * argument of each method is not used; callers pass null.
 */
public final class LogBundleFactory {

    private LogBundleFactory() {
    }

    public static LogBundle create(String name, String location, Object unused, LoggingLimits limits,
                                   int numTables, long maxSyncDelayMillis, Map headerProps) throws IOException {
        return create(name, location, unused, limits, numTables, maxSyncDelayMillis, headerProps, null);
    }

    /**
     * With crypt params the data of each entry is encrypted.
     */
    public static LogBundle create(String name, String location, Object unused, LoggingLimits limits,
                                   int numTables, long maxSyncDelayMillis, Map headerProps,
                                   CryptParams params) throws IOException {
        return new SequentialLogBundle(new File(location), name, limits, numTables, maxSyncDelayMillis,
                                       headerProps, params);
    }

    public static Object createReader(String name, String location, Object unused) throws IOException {
        return createReader(name, location, unused, null);
    }

    public static Object createReader(String name, String location, Object unused, CryptParams params)
        throws IOException {
        return new SequentialLogBundleReader(new File(location), name, params);
    }

    public static LogEntryId logEntryIdFromString(String id) {
        return LogEntryIdFactory.createId(id);
    }
}
