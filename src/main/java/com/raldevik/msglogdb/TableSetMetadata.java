/*
 * Keeps the one-row record of a rotating tableset in AmbPt_TableSet and drives the life of its
 * fragments: creating the first one, rotating to a new or reused fragment, marking expired
 * fragments deleted, and dropping or emptying their tables. Per-fragment DDL comes from static
 * templates, either custom rows in AmbPt_Fragment_template or the generator's defaults, which
 * modifySQLForViewStorage rewrites so that table and index names end in "_<tableset>_<fragment>".
 * Rows in AmbPt_TableSetUsage supply retention times, usage counts and in-use markers that stop a
 * fragment from being deleted. An instance needs setComponents, which getMetadata and
 * getOrCreateTableSet call, before its other methods run; rotate needs a freshly committed
 * transaction, and remove needs an open one.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorAggColumn;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorDeleteStmt;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorPred;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.util.UtilityMethods;
import com.raldevik.util.StackTrace;
import com.raldevik.util.StringUtil;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Metadata of a rotating table set.
 *
 * The data tables listed in mDataTableMap are created once per fragment, with their
 * short name suffixed by the tableset id and the fragment number. At any moment one
 * fragment is active; rotation creates (or reuses) a new fragment and makes it the
 * active one, and fragments whose data is older than the retention cutoff are marked
 * deleted and then dropped or emptied for reuse.
 */

public class TableSetMetadata {
    /**
     * Key of this tableset's AmbPt_TableSet row; it is also built into the name of every fragment
     * table.
     */
    long tablesetid;
    /**
     * Fragment number of the active fragment, stored in the current_table_id column; rotate sets
     * it, and getMetadata and refresh read it back.
     */
    long current_table_number;
    /**
     * Rotation interval in milliseconds, handed to needsRotation; new tablesets start with
     * DEFAULT_ROTATION_FREQUENCY.
     */
    long rotation_frequency;

    /**
     * Set by setComponents and cleared by releaseComponents; the instance methods use these
     * references and fail while they are null.
     */
    SQLExecutor mSQLExecutor;
    MsgLogSQLGenerator mSQLGenerator;

    private static Logger sLogger = APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime.tableset");

    /**
     * Maps each rotating base table to the shorter stem used in fragment table names; for example
     * AmbPt_exchange in tableset 5, fragment 12 becomes AmbPt_ex_5_12 in getDataTableName. Its
     * keys also decide isDataTable.
     */
    static final HashMap mDataTableMap = new HashMap();
    /**
     * Maps full index names to short names; getShortIndexName uses it before
     * modifySQLForViewStorage appends the tableset and fragment suffix.
     */
    static final HashMap mIndexTableMap = new HashMap();
    static {
        mDataTableMap.put("AmbPt_log_metadata", "AmbPt_mm");
        mDataTableMap.put("AmbPt_exchange", "AmbPt_ex");
        mDataTableMap.put("AmbPt_string_properties", "AmbPt_s_prop");
        mDataTableMap.put("AmbPt_numeric_properties", "AmbPt_n_prop");
        mDataTableMap.put("AmbPt_messages", "AmbPt_msgs");
        mDataTableMap.put("AmbPt_fingerprint", "AmbPt_fp");

        mIndexTableMap.put("AmbPt_ffingerx1", "AmbPt_fpx1");
        mIndexTableMap.put("ex_reqlogaddr", "ereqla");
        mIndexTableMap.put("ex_reslogaddr", "eresla");
        mIndexTableMap.put("metadatakey", "mdk");
        mIndexTableMap.put("messages_idx", "msg");
    }

    public static final String TABLESET_USEAGE_TABLE =   "AmbPt_TableSetUsage";
    public static final String TABLESET_ID =   "table_set_id";
    private static final String DATA_SAVE_TIME =   "retentionTime";
    private boolean mUsePrepared = false;
    private static final String ENDING_ARRIVAL_TIME =   "ending_arrival_time";
    private static final String CURRENT_TABLE_ID =   "current_table_id";
    private MessageLogRuntime mMrt;
    public static final String TABLESET_METADATA =   "AmbPt_TableSet";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
     */
    private static final long DEFAULT_ROTATION_FREQUENCY = 30 * 60 * 1000;
    private static final String ROTATION_FREQUENCY =                               "rotation_frequency";
    /**
     * Guards sCreateTablesSQL and sDeleteTablesSQL, which every instance shares and which
     * databaseChanged and cleanup reset to null.
     */
    private static final Object sSQLTemplateLock = new Object();
    /**
     * Drop-fragment templates, null until ensureSQLLoaded fills them; the statements still carry
     * base names and must pass through modifySQLForViewStorage before they run.
     */
    private static List sDeleteTablesSQL;
    /**
     * Create-fragment templates, loaded and reset together with sDeleteTablesSQL.
     */
    private static List sCreateTablesSQL;
    private static final String USAGE_START_TIME = "usage_start_time";
    /**
     * One hour; isTableUsed treats a usage start time older than now minus this value as stale.
     */
    private static final long SINGLE_INDEXER_RUN_MAX_TIME = 60 * 60 * 1000;
    /**
     * sentinel tableset and fragment numbers that refer to the non-rotating tables.
     */
    public static final long OLD_LOG_TABLESET = -1;
    public static final long OLD_LOG_FRAGMENT = -1;
    /**
     * Base names searched for, by substring, in each template statement; only the first one found
     * in this order is renamed in a statement, and each must be a key of mDataTableMap to get a
     * short stem.
     */
    static final String rotate_data_tables[] = new String[] {
        "AmbPt_log_metadata", "AmbPt_exchange",
        "AmbPt_string_properties", "AmbPt_numeric_properties",
        "AmbPt_messages", "AmbPt_fingerprint"
    };
    /**
     * Matching is by substring anywhere in the index name, so a short prefix such as "ex_" matches
     * any index name that contains it.
     */
    static final String rotate_data_tables_index_prefixes[] = new String[] {
        // prefixes of the names of the indexes on the rotating tables
        "nkey", "skey", "nprop", "sprop", "logaddr", "messages",
        "metadatakey", "fp_", "finger", "lmdata", "ex_"
    };
    // table and columns holding custom create/drop fragment SQL templates
    private static final String SQL_TEMPLATE_TABLE =                  "AmbPt_Fragment_template";
    private static final String SQL_TEMPLATE_TYPE  =                  "template_type";
    private static final String SQL_STATEMENT =                        "template_sql";
    private static final String SQL_TEMPLATE_VERSION =                 "template_ver";
    /**
     * Selects which template rows tryLoadCustomSQLTemplates reads, and is written into each row
     * that dumpTeplateInserts generates.
     */
    private static final long CURRENT_SCHEMA_VERSION = 100;
    private static final String DROP_TYPE =                            "drop";
    /**
     * Placeholder index name in templates; addOracleText replaces it with the per-fragment text
     * index name.
     */
    private static final String TEXT_INDEX_NAME = "msgs_text_index";
    /**
     * Feature name queried from the executor to decide whether the text index create gets the
     * "online" keyword.
     */
    private static final String ORACLE_ONLINE_INDEX = "Online Index Build";

