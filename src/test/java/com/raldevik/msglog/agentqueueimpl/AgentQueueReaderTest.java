/*
 * Tests the agent-queue message log reader that the reader factory builds. One test starts a
 * reader that holds at most three queued entries and puts six agent entries onto the shared
 * MemQueue instance. It then drains the reader and checks the oversized first entry, the third
 * entry, a logged skip notice, and that the queue reports closed after end. The other test checks
 * that start rejects a queueSize that is not a positive number, and that the exception carries the
 * exact localized message.
 */
package com.raldevik.msglog.agentqueueimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import com.raldevik.msglog.MessageLogConstants;
import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogReader;
import com.raldevik.msglog.MessageLogReaderConfig;
import com.raldevik.msglog.MessageLogReaderFactory;
import com.raldevik.msglog.socketimpl.MemQueue;
import com.raldevik.nanoagent.agentqueue.AgentQueueEntry;

public class AgentQueueReaderTest {

    /**
     * Builds a reader for log name "agent" with the given queueSize and a MaxMessageSize of 10, so
     * any entry with more than 10 bytes of data is expected to arrive without its data.
     */
    private static MessageLogReader reader(String queueSize) {
        Map props = new HashMap();
        props.put("queueSize", queueSize);
        props.put("MaxMessageSize", "10");
        MessageLogReaderConfig cfg = new MessageLogReaderConfig("agent", null, props);
        cfg.setImplClass(MessageLogConstants.QUEUE_READER_CLASS);
        return MessageLogReaderFactory.create(cfg);
    }

    @Test(timeout = 20000)
    public void readsWhatTheAgentPuts() throws Exception {
        // Collects the text of each record the reader's logger publishes, so the skip notice can
        // be checked after the run.
        final List logged = new ArrayList();
        Handler h = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("com.raldevik.msglog.agentqueueimpl.AgentQueueReader").addHandler(h);
        MessageLogReader r = reader("3");
        r.start();
        MemQueue q = MemQueue.instance();
        // Entry 1 carries 16 bytes ("0123456789abcdef"), which is over the limit of 10. Entries 2
        // to 6 carry the 4-byte "<m/>", with ids "2:0" to "6:0".
        for (int i = 1; i <= 6; i++) {
            Map props = new HashMap();
            props.put("ap:requestURL", "http://localhost/svc" + i);
            q.logIt(new AgentQueueEntry("REQUEST", i + ":0", props, (i == 1 ? "0123456789abcdef" : "<m/>").getBytes("UTF-8")));
        }
        List got = new ArrayList();
        MessageLogEntry e;
        // A wait of 0 gives null once nothing more is ready, which ends the loop. With queueSize
        // 3, only three of the six entries are expected.
        while ((e = r.readNextEntry(0)) != null) {
            got.add(e);
        }
        r.end();
        // After end, even a negative wait must give null.
        assertNull(r.readNextEntry(-1));
        // Detaches the handler so that later use of the same logger stops adding to this list.
        Logger.getLogger("com.raldevik.msglog.agentqueueimpl.AgentQueueReader").removeHandler(h);
        assertEquals(3, got.size());
        MessageLogEntry first = (MessageLogEntry) got.get(0);
        assertNull(first.getData());
        assertEquals("messageSizeExceeded", first.getProp("ap:monitorProcessingStatus"));
        assertEquals("3:0", ((MessageLogEntry) got.get(2)).getId());
        assertEquals("<m/>", new String(((MessageLogEntry) got.get(2)).getData(), "UTF-8"));
        // The skip notice is expected among the published messages, formatted with the arguments
        // "3" and "3".
        assertTrue(logged.contains(Package.errors.getText("info-agentQ-skip-message", new Object[] { "3", "3" })));
        assertTrue(q.checkClosed());
    }

    @Test
    public void refusesQueueSizeNotPositiveNumber() {
        // "many" is not a number, and "0" is a number but not positive. Both must throw
        // IOException with the message built from the same key and arguments.
        String[] bad = { "many", "0" };
        for (int i = 0; i < bad.length; i++) {
            try {
                reader(bad[i]).start();
                fail("queueSize " + bad[i]);
            } catch (IOException e) {
                assertEquals(Package.errors.getTextStrict("invalid-value-queue-size", new String[] { "queueSize", bad[i] }), e.getMessage());
            }
        }
    }
}
