package com.raldevik.util.storage;

import java.io.File;
import java.io.IOException;

/**
 * A directory for files that are kept; named subdirectories are made on demand.
 */
public class PersistentStorage {

    private File m_dir;

    public PersistentStorage(File dir) {
        m_dir = dir;
    }

    public PersistentStorage getDirectory(String name) throws IOException {
        File dir = new File(m_dir, name);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create directory " + dir.getAbsolutePath());
        return new PersistentStorage(dir);
    }

    public String getLocation() {
        return m_dir.getAbsolutePath();
    }
}
