package com.raldevik.datastore.msglog;

import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.query.PreparedQuery;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.definition.Definition;
import com.raldevik.datastore.store.dbms.DBMSConfig;
import com.raldevik.datastore.store.dbms.SchemaManager;
import com.raldevik.datastore.store.dbms.SchemaStatus;
import com.raldevik.util.tracelogging.APLogManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Runs SQL on one JDBC connection: text, lists of text and generated statements, which it
 * prepares once and keeps in its statement cache. The connection starts in auto-commit mode.
 */
public class SQLExecutor {

    private static final Logger sLogger = APLogManager.getLogger(SQLExecutor.class.getName());

    /**
     * The generated statements that are not in use, by cache key.
     */
    public static class StatementCache {
        private Map mFree = new HashMap();

        public Object allocate(String key) {
            List l = (List) mFree.get(key);
            Object o = (l == null || l.isEmpty()) ? null : l.remove(l.size() - 1);
            // an insert taken from the cache starts without the values of its last row
            if (o instanceof SQLGeneratorInsertValuesStmt) {
                ((SQLGeneratorInsertValuesStmt) o).resetValues();
            }
            return o;
        }

        public void release(Object o) {
            String key = ((CachableStatement) o).getCacheKey();
            if (key == null) {
                return;
            }
            List l = (List) mFree.get(key);
            if (l == null) {
                l = new ArrayList();
                mFree.put(key, l);
            }
            if (!l.contains(o)) {
                l.add(o);
            }
        }

        public boolean hasObject(String key) {
            List l = (List) mFree.get(key);
            return l != null && !l.isEmpty();
        }

        /**
         * The use counts of the prepared statements, by cache key.
         */
        Map getUseCounts() {
            Map m = new HashMap();
            for (Iterator i = mFree.values().iterator(); i.hasNext(); ) {
                for (Iterator j = ((List) i.next()).iterator(); j.hasNext(); ) {
                    SQLGeneratorStmt s = (SQLGeneratorStmt) j.next();
                    if (s.hasPreparedQuery()) {
                        m.put(s.getCacheKey(), new Integer(s.getPreparedQuery().getUseCount()));
                    }
                }
            }
            return m;
        }

        public void clearAllStatementsAndUnprepareQueries() {
            for (Iterator i = mFree.values().iterator(); i.hasNext(); ) {
                for (Iterator j = ((List) i.next()).iterator(); j.hasNext(); ) {
                    ((SQLGeneratorStmt) j.next()).unprepareQuery();
                }
            }
            mFree.clear();
        }
    }

    private Connection mConnection;
    private DBMSConfig mConfig;
    private StatementCache mCache = new StatementCache();
    private Set mBatched = new HashSet();
    private int mErrorCount;
    private boolean mInteractive;
    private int mMaxExecutionTime;
    private boolean mPendingWork;

    /**
     * Opens the connection. The DBMS type follows from the driver and URL: 900 Oracle, 903
     * Sybase, 904 DB2, 905 HSQLDB, 908 Firebird. The executor holds one connection; the last two
     * arguments are not used.
     */
    public SQLExecutor(String driver, String url, String user, String password, int numConnections,
                       boolean unused) {
        try {
            Class.forName(driver);
            mConnection = DriverManager.getConnection(url, user, password);
        } catch (ClassNotFoundException e) {
            throw new DataStoreException("no JDBC driver " + driver, e);
        } catch (SQLException e) {
            throw new DataStoreException(e.getMessage(), e);
        }
        String s = (driver + " " + url).toLowerCase();
        int type = s.contains("oracle") ? 900 : s.contains("sybase") || s.contains("jtds") ? 903
                   : s.contains("db2") ? 904 : s.contains("firebird") || s.contains("interbase") ? 908
                   : 905;
        mConfig = new DBMSConfig(type, url);
    }

    private DataStoreException error(SQLException e, String sql) {
        mErrorCount++;
        return new DataStoreException(e.getMessage() + ": " + sql, e);
    }

    public DBMSConfig getDBMSConfig() {
        return mConfig;
    }

    public int getDBMSType() {
        return mConfig.getDbmsType();
    }

    public boolean useDelimitedIDs() {
        return mConfig.useDelimitedIDs();
    }

    public StatementCache getStatementCache() {
        return mCache;
    }

    public void commit() {
        try {
            if (!mConnection.getAutoCommit()) {
                mConnection.commit();
            }
            mPendingWork = false;
        } catch (SQLException e) {
            throw error(e, "commit");
        }
    }

