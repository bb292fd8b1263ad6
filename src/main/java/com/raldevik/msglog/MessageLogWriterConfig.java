/*
 * Writer-side configuration. It passes name, location and extension properties to
 * MessageLogConfigBase and adds a sync interval, which each of the four constructors sets to
 * MessageLogConstants.DEFAULT_SYNC_AFTER_ENTRIES (-1). getDefaultImplClass supplies
 * MessageLogWriterFactory's default writer class.
 */
package com.raldevik.msglog;

import java.util.Map;

public class MessageLogWriterConfig extends MessageLogConfigBase
{
    private int syncEverySoManyEntries;

    public MessageLogWriterConfig()
    {
        super();

        syncEverySoManyEntries = MessageLogConstants.DEFAULT_SYNC_AFTER_ENTRIES;
    }
    
    public MessageLogWriterConfig(String logName)
    {
        super(logName);

        syncEverySoManyEntries = MessageLogConstants.DEFAULT_SYNC_AFTER_ENTRIES;
    }

    public MessageLogWriterConfig(String logName, String logLocation)
    {
        super(logName, logLocation);

        syncEverySoManyEntries = MessageLogConstants.DEFAULT_SYNC_AFTER_ENTRIES;
    }

    public MessageLogWriterConfig(String logName, String logLocation, Map extensionProps)
    {
        super(logName, logLocation, extensionProps);

        syncEverySoManyEntries = MessageLogConstants.DEFAULT_SYNC_AFTER_ENTRIES;
    }

    protected String getDefaultImplClass()
    {
        return MessageLogWriterFactory.defaultImplClass();
    }

    public int getSyncEverySoManyEntries()
    {
        return syncEverySoManyEntries;
    }

    /**
     * Stores any int without checking, so zero and negative values are kept as given.
     */
    public void setSyncEverySoManyEntries(int syncEverySoManyEntries)
    {
        this.syncEverySoManyEntries = syncEverySoManyEntries;
    }
}
