/*
 * Stores message log entries, message exchanges and measurements for one monitor group through a
 * single DBMSBroker, and throttles measurement intake against a row budget. Log entries are
 * written by storeLogEntry and consumed by getLogEntry, which deletes the row it returns.
 * Measurements are stored with recordingTime set to NOT_SET. getMeasurements later stamps batches
 * of them with real recording times, returns them, and pruneMeasurements deletes the ones already
 * collected. Both storeMeasurements and getMeasurements first call checkMeasurementInterval, which
 * uses a shared ThrottlingControl row to adjust the aggregation interval in MessageLogRuntime and
 * to reject new rows or discard old ones. configureBackupThrottling supplies the row limit and
 * full-database action that these checks use.
 */
package com.raldevik.monitorgroupdb;

import com.raldevik.cdo.EnumManagedObjectType;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.dbms.DBMSBroker;
import com.raldevik.datastore.broker.dbms.DeleteConstraint;
import com.raldevik.datastore.broker.dbms.PartitionedDeleteConstraint;
import com.raldevik.datastore.broker.dbms.SQLQuery;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.store.StoreChannel;
import com.raldevik.datastore.store.StoreChannelUnit;
import com.raldevik.datastore.store.dbms.DBMSConfig;
import com.raldevik.datastore.store.dbms.SchemaManager;
import com.raldevik.datastore.types.query.ICriterion;
import com.raldevik.datastore.types.query.IOrderBy;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.EQCriterion;
import com.raldevik.datastore.types.query.impl.GTCriterion;
import com.raldevik.datastore.types.query.impl.LECriterion;
import com.raldevik.datastore.types.query.impl.LTCriterion;
import com.raldevik.datastore.types.query.impl.MaxValue;
import com.raldevik.datastore.types.query.impl.NECriterion;
import com.raldevik.datastore.types.query.impl.OrderByAsc;
import com.raldevik.datastore.types.query.impl.Query;
import com.raldevik.measurement.IMeasurement;
import com.raldevik.measurement.types.IMeasurementSet;
import com.raldevik.measurement.types.impl.MeasurementSet;
import com.raldevik.measurement.types.impl.MeasurementTransfer;
import com.raldevik.measurement.types.impl.Utilities;
import com.raldevik.monitorgroupdb.types.IMeasurementData;
import com.raldevik.monitorgroupdb.types.IThrottlingControl;
import com.raldevik.monitorgroupdb.types.LogEntryPersistenceDefinition;
import com.raldevik.monitorgroupdb.types.impl.LEProperty;
import com.raldevik.monitorgroupdb.types.impl.LogEntry;
import com.raldevik.monitorgroupdb.types.impl.MTOMsgExchange;
import com.raldevik.monitorgroupdb.types.impl.MeasurementData;
import com.raldevik.monitorgroupdb.types.impl.ThrottlingControl;
import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.socketimpl.SocketLogEntry;
import com.raldevik.msglogdb.MessageLogRuntime;
import com.raldevik.svrcore.services.IRaldeVikServiceBase;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StringUtil;
import com.raldevik.util.TypedList;
import com.raldevik.util.UUID;
import com.raldevik.util.soa.SvcLgrs;
import com.raldevik.util.soa.utils.RaldeVikServiceInfo;
import com.raldevik.util.soa.utils.IAlertNotification;
import com.raldevik.util.soa.utils.ServiceFaultRuntimeException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** This class is responsible for writing log entries into monitor group
  * "Short Term Memory" - physically stored in the appropriate database file
  * or files for group.
 */
public class ShortTermMessagePersistence
{
    /**
     * One logger for every instance; throttling changes, batch updates and discard results are
     * reported here.
     */
    private static Logger sLogger = SvcLgrs.measureSourceLogger;

    /**
     * Sentinel recordingTime for measurements not yet handed out: queries use EQ NOT_SET for
     * uncollected rows and LT NOT_SET for rows already stamped by getMeasurements.
     */
    public static long NOT_SET = Long.MAX_VALUE;
    /**
     * Replaced by initialize and closed by resetMonitorGroupName and close; every read, write and
     * delete goes through it.
     */
    private DBMSBroker broker  = null;
    /**
     * Passed to broker.setCacheLimit after each initialize.
     */
    private static final int cacheSize = 50;

    /**
     * Used as the database name in broker.initialize and as the key of this group's
     * ThrottlingControl row.
     */
    private String m_monitorGroupName = null;
    private DBMSConfig m_config;

    /**
     * Row budget for MeasurementData, set only by configureBackupThrottling; every percentage
     * threshold in shouldThrottle and shouldUnthrottle is a fraction of it.
     */
    private int maxMeasurementRows;
    private int reserveRows;    // ensures backup agent has time to set high interval when near capacity
    /**
     * Row count taken from the ThrottlingControl row at the last checkMeasurementInterval, or the
     * count left after discarding old rows.
     */
    private int lastRowCount;
    /**
     * Normal aggregation interval in milliseconds; 0 means unknown, and updateMsmtIntervalOverride
     * then fills it from MessageLogRuntime.
     */
    private long globalMsmtInterval;

    /**
     * Values for actionOnDBFull; an instance that never calls configureBackupThrottling keeps 0,
     * which is DISCARD_NEWEST.
     */
    public static final int DISCARD_NEWEST = 0;
    public static final int DISCARD_OLDEST = 1;
    private int actionOnDBFull;
    /**
     * While true, storeMeasurements drops its input. It is set by handleExcessRows or copied from
     * the shared row's discardingNewest flag.
     */
    private boolean rejectNewMeasurements;
    /**
     * Set by handleExcessRows during the throttling transaction, then read and cleared under this
     * object's lock once that transaction has ended.
     */
    private int discardOldRows;         // oldest rows to discard on the next checkMeasurementInterval()

    /**
     * Supplies the replicate UUID recorded as the database owner. Alerts are sent only when it is
     * also an IRaldeVikServiceBase.
     */
    private RaldeVikServiceInfo agentSvc;

	
    /**
     * Uses the default measurement partition configuration, which is what an override of 0 means.
     */
    public ShortTermMessagePersistence(DBMSConfig config, String monitorGroupName)
      throws DataStoreException
    {
    	this(config,monitorGroupName,0);
    }

    /**
     * A non-zero override replaces the MeasurementData partition config with "insertTime:" plus
     * the given size before the broker is built.
     */
    public ShortTermMessagePersistence(DBMSConfig config, String monitorGroupName, int overrideMeasurementPartitionSize)
      throws DataStoreException
    {

        m_monitorGroupName = monitorGroupName;
        m_config = config;
        agentSvc = new STMService();
        initialize(overrideMeasurementPartitionSize);
    }


    /**
     * A null owning service falls back to an STMService, the same as the other constructors; the
     * partition size is always the default here.
     */
    public ShortTermMessagePersistence(DBMSConfig config, String monitorGroupName, RaldeVikServiceInfo owningSvc)
      throws DataStoreException
    {

        m_monitorGroupName = monitorGroupName;
        m_config = config;
        if (owningSvc == null)
          agentSvc = new STMService();
        else
          agentSvc = owningSvc;
        initialize(0);
    }

    /**
     * Group name plus identity hash, so log lines can tell apart several instances for the same
     * group.
     */
    public String toString()
    {
      return m_monitorGroupName +"@"+Integer.toHexString(this.hashCode());
    }

