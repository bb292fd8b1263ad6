/*
 * Exercises ShortTermMessagePersistence on an HSQLDB file database in a new temporary folder for
 * each test. The store is opened with a 1000-row DISCARD_OLDEST throttle and a one-minute global
 * measurement interval, and it is closed after each test. The tests cover request/response pairing
 * and the pruning of unpaired entries, the exchange registry's detection-mode marking and expiry,
 * paged measurement reads with acknowledgement, and throttling that raises the interval before
 * refusing rows. ShortTermStoreExample supplies the sample entries, exchanges and measurements.
 */
package com.raldevik.monitorgroupdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldevik.datastore.store.dbms.DBMSConfig;
import com.raldevik.measurement.types.IMeasurementSet;
import com.raldevik.measurement.types.impl.MeasurementTransfer;
import com.raldevik.msglog.MessageLogEntry;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShortTermMessagePersistenceTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private DBMSConfig config;
    private ShortTermMessagePersistence stm;

    @Before
    public void open() {
        config = new DBMSConfig(905, "jdbc:hsqldb:file:" + dir.getRoot().getAbsolutePath());
        stm = new ShortTermMessagePersistence(config, "mg", new STMService());
        stm.configureBackupThrottling(1000, ShortTermMessagePersistence.DISCARD_OLDEST);
        stm.updateGlobalMeasurementInterval(60000);
    }

    @After
    public void close() {
        stm.close();
    }

    @Test
    public void halvesOfAnExchangeMeetOnceAndALoneRequestIsPruned() {
        // A lone REQUEST yields null. The RESPONSE with the same ap:requestID hands back the
        // stored REQUEST, after which getLogEntry finds nothing for r1.
        assertNull(stm.storeLogEntry(ShortTermStoreExample.entry("REQUEST", "r1", "<q/>")));
        MessageLogEntry req = stm.storeLogEntry(ShortTermStoreExample.entry("RESPONSE", "r1", "<a/>"));
        assertEquals("REQUEST", req.getType());
        assertEquals("r1", req.getProps().get("ap:requestID"));
        assertEquals("<q/>", new String(req.getData()));
        assertNull(stm.getLogEntry("r1"));

        stm.storeLogEntry(ShortTermStoreExample.entry("REQUEST", "r2", "<q/>"));
        // The REQUEST for r2 has no partner, so pruning at the current time removes it. Its two
        // properties, ap:requestID and ap:operation, make propCount 2.
        ShortTermMessagePersistence.PruneCount pc = stm.pruneLogEntries(new Date());
        assertEquals(1, pc.requestCount);
        assertEquals(0, pc.responseCount);
        assertEquals(2, pc.propCount);
        assertNull(stm.getLogEntry("r2"));
    }

    @Test
    public void serverExchangeIsMarkedOnFirstReadAndExpiredOnesArePruned() {
        long now = System.currentTimeMillis();
        // The time to live of x1 is a second in the past and that of x2 a minute ahead, so pruning
        // at now removes only x1.
        stm.storeExchange(ShortTermStoreExample.exchange("x1", "server", now - 1000));
        stm.storeExchange(ShortTermStoreExample.exchange("x2", "client", now + 60000));
        assertTrue(stm.isExchangeThere("x1"));
        assertFalse(stm.isExchangeThere("x3"));
        assertEquals("server", stm.getExchange("x1").getDetectionMode());
        // The second read of a server exchange reports serverResend, whereas a client exchange
        // keeps its mode.
        assertEquals("serverResend", stm.getExchange("x1").getDetectionMode());
        assertEquals("client", stm.getExchange("x2").getDetectionMode());
        stm.pruneExchangeEntries(new Date(now));
        assertFalse(stm.isExchangeThere("x1"));
        assertTrue(stm.isExchangeThere("x2"));
    }

    @Test
    public void measurementsArePagedAndAcknowledged() {
        assertEquals(3, stm.storeMeasurements(ShortTermStoreExample.measurements(3)).size());
        IMeasurementSet page = stm.getMeasurements(0, 0, false, 2);
        assertEquals(2, page.getMeasurements().size());
        assertTrue(page.getHaveMore());
        long last = ((MeasurementTransfer) page.getMeasurements().get(1)).getRecordingTime();

        // asking again without acknowledging resends the same page
        assertEquals(2, stm.getMeasurements(0, 0, false, 2).getMeasurements().size());

        // Passing the second measurement's recording time as both bounds, with the flag true,
        // returns what follows it: the third measurement, with haveMore false.
        page = stm.getMeasurements(last, last, true, 2);
        assertEquals(1, page.getMeasurements().size());
        assertFalse(page.getHaveMore());
        MeasurementTransfer mt = (MeasurementTransfer) page.getMeasurements().get(0);
        assertEquals("getQuote", mt.getSegmentationMap().get(ShortTermMessagePersistence.OPERATION_SEGMENT));
        assertEquals("endpoint", mt.getSourceType().toString());
        long lastOne = mt.getRecordingTime();
        // Once the last measurement is passed back, nothing remains and the result is null rather
        // than an empty set.
        assertNull(stm.getMeasurements(lastOne, lastOne, true, 2));
    }

    @Test
    public void throttlingRaisesTheIntervalThenRefusesNewRows() {
        long check = ShortTermMessagePersistence.CHECK_INTERVAL;
        // CHECK_INTERVAL is static and shared by all instances, so it is zeroed only inside try
        // and restored in finally.
        ShortTermMessagePersistence.CHECK_INTERVAL = 0;
        try {
            stm.configureBackupThrottling(4, ShortTermMessagePersistence.DISCARD_NEWEST);
            assertEquals(0, stm.checkMeasurementInterval());  // creates the group's record
            assertEquals(3, stm.storeMeasurements(ShortTermStoreExample.measurements(3)).size());
            // Both rows are stored although the table now holds 5 rows against a limit of 4.
            // getLastRowCount gives 3, the count taken before this store.
            assertEquals(2, stm.storeMeasurements(ShortTermStoreExample.measurements(2)).size());
            assertEquals(3, stm.getLastRowCount());
            assertEquals(10 * 60000, stm.checkMeasurementInterval());  // 5 rows of 4: 5 -> 10 minutes
            // With the limit exceeded, DISCARD_NEWEST refuses this store and returns null; the
            // count taken beforehand was 5.
            assertNull(stm.storeMeasurements(ShortTermStoreExample.measurements(1)));
            assertEquals(5, stm.getLastRowCount());
        } finally {
            ShortTermMessagePersistence.CHECK_INTERVAL = check;
        }
    }
}