    /**
     * Returns the tableset at once when it already has exactly one metadata row and an active
     * fragment. Otherwise it writes a metadata row if none was found (fragment 0, 30-minute
     * rotation) and rotates to create the first fragment. Any exception in that part is wrapped in
     * TableSetInitializationError.
     */
    public static TableSetMetadata getOrCreateTableSet(MessageLogRuntime mrt, long tablesetid,
                                                       RotationOptions opts) {

        // The completeness check may run cleanupTableset, which marks stray fragments deleted and
        // removes usage rows when no metadata row exists, so it runs inside this transaction.
        mrt.startTran();
        boolean createDone = tablesetCreationComplete(mrt, tablesetid);
        if ( createDone ) {
            // get(0) cannot fail here, because a completed tableset has exactly one metadata row.
            TableSetMetadata tsm = (TableSetMetadata) getMetadata(mrt, new Long(tablesetid)).get(0);
            mrt.commit();
            return tsm;
        }


        List ret =  getMetadata(mrt, new Long(tablesetid));
        TableSetMetadata tsm =  null;
        boolean needTsmUpdate = false;
        // Any row count other than one, including zero, builds a fresh instance that update() will
        // write.
        if ( ret.size()  == 1  ) {
            tsm = (TableSetMetadata) ret.get(0);
            needTsmUpdate = false;
        } else {
            tsm = new TableSetMetadata();
            tsm.current_table_number=0;
            tsm.tablesetid = tablesetid;
            tsm.rotation_frequency=DEFAULT_ROTATION_FREQUENCY;
            tsm.setComponents(mrt);
            needTsmUpdate = true;
        }
        try {
            // Only tsm.update() falls under this if; the commit after it always runs, so the
            // metadata row is committed before the second check.
            if ( needTsmUpdate )
                tsm.update();
                mrt.commit(); // commit when the parent tableset is created
            // The check is repeated after the commit; if an active fragment now exists, no
            // rotation is done.
            createDone = tablesetCreationComplete(mrt, tablesetid);
                mrt.commit();

            if (!createDone) {
                // A null current makes rotate look up the active fragment itself; the commit just
                // above gives rotate the freshly committed transaction it requires.
                tsm.rotate(null, opts);
            }


                mrt.commit(); // commit when the first tableset fragment is created.

        } catch (Exception e) {
            throw new TableSetInitializationError("table set creation failed",
                    e);
        }
        if ( sLogger.isLoggable(Level.FINE) )
            sLogger.fine("creating tableset id " + tablesetid);

        return tsm;

    }
    /**
     * Re-reads only current_table_number from the database; rotation_frequency is left as it is.
     * If the row is gone, remove(0) on the empty list throws IndexOutOfBoundsException.
     */
    public void refresh() {
        List ret =  getMetadata(mMrt, new Long(tablesetid));
        TableSetMetadata cur = (TableSetMetadata) ret.remove(0);
        current_table_number = cur.current_table_number;
    }

    /**
     * Writes the metadata row as an upsert: an update keyed by tablesetid first, then an insert
     * when no row matched. A failed insert (0 rows) throws RuntimeException.
     */
    public void update() {
        SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
        u.setTable(TABLESET_METADATA);
        SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null, TABLESET_ID,
                new Long(tablesetid), "=", null, mSQLExecutor.useDelimitedIDs());
        u.addColumn(TABLESET_ID, "long");
        u.addColumn(CURRENT_TABLE_ID, "long");
        u.addColumn(ROTATION_FREQUENCY, "long");

