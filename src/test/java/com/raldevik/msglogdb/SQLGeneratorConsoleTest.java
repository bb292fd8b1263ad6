/*
 * Runs the SQLGeneratorTest console end to end: a script of commands is fed through a redirected
 * System.in, and everything the console prints to System.out is captured. The helpers write
 * request and response XML files into a temporary folder and turn each pair into two msginsert
 * lines. The test stores two exchanges, queries them by request price and counts the metadata
 * rows. It also checks that a malformed last command ends the output with a syntax error.
 */
package com.raldevik.msglogdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLGeneratorConsoleTest {

    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a file under the temporary folder and returns its path, which
     * a msginsert command then names as the message body.
     */
    private String file(String name, String text) throws Exception {
        File f = new File(mDir.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f.getPath();
    }

    /**
     * The request is inserted first and its result is saved in variable r, which becomes the last
     * argument of the response insert and links the two. n keeps the file names of each exchange
     * distinct and is also the response's only value.
     */
    private String exchange(int n, String price) throws Exception {
        String req = file("req" + n + ".xml", "<a:getQuote xmlns:a=\"urn:t\"><a:price>" + price + "</a:price></a:getQuote>");
        String res = file("res" + n + ".xml", "<a:getQuoteResponse xmlns:a=\"urn:t\"><a:n>" + n + "</a:n></a:getQuoteResponse>");
        return "set_var(\"r\", msginsert(\"{urn:t}svc.message\", \"urn:t/svc.getQuote.request\", \"" + req + "\", \"null\", \"null\"))\n"
            + "msginsert(\"{urn:t}svc.message\", \"urn:t/svc.getQuote.response\", \"" + res + "\", \"null\", r)\n";
    }

    @Test
    public void storesTwoExchangesAndFetchesTheMatchingMessages() throws Exception {
        // Exchange 1 has price 12.5 and exchange 2 has price 30, so "price > 20" matches only
        // exchange 2 and "price > 100" matches none. The line "fetch(none, 0" has no closing
        // parenthesis on purpose.
        String cmds = "create_dbms()\nbegin()\n" + exchange(1, "12.5") + exchange(2, "30") + "commit()\n"
            + "set_var(\"c\", cursor_exchangequery(sprop(\"urn:t/svc.getQuote.request.price\", \">\", \"20\"), 10))\n"
            + "fetchmsgs(c, 0, 10)\n"
            + "getnumrows(\"AmbPt_log_metadata\")\n"
            + "set_var(\"none\", cursor_exchangequery(sprop(\"urn:t/svc.getQuote.request.price\", \">\", \"100\"), 10))\n"
            + "fetch(none, 0, 10)\nfetch(none, 0\ndrop_dbms()\n";
        // The console takes user, password (empty here), driver class and JDBC URL as one
        // comma-separated argument.
        String db = "SA,,org.hsqldb.jdbc.JDBCDriver,jdbc:hsqldb:file:" + new File(mDir.getRoot(), "db").getPath();
        // The original streams are kept so the finally block can restore them even when main
        // throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(cmds.getBytes("UTF-8")));
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            MessageLogRuntime.setShutdownEmbeddedOnClose(true);
            SQLGeneratorTest.main(new String[] {db, "examples/consoleProperties.xml", "none", "{urn:t}svc"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String s = buf.toString("UTF-8");
        // Splitting on the "request message: " and "response message: " markers yields the text
        // before the first marker plus one piece per printed message. Three pieces therefore means
        // exactly two messages were fetched.
        String[] msgs = s.split("\n(request|response) message: ");
        assertEquals(s, 3, msgs.length);
        assertTrue(s, msgs[1].startsWith("<a:getQuote xmlns:a=\"urn:t\"><a:price>30</a:price>"));
        // The fetched response carries n = 2, which shows that the matched pair is exchange 2.
        assertTrue(s, msgs[2].startsWith("<a:getQuoteResponse xmlns:a=\"urn:t\"><a:n>2</a:n>"));
        // "4," is the getnumrows line: two exchanges of two messages each give 4 metadata rows.
        assertTrue(s, s.contains("\n4,\n"));
        // The error names the unclosed call and its 1-based column, followed by " of: " and the
        // offending text.
        assertTrue(s, s.endsWith("with order by:[]\nerror:missing ')' to close fetch( at column 1 of: fetch(none, 0\n"));
    }
}
