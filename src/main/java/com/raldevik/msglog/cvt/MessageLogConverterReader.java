package com.raldevik.msglog.cvt;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogException;
import com.raldevik.msglog.MessageLogReader;
import com.raldevik.msglog.MessageLogReaderFactory;
import com.raldevik.msglog.MessageLogRuntimeException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;

/**
 * An instance of <code>MessageLogConverterReader</code> is a Thread-able
 * Runnable that reads message entries from a Source Message Log, and
 * adds them to a shared Queue.
 */
public class MessageLogConverterReader implements Runnable {
    private static final String NL = System.getProperty("line.separator");

    /**
     * The test is ++retryCounter > 10, so the reader suspends itself on the 11th consecutive
     * failed read.
     */
    private static final int MAX_RETRIES = 10;

    private MessageLogConverterConfig cvtCfg;
    /**
     * Shared with the consumer. Entries are added while holding this list's monitor, so every
     * other user of the list must synchronize on the same object.
     */
    private LinkedList wq;
    private PrintWriter errWtr; 

    private MessageLogReader rdr;

    private long numReads;
    private long qMaxSize;

    private Thread logReaderThread;
    /**
     * rdrSuspended and stopNow are checked by the reader thread under this object's monitor.
     * Controller methods set them inside synchronized(this) so that wait() and notify() stay
     * consistent.
     */
    private volatile boolean rdrSuspended;
    private volatile boolean stopNow;
    private volatile int state;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_SUSPENDED = 2;

    /**
     * Static, so start, stop, suspend and resume are serialized across every reader
     * instance in the JVM, not just per instance.
     */
    private static final Object CONTROLLER_LOCK = new Object();

    /**
     * Create a Source Log Reader that is managed using the start(), stop(),
     * suspend(), and resume() methods.
     * 
     * @param cfg The configuration used to configure the Source Log Reader.
     * @param writeQueue The Queue to which the Source Log Reader should
     *        add entries that it reads.
     * @param errs Used to acquire an output stream to write to the console
     *        when errors or significant event occur, and to construct (via
     *        printStackTrace()) detailed Exception reports.
     */
    public MessageLogConverterReader(
        MessageLogConverterConfig cfg,
        LinkedList writeQueue,
        PrintWriter errs
    ) {
        // Rejected here because run() later locks on the queue and adds to it.
        if (writeQueue == null) {
            throw new IllegalArgumentException(
                "  *** ERROR: The \"write queue\" cannot be null."
            );
        }
        cvtCfg = cfg;
        wq = writeQueue;
        errWtr = errs;

        rdr = null;

        numReads = 0;
        qMaxSize = 0;

        logReaderThread = null;
        rdrSuspended = true;
        stopNow = true;
        state = STATE_STOPPED;
    }

    /**
     * Start the Source Log Reader instance using the specified configuration.
     *
     * @param cfg Configuration for the Source Log Reader to use.
     * @exception java.io.IOException An I/O Exception occured.
     * @exception MessageLogException A Message Log Exception occured.
     *
     * @see #start()
     * @see MessageLogConverterConfig
     */ 
    public void start(MessageLogConverterConfig cfg)
    throws IOException, MessageLogException {
        // The configuration is replaced even if start() then throws because the reader is already
        // running.
        cvtCfg = cfg;
        start();
    }