        u.addValue(TABLESET_ID, new Long(tablesetid));
        u.addValue(CURRENT_TABLE_ID, new Long(current_table_number));
        u.addValue(ROTATION_FREQUENCY, new Long(rotation_frequency));
        u.setWhere(where);
        String sql = u.toSQL(mSQLExecutor.getDBMSType(), false);
        int rows = mSQLExecutor.executeUpdate(sql);
        if (rows == 0) {
            SQLGeneratorInsertValuesStmt ivs = new SQLGeneratorInsertValuesStmt();
            ivs.setTable(TABLESET_METADATA);
            ivs.addColumn(TABLESET_ID, "long");
            ivs.addColumn(CURRENT_TABLE_ID, "long");

            ivs.addValue(TABLESET_ID, new Long(tablesetid), "long");
            ivs.addValue(CURRENT_TABLE_ID, new Long(current_table_number), "long");
            ivs.addValue(ROTATION_FREQUENCY, new Long(rotation_frequency), "long");


            sql = ivs.toSQL(mSQLExecutor.getDBMSType());
            rows = mSQLExecutor.executeUpdate(sql);
            if (rows == 0)
                throw new RuntimeException("error inserting tableset metadata");
        }
    }



    /**
     * Rewrites the templates for one fragment of this tableset.
     */
    List modifySQLForViewStorage(List sql, long fragment_number) {
        return modifySQLForViewStorage(mMrt, sql, tablesetid, fragment_number);
    }

    /**
     * Turns template DDL into DDL for one fragment. A create index or drop index statement has its
     * index name suffixed when the name contains a rotating prefix; then the first rotating data
     * table found in the statement is renamed. For example, "create index messages_idx on
     * AmbPt_messages(...)" for tableset 3, fragment 7 becomes index msg_3_7 (short name from
     * mIndexTableMap) on AmbPt_msgs_3_7. Statements that touch no rotating table or index are left
     * out of the result. For OLD_LOG_FRAGMENT, matching statements are kept unchanged.
     */
    static List modifySQLForViewStorage(MessageLogRuntime mrt, List sql, long table_set_id, long fragment_number) {
        List ret = new ArrayList();
        boolean quotedIdentifier = mrt.getSQLExecutor().useDelimitedIDs();
        // The -1 fragment stands for the non-rotating tables, whose names must stay as they are.
        boolean doNotChangeName = (fragment_number == OLD_LOG_FRAGMENT);

        Iterator sqlIter = sql.iterator();

        while ( sqlIter.hasNext() ) {
            String stmt = (String) sqlIter.next();
            String newSQL = null;

            /*
             * first look for an index on a rotatable table and fix the name
             */
            if (stmt.indexOf("create index") != -1 || stmt.indexOf("create unique index") != -1) {
                /*
                 * statements containing any string from MsgLogSQLGenerator.DDL_EXCLUDE are ignored
                 */
                boolean ignoreIndex = false;
                // Every entry is checked and the loop does not stop early; one match is enough to
                // drop the statement from the result.
                for(int exIndex = 0; exIndex < MsgLogSQLGenerator.DDL_EXCLUDE.length; exIndex++) {
                    if ( stmt.indexOf(MsgLogSQLGenerator.DDL_EXCLUDE[exIndex]) != -1) {
                        if ( sLogger.isLoggable(Level.FINE) )
                            sLogger.fine("fragment create ignoring stmt: " + sql);
                        ignoreIndex = true;
                    }
                }
                if ( ignoreIndex )
                    continue;

                // the index name lies between the create keywords and "on"
                int start = stmt.indexOf("create index");
                if ( start == -1 ) {
                    start  = stmt.indexOf("create unique index");
                    start += "create unique index".length();
                } else {
                    start += "create index".length();
                }
                int end = stmt.indexOf("on", start);
                String origIndexName = stmt.substring(start, end).trim();
                // Quotes are removed for the map lookup and the new name, but the prefix test and
                // the replacement below use the original, possibly quoted, text.
                String nonQuotedIndexName = SQLGeneratorUtils.removeQuotedIdentifier(origIndexName);
                String shortName = getShortIndexName(nonQuotedIndexName);
                if ( shortName != null )
                    nonQuotedIndexName = shortName;
                for (int j = 0; j < rotate_data_tables_index_prefixes.length; j++) {
                    if (origIndexName.indexOf(rotate_data_tables_index_prefixes[j]) != -1) {
                        if ( doNotChangeName ) {
                            newSQL = stmt; // keep going though, because the data table name might still have to be changed
                            break;
                        }
                        // The identifier is built from the short name (if mapped) plus
                        // "_<tableset>_<fragment>", quoted when the executor uses delimited
                        // identifiers.
                        String newIndexName = SQLGeneratorUtils.constructIdentifier
                            (nonQuotedIndexName + "_" + table_set_id + "_" + fragment_number, quotedIdentifier);
                        newSQL = StringUtil.replaceString(stmt, origIndexName, newIndexName);
                        break;
                    }
                }

            } else if (stmt.indexOf("drop index") != -1 ) {
                boolean ignoreIndex = false;
                for(int exIndex = 0; exIndex < MsgLogSQLGenerator.DDL_EXCLUDE.length; exIndex++) {
                    if ( stmt.indexOf(MsgLogSQLGenerator.DDL_EXCLUDE[exIndex]) != -1) {
                        if ( sLogger.isLoggable(Level.FINE) )
                            sLogger.fine("fragment create ignoring stmt: " + sql);
                        ignoreIndex = true;
                    }
                }
                if ( ignoreIndex )
                    continue;
                int start = stmt.indexOf("drop index");
                // A statement such as "drop index msg_3_7" with no "on" clause takes the rest of
                // the line as the name.
                int end = stmt.indexOf("on", start); // the end MIGHT not exist -- then it is the rest of the line.

                start += "drop index".length();
                String origIndexName;
                if ( end != -1 ) {
                    origIndexName = stmt.substring(start,  end).trim();
                } else {
                    origIndexName = stmt.substring(start).trim();
                }
                String nonQuotedIndexName = SQLGeneratorUtils.removeQuotedIdentifier(origIndexName);
                String shortName = getShortIndexName(nonQuotedIndexName);
                if ( shortName != null )
                    nonQuotedIndexName = shortName;
                for (int j = 0; j < rotate_data_tables_index_prefixes.length; j++) {
                    if (origIndexName.indexOf(rotate_data_tables_index_prefixes[j]) != -1) {
                        if ( doNotChangeName ) {
                            newSQL = stmt; // keep going though, because the data table name might still have to be changed
                            break;
                        }
                        String newIndexName = SQLGeneratorUtils.constructIdentifier
                            (nonQuotedIndexName + "_" + table_set_id + "_" + fragment_number, quotedIdentifier);
                        newSQL = StringUtil.replaceString(stmt, origIndexName, newIndexName);
                        break;
                    }
                }
            }

            // then find any data tables and fix the names
            if ( newSQL != null )
                stmt = newSQL;

            // The statement searched here already carries any new index name, so both renames end
            // up in one string.
            for (int i = 0; i < rotate_data_tables.length; i++) {
                if (stmt.indexOf(rotate_data_tables[i]) != -1) {
                    if ( doNotChangeName ) {
                        newSQL = stmt;
                        break;
                    }

                    String dataTableName = getDataTableName(rotate_data_tables[i], table_set_id, fragment_number);
                    newSQL = StringUtil.replaceString(newSQL != null ? newSQL : stmt, rotate_data_tables[i],
                                                      dataTableName);
                    break;
                }
            }            // finished, so add
            // A statement stays null, and is omitted, only when neither the index test nor any
            // data table name matched.
            if (newSQL != null)
                ret.add(newSQL);
        }

        return ret;
    }


    /**
     * Returns the mapped short name, or null when the index is not in mIndexTableMap; a schema
     * prefix is kept, so "s.messages_idx" gives "s.msg".
     */
    private static String getShortIndexName(String nonQuotedIndexName) {
        /* possible forms of an index name:
         * no period:  index
         * period:  schema.index
         */
        int dotidx = nonQuotedIndexName.indexOf('.');
        if  ( dotidx == -1 ) {
            return (String) mIndexTableMap.get(nonQuotedIndexName);
        } else {
            String indexName = nonQuotedIndexName.substring(dotidx+1);
            String shortName = (String) mIndexTableMap.get(indexName);
            if ( shortName == null )
                return null;
            String tableName = nonQuotedIndexName.substring(0, dotidx);
            return tableName + "." + shortName;
        }
    }

    /**
     * Resolves a base table name for a query: the old-log pair (-1, -1) and non-data tables come
     * back unchanged. For example, AmbPt_messages with queryTableset -200, current tableset 4 and
     * fragment 9 gives AmbPt_msgs_4_9. The old-log test happens before -200 is replaced.
     */
    public static String getQueryTableName(String base_name, long queryTableset,
                                           long queryFragment, long currentTableSet) {
        if ( queryTableset == OLD_LOG_TABLESET && queryFragment == OLD_LOG_FRAGMENT )
            return base_name;
        // -200 selects the current tableset
        if ( queryTableset == -200 )
            queryTableset = currentTableSet;
        if ( ! isDataTable(base_name))
            return base_name;
        // -100 means the fragment number has not been set yet
        if ( queryFragment == -100 )
            throw new RuntimeException("view number not set in TableSetFragment instance");

        return getDataTableName(base_name, queryTableset, queryFragment);

    }
    /**
     * Unmapped names are used as their own stem, so "foo" in tableset 2, fragment 3 gives foo_2_3.
     */
    public static String getDataTableName(String tname, long tablesetId, long tableNumber) {
        if ( tablesetId == OLD_LOG_TABLESET && tableNumber == OLD_LOG_FRAGMENT )
            return tname;
        String underlying_table = (String) mDataTableMap.get(tname);
        if (underlying_table == null)
            underlying_table = tname;
        return underlying_table + "_" + tablesetId + "_" + tableNumber;
    }

    public void setSQLExecutor(SQLExecutor e) {
        mSQLExecutor = e;
    }

    public void setUsePrepared(boolean b) {
        mUsePrepared= b;
    }

    /**
     * Unlike getDataTableName, the base is used as given, with no short stem, and the suffix uses
     * the active fragment number.
     */
    public String generateDataTableName(String base) {
        return base + "_" + tablesetid + "_" + current_table_number;
    }
    /**
     * The caller supplies the cutoff, and -1 is passed as the interval, which the expiry log shows
     * as 0 seconds (-1/1000 in integer division). The commit ends the read so that rotation starts
     * from a committed transaction.
     */
    public TableSetFragment expireAndRotateFile( long retentionCutoff, long minEntries, RotationOptions opts) {


        long newestArrivalTime = findNewestLoggedMessage();
        mMrt.commit();

        return expireAndRotateInternal(retentionCutoff, newestArrivalTime, -1, minEntries, opts);
    }
    /**
     * The cutoff is the newest arrival time minus the retention time read from the usage rows; for
     * example 10,000,000 - 3,600,000 = 6,400,000 ms. The commit lets rotation start clean.
     */
    public TableSetFragment expireAndRotateDB(long minEntries, RotationOptions opts) {
        long retentionInterval = findDataRetentionTime();
        long newestArrivalTime = findNewestLoggedMessage();
        long retentionCutoff = newestArrivalTime-retentionInterval;
        mMrt.commit();
        return expireAndRotateInternal(retentionCutoff, newestArrivalTime,  retentionInterval, minEntries, opts);

    }
    /**
     * Rotates first if the active fragment is due, then marks expired fragments deleted; if the
     * active fragment was among them, it rotates again away from it. The result is null when there
     * was no active fragment and nothing forced a rotation.
     */
    private TableSetFragment expireAndRotateInternal( long retentionCutoff, long newestArrivalTime, long interval, long minEntries, RotationOptions opts) {


        TableSetFragment active = rotateIfRequired(newestArrivalTime, minEntries, opts);

        // false leaves empty fragments out of the expiry query.
        TableSetFragment currentTableDeleted = dropExpiredTablesFromTableset(retentionCutoff, interval,  false);
        mMrt.commit();


        if ( currentTableDeleted  != null ) {
            active = rotate(currentTableDeleted, opts);

        }
        return active;
    }

    /**
     * Marks fragments whose data ends before the cutoff as deleted, skipping any that isTableUsed
     * reports in use; the tables themselves are dropped later by tryDropDeletedTables. Returns the
     * active fragment only if it is now marked deleted, and null otherwise, including when nothing
     * expired.
     */
    public TableSetFragment dropExpiredTablesFromTableset(long retentionCutoff, long interval,  boolean includeEmpty) {
        List expired = TableSetFragment.getExpiredTables(mMrt, tablesetid, retentionCutoff, includeEmpty);
        if ( expired.size() == 0 )
            return null;

        Iterator iter = expired.iterator();
        while (iter.hasNext()) {
            TableSetFragment tstd = (TableSetFragment)iter.next();
            if ( isTableUsed(mMrt, tstd.getTableSetId(), tstd.getFragmentNumber() )) {
                if ( sLogger.isLoggable(Level.FINE) )
                    sLogger.fine("cannot remove fragment # " + tstd.getFragmentNumber() + " in tableset " +
                                 tstd.getTableSetId() + " because it is in use");
                // Removing the fragment from the list keeps it out of setTablesDeleted, so it
                // stays live until a later pass.
                iter.remove();
            }
        }

        sLogger.info(expired.size() + " fragments for tableset " + tablesetid
                     + " will be deleted. The latest message arrival time in these fragments is older than the cutoff time  "
                     + new Date(retentionCutoff) + "  The retention interval is   " + (interval/1000) + " seconds");

        // This runs even when every expired fragment was in use and the list is now empty.
        TableSetFragment.setTablesDeleted(mMrt, tablesetid, expired);



        TableSetFragment last =TableSetFragment.getActiveTable(mMrt, tablesetid);
        if ( last != null  )
        {
            if ( !last.isDeleted() )
                return null;
        }
        return last;
    }

    /**
     * checks whether a fragment is in use, based on its AmbPt_TableSetUsage records.
     * a usage whose start time is more than one hour old is treated as stale and the fragment
     * is considered unused.
     * @param mrt
     * @param tableSetId
     * @param tableNumber
     * @return true if a recent usage of the fragment exists
     */
    public static boolean isTableUsed(MessageLogRuntime mrt, long tableSetId, long tableNumber) {
        List select = new ArrayList();
        List from = new ArrayList();
        select.add( new SQLGeneratorColumn(USAGE_START_TIME, null));
        from.add( new SQLGeneratorFromEntry(TABLESET_USEAGE_TABLE, null));
        SQLGeneratorPred tablesetPred = SQLGeneratorUtils.genQual(null, TABLESET_ID,
                                                      new Long(tableSetId), "=", null, mrt.getSQLExecutor().useDelimitedIDs());
        SQLGeneratorPred tablenumberPred = SQLGeneratorUtils.genQual(null, "fragment_number",
                                                      new Long(tableNumber), "=", null, mrt.getSQLExecutor().useDelimitedIDs());
        SQLGeneratorExpr where =  new SQLGeneratorOP(tablenumberPred,"AND", tablesetPred);
        QueryResult qr = null;
        String sql = new SQLGeneratorSelectStmt(select, from, where, null, null, null).toSQL(mrt.getDBMSType(), false);
        long downAgentTime = System.currentTimeMillis() - SINGLE_INDEXER_RUN_MAX_TIME;
        try { 
            qr = mrt.getSQLExecutor().runSelect(sql);
            while ( qr.next() ) {
                long usageStartTime = qr.getLong(1);
                if ( usageStartTime  <= 0 ) /* not in use by this record -- keep on looking */
                    continue;
                if ( usageStartTime < downAgentTime ) {
                    clearUsageTime(tableSetId, tableNumber);
                    return false;
                } else {
                    return true;
                }
            }
        } finally {
            if ( qr != null)
                mrt.getSQLExecutor().releaseQueryResult(qr);
        }
        return false;
    }

    /**
     * currently does nothing.
     * @param tableSetId
     * @param tableNumber
     */
    private static void clearUsageTime(long tableSetId, long tableNumber) {
        
    }

    /**
     * For each fragment marked deleted, it drops its tables, or empties them when reuseTables is
     * true, one statement at a time. Object-not-found errors are ignored; any other failure keeps
     * the fragment's metadata so a later call can try again. It commits after each fragment, so
     * one bad fragment does not undo the others. DBMS type 908 always takes the reuse path.
     */
    public void tryDropDeletedTables(boolean reuseTables) {
        
        if ( mMrt.getDBMSType() == 908 )
            reuseTables = true;
        boolean finestLoggable = sLogger.isLoggable(Level.FINEST);
        List tableSetTableData = TableSetFragment.getDeletedTables(mMrt, tablesetid);
        Iterator iter = tableSetTableData.iterator();
        while ( iter.hasNext() ) {
            boolean removeMetadataOnly = false;
            TableSetFragment tsd = (TableSetFragment)iter.next();
            // a shared fragment still used elsewhere only loses its metadata
            if ( tsd.isShared() ) {
                // A usage count above 1 means other fragments still refer to the shared one, so
                // its tables must stay.
                int count = TableSetFragment.getSharedFragmentUsageCount(mMrt, tsd);
                if ( count > 1 ) {
                    if ( finestLoggable )
                        sLogger.finest("fragment # " + tsd.getFragmentNumber() + " of tableset " + tsd.getTableSetId() + " is a shared fragment (usage count="
                                   + count + ")... removing metadata only");
                    removeMetadataOnly = true;
                }
            }

            if ( removeMetadataOnly ) {
                tsd.remove();
                mMrt.commit();
                continue;
            }
            ensureSQLLoaded(mMrt);

            // A shared fragment drops the tables of the fragment it references, since it owns none
            // of its own.
            List sql = modifySQLForViewStorage
                (sDeleteTablesSQL, (tsd.isShared() ? tsd.getReferencesFragment() : tsd.getFragmentNumber()));
            
            if ( tsd.getHasTextIndex() )
                addOracleText(tsd.getTableSetId(), tsd.getFragmentNumber(), false, sql);

            boolean isOracle = (mMrt.getDBMSType()==900);
            // Only statements that start with "drop table" survive, rewritten as, for example,
            // "delete from AmbPt_ex_3_7"; index drops are discarded, so the emptied tables keep
            // their indexes for reuse.
            if ( reuseTables ) {
                // keep the tables, only empty them
                List newsql = new ArrayList();
                Iterator i = sql.iterator();
                while ( i.hasNext() ) {
                    String s = (String) i.next();
                    if ( ! s.startsWith("drop table") )
                        continue;
                    s = UtilityMethods.replaceAll(s, "drop table", "delete from", false);
                    newsql.add(s);
                }
                sql = newsql;
            } else if ( isOracle ) {
                List newsql = new ArrayList();
                Iterator i = sql.iterator();
                while ( i.hasNext() ) {
                    String s = (String) i.next();
                    // For DBMS type 900 (the isOracle case), " purge" is appended to each table
                    // drop that does not already end with it.
                    if ( s.startsWith("drop table") && !s.endsWith("purge")) {
                        s += " purge";
                    }
                    newsql.add(s);
                }
                sql = newsql;
            }

            boolean success = true;
            List ddl = new ArrayList();
            Iterator i = sql.iterator();
            while ( i.hasNext() ) {
                String stmt = (String) i.next();
                try {
                    ddl.clear();
                    if ( finestLoggable )
                        sLogger.finest("tryDropTables:" + stmt);
                    ddl.add(stmt);
                    mSQLExecutor.executeDDL(ddl, false);
                } catch ( DataStoreException dse ) {
                    if ( SQLExecutor.isObjectNotFound(dse)  )
                        continue;
                    if ( sLogger.isLoggable(Level.FINE) )
                        sLogger.fine("could not drop fragment # " + tsd.getFragmentNumber()
                                     + " in tableset #" + tsd.getTableSetId()
                                     + ". the fragment metadata has been preserved, and the delete will be tried later.  Exception:" + StackTrace.getStackTrace(dse));
                    success = false;
                }
            }

            // On success, a dropped fragment loses its metadata row, while an emptied one is
            // marked deleted-and-cleaned, which is the state getTablesForReuse can pick up in
            // rotate.
            if ( success ) {
                if ( ! reuseTables ) {
                    tsd.remove();
                } else {
                    tsd.markDeletedAndCleaned();
                    tsd.update();
                }
            }
            
            mMrt.commit();
        }
    }

    /**
     * Returns null when the tableset has no active fragment; otherwise rotates when needsRotation
     * says so for the given time (the newest arrival time), frequency and minimum entry count. The
     * commit before rotating meets rotate's precondition.
     */
    private TableSetFragment rotateIfRequired(long curTime, long min_entries, RotationOptions opts) {
        TableSetFragment td = TableSetFragment.getActiveTable(mMrt, tablesetid);
        mMrt.commit();
        if (td == null)
            return null;
        if ( td.needsRotation(curTime, rotation_frequency, min_entries) ) {
            td = rotate(td, opts);
        }
        td.setTableSet(this);
        return td;
    }

    /**
     * Switches the tableset to a new active fragment. An emptied fragment is reused if one exists;
     * otherwise a number comes from getNextGuid("tableset_<id>"), leftover tables are dropped and
     * the create templates run. The old fragment is then marked inactive and needing statistics,
     * the new one is saved, and the metadata row points to it, all committed together. A null
     * current makes it look up the active fragment itself.
     */
    public TableSetFragment rotate(TableSetFragment current, RotationOptions options) {



        if ( current == null ) {
            current = TableSetFragment.getActiveTable
                (mMrt, getTableSetId());
            if (current != null)
                System.out.println("rotate called with null but there was a current");
            mMrt.commit();
        }


        boolean hasTextIndex = false;

        // Pending uncommitted work would be mixed into the DDL and the commit below, so it is
        // refused.
        if ( mMrt.getSQLExecutor().openTransactionHasPendingWork() && mMrt.isInTran() )
            throw new RuntimeException("rotate must be called with a freshly committed transaction");
        ensureSQLLoaded(mMrt);
        List tablesForReuse = TableSetFragment.getTablesForReuse(mMrt, tablesetid);
        TableSetFragment newFragment = null;
        if (tablesForReuse.size() > 0)
            newFragment = (TableSetFragment) tablesForReuse.remove(0);

        // The new fragment starts from the end times of the outgoing fragment, or 0 when there is
        // none.
        long endTime = 0;
        long bundleEndTime = 0;
        if (current != null)
            {
                endTime = current.getEndTime();
                bundleEndTime = current.getBundleEnd();
            }
        long tableId = 0;
        if (newFragment == null) {
            // there aren't currently any freed tables...make a new one        	
            tableId = mMrt.getNextGuid("tableset_" + tablesetid);
            newFragment = TableSetFragment.create(tablesetid, tableId, endTime, bundleEndTime);
            newFragment.setComponents(mMrt);



            List sqlTemplates = new ArrayList();

            // The templates are copied under the lock, because databaseChanged or cleanup may
            // reset the shared lists at any time.
            synchronized (sSQLTemplateLock) {
                sqlTemplates.addAll(sDeleteTablesSQL);
            }
                // drop any leftover tables of this fragment first
            List sql = modifySQLForViewStorage(sqlTemplates, newFragment.getFragmentNumber());
            if ( options.getUseTextIndex() )
                hasTextIndex = addOracleText(newFragment.getTableSetId(), newFragment.getFragmentNumber(), false, sql);

            // Only deadlocks repeat the drop; any other error is logged, followed by one random
            // pause of up to 2 s, and then the loop ends. numRetries counts deadlocks, so the 11th
            // deadlock (numRetries 11 > 10) rolls back and returns current, which is left active
            // and unchanged.
            boolean isDeadlock = false;
            int numRetries = 0;
            do {
                try {
                    isDeadlock = false;

                    mSQLExecutor.executeDDL(sql, true);
                } catch (DataStoreException e) {
                    // retry on deadlock, give up after 10 retries
                    if ( e.isDeadlock() ) {
                        isDeadlock = true;
                        numRetries++;
                    }
                    if ( numRetries > 10 ) {
                        mSQLExecutor.rollback();
                        return current;
                    }
                    String error = "ignoring error trying to drop tables for tableset " +
                        newFragment.getTableSetId() + " fragment " + newFragment.getFragmentNumber() + ":" + StackTrace.getStackTrace(e);
                    sLogger.info(error);
                    try  { // random back-off before retrying
                        Thread.sleep((long) (2000 * Math.random()));
                    } catch ( InterruptedException e1) {
                    }
                }

            } while ( isDeadlock );

            sqlTemplates.clear();
            synchronized(sSQLTemplateLock) {
                sqlTemplates.addAll(sCreateTablesSQL);
            }
            sql = modifySQLForViewStorage(sqlTemplates, newFragment.getFragmentNumber());
            // When text indexing is on, the create result overwrites the drop result as the
            // recorded flag.
            if ( options.getUseTextIndex() )
                hasTextIndex = addOracleText(newFragment.getTableSetId(), newFragment.getFragmentNumber(), true, sql);

            mSQLExecutor.executeDDL(sql, false);

        } else {
            // A reused fragment keeps its number and tables; hasTextIndex stays false for it.
            tableId = newFragment.getFragmentNumber();
            newFragment.undelete(endTime, bundleEndTime);
        }

        if ( current  != null) {
            current.makeInactive();
            current.setNeedStatisticsUpdate(true);
            current.update();
        }
        newFragment.setHasTextIndex(hasTextIndex);
        newFragment.update();
        // The metadata row is rewritten only after the new fragment is saved, and all of it is
        // committed as one.
        current_table_number = tableId;
        update();
        mMrt.commit();

        if ( sLogger.isLoggable(Level.FINE) )
            sLogger.fine("rotating table set #: " + tableId + " current: " + (current == null ? "none" : String.valueOf(current.getFragmentNumber()))
                         + ", new:" + newFragment.getFragmentNumber());
        newFragment.setTableSet(this);
        return newFragment;
    }

    /**
     * Upserts the usage row for a destination: an update keyed by dest_id, then an insert when the
     * update did not change exactly one row. Both statements come from the executor's statement
     * cache under fixed keys and are released in the finally block. An insert that does not affect
     * one row throws RuntimeException.
     */
    public void updateOrAddDestination(long dest_id, long dataSaveTime)
    {
        String updatekey = "updatetablesetusage";
        String insertkey = "inserttablesetusage";
        SQLGeneratorUpdateStmt u = null;
        SQLGeneratorInsertValuesStmt i = null;
        if ( sLogger.isLoggable(Level.FINE) )
            sLogger.fine("destination " + dest_id + " uses tableset " + tablesetid + " with a required data save time of " + dataSaveTime);
        try {
            u = (SQLGeneratorUpdateStmt) mSQLExecutor.getStatementCache().allocate(updatekey);
            if (u == null) {
                u = new SQLGeneratorUpdateStmt();
                u.setTable(TABLESET_USEAGE_TABLE);
                u.addColumn(TABLESET_ID, "long");
                u.addColumn("dest_id", "long");
                u.addColumn(DATA_SAVE_TIME, "long");
                u.setCacheKey(updatekey);
            }
 
            SQLGeneratorExpr e = SQLGeneratorUtils.genQual(null,
                                                       "dest_id",
                                                       new Long(dest_id), "=", null, true, mSQLExecutor.useDelimitedIDs());
            u.setWhere(e);
            u.addValue(TABLESET_ID,    new Long(tablesetid));
            u.addValue("dest_id",    new Long(dest_id));
            u.addValue(DATA_SAVE_TIME, new Long(dataSaveTime));
            // Binds dest_id to the first where-clause parameter for the prepared form chosen by
            // mUsePrepared.
            u.addWhereClauseValue(1, new Long(dest_id), "long");


            String query = u.toSQL(mSQLExecutor.getDBMSType(), getUsePrepared());

            int rows = mSQLExecutor.executeUpdate(query);
            if (rows == 1) {
                return;
            }
            i = (SQLGeneratorInsertValuesStmt) mSQLExecutor.getStatementCache().allocate(insertkey);
            if ( i == null ) {
                i = new SQLGeneratorInsertValuesStmt();
                i.setTable(TABLESET_USEAGE_TABLE);
                i.addColumn(TABLESET_ID, "long");
                i.addColumn("dest_id", "long");
                i.addColumn(DATA_SAVE_TIME, "long");
                i.setCacheKey(insertkey);
            }
            i.setValue(TABLESET_ID, new Long(tablesetid));
            i.setValue("dest_id", new Long(dest_id));
            i.setValue(DATA_SAVE_TIME, new Long(dataSaveTime));
            rows = mSQLExecutor.executeUpdate(i.toSQL(mSQLExecutor.getDBMSType()));
            if (rows == 1) {
                return;
            } else {
                throw new RuntimeException(
                                           "tableset useage insert or update failed");

            }
        } finally {
            if ( u != null)
                mSQLExecutor.getStatementCache().release(u);
            if ( i != null)
                mSQLExecutor.getStatementCache().release(i);
        }
    }

    /**
     * Stores the fragment and a start time on the usage row of this tableset and destination: now
     * when isStart is true, 0 when false, which is the value isTableUsed skips. Exactly one row
     * must change, and the change is committed at once.
     */
    public void recordIndexingUse(long tablesetId, long dest_id, long table_id, boolean isStart) {
        if ( sLogger.isLoggable(Level.FINE) )
            sLogger.fine("destination " + dest_id + " is " + (isStart ? " starting " : " finishing ") + " use of tableset # "
                         + tablesetId + " and fragment # " + table_id);
        SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
        u.setTable(TABLESET_USEAGE_TABLE);

        u.addColumn("fragment_number", "long");
        u.addColumn(USAGE_START_TIME, "long");
        SQLGeneratorExpr tablesetPred = SQLGeneratorUtils.genQual(null,
                       TABLESET_ID,
                       new Long(tablesetid), "=", null, mSQLExecutor.useDelimitedIDs());
        SQLGeneratorExpr destIdPred =  SQLGeneratorUtils.genQual(null,
                                                       "dest_id",
                                                       new Long(dest_id), "=", null, mSQLExecutor.useDelimitedIDs());
        
        u.addValue("fragment_number", new Long(table_id));
        u.addValue(USAGE_START_TIME, new Long(isStart ? System.currentTimeMillis() : 0));
        
        u.setWhere(new SQLGeneratorOP(tablesetPred, "AND", destIdPred));
        String sql = u.toSQL(mMrt.getDBMSType(), false);
        int rows = mSQLExecutor.executeUpdate(sql);
        if ( rows  != 1 )
            throw new RuntimeException("update of in use table to track indexing start times failed");
        mMrt.commit();
        
    }
    private boolean getUsePrepared() { return mUsePrepared; }

     /**
      * Deletes every usage row for the destination, across all tablesets; the row count is not
      * checked and nothing is committed here.
      */
     public static void removeDestination(MessageLogRuntime mrt, long dest_id) {
        SQLExecutor executor = mrt.getSQLExecutor();

        SQLGeneratorDeleteStmt d = null;
        SQLGeneratorExpr e = SQLGeneratorUtils.genQual(null,
                                                       "dest_id",
                                                       new Long(dest_id), "=", null, false, executor.useDelimitedIDs());
        d = new SQLGeneratorDeleteStmt(new SQLGeneratorFromEntry(TABLESET_USEAGE_TABLE, null), e);
        String sql = d.toSQL(executor.getDBMSType());
        long rows = executor.executeUpdate(sql);
    }

    /**
     * Runs only when no usage rows remain for this tableset; keepMetadata is passed on to remove.
     */
    public void expireAllIfUnused(boolean keepMetadata) {
        long usageCount = findNumberOfUsages();
        if ( usageCount > 0 ) {
            sLogger.info("not removing table set with id " + this.tablesetid + " because usage count is " + usageCount);
            return;
        }
        remove(keepMetadata);
    }

    private void remove() { remove(false); }

    /**
     * Marks all fragments deleted, then deletes the metadata and usage rows unless
     * keepTableSetMetadata is true, then clears the deleted fragments. With kept metadata the
     * tables are emptied for reuse; otherwise they are dropped, except where tryDropDeletedTables
     * forces reuse for type 908.
     */
    private void remove(boolean keepTableSetMetadata) {
        if ( mMrt.isInTran() == false)
            throw new RuntimeException("remove must be called in a transaction");

        boolean forceDrop = false;

        List expired =  TableSetFragment.getMetadata(mMrt, tablesetid, null);
        if ( expired.size() != 0 )
            TableSetFragment.setTablesDeleted(mMrt, tablesetid, expired);
        if ( !keepTableSetMetadata ) {
            SQLGeneratorExpr tablesetidWhere = SQLGeneratorUtils.genQual(null,
                             TABLESET_ID,
                             new Long(tablesetid), "=", null, false, mSQLExecutor.useDelimitedIDs());
            SQLGeneratorDeleteStmt d = new SQLGeneratorDeleteStmt(new SQLGeneratorFromEntry(TABLESET_METADATA, null),
                                                                  tablesetidWhere);
            String sql = d.toSQL(mMrt.getDBMSType());

            int rows = mSQLExecutor.executeUpdate(sql);
            // Exactly one metadata row must be deleted, or RuntimeException is thrown before the
            // usage rows are touched.
            if ( rows != 1 )
                throw new RuntimeException("couldn't remove tableset metadata -- num rows returned was not 1");
            d = new SQLGeneratorDeleteStmt(new SQLGeneratorFromEntry(TABLESET_USEAGE_TABLE, null),
                                                                  tablesetidWhere);
            sql = d.toSQL(mMrt.getDBMSType());

            mSQLExecutor.executeUpdate(sql);
            mMrt.commit();
            // the tableset itself is gone, so drop the tables instead of keeping them for reuse
            forceDrop = true;
        }
        tryDropDeletedTables(!forceDrop);
        mMrt.commit();
    }

    /**
     * Each destination id for the endpoint is looked up as a tableset id; a null id list gives an
     * empty result.
     */
    public static List findTableSetsByDestinationName(MessageLogRuntime mrt, String dest) {
        List ret = new ArrayList();
        List destIds = mrt.getDestIdsFromEndpoint(dest);
        if (destIds == null)
            return ret;
        Iterator i = destIds.iterator();
        while (i.hasNext()) {
            Long l = (Long) i.next();
            ret.addAll(getMetadata(mrt, l));
        }
        return ret;
    }

    /**
     * Returns one instance for each AmbPt_TableSet row with the given id, each already wired to
     * the runtime; the list is empty when there is no row.
     */
    public static List getMetadata(MessageLogRuntime mrt, Long tableSetId) {
        List ret = new ArrayList();
        List select = new ArrayList();
        List from = new ArrayList();
        SQLGeneratorExpr where = null;
        SQLExecutor e  =mrt.getSQLExecutor();
        select.add( new SQLGeneratorColumn(TABLESET_ID, null));
        select.add( new SQLGeneratorColumn(CURRENT_TABLE_ID, null));
        select.add( new SQLGeneratorColumn(ROTATION_FREQUENCY, null));
        from.add( new SQLGeneratorFromEntry(TABLESET_METADATA, null));
        where = SQLGeneratorUtils.genQual(null,
                                          TABLESET_ID,
                                          tableSetId, "=", null, e.useDelimitedIDs());

        String sql = new SQLGeneratorSelectStmt(select, from, where, null, null, null).toSQL(e.getDBMSType(), false);
        QueryResult qr = null;
        try {
            qr = e.runSelect(sql);
            while (qr.next()) {
                TableSetMetadata tm = new TableSetMetadata();
                tm.tablesetid = qr.getLong(1);
                tm.current_table_number = qr.getLong(2);
                tm.rotation_frequency = qr.getLong(3);
                tm.setComponents(mrt);
                ret.add(tm);

            }
        } finally {
            if (qr != null)
                e.releaseQueryResult(qr);
        }
        return ret;

    }
    /**
     * Reads an aggregate over ending_arrival_time in AmbPt_TableSetFragments for this tableset.
     * The statement is cached under a key that every instance shares, so its where clause is set
     * again on each call. RuntimeException is thrown when no row comes back.
     */
    private long findNewestLoggedMessage() {
        SQLGeneratorSelectStmt s = null;
        try {
            String cachekey = "newestloggedmessage";
            s = (SQLGeneratorSelectStmt) mSQLExecutor.getStatementCache().allocate(cachekey);
            SQLGeneratorExpr where = null;
            if (s == null) {
                List select = new ArrayList();
                List from = new ArrayList();
                select.add( new SQLGeneratorAggColumn(4,
                                                ENDING_ARRIVAL_TIME,
                                                null));

                from.add( new SQLGeneratorFromEntry("AmbPt_TableSetFragments", null));
                where = SQLGeneratorUtils.genQual(null, TABLESET_ID,
                                                  new Long(tablesetid), "=", null, true, mSQLExecutor.useDelimitedIDs());
                s = new SQLGeneratorSelectStmt(select, from, where, null, null,
                                               null);
                s.setCacheKey(cachekey);
            }
            where = SQLGeneratorUtils.genQual(null, TABLESET_ID,
                              new Long(tablesetid), "=", null, true, mSQLExecutor.useDelimitedIDs());
            s.setWhereClause(where);
            String sql = s.toSQL(mSQLExecutor.getDBMSType(), false);
            QueryResult qr = null;
            try {
                qr = mSQLExecutor.runSelect(sql);
                if (qr.next()) {
                    return qr.getLong(1);
                }
            } finally {
                if (qr != null)
                    mSQLExecutor.releaseQueryResult(qr);
            }
            throw new RuntimeException("cannot get newest arrival time");
        } finally {
            if (s != null)
                mSQLExecutor.getStatementCache().release(s);
        }
    }

    /**
     * Same pattern as findNewestLoggedMessage, but over retentionTime in the usage table. The
     * cached statement is first built with no where clause, and the tableset filter is added on
     * every call.
     */
    private long findDataRetentionTime() {
        SQLGeneratorSelectStmt s = null;
        try {
            String cachekey = "dataretentiontime";
            s = (SQLGeneratorSelectStmt) mSQLExecutor.getStatementCache().allocate(cachekey);
            SQLGeneratorExpr where = null;
            if (s == null) {
                List select = new ArrayList();
                List from = new ArrayList();
                select.add( new SQLGeneratorAggColumn(4,
                                                DATA_SAVE_TIME,
                                                null));

                from.add( new SQLGeneratorFromEntry(TABLESET_USEAGE_TABLE, null));
                s = new SQLGeneratorSelectStmt(select, from, where, null, null,
                                               null);
                s.setCacheKey(cachekey);
            }
            where = SQLGeneratorUtils.genQual(null, TABLESET_ID,
                                              new Long(tablesetid), "=", null, true, mSQLExecutor.useDelimitedIDs());
            s.setWhereClause(where);
            String sql = s.toSQL(mSQLExecutor.getDBMSType(), false);
            QueryResult qr = null;
            try {
                qr = mSQLExecutor.runSelect(sql);
                if (qr.next()) {
                    return qr.getLong(1);
                }
            } finally {
                if (qr != null)
                    mSQLExecutor.releaseQueryResult(qr);
            }
            throw new RuntimeException("cannot get maximum data save time");
        } finally {
            if (s != null)
                mSQLExecutor.getStatementCache().release(s);
        }
    }

    private long findNumberOfUsages() {
        return findNumberOfUsages(mMrt, tablesetid);
    }

    /**
     * Aggregate over table_set_id in the usage rows of one tableset, read as an int and widened to
     * long; RuntimeException is thrown when no row comes back.
     */
    public static long findNumberOfUsages(MessageLogRuntime mrt, long table_set_id) {
        SQLExecutor e = mrt.getSQLExecutor();
        SQLGeneratorSelectStmt s = null;
        try {
            String cachekey = "usageCount";
            s = (SQLGeneratorSelectStmt) e.getStatementCache().allocate(cachekey);
            SQLGeneratorExpr where = null;
            if (s == null) {
                List select = new ArrayList();
                List from = new ArrayList();
                select.add( new SQLGeneratorAggColumn(1,
                                                      TABLESET_ID,
                                                      null));

                from.add( new SQLGeneratorFromEntry(TABLESET_USEAGE_TABLE, null));
                s = new SQLGeneratorSelectStmt(select, from, where, null, null,
                                               null);
                s.setCacheKey(cachekey);
            }
            where = SQLGeneratorUtils.genQual(null, TABLESET_ID,
                                              new Long(table_set_id), "=", null, true, e.useDelimitedIDs());
            s.setWhereClause(where);
            String sql = s.toSQL(e.getDBMSType(), false);
            QueryResult qr = null;
            try {
                qr = e.runSelect(sql);
                if (qr.next()) {
                    return qr.getInt(1);
                }
            } finally {
                if (qr != null)
                    e.releaseQueryResult(qr);
            }
            throw new RuntimeException("cannot get usage count");
        } finally {
            if (s != null)
                e.getStatementCache().release(s);
        }
    }

    /**
     * Complete means exactly one metadata row plus an active fragment. With no metadata row,
     * cleanupTableset runs as a side effect before false is returned.
     */
    private static boolean tablesetCreationComplete(MessageLogRuntime mrt, long tablesetid) {
        TableSetFragment f = TableSetFragment.getActiveTable(mrt, tablesetid);
        List metadata = getMetadata(mrt, new Long(tablesetid));
        if ( metadata.size() == 0 ) {
            cleanupTableset(mrt, tablesetid);
            return false;
        }
        return (f != null && metadata.size() == 1);
    }

    /**
     * Does not drop tables: it marks every fragment of the tableset deleted and inactive and
     * removes its usage rows, so tryDropDeletedTables can clear the tables later. The logged count
     * is the sum of both row counts.
     */
    private static void cleanupTableset(MessageLogRuntime mrt, long tablesetid) 
    {

        SQLGeneratorUpdateStmt fragmentsDelete = new SQLGeneratorUpdateStmt();
        fragmentsDelete.setTable("AmbPt_TableSetFragments");
        fragmentsDelete.addColumn(TableSetFragment.IS_DELETED, "boolean");
        fragmentsDelete.addColumn(TableSetFragment.IS_ACTIVE, "boolean");
        fragmentsDelete.addValue(TableSetFragment.IS_DELETED, Boolean.TRUE);
        fragmentsDelete.addValue(TableSetFragment.IS_ACTIVE, Boolean.FALSE);
        fragmentsDelete.setWhere(SQLGeneratorUtils.genQual(null,
                                                            TABLESET_ID,
                                                            new Long(tablesetid), "=", null, false));
        SQLGeneratorDeleteStmt usagesDelete = new SQLGeneratorDeleteStmt(new SQLGeneratorFromEntry(TABLESET_USEAGE_TABLE, null),
                         SQLGeneratorUtils.genQual(null,
                                                   TABLESET_ID,
                                                   new Long(tablesetid), "=", null, false));
        int numCleaned = 0;
        numCleaned = mrt.getSQLExecutor().executeUpdate(fragmentsDelete.toSQL(mrt.getDBMSType(), false));
        numCleaned += mrt.getSQLExecutor().executeUpdate(usagesDelete.toSQL(mrt.getDBMSType()));
        if ( numCleaned  > 0 )
            sLogger.info("cleanup tableset removed " + numCleaned + " rows  when creating a tableset");
    }

    /**
     * Required before any instance method that reaches the database; getMetadata and
     * getOrCreateTableSet call it on the instances they build.
     */
    public void setComponents(MessageLogRuntime mrt) {
        mSQLExecutor = mrt.getSQLExecutor();
        mSQLGenerator = mrt.getSQLGenerator();
        mMrt = mrt;
    }

    /**
     * the database for this class has changed. flush any cached data.
     */
    public static void databaseChanged() {
        // The next ensureSQLLoaded reloads the templates for the new database.
        synchronized (sSQLTemplateLock) {
            sCreateTablesSQL = null;
            sDeleteTablesSQL = null;
        }
    }
    /**
     * Loads both template lists once, under the lock. Custom rows win; if reading them throws or
     * finds no rows, both lists are replaced by the generator's defaults, even when some custom
     * rows were read before the error.
     */
    private static void ensureSQLLoaded(MessageLogRuntime mrt) {
        synchronized (sSQLTemplateLock) {
            if (sCreateTablesSQL == null || sDeleteTablesSQL == null) {
                boolean haveCustom = false;
                try { 
                    haveCustom = tryLoadCustomSQLTemplates(mrt);
                } catch (Exception e) {
                    sLogger.warning("unable to load custom templates. using default create and drop fragment SQL.  exception: " +
                                    StackTrace.getStackTrace(e));
                }
                if ( ! haveCustom ) {
                    sCreateTablesSQL = mrt.getSQLGenerator().getCreateAllTablesDDL();
                    sDeleteTablesSQL = mrt.getSQLGenerator().getDropAllTablesDDL();
                }
            }
        }
    }

    /**
     * Reads the template rows for CURRENT_SCHEMA_VERSION; type "drop" goes to the delete list and
     * any other type to the create list. Returns true if at least one row was read, so custom
     * drops with no creates leave an empty create list.
     */
    private static boolean tryLoadCustomSQLTemplates (MessageLogRuntime mrt) {
        List from = new ArrayList();
        List select = new ArrayList();
        from.add( new SQLGeneratorFromEntry(SQL_TEMPLATE_TABLE, null));
        select.add( new SQLGeneratorColumn(SQL_TEMPLATE_TYPE, null));
        select.add( new SQLGeneratorColumn(SQL_STATEMENT, null));
        SQLGeneratorExpr where =  SQLGeneratorUtils.genQual(null,
                             SQL_TEMPLATE_VERSION,
                             new Long(CURRENT_SCHEMA_VERSION), "=", null, mrt.getSQLExecutor().useDelimitedIDs() );
        String sql = new SQLGeneratorSelectStmt(select, from, where, null, null, null).toSQL(mrt.getDBMSType(), false);
        QueryResult qr = null;
        boolean ret = false;
        try {
            qr = mrt.getSQLExecutor().runSelect(sql);
            while (qr.next()) {
                ret = true;
                if ( sDeleteTablesSQL ==  null )
                    sDeleteTablesSQL = new ArrayList();
                if ( sCreateTablesSQL  == null )
                    sCreateTablesSQL = new ArrayList();
                String type = qr.getString(1);
                String stmt = qr.getString(2);
                if ( type.equals(DROP_TYPE))
                    sDeleteTablesSQL.add(stmt);
                else
                    sCreateTablesSQL.add(stmt);
            }
        } finally {
            if ( qr != null )
                mrt.getSQLExecutor().releaseQueryResult(qr);
        }
        return ret;
    }
    /**
     * Clears the runtime's current table first, because the runtime reference is dropped right
     * after; the instance cannot be used again until setComponents.
     */
    public void releaseComponents() {
        if ( mMrt != null )
            mMrt.setCurrentTable(null);
        mSQLExecutor = null;
        mSQLGenerator = null;
        mMrt = null;
    }
    public static boolean isDataTable(String base_name) {
        return mDataTableMap.get(base_name) != null;
    }

    public void setRotationInterval(long rotationInterval) {
        rotation_frequency = rotationInterval;
    }

    public long getTableSetId() {
        return tablesetid;
    }
    public long getRotationFrequency() {
        return rotation_frequency;
    }

    /**
     * Expects an active fragment to exist; pointing it at the (-1, -1) pair makes table name
     * resolution return the plain non-rotating names.
     */
    public void addMonolithicMessageLogTables() {
        // make the active fragment refer to the non-rotating tables
        TableSetFragment tstd = TableSetFragment.getActiveTable(mMrt, tablesetid);
        tstd.setTableSet(this);

        tstd.makeReferenceToSharedFragment(OLD_LOG_TABLESET, OLD_LOG_FRAGMENT);
    }
    /**
     * validates each non-expired fragment of this tableset and returns the collected errors.
     */
    public List validateFragments() {
        List errors = new ArrayList();

        List fragments = TableSetFragment.getNonExpiredTablesSingleAgent(mMrt, tablesetid);

        // Ends the transaction opened by the lookup before each fragment validates itself.
        mMrt.rollback();
        Iterator i = fragments.iterator();
        while ( i.hasNext() ) {
            TableSetFragment f = (TableSetFragment) i.next();
            f.validateFragment(errors);
        }
        return errors;

    }

    public static void removeOrphanedFragments(MessageLogRuntime mrt) {
        // Fragment metadata tables are named AmbPt_mm_<tableset>_<fragment>; splitting on "_"
        // gives four parts, for example AmbPt_mm_3_7 yields tableset 3 and fragment 7, and any
        // other shape is skipped. A non-numeric part throws NumberFormatException.
        List mmtables = mrt.getSQLExecutor().getTablesMatchingPattern("AmbPt_mm%");
        Iterator i = mmtables.iterator();
        while ( i.hasNext() ) {
            String tname = (String) i.next();
            String [] parts = tname.split("_");
            if ( parts.length != 4 )
                continue;
            long table_set_id = Long.parseLong(parts[2]);
            long fragment_id = Long.parseLong(parts[3]);
            List fragment = null;
            try {
                fragment = TableSetFragment.findFragment(mrt,table_set_id, fragment_id);
            } catch (DataStoreException dse) {
                // An object-not-found error is treated as no metadata, so the tables count as
                // orphaned; any other error is rethrown after the rollback.
                mrt.rollback();
                if ( ! dse.isObjectNotFound() )
                    throw dse;
            }

            if ( fragment == null || fragment.size() == 0 ) {
                ensureSQLLoaded(mrt);

                try {
                    // Failures are logged and the scan goes on with the next table.
                    TableSetFragment.removeFragmentTables(mrt, sDeleteTablesSQL, table_set_id, fragment_id);
                    sLogger.warning("removed orphaned fragment " + fragment_id + " for tableset " + table_set_id);

                } catch (Exception e) {
                    sLogger.warning("tried to remove orphaned fragment " + fragment_id + " for tableset " + table_set_id
                                    + " error:" + StackTrace.getStackTrace(e));
                }
            }
        }
    }
    /**
     * returns the create or drop fragment SQL for tableset 1, fragment 1. for tests only.
     * @param mrt
     * @param isCreate
     */

    public static List testGetFragmentSQL(MessageLogRuntime mrt, boolean isCreate) {
        ensureSQLLoaded(mrt);

        return modifySQLForViewStorage(mrt, isCreate ? sCreateTablesSQL : sDeleteTablesSQL, 1, 1);
    }
