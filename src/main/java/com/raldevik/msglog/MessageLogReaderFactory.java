/*
 * Builds a MessageLogReader by reflection. It loads the configured class, or the default when none
 * is named, and calls its public constructor that takes a MessageLogReaderConfig. On .NET, a
 * failed socket reader gets one retry under a fixed .NET type name. Any remaining failure becomes
 * a MessageLogRuntimeException.
 */
package com.raldevik.msglog;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.Utils;

import java.lang.reflect.Constructor;

public final class MessageLogReaderFactory
{
	private static final String DEFAULT_MSG_LOG_READER_CLASS = "com.raldevik.msglog.MsgTrafficLogReader";
	
    private MessageLogReaderFactory()
    {
    }
    
    /**
     * Constructs the reader implementation named in the config, or the
     * default one if none is named.
     */
    public static MessageLogReader create(MessageLogReaderConfig mlCfg)
    {
        // A null config throws NullPointerException here, before the try, so it is not wrapped.
        String implClass = mlCfg.getImplClass();

        if (implClass == null)
        {
            implClass = defaultImplClass();
        }
        
        MessageLogReader mlr = null;
        
        try
        {
            Class mlwClass = Class.forName(implClass);
            // getConstructor finds only a public constructor taking exactly a
            // MessageLogReaderConfig; without one, NoSuchMethodException goes to the catch.
            Constructor c = mlwClass.getConstructor(
                new Class[] { MessageLogReaderConfig.class });
            // A constructor's own exception arrives wrapped in InvocationTargetException, and a
            // class not implementing MessageLogReader fails the cast; both are caught below.
            mlr = (MessageLogReader)c.newInstance(new Object[] { mlCfg });

            return mlr;
        }
        catch (Exception e)
        {
            try
            {
                // On .NET, fall back to the .NET socket reader implementation.
                if (ObjectUtil.isDotNet() && implClass.indexOf("SocketLogReader") > 0 )
                {
                    implClass = upgradeDotNetImplClass();
                    Class mlwClass = Class.forName(implClass);
                    Constructor c = mlwClass.getConstructor(
                        new Class[] { MessageLogReaderConfig.class });
                    mlr = (MessageLogReader)c.newInstance(new Object[] { mlCfg });
                    return mlr;
                }
            }
            catch (Exception ex)
            {
                // The retry's exception replaces the first, and implClass now holds the .NET name,
                // so the message then describes the retry.
                e = ex;
            }
            String msg = "\nDetailed Error Message :: " + Utils.getDetailedErrorMessage(e);
            msg += "\n" + "Stack Trace :: " + Utils.getErrorStackTrace(e);

            throw new MessageLogRuntimeException(
                "Attempting to construct an MessageLogReader (class: " + implClass + ") threw Exception."
                + "\n\n"
                + " Error Details :: " + msg,
                e);
        }

    }
    
    public static String defaultImplClass()
    {
        return DEFAULT_MSG_LOG_READER_CLASS;
    }
    
    public static String upgradeDotNetImplClass()
    {
        return "RaldeVik.MsgLog.SocketImpl.SocketLogReader, RaldeVik.MsgLog";    
    }
}
