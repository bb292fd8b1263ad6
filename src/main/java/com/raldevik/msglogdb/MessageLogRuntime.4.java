package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.dbms.NullType;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.definition.Definition;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.IPropertyInstance;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.svrcore.types.setupdata.IDatabaseConnection;
import com.raldevik.util.TypedList;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.msglog.PropertyNotFoundException;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.QName;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogRuntime
{

    private static Logger sLogger = APLogManager
      .getLogger(MessageLogRuntime.class.getName());

    TableSetFragment mCurrentTable = null;

    private Thread mOwnedBy;
    MsgLogSQLGenerator mSQLGenerator = null;
    private SQLExecutor mSQLExecutor;
    private HashMap mProperties = new HashMap();
    
    private int mExchangeReqLogaddrColumn;
    private int mExchangeResLogaddrColumn, mExchangeResponseArrivalTimeColumn, mExchangeRequestArrivalTimeColumn;
    private int mExchangeResponseTimeColumn;
    private int mExchangeFaultActorColumn, mExchangeFaultCodeColumn, mExchangeFaultDetailColumn;
    private int mExchangeFaultStringColumn;
  
    // this is a mapping of connection keys to pools of
    // MessageLogRuntime instances
    private static final Hashtable sMLRMap = new Hashtable();
  
    private IDatabaseConnection mConnInfo;
    private boolean mTestBadDB = false;
    private boolean useDelimitedIDs;

    
    /**
     * Returns the guid of the first AmbPt_prop_guid row for this destination name, or -1 when no
     * row matches or the query fails. An lruid of -1 leaves the guid unconstrained.
     */
    long checkForMetadataValue(String key, long lruid) {
        long ret = -1;
        List outColumns = new ArrayList();
        List outTables = new ArrayList();
        SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null, "destination_name", key, "=", null, true, useDelimitedIDs);
        if (lruid != -1) {
            where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual(null, "guid", new Long(lruid), "=", null, true, useDelimitedIDs));
        }
        outColumns.add(new SQLGeneratorColumn("guid", null));
        outTables.add(new SQLGeneratorFromEntry("AmbPt_prop_guid", null));
        SQLGeneratorSelectStmt sel = new SQLGeneratorSelectStmt(outColumns, outTables, where, null, null, null);
        String sql = sel.toSQL(mSQLGenerator.getDbmsType(), false);
        QueryResult qr = null;
        try {
            qr = mSQLExecutor.runSelect(sql);
            if (qr.next()) {
                ret = qr.getLong(1);
            }
        }
        catch (DataStoreException ds) {
            // A failed lookup is swallowed after decrementing the executor's error count, and the
            // method returns -1.
            mSQLExecutor.decErrorCount();
        }
        finally {
            if (qr != null) {
                mSQLExecutor.releaseQueryResult(qr);
            }
            // Runs on every path, including after a swallowed failure.
            commitOnFirebird();
        }
        return ret;
    }

    /**
     * A null argument is logged and ignored. An instance whose connection has no pool is closed
     * instead of pooled.
     */
    public static void releaseInstance(MessageLogRuntime mlr)
    {
        if (mlr == null) {
            sLogger.fine("release instance called with null object ref... ignoring");
            return;
        }
        // The pool lookup and the release happen under one lock on sMLRMap.
        synchronized (sMLRMap)
        {
            String key = getKey(mlr.getConnInfo());
            InstancePool pool = (InstancePool) sMLRMap.get(key);
            if (pool != null) {
                  pool.releaseInstance(mlr);
            } else {
                  // close message logger runtime if can't find a pool
                 // for the connection info
                mlr.close(false);
                sLogger.info("closed a connection with no corresponding pool");
            }
        }
    }

    private boolean getTestBadDB()
    {
        return mTestBadDB;
    }

    public IDatabaseConnection getConnInfo()
    {
        return mConnInfo;
    }

    private static MessageLogRuntime newInstance(int id,
            IDatabaseConnection dbc, Definition def)
    {
        return new MessageLogRuntime(dbc, def, id);
    }

    /**
     * Clears per-use state and the owning thread so a pooled instance can be handed out again.
     */
    void reset()
    {
        mSQLGenerator.reset();
        setInteractive(false);
        mSQLExecutor.reset();
        if (mProperties != null) {
          mProperties.clear();
        }
        setCurrentTable(null);
        mOwnedBy = null;
    }

    public void setInteractive(boolean i)
    {
        mSQLExecutor.setInteractive(i);
    }       

    // result column numbers are 0-based; they are stored 1-based for QueryResult access
    private void initilizeColumnNumbers()
    {
        mExchangeReqLogaddrColumn = mSQLGenerator.getResultColumnNumber(1001, "request_logaddr") + 1;
        mExchangeResLogaddrColumn = mSQLGenerator.getResultColumnNumber(1001, "response_logaddr") + 1;
        mExchangeResponseArrivalTimeColumn = mSQLGenerator.getResultColumnNumber(1001, "response_arrtime") + 1;
        mExchangeRequestArrivalTimeColumn = mSQLGenerator.getResultColumnNumber(1001, "request_arrtime") + 1;
        mExchangeResponseTimeColumn = mSQLGenerator.getResultColumnNumber(1001, "responseTime") + 1;
        mExchangeFaultActorColumn = mSQLGenerator.getResultColumnNumber(1001, "faultactor") + 1;
        mExchangeFaultCodeColumn = mSQLGenerator.getResultColumnNumber(1001, "faultcode") + 1;
        mExchangeFaultDetailColumn = mSQLGenerator.getResultColumnNumber(1001, "faultdetail") + 1;
        mExchangeFaultStringColumn = mSQLGenerator.getResultColumnNumber(1001, "faultstring") + 1;
    }

    /**
     * Only the two logaddr and two arrival time columns are checked. Response time and fault
     * columns are not.
     */
    private void assertColumnNumbersLoaded()
    {
        if ((mExchangeReqLogaddrColumn < 0 ||
             mExchangeResLogaddrColumn < 0 ||
             mExchangeResponseArrivalTimeColumn < 0 ||
             mExchangeRequestArrivalTimeColumn < 0))
        {
            throw new RuntimeException("column numbers not loaded");
        }
    }    
    
    /**
     * Returns bundle info keyed by destination QName. A null agentUrl returns rows for every
     * agent. Exceptions propagate after the result is released and the transaction committed.
     */
    public HashMap getBundleInfo(String agentUrl)
    {
        QueryResult qr = null;
        HashMap ret = new HashMap();
        List outColumns = new ArrayList();
        List outTables = new ArrayList();
        SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry("AmbPt_indexer_bundle_info", "w");
        outColumns.add(new SQLGeneratorColumn("destination_name", "w"));
        outColumns.add(new SQLGeneratorColumn("committed_b", "w"));
        outColumns.add(new SQLGeneratorColumn("lastmsgid", "w"));
        outColumns.add(new SQLGeneratorColumn("appliedPolicyType", "w"));
        outColumns.add(new SQLGeneratorColumn("dbpolicymsgid", "w"));
        outColumns.add(new SQLGeneratorColumn("dbpolicymsgarr", "w"));
        outColumns.add(new SQLGeneratorColumn("dest_id", "w"));
        outColumns.add(new SQLGeneratorColumn("dest_id_created", "w"));
        outColumns.add(new SQLGeneratorColumn("oldestmsgindb", "w"));
        outColumns.add(new SQLGeneratorColumn("agent_id", "w"));
        outColumns.add(new SQLGeneratorColumn("friendly_name", "w"));
        outTables.add(fe);
        SQLGeneratorExpr where = null;
        if (agentUrl != null) {
            where = SQLGeneratorUtils.genQual("w", "agent_id", agentUrl, "=", null, true, useDelimitedIDs);
        }
        SQLGeneratorSelectStmt sel = new SQLGeneratorSelectStmt(outColumns, outTables, where, null, null, null);
        String sql = sel.toSQL(mSQLGenerator.getDbmsType(), false);
        try {
            qr = mSQLExecutor.runSelect(sql);
            // Column indexes 1 to 11 follow the order the columns were added to outColumns, so
            // reordering those adds breaks every read below.
            while (qr.next()) {
                QName name = SQLGeneratorUtils.parseQname(qr.getString(1));
                String val = qr.getString(2);
                String logid = qr.getString(3);
                LogEntryId id = null;
                // A NULL committed_b leaves the entry id null.
                if (val != null) {
                    id = LogBundleFactory.logEntryIdFromString(val);
                }
                long appliedPolicyType = qr.getLong(4);
                String dbPolicyMsgId = qr.getString(5);
                long dbPolicyMsgArrivalTime = qr.getLong(6);
                Long dest_id = new Long(qr.getLong(7));
                // wasNull refers to the most recent get, so it must follow getLong(7) directly;
                // otherwise a NULL dest_id would come back as 0 instead of null.
                if (qr.wasNull()) {
                    dest_id = null;
                }
                Long dest_id_created = new Long(qr.getLong(8));
                if (qr.wasNull()) {
                    dest_id_created = null;
                }
                long oldestmsgindb = qr.getLong(9);
                String agent_id = qr.getString(10);
                String friendly_name = qr.getString(11);
                IndexerLogBundleInfo ilbi = new IndexerLogBundleInfo(id, name, appliedPolicyType);
                if (logid != null) {
                    ilbi.setLastMSGIndexedEntryID(LogBundleFactory.logEntryIdFromString(logid));
                }
                if (dbPolicyMsgId != null) {
                    ilbi.setDBMsgId(dbPolicyMsgId);
                }
                ilbi.setDBMsgArrivalTime(dbPolicyMsgArrivalTime);
                ilbi.setDestId(dest_id);
                ilbi.setDestIdCreated(dest_id_created);
                ilbi.setOldestMessageTS(oldestmsgindb);
                ilbi.setAgentId(agent_id);
                ilbi.setFriendlyName(friendly_name);
                
                // Rows are keyed by parsed destination name, so a later row with the same name
                // replaces an earlier one.
                ret.put(name, ilbi);
            }
        }
        finally {
            if (qr != null) {
                mSQLExecutor.releaseQueryResult(qr);
            }
            mSQLExecutor.commit();
        }
        return ret;
    }
    
    public void updateBundleInfo(IndexerLogBundleInfo bundleinfo, boolean usePrepared) {
        updateBundleInfo(bundleinfo, usePrepared, false);
    }
    
    /**
     * Does nothing unless the bundle info reports a change. Updates the row by dest_id and inserts
     * it when no row was updated.
     */
    public void updateBundleInfo(IndexerLogBundleInfo bundleinfo, boolean usePrepared, boolean skipCheck)
    {
        if (bundleinfo.getHasChanged()) {
            try
            {
                SQLGeneratorUpdateStmt updatestmt = (SQLGeneratorUpdateStmt)mSQLGenerator.getFromCache("updatebundleinfo"); 
                
                // Columns are defined only when the statement is first built and cached. Values
                // are added again on every call.
                if (updatestmt == null) {
                    updatestmt = new SQLGeneratorUpdateStmt();
                    updatestmt.setTable("AmbPt_indexer_bundle_info");
                    updatestmt.addColumn("dest_id", "long");
                    updatestmt.addColumn("dest_id_created", "long");
                    updatestmt.addColumn("committed_b", "text");
                    updatestmt.addColumn("lastmsgid", "text");
                    updatestmt.addColumn("appliedPolicyType", "long");
                    updatestmt.addColumn("dbpolicymsgid", "text");
                    updatestmt.addColumn("dbpolicymsgarr", "long");
                    updatestmt.addColumn("oldestmsgindb", "long");
                    updatestmt.addColumn("agent_id", "text");
                    updatestmt.addColumn("friendly_name", "text");
                    updatestmt.setWhere(SQLGeneratorUtils.genQual(null, "dest_id", bundleinfo.getDestId(), "=", "destination_name", useDelimitedIDs));
                    updatestmt.setCacheKey("updatebundleinfo");
                    }
                
                // Null fields are bound as typed NullType values so the column is written as SQL
                // NULL with a known type.
                if (bundleinfo.getCommitted() != null) {
                    updatestmt.addValue( "committed_b", bundleinfo.getCommitted().toString());
                }
                else {
                    updatestmt.addValue("committed_b", new NullType(String.class));
                }
                
                if (bundleinfo.getDestId() != null) {
                    updatestmt.addValue("dest_id", bundleinfo.getDestId());
                }
                else {
                    updatestmt.addValue("dest_id", new NullType(Long.class));
                }
                
                if (bundleinfo.getDestIdCreated() != null) {
                    updatestmt.addValue("dest_id_created", bundleinfo.getDestIdCreated());
                }
                else {
                    updatestmt.addValue("dest_id_created", new NullType(Long.class));
                }
                
                
                updatestmt.addValue( "lastmsgid", (bundleinfo.getLastMSGIndexedEntryId() != null ? bundleinfo.getLastMSGIndexedEntryId().toString(): null));
                updatestmt.addValue("appliedPolicyType", new Long(bundleinfo.getAppliedPolicyType()));
                if (bundleinfo.getDBMsgId() != null) {
                    updatestmt.addValue("dbpolicymsgid", bundleinfo.getDBMsgId());
                }
                else {
                    updatestmt.addValue("dbpolicymsgid", new NullType(String.class));
                }
                updatestmt.addValue("dbpolicymsgarr", new Long(bundleinfo.getDBMsgArrivalTime()));
                updatestmt.addValue("oldestmsgindb", new Long(bundleinfo.getOlestMessageTS()));
                updatestmt.addValue("agent_id", bundleinfo.getAgentId());
                if (bundleinfo.getFriendlyName() != null) {
                    updatestmt.addValue("friendly_name", bundleinfo.getFriendlyName());
                }
                else {
                    updatestmt.addValue("friendly_name", new NullType(String.class));
                }
                Object updatesql;
                // Without a prepared statement the cached WHERE is rebuilt each call with the
                // current dest id. The prepared path binds dest id as parameter 1 instead.
                if (!usePrepared) {
                    updatestmt.setWhere(SQLGeneratorUtils.genQual(null, "dest_id", bundleinfo.getDestId(), "=", "dest_id", useDelimitedIDs));
                    updatesql = updatestmt.toSQL(mSQLGenerator.getDbmsType(), false);
                }
                else {
                    updatestmt.prepareQuery(mSQLGenerator.getDbmsType(),this.mSQLExecutor);
                    updatestmt.addWhereClauseValue(1, bundleinfo.getDestId(), "long");
                    updatesql = updatestmt;
                }
                int count = mSQLExecutor.executeUpdate(updatesql);
                // Zero rows means no row exists yet and falls through to the insert. More than one
                // means dest_id matched several rows.
                if (count > 1) {
                    throw new RuntimeException("count > 1 on single row update");
                }
                if (count == 0) {
                    SQLGeneratorInsertValuesStmt stmt = (SQLGeneratorInsertValuesStmt)mSQLGenerator.getFromCache("insertbundleinfo");
                    if (stmt == null) {
                        stmt = new SQLGeneratorInsertValuesStmt();
                        stmt.setTable("AmbPt_indexer_bundle_info");
                        stmt.addColumn("dest_id", "long");
                        stmt.addColumn("dest_id_created", "long");
                        stmt.addColumn("destination_name", "text");
                        stmt.addColumn("committed_b", "text");
                        stmt.addColumn("lastmsgid", "text");
                        stmt.addColumn("appliedPolicyType", "long");
                        stmt.addColumn("dbpolicymsgid", "text");
                        stmt.addColumn("dbpolicymsgarr", "long");
                        stmt.addColumn("oldestmsgindb", "long");
                        stmt.addColumn("agent_id", "text");
                        stmt.addColumn("friendly_name", "text");
                        stmt.setCacheKey("insertbundleinfo");
                    }
                    stmt.addValue("dest_id", bundleinfo.getDestId(), "long");
                    stmt.addValue("dest_id_created", bundleinfo.getDestIdCreated(), "long");
                    stmt.addValue("destination_name", SQLGeneratorUtils.QNameToString(bundleinfo.getDestName()), "text");
                    stmt.addValue("committed_b", bundleinfo.getCommitted() != null ? bundleinfo.getCommitted().toString() : null, "text");
                    stmt.addValue("lastmsgid", bundleinfo.getLastMSGIndexedEntryId() != null ? bundleinfo.getLastMSGIndexedEntryId().toString() : null, "long");
                    stmt.addValue("appliedPolicyType", new Long (bundleinfo.getAppliedPolicyType()), "long");
                    stmt.addValue("dbpolicymsgid", bundleinfo.getDBMsgId() != null ? bundleinfo.getDBMsgId() : null, "text");
                    stmt.addValue("dbpolicymsgarr", new Long(bundleinfo.getCommittedMsgArrivalTime()), "long");
                    stmt.addValue("oldestmsgindb", new Long(bundleinfo.getOlestMessageTS()), "long");
                    stmt.addValue("agent_id", bundleinfo.getAgentId(), "text");
                    stmt.addValue("friendly_name", bundleinfo.getFriendlyName(), "text");
                    String temp = stmt.toSQL(mSQLGenerator.getDbmsType());
                    count = mSQLExecutor.executeUpdate(temp);
                    if (count != 1) {
                        throw new RuntimeException("could neither update or insert bundleinfo row");
                    }
                }
                // After the row is written, the current table picks up the batch's time bounds and
                // committed bundle time.
                if (this.mCurrentTable != null) {
                    mCurrentTable.updateLatestArrivalTime(bundleinfo.getLastMsgIndexedThisBatch());
                    mCurrentTable.updateStartingArrivalTime(bundleinfo.getFirstMsgIndexedThisBatch());
                    mCurrentTable.updateLatestBundleTime(bundleinfo.getCommitted());
                    mCurrentTable.update();
                }
            }
            catch (Exception ex)
            {
                // Every failure, including the count checks above, reaches the caller as an
                // unchecked RuntimeException.
                throw new RuntimeException(ex);
            }
        }
    }
    
    /**
     * Generates inserts for each aggregate result. When aggregateDebug is given, each result is
     * also appended to the list stored under recordName + " computed".
     */
    public void insertSummary(long destId, String destinationName, String infoType, String recordName, List aggregateResults, String agentId, long windowSize, Map aggregateDebug) {
        
        Iterator it = aggregateResults.iterator();
        while (it.hasNext()) {
            Object temp = it.next();
            mSQLGenerator.generateSummaryRecordInserts(destId, destinationName, infoType, recordName, temp, agentId, windowSize, mSQLExecutor);
            if (aggregateDebug != null) {
                // For a record name "latency", results collect under "latency computed".
                String key = recordName + " computed";
                String key2 = recordName + " lastProcessed";
                List save =  (List) aggregateDebug.get(key);
                if (save == null) {
                    save = new ArrayList();
                    aggregateDebug.put(key, save);
                }
                save.add(temp);
            }
        }
        
    }
    
    /**
     * Returns a list of descriptors, one per distinct time value, each holding the property
     * instances of its rows. generateDocument must be false.
     */
    public Object getSummaryRecords(Criterion queryCriterion,
            boolean generateDocument, String agentId, int addTargetOffset)
            throws SerializationException {
        if(generateDocument) {throw new RuntimeException("generateDocument==true not supported");}
            
        PropertyDefImpl pdi = null;
        requirePropertyNumbersLoaded();
        PropertyName mKey = getMessageKey(queryCriterion,false);
        // This reads the field, because the local mProperties declared below shadows it for the
        // rest of the method. Renaming either one changes which map is tested.
        boolean checkProperty = mProperties != null && mProperties.size() > 0;
        List destids = getDestIdsFromEndpoint(mKey.getDestination());
        // Only the wildcard "ANY" destination tolerates rows whose property is unknown. Those rows
        // are skipped.
        boolean destWildcard = "ANY".equals(mKey.getDestination());
        // The optional update runs before the select, and whether it exists changes the generated
        // query through the last argument.
        String updateTargetSql = mSQLGenerator.generateSummaryRecordUpdate(queryCriterion, mKey, destids, agentId, addTargetOffset);
        String sql = mSQLGenerator.generateSummaryRecordQuery(queryCriterion,mKey,destids,agentId,updateTargetSql != null);
        TypedList subelements = null;
        QueryResult qr = null;
        LogRecordDescriptorImpl md = null;
        TypedList mProperties = null;
        TypedList mdlist = new TypedList(LogRecordDescriptorImpl.class);
        long lastTime = 0;
        long lastRecordingTime = 0;
        try {
            
            boolean isLoggable = sLogger.isLoggable(Level.FINE);
            long startTime = 0;
            long endTime = 0;
            int rowsUpdated = -1;
            if (isLoggable) {
                startTime = System.currentTimeMillis();
            }
            if (null != updateTargetSql) {
                rowsUpdated = mSQLExecutor.executeUpdate(updateTargetSql);
            }
            
            qr = mSQLExecutor.runSelect(sql);
            if(isLoggable) {
                endTime = System.currentTimeMillis();
                sLogger.info(new Date(endTime)+" finished runSelect call.  Took "+(endTime-startTime)+" milliseconds.");
                if (updateTargetSql != null) {
                    sLogger.finest("rowsUpdated = "+rowsUpdated);
                }
            }
            
            
            while (qr.next())
            {
                int count = 1;
                long time = qr.getLong(count++);
                long recordingtime = qr.getLong(count++);
                String destination = qr.getString(count++);
                String infoType = qr.getString(count++);
                String innerEvent = qr.getString(count++);
                if (checkProperty) {
                    PropertyName pn = new PropertyName(destination,infoType,innerEvent);
                    pdi = getProperties(destination).getPropertyForQuery(pn);
                    if (pdi == null) {
                        // unknown properties are skipped only for wildcard destinations
                        if (!destWildcard) {
                            throw new PropertyNotFoundException(Package.messages.getFormatted("no-aggregate", pn.toString()));
                        }
                        continue;
                    }
                }
                /* subelements */
                subelements = populateSubelements(qr, subelements, count);
                // Subelements fill columns count..count+7, so skip past all eight whether or not
                // they held values. Starting at 6, subelements span 6 to 13, and value, count and
                // window size are read from 14, 15 and 16.
                count += 8;
                double value = qr.getDouble(count++);
                long valuecount = qr.getLong(count++);
                long valuewindowsize = qr.getLong(count);
                // The count is attached only when the window size column (the last one read) is
                // non-null.
                boolean writecount = !qr.wasNull();
                // Only adjacent rows with equal time merge into one descriptor, so all rows for
                // one time must arrive contiguously or they split into several descriptors.
                if (lastTime != time)
                {
                    if (md != null) {
                        md.addRequestProperties(mProperties);
                        md.setRecordingTimestamp(new Long(lastRecordingTime));
                        md.setTimeWindow(valuewindowsize);
                        mdlist.add(md);
                        md = null;
                    }
                    md = new LogRecordDescriptorImpl("N/A","N/A",time,-1,-1,true,null,null,null,null);
                    md.setTimeWindow(valuewindowsize);
                    mProperties = new TypedList(IPropertyInstance.class);
                    lastRecordingTime = 0;
                }
                if (!checkProperty) {
                    // no property definitions are loaded, so build a plain double-valued one
                    pdi = new PropertyDefImpl(destination,infoType,innerEvent,"double",null,null,null);
                }
                PropertyInstance pi = new PropertyInstance(pdi,subelements,new DataValue(value));
                if (writecount) {
                    pi.setCount(new Integer((int)valuecount));
                }
                mProperties.add(pi);
                // Reset so the next row's subelement list is allocated fresh instead of appended
                // to.
                subelements = null;
                lastTime = time;
                // A group's recording timestamp is the largest among its rows.
                lastRecordingTime = Math.max(lastRecordingTime, recordingtime); 
            }
        }
        catch (RuntimeException rte) {
            // The exception is rolled back and not rethrown, so the caller gets the descriptors
            // completed so far, and the finally block still commits.
            mSQLExecutor.rollback();
        }
        finally {
            if (qr != null) {
                mSQLExecutor.releaseQueryResult(qr);
            }
            mSQLExecutor.commit();
        }
        // The last time group is never flushed inside the loop, so it is added here.
        if (md != null && mProperties != null) {
            md.addRequestProperties(mProperties); // pick up the properties of the final record
            md.setRecordingTimestamp(new Long(lastRecordingTime));
            mdlist.add(md);
        }
        
        return mdlist;
    }
 
    // reads up to 8 subelement columns, stopping at the first SQL NULL
    private TypedList populateSubelements(QueryResult qr, TypedList subelements, int startingColumn)
    {
        for (int i=0;i< 8;i++) {
            String tempSub = qr.getString(startingColumn + i);
            if (qr.wasNull()) break;
            if (subelements == null) {
                subelements = new TypedList(String.class);
            }
            subelements.add(tempSub);
        }
        return subelements;        
    }
    /**
     * Removes the first ARRIVALTIME property instance from the map and returns its value, or
     * returns -1 and leaves the map unchanged when there is none.
     */
    long getAndRemoveArrivalTime(HashMap extractedProps)
    {
        Iterator pis = extractedProps.values().iterator();
        long arrTime = -1;
        while (pis.hasNext()) {
           PropertyInstance in = (PropertyInstance) pis.next();
           if (EnumInternalPropertyKind.ARRIVALTIME.equals(((PropertyDefImpl)in.getPropertyDef()).getInternalPropertyKind())) {
               // Long.parseLong throws NumberFormatException if the stored value is not a decimal
               // long.
               arrTime = Long.parseLong(in.getValue().getValue());
               // Removing through the iterator avoids a ConcurrentModificationException. Only the
               // first match is removed.
               pis.remove();
               break;
           }
        }
        return arrTime;
    }

       
}