    /**
     * Builds a new broker each time it is called. resetMonitorGroupName calls it with 0, so a
     * partition override given at construction is not reapplied after a rename.
     */
    private void initialize(int overrideMeasurementPartitionSize)
    {
    	LogEntryPersistenceDefinition def = new LogEntryPersistenceDefinition();
        if(overrideMeasurementPartitionSize != 0){
        	def.MEASUREMENTDATA_PARTITION_CONFIG = "insertTime:"+overrideMeasurementPartitionSize;
        }
        broker = new DBMSBroker(def,m_config,agentSvc);
        boolean done = false;
        // Up to ten attempts one second apart, with every failure swallowed, so a database briefly
        // held by another process does not fail construction.
        for (int i = 0; i < 10 && !done; i++) {
            try {
                broker.initialize(0, m_monitorGroupName);
                done = true;
            } catch(Exception ex) {
                // Sleep in case some other process is opening and closing
                // this database.
                try { Thread.sleep(1000); } catch (InterruptedException ie) {}
            }
        }
        // One last attempt outside the retry loop, so that a persistent failure propagates to the
        // caller instead of being swallowed.
        if (!done) {
            broker.initialize(0, m_monitorGroupName);
        }
        broker.setCacheLimit(cacheSize);
    }
    
    /**
     * Configures MeasurementData throttling, for the case where
     * backup agents are comparing measurements and coordinating changes
     * to disable delivery of backups to the db.
     *   
     * @param maxRows the max rows across all backup agents
     * @param dbFullAction which action all agents should take when
     *                     db is full (DISCARD_OLDEST or DISCARD_NEWEST)
     */
    public void configureBackupThrottling(int maxRows, int dbFullAction){
    	this.maxMeasurementRows = maxRows;
    	// Reserve is ten percent of the budget, capped at 2000 rows. For example, maxRows 50000
    	// gives 2000 rather than 5000, and maxRows 10000 gives 1000.
    	this.reserveRows = (int)Math.min(2000,(maxRows*0.1));
    	this.actionOnDBFull = dbFullAction;
    }

    /**
     * Returns null when a new entry was stored. Returns the existing entry when one with this
     * exchange id was already there, but that lookup goes through getLogEntry, which deletes the
     * stored row. If the store fails and no entry can be found afterwards, the original exception
     * is rethrown.
     */
    public MessageLogEntry storeLogEntry(MessageLogEntry se)
                                         throws DataStoreException
    {
        TypedList theProperties = new TypedList(LEProperty.class);

        // Keys and values of the entry's property map are cast to String below.
        Iterator values = se.getProps().entrySet().iterator();

        String exchangeId = se.getExchangeId();

        MessageLogEntry returnEntry = getLogEntry(exchangeId);
        // The entry and all of its properties share one timestamp, so pruneLogEntries removes both
        // with the same cutoff.
        Date timeStamp = Calendar.getInstance().getTime();
        if (returnEntry != null) {
            return returnEntry;
        }

        while(values.hasNext())
        {
            Map.Entry prop = (Map.Entry)values.next();

            LEProperty dbProp = new LEProperty();

            dbProp.setName((String)prop.getKey());
            dbProp.setValue((String)prop.getValue());
            dbProp.setTimeStamp(timeStamp);
            theProperties.add(dbProp);
        }

        LogEntry theEntry = new LogEntry();

        theEntry.setXchangeid(exchangeId);
        theEntry.setMessageID(se.getId());
        // Bytes are kept as an ISO-8859-1 string. getLogEntry converts them back with
        // getISO8859Bytes, and the one-char-per-byte mapping makes the round trip exact.
        String curMessage = se.getData() == null ? null :
                            StringUtil.readIso8859Bytes(se.getData());
        theEntry.setMessage(curMessage);
        theEntry.setMsgProperties(theProperties);
        theEntry.setTimeStamp(timeStamp);
        theEntry.setMessageType(se.getType());

        try {
            broker.begin();
            broker.store(theEntry);
            broker.commit();
        } catch(Exception ex) {
            // The failed transaction is rolled back before getLogEntry opens its own.
            if (broker.hasTransaction())
                broker.rollback();

            // may have collided with another instance storing the same
            // exchange; pick up the entry that is already there.
            MessageLogEntry existing = getLogEntry(exchangeId);
            if (existing == null)
                throw (RuntimeException)ex;
            // The entry found here has already been removed from the store by getLogEntry.
            return existing;
        } finally {
            // Covers any path that leaves a transaction open, such as the throw above.
            if (broker.hasTransaction())
                broker.rollback();
        }

        return(null);
    }

    /**
     * Stores the exchange in its own transaction. A DataStoreException wrapped in a
     * ServiceFaultRuntimeException is unwrapped and rethrown as a checked exception, the same
     * pattern used by the methods below.
     */
    public void storeExchange(MTOMsgExchange md)
                              throws DataStoreException
    {
        try {
            broker.begin();
            broker.store(md);
            broker.commit();
        } catch (ServiceFaultRuntimeException ex) {
            Exception innerEx = ex.getException();
            if ((innerEx != null) && (innerEx instanceof DataStoreException))
                throw (DataStoreException)innerEx;
            else
                throw ex;
        } finally {
            if (broker.hasTransaction())
                broker.rollback();
        }
    }

    /**
     * Only reads, without opening a transaction, so unlike getExchange it never changes the
     * detection mode.
     */
    public boolean isExchangeThere(String interactionId)
    throws DataStoreException
    {
        boolean retValue = false;
        try {
            MTOMsgExchange theEntry = (MTOMsgExchange)broker.readById(
                "MTOMsgExchange",
                interactionId,
                true);

            if (theEntry != null)
                retValue = true;
        } catch (ServiceFaultRuntimeException ex) {
            Exception innerEx = ex.getException();
            if ((innerEx != null) && (innerEx instanceof DataStoreException))
                throw (DataStoreException)innerEx;
            else
                throw ex;
        }

        return(retValue);
    }


    /**
     * When the stored exchange has detection mode "server", a clone is written back as
     * "serverResend", so every later read sees the resend mode. If that update fails, the returned
     * object is still marked "serverResend" while the stored row is unchanged.
     */
    public MTOMsgExchange getExchange(String interactionId)
    throws DataStoreException
    {
        MTOMsgExchange theEntry = null;

        try {
            broker.begin();

            theEntry = (MTOMsgExchange)broker.readById(
                "MTOMsgExchange",
                interactionId,
                true);

            if ((theEntry != null)
                &&
                theEntry.getDetectionMode().equals("server")) {
                try {
                    MTOMsgExchange storeEntry = (MTOMsgExchange)theEntry.dhClone();
                    storeEntry.setDetectionMode("serverResend");
                    broker.update(storeEntry);
                    broker.commit();
                } catch (Exception dlException) {
                    // The uncommitted transaction is left open here and rolled back by the finally
                    // block.
                    theEntry.setDetectionMode("serverResend");
                }
            } else {
                broker.commit();
            }
        } catch (ServiceFaultRuntimeException ex) {
            Exception innerEx = ex.getException();
            if ((innerEx != null) && (innerEx instanceof DataStoreException))
                throw (DataStoreException)innerEx;
            else
                throw ex;
        } finally {
            if (broker.hasTransaction())
                broker.rollback();
        }

        return(theEntry);
    }

