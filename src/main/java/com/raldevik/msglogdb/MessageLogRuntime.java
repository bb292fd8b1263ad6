/*
 * Stores message-log data in a relational database and reads it back. Message, exchange,
 * fingerprint, trigger and summary rows go in, and cursors and batched property fetches come out.
 * Instances are pooled per connection in the static Hashtable sMLRMap, and every pool call runs
 * while holding that map's lock. getInstance binds an instance to the calling thread.
 * releaseInstance must come from the same thread; it rolls back, clears per-use state, and closes
 * the instance if its pool was reset in the meantime. Schema creation, upgrades and leases use
 * key/value rows in AmbPt_prop_guid and AmbPt_DBAccessControl.
 */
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
import com.raldevik.datastore.msglog.SQLGeneratorInsertSelectStmt;
import com.raldevik.datastore.types.query.impl.DataSet;
import com.raldevik.datastore.types.query.impl.GECriterion;
import com.raldevik.datastore.types.query.impl.LECriterion;
import com.raldevik.util.msglog.MinMax;
import com.raldevik.datastore.DataStoreUnavailable;
import com.raldevik.datastore.definition.Definition;
import com.raldevik.datastore.msglog.ConnectionInfo;
import com.raldevik.datastore.msglog.SQLGeneratorDeleteStmt;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.msglogdb.types.MsglogdbPersistenceDefinition;
import com.raldevik.util.ExceptionWithCause;
import com.raldevik.util.StackTrace;
import com.raldevik.util.soa.SvcLgrs;
import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.datastore.broker.dbms.NullType;
import com.raldevik.datastore.types.msglog.IPropertyInstance;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.TypedList;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.msglog.PropertyNotFoundException;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;
import java.util.Date;
import java.util.Map;
import com.raldevik.cdo.IMsgContextInfo;
import com.raldevik.cdo.impl.AggregateProperty;
import com.raldevik.datastore.TypeConverter;
import com.raldevik.datastore.types.msglog.EnumFreeTextStatus;
import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.query.IOrderBy;
import com.raldevik.datastore.types.query.impl.GTCriterion;
import com.raldevik.datastore.types.query.impl.ORCriterion;
import com.raldevik.datastore.types.query.impl.OrderBy;
import com.raldevik.msglog.ParsedLogAddress;
import com.raldevik.util.DigestHelper;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentMap;
import java.io.IOException;
import java.util.Collection;
import javax.xml.transform.TransformerException;
import org.xml.sax.SAXException;
import com.raldevik.cdo.EnumMsgEvent;
import com.raldevik.cdo.IMsgProperty;
import com.raldevik.datastore.types.msglog.ILogRecordDescriptor;
import com.raldevik.datastore.types.msglog.impl.Fingerprint;
import com.raldevik.datastore.msglog.SQLGeneratorAggColumn;
import com.raldevik.datastore.msglog.SQLGeneratorPred;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStats;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.msglog.LogDestUtil;
import com.raldevik.util.Assert;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.logging.SequentialLogBundle;
import com.raldevik.util.logging.SequentialLogBundleReader;
import com.raldevik.util.logging.LogEntry;
import com.raldevik.cdo.impl.summary.AggregateBase;
import com.raldevik.cdo.impl.summary.GroupBy;
import com.raldevik.datastore.msglog.NonIndexedDataValue;
import com.raldevik.msglogdb.types.ITxnAggregationControl;
import com.raldevik.msglogdb.types.impl.TxnAggregationControl;
import com.raldevik.util.xml.XMLCreator;
import java.util.HashSet;

/** Core runtime for message logging to an RDBMS. */
public class MessageLogRuntime {

    private static Logger sLogger = APLogManager
            .getLogger("com.raldevik.msglogdb.MessageLogRuntime");

	/**
	 * limits SQL code to a specific DBMS
	 */
	MsgLogSQLGenerator mSQLGenerator = null;

	/**
	 * Runs SQL on this DBMS
	 */
	private SQLExecutor mSQLExecutor;

    /**
     * Maps a destination name to the PropertyManager used for it. getProperties also looks under
     * the fallback keys "propsfromdb", "oldcodepropkey" and "ANY", and getExchangeEntries keeps
     * its own map here under a fixed key. reset clears the whole map, so nothing in it carries
     * over from one pool checkout to the next.
     */
    private HashMap mProperties = new HashMap();

    // this is a mapping of connection keys to pools of
    // MessageLogRuntime instances
    private static final Hashtable sMLRMap = new Hashtable();

    /**
     * Copied from the executor's DBMS config when the instance is built. It is passed to every
     * genQual call so that column names are quoted when the DBMS needs delimited identifiers.
     * isAlive and incrementGUID quote names by hand when it is true.
     */
    private boolean useDelimitedIDs;

	private static final String UPDATE_BUNDLEINFO_CACHEKEY = "updatebundleinfo"; 

	/**
	 * Table read by getDeletedDestinations and written by addToDeadDestinations and
	 * removeFromDeadDestinations, one row per agent and destination name.
	 */
	private static final String DEAD_DESTINATION_TABLE = "AmbPt_dead_dest";

	/**
	 * The metadata keys below name rows in AmbPt_prop_guid. The key goes in destination_name and
	 * the value in guid. This one names the lease taken by upgrade.
	 */
	private String UPGRADE_LOCK_VALUE = "upgradelock";

	/**
	 * Written with value 0 by doneCreatingDatabase. databaseExists looks for exactly that value.
	 */
	private String DB_EXISTS_VALUE = "dbexists";

	/**
	 * Holds the schema version that upgrade compares against its own hard-coded version before
	 * taking the upgrade lease.
	 */
	private String DB_VERSION_VALUE = "dbversion";

	private static final long MAX_UPGRADE_TIME = 10*60*1000L; // 10 minutes

	private static final long MAX_WAIT_BETWEEN_ACQUIRE_ATTEMPTS = 1000;
    
    private static final int MAX_DB_CREATE_ITERS = 4;
  
    private static final int MAX_DB_ERRORS_FOR_LEASE = 20;
    
    private static final int DEFAULT_NUM_CONNECTIONS = 4;
    
    private static final long MIN_GUID = 100;
    
    private static final long MAX_ATTEMPTS = 30;

  /**
   * The table-set fragment this instance works against. When it is null, the partition lookups are
   * skipped and the generator is used directly. When it is set, reads loop over fragments and call
   * setQueryFragment on it. Change it through setCurrentTable so that the generator sees the same
   * fragment.
   */
  TableSetFragment mCurrentTable = null;

    public static final String DEST_ID_GUID_KEY = "dest_id_guid";

    /**
     * Static and read only when a new InstancePool is built. When true, the first pool skips
     * createOrUpgradeDatabase. Pool resets always skip it, whatever this flag says.
     */
    private static boolean sSkipCreate = false;

    /**
     * Name of the AmbPt_prop_guid counter row from which createCursor draws cursor result ids
     * through getNextGuid.
     */
    private static final String MSGLOG_QUERY_ID_STR = "result_id_counter";

    /**
     * In test mode, destination lookups that find nothing fall back to the dummy id 200000, and
     * generateUniqueLogAddr never uses the digest prefix.
     */
    private boolean mIsTest;

    /**
     * Destination name that the test-mode fallbacks compare against. The value "ANY" matches every
     * lookup.
     */
    private String mTestDestName;

    public static final int GROUPBY_NUMBER = 8;

	/**
	 * Counts releases since the statement cache was last cleared. releaseInstance increments it
	 * and sets it back to 0 whenever it clears the cache.
	 */
	private int mUseCountSincePQReset = 0;

	/**
	 * When true, every release clears the statement cache. releaseInstance sets it back to true
	 * after each release, so turning it off affects only the current checkout.
	 */
	private boolean mAlwaysResetPQOnRelease = true;

	/**
	 * With the flag above off, the cache is cleared on each release where the use count modulo
	 * this interval is 0, by default every 20th release. An interval of 0 would make that modulo
	 * throw ArithmeticException.
	 */
	private int mPQReleaseInterval = 20;

    /**
     * Metadata key holding the time of the last property-definition insert, written by
     * fetchOrCreatePropertyNumbers and read by getPropDefsFromDBIfChanged.
     */
    private String PROP_UPDATE_TIME = "propupdatetime";

    /**
     * Metadata key read by getLastDestinationUpdateTime.
     */
    private String DEST_UPDATE_TIME = "destupdatetime";

    /**
     * The thread that took this instance from the pool. setOwner refuses to overwrite a non-null
     * value, reset clears it, and releaseInstance requires it to be the current thread.
     */
    private Thread mOwnedBy;

    /**
     * mProperties key for a PropertyManager loaded from the database. It is the second place
     * getProperties looks.
     */
    public static final String PROPS_FROM_DB_KEY = "propsfromdb";

    /**
     * mProperties key for managers set through an older interface. It is the third place
     * getProperties looks.
     */
    private static final String OLD_CODE_PROP_KEY = "oldcodepropkey";

    /**
     * Metadata key written with value 1 once the lease table exists. audiLeaseTableExists looks
     * for exactly that value.
     */
    public String AUDI_LEASE_TABLE_EXISTS_VALUE = "audileasetable";

    /**
     * Upper bound on the timeout given to target records in insertMMCRecord: 10,800,000 ms, which
     * is three hours.
     */
    private static final long MIN_END_MSG_EXPIRE_MS = 10800000L;
    
	/**
	 * Reads the generation of the pool for this connection while holding the map lock. If no pool
	 * has been created for the connection yet, the lookup yields null and the call throws
	 * NullPointerException.
	 */
	public static int getCurrentGeneration(IDatabaseConnection dbconn) {

        synchronized (sMLRMap) { 
            String key = getKey(dbconn);

            InstancePool p = (InstancePool) sMLRMap
                    .get(key);

            return p.getCurrentGeneration();
        }
    }
    
	/**
	 * The setting lasts only until the next release, because releaseInstance sets the flag back to
	 * true.
	 */
	public void setAlwaysResetPQOnRelease(boolean b) {
		mAlwaysResetPQOnRelease = b;		
	}

	/**
	 * Only takes effect while the always-reset flag is false during a checkout.
	 */
	public void setPQReleaseInterval(int l) {
		mPQReleaseInterval = l;		
	}
	
	public int getUseCountSincePQReset() {
		return mUseCountSincePQReset;
	}

	/**
	 * True when the generator knows the summaries table. The message tables are checked separately
	 * by hasMessages.
	 */
	public boolean hasAggregates() {
		return mSQLGenerator.hasTable("AmbPt_summaries");
	}
	
	public boolean hasMessages() {
		return mSQLGenerator.hasTable("AmbPt_log_metadata");
	}
	
	/**
	 * Checks the executor's statement cache for a statement stored under this key.
	 */
	public boolean hasCachedQuery(String key) {
		return mSQLExecutor.getStatementCache().hasObject(key);
	}