    public void rollback() {
        try {
            if (!mConnection.getAutoCommit()) {
                mConnection.rollback();
            }
            mPendingWork = false;
        } catch (SQLException e) {
            throw error(e, "rollback");
        }
    }

    /**
     * In auto-commit mode, sends the batched statements now.
     */
    public void autocommit() {
        if (getAutoCommit()) {
            finishExecutionOfBatchedQueries();
        }
    }

    public boolean getAutoCommit() {
        try {
            return mConnection.getAutoCommit();
        } catch (SQLException e) {
            throw error(e, "autocommit");
        }
    }

    /**
     * Sets the auto-commit mode and returns the one before.
     */
    public boolean setAutoCommit(boolean on) {
        boolean old = getAutoCommit();
        try {
            mConnection.setAutoCommit(on);
        } catch (SQLException e) {
            throw error(e, "autocommit");
        }
        return old;
    }

    public boolean openTransactionHasPendingWork() {
        return mPendingWork;
    }

    public PreparedQuery prepare(String sql) {
        try {
            return new PreparedQuery(mConnection.prepareStatement(sql), sql);
        } catch (SQLException e) {
            throw error(e, sql);
        }
    }

    private Statement createStatement() throws SQLException {
        Statement s = mConnection.createStatement();
        s.setQueryTimeout(mMaxExecutionTime);
        return s;
    }

    private PreparedQuery bind(SQLGeneratorStmt s) {
        s.prepareQuery(getDBMSType(), this);
        PreparedQuery pq = s.getPreparedQuery();
        s.setValues(pq);
        return pq;
    }

    /**
     * Runs a select given as text or as a generated select statement.
     */
    public QueryResult runSelect(Object query) {
        if (query instanceof SQLGeneratorStmt) {
            return bind((SQLGeneratorStmt) query).runQuery(0);
        }
        String sql = (String) query;
        if (mInteractive) {
            sLogger.info(sql);
        }
        try {
            Statement s = createStatement();
            try {
                return new QueryResult(s.executeQuery(sql), s, true);
            } catch (SQLException e) {
                s.close();
                throw e;
            }
        } catch (SQLException e) {
            throw error(e, sql);
        }
    }

    /**
     * Runs a select and prints its rows, one per line, the values separated by commas.
     */
    public void showSelect(String sql) {
        QueryResult qr = runSelect(sql);
        try {
            int n = qr.getColumnCount();
            while (qr.next()) {
                StringBuffer sb = new StringBuffer();
                for (int i = 1; i <= n; i++) {
                    sb.append(i > 1 ? "," : "").append(qr.getString(i));
                }
                System.out.println(sb);
            }
        } finally {
            qr.release();
        }
    }

    public void releaseQueryResult(QueryResult qr) {
        qr.release();
    }

    /**
     * Runs text or a generated statement and returns the number of rows it changed. A generated
     * statement goes back to the statement cache afterwards: the generator hands prepared
     * statements out of it and leaves their release to the executor.
     */
    public int executeUpdate(Object stmt) {
        mPendingWork = true;
        if (stmt instanceof SQLGeneratorStmt) {
            int n = bind((SQLGeneratorStmt) stmt).executeUpdate();
            mCache.release(stmt);
            return n;
        }
        String sql = (String) stmt;
        if (mInteractive) {
            sLogger.info(sql);
        }
        try {
            Statement s = createStatement();
            try {
                return s.executeUpdate(sql);
            } finally {
                s.close();
            }
        } catch (SQLException e) {
            throw error(e, sql);
        }
    }

    public void executeNonQuery(Object stmt) {
        executeNonQuery(stmt, false);
    }

    /**
     * Runs text, each text of a list, or a generated statement; a statement with a batch size
     * above 1 is added to its batch. With ignoreErrors a failing text is logged and skipped.
     */
    public void executeNonQuery(Object stmt, boolean ignoreErrors) {
        if (stmt instanceof List) {
            for (Iterator i = ((List) stmt).iterator(); i.hasNext(); ) {
                executeNonQuery(i.next(), ignoreErrors);
            }
        } else if (stmt instanceof SQLGeneratorStmt && ((SQLGeneratorStmt) stmt).getBatchSize() > 1) {
            mPendingWork = true;
            bind((SQLGeneratorStmt) stmt);
            ((SQLGeneratorStmt) stmt).executeBatchIfNeeded(false);
            mCache.release(stmt);
        } else {
            try {
                executeUpdate(stmt);
            } catch (DataStoreException e) {
                if (!ignoreErrors) {
                    throw e;
                }
                mErrorCount--;
                sLogger.fine("ignored: " + e.getMessage());
            }
        }
    }