    /**
     * Start the configured Source Log Reader instance. This method will throw an
     * Exception when no configuration has been specified(either at construction
     * or to the start(MessageLogConverterConfig) method). This method will also
     * throw an Exception if the Source Log Reader is already running.
     *
     * @exception java.io.IOException An I/O Exception occured.
     * @exception MessageLogException A Message Log Exception occured.
     *
     * @see #start(MessageLogConverterConfig)
     * @see MessageLogConverterConfig
     */ 
    public void start()
    throws IOException, MessageLogException {
        synchronized (CONTROLLER_LOCK) {
            if (cvtCfg == null) {
                throw new MessageLogException(
                    "  *** ERROR: No configuration has been specified for the reader."
                );
            }
            switch (state) {
                case STATE_RUNNING:
                    throw new MessageLogException(
                        "  *** WARNING: Cannot start the Log Reader Thread because it is already running."
                    );

                case STATE_SUSPENDED:
                    throw new MessageLogException(
                        "  *** WARNING: Cannot start the Log Reader Thread because it is already running (although currently suspended)."
                    );

                case STATE_STOPPED:
                    // A new underlying reader is created on every start, so positioning begins
                    // again from the startAt setting each time.
                    rdr = MessageLogReaderFactory.create(
                        cvtCfg.getMsgLogReaderConfig()
                    );
                    rdr.start();
                    
                    // "bookmark" and "beginning" both position before the first entry. "present"
                    // positions after the last entry, so only entries written later are read.
                    String startAt = cvtCfg.getReaderStartAt();
                    boolean positioned = false;
                    try {
                        if ("bookmark".equalsIgnoreCase(startAt)) {
                            rdr.positionBeforeFirstEntry();
                        } else if ("beginning".equalsIgnoreCase(startAt)) {
                            rdr.positionBeforeFirstEntry();
                        } else if ("present".equalsIgnoreCase(startAt)) {
                            rdr.positionAfterLastEntry();
                        } else if (rdr.isWellFormedId(startAt)) {
                            rdr.position(startAt);
                        } else {
                            StringBuffer eb = new StringBuffer();
                            eb.append("  *** WARNING: Invalid log position specified to start at: ")
                              .append(startAt).append(NL);
                            eb.append("               Starting at \"present\", instead.");
                            throw new MessageLogException(eb.toString());
                        }
                        positioned = true;
                    } finally {
                        if (!positioned) {
                            try {
                                rdr.end();
                            } catch (IOException e) {
                                // ignore exception... the start has failed...
                            }
                            rdr = null;
                        }
                    }

                    logReaderThread = new Thread(this,
                        "Message Log Reader - Source Log: " + cvtCfg.getMsgLogReaderConfig().getLogName()
                    );
                    // Cleared before the thread starts so that run() neither blocks in wait() nor
                    // returns at once.
                    rdrSuspended = false;
                    stopNow = false;
                    logReaderThread.start();

                    // wait for thread to really become running
                    while (true) {
                        // Polls every 50 ms until run() sets RUNNING. run() sets it under this
                        // object's monitor, not CONTROLLER_LOCK, so holding CONTROLLER_LOCK here
                        // does not block it, and the monitor is released between polls.
                        synchronized(this) {
                            // the following statement allows the Reader
                            // Thread to enter when it gets the runtime
                            // state lock, so it can set the state to RUNNING
                            if (state == STATE_RUNNING) {
                                break;
                            }
                        }
                        try {
                            // Interrupts are ignored so that start() never returns before the
                            // thread is running.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {}
                    }
            }
        }
    }

    /**
     * Stop the reader instance if it is running. If it is suspended, stop it.
     *
     * @exception MessageLogException A Message Log Exception occured.
     *
     * @see #start()
     * @see #suspend()
     * @see #resume()
     */
    public void stop() throws MessageLogException {
        synchronized (CONTROLLER_LOCK) {
            switch (state) {
                case STATE_RUNNING:
                case STATE_SUSPENDED:
                    synchronized (this) {
                        // stopNow set, suspension cleared, then an interrupt: this wakes a wait(),
                        // sleep or interruptible read. The loop in run() then sees stopNow and
                        // returns instead of waiting again.
                        stopNow = true;
                        rdrSuspended = false;
                        logReaderThread.interrupt();
                    }

                    // wait for reader thread to really end
                    while (logReaderThread.isAlive()) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {}
                    }
                    synchronized(this) {
                        state = STATE_STOPPED;
                    }

                    logReaderThread = null;
                    if (rdr != null) {
                        try {
                            // The underlying reader is ended only after the thread is gone, so no
                            // read on it is still in progress.
                            rdr.end();
                        } catch (IOException e) {
                            // ignore exception... we're shutting down...
                        }
                    }
                    rdr = null;

                    return;

                case STATE_STOPPED:
                    throw new MessageLogException(
                        "  *** WARNING: Cannot stop the Log Reader Thread because it is already stopped."
                    );
            }
        }
    }

