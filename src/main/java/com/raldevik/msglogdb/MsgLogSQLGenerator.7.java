/*
 * Builds SQL text and cached insert-statement objects for a message log store. It produces paged
 * fetch queries over cursor result tables, close-cursor statements, age-out deletes, and inserts
 * for message metadata, MMC start/target rows, start/end messages, triggers and summary records.
 * It also writes aggregate results into a text dump. Fetch queries reset the inherited symbol
 * table and use its correlation names, so each call builds from a clean state. Insert builders
 * share one pattern: fetch a statement object from a cache by key, define its columns only on a
 * cache miss, set every value on each call, then either prepare it against an executor and return
 * the object, or render a SQL string and release the object back to the cache.
 */
package com.raldevik.msglogdb;
import com.raldevik.cdo.impl.summary.AggregateResult;
import com.raldevik.cdo.impl.summary.GroupBy;
import com.raldevik.cdo.impl.summary.GroupRecord;
import com.raldevik.datastore.broker.dbms.DBMSTypeConverter;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGenerator;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorDeleteStmt;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInValuesPred;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorPred;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.ICursorMetadata;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgLogSQLGenerator extends SQLGenerator {
    private SQLExecutor mSQLExecutor;
    /**
     * Passed as the last argument to every genQual call in this class, so all qualifiers built
     * here are rendered the same way.
     */
    private boolean useDelimitedIDs;

    //Whether the message metadata inserts use the direct path.
    //The MMC, start/end and trigger inserts always use the regular path.
    private boolean mUseDirectPath = true;

    /**
     * Shared boxed 0 and 1 used for every flag column, so inserts don't box a fresh Long for each
     * flag on every call.
     */
    private static final Long sZeroAsLong = new Long(0);
    private static final Long sOneAsLong = new Long(1);

    /**
     * Returns one page of a cursor's result rows, numbered inclusively from start to start+num-1;
     * for example start=11, num=10 yields BETWEEN 11 AND 20, and num=0 yields the empty range
     * 11..10.
     */
    public SQLGeneratorSelectStmt generateFetchQuery(ICursorMetadata cm, long start, long num)
    {
        List select_list = new ArrayList();
        List where_list = new ArrayList();
        List order_by = new ArrayList();

        // Cleared first so that the cursor's correlation name and the FROM clause from
        // getFromClause come only from this query, not from a previous one.
        mSymbolTable.clear();
        final TableSetFragment queryFragment = getQueryFragment();
        String cursorCorr = mSymbolTable.addReferencedTable(cm.getCursorName(), null);

        // The select list depends on the fragment version of the current query fragment; false is
        // passed through unchanged.
        select_list.addAll(generateQuerySelectList(TableSetFragment.getFagmentVersion(queryFragment), false));

        SQLGeneratorColumn autonumCol;
        // A zero result id means the rows are numbered by resultnum, while a nonzero id means rows
        // are numbered by result_num and are also filtered on resultId below, because several
        // results share the table.
        if (cm.getResultId() == 0)
            autonumCol = new SQLGeneratorColumn("resultnum", cursorCorr);
        else
            autonumCol = new SQLGeneratorColumn("result_num", cursorCorr);

        // The range predicate is built as raw text from the rendered column, so start and num are
        // formatted straight into the SQL as decimal numbers.
        where_list.add(new SQLGeneratorPred(autonumCol.toSQL(mDbmsType, 2),
                                            "between", start + " AND " + (start + num - 1),
                                            null, true));

        // Only results with a nonzero id add the resultId qualifier; with id 0 every row in the
        // range is returned.
        if (cm.getResultId() != 0)
        {
            where_list.add(SQLGeneratorUtils.genQual(cursorCorr, "resultId",
                                                     new Long(cm.getResultId()),
                                                     "=", null, true, useDelimitedIDs));
        }

        // Ordering on the same numbering column used for the range returns the page in row-number
        // order.
        order_by.add(autonumCol);

        return new SQLGeneratorSelectStmt(select_list, getFromClause(),
                                          SQLGeneratorUtils.exprListToOpExpr(where_list, "AND", false),
                                          null, null,order_by);
    }


    /**
     * Returns two statements in a fixed order: the cursor metadata drop first, then the drop or
     * delete of its result rows.
     */
    public List generateCloseCursor(String cursorName, long resultId)
    {
        List ddl = new ArrayList();
        ddl.add(generateDropCursorMetadata(cursorName, resultId));
        ddl.add(generateDropQueryResults(cursorName, resultId));
        return ddl;
    }

    private String generateDropQueryResults(String cursorName, long resultId)
    {
        // The match is case-insensitive, so any casing of these two table names takes the delete
        // path. Any other name has its table dropped outright.
        if(cursorName.equalsIgnoreCase("AmbPt_QryResult") || cursorName.equalsIgnoreCase("AmbPt_ClnResult"))
        {
            // These result tables are shared, so instead of dropping the table,
            // we remove the rows of this result
            SQLGeneratorDeleteStmt d = new SQLGeneratorDeleteStmt(new SQLGeneratorFromEntry(cursorName, null),
                                                                  SQLGeneratorUtils.genQual(null, "resultId",
                                                                                            new Long(resultId), "=", null,
                                                                                            true, useDelimitedIDs));
            // The DELETE removes only rows whose resultId equals this cursor's id, leaving other
            // results in the shared table untouched.
            return d.toSQL(mDbmsType);
        }
        else
            return generateDropTable(cursorName);
    }

    public Object generateMessageMetadataInsert(long dest_id,
                                                String dest,
                                                String rectype,
                                                String ep,
                                                String op,
                                                String ph,
                                                long arrTime,
                                                long bundleTime,
                                                long wallTime,
                                                String logaddr,
                                                boolean usePreparedInsert,
                                                SQLExecutor executor,
                                                long batchSize,
                                                boolean instanceTracing,
                                                boolean haveContent,
                                                boolean haveStringProps,
                                                boolean haveNumericProps,
                                                Map extractedProps)
    {

        // Returns either the prepared statement object or a SQL string, depending on
        // usePreparedInsert, so callers must check which type they received.
        Object sql = null;

        // The cache key is the data-table name derived from the "messagemetadata" prefix, not the
        // literal prefix.
        String key = getDataTableName("messagemetadata");

        // On a cache hit the column list is already defined and only the values below are reset.
        // Every column is assigned on every call, so no value left from an earlier use survives.
        SQLGeneratorInsertValuesStmt i = (SQLGeneratorInsertValuesStmt)getFromCache(key);

        if(i == null)
        {
            // Columns are defined only on a cache miss, so a column added here reaches an already
            // cached statement object only after that object leaves the cache.
            i = new SQLGeneratorInsertValuesStmt();

            i.setCacheKey("messagemetadata");
            i.setTable(getDataTableName("AmbPt_log_metadata"));

            //Add columns without values for prepared statement use
            i.addColumn("dest_id", "long");
            i.addColumn("destination_name", "text");
            i.addColumn("recordtype", "text");
            i.addColumn("endpoint", "text");
            i.addColumn("operation", "text");
            i.addColumn("phase", "text");
            i.addColumn("log_address", "text");
            i.addColumn("time", "long");
            i.addColumn("bundletime", "long");
            i.addColumn("inserttime", "long");
            i.addColumn("fingerprint", "text");
            i.addColumn("interactionId", "text");
            i.addColumn("haveInstanceTracing", "long");
            i.addColumn("haveContent", "long");
            i.addColumn("messageId", "text");
            i.addColumn("sender", "text");
            i.addColumn("haveNumericProps", "long");
            i.addColumn("haveStringProps", "long");

            // The direct-path choice is read from the field when the statement is first built, so
            // later changes to the field don't affect an object already in the cache.
            i.setUseDirectPath(mUseDirectPath);
            //Control the number of records inserted per batch
            i.setBatchSize((int)batchSize);
            i.setCacheKey(key);
        }

        //Populate values for prepared statement use
        i.setValue("destination_name", dest);
        i.setValue("dest_id", new Long(dest_id));
        i.setValue("recordtype", rectype);
        i.setValue("endpoint", ep);
        i.setValue("operation", op);
        i.setValue("phase", ph);
        i.setValue("log_address", logaddr);
        i.setValue("time", new Long(arrTime));
        i.setValue("bundletime", new Long(bundleTime));
        i.setValue("inserttime", new Long(wallTime));
        // Fingerprint, interaction id, message id and sender are read from extractedProps through
        // PropertyManager rather than passed as parameters.
        i.setValue("fingerprint", PropertyManager.getPropertyValueAsString(extractedProps, "ap_fingerprint"));
        i.setValue("interactionId", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.INTERACTION_ID));
        // Booleans are stored as 1/0 long values; for example instanceTracing=true stores 1 in
        // haveInstanceTracing.
        i.setValue("haveInstanceTracing", instanceTracing ? sOneAsLong : sZeroAsLong);
        i.setValue("haveContent", haveContent ? sOneAsLong : sZeroAsLong);
        i.setValue("messageId", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.MESSAGE_ID1));
        i.setValue("sender", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.SENDER1));
        i.setValue("haveNumericProps", haveNumericProps ? sOneAsLong : sZeroAsLong);
        i.setValue("haveStringProps", haveStringProps ? sOneAsLong : sZeroAsLong);

        // On the prepared path the statement object is returned and not released here, so it stays
        // out of the cache while the caller holds it.
        if(usePreparedInsert)
        {
            //Use a prepared statement
            i.prepareQuery(mDbmsType, executor);
            sql = i;    //Return the statement
        }
        else
        {
            // On the string path the SQL is rendered from the current values before the object is
            // released, so the returned string doesn't depend on later reuse of the object.
            sql = i.toSQL(mDbmsType);
            releaseToCache(i);       //Return the statement object to the cache
        }

        return sql;
    }

    //MMC inserts use the regular path, not the direct path
    public Object generateMMCInsert(String ep, String txid, String interactionId,
                                    String conditionName, long arrTime, long computeTime, long timeout,
                                    String key, SQLExecutor executor, boolean isStart, long batchSize,
                                    String monitorAgentId, String phase)
    {
        // Start rows go to the start table with ten columns, and other rows go to the target table
        // with only time, keyValue and computeTime. Because the cache key is the table name, each
        // table keeps its own column layout.
        Object sql = null;

        //The table depends on whether this is a start message
        String tableName = isStart ?  "AmbPt_mmc_start" :  "AmbPt_mmc_target";

        SQLGeneratorInsertValuesStmt i = (SQLGeneratorInsertValuesStmt)getFromCache(tableName);

        if(i == null)
        {
            i = new SQLGeneratorInsertValuesStmt();
            i.setCacheKey(tableName);
            i.setTable(tableName);

            //Add columns without values for prepared statement use
            i.addColumn("time", "long");
            i.addColumn("keyValue", "text");
            i.addColumn("computeTime", "long");
            if (isStart)
            {
                i.addColumn("endpoint", "text");
                i.addColumn("interactionId", "text");
                i.addColumn("transactionid", "text");
                i.addColumn("ConditionName", "text");
                i.addColumn("msgtimeout", "long");
                i.addColumn("monitorid", "text");
                i.addColumn("phase", "text");
            }

            // MMC inserts always use the regular path, whatever mUseDirectPath is set to.
            i.setUseDirectPath(false);
            i.setBatchSize((int)batchSize);
        }


        i.setValue("time", new Long(arrTime));
        i.setValue("keyValue", key);
        // computeTime and, for start rows, msgtimeout are set as decimal strings even though their
        // columns are declared long.
        i.setValue("computeTime", "" + computeTime);

        // Target rows set only the three shared columns, while start rows also fill the seven
        // start-only columns.
        if (isStart)
        {
            i.setValue("transactionid", txid);
            i.setValue("endpoint", ep);
            i.setValue("interactionId", interactionId);
            i.setValue("ConditionName", conditionName);
            i.setValue("msgtimeout", "" +  timeout);
            i.setValue("monitorid", monitorAgentId);
            i.setValue("phase", phase);
        }

        //Use a prepared statement
        i.prepareQuery(mDbmsType, executor);
        sql = i;    //Return the statement

        return sql;
    }

    public String generateStartOrEndDeleteStmt(boolean isStart)
    {
        //These rows age out, so delete rows whose txttl column
        //is earlier than the current wall clock time.
        long currentTime = System.currentTimeMillis();

        // The start and end message tables are chosen the same way as in generateStartOrEndInsert,
        // so this delete ages out rows written by that method.
        String tableName = isStart ?  "AmbPt_StartMessage" :  "AmbPt_EndMessage";

        // Deletes rows whose txttl is below the current wall-clock time; for example
        // currentTime=1000 removes a row with txttl 999 and keeps one with txttl 1000.
        SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null, "txttl",
                                                           new Long(currentTime), "<", null, true, useDelimitedIDs);

        //Construct the SQL delete statement
        SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry(tableName, null);
        SQLGeneratorDeleteStmt ds = new SQLGeneratorDeleteStmt(fe, where);
        String delStmt = ds.toSQL(getDbmsType());

        return delStmt;
    }


    //Start and end message inserts use the regular path, not the direct path
    public Object generateStartOrEndInsert(String ep, String txid,
                                           String interactionId, long arrTime,
                                           long aggregateWindow, String key,
                                           SQLExecutor executor, long batchSize,
                                           boolean isStart, boolean isFault,
                                           String consumer,
                                           String ip,
                                           Long txTTL)
    {
        // Start and end rows share one column layout and differ only in the target table, which
        // also serves as the cache key.
        Object sql = null;

        //The table depends on whether this is a start message
        String tableName = isStart ?  "AmbPt_StartMessage" :  "AmbPt_EndMessage";

        SQLGeneratorInsertValuesStmt i = (SQLGeneratorInsertValuesStmt)getFromCache(tableName);

        if(i == null)
        {
            i = new SQLGeneratorInsertValuesStmt();
            i.setCacheKey(tableName);
            i.setTable(tableName);

            //Add columns without values for prepared statement use
            i.addColumn("endpoint", "text");
            i.addColumn("interactionId", "text");
            i.addColumn("time", "long");
            i.addColumn("timewindow", "long");
            i.addColumn("keyValue", "text");
            i.addColumn("mark", "long");
            i.addColumn("reported", "long");
            i.addColumn("fault", "long");
            i.addColumn("transactionid", "text");
            i.addColumn("consumer", "text");
            i.addColumn("ip", "text");
            i.addColumn("txttl", "long");

            i.setUseDirectPath(false);
            i.setBatchSize((int)batchSize);
        }


        i.setValue("endpoint", ep);
        i.setValue("interactionId", interactionId);
        i.setValue("time", new Long(arrTime));
        i.setValue("timewindow", new Long(aggregateWindow));
        i.setValue("keyValue", key);
        // New rows always start with mark and reported at 0, and fault is 1 only when isFault is
        // true.
        i.setValue("mark", sZeroAsLong);
        i.setValue("reported", sZeroAsLong);
        i.setValue("fault", isFault ? sOneAsLong : sZeroAsLong);
        i.setValue("transactionid", txid);
        i.setValue("consumer", consumer);
        i.setValue("ip", ip);
        // txttl is the value the age-out delete in generateStartOrEndDeleteStmt compares against
        // the current time.
        i.setValue("txttl", txTTL);

        //Use a prepared statement
        i.prepareQuery(mDbmsType, executor);
        sql = i;    //Return the statement

        return sql;
    }

    //Trigger inserts use the regular path, not the direct path
    public Object generateTriggerInsert(SQLExecutor executor, String txid, String conditionName,
                                        String interactionId,
                                        String endpoint,
                                        String phase,
                                        long arrivalTime, String monitorId, int batchSize)
    {
        String tableName = "AmbPt_Triggers";

        Object sql = null;

        // The cache key adds an "_insert" suffix, so it differs from the bare table name.
        SQLGeneratorInsertValuesStmt i = (SQLGeneratorInsertValuesStmt)getFromCache(tableName + "_insert");

        if(i == null)
        {
            i = new SQLGeneratorInsertValuesStmt();
            i.setCacheKey(tableName + "_insert");
            i.setTable(tableName);

            //Add columns without values for prepared statement use
            i.addColumn("transactionid", "text");
            i.addColumn("ConditionName", "text");
            i.addColumn("interactionId", "text");
            i.addColumn("endpoint", "text");
            i.addColumn("phase", "text");
            i.addColumn("time", "long");
            i.addColumn("monitorid", "text");

            i.setUseDirectPath(false);
            // The batch size is already an int here, so it needs no narrowing cast.
            i.setBatchSize(batchSize);
        }


        i.setValue("transactionid", txid);
        i.setValue("ConditionName", conditionName);
        i.setValue("interactionId", interactionId);
        i.setValue("endpoint", endpoint);
        i.setValue("phase", phase);
        i.setValue("time", new Long(arrivalTime));
        i.setValue("monitorid", monitorId);

        //Use a prepared statement
        i.prepareQuery(mDbmsType, executor);
        sql = i;    //Return the statement

        return sql;

    }

    //This delete statement is used when one or more of the trigger interactionIds match
    public String generateTriggerDeleteStmt(String txId, String conditionName, List triggerIds)
    {
        String tableName = "AmbPt_Triggers";

        // Builds an IN predicate over interactionId using the given trigger ids.
        SQLGeneratorInValuesPred triggerIdpred =
            new SQLGeneratorInValuesPred(new SQLGeneratorColumn("interactionId", null), triggerIds, true);

        SQLGeneratorExpr whereTxId = SQLGeneratorUtils.genQual(null, "transactionid",
                                                               txId, "=", null, true, useDelimitedIDs);

        SQLGeneratorExpr whereCond = SQLGeneratorUtils.genQual(null, "ConditionName",
                                                               conditionName, "=", null, true, useDelimitedIDs);

        // The final condition is (transactionid = txId AND ConditionName = conditionName) AND
        // interactionId IN (triggerIds), so a row must match all three to be deleted.
        SQLGeneratorExpr where = new SQLGeneratorOP(whereTxId, "AND", whereCond);
        where = new SQLGeneratorOP(where, "AND" ,triggerIdpred);

        //Construct the SQL delete statement
        SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry(tableName, null);
        SQLGeneratorDeleteStmt ds = new SQLGeneratorDeleteStmt(fe, where);
        String delStmt = ds.toSQL(getDbmsType());

        return delStmt;
    }

    //This delete statement removes trigger rows older than the given expiration time
    public String generateExpiredTriggerDeleteStmt(long expTime)
    {
        String tableName = "AmbPt_Triggers";

        // Removes trigger rows whose time is strictly below expTime; for example expTime=5000
        // removes time 4999 and keeps time 5000.
        SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null, "time",
                                                           new Long(expTime), "<", "destination_name",
                                                           useDelimitedIDs);


        //Construct the SQL delete statement
        SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry(tableName, null);
        SQLGeneratorDeleteStmt ds = new SQLGeneratorDeleteStmt(fe, where);
        String delStmt = ds.toSQL(getDbmsType());

        return delStmt;
    }

    // Generate query for expired log cursors.
    public SQLGeneratorSelectStmt getExpiredCursorsSelect(long now, String destinationName) {

        // Selects the name and result id of each cursor whose lease has expired, read from the
        // cursor metadata table under the correlation name c.
        List sel = new ArrayList();
        List from = new ArrayList();
        sel.add(new SQLGeneratorColumn("cursor_name", "c"));
        sel.add(new SQLGeneratorColumn("resultId", "c"));
        from.add(new SQLGeneratorFromEntry("AmbPt_cursor_metadata", "c"));
        // The lease comparison is strict, so a lease expiring exactly at now is not returned.
        SQLGeneratorExpr w = SQLGeneratorUtils.genQual("c", "lease_expiration",
                                                       new Long(now), "<", null, true, useDelimitedIDs);
        SQLGeneratorExpr dest = null;
        // A null destination or the exact, case-sensitive string "ANY" means every destination;
        // any other value adds a logkey equality filter joined with AND.
        if (!"ANY".equals(destinationName) && destinationName != null) {
            dest = SQLGeneratorUtils.genQual("c", "logkey", destinationName, "=", null, true, useDelimitedIDs);
            w = new SQLGeneratorOP(w, "AND", dest);
        }

        return new SQLGeneratorSelectStmt(sel, from, w, null, null, null);
    }

    public int getDbmsType() {
        return mDbmsType;
    }

    public DBMSTypeConverter getTypeConverter() {
        return mTypeConverter;
    }


    /**
     * Returns sql statement to get all records from AmbPt_PROP_DEFS table for given destination,
     * or for all destination if 'ANY' specified.
     */
    String generateGetPropertyNumbers(String destName)
    {
        // Selects the property definition columns from the property definitions table, using the
        // correlation name p.
        ArrayList s = new ArrayList();
        ArrayList f = new ArrayList();

        s.add(new SQLGeneratorColumn("guid", "p"));
        s.add(new SQLGeneratorColumn("destination_name", "p"));
        s.add(new SQLGeneratorColumn("recordtype", "p"));
        s.add(new SQLGeneratorColumn("endpoint", "p"));
        s.add(new SQLGeneratorColumn("operation", "p"));
        s.add(new SQLGeneratorColumn("phase", "p"));
        s.add(new SQLGeneratorColumn("name", "p"));
        s.add(new SQLGeneratorColumn("prop_type", "p"));
        s.add(new SQLGeneratorColumn("prop_number", "p"));
        s.add(new SQLGeneratorColumn("type_number", "p"));

        f.add(new SQLGeneratorFromEntry("AmbPt_prop_defs", "p"));

        SQLGeneratorExpr w = null;
        // Unlike getExpiredCursorsSelect, "ANY" is matched case-insensitively here, and destName
        // must be non-null because equalsIgnoreCase is called on it. With "ANY" the WHERE clause
        // is null, so every row is returned.
        if(!destName.equalsIgnoreCase("ANY"))
            w = SQLGeneratorUtils.genQual("p", "destination_name", destName, "=", null, true, useDelimitedIDs);
        // The statement is rendered to a string here rather than returned as an object.
        return new SQLGeneratorSelectStmt(s, f, w, null, null, null).toSQL(mDbmsType, false);
    }

    private static synchronized Long getUniqueTime()
    {
        // make sure each recordingtime value handed out is unique,
        // using System.currentTimeMillis() as a start value.
        final long currentTime = System.currentTimeMillis();

        if (currentTime > _maxRecordingTime)
        {
            _maxRecordingTime = currentTime;
        }
        else
        {
            _maxRecordingTime += 1;
        }

        return new Long(_maxRecordingTime);
    }

    private static long _maxRecordingTime = 0;


    // Dump the first aggregate result and return the sum of its values, or -1 if there is none
    public static double dumpAggregateState(String name, List aggResults, StringBuffer dump)
    {
        // Elements that are not a GroupBy.GroupByResult are cast to AggregateResult, so any other
        // element type throws ClassCastException.
        double sum = 0.0;
        for(Iterator i = aggResults.iterator(); i.hasNext(); )
        {
            GroupBy.GroupByResult gbr = null;
            AggregateResult ar = null;
            Object value = i.next();

            if (value instanceof GroupBy.GroupByResult)
                gbr = (GroupBy.GroupByResult)value;
            else
                ar = (AggregateResult)value;

            if(gbr != null)
            {
                gbr.getResults();
                // Each dump label has the form name + " window " + windowEnd + ",
                // lastComputedEntryId= " + id; for example name "cnt", window end 5000 and id 7
                // give "cnt window 5000, lastComputedEntryId= 7".
                sum +=  dumpAggregateWindow( name+" window "+gbr.getWindowEnd()+", lastComputedEntryId= "+gbr.getLastComputedEntryId(),
                                             gbr.getResults(), dump);
            }
            else
            {
                sum +=  dumpAggregateWindow( name+" window "+ar.getWindowEnd()+", lastComputedEntryId= "+ar.getLastComputedEntryId(),
                                             ar, dump);
            }
            // Returning inside the loop means only the first element is dumped, and its window sum
            // is the result.
            return sum;
        }
        return -1.0;
    }


    public static double dumpAggregateWindow(String name, Object value, StringBuffer dump)
    {
        double sum = 0.0;

        // A HashMap value holds grouped results keyed by GroupRecord; each group's value is looked
        // up by its record.
        if(value instanceof HashMap )       // grouped results
        {
            final HashMap values = (HashMap)value;

            Iterator i = values.keySet().iterator();
            while(i.hasNext())
            {
                StringBuffer key = new StringBuffer();
                GroupRecord gbr = (GroupRecord)i.next();
                Object ar = values.get(gbr);

                // Group keys are concatenated in order with no separator; for example keys "a" and
                // "b" produce "ab", so the entry reads nameab=value.
                for (int groupvals = 1; groupvals <= gbr.getGroupKeys().size(); groupvals++)
                {
                    key.append((String)gbr.getGroupKeys().get(groupvals - 1));
                }

                double dval = getAggregateValue(ar);
                sum += dval;
                // Entries are appended one after another with no separator between groups.
                dump.append(name).append(key);
                dump.append('=');
                dump.append(dval);
            }
        }
        else if(value instanceof Double || value instanceof AggregateResult)        // value
        {
            double dval = getAggregateValue(value);
            dump.append(name).append('=').append(dval);
            sum += dval;
        }
        else
            throw new RuntimeException( "invalid argument to generateSummaryRecordInserts" );

        return sum;
    }


    /**
     * The record format is:
     * dest_id, dest_name, report_type, report_name, agent_id, interval, key1, ...  key8, value, message_count
     * value is a double, message_count is an integer
     */
    public void generateSummaryRecordInserts
        (long dest_id, String dest_name, String recordtype, String name, Object value, String agent_id, long windowSize,
         SQLExecutor executor) {

        // The insert statement object is looked up by the fixed key "summaryinsertkey", and its
        // columns are defined only on a cache miss.
        SQLGeneratorInsertValuesStmt iv = (SQLGeneratorInsertValuesStmt)mSQLExecutor.getStatementCache().allocate("summaryinsertkey");
        try {
            if (iv == null) {
                iv = new SQLGeneratorInsertValuesStmt();
                // The table name is built by concatenating the prefix and "summaries".
                iv.setTable("AmbPt_" + "summaries");
                iv.addColumn("dest_id", "long");
                iv.addColumn("destination_name", "text");
                iv.addColumn("recordtype", "text");
                iv.addColumn("time", "long");
                iv.addColumn("recordingtime", "long");
                iv.addColumn("bundle_end", "text");
                iv.addColumn("agent_id", "text");
                iv.addColumn("name", "text");
                iv.addColumn("timewindow", "long");

                // Eight group columns, groupby1 to groupby8, are defined; group key i is written
                // to groupby<i>.
                for (int i = 1; i <= 8; i++)
                    iv.addColumn("groupby" + i, "text");
                iv.addColumn("value", "double precision");
                iv.addColumn("cnt", "long");

                // The summary insert always uses a batch size of 100, regardless of any caller
                // setting.
                iv.setBatchSize(100);
                iv.setCacheKey("summaryinsertkey");
            }

            // A grouped result writes one row per group record, and a plain AggregateResult writes
            // a single row. Any other value is rejected.
            if (value instanceof GroupBy.GroupByResult) {
                GroupBy.GroupByResult gbr = (GroupBy.GroupByResult)value;
                HashMap values = gbr.getResults();

                // for each group
                for(Iterator i = values.keySet().iterator(); i.hasNext(); ) {
                    GroupRecord gr = (GroupRecord)i.next();
                    Object ar = values.get(gr);


                    // Group keys are written in order to groupby1, groupby2 and so on, up to the
                    // number of keys in this record.
                    for (int groupvals = 1; groupvals <= gr.getGroupKeys().size(); groupvals++)
                        iv.setValue("groupby" + groupvals, gr.getGroupKeys().get(groupvals - 1));

                    // The aggregate value columns are filled by addValueToInsert from the group's
                    // entry in the results map.
                    addValueToInsert(iv, ar);

                    iv.setValue("dest_id", new Long(dest_id));
                    iv.setValue("destination_name", dest_name);
                    iv.setValue("recordtype", recordtype);
                    // time is the window end of the whole GroupByResult, so every group row of one
                    // call gets the same time.
                    iv.setValue("time", new Long(gbr.getWindowEnd()));
                    // recordingtime is always written as Long.MAX_VALUE for new summary rows.
                    iv.setValue("recordingtime", new Long(Long.MAX_VALUE));
                    iv.setValue("agent_id", agent_id);
                    iv.setValue("name", name);
                    iv.setValue("timewindow", new Long(windowSize));

                    // Each row is prepared, its values are bound to the prepared query, and then
                    // it is handed to executeBatchIfNeeded with false, one row at a time.
                    iv.prepareQuery(getDbmsType(), executor);
                    iv.setValues(iv.getPreparedQuery());

                    iv.executeBatchIfNeeded(false);
                }
            } else if (value instanceof AggregateResult) {
                // Non-grouping result
                AggregateResult ar = (AggregateResult)value;
                // addValueToInsert receives the whole result here, while in the grouped branch it
                // receives each group's entry.
                addValueToInsert(iv, value);
                iv.setValue("dest_id", new Long(dest_id));
                iv.setValue("destination_name", dest_name);
                iv.setValue("recordtype", recordtype);
                iv.setValue("time", new Long(ar.getWindowEnd()));
                iv.setValue("recordingtime", new Long(Long.MAX_VALUE));
                iv.setValue("agent_id", agent_id);
                iv.setValue("name", name);
                iv.setValue("timewindow", new Long(windowSize));
                iv.prepareQuery(getDbmsType(), executor);
                iv.setValues(iv.getPreparedQuery());

                iv.executeBatchIfNeeded(false);
            } else
                throw new RuntimeException( "invalid argument to generateSummaryRecordInserts" );
        } finally {
            // The finally block runs on both success and exception, so a non-null statement object
            // is always released to the executor's statement cache.
            if(iv!=null) {
                executor.getStatementCache().release(iv);
            }
        }
    }

}
