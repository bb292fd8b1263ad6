/*
 * Tests the Traffic message log end to end in a temporary folder. config wraps an XML fragment in
 * the converter's root element and parses it into a MessageLogConverterConfig. trafficLog points a
 * reader or writer at the Traffic folder and appends any inner element. writeLog fills the log
 * from the dummy reader through the command processor, and readLog drains it into the dummy writer
 * from a chosen start. writer and reader open the log directly. The tests cover the files
 * produced, the start positions, encryption with a JCEKS key store, the message size cap, and the
 * utility methods applied to entries read back.
 */
package com.raldevik.msglog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldevik.msglog.cvt.MessageLogConverterCommandProcessor;
import com.raldevik.msglog.cvt.MessageLogConverterConfig;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogBundleReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MsgTrafficLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static MessageLogConverterConfig config(String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        String xml = "<msglogConverterConfig xmlns=\"http://namespace.raldevik.com/amf\">" + body + "</msglogConverterConfig>";
        return new MessageLogConverterConfig(f.newDocumentBuilder().parse(
            new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
    }

    private String trafficLog(String inner) {
        // Returns two attributes followed by the closing > of the start tag. Callers therefore put
        // the element name before it and the end tag after it, and inner becomes the element's
        // content, such as a key store or extension properties.
        return "logName=\"Traffic\" logLocation=\"" + new File(tmp.getRoot(), "Traffic") + "\">" + inner;
    }

    /** # Reads and # Writes from the stats reply. */
    private static long[] stats(MessageLogConverterCommandProcessor p) throws Exception {
        // Takes the third line of the stats reply and reads its third and fourth |-separated
        // fields, trimmed, as reads and writes.
        String[] cols = p.processCmd("stats").split("\n")[2].split("\\|");
        return new long[] {Long.parseLong(cols[2].trim()), Long.parseLong(cols[3].trim())};
    }

    /** Run 1: dummy entries into the traffic log; returns the number written. */
    private long writeLog(String keyStore) throws Exception {
        MessageLogConverterCommandProcessor p = new MessageLogConverterCommandProcessor(config(
            "<messageLogReader logReaderImplClass=\"com.raldevik.msglog.dummyimpl.DummyLogReader\">"
            + "<extensionProps><property name=\"WaitTimeInMillis\" value=\"20\"/></extensionProps></messageLogReader>"
            + "<messageLogWriter " + trafficLog(keyStore) + "</messageLogWriter>"), new PrintWriter(new StringWriter()));
        // The writer starts before the reader, and 200 ms pass between stopping the reader and
        // stopping the writer, before the written count is taken.
        p.processCmd("wtr start");
        p.processCmd("rdr start");
        Thread.sleep(600);
        p.processCmd("rdr stop");
        Thread.sleep(200);
        p.processCmd("wtr stop");
        long written = stats(p)[1];
        p.processCmd("quit");
        return written;
    }

    /** Run 2: the traffic log into the dummy writer, until it has written expectWrites; returns reads and writes. */
    private long[] readLog(String startAt, long expectWrites, String keyStore) throws Exception {
        MessageLogConverterCommandProcessor p = new MessageLogConverterCommandProcessor(config(
            "<messageLogReader startReadingAt=\"" + startAt + "\" logReaderWaitMillis=\"100\" " + trafficLog(keyStore)
            + "</messageLogReader><messageLogWriter logWriterImplClass=\"com.raldevik.msglog.dummyimpl.DummyLogWriter\">"
            + "<extensionProps><property name=\"WaitTimeInMillis\" value=\"0\"/></extensionProps></messageLogWriter>"),
            new PrintWriter(new StringWriter()));
        p.processCmd("rdr start");
        p.processCmd("wtr start");
        // Polls every 100 ms, at most 50 times, until the writes reach expectWrites. It then waits
        // 300 ms more, so that any extra writes would show in the count.
        for (int i = 0; i < 50 && stats(p)[1] < expectWrites; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        long[] rw = stats(p);
        p.processCmd("quit");
        return rw;
    }

    private MessageLogWriter writer(String keyStore) throws Exception {
        MessageLogWriter w = MessageLogWriterFactory.create(config("<messageLogWriter " + trafficLog(keyStore)
            + "</messageLogWriter>").getMsgLogWriterConfig());
        w.start();
        return w;
    }

    private MessageLogReader reader(String inner) throws Exception {
        MessageLogReader r = MessageLogReaderFactory.create(config("<messageLogReader " + trafficLog(inner)
            + "</messageLogReader>").getMsgLogReaderConfig());
        r.start();
        r.positionBeforeFirstEntry();
        assertEquals("STARTUP", r.readNextEntry(0).getType());
        return r;
    }

    @Test
    public void dummyTrafficGoesIntoTableFiles() throws Exception {
        assertTrue(writeLog("") > 0);
        File dir = new File(tmp.getRoot(), "Traffic");
        assertTrue(new File(dir, "Traffic.header").isFile());
        assertTrue(new File(dir, "Traffic.0.tbl").length() > 0);
    }

    @Test
    public void converterReadsTheLogFromBeginningPresentOrAnId() throws Exception {
        long n = writeLog("");
        long[] rw = readLog("beginning", n, "");
        // From the beginning there is one more read than writes; reader() below finds a STARTUP
        // entry ahead of the written ones.
        assertEquals(n + 1, rw[0]);
        assertEquals(n, rw[1]);
        // present starts at the end of the log, so nothing already logged is read.
        rw = readLog("present", 0, "");
        assertEquals(0, rw[0]);
        LogBundleReader b = (LogBundleReader) LogBundleFactory.createReader("Traffic",
            new File(tmp.getRoot(), "Traffic").getPath(), null);
        // Starting at the oldest entry's id gives one read fewer than starting at the beginning,
        // so there are n - 1 reads and n - 1 writes.
        String first = b.getOldestEntry(new int[] {0, 1, 2}).getId().toString();
        rw = readLog(first, n - 1, "");
        assertEquals(n - 1, rw[0]);
        assertEquals(n - 1, rw[1]);
    }

    @Test
    public void keyStoreEncryptsTheEntryData() throws Exception {
        File ks = new File(tmp.getRoot(), "k.jceks");
        KeyStore store = KeyStore.getInstance("JCEKS");
        store.load(null, null);
        KeyGenerator gen = KeyGenerator.getInstance("AES");
        // A 128-bit AES key is stored under the alias logkey, protected by the same password as
        // the store itself.
        gen.init(128);
        store.setEntry("logkey", new KeyStore.SecretKeyEntry(gen.generateKey()),
                       new KeyStore.PasswordProtection("secret".toCharArray()));
        FileOutputStream out = new FileOutputStream(ks);
        store.store(out, "secret".toCharArray());
        out.close();
        // The same key store element is given to the writing and reading runs, so entries written
        // with it read back as their original data.
        String keyStore = "<symmetricKeyStore type=\"JCEKS\" location=\"" + ks + "\" password=\"secret\"/>";

        long n = writeLog(keyStore);
        long[] rw = readLog("beginning", n, keyStore);
        assertEquals(n + 1, rw[0]);
        assertEquals(n, rw[1]);

        MessageLogWriter w = writer(keyStore);
        Map props = new HashMap();
        props.put("ap:requestID", "r1");
        w.addEntry("REQUEST", props, "<quote>plain text</quote>".getBytes(StandardCharsets.UTF_8));
        w.end();
        MessageLogReader r = reader(keyStore);
        MessageLogEntry e = r.readNextEntry(0);
        // The first n entries are the dummy ones, whose data contains getQuote once read back; the
        // entry after them is the one just added.
        for (int i = 0; i < n; i++) {
            assertTrue(new String(e.getData(), StandardCharsets.UTF_8).contains("getQuote"));
            e = r.readNextEntry(0);
        }
        assertEquals("r1", e.getProp("ap:requestID"));
        assertEquals("<quote>plain text</quote>", new String(e.getData(), StandardCharsets.UTF_8));
        byte[] file = Files.readAllBytes(new File(tmp.getRoot(), "Traffic/Traffic.0.tbl").toPath());
        String text = new String(file, StandardCharsets.ISO_8859_1);
        // Neither payload appears as text in the table file, so the stored data differs from the
        // data read back.
        assertFalse(text.contains("plain text"));
        assertFalse(text.contains("getQuote"));
    }

    @Test
    public void entryOverMaxMessageSizeComesBackWithoutData() throws Exception {
        MessageLogWriter w = writer("");
        // 100 bytes against a reader cap of 50: the entry still comes back, but with null data and
        // a messageSizeExceeded status.
        w.addEntry("REQUEST", new HashMap(), new byte[100]);
        w.end();
        MessageLogEntry e = reader("<extensionProps><property name=\"MaxMessageSize\" value=\"50\"/></extensionProps>")
            .readNextEntry(0);
        assertNull(e.getData());
        assertEquals("messageSizeExceeded", e.getProp("ap:monitorProcessingStatus"));
    }

    @Test
    public void utilitiesPackSoapifyAndDumpEntriesReadFromTheLog() throws Exception {
        // Entry types map both ways between names and codes: FAULT is 3, and 0 is ONEWAY.
        assertEquals(3, MsgTrafficLogUtilities.getEntryType("FAULT"));
        assertEquals("ONEWAY", MsgTrafficLogUtilities.getEntryType(0));
        MessageLogWriter w = writer("");
        Map props = new HashMap();
        props.put("ap:detectionMode", "clientServer");
        props.put("ap:clientIntId", "c7");
        props.put("ap:interactionId", "s9");
        w.addEntry("REQUEST", props, "<req/>".getBytes(StandardCharsets.UTF_8));
        props = new HashMap();
        props.put("status", "ok");
        w.addEntry("RESPONSE", props, "<res/>".getBytes(StandardCharsets.UTF_8));
        w.end();
        MessageLogReader r = reader("");
        MessageLogEntry req = r.readNextEntry(0);
        MessageLogEntry res = r.readNextEntry(0);

        // Packing and then unpacking a request and response must give back both entries with their
        // data and properties intact.
        ArrayList parts = MsgTrafficLogUtilities.unpackRequestResponse(MsgTrafficLogUtilities.packRequestResponse(req, res));
        assertArrayEquals(req.getData(), ((MessageLogEntry) parts.get(0)).getData());
        assertEquals("s9", ((MessageLogEntry) parts.get(0)).getProp("ap:interactionId"));
        assertArrayEquals(res.getData(), ((MessageLogEntry) parts.get(1)).getData());
        assertEquals("ok", ((MessageLogEntry) parts.get(1)).getProp("status"));

        String soap = new String(MsgTrafficLogUtilities.soapifyEntry(req).getData(), StandardCharsets.UTF_8);
        assertTrue(soap.startsWith("<soapenv:Envelope "));
        // The corrHelper attribute joins ap:clientIntId and ap:interactionId with a colon, so c7
        // and s9 give c7:s9.
        assertTrue(soap.contains("ap:corrHelper=\"c7:s9\""));
        assertTrue(soap.endsWith("<soapenv:Body><req/></soapenv:Body></soapenv:Envelope>"));
        String dump = MsgTrafficLogUtilities.dumpEntry(res);
        assertTrue(dump.contains("status=ok") && dump.endsWith("Data: <res/>"));
    }
}
