/*
 * Keeps the metadata table of tableset fragments, where each row is keyed by tableset id and
 * fragment number, and each instance mirrors one row in memory. Static finders build WHERE
 * predicates and run them through getMetadata or a prepared time-range query. Both paths decode
 * rows with processMetadataQueryResult, which relies on the column order set by
 * generateMetadataSelectNoWhere. Instances change their times, counts and flags in memory and
 * write them back with update(), which tries an UPDATE and then an INSERT. Instance methods that
 * touch the database need setComponents first: rows read by the finders already have it, but
 * fragments from create() or createFragmentForQuery() do not.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.broker.query.PreparedQuery;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorAggColumn;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorDeleteStmt;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInValuesPred;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorParameter;
import com.raldevik.datastore.msglog.SQLGeneratorPred;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One fragment row held in memory; every persisted field below maps to one column of
 * TABLESET_TABLE_METADATA, and a column added here has to be added to the select list, the row
 * decoder, the update and the insert together.
 */
public class TableSetFragment implements IndexerNameGenerator {
  
  /**
   * Flag columns; like the other boolean columns, they are read back as text and count as true
   * only when the value is "t".
   */
  public static String IS_ACTIVE = "is_active", IS_DELETED = "is_deleted"; 
  /**
   * The single table that every query, update, insert and delete in this class targets.
   */
  public static final String TABLESET_TABLE_METADATA = "AmbPt_TableSetFragments";

  public static final String TABLESET_ID = "table_set_id", FRAGMENT_NUMBER_COLUMN = "fragment_number";
  public static final String STARTING_ARRIVAL_TIME = "starting_arrival_time", IS_SHARED_COLUMN = "is_shared";
  public static final String VERSION_NUMBER_COLUMN = "version_number";

  private static final String ENDING_ARRIVAL_TIME = "ending_arrival_time";
  /**
   * Arrival-time window of the fragment; a starting time of 0 means unset, and
   * updateStartingArrivalTime and needsRotation both treat it that way.
   */
  private long mTableSetId, mStartingArrivalTime, mEndingArrivalTime,
          mFragmentNumber;
  private boolean mIsActive, mIsDeleted, mIsShared;
  private long mVersionNumber;
  /**
   * Set by setComponents and cleared by releaseComponents; null for fragments built by create() or
   * createFragmentForQuery(), so update(), refresh() and remove() would throw NullPointerException
   * on them until setComponents is called.
   */
  private SQLExecutor mSQLExecutor;
  private MessageLogRuntime mMrt;
  /**
   * The references start at the CONTAINED_TABLESET and NO_FRAGMENT sentinels;
   * getReferencesTableset turns CONTAINED_TABLESET back into this fragment's own tableset id.
   */
  private long mReferenceToTableSet = CONTAINED_TABLESET;
  private long mReferenceToFragment = NO_FRAGMENT;

  private TableSetMetadata mTableSet;

  /**
   * Negative sentinels, so they cannot collide with the -1 references that
   * makeReferenceToSharedFragment accepts.
   */
  public static final long NO_FRAGMENT = -100, CONTAINED_TABLESET = -200;

  /**
   * Only stored and returned by setQueryFragment/getQueryFragment here; nothing in this class
   * reads it.
   */
  private TableSetFragment mQueryFragment = null;

  private static Logger sLogger = APLogManager
          .getLogger("com.raldevik.msglogdb.MessageLogRuntime.tableset");

  public static final String REFERENCES_FRAGMENT_COLUMN = "references_fragment";
  public static final String REFERENCES_TABLESET_COLUMN="references_tableset";

  private static final String NEED_STATISTICS="needs_gatherstats", NUM_ENTRIES="num_entries";
  private static final String NUM_FP_ENTRIES="num_fp_entries"; 
  private boolean mNeedStatistics = false;
  /**
   * mNumEntries becomes -1 after markDeletedAndCleaned; the finders rely on this, since
   * getTablesForReuse selects num_entries = -1 and getDeletedTables selects num_entries > -1.
   */
  private long mNumEntries = 0, mEndingBundleTime = 0;
  private long mStartingBundleTime = 0;
  private static final String STARTING_BUNDLE_TIME="starting_bundle_time", 
	ENDING_BUNDLE_TIME="ending_bundle_time";
  /**
   * True only for instances from createFragmentForQuery.
   */
  private boolean mIsQueryOnly = false;
  private static final String HAS_TEXT_INDEX="has_text_index";
  private boolean mHasTextIndex = false;
  private long mNumFPEntries;

  /**
   * Version numbers rise in order, so hasColumns can test a version with >=; create() stamps
   * CURRENT_VERSION, which is 30.
   */
  public static final long VERSION_GOBLIN = 0, VERSION_AUDI = 10,
	VERSION_TESLA = 15, VERSION_12104 = 20, 
	VERSION_12104_2 = 25, VERSION_12104_3 = 30,

	CURRENT_VERSION = VERSION_12104_3;
  
  public boolean isQueryOnly() {
    return mIsQueryOnly;
  }

  /**
   * Returns a fragment with every numeric field zero, every flag false except mIsQueryOnly, and no
   * components, so it is not meant for update() or refresh().
   */
  public static TableSetFragment createFragmentForQuery() {
    TableSetFragment t = new TableSetFragment();
    t.mIsQueryOnly = true;
    return t;
  }

  /**
   * Loads all rows for one tableset, optionally narrowed by extra_where. For example,
   * getMetadata(mrt, 7, null) runs the shared select with WHERE table_set_id = 7, and a non-null
   * extra_where is ANDed after that test. The select statement is borrowed from the executor's
   * statement cache and returned in the finally block. The result list is always new, and it is
   * empty when no rows match.
   */
  public static List getMetadata(MessageLogRuntime mrt, long tablesetid,
          SQLGeneratorExpr extra_where) {
    
	List ret = new ArrayList();
    SQLGeneratorSelectStmt s = null;
    SQLExecutor e = mrt.getSQLExecutor();
    try {
      
	  // All getMetadata calls share this one cache key, because they differ only in the WHERE
	  // clause, which is replaced on every call.
	  String cachekey = "getcurrenttablemetadata";
      s = (SQLGeneratorSelectStmt) e.getStatementCache().allocate(cachekey);
      SQLGeneratorExpr where=null;
      
	  // A statement from the cache already has its select and from lists; only a cache miss builds
	  // them, with a null WHERE that is set just below in both cases.
	  if (s == null) {
        s = generateMetadataSelectNoWhere(where);
        s.setCacheKey(cachekey);
      }
      
	  where = SQLGeneratorUtils.genQual(null,
              TableSetFragment.TABLESET_ID, new Long(tablesetid), "=", null, true,
              e.useDelimitedIDs());
      if (extra_where != null) {
        where = new SQLGeneratorOP(where, "AND", extra_where);
      }
      // Setting the WHERE on every call, including for a cached statement, keeps one filter from
      // leaking into the next caller.
      s.setWhereClause(where);
      String sql = s.toSQL(e.getDBMSType(), false);
      if (sLogger.isLoggable(Level.FINER)) {
        sLogger.finer("running tablset metadata query: " + sql);
      }
      QueryResult qr = null;
      // The inner finally releases the query result before the outer finally returns the
      // statement, so the result is always freed even when decoding throws.
      try {
        qr = e.runSelect(sql);
        return processMetadataQueryResult(mrt, ret, qr);
      } finally {
        if (qr != null) {
          e.releaseQueryResult(qr);
        }
      }
    } finally {
      if (s != null) {
        e.getStatementCache().release(s);
      }
    }
  }

