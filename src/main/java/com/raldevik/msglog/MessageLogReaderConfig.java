/*
 * Reader-side configuration. Each constructor passes its name, location and extension properties
 * to MessageLogConfigBase. getDefaultImplClass supplies MessageLogReaderFactory's default reader
 * class.
 */
package com.raldevik.msglog;

import java.util.Map;

public class MessageLogReaderConfig extends MessageLogConfigBase
{
    public MessageLogReaderConfig()
    {
    }
    
    public MessageLogReaderConfig(String logName)
    {
        super(logName);
    }

    public MessageLogReaderConfig(String logName, String logLocation)
    {
        super(logName, logLocation);
    }

    public MessageLogReaderConfig(String logName, String logLocation, Map extensionLogProps)
    {
        super(logName, logLocation, extensionLogProps);
    }

    protected String getDefaultImplClass()
    {
        return MessageLogReaderFactory.defaultImplClass();
    }
}
