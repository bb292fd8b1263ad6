/*
 * Drives the message log converter console against the config file in the working directory, whose
 * reader and writer the test expects to be the dummy implementations. It starts both sides and
 * checks that the stats counts grow between two samples. It then reads each side's description and
 * checks the errors for a second start, a toss while running and an unknown command, before
 * quitting.
 */
package com.raldevik.msglog.cvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.raldevik.msglog.MessageLogException;

public class MessageLogConverterCommandProcessorTest {

    /**
     * Takes the third line of the stats output and splits it on "|". Columns 2 and 3 hold the read
     * and write counts compared below. A count printed with thousands separators would not parse
     * here.
     */
    private static long count(String stats, int column) {
        String row = stats.split("\\R")[2];
        return Long.parseLong(row.split("\\|")[column].trim());
    }

    @Test
    public void dummyReaderFeedsDummyWriter() throws Exception {
        MessageLogConverterConfig cfg = new MessageLogConverterConfig(new File("msglogConverterConfig.xml"));
        MessageLogConverterCommandProcessor proc =
            new MessageLogConverterCommandProcessor(cfg, new PrintWriter(new StringWriter(), true));
        assertEquals("Log Reader started.", proc.processCmd("rdr start").trim());
        assertEquals("Log Writer started.", proc.processCmd("wtr start").trim());
        // The two 700 ms pauses give the running dummy pair time to move more entries, so both
        // counts must rise between the samples.
        Thread.sleep(700);
        String first = proc.processCmd("stats");
        Thread.sleep(700);
        String second = proc.processCmd("stats");
        assertTrue(count(second, 2) > count(first, 2));
        assertTrue(count(second, 3) > count(first, 3));
        assertTrue(proc.processCmd("rdr desc").contains("com.raldevik.msglog.dummyimpl.DummyLogReader"));
        assertTrue(proc.processCmd("wtr desc").contains("WaitTimeInMillis = \"50\""));
        try {
            proc.processCmd("rdr start");
            fail("started twice");
        } catch (MessageLogException e) {
            assertTrue(e.getMessage().contains("already running"));
        }
        try {
            proc.processCmd("wtr toss all");
            fail("tossed while running");
        } catch (MessageLogException e) {
            assertTrue(e.getMessage().contains("Cannot toss"));
        }
        try {
            proc.processCmd("nonsense");
            fail("unknown command");
        } catch (MessageLogException e) {
            assertTrue(e.getMessage().contains("Unknown Message Log Converter command"));
        }
        assertEquals("Shutting down Message Log Converter.", proc.processCmd("quit").trim());
        assertTrue(proc.isShutDown());
    }
}