  /**
   * Reads the rows of a metadata query (columns in the order of
   * generateMetadataSelectNoWhere) into fragments appended to ret.
   **/
  private static List processMetadataQueryResult(MessageLogRuntime mrt,
          List ret, QueryResult qr) {
    // Reads columns 1 to 16 in exactly the order of generateMetadataSelectNoWhere's select list,
    // so reordering either one without the other would put values into the wrong fields. Each row
    // becomes a new fragment with components attached, so callers can update() or refresh() it
    // directly.
    while (qr.next()) {
      TableSetFragment tsd = new TableSetFragment();
      int i = 1;
      tsd.mTableSetId = qr.getLong(i);
      i++;
      tsd.mStartingArrivalTime = qr.getLong(i);
      i++;
      tsd.mEndingArrivalTime = qr.getLong(i);
      i++;
      tsd.mIsActive = (qr.getString(i).equals("t"));
      i++;
      tsd.mIsDeleted = (qr.getString(i).equals("t"));
      i++;
      tsd.mFragmentNumber = qr.getLong(i);
      i++;
      tsd.mIsShared = qr.getString(i).equals("t");
      i++;
      tsd.mVersionNumber = qr.getLong(i);
      i++;
      tsd.mReferenceToTableSet = qr.getLong(i);
      i++;
      tsd.mReferenceToFragment = qr.getLong(i);
      i++;
      tsd.mNeedStatistics = qr.getString(i).equals("t");
      i++;
      tsd.mNumEntries = qr.getLong(i);
      i++;
      tsd.mStartingBundleTime = qr.getLong(i);
      i++;
      tsd.mEndingBundleTime = qr.getLong(i);
      i++;
      tsd.mHasTextIndex = qr.getString(i).equals("t");
      i++;
      tsd.mNumFPEntries = qr.getLong(i);
      tsd.setComponents(mrt);
      ret.add(tsd);
    }
    return ret;
  }

  /**
   * Builds the select of all 16 metadata columns from TABLESET_TABLE_METADATA; getMetadata passes
   * a null where and sets it later, while the time-range query passes its where here and sets it
   * again.
   */
  private static SQLGeneratorSelectStmt generateMetadataSelectNoWhere(SQLGeneratorExpr where) {
    SQLGeneratorSelectStmt ret = null;

    List select = new ArrayList();

    List from = new ArrayList();
    
	select.add(new SQLGeneratorColumn(TABLESET_ID, null));
	select.add(new SQLGeneratorColumn(STARTING_ARRIVAL_TIME, null));
	select.add(new SQLGeneratorColumn(ENDING_ARRIVAL_TIME, null));
    select.add(new SQLGeneratorColumn(IS_ACTIVE, null));
    select.add(new SQLGeneratorColumn(IS_DELETED, null));
    select.add(new SQLGeneratorColumn(FRAGMENT_NUMBER_COLUMN, null));
    select.add(new SQLGeneratorColumn(IS_SHARED_COLUMN, null));
    select.add(new SQLGeneratorColumn(VERSION_NUMBER_COLUMN, null));
    select.add(new SQLGeneratorColumn(REFERENCES_TABLESET_COLUMN, null));
    select.add(new SQLGeneratorColumn(REFERENCES_FRAGMENT_COLUMN, null));
    select.add(new SQLGeneratorColumn(NEED_STATISTICS, null));
    select.add(new SQLGeneratorColumn(NUM_ENTRIES, null));
    select.add(new SQLGeneratorColumn(STARTING_BUNDLE_TIME, null));
    select.add(new SQLGeneratorColumn(ENDING_BUNDLE_TIME, null));
    select.add(new SQLGeneratorColumn(HAS_TEXT_INDEX, null));
    select.add(new SQLGeneratorColumn(NUM_FP_ENTRIES,null));
	from.add(new SQLGeneratorFromEntry(TABLESET_TABLE_METADATA, null));
    ret = new SQLGeneratorSelectStmt(select, from, where, null, null, null);
    return ret;
  }

  public boolean isActive() {
    return mIsActive;
  }

  public long getTableSetId() {
    return mTableSetId;
  }

  public long getStartTime() {
    return mStartingArrivalTime;
  }

  public long getEndTime() {
    return mEndingArrivalTime;
  }

  public long getFragmentNumber() {
    return mFragmentNumber;
  }
  
  /**
   * Exact match on the stored version, unlike hasColumns, which tests for at least a version.
   */
  public boolean isAudiFragment() { 
  	return mVersionNumber == VERSION_AUDI;
  }
  
  public boolean isGoblinFragment() { 
  	return mVersionNumber == VERSION_GOBLIN;
  }

