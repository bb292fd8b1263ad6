/*
 * Runs ShortTermMessagePersistence through four scenarios on a freshly emptied HSQLDB file
 * database and prints each result. The scenarios are pairing a REQUEST with its RESPONSE and
 * pruning a lone request, storing and pruning exchanges, paging measurements with acknowledgement,
 * and backup throttling on a second store limited to four rows. The first store is closed before
 * the second one opens on the same config. The static helpers deleteAll, entry, exchange and
 * measurements also build the fixtures for ShortTermMessagePersistenceTest in the same package.
 */
package com.raldevik.monitorgroupdb;

import com.raldevik.cdo.EnumManagedObjectType;
import com.raldevik.datastore.store.dbms.DBMSConfig;
import com.raldevik.measurement.IMeasurement;
import com.raldevik.measurement.types.IMeasurementSet;
import com.raldevik.measurement.types.impl.MeasurementTransfer;
import com.raldevik.monitorgroupdb.types.impl.MTOMsgExchange;
import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.socketimpl.SocketLogEntry;
import com.raldevik.util.TypedList;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Does the monitor-group server's part: opens the short-term store of a group on an HSQLDB file
 * database with an STMService, runs each job on a few items, and closes it.
 * Argument: the folder of the databases (default target/stm-example).
 */
public class ShortTermStoreExample {

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/stm-example");
        deleteAll(dir);  // each run starts on empty databases
        DBMSConfig config = new DBMSConfig(905, "jdbc:hsqldb:file:" + dir.getAbsolutePath());
        ShortTermMessagePersistence stm = new ShortTermMessagePersistence(config, "mg1", new STMService());
        stm.configureBackupThrottling(1000, ShortTermMessagePersistence.DISCARD_OLDEST);
        stm.updateGlobalMeasurementInterval(60000);

        System.out.println("-- 1. request/response rendezvous");
        System.out.println("store REQUEST  -> " + stm.storeLogEntry(entry("REQUEST", "r1", "<getQuote/>")));
        MessageLogEntry partner = stm.storeLogEntry(entry("RESPONSE", "r1", "<getQuoteResponse/>"));
        // partner is the earlier REQUEST handed back by storing the RESPONSE. Its payload is plain
        // ASCII, so decoding it as ISO-8859-1 gives back the text that was written.
        System.out.println("store RESPONSE -> " + partner.getType() + " id=" + partner.getId() + " props=" + partner.getProps()
                           + " data=" + new String(partner.getData(), "ISO-8859-1"));
        // Prints null, because the pair was already handed back, as the test asserts.
        System.out.println("getLogEntry    -> " + stm.getLogEntry("r1"));
        stm.storeLogEntry(entry("REQUEST", "r2", "<lonely/>"));
        ShortTermMessagePersistence.PruneCount pc = stm.pruneLogEntries(new Date());
        System.out.println("prune          -> requestCount " + pc.requestCount + ", responseCount " + pc.responseCount
                           + ", propCount " + pc.propCount);

        System.out.println("-- 2. exchange registry");
        stm.storeExchange(exchange("x1", "server", System.currentTimeMillis() - 1000));
        // x2 lives an hour ahead, so only x1, which expired a second ago, is removed by the prune
        // below.
        stm.storeExchange(exchange("x2", "client", System.currentTimeMillis() + 3600000));
        System.out.println("isExchangeThere x1 -> " + stm.isExchangeThere("x1") + ", x9 -> " + stm.isExchangeThere("x9"));
        System.out.println("getExchange x1 -> " + stm.getExchange("x1").getDetectionMode()
                           + ", again -> " + stm.getExchange("x1").getDetectionMode());
        stm.pruneExchangeEntries(new Date());
        System.out.println("after prune: x1 -> " + stm.isExchangeThere("x1") + ", x2 -> " + stm.isExchangeThere("x2"));

        System.out.println("-- 3. measurements");
        System.out.println("stored " + stm.storeMeasurements(measurements(3)).size());
        IMeasurementSet page = stm.getMeasurements(0, 0, false, 2);
        System.out.println("page 1 -> " + page.getMeasurements().size() + ", haveMore " + page.getHaveMore());
        long last = ((MeasurementTransfer) page.getMeasurements().get(1)).getRecordingTime();
        // Acknowledging up to the second measurement's recording time returns the one that
        // remains.
        page = stm.getMeasurements(last, last, true, 2);
        System.out.println("page 2 -> " + page.getMeasurements().size() + ", haveMore " + page.getHaveMore()
                           + ", segments " + ((MeasurementTransfer) page.getMeasurements().get(0)).getSegmentationMap());
        stm.close();

        System.out.println("-- 4. backup throttling (max 4 rows, DISCARD_NEWEST)");
        // Zeroed and not restored, since nothing runs after this section.
        ShortTermMessagePersistence.CHECK_INTERVAL = 0;
        ShortTermMessagePersistence small = new ShortTermMessagePersistence(config, "mgsmall", new STMService());
        small.configureBackupThrottling(4, ShortTermMessagePersistence.DISCARD_NEWEST);
        small.updateGlobalMeasurementInterval(60000);
        // Stores batches of 3, 2 and 1 measurements. A null result is printed as refused, and
        // getLastRowCount shows the rows counted before each store.
        for (int n = 3; n > 0; n--) {
            java.util.Collection stored = small.storeMeasurements(measurements(n));
            System.out.println("store " + n + " -> " + (stored == null ? "refused" : stored.size() + " stored")
                               + " (rows counted before: " + small.getLastRowCount() + ")");
        }
        small.close();
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file or a missing path, which ends the recursion there.
     */
    static void deleteAll(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            deleteAll(files[i]);
        f.delete();
    }

    /**
     * The entry id is the lower-cased type joined to the request id, so REQUEST and r1 give
     * request-r1. Every entry carries the same two properties.
     */
    static MessageLogEntry entry(String type, String requestId, String data) {
        Map props = new HashMap();
        props.put("ap:requestID", requestId);
        props.put("ap:operation", "getQuote");
        return new SocketLogEntry(type, type.toLowerCase() + "-" + requestId, props, data.getBytes());
    }

    /**
     * Callers pass timeToLive as an absolute time in milliseconds, which is compared with the
     * prune date; the request timestamp is always the current time.
     */
    static MTOMsgExchange exchange(String id, String mode, long timeToLive) {
        MTOMsgExchange x = new MTOMsgExchange();
        x.setInteractionID(id);
        x.setDetectionMode(mode);
        x.setMessageId("m-" + id);
        x.setDestinationURL("http://localhost/quote");
        x.setRequestTimestamp(System.currentTimeMillis());
        x.setTimeToLive(new Long(timeToLive));
        return x;
    }

    /**
     * Each measurement gets the sourceId endpoint-i and the value 10 times (i + 1), so they hold
     * 10, 20, 30 and so on. All of them share the getQuote operation segment that the test reads
     * back.
     */
    static TypedList measurements(int n) {
        TypedList list = new TypedList(IMeasurement.class);
        for (int i = 0; i < n; i++) {
            MeasurementTransfer mt = new MeasurementTransfer();
            mt.setInstrument("responseTime");
            mt.setSourceId("endpoint-" + i);
            mt.setSourceType(EnumManagedObjectType.getInstance("endpoint"));
            mt.setTimestamp(System.currentTimeMillis());
            mt.setTimeInterval(60000);
            mt.setValue1(10 * (i + 1));
            mt.setWeight(1);
            mt.addSegment(ShortTermMessagePersistence.OPERATION_SEGMENT, "getQuote");
            list.add(mt);
        }
        return list;
    }
}
