/*
 * Bounded in-memory ring buffer of log entries shared by writers and readers, with all pointer and
 * slot changes guarded by one lock object. Writers call logIt, logItWait or logAll, and readers
 * drain with readNext or the group reads, which null each slot they consume so queueEmpty can skip
 * cleared slots. openLog must run first, because the queue starts closed and the log and read
 * calls reject a closed queue; closeLog wakes waiting threads and discards the array. In no-loss
 * mode a full queue makes writers wait or fail, while otherwise a full queue drops entries and
 * counts them in a LostRecordMarker held at the writer slot for a reader to pick up.
 */
package com.raldevik.msglog.socketimpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Ring Buffer变种的阻塞队列
 */
public class MemQueue {
    /**
     * Default array length, used unless the system property read in the constructor is set.
     */
    static int MAX_QUEUE_SIZE = 5001;

    /**
     * Length of the ring array. A full no-loss queue holds queSizeInt - 1 entries, and a full
     * lossy queue holds queSizeInt - 2 plus a marker, so 5 slots give 4 or 3.
     */
    private int queSizeInt = MAX_QUEUE_SIZE;
    private Object[] theQueue;
    private final Object theQueueLock;
    /**
     * readPointer is the next slot to read and writePointer the next slot to write; both wrap to 0
     * at queSizeInt.
     */
    private int readPointer, writePointer;
    /**
     * Set by a reader before it waits, so writers know to call notifyAll after adding an entry.
     */
    private boolean waitingReader;
    /**
     * Set by interrupt to make a waiting reader throw; each lossy or no-loss write that gets the
     * lock clears it again.
     */
    private boolean interupted;
    /**
     * Starts true, so nothing can be logged or read until openLog allocates the array.
     */
    private boolean closed;
    /**
     * True makes a full queue block or refuse writers; false makes it drop entries and count them
     * in a LostRecordMarker.
     */
    private boolean noLoss;

    /**
     * Returned by toString and getName; the no-arg constructor and the shared instance keep this
     * default.
     */
    private String name = "SINGLETON";

    public MemQueue() {
        // A size taken from this property replaces the default; a non-numeric value makes parseInt
        // throw NumberFormatException.
        String _queSize = System.getProperty("RALDEVIK.MTO_LOGGING_QUESIZE");

        if (_queSize != null) {
            this.queSizeInt = Integer.parseInt(_queSize);
        }
        // The array is only allocated by openLog, so the queue stays closed until then.
        this.theQueue = null;
        theQueueLock = new Object();
        readPointer = writePointer = 0;

        interupted = false;
        closed = true;
    }