  /**
   * Builds an in-memory fragment whose arrival and bundle windows are both zero-width at the given
   * end times. For example, create(5, 3, 1000, 2000) gives arrival [1000,1000] and bundle
   * [2000,2000], active, not deleted, not shared, CURRENT_VERSION, with zero counts and sentinel
   * references. Nothing is written to the database and no components are set, so the caller must
   * call setComponents before update().
   */
  public static TableSetFragment create(long tablesetid, long table_number,
          long endTime, long endBundleTime) {
    TableSetFragment ts = new TableSetFragment();
    ts.mTableSetId = tablesetid;
    ts.mStartingArrivalTime = endTime;
    ts.mEndingArrivalTime = endTime;
    ts.mStartingBundleTime = endBundleTime;
    ts.mEndingBundleTime = endBundleTime;
    ts.mIsActive = true;
    ts.mIsDeleted = false;
    ts.mVersionNumber = CURRENT_VERSION;
    ts.mFragmentNumber = table_number;
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.fine("creating fragment # " + table_number + ""
              + " for table set #" + tablesetid);
    }
    return ts;
  }

  /**
   * Changes only the in-memory flag; update() has to be called to persist it.
   */
  public void makeInactive() {
    mIsActive = false;
  }

  /**
   * Upserts this fragment's row by (table_set_id, fragment_number). It first issues an UPDATE of
   * all 16 columns and returns when exactly one row changed. Any other count leads to an INSERT of
   * the same values, which must add exactly one row or a RuntimeException is thrown. Both
   * statements come from the statement cache and are released in the finally block. Requires
   * setComponents.
   */
  public void update() {

    String updatekey = "tablesettabledataupdate";
    String insertkey = "tablesettabledatainsert";
    SQLGeneratorUpdateStmt us = null;
    SQLGeneratorInsertValuesStmt is = null;
    try {
      us = (SQLGeneratorUpdateStmt) mSQLExecutor.getStatementCache().allocate(
              updatekey);
      // A cached update statement already has its column definitions; only the values and the
      // WHERE clause are supplied on every call.
      if (us == null) {
        us = new SQLGeneratorUpdateStmt();
        us.setTable(TABLESET_TABLE_METADATA);
        us.addColumn(TABLESET_ID, "long");
        us.addColumn(STARTING_ARRIVAL_TIME, "long");
        us.addColumn(ENDING_ARRIVAL_TIME, "long");
        us.addColumn(IS_ACTIVE, "boolean");
        us.addColumn(IS_DELETED, "boolean");
        us.addColumn(FRAGMENT_NUMBER_COLUMN, "long");
        us.addColumn(IS_SHARED_COLUMN, "boolean");
        us.addColumn(REFERENCES_TABLESET_COLUMN, "long");
        us.addColumn(REFERENCES_FRAGMENT_COLUMN, "long");
        us.addColumn(VERSION_NUMBER_COLUMN, "long");
        us.addColumn(NEED_STATISTICS, "boolean");
        us.addColumn(NUM_ENTRIES, "long");
        us.addColumn(STARTING_BUNDLE_TIME, "long");
        us.addColumn(ENDING_BUNDLE_TIME, "long");
        us.addColumn(HAS_TEXT_INDEX, "boolean");
        us.addColumn(NUM_FP_ENTRIES,"long");
        us.setCacheKey(updatekey);
      }
      us.addValue(TABLESET_ID, new Long(mTableSetId));
      us.addValue(STARTING_ARRIVAL_TIME, new Long(mStartingArrivalTime));
      us.addValue(ENDING_ARRIVAL_TIME, new Long(mEndingArrivalTime));
      us.addValue(IS_ACTIVE, new Boolean(mIsActive));
      us.addValue(IS_DELETED, new Boolean(mIsDeleted));
      us.addValue(FRAGMENT_NUMBER_COLUMN, new Long(mFragmentNumber));
      us.addValue(IS_SHARED_COLUMN, new Boolean(mIsShared));
      us.addValue(REFERENCES_TABLESET_COLUMN,
              new Long(mReferenceToTableSet));
      us.addValue(REFERENCES_FRAGMENT_COLUMN,
              new Long(mReferenceToFragment));
      us.addValue(VERSION_NUMBER_COLUMN, 
              new Long(mVersionNumber));
      us.addValue(NEED_STATISTICS, 
              new Boolean(mNeedStatistics));
      us.addValue(NUM_ENTRIES, new Long(mNumEntries));
      us.addValue(STARTING_BUNDLE_TIME, 
    		  new Long (mStartingBundleTime));
      us.addValue(ENDING_BUNDLE_TIME, new Long(
    		  mEndingBundleTime));
      us.addValue(HAS_TEXT_INDEX, mHasTextIndex);
      us.addValue(NUM_FP_ENTRIES,new Long(mNumFPEntries));
      // The key predicate is (table_set_id = id AND fragment_number = n), so the UPDATE touches
      // only this fragment's row.
      SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null,
              TABLESET_ID, new Long(mTableSetId),
              "=", null, false, mSQLExecutor.useDelimitedIDs());
      where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual(
              null, FRAGMENT_NUMBER_COLUMN, new Long(mFragmentNumber), "=", null, false,
              mSQLExecutor.useDelimitedIDs()));
      us.setWhere(where);
      Object stmt = us.toSQL(mSQLExecutor.getDBMSType(), false);
      if (sLogger.isLoggable(Level.FINE)) {
        sLogger.fine("updating fragment: " + stmt);
      }
      int rows = mSQLExecutor.executeUpdate(stmt);
      if (rows == 1) {
        return;
      }
      is = (SQLGeneratorInsertValuesStmt) mSQLExecutor.getStatementCache()
              .allocate(insertkey);
      // The insert lists the same 16 columns as the update, in a different order; values are set
      // by column name, so the order does not need to match.
      if (is == null) {
        is = new SQLGeneratorInsertValuesStmt();
        is.setTable(TABLESET_TABLE_METADATA);
        is.addColumn(TABLESET_ID, "long");
        is.addColumn(STARTING_ARRIVAL_TIME, "long");
        is.addColumn(ENDING_ARRIVAL_TIME, "long");
        is.addColumn(IS_ACTIVE, "boolean");
        is.addColumn(IS_DELETED, "boolean");
        is.addColumn(IS_SHARED_COLUMN, "boolean");
        is.addColumn(REFERENCES_TABLESET_COLUMN, "long");
        is.addColumn(REFERENCES_FRAGMENT_COLUMN, "long");
        is.addColumn(FRAGMENT_NUMBER_COLUMN, "long");
        is.addColumn(VERSION_NUMBER_COLUMN, "long");
        is.addColumn(NEED_STATISTICS, "boolean");
        is.addColumn(NUM_ENTRIES, "long");
        is.addColumn(STARTING_BUNDLE_TIME, "long");
        is.addColumn(ENDING_BUNDLE_TIME, "long");
        is.addColumn(HAS_TEXT_INDEX, "boolean");
        is.addColumn(NUM_FP_ENTRIES, "long");
      }
      is.setValue(TABLESET_ID, new Long(mTableSetId));
      is.setValue(FRAGMENT_NUMBER_COLUMN, new Long(mFragmentNumber));
      is.setValue(STARTING_ARRIVAL_TIME, new Long(mStartingArrivalTime));
      is.setValue(ENDING_ARRIVAL_TIME, new Long(mEndingArrivalTime));
      is.setValue(IS_ACTIVE, new Boolean(mIsActive));
      is.setValue(IS_DELETED, new Boolean(mIsDeleted));
      is.setValue(IS_SHARED_COLUMN, new Boolean(mIsShared));
      is.setValue(REFERENCES_TABLESET_COLUMN, new Long(
              mReferenceToTableSet));
      is.setValue(REFERENCES_FRAGMENT_COLUMN, new Long(
              mReferenceToFragment));
      is.setValue(VERSION_NUMBER_COLUMN, new Long(mVersionNumber));
      is.setValue(NEED_STATISTICS, new Boolean(mNeedStatistics));
      is.setValue(NUM_ENTRIES, new Long(mNumEntries));
      is.setValue(STARTING_BUNDLE_TIME, 
    		  new Long(mStartingBundleTime));
      is.setValue(ENDING_BUNDLE_TIME, new Long(
    		  mEndingBundleTime));
      is.setValue(HAS_TEXT_INDEX, mHasTextIndex);
      is.setValue(NUM_FP_ENTRIES,new Long(mNumFPEntries));
      is.setCacheKey(insertkey);
      stmt = is.toSQL(mSQLExecutor.getDBMSType());
      rows = mSQLExecutor.executeUpdate(stmt);
      // A failed insert means neither path stored the row, so it is reported as an exception
      // rather than silently dropped.
      if (rows != 1) {
        throw new RuntimeException("could not add or update"
                + " tablesettabledata");
      }
    } finally {
      if (is != null) {
        mSQLExecutor.getStatementCache().release(is);
      }
      if (us != null) {
        mSQLExecutor.getStatementCache().release(us);
      }
    }
  }

  /**
   * Marks the given fragments of one tableset as inactive and deleted with a single UPDATE ...
   * WHERE table_set_id = id AND fragment_number IN (...). For example, fragments 2 and 4 give IN
   * (2,4) and must change exactly 2 rows, or a RuntimeException is thrown. A fragment listed twice
   * raises the expected count without matching a second row. Only the database rows change; the
   * passed objects keep their old flags.
   */
  public static void setTablesDeleted(MessageLogRuntime mrt,
          long table_set_id, List tableUsages) {

	SQLExecutor e = mrt.getSQLExecutor();
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.fine("marking some fragments deleted for tableset "
              + table_set_id + ":" + tableUsages);
    }
    List tableNumbers = new ArrayList();
    Iterator i = tableUsages.iterator();
    
    while (i.hasNext()) {
      TableSetFragment tstd = (TableSetFragment) i.next();
      tableNumbers.add(new Long(tstd.getFragmentNumber()));
    }
    SQLGeneratorExpr where = null;
    Object sql = null;
    SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
    u.setTable(TABLESET_TABLE_METADATA);
    u.addColumn(IS_ACTIVE, "boolean");
    u.addValue(IS_ACTIVE, new Boolean(false));
    u.addColumn(IS_DELETED, "boolean");
    u.addValue(IS_DELETED, new Boolean(true));
    where = SQLGeneratorUtils.genQual(null,
            TABLESET_ID, new Long(table_set_id),
            "=", null, e.useDelimitedIDs());
    where = new SQLGeneratorOP(where, "AND", new SQLGeneratorInValuesPred(
            new SQLGeneratorColumn(FRAGMENT_NUMBER_COLUMN, null), tableNumbers, false));
    u.setWhere(where);
    sql = u.toSQL(e.getDBMSType(), false);

    int count = e.executeUpdate(sql);
    if (count != tableNumbers.size()) {
      throw new RuntimeException("setting tables deleted failed");
    }
  }

  /**
   * Attaches the runtime and its SQL executor; every instance method that runs SQL depends on
   * these two fields.
   */
  public void setComponents(MessageLogRuntime mrt) {
    mMrt = mrt;
    mSQLExecutor = mrt.getSQLExecutor();
  }

  /**
   * After this call, refresh, update, remove, validateFragment and runAutoStatisticsIfNeeded would
   * throw NullPointerException until setComponents is called again.
   */
  public void releaseComponents() {
    mMrt = null;
    mSQLExecutor = null;
  }

  /**
   * 
   * getNonExpiredTablesSingleAgent gets a list of TableSetFragment. This list
   * doesn't include tables that are marked deleted. Also if a table has no
   * rows... its not included either.
   */
  public static List getNonExpiredTablesSingleAgent(MessageLogRuntime mrt,
          long tableSetId) {
    SQLExecutor e = mrt.getSQLExecutor();
    SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null,
            IS_DELETED, Boolean.FALSE, "=", null,
            e.useDelimitedIDs());
    where = new SQLGeneratorOP(SQLGeneratorUtils.genQual(null, NUM_ENTRIES, new Long(0),
            ">", null, e.useDelimitedIDs()), "AND", where);
    return getMetadata(mrt, tableSetId, where);
  }

  /**
   * Same as the five-argument form, using arrival times.
   */
  public static List getTablesMatchingTimeRangeSingleAgent(
          MessageLogRuntime mrt, long tableSetId, long start, long end) {
    return getTablesMatchingTimeRangeSingleAgent(mrt, tableSetId, start, end,
            true);
  }

  /**
   * Finds fragments with entries whose window overlaps [start, end], using arrival or bundle
   * columns. The fragment's end column must be >= start, and when end > 0 its start column must
   * also be <= end; otherwise the range is open-ended. For example, with start=100 and end=200,
   * fragments spanning [50,120] or [150,300] match, but [210,300] does not. The cache key encodes
   * the column choice and whether an end bound exists, because those change the SQL; the tableset
   * id and bounds are bound as parameters.
   */
  public static List getTablesMatchingTimeRangeSingleAgent(
          MessageLogRuntime mrt, long tableSetId, long start, long end,
          boolean isArrivalTime) {

    List ret = new ArrayList();
    List params = new ArrayList();
    String cachekey =
            "fragmentTimeRange" + 
            (isArrivalTime ? "arrival" : "noarrival") +
            (end > 0 ? "hasend" : "");
    String startCol = isArrivalTime ? "starting_arrival_time"
            : "starting_bundle_time";
    String endCol = isArrivalTime ? "ending_arrival_time"
            : "ending_bundle_time";
    SQLExecutor e = mrt.getSQLExecutor();
    SQLGeneratorSelectStmt s = (SQLGeneratorSelectStmt) e.getStatementCache()
            .allocate(cachekey);
    try {

      // Only a cache miss builds the predicate; the named parameters "start", "end", num_entries,
      // num_fp_entries and table_set_id are then bound on every call, so their names must match
      // the ones given to genQual here and in addHasEntriesCondition.
      if (s == null) {
        SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null, endCol,
                new Long(start), ">=", "start", false, mrt
                        .getSQLExecutor().useDelimitedIDs());
        if (end > 0) {
          SQLGeneratorPred endw = SQLGeneratorUtils.genQual(null, startCol,
                  new Long(end), "<=", "end", false, mrt.getSQLExecutor()
                          .useDelimitedIDs());
          where = new SQLGeneratorOP(where, "AND", endw);
        }

        where = addHasEntriesCondition(where, mrt.getSQLExecutor()
                .useDelimitedIDs());
        where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual(
                null, TABLESET_ID, new Long(tableSetId),
                "=", "table_set_id", false, e.useDelimitedIDs()));

        s = generateMetadataSelectNoWhere(where);
        s.setWhereClause(where);
        s.setCacheKey(cachekey);
      }

      params.add(new SQLGeneratorParameter("start", new Long(start)));
      if (end > 0) {
        params.add(new SQLGeneratorParameter("end", new Long(end)));
      }

      // Both count thresholds are bound to 0, which gives the test (num_entries > 0 OR
      // num_fp_entries > 0).
      params.add(new SQLGeneratorParameter("num_entries", new Long(0)));
      params.add(new SQLGeneratorParameter("num_fp_entries",new Long(0)));
      params.add(new SQLGeneratorParameter("table_set_id", new Long(
              tableSetId)));

      // The query is prepared before the parameter list is added and copied onto the prepared
      // query, and this order is kept on every call.
      s.prepareQuery(mrt.getDBMSType(), e);
      PreparedQuery pq = s.getPreparedQuery();
      s.addParameterValues(params);
      s.setValues(pq);
      QueryResult qr = null;
      try {
        qr = pq.runQuery(-1);
        processMetadataQueryResult(mrt, ret, qr);
      } finally {
        if (qr != null) {
          qr.release();
        }
      }
    } finally {

      if (s != null) {
        mrt.getSQLExecutor().getStatementCache().release(s);
      }
    }

    return ret;
  }

  /**
   * ANDs (num_entries > 0 OR num_fp_entries > 0) onto where, so a fragment with either kind of
   * entry qualifies. The OR is kept as its own node with setFlat(false) before the AND is built.
   * The column names double as parameter names for the prepared time-range query.
   */
  private static SQLGeneratorExpr addHasEntriesCondition(
          SQLGeneratorExpr where, boolean useDelimited) {
    SQLGeneratorExpr msg_entries = SQLGeneratorUtils.genQual(null,
            NUM_ENTRIES, new Long(0), ">", NUM_ENTRIES,
            false, useDelimited);
    SQLGeneratorExpr fp_entries= SQLGeneratorUtils.genQual(null,
            NUM_FP_ENTRIES, new Long(0), ">", NUM_FP_ENTRIES,
            false, useDelimited);
    SQLGeneratorOP ret = new SQLGeneratorOP(msg_entries, "OR", fp_entries);
    ret.setFlat(false);
    return new SQLGeneratorOP(where, "AND", ret);
  }

  /**
   * ANDs is_deleted = false onto the given predicate.
   */
  private static SQLGeneratorExpr addNotDeletedCondition(
          SQLGeneratorExpr where, boolean useDelimited) {
    return new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual(null,
            IS_DELETED, Boolean.FALSE, "=", null,
            useDelimited));

  }

  /**
   * Gets tables whose entries end at or before expirationThreshold. Unless
   * includeEmpty is set, tables without entries are not included.
   */
  public static List getExpiredTables(MessageLogRuntime mrt,
          long tableSetId, long expirationThreshold, boolean includeEmpty) {
    SQLExecutor e = mrt.getSQLExecutor();
    SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null,
            ENDING_ARRIVAL_TIME,
            new Long(expirationThreshold), "<=",
            null, e.useDelimitedIDs());

    if (!includeEmpty) {
      where = addHasEntriesCondition(where, mrt.getSQLExecutor()
              .useDelimitedIDs());
    }

    return getMetadata(mrt, tableSetId, where);
  }

  /**
   * Get the inactive fragments that have the oldest records for each tableset.
   */
  public static List getOldestTables(MessageLogRuntime mrt) {
    String sql = "select f." + TABLESET_ID + ", min(f." + STARTING_ARRIVAL_TIME + ") from " + TABLESET_TABLE_METADATA
            + " f where f." + IS_ACTIVE + "='f' "
            + " group by " + TABLESET_ID;
    PreparedQuery pq = mrt.getSQLExecutor().prepare(sql);
    List ret = new ArrayList();
    QueryResult qr = null;
    try {
      qr = pq.runQuery(0);
      while (qr.next()) {
        long tableSetId = qr.getLong(1), startTime = qr.getLong(2);
        ret.addAll(getMetadata(mrt, tableSetId, SQLGeneratorUtils.genQual(null,
                STARTING_ARRIVAL_TIME, new Long(startTime), "=", null, mrt
                        .getUseDelimitedIds())));
      }
    } finally {
      if (qr != null) {
        mrt.releaseQueryResult(qr);
      }
    }
    return ret;
  }

  /**
   * Frees space by dropping the oldest inactive fragment or fragments of each tableset, limited to
   * the tableset ids in to_drop when it is non-null. Each fragment is marked deleted, committed,
   * has its tables dropped through its TableSetMetadata, and is committed again. A fragment is
   * skipped unless exactly one metadata row exists for its tableset. Returns the fragments
   * actually dropped.
   */
  public static List handleOutOfDiskSpace(MessageLogRuntime mrt,
          List to_drop) {
    List dropped = new ArrayList();
    List oldest = getOldestTables(mrt);
    mrt.commit();
    List deleteUpdate = new ArrayList();
    Iterator i = oldest.iterator();
    while (i.hasNext()) {
      // deleteUpdate is cleared on every pass, so setTablesDeleted receives one fragment at a time
      // and expects exactly one row to change.
      deleteUpdate.clear();
      TableSetFragment f = (TableSetFragment) i.next();
      // to_drop holds Long tableset ids, and contains() compares with equals, so a Long with the
      // same value matches.
      if (to_drop != null && !to_drop.contains(new Long(f.getTableSetId()))) {
        continue;
      }
      sLogger.info("dropping tableset " + f.getTableSetId() + ", fragment "
              + f.getFragmentNumber() + " with " + "data between "
              + new Date(f.getStartTime()) + ", and "
              + new Date(f.getEndTime()) + " because of"
              + " an out of space condition in the database");
      deleteUpdate.add(f);
      List metadata = TableSetMetadata.getMetadata(mrt, new Long(f
              .getTableSetId()));
      if (metadata.size() == 1) {
        f.setTableSet((TableSetMetadata) metadata.get(0));
        setTablesDeleted(mrt, f.getTableSetId(), deleteUpdate);
        mrt.commit();
        f.getTableSet().tryDropDeletedTables(false);
        mrt.commit();
        dropped.add(f);
      }
    }

    mrt.commit();
    return dropped;
  }

  /**
   * 
   * getActiveTable gets the active table. If more than one table is active, we
   * will mark all tables inactive, causing a rotation to occur.
   */
  public static TableSetFragment getActiveTable(MessageLogRuntime mrt,
          long tableSetId) {
    if (!mrt.isInTran()) {
      sLogger.info("get active table must be called in a txn");
    }
    SQLExecutor e = mrt.getSQLExecutor();
    List ret = getMetadata(mrt, tableSetId, SQLGeneratorUtils.genQual(
            null, IS_ACTIVE, Boolean.TRUE, "=", null, e
                    .useDelimitedIDs()));
    if (ret.size() > 1) {
      sLogger.info("found more than one active tableset... marking all"
              + " inactive.  A rotation will occur");
      markAllFragmentsInactive(mrt, tableSetId);
      return null;
    } else if (ret.size() == 0) {
      return null;
    }
    if (ret.size() == 0) {
      return null;
    }
    return (TableSetFragment) ret.remove(0);
  }

  /**
   * Sets is_active false on every row of the tableset with no check on the row count; nothing is
   * committed here.
   */
  private static void markAllFragmentsInactive(MessageLogRuntime mrt,
          long tableSetId) {
    SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
    u.setTable(TABLESET_TABLE_METADATA);
    u.addColumn(IS_ACTIVE, "boolean");
    u.addValue(IS_ACTIVE, Boolean.FALSE);
    u.setWhere(SQLGeneratorUtils.genQual(null,
            TABLESET_ID,
            new Long(tableSetId), "=", null, false));
    mrt.getSQLExecutor().executeUpdate(
            u.toSQL(mrt.getDBMSType(), false));
  }

  /**
   * Deletes this fragment's metadata row by (table_set_id, fragment_number) and throws unless
   * exactly one row was removed; the data tables are not touched.
   */
  public void remove() {
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.fine("removing metadata for fragment " + " # "
              + mFragmentNumber + " for table set #" + mTableSetId);
    }
    SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null,
            TABLESET_ID,
            new Long(mTableSetId),
            "=", null, false, mSQLExecutor.useDelimitedIDs());
    where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual(
            null, FRAGMENT_NUMBER_COLUMN, new Long(mFragmentNumber),
            "=", null, mSQLExecutor.useDelimitedIDs()));
    SQLGeneratorDeleteStmt d = new SQLGeneratorDeleteStmt(
            new SQLGeneratorFromEntry(TABLESET_TABLE_METADATA, null), where);
    String sql = d.toSQL(mSQLExecutor.getDBMSType());
    int rows = mSQLExecutor.executeUpdate(sql);

    if (rows != 1) {
      throw new RuntimeException("tablesettabledata remove failed: rows=" + rows
              + " sql= " + sql);
    }
  }

  /**
   * Get a list of tables that are candidates for re-use.
   */
  public static List getTablesForReuse(MessageLogRuntime mrt, long tableSetId) {
    SQLExecutor e = mrt.getSQLExecutor();
    SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null,
            IS_DELETED, new Boolean(true), "=",
            null, e.useDelimitedIDs());

    where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual(null,
            NUM_ENTRIES, new Long(-1), "=", null,
            e.useDelimitedIDs()));

    return getMetadata(mrt, tableSetId, where);
  }

  /**
   * Matches rows that are deleted but still have num_entries > -1, which are not yet in the
   * cleaned state that getTablesForReuse selects.
   */
  public static List getDeletedTables(MessageLogRuntime mrt, long tableSetId) {
    SQLExecutor e = mrt.getSQLExecutor();
    SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null,
            IS_DELETED, new Boolean(true), "=",
            null, e.useDelimitedIDs());
    where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual(null,
            NUM_ENTRIES, new Long(-1), ">", null,
            e.useDelimitedIDs()));

    return getMetadata(mrt, tableSetId, where);
  }

  /**
   * Builds the data table name from the base name, this tableset id and this fragment number
   * through TableSetMetadata.
   */
  public String getDataTableName(String base_name) {
    return TableSetMetadata.getDataTableName(base_name, mTableSetId,
            mFragmentNumber);
  }

  /**
   * Only moves the end time forward; for example, with an end of 500, a call with 400 changes
   * nothing and a call with 600 sets it to 600.
   */
  public void updateLatestArrivalTime(long committedMsgArrivalTime) {
    if (committedMsgArrivalTime > mEndingArrivalTime) {
      mEndingArrivalTime = committedMsgArrivalTime;
    }
  }

  /**
   * An unset start (0) never needs rotation. Otherwise both limits are strict: with start 1000,
   * next arrival 5000, frequency 3000, 10 entries and a minimum of 5, the time in the table is
   * 4000 > 3000 and 10 > 5, so it returns true. With exactly 5 entries it would return false.
   */
  public boolean needsRotation(long arrivalTimeNextMessage,
          long rotationFrequency, long minEntries) {
    if (mStartingArrivalTime == 0) {
      return false;
    }
    long timeInTable = arrivalTimeNextMessage - mStartingArrivalTime;
    return mNumEntries > minEntries && timeInTable > rotationFrequency;
  }

  public void setTableSet(TableSetMetadata tableSet) {
    mTableSet = tableSet;
  }

  public TableSetMetadata getTableSet() {
    return mTableSet;
  }

  /**
   * Reloads every non-key field from the database by fragment number within this tableset. When
   * the row is gone, only mIsDeleted is set to true and the other fields keep their old values.
   * Requires components.
   */
  public void refresh() {
    SQLGeneratorExpr e = SQLGeneratorUtils.genQual(null,
            FRAGMENT_NUMBER_COLUMN, new Long(mFragmentNumber),
            "=", null, false, mSQLExecutor.useDelimitedIDs());
    List fl = getMetadata(mMrt, mTableSetId, e);
    if (fl.size() == 0) {
      mIsDeleted = true;
      return;
    }
    TableSetFragment current = (TableSetFragment) fl.get(0);
    mEndingArrivalTime = current.mEndingArrivalTime;
    mStartingArrivalTime = current.mStartingArrivalTime;
    mIsActive = current.mIsActive;
    mIsDeleted = current.mIsDeleted;
    mVersionNumber = current.mVersionNumber;
    mIsShared = current.isShared();
    mReferenceToTableSet = current.mReferenceToTableSet;
    mReferenceToFragment = current.mReferenceToFragment;
    mNeedStatistics = current.mNeedStatistics;
    mNumFPEntries = current.mNumFPEntries;
    mNumEntries = current.mNumEntries;
    mStartingBundleTime = current.mStartingBundleTime;
    mEndingBundleTime = current.mEndingBundleTime;
    mHasTextIndex = current.mHasTextIndex;
  }

  /**
   * A zero argument is ignored. An unset start takes the argument, and otherwise the earlier time
   * is kept; for example, a start of 300 with a call of 200 gives 200, and a call of 400 leaves
   * 300.
   */
  public void updateStartingArrivalTime(long startingArrivalTime) {
    if (startingArrivalTime == 0) {
      return;
    }
    if (mStartingArrivalTime == 0) {
      mStartingArrivalTime = startingArrivalTime;
      return;
    }
    if (startingArrivalTime < mStartingArrivalTime) {
      mStartingArrivalTime = startingArrivalTime;
      return;
    }
  }

  public boolean isDeleted() {
    return mIsDeleted;
  }

  public boolean isShared() {
    return mIsShared;
  }

  public long getVersionNumber() {
    return mVersionNumber;
  }

  public void setNumFPEntries(long n){
    mNumFPEntries = n;
  }
  
  public long getNumFPEntries(){
    return mNumFPEntries;
  }
  
  public void setNumEntries(long n){
	mNumEntries = n;  
  }
  
  public long getNumEntries(){
    return mNumEntries;
  }
  
  public long getBundleStart() { 
  	return mStartingBundleTime;
  }
  
  public long getBundleEnd() { 
  	return mEndingBundleTime;
  }

  public boolean getNeedStatisticsUpdate() {
    return mNeedStatistics;
  }

  public void setNeedStatisticsUpdate(boolean b) {
    mNeedStatistics = b;
  }

  /**
   * Gathers statistics for this fragment when it is flagged, then persists and commits. refresh()
   * reloads the row, including the stored flag, so the flag is cleared after refresh; clearing it
   * first would let the reload set it back to true before update().
   */
  public void runAutoStatisticsIfNeeded() {
    if (!mNeedStatistics) {
      return;
    }

    mMrt.setCurrentTable(this);
    mMrt.gatherStatistics();
    refresh();
    mNeedStatistics = false;
    update();
    mMrt.commit();
  }

  /**
   * Turns this fragment into a shared reference, accepting only -1 for both tableset and fragment
   * and throwing otherwise. It becomes inactive, starts at 0, ends at the current time, gets
   * fragment number 0 and one entry, and is written with update(). With one entry it passes the
   * num_entries > 0 filters.
   */
  public void makeReferenceToSharedFragment(long tableset,long fragment){
    if (tableset != -1L
            || fragment!= -1L){
      throw new RuntimeException("right now you can only add old-style (r6) message logs as"
              + " shared fragments");
    }
    mIsActive = false;
    mStartingArrivalTime = 0;
    mEndingArrivalTime = System.currentTimeMillis();
    mIsShared = true;
    mReferenceToTableSet = tableset;
    mReferenceToFragment = fragment;
    mFragmentNumber = 0;
    mNumEntries = 1;
    update();
  }

  /**
   * Counts the shared rows whose references equal tsd's reference pair. A count query always
   * returns one row, so no row at all is treated as an error.
   */
  public static int getSharedFragmentUsageCount(MessageLogRuntime mrt,
          TableSetFragment tsd) {
    List select = new ArrayList();
    List from = new ArrayList();
    from.add(new SQLGeneratorFromEntry(TABLESET_TABLE_METADATA, null));
    select.add(new SQLGeneratorAggColumn(1, "*", null));
    SQLGeneratorExpr where =
            SQLGeneratorUtils.genQual(null,TableSetFragment.IS_SHARED_COLUMN,
                    new Boolean(true), "=", null,
                    mrt.getSQLExecutor().useDelimitedIDs());
    where = new SQLGeneratorOP(where, "AND",SQLGeneratorUtils
            .genQual(null, TableSetFragment.REFERENCES_TABLESET_COLUMN,
                    new Long(tsd.mReferenceToTableSet), "=", null,
                    mrt.getSQLExecutor().useDelimitedIDs()));
    where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils
            .genQual(null, TableSetFragment.REFERENCES_FRAGMENT_COLUMN,
                    new Long(tsd.mReferenceToFragment), "=", null,
                    mrt.getSQLExecutor().useDelimitedIDs()));

    String sql = new SQLGeneratorSelectStmt(select, from, where, null, null,
            null).toSQL(mrt.getDBMSType(), false);
    QueryResult qr = null;
    try {
      qr = mrt.getSQLExecutor().runSelect(sql);
      if (!qr.next()) {
        throw new RuntimeException("count query returns no rows!");
      }
      return qr.getInt(1);
    } finally {
      if (qr != null) {
        mrt.getSQLExecutor().releaseQueryResult(qr);
      }
    }
  }

  /**
   * The CONTAINED_TABLESET sentinel means the fragment's own tableset.
   */
  public long getReferencesTableset(){
    if (mReferenceToTableSet == CONTAINED_TABLESET){
      return mTableSetId;
    } else {
      return mReferenceToTableSet;
    }
  }
  
  public long getReferencesFragment(){
    return mReferenceToFragment;
  }
  
  /**
   * A shared fragment resolves to the fragment it references; any other fragment uses its own
   * number.
   */
  public long getTableNumberWithDereference(){
    return isShared() ?  mReferenceToFragment : mFragmentNumber;
  }
  
  /**
   * Rows of the tableset whose needs_gatherstats flag is true.
   */
  public static List findFragmentsThatNeedStatistics(MessageLogRuntime mrt,
          long table_set_id){
    SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null,
            TableSetFragment.NEED_STATISTICS, new Boolean(true), "=", null,
            mrt.getSQLExecutor().useDelimitedIDs());
    return getMetadata(mrt, table_set_id, where);
  }
  
  /**
   * Returns a list that is empty or holds the rows with that fragment number in the tableset.
   */
  public static List findFragment(MessageLogRuntime mrt,
          long table_set_id, long fragment_id) {
    SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null,
            TableSetFragment.FRAGMENT_NUMBER_COLUMN, new Long(fragment_id), "=", null,
            mrt.getSQLExecutor().useDelimitedIDs());
    return getMetadata(mrt, table_set_id, where);
  }
  
  /**
   * TableSetMetadata adapts the drop templates to this tableset and fragment, and the executor
   * runs them as DDL.
   */
  public static void removeFragmentTables(MessageLogRuntime mrt,
          List dropTablesTemplates, long table_set_id, long fragment_id) {
    List sql = TableSetMetadata.modifySQLForViewStorage(mrt,
            dropTablesTemplates, table_set_id, fragment_id);
    mrt.getSQLExecutor().executeDDL(sql, true);
  }

  /**
   * Null is ignored, and the bundle end only moves forward, like updateLatestArrivalTime.
   */
  public void updateLatestBundleTime(LogEntryId committed) {
    if (committed == null) {
      return;
    }
    if (mEndingBundleTime < committed.getLogTime()) {
      mEndingBundleTime = committed.getLogTime();
    }
  }

  /**
   * <p> Get a List of TableSetFragment's that involve a specific
   * endpoint, and the queried messages for that endpoint. </p>
   **/
  public static List getTablesForTracker(MessageLogRuntime mrt, String destName, 
      MessageQueryTracker mqt) {
    List ret = new ArrayList();
    List ids = mrt.getDestIdsFromEndpoint(destName);
    if (ids == null) {
      return ret;
    }
    Iterator i = ids.iterator();
    while (i.hasNext()) {
      Long id = (Long) i.next();
      long lastStartingBundleTime = mqt.getLastBundleTime(id);
      ret.addAll(getTablesMatchingTimeRangeSingleAgent(mrt, id.longValue(),
              lastStartingBundleTime - 1, -1, false));
    }
    return ret;
  }
  
  /**
   * Get a List of tables of an endpoint matching a time range.
   * 
   * @param start_time only get tables that have entries >= start_time
   * @param end_time if > 0, only get tables that have entries <= end_time
   * @return a List of TableSetFragment
   */
  public static List getTablesMatchingTimeRange(MessageLogRuntime mrt,
          String destName, long start_time, long end_time,
          boolean useArrivalTime) {
    List ret = new ArrayList();
    List ids = mrt.getDestIdsFromEndpoint(destName);
    if (ids == null) {
      return ret;
    }
    Iterator i = ids.iterator();
    while (i.hasNext()) {
      Long id = (Long) i.next();
      ret.addAll(getTablesMatchingTimeRangeSingleAgent(mrt, id.longValue(),
              start_time, end_time, useArrivalTime));
    }
    return ret;
  }

  /**
   * Same per-destination concatenation, using getNonExpiredTablesSingleAgent.
   */
  public static List getNonExpiredTables(MessageLogRuntime mrt,
          String destName) {
    List ret = new ArrayList();
    List ids = mrt.getDestIdsFromEndpoint(destName);
    if (ids == null) {
      return ret;
    }
    Iterator i = ids.iterator();
    while (i.hasNext()) {
      Long id = (Long) i.next();
      ret.addAll(getNonExpiredTablesSingleAgent(mrt, id.longValue()));
    }
    return ret;
  }

  /**
   * Resets this fragment in memory to an active, empty, unshared fragment whose arrival and bundle
   * windows are zero-width at the given times, as create() does; update() is needed to persist it.
   */
  public void undelete(long time,long timeWall) {
    mIsActive = true;
    mIsDeleted = false;
    mIsShared = false;
    mNeedStatistics = false;
    mStartingArrivalTime = time;
    mStartingBundleTime = timeWall;
    mEndingBundleTime = timeWall;
    mEndingArrivalTime = time;
    mNumEntries = 0;
  }

  /**
   * Sets num_entries to -1 and zeroes the windows, which is the state getTablesForReuse looks for
   * once persisted; mIsDeleted is left as it is.
   */
  public void markDeletedAndCleaned() {
    mIsActive = false;
    mNumEntries = -1;
    mStartingArrivalTime = 0;
    mEndingArrivalTime = 0;
    mStartingBundleTime = 0;
    mEndingBundleTime = 0;
    mNeedStatistics = false;
  }

  /**
   * Earliest start time in the list, or -1 for a null or empty list; for example, starts of 300,
   * 100 and 200 give 100.
   */
  public static long findFragmentsStartTime(List tables) {
    long time = -1;
    if (tables == null) {
      return time;
    }
    Iterator i = tables.iterator();
    while (i.hasNext()) {
      TableSetFragment f = (TableSetFragment) i.next();
      if (time == -1) {
        time = f.getStartTime();
      } else {
        time = Math.min(time, f.getStartTime());
      }
    }
    return time;
  }

  /**
   * Checks this fragment's metadata against its data table and appends a message to errors for
   * each mismatch instead of throwing. The three aggregates over the time column are read back as
   * minTime, maxTime and entryCount, and all zeros counts as an empty table and returns early. For
   * example, a fragment window [100,200] with data at 90 is reported, since its start is after the
   * data minimum. Shared fragments are skipped.
   */
  public void validateFragment(List errors) {

    if (isShared()) {
      return;
    }

    SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry(getDataTableName(
            "AmbPt_log_metadata"),"m");
    List sl = new ArrayList();
    List fl = new ArrayList();
    fl.add(fe);
    sl.add(new SQLGeneratorAggColumn(3, "time","m"));
    sl.add(new SQLGeneratorAggColumn(4, "time","m"));
    sl.add(new SQLGeneratorAggColumn(1, "time","m"));
    SQLGeneratorSelectStmt sel = new SQLGeneratorSelectStmt(sl, fl, null, null,
            null, null);

    String sql = sel.toSQL(mMrt.getDBMSType(), false);

    QueryResult qr = null;
    try {
      qr = mMrt.getSQLExecutor().runSelect(sql);
      qr.next();
      long minTime = qr.getLong(1);
      long maxTime = qr.getLong(2);
      long entryCount = qr.getInt(3);
      if (minTime == 0 && maxTime == 0 && entryCount == 0) {
        return;
      }
      if (getStartTime() > minTime || getEndTime() < maxTime) {
        errors.add("fragment " + getFragmentNumber() + " for tableset "
                + mTableSetId + " has incorrect " + "start "
                + "and end times.  dataMin = " + minTime + ", dataMax= "
                + maxTime + "," + "fragmentStartTime=" + getStartTime()
                + ", fragmentEndTime=" + getEndTime());
      }
      if (getNumEntries() != entryCount) {
        errors.add("fragment " + getFragmentNumber() + " for tableset "
                + mTableSetId + " has incorrect "
                + "number of entries.  table_entires = " + entryCount
                + ",fragmentNumEntries=" + getNumEntries());
      }
    } finally {
      if (qr != null) {
        mMrt.getSQLExecutor().releaseQueryResult(qr);
      }
    }
  }

  /**
   * Keeps each fragment whose arrival or bundle window, inclusive at both ends, contains at least
   * one of the times, and keeps the fragments' order. The break adds a fragment at most once even
   * when several times match. For example, the times [150] keep [100,200] and drop [300,400],
   * which is logged at FINE.
   */
  public static List filterFragmentsByTimeList(List fragments, List times, 
                                               boolean isArrivalTime) {
    List ret = null;
    ret= new ArrayList();
    Iterator f = fragments.iterator();
    while (f.hasNext()) {
      
      boolean added = false;
      TableSetFragment tmpfrag = (TableSetFragment) f.next();
      Iterator timeiter = times.iterator();
      while (timeiter.hasNext()) {
        Long time = (Long) timeiter.next();
        if (isArrivalTime) {  
          if (time >= tmpfrag.getStartTime() && 
                  time <= tmpfrag.getEndTime()) {
            ret.add(tmpfrag);
            added = true;
            break;
          }
        } else { 
          if (time >= tmpfrag.getBundleStart() && 
              time <= tmpfrag.getBundleEnd()) {
            ret.add(tmpfrag);
            added = true;
            break;
          }
        }
      }
      if (!added) {
        sLogger.fine("fragment " + tmpfrag.getFragmentNumber() + 
                     ", tableset= " + tmpfrag.getTableSetId() +
                     " filtered out");
      }
    }
    return ret;
  }
  public boolean getHasTextIndex() {
    return mHasTextIndex;
  }

  public void setHasTextIndex(boolean b) {
    mHasTextIndex = b;
  }
  
  /**
   * True only when the stored version equals CURRENT_VERSION.
   */
  public boolean isCurrentVersion() {
    return mVersionNumber == CURRENT_VERSION;
  }
  
  /**
   * True when queryVersion is at least testVersion; for example, hasColumns(VERSION_12104,
   * VERSION_TESLA) compares 20 >= 15 and returns true.
   */
  public static boolean hasColumns(long queryVersion, long testVersion) {
    if (queryVersion >= testVersion) {
      return true;
    }
    return false;
  }
  
  /**
   * A null fragment is treated as CURRENT_VERSION.
   */
  public static long getFagmentVersion(TableSetFragment fragment) {
    if (fragment != null) {
      return fragment.getVersionNumber();
    } else {
      return CURRENT_VERSION;
    }
  }
  
  public void setQueryFragment(TableSetFragment tstd) {
    mQueryFragment = tstd;
  }
  
  public TableSetFragment getQueryFragment() {
    return mQueryFragment;
  }
  
  /**
   * Changes only the in-memory version; update() writes it.
   */
  public void setVersionNumber(long versionNumber) {
    mVersionNumber = versionNumber;
  }
}
