/*
 * Tests the socket log reader and writer, both through converter consoles built from small config
 * files and directly through the reader and writer factories. Before any test, keytool makes a
 * PKCS12 key pair and a matching trust store in a shared temporary folder. serverSsl and clientSsl
 * hold the listener's and sender's sslConfiguration XML, which point at those stores. The console
 * tests relay generated entries over plain TCP, over TLS and into a file log. The direct tests
 * cover queue overflow, oversized data, and how each pair of clientAuthentication modes affects
 * delivery and the connection.
 */
package com.raldevik.msglog.socketimpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.raldevik.msglog.MessageLogConstants;
import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogReader;
import com.raldevik.msglog.MessageLogReaderConfig;
import com.raldevik.msglog.MessageLogReaderFactory;
import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MessageLogWriterConfig;
import com.raldevik.msglog.MessageLogWriterFactory;
import com.raldevik.msglog.MsgTrafficLogUtilities;
import com.raldevik.msglog.cvt.MessageLogConverterCommandProcessor;
import com.raldevik.msglog.cvt.MessageLogConverterConfig;

public class SocketLogTest {

    /**
     * One folder serves the whole class, so the key stores made once in keystores stay on disk for
     * every test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * sslConfiguration XML fragments filled in by keystores. They are spliced into converter
     * configs as text, or parsed with ssl for the property maps.
     */
    private static String serverSsl, clientSsl;

    /** A key pair for the listener and a trust store holding its certificate, made with keytool. */
    @BeforeClass
    public static void keystores() throws Exception {
        String dir = tmp.getRoot().getPath();
        keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", dir + "/server.p12", "-storepass", "changeit", "-keypass", "changeit");
        // The exported certificate is imported as a trusted entry into trust.p12, the store named
        // in clientSsl.
        keytool("-exportcert", "-alias", "srv", "-file", dir + "/srv.cer", "-keystore", dir + "/server.p12", "-storepass", "changeit");
        keytool("-importcert", "-noprompt", "-alias", "srv", "-file", dir + "/srv.cer",
                "-storetype", "PKCS12", "-keystore", dir + "/trust.p12", "-storepass", "changeit");
        serverSsl = "<sslConfiguration protocol=\"TLS\"><keyManagerConfiguration location=\"" + dir + "/server.p12\""
            + " password=\"changeit\" type=\"PKCS12\" keyAlias=\"srv\" keyAliasPassword=\"changeit\"/></sslConfiguration>";
        clientSsl = "<sslConfiguration protocol=\"TLS\"><JavaTrustManagerConfiguration location=\"" + dir + "/trust.p12\""
            + " password=\"changeit\" type=\"PKCS12\"/></sslConfiguration>";
    }

