/*
 * Wraps a LogBundle as a message log writer, taking its limits, table count, sync delay and
 * optional symmetric-key encryption from the config's extension properties. The constructor only
 * gathers settings; start() creates the bundle and writes a startup entry, addEntry() appends
 * entries and syncs every N entries, and end() writes a shutdown entry and closes the bundle.
 * startupID and shutdownID record the lifecycle state, so start() and end() each take effect once
 * per cycle, and addEntry() needs start() to have run because logBundle is only set there.
 */
package com.raldevik.msglog;

import com.raldevik.util.Utils;
import com.raldevik.util.logging.LogBundle;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.LoggingLimits;
import com.raldevik.util.logging.crypto.CryptParams;
import com.raldevik.util.logging.crypto.configuration.SymmetricKeystoreParser;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.deser.DeserializationException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * <code>MsgTrafficLogWriter</code>. Wrapper around <code>LogBundle</code>
 */
public class MsgTrafficLogWriter implements MessageLogWriter {

    private static final Logger logger = APLogManager.getLogger(MsgTrafficLogWriter.class.getName());
    
    private static final String VERSION = "1.0";
    
    public static final String PROP_LIMIT_ENTRIES = "limitLogEntries";
    public static final String PROP_LIMIT_KILOBYTES = "limitLogKilobytes";
    public static final String PROP_LIMIT_HOURS = "limitLogHours";
    public static final String PROP_NUM_LOG_TABLES = "numLogTables";
    public static final String PROP_MAX_SYNC_DELAY = "syncLogMaxDelayMillis";
    
    
    /**
     * Left uninitialised these are 0; DEFAULT_MAX_SYNC_DELAY is -1. They are read when a writer is
     * constructed, so changes affect only writers built afterwards.
     */
    public static int DEFAULT_LOG_LIMIT_ENTRIES;
    public static int DEFAULT_LOG_LIMIT_KILOBYTES;
    public static int DEFAULT_LOG_LIMIT_HOURS;
    public static int DEFAULT_NUM_LOG_TABLES;
    public static int DEFAULT_MAX_SYNC_DELAY = -1;
    

    private MessageLogWriterConfig logConfig;
    private LogBundle logBundle;
    private LogEntryId startupID;
    private LogEntryId shutdownID;
    private LoggingLimits logLimits;
    private int nTables;
    private long maxSyncDelay;
    private Map logFileProps;

    /**
     * Countdown to the next periodic sync; flushAndSync() resets it to the configured interval.
     */
    private long entriesTillSync;
    
    private CryptParams params;
    private boolean isCryptConfigured = false;

    public MsgTrafficLogWriter(MessageLogWriterConfig cfg) throws IOException{
        logConfig = cfg;
        Map extProps = logConfig.getExtentionLogProps();
        if (null != extProps) {
            // An Element here switches start() to the bundle factory overload that takes the
            // parsed CryptParams.
            Element keyStoreCfg = (Element) extProps.get("SYM_KEYSTORE_CONFIG_PROPERTY");
            if (null != keyStoreCfg) {
                try {
                    params = (new SymmetricKeystoreParser().configure(keyStoreCfg));
                    isCryptConfigured = true;
                } catch (DeserializationException e) {
                    if (logger.isLoggable(java.util.logging.Level.WARNING)) {
                        logger.log(java.util.logging.Level.WARNING, "Error in parsing the SSL Configuration :: ");
                        logger.log(java.util.logging.Level.WARNING, "Detailed Error Message :: " + Utils.getDetailedErrorMessage(e));
                        logger.log(java.util.logging.Level.WARNING, "Stack Trace :: " + Utils.getErrorStackTrace(e));
                    }
                    // A bad keystore configuration fails construction rather than leaving the
                    // writer with logging unencrypted.
                    throw e;
                }
            }
        }
        logBundle = null;
        startupID = null;
        shutdownID = null;
        // An absent or unparsable property falls back to its default.
        int limEnts = getIntProp(PROP_LIMIT_ENTRIES,DEFAULT_LOG_LIMIT_ENTRIES);
        int limKbs= getIntProp(PROP_LIMIT_KILOBYTES,DEFAULT_LOG_LIMIT_KILOBYTES);
        int limHrs= getIntProp(PROP_LIMIT_HOURS,DEFAULT_LOG_LIMIT_HOURS);
        logLimits = new LoggingLimits(limEnts, limKbs, limHrs);
        nTables = getIntProp(PROP_NUM_LOG_TABLES,DEFAULT_NUM_LOG_TABLES);
        maxSyncDelay = getIntProp(PROP_MAX_SYNC_DELAY,DEFAULT_MAX_SYNC_DELAY);
        logFileProps = new HashMap();
        logFileProps.put("apMsgLog:logName", cfg.getLogName());
        logFileProps.put("apMsgLog:logWriterImplClass", getClass().getName());
        logFileProps.put("apMsgLog:logWriterVersion", VERSION);
        
        // Stored as a string in the log file properties, like the other file property values.
        logFileProps.put("apMsgLog:syncEverySoManyEntries", 
                ""+cfg.getSyncEverySoManyEntries());
        
    }
    
