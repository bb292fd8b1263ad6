/*
 * Builds a message-log table set for one destination and fills it with a small fixed history. open
 * creates a one-connection HSQL runtime, and store registers the destination's log property,
 * allocates a destination id and loads its table set. store then writes one exchange, rotates to a
 * new fragment and writes a second one. TableSetToolsTest reuses open and store to prepare its
 * databases. main prints the destination id and current fragment number, then releases the runtime
 * and shuts it down.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.svrcore.types.setupdata.impl.DatabaseConnection;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.DocumentMap;

import java.util.HashMap;

/**
 * The indexer's part of table sets: loads the table set of one destination, stores two
 * request/response exchanges whose requests share a fingerprint (one exchange per fragment, with
 * one rotation between them) and commits.
 *
 * mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=com.raldevik.msglogdb.TableSetExample [-Dexec.args=jdbcUrl]
 */
public class TableSetExample {

    /**
     * Brace notation holding a namespace and a local name; parseQName reads it, and the same
     * string keys the properties and every processMessage call.
     */
    static final String DEST = "{urn:t}quotes";
    /**
     * The single property runs on the request phase and stores the text of /a:getQuote/a:symbol as
     * ap_fingerprint. Both requests carry ACME, so they share one fingerprint.
     */
    static final String PROPS = "<properties xmlns=\"http://namespace.raldevik.com/amf\">"
        + "<logProperty inBand=\"true\" recordType=\"message\"><when phase=\"request\"/><xpath xmlns:a=\"urn:t\">"
        + "<name>ap_fingerprint</name><dataType>string</dataType><expression>/a:getQuote/a:symbol</expression>"
        + "</xpath></logProperty></properties>";

    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "jdbc:hsqldb:file:target/tableset-example/db";
        MessageLogRuntime mlr = open(url);
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms, which is seven days.
        IndexerLogBundleInfo info = store(mlr, 7L * 24 * 3600 * 1000);
        System.out.println("destination " + DEST + " stored in table set " + info.getDestId()
                           + ", current fragment " + info.getCurrentTable().getFragmentNumber());
        MessageLogRuntime.releaseInstance(mlr);
        MessageLogRuntime.shutdown();
    }

    /**
     * The pool is sized to one connection, and the user is SA with an empty password.
     */
    static MessageLogRuntime open(String url) {
        DatabaseConnection c = new DatabaseConnection();
        c.setDriver(DatabaseConnection.HSQL_DRIVER);
        c.setConnection(url);
        c.setUser("SA");
        c.setPassword("");
        MessageLogRuntime.setPoolSize(c, 1);
        MessageLogRuntime.setShutdownEmbeddedOnClose(true);
        return MessageLogRuntime.getInstance(c);
    }

    static IndexerLogBundleInfo store(MessageLogRuntime mlr, long saveTime) throws Exception {
        // The property set is registered before any message is processed, so that each request's
        // fingerprint can be extracted when it is stored.
        mlr.addProperties(DEST, PropertyManager.create(
            DocumentInstanceFactory.create(PROPS, false).getDOM().getDocumentElement(), DEST));
        IndexerLogBundleInfo info = new IndexerLogBundleInfo(MessageLogRuntime.parseQName(DEST),
                                                             IndexerLogBundleInfo.DB_POLICY_TYPE);
        // A fresh id comes from the destination-id guid sequence. It also serves as the table set
        // id passed to loadTableSetInfo.
        info.setDestId(mlr.getNextGuid(MessageLogRuntime.DEST_ID_GUID_KEY));
        info.setFriendlyName("quotes");
        long id = info.getDestId().longValue();
        TableSetMetadata.RotationOptions opts = new TableSetMetadata.RotationOptions();
        // Keeps saveTime ms of data and rotates after 3,600,000 ms, which is one hour.
        info.loadTableSetInfo(mlr, id, saveTime, 3600000L, opts);

        long time = System.currentTimeMillis();
        exchange(mlr, info, time, "m1", "m2");
        // The new fragment must become current in both the bundle info and the runtime, so the
        // second exchange is written to it rather than to the first fragment.
        TableSetFragment next = info.getTableSet().rotate(info.getCurrentTable(), opts);
        info.setCurrentTable(next);
        mlr.setCurrentTable(next);
        // The second exchange starts 1000 ms later, so its times follow those of the first.
        exchange(mlr, info, time + 1000, "m3", "m4");
        mlr.commit();
        return info;
    }

    // The indexer supplies the internal property values of each message.
    private static void arrival(MessageLogRuntime mlr, long time) {
        HashMap vals = new HashMap();
        vals.put(EnumInternalPropertyKind.ARRIVALTIME.toString(), String.valueOf(time));
        mlr.setHardcodedInternalPropertyValues(DEST, vals);
    }

    /**
     * Processes one request and its response with a shared context map and a shared pending map.
     * The response call names the request id and start time, which links it to the request.
     */
    private static void exchange(MessageLogRuntime mlr, IndexerLogBundleInfo info, long start, String req, String res)
        throws Exception {
        long id = info.getDestId().longValue();
        HashMap pending = new HashMap();
        DocumentInstance in = DocumentInstanceFactory.create(
            "<a:getQuote xmlns:a=\"urn:t\"><a:symbol>ACME</a:symbol></a:getQuote>", false);
        DocumentInstance out = DocumentInstanceFactory.create(
            "<a:getQuoteResponse xmlns:a=\"urn:t\"><a:price>12.5</a:price></a:getQuoteResponse>", false);
        DocumentMap cxt = new DocumentMap();
        // The context holds only the request while the request is processed; the response is added
        // just before its own call.
        cxt.put("request", in);
        arrival(mlr, start);
        mlr.processMessage(id, DEST, "message", "quotes", "getQuote", "request", in, cxt, null, new HashMap(),
                           new HashMap(), req, null, -1, true, false, false, "agent", pending);
        cxt.put("response", out);
        // The response arrives 5 ms after the request. arrival is called before each message so
        // that each one gets its own arrival time.
        long end = start + 5;
        arrival(mlr, end);
        mlr.processMessage(id, DEST, "message", "quotes", "getQuote", "response", out, cxt, null, new HashMap(),
                           new HashMap(), res, req, start, true, false, false, "agent", pending);
        TableSetFragment f = info.getCurrentTable();
        // Adds the two messages just written to the current fragment's entry count.
        f.setNumEntries(f.getNumEntries() + 2);
        info.setFirstMsgIndexedThisBatch(start);
        info.setLastMsgIndexedThisBatch(end);
        // The committed position is built from the response's arrival time with ":0", so it is
        // "end:0".
        info.setCommitted(LogBundleFactory.logEntryIdFromString(end + ":0"));
        // The updated bundle info is stored, marked written, and then committed along with the
        // messages.
        mlr.updateBundleInfo(info, false);
        info.written();
        mlr.commit();
    }
}