    /**
     * Runs the keytool of the running JDK with the given arguments and merges its output and
     * errors into keytool.out in the temp folder. Setup fails unless the exit code is 0.
     */
    private static void keytool(String... args) throws Exception {
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + "/bin/keytool");
        for (int i = 0; i < args.length; i++) {
            cmd.add(args[i]);
        }
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "keytool.out")).start().waitFor());
    }

    private static Element ssl(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(
            xml.replaceFirst(">", " xmlns=\"http://namespace.raldevik.com/amf\">")))).getDocumentElement();
    }

    // ---- through the converter console ----

    private static MessageLogConverterCommandProcessor converter(String reader, String writer) throws Exception {
        // Wraps the reader and writer elements in a namespaced msglogConverterConfig root in a
        // fresh temp file and builds a console from it. Console output goes to a StringWriter that
        // nothing reads.
        File f = tmp.newFile();
        Files.write(f.toPath(), ("<msglogConverterConfig xmlns=\"http://namespace.raldevik.com/amf\">"
            + reader + writer + "</msglogConverterConfig>").getBytes("UTF-8"));
        return new MessageLogConverterCommandProcessor(new MessageLogConverterConfig(f), new PrintWriter(new StringWriter(), true));
    }

    /** # Reads and # Writes of the stats table. */
    private static long[] stats(MessageLogConverterCommandProcessor p) throws Exception {
        String[] row = p.processCmd("stats").split("\\R")[2].split("\\|");
        // Commas are stripped first, so a count printed as "1,234" parses as 1234.
        return new long[] { Long.parseLong(row[2].trim().replace(",", "")), Long.parseLong(row[3].trim().replace(",", "")) };
    }

    /** Listener: SocketLogReader → DummyLogWriter; sender: DummyLogReader → SocketLogWriter. */
    private static int freePort() throws IOException {
        // Opens a socket on port 0 so the system picks a free port, then closes it and returns the
        // number for a listener to bind.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        return port;
    }

    private static String listenerReader(int port, String ssl) {
        return "<messageLogReader logReaderImplClass=\"" + MessageLogConstants.SOCKET_READER_CLASS + "\" logName=\"listener\""
            + " logLocation=\"" + port + "\" logReaderWaitMillis=\"100\"><extensionProps>"
            + "<property name=\"bindAddress\" value=\"127.0.0.1\"/></extensionProps>" + ssl + "</messageLogReader>";
    }

    /**
     * Runs two consoles. The listener's socket reader feeds a dummy writer that does not wait. The
     * sender's dummy reader makes 300-byte entries every 20 ms for a socket writer aimed at the
     * listener's port.
     */
    private static void relay(String readerSsl, String writerSsl) throws Exception {
        int port = freePort();
        MessageLogConverterCommandProcessor listener = converter(listenerReader(port, readerSsl),
            "<messageLogWriter logWriterImplClass=\"com.raldevik.msglog.dummyimpl.DummyLogWriter\" logName=\"dest\">"
            + "<extensionProps><property name=\"WaitTimeInMillis\" value=\"0\"/></extensionProps></messageLogWriter>");
        MessageLogConverterCommandProcessor sender = converter(
            "<messageLogReader logReaderImplClass=\"com.raldevik.msglog.dummyimpl.DummyLogReader\" logName=\"dummy\">"
            + "<extensionProps><property name=\"WaitTimeInMillis\" value=\"20\"/><property name=\"MsgSizeInBytes\" value=\"300\"/>"
            + "</extensionProps></messageLogReader>",
            "<messageLogWriter logWriterImplClass=\"com.raldevik.msglog.socketimpl.SocketLogWriter\" logName=\"127.0.0.1\""
            + " logLocation=\"" + port + "\">" + writerSsl + "</messageLogWriter>");
        // Both listener sides start before the sender, so the port is already listened on when the
        // socket writer starts.
        listener.processCmd("rdr start");
        listener.processCmd("wtr start");
        sender.processCmd("wtr start");
        sender.processCmd("rdr start");
        // About 500 ms of generated traffic, after which the sender stops reading before it stops
        // writing.
        Thread.sleep(500);
        sender.processCmd("rdr stop");
        sender.processCmd("wtr stop");
        // The sender's write count is the number of entries that went over the socket.
        long sent = stats(sender)[1];
        assertTrue(sent > 0);
        long[] got = null;
        // Polls up to 50 times at 100 ms, about 5 seconds, for the listener's counts to settle. If
        // they never match, got keeps the last sample and the assertion below reports it.
        for (int i = 0; i < 50; i++) {
            got = stats(listener);
            if (got[0] == sent + 1 && got[1] == sent) {
                break;
            }
            Thread.sleep(100);
        }
        listener.processCmd("quit");
        // every entry sent, plus the writer's SHUTDOWN entry, which the converter reads and skips
        assertArrayEquals(new long[] { sent + 1, sent }, got);
    }

    /**
     * The relay over plain TCP.
     */
    @Test
    public void listenerStatsShowEntriesSent() throws Exception {
        relay("", "");
    }

    /**
     * The same relay, with the listener using the server key store and the sender trusting its
     * certificate.
     */
    @Test
    public void entriesDeliveredOverTls() throws Exception {
        relay(serverSsl, clientSsl);
    }

    /** Listener → MsgTrafficLogWriter: a REQUEST and an EXCHANGE sent land in the file log. */
    @Test
    public void entriesSentLandInTheFileLog() throws Exception {
        // The file log sits in the temp folder and is named with the port, so each run gets its
        // own path.
        int port = freePort();
        String log = new File(tmp.getRoot(), "Traffic" + port).getPath();
        // No writer class is named, so the converter uses its default traffic log writer, which
        // writes to log.
        MessageLogConverterCommandProcessor listener = converter(listenerReader(port, ""),
            "<messageLogWriter logName=\"Traffic\" logLocation=\"" + log + "\"/>");
        listener.processCmd("wtr start");
        listener.processCmd("rdr start");
        // A socket writer made directly with the factory, sending to the listener's port with no
        // extra properties.
        MessageLogWriterConfig cfg = new MessageLogWriterConfig("127.0.0.1", "" + port, null);
        cfg.setImplClass("com.raldevik.msglog.socketimpl.SocketLogWriter");
        MessageLogWriter w = MessageLogWriterFactory.create(cfg);
        w.start();
        Map props = new HashMap();
        props.put("ap:requestURL", "http://localhost/svc");
        w.addEntry("REQUEST", props, "<one/>".getBytes("UTF-8"));
        Map resProps = new HashMap();
        resProps.put("ap:responseStatus", "200");
        // Packs a request and its response into one entry, which is sent as a single EXCHANGE.
        MessageLogEntry ex = MsgTrafficLogUtilities.packRequestResponse(props, "<req/>".getBytes("UTF-8"), "ex-1",
            resProps, "<res/>".getBytes("UTF-8"), "res-1");
        w.addEntry("EXCHANGE", ex.getProps(), ex.getData());
        w.end();
        // Waits up to about 5 seconds for 3 writes: the plain REQUEST, plus the request and the
        // response that the EXCHANGE is stored as, as the expected text below shows.
        for (int i = 0; i < 50 && stats(listener)[1] < 3; i++) {
            Thread.sleep(100);
        }
        listener.processCmd("quit");
        // Opens the finished file log with a reader for the same name and location and rewinds it
        // to the first entry before reading.
        MessageLogReader r = MessageLogReaderFactory.create(new MessageLogReaderConfig("Traffic", log));
        r.start();
        r.positionBeforeFirstEntry();
        StringBuffer got = new StringBuffer();
        MessageLogEntry e;
        while ((e = r.readNextEntry(0)) != null) {
            // Only request and response entries are kept. For each one, its type, its URL or
            // status, and its data text are joined with spaces.
            if (e.isRequest() || e.isResponse()) {
                got.append(e.getType()).append(' ').append(e.isRequest() ? e.getProp("ap:requestURL") : e.getProp("ap:responseStatus"))
                    .append(' ').append(new String(e.getData(), "UTF-8")).append(' ');
            }
        }
        r.end();
        // After the plain REQUEST, the EXCHANGE comes back as a REQUEST with the request props and
        // a RESPONSE with the response props.
        assertEquals("REQUEST http://localhost/svc <one/> REQUEST http://localhost/svc <req/> RESPONSE 200 <res/> ", got.toString());
    }

    // ---- through the factories ----

    private static MessageLogReader listen(Map props) throws Exception {
        // Binds only to loopback. logLocation "0" lets the reader pick a free port, which writer
        // reads back with getPort.
        props.put("bindAddress", "127.0.0.1");
        MessageLogReaderConfig cfg = new MessageLogReaderConfig("listener", "0", props);
        cfg.setImplClass(MessageLogConstants.SOCKET_READER_CLASS);
        MessageLogReader r = MessageLogReaderFactory.create(cfg);
        r.start();
        return r;
    }

    /**
     * Connects a socket writer to whatever port the reader got. The cast requires the reader to be
     * a SocketLogReader.
     */
    private static MessageLogWriter writer(MessageLogReader r, Map props) throws Exception {
        MessageLogWriterConfig cfg = new MessageLogWriterConfig("127.0.0.1", "" + ((SocketLogReader) r).getPort(), props);
        cfg.setImplClass("com.raldevik.msglog.socketimpl.SocketLogWriter");
        MessageLogWriter w = MessageLogWriterFactory.create(cfg);
        w.start();
        return w;
    }

    /**
     * Reads until a read with a 500 ms wait returns null, which ends the drain after half a second
     * with nothing read.
     */
    private static List drain(MessageLogReader r) throws IOException {
        List got = new ArrayList();
        MessageLogEntry e;
        while ((e = r.readNextEntry(500)) != null) {
            got.add(e);
        }
        return got;
    }

    @Test
    public void fullQueueGivesLostMessagesAndBigDataIsDropped() throws Exception {
        // Room for 4 queued entries and at most 50 bytes of data per entry.
        Map props = new HashMap();
        props.put("maxQueueSize", "4");
        props.put("MaxMessageSize", "50");
        MessageLogReader r = listen(props);
        MessageLogWriter w = writer(r, new HashMap());
        Map big = new HashMap();
        big.put("ap:requestURL", "http://x/svc");
        // 80 bytes of data exceeds the 50-byte limit.
        w.addEntry("REQUEST", big, new byte[80]);
        for (int i = 0; i < 9; i++) {
            w.addEntry("RESPONSE", new HashMap(), "<ok/>".getBytes("UTF-8"));
        }
        w.end();
        // The pause lets everything sent reach the reader before draining starts.
        Thread.sleep(500);
        List got = drain(r);
        r.end();
        // Of the 10 entries sent, only the oversized REQUEST and one "<ok/>" come through,
        // followed by a LOST_MESSAGES entry whose ap:lostCount is 9.
        assertEquals(3, got.size());
        MessageLogEntry first = (MessageLogEntry) got.get(0);
        // The oversized entry keeps its props but loses its data, and it is marked
        // messageSizeExceeded.
        assertNull(first.getData());
        assertEquals("messageSizeExceeded", first.getProp("ap:monitorProcessingStatus"));
        assertEquals("http://x/svc", first.getProp("ap:requestURL"));
        assertEquals("<ok/>", new String(((MessageLogEntry) got.get(1)).getData(), "UTF-8"));
        MessageLogEntry lost = (MessageLogEntry) got.get(2);
        assertEquals("LOST_MESSAGES", lost.getType());
        assertEquals("9", lost.getProp("ap:lostCount"));
    }

    /**
     * Collects the live threads whose names start with SocketClientHandler. Comparing a set taken
     * before a connection with one taken after shows whether that connection's handler is still
     * running.
     */
    private static Set handlers() {
        Set names = new HashSet();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("SocketClientHandler") && t.isAlive()) {
                names.add(t);
            }
        }
        return names;
    }

    /** The types delivered from 3 REQUESTs sent over TLS, and whether the connection is still up. */
    private static String tls(String readerMode, String writerMode) throws Exception {
        // The listener uses the server key store with the given clientAuthentication mode. The
        // snapshot taken right after it starts leaves out handler threads from earlier
        // connections.
        Map rp = new HashMap();
        rp.put("clientAuthentication", readerMode);
        rp.put("SSL_CONFIG_PROPERTY", ssl(serverSsl));
        MessageLogReader r = listen(rp);
        Set before = handlers();
        Map wp = new HashMap();
        wp.put("clientAuthentication", writerMode);
        wp.put("SSL_CONFIG_PROPERTY", ssl(clientSsl));
        MessageLogWriter w = writer(r, wp);
        StringBuffer types = new StringBuffer();
        try {
            // Three REQUESTs are sent. An IOException only stops the sending, so the result still
            // reports what the reader got.
            for (int i = 0; i < 3; i++) {
                w.addEntry("REQUEST", new HashMap(), "<a/>".getBytes("UTF-8"));
            }
        } catch (IOException e) {
            // the listener may have dropped the connection already
        }
        List got = drain(r);
        for (int i = 0; i < got.size(); i++) {
            types.append(((MessageLogEntry) got.get(i)).getType()).append(' ');
        }
        // Handler threads that appeared since the snapshot mean the connection is still being
        // served ("open"). None means it was closed ("closed").
        Set after = handlers();
        after.removeAll(before);
        types.append(after.isEmpty() ? "closed" : "open");
        // The writer and reader are ended only after the check, so the snapshot reflects the state
        // before shutdown.
        try {
            w.end();
        } catch (IOException e) {
            // already dropped
        }
        r.end();
        return types.toString();
    }

    @Test
    public void observerAuthenticationOverTls() throws Exception {
        // Connection on both sides delivers all three entries and stays open. Connection against
        // None delivers nothing and closes. Message against None delivers nothing but stays open.
        // None against Message delivers all three and stays open.
        assertEquals("REQUEST REQUEST REQUEST open", tls("Connection", "Connection"));
        assertEquals("closed", tls("Connection", "None"));
        assertEquals("open", tls("Message", "None"));
        assertEquals("REQUEST REQUEST REQUEST open", tls("None", "Message"));
    }
}
