/*
 * Writes two request/response exchanges with their fingerprint properties into a file-based H2
 * database through MessageLogRuntime, then reads them back through MsglogDirectExecutor and prints
 * what each call returned. store fills the database and returns the log-address pairs that run
 * later asks for, so store must run before any executor is built. run takes one executor through
 * cursor, descriptor, record, fingerprint and query calls. main runs it three ways: on the real
 * URL, on a broken URL, and once with no fallback. A single call list is shared by the recording
 * fallback and cleared by print, so each printed list covers only the run just before it.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.msglog.IFetchLogRecordsResponse;
import com.raldevik.datastore.types.msglog.IFingerprintResult;
import com.raldevik.datastore.types.msglog.ILogRecordDescriptor;
import com.raldevik.datastore.types.msglog.ILogRecordDescriptors;
import com.raldevik.datastore.types.msglog.ILogRecordPair;
import com.raldevik.datastore.types.msglog.impl.FetchFingerPrintRecords;
import com.raldevik.datastore.types.msglog.impl.FetchLogRecordDescriptors;
import com.raldevik.datastore.types.msglog.impl.FetchLogRecords;
import com.raldevik.datastore.types.msglog.impl.Fingerprint;
import com.raldevik.datastore.types.msglog.impl.LogQuery;
import com.raldevik.datastore.types.msglog.impl.LogRecordPair;
import com.raldevik.datastore.types.msglog.impl.PropertyDef;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.datastore.types.query.impl.GTCriterion;
import com.raldevik.datastore.types.query.impl.Query;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.msglog.interfaces.IMsgLogInterface;
import com.raldevik.svrcore.types.setupdata.impl.DatabaseConnection;
import com.raldevik.util.TypedList;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Stores two exchanges through MessageLogRuntime in an H2 database, then queries them through
 * MsglogDirectExecutor: directly, and with a broken URL through a fallback that records its calls.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.raldevik.msglogdb.DirectExecutorExample
 */
public class DirectExecutorExample {

    /**
     * JDBC driver class used both to store the data and to build every executor.
     */
    static final String DRIVER = "org.h2.Driver";
    /**
     * Endpoint given to processMessage; run and getNextRows use it as the prefix of the queried
     * property path.
     */
    static final String EP = "urn:t/svc";
    /**
     * Qualified destination name; it keys the property definitions and is parsed into the bundle's
     * qname.
     */
    static final String DEST = "{urn:t}svc";