    /**
     * A consuming read: the LogEntry is converted to a SocketLogEntry and then deleted. A second
     * call with the same id returns null. When property names repeat, the last value read wins in
     * the map.
     */
    public MessageLogEntry getLogEntry(String exchangeId)
                                       throws DataStoreException
    {
        SocketLogEntry sle = null;
        try {
            LogEntry theEntry = (LogEntry)broker.readById("LogEntry",exchangeId,true);

            if (theEntry != null) {
                Map properties = new HashMap();

                Iterator values = theEntry.getMsgProperties().listIterator();

                while (values.hasNext()) {
                    LEProperty prop = (LEProperty)values.next();

                    properties.put(prop.getName(), prop.getValue());
                }

                byte[] data = (theEntry.getMessage() == null) ? null :
                               StringUtil.getISO8859Bytes(theEntry.getMessage());

                sle =
                    new SocketLogEntry(theEntry.getMessageType(), theEntry.getMessageID(),
                                          properties, data);

                // The delete runs only after the returned object is fully built from the row.
                broker.begin();
                broker.remove(theEntry);
                broker.commit();
            }
        } catch (ServiceFaultRuntimeException ex) {
            Exception innerEx = ex.getException();
            if ((innerEx != null) && (innerEx instanceof DataStoreException))
                throw (DataStoreException)innerEx;
            else
                throw ex;
        } finally {
            if (broker.hasTransaction())
                broker.rollback();
        }

        return sle;
    }

    /**
     * Deletes RESPONSE and REQUEST entries stamped at or before retentionDate, then every
     * LEProperty at or before it, all on one checked-out unit. Entries of other message types are
     * kept.
     */
    public PruneCount pruneLogEntries(Date retentionDate)
                               throws DataStoreException
    {
        PruneCount pc = new PruneCount();
        StoreChannelUnit scu = null;
        try {
            DBMSConfig dbmsConf   = broker.getStoreChannelConfig();
            StoreChannel sc   = dbmsConf.openStoreChannel();
            scu = sc.checkOut(true);
            scu.setCounter(broker.statNonPreparedOps);
            DeleteConstraint dcon =
                broker.buildDeleteConstraint(
                    "LogEntry",
                    new ANDCriterion(new EQCriterion("messageType","RESPONSE"),
                                   new LECriterion("timeStamp",retentionDate)));
            pc.responseCount = dcon.executeDelete(scu);
            dcon =
                broker.buildDeleteConstraint(
                    "LogEntry",
                    new ANDCriterion(new EQCriterion("messageType","REQUEST"),
                                   new LECriterion("timeStamp",retentionDate)));
            pc.requestCount = dcon.executeDelete(scu);
            dcon =
                broker.buildDeleteConstraint(
                    "LEProperty",
                    new LECriterion("timeStamp",retentionDate));
            pc.propCount = dcon.executeDelete(scu);
        } catch (ServiceFaultRuntimeException ex) {
            Exception innerEx = ex.getException();
            if ((innerEx != null) && (innerEx instanceof DataStoreException))
                throw (DataStoreException)innerEx;
            else
                throw ex;
        } finally {
            if (scu != null) {
                // Commit failures are ignored, and the commit also runs after a failed delete, so
                // deletes that already succeeded are kept.
                try { scu.commit(null); } catch (Exception ex) {}
                scu.release();
            }
        }

        return(pc);
    }


    /**
     * timeToLive is compared with retentionDate as milliseconds, so exchanges whose time-to-live
     * lies at or before it are deleted.
     */
    public void pruneExchangeEntries(Date retentionDate)
                               throws DataStoreException
    {
        StoreChannelUnit scu = null;
        try {
            DBMSConfig dbmsConf   = broker.getStoreChannelConfig();
            StoreChannel sc   = dbmsConf.openStoreChannel();
            scu = sc.checkOut(true);
            scu.setCounter(broker.statNonPreparedOps);
            DeleteConstraint dcon =
                broker.buildDeleteConstraint(
                    "MTOMsgExchange",
                    new LECriterion("timeToLive",retentionDate.getTime()));
            dcon.executeDelete(scu);
        } catch (ServiceFaultRuntimeException ex) {
            Exception innerEx = ex.getException();
            if ((innerEx != null) && (innerEx instanceof DataStoreException))
                throw (DataStoreException)innerEx;
            else
                throw ex;
        } finally {
            if (scu != null) {
                try { scu.commit(null); } catch (Exception ex) {}
                scu.release();
            }
        }
    }

    /**
     * Reads up to sizeLimit rows already stamped after 'since'. Rows are ordered by insertTime,
     * then recordingTime, so a repeated call returns the same rows in the same order.
     */
    private List getMeasurementsToRepeat(long since, int sizeLimit)
    {
    	// returns measurements that already have a recordingTIme that is greater than
    	// the 'since' timestamp specified by the client
    	Criterion searchCriterion = new ANDCriterion(
    			new GTCriterion("recordingTime", since),
    			new LTCriterion("recordingTime",NOT_SET));
        TypedList oblist = new TypedList(IOrderBy.class);
        oblist.add(new OrderByAsc("insertTime"));
        oblist.add(new OrderByAsc("recordingTime"));  // in case multiple passes through here set the same recordingTime

    	SQLQuery query = broker.buildQuery("MeasurementData", searchCriterion, oblist);
    	return query.read(0,sizeLimit,2);
    }

