/*
 * Copies message log entries from a shared queue into a destination message log, running the
 * writes on its own background thread. Control calls (start, stop, suspend, resume, sync, queue
 * trimming) are serialized on a static lock and move a three-value state between stopped, running
 * and suspended. The worker thread and control calls coordinate through the instance monitor,
 * which also guards the write count, the request ID map and the destination writer. An entry
 * leaves the queue only after it has been written, and request IDs on responses are rewritten to
 * the IDs the destination log gave their requests.
 */
package com.raldevik.msglog.cvt;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogException;
import com.raldevik.msglog.MessageLogRuntimeException;
import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MessageLogWriterFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MessageLogConverterWriter implements Runnable
{
    private MessageLogConverterConfig cvtCfg;
    /**
     * Raw queue of MessageLogEntry objects filled by another party; every access here locks on the
     * queue itself, and the head is only peeked until its write succeeds.
     */
    private LinkedList wq;
    private PrintWriter errWtr;

    private MessageLogWriter wtr;
    /**
     * Maps a request's source-log entry ID to the entry ID the destination writer returned for it,
     * so a later response can be re-pointed at the new ID.
     */
    private Map reqIdMap;
    private long numWrites;
    private Thread logWriterThread;

    /**
     * Both flags start true so a freshly built writer is idle; start() clears them just before
     * launching the thread, and stop() sets stopNow and clears wtrSuspended so a waiting worker
     * wakes and exits.
     */
    private volatile boolean wtrSuspended;
    private volatile boolean stopNow;

    /**
     * Written under the instance monitor but read under CONTROLLER_LOCK, so it is volatile to make
     * the worker's transitions visible to control calls.
     */
    private volatile int state;

    /**
     * Compared after a pre-increment, so the worker suspends itself on the 11th consecutive failed
     * write: counters 1 through 10 pass and 11 > 10 triggers.
     */
    private static final int MAX_RETRIES = 10;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_SUSPENDED = 2;

    /**
     * Static, so control calls on every instance of this class share one lock and run one at a
     * time.
     */
    private static final Object CONTROLLER_LOCK = new Object();

    public MessageLogConverterWriter(MessageLogConverterConfig cfg,
                                     LinkedList writeQueue,
                                     PrintWriter errs)
    {
        // The queue is required up front; the configuration may be null here and supplied later
        // through start(cfg).
        if (writeQueue == null) {
            throw new IllegalArgumentException("  *** ERROR: The \"write queue\" cannot be null.");
        }

        cvtCfg = cfg;
        wq = writeQueue;
        errWtr = errs;

        wtr = null;
        reqIdMap = new HashMap();
        numWrites = 0;
        logWriterThread = null;

        wtrSuspended = true;
        stopNow = true;
        state = STATE_STOPPED;
    }

    /**
     * The new configuration is stored before start() checks the state, so it replaces the old one
     * even when start() then throws because the thread is already running or suspended.
     */
    public void start(MessageLogConverterConfig cfg) throws IOException, MessageLogException
    {
        cvtCfg = cfg;

        start();
    }

    public void start() throws IOException, MessageLogException
    {
        synchronized(CONTROLLER_LOCK)
        {
            if (cvtCfg == null) {
                throw new MessageLogException("  *** ERROR: No configuration has been specified for the writer.");
            }

            switch (state)
            {
                case STATE_STOPPED:

                    // A new destination writer is created and started on each start from stopped;
                    // stop() ends and discards it.
                    wtr = MessageLogWriterFactory.create(cvtCfg.getMsgLogWriterConfig());
                    wtr.start();

                    logWriterThread = new Thread(this,
                                    "Message Log Writer - Destination Log: " +
                                    cvtCfg.getMsgLogWriterConfig().getLogName());
                    wtrSuspended = false;
                    stopNow = false;

                    logWriterThread.start();

                    // Polls every 50 ms until run() on the new thread has set the running state,
                    // so isRunning() is true as soon as start() returns; interrupts during the
                    // sleep are swallowed.
                    while (true)
                    {
                        synchronized(this)
                        {
                            if (state == STATE_RUNNING) {
                                break;
                            }
                        }
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException ie) {
                        }
                    }

                    return;

                case STATE_RUNNING:
                    throw new MessageLogException("  *** WARNING: Cannot start the Log Writer Thread because it is already running.");

                case STATE_SUSPENDED:
                    throw new MessageLogException("  *** WARNING: Cannot start the Log Writer Thread because it is already running (although currently suspended).");
            }
        }
    }

    /**
     * Blocks until the worker thread has exited, then ends the destination writer; entries still
     * queued stay in the queue.
     */
    public void stop() throws MessageLogException
    {
        synchronized(CONTROLLER_LOCK)
        {
            switch (state)
            {
                case STATE_STOPPED:
                    throw new MessageLogException("  *** WARNING: Cannot stop the Log Writer Thread because it is already stopped.");

                case STATE_RUNNING:
                case STATE_SUSPENDED:

                    // Interrupting wakes a worker blocked in wait() or sleep(); its
                    // InterruptedException handler loops back, sees stopNow and returns.
                    synchronized(this)
                    {
                        stopNow = true;
                        wtrSuspended = false;

                        logWriterThread.interrupt();
                    }

                    // Joins by polling isAlive every 50 ms rather than calling join.
                    while (logWriterThread.isAlive())
                    {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException ie) {
                        }
                    }

                    synchronized(this)
                    {
                        state = STATE_STOPPED;
                    }

                    logWriterThread = null;

                    // Failures while ending the destination writer are ignored so stop always
                    // finishes in the stopped state.
                    if (wtr != null)
                    {
                        try
                        {
                            wtr.end();
                        }
                        catch (IOException ioex)
                        {
                            // Don't care at this point..
                        }
                    }

                    wtr = null;

                    return;
            }
        }
    }

    /**
     * Only sets the flag; the worker notices it at the top of its next loop, so a write already in
     * progress completes first.
     */
    public void suspend() throws MessageLogException
    {
        synchronized(CONTROLLER_LOCK)
        {
            switch (state)
            {
                case STATE_STOPPED:
                    throw new MessageLogException("  *** WARNING: Cannot start the Log Writer Thread because it is stopped.");

                case STATE_RUNNING:
                    synchronized(this)
                    {
                        wtrSuspended = true;
                    }
                    break;

                case STATE_SUSPENDED:
                    throw new MessageLogException("  *** WARNING: Cannot suspend the Log Writer Thread because it is already suspended.");
            }

            // Reached only from the running case, since the other cases throw.
            state = STATE_SUSPENDED;
        }
    }

    public void resume() throws MessageLogException
    {
        synchronized(CONTROLLER_LOCK)
        {
            switch (state)
            {
                case STATE_STOPPED:
                    throw new MessageLogException("  *** WARNING: Cannot resume the Log Writer Thread because it is stopped.");

                case STATE_RUNNING:
                    throw new MessageLogException("  *** WARNING: Cannot resume the Log Writer Thread because it is already running.");

                case STATE_SUSPENDED:
                    synchronized(this)
                    {
                        wtrSuspended = false;

                        // Wakes the worker parked in wait() inside run(); the flag is cleared
                        // first so its wait loop exits.
                        notify();
                    }
                    break;
            }

            state = STATE_RUNNING;
        }
    }

    /**
     * Taking the instance monitor keeps the flush from interleaving with an entry write in
     * progress on the worker thread.
     */
    public void sync() throws MessageLogException, IOException
    {
        synchronized(CONTROLLER_LOCK)
        {
            switch (state)
            {
                case STATE_STOPPED:
                    throw new MessageLogException("  *** WARNING: Cannot sync the Log Writer because the Log Writer Thread is stopped.");

                case STATE_RUNNING:
                case STATE_SUSPENDED:
                    synchronized(this)
                    {
                        if (wtr != null) {
                            wtr.flushAndSync();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Counts only successful writes; failed attempts that are retried are not counted.
     */
    public long getNumWrites()
    {
        synchronized(this) {
            return numWrites;
        }
    }

    public void resetNumWrites()
    {
        synchronized(this) {
            numWrites = 0;
        }
    }

    /**
     * Drops entries from the queue head without writing them; refused while running so the worker
     * cannot be mid-write on the entry being removed.
     */
    public int tossQueueEntries(int numToRemove) throws MessageLogException
    {
        int actNumRemoved = 0;

        synchronized(CONTROLLER_LOCK)
        {
            if (state == STATE_RUNNING)
            {
                throw new MessageLogException("  *** WARNING: Cannot toss queue entries while the Log Writer Thread is running. You must first SUSPEND or STOP it.");
            }

            synchronized(wq)
            {
                // A negative count clears the whole queue and returns its former size.
                if (numToRemove < 0)
                {
                    actNumRemoved = wq.size();
                    wq.clear();
                }
                else
                {
                    // Stops early when the queue empties, so asking for 5 with 3 queued removes 3
                    // and returns 3.
                    while (!wq.isEmpty() && (numToRemove > 0))
                    {
                        wq.removeFirst();

                        --numToRemove;
                        ++actNumRemoved;
                    }
                }
            }
        }

        return actNumRemoved;
    }

    public boolean isStopped()
    {
        synchronized(CONTROLLER_LOCK) {
            return (state == STATE_STOPPED);
        }
    }

    public boolean isRunning()
    {
        synchronized(CONTROLLER_LOCK) {
            return (state == STATE_RUNNING);
        }
    }

    public boolean isSuspended()
    {
        synchronized(CONTROLLER_LOCK) {
            return (state == STATE_SUSPENDED);
        }
    }

    /**
     * Worker loop: park while suspended, exit on stop, peek the queue head, translate its request
     * ID, write it, then remove it; an empty queue is polled every 50 ms.
     */
    public void run()
    {
        int retryCounter;

        // Setting the state here is what releases start() from its polling loop.
        synchronized(this)
        {
            state = STATE_RUNNING;
            retryCounter = 0;
        }

        try
        {
            while (true)
            {

                try
                {
                    MessageLogEntry ent;
                    String type;
                    String oldEntId;   // Entry ID as it appears in the source log
                    String newEntId;   // Entry ID as it appears in the destination log
                    String oldReqId;   // Request ID as it appears in the source log
                    String newReqId;   // Request ID as it appears in the destination log
                    String reqId;
                    Map props;
                    byte[] data;

                    synchronized(this)
                    {
                        // A loop rather than a single wait so a wakeup that leaves the flag set
                        // parks again; each resume also resets the consecutive-failure count.
                        while (wtrSuspended)
                        {
                            wait();
                            retryCounter = 0;
                        }

                        if (stopNow) return;
                    }

                    ent = null;

                    // Peeks without removing, so an entry whose write fails stays at the head and
                    // is retried on the next pass.
                    synchronized (wq)
                    {
                        if (!wq.isEmpty()) {
                            ent = (MessageLogEntry)wq.getFirst();
                        }
                    }

                    if (ent != null)
                    {
                        // To enforce strict ordering (of not only the entries, but
                        // also their associated request IDs) the writer
                        // synchronizes the entire operation - both the reading of the
                        // "pre-translation", request ID (from the source log), and
                        // the insertion of the actual "post-translation" request ID
                        // (into the message entry's properties) and the write
                        // operation itself

                        synchronized(this)
                        {
                            type = ent.getType();
                            props = ent.getProps();
                            data = ent.getData();

                            // A response's source request ID is swapped for the destination ID
                            // recorded when its request was written, and the mapping is removed;
                            // for example, request A17 written as B5 leaves A17→B5, the response
                            // naming A17 is written naming B5, and a second response naming A17
                            // then finds no mapping and keeps A17.
                            if (ent.isResponse())
                            {
                                oldReqId = (String) props.get("ap:requestID");
                                if (oldReqId != null)
                                {
                                    newReqId = (String) reqIdMap.remove(oldReqId);
                                    if (newReqId != null) {
                                        props.put("ap:requestID", newReqId);
                                    }
                                }
                            }

                            newEntId = null;

                            try
                            {
                                // numWrites and retryCounter change only on success; an
                                // IOException goes to the retry handler below without removing the
                                // entry.
                                newEntId = wtr.addEntry(type, props, data);
                                ++numWrites;
                            }
                            catch (IOException ioex)
                            {
                                //
                                // If writing the entry fails, print an error and
                                // try again; after MAX_RETRIES consecutive failures
                                // the writer suspends itself.
                                //

                                errWtr.println();
                                errWtr.println("  *** ERROR: Unexpected Log Writing Exception: " +
                                    ioex.getLocalizedMessage());
                                ioex.printStackTrace(errWtr);

                                // Once the limit is passed, the worker sets its own flag and
                                // state, so the next loop parks in wait() until resume() or
                                // stop().
                                if (++retryCounter > MAX_RETRIES)
                                {
                                    errWtr.println("  *** INFO: Message Log Writer has been SUSPENDED since it encountered " + MAX_RETRIES);
                                    errWtr.println("            consecutive Exceptions attempting to write to the log.");
                                    errWtr.println("            If you believe the problem has been corrected, you may try");
                                    errWtr.println("            to RESUME the reader to continue.");

                                    wtrSuspended = true;
                                    state = STATE_SUSPENDED;
                                }

                                // Try again - at worst, the writer will
                                // automatically suspend itself after MAX_RETRIES

                                continue;
                            }

                            // Once the write has succeeded, any cascading
                            // request IDs need to be maintained.
                            // A "request" will simply update the request ID map
                            // in order to be found later by the "response" (partner).

                            retryCounter = 0;

                            // Only requests without their own request ID property are recorded,
                            // keyed by their source entry ID.
                            if (ent.isRequest())
                            {
                                reqId = (String) props.get("ap:requestID");
                                if (reqId == null) {
                                    oldEntId = ent.getId();
                                    reqIdMap.put(oldEntId, newEntId);
                                }
                            }
                        }

                        // Removes the head only if it is still the entry just written, so a queue
                        // changed meanwhile does not lose a different entry.
                        synchronized(wq)
                        {
                            if (!wq.isEmpty() && (wq.getFirst() == ent)) {
                                wq.removeFirst();
                            }
                        }
                    }
                    else
                    {
                        // An InterruptedException from this sleep lands in the handler below and
                        // the loop continues, checking the flags again.
                        Thread.sleep(50L);
                    }
                }
                catch (InterruptedException iEx)
                {
                    // We got either an "interrupted" or "stopped"...
                }
            }
        }
        catch (Exception e) {
            // Very (very (very)) unexpected exception...
            throw (new MessageLogRuntimeException("  *** ERROR: Very unexpected Log Writing Exception: ", e));
        }
    }
}
