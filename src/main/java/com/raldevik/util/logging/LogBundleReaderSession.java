package com.raldevik.util.logging;

import java.io.IOException;

/**
 * Reads the data of entries of one bundle, keeping its files open between reads.
 */
public interface LogBundleReaderSession {

    byte[] getData(LogEntry entry) throws IOException;

    void dispose();
}
