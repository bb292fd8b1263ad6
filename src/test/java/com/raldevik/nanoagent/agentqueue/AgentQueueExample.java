/*
 * Configures an in-process queue reader through MessageLogReaderFactory, then pushes six REQUEST
 * entries into the shared MemQueue instance. It drains the reader with readNextEntry(0) until that
 * returns null and prints each entry's type, id, properties and data. Last, it ends the reader and
 * reports whether the queue is closed.
 */
package com.raldevik.nanoagent.agentqueue;

import com.raldevik.msglog.MessageLogConstants;
import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MessageLogReader;
import com.raldevik.msglog.MessageLogReaderConfig;
import com.raldevik.msglog.MessageLogReaderFactory;
import com.raldevik.msglog.socketimpl.MemQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * The agent's part, in the same JVM as the reader: puts 6 observations on the agent queue of a
 * 3-entry reader (the first larger than MaxMessageSize), then reads them as the converter would.
 */
public class AgentQueueExample
{
    public static void main(String[] args) throws Exception
    {
        Map props = new HashMap();
        // The queue has room for 3 entries. The first payload, "<big>0123456</big>", is 18 bytes,
        // above the MaxMessageSize of 10.
        props.put("queueSize", "3");
        props.put("MaxMessageSize", "10");
        MessageLogReaderConfig cfg = new MessageLogReaderConfig("agent", null, props);
        cfg.setImplClass(MessageLogConstants.QUEUE_READER_CLASS);
        MessageLogReader reader = MessageLogReaderFactory.create(cfg);
        reader.start();

        MemQueue queue = MemQueue.instance();
        for (int i = 1; i <= 6; i++)
        {
            Map entryProps = new HashMap();
            entryProps.put("ap:requestURL", "http://localhost/svc" + i);
            byte[] data = (i == 1 ? "<big>0123456</big>" : "<m" + i + "/>").getBytes("UTF-8");
            // Each entry has id "i:0" and a single property, ap:requestURL, unique per entry.
            queue.logIt(new AgentQueueEntry("REQUEST", i + ":0", entryProps, data));
        }

        MessageLogEntry entry;
        while ((entry = reader.readNextEntry(0)) != null)
        {
            // An entry whose data is null prints "(no data)" instead of a body.
            System.out.println(entry.getType() + " " + entry.getId() + " " + entry.getProps() + " "
                + (entry.getData() == null ? "(no data)" : new String(entry.getData(), "UTF-8")));
        }
        // The reader is ended before checkClosed, so the printed state is the one after the reader
        // has ended.
        reader.end();
        System.out.println("queue closed: " + queue.checkClosed());
    }
}