    /**
     * Two phases. The first re-reads rows already stamped after 'since'. If that filled sizeLimit,
     * it stops. Otherwise it stamps up to the remaining count of unstamped rows with times above
     * every stamp already in use, and reads those back. Example: sizeLimit 100 and 30 repeats
     * leave 70, so up to 70 new rows are stamped and returned. haveMore is true when either phase
     * filled its limit.
     */
    public IMeasurementSet getMeasurements(long since, long lastCommitTime,boolean destructive, int sizeLimit)
    {
        TypedList measurements = null;
        boolean haveMore = false;

        // Runs with allowDeleteUncollected false, so only rows stamped at or before lastCommitTime
        // are removed.
        if (destructive)
        {
        	// Destructive means : actually delete the measurements instead of just changing the recordingTime.
        	// Delete the already collected measurements up through the lastCommitTime passed in.
        	pruneMeasurements(lastCommitTime, false);
        }

        // May discard old rows or flip rejectNewMeasurements before anything is read.
        checkMeasurementInterval();


        try
        {
            /*
             * Get new valid (or that have already been collected)
             * measurements.
             */
        	int maxMsmts = sizeLimit;
        	// First, pick up measurements already marked with a recordingTime after 'since', up to maxMsmts.
        	List dataSet = getMeasurementsToRepeat(since, maxMsmts);
        	measurements = convertMeasurements(measurements, dataSet);
            if (dataSet.size() == maxMsmts)
            	haveMore = true;
            else
            {
            	sizeLimit -= dataSet.size();
            	// Start from the last recording time returned...
            	long lastRecordingTime = getLastRecordingTimeReturned();
            	if (lastRecordingTime == 0)
            		lastRecordingTime = since;

            	// Example: if the highest stamp is five minutes old, the start moves to 100
            	// seconds ago; a stamp ten seconds old is kept.
            	lastRecordingTime = bumpSinceTime(lastRecordingTime);
            	// Get next chunk of measurements (DOESN'T RETURN THEM - but sets their recordingTime and lets
            	// us query for their return after that)                
    	        int updatedRows = updateNextMeasurementBatch(lastRecordingTime+1, sizeLimit);
    	        // Only updateNextMeasurementBatch filling the remaining count signals more data;
    	        // it is not known here whether unstamped rows remain.
    	        if(updatedRows == sizeLimit){
    	        	haveMore = true;
    	        }
    	        // re-create our search criterion to collect the measurements marked after lastRecordingTime
    	    	Criterion searchCriterion = new ANDCriterion(
    	    			new GTCriterion("recordingTime", lastRecordingTime),
    	    			new LTCriterion("recordingTime",NOT_SET));
    	        TypedList oblist = new TypedList(IOrderBy.class);
    	        oblist.add(new OrderByAsc("insertTime"));

    	    	SQLQuery query = broker.buildQuery("MeasurementData", searchCriterion, oblist);
    	    	// readAll has no size limit. Every newly stamped row is above lastRecordingTime,
    	    	// and every older stamp is at or below it, so this picks up exactly the rows just
    	    	// stamped.
    	    	dataSet = query.readAll(2);
        	    measurements = convertMeasurements(measurements, dataSet);
            }
        }
        catch (ServiceFaultRuntimeException e)
        {
            sLogger.info("Error during get measurements: " + ObjectUtil.getMessage(e));
            // A fault gives the same null as finding no measurements.
            return null;
        }
        finally
        {
            if(broker.hasTransaction())
                broker.rollback();
        }
        // measurements stays null when both phases found no rows, because convertMeasurements
        // creates the list only for a non-empty data set.
        if (measurements != null)
        {
            IMeasurementSet rval = new MeasurementSet();
            rval.setHaveMore(haveMore);
            rval.setMeasurements(measurements);
            return rval;
        }
        return null;
    }

    /**
     * Example: since = now - 300000 becomes now - 100000, while since = now - 5000 is returned
     * unchanged.
     */
    public static long bumpSinceTime(long since){
        // if older than 100 seconds ago, bump up to 100 seconds ago, so we don't try to resend
        // measurements from a long time back.
        long now = System.currentTimeMillis() - 100000L;
        long lastRecordingTime = Math.max(since, now);
    	return lastRecordingTime;
    }

	@SuppressWarnings("deprecation")
	private int updateNextMeasurementBatch(long minRecordingTime, int sizeLimit)
	{
		// we do the row-based update below because it's more efficient for large numbers of rows.
		// the table name is looked up from the class's schema mapping.
        DataHolderFactory dataHolderFactory = broker.getDataHolderFactory();
		DataHolderClass dhc = dataHolderFactory.getObjectDefinition(MeasurementData.class.getName());
		SchemaManager.Table t = (SchemaManager.Table)dhc.getSchemaMapping();
        String tableName = t.getSQLName();
    	int updatedRows = 0;
        // The database type string picks between the per-row path and the single-statement path.
        boolean hsql = broker.getStoreChannelConfig().databaseType().equals("hsql");
        List hsqlDataToUpdate = null;
        if (hsql){
            // get the measurements to update via a query and perform the updates individually.
            Criterion searchCriterion = new EQCriterion("recordingTime",NOT_SET);
            TypedList oblist = new TypedList(IOrderBy.class);
            oblist.add(new OrderByAsc("insertTime"));
            SQLQuery query = broker.buildQuery("MeasurementData", searchCriterion, oblist);
            // On hsql the rows to update are read before the connection is checked out.
            hsqlDataToUpdate = query.read(0,sizeLimit,2);
        }
        StoreChannelUnit scu = broker.checkOutConnection(true);
    	scu.setCounter(broker.statNonPreparedOps);
        boolean commit = false;
        try
        {
            if (hsql){
                // hsql's limited support for returning restricted row sets is not enough to update based on a where clause
                // like we do below using rownum, so do it for hsql the slow way.
                Iterator it = hsqlDataToUpdate.iterator();
                while(it.hasNext()){
                    IMeasurementData md = (IMeasurementData)it.next();
                    // Example: with minRecordingTime 1000, a row inserted at 1500 is stamped 1500
                    // and a row inserted at 800 is stamped 1000, so a stamp is never below the
                    // insert time.
                    long recTime = Math.max(minRecordingTime, md.getInsertTime());
                    // One update per row by id, with the counts summed.
                    updatedRows += scu.executeUpdate("update "+tableName+" set recordingTime = " + recTime + " where id='" + md.getId()+"'");
                }
                commit = true;
            } else {
                // relies on greatest() and rowid/rownum row limiting in subselects.
                String sql =
                    new StringBuilder().append("update ").append(tableName)
                    .append(" set recordingTime = ")
                    .append("greatest(insertTime, ")
                    .append(minRecordingTime).append(")")
                    .append(" where rowid in (select rowid from ")
                    .append("(select * from ").append(tableName)
                    .append(" where RECORDINGTIME = ").append(NOT_SET)
                    .append(" order by insertTime asc) where rownum <= ")
                    .append(sizeLimit).append(")").toString();
                boolean fine = sLogger.isLoggable(Level.FINE);
                if (fine)
                    sLogger.fine("updating next batch of measurements to return using query:\n\t" + sql);
                updatedRows = scu.executeUpdate(sql);
                if (fine)
                    sLogger.fine("recordingTime set on " + updatedRows + " measurements.");
                commit = true;
            }
        }
        finally {
            // commit stays false if executeUpdate threw, so releaseUnit is told not to commit.
            broker.releaseUnit(scu, commit);
        }
        return updatedRows;
	}

    /**
     * Appends to the given list and creates one only when dataSet has rows, so a null list stays
     * null when nothing was read.
     */
    private TypedList convertMeasurements(TypedList measurements, List dataSet) {
        if (dataSet.size() > 0)
        {
          if (measurements==null){
                measurements = new TypedList(IMeasurement.class);
          }
          Iterator dIter = dataSet.iterator();

          while (dIter.hasNext())
          {
              MeasurementData md = (MeasurementData)dIter.next();

              MeasurementTransfer mt = data2Transfer(md);

              measurements.add(mt);
          }
        }
        return measurements;
    }

	/**
	 * Returns the greatest recordingTime in the MeasurementData table that is not NOT_SET, or 0 if there is none.
	 */
	private long getLastRecordingTimeReturned() {
		// Expressed as recordingTime = MAX(recordingTime where it is not NOT_SET). read(1) takes
		// any one matching row, since all matches share that value.
		MaxValue maxValCrit = new MaxValue();
		maxValCrit.setCriterion(new NECriterion("recordingTime",NOT_SET));
		Criterion maxRecTimeCrit =
			new EQCriterion("recordingTime",maxValCrit);
		List maxRecTimeResult =
			broker.buildQuery("MeasurementData",maxRecTimeCrit).read(1);
		if(maxRecTimeResult.size() > 0){
			MeasurementData md = (MeasurementData)maxRecTimeResult.get(0);
			return md.getRecordingTime();
		}
		else
			return 0;
	}

