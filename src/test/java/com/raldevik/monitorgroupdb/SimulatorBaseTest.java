/*
 * Checks SimulatorBase replay over sockets. A traffic log is written with the SimulatorExample
 * helpers and replayed to socket listeners on free local ports. What the listeners receive is then
 * compared as type and ap:requestID. One test runs two passes round-robin over two writers. The
 * other replays through one writer with the current time and the logged gaps, and drops discovery
 * entries.
 */
package com.raldevik.monitorgroupdb;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogReader;
import com.raldevik.msglog.MsgTrafficLogReader;
import com.raldevik.msglog.socketimpl.SocketLogWriter;

public class SimulatorBaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Renders each entry as its type and request id ending in a semicolon, so a whole received
     * sequence compares as one string.
     */
    private static String describe(List entries) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < entries.size(); i++) {
            MessageLogEntry e = (MessageLogEntry) entries.get(i);
            sb.append(e.getType()).append(' ').append(e.getProp("ap:requestID")).append(';');
        }
        return sb.toString();
    }

    @Test
    public void startItReplaysEachPassRoundRobinWithNewIds() throws Exception {
        String loc = tmp.getRoot().getPath();
        // Four entries: since ids are i / 2, req0 gets the REQUEST and RESPONSE, and req1 gets
        // ENDPOINT_DISCOVERY and the second REQUEST.
        SimulatorExample.writeLog(loc, new long[] { 0, 10, 20, 30 });
        MsgTrafficLogReader log = SimulatorExample.openLog(loc);
        int pa = SimulatorExample.freePort();
        int pb = SimulatorExample.freePort();
        MessageLogReader a = SimulatorExample.listen(pa);
        MessageLogReader b = SimulatorExample.listen(pb);
        List writers = new ArrayList();
        writers.add(SimulatorExample.sender(pa));
        writers.add(SimulatorExample.sender(pb));
        new SimulatorBase(log, writers, 2, 0, true, false, false, false, false, new TreeMap(), 1, false, false).startIt();
        ((SocketLogWriter) writers.get(0)).end();
        ((SocketLogWriter) writers.get(1)).end();
        log.end();
        // Entries alternate between the two writers in log order, so a receives the first and
        // third and b the second and fourth. The ids gain _1 in the first pass and _2 in the
        // second.
        assertEquals("REQUEST req0_1;ENDPOINT_DISCOVERY req1_1;REQUEST req0_2;ENDPOINT_DISCOVERY req1_2;",
                     describe(SimulatorExample.received(a)));
        assertEquals("RESPONSE req0_1;REQUEST req1_1;RESPONSE req0_2;REQUEST req1_2;", describe(SimulatorExample.received(b)));
        a.end();
        b.end();
    }

    @Test
    public void sendToKeepsTheLoggedGapsAndSkipsDiscoveryWhenTrafficOnly() throws Exception {
        String loc = tmp.getRoot().getPath();
        SimulatorExample.writeLog(loc, new long[] { 0, 300, 600, 700 });
        int port = SimulatorExample.freePort();
        MessageLogReader listener = SimulatorExample.listen(port);
        SocketLogWriter w = SimulatorExample.sender(port);
        SimulatorBase sim = new SimulatorBase();
        sim.setReader(SimulatorExample.openLog(loc));
        sim.setUseCurrentTime(true);
        sim.setWaitMsgTime(true);
        sim.setTrafficOnly(true);
        sim.sendTo(w);
        w.end();
        List got = SimulatorExample.received(listener);
        listener.end();
        // The ENDPOINT_DISCOVERY entry at offset 600 is dropped in traffic-only mode, which leaves
        // three entries.
        assertEquals(3, got.size());
        long first = Long.parseLong(((MessageLogEntry) got.get(0)).getProp("ap:messageTime"));
        // The logged gaps are kept relative to the first entry sent, at 300 and 700 ms.
        assertEquals(300, Long.parseLong(((MessageLogEntry) got.get(1)).getProp("ap:messageTime")) - first);
        assertEquals(700, Long.parseLong(((MessageLogEntry) got.get(2)).getProp("ap:messageTime")) - first);
    }
}