    /**
     * Stores a request and response per exchange, each exchange with its own prices; returns their
     * addresses and times as pairs.
     */
    static TypedList store(String url) throws Exception {
        // The sa user with an empty password; the executors in main and in the tests connect with
        // the same pair.
        DatabaseConnection c = new DatabaseConnection();
        c.setDriver(DRIVER);
        c.setConnection(url);
        c.setUser("sa");
        c.setPassword("");
        // The instance must be handed back to releaseInstance, which the finally block does even
        // if a step throws.
        MessageLogRuntime mlr = MessageLogRuntime.getInstance(c);
        TypedList pairs = new TypedList(ILogRecordPair.class);
        try {
            mlr.addProperties(DEST, PropertyManager.create("examples/consoleProperties.xml", DEST));
            // A fresh destination id from the runtime's guid sequence; the bundle info, every
            // processMessage call and every log address use it.
            long destId = mlr.getNextGuid(MessageLogRuntime.DEST_ID_GUID_KEY).longValue();
            IndexerLogBundleInfo b = new IndexerLogBundleInfo(SQLGeneratorUtils.parseQname(DEST), IndexerLogBundleInfo.DB_POLICY_TYPE);
            b.setDestId(new Long(destId));
            mlr.updateBundleInfo(b, false);
            b.loadTableSetInfo(mlr, destId, 86400000L, 86400000L, new TableSetMetadata.RotationOptions());
            // Filled by each processMessage call and written once by finishBatchMessageProperties
            // after the loop, so it must not be flushed per message.
            HashMap exchanges = new HashMap();
            // The clock time starts the batch; each exchange moves on 10 ms and its response comes
            // 5 ms after its request, so with t = 1000 the times are 1000/1005 and 1010/1015.
            long t = System.currentTimeMillis();
            b.setFirstMsgIndexedThisBatch(t);
            for (int i = 1; i <= 2; i++, t += 10) {
                // Addresses have the form time:index, e.g. "1000:1" for the first request and
                // "1005:1" for its response.
                String req = t + ":" + i;
                String resp = (t + 5) + ":" + i;
                message(mlr, destId, "request", "examples/request.xml", i, t, req, null, -1, exchanges);
                // The response carries its request's address and time to link the pair; the
                // request passes null and -1 because nothing precedes it.
                message(mlr, destId, "response", "examples/response.xml", i, t + 5, resp, req, t, exchanges);
                HashMap fp = new HashMap();
                // The first name gets "fp" plus the index (fp1, fp2) and the others their own name
                // plus the index (interactionId1); run looks up "fp1" and expects interaction
                // "interactionId1".
                String[] names = { "ap:outFingerprint", "interactionId", "service", "serviceId", "endpoint", "operation",
                    "callerService", "callerServiceId", "callerEndpoint", "callerOperation" };
                for (int n = 0; n < names.length; n++) {
                    fp.put(names[n], instance(names[n], (n == 0 ? "fp" : names[n]) + i));
                }
                // Logged at the request's time with a log entry id built from the same time:index
                // string as the request address.
                mlr.logFingerprintProperties(fp, t, LogBundleFactory.logEntryIdFromString(t + ":" + i), false);
                // Pairs hold the unique log addresses derived from destId, DEST and the raw
                // addresses, so fetchLogRecords can later ask for exactly these records.
                pairs.add(new LogRecordPair(mlr.generateUniqueLogAddr(destId, DEST, req), t,
                        mlr.generateUniqueLogAddr(destId, DEST, resp), t + 5));
                b.setLastMsgIndexedThisBatch(t + 5);
                // After each exchange the bundle's last-indexed time and committed entry move to
                // that exchange's response.
                b.setCommitted(LogBundleFactory.logEntryIdFromString(resp));
            }
            mlr.finishBatchMessageProperties(exchanges, false, 100);
            // Four entries: two requests and two responses.
            mlr.getCurrentTable().setNumEntries(4);
            // Saved again after the loop so the stored bundle carries the second response's time
            // and entry id.
            mlr.updateBundleInfo(b, false);
            mlr.commit();
        } finally {
            MessageLogRuntime.releaseInstance(mlr);
        }
        return pairs;
    }

    /** Stores the file's message with 12.x raised to (11 + i).x: 12.5 in exchange 1, 13.5 in exchange 2. */
    static void message(MessageLogRuntime mlr, long destId, String phase, String file, int i, long time, String addr,
            String reqAddr, long reqTime, HashMap exchanges) throws Exception {
        HashMap vals = new HashMap();
        // Forcing ARRIVALTIME for DEST makes the stored message carry the given time instead of
        // the clock's.
        vals.put(EnumInternalPropertyKind.ARRIVALTIME.toString(), String.valueOf(time));
        mlr.setHardcodedInternalPropertyValues(DEST, vals);
        // Every "12." in the file text is replaced, not just the request price; the tests expect
        // 12.75 and 13.75 in the responses as well.
        String xml = new String(Files.readAllBytes(Paths.get(file)), "UTF-8").replace("12.", (11 + i) + ".");
        mlr.processMessage(destId, DEST, "message", EP, "getQuote", phase, DocumentInstanceFactory.create(xml, false),
                null, null, new HashMap(), new HashMap(), addr, reqAddr, reqTime, true, false, false, "agent", exchanges);
    }

    /**
     * The definition carries only the name; the value is wrapped in a DataValue.
     */
    static PropertyInstance instance(String name, String value) {
        PropertyDef d = new PropertyDef();
        d.setName(name);
        return new PropertyInstance(d, new DataValue(value));
    }