    /**
     * Normally deletes rows with both insertTime and recordingTime at or before upto. Unstamped
     * rows carry NOT_SET, so they are kept unless upto reaches NOT_SET itself. With
     * allowDeleteUncollected, the insert time alone decides.
     */
    public void pruneMeasurements(long upto, boolean allowDeleteUncollected)
                               throws DataStoreException
    {
        StoreChannelUnit scu = null;
        try {
            DBMSConfig dbmsConf   = broker.getStoreChannelConfig();
            StoreChannel sc   = dbmsConf.openStoreChannel();
            scu = sc.checkOut(false);
            scu.setCounter(broker.statNonPreparedOps);

            Criterion insCriterion = new LECriterion("insertTime",upto);

            Criterion deleteCriterion;
            if(allowDeleteUncollected){
            	// when we run out of room.  Just use the insert time as a criterion
            	// and don't preserve uncollected recordings.
            	deleteCriterion = insCriterion;
            }
            else {
            	// The normal case.  Only delete measurements that have already been collected.
                Criterion recCriterion = new LECriterion("recordingTime",upto);
                deleteCriterion = new ANDCriterion(recCriterion,insCriterion);
            }
            PartitionedDeleteConstraint dcon =
                broker.buildPartitionedDeleteConstraint(
                    "MeasurementData",
                    deleteCriterion);
            // Deletion goes through the broker's partitioned delete constraint for
            // MeasurementData.
            dcon.executePartitionDelete(scu);
        } catch (ServiceFaultRuntimeException ex) {
            Exception innerEx = ex.getException();
            if ((innerEx != null) && (innerEx instanceof DataStoreException))
                throw (DataStoreException)innerEx;
            else
                throw ex;
        } finally {
            if (scu != null) {
                // Commit errors are ignored and the unit is always released.
                try { scu.commit(null); } catch (Exception ex) {}
                scu.release();
            }
        }
    }

    /**
     * Only a non-null name that differs from the current one triggers work: the broker is closed
     * and rebuilt for the new group's database.
     */
    public void resetMonitorGroupName(String monitorGroupValue)
    {
        sLogger.info("resetMonitorGroupName called with "+monitorGroupValue + " on "+this);
        if((monitorGroupValue!= null)&&(!monitorGroupValue.equals(m_monitorGroupName)))
        {
            if (broker != null)
                broker.close();
            m_monitorGroupName = monitorGroupValue;
            initialize(0);
        }
    }

    /**
     * Stamps every measurement with the current time as its insert time.
     */
    public Collection storeMeasurements(TypedList measurements) throws ServiceFaultRuntimeException
    {
    	return storeMeasurements(measurements, System.currentTimeMillis());
    }
    /**
     * Returns the stored MeasurementData list, or null when input was rejected or was null or
     * empty. A rejected call sends a dropping alert for the whole input size and stores nothing.
     */
    public Collection storeMeasurements(TypedList measurements, long insertTime)
    {
        List msmtDataSet = null;

        checkMeasurementInterval();
        if (rejectNewMeasurements)
        {
            alertDroppingMeasurements(measurements == null ? 0 : measurements.size());
            return null;
        }

        try
        {
            if ((null != measurements) && (measurements.size() > 0))
            {
                // Each transfer becomes a new row with a fresh id, the given insertTime and
                // recordingTime NOT_SET.
                msmtDataSet = new ArrayList(measurements.size());

                Iterator iter = measurements.iterator();
                while (iter.hasNext())
                {
                    MeasurementTransfer mt = (MeasurementTransfer)iter.next();
                    
                    msmtDataSet.add(transfer2Data(mt,insertTime));
                }

                broker.begin(true, false);
                broker.store(msmtDataSet);
                broker.commit();
            }
   
        } catch (ServiceFaultRuntimeException ex) {
            // A failed store returns nothing; the fault is rethrown and the finally block rolls
            // back.
            msmtDataSet = null;
            throw ex;  // TODO: throw WS error
        } finally {
            if (broker.hasTransaction())
                broker.rollback();
        }

        return(msmtDataSet);
    }

    /**
     * Errors while closing are swallowed.
     */
    public void close()
    {
        try {
            broker.close();
        } catch (Exception ex) {
            // TODO: log
        }
    }

    /**
     * Four characters long; transfer2Data adds this prefix to every segment column, and
     * getRealValue strips four characters.
     */
    private static String segmentValuePrefix = "btm:";
    /**
     * Segment keys shared by MeasurementTransfer segmentation maps and the MeasurementData columns
     * mapped in transfer2Data and data2Transfer.
     */
    public static String OPERATION_SEGMENT = "operation";
    public static String CLIENT_ADDR_SEGMENT = "clientAddress";
    public static String FAULT_CODE_SEGMENT = "faultCode";
    public static String TO_OPERATION_SEGMENT = "toOperation";
    public static String TO_MO_ID_SEGMENT = "toManagedObjectId";
    public static String SENDTO_ENDPOINT_ID_SEGMENT = "sendToEndpointId";
    public final static String START_EP_SEGMENT = "startingEndpoint";
    public final static String END_EP_SEGMENT = "endingEndpoint";

    public final static String CLIENT_NAME_SEGMENT = "clientName";
    public final static String CUSTOMER_ID_SEGMENT = "businessObjectId";
    public final static String CUSTOMER_KEY_SEGMENT = "businessObjectKey";
    
    /**
     * Strips the four-character prefix. Example: "btm:getQuote" gives "getQuote", while a value
     * that is only the prefix, stored for an empty segment, gives "unknown".
     */
    public static String getRealValue(String dbValue)
    {
       if (dbValue.length()==4)
       {
          return "unknown";
       }
       return dbValue.substring(4,dbValue.length());
    }
    
    /**
     * Copies the scalar fields and rebuilds the source type enum. A segment is added only for
     * columns that are non-null and non-empty, with the prefix stripped, so unset columns produce
     * no segment.
     */
    private MeasurementTransfer data2Transfer(MeasurementData md)
    {
       MeasurementTransfer mt = new MeasurementTransfer();
       mt.setId(md.getId());
       mt.setInstrument(md.getInstrument());
       mt.setRecordingTime(md.getRecordingTime());
       mt.setSourceDown(md.getSourceDown());
       mt.setSourceId(md.getSourceId());
       mt.setSourceType(EnumManagedObjectType.getInstance(md.getSourceType()));
       mt.setTimeInterval(md.getTimeInterval());
       mt.setTimestamp(md.getTimestamp());
       mt.setValue1(md.getValue1());
       mt.setValue2(md.getValue2());
       mt.setValue3(md.getValue3());
       mt.setWeight(md.getWeight());

       if( (md.getOperation() != null) && (md.getOperation().length() > 0)) {
          mt.addSegment(OPERATION_SEGMENT, getRealValue(md.getOperation()));
       }
       
       if( (md.getClientAddress() != null) && (md.getClientAddress().length() > 0) ) {
          mt.addSegment(CLIENT_ADDR_SEGMENT, getRealValue(md.getClientAddress()));
       }
       
       if( (md.getFaultCode() != null) && (md.getFaultCode().length() > 0) ) {
          mt.addSegment(FAULT_CODE_SEGMENT, getRealValue(md.getFaultCode()));
       }
       
       if( (md.getToOperation() != null) && (md.getToOperation().length() > 0) ) {
          mt.addSegment(TO_OPERATION_SEGMENT, getRealValue(md.getToOperation()));
       }
       
       if( (md.getToManagedObjectId() != null) && (md.getToManagedObjectId().length() > 0) ) {
          mt.addSegment(TO_MO_ID_SEGMENT, getRealValue(md.getToManagedObjectId()));
       }
       
       if( (md.getSendToEndpointId() != null) && (md.getSendToEndpointId().length() > 0) ) {
          mt.addSegment( SENDTO_ENDPOINT_ID_SEGMENT, getRealValue(md.getSendToEndpointId()));
       }
       
       if( (md.getStartingEndpoint() != null) && (md.getStartingEndpoint().length() > 0) ) {
          mt.addSegment(START_EP_SEGMENT, getRealValue(md.getStartingEndpoint()));
       }
       
       if( (md.getEndingEndpoint() != null) && (md.getEndingEndpoint().length() > 0) ) {
          mt.addSegment(END_EP_SEGMENT, getRealValue(md.getEndingEndpoint()));
       }
       
       if( (md.getClientName() != null) && (md.getClientName().length() > 0) ) {
          mt.addSegment(CLIENT_NAME_SEGMENT, getRealValue(md.getClientName()));
       }
       
       if( (md.getBusinessObjectId() != null) && (md.getBusinessObjectId().length() > 0) ) {
          mt.addSegment(CUSTOMER_ID_SEGMENT, getRealValue(md.getBusinessObjectId()));
       }
       
       if( (md.getBusinessObjectKey() != null) && (md.getBusinessObjectKey().length() > 0) ) {
          mt.addSegment(CUSTOMER_KEY_SEGMENT, getRealValue(md.getBusinessObjectKey()));
       }
       return mt;
    }
    
