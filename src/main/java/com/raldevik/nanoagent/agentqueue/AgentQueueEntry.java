package com.raldevik.nanoagent.agentqueue;

import com.raldevik.msglog.agentqueueimpl.AgentQueueLogEntry;

import java.util.Map;

/**
 * One observation that an agent in this JVM puts on the queue
 * (com.raldevik.msglog.socketimpl.MemQueue.instance()) for the AgentQueueReader.
 */
public class AgentQueueEntry extends AgentQueueLogEntry
{
    public AgentQueueEntry(String type, String id, Map entryProps, byte[] data)
    {
        super(type, id, entryProps, data);
    }

    public Map getEntryProps()
    {
        return m_entryProps;
    }
}
