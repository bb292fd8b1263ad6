/*
 * Keeps an index of the records in a bundle's table files and answers queries from it. Each query
 * first calls refresh(), which finds the table files in the folder, has each Table read record
 * headers added since its last scan, and rebuilds the id-sorted list mAll when any table changed.
 * A query then searches mAll, often by binary search in find(), and read() loads the whole record
 * at its offset through the table's open RandomAccessFile. Those files stay open until close() or
 * a session's dispose(), and an Entry decrypts its data only when getData is called.
 */
package com.raldevik.util.logging;

import com.raldevik.util.RuntimeExceptionWithCause;
import com.raldevik.util.logging.crypto.CryptParams;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the tables of a log bundle (see SequentialLogBundle for the files). It keeps an index of
 * the records (id, type, place) and brings it up to date at each query: new records are added, and
 * a table that was emptied and used again is read afresh.
 */
public class SequentialLogBundleReader implements LogBundleReader {

    private final File mDir;
    private final String mName;
    private final CryptParams mParams;
    /**
     * Group 1 is the table number; the quoted name makes any regex characters in it match
     * literally.
     */
    private final Pattern mTablePattern;
    /** table number to Table */
    final TreeMap mTables = new TreeMap();
    /** the Recs of all tables, by id */
    ArrayList mAll = new ArrayList();

    SequentialLogBundleReader(File dir, String name, CryptParams params) {
        mDir = dir;
        mName = name;
        mParams = params;
        mTablePattern = Pattern.compile(Pattern.quote(name) + "\\.(\\d+)\\.tbl");
    }

    synchronized void refresh() throws IOException {
        // File.list gives null when the folder is missing or cannot be read; the loop then adds no
        // tables.
        String[] names = mDir.list();
        for (int i = 0; names != null && i < names.length; i++) {
            Matcher m = mTablePattern.matcher(names[i]);
            // Tables already known keep their Table object, and with it the scan position and
            // records read so far; no table is ever removed from the map.
            if (m.matches() && !mTables.containsKey(Integer.valueOf(m.group(1)))) {
                mTables.put(Integer.valueOf(m.group(1)), new Table(Integer.parseInt(m.group(1)), new File(mDir, names[i])));
            }
        }
        boolean changed = false;
        Iterator it = mTables.values().iterator();
        while (it.hasNext()) {
            // The non-short-circuit |= makes every table update even after one has reported a
            // change.
            changed |= ((Table) it.next()).update();
        }
        if (changed) {
            ArrayList all = new ArrayList();
            it = mTables.values().iterator();
            while (it.hasNext()) {
                all.addAll(((Table) it.next()).mRecs);
            }
            // Rec compares by id, so entries from different tables interleave here in the order
            // they were logged.
            Collections.sort(all);
            mAll = all;
        }
    }

    public synchronized LogEntry getNewestEntry(int[] types) throws IOException {
        refresh();
        for (int i = mAll.size() - 1; i >= 0; i--) {
            Rec r = (Rec) mAll.get(i);
            if (matches(r.mType, types)) {
                return read(r);
            }
        }
        return null;
    }

    public synchronized LogEntry getOldestEntry(int[] types) throws IOException {
        refresh();
        for (int i = 0; i < mAll.size(); i++) {
            Rec r = (Rec) mAll.get(i);
            if (matches(r.mType, types)) {
                return read(r);
            }
        }
        return null;
    }

    /**
     * A failure to read the bundle is thrown as a RuntimeExceptionWithCause.
     */
    public synchronized LogEntry getLogEntry(String id) {
        try {
            refresh();
            // A malformed id text throws IllegalArgumentException from createId, which is not
            // caught here.
            int i = find(LogEntryIdFactory.createId(id));
            return i < 0 ? null : read((Rec) mAll.get(i));
        } catch (IOException e) {
            throw new RuntimeExceptionWithCause("cannot read log entry " + id + " of " + mName, e);
        }
    }

    public synchronized LogEntry getLogEntryNear(long timeMillis) throws IOException {
        refresh();
        // A probe with serial Integer.MIN_VALUE sorts before any real serial at that time, so the
        // search misses and -1 - result is the insertion point: with times 100, 200, 200 and
        // timeMillis 200 the search returns -2 and i is 1, the first entry at 200; with timeMillis
        // 300, i is 3, the list size, and null is returned.
        int i = -1 - find(new LogEntryId(timeMillis, Integer.MIN_VALUE));
        return i < mAll.size() ? read((Rec) mAll.get(i)) : null;
    }

    public synchronized List getFollowingEntries(LogEntry after, int max, int[] types) throws IOException {
        refresh();
        int i = find(after.getId());
        if (i < 0) {
            // The entry is no longer indexed, as when its table was emptied and written again.
            return null;
        }
        List l = new ArrayList();
        // Scanning starts just past after, so after itself is never returned; a max of 0 gives an
        // empty list.
        for (i++; i < mAll.size() && l.size() < max; i++) {
            Rec r = (Rec) mAll.get(i);
            if (matches(r.mType, types)) {
                l.add(read(r));
            }
        }
        return l;
    }

    /**
     * The table files the queries open stay open until the session is disposed.
     */
    public LogBundleReaderSession getSession() {
        // Entries already hold their data, so getData only delegates; dispose closes the files
        // that read() opened through Table.file.
        return new LogBundleReaderSession() {
            public byte[] getData(LogEntry entry) throws IOException {
                return entry.getData();
            }

            public void dispose() {
                closeFiles();
            }
        };
    }

    public synchronized void close() throws IOException {
        closeFiles();
    }

    private synchronized void closeFiles() {
        Iterator it = mTables.values().iterator();
        while (it.hasNext()) {
            ((Table) it.next()).closeFile();
        }
    }