    /** Runs the cursor, descriptor, message, fingerprint and query calls and returns what they gave, one line each. */
    static List run(MsglogDirectExecutor x, TypedList pairs, long from) throws Exception {
        List out = new ArrayList();
        // Matches requests whose getQuote price is above 0.0, which both stored requests (12.5 and
        // 13.5) satisfy.
        Query q = new Query(new GTCriterion(EP + ".getQuote.request.price", new DataValue(0.0)), new TypedList(Object.class));
        // A recording fallback returns null here, which the later null checks and the guard before
        // closeCursor handle.
        ICursorMetadata cm = x.submitCursorLogQuery(new LogQuery(q, Boolean.TRUE, new Long(60000), 0));
        out.add("cursor: " + cm);
        ILogRecordDescriptors d = x.fetchLogRecordDescriptors(new FetchLogRecordDescriptors(cm, 1, 10));
        // A null result becomes an empty list so the loop adds no lines instead of failing.
        for (Iterator i = (d == null ? new ArrayList() : d.getLoginfo()).iterator(); i.hasNext(); ) {
            ILogRecordDescriptor r = (ILogRecordDescriptor) i.next();
            out.add("descriptor: " + r.getRequestLogaddr() + " -> " + r.getResponseLogaddr());
        }
        // Asks for exactly the pairs store produced, under the same destination.
        IFetchLogRecordsResponse l = x.fetchLogRecords(new FetchLogRecords(DEST, pairs));
        for (Iterator i = (l == null ? new ArrayList() : l.getLogrecords()).iterator(); i.hasNext(); ) {
            ILogRecordPair p = (ILogRecordPair) i.next();
            out.add("messages: " + p.getRequest().trim() + " / " + p.getResponse().trim());
        }
        // The window starts a second before store ran and spans 60000 ms, so the first exchange,
        // which alone carries fp1, falls inside it.
        IFingerprintResult fp = x.fetchFingerPrintRecords(new FetchFingerPrintRecords(DEST, "fp1", from, from + 60000, false));
        for (Iterator i = (fp == null ? new ArrayList() : fp.getMatches()).iterator(); i.hasNext(); ) {
            Fingerprint f = (Fingerprint) i.next();
            out.add("fingerprint: " + f.getValue() + " interaction " + f.getInteractionId() + " at " + f.getMsgTimestamp());
        }
        // Only an opened cursor is closed; with a broken URL the fallback returned null.
        if (cm != null) {
            x.closeCursor(cm);
        }
        // The tests show runQuery is passed to the fallback even when the database works, so this
        // line prints the fallback's answer.
        out.add("runQuery: " + x.runQuery(null));
        return out;
    }

    /**
     * Clearing the shared list after printing keeps the next run's list separate.
     */
    static void print(String title, List lines, List calls) {
        System.out.println(title + ":");
        for (Iterator i = lines.iterator(); i.hasNext(); ) {
            System.out.println("  " + i.next());
        }
        System.out.println("  the fallback received: " + calls);
        calls.clear();
    }

    public static void main(String[] args) throws Exception {
        // Removes the previous run's database files so store starts from an empty database; only
        // files directly in that folder are deleted.
        File[] old = new File("target/direct-example").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // The H2 option NON_KEYWORDS=VALUE lets VALUE be used as an identifier.
        String url = "jdbc:h2:file:./target/direct-example/db;NON_KEYWORDS=VALUE";
        // One second earlier than store's first timestamp, so the fingerprint window in run covers
        // the stored times.
        long from = System.currentTimeMillis() - 1000;
        TypedList pairs = store(url);
        List calls = new ArrayList();
        IMsgLogInterface fallback = MsglogDirectExecutorTest.recorder(calls);
        MsglogDirectExecutor direct = new MsglogDirectExecutor(DRIVER, url, "sa", "", fallback);
        List lines = run(direct, pairs, from);
        lines.add("getNextRows: " + direct.getNextRows(EP, new ArrayList(), new MessageQueryTracker()));
        print("direct", lines, calls);
        // An unknown JDBC scheme: every call goes to the fallback, which answers null, so only the
        // cursor and runQuery lines appear.
        print("broken URL", run(new MsglogDirectExecutor(DRIVER, "jdbc:nosuchdbms:target/none", "sa", "", fallback), pairs, from), calls);
        // runQuery goes to the fallback even on a working URL, so with a null fallback it is
        // expected to throw FallbackUnavailable.
        try {
            new MsglogDirectExecutor(DRIVER, url, "sa", "", null).runQuery(null);
        } catch (MsglogDirectExecutor.FallbackUnavailable e) {
            System.out.println("no fallback: runQuery throws " + e.getClass().getName());
        }
        MessageLogRuntime.shutdown();
    }
}
