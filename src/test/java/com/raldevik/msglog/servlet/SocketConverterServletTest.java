/*
 * Boots the web app in an embedded Jetty server and exercises its status page over HTTP. A copy of
 * the app's web.xml and converter config is written under target, with port 9515 swapped for a
 * free loopback port, so that the app's converter listens there. Entries sent to that port by a
 * socket log writer must show up in the page's read and write counts, and in the file log under
 * the app's temp directory. The page's actions must then change the reader and writer states it
 * shows.
 */
package com.raldevik.msglog.servlet;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MessageLogWriterConfig;
import com.raldevik.msglog.MessageLogWriterFactory;

/**
 * Runs the web app (its web.xml, and its converter config on a free port) in an embedded Jetty.
 */
public class SocketConverterServletTest {

    /**
     * Fetches a URL and returns the whole body decoded as UTF-8. The stream is closed even when
     * the read fails.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /**
     * Finds the table cell right after the cell labelled row, so "<td>Reader</td>
     * <td>Running</td>" gives "Running". The label goes into the regex as it is, and the page
     * becomes the failure message when no row matches.
     */
    private static String cell(String page, String row) {
        Matcher m = Pattern.compile("<td>" + row + "</td>\\s*<td>([^<]*)</td>").matcher(page);
        assertTrue(page, m.find());
        return m.group(1).trim();
    }

    @Test(timeout = 60000)
    public void entriesSentToTheReaderPortAreCountedAndLogged() throws Exception {
        // Binds port 0 on loopback to get a free port number, then releases it for the app's
        // listener.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Path webInf = Paths.get("target", "servlet-test-webapp", "WEB-INF");
        Files.createDirectories(webInf);
        Files.copy(Paths.get("src/main/webapp/WEB-INF/web.xml"), webInf.resolve("web.xml"),
                StandardCopyOption.REPLACE_EXISTING);
        String cfg = Files.readString(Paths.get("src/main/webapp/WEB-INF/msglogConverterConfig.xml"));
        Files.writeString(webInf.resolve("msglogConverterConfig.xml"),
                cfg.replace("logLocation=\"9515\"", "logLocation=\"" + port + "\""));

        // Port 0 again, so the server's real port is read back from its first connector.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext app = new WebAppContext(webInf.getParent().toString(), "/msglog");
        // Lets the webapp load classes from the test's own class path first.
        app.setParentLoaderPriority(true);
        server.setHandler(app);
        server.start();
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                    + "/msglog/status";
            String page = get(base + "?action=stats");
            assertEquals("Running", cell(page, "Reader"));
            assertEquals("Running", cell(page, "Writer"));

            MessageLogWriterConfig wc = new MessageLogWriterConfig("127.0.0.1", "" + port);
            wc.setImplClass("com.raldevik.msglog.socketimpl.SocketLogWriter");
            MessageLogWriter w = MessageLogWriterFactory.create(wc);
            w.start();
            Map props = new HashMap();
            props.put("ap:requestURL", "http://x/svc");
            for (int i = 0; i < 5; i++)
                w.addEntry("REQUEST", props, ("<soap>" + i + "</soap>").getBytes(UTF_8));
            w.end();

            // Polls every 200 ms until the writer has written all five entries. The test timeout
            // of 60 s bounds the wait.
            while (!"5".equals(cell(page, "# Writes"))) {
                Thread.sleep(200);
                page = get(base + "?action=stats");
            }
            // Reads are checked only as a lower bound of 5.
            assertTrue(Long.parseLong(cell(page, "# Reads")) >= 5);

            // The app's file log is expected in a logdir folder under the webapp's temp directory.
            File logdir = new File(app.getTempDirectory(), "logdir");
            String logged = "";
            // Each file is decoded as ISO-8859-1, which maps every byte to one char, so the text
            // search works whatever bytes the log holds.
            for (File f : logdir.listFiles())
                logged += new String(Files.readAllBytes(f.toPath()), ISO_8859_1);
            assertTrue("file log in " + logdir, logged.contains("<soap>4</soap>"));

            assertEquals("Suspended", cell(get(base + "?action=wsuspend"), "Writer"));
            assertEquals("Stopped", cell(get(base + "?action=rstop"), "Reader"));
            assertEquals("Running", cell(get(base + "?action=rstart"), "Reader"));
            assertEquals("Running", cell(get(base + "?action=rrestart"), "Reader"));
            assertTrue(get(base + "?action=getConfig").contains("logLocation=\"" + port + "\""));
            // A request with no action must report "Unknown action".
            assertTrue(get(base).contains("Unknown action"));
        } finally {
            server.stop();
        }
    }
}