    private int find(LogEntryId id) {
        // The probe Rec carries only the id, which is all compareTo uses; the result is the index,
        // or -(insertion point) - 1 when no Rec has that id, and relies on mAll staying sorted.
        return Collections.binarySearch(mAll, new Rec(id, 0, null, 0));
    }

    private static boolean matches(int type, int[] types) {
        // Null matches every type, while an empty array matches none.
        if (types == null) {
            return true;
        }
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return true;
            }
        }
        return false;
    }

    private LogEntry read(Rec r) throws IOException {
        RandomAccessFile raf = r.mTable.file();
        raf.seek(r.mOffset);
        // The record's first int is the length of the rest of it, so b holds everything after that
        // int.
        byte[] b = new byte[raf.readInt()];
        raf.readFully(b);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        // A different time or serial at this offset means the table was emptied and written again
        // after the index was built.
        if (in.readLong() != r.mId.getLogTime() || in.readInt() != r.mId.getSerialNumber()) {
            throw new IOException("log entry " + r.mId + " is no longer in log " + mName);
        }
        // Skips the type, which the Rec already holds.
        in.readInt();
        boolean encrypted = in.readBoolean();
        Map props = new HashMap();
        for (int n = in.readInt(); n > 0; n--) {
            props.put(in.readUTF(), in.readUTF());
        }
        byte[] data = null;
        int len = in.readInt();
        // A length of -1 marks an entry logged with no data, which stays null.
        if (len >= 0) {
            data = new byte[len];
            in.readFully(data);
        }
        return new Entry(r, props, data, encrypted);
    }

    private class Entry implements LogEntry {
        private final Rec mRec;
        private final Map mProps;
        private final byte[] mData;
        private final boolean mEncrypted;

        Entry(Rec rec, Map props, byte[] data, boolean encrypted) {
            mRec = rec;
            mProps = props;
            mData = data;
            mEncrypted = encrypted;
        }

        public LogEntryId getId() {
            return mRec.mId;
        }

        public int getType() {
            return mRec.mType;
        }

        public Map getProperties() {
            return mProps;
        }

        public byte[] getData() throws IOException {
            // Plain or missing data is returned as stored; encrypted data is decrypted again on
            // every call with the reader's params.
            if (mData == null || !mEncrypted) {
                return mData;
            }
            if (mParams == null) {
                throw new IOException("log entry " + mRec.mId + " of " + mName + " is encrypted and no key is configured");
            }
            return mParams.decrypt(mData);
        }
    }

    static class Rec implements Comparable {
        final LogEntryId mId;
        final int mType;
        final Table mTable;
        /**
         * Where the record's length int starts in the table file.
         */
        final long mOffset;

        Rec(LogEntryId id, int type, Table table, long offset) {
            mId = id;
            mType = type;
            mTable = table;
            mOffset = offset;
        }

        public int compareTo(Object o) {
            return mId.compareTo(((Rec) o).mId);
        }
    }

    static class Table {
        final int mNumber;
        final File mFile;
        final ArrayList mRecs = new ArrayList();
        /** bytes of whole records read */
        long mScanned;
        /**
         * Opened read-only on first use and shared by every read of this table until closeFile.
         */
        private RandomAccessFile mRaf;

        Table(int number, File file) {
            mNumber = number;
            mFile = file;
        }

        /**
         * Needs at least one record.
         */
        LogEntryId last() {
            return ((Rec) mRecs.get(mRecs.size() - 1)).mId;
        }

        RandomAccessFile file() throws IOException {
            if (mRaf == null) {
                mRaf = new RandomAccessFile(mFile, "r");
            }
            return mRaf;
        }

        void closeFile() {
            try {
                if (mRaf != null) {
                    mRaf.close();
                }
            } catch (IOException e) {
                // nothing was written through it
            }
            mRaf = null;
        }

        /**
         * Reads the records added since the last call; returns whether the records changed.
         */
        boolean update() throws IOException {
            long len = mFile.length();
            boolean changed = false;
            // A file shorter than the scanned bytes, or whose first record is no longer the one
            // indexed, was emptied by the writer and maybe reused, so the index of this table is
            // dropped and the file is scanned again from 0.
            if (len < mScanned || (!mRecs.isEmpty() && !((Rec) mRecs.get(0)).mId.equals(firstId()))) {
                // emptied, and maybe used again
                closeFile();
                mRecs.clear();
                mScanned = 0;
                changed = true;
            }
            // Fewer than 4 new bytes cannot even hold a record's length.
            if (len - mScanned < 4) {
                return changed;
            }
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile)));
            try {
                in.skipNBytes(mScanned);
                while (mScanned + 4 <= len) {
                    int recLen = in.readInt();
                    // A record not yet fully written ends the scan; mScanned stays at its start,
                    // so the next update reads it again.
                    if (mScanned + 4 + recLen > len) {
                        break;
                    }
                    // Reads the time, serial and type, 16 bytes in all, then skips the rest: with
                    // recLen 40 it skips 24 and mScanned grows by 44.
                    mRecs.add(new Rec(new LogEntryId(in.readLong(), in.readInt()), in.readInt(), this, mScanned));
                    in.skipNBytes(recLen - 16);
                    mScanned += 4 + recLen;
                    changed = true;
                }
            } finally {
                in.close();
            }
            return changed;
        }

        private LogEntryId firstId() throws IOException {
            RandomAccessFile raf = file();
            // Under 20 bytes gives null, which never equals an indexed id, so update resets the
            // table.
            if (raf.length() < 20) {
                return null;
            }
            raf.seek(4);
            return new LogEntryId(raf.readLong(), raf.readInt());
        }
    }
}
