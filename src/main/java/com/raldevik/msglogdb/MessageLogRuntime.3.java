package com.raldevik.msglogdb;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.DataStoreUnavailable;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.definition.Definition;
import com.raldevik.datastore.msglog.ConnectionInfo;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorDeleteStmt;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.msglogdb.types.MsglogdbPersistenceDefinition;
import com.raldevik.svrcore.types.setupdata.IDatabaseConnection;
import com.raldevik.svrcore.types.setupdata.impl.DatabaseConnection;
import com.raldevik.util.ExceptionWithCause;
import com.raldevik.util.StackTrace;
import com.raldevik.util.StringUtil;
import com.raldevik.util.soa.SvcLgrs;
import com.raldevik.util.tracelogging.APLogManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogRuntime {

    private String UPGRADE_LOCK_VALUE = "upgradelock";
    private String DB_EXISTS_VALUE = "dbexists";
    private String DB_VERSION_VALUE = "dbversion";
    private boolean canCreateDBUsingThisInstance() {
        return mSQLGenerator.canCreateDBUsingThisInstance();
    }

    private void setOwner(Thread t) {
        if (mOwnedBy != null)
            throw new RuntimeException("owned by is not null when being set");
        mOwnedBy = t;
    }

    public void verifyOwnedByCurrentThread() {
        if (mOwnedBy != Thread.currentThread())
            throw new RuntimeException("message log runtime not owned by current thread.");
    }

    private boolean hadError() {
        return mSQLExecutor.hadError();
    }

    public boolean isAlive() {
        boolean ret = true;
        QueryResult qr = null;
        String sAliveQuery;
        if (useDelimitedIDs) {
        	// where 1=0 returns no rows. The query only checks that the table is reachable, and a
        	// DataStoreException means not alive. Quoting keeps the mixed-case name when delimited
        	// IDs are in use.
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

    static class InstancePool {
        private long mLastResetAttemptTS;


        int getCurrentGeneration() {
            return mGeneration;
        }

        int getSize() {
            return mCurrentNumConnections;
        }


        int getNextGeneration() {
            return ++mGeneration;
        }

        private int mCurrentNumConnections = 4;

        private int mGeneration = 1;
        private List mInstanceList = new ArrayList();
        private boolean mNeedsReset = false;
        private int mNumClosed;
        private int mNumOpened;

        private int mNumOutstanding;

        private boolean mAlreadySpewed = false;
        private HashMap mAllocHash = new HashMap();
        private IDatabaseConnection mDbc = null;

        InstancePool(IDatabaseConnection dbc, int numConnections) {
            mDbc = dbc;
            try {
                mCurrentNumConnections = numConnections;
                // A failure here doesn't escape the constructor. The pool is built empty and
                // marked for reset, and getInstance later throws DataStoreUnavailable.
                createNewConnections(mInstanceList, mDbc, getNextGeneration(), numConnections, sSkipCreate);
                mNeedsReset = false;
            } catch (Exception e) {
                String msg = "";
                setLoggingDisabledMsg(msg, e);
                mNeedsReset = true;
            }
        }

        void setNumConnections(int i) {
            int old = mCurrentNumConnections;
            mCurrentNumConnections = i;
            // Only a real change of size resets the pool. A reset closes idle instances and starts
            // a new generation at the new size.
            if (old != mCurrentNumConnections) {
                reset(mCurrentNumConnections);
            }
        }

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

        private List createNewConnections(List l, IDatabaseConnection c, int nextGeneration, int numInstances, boolean supressCreate) {
            boolean fine = sLogger.isLoggable(Level.FINE);

            int num = 0;

            try {
                Definition def = new MsglogdbPersistenceDefinition();
                boolean upgradeRan = false;
                for (int i = 0; i < numInstances; i++) {
                    MessageLogRuntime mlr = newInstance(i, c, def);
                    mNumOpened++;
                    // Only the first instance that can create the database runs create/upgrade,
                    // and only once per batch. A reset passes supressCreate=true and never
                    // creates.
                    if (!supressCreate && mlr.canCreateDBUsingThisInstance()) {
                        if (!upgradeRan) {
                            mlr.createOrUpgradeDatabase();
                            upgradeRan = true;
                        }
                    }

                    mlr.setGeneration(nextGeneration);
                    l.add(mlr);
                    num++;
                }

            } catch (Exception e) {
                // On any failure the instances already opened into the pool's list are closed, and
                // a RuntimeException is thrown.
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

        MessageLogRuntime getInstance() {
            if (needsReset()) {
                // Reset attempts are throttled to one per 30 s. mLastResetAttemptTS starts at 0,
                // so after a failed constructor the first request retries at once.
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
                    // Waits on sMLRMap's monitor, so the caller must hold it or wait() throws
                    // IllegalMonitorStateException; the static getInstance(c) holds it. Each wait
                    // releases the monitor so a release can return an instance. With 5 retries of
                    // MAX_WAIT_TIME the wait is at most about 5 x 10000 ms = 50 s.
                    for (; retries-- > 0
                            && mInstanceList.size() == 0; sMLRMap.wait(MAX_WAIT_TIME)) {
                    }
                } catch (InterruptedException e) {
                    // The retry counter was already decremented, so an interrupt uses up one
                    // attempt instead of restarting the count.
                    continue;
                }
                break;
            }
            // Still empty after all waits: one reset is tried before giving up, which also closes
            // any idle instances and bumps the generation.
            if (mInstanceList.size() == 0) {
                reset(mCurrentNumConnections);
                if (mInstanceList.size() == 0) {
                    throw new RuntimeException("a request for a message log worker timed out .. " + getLastDatabaseError());
                }
            }

            MessageLogRuntime mrt = (MessageLogRuntime) mInstanceList.remove(0);
            // Throws if the instance still has an owner, so one instance can't be handed to two
            // threads.
            mrt.setOwner(Thread.currentThread());
            mNumOutstanding++;
            // The stored exception records the allocating stack, for the leak warning in
            // releaseInstance.
            mAllocHash.put(mrt, new ExceptionWithCause());
            return mrt;
        }


        private long timeSinceReset() {
            long time = System.currentTimeMillis();
            return time - mLastResetAttemptTS;
        }


        void releaseInstance(MessageLogRuntime mlr) {
            mNumOutstanding--;
            mAllocHash.remove(mlr);
            // The leak warning is logged once per pool. It dumps the stack captured for each
            // outstanding allocation.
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
            mlr.verifyOwnedByCurrentThread();
            // Rolls back uncommitted work so the next holder starts with a clean transaction.
            mlr.getSQLExecutor().rollback();

            // A connection that reported an error is probed with isAlive(); only a dead one, or a
            // test flag, resets the whole pool.
            if (mlr.getTestBadDB() || (mlr.hadError() && !mlr.isAlive())) {
                try {
                    reset(mCurrentNumConnections);
                    // notify() needs the caller to hold sMLRMap's monitor, as does the wait() in
                    // getInstance.
                    sMLRMap.notify();
                } catch (Exception ex) {
                    String resetError = ex.getLocalizedMessage();
                    throw new RuntimeException("unable to reset pool: " + resetError);
                }
            } else {
                mlr.reset();
                mlr.mUseCountSincePQReset++;

                // With the default interval of 20, the statement cache is cleared on every 20th
                // release, unless the flag forces a clear on this one.
                if (mlr.mAlwaysResetPQOnRelease || ((mlr.mUseCountSincePQReset % mlr.mPQReleaseInterval) == 0)) {
                    mlr.getSQLExecutor().getStatementCache().clearAllStatementsAndUnprepareQueries();
                    mlr.mUseCountSincePQReset = 0;
                }
            }
            mlr.mAlwaysResetPQOnRelease = true;

            // Instances from an older generation are closed, not pooled. A reset while they were
            // checked out bumps the generation, so their connections are never reused.
            if (mlr.getGeneration() == getCurrentGeneration()) {
                if (!mInstanceList.contains(mlr)) {
                    mInstanceList.add(mlr);
                }
                sMLRMap.notify();
            } else {
                mNumClosed++;
                mlr.close(false);
            }
        }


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
                // Every instance is removed even when closing it failed, so the list is always
                // empty afterwards.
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

    private static final Logger sAggLogger = APLogManager.getLogger("com.raldevik.agent.log.traffic.aggregate");
    private static Logger sLogger = APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime");
    private static final Logger sMeasureLogger = SvcLgrs.measureSourceLogger;
    private static Logger showFpLogger = APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime.showFP");
    MsgLogSQLGenerator mSQLGenerator = null;
    private SQLExecutor mSQLExecutor;
    private HashMap mProperties = new HashMap();
    private int mLogAddr;
    private int mExchangeReqLogaddrColumn;
    private int mExchangeResLogaddrColumn;
    private int mExchangeResponseArrivalTimeColumn;
    private int mExchangeRequestArrivalTimeColumn;
    private int mExchangeResponseTimeColumn;
    private int mExchangeFaultActorColumn;
    private int mExchangeFaultCodeColumn;
    private int mExchangeFaultDetailColumn;
    private int mExchangeFaultStringColumn;
    private static final Hashtable sMLRMap = new Hashtable();
    private IDatabaseConnection mConnInfo;
    public static final String M1_LOG_DEF_CREATE = "m1_logging_def_create.xml";
    public static final String M1_LOG_DEF_DROP = "m1_logging_def_drop.xml";
    public static final String M1_DEFAULT_PROPS = "m1_default_props.xml";
    public static final String M1_PROPS_TEMPLATE = "properties.xml";
    private static boolean sLoggingEnabled = true;
    private static boolean sShuttingDown = false;
    private static final String DEFAULT_CONNECTION = "defaultConnection";
    public static final String REQUEST_PHASE = "request";
    public static final String RESPONSE_PHASE = "response";
    public static final String FAULT_PHASE = "fault";
    public static final String MESSAGE_RECORD = "message";
    public static final String FINGERPRINT_RECORD = "fingerprint";
    public static final String MEASUREMENT_RECORD = "measure";
    public static final String TRIGGER_RECORD = "trigger";
    private String mSchema;
    private HashMap mDigestMap = new HashMap();
    private static boolean sShutdown = false;
    private static Throwable mLoggingDisabledReason;
    public static final long PROPNOTUSEDINMSGLOG = -1;
    private static boolean sSkipCreate = false;
    private int mGeneration;
    private boolean mTestBadDB = false;
    private boolean useDelimitedIDs;
    private int mUseCountSincePQReset = 0;
    private boolean mAlwaysResetPQOnRelease = true;
    private int mPQReleaseInterval = 20;
    private Thread mOwnedBy;
    private static final long MAX_WAIT_TIME = 10000;
    public String AUDI_LEASE_TABLE_EXISTS_VALUE = "audileasetable";

    public void addProperties(String dest, PropertyManager p) {
        mProperties.put(dest, p);
    }

    /**
     * Lookup order: dest, then "propsfromdb", then "oldcodepropkey", then "ANY". The warning is
     * logged whenever the first two miss, even if the old key is absent too. The result may still
     * be null.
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
        // Guarded by sMLRMap's monitor, the same one the pool code uses.
        synchronized (sMLRMap) {
            sLoggingEnabled = b;
        }
    }

    public static IDatabaseConnection initializeMRTForTest(String connString) {
        ConnectionInfo c = ConnectionInfo.parseConnectionString(connString);
        IDatabaseConnection dbconn = new DatabaseConnection();
        dbconn.setConnection(c.getUrl());
        dbconn.setDriver(c.getDriver());
        dbconn.setPassword(c.getPassword());
        dbconn.setUser(c.getUser());
        // Drops every existing pool and the old default before the new connection is installed.
        shutdown();
        setDefaultConnection(dbconn);
        // Getting and releasing one instance forces the pool to be created, and with it any
        // database create or upgrade.
        MessageLogRuntime mrt = getInstance();
        releaseInstance(mrt);
        return dbconn;
    }

    MessageLogRuntime(IDatabaseConnection connInfo, Definition def, int instanceNumber) {
        mSQLExecutor = new SQLExecutor(connInfo.getDriver(),
                DatabaseConnection.translateConnectionURL(connInfo.getConnection()), connInfo.getUser(), connInfo.getPassword(), 1, false);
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

    public void setHardcodedInternalPropertyValues(String dest, HashMap vals) {
        getProperties(dest).setHardcodedInternalPropertyValues(vals);
    }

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

    public static int getPoolSize(IDatabaseConnection c) {
        Integer size;
        synchronized (sMLRMap) {
            size = (Integer) sMLRMap.get(getPoolSizeKey(c));
        }
        if (size != null)
            return size.intValue();

        // Pool size is 4 when none was set for this connection and user.
        return 4;
    }

    public static void setPoolSize(int i) {
        synchronized (sMLRMap) {
            IDatabaseConnection c = (IDatabaseConnection) sMLRMap.get(DEFAULT_CONNECTION);
            if (c != null) {
                setPoolSize(c, i);
            }
        }
    }


    public static void setPoolSize(IDatabaseConnection c, int size) {
        synchronized (sMLRMap) {
            sMLRMap.put(getPoolSizeKey(c), new Integer(size));
            InstancePool p = (InstancePool) sMLRMap.get(getKey(c));
            if (p != null) {
                p.setNumConnections(size);
            }
        }
    }

    private static Object getPoolSizeKey(IDatabaseConnection c) {
        return "poolsize:" + c.getConnection() + c.getUser();
    }

    public static MessageLogRuntime getInstance(IDatabaseConnection c) {
        if (c == null)
            throw new RuntimeException("Null database connection.");

        synchronized (sMLRMap) {

            if (sShuttingDown)
                throw new RuntimeException(Package.messages.getFormatted("getinstance-at-shutdown"));

            String key = getKey(c);
            InstancePool pool = (InstancePool) sMLRMap.get(key);
            int size = getPoolSize(c);

            // A pool whose stored password differs from the requested one is closed and replaced.
            if (pool != null && !pool.getDatabaseConnection().getPassword().equals(c.getPassword())) {
                pool.close(false);
                pool = null;
            }

            if (pool == null) {
                pool = new InstancePool(c, size);
                sMLRMap.put(key, pool);
                // A newly created pool's connection also becomes the default used by
                // getInstance().
                sMLRMap.put(DEFAULT_CONNECTION, c);
            }
            return pool.getInstance();

        }

    }

    private void setGeneration(int nextGeneration) {
        mGeneration = nextGeneration;
    }

    public int getGeneration() {
        return mGeneration;
    }

    public static boolean shutdown() {
        boolean success = true;

        synchronized (sMLRMap) {
            // Set while pools are being closed so a getInstance reached from inside this block
            // fails instead of creating a pool.
            sShuttingDown = true;

            Iterator i = sMLRMap.values().iterator();
            while (i.hasNext()) {
                Object o = i.next();
                if (o instanceof InstancePool) {
                    InstancePool p = (InstancePool) o;
                    if (!p.close(sShutdown))
                        success = false;
                    i.remove();
                }
            }

            // Logging is re-enabled and the disable reason dropped, so a later start begins clean.
            sLoggingEnabled = true;
            mLoggingDisabledReason = null;
            // Clears the default connection and all pool sizes too, so setDefaultConnection must
            // be called again before getInstance().
            sMLRMap.clear();
            sShuttingDown = false;
        }

        // Each cleanup is tried on its own, so a missing class doesn't skip the other.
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

    public static int getNumConnections(IDatabaseConnection dbc) {
        synchronized (sMLRMap) {
            String key = getKey(dbc);
            InstancePool p = (InstancePool) sMLRMap.get(key);
            if (p != null)
                return p.size();
        }
        return 0;
    }

    public void createOrUpgradeDatabase() {
        try {
            // Creation runs if either marker row is missing. The upgrade always runs, and the
            // finally block commits even when create or upgrade throws.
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


    private void doneCreatingDatabase() {
        // These key/value pairs must match those looked up by databaseExists() (0) and
        // audiLeaseTableExists() (1).
        insertMetadataValue(DB_EXISTS_VALUE, 0);
        insertMetadataValue(AUDI_LEASE_TABLE_EXISTS_VALUE, 1);
        mSQLExecutor.commit();
    }


    private boolean databaseExists() {
        // checkForMetadataValue returns -1 when the marker row is absent.
        boolean r = ((checkForMetadataValue(DB_EXISTS_VALUE, 0)) != -1);
        commitOnFirebird();
        return r;
    }

    private boolean audiLeaseTableExists() {
        boolean r = ((checkForMetadataValue(AUDI_LEASE_TABLE_EXISTS_VALUE, 1)) != -1);
        return r;
    }


    public void removeLockAndUpgradeMetadata() {
        removeMetaValue(UPGRADE_LOCK_VALUE);
        removeMetaValue(DB_EXISTS_VALUE);
        removeMetaValue(DB_VERSION_VALUE);
    }

    public void removeAudiLeaseTableAndMetadata() {
        // The marker is removed before the table is dropped, so audiLeaseTableExists() reports
        // false even if the drop fails.
        removeMetaValue(AUDI_LEASE_TABLE_EXISTS_VALUE);
        mSQLExecutor.executeNonQuery("drop table AmbPt_DBAccessControl");
    }

    void removeMetaValue(String key) {
        SQLGeneratorExpr expr = SQLGeneratorUtils.genQual(null,
                "destination_name", key, "=", null, true, useDelimitedIDs);
        SQLGeneratorDeleteStmt ds = new SQLGeneratorDeleteStmt(new SQLGeneratorFromEntry(
                "AmbPt_prop_guid", null), expr);
        String sql = ds.toSQL(mSQLGenerator.getDbmsType());
        try {
            mSQLExecutor.executeUpdate(sql);
        } catch (DataStoreException e) {
            // The failure is swallowed and taken back off the error count. Otherwise hadError()
            // would make the release probe the connection and possibly reset the pool.
            mSQLExecutor.decErrorCount();
        } finally {
            commitOnFirebird();
        }
    }


    void insertMetadataValue(String key, long value) {
        SQLGeneratorInsertValuesStmt ivs = new SQLGeneratorInsertValuesStmt();
        ivs.addValue("destination_name", key, "text");
        ivs.addValue("guid", new Long(value), "long");
        ivs.setTable("AmbPt_prop_guid");
        String sql = ivs.toSQL(mSQLGenerator.getDbmsType());
        try {
            mSQLExecutor.executeUpdate(sql);
        } catch (DataStoreException e) {
            // A failed insert, for example a duplicate key, is ignored, and its error is removed
            // from the count for the same reason as in removeMetaValue.
            mSQLExecutor.decErrorCount();
        } finally {
            commitOnFirebird();
        }
    }

}
