package com.raldevik.util.logging;

import com.raldevik.util.logging.crypto.CryptParams;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A log bundle in the folder dir: the header properties in <code>name.header</code>, and the
 * entries in the tables <code>name.0.tbl</code> to <code>name.(n-1).tbl</code>. Entries are
 * appended to one table until it holds its share (1/n) of a limit, then the next table is emptied
 * and used. A record is: length of the rest (int), log time (long), serial number (int), type
 * (int), encrypted (boolean), number of properties (int) and each name and value (UTF), data length
 * (int, -1 for no data) and the data. Ids grow in the order entries are logged.
 */
public class SequentialLogBundle implements LogBundle {

    private static final Logger logger = APLogManager.getLogger(SequentialLogBundle.class.getName());

    private static final Timer sSyncTimer = new Timer("Log bundle sync", true);

    private final File mDir;
    private final String mName;
    private final LoggingLimits mLimits;
    private final int mNumTables;
    private final long mMaxSyncDelay;
    private final CryptParams mParams;

    private int mTable;
    private FileOutputStream mOut;
    private int mTableEntries;
    private long mTableBytes;
    private long mTableStart;
    private long mLastTime;
    private int mSerial;
    private TimerTask mSyncTask;

    /**
     * A maxSyncDelay of 0 syncs every entry, a positive one syncs at most that long after an
     * entry, and a negative one only on sync() and close().
     */
    SequentialLogBundle(File dir, String name, LoggingLimits limits, int numTables, long maxSyncDelay,
                        Map headerProps, CryptParams params) throws IOException {
        mDir = dir;
        mName = name;
        mLimits = limits;
        mNumTables = Math.max(numTables, 1);
        mMaxSyncDelay = maxSyncDelay;
        mParams = params;
        dir.mkdirs();
        Properties header = new Properties();
        header.putAll(headerProps);
        OutputStream hout = new FileOutputStream(new File(dir, name + ".header"));
        try {
            header.store(hout, "log bundle " + name);
        } finally {
            hout.close();
        }

        // go on after the newest entry, in the table that holds it
        SequentialLogBundleReader reader = openNewReader();
        reader.refresh();
        if (!reader.mAll.isEmpty()) {
            LogEntryId last = ((SequentialLogBundleReader.Rec) reader.mAll.get(reader.mAll.size() - 1)).mId;
            mLastTime = last.getLogTime();
            mSerial = last.getSerialNumber();
        }
        SequentialLogBundleReader.Table current = null;
        Iterator it = reader.mTables.values().iterator();
        while (it.hasNext()) {
            SequentialLogBundleReader.Table t = (SequentialLogBundleReader.Table) it.next();
            if (t.mNumber < mNumTables && !t.mRecs.isEmpty()
                && (current == null || t.last().compareTo(current.last()) > 0)) {
                current = t;
            }
        }
        if (current != null) {
            mTable = current.mNumber;
            mTableEntries = current.mRecs.size();
            mTableBytes = current.mScanned;
            mTableStart = ((SequentialLogBundleReader.Rec) current.mRecs.get(0)).mId.getLogTime();
        }
        reader.close();
        File f = tableFile(mTable);
        if (f.length() > mTableBytes) {
            // a record left half written
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            try {
                raf.setLength(mTableBytes);
            } finally {
                raf.close();
            }
        }
        mOut = new FileOutputStream(f, true);
    }

    File tableFile(int n) {
        return new File(mDir, mName + "." + n + ".tbl");
    }

    public synchronized LogEntryId log(int type, byte[] data, Map props) throws IOException {
        long now = Math.max(System.currentTimeMillis(), mLastTime);
        LogEntryId id = new LogEntryId(now, mSerial + 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeLong(now);
        out.writeInt(id.getSerialNumber());
        out.writeInt(type);
        out.writeBoolean(mParams != null);
        out.writeInt(props == null ? 0 : props.size());
        if (props != null) {
            Iterator it = props.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                out.writeUTF(String.valueOf(e.getKey()));
                out.writeUTF(String.valueOf(e.getValue()));
            }
        }
        if (data == null) {
            out.writeInt(-1);
        } else {
            byte[] d = mParams == null ? data : mParams.encrypt(data);
            out.writeInt(d.length);
            out.write(d);
        }
        byte[] rec = bytes.toByteArray();
        ByteBuffer.wrap(rec).putInt(0, rec.length - 4);

        if (mTableEntries > 0 && isFull(now, rec.length)) {
            roll();
        }
        if (mTableEntries == 0) {
            mTableStart = now;
        }
        mOut.write(rec);
        mTableEntries++;
        mTableBytes += rec.length;
        mLastTime = now;
        mSerial = id.getSerialNumber();

        if (mMaxSyncDelay == 0) {
            sync();
        } else if (mMaxSyncDelay > 0 && mSyncTask == null) {
            mSyncTask = new TimerTask() {
                public void run() {
                    synchronized (SequentialLogBundle.this) {
                        if (mSyncTask != this) {
                            return;
                        }
                        try {
                            sync();
                        } catch (IOException e) {
                            logger.log(Level.WARNING, "cannot sync log bundle " + mName, e);
                        }
                    }
                }
            };
            sSyncTimer.schedule(mSyncTask, mMaxSyncDelay);
        }
        return id;
    }

    /**
     * Whether the current table holds its share of a limit, or would pass its share of the
     * kilobytes with recLen more bytes.
     */
    private boolean isFull(long now, int recLen) {
        int n = mNumTables;
        return (mLimits.mMaxEntries > 0 && (long) mTableEntries * n >= mLimits.mMaxEntries)
            || (mLimits.mMaxKilobytes > 0 && (mTableBytes + recLen) * n > mLimits.mMaxKilobytes * 1024L)
            || (mLimits.mMaxHours > 0 && (now - mTableStart) * n >= mLimits.mMaxHours * 3600000L);
    }

    private void roll() throws IOException {
        sync();
        mOut.close();
        mTable = (mTable + 1) % mNumTables;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("log bundle " + mName + " goes on in table " + mTable);
        }
        mOut = new FileOutputStream(tableFile(mTable), false);
        mTableEntries = 0;
        mTableBytes = 0;
    }

    public synchronized void sync() throws IOException {
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
        }
        mOut.getFD().sync();
    }

    public synchronized void close() throws IOException {
        sync();
        mOut.close();
    }

    public SequentialLogBundleReader openNewReader() {
        return new SequentialLogBundleReader(mDir, mName, mParams);
    }
}