    public MemQueue(String name) {
        this();
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    private static MemQueue _instance = null;

    /**
     * Lazily creates the shared queue; the class-level lock makes concurrent first calls get the
     * same instance.
     */
    public static synchronized MemQueue instance() {
        if (null == _instance) {
            _instance = new MemQueue();
        }
        return _instance;
    }

    /**
     * interrupt wakes every waiter while this block still holds the lock, so by the time they run
     * closed is true: readers throw InterruptedException and writers blocked in logItWait throw
     * "Queue closed".
     */
    public void closeLog() {
        synchronized (theQueueLock) {
            interrupt();
            closed = true;
            theQueue = null;
        }
    }

    /**
     * Pending slots between the pointers, wrapped into range: with 5 slots, read 3 and write 1
     * give 1 - 3 + 5 = 3. A marker parked at the writer slot is not counted.
     */
    public int getCount() {
        int curCount = writePointer - readPointer;

        if (curCount < 0) {
            curCount += queSizeInt;
        }
        return (curCount);
    }

    public String getName() {
        return this.name;
    }

    /**
     * @return the queSizeInt
     */
    public int getQueueSize() {
        return queSizeInt;
    }

    /**
     * Opens a closed queue at the given size, or resizes an open one in place. Resizing keeps the
     * oldest entries that fit in qSize - 1 slots and drops the rest; 5 pending entries with qSize
     * 4 keep the first 3 and the message reports dropped items.
     */
    public void openLog(int qSize) {

        // A closed queue or an unchanged size needs no copy; openLog() allocates only when closed,
        // so an open queue of the same size is left as it is.
        if (closed || queSizeInt == qSize) {
            this.queSizeInt = qSize;
            openLog();
        } else {
            int curCount = getCount();
            String msg = "Changing Memory Logger queue size to " + qSize + " (was "
                    + queSizeInt + "). Queue " + getName()
                    + " currently has " + curCount + " items.";

            if (curCount > qSize - 1) {
                msg += " Some items were dropped.";
            }

            System.out.println(msg);

            synchronized (theQueueLock) {
                int count = 0;
                Object[] tmpQ = new Object[qSize];

                // Walks from the reader toward the writer, moving the oldest entries to the front
                // of the new array.
                while ((readPointer != writePointer)) {
                    if (count < qSize - 1) {
                        tmpQ[count++] = theQueue[readPointer];
                        readPointer = nextReadPosition();
                    } else {
                        break;
                    }
                }
                // Only when every entry was copied can a marker at the writer slot be carried
                // over; after a truncated copy the pointers differ and it is left behind.
                if (readPointer == writePointer && theQueue[writePointer] != null) {
                    // keep a LostRecordMarker held at the writer slot
                    tmpQ[count] = theQueue[writePointer];
                }
                // The copied entries now fill 0..count-1, so the reader restarts at 0 and the
                // writer sits just after them, on any kept LostRecordMarker.
                readPointer = 0;
                writePointer = count;
                queSizeInt = qSize;
                theQueue = tmpQ;
            }
        }
    }

    /**
     * Allocates a fresh array and resets the pointers and flags only when closed; on an open queue
     * it changes nothing.
     */
    public synchronized void openLog() {
        synchronized (theQueueLock) {
            if (closed) {
                theQueue = new Object[queSizeInt];
                readPointer = writePointer = 0;
                interupted = false;
                closed = false;
            }
        }
    }

    /**
     * Marks the queue interrupted and wakes all waiters; a reader in readNext then throws instead
     * of waiting again.
     */
    public void interrupt() {
        synchronized (theQueueLock) {
            interupted = true;
            theQueueLock.notifyAll();
        }
    }

    public synchronized boolean checkClosed() {
        return (closed);
    }

    public void setNoLoss(boolean noLoss) {
        this.noLoss = noLoss;
    }

    public boolean getNoLoss() {
        return (this.noLoss);
    }

    /**
     * With noLoss set and wait false the collection is added whole or not at all: the free room,
     * queSizeInt - 1 - getCount(), must cover c.size(), so 5 slots with 2 pending leave 2 and 3
     * entries return false. Otherwise entries are logged one by one, each is tried, and the result
     * is false if any add failed.
     */
    public boolean logAll(Collection c, boolean wait) throws Exception {
        if (closed) {
            throw new Exception("Queue closed");
        }

        // need to make sure that all of the entries in the queue get added
        if (noLoss && !wait) {
            // Holding the lock across the check and the adds keeps readers and other writers out,
            // so the room counted stays free; the nested lock taken in logItWait is reentrant.
            synchronized (theQueueLock) {
                if ((queSizeInt - 1 - getCount()) < c.size()) {
                    return false;
                }

                boolean succ = true;

                Iterator i = c.iterator();

                while (i.hasNext()) {
                    succ &= logIt(i.next(), wait);
                }

                if (!succ) {
                    System.err.println("Unexpected failure in adding collection");
                    throw new Exception("Unexpected failure in adding collection");
                }

                return succ;
            }
        }

        boolean succ = true;
        Iterator i = c.iterator();

        while (i.hasNext()) {
            succ &= logIt(i.next(), wait);
        }
        return succ;
    }

    public boolean logIt(Object entry) throws Exception {
        return logIt(entry, true);
    }

    /**
     * Adds one entry, delegating to logItWait in no-loss mode. In lossy mode a full queue returns
     * false when wait is false; when wait is true the entry is dropped and counted in a
     * LostRecordMarker, so the call never blocks and still returns true.
     */
    public boolean logIt(Object entry, boolean wait) throws Exception {
        if (closed) {
            throw new Exception("Queue closed");
        }

        if (null == entry) {
            throw new IllegalArgumentException("entry must not be null");
        }

        if (this.noLoss) {
            return logItWait(entry, wait);
        }

        synchronized (theQueueLock) {
            // Checked again under the lock because closeLog may have run after the unlocked check
            // at the top.
            if (closed) {
                throw new Exception("Queue closed");
            }
            // A write clears the interrupt flag, so an earlier interrupt no longer ends a later
            // reader's wait.
            interupted = false;

            // only add to the end if there is room in the queue,
            // keeping one spare slot for a LostRecordMarker

            if ((nextWritePosition() == readPointer)
                    || (nextWritePosition(2) == readPointer)) {
                // the queue is either full or full - buffer 
                // (required for placing LostRecordMarker)

                if (!wait) {
                    // Reached when full, meaning the reader is one or two slots past the writer:
                    // with 5 slots, read 0 and write 3, nextWritePosition(2) is 0, so 3 entries
                    // already fill the queue.
                    return false;
                }

                // The marker stays at writePointer without advancing it, so repeated overflows
                // update one marker, which a reader reaches once it catches up to the writer.
                if ((theQueue[writePointer] != null)
                        && theQueue[writePointer].getClass().isAssignableFrom(LostRecordMarker.class)) {
                    // records are already being lost: count one more
                    LostRecordMarker lrm = (LostRecordMarker) theQueue[writePointer];
                    lrm.incrLostCount();

                } else {
                    // A new marker starts at lostCount 1 and records the current queue length.
                    theQueue[writePointer] = new LostRecordMarker(queSizeInt);
                }

            } else {
                // the queue is not full yet

                if ((theQueue[writePointer] != null)
                        && theQueue[writePointer].getClass().isAssignableFrom(LostRecordMarker.class)) {
                    // keep the LostRecordMarker left by an earlier overflow
                    // and write the entry after it
                    writePointer = nextWritePosition();
                }
                // When a marker held the writer slot, the writer has stepped past it, so the
                // marker is read before this entry; the two-slot check above kept room for both.
                theQueue[writePointer] = entry;
                writePointer = nextWritePosition();
            }

            // Readers only wait after setting waitingReader, so the notify is skipped when none
            // has announced itself.
            if (waitingReader) {
                theQueueLock.notifyAll();
            }

            return true;
        }
    }

    public boolean logItWait(Object entry) throws Exception {
        return logItWait(entry, true);
    }

    /**
     * Loops while the slot after the writer is the reader, rechecking after each wake-up; reads in
     * no-loss mode notify after freeing slots. With wait false a full queue returns false, and a
     * close during the wait throws.
     */
    public boolean logItWait(Object entry, boolean wait) throws Exception {
        if (closed) {
            throw new Exception("Queue closed");
        }

        if (null == entry) {
            throw new IllegalArgumentException("entry must not be null");
        }

        synchronized (theQueueLock) {
            if (closed) {
                throw new Exception("Queue closed");
            }
            interupted = false;

            // only add to the end if:
            // 1. there is room in the queue

            while (nextWritePosition() == readPointer) {
                if (!wait) {
                    return false;
                }

                // the queue is full...wait
                theQueueLock.wait();

                if (closed) {
                    throw new Exception("Queue closed");
                }
            }

            theQueue[writePointer] = entry;
            writePointer = nextWritePosition();

            if (waitingReader) {
                theQueueLock.notifyAll();
            }
            return true;
        }
    }

    public Object readNext() throws InterruptedException {
        return readNext(true);
    }

    /**
     * Takes up to maxGroupCount entries without waiting. The array always has maxGroupCount slots
     * and unused ones stay null, so an empty queue yields an array of nulls.
     */
    public Object[] readNextGroup(int maxGroupCount) {
        Object[] returnedItems = new Object[maxGroupCount];

        synchronized (theQueueLock) {
            int i = 0;

            if (closed) {
                throw new RuntimeException("Queue closed");
            }
            while (!queueEmpty() && i < maxGroupCount) {
                returnedItems[i++] = theQueue[readPointer];
                theQueue[readPointer] = null;

                // Reading a marker parked at the writer slot leaves the pointers equal, which with
                // that slot now null again means empty.
                if (readPointer != writePointer) {
                    readPointer = nextReadPosition();
                }
            }
            // Wakes writers blocked in logItWait now that slots are free.
            if (noLoss) {
                theQueueLock.notifyAll();
            }
            return (returnedItems);
        }
    }

    /**
     * Same draining as readNextGroup, but the collection holds only the entries read and is empty
     * when nothing is pending.
     */
    public Collection readNextGroupAsCollection(int maxGroupCount) {
        Collection returnedItems = new ArrayList();

        synchronized (theQueueLock) {
            int i = 0;

            if (closed) {
                throw new RuntimeException("Queue closed");
            }
            while (!queueEmpty() && i < maxGroupCount) {
                returnedItems.add(theQueue[readPointer]);
                i++;
                theQueue[readPointer] = null;

                if (readPointer != writePointer) {
                    readPointer = nextReadPosition();
                }
            }

            if (noLoss) {
                theQueueLock.notifyAll();
            }

            return (returnedItems);
        }
    }

    /**
     * With wait true, blocks until an entry arrives or interrupt is called; with wait false an
     * empty queue returns null, the cleared slot at readPointer.
     */
    public Object readNext(boolean wait) throws InterruptedException {
        Object readItem;
        synchronized (theQueueLock) {
            if (closed) {
                throw new InterruptedException("Queue closed");
            }

            while (queueEmpty() && wait) {
                try {
                    waitingReader = true;
                    theQueueLock.wait();

                    if (interupted) {
                        throw new InterruptedException("Close called on Queue");
                    }
                } catch (InterruptedException ex) {
                    // A thread interrupt that does not come from interrupt() is absorbed and the
                    // loop waits again; only the queue's own flag ends the wait.
                    waitingReader = false;

                    if (interupted) {
                        throw new InterruptedException("Close called on Queue");
                    }
                }
            }
            readItem = theQueue[readPointer];
            theQueue[readPointer] = null;

            if (readPointer != writePointer) {
                readPointer = nextReadPosition();
            }

            if (noLoss) {
                theQueueLock.notifyAll();
            }

            return (readItem);
        }
    }

    // All calls to these 3 methods are synchronized by 
    // theQueueLock

    private int nextWritePosition() {
        if ((writePointer + 1) >= queSizeInt) {
            return 0;
        }
        return writePointer + 1;
    }

    // position nxtCount slots after the write pointer, wrapping around
    private int nextWritePosition(int nxtCount) {
        // Wraps by subtracting the length, which holds for nxtCount up to queSizeInt: 5 slots,
        // writer 4 and count 2 give 1.
        if ((writePointer + nxtCount) >= queSizeInt) {
            return writePointer + nxtCount - queSizeInt;
        }
        return writePointer + nxtCount;
    }

    private int nextReadPosition() {
        if ((readPointer + 1) >= queSizeInt) {
            return 0;
        }
        return readPointer + 1;
    }

    /**
     * Skips slots already cleared by a read, moving readPointer forward. The queue counts as empty
     * only when the reader meets the writer and that slot is null, so a marker parked at the
     * writer slot still counts as pending.
     */
    private boolean queueEmpty() {
        while (readPointer != writePointer) {
            if (theQueue[readPointer] != null) {
                return (false);
            }
            readPointer = nextReadPosition();
        }
        return (theQueue[readPointer] == null);
    }

    /**
     * Takes the place of dropped entries in the queue; lostCount starts at 1 for the first drop,
     * and queueSize is the queue length when the marker was made.
     */
    public static class LostRecordMarker {
        public LostRecordMarker(int qSize) {
            this.queueSize = qSize;
        }

        private int lostCount = 1;
        private int queueSize;

        public int getLostCount() {
            return (lostCount);
        }

        public void incrLostCount() {
            lostCount++;
        }

        public int getQueueSize() {
            return (queueSize);
        }
    }

    /**
     * Queue entry naming a host and port; toString joins them as host:port.
     */
    public static class IncompatibilityMarker {
        public IncompatibilityMarker(String aHost, int aPort) {
            this.hostName = aHost;
            this.port = aPort;
        }

        private String hostName = "";
        private int port = -1;

        public String getHostName() {
            return (this.hostName);
        }

        public int getPort() {
            return (this.port);
        }

        @Override
        public String toString() {
            return (this.hostName + ":" + Integer.toString(this.port));
        }
    }
}
