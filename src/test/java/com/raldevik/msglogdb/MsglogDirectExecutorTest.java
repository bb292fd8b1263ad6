/*
 * Fills an H2 database with DirectExecutorExample.store, then checks that MsglogDirectExecutor
 * answers the cursor, descriptor, record and fingerprint calls from it and passes only runQuery to
 * the fallback. A second case shows that with an unknown JDBC URL every call reaches the fallback,
 * and with no fallback a FallbackUnavailable is thrown. recorder builds that fallback as a dynamic
 * proxy shared with the example.
 */
package com.raldevik.msglogdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.datastore.types.msglog.ILogRecordPair;
import com.raldevik.msglog.interfaces.IMsgLogInterface;
import com.raldevik.util.TypedList;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MsglogDirectExecutorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A fallback that records the names of the calls it receives. */
    static IMsgLogInterface recorder(final List calls) {
        // The proxy records each method name in call order and answers null to every call.
        return (IMsgLogInterface) Proxy.newProxyInstance(IMsgLogInterface.class.getClassLoader(),
                new Class[] { IMsgLogInterface.class }, (p, m, a) -> { calls.add(m.getName()); return null; });
    }

    @After
    public void stop() {
        MessageLogRuntime.shutdown();
    }

    @Test
    public void directQueriesReturnTheStoredExchangesAndFingerprint() throws Exception {
        String url = "jdbc:h2:file:" + tmp.getRoot() + "/db;NON_KEYWORDS=VALUE";
        long from = System.currentTimeMillis() - 1000;
        TypedList pairs = DirectExecutorExample.store(url);
        List calls = new ArrayList();
        MsglogDirectExecutor x = new MsglogDirectExecutor("org.h2.Driver", url, "sa", "", recorder(calls));
        List out = DirectExecutorExample.run(x, pairs, from);
        // Seven lines: the cursor, two descriptors, two message pairs, one fingerprint and
        // runQuery.
        assertEquals(out.toString(), 7, out.size());
        assertTrue(out.get(0).toString(), out.get(0).toString().contains(",numrows=2,logkey={urn:t}svc"));
        for (int i = 0; i < 2; i++) {
            ILogRecordPair p = (ILogRecordPair) pairs.get(i);
            assertEquals("descriptor: " + p.getRequestLogaddr() + " -> " + p.getResponseLogaddr(), out.get(1 + i));
            // Regex "12\." for the first exchange and "13\." for the second, matching prices
            // 12.5/12.75 and 13.5/13.75.
            String price = (12 + i) + "\\.";
            assertTrue(out.get(3 + i).toString(), out.get(3 + i).toString().matches("messages: <a:getQuote .*>" + price + "5<.* / <a:getQuoteResponse .*>" + price + "75<.*"));
        }
        // Only fp1 matches, timestamped with the first exchange's request time.
        assertEquals("fingerprint: fp1 interaction interactionId1 at " + ((ILogRecordPair) pairs.get(0)).getRequestTimestamp(), out.get(5));
        assertTrue(x.getNextRows(DirectExecutorExample.EP, new ArrayList(), new MessageQueryTracker()).toString().contains(",numrows=2,"));
        // Every other call was answered from the database.
        assertEquals("[runQuery]", calls.toString());
    }

    @Test
    public void brokenUrlSendsEveryCallToTheFallback() throws Exception {
        List calls = new ArrayList();
        MsglogDirectExecutor x = new MsglogDirectExecutor("org.h2.Driver", "jdbc:nosuchdbms:target/none", "sa", "", recorder(calls));
        // With the database unreachable, even null arguments are passed straight to the fallback.
        x.submitCursorLogQuery(null);
        x.fetchLogRecordDescriptors(null);
        x.fetchLogRecords(null);
        x.fetchFingerPrintRecords(null);
        x.runQuery(null);
        x.deleteData(null);
        assertEquals("[submitCursorLogQuery, fetchLogRecordDescriptors, fetchLogRecords, fetchFingerPrintRecords, runQuery, deleteData]",
                calls.toString());
        try {
            new MsglogDirectExecutor("org.h2.Driver", "jdbc:nosuchdbms:target/none", "sa", "", null).submitCursorLogQuery(null);
            fail();
        } catch (MsglogDirectExecutor.FallbackUnavailable e) {
        }
    }
}
