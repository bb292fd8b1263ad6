/*
 * Tests the export tool, the duplicate-fingerprint checker and fragment expiry against HSQL file
 * databases filled by TableSetExample.store. store and run open and close the message-log runtime
 * around each tool, so every tool works on a closed, committed database. A tool's output is
 * captured from System.out and compared with the expected text. After each test, stop shuts down
 * the runtime and the embedded database named by url.
 */
package com.raldevik.msglogdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableSetToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the URL of the last database created. stop uses it and skips the SQL shutdown while it
     * is still null.
     */
    private String url;

    /**
     * Fills a new database with a one-hour save time, then releases the runtime and shuts it down
     * so the tool opens the data on its own.
     */
    private IndexerLogBundleInfo store(String name) throws Exception {
        url = "jdbc:hsqldb:file:" + tmp.getRoot() + "/" + name;
        MessageLogRuntime mlr = TableSetExample.open(url);
        IndexerLogBundleInfo info = TableSetExample.store(mlr, 3600000L);
        MessageLogRuntime.releaseInstance(mlr);
        MessageLogRuntime.shutdown();
        return info;
    }

    /**
     * Runs the chosen tool's main with System.out captured as UTF-8 and restored in finally: the
     * export tool when export is true, otherwise the duplicate checker.
     */
    private String run(boolean export, String[] args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            if (export) {
                ExportAllMessagesFromDB.main(args);
            } else {
                CheckForDuplicateFingerprints.main(args);
            }
        } finally {
            System.setOut(out);
        }
        return buf.toString("UTF-8");
    }

    private String conn() {
        return "SA,,org.hsqldb.jdbc.JDBCDriver," + url;
    }

    /**
     * "shutdown" is the HSQL statement that closes the file database, so the next test starts
     * without it open.
     */
    @After
    public void stop() throws Exception {
        MessageLogRuntime.shutdown();
        if (url != null) {
            Connection c = DriverManager.getConnection(url, "SA", "");
            c.createStatement().execute("shutdown");
        }
    }

    @Test
    public void exportWalksEveryFragmentAndResumesFromTheStateFile() throws Exception {
        // The first fragment number equals the table set id, and the rotation in store adds ts +
        // 1, so export reports these two fragments in order.
        long ts = store("export").getDestId().longValue();
        String state = new File(tmp.getRoot(), "state").getPath();
        String first = run(true, new String[] {conn(), state});
        assertTrue(first, first.startsWith("dumping data for tableset=" + ts + " fragment=" + ts + ":..   done\n"
                                           + "dumping data for tableset=" + ts + " fragment=" + (ts + 1) + ":..   done\n"));
        // Two exchanges of two messages each give 4; the same total is expected after the second
        // run.
        String totals = "total messages processed for tableset " + ts + " across all runs is 4\n"
            + "total messages processed across all runs is  4\n";
        assertTrue(first, first.endsWith(totals));
        Properties p = new Properties();
        p.load(new FileInputStream(state));
        String saved = p.getProperty("" + ts);
        // The state entry is keyed by table set id and holds a number, the count 4, and the id of
        // the last message written (ts:m4).
        assertTrue(saved, saved.matches("\\d+,4," + ts + ":m4"));

        // A rerun with the same state file resumes after m4. It prints no progress dots, and the
        // saved entry stays unchanged.
        String second = run(true, new String[] {conn(), state});
        assertFalse(second, second.contains("."));
        assertTrue(second, second.endsWith(totals));
        p.load(new FileInputStream(state));
        assertEquals(saved, p.getProperty("" + ts));
    }

    @Test
    public void duplicateFingerprintsAreReportedWithTheirMessages() throws Exception {
        store("dups");
        // The second argument "true" asks the checker to print the duplicate messages, and it
        // echoes the setting as "dump messages=true".
        String out = run(false, new String[] {conn(), "true"});
        String request = "<a:getQuote xmlns:a=\"urn:t\"><a:symbol>ACME</a:symbol></a:getQuote>\n";
        // Both stored requests carry symbol ACME, so that fingerprint is counted twice and both
        // request bodies are printed.
        assertEquals("dump messages=true\n"
                     + "endpoint quotes, op= getQuote had fingerprint ACME 2 times\n"
                     + "dumping duplicate messages for op=getQuote and fp=ACME\n" + request + request, out);
    }

    @Test
    public void expireAndRotateDBRotatesAndDropsTheExpiredFragment() throws Exception {
        // The runtime stays open in this test so the fragment table and the message tables can be
        // queried after the rotation.
        url = "jdbc:hsqldb:file:" + tmp.getRoot() + "/expire";
        MessageLogRuntime mlr = TableSetExample.open(url);
        IndexerLogBundleInfo info = TableSetExample.store(mlr, 3600000L);
        long ts = info.getDestId().longValue();
        TableSetMetadata.RotationOptions opts = new TableSetMetadata.RotationOptions();
        // the indexer's next batch: keep 1 ms of data, rotate after 1 ms
        info.loadTableSetInfo(mlr, ts, 1, 1, opts);
        TableSetMetadata set = info.getTableSet();
        // With 1 ms retention and 1 ms rotation, the call returns a new active fragment ts + 2.
        TableSetFragment active = set.expireAndRotateDB(0, opts);
        assertEquals(ts + 2, active.getFragmentNumber());
        set.tryDropDeletedTables(false);
        // Fragment ts is gone after the drop; ts + 1 remains inactive ("f") and ts + 2 is active
        // ("t").
        assertEquals(ts + 1 + "=f;" + (ts + 2) + "=t;", fragments(mlr));
        assertFalse(mlr.testOnlyGetSQLExecutor().tableExists("AmbPt_mm_" + ts + "_" + ts));
        assertTrue(mlr.testOnlyGetSQLExecutor().tableExists("AmbPt_mm_" + ts + "_" + (ts + 2)));
        MessageLogRuntime.releaseInstance(mlr);
    }

    /**
     * Lists the fragments not marked deleted as "number=is_active;" in fragment-number order, then
     * releases the result.
     */
    private static String fragments(MessageLogRuntime mlr) throws Exception {
        StringBuffer sb = new StringBuffer();
        com.raldevik.datastore.broker.query.QueryResult qr = mlr.testOnlyGetSQLExecutor().runSelect(
            "select fragment_number, is_active from AmbPt_TableSetFragments where is_deleted = 'f' order by 1");
        while (qr.next()) {
            sb.append(qr.getLong(1)).append('=').append(qr.getString(2)).append(';');
        }
        qr.release();
        return sb.toString();
    }
}