    public void executeDDL(List ddl, boolean ignoreErrors) {
        executeNonQuery(ddl, ignoreErrors);
    }

    public void executeAutocommitCommand(String sql) {
        executeUpdate(sql);
    }

    void addBatchedStatement(SQLGeneratorStmt s) {
        mBatched.add(s);
    }

    public void finishExecutionOfBatchedQueries() {
        for (Iterator i = mBatched.iterator(); i.hasNext(); ) {
            SQLGeneratorStmt s = (SQLGeneratorStmt) i.next();
            if (s.hasPreparedQuery()) {
                s.getPreparedQuery().executeBatch();
            }
        }
        mBatched.clear();
    }

    public Map gatherPreparedQueryStats() {
        return mCache.getUseCounts();
    }

    /**
     * Whether the DBMS offers an optional feature: the system property of that name when set,
     * else the given default.
     */
    public boolean hasOptionalFeature(String feature, boolean dflt) {
        String v = System.getProperty(feature);
        return (v == null) ? dflt : Boolean.valueOf(v).booleanValue();
    }

    public boolean hadError() {
        return mErrorCount > 0;
    }

    public void decErrorCount() {
        mErrorCount--;
    }

    /**
     * Makes the executor ready for its next user: no batches, errors or pending work, and
     * auto-commit on.
     */
    public void reset() {
        mBatched.clear();
        mErrorCount = 0;
        rollback();
        setAutoCommit(true);
    }

    public void setInteractive(boolean interactive) {
        mInteractive = interactive;
    }

    /**
     * The query timeout in seconds (0: none).
     */
    public void setMaxExecutionTime(int seconds) {
        mMaxExecutionTime = seconds;
    }

    public int getMaxExecutionTime() {
        return mMaxExecutionTime;
    }

    private List findTables(String pattern) throws SQLException {
        List ret = new ArrayList();
        DatabaseMetaData md = mConnection.getMetaData();
        String p = md.storesUpperCaseIdentifiers() ? pattern.toUpperCase() : pattern;
        ResultSet rs = md.getTables(null, null, p, new String[] { "TABLE" });
        try {
            while (rs.next()) {
                ret.add(rs.getString("TABLE_NAME"));
            }
        } finally {
            rs.close();
        }
        return ret;
    }

    public boolean tableExists(String table) {
        return !getTablesMatchingPattern(table).isEmpty();
    }

    /**
     * The tables whose names match the SQL pattern (% and _), in the letter case the database
     * stores.
     */
    public List getTablesMatchingPattern(String pattern) {
        try {
            return findTables(pattern);
        } catch (SQLException e) {
            throw error(e, "tables " + pattern);
        }
    }

    /**
     * What the database lacks of the definition: missing tables and missing columns.
     */
    public SchemaStatus getUpgradeSchema(DBMSConfig config, Definition def) {
        SchemaStatus status = new SchemaStatus(config, def);
        try {
            DatabaseMetaData md = mConnection.getMetaData();
            for (Iterator i = new SchemaManager.Schema(def).iterator(); i.hasNext(); ) {
                SchemaManager.Table t = (SchemaManager.Table) i.next();
                List found = findTables(t.getName());
                if (found.isEmpty()) {
                    status.addTableToCreate(t);
                    continue;
                }
                Set columns = new HashSet();
                ResultSet rs = md.getColumns(null, null, (String) found.get(0), null);
                try {
                    while (rs.next()) {
                        columns.add(rs.getString("COLUMN_NAME").toUpperCase());
                    }
                } finally {
                    rs.close();
                }
                for (Iterator j = t.getColumns().iterator(); j.hasNext(); ) {
                    SchemaManager.Column c = (SchemaManager.Column) j.next();
                    if (!columns.contains(c.getName().toUpperCase())) {
                        status.addColumn(t, c);
                    }
                }
            }
        } catch (SQLException e) {
            status.setError(e.getMessage());
        }
        return status;
    }

    /**
     * Shuts an embedded database down when asked, then closes the connection; false when that
     * fails.
     */
    public boolean close(boolean requestEmbeddedShutdown) {
        try {
            mCache.clearAllStatementsAndUnprepareQueries();
            if (requestEmbeddedShutdown && getDBMSType() == 905) {
                executeUpdate("shutdown");
            }
            mConnection.close();
            return true;
        } catch (RuntimeException e) {
            sLogger.info("closing the connection failed: " + e.getMessage());
            return false;
        } catch (SQLException e) {
            sLogger.info("closing the connection failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean isObjectNotFound(DataStoreException e) {
        return e.isObjectNotFound();
    }
}
