package com.raldevik.msglogdb;
import com.raldevik.cdo.impl.summary.StateRecord;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.query.PreparedQuery;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInValuesPred;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorParameter;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.impl.FingerprintResult;
import com.raldevik.datastore.types.msglog.impl.LogRecordDescriptor;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.EQCriterion;
import com.raldevik.svrcore.types.setupdata.IDatabaseConnection;
import com.raldevik.svrcore.types.setupdata.impl.DatabaseConnection;
import com.raldevik.util.StringUtil;
import com.raldevik.util.tracelogging.APLogManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogRuntime {

    private static Logger sLogger = APLogManager
            .getLogger("com.raldevik.msglogdb.MessageLogRuntime");

    MsgLogSQLGenerator mSQLGenerator = null;

    private SQLExecutor mSQLExecutor;

    private HashMap mProperties = new HashMap();

    private static final Hashtable sMLRMap = new Hashtable();

    private boolean useDelimitedIDs;

	private static final String UPDATE_BUNDLEINFO_CACHEKEY = "updatebundleinfo"; 

	private static final String DEAD_DESTINATION_TABLE = "AmbPt_dead_dest";

	private String UPGRADE_LOCK_VALUE = "upgradelock";

	private String DB_EXISTS_VALUE = "dbexists";

	private String DB_VERSION_VALUE = "dbversion";

	private static final long MAX_UPGRADE_TIME = 10*60*1000L; // 10 minutes

	private static final long MAX_WAIT_BETWEEN_ACQUIRE_ATTEMPTS = 1000;
    
    private static final int MAX_DB_CREATE_ITERS = 4;
  
    private static final int MAX_DB_ERRORS_FOR_LEASE = 20;
    
    private static final int DEFAULT_NUM_CONNECTIONS = 4;
    
    private static final long MIN_GUID = 100;
    
    private static final long MAX_ATTEMPTS = 30;

    TableSetFragment mCurrentTable = null;

    public static final String DEST_ID_GUID_KEY = "dest_id_guid";

    private static boolean sSkipCreate = false;

    private static final String MSGLOG_QUERY_ID_STR = "result_id_counter";

    private boolean mIsTest;

    private String mTestDestName;

    public static final int GROUPBY_NUMBER = 8;

	private int mUseCountSincePQReset = 0;

	private boolean mAlwaysResetPQOnRelease = true;

	private int mPQReleaseInterval = 20;

    private String PROP_UPDATE_TIME = "propupdatetime";

    private String DEST_UPDATE_TIME = "destupdatetime";

    private Thread mOwnedBy;

    public static final String PROPS_FROM_DB_KEY = "propsfromdb";

    private static final String OLD_CODE_PROP_KEY = "oldcodepropkey";

    public String AUDI_LEASE_TABLE_EXISTS_VALUE = "audileasetable";

    private static final long MIN_END_MSG_EXPIRE_MS = 10800000L;
    
	public static int getCurrentGeneration(IDatabaseConnection dbconn) {

        synchronized (sMLRMap) { 
            String key = getKey(dbconn);

            // This expects a pool registered under this connection's key. Without one, p is null
            // and the call fails.
            InstancePool p = (InstancePool) sMLRMap
                    .get(key);

            return p.getCurrentGeneration();
        }
    }
    
	public void setAlwaysResetPQOnRelease(boolean b) {
		mAlwaysResetPQOnRelease = b;		
	}

	public void setPQReleaseInterval(int l) {
		mPQReleaseInterval = l;		
	}
	
	public int getUseCountSincePQReset() {
		return mUseCountSincePQReset;
	}

	public boolean hasAggregates() {
		return mSQLGenerator.hasTable("AmbPt_summaries");
	}
	
	public boolean hasMessages() {
		return mSQLGenerator.hasTable("AmbPt_log_metadata");
	}
	
	public boolean hasCachedQuery(String key) {
		return mSQLExecutor.getStatementCache().hasObject(key);
	}

	public List getDeletedDestinations(String agentId) {
		List ret = new ArrayList();

		// no agent id: return an empty list
		if (agentId == null) {
			return ret;
		}

		List select = new ArrayList();
		List from = new ArrayList();

		select.add(new SQLGeneratorColumn("destination_name", "d"));
		select.add(new SQLGeneratorColumn("time", "d"));
		select.add(new SQLGeneratorColumn("lastmsgid", "d"));
		select.add(new SQLGeneratorColumn(MsgLogSQLGenerator.REMOVEDINCONFIG,"d"));

		from.add(new SQLGeneratorFromEntry(DEAD_DESTINATION_TABLE, "d"));

		SQLGeneratorExpr e = SQLGeneratorUtils.genQual("d",
				"agent_id", agentId, "=", null, true,
				useDelimitedIDs);

		String sql = new SQLGeneratorSelectStmt(select, from, e, null, null,
				null).toSQL(mSQLGenerator.getDbmsType(), false);

		QueryResult qr = null;

		try {
			qr = mSQLExecutor.runSelect(sql);
			while (qr.next()) {
				// Each row is {destination_name, time, lastmsgid, removed-in-config flag}, with
				// the two numeric columns boxed as Long.
				ret.add(new Object[] { qr.getString(1), new Long(qr.getLong(2)),
						qr.getString(3), new Long(qr.getLong(4)) });
			}
		} finally {
			// The commit runs even when the select fails, so the read transaction never stays
			// open.
			if (qr != null)
				mSQLExecutor.releaseQueryResult(qr);
			mSQLExecutor.commit();
		}

		return ret;
	}

	public SQLExecutor forTestUseOnlyGetExecutor() {
		return mSQLExecutor;
	}

	public Long getNextGuid(String guidName) {
		int tries = 10;

		Long ret = null;

		// With tries starting at 10, the body runs at most nine times. On the last pass tries is
		// 1, so a deadlock there is rethrown instead of retried.
		while (--tries > 0) {

			// Committing first ends any open transaction, so the GUID increment runs in a
			// transaction of its own.
			this.commit();
			this.startTran();

			try {
				long guid = incrementGUID(guidName, 1, MIN_GUID);
				ret = new Long(guid);

			} catch (DataStoreException dse) {
				if (tries > 1 && dse.isDeadlock()) {
					try {
						// A random pause of 0 to 2000 ms spreads out callers that deadlocked on
						// the same counter row. An interrupt only cuts the pause short.
						Thread.sleep(Math.round(2000 * Math.random()));
					} catch (InterruptedException e) {
						;
					}
					continue;
				}
				throw dse;
			} finally {
				this.commit();
			}

			return ret;

		}
		return ret;

	}
	
	public boolean isSingleThreadedDatabase() {
        return getDBMSType() == 905 || 
                getDBMSType() == 908; 
	}
    
    public static boolean isEmbeddedDatabase(IDatabaseConnection dbconn) {
        return dbconn.getDriver().equals(DatabaseConnection.HSQL_DRIVER); 
    }

	public TableSetFragment getCurrentTable() {
		return mCurrentTable;
	}

	/**
	 * Sets the current table set here and on the SQL generator.
	 * 
	 * @param tstd
	 */
	public void setCurrentTable(TableSetFragment tstd) {
		mCurrentTable = tstd;
		mSQLGenerator.setCurrentTable(tstd);
	}
	
	public long getDestIdFromEndpoint(String localname, String agentId) {
		List ret = (List) getDestinationMapping(localname, agentId, true,
				"");
		// Only a single unambiguous mapping yields an id. No match or several matches both fall
		// through.
		if (ret != null && ret.size() == 1) {
			return ((Long) ret.get(0)).longValue();
		}

		if (ret == null && this.isTest()
				&& localname.equals(this.mTestDestName)
				|| "ANY".equals(this.mTestDestName)) {
			return 200000L;
		}
		return 0;
	}

	public List getDestIdsForAgent(String agentid) {
		// The "%" prefix keeps this like-query in a different cache entry from the equality
		// lookups that use an empty prefix.
		return (List) getDestinationMapping("%", agentid, true,
				"%");

	}

	private Object getDestinationMapping(Object key, String agentId,
			boolean isDestName, String cacheKeyPrefix) {
		// The key encodes the statement shape: lookup by name or by id, and with or without the
		// agent clause. Callers add a prefix to keep like-queries apart from equality queries.
		String cachekey = cacheKeyPrefix + "destmapping"
				+ ((isDestName) ? "destName" : "destid")
				+ ((agentId != null) ? "agentid" : "");

		SQLGeneratorSelectStmt s = (SQLGeneratorSelectStmt) mSQLExecutor
				.getStatementCache().allocate(cachekey);

		Object ret = null;

		try {
			if (s == null) {
				boolean isApproximate = false;
				List select = new ArrayList();

				List from = new ArrayList();

				from.add(new SQLGeneratorFromEntry(
						"AmbPt_indexer_bundle_info", null));
				select.add(new SQLGeneratorColumn("dest_id",
						null));
				select.add(new SQLGeneratorColumn("destination_name",
						null));
				SQLGeneratorExpr where = null;
				if (isDestName) {

					// a '%' in the name makes it a like query
					if (((String) key).indexOf('%') != -1) {
						isApproximate = true;
					}
					where = SQLGeneratorUtils.genQual(null,
							"destination_name", key,
							((isApproximate) ? "like" : "="),
							"destination_name", false, useDelimitedIDs);
				} else {
					where = SQLGeneratorUtils.genQual(null,
							"dest_id", key, "=",
							"dest_id", false, useDelimitedIDs);
				}

				if (agentId != null) {
					where = new SQLGeneratorOP(where, "AND",
							SQLGeneratorUtils.genQual(null,
									"agent_id", agentId, "=",
									"agent_id", false, useDelimitedIDs));

				}

				s = new SQLGeneratorSelectStmt(select, from, where, null, null,
						null);
				s.setCacheKey(cachekey);
			}

			s.prepareQuery(getDBMSType(), mSQLExecutor);

			// Parameter 1 is always the key and parameter 2 the agent id. This matches the order
			// in which the where clause is built.
			s.addParameterValue(1, key);
			if (agentId != null) {
				s.addParameterValue(2, agentId);
			}
			PreparedQuery pq = s.getPreparedQuery();
			s.setValues(pq);
			QueryResult qr = null;
			try {
				qr = pq.runQuery(-1);

				while (qr.next()) {
					long dest_id = qr.getLong(1);
					String dest = qr.getString(2);

					// A name lookup collects every matching dest_id. An id lookup keeps the name
					// from the last row. With no rows the result is null.
					if (isDestName) {
						if (ret == null) {
							ret = new ArrayList();
						}
						List ids = (List) ret;
						ids.add(new Long(dest_id));
					} else {
						ret = dest;
					}
				}
			} finally {
				if (qr != null)
					mSQLExecutor.releaseQueryResult(qr);
			}

		} finally {
			// A statement taken from the cache or newly built is always handed back to the cache,
			// even when the query fails.
			if (s != null) {
				this.getSQLExecutor().getStatementCache().release(s);
			}
		}

		return ret;
	}
	
	public static void skipCreateOnInitialize(boolean b) {
		MessageLogRuntime.sSkipCreate = b;		
	}

	/** *
	 * Runs a fingerprint query against the given destination, matching on
	 * arrival time.
	 * @param destination
	 * @param inputFpOrIntId
	 * @param startTime
	 * @param endTime
	 * @param isInbound
	 * @return
	 */
	public FingerprintResult runFingerprintQuery(String destination,
			String inputFpOrIntId, long startTime, long endTime, boolean isInbound) {
		return runFingerprintQuery(destination, inputFpOrIntId, startTime, endTime, isInbound, true);
	}
	
	/** *
	 * Runs a fingerprint query against the given destination, retrying
	 * a few times when the query deadlocks.
	 * @param destination
	 * @param inputFingerprintOrIntId
	 * @param startTime
	 * @param endTime
	 * @param isInbound
	 * @param isArrivalTime
	 * @return
	 */
	public FingerprintResult runFingerprintQuery(String destination,
			String inputFingerprintOrIntId, long startTime, long endTime,
			boolean isInbound, boolean isArrivalTime) 
	{
		boolean tryAgain = true;
		int retryCount = 0;
		FingerprintResult ret = null;
		while (tryAgain) {
			try {
				ret = runFingerprintQueryInternal(destination, inputFingerprintOrIntId, startTime, endTime,
						isInbound, isArrivalTime);
				tryAgain = false;
			} catch (DataStoreException d) {
				// The first attempt plus up to four deadlock retries gives at most five runs. Any
				// other error, or a fifth deadlock, is rethrown at once.
				if (!exceptionWasDeadlock(d) || retryCount > 3) {
					throw d;
				}
				retryCount++;
				tryAgain = true;
			}
		}
		return ret;
	}

	private FingerprintResult runFingerprintQueryInternal(String destination,
			String fpOrInterationId, long startTime, long endTime,
			boolean isInbound, boolean isArrivalTime) {
		long st = System.currentTimeMillis();

		List tablesets = new ArrayList();
		// With a null destination no table sets are gathered, so the method returns null.
		if (destination != null) {
			List destids = getDestIdsFromEndpoint(destination);
			// A null result means the destination has no mapping, so there is nothing to search.
			if (destids == null) {
				return null;
			}

			for (Iterator i = destids.iterator(); i.hasNext();) {
				Long id = (Long) i.next();
				List tmp = TableSetFragment
						.getTablesMatchingTimeRangeSingleAgent(this,
								id.longValue(), startTime, endTime, isArrivalTime);
				if (tmp != null) {
					tablesets.addAll(tmp);
				}
			}

		}

		if (tablesets.size() == 0) {
			return null;

		}

		String cacheKey = getTableSetCacheKey(((isInbound) ? "fingerprintin"
				: "fingerprintout"), tablesets);

		SQLGeneratorSelectStmt s = (SQLGeneratorSelectStmt) mSQLExecutor
				.getStatementCache().allocate(cacheKey);
		// The current table is switched to the query fragment before the statement is generated or
		// prepared.
		setCurrentTable(TableSetFragment.createFragmentForQuery());

		if (s == null) {
			s = mSQLGenerator.generateFingerPrintQuery(tablesets,
					fpOrInterationId, isInbound, startTime, endTime, isArrivalTime);
			if (sLogger.isLoggable(Level.FINER)) {
				sLogger.finer("fingerprint query is: "+s);				
			}
			s.setCacheKey(cacheKey);
		}
		s.prepareQuery(getDBMSType(), mSQLExecutor);
		List params = new ArrayList();
		
		// Parameters are bound by name, so their order in this list does not matter.
		params.add(new SQLGeneratorParameter("fp_value_param", fpOrInterationId));
		params.add(new SQLGeneratorParameter("fp_start_time_param", new Long(startTime)));
		params.add(new SQLGeneratorParameter("fp_end_time_param", new Long(endTime)));
		s.addParameterValues(params);
		

		QueryResult qr = null;
		try {
			qr = mSQLExecutor.runSelect(s);			
			return MsgLogSQLGenerator.processFingerprintQueryResults(qr);

		} finally {
			long et = System.currentTimeMillis();
			long queryTime = et - st;
			// Only queries slower than 75 ms are logged, and only at FINE.
			if (queryTime > 75 && sLogger.isLoggable(Level.FINE)) {
				sLogger.fine("lta query took: "+(et-st));
			}
			if (qr != null) {
				mSQLExecutor.releaseQueryResult(qr);
			}
			if (s!=null) {
				mSQLExecutor.getStatementCache().release(s);
			}
		}
	}

	public static String getTableSetCacheKey(String prefix, List tablesets) {

		StringBuffer key = new StringBuffer();
		key.append(prefix);
		for (Iterator i = tablesets.iterator(); i.hasNext();) {
			TableSetFragment f = (TableSetFragment) i.next();
			// Example: prefix "fingerprintin" with fragments 7/0 and 7/1 gives
			// "fingerprintin7_07_1".
			key.append(f.getTableSetId()).append('_').append(
					f.getFragmentNumber());
		}
		return key.toString();
	}

	public HashMap getBundleInfo() {
		return getBundleInfo(null);
	}

	/**
	 * Sets the agent id on the given destinations that have none yet.
	 * @param destination_names
	 * @param myURL
	 */
	public void addAgentId(List destination_names, String myURL) {
		SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
		u.setTable("AmbPt_indexer_bundle_info");
		u.addColumn("agent_id","text");
		u.addValue("agent_id", myURL);
		// Only rows whose agent_id is still null are updated. A destination already tied to an
		// agent keeps its agent.
		SQLGeneratorExpr where = new SQLGeneratorInValuesPred(
				new SQLGeneratorColumn("destination_name", null),
				destination_names, true);
		where = new SQLGeneratorOP(
				where,
				"AND",
				SQLGeneratorUtils.genQual(null, "agent_id",
						"", "is null", null, false, useDelimitedIDs)

		);
		u.setWhere(where);
		String sql = u.toSQL(getDBMSType(), false);
		mSQLExecutor.executeUpdate(sql);
	}

	/**
	 * This function creates the LTA destination name 
	 * @param ltaLocation
	 * @return "urn:raldevik.lta"+ltaLocation
	 */
	public static String getLTADestNameFromLocation(String ltaLocation) {		
		return "urn:raldevik.lta" + ltaLocation;
	}
	
	public void clearStatementCache() {
        mSQLExecutor.getStatementCache().clearAllStatementsAndUnprepareQueries();
	}
	
    public boolean getUseDelimitedIds() {
        return mSQLExecutor.useDelimitedIDs();
    }

	public List getDestIdsFromEndpoint(String dest) {

		List ret = (List) getDestinationMapping(dest, null, true,
				"");
		if (isTest() && (ret == null || ret.size() == 0)
				&& dest.equals(this.mTestDestName)
				|| "ANY".equals(this.mTestDestName)) {
			// create a dummy list;
			ret = new ArrayList();
			ret.add(new Long(200000L));
		}
		return ret;

	}
	
    public void clearProperties() {
        if (mProperties != null) { 
            mProperties.clear();
        }
    }

	public HashMap getStats() {
		HashMap m = new HashMap();
		if (mSQLExecutor != null) {
			m.putAll(mSQLExecutor.gatherPreparedQueryStats());				
		}
		return m;
	}

    public void setStatementTimeout(long maximumIndexerQueryExecutionTime) {        
        // The timeout is narrowed to int, so values above Integer.MAX_VALUE wrap.
        mSQLExecutor.setMaxExecutionTime((int) maximumIndexerQueryExecutionTime);
    }

	public void setUseDirectPath(boolean use_direct_path_write_hint_on_insert) {
		mSQLGenerator.setUseDirectPath(use_direct_path_write_hint_on_insert);
	}

	public void insertStartOrEndRecord(String ep, String txid,
			String interactionId, String key, long currentRecordArrivalTime,
			long aggregationWindow, boolean isStart, boolean isFault, String consumer, String ip, Long txTTL) {
		// The insert receives both the exact arrival time and the start of the aggregation window
		// that contains it.
		long aggWindow = StateRecord.findWindowStart(currentRecordArrivalTime, 
		        aggregationWindow);
		Object sql = mSQLGenerator.generateStartOrEndInsert(ep, txid, interactionId, 
		        currentRecordArrivalTime, aggWindow, key, mSQLExecutor, 
		        100000L, isStart, isFault, consumer, ip, txTTL);
		mSQLExecutor.executeNonQuery(sql);
	}
	
	public int deleteExpiredStartAndEndRecord() {
		String delStart = mSQLGenerator.generateStartOrEndDeleteStmt(true);
		String delEnd = mSQLGenerator.generateStartOrEndDeleteStmt(false);
		
		int dsCnt = mSQLExecutor.executeUpdate(delStart);
		int deCnt = mSQLExecutor.executeUpdate(delEnd);

		if (sLogger.isLoggable(Level.FINE)) {
			sLogger.fine("Deleted " + dsCnt + " expired start tx messages, and " + deCnt + " expired end tx messages");
		}
		// The result is the combined count of deleted start and end rows.
		return dsCnt + deCnt;
	}

    public void insertTriggerRecord(String txid, String conditionName, 
            String interactionId, String endpoint, String phase, 
            long arrivalTime, String monitorId, int batchSize) {
        Object sql = mSQLGenerator.generateTriggerInsert(mSQLExecutor, txid, 
                conditionName, interactionId, endpoint, phase, arrivalTime, 
                monitorId, batchSize);
        mSQLExecutor.executeNonQuery(sql);
        this.commit();
    }

    public String generateMMCKey(String txid, String conditionName, 
    		String localkey) {
        // Example: "tx1", "cond", "k" gives "tx1:cond:k".
        if (StringUtil.isEmpty(localkey)) {
            // no local key, no MMC key
            return null;
        }
        return txid + ":" + conditionName + ":" + localkey; 
    }

    public void insertMMCRecord(boolean isStart, String ep, String txid, 
            String interactionId, String condition, long computeTimeout,
            long maxMsgTime, String key, 
            long currentRecordArrivalTime, String monitorId, String phase) {
        // targets get 10% more time before they are computed, capped at MIN_END_MSG_EXPIRE_MS
        if (!isStart) {
            // Example: a computeTimeout of 60000 becomes 66000, while 10000000 would become
            // 11000000 and is cut back to 10800000.
            computeTimeout = Math.min((long)(computeTimeout*1.10), MIN_END_MSG_EXPIRE_MS);
        }
        Object sql = mSQLGenerator.generateMMCInsert(ep, txid, interactionId, condition, 
                currentRecordArrivalTime, System.currentTimeMillis() + computeTimeout, 
                maxMsgTime, key, mSQLExecutor, isStart, 100000L, monitorId, phase);
        mSQLExecutor.executeNonQuery(sql);               
    }

    public long getMissingMessages() {
        mSQLExecutor.executeUpdate("delete from AmbPt_mmc_matches");

        // Keys whose target arrived within the start row's msgtimeout are matches. They are
        // collected before the trigger scan so that matched start rows are deleted first and never
        // become triggers.
        String matchesSQL = "insert into AmbPt_mmc_matches (keyValue) " +
                "select s.keyValue from Ambpt_mmc_start s, Ambpt_mmc_target e " +
                " where s.keyValue = e.keyValue " +
                " and (e.time - s.time) "+" < " + " s.msgtimeout"; 
        int numMatches = mSQLExecutor.executeUpdate(matchesSQL);
        if (numMatches > 0) { 
            mSQLExecutor.executeUpdate(
                    "delete from AmbPt_mmc_start " +
                    "where keyValue in (select keyValue from ambpt_mmc_matches)");
            mSQLExecutor.executeUpdate(
                    "delete from AmbPt_mmc_target " + 
                    "where keyValue in (select keyValue from ambpt_mmc_matches)");           
        }

        // now look for new triggers        
        String triggersSQL = "insert into AmbPt_mmc_extriggers " + 
        	"(transactionid, interactionid, endpoint, conditionName, keyValue, time, monitorId, phase) " + 
        	" select s.transactionId, s.interactionId, s.endpoint, s.conditionName, s.keyValue, time, s.monitorId, s.phase from Ambpt_mmc_start s " + 
        	" where s.computeTime < " + System.currentTimeMillis();
        
        int numTriggers = mSQLExecutor.executeUpdate(triggersSQL);
        // A key that fired is removed from both the start and target tables, so it cannot fire
        // again on the next call.
        if (numTriggers > 0) { 
            mSQLExecutor.executeUpdate(
                    "delete from AmbPt_mmc_start " +
                    "where keyValue in (select keyValue from AmbPt_mmc_extriggers)");
            
            mSQLExecutor.executeUpdate(
                    "delete from AmbPt_mmc_target " + 
                    "where keyValue in (select keyValue from AmbPt_mmc_extriggers)");
        }
        String actualTrigger = "insert into AmbPt_Triggers " +
        		"(transactionid, conditionName, interactionId," +
        		"endpoint, phase, time, monitorId) " +
        		" select transactionId,conditionName,interactionId,endpoint,phase,time,monitorId " + 
        		" from Ambpt_mmc_extriggers";
        
        // The returned count is the number of rows copied into AmbPt_Triggers. The staging table
        // is emptied afterwards so the next call starts from nothing.
        long numTransferred = mSQLExecutor.executeUpdate(actualTrigger);        
        mSQLExecutor.executeNonQuery("delete from AmbPt_mmc_extriggers");
        
        // now we delete all expired messages in the target table
        int nonMatchingEnds = mSQLExecutor.executeUpdate(
                    "delete from AmbPt_mmc_target " + 
                    "where computeTime < " + System.currentTimeMillis());
        
        if (nonMatchingEnds > 0) {
            sLogger.info("mmc targetMsgsExpired=" + nonMatchingEnds);
        }

        return numTransferred;
    }

    public LogRecordDescriptor fetchLogRecordDescriptor(String endpoint, 
            long time, String interactionId) {
        List emptyList = new ArrayList();
        List ret = new ArrayList();
        Criterion c = generateSingleMMLookup(endpoint, time, interactionId);
        // At most 10 results are fetched, which is enough to notice when the lookup is not unique.
        ret.addAll(runMessageQueryAndFetchResults(c, emptyList, true, null, null, 10L));
        // More than one match counts as no answer: a warning is logged and null is returned.
        if (ret.size() > 1) { 
            sLogger.warning("fetch log record descriptor should return 1 result, but returned "+ret.size());
        } else 
        if (ret.size() == 1) { 
            return (LogRecordDescriptor) ret.get(0);
        } 
        return null;
    }

    private Criterion generateSingleMMLookup(String ep, long time, String intId) {
        // Example: endpoint "svc" gives the paths "svc.*.request.arrivalTime" and
        // "svc.*.request.interactionId".
        String propPrefix = ep + ".*." + "request" +".";
        Criterion timeEQ = new EQCriterion(propPrefix + 
                "arrivalTime", time);
        Criterion intIdcrit = new EQCriterion(propPrefix + 
                "interactionId", intId);
        return new ANDCriterion(intIdcrit, timeEQ);
    }	
}