    /**
     * Suspend operation of the Source Log Reader instance if it is running.
     *
     * @exception MessageLogException A Message Log Exception occured.
     *
     * @see #start()
     * @see #resume()
     */
    public void suspend() throws MessageLogException {
        synchronized (CONTROLLER_LOCK) {
            switch (state) {
                case STATE_RUNNING:
                    synchronized(this) {
                        // The run loop sees this before its next read; an entry from a read
                        // already in progress is still queued.
                        rdrSuspended = true;
                    }
                    break;

                case STATE_SUSPENDED:
                    throw new MessageLogException(
                        "  *** WARNING: Cannot suspend the Log Reader Thread because it is already suspended."
                    );

                case STATE_STOPPED:
                    throw new MessageLogException(
                        "  *** WARNING: Cannot start the Log Reader Thread because it is stopped."
                    );
            }
            // Reached only from the RUNNING case; the other cases throw.
            state = STATE_SUSPENDED;
        }
    }

    /**
     * Resume operation of the Source Log Reader instance if it is suspended.
     *
     * @exception MessageLogException A Message Log Exception occured.
     *
     * @see #start()
     * @see #suspend()
     */ 
    public void resume() throws MessageLogException {
        synchronized (CONTROLLER_LOCK) {
            switch (state) {
                case STATE_SUSPENDED:
                    synchronized(this) {
                        rdrSuspended = false;
                        // Wakes the reader thread blocked in wait() on this monitor so it rechecks
                        // rdrSuspended.
                        notify();
                    }
                    break;

                case STATE_RUNNING:
                    throw new MessageLogException(
                        "  *** WARNING: Cannot resume the Log Reader Thread because it is already running."
                    );

                case STATE_STOPPED:
                    throw new MessageLogException(
                        "  *** WARNING: Cannot resume the Log Reader Thread because it is stopped."
                    );
            }
            state = STATE_RUNNING;
        }
    }

    /**
     * Get the number of log entries successfully read since the last time the Number
     * of Reads value was reset using the <code>resetNumReads()</code> method.
     */
    public long getNumReads() {
        synchronized (this) {
            return numReads;
        }
    }

    /**
     * Get the highest number of pending write entries in the Write Queue
     * detected by the Log Reader Thread.
     */
    public long getQMaxSize() {
        synchronized (this) {
            return qMaxSize;
        }
    }

    /**
     * Reset the Number of Reads value to zero.
     */
    public void resetNumReads() {
        synchronized (this) {
            numReads = 0;
        }
    }


    /**
     * Determine whether the reader thread is stopped. A stopped Source Log Reader
     * has no current thread, although it may have old information (such as counts
     * of entries read).
     */
    public boolean isStopped() {
        synchronized (CONTROLLER_LOCK) {
            return state == STATE_STOPPED;
        }
    }

    /**
     * Determine whether the reader thread is running, which means that is has been
     * started and is actively reading from the Source Log.
     */
    public boolean isRunning() {
        synchronized (CONTROLLER_LOCK) {
            return state == STATE_RUNNING;
        }
    }

    /**
     * Determine whether the reader thread is suspended. When the reader thread is
     * suspended, it waits until resumed and doesn't read from the Source Log or
     * add entries to the Write Queue.
     */
    public boolean isSuspended() {
        synchronized (CONTROLLER_LOCK) {
            return state == STATE_SUSPENDED;
        }
    }