/**
 * Same effect as databaseChanged.
 */
public static void cleanup() {

    synchronized (sSQLTemplateLock) {
    sCreateTablesSQL = null;
        sDeleteTablesSQL = null;
    }
}


    public void removeDestination(long id) {
        removeDestination(mMrt, id);
    }

    /**
     * returns SQL statements that insert the current drop and create fragment statements
     * into the fragment template table.
     * @param mrt
     */
    public static List dumpTeplateInserts(MessageLogRuntime mrt) {
        ensureSQLLoaded(mrt);
        SQLGeneratorUtils.genQual(null,
                                  TableSetMetadata.SQL_TEMPLATE_VERSION,
                                  new Long(TableSetMetadata.CURRENT_SCHEMA_VERSION), "=",
                                  null, mrt.getSQLExecutor().useDelimitedIDs());
        // The dbPK value is a running counter shared by both lists, so with 3 drop statements the
        // drops get '1' to '3' and the first create gets '4'.
        String base = "insert into " + SQL_TEMPLATE_TABLE +
            "(template_ver, template_type, template_sql, dbPK) values (" + CURRENT_SCHEMA_VERSION;
        String create = base + ", 'create'";
        String drop = base + ", 'drop'";
       List templates = new ArrayList();
        // The first statement widens template_sql so the longer DDL statements fit.
        templates.add("alter table " + SQL_TEMPLATE_TABLE + " modify template_sql varchar(3000)");
        int counter = 0;
        Iterator i = sDeleteTablesSQL.iterator();
        while ( i.hasNext() ) {
            String stmt = (String) i.next();
            if ( ! isRotatingTable(stmt) )
                continue;
            // Quotes are doubled to keep the statement valid inside a SQL string literal, and
            // newlines become spaces so each insert stays on one line.
            stmt = UtilityMethods.replaceAll(stmt, "'", "''", false);
            stmt = UtilityMethods.replaceAll(stmt, "\n", " ", false);
            String ins =  drop + ", '" + stmt + "', '" + (++counter) + "')";
            templates.add(ins);
        }
        Iterator i1 = sCreateTablesSQL.iterator();
        while ( i1.hasNext() ) {
            String stmt = (String) i1.next();
            // The create list may hold statements other than create; only create statements are
            // kept, while the drop list has no such filter.
            if ( !stmt.startsWith("create") )
                continue;
            if ( ! isRotatingTable(stmt) )
                continue;
            stmt = UtilityMethods.replaceAll(stmt, "'", "''", false);
            stmt = UtilityMethods.replaceAll(stmt, "\n", " ", false);
            String ins =  create + ", '" + stmt + "', '" + ( ++counter ) + "')";
            templates.add(ins);
        }
        return templates;
    }
    /**
     * A plain substring test against both the rotating table names and the index prefixes.
     */
    private static boolean isRotatingTable(String stmt) {

        for (int i = 0; i < rotate_data_tables.length; i++) {
            if (stmt.indexOf(rotate_data_tables[i]) != -1)
                        return true;
                    }
        for (int i = 0; i < rotate_data_tables_index_prefixes.length; i++) {
            if (stmt.indexOf(rotate_data_tables_index_prefixes[i]) != -1)
                        return true;
                    }
        return false;
    }

    /**
     * add the text index SQL for oracle.
     *
     * @param table_set_id
     * @param fragment_number
     * @param isCreate
     * @param sql
     * @return true if a text index statement was added
     */
    public boolean addOracleText(long table_set_id, long fragment_number, boolean isCreate, List sql) {
        boolean ret = false;
        String sqlStmt = null;

        if ( mMrt.getDBMSType() == 900 ) {
            String indName = "AmbPt_mtxt_" + table_set_id + "_" + fragment_number;
                String msgTable =  "AmbPt_msgs_" + table_set_id + "_" + fragment_number;
            if ( ! isCreate ) {
                sqlStmt = "drop index " + indName;
                ret = true;
            } else {
                boolean supportsOnlineIndex = mMrt.getSQLExecutor().hasOptionalFeature(ORACLE_ONLINE_INDEX, false);
                sqlStmt =
                    "create index " + indName + " on " +
                    msgTable + "(message) indextype is ctxsys.context "  + (supportsOnlineIndex ? "online" : "")
                    + " parameters('transactional sync ( on commit ) ')";

                ret = true;
            }
            // a template statement for the text index replaces the generated one
            Iterator i = sql.iterator();

            // Each template statement that names the placeholder is removed from the list after
            // renaming its index and table; the last one found replaces the generated statement.
            while ( i.hasNext() ) {
                String t = (String)i.next();
                if ( t.indexOf(TEXT_INDEX_NAME) != -1) {
                    t =  StringUtil.replaceString(t, TEXT_INDEX_NAME, indName);
                    t = StringUtil.replaceString(t, "AmbPt_messages", msgTable);
                    sqlStmt = t;
                    i.remove();
                }
            }
            sql.add(sqlStmt);
        }
        return ret;
    }


    

    /**
     * Options for rotate; when the flag is set, rotate adds the text index drop and create
     * statements to a new fragment's DDL.
     */
    public static class RotationOptions {
        private boolean mUseTextIndex;
        public void setUseTextIndex(boolean b) { mUseTextIndex = b; }
        public boolean getUseTextIndex() { return mUseTextIndex; }
    }
 }