	/**
	 * Returns one Object[] per dead-destination row of the agent: destination name, Long time,
	 * last message id string, and the Long removed-in-config value, in the order of the select
	 * list. A null agent yields an empty list without touching the database.
	 */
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
				// Column indexes 1 to 4 follow the order of the four select-list entries added
				// above.
				ret.add(new Object[] { qr.getString(1), new Long(qr.getLong(2)),
						qr.getString(3), new Long(qr.getLong(4)) });
			}
		} finally {
			if (qr != null)
				mSQLExecutor.releaseQueryResult(qr);
			// Commits in the finally block even though this is only a read, so the transaction
			// opened by the select is not left open on the pooled connection.
			mSQLExecutor.commit();
		}

		return ret;
	}

	public SQLExecutor forTestUseOnlyGetExecutor() {
		return mSQLExecutor;
	}

	/**
	 * Allocates the next value of a named counter in AmbPt_prop_guid, each attempt in its own
	 * short transaction. Starting from tries = 10, the pre-decrement gives at most 9 attempts. A
	 * deadlock is retried after a random pause, and on the last attempt, or for any other error,
	 * the exception is thrown. The first success returns at once.
	 */
	public Long getNextGuid(String guidName) {
		int tries = 10;

		Long ret = null;

		while (--tries > 0) {

			// Commits before starting, so any work the caller left open is finished and the
			// increment is not tied to it.
			this.commit();
			this.startTran();

			try {
				// The increment is 1 and the starting value is MIN_GUID. The first call for a new
				// name inserts 100; later calls add 1 and read back the stored value, e.g. 100
				// becomes 101.
				long guid = incrementGUID(guidName, 1, MIN_GUID);
				ret = new Long(guid);

			} catch (DataStoreException dse) {
				if (tries > 1 && dse.isDeadlock()) {
					try {
						// A random pause of 0 to 2000 ms makes it less likely that two deadlocked
						// writers collide again on the next attempt.
						Thread.sleep(Math.round(2000 * Math.random()));
					} catch (InterruptedException e) {
						;
					}
					continue;
				}
				throw dse;
			} finally {
				// The finally block also runs when the loop continues after a deadlock, so each
				// attempt ends with a commit.
				this.commit();
			}

			return ret;

		}
		return ret;

	}
	
	/**
	 * DBMS types 905 and 908 are treated as single-threaded. The lease methods and lockTable treat
	 * the same types as having no locking.
	 */
	public boolean isSingleThreadedDatabase() {
        return getDBMSType() == 905 || 
                getDBMSType() == 908; 
	}
    
    /**
     * Compares the driver class name with DatabaseConnection's HSQL_DRIVER constant. A connection
     * without a driver makes the equals call throw NullPointerException.
     */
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
	
	/**
	 * Looks up the destination ids registered under this exact name and agent. An id is returned
	 * only when exactly one mapping exists; none or several matches fall through to the test
	 * fallback or 0.
	 */
	public long getDestIdFromEndpoint(String localname, String agentId) {
		List ret = (List) getDestinationMapping(localname, agentId, true,
				"");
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

	/**
	 * The "%" name makes getDestinationMapping build a LIKE match over every destination of the
	 * agent. The "%" cache-key prefix keeps this statement separate from the exact-match statement
	 * cached for the same agent.
	 */
	public List getDestIdsForAgent(String agentid) {
		return (List) getDestinationMapping("%", agentid, true,
				"%");

	}

	/**
	 * Finds destinations in AmbPt_indexer_bundle_info through a parameterized select kept in the
	 * statement cache. When isDestName is true, key is a name (with '%' turning it into LIKE) and
	 * the result is a List of Long ids. Otherwise key is a dest id and the result is the name
	 * String, the last row read winning. No matching rows give null.
	 */
	private Object getDestinationMapping(Object key, String agentId,
			boolean isDestName, String cacheKeyPrefix) {
		// The key records the lookup kind and whether an agent filter exists, because each
		// combination has a different where clause and parameter count. For example, prefix ""
		// with a name lookup and an agent gives "destmappingdestNameagentid".
		String cachekey = cacheKeyPrefix + "destmapping"
				+ ((isDestName) ? "destName" : "destid")
				+ ((agentId != null) ? "agentid" : "");

		// A cached statement is allocated here and must go back to the cache, which the outer
		// finally does even when the query fails.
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
				// The where clause is built only on a cache miss. Whether it uses LIKE or = is
				// fixed by the key seen at that moment, and the cache key does not record it.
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

				// The agent qualifier is ANDed after the name or id qualifier, which is why the
				// agent value is bound as parameter 2.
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

			// The statement is prepared on every call, cached or not, before values are bound.
			s.prepareQuery(getDBMSType(), mSQLExecutor);

			// Parameter positions follow the order of the where clause: 1 is the name or id, 2 is
			// the agent when present.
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

					if (isDestName) {
						if (ret == null) {
							ret = new ArrayList();
						}
						List ids = (List) ret;
						ids.add(new Long(dest_id));
					} else {
						// For an id lookup several rows would overwrite one another, so the name
						// from the last row read is returned.
						ret = dest;
					}
				}
			} finally {
				if (qr != null)
					mSQLExecutor.releaseQueryResult(qr);
			}

		} finally {
			if (s != null) {
				this.getSQLExecutor().getStatementCache().release(s);
			}
		}

		return ret;
	}
	
	/**
	 * Static switch read when the next InstancePool is constructed. It does not affect pools that
	 * already exist.
	 */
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
		// Matches on arrival time by passing isArrivalTime as true.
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
		// Retries only deadlocks, as judged by exceptionWasDeadlock, and with no pause between
		// tries. Other errors are thrown at once. A deadlock is rethrown once retryCount has
		// passed 3, so at most five attempts are made.
		boolean tryAgain = true;
		int retryCount = 0;
		FingerprintResult ret = null;
		while (tryAgain) {
			try {
				ret = runFingerprintQueryInternal(destination, inputFingerprintOrIntId, startTime, endTime,
						isInbound, isArrivalTime);
				tryAgain = false;
			} catch (DataStoreException d) {
				if (!exceptionWasDeadlock(d) || retryCount > 3) {
					throw d;
				}
				retryCount++;
				tryAgain = true;
			}
		}
		return ret;
	}

	/**
	 * Gathers the table fragments of every destination id registered under the name whose time
	 * range overlaps [startTime, endTime]. It then runs one fingerprint statement over them,
	 * cached per fragment set and direction. It returns null when no destination is given, no id
	 * is found, or no fragment matches.
	 */
	private FingerprintResult runFingerprintQueryInternal(String destination,
			String fpOrInterationId, long startTime, long endTime,
			boolean isInbound, boolean isArrivalTime) {
		long st = System.currentTimeMillis();

		List tablesets = new ArrayList();
		// With no destination the fragment list stays empty, so the method returns null before any
		// SQL runs.
		if (destination != null) {
			List destids = getDestIdsFromEndpoint(destination);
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

		// The key has the form "fingerprintin,7_0,7_1", so a statement built for one set of
		// fragments is never reused for another.
		String cacheKey = getTableSetCacheKey(((isInbound) ? "fingerprintin"
				: "fingerprintout"), tablesets);

		SQLGeneratorSelectStmt s = (SQLGeneratorSelectStmt) mSQLExecutor
				.getStatementCache().allocate(cacheKey);
		// The current table is replaced by a query fragment before the statement is generated and
		// prepared, and it stays set after the method returns.
		setCurrentTable(TableSetFragment.createFragmentForQuery());

		if (s == null) {
			s = mSQLGenerator.generateFingerPrintQuery(tablesets,
					fpOrInterationId, isInbound, startTime, endTime, isArrivalTime);
			if (sLogger.isLoggable(Level.FINER)) {
				sLogger.finer("fingerprint query is: "+s);				
			}
			s.setCacheKey(cacheKey);
		}
		// Parameters are bound by name, so the order in which the three are added does not have to
		// match their position in the SQL.
		s.prepareQuery(getDBMSType(), mSQLExecutor);
		List params = new ArrayList();
		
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
			// Only queries taking more than 75 ms are logged, and only at FINE.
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

	/**
	 * Joins the prefix with each fragment's table-set id and fragment number in list order. The
	 * same fragments in another order give a different key, and an empty list gives just the
	 * prefix.
	 */
	public static String getTableSetCacheKey(String prefix, List tablesets) {

		StringBuffer key = new StringBuffer();
		key.append(prefix);
		for (Iterator i = tablesets.iterator(); i.hasNext();) {
			TableSetFragment f = (TableSetFragment) i.next();
			// Example: prefix "fingerprintin" with fragments 7/0 and 7/1 gives
			// "fingerprintin,7_0,7_1".
			key.append(',').append(f.getTableSetId()).append('_').append(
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
		// Gives the named destinations to agent myURL, but only on rows whose agent_id is still
		// NULL, so destinations already owned by another agent are left alone. No commit is done
		// here.
		SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
		u.setTable("AmbPt_indexer_bundle_info");
		u.addColumn("agent_id","text");
		u.addValue("agent_id", myURL);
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
		// The statement is built as plain SQL text each time rather than cached, since the IN list
		// depends on how many names are passed.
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
	
    /**
     * Asks the executor each time instead of reading the useDelimitedIDs field cached at
     * construction.
     */
    public boolean getUseDelimitedIds() {
        return mSQLExecutor.useDelimitedIDs();
    }

	/**
	 * Returns every dest id for the exact destination name across all agents, or null when there
	 * is none. In test mode, a missing name equal to the test destination name yields the single
	 * dummy id 200000.
	 */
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

	/**
	 * Returns a fresh map holding a copy of the executor's prepared-query statistics. The map is
	 * empty when there is no executor.
	 */
	public HashMap getStats() {
		HashMap m = new HashMap();
		if (mSQLExecutor != null) {
			m.putAll(mSQLExecutor.gatherPreparedQueryStats());				
		}
		return m;
	}

    /**
     * The long is narrowed to int, so values above Integer.MAX_VALUE wrap around.
     */
    public void setStatementTimeout(long maximumIndexerQueryExecutionTime) {        
        mSQLExecutor.setMaxExecutionTime((int) maximumIndexerQueryExecutionTime);
    }

	public void setUseDirectPath(boolean use_direct_path_write_hint_on_insert) {
		mSQLGenerator.setUseDirectPath(use_direct_path_write_hint_on_insert);
	}

	/**
	 * Writes a start or end transaction record. The arrival time is first snapped to the start of
	 * its aggregation window by StateRecord.findWindowStart, and the generator builds the insert
	 * with the executor. Nothing is committed here.
	 */
	public void insertStartOrEndRecord(String ep, String txid,
			String interactionId, String key, long currentRecordArrivalTime,
			long aggregationWindow, boolean isStart, boolean isFault, String consumer, String ip, Long txTTL) {
		long aggWindow = StateRecord.findWindowStart(currentRecordArrivalTime, 
		        aggregationWindow);
		Object sql = mSQLGenerator.generateStartOrEndInsert(ep, txid, interactionId, 
		        currentRecordArrivalTime, aggWindow, key, mSQLExecutor, 
		        100000L, isStart, isFault, consumer, ip, txTTL);
		mSQLExecutor.executeNonQuery(sql);
	}
	
	/**
	 * Runs the generator's expiry deletes for start records and then for end records, and returns
	 * the two row counts added together.
	 */
	public int deleteExpiredStartAndEndRecord() {
		String delStart = mSQLGenerator.generateStartOrEndDeleteStmt(true);
		String delEnd = mSQLGenerator.generateStartOrEndDeleteStmt(false);
		
		int dsCnt = mSQLExecutor.executeUpdate(delStart);
		int deCnt = mSQLExecutor.executeUpdate(delEnd);

		if (sLogger.isLoggable(Level.FINE)) {
			sLogger.fine("Deleted " + dsCnt + " expired start tx messages, and " + deCnt + " expired end tx messages");
		}
		return dsCnt + deCnt;
	}

    /**
     * Unlike the start/end and MMC inserts, this one commits at once, so the trigger row is
     * visible to other agents immediately.
     */
    public void insertTriggerRecord(String txid, String conditionName, 
            String interactionId, String endpoint, String phase, 
            long arrivalTime, String monitorId, int batchSize) {
        Object sql = mSQLGenerator.generateTriggerInsert(mSQLExecutor, txid, 
                conditionName, interactionId, endpoint, phase, arrivalTime, 
                monitorId, batchSize);
        mSQLExecutor.executeNonQuery(sql);
        this.commit();
    }

    /**
     * Returns null when there is no local key, so no MMC record can be matched. For example, txid
     * "T1", condition "late" and local key "k" give "T1:late:k".
     */
    public String generateMMCKey(String txid, String conditionName, 
    		String localkey) {
        if (StringUtil.isEmpty(localkey)) {
            // no local key, no MMC key
            return null;
        }
        return txid + ":" + conditionName + ":" + localkey; 
    }

    /**
     * computeTime is set to now plus computeTimeout. getMissingMessages compares it with the clock
     * to expire start records into triggers and to drop target records.
     */
    public void insertMMCRecord(boolean isStart, String ep, String txid, 
            String interactionId, String condition, long computeTimeout,
            long maxMsgTime, String key, 
            long currentRecordArrivalTime, String monitorId, String phase) {
        // targets get 10% more time before they are computed, capped at MIN_END_MSG_EXPIRE_MS
        if (!isStart) {
            // For example, a 60,000 ms timeout becomes 66,000 ms. A 10,000,000 ms timeout would
            // become 11,000,000 and is capped at 10,800,000.
            computeTimeout = Math.min((long)(computeTimeout*1.10), MIN_END_MSG_EXPIRE_MS);
        }
        Object sql = mSQLGenerator.generateMMCInsert(ep, txid, interactionId, condition, 
                currentRecordArrivalTime, System.currentTimeMillis() + computeTimeout, 
                maxMsgTime, key, mSQLExecutor, isStart, 100000L, monitorId, phase);
        mSQLExecutor.executeNonQuery(sql);               
    }

    /**
     * Matches MMC start and target rows by keyValue in a fixed order of set-based statements. It
     * first clears matched pairs, then turns starts past their compute time into triggers, copies
     * those into AmbPt_Triggers, and finally drops targets past their compute time. It returns how
     * many triggers were copied. No commit is made.
     */
    public long getMissingMessages() {
        // The matches staging table is emptied first, so only keys matched in this run are deleted
        // below.
        mSQLExecutor.executeUpdate("delete from AmbPt_mmc_matches");

        // A pair matches when the target came within the start's timeout. For example, start time
        // 1000, timeout 500 and target time 1400 give 400 < 500, a match; a target at 1600 does
        // not match.
        String matchesSQL = "insert into AmbPt_mmc_matches (keyValue) " +
                "select s.keyValue from Ambpt_mmc_start s, Ambpt_mmc_target e " +
                " where s.keyValue = e.keyValue " +
                " and (e.time - s.time) "+" < " + " s.msgtimeout"; 
        int numMatches = mSQLExecutor.executeUpdate(matchesSQL);
        // Matched keys are removed from both tables before trigger detection runs, so a start that
        // got its target can never become a trigger.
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
        
        // Only starts whose compute time has passed are copied. Their keys then drive the deletes
        // from both MMC tables, so the same start is not triggered twice.
        int numTriggers = mSQLExecutor.executeUpdate(triggersSQL);
        if (numTriggers > 0) { 
            mSQLExecutor.executeUpdate(
                    "delete from AmbPt_mmc_start " +
                    "where keyValue in (select keyValue from AmbPt_mmc_extriggers)");
            
            mSQLExecutor.executeUpdate(
                    "delete from AmbPt_mmc_target " + 
                    "where keyValue in (select keyValue from AmbPt_mmc_extriggers)");
        }
        // Copies every staged trigger into AmbPt_Triggers. The returned count is what the method
        // reports.
        String actualTrigger = "insert into AmbPt_Triggers " +
        		"(transactionid, conditionName, interactionId," +
        		"endpoint, phase, time, monitorId) " +
        		" select transactionId,conditionName,interactionId,endpoint,phase,time,monitorId " + 
        		" from Ambpt_mmc_extriggers";
        
        long numTransferred = mSQLExecutor.executeUpdate(actualTrigger);        
        // The staging table is emptied so the next run's deletes, which select keys from it, see
        // only that run's triggers.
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

    /**
     * Looks up one exchange by endpoint, exact request arrival time and interaction id. It returns
     * null both when nothing matches and when several rows match, logging a warning in the second
     * case.
     */
    public LogRecordDescriptor fetchLogRecordDescriptor(String endpoint, 
            long time, String interactionId) {
        List emptyList = new ArrayList();
        List ret = new ArrayList();
        Criterion c = generateSingleMMLookup(endpoint, time, interactionId);
        // Runs the lookup with no ordering, no cache key and no parameters, with a property fetch
        // batch size of 10.
        ret.addAll(runMessageQueryAndFetchResults(c, emptyList, true, null, null, 10L));
        if (ret.size() > 1) { 
            sLogger.warning("fetch log record descriptor should return 1 result, but returned "+ret.size());
        } else 
        if (ret.size() == 1) { 
            return (LogRecordDescriptor) ret.get(0);
        } 
        return null;
    }

    /**
     * Builds names of the form "<ep>.*.request.<field>", e.g. endpoint "svcA" gives
     * "svcA.*.request.arrivalTime". The two equalities are ANDed.
     */
    private Criterion generateSingleMMLookup(String ep, long time, String intId) {
        String propPrefix = ep + ".*." + "request" +".";
        Criterion timeEQ = new EQCriterion(propPrefix + 
                "arrivalTime", time);
        Criterion intIdcrit = new EQCriterion(propPrefix + 
                "interactionId", intId);
        return new ANDCriterion(intIdcrit, timeEQ);
    }	


	/**
	 * Range version of the lookup above: arrival time between the MinMax bounds inclusive, and
	 * interaction id equal to the given DataSet.
	 */
	private Criterion generateMMLookup(String ep, MinMax times, DataSet intIds){
		String propPrefix = ep + ".*.request.";
		Criterion timeGE = new GECriterion(propPrefix + "arrivalTime", times.getMin());
		Criterion timeLE = new LECriterion(propPrefix + "arrivalTime", times.getMax());
		Criterion intId = new EQCriterion(propPrefix + "interactionId", intIds);
		return new ANDCriterion(intId, new ANDCriterion(timeGE, timeLE));
	}

	public void releaseQueryResult(QueryResult qr){
		if(qr != null)
			mSQLExecutor.releaseQueryResult(qr);
	}



	/**
	 * A transaction is considered open whenever autocommit is off.
	 */
	public boolean isInTran(){
		return !mSQLExecutor.getAutoCommit();

	}


	/**
	 * Deletes every summary row whose name does not contain "exception" and commits at once.
	 */
	public void doFordToAudiExmUpgrade(){
		String delete = "delete from AmbPt_summaries where name not like '%exception%'";
		mSQLExecutor.executeNonQuery(delete);
		commit();
	}


	/**
	 * Returns null without a local key. For example, "T1" and "k" give "T1:k".
	 */
	public String generateStartEndKey(String txid, String localkey){
			if(StringUtil.isEmpty(localkey))
				return null;
			return txid + ":" + localkey;
	}



	/**
	 * Creates the map on first use and keeps it in mProperties. reset clears mProperties, so the
	 * map lives only for one pool checkout.
	 */
	public HashMap getExchangeEntries(){
		String key = "SQLGENERATORTEST.exchangeEntries";
		HashMap ret = (HashMap)mProperties.get(key);
		if(ret == null){
			ret = new HashMap();
			mProperties.put(key,ret);
		}
		return ret;
	}



	/**
	 * One aggregation row grouped by transaction, window, endpoint, consumer and ip.
	 * completeQueryResultToAggRec fills the min, max and average fields and sets hasEndData;
	 * startQueryResultToAggRec sets hasStartData.
	 */
	public static class AggRecord {
		public String txid;
		public long window;
		public String ep;
		public String consumer;
		public String ip;
		public Long count;
		public Double min;
		public Double max;
		public Double avg;
		public Long maxtimestamp;
		public boolean hasStartData;
		public boolean hasEndData;
	}

	public static class StartEndRecord {
		String corrKey;
		public String startEp;
		public long startTime;
		public String endEp;
		public long endTime;
		public String interactionId;
		public long isStartReported;
		public long isFault;
		public String txid;
		public String consumer;
		public String ip;
	}

	/**
	 * One row of AmbPt_Triggers. aggregateTriggers sets count and interactionIds on the first
	 * record of a burst that it merges.
	 */
	public static class TriggerRecord {
    public String transactionId;
    public String conditionName;
    public String interactionId;
    public String endpoint;
    public String phase;
    public long arriveTime;
    public int count;
    public List interactionIds;
  }

  /**
   * Running state while aggregateTriggers merges a burst. startIndex points into the set's list,
   * and interactionIds collects the ids of the later members.
   */
  public static class TriggerGroup {
    public int startIndex;
    public long arriveTime;
    public int count;
    public List interactionIds;
  }

  /**
   * What deleteTriggers removes for one transaction and condition pair: the listed interaction
   * ids.
   */
  public static class TriggerSet {
    public String transactionId;
    public String conditionName;
    public List interactionIds;
  }

	/** marks the starts collected in AmbPt_Starts as reported */
   public void markStartsAgg() {
    String tmptable = "AmbPt_Starts";
    String subq = " in (select t.keyValue from " + tmptable +" t)";
    // Marks every start whose key is in the staging table as reported. The select in
    // getStartAggregates only reads rows where reported is 0, so these are not counted again.
    String updateStart = "update AmbPt_StartMessage set reported=1 where keyValue"+ subq;


    mSQLExecutor.executeNonQuery(updateStart);
    }

	/** deletes the start and end messages of the collected completions */
    public void deleteCompletionsAgg(){
		String tmptable = "AmbPt_Completions";
		String subq = " in (select t.keyValue from " + tmptable +" t)";
	 	// Removes the start and end rows whose keys were just copied into the completions table,
	 	// so each completed transaction is moved only once.
	 	String startDel = "delete from AmbPt_StartMessage where keyValue " + subq;
		String endDel = "delete from AmbPt_EndMessage where keyValue " + subq;

	 	mSQLExecutor.executeNonQuery(startDel);
	 	mSQLExecutor.executeNonQuery(endDel);
	}


               /**
                * Empties the AmbPt_Starts staging table, copies unreported starts into it (at most
                * maxRows on DBMS type 900), marks them reported, and returns per-group counts. The
                * columns are txid, start window, endpoint, consumer, ip, count and max start time,
                * the layout startQueryResultToAggRec reads. The caller must release the result.
                */
               public QueryResult getStartAggregates(long maxRows){

		List sql = new ArrayList();

		String tmptable = "AmbPt_Starts";
		List selectList = new ArrayList();
		selectList.add(new SQLGeneratorColumn("endpoint", "s"));
		selectList.add(new SQLGeneratorColumn("time", "s"));
		selectList.add(new SQLGeneratorColumn("keyValue", "s"));
		selectList.add(new SQLGeneratorColumn("transactionid", "s"));
		selectList.add(new SQLGeneratorColumn("consumer", "s"));
		selectList.add(new SQLGeneratorColumn("ip", "s"));
		selectList.add(new SQLGeneratorColumn("timewindow", "s"));


		// Staging columns receive the select list by position: time goes to stime and timewindow
		// to stimewindow. Both lists must keep the same order.
		List insertList = new ArrayList();
		insertList.add(new SQLGeneratorColumn("endpoint", "s"));
		insertList.add(new SQLGeneratorColumn("stime", "s"));
		insertList.add(new SQLGeneratorColumn("keyValue", "s"));
		insertList.add(new SQLGeneratorColumn("transactionid", "s"));
		insertList.add(new SQLGeneratorColumn("consumer", "s"));
		insertList.add(new SQLGeneratorColumn("ip", "s"));
		insertList.add(new SQLGeneratorColumn("stimewindow", "s"));

		List from = new ArrayList();
		from.add(new SQLGeneratorFromEntry("AmbPt_StartMessage", "s"));


		// Only starts not yet reported are staged, which pairs with the update in markStartsAgg.
		SQLGeneratorExpr where = SQLGeneratorUtils.genQual("s", "reported", new Long(0), "=", "reported", getUseDelimitedIds());
		// DBMS type 900 limits the rows through rownum
		if (this.getDBMSType() == 900 && maxRows > 0){
			where = new SQLGeneratorOP(where, " AND ",
					 SQLGeneratorUtils.genQual(null, "rownum", new Long(maxRows), "<=",
							  null, useDelimitedIDs));
		}


		SQLGeneratorSelectStmt s = new SQLGeneratorSelectStmt(selectList, from, where, null, null, null);
			SQLGeneratorInsertSelectStmt iss = new SQLGeneratorInsertSelectStmt(
					tmptable, insertList, s);

		String ctsql = iss.toSQL(this.getDBMSType());

	    	String ssql =
       " select  transactionid, stimewindow,  endpoint, consumer, ip, count(*), max(stime) from "+ tmptable+ " group by transactionid, stimewindow,endpoint, consumer, ip ";

	    	int i = 0;

	    			// The staging table is cleared before the insert-select so rows left from an
	    			// earlier run are not counted again.
	    			sql.add("delete from " + tmptable);
	    			mSQLExecutor.executeNonQuery(sql, true);
	    			mSQLExecutor.executeNonQuery(ctsql);
				// Marking happens after the copy and before the grouped select; the select reads
				// only the staging table, so marking does not change its result.
				markStartsAgg();
				QueryResult qr =  mSQLExecutor.runSelect(ssql);
				return qr;

	    	}

	/**
	 * Turns completed-transaction aggregate rows into AggRecords, reading at most batchSize of
	 * them. It returns null rather than an empty list when no row is read. Columns 1 to 10 follow
	 * getCompletedTransactionAggregatesFromCompletions: txid, end window, endpoint, consumer, ip,
	 * count, min, max, average and max end time.
	 */
	public List completeQueryResultToAggRec(QueryResult qr, long batchSize){
			int i = 0;
			List ret =null;
	   	    	while(qr.next() && i++ < batchSize){
	   	    		AggRecord a = new AggRecord();
	   	    		a.txid =qr.getString(1);
	   	    		a.window = qr.getLong(2);
	   	    		a.ep =qr.getString(3);
	   	    		a.consumer =qr.getString(4);
			        a.ip =qr.getString(5);
	   	    		a.count = new Long(qr.getLong(6));
	   	    		a.min = new Double(qr.getLong(7));
	   	    		a.max = new Double(qr.getDouble(8));
	   	    		a.avg = new Double(qr.getDouble(9));
	   	    		a.maxtimestamp = new Long(qr.getLong(10));
	   	    		a.hasStartData=false;
	   	    		a.hasEndData=true;

	   	    		if(ret == null)
	   	    			ret = new ArrayList();

	   	    		ret.add(a);
	   	    	}
			return ret;
	}

 	/**
 	 * Reads start aggregate rows (txid, window, endpoint, consumer, ip, count, max start time)
 	 * into AggRecords marked as start data. It returns null when no row is read.
 	 */
 	public List startQueryResultToAggRec(QueryResult qr, long batchSize){

		List ret =null;
		int i = 0;
	   	    	boolean haveNext = false;

	   	    	while((haveNext = qr.next()) && i++ < batchSize){
	   	    		AggRecord a = new AggRecord();
	   	    		a.txid =qr.getString(1);
	   	    		a.window = qr.getLong(2);
	   	    		a.ep =qr.getString(3);
	   	    		a.consumer =qr.getString(4);
			        a.ip =qr.getString(5);
	   	    		a.count = new Long(qr.getLong(6));
	   	    		a.hasStartData=true;
	   	    		a.maxtimestamp = new Long(qr.getLong(7));

	   	    		if(ret == null)
	   	    			ret = new ArrayList();

	   	    		ret.add(a);
	   	    	}

			return ret;
	}


  /**
	   * Returns true if fewer than maxRows completed transactions were moved
	   */
	public boolean createCompletionsTable(long maxRows) {


	    	String tmptable = "AmbPt_Completions";


     List sql = new ArrayList();


     // Joins start and end rows on keyValue. The insert list maps s.time to stime, e.time to etime
     // and each timewindow to its s- or e-prefixed column, position by position, so the two lists
     // must keep the same order.
     List selectList = new ArrayList();
		selectList.add(new SQLGeneratorColumn("endpoint", "s"));
    selectList.add(new SQLGeneratorColumn("time", "s"));
    selectList.add(new SQLGeneratorColumn("time", "e"));
    selectList.add(new SQLGeneratorColumn("keyValue","e"));
    selectList.add(new SQLGeneratorColumn("fault", "e"));

		selectList.add(new SQLGeneratorColumn("transactionid", "s"));
    selectList.add(new SQLGeneratorColumn("ip", "s"));
		selectList.add(new SQLGeneratorColumn("consumer", "s"));
    selectList.add(new SQLGeneratorColumn("timewindow", "s"));
    selectList.add(new SQLGeneratorColumn("timewindow", "e"));
                selectList.add(new SQLGeneratorColumn("reported", "s"));

		// The reported flag of the start is copied too, so
		// getStartTransactionAggregatesFromCompletions can skip starts already counted by
		// getStartAggregates.
		List insertList = new ArrayList();
		insertList.add(new SQLGeneratorColumn("endpoint", "s"));
		insertList.add(new SQLGeneratorColumn("stime", "s"));
		insertList.add(new SQLGeneratorColumn("etime", "e"));
		insertList.add(new SQLGeneratorColumn("keyValue", "e"));
		insertList.add(new SQLGeneratorColumn("fault", "e"));
    insertList.add(new SQLGeneratorColumn("transactionid", "s"));
    insertList.add(new SQLGeneratorColumn("ip", "s"));
    insertList.add(new SQLGeneratorColumn("consumer", "s"));
    insertList.add(new SQLGeneratorColumn("stimewindow", "s"));
    insertList.add(new SQLGeneratorColumn("etimewindow","e"));
    insertList.add(new SQLGeneratorColumn("reported","s"));

		List from = new ArrayList();
		from.add(new SQLGeneratorFromEntry("AmbPt_StartMessage", "s"));
		from.add(new SQLGeneratorFromEntry("AmbPt_EndMessage", "e"));


		SQLGeneratorExpr where = SQLGeneratorUtils.genJoinQual("s", "keyValue", "e", "keyValue", 100);
		// DBMS type 900 limits the rows through rownum
		if (this.getDBMSType() == 900 && maxRows > 0){
			where = new SQLGeneratorOP(where, " AND ",
					 SQLGeneratorUtils.genQual(null, "rownum", new Long(maxRows), "<=",
							  null, useDelimitedIDs));
		}

		List order = null ;

		SQLGeneratorSelectStmt s = new SQLGeneratorSelectStmt(selectList, from, where, null, null, order);
                s.addHint("dohashjoin");
			SQLGeneratorInsertSelectStmt iss = new SQLGeneratorInsertSelectStmt(
					tmptable, insertList, s);

		String ctsql = iss.toSQL(this.getDBMSType());

	    			sql.add("delete from  " + tmptable);
				mSQLExecutor.executeNonQuery(sql, true);
              // The number of pairs copied decides the return value below.
              int rows  = mSQLExecutor.executeUpdate(ctsql);
			// Source rows are deleted only after the copy, using the keys now in the completions
			// table.
			deleteCompletionsAgg();
			// For example, with maxRows 1000, 400 rows copied gives true and 1000 gives false,
			// telling the caller more may remain. Outside DBMS type 900 no row cap is applied, so
			// the count can also exceed maxRows.
			if (rows < maxRows) {
                        		return true;
			}else {
				return false;
			}

	    	}


	 public QueryResult getCompletedTransactionAggregatesFromCompletions(){

			String tmptable = "AmbPt_Completions";

			// Durations are etime minus stime, e.g. stime 1000 and etime 1250 give 250. Each group
			// reports their min, max and average together with the latest end time.
			String endInstrumentsql =
	                 " select  transactionid, etimewindow,  endpoint, consumer, ip, count(*), min(etime-stime), max(etime-stime), avg(etime-stime), max(etime) from "+ tmptable+ " group by transactionid, etimewindow,endpoint, consumer, ip ";

	                return mSQLExecutor.runSelect(endInstrumentsql);
	}

	public QueryResult getStartTransactionAggregatesFromCompletions(){

	 	String tmptable =  "AmbPt_Completions";

	 	// Only starts with reported 0 are counted here, because starts already marked by
	 	// markStartsAgg were counted through getStartAggregates.
	 	String startInstrumentsql =
		" select  transactionid, stimewindow,  endpoint, consumer, ip, count(*), max(stime) from "+tmptable+ " where " + "reported" +"=0 group by transactionid, stimewindow,endpoint, consumer, ip ";

		return mSQLExecutor.runSelect(startInstrumentsql);

	}



    /**
     * Merges bursts of triggers within each set. Sets smaller than threshold are returned
     * unchanged. Otherwise triggers are walked in list order and grouped while each arrives within
     * timeWindow of the group's first one. A group of at least threshold becomes its first record
     * with count and the later members' interaction ids; smaller groups keep all their records.
     * For example, threshold 3, window 1000 and times 0, 200, 900, 5000 give one record at 0 with
     * count 3, followed by the record at 5000.
     */
    public HashMap aggregateTriggers(HashMap inTriggerSet, long timeWindow, int threshold)
    {
        HashMap retValue = new HashMap();
        Iterator iter = inTriggerSet.keySet().iterator();
        while (iter.hasNext()) {
            String setkey = (String) iter.next();
            List tList = (List) inTriggerSet.get(setkey);
            // The threshold check is on the whole set first, so a set that can never reach the
            // threshold skips the grouping work.
            if (tList.size() >= threshold) {
                ArrayList finalList = new ArrayList();
                TriggerGroup workingG = null;
                for (int i = 0; i < tList.size(); i++) {
                    TriggerRecord currentT = (TriggerRecord) tList.get(i);
                    if (workingG == null) {
                        workingG = startNewTriggerGroup(i, currentT.arriveTime);
                    }
                    else {
                        // The gap is measured from the group's first arrival, not from the
                        // previous trigger, so a slow trickle cannot extend a group forever.
                        if ((currentT.arriveTime - workingG.arriveTime) <= timeWindow) {
                            workingG.count++;
                            workingG.interactionIds.add(currentT.interactionId);
                        }
                        else {
                            if (workingG.count >= threshold) {
                                TriggerRecord startT = (TriggerRecord) tList.get(workingG.startIndex);
                                startT.count = workingG.count;
                                startT.interactionIds = workingG.interactionIds;
                                finalList.add(startT);
                            }
                            else {
                                // A group below the threshold passes through record by record, in
                                // its original order.
                                for (int j = workingG.startIndex; j < i; j++) {
                                    finalList.add(tList.get(j));
                                }
                            }
                            workingG = startNewTriggerGroup(i, currentT.arriveTime);
                        }
                    }
                }
                // The last open group is flushed after the loop by the same rule as inside it.
                if (workingG.count >= threshold) {
                    TriggerRecord startT = (TriggerRecord) tList.get(workingG.startIndex);
                    startT.count = workingG.count;
                    startT.interactionIds = workingG.interactionIds;
                    finalList.add(startT);
                }
                else {
                    for (int j = workingG.startIndex; j < tList.size(); j++) {
                        finalList.add(tList.get(j));
                    }
                }
                retValue.put(setkey, finalList);
            }
            else {
                retValue.put(setkey, tList);
            }
        }
        return retValue;
    }

    private TriggerGroup startNewTriggerGroup(int startIndex, long arriveTime)
    {
        TriggerGroup tg = new TriggerGroup();
        tg.arriveTime = arriveTime;
        tg.startIndex = startIndex;
        // The starting record counts as 1 but its interaction id is not added to the list; only
        // later members' ids are collected.
        tg.count = 1;
        tg.interactionIds = new ArrayList();
        return tg;
    }

    public String dumpTrigger(TriggerRecord tr)
    {
        return "Trigger: transactionId=" + tr.transactionId + ", conditionName=" + tr.conditionName + ", interactionId="
               + tr.interactionId + ", endpoint=" + tr.endpoint + ", phase=" + tr.phase
               + ", triggerTime=" + tr.arriveTime  + ", count="+tr.count;
    }

    /**
     * Groups trigger rows by the key "<transactionId>_<conditionName>", e.g. "T1_late", keeping
     * row order within each list. The column order follows getTriggers. It returns the number of
     * rows read.
     */
    public int getTriggerGroups(QueryResult qr, HashMap triggerGroup)
    {
        int i = 0 ;
        boolean haveNext = false;
        while (haveNext = qr.next()) {
            i++;
            TriggerRecord t = new TriggerRecord();
            t.transactionId = qr.getString(1);
            t.conditionName = qr.getString(2);
            t.interactionId = qr.getString(3);
            t.endpoint = qr.getString(4);
            t.phase = qr.getString(5);
            t.arriveTime = qr.getLong(6);
            // Each record starts with count 1. aggregateTriggers raises it only on the first
            // record of a merged burst.
            t.count = 1; // initial count

            List tList = (List) triggerGroup.get(t.transactionId + "_" + t.conditionName);
            // if list of triggers does not exist, create one
            if (tList == null) {
                tList = new ArrayList();
                triggerGroup.put(t.transactionId + "_" + t.conditionName, tList);
            }
            tList.add(t);
        }
        return i ;
    }

    /**
     * Selects triggers with time strictly before since, ordered by time, transaction id and
     * condition name. That ordering is what aggregateTriggers relies on when it measures time
     * gaps. Only on DBMS type 900 is the result capped at maxRow, by wrapping the query. The
     * caller must release the result.
     */
    public QueryResult getTriggers(String monitorId, long since, int maxRow)
    {
        List sel = new ArrayList();
        SQLGeneratorColumn txId = new SQLGeneratorColumn("transactionid", "t");
        sel.add(txId);
        SQLGeneratorColumn cName = new SQLGeneratorColumn("ConditionName", "t");
        sel.add(cName);
        SQLGeneratorColumn intId = new SQLGeneratorColumn("interactionId", "t");
        sel.add(intId);
        SQLGeneratorColumn epId = new SQLGeneratorColumn("endpoint", "t");
        sel.add(epId);
        SQLGeneratorColumn phase = new SQLGeneratorColumn("phase", "t");
        sel.add(phase);
        SQLGeneratorColumn arrtime = new SQLGeneratorColumn("time", "t");
        sel.add(arrtime);

        List from = new ArrayList();
        from.add(new SQLGeneratorFromEntry("AmbPt_Triggers", "t"));

        SQLGeneratorExpr where = SQLGeneratorUtils.genQual("t", "time", new Long(since), "<", "destination_name", useDelimitedIDs);

        List order = new ArrayList();
        order.add(arrtime);
        order.add(txId);
        order.add(cName);

        String fetchTriggersql = new SQLGeneratorSelectStmt(sel, from, where, null, null, order).toSQL(getDBMSType(), false);
        // DBMS type 900 limits the rows through rownum
        if(getDBMSType() == 900)
        	fetchTriggersql =  "Select * from (" + fetchTriggersql + ") where rownum <= "+ maxRow;
        return mSQLExecutor.runSelect(fetchTriggersql);
    }

    /**
     * Issues one delete per trigger set and commits after each, so a failure later in the loop
     * keeps the sets already deleted. A null or empty map returns 0 without any SQL. A count
     * differing from the number of interaction ids is only logged.
     */
    public int deleteTriggers(HashMap delMap)
    {
        int deletedRows = 0;
        int totalIntIds = 0 ;
        if (delMap == null || delMap.size() <= 0) return deletedRows;

        Iterator iter = delMap.keySet().iterator();
        while (iter.hasNext()) {
            String setKey = (String) iter.next();
            TriggerSet tSet = (TriggerSet) delMap.get(setKey);
            totalIntIds += tSet.interactionIds.size() ;
            String delStr = mSQLGenerator.generateTriggerDeleteStmt(tSet.transactionId, tSet.conditionName, tSet.interactionIds);
            deletedRows += mSQLExecutor.executeUpdate(delStr);

            // commit after every delete statement
            commit() ;
        }
        // log when the deleted row count differs from the interactionId count
        if( (deletedRows != totalIntIds) && sLogger.isLoggable(Level.FINE) )
        	sLogger.fine("Deleted row count ("+deletedRows+") does not match with total interactionIds count ("+totalIntIds+").") ;
        return deletedRows;
    }

    /**
     * A sample rate of 1.0 gives a scale factor of 100 on DBMS type 900, e.g. 37 sampled rows give
     * 3700. Other DBMS types count every row exactly.
     */
    public long getCurrentTriggerCount()
    {
        return this.sampledCount("AmbPt_Triggers", "transactionid", 1.0d);
    }

    /**
     * The generator builds the delete for triggers older than expTime, and it is committed at
     * once.
     */
    public int deleteExpiredTriggers(long expTime)
    {
        int delCount = 0;
        String delStr = mSQLGenerator.generateExpiredTriggerDeleteStmt(expTime);
        delCount = mSQLExecutor.executeUpdate(delStr);
        // commit the delete
        commit();
        return delCount;
    }

    private boolean canCreateDBUsingThisInstance() {
        return mSQLGenerator.canCreateDBUsingThisInstance();
    }

    /**
     * Throws if the instance already has an owner. getInstance calls this, so the same instance
     * cannot be handed out twice without a release in between.
     */
    private void setOwner(Thread t) {
        if (mOwnedBy != null)
            throw new RuntimeException("owned by is not null when being set");
        mOwnedBy = t;
    }

    /**
     * Called by releaseInstance before the instance is returned to the pool.
     */
    public void verifyOwnedByCurrentThread() {
        if (mOwnedBy != Thread.currentThread())
            throw new RuntimeException("message log runtime not owned by current thread.");
    }

    private boolean hadError() {
        return mSQLExecutor.hadError();
    }

    /**
     * Probes the connection with a select that can return no rows. It still fails if the
     * connection or the cursor metadata table is unusable. Only DataStoreException is turned into
     * false; other exceptions propagate.
     */
    public boolean isAlive() {
        boolean ret = true;
        QueryResult qr = null;
        String sAliveQuery;
        if (useDelimitedIDs) {
        	// The table name is quoted by hand when delimited identifiers are in use, because this
        	// SQL is written out rather than generated.
        	sAliveQuery = "select * from \"AmbPt_cursor_metadata\" where 1=0";
        } else {
        	sAliveQuery = "select * from AmbPt_cursor_metadata where 1=0";
        }
        try {
            qr = mSQLExecutor.runSelect(sAliveQuery);
            ret = true;
        } catch (DataStoreException e) {
            ret = false;
        } finally {
            if (qr != null)
                mSQLExecutor.releaseQueryResult(qr);
        }
        return ret;
    }

    /**
     * Pool of instances for one connection. It holds the idle list, the count of outstanding
     * instances with the stack where each was taken, and the pool's generation. Every method is
     * called while the caller holds the sMLRMap lock, which getInstance waits on and
     * releaseInstance notifies.
     */
    static class InstancePool {
        /**
         * Time of the last reset attempt. getInstance retries a failed pool only when more than 30
         * seconds have passed since then.
         */
        private long mLastResetAttemptTS;


        int getCurrentGeneration() {
            return mGeneration;
        }

        int getSize() {
            return mCurrentNumConnections;
        }


        /**
         * Takes the next value of a counter shared by all pools, so a generation number is unique
         * across pools. Instances carrying an older number are closed when they are released.
         */
        int getNextGeneration() {
            mGeneration = ++sLastGeneration;
            return mGeneration;
        }

        private static int sLastGeneration = 1;

        private int mCurrentNumConnections = 4;

        private int mGeneration = 1;
        private List mInstanceList = new ArrayList();
        private boolean mNeedsReset = false;
        private int mNumClosed;
        private int mNumOpened;

        private int mNumOutstanding;

        /**
         * Ensures the leak warning with allocation stacks is logged at most once per pool.
         */
        private boolean mAlreadySpewed = false;
        /**
         * Maps each outstanding instance to an ExceptionWithCause made at checkout. Its stack
         * shows where the instance was taken when a leak is reported.
         */
        private HashMap mAllocHash = new HashMap();
        private IDatabaseConnection mDbc = null;

        /**
         * A failure here does not throw. The pool is flagged for reset and the reason stored, so
         * getInstance later retries or throws DataStoreUnavailable carrying that reason.
         */
        InstancePool(IDatabaseConnection dbc, int numConnections) {
            mDbc = dbc;
            try {
                mCurrentNumConnections = numConnections;
                createNewConnections(mInstanceList, mDbc, getNextGeneration(), numConnections, sSkipCreate);
                mNeedsReset = false;
            } catch (Exception e) {
                String msg = "";
                setLoggingDisabledMsg(msg, e);
                mNeedsReset = true;
            }
        }

        /**
         * A size change resets the whole pool, closing idle instances and opening the new number.
         * Setting the same size does nothing.
         */
        void setNumConnections(int i) {
            int old = mCurrentNumConnections;
            mCurrentNumConnections = i;
            if (old != mCurrentNumConnections) {
                reset(mCurrentNumConnections);
            }
        }

        /**
         * Closes idle instances and raises the generation, so instances still checked out are
         * closed when released. It then opens new ones with database creation suppressed. On
         * failure the pool stays flagged for reset and the reason is stored rather than thrown.
         */
        void reset(int numConnections) {
            mLastResetAttemptTS = System.currentTimeMillis();

            sLogger.info("Message Log has detected that the database is unreachable.... trying to reestablish a connection");

            close(false);
            int gen = getNextGeneration();

            try {
                createNewConnections(mInstanceList, mDbc, gen, numConnections, true);
                mNeedsReset = false;
                sLogger.info("connection reset successful");
            } catch (Exception e) {
                mNeedsReset = true;
                setLoggingDisabledMsg("", e);
                sLogger.info("connection reset failed... will try again soon" + StackTrace.getStackTrace(e));
            }
        }

        /**
         * Opens numInstances new runtimes into l, all tagged with nextGeneration. Unless
         * suppressed, the first instance able to create the database runs createOrUpgradeDatabase,
         * once per batch. On any failure it closes the pool's idle list, logs the stack and throws
         * a RuntimeException with a formatted message.
         */
        private List createNewConnections(List l, IDatabaseConnection c, int nextGeneration, int numInstances, boolean supressCreate) {
            boolean fine = sLogger.isLoggable(Level.FINE);

            int num = 0;

            try {
                Definition def = new MsglogdbPersistenceDefinition();
                boolean upgradeRan = false;
                for (int i = 0; i < numInstances; i++) {
                    MessageLogRuntime mlr = newInstance(i, c, def);
                    mNumOpened++;
                    mlr.setGeneration(nextGeneration);
                    l.add(mlr);
                    num++;
                    // upgradeRan limits creation and upgrade to one instance even when several
                    // could do it.
                    if (!supressCreate && mlr.canCreateDBUsingThisInstance()) {
                        if (!upgradeRan) {
                            mlr.createOrUpgradeDatabase();
                            upgradeRan = true;
                        }
                    }
                }

            } catch (Exception e) {
                // close walks mInstanceList, which callers pass as l, so instances opened earlier
                // in this batch are closed too.
                close(false);
                sLogger.warning(StackTrace.getStackTrace(e));
                throw new RuntimeException(Package.messages.getFormatted("msglog-init-failure", e.getLocalizedMessage()));
            }

            sLogger.info("opened " + num + " connections to " + c.getConnection() + ", user=" + c.getUser()
                    + (fine ? " from: " + StackTrace.getStackTrace() : ""));

            return l;
        }


        boolean needsReset() {
            return mNeedsReset;
        }

        /**
         * Hands an idle instance to the calling thread. A pool flagged for reset is retried at
         * most every 30 seconds and throws DataStoreUnavailable while it stays broken. Otherwise
         * it waits on the sMLRMap monitor, which the caller must hold, for up to five periods of
         * 10 seconds. If it still has none, it resets the pool and throws if that yields nothing.
         */
        MessageLogRuntime getInstance() {
            if (needsReset()) {
                if (timeSinceReset() > 30000) {
                    reset(mCurrentNumConnections);
                }
                if (needsReset()) {
                    throw new DataStoreUnavailable(getLoggingDisabledMsg());
                }
            }

            int retries = 5;
            while (true) {
                try {
                    // The loop checks for an empty list before each wait, so it waits at most five
                    // times, 50 seconds in all. An interrupt restarts the loop with the retries
                    // already used.
                    for (; retries-- > 0
                            && mInstanceList.size() == 0; sMLRMap.wait(MAX_WAIT_TIME)) {
                    }
                } catch (InterruptedException e) {
                    continue;
                }
                break;
            }
            // After the waits, an empty list is taken as a sign of a broken or leaking pool and
            // the pool is rebuilt before giving up.
            if (mInstanceList.size() == 0) {
                reset(mCurrentNumConnections);
                if (mInstanceList.size() == 0) {
                    throw new RuntimeException("a request for a message log worker timed out .. " + getLastDatabaseError());
                }
            }

            // The first idle instance is taken. Ownership and the allocation stack are recorded
            // before it is returned.
            MessageLogRuntime mrt = (MessageLogRuntime) mInstanceList.remove(0);
            mrt.setOwner(Thread.currentThread());
            mNumOutstanding++;
            mAllocHash.put(mrt, new ExceptionWithCause());
            return mrt;
        }


        private long timeSinceReset() {
            long time = System.currentTimeMillis();
            return time - mLastResetAttemptTS;
        }


        /**
         * Returns an instance to the pool. It settles the outstanding count, checks ownership and
         * rolls back uncommitted work. A broken connection resets the whole pool; otherwise the
         * instance is cleaned and its statement cache may be cleared. The instance rejoins the
         * idle list only if its generation is still current, and is closed otherwise.
         */
        void releaseInstance(MessageLogRuntime mlr) {
            if (mAllocHash.remove(mlr) != null) {
                mNumOutstanding--;
            }
            // More outstanding instances than the pool size means some were taken and never
            // released. The allocation stacks of every outstanding instance are logged once.
            if (!mAlreadySpewed && (mNumOutstanding > getSize())) {
                sLogger.warning("message log instance pool leak. allocators are: ");
                StringBuffer stack = new StringBuffer();
                Iterator i = mAllocHash.values().iterator();
                while (i.hasNext()) {
                    Exception e = (Exception) i.next();
                    if (stack.length() > 0) {
                        stack.append('\n');
                    }
                    stack.append(StringUtil.getStackTrace(e));
                }
                sLogger.warning(stack.toString());
                mAlreadySpewed = true;
            }
            // Throws when another thread releases the instance, after the count above has already
            // been updated.
            mlr.verifyOwnedByCurrentThread();
            // Rollback runs before any reuse, so the next owner never inherits an open
            // transaction.
            mlr.getSQLExecutor().rollback();

            // A test flag or an error that the alive probe confirms resets every connection of the
            // pool. The released instance then belongs to an old generation and is closed below.
            if (mlr.getTestBadDB() || (mlr.hadError() && !mlr.isAlive())) {
                try {
                    reset(mCurrentNumConnections);
                    // Wakes one thread waiting in getInstance, since the reset may have refilled
                    // the idle list.
                    sMLRMap.notify();
                } catch (Exception ex) {
                    String resetError = ex.getLocalizedMessage();
                    throw new RuntimeException("unable to reset pool: " + resetError);
                }
            } else {
                // Clears per-checkout state such as the owner, the properties and the current
                // table before the instance can be handed out again.
                mlr.reset();
                mlr.mUseCountSincePQReset++;

                // For example, with the always flag false and an interval of 20, releases 1 to 19
                // keep the cache. The 20th gives 20 % 20 == 0, so the cache is cleared and the
                // count set back to 0.
                if (mlr.mAlwaysResetPQOnRelease || ((mlr.mUseCountSincePQReset % mlr.mPQReleaseInterval) == 0)) {
                    mlr.getSQLExecutor().getStatementCache().clearAllStatementsAndUnprepareQueries();
                    mlr.mUseCountSincePQReset = 0;
                }
            }
            // Turning the flag off therefore lasts for one checkout only.
            mlr.mAlwaysResetPQOnRelease = true;

            // Instances from before a reset carry an older generation and are closed here instead
            // of rejoining the new idle list.
            if (mlr.getGeneration() == getCurrentGeneration()) {
                // The contains check keeps a second release of the same instance from adding it
                // twice.
                if (!mInstanceList.contains(mlr)) {
                    mInstanceList.add(mlr);
                }
                sMLRMap.notify();
            } else {
                mNumClosed++;
                mlr.close(false);
            }
        }


        /**
         * Closes and removes every idle instance. Only the last one passes requestShutdown on, so
         * an embedded DBMS is asked to shut down once, after the others are closed. It returns
         * false if any close fails or throws.
         */
        boolean close(boolean requestShutdown) {
            boolean fine = sLogger.isLoggable(Level.FINE);
            boolean success = true;
            boolean requestEmbeddedShutdown = false;
            if (mInstanceList == null)
                return true;
            int numClosed = 0;
            Iterator i = mInstanceList.iterator();
            while (i.hasNext()) {
                MessageLogRuntime mlr = (MessageLogRuntime) i.next();
                try {
                    // only the last connection in the pool passes on the request
                    // to shut down the embedded dbms.
                    if (!i.hasNext())
                        requestEmbeddedShutdown = requestShutdown;
                    if (!mlr.close(requestEmbeddedShutdown)) {
                        sLogger.info("error closing connection: " + StackTrace.getStackTrace());
                        success = false;
                    } else {
                        numClosed++;
                    }
                } catch (RuntimeException e) {
                    sLogger.info("error closing connection: " + StackTrace.getStackTrace(e));
                    success = false;
                }
                if (success)
                    mNumClosed++;
                // Each instance is removed from the list whether or not its close succeeded, so
                // the list is empty afterwards.
                i.remove();
            }

            sLogger.info("num_open: " + mNumOpened + "num_closed: " + mNumClosed + "; closed " + numClosed + " connections." + (fine ? " from " + StackTrace.getStackTrace() : ""));

            return success;
        }

        int size() {
            if (mInstanceList == null)
                return 0;
            return mInstanceList.size();
        }

        public IDatabaseConnection getDatabaseConnection() {
            return mDbc;
        }
    }

    /**
     * Logger for aggregate state dumps made in forceAggregateEvaluation and checkStateComputed.
     */
    private static final Logger sAggLogger = APLogManager.getLogger("com.raldevik.agent.log.traffic.aggregate");
    private static final Logger sMeasureLogger = SvcLgrs.measureSourceLogger;
    /**
     * When this logger is at FINE, fetched records get extra "showfp:" header properties with
     * fingerprint and interaction id data.
     */
    private static Logger showFpLogger = APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime.showFP");
	/**
	 * implementation of logaddr (primary key for every table except for message id table).
	 */
	private int mLogAddr;
    /**
     * The column fields below are 1-based positions within the exchange query result, set once in
     * the constructor by initilizeColumnNumbers. getMessageRecords subtracts 1 from each when the
     * result has no autonumber column.
     */
    private int mExchangeReqLogaddrColumn;
    private int mExchangeResLogaddrColumn;
    private int mExchangeResponseArrivalTimeColumn;
    private int mExchangeRequestArrivalTimeColumn;
    private int mExchangeResponseTimeColumn;
    private int mExchangeFaultActorColumn;
    private int mExchangeFaultCodeColumn;
    private int mExchangeFaultDetailColumn;
    private int mExchangeFaultStringColumn;
    /**
     * The connection this instance was built for. releaseInstance derives the pool key from it to
     * find the owning pool.
     */
    private IDatabaseConnection mConnInfo;
    public static final String M1_LOG_DEF_CREATE = "m1_logging_def_create.xml";
    public static final String M1_LOG_DEF_DROP = "m1_logging_def_drop.xml";
    public static final String M1_DEFAULT_PROPS = "m1_default_props.xml";
    public static final String M1_PROPS_TEMPLATE = "properties.xml";
    /**
     * Guarded by sMLRMap; shutdown sets it back to true.
     */
    private static boolean sLoggingEnabled = true;
    /**
     * Set to true only while shutdown runs. getInstance refuses to hand out instances while it is
     * set.
     */
    private static boolean sShuttingDown = false;
    private static final String DEFAULT_CONNECTION = "defaultConnection";
    public static final String REQUEST_PHASE = "request";
    public static final String RESPONSE_PHASE = "response";
    public static final String FAULT_PHASE = "fault";
    public static final String MESSAGE_RECORD = "message";
    public static final String FINGERPRINT_RECORD = "fingerprint";
    public static final String MEASUREMENT_RECORD = "measure";
    public static final String TRIGGER_RECORD = "trigger";
    /**
     * The schema taken from the connection's user name, passed to statistics updates.
     */
    private String mSchema;
  /**
   * Cache of destination-name digests used by generateUniqueLogAddr. reset does not clear it, so
   * it lives as long as the instance.
   */
  private HashMap mDigestMap = new HashMap();
    /**
     * Passed by shutdown to each pool's close to ask for an embedded DBMS shutdown.
     */
    private static boolean sShutdown = false;
    /**
     * Reason stored when the pool could not open connections. DataStoreUnavailable and
     * getLastDatabaseError report it.
     */
    private static Throwable mLoggingDisabledReason;
    public static final long PROPNOTUSEDINMSGLOG = -1;
    /**
     * Generation of the pool batch that created this instance, compared with the pool's current
     * one on release.
     */
    private int mGeneration;
    private boolean mTestBadDB = false;
    /**
     * Length of each wait in getInstance: 10,000 ms, up to five times.
     */
    private static final long MAX_WAIT_TIME = 10000;

    public void addProperties(String dest, PropertyManager p) {
        mProperties.put(dest, p);
    }

    /**
     * Looks up the manager for the destination, then under "propsfromdb", "oldcodepropkey" and
     * "ANY", in that order. The warning is logged whenever the first two lookups miss, even if the
     * third finds a manager. It can return null.
     */
    public PropertyManager getProperties(String dest) {
        PropertyManager ret = (PropertyManager) mProperties.get(dest);
        if (ret == null) {
            ret = (PropertyManager) mProperties.get("propsfromdb");
        }
        if (ret == null) {
            ret = (PropertyManager) mProperties.get("oldcodepropkey");
            sLogger.warning("setting properties using old style setProperties interface on MessageLogRuntime");
        }
        if (ret == null) {
            ret = (PropertyManager) mProperties.get("ANY");
        }
        return ret;
    }

    public static boolean getLoggingEnabled() {
        synchronized (sMLRMap) {
            return sLoggingEnabled;
        }
    }

    public static void setLoggingEnabled(boolean b) {
        synchronized (sMLRMap) {
            sLoggingEnabled = b;
        }
    }

    /**
     * Builds a connection from a connection string and shuts down every pool. It then makes the
     * connection the default and takes and releases one instance, which creates the pool and,
     * unless skipped, the schema.
     */
    public static IDatabaseConnection initializeMRTForTest(String connString) {
        ConnectionInfo c = ConnectionInfo.parseConnectionString(connString);
        IDatabaseConnection dbconn = new DatabaseConnection();
        dbconn.setConnection(c.getUrl());
        dbconn.setDriver(c.getDriver());
        dbconn.setPassword(c.getPassword());
        dbconn.setUser(c.getUser());
        shutdown();
        setDefaultConnection(dbconn);
        MessageLogRuntime mrt = getInstance();
        releaseInstance(mrt);
        return dbconn;
    }

    /**
     * The generator shares the executor's DBMS config and the executor itself. Column numbers are
     * read from the generator, so initilizeColumnNumbers must run after it is built.
     */
    MessageLogRuntime(IDatabaseConnection connInfo, Definition def, int instanceNumber) {
        mSQLExecutor = new SQLExecutor(connInfo.getDriver(),
                DatabaseConnection.translateConnectionURL(connInfo.getConnection()), connInfo.getUser(), connInfo.getPassword(), 1, false);
        // Read once; getUseDelimitedIds asks the executor again instead of using this field.
        useDelimitedIDs = mSQLExecutor.getDBMSConfig().useDelimitedIDs();
        mSQLGenerator = new MsgLogSQLGenerator(mSQLExecutor.getDBMSConfig(), mSQLExecutor, def, instanceNumber);
        initilizeColumnNumbers();
        mConnInfo = connInfo;
        mSchema = connInfo.getUser();
    }

    public static void setDefaultConnection(IDatabaseConnection c) {
        synchronized (sMLRMap) {
            sMLRMap.put(DEFAULT_CONNECTION, c);
        }
    }

    public static void setShutdownEmbeddedOnClose(boolean b) {
        synchronized (sMLRMap) {
            sShutdown = b;
        }
    }

    /**
     * Throws NullPointerException when getProperties finds no manager under the destination or any
     * fallback key.
     */
    public void setHardcodedInternalPropertyValues(String dest, HashMap vals) {
        getProperties(dest).setHardcodedInternalPropertyValues(vals);
    }

    /**
     * Uses the default connection stored in sMLRMap. It throws while shutdown runs or before any
     * default connection is set.
     */
    public static MessageLogRuntime getInstance() {
        synchronized (sMLRMap) {
            if (sShuttingDown)
                throw new RuntimeException(Package.messages.getFormatted("getinstance-at-shutdown"));

            IDatabaseConnection c = (IDatabaseConnection) sMLRMap.get(DEFAULT_CONNECTION);
            if (c == null)
                throw new RuntimeException(Package.messages.getFormatted("getinstance-before-default"));

            return getInstance(c);
        }
    }

    public static int getPoolSize() {
        synchronized (sMLRMap) {
            IDatabaseConnection c = (IDatabaseConnection) sMLRMap.get(DEFAULT_CONNECTION);
            return getPoolSize(c);
        }
    }

    /**
     * Falls back to 4 connections when no size was stored for this connection.
     */
    public static int getPoolSize(IDatabaseConnection c) {
        Integer size;
        synchronized (sMLRMap) {
            size = (Integer) sMLRMap.get(getPoolSizeKey(c));
        }
        if (size != null)
            return size.intValue();

        return 4;
    }

    /**
     * Does nothing when no default connection has been set.
     */
    public static void setPoolSize(int i) {
        synchronized (sMLRMap) {
            IDatabaseConnection c = (IDatabaseConnection) sMLRMap.get(DEFAULT_CONNECTION);
            if (c != null) {
                setPoolSize(c, i);
            }
        }
    }


    /**
     * Stores the size under the pool-size key and, if a pool already exists, resizes it, which
     * resets the pool.
     */
    public static void setPoolSize(IDatabaseConnection c, int size) {
        synchronized (sMLRMap) {
            sMLRMap.put(getPoolSizeKey(c), new Integer(size));
            InstancePool p = (InstancePool) sMLRMap.get(getKey(c));
            if (p != null) {
                p.setNumConnections(size);
            }
        }
    }

    /**
     * For example, connection "db1" and user "u" give "poolsize:db1u". Unlike the pool key from
     * getKey, the driver is not part of it.
     */
    private static Object getPoolSizeKey(IDatabaseConnection c) {
        return "poolsize:" + c.getConnection() + c.getUser();
    }

    /**
     * Creates the pool on first use and makes the connection the default. If the stored password
     * differs from the new one, the old pool's idle instances are closed and a new pool replaces
     * it. Instances still out from the old pool are closed when released, because their generation
     * differs from the new pool's.
     */
    public static MessageLogRuntime getInstance(IDatabaseConnection c) {
        if (c == null)
            throw new RuntimeException("Null database connection.");

        synchronized (sMLRMap) {

            if (sShuttingDown)
                throw new RuntimeException(Package.messages.getFormatted("getinstance-at-shutdown"));

            String key = getKey(c);
            InstancePool pool = (InstancePool) sMLRMap.get(key);
            int size = getPoolSize(c);

            if (pool != null && !pool.getDatabaseConnection().getPassword().equals(c.getPassword())) {
                pool.close(false);
                pool = null;
            }

            if (pool == null) {
                pool = new InstancePool(c, size);
                sMLRMap.put(key, pool);
                sMLRMap.put(DEFAULT_CONNECTION, c);
            }
            // getInstance inside the pool may wait on sMLRMap, which is why this call stays inside
            // the synchronized block.
            return pool.getInstance();

        }

    }

    private void setGeneration(int nextGeneration) {
        mGeneration = nextGeneration;
    }

    public int getGeneration() {
        return mGeneration;
    }

    /**
     * Closes every pool, passing on the embedded-shutdown setting. It then clears the whole map,
     * including the default connection and stored pool sizes, and resets the logging flags. The
     * table-set and property-definition caches are cleaned after the lock is released. It returns
     * false if any pool failed to close cleanly.
     */
    public static boolean shutdown() {
        boolean success = true;

        synchronized (sMLRMap) {
            sShuttingDown = true;

            Iterator i = sMLRMap.values().iterator();
            while (i.hasNext()) {
                Object o = i.next();
                if (o instanceof InstancePool) {
                    InstancePool p = (InstancePool) o;
                    if (!p.close(sShutdown))
                        success = false;
                    // Removing through the iterator is allowed while iterating; the map is cleared
                    // anyway right after.
                    i.remove();
                }
            }

            sLoggingEnabled = true;
            mLoggingDisabledReason = null;
            sMLRMap.clear();
            sShuttingDown = false;
        }

        // NoClassDefFoundError from either cleanup is ignored, so shutdown still succeeds when
        // those classes cannot be loaded.
        try {
            TableSetMetadata.cleanup();
        } catch (NoClassDefFoundError e) { /* class may be absent at runtime */
        }
        try {
            PropertyDefImpl.cleanup();
        } catch (NoClassDefFoundError e) { /* class may be absent at runtime */
        }

        return success;
    }

    /**
     * Counts only idle instances, and returns 0 when no pool exists for the connection.
     */
    public static int getNumConnections(IDatabaseConnection dbc) {
        synchronized (sMLRMap) {
            String key = getKey(dbc);
            InstancePool p = (InstancePool) sMLRMap.get(key);
            if (p != null)
                return p.size();
        }
        return 0;
    }

    /**
     * Creates the schema when either marker row is missing, then always runs upgrade. Commits
     * before and after createDBMS keep the DDL out of any open transaction, and the finally block
     * commits whatever upgrade leaves open.
     */
    public void createOrUpgradeDatabase() {
        try {
            if (!databaseExists() || !audiLeaseTableExists()) {
                mSQLExecutor.commit(); // commit db connection state thru create
                createDBMS();
                mSQLExecutor.commit();
            }
            upgrade();
        } finally {
            mSQLExecutor.commit();
        }

    }


    /**
     * Writes the two marker values that databaseExists and audiLeaseTableExists look for exactly:
     * 0 and 1.
     */
    private void doneCreatingDatabase() {
        insertMetadataValue(DB_EXISTS_VALUE, 0);
        insertMetadataValue(AUDI_LEASE_TABLE_EXISTS_VALUE, 1);
        mSQLExecutor.commit();
    }


    /**
     * Only a row with value 0 counts. checkForMetadataValue returns -1 both when the row is
     * missing and when the select fails.
     */
    private boolean databaseExists() {
        boolean r = ((checkForMetadataValue(DB_EXISTS_VALUE, 0)) != -1);
        commitOnFirebird();
        return r;
    }

    private boolean audiLeaseTableExists() {
        boolean r = ((checkForMetadataValue(AUDI_LEASE_TABLE_EXISTS_VALUE, 1)) != -1);
        return r;
    }


    /**
     * Removing these rows makes the next initialization treat the database as not yet created and
     * not yet upgraded.
     */
    public void removeLockAndUpgradeMetadata() {
        removeMetaValue(UPGRADE_LOCK_VALUE);
        removeMetaValue(DB_EXISTS_VALUE);
        removeMetaValue(DB_VERSION_VALUE);
    }

    /**
     * Removes the marker first, then drops the lease table, so createDBMS will recreate the table.
     */
    public void removeAudiLeaseTableAndMetadata() {
        removeMetaValue(AUDI_LEASE_TABLE_EXISTS_VALUE);
        mSQLExecutor.executeNonQuery("drop table AmbPt_DBAccessControl");
    }

    /**
     * Deletes every AmbPt_prop_guid row with this key. A DataStoreException is swallowed and the
     * executor's error count lowered again, so a missing row or table does not mark the instance
     * as failed when it is released.
     */
    void removeMetaValue(String key) {
        SQLGeneratorExpr expr = SQLGeneratorUtils.genQual(null,
                "destination_name", key, "=", null, true, useDelimitedIDs);
        SQLGeneratorDeleteStmt ds = new SQLGeneratorDeleteStmt(new SQLGeneratorFromEntry(
                "AmbPt_prop_guid", null), expr);
        String sql = ds.toSQL(mSQLGenerator.getDbmsType());
        try {
            mSQLExecutor.executeUpdate(sql);
        } catch (DataStoreException e) {
            mSQLExecutor.decErrorCount();
        } finally {
            commitOnFirebird();
        }
    }


    /**
     * Inserts a key/value row without checking for an existing one. Callers that replace a value,
     * such as upgrade and fetchOrCreatePropertyNumbers, call removeMetaValue first. Insert errors
     * are swallowed like those in removeMetaValue.
     */
    void insertMetadataValue(String key, long value) {
        SQLGeneratorInsertValuesStmt ivs = new SQLGeneratorInsertValuesStmt();
        ivs.addValue("destination_name", key, "text");
        ivs.addValue("guid", new Long(value), "long");
        ivs.setTable("AmbPt_prop_guid");
        String sql = ivs.toSQL(mSQLGenerator.getDbmsType());
        try {
            mSQLExecutor.executeUpdate(sql);
        } catch (DataStoreException e) {
            mSQLExecutor.decErrorCount();
        } finally {
            commitOnFirebird();
        }
    }

    
    /**
     * Returns the value stored under key, or -1 when there is no row or the select fails. A lruid
     * of -1 accepts any value; any other lruid matches only a row holding exactly that value. For
     * example, upgrade passes its version and gets that version back only if it is the one stored.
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
            mSQLExecutor.decErrorCount();
        }
        finally {
            if (qr != null) {
                mSQLExecutor.releaseQueryResult(qr);
            }
            commitOnFirebird();
        }
        return ret;
    }

    /**
     * A null instance is ignored. An instance whose connection has no pool, for example after
     * shutdown, is closed instead of pooled.
     */
    public static void releaseInstance(MessageLogRuntime mlr)
    {
        if (mlr == null) {
            sLogger.fine("release instance called with null object ref... ignoring");
            return;
        }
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
     * Clears everything that belongs to one checkout: generator state, the interactive flag,
     * executor state, the property managers, the current table and the owner. The statement cache
     * and the digest cache are not cleared here.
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
        // Each 0-based position is stored plus 1, so it can be passed straight to the 1-based
        // QueryResult getters.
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
     * Checks only the request and response address and arrival-time columns; fetch calls this
     * before reading cursor rows.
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
     * Reads every row of AmbPt_indexer_bundle_info, or only those of one agent, into a map from
     * destination QName to IndexerLogBundleInfo. NULL dest ids stay null, and the committed and
     * last-message strings are parsed into LogEntryIds when present. It commits at the end so the
     * read leaves no open transaction.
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
        // A null agentUrl leaves the where clause empty, so every agent's destinations are
        // returned.
        if (agentUrl != null) {
            where = SQLGeneratorUtils.genQual("w", "agent_id", agentUrl, "=", null, true, useDelimitedIDs);
        }
        SQLGeneratorSelectStmt sel = new SQLGeneratorSelectStmt(outColumns, outTables, where, null, null, null);
        String sql = sel.toSQL(mSQLGenerator.getDbmsType(), false);
        try {
            qr = mSQLExecutor.runSelect(sql);
            while (qr.next()) {
                QName name = SQLGeneratorUtils.parseQname(qr.getString(1));
                String val = qr.getString(2);
                String logid = qr.getString(3);
                LogEntryId id = null;
                if (val != null) {
                    id = LogBundleFactory.logEntryIdFromString(val);
                }
                long appliedPolicyType = qr.getLong(4);
                String dbPolicyMsgId = qr.getString(5);
                long dbPolicyMsgArrivalTime = qr.getLong(6);
                Long dest_id = new Long(qr.getLong(7));
                // getLong gives 0 for a NULL column, so wasNull right after the read is what tells
                // a missing dest id from 0.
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
     * Writes a changed bundle-info row: it first updates the row with this dest id and inserts a
     * new row when none was updated. NULL values are written through NullType. The current
     * fragment's time bounds are then advanced, and any failure is wrapped in RuntimeException.
     * Unchanged bundle info does nothing.
     */
    public void updateBundleInfo(IndexerLogBundleInfo bundleinfo, boolean usePrepared, boolean skipCheck)
    {
        if (bundleinfo.getHasChanged()) {
            try
            {
                // The update statement is cached by the generator. Its column values are replaced
                // on every call before it runs.
                SQLGeneratorUpdateStmt updatestmt = (SQLGeneratorUpdateStmt)mSQLGenerator.getFromCache("updatebundleinfo"); 
                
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
                    // The where clause is built from the first caller's dest id. The unprepared
                    // path rebuilds it below, and the prepared path binds the current id as
                    // parameter 1.
                    updatestmt.setWhere(SQLGeneratorUtils.genQual(null, "dest_id", bundleinfo.getDestId(), "=", "destination_name", useDelimitedIDs));
                    updatestmt.setCacheKey("updatebundleinfo");
                    }
                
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
                
                
                // A missing last-message id is passed as plain null here rather than a NullType.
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
                if (!usePrepared) {
                    updatestmt.setWhere(SQLGeneratorUtils.genQual(null, "dest_id", bundleinfo.getDestId(), "=", "dest_id", useDelimitedIDs));
                    updatesql = updatestmt.toSQL(mSQLGenerator.getDbmsType(), false);
                }
                else {
                    updatestmt.prepareQuery(mSQLGenerator.getDbmsType(),this.mSQLExecutor);
                    updatestmt.addWhereClauseValue(1, bundleinfo.getDestId(), "long");
                    updatesql = updatestmt;
                }
                // More than one row would mean dest_id is not unique, which the update path does
                // not allow.
                int count = mSQLExecutor.executeUpdate(updatesql);
                if (count > 1) {
                    throw new RuntimeException("count > 1 on single row update");
                }
                // No row was updated, so the destination is new. A full row including
                // destination_name is inserted, and anything other than exactly one inserted row
                // is an error.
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
                    stmt.addValue("lastmsgid", bundleinfo.getLastMSGIndexedEntryId() != null ? bundleinfo.getLastMSGIndexedEntryId().toString() : null, "text");
                    stmt.addValue("appliedPolicyType", new Long (bundleinfo.getAppliedPolicyType()), "long");
                    stmt.addValue("dbpolicymsgid", bundleinfo.getDBMsgId() != null ? bundleinfo.getDBMsgId() : null, "text");
                    stmt.addValue("dbpolicymsgarr", new Long(bundleinfo.getDBMsgArrivalTime()), "long");
                    stmt.addValue("oldestmsgindb", new Long(bundleinfo.getOlestMessageTS()), "long");
                    stmt.addValue("agent_id", bundleinfo.getAgentId(), "text");
                    stmt.addValue("friendly_name", bundleinfo.getFriendlyName(), "text");
                    String temp = stmt.toSQL(mSQLGenerator.getDbmsType());
                    count = mSQLExecutor.executeUpdate(temp);
                    if (count != 1) {
                        throw new RuntimeException("could neither update or insert bundleinfo row");
                    }
                }
                // Moves the current fragment's latest and starting arrival times and latest bundle
                // time forward to cover this batch, then persists the fragment.
                if (this.mCurrentTable != null) {
                    mCurrentTable.updateLatestArrivalTime(bundleinfo.getLastMsgIndexedThisBatch());
                    mCurrentTable.updateStartingArrivalTime(bundleinfo.getFirstMsgIndexedThisBatch());
                    mCurrentTable.updateLatestBundleTime(bundleinfo.getCommitted());
                    mCurrentTable.update();
                }
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        }
    }
    
    /**
     * Hands each aggregate result to the generator for insertion under the destination, record
     * name and window size. When aggregateDebug is given, the results are also collected under
     * "<recordName> computed".
     */
    public void insertSummary(long destId, String destinationName, String infoType, String recordName, List aggregateResults, String agentId, long windowSize, Map aggregateDebug) {
        
        Iterator it = aggregateResults.iterator();
        while (it.hasNext()) {
            Object temp = it.next();
            mSQLGenerator.generateSummaryRecordInserts(destId, destinationName, infoType, recordName, temp, agentId, windowSize, mSQLExecutor);
            if (aggregateDebug != null) {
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
     * Reads summary rows matching the criterion, after an optional update from the generator runs
     * first. Rows come in groups with the same time, and each group becomes one
     * LogRecordDescriptorImpl whose request properties hold one PropertyInstance per row. Columns
     * are 1 time, 2 recording time, 3 destination, 4 info type, 5 event, 6 to 13 subelements, 14
     * value, 15 count and 16 window size. For example, rows with times 100, 100 and 200 give two
     * records, the first with two properties.
     */
    public Object getSummaryRecords(Criterion queryCriterion,
            boolean generateDocument, String agentId, int addTargetOffset)
            throws SerializationException {
        if(generateDocument) {throw new RuntimeException("generateDocument==true not supported");}
            
        PropertyDefImpl pdi = null;
        requirePropertyNumbersLoaded();
        PropertyName mKey = getMessageKey(queryCriterion,false);
        // Property definitions are looked up only when some manager is loaded. Otherwise every row
        // gets a plain double-valued definition built on the spot.
        boolean checkProperty = mProperties != null && mProperties.size() > 0;
        List destids = getDestIdsFromEndpoint(mKey.getDestination());
        boolean destWildcard = "ANY".equals(mKey.getDestination());
        // The update runs only when the generator returns SQL for it, and the select is told
        // whether an update preceded it.
        String updateTargetSql = mSQLGenerator.generateSummaryRecordUpdate(queryCriterion, mKey, destids, agentId, addTargetOffset);
        String sql = mSQLGenerator.generateSummaryRecordQuery(queryCriterion,mKey,destids,agentId,updateTargetSql != null);
        TypedList subelements = null;
        QueryResult qr = null;
        LogRecordDescriptorImpl md = null;
        // This local list shadows the field of the same name for the rest of the method; the field
        // was read on the line above.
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
                // A row whose property is unknown throws for a named destination but is skipped
                // when the destination is the wildcard "ANY".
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
                // Steps past the eight subelement columns whether or not all of them held values.
                count += 8;
                double value = qr.getDouble(count++);
                long valuecount = qr.getLong(count++);
                long valuewindowsize = qr.getLong(count);
                // The count is attached only when the window-size column, the last one read, is
                // not NULL.
                boolean writecount = !qr.wasNull();
                // Rows are expected to arrive grouped by time: a new time closes the previous
                // record and starts a new one.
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
                subelements = null;
                lastTime = time;
                // A record's recording timestamp is the largest recording time among its rows.
                lastRecordingTime = Math.max(lastRecordingTime, recordingtime); 
            }
        }
        catch (RuntimeException rte) {
            // The work is rolled back and the exception rethrown, and the finally block still
            // releases the result and commits.
            mSQLExecutor.rollback();
            // The rollback runs before the finally block, whose commit then has nothing left to
            // write.
            throw rte;
        }
        finally {
            if (qr != null) {
                mSQLExecutor.releaseQueryResult(qr);
            }
            mSQLExecutor.commit();
        }
        // The last record is added after the loop, because only a change of time adds one inside
        // it.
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
        // For example, subelement columns "a", "b" and NULL give ["a","b"]. If the first is NULL,
        // the list passed in, here null, is returned unchanged.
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
     * Finds the first extracted property whose kind is ARRIVALTIME, parses its value as a long and
     * removes it, so it is not stored again as an ordinary property. It returns -1 when there is
     * none, which the log methods reject.
     */
    long getAndRemoveArrivalTime(HashMap extractedProps)
    {
        Iterator pis = extractedProps.values().iterator();
        long arrTime = -1;
        while (pis.hasNext()) {
           PropertyInstance in = (PropertyInstance) pis.next();
           if (EnumInternalPropertyKind.ARRIVALTIME.equals(((PropertyDefImpl)in.getPropertyDef()).getInternalPropertyKind())) {
               arrTime = Long.parseLong(in.getValue().getValue());
               pis.remove();
               break;
           }
        }
        return arrTime;
    }

  /**
   * A request still waiting for its response within the current batch, stored in exchangeEntries
   * under the request's unique log address.
   */
  static class ExchangeRequestEntry {
    private long mDestId;
    private String mLogAddress;
    private long mArrivalTime;

    public ExchangeRequestEntry(long dest_id, String uniquereqlogid, long arrTime) {
      mDestId = dest_id;
      mLogAddress = uniquereqlogid;
      mArrivalTime = arrTime;
    }

    public long getDestId() {
      return mDestId;
    }

    public String getLogAddress() {
      return mLogAddress;
    }

    public long getArrivalTime() {
      return mArrivalTime;
    }
  }

  /**
   * Logs one message end to end. It extracts in-band then out-of-band property values, removes the
   * arrival time, and stores message properties when needPropLog is set. The values are always fed
   * into the in-memory aggregate state. The stored message text is the document source decoded
   * with its own encoding.
   */
  public void processMessage(long dest_id, String destination, String recordType,
                             String ep, String op, String ph,
                             DocumentInstance di, DocumentMap cxt, IMsgContextInfo cxtinfo,
                             HashMap aggState, 
                             HashMap windowStarts,
                             String logaddr, String reqlogaddr, 
                             long reqarrtime, 
                             boolean needPropLog, boolean usePreparedInsert, boolean oneway, 
                             String agent_id, HashMap exchangeEntries)
    throws TransformerException, IOException, SAXException {
    requirePropertyNumbersLoaded();
    
    PropertyManager pm = getProperties( destination );
    PropertyName pn = new PropertyName( destination, recordType, null, ep, op, ph );
    List props = getProperties( destination ).findPropertyDefintions( pn );
    // The in-band values are extracted first, and the out-of-band call receives and extends the
    // same map.
    HashMap extractedProps = pm.extractInbandMsgPropertyValues(cxt, cxtinfo,
                                                               ep, op, ph, props);
    extractedProps = pm.extractOutOfBandMsgPropertyValues( di, ep, op, ph,
                                                          extractedProps, props );
    // Arrival time comes out of the property values, so a message without one makes
    // logMessageProperties throw.
    long arrTime = getAndRemoveArrivalTime( extractedProps );
    if (needPropLog) {
      logMessageProperties( extractedProps, dest_id, destination, recordType, 
                            ep, op, ph, 
                            arrTime, arrTime, arrTime, 
                            "exchange key", logaddr, reqlogaddr, reqarrtime, 
                            new String( di.getSource(), di.getEncoding() ),
                            usePreparedInsert, oneway, exchangeEntries, 1, 1, 
                            false, true, true);
    }
    // The bundle time is built as "<arrTime>:0", e.g. 1700 gives "1700:0".
    logAggregateProperties( props, extractedProps, aggState, 
                            arrTime, LogBundleFactory.logEntryIdFromString( arrTime + ":0" ), 
                            dest_id, destination, recordType, null, agent_id );
  }
  
  /**
   * Inserts one fingerprint row built from the distinct extracted values. When the generator
   * returns no SQL, it logs instead of failing. Any error is wrapped in RuntimeException. The
   * returned size stays 0.
   */
  public int logFingerprintProperties( HashMap extractedProps, long arrTime, LogEntryId entry, 
                                       boolean usePreparedInsert )
    throws TransformerException {
    // A negative time is the -1 that getAndRemoveArrivalTime returns when no arrival-time property
    // was extracted.
    if ( arrTime < 0 ) throw new RuntimeException("arrival time not found in extracted message props");
    int size = 0;
    try {
      Object sql = mSQLGenerator.generateFingerprintInsert( getUniqueProps( extractedProps.values() ),
                                                            arrTime, entry, usePreparedInsert, mSQLExecutor );
      if (sql != null ) mSQLExecutor.executeNonQuery( sql, false );
      else sLogger.info("could not generate fingerprint insert for entry at " + arrTime + " because either the input or output fingerprint were null");
    } catch ( Exception e ) {
      throw new RuntimeException( Package.messages.getFormatted( "insert-error", e.getLocalizedMessage()), e );
    }
    return size;
  }

  /**
   * Same shape as logFingerprintProperties, but the generator builds a trigger insert and the
   * arrival time is only used in the log text.
   */
  public int logTriggerProperties( HashMap extractedProps, long arrTime, LogEntryId entry, 
                                       boolean usePreparedInsert )
    throws TransformerException {
    if ( arrTime < 0 ) throw new RuntimeException("arrival time not found in extracted message props");
    int size = 0;
    try {
      Object sql = mSQLGenerator.generateTriggerInsert( getUniqueProps( extractedProps.values() ), 
                                                        usePreparedInsert, mSQLExecutor );
      if (sql != null ) mSQLExecutor.executeNonQuery( sql, false );
      else sLogger.info("could not generate trigger insert for entry at " + arrTime + " because null vales");
    } catch ( Exception e ) {
      throw new RuntimeException( Package.messages.getFormatted( "insert-error", e.getLocalizedMessage()), e );
    }
    return size;
  }

  //
  // Inserts the exchanges of the pending requests that never got a matching
  // response, then clears the pending entries.
  //
  public void finishBatchMessageProperties(HashMap exchangeEntries, boolean usePreparedQuery, long metadataInsertBatchSize) {
    // A null map means no requests were deferred, so there is nothing to finish.
    if (exchangeEntries == null) return;

    for (Iterator i = exchangeEntries.values().iterator(); i.hasNext();) {
      ExchangeRequestEntry r = (ExchangeRequestEntry)i.next();
      // Each request still waiting at the end of the batch gets an exchange row marked
      // "unmatched". A count other than 1 is logged as severe but does not stop the loop.
      Object query =
        mSQLGenerator.generateExchangeInsert(r.getDestId(), r.getLogAddress(), r.getArrivalTime(),
                                             usePreparedQuery, false, mSQLExecutor, 1, 
                                             "unmatched");
      int count = mSQLExecutor.executeUpdate(query);
      if (count != 1) this.sLogger.severe("deferred exchange update didn't actually result in a database change");
    }
    // The map is emptied so the next batch starts without pending requests.
    exchangeEntries.clear();
  }

  //
  // dest_id: the destination id
  // ep: endpoint
  // op: operation within the endpoint
  // phase: request|response|fault
  // reqlogaddr: request log address
  // requestArrivalTime: arrival time of the matching request message
  // message: the message text - may be null
  // usePreparedInsert: true if prepared insert statements are in use
  // oneway: true if there is no response/fault for this request
  // exchangeEntries: maps unique log addresses to outstanding request entries
  public int logMessageProperties( HashMap extractedProps, long dest_id, String destination, String recordType, 
                                   String ep, String op, String phase,
                                   long arrTime, long bundle_time, long wallTime, 
                                   String key, String bundle_local_logid, String reqlogaddr,
                                   long requestArrivalTime, String message, boolean usePreparedInsert,
                                   boolean oneway, HashMap exchangeEntries, 
                                   long msgInsertBatchSize,
                                   long metadataInsertBatchSize,
                                   boolean forceHeaderLogging,
                                   boolean instanceTracing,
                                   boolean haveContent)
    throws TransformerException {
    // Stores one message's rows and keeps its exchange row in step. A response or fault either
    // completes a pending request from this batch with one insert, or updates an existing exchange
    // row, searching nearby fragments if needed. A request is deferred in exchangeEntries unless
    // it is one-way or no map is given. The body or non-searchable properties are stored last. It
    // returns the number of SQL statements generated for the message rows.
    if ( arrTime < 0 ) throw new RuntimeException("arrival time not found in extracted message props");
    // Both log addresses are made unique across destinations before they are used as keys in SQL
    // or in exchangeEntries.
    String uniquelogid = generateUniqueLogAddr(dest_id, destination, bundle_local_logid);
    String uniquereqlogid = reqlogaddr == null? null: 
      generateUniqueLogAddr(dest_id, destination, reqlogaddr);
    int size = 0;
    List sql = null;
    try {
      sql = mSQLGenerator.generateMessageInsertSQL( mSQLExecutor, extractedProps, destination, 
                                                    dest_id, recordType,
                                                    ep, op, phase, uniquelogid, arrTime,
                                                    bundle_time, wallTime,
                                                    usePreparedInsert, 
                                                    metadataInsertBatchSize,
                                                    instanceTracing, haveContent);

      size = sql.size();
      mSQLExecutor.executeNonQuery( sql, false );
      // Exchange handling needs the request's log address and a non-null key; without them a
      // response only gets its message rows.
      if ( isResponsePhase( phase ) && reqlogaddr != null && key != null ) {
        ExchangeRequestEntry req = null;
        if ( exchangeEntries != null ) 
          req = (ExchangeRequestEntry)exchangeEntries.get(uniquereqlogid);
        // No pending entry means the request was stored in an earlier batch, so its existing
        // exchange row is updated.
        if ( req == null ) { 
          // no pending request entry, so update the existing exchange
          Object exchUpdate = mSQLGenerator.generateExchangeUpdate(uniquereqlogid,
                                                                   requestArrivalTime, uniquelogid,
                                                                   arrTime, phase, mCurrentTable, 
                                                                   extractedProps, usePreparedInsert );
          int count = mSQLExecutor.executeUpdate( exchUpdate );
          List fragments = null;
          // Zero rows in the current fragment means the request may sit in another fragment.
          // Fragments covering request time ±1 ms are tried until one update succeeds.
          if ( count == 0 && mCurrentTable != null ) {
            // need to check the other tables to see if the matching request is
            // there
            fragments = TableSetFragment.getTablesMatchingTimeRangeSingleAgent(this, 
                                                                               mCurrentTable.getTableSetId(),
                                                                               requestArrivalTime - 1, 
                                                                               requestArrivalTime + 1);
            for ( Iterator f = fragments.iterator(); f.hasNext(); ) {
              TableSetFragment frag = (TableSetFragment)f.next();
              exchUpdate = mSQLGenerator.generateExchangeUpdate(uniquereqlogid,
                                                                requestArrivalTime, uniquelogid,
                                                                arrTime, phase, frag, 
                                                                extractedProps, usePreparedInsert);
              count = mSQLExecutor.executeUpdate( exchUpdate );
              if ( count > 0 ) break;
            }
          }
          // Failure to update is only logged; the response's own rows are already in place.
          if ( count != 1 ) {
            sLogger.info("exchange update failed");
          }
        } else { // we have a request entry so create the exchange now
          // The request and its response arrived in the same batch, so the exchange is written
          // once with both sides.
          Object exchInsert = mSQLGenerator.generateExchangeInsert(req.getDestId(), 
                                                                   req.getLogAddress(), 
                                                                   req.getArrivalTime(),
                                                                   uniquelogid, arrTime, 
                                                                   phase, usePreparedInsert, mSQLExecutor, metadataInsertBatchSize, extractedProps);
          // The pending entry is removed even if the insert fails, so finishBatchMessageProperties
          // will not also insert it as unmatched.
          try { mSQLExecutor.executeNonQuery(exchInsert); }
          finally { exchangeEntries.remove( uniquereqlogid ); }
        }
      } else if ( isRequestPhase( phase ) ) {
        // Deferring the request lets a response later in the batch produce a single insert instead
        // of an insert followed by an update.
        if ( !oneway && exchangeEntries != null ) 
          exchangeEntries.put(uniquelogid,
                              new ExchangeRequestEntry(dest_id,
                                                      uniquelogid, arrTime));
        else { // just insert the exchange now
          Object exchangeInsert = mSQLGenerator.generateExchangeInsert(dest_id, 
                                                                       uniquelogid, arrTime,
                                                                       usePreparedInsert, oneway, 
                                                                       mSQLExecutor, metadataInsertBatchSize, "oneway");
          mSQLExecutor.executeNonQuery(exchangeInsert);
        }
      }
      // forceHeaderLogging stores the non-searchable property document even when there is no
      // message body.
      if (message != null || forceHeaderLogging) {
        String nonsarg = createNonSearchablePropertyEntry(extractedProps);
        mSQLGenerator.insertMessage(uniquelogid, message, nonsarg, arrTime, 
                                    dest_id, mSQLExecutor, (int)msgInsertBatchSize);
      }
    } catch ( Exception e ) {
      // Every failure is wrapped with a formatted insert-error message and keeps the original as
      // its cause.
      throw new RuntimeException( Package.messages.getFormatted( "insert-error", e.getLocalizedMessage()), e );
    }
    return size;
  }
  
  /**
   * Dest ids below 100, outside test mode, are replaced by a cached digest of the destination
   * name. Other ids are used as they are, e.g. dest id 250 and log id "abc" give "250:abc".
   */
  public String generateUniqueLogAddr(long dest_id, String destination, String logid) {
    if (dest_id < 100L && !this.isTest() ) { // prefix with a digest of the destination name
      String digest = (String)mDigestMap.get( destination);
      if ( digest == null ) {
        digest = DigestHelper.digest(destination);
        mDigestMap.put(destination, digest);
      }
      return digest + ":" + logid;
    }
    return dest_id + ":" + logid;
  }

  public static boolean isDestIdLogAddress(String log_address) {
    return ParsedLogAddress.isDestIdLogAddress(log_address);
  }

  /**
   * Static and unsynchronized. When non-null, its value replaces every aggregate property's window
   * size.
   */
  private static Long aggregationOverride = null;

  public static Long getAggregationOverride() {
    return aggregationOverride;
  }

  /**
   * A value of 0 clears the override. The previous override is returned, or 0 if there was none;
   * e.g. setting 5000 and then 0 returns 5000 on the second call.
   */
  public static long setAggregationOverride(long aggValue) {
    Long aggOldValue = null;
    aggOldValue = aggregationOverride;

    if (aggValue == 0) {
      aggregationOverride = null;
    } else {
      aggregationOverride = new Long(aggValue);
    }

    if (aggOldValue == null) {
      return 0;
    }
    return aggOldValue.longValue();
  }


  // Updates aggregate values in memory.
  public void logAggregateProperties( List props, HashMap extractedProps, HashMap aggState, 
                                      long arrTime, LogEntryId bundleTime,
                                      // these are currently not used
                                      long dest_id, String dest_name, String messageType,
                                      String operation, String agent_id) 
  {
    addToAggregateState( props, extractedProps, aggState, arrTime, bundleTime, operation );
  }

  /**
   * For each aggregate definition in props, looks up or creates its state under the summary key
   * and adds this message's values. Non-aggregate definitions are skipped. The state object is
   * created with the window size chosen by getAggregateWindow.
   */
  public static void addToAggregateState( List props, Map extractedProps, Map aggState, 
                                          long arrTime, LogEntryId bundleTime, String operation) 
  {
    String propkey = null;
    for (Iterator i = props.iterator(); i.hasNext();) {
      PropertyDefImpl pdi = (PropertyDefImpl) i.next();
      if (!pdi.isAggregate()) continue;

      propkey = PropertyManager.getSummaryPropKey(pdi);

      Object state = aggState.get(propkey);
      long windowSize = getAggregateWindow( pdi );
      if ( state == null ) {
        state = pdi.newAggregateInstance( windowSize );
        aggState.put(propkey, state);
      }
      pdi.addAggregateValue(state, extractedProps, arrTime, bundleTime, operation, null);
    }
  }

  /**
   * The static override wins, then the window of an AggregateProperty, and 0 otherwise.
   */
  private static long getAggregateWindow( PropertyDefImpl pdi ) {
    if        ( aggregationOverride != null ) return aggregationOverride;
    if (pdi.getMsgProperty() != null && pdi.getMsgProperty() instanceof AggregateProperty ) {
      AggregateProperty a = (AggregateProperty)
        pdi.getMsgProperty();
      return a.getWindowSize();
    }
    return 0;
  }

  /**
   * Asks every manager in mProperties to load its property numbers through this runtime. The cast
   * expects every value in the map to be a PropertyManager.
   */
  private void requirePropertyNumbersLoaded() {
    if (mProperties != null) {
      for (Iterator pmiter = mProperties.values().iterator(); 
           pmiter.hasNext(); ) {
        PropertyManager pm =
          (PropertyManager) pmiter.next();
        pm.loadPropertyNumbers(this);
      }
    }
  }

  /**
   * Phase comparison ignores case, and a null phase throws NullPointerException.
   */
  private boolean isRequestPhase(String phase) {
    return phase.equalsIgnoreCase("request");
  }
  /**
   * A fault is handled as a response, so it also completes or updates the exchange of its request.
   */
  private boolean isResponsePhase(String phase) {
    return phase.equalsIgnoreCase("response") || phase.equalsIgnoreCase("fault");
  }
  /**
   * Builds an iterator cursor of exchanges newer than what the tracker has seen. One select per
   * fragment of the destination is joined with UNION ALL and stored into the cursor table under a
   * new result id. The rows are counted into the cursor metadata and committed. When there is no
   * fragment, it returns a cursor with result id -1 expiring in 60 seconds.
   */
  public ICursorMetadata getNextRows(String ep, Collection opList, 
                                     MessageQueryTracker mqt) {
    List tables = null;
    // find all the exchanges
    String dest = mapEndpointToDest(ep);
    PropertyManager pm = getProperties(dest);
    pm.loadPropertyNumbers(this);
    mSQLGenerator.setProperties(pm);
    tables = TableSetFragment.getTablesForTracker(this, dest, mqt);
    if ( tables.size() == 0 ) { 
      // return a cursor metadata that reflects expired
      return new CursorMetadataImpl("AmbPt_QryResult", -1L,
                                    System.currentTimeMillis() + 60000L, 
                                    1003L,
                                    0L, dest);
    }

    List sql = null;
    SQLGeneratorSelectStmt sel = null;
    // A query fragment is installed as the current table so that setQueryFragment can point it at
    // each fragment in turn.
    setCurrentTable( TableSetFragment.createFragmentForQuery() );
    
    // set up the main query
    for ( Iterator i = tables.iterator(); i.hasNext(); ) {
      TableSetFragment f = (TableSetFragment)i.next();
      // From here until the next iteration, statements the generator builds use this fragment.
      mCurrentTable.setQueryFragment(f);
      //
      // query from just before the last bundle time
      long lastTime = mqt.getLastBundleTime(f.getTableSetId()) - 1;
      // Starting one below the last bundle time keeps rows at exactly that time. For example, 5000
      // gives bundleTime > 4999 when no operations are listed.
      Criterion c = generateIteratorCriteriaForOperationList(pm, ep, opList, lastTime);
      List orderBy = new ArrayList();
      IOrderBy ob = new OrderBy();
      ob.setPropertyName(ep + ".*.*.bundleTime");
      orderBy.add(ob);
      SQLGeneratorSelectStmt s =
        mSQLGenerator.generatePropertySelect(c, orderBy, 1003,
                                             true, true, true, null, false);
      // The first fragment's select carries the others as UNION ALL parts.
      if ( sel == null ) sel = s;
      else sel.addUnionAllQuery(s);
    }

    sql = new ArrayList();
    // The result id comes from the generator here, whereas createCursor takes it from the shared
    // counter through getNextGuid.
    long resultId = mSQLGenerator.generateResultId();
    String cursorMetadata = 
      mSQLGenerator.generateCreateCursorMetadata("AmbPt_QryResult", 
                                                 resultId, 3600L, 
                                                 1003,
                                                 dest);
    sql.add(cursorMetadata);
    // The generator appends the populate statements to sql after the metadata insert, so both run
    // in one executeNonQuery call.
    mSQLGenerator.generatePopulateCursorTable(resultId, sel, 1003, sql);
    int count = 0;
    mSQLExecutor.executeNonQuery(sql, false);
    String countquery = mSQLGenerator.generateGetRowCount( resultId );
    QueryResult qr = mSQLExecutor.runSelect( countquery );
    // The count is read before the metadata update, which records it.
    try { qr.next(); count = qr.getInt(1); } 
    finally { mSQLExecutor.releaseQueryResult( qr ); }
    String updatequery = mSQLGenerator.generateUpdateCursorMetadata( resultId, count );
    mSQLExecutor.executeNonQuery(updatequery);
    mSQLExecutor.commit();
    ICursorMetadata ret = CursorMetadataImpl.getCursorMetadata( mSQLExecutor, mSQLGenerator.getDbmsType(), resultId );
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.fine("query returs " + count + " exchanges");
    }
    return ret;
  }

  /**
   * Creates a criterion that finds exchanges based on the entries of an
   * iterator cursor's operation list and a time.
   */
  private Criterion generateIteratorCriteriaForOperationList
    ( PropertyManager pm, String ep, Collection opList, long value ) {
    // With no operations the criterion is a strict > over all operations. Otherwise each operation
    // adds a >= term, ORed together; e.g. "svc" with "get" and "put" and value 4999 gives
    // svc.get.*.bundleTime >= 4999 OR svc.put.*.bundleTime >= 4999.
    if ( opList == null || opList.size() == 0 )
      return new GTCriterion(ep + ".*.*.bundleTime", value);
    Criterion c = null;
    for ( Iterator i = opList.iterator(); i.hasNext(); ) {
      String op = (String)i.next();
      String propName = ep + "." + op + ".*.bundleTime";
      Criterion crit = new GECriterion(propName, value);
      if ( c == null ) c = crit;
      else c = new ORCriterion(c, crit);
    }
    return c;
  }


  public ICursorMetadata createCursor( Criterion c, List orderby, boolean needsTranslation, 
                                       int queryType, long lifetime, long timeout, 
                                       String freeText, boolean freeTextCaseSensitive,
                                       boolean requestOnlyQuery) {
    // Passes -1 as the maximum row count.
    return createCursor(c, orderby, needsTranslation, queryType, lifetime, -1, 
                        timeout, freeText, freeTextCaseSensitive, requestOnlyQuery);
  }

  /**
   * Materializes a query into the cursor table and returns its metadata. With partitions,
   * fragments are chosen from the criterion's time range, and none gives an expired cursor. The
   * rows are written under the query timeout, counted and committed. On failure the work is rolled
   * back and the cursor dropped. Free-text index status is then summarized across the fragments.
   */
  public ICursorMetadata createCursor( Criterion c, List orderby, boolean needsTranslation, 
                                       int queryType, long lifetime, int maxRowsRequested,
                                       long timeout, 
                                       String freeText, boolean freeTextCaseSensitive,
                                       boolean requestOnlyQuery) {
    if ( sLogger.isLoggable( Level.FINE ) )
      sLogger.fine( "createCursor for criterion " + c + ", with order by " + orderby + ", queryType=" + queryType + ", lifetime=" + lifetime + ",maxrows=" + maxRowsRequested + ", timeout=" + timeout);
    
    // The destination comes from the first data property found in the criterion tree.
    String destinationName = getMessageKey( c, true ).getDestination();

    List sql = new ArrayList();
    List queryTables = null;
    requirePropertyNumbersLoaded();

    // find the table fragments covering the time range of the query
    if (mCurrentTable != null) {
      long startTime = mSQLGenerator.getTime( c, true );
      long endTime = mSQLGenerator.getTime( c, false );
      queryTables = getQueryTables(destinationName, startTime, endTime, true);
      if ( queryTables.size() == 0 ) { 
        // return a cursor metadata that reflects expired
        return new CursorMetadataImpl("AmbPt_QryResult", -1L,
                                      System.currentTimeMillis() + 60000L, 
                                      1003L,
                                      0L, destinationName);
      }
    }

    // The rollback ends anything left open before getNextGuid starts its own commits.
    mSQLExecutor.rollback(); // make sure this isn't already active

    // Result ids come from the "result_id_counter" row, so cursors made by different instances do
    // not collide.
    long resultId = getNextGuid("result_id_counter");
    PropertyManager pm = getProperties( destinationName );
    pm.loadPropertyNumbers(this);
    mSQLGenerator.setProperties(pm);
    mSQLGenerator.generateCursoredSelect(c, orderby, sql, queryType, lifetime,
                                         needsTranslation, maxRowsRequested, queryTables, resultId,
                                         freeText, freeTextCaseSensitive, requestOnlyQuery );
    String countquery = mSQLGenerator.generateGetRowCount( resultId );
    try {
      // The timeout is narrowed to int and applies to every statement up to the commit.
      mSQLExecutor.setMaxExecutionTime( (int)timeout );
      mSQLExecutor.executeNonQuery(sql, false);
      QueryResult qr = mSQLExecutor.runSelect( countquery );
      int count;
      try { qr.next(); count = qr.getInt(1); } 
      finally { mSQLExecutor.releaseQueryResult( qr ); }
      String updatequery = mSQLGenerator.generateUpdateCursorMetadata( resultId, count );
      mSQLExecutor.executeNonQuery(updatequery);
      mSQLExecutor.commit();
      if (this.sLogger.isLoggable(Level.FINE)) {
        this.sLogger.fine("query returs " + count + " exchanges");
      }
    } catch ( RuntimeException e ) {
      // Dropping the cursor removes any rows the failed statements may have written under this
      // result id.
      mSQLExecutor.rollback();
      // deallocate result if query fails
      dropCursor( resultId );
      throw e;
    } finally {
      // The timeout is set back to 0, not to whatever it was before the call.
      mSQLExecutor.setMaxExecutionTime(0);
    }

    // Metadata is read back from the database after the commit rather than built in memory.
    ICursorMetadata ret = CursorMetadataImpl.getCursorMetadata( mSQLExecutor, mSQLGenerator.getDbmsType(), resultId );

    // decompose freetext query status
    if (freeText != null && freeText.length() > 0) {   // don't even look unless they're asking for free text
      EnumFreeTextStatus status = null;
      StringBuffer freeTextDesc = new StringBuffer();   // explanation of what's going on with each time range
      // Without partitions there are no fragments, so status stays null and no free-text status is
      // set.
      for (Iterator i = (queryTables != null ? queryTables : new ArrayList()).iterator(); i.hasNext(); ) {
        TableSetFragment f = (TableSetFragment)i.next();
        EnumFreeTextStatus fragStatus =
          f.getHasTextIndex() ? EnumFreeTextStatus.USETEXTINDEX : EnumFreeTextStatus.NOTEXTINDEX;
        // For example, one fragment with a text index and one without give MIXED, and only then is
        // the per-range explanation attached.
        if (status == null) status = fragStatus;
        else if (fragStatus != status) status = EnumFreeTextStatus.MIXED;
        freeTextDesc.append("time range ");
        freeTextDesc.append(new Date(f.getStartTime()));
        freeTextDesc.append(" to ");
        freeTextDesc.append(new Date(f.getEndTime()));
        freeTextDesc.append(f.getHasTextIndex() ? " has a text index" : " does not have a text index");
      }
      if (status != null)
        ret.setFreeTextStatus(status.toString());
      if (EnumFreeTextStatus.MIXED == status)
        ret.setFreeTextExplain(freeTextDesc.toString());
    } else {
      // NOQUERY records that no free-text search was asked for.
      ret.setFreeTextStatus(EnumFreeTextStatus.NOQUERY.toString());
    }

    return ret;
  }

  /**
   * Executes the generator's close statements for one result id in the main cursor table.
   */
  public void dropCursor( long resultId ) {
    List SQL = mSQLGenerator.generateCloseCursor("AmbPt_QryResult", resultId );
    if ( sLogger.isLoggable( Level.FINE ) )
      sLogger.info( "expiring cursor " + "AmbPt_QryResult" + " with result id " + resultId );
    mSQLExecutor.executeNonQuery(SQL, true);
  }

  public TypeConverter getTypeConverter() {
    return mSQLGenerator.getTypeConverter();
  }

  /**
   * Finds cursors for dest that expire before now, using the current time when now is null, and
   * closes them all in one commit. The result is released before any close statement runs.
   */
  public void expireCursor( Date now, String dest ) {
    // check the expiration time of result
    if ( now == null ) now = new Date(System.currentTimeMillis());
    String expired_cursor_select = mSQLGenerator.getExpiredCursorsSelect( now.getTime(), dest )
      .toSQL( mSQLGenerator.getDbmsType(), false );

    // loop through all expired cursors
    QueryResult qr = null;
    List sql = new ArrayList();
    try {
      qr = mSQLExecutor.runSelect( expired_cursor_select );
      while (qr.next()) {
        String cursor_name = qr.getString(1);
        long resultId = qr.getLong(2);

        if ( sLogger.isLoggable( Level.FINE ) )
          sLogger.info( "expiring cursor " + cursor_name + " with result id " + resultId );
        sql.addAll(mSQLGenerator.generateCloseCursor(cursor_name, resultId));
      }
    } finally {
      mSQLExecutor.releaseQueryResult( qr );
    }
    // Commits before the batch so the closes run in a transaction of their own.
    if ( sql != null && sql.size() > 0 ) {
      mSQLExecutor.commit();// make sure this isn't already active
      mSQLExecutor.executeNonQuery( sql, true );
      mSQLExecutor.commit();
    }   
  }

  /**
   * Flags set by processMetadata when any metadata row reports numeric or string properties.
   * fetchProperties queries those tables only when the flag is set.
   */
  public class ProcessMetadataResult {
    boolean mHaveNumericProps;
    boolean mHaveStringProps;
  }

  /**
   * Run a prepared or unprepared query and get the message records back.
   *
   * @param parameters -
   *          list of parameters if query is prepared and parameterized or null
   * @param cacheKey -
   *          key to look for if query syntax is cached or null
   */
  public TypedList runMessageQueryAndFetchResults(Criterion c, List orderby, boolean partialInstanceOK,
      String cacheKey, List parameters, long propertyQueryBatchSize) {
    // No free-text filter and a timeout of 0, which keeps the executor's current limit.
    return runMessageQueryAndFetchResults(c, orderby, partialInstanceOK, cacheKey, parameters, propertyQueryBatchSize,
        null, false, 0);
  }

  /**
   * Run a prepared or unprepared query and get the message records back.
   *
   * @param parameters -
   *          list of parameters if query is prepared and parameterized or null
   * @param cacheKey -
   *          key to look for if query syntax is cached or null
   * @param freeTextQuery -
   *          free text query
   * @freeTextCaseSensitive - boolean representing whether the free text query is case sensitive
   * @timeout -
   *          maximum query execution time to override default max. If 0, default maximum value is used.
   */
  public TypedList runMessageQueryAndFetchResults(Criterion c, List orderby, boolean partialInstanceOK, String cacheKey,
      List parameters, long propertyQueryBatchSize, String freeTextQuery, boolean freeTextCaseSensitive, int timeout) {
    // Runs a message query and returns one descriptor per exchange with its properties filled.
    // With partitions, it restricts to fragments in the criterion's time range and returns an
    // empty list if none. A cache key makes the statement prepared and cached. Dependent subquery
    // rows are inserted first and always deleted afterwards. The timeout, when positive, applies
    // only to this call.
    String dest = getDestination(c, true);
    List tables = new ArrayList();
    // A null current table means there are no partitions, and the query runs against the
    // generator's default tables.
    if (getCurrentTable() != null) { // if there are tables to query
      long start = mSQLGenerator.getTime(c, true);
      long end = mSQLGenerator.getTime(c, false);
      tables = getQueryTables(dest, start, end, true);
      if (tables.size() == 0) {
        return new TypedList(LogRecordDescriptorImpl.class);
      }
    }
    // make sure the property table is loaded
    PropertyManager pm = getProperties(dest);
    pm.loadPropertyNumbers(this);
    mSQLGenerator.setProperties(pm);
    // The key gains the fragment list and the partial flag, e.g. "q1" over fragment 7/0 with
    // partial true gives "q1,7_0true".
    if (parameters != null && cacheKey != null) {
      // if query will be cached and has parameters, cache key needs
      // to depend on the tables being queried
      // it also needs to depend on whether instance has partial data or not,
      // so add boolean to the end of string
      cacheKey = getTableSetCacheKey(cacheKey, tables) + partialInstanceOK;
    }
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.fine("runMessageQueryandFetch for criterion " + c + ", with order by " + orderby + ", partial="
          + partialInstanceOK + ", cachekey=" + cacheKey + ",parameters=" + parameters);
    }
    PreparedQuery pq = null;
    SQLGeneratorSelectStmt s = null;
    boolean success = false;
    String sql = null;
    if (cacheKey != null)
      s = (SQLGeneratorSelectStmt) mSQLGenerator.getFromCache(cacheKey);
    if (s == null)
      s = mSQLGenerator.generatePropertySelectFromTablesets(tables, c, orderby, 1001, true,
          partialInstanceOK, parameters != null, freeTextQuery, freeTextCaseSensitive);
    // A cached statement is prepared. Otherwise SQL text is built here, and the later toSQL call
    // only runs when this did not happen.
    if (cacheKey != null) {
      s.setCacheKey(cacheKey);
      s.prepareQuery(mSQLGenerator.getDbmsType(), mSQLExecutor);
    } else {
      sql = s.toSQL(mSQLGenerator.getDbmsType(), false);
    }
    TypedList ret = null;
    QueryResult qr = null;
    // The old limit is kept so it can be restored in finally, whatever the outcome.
    long oldMaxExecutionTime = mSQLExecutor.getMaxExecutionTime();
    List inserts = null;
    try {
      // if timeout value is set, use it.
      if (timeout > 0) {
        mSQLExecutor.setMaxExecutionTime(timeout);
      }

      // insert anything that the dependent subqueries need
      inserts = s.getDependentSubquerySQL(this.getDBMSType(), 1);
      // Rows that the dependent subqueries read are inserted and committed before the main select,
      // so the select can see them.
      if (inserts != null && inserts.size() > 0) {
        mSQLExecutor.executeNonQuery(inserts, false);
        mSQLExecutor.commit();
      }
      boolean prepared = false;
      // Parameters are bound only for a cached, parameterized statement; anything else runs as
      // text.
      if (cacheKey != null && parameters != null) {
        s.addParameterValues(parameters);
        prepared = true;
      } else if (sql == null) {
        sql = s.toSQL(mSQLGenerator.getDbmsType(), false);
      }
      // Whether a prepared statement or SQL text is run, the rows are turned into descriptors the
      // same way.
      qr = mSQLExecutor.runSelect(prepared ? s : (Object) sql);
      ret = getMessageRecords(dest, qr, false, cacheKey, propertyQueryBatchSize);
      success = true;
    } finally {
      if (inserts != null && inserts.size() > 0) {
        // always delete anything inserted for the dependent subqueries
        try {
          // Cleanup deletes the dependent rows even when the query failed. It also unprepares a
          // cached statement after a failure so the next caller rebuilds it, and ignores errors
          // from either step.
          List deletes = s.getDependentSubquerySQL(getDBMSType(), 2);
          if (cacheKey != null && !success)
            s.unprepareQuery();
          mSQLExecutor.executeNonQuery(deletes, false);
        } catch (Exception e) {
        } finally {
          mSQLExecutor.commit();
          // set execution back to whatever it was before.
          mSQLExecutor.setMaxExecutionTime((int) oldMaxExecutionTime);
        }
      }
      if (timeout > 0) {
        // set execution back to whatever it was before.
        mSQLExecutor.setMaxExecutionTime((int) oldMaxExecutionTime);
      }
      // A cached statement goes back to the generator's cache on every path.
      if (s != null && s.getCacheKey() != null)
        mSQLGenerator.releaseToCache(s);
    }
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.info("query returns " + ret.size() + " results");
    }
    return ret;
  }

  /**
   * A start time of 0 or less means no lower bound, so every non-expired fragment of the
   * destination is used.
   */
  private List getQueryTables(String destinaitonName, long startTime, long endTime, boolean isArrivalTime) {
    List queryTables;
    if (startTime > 0)
      queryTables = TableSetFragment.getTablesMatchingTimeRange(this, destinaitonName, startTime, endTime,
          isArrivalTime);
    else
      queryTables = TableSetFragment.getNonExpiredTables(this, destinaitonName);
    if (sLogger.isLoggable(Level.FINE)) {
      StringBuffer msg = new StringBuffer();
      msg.append("query for destination " + destinaitonName + " between time " + startTime + " (" + new Date(startTime)
          + ")" + " and " + endTime + "(" + new Date(endTime) + ") returns:");
      for (Iterator i = queryTables.iterator(); i.hasNext();) {
        TableSetFragment f = (TableSetFragment) i.next();
        msg.append("fragment " + f.getFragmentNumber() + " for tableset " + f.getTableSetId() + ": start="
            + f.getStartTime() + "(" + new Date(f.getStartTime()) + "), end=" + f.getEndTime() + "("
            + new Date(f.getEndTime()) + ")");
      }
      sLogger.fine(msg.toString());
    }
    return queryTables;
  }

  /**
   * Fetch the next n results of a cursor.
   * 
   * @param cm -
   *          cursor metadata
   * @param start -
   *          begin fetching from this record (count from 1 not 0)
   * @param num -
   *          fetch this many records
   * @return list of message records
   */
  public TypedList fetch(ICursorMetadata cm, long start, long num) {
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.info("fetch called on cursor " + cm.getCursorName() + ", resultId=" + cm.getResultId() + " with start="
          + start + ",num=" + num);
    }
    // Records are counted from 1, so a start of 0 is read as 1.
    if (start == 0)
      start = 1;

    assertColumnNumbersLoaded();
    requirePropertyNumbersLoaded();

    try {
      // Expiry by clock is checked before any SQL runs.
      if (cursorExpired(cm)) {
        throw new CursorExpiredException(Package.messages.getFormatted("cursor-expired", cm.getCursorName()));
      }
      List sql = mSQLGenerator.generateFetch(cm, start, num);
      QueryResult qr;
      try {
        String sqltxt = ((SQLGeneratorSelectStmt) sql.get(0)).toSQL(mSQLGenerator.getDbmsType(), false);
        if (sLogger.isLoggable(Level.FINE)) {
          sLogger.info("running fetch query: " + sqltxt);
        }
        qr = mSQLExecutor.runSelect(sqltxt);
      } catch (RuntimeException e) {
        // If the select fails and the cursor table no longer exists, the cursor was dropped by
        // expiry, so the error becomes CursorExpiredException.
        if (!mSQLExecutor.tableExists(cm.getCursorName())) {
          throw new CursorExpiredException(Package.messages.getFormatted("cursor-expired", cm.getCursorName()));
        } else
          throw e;
      }
      // The cursor's log key serves as the destination, and properties are fetched in batches of
      // 500 records.
      return getMessageRecords(cm.getLogkey(), qr, false, null, 500);
    } finally {
      // Commits even after an error so the read leaves no open transaction on the pooled
      // connection.
      mSQLExecutor.commit();
    }
  }

  /**
   * Builds one descriptor per exchange row, taking column positions from the constructor and
   * shifting them by 1 when there is no autonumber column. Each request and response address maps
   * to its descriptor so properties can be routed to it. fetchProperties then fills the
   * descriptors and drops those that got none. The result is released before the property fetch.
   */
  private TypedList getMessageRecords(String destination, QueryResult qr, boolean hasAutonumber, String cacheKey,
      long propertyQueryBatchSize) {
    List logaddrlist = new ArrayList();
    LogRecordDescriptor md = null;
    TypedList mdlist = new TypedList(LogRecordDescriptorImpl.class);
    HashMap logaddrmap = new HashMap();
    int listsize = 0;
    try {
      while (qr.next()) {
        long responseTime = qr.getLong(mExchangeResponseTimeColumn - (hasAutonumber ? 0 : 1));
        boolean responseTimeNull = qr.wasNull();
        md = new LogRecordDescriptorImpl(qr.getString(mExchangeReqLogaddrColumn - (hasAutonumber ? 0 : 1)), qr
            .getString(mExchangeResLogaddrColumn - (hasAutonumber ? 0 : 1)), qr
            .getLong(mExchangeRequestArrivalTimeColumn - (hasAutonumber ? 0 : 1)), qr
            .getLong(mExchangeResponseArrivalTimeColumn - (hasAutonumber ? 0 : 1)), responseTime, responseTimeNull, qr
            .getString(mExchangeFaultActorColumn - (hasAutonumber ? 0 : 1)), qr
            .getString(mExchangeFaultCodeColumn - (hasAutonumber ? 0 : 1)), qr
            .getString(mExchangeFaultDetailColumn - (hasAutonumber ? 0 : 1)), qr
            .getString(mExchangeFaultStringColumn - (hasAutonumber ? 0 : 1)));
        md.setIsOneWay(Boolean.FALSE);
        // A response address of "ow" marks a one-way exchange. Both "ow" and null clear the
        // response address and set its timestamp to 0, and only "ow" sets isOneWay to TRUE.
        if (md.getResponseLogaddr() == null || md.getResponseLogaddr().equals("ow")) {
          if (md.getResponseLogaddr() != null)
            md.setIsOneWay(md.getResponseLogaddr().equals("ow") ? Boolean.TRUE : Boolean.FALSE);
          md.setResponseLogaddr(null); 
          md.setResponseTimestamp(0);
        }
        if (md.getRequestLogaddr() != null) {
          logaddrlist.add(md.getRequestLogaddr());
          logaddrmap.put(md.getRequestLogaddr(), md);
        }
        if (md.getResponseLogaddr() != null) {
          logaddrlist.add(md.getResponseLogaddr());
          logaddrmap.put(md.getResponseLogaddr(), md);
        }
        mdlist.add(listsize++, md);
      }
    } finally {
      mSQLExecutor.releaseQueryResult(qr);
    }
    // Descriptors can be removed by this call, so the list returned may be shorter than the number
    // of rows read.
    fetchProperties(destination, mdlist, logaddrmap, propertyQueryBatchSize, false);
    if (sLogger.isLoggable(Level.FINEST)) {
      sLogger.info("fetch message records results:");
      for (Iterator i = mdlist.iterator(); i.hasNext();) {
        LogRecordDescriptorImpl lrd = (LogRecordDescriptorImpl) i.next();
        if (lrd.getRequestLogaddr() != null) {
          sLogger.info("request logaddr=" + lrd.getRequestLogaddr() + ", request timestamp=" + lrd.getTimestamp());
          sLogger.info("request properties=" + lrd.getRequestProperties());
        }
        if (lrd.getResponseLogaddr() != null) {
          sLogger.info("response logaddr=" + lrd.getResponseLogaddr() + ", request timestamp="
              + lrd.getResponseTimestamp());
          sLogger.info("response properties=" + lrd.getResponseProperties());
        }
      }
    }
    return mdlist;
  }

  private Long getLongObj(QueryResult qr, int colNum, boolean hasAutonumber) {
    long val = qr.getLong(colNum - (hasAutonumber ? 0 : 1));
    if (qr.wasNull())
      return null;

    return new Long(val);
  }

  /**
   * A cursor is expired once its expiry time is strictly before now.
   */
  private boolean cursorExpired(ICursorMetadata cm) {
    long time = System.currentTimeMillis();
    if (cm.getExpireTime() < time) {
      return true;
    }
    return false;
  }

  /**
   * Fetches properties in batches of queryBatchSize descriptors, collecting each batch's log
   * addresses and timestamps so every batch queries only the time slice it needs. The list is then
   * refilled with the survivors. For example, 1200 descriptors with a batch size of 500 give
   * batches of 500, 500 and 200. A batch size of 0 never matches the running count, so everything
   * goes in one final batch.
   */
  public void fetchProperties(String destination, List mdlist, Map logaddrmap, long queryBatchSize, boolean fetchExchange) {
    List ret = new ArrayList();
    List logaddrList = new ArrayList();
    MinMax minmax = new MinMax();
    minmax.setTrackValues(true);
    List tmp = new ArrayList();
    long listsize = 0;
    for (Iterator i = mdlist.iterator(); i.hasNext();) {
      listsize++;
      LogRecordDescriptorImpl md = (LogRecordDescriptorImpl) i.next();
      String reqla = md.getRequestLogaddr();
      String responsela = md.getResponseLogaddr();
      if (reqla != null) {
        logaddrList.add(reqla);
        minmax.add(md.getTimestamp());
      }
      if (responsela != null) {
        logaddrList.add(responsela);
        minmax.add(md.getResponseTimestamp());
      }
      tmp.add(md);
      // A full batch is fetched now, and its address list, timestamps and descriptors are cleared
      // for the next one.
      if (listsize == queryBatchSize) {
        long min = minmax.getMin();
        long max = minmax.getMax();
        if (min > max)
          System.out.println("this shouldn't happen");
        fetchProperties(destination, logaddrmap, logaddrList, tmp, min, max, minmax.getValuesList(), fetchExchange);
        ret.addAll(tmp);
        minmax.clear();
        logaddrList.clear();
        tmp.clear();
        listsize = 0;
      }
    }
    // The remainder smaller than a batch is fetched after the loop.
    if (tmp.size() > 0) {
      long min = minmax.getMin();
      long max = minmax.getMax();
      if (min > max)
        System.out.println("this shouldn't happen");
      fetchProperties(destination, logaddrmap, logaddrList, tmp, min, max, minmax.getValuesList(), fetchExchange);
      ret.addAll(tmp);
      minmax.clear();
      logaddrList.clear();
      tmp.clear();
      listsize = 0;
    }
    // The inner fetch removes descriptors that got no properties from the batch, so refilling
    // mdlist from ret keeps only those that did.
    mdlist.clear();
    mdlist.addAll(ret);
    addOutFingerprintDataForDebugging(destination, ret);
  }

  /**
   *
   * @param mdlist -
   *          List of ILogRecordDescriptor s
   */
  public void addOutFingerprintDataForDebugging(String destination, List mdlist) {
    // Only active when the showFP logger is at FINE. For each record with an interaction id, it
    // runs a fingerprint query over the whole time range and adds the matches to the request as
    // "showfp:" header properties.
    if (!showFpLogger.isLoggable(Level.FINE))
      return;
    for (Iterator i = mdlist.iterator(); i.hasNext();) {
      ILogRecordDescriptor lrd = (ILogRecordDescriptor) i.next();
      String interactionId = lrd.findPropertyValue(IMsgProperty.REQUEST, EnumInternalPropertyKind.INTERACTIONID
          .toString());
      if (interactionId != null) { // only run target fp query for those with interaction id values
        FingerprintResult fpr;
        // The range runs from 0 to 9223372036854775804, so every arrival time is covered.
        fpr = runFingerprintQuery(destination, interactionId, 0, 9223372036854775804L, true);
        int count = 1;
        if (fpr != null) {
          for (Iterator fiter = fpr.getMatches().iterator(); fiter.hasNext();) {
            Fingerprint fp = (Fingerprint) fiter.next();
            // For each fp from fp query, make up a bunch of properties to hold the fp info:
            String prefix = "showfp:fpdata" + count++ + ":";
            List props = new ArrayList();
            props.add(makeFPDebugPropertyInstance(prefix, "callerService", fp.getCallerService()));
            props.add(makeFPDebugPropertyInstance(prefix, "callerEP", fp.getCallerEndpoint()));
            props.add(makeFPDebugPropertyInstance(prefix, "callerOP", fp.getCallerOperation()));
            props.add(makeFPDebugPropertyInstance(prefix, "msgtime", "" + new Date(fp.getMsgTimestamp()).toString()));
            props.add(makeFPDebugPropertyInstance(prefix, "msgtimelong", "" + fp.getMsgTimestamp()));
            props.add(makeFPDebugPropertyInstance(prefix, "targetService", fp.getTargetService()));
            props.add(makeFPDebugPropertyInstance(prefix, "targetEP", fp.getTargetEndpoint()));
            props.add(makeFPDebugPropertyInstance(prefix, "targetOP", fp.getTargetOperation()));
            props.add(makeFPDebugPropertyInstance(prefix, "targetFingerprint", fp.getValue()));
            lrd.getRequestProperties().addAll(props);
          }
        } else {
          // record that no fingerprint data was found
          String data = "interactionId=" + interactionId + " no FP data found";
          // When no fingerprint data exists, one header property saying so is added instead.
          PropertyDefImpl fakeProp = new PropertyDefImpl(destination, "message", "showfp:fpData" + count++, "string",
              lrd.findPropertyValue(IMsgProperty.REQUEST, "endpoint"), lrd.findPropertyValue(IMsgProperty.REQUEST,
                  "operation"), IMsgProperty.REQUEST);
          PropertyInstance pi = new PropertyInstanceImpl(fakeProp, new DataValue(data), false);
          pi.setIsHeader(true);
          lrd.getRequestProperties().add(pi);
        }
      }
    }
  }

  private PropertyInstance makeFPDebugPropertyInstance(String prefix, String name, String value) {
    PropertyDefImpl fakeProp = new PropertyDefImpl("ANY", "message", prefix + name, "string", "*", "*",
        IMsgProperty.REQUEST);
    PropertyInstance pi = new PropertyInstanceImpl(fakeProp, new DataValue(value), false);
    pi.setIsHeader(true);
    return pi;
  }

  /**
   * Asks for prepared statements; the full version turns this off when more than two log addresses
   * are passed.
   */
  public void fetchProperties(String destName, Map logaddrmap, List logaddrlist, List mdlist, long minTimestamp,
      long maxTimestamp, List timeValues, boolean includeExchangeFetch) {
    fetchProperties(destName, logaddrmap, logaddrlist, mdlist, minTimestamp, maxTimestamp, true, timeValues,
        includeExchangeFetch);
  }

  /**
   * Reads metadata rows (16 columns, from destination through the numeric and string flags) into
   * built-in property instances and attaches them to the descriptor with the same log address. The
   * first row seen for a descriptor also sets its destination, record type, endpoint, operation
   * and phase. A null result returns null, which makes fetchProperties stop without pruning.
   */
  public ProcessMetadataResult processMetadata(QueryResult qr, PropertyManager pm, Map logaddrmap) {
    if (qr == null)
      return null;

    ProcessMetadataResult ret = new ProcessMetadataResult();
    while (qr.next()) {
      String destination = qr.getString(1);
      String recordtype = qr.getString(2);
      String endpoint = qr.getString(3);
      String op = qr.getString(4);
      String phase = qr.getString(5);
      long arrivalTime = qr.getLong(6);
      qr.getLong(7);
      String logaddr = qr.getString(8);
      String fingerprint = qr.getString(9);
      String interactionId = qr.getString(10);
      long instanceTracing = qr.getLong(11);
      boolean instanceTracingNull = qr.wasNull();
      long haveContent = qr.getLong(12);
      boolean haveContentNull = qr.wasNull();
      String messageId1 = qr.getString(13);
      String sender = qr.getString(14);
      long haveNumericProps = qr.getLong(15);
      boolean haveNumericPropsNull = qr.wasNull();
      long haveStringProps = qr.getLong(16);
      boolean haveStringPropsNull = qr.wasNull();

      // A positive count in either column tells fetchProperties to query that property table for
      // this batch.
      if (!haveNumericPropsNull && haveNumericProps > 0)
        ret.mHaveNumericProps = true;
      if (!haveStringPropsNull && haveStringProps > 0)
        ret.mHaveStringProps = true;

      TypedList props = new TypedList(IPropertyInstance.class);
      // Only non-null values become properties, but the arrival time is always added.
      if (endpoint != null) {
        props.add(new PropertyInstance(BuiltInProperty.ENDPOINT, new DataValue(endpoint)));
      }
      if (op != null) {
        props.add(new PropertyInstance(BuiltInProperty.OPERATION, new DataValue(op)));
      }
      if (phase != null) {
        props.add(new PropertyInstance(BuiltInProperty.PHASE, new DataValue(phase)));
      }
      props.add(new PropertyInstance(BuiltInProperty.ARRIVALTIME, new DataValue(arrivalTime)));
      if (fingerprint != null) {
        PropertyInstance pif = new PropertyInstance(BuiltInProperty.FINGERPRINT, new DataValue(fingerprint));
        props.add(pif);
        if (showFpLogger.isLoggable(Level.FINE)) {
          // shadow property
          PropertyDefImpl fakePropDef = new PropertyDefImpl(destination, "message", "showfp:fingerprint", "string",
              "*", "*", IMsgProperty.REQUEST);
          PropertyInstance fakepi = new PropertyInstance(fakePropDef, new DataValue(fingerprint));
          fakepi.setIsHeader(true);
          props.add(fakepi);
        }
      }
      if (interactionId != null) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.INTERACTION_ID, new DataValue(interactionId));
        props.add(pii);
        if (showFpLogger.isLoggable(Level.FINE)) {
          // shadow property
          PropertyDefImpl fakePropDef = new PropertyDefImpl(destination, "message", "showfp:interactionid", "string",
              "*", "*", IMsgProperty.REQUEST);
          PropertyInstance fakepi = new PropertyInstance(fakePropDef, new DataValue(interactionId));
          fakepi.setIsHeader(true);
          props.add(fakepi);
        }
      }
      if (!haveContentNull) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.HAVE_CONTENT, new DataValue(haveContent));
        props.add(pii);
      }
      if (!instanceTracingNull) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.INSTANCE_TRACING, new DataValue(instanceTracing));
        props.add(pii);
      }
      if (messageId1 != null) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.MESSAGE_ID1, new DataValue(messageId1));
        props.add(pii);
      }
      if (sender != null) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.SENDER1, new DataValue(sender));
        props.add(pii);
      }

      // Rows whose address belongs to no descriptor in this batch are read and ignored.
      LogRecordDescriptorImpl lrd = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
      if (lrd != null && lrd.getDestination() == null) {
        lrd.setDestination(destination);
        lrd.setRecordType(recordtype);
        lrd.setEndpoint(endpoint);
        lrd.setOperation(op);
        lrd.setPhase(phase);
      }
      // A phase of REQUEST feeds the request side; any other phase feeds the response side.
      if (lrd != null) {
        if (EnumMsgEvent.REQUEST.toString().equals(phase))
          lrd.addRequestProperties(props);
        else
          lrd.addResponseProperties(props);
      }
    }
    return ret;
  }

	/**
	 * Checked exception thrown by the lease methods. upgrade wraps it in a RuntimeException.
	 */
	public static class LockException extends Exception {
		public LockException () {
			super ();
		}
		
		public LockException (Throwable t) {
			super (t);
		}
		
		public LockException (String m) {
			super (m);
		}
		
		public LockException (String s, Throwable t) {
			super (s, t);
		}
	}
	
	/**
	 * For example, base ",7_0", prefix "string" and 2 addresses give ",7_0string2", so statements
	 * built for different tables or address counts are cached apart.
	 */
	private String getPropCacheKey(String prefix, int numlogaddrs, String keyBase) {
		String ret = null;
		ret = prefix + numlogaddrs;
		ret = keyBase + ret;
		return ret;
	}

	/**
	 * Turns non-empty fault fields and the response time of each exchange row into response
	 * properties of the descriptor whose request address the row carries. A row whose address
	 * belongs to a descriptor but is not its request address throws.
	 */
	public void processExchange(QueryResult qr, PropertyManager pm, Map logaddrmap) {
		if (qr == null)
			return;
		while (qr.next()) {
			String logaddr = qr.getString(1);
			String faultActor = qr.getString(2);
			String faultCode = qr.getString(3);
			String faultDetail = qr.getString(4);
			String faultString = qr.getString(5);
			long responseTime = qr.getLong(6);
			boolean responseTimeNull = qr.wasNull();

			TypedList props = new TypedList(IPropertyInstance.class);
			TypedList reqProps = new TypedList(IPropertyInstance.class);
			
			// Empty or null fault fields are left out rather than stored as empty properties.
			if (!StringUtil.isEmpty(faultActor))
				props.add(
					new PropertyInstance(BuiltInProperty.FAULTACTOR1, 
					new DataValue(faultActor)));
			if (!StringUtil.isEmpty(faultCode))
				props.add(
					new PropertyInstance(BuiltInProperty.FAULTCODE1, 
							new DataValue(faultCode)));
			if (!StringUtil.isEmpty(faultDetail))
				props.add(
						new PropertyInstance(BuiltInProperty.FAULTDETAIL1, 
							new DataValue(faultDetail)));				
			if (!StringUtil.isEmpty(faultString))
				props.add(
						new PropertyInstance(BuiltInProperty.FAULTSTRING1, 
							new DataValue(faultString)));
				
			// The response time is added only when the column is not NULL.
			if (!responseTimeNull) {
				PropertyInstance pii = new PropertyInstance(BuiltInProperty.RESPONSE_TIME1, 
						new DataValue(responseTime));
				props.add(pii);
			}
			LogRecordDescriptorImpl lrd = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
			if (lrd != null) {
				if (logaddr.equals(lrd.getRequestLogaddr())) {
					lrd.addResponseProperties(props);
					lrd.addRequestProperties(reqProps);
				} 
				else 
				{
					throw new RuntimeException("expected retrieved log address to be a request logadress");
				}
			}
		}
	}
	/**
	 * This is the highest level function called within the database runtime used to get
	 * properties from the database.  
	 * 
	 * 1. load property numbers
	 * 2. compute which tables we need to search (if we're using partitions)
	 * 3. run the metadata query and, depending on its result, the string, numeric
	 *    and exchange property queries over those tables
	 * 4. add the non-searchable properties
	 * 5. remove messages that did not get their properties
	 * @param destName the name of the destination (folder that stores the messages)
	 * @param logaddrmap a map of logaddr => LogRecordDescriptor containing all of the
	 * logaddrs found through the primary key search.
	 * @param logaddrlist a list of logaddrs found through the primary key search
	 * @param mdlist a reference to the metadata LogRecordDescriptor list that contains all
	 * of the LogRecordDescriptors found through the primary key search.  LogRecordDescriptors
	 * that did not get their properties are removed from the list
	 * @param minTimestamp the start time from the query
	 * @param maxTimestamp the end time from the query
	 * @param prepared if true attempts to create a prepared statement for each query made
	 * @param timeValues the times to slice the search over when searching the source table
	 * @param includeExchangeFetch if true also fetches the exchange properties
	 */
	public void fetchProperties(String destName, Map logaddrmap, List logaddrlist,
		List mdlist, long minTimestamp, long maxTimestamp, boolean prepared, List timeValues,
		boolean includeExchangeFetch)
	{
		// more than two logaddrs are always queried unprepared
		if (logaddrlist.size() > 2)
			prepared = false;
		// Stays null unless partitions are in use and the call is prepared.
		String cacheKey = null;
		List activeTables = null;
		requirePropertyNumbersLoaded();
		// An empty address list does nothing and leaves mdlist as it is.
		if (logaddrlist != null && logaddrlist.size() > 0) {
			if (mCurrentTable != null) {
				// Both bounds must be positive to narrow fragments by time; otherwise every
				// non-expired fragment is searched.
				if (minTimestamp > 0 && maxTimestamp > 0)
					activeTables = getQueryTables(destName, minTimestamp, maxTimestamp, true);
				else
					activeTables = TableSetFragment.getNonExpiredTables(this, destName);
				if (activeTables.size() == 0)
				{
					// No fragment covers these messages any more, so every descriptor is dropped.
					mdlist.clear();
					return;
				}
				// Keeps only fragments holding at least one of the batch's timestamps, so the
				// union queries fewer tables.
				activeTables = TableSetFragment.filterFragmentsByTimeList(activeTables, timeValues, true);
				if (prepared) {
					// The prepared cache key is built from the fragment list alone;
					// runPropertyTableQuery adds the table prefix and address count.
					cacheKey = "";
					cacheKey = getTableSetCacheKey(cacheKey, activeTables);
				}
			} // if partitions
			// The metadata table is always queried first, because its flags decide which property
			// tables are worth querying.
			ProcessMetadataResult result = runPropertyTableQuery(logaddrmap, destName, "AmbPt_log_metadata", activeTables,
					logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared, cacheKey, "metadata");
			// A null result means no metadata statement could be built, so the method returns
			// without adding properties or pruning.
			if (result == null)
				return;
			// the metadata tells which property tables hold values for these messages
			if (result.mHaveStringProps)
				 runPropertyTableQuery(logaddrmap, destName, "AmbPt_string_properties", activeTables,
						logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared, cacheKey, "string");
			if (result.mHaveNumericProps)
				runPropertyTableQuery(logaddrmap, destName, "AmbPt_numeric_properties", activeTables, logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared, cacheKey, "numeric");

			// Exchange properties are fetched only on request, since the exchange query that found
			// these messages may already have supplied them.
			if (includeExchangeFetch)

				runPropertyTableQuery(logaddrmap, destName, "AmbPt_exchange", activeTables, logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared, cacheKey, "exchange");
			
			addNonSearchableMessageProperties(logaddrmap, logaddrlist, minTimestamp, maxTimestamp, activeTables, timeValues);
			// Runs last, after every source has had its chance to add properties.
			removeMessagesWithExpiredProperties(mdlist);
		}
	}
	
	/**
	 * Queries one property table for the given addresses and feeds the rows to the matching
	 * processor. Without partitions it builds a single statement; with them, one per fragment
	 * joined by UNION ALL. Prepared statements are cached under prefix plus address count. Only a
	 * metadata query returns a result object. The result set is always released, and so is a
	 * prepared statement.
	 */
	private ProcessMetadataResult runPropertyTableQuery(Map logaddrmap, String destName, 
			String tableName, List activeTables, List logaddrlist,  long minTimestamp, 
			long maxTimestamp, List timeValues, boolean prepared, String basecacheKey, String cacheKeyPrefix) {
		boolean isMetadataTableQuery = tableName.equals("AmbPt_log_metadata");
		boolean isExchangeTableQuery = tableName.equals("AmbPt_exchange");
		PropertyManager pm = getProperties(destName);
		String cachekey = null;
		SQLGeneratorSelectStmt select = null;
		int numlogaddrs = logaddrlist.size();
		// On a cache hit the whole fragment loop below is skipped.
		if (prepared) {
			cachekey = getPropCacheKey(cacheKeyPrefix, numlogaddrs, basecacheKey);
			select = (SQLGeneratorSelectStmt) mSQLGenerator.getFromCache(cachekey);
		}
		if (select == null) {
			// No current table means no partitions, so a single statement against the default
			// tables is built.
			if (this.mCurrentTable== null) {
				if (isMetadataTableQuery)
					select = mSQLGenerator.generateFetchMetadataPropertiesQuery(
							logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared);
				else if (isExchangeTableQuery)
					select = mSQLGenerator.generateFetchExchangePropertiesQuery(logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared); 
				else
					select = mSQLGenerator.generateFetchPropertiesQuery(tableName, "t",
						logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared);
			}
			else {
				for (Iterator i = activeTables.iterator(); i.hasNext(); ) {
					// Generator state is cleared and the destination's manager applied again
					// before each fragment's statement is built.
					mSQLGenerator.reset();
					mSQLGenerator.setProperties(getProperties(destName));
				    TableSetFragment  tstd = (TableSetFragment) i.next();
				    // Points the shared current table at this fragment so the generator builds SQL
				    // against its tables.
				    this.mCurrentTable.setQueryFragment(tstd);
				    SQLGeneratorSelectStmt s = null;
					if (isMetadataTableQuery)
						s = mSQLGenerator.generateFetchMetadataPropertiesQuery(
							logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared);
					else if (isExchangeTableQuery)
						s = mSQLGenerator.generateFetchExchangePropertiesQuery(logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared); 
					else
					s = mSQLGenerator.generateFetchPropertiesQuery(tableName, "t",
							logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared);
					// A fragment for which the generator returns no statement is left out of the
					// union.
					if (s == null)
						continue;
					if (select != null) // add union all on to select
						select.addUnionAllQuery(s);
					else
						select = s;
				}
			}
			// The cache key is set only on newly built statements, so a hit keeps the key it was
			// stored under.
			if (select != null && cachekey != null)
				select.setCacheKey(cachekey);
		}
		if (select == null)
			return null;
		QueryResult qr = null;
		ProcessMetadataResult mr = null;
		try {
			qr = runPropertySelect(logaddrlist,  minTimestamp, maxTimestamp, prepared, select); 
			// Metadata results are returned because fetchProperties needs their numeric and string
			// flags.
			if (isMetadataTableQuery) {
				mr = processMetadata(qr, pm, logaddrmap);
				return mr;
			}
			else if (isExchangeTableQuery) {
				processExchange(qr, pm, logaddrmap);
				return null;
			}
			else
				processPropertyResults(destName, logaddrmap, pm, qr);
			return null;
		} finally {
			if (qr!= null)
				mSQLExecutor.releaseQueryResult(qr);
			// Only prepared statements came from or go to the statement cache, so only they are
			// released there.
			if (prepared && select != null)
				mSQLExecutor.getStatementCache().release(select);
		}
	}
	
	/**
	 * Each row carries a log address and up to five property-number and value pairs, in columns 2
	 * to 11. Unknown numbers and NULL pairs are skipped, and a value that fails to parse becomes
	 * an error-text value. The properties go to the request or response side depending on which
	 * address of the descriptor the row carries.
	 */
	private void processPropertyResults(String destination, Map logaddrmap, PropertyManager pm, QueryResult qr) {
		if (qr == null)
			return;
		TypedList props = null;
		int numrows = 0;
		while(qr.next()) {
			if (props == null)
				props = new TypedList(IPropertyInstance.class);
			else 
				props.clear();
			numrows ++;
			String logaddr = qr.getString(1);
			LogRecordDescriptorImpl lrd = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
			
			/* each row holds up to five property number / value column pairs
			 */
			for (int idx = 2; idx <= 11; idx += 2) {
				// Pairs sit at columns 2/3, 4/5, 6/7, 8/9 and 10/11: the number at idx and its
				// value at idx + 1.
				long propno = qr.getLong(idx);
				if (!qr.wasNull()) {
					// Numbers are resolved per destination, so the same number can mean different
					// properties in different destinations.
					PropertyDefImpl pi = pm.getPropertyByKey(propno, destination);
					if (pi != null) {
						DataValue propval = null;
						try {
							propval = getPropertyValue(pi, qr, idx + 1);
						}
						catch (Exception e) {
							// A failed conversion yields the formatted error text instead of
							// dropping the property.
							propval = new DataValue(Package.messages.getFormatted("error-getting-property-value", new Object[] {e.getLocalizedMessage()}));
						}
						if (propval != null) {
							props.add(new PropertyInstanceImpl(pi, propval, pi.getIsSensitive()));
						}
					}
				}
			}
			if (logaddr.equals(lrd.getRequestLogaddr())) 
				lrd.addRequestProperties(props);
			else
				lrd.addResponseProperties(props);
		}
	}
	
	/**
	 * Unprepared statements run as SQL text. Prepared ones are prepared on this connection and
	 * bound with the time bounds and addresses before they run. A null statement gives a null
	 * result.
	 */
	private QueryResult runPropertySelect(List logaddrlist, long minTimestamp,
			long maxTimestamp, boolean prepared,
			SQLGeneratorSelectStmt s) {
		QueryResult qr = null;
		if (s == null)
			return qr;
		if (!prepared) {
			String stmt = s.toSQL(mSQLGenerator.getDbmsType(), false);
			if (sLogger.isLoggable(Level.FINEST)) {
				sLogger.info("running property fetch query " + stmt);
			}
			qr = mSQLExecutor.runSelect(stmt);
		}
		else {
			s.prepareQuery(this.mSQLGenerator.getDbmsType(), this.mSQLExecutor);
			mSQLGenerator.bindFetchPropertiesStatement(s, minTimestamp, maxTimestamp, logaddrlist);
			PreparedQuery pq = s.getPreparedQuery();
			s.setValues(pq);
			qr = pq.runQuery(0);
		}
		return qr;
	}

	/**
	 * Keeps a descriptor when both sides got properties, or when the request did and the response
	 * timestamp is 0, meaning no response side is expected. Every other descriptor is removed and
	 * the count logged.
	 */
	private void  removeMessagesWithExpiredProperties(List mdlist) {
		if (mdlist == null)
			return;
		int numRemoved = 0;
		for (Iterator iter = mdlist.iterator(); iter.hasNext(); ) {
			LogRecordDescriptor lrd = (LogRecordDescriptor) iter.next();
			boolean needToRemove = true;
			if (lrd.getRequestProperties() !=null && lrd.getResponseProperties() != null)
				needToRemove = false;
			else if (lrd.getRequestProperties() != null && lrd.getResponseTimestamp() == 0)
				needToRemove = false;
			if (needToRemove) {
				iter.remove();
				numRemoved++;
			}
		}
		if (numRemoved > 0) {
			sLogger.info("removed " + numRemoved + "because we didn't get properties in a fetch");
		}
	}

	/**
	 * Reads the XML documents of non-searchable properties for the addresses, with one select per
	 * fragment joined by UNION ALL when partitions exist. Each document is converted using the
	 * descriptor's destination, record type, endpoint, operation and the phase found among its
	 * properties. Rows without a document are skipped. Conversion errors are logged and the row
	 * skipped.
	 */
	private void addNonSearchableMessageProperties(Map logaddrmap, List logaddrlist, long minTimestamp, long maxTimestamp, List activeTables, List timeValues) {
		String sql = null;
		// A null or empty fragment list uses one statement against the default tables.
		if (activeTables == null || activeTables.size() == 0) {
		    SQLGeneratorSelectStmt current =
			mSQLGenerator.generateNonSearchablePropertyQuery(logaddrlist, minTimestamp, maxTimestamp, timeValues);
		    sql = current.toSQL(getDBMSType(), false);
		}
		else {
			SQLGeneratorSelectStmt select = null;
			for (Iterator i = activeTables.iterator(); i.hasNext(); ) {
				TableSetFragment  tstd = (TableSetFragment) i.next();
				this.getCurrentTable().setQueryFragment(tstd);
			    SQLGeneratorSelectStmt current =
				mSQLGenerator.generateNonSearchablePropertyQuery(logaddrlist, minTimestamp, maxTimestamp, timeValues);
				if (select == null)
					select = current;
				else
					select.addUnionAllQuery(current);
			}
			sql = select.toSQL(this.getDBMSType(), false);
		}
		QueryResult qr = null;
		try {
			qr = mSQLExecutor.runSelect(sql);
			while (qr.next()) {
				String logaddr = qr.getString(1);
				String doc = qr.getString(2);
				if (doc == null)
					continue;
				TypedList props = null;
				LogRecordDescriptorImpl lr = null;
				lr = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
				boolean isRequest = logaddr.equals(lr.getRequestLogaddr());
				// The phase is taken from the properties already fetched for that side, so this
				// step must follow the metadata fetch.
				String phase = lr.findPropertyValue(isRequest ? EnumMsgEvent.REQUEST.toString() : EnumMsgEvent.RESPONSE.toString(),
						EnumInternalPropertyKind.PHASE.toString());
				// Any Throwable from parsing is logged and the row skipped, so one bad document
				// does not fail the whole fetch.
				try {
				props = mSQLGenerator.convertNonSearchablePropertyDocumentToPropList(doc, 
						lr.getDestination(), lr.getRecordType(), lr.getEndpoint(), lr.getOperation(), phase);
				} catch (Throwable t) { // don't let problems with parsing the message blow up
					sLogger.info(StackTrace.getStackTrace(t));
				}
				if (props == null || lr == null)
					continue;
				if (logaddr.equals(lr.getRequestLogaddr()))
		    		lr.addRequestProperties(props);
				else
					lr.addResponseProperties(props);
			}
		}
		finally{
			mSQLExecutor.releaseQueryResult(qr);
		}
	}

	/**
	 * returns the index of the last decimal point.  Uses both '.'
	 * and ',' since either may be used as the decimal separator.  Used
	 * for squashing 234561.0000 in property values into 234561
	 */
	private int findDP(String s) {
		// Takes whichever of '.' and ',' occurs later. For example, "234561.0000" gives 6,
		// "1.234,5" gives 5, and a string with neither gives -1.
		int usdp = s.lastIndexOf('.');
		int eudp = s.lastIndexOf(',');
		return usdp > eudp ? usdp : eudp;
	}
	
	/**
	 * pi the property definition
	 * qr the query result containing the retrieved data
	 * i index of the property instance value
	 */
	private DataValue getPropertyValue(PropertyDefImpl pi, QueryResult qr, int i) {
		// Returns null for SQL NULL or an empty string. A numeric value without a separator is
		// read through the typed getters. Integer and Long keep the part before the separator.
		// Other numeric types drop trailing zeros and a trailing separator: "12.50" becomes "12.5"
		// and "234561.0000" becomes "234561". Non-numeric values are returned as read.
		DataValue propval = null;
		String s = qr.getString(i);
		if (qr.wasNull() || StringUtil.isEmpty(s))
			return propval;
		if (pi.isNumericProperty()) {
			int dp = findDP(s);
			if (dp == -1)
				return approximateValue(pi, qr, i);
			char dpchar = s.charAt(dp);
			// For example, "42.00" for a Long property gives 42.
			if (pi.getType() == Integer.class || pi.getType() == Long.class) {
				if (dp == -1)
					return new DataValue(Long.parseLong(s));
				return new DataValue(Long.parseLong(s.substring(0, dp)));
			}
			int len = s.length();
			int lastddidx = len -1;
			// The loop stops at the separator's index, so integer zeros survive: "100.0" becomes
			// "100", not "1".
			if (dp >= 0) {
				while (lastddidx >= dp && (s.charAt(lastddidx) == '0' || s.charAt(lastddidx) == dpchar)) 
					lastddidx--;
			}
			return new DataValue(s.substring(0, lastddidx + 1));
		}
		return new DataValue(s);
	}
	
	/**
	 * Reads the value with the getter matching the property type. Types other than Long, Integer,
	 * Double and Float give a DataValue holding null.
	 */
	private DataValue approximateValue(PropertyDefImpl pi, QueryResult qr,
			int i) {
		Object ret = null;
		if (pi.getType() == Long.class)
			ret = new Long(qr.getLong(i));
		else if (pi.getType() == Integer.class)
			ret = new Integer(qr.getInt(i));
		else if (pi.getType() == Double.class || pi.getType() == Float.class)
			ret = new Double(qr.getDouble(i));
		return new DataValue(ret);
	}
	
	/**
	 * Copies the message identity onto the descriptor for this address and attaches the properties
	 * to the side the address belongs to. An address matching neither side throws.
	 */
	private void setProperties(Map logaddrmap, String logaddr,
			TypedList props, String lastDest, String lastRecordType,
			String lastEndpoint, String lastOperation, String lastPhase) 
	{
		LogRecordDescriptorImpl md = null;
		md = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
		md.setDestination(lastDest);
		md.setRecordType(lastRecordType);
		md.setEndpoint(lastEndpoint);
		md.setOperation(lastOperation);
		md.setPhase(lastPhase);
		boolean isRequest;
		if (md.getRequestLogaddr().equals(logaddr))
			isRequest = true;
		else  if (md.getResponseLogaddr().equals(logaddr))
			isRequest = false;
		else
			throw new RuntimeException("error");
		if (isRequest) 
			md.addRequestProperties(props);
		else
			md.addResponseProperties(props);
	}

	void setLogaddr(int i) {
		mLogAddr = i;
		
	}

	int getLogaddr() {
		return mLogAddr;
	}
	
	/**
	 * When the database already exists, only a missing lease table is created. Otherwise the first
	 * DDL statement runs alone. If it fails, another agent is assumed to be creating the schema,
	 * and the database is checked every 5 seconds, four times. If it appears, the method returns;
	 * if not, creation goes ahead with the remaining statements. The marker rows are written last.
	 */
	public void createDBMS() {
		if (databaseExists()) {
			if (audiLeaseTableExists())
				return;
			try{
				mSQLGenerator.createLeaseTable();
				insertMetadataValue(AUDI_LEASE_TABLE_EXISTS_VALUE, 1);
			} finally {
				commit();
			}
			return;
		}
		List create_tables = mSQLGenerator.getCreateAllTablesDDL();
		if (create_tables.size() > 0) {
			// execute the first create statement by itself; if it fails, wait for
			// another agent to finish creating the database before creating the rest
			List tmp = new ArrayList();
			// The first statement is taken off the list, so after a timeout only the remaining
			// statements run.
			Object first = create_tables.remove(0);
			tmp.add(first);
			try {
				mSQLExecutor.executeDDL(tmp, false);
			} catch (DataStoreException e) {
				// The error from the failed statement is rolled back and not counted against the
				// instance.
				mSQLExecutor.rollback();
				mSQLExecutor.decErrorCount();
				int iters = 0;
				for (boolean databaseCreateDone = false; !databaseCreateDone; ) {
					iters++;
					databaseCreateDone = databaseExists();
					if (databaseCreateDone) {
						commitOnFirebird();
						return;
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ie) {
						;
					}
					if (iters == 4) {
						sLogger.info("timed out waiting for another agent to create the database... trying to create them"); 
						break;
					}
				}
			}
			// Every table is created before the markers are written, so another agent's
			// databaseExists only turns true once creation has finished.
			mSQLExecutor.executeDDL(create_tables, true);
			doneCreatingDatabase();
			mSQLExecutor.commit();
		}
	}
	
	/**
	 * <p>Upgrade the database
	 * <p>Algorithm:
	 * <code></p><p>1) check if we have the latest version of the schema - if not then continue. </p>
	 * <p>2) obtain lock</p>
	 * <p>2.5) check if we have the latest version of the schema - if yes release lock and return</p>
	 * <p>3) run the upgrade DDL</p>
	 * <p>4) set the metadata to the new build number</p>
	 * <p>5) release lock</p>
	 * </code>
	 */
	public void upgrade() {
		// Brings the schema up to the version hard-coded below under the "upgradelock" lease. It
		// checks before and after taking the lease, so a schema already at that version costs one
		// select. It runs the upgrade DDL, replaces the version row and releases the lease. The
		// lease, and the autocommit setting, are restored even on failure.
		boolean success = false;

		long clnumber       = Long.parseLong("177395");
		// Passing the version as the value to match returns it only when that exact version row
		// exists; any other stored version gives -1.
		long currentclnumber = checkForMetadataValue(DB_VERSION_VALUE, clnumber);
		if (clnumber == currentclnumber)
			return;
		// Commits only on DBMS type 908 before the autocommit setting changes.
		commitOnFirebird();
		
		boolean oldautocommit = mSQLExecutor.getAutoCommit();
		
		long acquireTime = 0;
		boolean trySuccessful = false;
		try{
			mSQLExecutor.setAutoCommit(false);
			// The owner id is this object's hash code, and the lease lasts 600,000 ms with random
			// waits of up to 1000 ms between attempts. The returned expiry time identifies the
			// lease when it is released.
			acquireTime = obtainDBLease(UPGRADE_LOCK_VALUE, Integer.toString(this.hashCode()), mSQLExecutor.getDBMSConfig().getUrl(), 10 * 60 * 1000, 1000);
			try{
				currentclnumber = checkForMetadataValue(DB_VERSION_VALUE, clnumber);
				// Another agent finished the upgrade while this one waited, so nothing is written;
				// both finally blocks still run, roll back and release the lease.
				if (clnumber == currentclnumber){
					// return without committing
					return;
				}
				List ddl = mSQLGenerator.getUpgradeDDL();

				mSQLExecutor.executeDDL(ddl, false);

				if (ddl.size() > 0)
					mSQLExecutor.commit();
				
				// The old version row is removed before the new one is inserted, so only one
				// version row exists.
				removeMetaValue(DB_VERSION_VALUE);
				commitOnFirebird();
				insertMetadataValue(DB_VERSION_VALUE, Long.parseLong("177395"));
				commitOnFirebird();
				
				trySuccessful = true;
			}finally{
				if (!trySuccessful){
					mSQLExecutor.rollback();
				}
				commitOnFirebird();
				// Release matches the lease row by owner and by the expiry time returned from
				// obtainDBLease.
				releaseDBLease(UPGRADE_LOCK_VALUE, Integer.toString(this.hashCode()), acquireTime );
				commitOnFirebird();
			}
			success = true;
		}catch(LockException e){
			throw new RuntimeException(e);
		}finally{
			// success is true only when the lease was taken and released without an exception.
			if (success){
				mSQLExecutor.commit();
			}else{
				mSQLExecutor.rollback();
			}
			
			mSQLExecutor.setAutoCommit(oldautocommit);
		}

	}

	
	/**
	 * Expires all cursors for every destination first, ignoring errors, since the cursor tables
	 * may not exist. It then runs every drop statement and commits.
	 */
	public void dropDBMS() {
		List drop_tables = mSQLGenerator.getDropAllTablesDDL();
		try {
			try {
				expireAllCursors("ANY");
			} catch (Exception ignore) {
				// ignore. We expect the table not to exist when we drop the database.
			}
			mSQLExecutor.executeDDL(drop_tables, true);
		} finally {
			mSQLExecutor.commit();
		}
	}
	
	public void expireAllCursors(String dest) {
		// expire cursors up to a year in the future
		long now = System.currentTimeMillis();
		// One year is 31,536,000,000 ms, so every cursor expiring within the next year is closed.
		long yearmili = 1000L * 60L * 60L * 24L * 365L;
		expireCursor(new Date(now + yearmili), dest != null ? dest : "ANY");
	}

	public boolean close(boolean requestEmbeddedShutdown) {
		return mSQLExecutor.close(requestEmbeddedShutdown);
	}


	public int getDBMSType() {
		return mSQLGenerator.getDbmsType();
	}

	/**
	 * Takes the destination from the first data property found in the criterion.
	 */
	public String getDestination(Criterion c, boolean isMessageCrit) 
	{
		return getMessageKey(c, isMessageCrit).getDestination();
	}
	public String getRecordType(Criterion c, boolean isMessageCrit) 
	{
		return getMessageKey(c, isMessageCrit).getRecordType();

	}

	/**
	 * A mutable counter stored in maps while property numbers are assigned, so a value can be
	 * raised without replacing the map entry.
	 */
	class UpdatableInteger
	{
		long mValue;

		UpdatableInteger(long value)
		{
		    mValue = value;
		}

		long getValue()
		{
		    return mValue;
		}

		void setValue(long v)
		{
		    mValue = v;
		}
	}


	/**
	 * Searches AND and OR trees depth-first, left side first, and returns the first property name
	 * found. A leaf criterion's data property name is parsed into a PropertyName.
	 */
	public static PropertyName getMessageKey(Criterion c, boolean isMessageCrit) {
		if ((c instanceof ANDCriterion) || (c instanceof ORCriterion)) { // composite key
			// search the left side first, then the right side
			PropertyName ret = getMessageKey(((Criterion)c.getLeft()), isMessageCrit);
			if (ret == null) ret = getMessageKey(((Criterion)c.getRight()), isMessageCrit);
			return ret;
		}
		else {
			// now, get the dataProperty key
			DataProperty dp = MsgLogSQLGenerator.getDataProperty(c);
			return PropertyDefImpl.parsePropertyName(dp.getPropertyName(), isMessageCrit);
		}
	}

    /**
     * Synchronized on this instance. It makes three attempts with a random pause of up to 5
     * seconds after each failure, the last included, and then throws.
     */
    public synchronized long fetchOrCreatePropertyNumbersWithRetry(String dest, HashMap props) {
	int numRetries = 3;
        for (int i = numRetries; i > 0; i--) {
            try {
                long updateTime = fetchOrCreatePropertyNumbers(dest, props);
                return updateTime;
            } catch (Exception e) {
                long waitTime = (long) (5000.0 * Math.random());
                sLogger.info("unable to load property numbers from db.  "
                                + "This operation will be retried in " + waitTime
                                + "ms  and may be the result of multiple agents accessing the same logging database.  "
                                + "The reason for retry was: " + StackTrace.getStackTrace(e));
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException ie) {}
            }
       }
       throw new RuntimeException("failed to load property numbers after " + numRetries
                       + " attempts.  See previous log messages for details.  This operation will be retried the next time "
                       + "the message log is accessed, and may resolve itself.");
    }



	/**
	 * Attaches database property numbers to the definitions in propdef and assigns new ones to
	 * definitions still without. The guid counter row is updated only if no other writer moved it.
	 * Definitions stored in metadata, exchange or aggregate form get only a guid key; others also
	 * get the next message number and type number. If new rows were inserted, the update time is
	 * stored; otherwise the stored one is returned.
	 */
	private long fetchOrCreatePropertyNumbers(String dest_name, HashMap propdef) {
		long updateTime = 0;
		List needInsert = new ArrayList();
		long maxpropguid=-1;
		boolean oldautocommit = false;
		boolean changed = false;
		long origGuidValue;
		QueryResult qr = null;
		try {
			// Autocommit is turned off so the counter update and the inserts commit together; the
			// old setting is restored in finally.
			oldautocommit = mSQLExecutor.setAutoCommit(false);
			HashMap m = fetchMaxPropertyNumbers(dest_name);

			maxpropguid = fetchMaxPropertyGUID(dest_name);
			// A destination with no counter row is seeded at 100 before any key is handed out.
			if (maxpropguid == -1) { // seed the guid
				updateMaxPropertyGUID(dest_name, 100L);
				maxpropguid = 100L;
			}
			// The starting value is kept for the compare-and-set before the inserts.
			origGuidValue = maxpropguid;
			
						
			String sql = mSQLGenerator.generateGetPropertyNumbers(dest_name);
			qr = mSQLExecutor.runSelect(sql);
			while (qr.next()) {
				long ikey = qr.getLong("guid");
				long tpn = qr.getLong("type_number");
				long mpn = qr.getLong("prop_number");
				String destination = qr.getString("destination_name");
				String recordtype = qr.getString("recordtype");
				String type = qr.getString("prop_type");
				String name = qr.getString("name");
				String ep = qr.getString("endpoint");
				String op = qr.getString("operation");
				String ph = qr.getString("phase");

				// Definitions are matched by destination, record type, name, endpoint, operation
				// and phase.
				String key = PropertyManager.getPropKey(destination, recordtype, name, ep, op, ph);
				List propList = (List)propdef.get(key);
				PropertyDefImpl pdi = null;
				if (propList != null) {
					// find one that has the right storage type
					Iterator i = propList.iterator();
					while (i.hasNext()) {
						PropertyDefImpl tmp = (PropertyDefImpl)i.next();
						// Several definitions can share a key; the database row belongs to the one
						// with the same storage type.
						if (tmp.getStorageType().equals(type)) {
							pdi = tmp;
							break;
						}
					}
					// No definition with this storage type exists yet, so one is created from the
					// database row and added to the map.
					if (pdi == null) {
						pdi = new PropertyDefImpl(destination, recordtype, name, type, ep, op, ph);
						PropertyManager.addProperty(propdef, pdi);
					}
				}
				else {
					// first time this property is seen
					pdi = new PropertyDefImpl(destination, recordtype, name, type, ep, op, ph);
					propList = new ArrayList(1);
					PropertyManager.addProperty(propdef, pdi);
				}
				Assert.check(pdi.getStorageType().equals(type), "wrong storage type in created property");
				// populate existing property
				pdi.setKey(ikey);
				pdi.setTypePropertyNumber(tpn);
				pdi.setMessagePropertyNumber(mpn);

			}
			mSQLExecutor.releaseQueryResult(qr);
			qr = null;
			Iterator j = propdef.values().iterator();
			while (j.hasNext()) {
				String key=null;
				List propList = (List)j.next();
				PropertyDefImpl pdi = null;
				Iterator i = propList.iterator();
				while (i.hasNext()) {
					pdi = (PropertyDefImpl)i.next();
					// Only definitions still without numbers after the database rows were applied
					// are new.
					if (!pdi.getHavePropertyNumbers()) {
						// Numbers are counted per location key, which collapses to the destination
						// alone when any part is a wildcard.
						key = getPropNumberKey(
							pdi.getDestination(null),
							pdi.getRecordType(null),
							pdi.getMsgEndpoint(null),
							pdi.getMsgOperation(null),
							pdi.getMsgPhase(null)
						);
						if (pdi.getIsBuiltIn()) {
							// built-in properties get no numbers and are not inserted
						}
						else { // not built-in.
							// A definition whose operation name is longer than the computed
							// maximum length is dropped from the map and never stored.
							if (pdi.getMsgOperation(null).length() > pdi.calcMaxLength()) {
								i.remove();
							}
							else {
								if (pdi.isPropertyInMetadataTable() || pdi.isPropertyInExchangeTable() || pdi.isAggregate()) { // assign a unique ID for the property and don't set any property numbers
									pdi.setMessagePropertyNumber(-1);
									pdi.setTypePropertyNumber(-1);
									pdi.setKey(++maxpropguid);			
								}
								else {						
									// get existing numbers
									UpdatableInteger pn = getOrCreateUpdatableInteger(m, key);
									// For example, if the location's highest message number is 5
									// and its highest "string" type number is 2, a new string
									// property gets 6 and 3, and the next one 7 and 4.
									UpdatableInteger tn = getOrCreateUpdatableInteger(m, key + pdi.getStorageType());
									pdi.setKey(++maxpropguid);
									
									
									long value = pn.getValue() + 1;
									pn.setValue(value);
									pdi.setMessagePropertyNumber(value);
									value = tn.getValue() + 1;
									pdi.setTypePropertyNumber(value);
									tn.setValue(value);
									
								}
								// Every numbered definition, guid-only ones included, is inserted
								// as a new row.
								needInsert.add(pdi);
							}
						}

						
					}
				}
			}

			
			
			// update the last known property def max for the destination
			List lsql = mSQLGenerator.generatePropertyDefInserts(needInsert);
			if ((lsql != null) && (lsql.size() > 0)) {
				changed = true;
			}
			// The counter is moved from its starting value to the highest key handed out only if
			// it still holds that starting value. A zero-row update means another writer got there
			// first, so the exception makes the retry wrapper start over before anything is
			// inserted.
			if (!setMaxPropertyGUIDifBeforeUnchanged(dest_name, maxpropguid, origGuidValue)) {
				throw new RuntimeException("concurrent update to dest... will retry");
			}
			// do the inserts
			mSQLExecutor.executeNonQuery(lsql, false);

			mSQLExecutor.commit();	
			
			if (changed) {
				// update time stamp for the whole set of properties.
				removeMetaValue(PROP_UPDATE_TIME);
				updateTime = System.currentTimeMillis();
				insertMetadataValue(PROP_UPDATE_TIME, updateTime);
				mSQLExecutor.commit();
			}
			else { // change was made sometime in the past
				// No rows were inserted, so the update time already stored is returned, or -1 if
				// none was ever written.
				updateTime = checkForMetadataValue(PROP_UPDATE_TIME, -1);						
			}
		}
		catch (RuntimeException e) {
			Iterator i = propdef.values().iterator();
			while (i.hasNext()) {
				List propList = (List)i.next();
				Iterator j = propList.iterator();
				while (j.hasNext()) {
					PropertyDefImpl pdi = (PropertyDefImpl)j.next();
					
					// Every definition is marked with -100 so that no partly assigned numbers stay
					// on them after the rollback.
					pdi.setKey(-100);
					pdi.setMessagePropertyNumber(-100);
					pdi.setTypePropertyNumber(-100);
				}
			}
			mSQLExecutor.rollback();
			throw e;
		}
		finally {
			if (qr != null)
				mSQLExecutor.releaseQueryResult(qr);
			commitOnFirebird();
			// The caller's autocommit setting is restored on every path.
			mSQLExecutor.setAutoCommit(oldautocommit);
		}
		return updateTime;

	}
	
	/**
	 * For example, orig 150 and new 162 update the row only if it still holds 150. It returns
	 * false when another agent has already moved it, say to 155. More than one row updated throws.
	 */
	private boolean setMaxPropertyGUIDifBeforeUnchanged(String dest_name, long newValue, long origGuidValue) {	
		SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
		u.addColumn("guid", "long");
		u.addValue("guid", new Long(newValue));
		u.setTable("AmbPt_prop_guid");
		SQLGeneratorExpr destQual = SQLGeneratorUtils.genQual(null, "destination_name", dest_name, "=", "destination_name", useDelimitedIDs);
		SQLGeneratorExpr origValueQual = SQLGeneratorUtils.genQual(null, "guid", new Long(origGuidValue), "=", "guidorig", useDelimitedIDs);
		u.setWhere(new SQLGeneratorOP(destQual, "AND", origValueQual));
		int rows = mSQLExecutor.executeUpdate(u.toSQL(mSQLGenerator.getDbmsType(), false));
		if (rows == 1) {
			return true;
		}
		if (rows == 0) {
			return false;
		}
		throw new RuntimeException("more than one row updated... should be 0 or 1");
	}
	
	private UpdatableInteger getOrCreateUpdatableInteger(HashMap numbers, String key) {
		UpdatableInteger i = (UpdatableInteger)numbers.get(key);
		if (i == null) {
			i = new UpdatableInteger(0);
			numbers.put(key, i);
		}
		return i;
	}

	
	/**
	 * Reads the counter row for the destination, or -1 when there is no row.
	 */
	private long fetchMaxPropertyGUID(String dest_name) {
		QueryResult qr = null;
		long value = -1;		

		ArrayList s = new ArrayList();
		ArrayList f = new ArrayList();
		f.add(new SQLGeneratorFromEntry("AmbPt_prop_guid", "c"));
		s.add(new SQLGeneratorColumn("guid","c"));
		s.add(new SQLGeneratorColumn("destination_name","c"));
		SQLGeneratorPred where = SQLGeneratorUtils.genQual("c", "destination_name", dest_name, "=", "destination_name", useDelimitedIDs);
		try {
			qr = mSQLExecutor.runSelect(new SQLGeneratorSelectStmt(s, f, where,null,null,null).toSQL(mSQLGenerator.getDbmsType(), false));
			
			if (qr.next()) {
				value = qr.getLong("guid");
				
			}
			else {
				mSQLExecutor.releaseQueryResult(qr);
			}
			
			return value;
		}
		finally {
			if (qr != null) qr.release();
			commitOnFirebird();
		}
	}

	/**
	 * Sets the counter to value, inserting the row when no row was updated.
	 */
	private void updateMaxPropertyGUID(String dest_name, long value) {
		SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
		u.addColumn("guid", "long");
		u.addValue("guid", new Long(value));
		u.setTable("AmbPt_prop_guid");
		u.setWhere(SQLGeneratorUtils.genQual(null, "destination_name", dest_name, "=", "destination_name", useDelimitedIDs));
		int rows = mSQLExecutor.executeUpdate(u.toSQL(mSQLGenerator.getDbmsType(), false));
		if (rows == 0) {
			SQLGeneratorInsertValuesStmt iv = new SQLGeneratorInsertValuesStmt();
			iv.addValue("guid", new Long(value), "long");
			iv.addValue("destination_name", dest_name, "text");
			iv.setTable("AmbPt_prop_guid");
			mSQLExecutor.executeNonQuery(iv.toSQL(mSQLGenerator.getDbmsType()));
		}
	}
	
	/**
	 * Adds increment to the named counter and returns the new value, read back after the update.
	 * With no row yet, it inserts initialValue and returns that. A failed insert, such as another
	 * writer inserting first, is rolled back after a random pause of up to 2 seconds and retried.
	 * After two passes it throws.
	 */
	private long incrementGUID(String dest_name, long increment, long initialValue) {
		int count=0;
		boolean retry = true;
		long ret = -1;
		while (retry) {
			commitOnFirebird();

			if (++count > 2) {
				throw new RuntimeException("unable to get ID for log destination");				
			}
			
			SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
			u.addColumn("guid", "long");
			String colExpr = "guid";
			if (useDelimitedIDs) {
				colExpr = "\"guid\"";
			}
			// The new value is computed in SQL as guid plus increment, so concurrent callers each
			// add their own increment.
			SQLGeneratorExpr e = new SQLGeneratorPred(colExpr, "+", new Long(increment), null, true);
			u.addValue("guid", e);
			u.setTable("AmbPt_prop_guid");
			u.setWhere(SQLGeneratorUtils.genQual(null, "destination_name", dest_name, "=", "destination_name", useDelimitedIDs));
			int rows = mSQLExecutor.executeUpdate(u.toSQL(mSQLGenerator.getDbmsType(), false));
			// Zero rows means the counter has never been used for this name.
			if (rows == 0) {
				SQLGeneratorInsertValuesStmt iv = new SQLGeneratorInsertValuesStmt();
				iv.addValue("guid", new Long(initialValue), "long");
				iv.addValue("destination_name", dest_name, "text");
				iv.setTable("AmbPt_prop_guid");
				try {
					mSQLExecutor.executeNonQuery(iv.toSQL(mSQLGenerator.getDbmsType()));
					ret = initialValue;
				}
				catch (DataStoreException d) {
					// insert failed; wait, roll back and retry.
					retry = true;
					try {
						Thread.sleep((long)(2000 * Math.random()));
					}
					catch (InterruptedException e1) {}
					rollback();
					continue;
				}
				retry = false;
			}
			else {
				// The value is read back rather than computed, since the SQL did the addition.
				ret = fetchMaxPropertyGUID(dest_name);
				retry = false;
			}
		}
		return ret;
	}



	/**
	 * Returns, per location key, the highest message property number, and per location key plus
	 * storage type, the highest type number. For example, rows (string, 3, 1) and (long, 5, 2)
	 * under key K give K to 5, K+"string" to 1 and K+"long" to 2. "ANY" reads every destination.
	 */
	private HashMap fetchMaxPropertyNumbers(String dest_name) {
		HashMap ret = new HashMap();
		List f = new ArrayList();
		List s = new ArrayList();
		SQLGeneratorColumn dest = new SQLGeneratorColumn("destination_name", "p");
		SQLGeneratorColumn rec = new SQLGeneratorColumn("recordtype", "p");
		SQLGeneratorColumn ep = new SQLGeneratorColumn("endpoint", "p");
		SQLGeneratorColumn op = new SQLGeneratorColumn("operation", "p");
		SQLGeneratorColumn ph = new SQLGeneratorColumn("phase", "p");
		SQLGeneratorColumn type = new SQLGeneratorColumn("prop_type", "p");
		SQLGeneratorColumn msgno = new SQLGeneratorColumn("prop_number", "p");
		SQLGeneratorColumn typeno = new SQLGeneratorColumn("type_number", "p");
		s.add(dest);
		s.add(rec);
		s.add(ep);
		s.add(op);
		s.add(ph);
		s.add(type);
		s.add(msgno);
		s.add(typeno);
		f.add(new SQLGeneratorFromEntry("AmbPt_prop_defs", "p"));
		QueryResult qr = null;
		SQLGeneratorPred where = null;
		if (!"ANY".equals(dest_name)) where = SQLGeneratorUtils.genQual("p", "destination_name", dest_name, "=", "destination_name", useDelimitedIDs);		
		try {
			qr = mSQLExecutor.runSelect(new SQLGeneratorSelectStmt(s, f, where,null,null,null).toSQL(mSQLGenerator.getDbmsType(), false));

			while (qr.next()) {
				String sdest = qr.getString(1);
				String srec = qr.getString(2);
				String sep = qr.getString(3);
				String sop = qr.getString(4);
				String sph = qr.getString(5);
				String stype = qr.getString(6);
				String key = getPropNumberKey(sdest, srec, sep, sop, sph); 
				long pno = qr.getLong(7);
				long tno = qr.getLong(8);
				UpdatableInteger i = getOrCreateUpdatableInteger(ret, key);
				// Keeps the maximum, since rows arrive in no particular order.
				if (i.getValue() < pno) {
					i.setValue(pno);
				}
				i = getOrCreateUpdatableInteger(ret, key + stype);
				if (i.getValue() < tno) {
					i.setValue(tno);
				}
			}
		}
		finally {
			mSQLExecutor.releaseQueryResult(qr);
		}
		return ret;
	}

	/**
	 * Any wildcard part collapses the key to the destination alone. Otherwise the parts are joined
	 * without separators, e.g. "d", "message", "ep", "op" and "request" give
	 * "dmessageepoprequest".
	 */
	private String getPropNumberKey(String sdest, String srec,
								 String sep, String sop, String sph) {
		if (srec.equals("*") || sep.equals("*") || sop.equals("*") || sph.equals("*")) {
			return sdest;
		}
		return sdest + srec + sep + sop + sph;
	}


	/**
	 * Batched statements are flushed before the commit so they are part of it.
	 */
	public void commit() {
		mSQLExecutor.finishExecutionOfBatchedQueries();
		mSQLExecutor.commit();
	}

   /**
    * Turns autocommit off, so work stays open until commit or rollback.
    */
   public void startTran() {
      mSQLExecutor.setAutoCommit(false);
   }

   public void rollback() {
		mSQLExecutor.rollback();
   }

	/**
	 * Refreshes statistics for the message, exchange, string, numeric and fingerprint tables,
	 * using the current fragment's table names when partitions exist. DBMS type 904 is skipped
	 * with a message. Statements run with autocommit on after a commit, and any failure is logged
	 * and returns false. The autocommit setting is restored in finally.
	 */
	public boolean gatherStatistics() {
		if (getDBMSType() == 904) {
			sLogger.info(Package.messages.getFormatted("no-db2-autostatistics"));
			return false;
		}
		SQLGeneratorUpdateStats us = new SQLGeneratorUpdateStats();
		String schema = getSchema();
		String mmtable = "AmbPt_messages";
		String etable = "AmbPt_exchange";
		String stable = "AmbPt_string_properties";
		String ntable = "AmbPt_numeric_properties";
		String msgtable = "AmbPt_messages";
		String fptable = "AmbPt_fingerprint";

		// resolve tableset.
		if (mCurrentTable != null) {
			// The fragment turns each base table name into the name of its own data table.
			mmtable = mCurrentTable.getDataTableName(mmtable);
			etable = mCurrentTable.getDataTableName(etable);
			stable = mCurrentTable.getDataTableName(stable);
			ntable = mCurrentTable.getDataTableName(ntable);
			msgtable = mCurrentTable.getDataTableName(msgtable);
			fptable = mCurrentTable.getDataTableName(fptable);
		}

		us.addTable(schema, mmtable);
		us.addTable(schema, etable);
		us.addTable(schema, stable);
		us.addTable(schema, ntable);
		us.addTable(schema, fptable);
		List sql = us.toSQL(getDBMSType());
		boolean currentAutocommit = mSQLExecutor.getAutoCommit();
		try {
			// Open work is committed before autocommit is switched on.
			mSQLExecutor.commit();
			mSQLExecutor.setAutoCommit(true);
			Iterator i = sql.iterator();
			while (i.hasNext()) {
				String s = (String)i.next();
				mSQLExecutor.executeAutocommitCommand(s);
			}
		}
		catch (Exception e) {
			sLogger.info("unable to auto-update statistics: " + getFullExceptionStackTrace(e));
			return false;
		}
		finally {
			mSQLExecutor.setAutoCommit(currentAutocommit);
		}
		return true;
	}

	public String getSchema() {
		return mSchema;
	}

	

	/**
	 * Returns the single aggregate value over AmbPt_log_metadata.time, read as an int.
	 */
	public long getNumMessages() {
		List s = new ArrayList();
		List f = new ArrayList();
		s.add(new SQLGeneratorAggColumn(1, "time", "c"));
		f.add(new SQLGeneratorFromEntry("AmbPt_log_metadata", "c"));
		QueryResult qr = null;
		try {
			qr = mSQLExecutor.runSelect(new SQLGeneratorSelectStmt(s, f, null, null, null,null).toSQL(getDBMSType(), false));
			qr.next();
			return qr.getInt(1);
		}
		finally {
			if (qr != null) mSQLExecutor.releaseQueryResult(qr);
		}
	}



	public static QName parseQName(String dest) {
		return LogDestUtil.parseQname(dest);
	}



    /**
     * The reason is wrapped in a new Throwable carrying the given text.
     */
    public static synchronized void setLoggingDisabledMsg(String string, Throwable th) {
        mLoggingDisabledReason = new Throwable(string, th);
    }
    public static synchronized Throwable getLoggingDisabledMsg() {
        return mLoggingDisabledReason;
    }


	/**
	 * Turns the stored reason into text, or an empty string when none is stored.
	 */
	public static String getLastDatabaseError() {
		Throwable t = getLoggingDisabledMsg();
		return getFullExceptionStackTrace(t);
	}

	/**
	 * Joins the messages along the cause chain, one per line, stopping at null or at a throwable
	 * that is its own cause. Only messages are included, not stack frames.
	 */
	public static String getFullExceptionStackTrace(Throwable t) {
		StringBuffer b = new StringBuffer();
		while (t != null) {
			b.append(t.getLocalizedMessage()).append('\n');
			if (t != t.getCause()) {
				t = t.getCause();
			}
			else {
				t = null;
			}
		}
		return b.toString();
	}

	public static String generateLoggingDisabledMessage() {
		return Package.messages.getFormatted("logging-disabled", getLastDatabaseError());
	}

    /**
     * A null reader sends the lookup straight to the database.
     */
    public String fetchMessage(String logaddr, long time)
    {
	   return fetchMessage((SequentialLogBundleReader)null, logaddr, time, true);
    }

	/**
	 * Opens a fresh reader on the bundle for this one lookup and always closes it. An IOException
	 * from close becomes a RuntimeException.
	 */
	public String fetchMessage(SequentialLogBundle lb, String logaddr, long time, boolean useBundle) {
		SequentialLogBundleReader reader = null;
		try {
			reader = lb.openNewReader();
			return fetchMessage(reader, logaddr, time, useBundle);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					throw new RuntimeException(ObjectUtil.getMessageWithCause(e));
				}
			}
		}
	}

    /**
     *  fetches a logaddress from the messagelog
     *
     *  This method can take one of two forms for the logaddress value -- either a destination name:uid tuple,
     *  or a destinationid:uid tuple (the destination name:uid tuple is used in select statements that return
     *  MessageLog format records).  The destinationId:uid tuple is used in other select statements.
     *  The time parameter is used to determine which tables to look at.
     *
     * @param logaddr: (string) the logaddress of the message whose payload we want
     *
     * @param time: (long) timestamp of message -- used to determine which table to look for the data in
     *
     * @return message payload as a string, or null if no logaddress is given.
     */

    public String fetchMessage(SequentialLogBundleReader lbr, String logaddr, long time, boolean useBundle)
    {
        // Null or empty addresses return null before any parsing.
        if(logaddr == null || logaddr.length() == 0)
        {
            return null;
        }

        /*
         *  if destination name form is given, convert to numerical (dest id) form.
         */
        String lookupLogaddr = logaddr;
        // An address in destination-name form is rebuilt as "<destId>:<localId>". An address whose
        // parsed dest id is not positive throws.
        if(!isDestIdLogAddress(lookupLogaddr))
        {
            ParsedLogAddress pla = ParsedLogAddress.parseLogAddress(logaddr);
            if(pla.getDestId() > 0)
            {
                 lookupLogaddr = pla.getDestId() + ":" + pla.getLocalId();
            }else{
                //  log address is invalid
                throw new RuntimeException("log address is invalid: " + logaddr);

            }
        }

        /*
         *  now we know lookupLogAddr is using dest id form
         */
        LogEntry le = null;
        // The bundle file is tried only when a reader is given and useBundle is set; the lookup
        // uses the log id part of the address.
        if( (lbr != null) && useBundle)
        {
        	// FIXME need to check if this logid should be in this dest's file
        	lookupLogaddr = LogDestUtil.LogaddrGetLogId(lookupLogaddr);
        	le = lbr.getLogEntry(lookupLogaddr);
        }
        byte[] data = null;

        // A read error from the bundle is logged and treated like a missing entry, so the database
        // is tried next.
        if(le != null)
    	{
    		try {
    			data = le.getData();
    		} catch (IOException e) {
    			sLogger.fine("error fetching message from bundle: " + StackTrace.getStackTrace(e));
    			data = null;
    		}
    	}

        if(data != null)
        {
        	if(sLogger.isLoggable(java.util.logging.Level.FINEST))
        	{
        		sLogger.fine("message " + logaddr + " retrieved from file");
        	}
        	// The bytes are decoded with the platform default charset.
        	return new String(data);
        }else{
        	if(sLogger.isLoggable(java.util.logging.Level.FINEST))
        	{
        		sLogger.fine("message " + logaddr + " retrieved from database");
        	}
            // The original address is passed on, and fetchMessageFromDB converts it again.
            return fetchMessageFromDB(logaddr, time);
        }
    }



	private boolean isQnameLogaddress(String logaddr) {
		return logaddr.indexOf(SQLGeneratorUtils.LOG_DEST_PREFIX) != -1;
	}


    /**
     *  retrieves message payload for a given logaddress from the database
     * @param logaddr
     * @param time
     * @return message payload, or null if not found
     */

    public String fetchMessageFromDB(String logaddr, long time)
    {
        // Converts the address to dest-id form like fetchMessage. Without partitions it asks the
        // generator directly. With partitions it tries each fragment of that destination covering
        // time ±1 ms and returns the first message found, or null.
        if(logaddr == null || logaddr.length() == 0)
        {
            return null;
        }
        /*
         *  if destination name form is given, convert to numerical (dest id) form.
         */
        String lookupLogaddr = logaddr;
        if(!isDestIdLogAddress(lookupLogaddr))
        {
            ParsedLogAddress pla = ParsedLogAddress.parseLogAddress(logaddr);
            if(pla.getDestId() > 0)
            {
                 lookupLogaddr = pla.getDestId() + ":" + pla.getLocalId();
            }else{
                //  log address is invalid
                throw new RuntimeException("log address is invalid: " + logaddr);

            }
        }

        if(mCurrentTable == null)
        {
            return mSQLGenerator.fetchMessageFromDB(lookupLogaddr, time, mSQLExecutor);
        }
        /*
         *  get the dest_id, by parsing the lookupLogAddr (we know we are using the destid:uid format)
         */
        int sep = lookupLogaddr.indexOf(':');
        // The dest id is the text before the first ':' of the converted address.
        long dest_id = Long.parseLong(lookupLogaddr.substring(0,sep));
        List tables = TableSetFragment.getTablesMatchingTimeRangeSingleAgent(this,
                                                                       dest_id,
                                                                       time - 1,
                                                                       time + 1);
        Iterator i = tables.iterator();
        while(i.hasNext())
        {
            TableSetFragment tableToCheck = (TableSetFragment) i.next();
            mCurrentTable.setQueryFragment(tableToCheck);
            // Each try points the current table at one fragment before the generator reads the
            // message.
            String msg = mSQLGenerator.fetchMessageFromDB(lookupLogaddr, time, mSQLExecutor);
            if (msg != null)
            {
                return msg;
            }
        }

        return null;

    }

	/**
	 * just for unit tests -- sets it so the next time a db function is called
	 * it will be given a broken connection
	 * @param b
	 */
	public void setTestBadDBConnection(boolean b)
	{
		mTestBadDB = b;
	}

	/**
	 * Removes only summaries older than begin; the end bound is only used in the log text.
	 */
	public void cleanSummary(String dest,
	                          String rt,
	                          String name, long begin, long end) {
		cleanSummary(dest, rt, name, begin, end,false);

	}

	/**
	 * With wildcards, begin 0 and end 0, the clause becomes time < 0 OR time > 0, which deletes
	 * every row of the destination except those with time exactly 0.
	 */
	public void removeAllSummaryData(String destName) {
		cleanSummary(destName, "*", "*", 0, 0, true);
	}

	/**
	 * remove elements from the summaries table
	 * @param dest
	 * @param name
	 * @param rt
	 * @param begin
	 * @param end
	 */
	public void cleanSummary(String dest,
	                          String rt,
	                          String name, long begin, long end, boolean removeDataAfterEnd) {
		// Qualifiers are ANDed, and destination, record type and name are skipped when they are
		// wildcards. For example, "d", "*", "lat", 1000 and 5000 with removal after end give
		// destination_name = 'd' AND name = 'lat' AND (time < 1000 OR time > 5000).
		SQLGeneratorFromEntry summary = new SQLGeneratorFromEntry(
		                                                           "AmbPt_summaries",
		                                                           null);
		SQLGeneratorExpr timequal = SQLGeneratorUtils.genQual(null,
		                                                       "time",
		                                                       new Long(begin),
		                                                       "<",
		                                                       "time", useDelimitedIDs);
		if(removeDataAfterEnd)
        {
            timequal = new SQLGeneratorOP(timequal, "OR",
                SQLGeneratorUtils.genQual(null,
                        "time",
                        new Long(end),
                        ">",
                        "time", useDelimitedIDs));
        }
		timequal.setFlat(false);
		ArrayList where = new ArrayList();
		if (!"ANY".equals(dest)) {
			where.add(SQLGeneratorUtils.genQual(null,
			                                     "destination_name",
			                                     dest,
			                                     "=",
			                                     "destination_name", useDelimitedIDs));
		}
		if (!PropertyDefImpl.isWildcard(rt)) {
			where.add(SQLGeneratorUtils.genQual(null,
			                                     "recordtype",
			                                     rt,
			                                     "=",
			                                     "recordtype", useDelimitedIDs));
		}
		if (!PropertyDefImpl.isWildcard(name)) {
			where.add(SQLGeneratorUtils.genQual(null, "name",
			                                     name,
			                                     "=",
			                                     "name", useDelimitedIDs));
		}
		where.add(timequal);
		SQLGeneratorExpr whereexpr = SQLGeneratorUtils.exprListToOpExpr(
		                                                                 where,
		                                                                 "AND",
		                                                                 true);

		SQLGeneratorDeleteStmt d = new SQLGeneratorDeleteStmt(summary,
		                                                       whereexpr);

		String sql = d.toSQL(mSQLGenerator.getDbmsType());

		
		// Nothing is committed here; the caller decides when.
		mSQLExecutor.executeNonQuery(sql);

        if(sLogger.isLoggable(java.util.logging.Level.FINEST))
        {
            sLogger.fine("clean summary sql: " + sql);
            sLogger.fine("cleaned summary records for "+new PropertyName(dest,rt,name) +
                "before " + new Date(begin)+ " and after "+ new Date(end));
        }


	}



	/**
	 * insures no summaries for given destination and property definitions exist
	 * before a certain time
	 * @param destStr
	 * @param time
	 */
	public void cleanSummaries(String destStr, long time) {
		// For each aggregate property of the destination, deletes summaries older than time minus
		// that property's retention interval. For example, time 10,000,000 and retention 3,600,000
		// delete rows before 6,400,000. Nothing happens when no manager is found.
		PropertyManager pm = getProperties(destStr);
		if (getProperties(destStr) != null) {
			pm.loadPropertyNumbers(this);
			List props = pm.findPropertyDefintions(new PropertyName(destStr, "*", null));
			long end = time;
			Iterator i = props.iterator();
			while (i.hasNext()) {
				PropertyDefImpl pi = (PropertyDefImpl) i.next();
				if (!pi.isAggregate())
					continue;
				long start = end - pi.getAggregateRetentionInterval();
				this.cleanSummary(pi.getDestination(null), pi.getRecordType(null),
				                  pi.getName(), start, end);
			}
		}
	}


	public long getOldestMsgTSInDBUsingDestName(String dest)
	{
		List l = new ArrayList();
		l.add(dest);
		return getOldestMsgTSInDBUsingDestName(l);
	}

	/**
	 * Reads the single aggregate value over the time column for the listed dest ids. The result of
	 * next() is not checked before the value is read.
	 */
	public long getOldestMsgTSInDBFromDestId(List destIdList) {
		List select = new ArrayList();
		List from = new ArrayList();
		SQLGeneratorExpr where = null;
		where = new SQLGeneratorInValuesPred(
		                                      new SQLGeneratorColumn("dest_id",
		                                                              "oldest"),
		                                      destIdList, false);

		from.add(new SQLGeneratorFromEntry("AmbPt_log_metadata",
		                                    "oldest"));
		select.add(new SQLGeneratorAggColumn(3, "time",
		                                      "oldest"));
		String sql = new SQLGeneratorSelectStmt(select, from, where, null,
		                                         null, null).toSQL(getDBMSType(), false);
		QueryResult qr = null;
		try {
			qr = mSQLExecutor.runSelect(sql);
			qr.next();
			long oldest = (qr.getLong(1));
			if(sLogger.isLoggable(java.util.logging.Level.FINE))
			{
				sLogger.fine("oldest message sql: "+ sql);
				sLogger.fine("oldest message is: "+ oldest + "(" + new Date(oldest)+")");
			}
			return oldest;

		} finally {
			if(qr!=null)mSQLExecutor.releaseQueryResult(qr);
		}
	}


	/**
	 * Finds the oldest message (smallest time) that is in the database currently
	 * loaded for the given destination.  If the destination is ANY, the minimum
	 * time for any destination is returned.  <br/>
	 *
	 * Note that we use the MetaData table to determine the min time.
	 * @return the oldest message time
	 */
	public long getOldestMsgTSInDBUsingDestName(List destlist) {
		List select = new ArrayList();
		List from = new ArrayList();
		SQLGeneratorExpr where = null;
		// A single "ANY" removes the filter, a single name uses equality, and several names use an
		// IN list.
		if (destlist.size()==1) {
			String dest = (String)destlist.get(0);
			if (!"ANY".equals(dest)) {
				where = SQLGeneratorUtils.genQual("oldest", "destination_name",
				                                   dest, "=","destination_name", useDelimitedIDs);
			}
		} else {

			where = new SQLGeneratorInValuesPred(
			                                      new SQLGeneratorColumn("destination_name",
			                                                              "oldest"),
			                                      destlist, true);
		}

		from.add(
		          new SQLGeneratorFromEntry("AmbPt_log_metadata", "oldest"));
		select.add(new SQLGeneratorAggColumn(3, "time",
		                                      "oldest"));
		String sql = new SQLGeneratorSelectStmt(select, from, where, null,
		                                         null, null).toSQL(getDBMSType(), false);
		QueryResult qr = null;
		try {
			qr = mSQLExecutor.runSelect(sql);
			qr.next();
			long oldest = (qr.getLong(1));
			if(sLogger.isLoggable(java.util.logging.Level.FINE))
			{
				sLogger.fine("oldest message sql: "+ sql);
				sLogger.fine("oldest message is: "+ oldest + "(" + new Date(oldest)+")");
			}
			return oldest;

		} finally {
			if(qr!=null)
				mSQLExecutor.releaseQueryResult(qr);
		}
	}

	/**
	 * Limits the start time so that it lies at most interval after
	 * oldestInDB.
	 *
	 * @param start
	 *            Start time for the removal
	 * @param oldestInDB
	 *            The oldest message time in the DB
	 * @param interval
	 *            The maximum interval to clean
	 *
	 * @return the possibly limited start time
	 */
	public static long calcMaxCleanInterval(long start, long oldestInDB, long interval) {
		// For example, start 10,000, oldest 1000 and interval 5000 give 9000 > 5000, so start
		// becomes 6000. A start within the interval is returned unchanged.
		if (start-oldestInDB>interval) {
			start = oldestInDB + interval;
		}
		return start;
	}

	/**
	 * removes all records related to a certain dest from the propdef, propguid
	 * and bundleinformation database tables
	 * @param dest_id
	 */
	private void cleanPropDefsAndBundleInfo(long dest_id) {
		// Removes the destination's bundle-info row by id. The property definitions and counter
		// rows of its name are removed only when at most one mapping for that name remains, namely
		// the one being removed. An id with no known name is skipped with a log line.
		String destination_name = getDestinationFromDestId(dest_id);
		if (destination_name == null) {
			sLogger.fine("could not find destination name for destination id " +
			          dest_id + " cleanup of propdefs and bundleinfo skipped");
			return;
		}
		List ret = (List) getDestinationMapping(
		                                         destination_name,
		                                         null, true,
		                                         "");

		// With other mappings left, other agents still use the name's property definitions and
		// counter, so only the bundle-info row is removed.
		boolean isLast = (ret == null) || (ret.size() == 1);

		//we will only destroy destination information if there is at most one
		//mapping left for the destination.

		SQLGeneratorPred destWhere = null;

		SQLGeneratorFromEntry propdeftable = new SQLGeneratorFromEntry(
		                                                                "AmbPt_prop_defs",
		                                                                null);
		SQLGeneratorFromEntry propguidtable = new SQLGeneratorFromEntry(
		                                                                 "AmbPt_prop_guid",
		                                                                 null);
		SQLGeneratorFromEntry bundleinfotable = new SQLGeneratorFromEntry(
		                                                                   "AmbPt_indexer_bundle_info",
		                                                                   null);
		List s = new ArrayList();
		if (isLast) {
			if (destination_name != null)
				destWhere = SQLGeneratorUtils.genQual(null, "destination_name",
				                                       destination_name, "=", "destination_name", useDelimitedIDs);
			SQLGeneratorDeleteStmt propdefs = new SQLGeneratorDeleteStmt(
			                                                              propdeftable, destWhere);

			SQLGeneratorDeleteStmt propguids = new SQLGeneratorDeleteStmt(
			                                                               propguidtable, destWhere);

			s.add(propdefs.toSQL(getDBMSType()));
			s.add(propguids.toSQL(getDBMSType()));
		}
		SQLGeneratorPred destIdWhere = SQLGeneratorUtils.genQual(null,
		                                                          "dest_id", new Long(dest_id), "=", "dest_id", useDelimitedIDs);

		SQLGeneratorDeleteStmt bundleinfo = new SQLGeneratorDeleteStmt(
		                                                                bundleinfotable, destIdWhere);

		s.add(bundleinfo.toSQL(getDBMSType()));
		try {
			mSQLExecutor.executeNonQuery(s, false);
		} catch (Exception e) {
			throw new RuntimeException("unable to clean property information from database: " +
			                           e.getLocalizedMessage());
		}
	}


	/**
	 * attempts to find a destination name corresponding to a given
	 * destination id
	 * @param dest_id
	 * @return the destination name, or null
	 */
	private String getDestinationFromDestId(long dest_id) {
		// In test mode the dummy id 200000 maps to the test destination name without a query.
		if (isTest() && (dest_id == 200000)) {
			return getTestDestName();
		}
		return (String) getDestinationMapping(
		                                       new Long(dest_id),
		                                       null, false,
		                                       "");
	}

	public void setTestDestName(String name) {
		mTestDestName = name;
	}

	public String getTestDestName() {
		return mTestDestName;
	}

	/**
	 * hack -- enables code to run certain special actions during unit tests
	 * @return
	 */
	public boolean isTest() {
		return mIsTest;
	}

	/**
	 * sets the value that tells the system it is running in test mode.
	 * enables or disables testing-specific code
	 * @param b
	 */
	public void setIsTest(boolean b) {
		mIsTest = b;
	}


	public SQLGeneratorExpr generateCleanPredicate(String Dest,
	                                                String timeColumnName, long begin,
	                                                long end) {
		// Null or blank destinations give no predicate.
		if ((Dest == null) || (Dest.trim().length() == 0)) {
			return null;
		}

		// Logs only when this logger's own level is exactly FINER; an inherited level does not
		// count.
		if(sLogger.getLevel() ==Level.FINER)
        {
		sLogger.info("starting to clean " +
		             " database for dest " + Dest + " of all message records "  +
				     "before " + new Date(begin)+ " and after "+ new Date(end));
        }

		// The predicate selects rows older than begin, on the column named by the caller; end only
		// appears in the log text.
		SQLGeneratorExpr timerange = SQLGeneratorUtils.genQual(null,
		                                                        timeColumnName,
		                                                        new Long(begin), "<",
		                                                        timeColumnName, useDelimitedIDs);
		timerange.setFlat(false);
		SQLGeneratorExpr subqwhere = null;
		if (!Dest.equals("ANY")) {
			subqwhere = SQLGeneratorUtils.genQual(null,
			                                       "destination_name", Dest, "=", "destination_name", useDelimitedIDs);
			subqwhere = new SQLGeneratorOP(timerange, "AND", subqwhere);
		} else {
			subqwhere = timerange;
		}
		return subqwhere;
	}

	/**
	 * Every recognized phase, and "*", maps to "message". Anything else, null included, throws
	 * RuntimeException.
	 */
	public static String mapPhaseToRecordType(String phase) {
		if ("request".equalsIgnoreCase(phase))
			return "message";
		if ("response".equalsIgnoreCase(phase))
			return "message";
		if ("fault".equalsIgnoreCase(phase))
			return "message";
		if ("*".equals(phase))
			return "message";
		throw new RuntimeException("invalid message phase");
	}


	/**
	 * Strings already in destination form and "*" are returned as they are. Any other endpoint is
	 * rebuilt as "{namespace}name" from LogDestUtil's parts.
	 */
	public static String mapEndpointToDest(String endpoint) {
		if(LogDestUtil.isDestString(endpoint))
		{
			return endpoint;
		}
		if (endpoint.equals("*"))
			return "*";
		String namepart = LogDestUtil.genLogDestName(endpoint);
		String nspart = LogDestUtil.genLogDestNS(endpoint);
		return '{' + nspart + '}' + namepart;
	}


	/**
	 * Searches AND and OR trees left side first and returns the parsed location of the first data
	 * property found, or null.
	 */
	public static String[] getMsgCriteriaParsedName(Criterion c) {

		String ret[] = null;
		// if this is an AND or OR criterion, look recursively until we find a
		// non-null entry
		if (c instanceof ANDCriterion || c instanceof ORCriterion) {
			ret = getMsgCriteriaParsedName((Criterion) c.getLeft());
			if (ret == null)
				ret = getMsgCriteriaParsedName((Criterion) c.getRight());
			return ret;
		}

		// not an AND or OR -- it is low level criterion, so just
		// find data property, if there is one.
		DataProperty dp = MsgLogSQLGenerator.getDataProperty(c);
		if (dp != null) {
			return
			        PropertyDefImpl.parseMessageLocation(dp.
			        getPropertyName());
		}

		return null;
	}

	/**
	 * Takes the newest metadata row of the destination with time strictly before timestamp,
	 * through the descending time ordering, and returns its local log id, or null when there is
	 * none.
	 */
	public LogEntryId findIdBeforeArrivalTime(String dest, long timestamp)
	{
		SQLGeneratorColumn logaddr = new SQLGeneratorColumn("log_address", "m");
		SQLGeneratorColumn arrtime = new SQLGeneratorColumn("time", "m",null,SQLGeneratorColumn.DESC);

		List sel = new ArrayList();
		List order = new ArrayList();
		List from = new ArrayList();
		sel.add(logaddr);
		sel.add(arrtime);
		order.add(arrtime);

		from.add(new SQLGeneratorFromEntry("AmbPt_log_metadata",
											"m"));
		SQLGeneratorExpr where = new SQLGeneratorOP(
													SQLGeneratorUtils.genQual("m",
																			"destination_name",
																			dest, "=", "destination_name", useDelimitedIDs),
													"AND",

													SQLGeneratorUtils.genQual("m",
																			"time",
																			new Long(timestamp),
																			"<", "destination_name", useDelimitedIDs));

			String sql = new SQLGeneratorSelectStmt(sel, from, where, null, null,
												 order).toSQL(getDBMSType(), false);
			String ret = null;
			QueryResult qr = null;
			try{
					qr = mSQLExecutor.runSelect(sql);
					if(qr.next())
					{
						ret = qr.getString(1);
					}
			}finally{
				if(qr!=null)mSQLExecutor.releaseQueryResult(qr);
			}
			if(ret!=null)
			{
				ParsedLogAddress pla = ParsedLogAddress.parseLogAddress(ret);
				return pla.getLocalId();
			}
			return null;
	}
	
	/**
	 * Upserts the dead-destination row for the agent and destination: it updates first and inserts
	 * when no row was changed. More than one updated row throws. Nothing is committed here.
	 */
	public void addToDeadDestinations(String agentId, String dest,
			long latestArrivalTime, LogEntryId latestbundleid, long removedInConfig) {

		SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
		u.setTable("AmbPt_dead_dest");
		u.addColumn("agent_id", "text");
		u.addColumn("destination_name", "text");
		u.addColumn("time", "long");
		u.addColumn("lastmsgid", "text");
		u.addColumn(MsgLogSQLGenerator.REMOVEDINCONFIG, "long");
		u.addValue("agent_id", agentId);
		u.addValue("destination_name", dest);
		u.addValue("time", new Long(latestArrivalTime));
		u.addValue("lastmsgid", latestbundleid.toString());
		u.addValue(MsgLogSQLGenerator.REMOVEDINCONFIG, new Long(removedInConfig));

		SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null, "agent_id", agentId,
				"=", null, useDelimitedIDs);
		where = new SQLGeneratorOP(where, "AND",
				SQLGeneratorUtils.genQual(null, "destination_name", dest,
				"=", null, useDelimitedIDs));
		u.setWhere(where);
		String sql = u.toSQL(getDBMSType(), false);
		int count = mSQLExecutor.executeUpdate(sql);
		if (sLogger.isLoggable(Level.FINE)) {
			sLogger.info("updating dead dest ... count is " + count + ": "	+ sql);
		}
		if (count > 1) {
			throw new RuntimeException("update count too high");
		} else if (count == 0) {
			SQLGeneratorInsertValuesStmt ivs = new SQLGeneratorInsertValuesStmt();
			ivs.setTable("AmbPt_dead_dest");
			ivs.addColumn("agent_id", "text");
			ivs.addColumn("destination_name", "text");
			ivs.addColumn("time", "long");
			ivs.addColumn("lastmsgid", "text");
			ivs.addColumn(MsgLogSQLGenerator.REMOVEDINCONFIG, "long");
			ivs.addValue("agent_id", agentId, "text");
			ivs.addValue("destination_name", dest, "text");
			ivs.addValue("time", new Long(latestArrivalTime), "long");
			ivs.addValue("lastmsgid", latestbundleid.toString(), "text");
			ivs.addValue(MsgLogSQLGenerator.REMOVEDINCONFIG, new Long(removedInConfig), "long");
			sql = ivs.toSQL(mSQLGenerator.getDbmsType());
			if(sLogger.isLoggable(Level.FINE))	
			{
				sLogger.info("adding to dead destinations: " +sql);
			}
			mSQLExecutor.executeUpdate(sql);
		}
	}

	/**
	 * Deletes the row for this destination and agent only; the same name under other agents stays.
	 */
	public void removeFromDeadDestinations(String dest, String agent_id) {
		SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null,
				"destination_name", dest, "=", null, true, useDelimitedIDs);
		where = new SQLGeneratorOP(where, "AND",
				SQLGeneratorUtils.genQual(null,
						"agent_id", agent_id, "=", null, true, useDelimitedIDs));
		SQLGeneratorDeleteStmt ds = new SQLGeneratorDeleteStmt(
				new SQLGeneratorFromEntry("AmbPt_dead_dest",
						null), where);
		String sql = ds.toSQL(mSQLGenerator.getDbmsType());
		if(sLogger.isLoggable(Level.FINE))	
		{
			sLogger.info("removing from dead destinations: " +sql);
		}
		mSQLExecutor.executeUpdate(sql);
	}
	
	/**
	 * Uses 30 attempts, the same number as MAX_ATTEMPTS.
	 */
	public long obtainDBLease(String lockName, String ownerId,
			String ownerUrl, long leaseLength, long waitBetweenAcquireAttempts)
		throws LockException
	{
		long maxAttempts = 30;
		return obtainDBLease(lockName,
							 ownerId, ownerUrl,
							 leaseLength, waitBetweenAcquireAttempts,
							 maxAttempts);
	}

	/**
	 * Takes a named lease row in AmbPt_DBAccessControl. DBMS types 908 and 905 get 0 with no
	 * locking. A missing row is inserted with the lease, and a failed insert throws LockException.
	 * An existing row is taken only once its lease has expired; the method retries after random
	 * pauses until max_attempts or more than 20 database errors. It returns the new expiry, which
	 * releaseDBLease needs.
	 */
	public long obtainDBLease (String lockName, String ownerId, String ownerUrl, long leaseLength, long waitBetweenAcquireAttempts, long max_attempts)
			throws LockException {
		if (getDBMSType() == 908 || getDBMSType () == 905) {
			// no lease handling on these DBMS types
			return 0L;
		}
		//Truncate the ownerUrl with maximum length of 255
		ownerUrl = PropertyDefImpl.truncatePropertyValue (ownerUrl, MsgLogSQLGenerator.OWNER_URL_LENGTH);
		//Step 1:
		// look for an existing row; if there is none, insert one
		// with a lease expiry of now + lease length.
		SQLGeneratorSelectStmt selStmt = new SQLGeneratorSelectStmt ();

		selStmt.addSelectListEntry ("name", "s");
		selStmt.addFromEntry ("AmbPt_DBAccessControl", "s");
		SQLGeneratorExpr selWhere =
			SQLGeneratorUtils.genQual  (
					"s", 
					"name", 
					lockName,
					"=", 
					null /* no alias */, 
					true /* yes, we want the value */,
					useDelimitedIDs);
		selStmt.setWhereClause (selWhere);
		SQLGeneratorUpdateStmt update = new SQLGeneratorUpdateStmt();
		update.setTable("AmbPt_DBAccessControl");
		update.addColumn( "leaseExpiry", "long");
		update.addColumn( "ownerId", "text");
		update.addColumn( "ownerUrl", "text");

		// Insert is tried only when no row exists for the lock name.
		boolean insertIt = true;
		String sqlSelStr;
		QueryResult qr = null;
		try {
			sqlSelStr =  selStmt.toSQL( mSQLGenerator.getDbmsType(), true );
			qr = mSQLExecutor.runSelect( sqlSelStr );
			if( qr.next() ) 
				// row exists, so we can't do an insert;					
				insertIt = false;				
		}
		finally {
			if( null != qr )
				mSQLExecutor.releaseQueryResult( qr );
		}
		boolean lockAcquired = false;
		long currentTime = System.currentTimeMillis();
		// For example, now 1,000,000 and a lease length of 600,000 store and return 1,600,000.
		if (insertIt) {
			String insertSQL;
			try {
				SQLGeneratorInsertValuesStmt insert = new SQLGeneratorInsertValuesStmt();
				insert.setTable("AmbPt_DBAccessControl");
				insert.addValue ("name", lockName, "text");
				insert.addValue ("leaseExpiry", new Long(currentTime+leaseLength), "long");
				insert.addValue ("lastProcessedTime", new Long(0), "long");
				insert.addValue ("ownerId", ownerId, "text");
				insert.addValue ("ownerUrl", ownerUrl, "text");
				insertSQL = insert.toSQL(mSQLGenerator.getDbmsType());
				mSQLExecutor.executeUpdate(insertSQL);
				mSQLExecutor.commit();
				lockAcquired = true;
			}
			catch (DataStoreException dse) {
				// any problem we have to get out
				mSQLExecutor.rollback();
				// try to ignore these errors
				mSQLExecutor.decErrorCount();
				// A failed insert usually means another owner inserted the row first; no retry is
				// made.
				throw new LockException("Could not insert lease row for "+lockName
						+", DB error is "+ StackTrace.getStackTrace(dse));
			}
		}
		else {
			int numErrors = 0;
			int numAttempts = 0;
			while (!lockAcquired) {
				numAttempts++;
				currentTime = System.currentTimeMillis();
				//Step 2:
				// try to update the row, where leaseExpiry < current time.
				// i.e. we steal the lock.
				SQLGeneratorExpr upWhere = SQLGeneratorUtils.genQual (null, "name", lockName, "=", null, true, useDelimitedIDs);
				// The update matches only an expired lease. An agent trying at 1,200,000 against
				// an expiry of 1,600,000 changes nothing and waits.
				upWhere = new SQLGeneratorOP (upWhere, "AND", 
						SQLGeneratorUtils.genQual (null, "leaseExpiry", new Long (currentTime), "<", null, true, useDelimitedIDs));
				update.setWhere (upWhere);
				update.addValue ("leaseExpiry", new Long (currentTime+leaseLength));
				update.addValue ("ownerId", ownerId);
				update.addValue ("ownerUrl", ownerUrl);
				String updateSQL = update.toSQL(mSQLGenerator.getDbmsType(), false);
				int updateCnt = 0;
				try {
					updateCnt = mSQLExecutor.executeUpdate(updateSQL);
					mSQLExecutor.commit();
				}
				catch (DataStoreException dse) {
					lockAcquired = false;
					mSQLExecutor.rollback();
					// try to ignore these errors
					mSQLExecutor.decErrorCount();
					// Database errors are rolled back and not counted against the instance, up to
					// 20 of them.
					numErrors++;
					if (numErrors > 20) {
						throw new LockException("could not obtain the DB lease: DB error is "+StackTrace.getStackTrace(dse));
					}
				}
				// 1 row updated; lease has been stolen for the time being
				if (updateCnt == 1) {
					lockAcquired = true;
					if (sLogger.isLoggable (Level.FINE))
						sLogger.fine ("db lease acquired at "+new Date(currentTime)+" with an lease length of "+leaseLength+" after "+numAttempts+" tries");
				}
				else {
					if (sLogger.isLoggable (Level.FINE))
						sLogger.fine ("Did not obtain the lease at "+new Date(currentTime)+", attempt count is "+numAttempts);
					lockAcquired = false;
					// Attempts that changed no row count toward max_attempts, failed statements
					// included.
					if (numAttempts >= max_attempts) {
						throw new LockException ("lease is not acquired after "+numAttempts+"tries");
					}
					try {
						Thread.sleep((long)(waitBetweenAcquireAttempts*Math.random()));
					}
					catch (InterruptedException x) {
						// ignore this
					}
				}
			}
		}
		// The value returned is the same expiry that was written, computed from the time of the
		// last attempt.
		return (currentTime+leaseLength);
	}
	/**
	 * Extends a lease held by ownerId, whatever its current expiry, and returns the new expiry.
	 * Because releaseDBLease matches the exact expiry, callers must release with the value
	 * returned by the most recent renewal. Retries follow the same rules as obtainDBLease.
	 */
	public long renewDBLease (String lockName, String ownerId, String ownerUrl, long leaseLength, long waitBetweenAcquireAttempts, long max_attempts)
			throws LockException {
		if (getDBMSType() == 908 || getDBMSType () == 905) {
			// no lease handling on these DBMS types
			return 0L;
		}
		//Step 1:
		// try to update the row owned by ownerId with a new lease expiry.
		SQLGeneratorUpdateStmt update = new SQLGeneratorUpdateStmt();
		update.setTable("AmbPt_DBAccessControl");
		update.addColumn( "leaseExpiry", "long");
		boolean lockAcquired = false;
		long currentTime = System.currentTimeMillis();
		int numErrors = 0;
		int numAttempts = 0;
		while (!lockAcquired) {
			numAttempts++;
			currentTime = System.currentTimeMillis();
			SQLGeneratorExpr upWhere = SQLGeneratorUtils.genQual (null, "name", lockName, "=", null, true, useDelimitedIDs);
			upWhere = new SQLGeneratorOP (upWhere, "AND", 
					SQLGeneratorUtils.genQual (null, "ownerId", ownerId, "=", null, true, useDelimitedIDs));
			update.setWhere (upWhere);
			update.addValue ("leaseExpiry", new Long (currentTime+leaseLength));
			String updateSQL = update.toSQL(mSQLGenerator.getDbmsType(), false);
			int updateCnt = 0;
			try {
				updateCnt = mSQLExecutor.executeUpdate(updateSQL);
				mSQLExecutor.commit();
			}
			catch (DataStoreException dse) {
				lockAcquired = false;
				mSQLExecutor.rollback();
				// try to ignore these errors
				mSQLExecutor.decErrorCount();
				numErrors++;
				if (numErrors > 20) {
					throw new LockException("could not renew the DB lease: DB error is "+StackTrace.getStackTrace(dse));
				}
			}
			// 1 row updated; lease has been renewed
			if (updateCnt == 1) {
				lockAcquired = true;
				if (sLogger.isLoggable (Level.FINE))
					sLogger.fine ("db lease renewed at "+new Date(currentTime)+" with a new lease length of "+leaseLength+" after "+numAttempts+" tries");
			}
			else {
				if (sLogger.isLoggable (Level.FINE))
					sLogger.fine ("Did not renew the lease at "+new Date(currentTime)+", attempt count is "+numAttempts);
				lockAcquired = false;
				if (numAttempts >= max_attempts) {
					throw new LockException ("lease is not renewed after "+numAttempts+" tries");
				}
				try {
					Thread.sleep((long)(waitBetweenAcquireAttempts*Math.random()));
				}
				catch (InterruptedException x) {
					// ignore this
				}
			}
		}
		return (currentTime+leaseLength);
	}
	/**
	 * Commits only on DBMS type 908; elsewhere the caller's transaction stays open.
	 */
	private void commitOnFirebird() {
		if (getDBMSType() == 908) {
			commit ();
		}
	}
	/**
	 * Allows 20 retries on database errors.
	 */
	public void releaseDBLease (String lockName, String ownerId, long lockAcquireTime) throws LockException {
		releaseDBLease (lockName, ownerId, lockAcquireTime, 20);
	}
	/**
	 * Releases the lease by setting its expiry to 0 and recording lastProcessedTime, but only on
	 * the row with this name, owner and exact expiry. Zero rows, meaning the lease was renewed or
	 * taken by someone else, throw LockException at once. Database errors are retried, and after
	 * max_retries they throw. Types 908 and 905 return without SQL.
	 */
	public void releaseDBLease (String lockName, String ownerId, long lockAcquireTime, int max_retries) throws LockException {
		if (getDBMSType() == 908 || getDBMSType () == 905) {
			// no lease handling on these DBMS types
			return;
		}
		// try to update the row.  This allows anyone to grab the lock next time
		SQLGeneratorUpdateStmt update = new SQLGeneratorUpdateStmt();
		update.setTable("AmbPt_DBAccessControl");
		update.addColumn( "leaseExpiry", "long");
		update.addColumn ("lastProcessedTime", "long");

		// Matching on expiry as well as owner means a lease stolen and taken again by the same
		// owner id is not released with a stale expiry.
		SQLGeneratorExpr where = SQLGeneratorUtils.genQual (null, "name", lockName, "=", null, true, useDelimitedIDs);
		SQLGeneratorExpr where1 = SQLGeneratorUtils.genQual (null, "ownerId", ownerId, "=", null, true, useDelimitedIDs);
		SQLGeneratorExpr where2 = SQLGeneratorUtils.genQual (null, "leaseExpiry", new Long(lockAcquireTime), "=", null, true, useDelimitedIDs);
		where = new SQLGeneratorOP (where, "AND", where1);
		where = new SQLGeneratorOP (where, "AND", where2);
		update.setWhere (where);
		update.addValue ("leaseExpiry", new Long(0));
		update.addValue ("lastProcessedTime", new Long (System.currentTimeMillis()));

		String updateSQL = update.toSQL(mSQLGenerator.getDbmsType(), false);
		boolean success = false;
		int count;
		boolean alreadyThrew = false;
		int numretries = 0;
		while (!success) {
			boolean retry = false;
			try {
				count = mSQLExecutor.executeUpdate(updateSQL);
				if (count == 1) {
					success = true;
					if (sLogger.isLoggable (Level.FINE))
						sLogger.fine ("db lease released after "+(System.currentTimeMillis()-lockAcquireTime)+" milliseconds");
				}
				else {
					if (sLogger.isLoggable (Level.FINE))
						sLogger.fine ("db lease release failed at "+new Date(System.currentTimeMillis())+", attempt count is "+numretries);
				}
			}
			catch (DataStoreException e) {
				numretries ++;
				retry = true;
				if (numretries > max_retries) {
					alreadyThrew = true;
					// try to ignore these errors
					mSQLExecutor.decErrorCount();
					throw new LockException (e);
				}
			}
			finally {
				// A pass that neither succeeded nor hit a database error found no matching row;
				// that is reported as a LockException.
				if (retry == false && success == false && alreadyThrew == false)
					throw new LockException ("releaseWriteLock() in MessageLogRuntime did not complete successfully"); 
				mSQLExecutor.commit();
			}
		}
	}

	/**
	 * Builds an XML document from the extracted values that are NonIndexedDataValue, for example
	 * <properties><property name="note" value="x"/></properties>. It returns null when there is
	 * none, so no empty document is stored.
	 */
	public String createNonSearchablePropertyEntry (HashMap extracted) {
		XMLCreator c = null;
		Iterator i = extracted.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			if (!(e.getValue() instanceof NonIndexedDataValue)) continue;
			String name = e.getKey().toString();
			String value = e.getValue().toString();
			if (c == null) {
				c = new XMLCreator();
				c.beginElement ("properties");
			}
			c.beginElement ("property");
			c.addAttr("name", name);
			c.addAttr("value", value);
			c.endElement();
		}
		if (c == null) return null;
		c.endElement();
		return c.toString();
	}

	// a one-way exchange only needs its request; others need request and response
	public static boolean isCompleteExchange( ILogRecordDescriptor lrd ) 
	{
		if( Boolean.TRUE.equals( lrd.getIsOneWay() ) ) {
			return null != lrd.getRequestLogaddr(); 
		}
		return null != lrd.getRequestLogaddr() && null != lrd.getResponseLogaddr();
	}

	SQLExecutor getSQLExecutor() {
		return mSQLExecutor;
	}

	/** used by tests only */
	public SQLExecutor testOnlyGetSQLExecutor() {
		return mSQLExecutor;
	}

	MsgLogSQLGenerator getSQLGenerator() {
		return mSQLGenerator;
	}

	/**
	 * Values below 977725 give schema version 1 and all others version 2; e.g. 900000 gives 1.
	 */
	public long mapP4ChangeNumberToSchemaVersion( long p4change ) 
	{
		if( p4change < 977725 )
			return 1L;
		return 2L;
	}

	/**
	 * Removes the destination from its table-set metadata and expires the metadata if nothing uses
	 * it any more. Unless keepdestmeta is set, the destination's property definitions and bundle
	 * info are also removed.
	 */
	public void removeDest (long dest_id, boolean keepdestmeta) {
		TableSetMetadata tsm = null;

		// clean up metadata tables
		List ret = TableSetMetadata.getMetadata (this, new Long (dest_id));
		// An id with no table-set metadata skips the table cleanup but still reaches the property
		// cleanup below.
		if (ret.size() == 0)
			tsm = null;
		else {
			tsm = (TableSetMetadata)ret.get(0);
			if( null != tsm ) {
				tsm.removeDestination (dest_id);
				tsm.expireAllIfUnused (keepdestmeta);
			}
		}

		if (keepdestmeta == false) {
			this.cleanPropDefsAndBundleInfo (dest_id);
		}
	}
	/**
	 * Walks the cause chain to the first DataStoreException, stopping at a throwable that is its
	 * own cause. It counts as a deadlock when that exception's message contains "deadlock" or its
	 * own deadlock flag is set.
	 */
	static public boolean exceptionWasDeadlock (Throwable t) {
		DataStoreException dataStoreException = null;
		Throwable ex = t;
		while (ex != null && ex != ex.getCause() && !(ex instanceof DataStoreException)) {
			ex = ex.getCause();
		}
		if (ex instanceof DataStoreException) {
			dataStoreException = (DataStoreException)ex;
		}
		if (dataStoreException == null) return false;
		return dataStoreException.getMessage().indexOf ("deadlock") != -1 ||
			dataStoreException.isDeadlock();
	}

	/**
	 * A time of 0 returns null only when the stored update time is exactly 0; otherwise the
	 * definitions are loaded.
	 */
	public PropertyManager getPropDefsFromDB () {
		return getPropDefsFromDBIfChanged (0);
	}

	/**
	 * Returns null when a stored update time exists and is not later than time. No stored time
	 * (-1) always reloads. For example, stored 5000 with time 5000 gives null, and with 4000 it
	 * reloads. Loading runs the numbering pass for "ANY" with an empty map, so only definitions
	 * already in the database are built.
	 */
	public PropertyManager getPropDefsFromDBIfChanged (long time) {
		long lastchange = checkForMetadataValue (PROP_UPDATE_TIME, -1);
		if (lastchange >= 0 && lastchange <= time) {
			return null;
		}

		HashMap props = new HashMap();
		long updateTime = fetchOrCreatePropertyNumbers ("ANY", props);
		PropertyManager m = PropertyManager.create (props, updateTime);
		m.setPropertyNumbersLoaded (true);
		return m;
	}

	public long getLastDestinationUpdateTime () {
		return checkForMetadataValue (DEST_UPDATE_TIME, -1);
	}

	public long getLastPropertyUpdateTime () {
		return checkForMetadataValue (PROP_UPDATE_TIME, -1);
	}

	/**
	 * The pool key joins URL, user and driver without separators.
	 */
	private static String getKey (IDatabaseConnection c) {
		return c.getConnection() + c.getUser() + c.getDriver();
	}

	/**
	 * Duplicates are removed by equals and hashCode, and the original order is not kept.
	 */
	public Collection getUniqueProps (Collection props) {
		HashSet s = new HashSet (props);	// this will remove duplicates - that's the idea
		return s;
	}


	/**
	 * For each aggregate definition of the destination that has state, it computes the summaries,
	 * inserts any that result, and removes the state from the map. checkStateComputed logs state
	 * that still holds data. It returns true when at least one summary insert happened.
	 */
	public static boolean forceAggregateEvaluation( 
			String destName, 
			Long destid, 
			String agentId, 
			MessageLogRuntime mrt, 
			Map aggState,
			Map aggregateDebug ) 
	{
		final boolean logMeasures = sMeasureLogger.isLoggable( Level.FINE );
		boolean didDbWork = false;

		PropertyManager pm = mrt.getProperties( destName );
			Iterator i = pm.findAggregates( destName ).iterator();

			while( i.hasNext() ) {
				PropertyDefImpl pdi = (PropertyDefImpl) i.next();
				if( pdi == null || ! pdi.isAggregate() )
					continue;

				String key = PropertyManager.getSummaryPropKey( pdi );

				// A definition without state is skipped; checkStateComputed does nothing with
				// null.
				Object state = aggState.get( key );
				if( null == state ) {
					checkStateComputed( state );
					continue;
				}

				if( sAggLogger.isLoggable( Level.FINEST ) ) 
					sAggLogger.finest( dumpAggregate( state ) );

				// A null result means nothing to write for this window; the state is still removed
				// below.
				List ret = pdi.computeAggregate( state );
				if( null != ret ) {
					didDbWork = true;
					mrt.insertSummary( destid, destName, pdi.getRecordType( null ), pdi.getName(), ret, agentId, pdi.getWindowSize(), aggregateDebug );
					if( logMeasures ) 
						sMeasureLogger.fine( "Inserted Summary record for " + pdi.getName() );
				}
				// Removing the state means the next message for this property starts a fresh
				// aggregate.
				aggState.remove( key );
				checkStateComputed( state );
			}
		return didDbWork;
	}

	/**
	 * Returns the state dump for the two known aggregate types and fixed text for anything else.
	 */
	public static String dumpAggregate( Object aggState ) {
		if( aggState instanceof AggregateBase ) {
			AggregateBase a = (AggregateBase) aggState;
			return a.dumpState();
		}
		else if( aggState instanceof GroupBy ) {
			GroupBy g = (GroupBy) aggState;
			return g.dumpState();
		}
		else
			return "unknown aggregate state";
	}

	/**
	 * Logs a line when an AggregateBase or GroupBy still holds data after computation; other
	 * objects, null included, are ignored.
	 */
	public static void checkStateComputed( Object aggState ) {
		if( aggState instanceof AggregateBase ) {
			AggregateBase a = (AggregateBase) aggState;
			if( ! a.hasNoRemainingData() ) {
				sAggLogger.info( "aggregate still has data" );
				dumpAggregate( aggState );
			}
		}
		else if( aggState instanceof GroupBy ) {
			GroupBy g = (GroupBy) aggState;
			if( ! g.hasNoRemainingData() ) {
				sAggLogger.info( "group by still has data" );
				dumpAggregate( aggState );
			}
		}
	}

	/**
	 * Reads the first control row into a new TxnAggregationControl. When the table is empty, it
	 * inserts a row with both times 0 and owner "new", and returns the object with its default
	 * values. Nothing is committed here.
	 */
	public ITxnAggregationControl getAggregationControl() {
		String sql;
		sql = "select c.lastAggregatedTime, c.lastCheckedTime, c.owningAgent from AmbPt_TxnAggregationControl c";
		QueryResult qr = null;
		ITxnAggregationControl aggCtrl = new TxnAggregationControl();
		try {
			qr = mSQLExecutor.runSelect( sql );
			if( qr.next() ) {
				aggCtrl.setLastAggregatedTime( qr.getLong( 1 ) );
				aggCtrl.setLastCheckedTime( qr.getLong( 2 ) );
				aggCtrl.setOwningAgent( qr.getString( 3 ) );
			} else {
				// insert a row with the times set to zero
				SQLGeneratorInsertValuesStmt insert = new SQLGeneratorInsertValuesStmt();
				insert.setTable( "AmbPt_TxnAggregationControl" );
				insert.addValue( "lastAggregatedTime", new Long( 0L ), "long" );
				insert.addValue( "lastCheckedTime", new Long( 0L ), "long" );
				insert.addValue( "owningAgent", "new", "text" );
				String insertSQL = insert.toSQL( mSQLGenerator.getDbmsType() );
				mSQLExecutor.executeUpdate(insertSQL);
			}
		} finally {
			if( null != qr )
				mSQLExecutor.releaseQueryResult( qr );			
		}
		return aggCtrl;
	}

	/**
	 * The update has no where clause, so it rewrites every row of the control table;
	 * getAggregationControl only inserts a row when the table is empty.
	 */
	public void updateAggregationControl( ITxnAggregationControl aggCtrl ) {
		SQLGeneratorUpdateStmt update = new SQLGeneratorUpdateStmt();
		update.setTable(  "AmbPt_TxnAggregationControl" );
		update.addColumn( "lastAggregatedTime", "long" );
		update.addValue(  "lastAggregatedTime", new Long(aggCtrl.getLastAggregatedTime() ) );
		update.addColumn( "lastCheckedTime", "long" );
		update.addValue(  "lastCheckedTime", new Long(aggCtrl.getLastCheckedTime() ) );

		update.addColumn( "owningAgent", "text" );
		update.addValue(  "owningAgent", aggCtrl.getOwningAgent() );

		String updateSQL = update.toSQL(mSQLGenerator.getDbmsType(), false);

		mSQLExecutor.executeUpdate(updateSQL);
	}

	/**
	 * DBMS type 905 returns true without locking, and any type other than 900 throws
	 * IllegalStateException. On type 900 it asks for an exclusive lock without waiting; a busy
	 * table returns false and any other error is rethrown.
	 */
	public boolean lockTable( String tableName ) {
		if( mSQLGenerator.getDbmsType() == 905 ) {
			// no table lock on this DBMS type
			return true;
		}

		if( mSQLGenerator.getDbmsType() != 900 ) {
			throw new IllegalStateException( "lock table only works on oracle" );
		}

		try {
			mSQLExecutor.executeNonQuery( "lock table " + tableName + " in exclusive mode nowait", true );
			return true;
		} catch( DataStoreException e ) {
			if( e.isResourceBusy() ) 
				return false;
			throw e;
		}
	}

	/**
	 * On DBMS type 900 the count runs over a sample and is scaled by 100 / sampleRate. For
	 * example, a rate of 10 with 250 counted rows gives 2500. Other types count every row with a
	 * factor of 1. A result with no row throws IllegalStateException.
	 */
	public long sampledCount( String tableName, String keyColName, double sampleRate ) {
		double multiplier =  100/sampleRate;
		String query = "select count(" + keyColName + ") from " + tableName;
		if( mSQLGenerator.getDbmsType() == 900 ) {
			query = query + " SAMPLE(" + sampleRate +")";
		} else
			multiplier = 1.0;

		QueryResult qr = mSQLExecutor.runSelect( query );
		int ret = -1;
		try {
			if( qr.next() ) 
				ret = qr.getInt( 1 );
			else
				throw new IllegalStateException( "count did not work" );
		} finally {
			qr.release();
		}

		// The scaled value is truncated toward zero when converted to long.
		return new Double( ret * multiplier ).longValue();
	}
}