    /**
     * The Run method for the Source Log Reader. Note that under normal circumstance,
     * this run() method should not be executed explicitly. Instead, a call to the
     * start(...) method with a config object will do the job.
     */
    public void run() {
        synchronized(this) {
            // Set before any read. start() waits for this value, so it returns only once the
            // thread is live.
            state = STATE_RUNNING;
        }

        try {
            // Read once per thread, so a changed wait value takes effect only after stop and
            // start.
            int waitMillis = cvtCfg.getReaderWaitMillis();

            int retryCounter = 0;

            while (true) {
                // InterruptedException from wait(), sleep or a read is caught outside the inner
                // loop. The loop then restarts and rechecks the flags, which is how stop() reaches
                // a suspended or sleeping thread.
                try {
                    while (true) {
                        MessageLogEntry ent = null;
                        synchronized (this) {
                            while (rdrSuspended) {
                                // wait() releases this monitor so that resume() and stop() can
                                // enter. The counter is reset so that a resumed reader gets the
                                // full number of retries again.
                                wait();
                                retryCounter = 0;
                            }

                            // Checked after any suspension, so a stop while suspended exits
                            // without reading.
                            if (stopNow) {
                                return;  // abandon loop
                            }
                        }

                        try {
                            // Not under this monitor, so controller methods can change the flags
                            // while a read blocks.
                            ent = rdr.readNextEntry(waitMillis);
                        } catch (IOException ioex) {
                            errWtr.println();
                            errWtr.println(
                                "  *** ERROR: Unexpected Log Reading Exception: "
                                + ioex.getLocalizedMessage()
                            );
                            ioex.printStackTrace(errWtr);
                            // Once the limit is passed, the reader thread suspends itself under
                            // this object's monitor, without taking CONTROLLER_LOCK. This sets
                            // SUSPENDED, and the next pass waits until resume(), unless a stop is
                            // already pending.
                            if (++retryCounter > MAX_RETRIES) {
                                errWtr.println(
                                    "  *** INFO: Message Log Reader has been SUSPENDED since it encountered 10"
                                );
                                errWtr.println(
                                    "            consecutive Exceptions attempting to read from the log."
                                );
                                errWtr.println(
                                    "            If you believe the problem has been corrected, you may try"
                                );
                                errWtr.println(
                                    "            to RESUME the reader to continue."
                                );

                                // Tell Reader to suspend until woken up by
                                // someone who thinks the problem has been
                                // fixed.
                                synchronized (this) {
                                    if (!stopNow) {
                                        rdrSuspended = true;
                                        state = STATE_SUSPENDED;
                                    }
                                }
                            }
                            // ent is always null after a failed read, so this skips the counter
                            // reset below; only a successful read clears it.
                            if (ent == null) {
                                continue;  // re-enter while loop
                            }
                        }

                        retryCounter = 0;
                        if (ent != null) {
                            synchronized (this) {
                                // numReads also counts READER_ERROR, STARTUP and SHUTDOWN entries,
                                // although only other types are queued.
                                numReads++;

                                String type = ent.getType();
                                if (type.equals("READER_ERROR")) {
                                    errWtr.println();
                                    errWtr.println("  *** WARNING: "
                                        + new String(ent.getData()));
                                } else if (type.equals("STARTUP")
                                || type.equals("SHUTDOWN")) {
                                    errWtr.println();
                                    errWtr.println(
                                        "  *** INFO: Reader read, and is ignoring, an \""
                                        + type + "\" entry."
                                    );
                                } else {
                                    // Locked on the queue itself to match the consumer. qMaxSize
                                    // keeps the highest queue length seen right after an add.
                                    synchronized (wq) {
                                        wq.add(ent);
                                        if (wq.size() > qMaxSize) {
                                            qMaxSize = wq.size();
                                        }
                                    }
                                }
                            }
                        } else {
                            // No entry arrived within waitMillis, so pause 50 ms before polling
                            // again.
                            Thread.sleep(50);
                        }
                    }
                } catch (InterruptedException iEx) {
                    // re-check the stop and suspend flags
                }
            }
        } catch (Exception e) {
            // Any other exception ends the thread wrapped in a runtime exception. state is left
            // unchanged, so stop() is still needed before another start.
            throw new MessageLogRuntimeException(
                "  *** ERROR:  Very unexpected Log Reading Exception: ", e
            );
        }
    }
}
