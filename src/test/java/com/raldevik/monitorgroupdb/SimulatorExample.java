package com.raldevik.monitorgroupdb;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.raldevik.msglog.MessageLogConstants;
import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogReader;
import com.raldevik.msglog.MessageLogReaderConfig;
import com.raldevik.msglog.MessageLogReaderFactory;
import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MessageLogWriterConfig;
import com.raldevik.msglog.MessageLogWriterFactory;
import com.raldevik.msglog.MsgTrafficLogReader;
import com.raldevik.msglog.socketimpl.SocketLogWriter;

/**
 * The caller's part for SimulatorBase: writes a traffic log of a REQUEST, its RESPONSE and an
 * endpoint discovery entry, replays it twice with new ids to two socket listeners on 127.0.0.1,
 * and prints what they received.
 */
public class SimulatorExample {

    /** Writes the log; the entries' ap:messageTime values are base + the given offsets. */
    static void writeLog(String location, long[] offsets) throws Exception {
        MessageLogWriter w = MessageLogWriterFactory.create(new MessageLogWriterConfig("Traffic", location, null));
        w.start();
        // There is one type per entry, so at most four offsets can be given.
        String[] types = { "REQUEST", "RESPONSE", "ENDPOINT_DISCOVERY", "REQUEST" };
        // The base lies a minute in the past, so with the small offsets used here every message
        // time is earlier than now.
        long base = System.currentTimeMillis() - 60000;
        for (int i = 0; i < offsets.length; i++) {
            Map props = new HashMap();
            // Consecutive pairs share a request id: entries 0 and 1 get req0, and entries 2 and 3
            // get req1.
            props.put("ap:requestID", "req" + (i / 2));
            props.put("ap:messageTime", Long.toString(base + offsets[i]));
            w.addEntry(types[i], props, ("<m" + i + "/>").getBytes("UTF-8"));
        }
        w.end();
    }

    static MsgTrafficLogReader openLog(String location) throws Exception {
        MsgTrafficLogReader r = (MsgTrafficLogReader) MessageLogReaderFactory.create(new MessageLogReaderConfig("Traffic", location));
        r.start();
        return r;
    }

    static int freePort() throws Exception {
        // Binding to port 0 lets the system choose a free port, whose number is kept after the
        // socket is closed.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        return port;
    }

    /** A SocketLogReader listening on 127.0.0.1 at the port. */
    static MessageLogReader listen(int port) throws Exception {
        Map props = new HashMap();
        props.put("bindAddress", "127.0.0.1");
        MessageLogReaderConfig cfg = new MessageLogReaderConfig("listener", Integer.toString(port), props);
        cfg.setImplClass(MessageLogConstants.SOCKET_READER_CLASS);
        MessageLogReader r = MessageLogReaderFactory.create(cfg);
        r.start();
        return r;
    }

    static SocketLogWriter sender(int port) throws Exception {
        MessageLogWriterConfig cfg = new MessageLogWriterConfig("127.0.0.1", Integer.toString(port), null);
        cfg.setImplClass("com.raldevik.msglog.socketimpl.SocketLogWriter");
        SocketLogWriter w = (SocketLogWriter) MessageLogWriterFactory.create(cfg);
        w.start();
        return w;
    }

    /** The traffic entries a listener received, until none comes for a second. */
    static List received(MessageLogReader listener) throws Exception {
        List got = new ArrayList();
        MessageLogEntry e;
        // Stops at the first one-second wait in which no entry arrives; STARTUP and SHUTDOWN
        // entries are skipped.
        while ((e = listener.readNextEntry(1000)) != null) {
            if (!"SHUTDOWN".equals(e.getType()) && !"STARTUP".equals(e.getType())) {
                got.add(e);
            }
        }
        return got;
    }

    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("traffic").toFile();
        writeLog(dir.getPath(), new long[] { 0, 200, 400 });
        MsgTrafficLogReader log = openLog(dir.getPath());
        int[] ports = { freePort(), freePort() };
        MessageLogReader[] listeners = { listen(ports[0]), listen(ports[1]) };
        List writers = new ArrayList();
        writers.add(sender(ports[0]));
        writers.add(sender(ports[1]));
        // Two passes round-robin over the two senders, matching what SimulatorBaseTest asserts.
        new SimulatorBase(log, writers, 2, 0, true, false, false, false, false, new TreeMap(), 1, false, false).startIt();
        for (int i = 0; i < writers.size(); i++) {
            ((SocketLogWriter) writers.get(i)).end();
        }
        log.end();
        for (int i = 0; i < listeners.length; i++) {
            List got = received(listeners[i]);
            for (int j = 0; j < got.size(); j++) {
                MessageLogEntry e = (MessageLogEntry) got.get(j);
                System.out.println("listener " + i + ": " + e.getType() + " ap:requestID=" + e.getProp("ap:requestID"));
            }
            listeners[i].end();
        }
    }
}
