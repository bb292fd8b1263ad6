/*
 * Runs MessageLogRuntime's tracking operations against a new HSQL file database per test:
 * transaction start and end records with their completions, triggers, missing-message checks,
 * summaries, cleaning and dead destinations, and leases with table locks. open creates the
 * database in a temporary folder with one pooled connection and keeps the runtime and its
 * SQLExecutor in fields for the test. close releases the runtime and shuts down after each test.
 * rows and agg turn query results into compact strings so each check compares a single line.
 */
package com.raldevik.msglogdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.cdo.impl.summary.AggregateBase;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLGeneratorDeleteStmt;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.types.query.impl.GECriterion;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.msglogdb.types.ITxnAggregationControl;
import com.raldevik.svrcore.types.setupdata.impl.DatabaseConnection;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.msglog.PropertyNotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageLogRuntimeTrackingTest {

    private static final String DEST = "{urn:t}svc";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both set by open; mlr stays null if open was not reached, which close checks.
     */
    private MessageLogRuntime mlr;
    private SQLExecutor e;

    private void open(String name) throws Exception {
        DatabaseConnection c = new DatabaseConnection();
        c.setDriver(DatabaseConnection.HSQL_DRIVER);
        c.setConnection("jdbc:hsqldb:file:" + tmp.newFolder(name).getPath() + "/db");
        c.setUser("SA");
        c.setPassword("");
        MessageLogRuntime.setPoolSize(c, 1);
        MessageLogRuntime.setShutdownEmbeddedOnClose(true);
        mlr = MessageLogRuntime.getInstance(c);
        e = mlr.testOnlyGetSQLExecutor();
    }

    @After
    public void close() {
        if (mlr != null) {
            MessageLogRuntime.releaseInstance(mlr);
        }
        MessageLogRuntime.shutdown();
    }

    private String rows(String sql) {
        StringBuffer sb = new StringBuffer();
        QueryResult qr = e.runSelect(sql);
        while (qr.next()) {
            // Columns are comma-joined and each row ends with ';', so an empty result is "".
            for (int i = 1; i <= qr.getColumnCount(); i++) {
                sb.append(i > 1 ? "," : "").append(qr.getString(i));
            }
            sb.append(';');
        }
        qr.release();
        return sb.toString();
    }

    /**
     * A null list renders as "", which the start-aggregate checks rely on.
     */
    private static String agg(List recs) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; recs != null && i < recs.size(); i++) {
            MessageLogRuntime.AggRecord a = (MessageLogRuntime.AggRecord) recs.get(i);
            sb.append(a.txid).append(',').append(a.window).append(',').append(a.ep).append(',').append(a.count)
              .append(',').append(a.min).append(',').append(a.max).append(',').append(a.maxtimestamp).append(';');
        }
        return sb.toString();
    }

    /**
     * Every record shares endpoint "ep", transaction "tx1" and interaction "i-" plus the key.
     */
    private void startOrEnd(String key, long time, boolean isStart, long ttl) {
        mlr.insertStartOrEndRecord("ep", "tx1", "i-" + key, key, time, 500, isStart, false, "cons", "ip", new Long(ttl));
    }

    @Test
    public void transactionStartsEndsAndCompletions() throws Exception {
        open("tx");
        // k1 starts at 1000 and ends at 1300, a 300 ms duration; k2 starts at 1200 with a ttl of 1
        // and never ends.
        startOrEnd("k1", 1000, true, Long.MAX_VALUE);
        startOrEnd("k2", 1200, true, 1);
        startOrEnd("k1", 1300, false, Long.MAX_VALUE);
        mlr.commit();

        assertTrue(mlr.createCompletionsTable(10));
        // One completion, k1, with min and max 300.0 = 1300 - 1000 and latest time 1300.
        assertEquals("tx1,1000,ep,1,300.0,300.0,1300;",
                     agg(mlr.completeQueryResultToAggRec(mlr.getCompletedTransactionAggregatesFromCompletions(), 10)));
        // Start aggregates from the completions count k1's start at 1000, with no duration values.
        assertEquals("tx1,1000,ep,1,null,null,1000;",
                     agg(mlr.startQueryResultToAggRec(mlr.getStartTransactionAggregatesFromCompletions(), 10)));
        // Building completions removed the matched end, leaving only k2's start, still unreported.
        assertEquals("", rows("select keyValue from AmbPt_EndMessage"));
        assertEquals("k2,0;", rows("select keyValue, reported from AmbPt_StartMessage"));

        // getStartAggregates reports the open k2 (1200) and marks it reported, so the next call
        // returns null.
        assertEquals("tx1,1000,ep,1,null,null,1200;", agg(mlr.startQueryResultToAggRec(mlr.getStartAggregates(0), 10)));
        assertEquals("k2,1;", rows("select keyValue, reported from AmbPt_StartMessage"));
        assertNull(mlr.startQueryResultToAggRec(mlr.getStartAggregates(0), 10));

        // Only k2 remains, and its ttl of 1 makes it the one expired row.
        assertEquals(1, mlr.deleteExpiredStartAndEndRecord());
        assertEquals("", rows("select keyValue from AmbPt_StartMessage"));
    }

    private void trigger(String intId, long time) {
        // Every trigger shares transaction tx1, condition "slow", endpoint "ep", phase "request"
        // and monitor "mon".
        mlr.insertTriggerRecord("tx1", "slow", intId, "ep", "request", time, "mon", 1);
    }

    @Test
    public void triggersAreGroupedAggregatedAndDeleted() throws Exception {
        open("trig");
        trigger("i1", 1000);
        trigger("i2", 1004);
        trigger("i3", 1009);
        trigger("i4", 1030);
        assertEquals(4, mlr.getCurrentTriggerCount());
        // The stats map counts inserts per table.
        assertEquals(new Integer(4), mlr.getStats().get("AmbPt_Triggers_insert"));

        HashMap groups = new HashMap();
        assertEquals(3, mlr.getTriggerGroups(mlr.getTriggers("mon", 1030, 100), groups));
        // Groups are keyed transaction_condition; with a 10 ms span, i2 (1004) and i3 (1009) fold
        // into i1 (1000) for a count of 3, while i4 (1030) is outside.
        List l = (List) mlr.aggregateTriggers(groups, 10, 3).get("tx1_slow");
        MessageLogRuntime.TriggerRecord t = (MessageLogRuntime.TriggerRecord) l.get(0);
        assertEquals(1, l.size());
        assertEquals("i1,1000,3,[i2, i3]", t.interactionId + "," + t.arriveTime + "," + t.count + "," + t.interactionIds);

        MessageLogRuntime.TriggerSet set = new MessageLogRuntime.TriggerSet();
        set.transactionId = "tx1";
        set.conditionName = "slow";
        set.interactionIds = Arrays.asList(new String[] {"i1", "i2"});
        HashMap del = new HashMap();
        del.put("tx1_slow", set);
        assertEquals(2, mlr.deleteTriggers(del));
        // Of the remaining i3 (1009) and i4 (1030), only i3 is older than 1020.
        assertEquals(1, mlr.deleteExpiredTriggers(1020));
        assertEquals(1, mlr.getCurrentTriggerCount());
        assertEquals("i4,1030;", rows("select interactionId, time from AmbPt_Triggers"));
    }

    private void mmc(boolean isStart, String key, long time, long computeTimeout) {
        // A negative compute timeout versus a 60000 one decides whether an unmatched start becomes
        // a trigger.
        mlr.insertMMCRecord(isStart, "ep", "tx1", "i-" + key, "missing", computeTimeout, 500, key, time, "mon", "request");
    }

    @Test
    public void missingMessagesBecomeTriggers() throws Exception {
        open("mmc");
        // Transaction, condition and key are joined with ':'; an empty key gives no key.
        assertEquals("tx1:missing:k", mlr.generateMMCKey("tx1", "missing", "k"));
        assertNull(mlr.generateMMCKey("tx1", "missing", ""));
        // k1 has start and end, k2 only a start with negative timeout, k3 only a start with 60000,
        // k4 only an end.
        mmc(true, "k1", 1000, -1000);
        mmc(false, "k1", 1200, 60000);
        mmc(true, "k2", 1000, -1000);
        mmc(true, "k3", 1000, 60000);
        mmc(false, "k4", 1000, -1000);
        mlr.commit();

        // Only k2 becomes a trigger, keeping its interaction, time, phase and monitor; k1's
        // matched records and k4's lone end are removed, and k3 stays pending.
        assertEquals(1, mlr.getMissingMessages());
        assertEquals("tx1,missing,i-k2,ep,request,1000,mon;",
                     rows("select transactionid, conditionName, interactionId, endpoint, phase, time, monitorId from AmbPt_Triggers"));
        assertEquals("k3;", rows("select keyValue from AmbPt_mmc_start"));
        assertEquals("", rows("select keyValue from AmbPt_mmc_target"));
    }

    private static String summaries(Object result) {
        StringBuffer sb = new StringBuffer();
        List l = (List) result;
        for (int i = 0; i < l.size(); i++) {
            // Each result line shows the descriptor's timestamp and window plus its first request
            // property's name, value and count.
            LogRecordDescriptorImpl md = (LogRecordDescriptorImpl) l.get(i);
            PropertyInstance pi = (PropertyInstance) md.getRequestProperties().get(0);
            sb.append(md.getTimestamp()).append(',').append(md.getTimeWindow()).append(',').append(pi.getName())
              .append(',').append(pi.getValue()).append(',').append(pi.getCount()).append(';');
        }
        return sb.toString();
    }

    private void summary(String name, double value, long time) {
        // Two samples 10 ms apart with values v and v + 2 give an average of v + 1 and a count of
        // 2, e.g. 2 gives 3.0.
        AggregateBase a = new AggregateBase("avg", 60000);
        a.add(time, value, new LogEntryId(time, 1));
        a.add(time + 10, value + 2, new LogEntryId(time + 10, 2));
        mlr.insertSummary(200000, DEST, "message", name, a.compute(), "agent1", 60000, null);
    }

    @Test
    public void summariesAreStoredQueriedAndCleaned() throws Exception {
        open("sum");
        mlr.addProperties(DEST, PropertyManager.create("examples/propertyDefs.xml", DEST));
        mlr.setIsTest(true);
        mlr.setTestDestName(DEST);
        summary("avgPrice", 2, 1000);
        // Times 1000 and 61000 come back stamped 60000 and 120000.
        summary("avgPrice", 10, 61000);
        // No definition exists for noSuchAggregate; it is still stored, but querying it throws.
        summary("noSuchAggregate", 1, 1000);
        mlr.commit();

        // A count of at least 2 matches both avgPrice summaries.
        GECriterion count = new GECriterion(DEST + ".message.avgPrice.cnt", new Long(2));
        assertEquals("60000,60000,avgPrice,3.0,2;120000,60000,avgPrice,11.0,2;",
                     summaries(mlr.getSummaryRecords(count, false, "agent1", 0)));
        try {
            mlr.getSummaryRecords(new GECriterion(DEST + ".message.noSuchAggregate.cnt", new Long(2)), false, "agent1", 0);
            fail();
        } catch (PropertyNotFoundException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().indexOf("noSuchAggregate") >= 0);
        }

        // The 60000 record is removed and the 120000 one kept.
        mlr.cleanSummary(DEST, "message", "avgPrice", 100000, 0);
        assertEquals("120000,60000,avgPrice,11.0,2;", summaries(mlr.getSummaryRecords(count, false, "agent1", 0)));
        // The remaining avgPrice summary goes, while noSuchAggregate stays until
        // removeAllSummaryData.
        mlr.cleanSummaries(DEST, 86400000L + 130000);
        assertEquals("", summaries(mlr.getSummaryRecords(count, false, "agent1", 0)));
        assertEquals("noSuchAggregate;", rows("select name from AmbPt_summaries"));
        mlr.removeAllSummaryData(DEST);
        assertEquals("", rows("select name from AmbPt_summaries"));

        ITxnAggregationControl ctl = mlr.getAggregationControl();
        // A new database starts at 0, 0 and no owning agent; the update then round-trips all three
        // values.
        assertEquals("0,0,null", ctl.getLastAggregatedTime() + "," + ctl.getLastCheckedTime() + "," + ctl.getOwningAgent());
        ctl.setLastAggregatedTime(5000);
        ctl.setLastCheckedTime(6000);
        ctl.setOwningAgent("agent1");
        mlr.updateAggregationControl(ctl);
        ctl = mlr.getAggregationControl();
        assertEquals("5000,6000,agent1", ctl.getLastAggregatedTime() + "," + ctl.getLastCheckedTime() + "," + ctl.getOwningAgent());
    }

    private void metadata(long destId, String dest, long time) {
        // Writes metadata rows directly, with address "msg" plus the time.
        e.executeUpdate("insert into AmbPt_log_metadata (bundletime, inserttime, endpoint, operation, phase, recordtype,"
                        + " dest_id, destination_name, time, log_address) values (0, 0, 'ep', 'op', 'request', 'message', " + destId
                        + ", '" + dest + "', " + time + ", 'msg" + time + "')");
    }

    @Test
    public void cleaningAndDeadDestinations() throws Exception {
        open("clean");
        // d1 has rows at 1000 and 3000, d2 at 2000.
        metadata(1, "d1", 1000);
        metadata(1, "d1", 3000);
        metadata(2, "d2", 2000);
        assertEquals(2000, mlr.getOldestMsgTSInDBUsingDestName("d2"));
        // "ANY" takes the oldest over every destination, 1000.
        assertEquals(1000, mlr.getOldestMsgTSInDBUsingDestName("ANY"));
        assertEquals(1000, mlr.getOldestMsgTSInDBUsingDestName(Arrays.asList(new String[] {"d1", "d2"})));
        assertEquals(2000, mlr.getOldestMsgTSInDBFromDestId(Arrays.asList(new Long[] {new Long(2)})));

        SQLGeneratorFromEntry mm = new SQLGeneratorFromEntry("AmbPt_log_metadata", null);
        // 905 is the value getDBMSType reports for this database in the lease test; deleting d1
        // rows before 2500 drops its 1000 row, leaving d2's 2000 as oldest.
        e.executeUpdate(new SQLGeneratorDeleteStmt(mm, mlr.generateCleanPredicate("d1", "time", 2500, 0)).toSQL(905));
        assertEquals(2000, mlr.getOldestMsgTSInDBUsingDestName("ANY"));
        // For "ANY" the same cutoff also drops d2's 2000 row, leaving only d1's 3000.
        e.executeUpdate(new SQLGeneratorDeleteStmt(mm, mlr.generateCleanPredicate("ANY", "time", 2500, 0)).toSQL(905));
        assertEquals(3000, mlr.getOldestMsgTSInDBUsingDestName("ANY"));

        mlr.addToDeadDestinations("agent1", "d1", 5000, new LogEntryId(5000, 3), 0);
        // A second entry for the same agent and destination replaces the first, so one row holds
        // 7000, its entry id and 1.
        mlr.addToDeadDestinations("agent1", "d1", 7000, new LogEntryId(7000, 4), 1);
        List dead = mlr.getDeletedDestinations("agent1");
        Object[] row = (Object[]) dead.get(0);
        assertEquals(1, dead.size());
        assertEquals("d1,7000," + new LogEntryId(7000, 4) + ",1", row[0] + "," + row[1] + "," + row[2] + "," + row[3]);
        mlr.removeFromDeadDestinations("d1", "agent1");
        assertTrue(mlr.getDeletedDestinations("agent1").isEmpty());

        e.executeUpdate("insert into AmbPt_indexer_bundle_info (dest_id, destination_name) values (7, 'd7')");
        e.executeUpdate("insert into AmbPt_prop_defs (destination_name, recordtype, prop_number) values ('d7', 'message', 1)");
        // Removing id 7 deletes its bundle row by id and its property definitions by destination
        // name d7.
        mlr.removeDest(7, false);
        assertEquals("", rows("select dest_id from AmbPt_indexer_bundle_info"));
        assertEquals("", rows("select destination_name from AmbPt_prop_defs"));
    }

    @Test
    public void leasesAndLocksOnTheEmbeddedDatabase() throws Exception {
        open("lease");
        assertEquals(905, mlr.getDBMSType());
        // Obtaining and renewing both return 0 here, and the release leaves no row behind.
        assertEquals(0, mlr.obtainDBLease("clean", "me", "http://me", 30000, 10));
        assertEquals(0, mlr.renewDBLease("clean", "me", "http://me", 30000, 10, 3));
        mlr.releaseDBLease("clean", "me", 0);
        assertEquals("", rows("select name from AmbPt_DBAccessControl"));
        assertTrue(mlr.lockTable("AmbPt_Triggers"));
        mlr.insertTriggerRecord("tx1", "slow", "i1", "ep", "request", 1000, "mon", 1);
        mlr.insertTriggerRecord("tx1", "slow", "i2", "ep", "request", 1000, "mon", 1);
        // With 10.0 both inserted rows are counted.
        assertEquals(2, mlr.sampledCount("AmbPt_Triggers", "transactionid", 10.0));
    }
}