    /**
     * Maps each known segment key to its column, with the prefix added. Unknown keys are printed
     * to standard output and dropped.
     */
    private MeasurementData transfer2Data(MeasurementTransfer mt, long theInsertTime)
    {
       MeasurementData theMeasurement = new MeasurementData();

       Map segments = mt.getSegmentationMap();

       if ((null != segments) && (segments.size() > 0))
       {
          Iterator values = segments.entrySet().iterator();

          while(values.hasNext())
          {
             Map.Entry prop = (Map.Entry)values.next();
             // segment values are stored with segmentValuePrefix, so empty values
             // are still stored as non-empty strings (see getRealValue).
             if      (prop.getKey().equals(OPERATION_SEGMENT))
                theMeasurement.setOperation(segmentValuePrefix + prop.getValue());
             else if (prop.getKey().equals(CLIENT_ADDR_SEGMENT))
                theMeasurement.setClientAddress(segmentValuePrefix + prop.getValue());
             else if (prop.getKey().equals(FAULT_CODE_SEGMENT))
                theMeasurement.setFaultCode(segmentValuePrefix + prop.getValue());
             else if (prop.getKey().equals(TO_OPERATION_SEGMENT))
                theMeasurement.setToOperation(segmentValuePrefix + prop.getValue());
             else if (prop.getKey().equals(TO_MO_ID_SEGMENT))
             {
                theMeasurement.setToManagedObjectId(segmentValuePrefix + prop.getValue());
             }
             else if (prop.getKey().equals(SENDTO_ENDPOINT_ID_SEGMENT))
                theMeasurement.setSendToEndpointId(segmentValuePrefix + prop.getValue());
             else if (prop.getKey().equals(START_EP_SEGMENT))
                theMeasurement.setStartingEndpoint(segmentValuePrefix + prop.getValue());
             else if (prop.getKey().equals(END_EP_SEGMENT))
                theMeasurement.setEndingEndpoint(segmentValuePrefix + prop.getValue());
             
             else if (prop.getKey().equals(CLIENT_NAME_SEGMENT))
            	theMeasurement.setClientName(segmentValuePrefix + prop.getValue());
             else if (prop.getKey().equals(CUSTOMER_ID_SEGMENT))
            	 theMeasurement.setBusinessObjectId(segmentValuePrefix + prop.getValue());
             else if (prop.getKey().equals(CUSTOMER_KEY_SEGMENT))
            	 theMeasurement.setBusinessObjectKey(segmentValuePrefix + prop.getValue());
             else
            	System.out.println("Unknown segment " + prop.getKey() + ", ignored.");
          }
       }
       // A fresh UUID per call, so storing the same transfer twice gives two rows.
       theMeasurement.setId(new UUID().toString());
       theMeasurement.setInstrument(mt.getInstrument());
       // NOT_SET makes the row a candidate for updateNextMeasurementBatch and keeps it from being
       // deleted by a normal pruneMeasurements.
       theMeasurement.setRecordingTime(NOT_SET);
       // insertTime drives batch ordering, pruning cutoffs and discardOldestMeasurements.
       theMeasurement.setInsertTime(theInsertTime);
       theMeasurement.setSourceDown(mt.getSourceDown());
       theMeasurement.setSourceId(mt.getSourceId());
       theMeasurement.setSourceType(mt.getSourceType().toString());
       theMeasurement.setTimeInterval(mt.getTimeInterval());
       theMeasurement.setTimestamp(mt.getTimestamp());
       theMeasurement.setValue1(mt.getValue1());
       theMeasurement.setValue2(mt.getValue2());
       theMeasurement.setValue3(mt.getValue3());
       theMeasurement.setWeight(mt.getWeight());
       
       return(theMeasurement);
    }

    /**
     * Row counts returned by the three deletes in pruneLogEntries.
     */
    public static class PruneCount
    {
        public int requestCount  = 0;
        public int responseCount = 0;
        public int propCount     = 0;
    }

    /**
     * Milliseconds. A value of 0 lets updateMsmtIntervalOverride load it from MessageLogRuntime on
     * its next run.
     */
    public void updateGlobalMeasurementInterval(long newMsmtIntvl)
    {
    	this.globalMsmtInterval = newMsmtIntvl;
    }
    public int getLastRowCount(){
    	return lastRowCount;
    }
    
    /**
     * Minimum time between row recounts, compared with the lastCheckedTime on the shared
     * ThrottlingControl row rather than a per-instance clock.
     */
    public static long CHECK_INTERVAL = 30L * 1000;
    