    /**
     * Returns defaultValue when the extension map is null or empty, the key is missing, or the
     * value does not parse; for example "abc" yields the default.
     */
    private int getIntProp(String propName, int defaultValue){
        int v = defaultValue;
        Map propMap = logConfig.getExtentionLogProps();
        if( propMap != null && !propMap.isEmpty() ){
            Object o = propMap.get(propName);
            if( o != null ){
                try {
                    v = Integer.parseInt(o.toString());
                } catch (Exception ex){
                    // unparsable value: keep the default
                }
            }
        }
        return v;
    }

    public synchronized void start() throws IOException {
        // A second start() while running does nothing.
        if (startupID != null)
            return;

        if (!isCryptConfigured) {
            logBundle = LogBundleFactory.create(logConfig.getLogName(),
		    logConfig.getLogLocation(),
		    null,
		    logLimits,
		    nTables,
		    maxSyncDelay,
		    logFileProps);
        } else{
            logBundle = LogBundleFactory.create(logConfig.getLogName(),
                    logConfig.getLogLocation(),
                    null,
                    logLimits,
                    nTables,
                    maxSyncDelay,
                    logFileProps,
                    params);
        }

        try {
            // Synced at once so the startup entry is persisted before any traffic is logged; this
            // also primes entriesTillSync.
            startupID = logBundle.log(MessageLogConstants.ENTRY_TYPE_STARTUP_INT, new byte[0], null);
            shutdownID = null;
            flushAndSync();
        } catch (IOException e) {
            // On failure the writer returns to the not-started state, so a later start() can
            // retry; a close error is swallowed so the original IOException is the one thrown.
            startupID = null;
            try {
                logBundle.close();
            } catch (Exception ignored) {
                // keep the original error
            }
            logBundle = null;
            throw e;
        }
    }

    public String addEntry(String entryType,
			       Map entryProps,
			       byte[] entryData) throws IOException {
        // Unrecognised type strings map to ENTRY_TYPE_UNKNOWN_INT rather than failing.
        int typeInt = MsgTrafficLogUtilities.getEntryType(entryType);
        LogEntryId entryId = logBundle.log(typeInt,
					   entryData,
					   entryProps);
        
        
        // With an interval of 3, start() sets the counter to 3 and entries one and two bring it to
        // 2 and 1; entry three reaches 0 and triggers a sync that resets it to 3. An interval of 0
        // or less disables periodic syncing here.
        if(logConfig.getSyncEverySoManyEntries() > 0){ 
            // see how many more entries remain till next sync
            entriesTillSync--;
            if(entriesTillSync <= 0){
                // do the sync
                flushAndSync();
            }
        }
        
        return entryId.toString();
    }
    
    public void flushAndSync() throws IOException {
        logBundle.sync();
        // Resetting after every sync, explicit or periodic, restarts the countdown from the latest
        // sync.
        entriesTillSync = logConfig.getSyncEverySoManyEntries();
    }

    public synchronized void end() throws IOException {
        // end() is a no-op unless start() succeeded and no shutdown entry has been written yet.
        if (startupID == null)
            return;
        if (shutdownID != null)
            return;

	    Map entryProps = new HashMap();

        try {
            shutdownID = logBundle.log(MessageLogConstants.ENTRY_TYPE_SHUTDOWN_INT, 
                    new byte[0],
				   entryProps);
            flushAndSync();
        } finally {
            // Runs even if logging the shutdown entry fails, so the bundle is always closed and
            // the writer can be started again.
            startupID = null;
            logBundle.close();
            logBundle = null;
        }
    }

    public String getVersion() {
        return VERSION;
    }

    public MessageLogWriterConfig getLogConfig() {
        return logConfig;
    }
}