    /**
     * @return the measurement interval override recorded for this monitor group, or 0 if there is none
     */
    public long checkMeasurementInterval()
    {

    	long now = System.currentTimeMillis();

    	// Recorded as dbOwner only when this call creates the control row.
    	String ourId  = agentSvc.getReplicateUUID().toString();
    	boolean commit = false;

        broker.begin(true, false);
        IThrottlingControl throttleControl;
        try {
	        // Only the caller that gets the type lock may create the control row or recount rows;
	        // others just follow the recorded interval and rejection flag.
	        boolean locked = broker.lockType("ThrottlingControl");
	
	        Criterion c = new EQCriterion("monitorGroupName",m_monitorGroupName);
	        List recs = broker.buildQuery("ThrottlingControl", c).read(1);
	
	        // The first call for a group creates the row with no override and returns 0. That
	        // return skips the lastRowCount update and any pending discard below, while the
	        // finally block still commits.
	        if (recs.size() == 0) {
	            if (locked) {
	                IThrottlingControl newThrottleControl =
	                    new ThrottlingControl();
	                newThrottleControl.setMonitorGroupName(m_monitorGroupName);
	                newThrottleControl.setLastCheckedTime(now);
	                newThrottleControl.setDbOwner(ourId);
	                newThrottleControl.setMsmtIntervalOverride(0);
	                broker.store(newThrottleControl);
	                commit = true;
	            }
	
	            return 0;
	        }
	
	        throttleControl = (IThrottlingControl)recs.get(0);
	
	        // If we should adjust the msmt interval override, do so here.
	        if (locked && (throttleControl.getLastCheckedTime() <= (now - CHECK_INTERVAL))) {
	            updateMsmtIntervalOverride(throttleControl);
	            commit = true;
	        }
	        else
	        {
	        	// We may not have control - but we should still make sure the MessageLogRuntime
	        	// shows the same msmt interval as the recorded override or the global one.
	        	Long currentMsmtInterval = MessageLogRuntime.getAggregationOverride();
	        	if (currentMsmtInterval != null)
	        	{
	        		// The Long is unboxed for these comparisons.
	        		if((throttleControl.getMsmtIntervalOverride() > 0) &&
	        				(currentMsmtInterval != throttleControl.getMsmtIntervalOverride()))
	        		{
	        			MessageLogRuntime.setAggregationOverride(throttleControl.getMsmtIntervalOverride());
	        		}
	        		else if((throttleControl.getMsmtIntervalOverride() == 0) &&
	        				(currentMsmtInterval != this.globalMsmtInterval)&&(this.globalMsmtInterval != 0))
	        		{
	        			MessageLogRuntime.setAggregationOverride(this.globalMsmtInterval);
	        		}
	        	}
	            // Instances without the lock take the rejection flag from the shared row; with the
	            // lock, updateMsmtIntervalOverride sets the field directly.
	            rejectNewMeasurements = throttleControl.getDiscardingNewest();
	        }
        } finally {
            if (commit)
                broker.commit();
            else
                broker.rollback();
        }
		// Read after updateMsmtIntervalOverride has stored the fresh count in the row.
		lastRowCount = throttleControl.getLastCheckedRows();
		
		// discard the oldest rows requested by handleExcessRows(), outside the
		// throttling transaction above
        synchronized (this){
        	if (discardOldRows != 0){
        		// The returned value is the count after deleting, which replaces the recorded
        		// count.
        		lastRowCount = discardOldestMeasurements(lastRowCount, discardOldRows);
        		discardOldRows = 0;
        	}            			
        }        
		
		return throttleControl.getMsmtIntervalOverride();

    }  // checkMeasurementInterval()

    public static double COUNT_SAMPLE_PCT = 1;  // check every row.

    /**
     * Works out the current interval in minutes, recounts rows, sets the rejection or discard
     * state, then moves the interval override up, down or to 0 and writes the row back. If neither
     * an override nor a global interval is known yet, it returns without touching the row, so the
     * next call retries.
     */
    private void updateMsmtIntervalOverride(IThrottlingControl throttleControl)
    {
    	long currentOverride = throttleControl.getMsmtIntervalOverride();
    	int currentMstmtIntvlMin;
    	if(currentOverride > 0)
    		currentMstmtIntvlMin = (int)(currentOverride/(60*1000));
    	else{

    		if(globalMsmtInterval == 0){
    			// Don't have cached value - try to set from MessageLogRuntime
            	Long currentMsmtInterval = MessageLogRuntime.getAggregationOverride();
            	if (currentMsmtInterval == null)
            		return;  // not ready yet.
    			globalMsmtInterval = currentMsmtInterval;
    		}
    		currentMstmtIntvlMin = (int)(globalMsmtInterval/(60*1000));
    	}
        // The sampled count of MeasurementData rows is the figure every threshold below is
        // compared with.
        int numRows = (int)(broker.sampledCount("MeasurementData", COUNT_SAMPLE_PCT));

        // See if we're hitting the max good DB size        
        if (numRows > (maxMeasurementRows - reserveRows))
            handleExcessRows(numRows);
        else
            rejectNewMeasurements = false;

        // Saved to the shared row so instances without the lock pick it up in
        // checkMeasurementInterval.
        throttleControl.setDiscardingNewest(rejectNewMeasurements);

        // See if we need to adjust the msmt interval
        long newOverride = -1;

        // Crossing 50% or 75% upward since the last check raises the interval. Otherwise, being at
        // or under 50% clears the override, and falling from above 75% to at or under it lowers
        // the interval. Example with 10000 max rows: last 4900 and now 5100 crosses 5000, so the
        // interval goes up.
        if (!shouldThrottle(throttleControl.getLastCheckedRows(), numRows, 75) &&
            !shouldThrottle(throttleControl.getLastCheckedRows(), numRows, 50))
        {
            // Check if we can unthrottle some.
            if (shouldUnthrottle(0, numRows, 50))
                newOverride = 0;
            else if (shouldUnthrottle(throttleControl.getLastCheckedRows(), numRows, 75))
                newOverride = Utilities.decreaseMeasurementInterval(currentMstmtIntvlMin) * 60L * 1000;
            else
            {
            	// Make sure the MessageLogRuntime shows the same msmt interval as recorded in the table.
            	Long currentMsmtInterval = MessageLogRuntime.getAggregationOverride();
            	// When neither threshold moved, the runtime is put back to the recorded override
            	// if it differs.
            	if ((currentMsmtInterval!= null)&&(currentMsmtInterval != currentOverride))
            		newOverride = currentOverride;
            }
        }
        else
        {
            newOverride =  Utilities.increaseMeasurementInterval(currentMstmtIntvlMin) * 60L * 1000;
        }


        // Record the new value if it changed.
        if (newOverride != -1)
        {
        	// an override not above the global interval means no override
        	if (newOverride <= globalMsmtInterval)
        		newOverride = 0;
            throttleControl.setMsmtIntervalOverride(newOverride);

            if (newOverride != currentOverride)
            {
            	// Clearing the override puts the runtime back to the global interval.
            	if(newOverride == 0)
            		MessageLogRuntime.setAggregationOverride(this.globalMsmtInterval);
            	else
            		MessageLogRuntime.setAggregationOverride(newOverride);
                String throttleMsg =
                    "Adjusting backup throttling override--was: " + currentOverride +
                    " now: " + newOverride + " (global interval=" + this.globalMsmtInterval+", "+
                    numRows + "/" + maxMeasurementRows + " rows used = " +
                    (long)((numRows * 100) / maxMeasurementRows) + "%)";
                sLogger.info(throttleMsg);
                // Also printed to standard output only when no owning service was supplied.
                if(agentSvc instanceof STMService)
                	System.out.println(throttleMsg);
                alertOverridingMeasurementInterval(currentOverride, newOverride);
            }
        }
        // Count and time are written on every recount, even with no interval change. They are the
        // baseline for the next shouldThrottle comparison and for CHECK_INTERVAL.
        throttleControl.setLastCheckedRows(numRows);
        throttleControl.setLastCheckedTime(System.currentTimeMillis());
        broker.update(throttleControl);
    }

    /**
     * Returns true if DB usage has gone over the percentage threshold given
     *
     * @param lastCheckedRows row count at the last check
     * @param numRows current row count
     * @param pctFull threshold in percent of maxMeasurementRows
     * @return true if the threshold was crossed since the last check
     */
    private boolean shouldThrottle(long lastCheckedRows, long numRows,
        int pctFull)
    {
        // Example: with 10000 max rows and 75%, the limit is 7500. Last 7400 and now 7600 returns
        // true, while last 7600 and now 7800 returns false because the crossing was already seen.
        return (lastCheckedRows <= (maxMeasurementRows * pctFull) / 100) &&
                (numRows > (maxMeasurementRows * pctFull) / 100);
    }
 
    /**
     * Returns true if DB usage has dropped to or below the percentage threshold given.
     * With lastCheckedRows of 0, only the current row count is compared.
     */
    private boolean shouldUnthrottle(long lastCheckedRows, long numRows, int pctFull)
    {
    	// Example: with 10000 max rows and 50%, any current count at or under 5000 returns true.
    	if (lastCheckedRows == 0){
    		return numRows <= (maxMeasurementRows * pctFull) / 100;
    	}
    	return (lastCheckedRows > (maxMeasurementRows * pctFull) / 100) &&
        (numRows <= (maxMeasurementRows * pctFull) / 100);
    }
    
    /**
     * DISCARD_NEWEST makes storeMeasurements reject input. Otherwise a tenth of the budget is
     * queued for deletion, for example 5000 of 50000, which checkMeasurementInterval carries out
     * after its transaction.
     */
    private void handleExcessRows(int numRows)
    {
        if (actionOnDBFull == DISCARD_NEWEST)
            rejectNewMeasurements = true;
        else
            discardOldRows = maxMeasurementRows / 10;
    }

    /**
     * Finds the oldest insert time and prunes everything, collected or not, up to a tenth of the
     * span from it to now. It widens the cutoff by another tenth, up to five tries, until the
     * sampled count changes. It repeats until at least 90% of numToDelete is gone or no progress
     * is made. numDeleted is always measured from the starting numRows. Returns the last count.
     */
    private int discardOldestMeasurements(int numRows, int numToDelete)
    {
        int numDeleted = 0;

        // Find the oldest measurement
        Criterion c =
            new GTCriterion("insertTime", 0);

        OrderByAsc asc = new OrderByAsc("insertTime");
        TypedList oblist = new TypedList(IOrderBy.class);

        oblist.add(asc);

        Query q = new Query((ICriterion)c, oblist);

        int newRows = numRows;
        int curRows = numRows;
        long initialFirstInsertTime = 0, maxPruneTime = 0;
        boolean progressed;
        do
        {
            progressed = false;
            SQLQuery sq = broker.buildQuery("MeasurementData",q);

            List mdlist = sq.read(1);

            if (mdlist.size() <= 0)
                break;

            MeasurementData firstMeasurement = (MeasurementData)mdlist.get(0);
            long firstInsertTime = firstMeasurement.getInsertTime();

            // Prune the oldest tenth of the time span up to now, widening it if nothing was deleted
            long totalTimespan = System.currentTimeMillis() - firstInsertTime;

            // Example: oldest row 100000 ms ago gives a first cutoff 10000 ms after it, then
            // 20000, and so on up to 50000.
            maxPruneTime = firstInsertTime + totalTimespan / 10;
            if (initialFirstInsertTime == 0)
                initialFirstInsertTime = firstInsertTime;

            for (int tries = 0; tries < 5; tries++)
            {
                pruneMeasurements(maxPruneTime, true);

                newRows = (int)(broker.sampledCount("MeasurementData", COUNT_SAMPLE_PCT));
                if (newRows != curRows)
                {
                    numDeleted = numRows - newRows;
                    curRows = newRows;
                    progressed = true;
                    break;
                }
                maxPruneTime += totalTimespan / 10;
            }
        } while (progressed && (numDeleted != 0) && (numDeleted < (numToDelete * .9)));

        if (numDeleted != 0)
        {
            sLogger.info("Discarded " + numDeleted + " oldest measurements between " +
                         (new Date(initialFirstInsertTime)) + " - " +
                         (new Date(maxPruneTime)));
        }
        else
        {
            // Logged when the first round deleted nothing in all five tries.
            sLogger.severe("Not making progress attempting to delete measurements between " +
                         (new Date(initialFirstInsertTime)) + " - " +
                         (new Date(maxPruneTime)) + "; increase maxMeasurementRows");
        }

        // Sent even when nothing was deleted; the alert key follows rejectNewMeasurements, not
        // this method.
        alertDroppingMeasurements(numDeleted);

        return newRows;
    }
    
    /**
     * Sends one WARNING alert identified by the group name, with the group, the row budget and the
     * count. The key says whether new or old measurements are being dropped.
     */
    private void alertDroppingMeasurements(int numRows)
    {
        // Alerts need an IRaldeVikServiceBase; otherwise dropping is silent.
        if (!(agentSvc instanceof IRaldeVikServiceBase))
            return;

        IRaldeVikServiceBase apsvc = (IRaldeVikServiceBase)agentSvc;
        String key;

        if (rejectNewMeasurements)
            key = "db-full-dropping-new-msmts";
        else
            key = "db-full-dropping-old-msmts";

        IAlertNotification alert =
            apsvc.createAlertNotification(
                "dropping-msmts-" + m_monitorGroupName, Level.WARNING,
                sLogger, Package.alerts,
                key,
                new Object[] {m_monitorGroupName, new Integer(maxMeasurementRows), new Integer(numRows)},
                null);

        alert.send();
    }

    /**
     * Reports an interval change in minutes. Moving from 0 to an override uses the "initial" key
     * with the global interval as the old value. Every other change is "decreased" or "increased"
     * by comparing the raw overrides, so returning to 0 counts as decreased, with the global
     * interval as the new value.
     */
    private void alertOverridingMeasurementInterval(long oldOverride, long newOverride)
    {
        if (!(agentSvc instanceof IRaldeVikServiceBase))
            return;

        IRaldeVikServiceBase apsvc = (IRaldeVikServiceBase)agentSvc;
        String msgkey = null;
        int oldIntervalMin, newIntervalMin;

        if ((oldOverride == 0) && (newOverride != 0))
        {
            // Going from the normal interval to overriding it.
            msgkey = "overriding-msmt-interval-initial";
            oldIntervalMin = (int)(globalMsmtInterval/(60*1000));
            newIntervalMin = (int)(newOverride / (60*1000));
        }
        else if ((oldOverride != 0) && (newOverride == 0))
        {
            oldIntervalMin = (int) (oldOverride / (60 * 1000));
            newIntervalMin = (int)(globalMsmtInterval/(60*1000));
        }
        else
        {
            oldIntervalMin = (int) (oldOverride / (60 * 1000));
            newIntervalMin = (int) (newOverride / (60 * 1000));
        }

        if (msgkey == null)
        {
            if (oldOverride > newOverride)
                msgkey = "overriding-msmt-interval-decreased";
            else
                msgkey = "overriding-msmt-interval-increased";
        }

        IAlertNotification alert =
            apsvc.createAlertNotification(null, Level.INFO, sLogger, Package.alerts,
                                             msgkey,
                                             new Object[]
                                             {m_monitorGroupName, new Integer(oldIntervalMin),
                                             new Integer(newIntervalMin)},
                                             null);
        alert.send();
    }

    /**
     * Lets the DBMS broker refresh its status, e.g. to become aware of
     * DB file size changes.
     * */
    public void updateStatus() {
        if (broker != null)
            broker.updateStatus();
    }
}
