/*
 * Builds the SQL used by the message log store: trigger and property-table inserts, cursor
 * metadata inserts, updates and deletes, row counts, and property selects over one or more
 * table-set fragments, optionally joined to a free-text search subquery. A cursored query runs in
 * order: the inherited symbol table is cleared, a select is built per fragment and chained with
 * UNION ALL, a cursor metadata insert is queued in the caller's list, and the select's rows are
 * then copied into AmbPt_QryResult through mSQLExecutor. Query generation shares mSymbolTable,
 * mMsgLogSymbolTableAlias and the current fragment held by mCurrentTable, and it needs mProperties
 * to be set first.
 */
package com.raldevik.msglogdb;
import com.raldevik.datastore.broker.query.PreparedQuery;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGenerator;
import com.raldevik.datastore.msglog.SQLGeneratorAggColumn;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorDeleteStmt;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntrySubq;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.util.UUID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MsgLogSQLGenerator extends SQLGenerator {
    /**
     * Stays null until assigned; requireProperties throws while it is null, and reset puts it back
     * to null.
     */
    private PropertyManager mProperties = null;
    /**
     * Looked up by keys that join a numeric prefix to a table name, such as "101AmbPt_exchange",
     * to find correlation names and the destination used as the cursor log key.
     */
    private MsgLogSymbolTable mMsgLogSymbolTableAlias;

    private SQLExecutor mSQLExecutor;
    private boolean useDelimitedIDs;
    /**
     * One shared FROM entry for every cursor metadata delete, with no correlation name.
     */
    private static final SQLGeneratorFromEntry CURSOR_METADATA_FROM_ENTRY = new SQLGeneratorFromEntry("AmbPt_cursor_metadata", null);
    /**
     * setQueryFragment and getQueryFragment work through this object, so it must be non-null
     * before table sets are iterated.
     */
    private TableSetFragment mCurrentTable;
    /**
     * Applied to property-table inserts only; the trigger insert always turns direct path off.
     */
    private boolean mUseDirectPath = true;

    /**
     * Reuses a cached insert under the key "AmbPt_Triggers_insert" when one is available, fills
     * its columns from matching property names, and returns either the prepared statement object
     * or a rendered SQL string.
     */
    public Object generateTriggerInsert(Collection key_value, boolean usePreparedInsert, SQLExecutor executor) {
        Object sql=null;
        String table_name = "AmbPt_Triggers";
        String cacheKey = table_name + "_insert";
        SQLGeneratorInsertValuesStmt i
                = (SQLGeneratorInsertValuesStmt) getFromCache(cacheKey);
        // Columns and batch size are set only when the statement is first built; a statement taken
        // from the cache already has them.
        if (i == null) {
            i = new SQLGeneratorInsertValuesStmt();
            i.setCacheKey(cacheKey);
            i.setTable(table_name);
            i.setBatchSize(50);
            i.addColumn("transactionid", "text");
            i.addColumn("ConditionName", "text");
            i.addColumn("interactionId", "text");
            i.addColumn("endpoint", "text");
            i.addColumn("phase", "text");
            i.addColumn("time", "long");
            i.addColumn("monitorid", "text");
            i.setUseDirectPath(false);
        }

        // Only PropertyInstance items are read; other elements and unmatched property names leave
        // the columns untouched, and a later instance with the same name sets its column again.
        Iterator it=key_value.iterator();
        while (it.hasNext()) {
            Object curItem = it.next();
                if (curItem instanceof PropertyInstance) {
                    PropertyInstance tmp = (PropertyInstance) curItem;
                    if(tmp.getPropertyDef().getName().equals("txDefinitionId")){
                            i.setValue("transactionid",tmp.getValue().getValue());
                    }
                    else if(tmp.getPropertyDef().getName().equals("exceptionType")){
                        i.setValue("ConditionName",tmp.getValue().getValue());
                    }
                    else if(tmp.getPropertyDef().getName().equals("interactionId")){
                        i.setValue("interactionId",tmp.getValue().getValue());
                    }
                    else if(tmp.getPropertyDef().getName().equals("endpoint")){
                        i.setValue("endpoint",tmp.getValue().getValue());
                    }
                    else if( tmp.getPropertyDef().getName().equals("phase")) {
                        i.setValue("phase",tmp.getValue().getValue());
                    }
                    else if(tmp.getPropertyDef().getName().equals("requestArrivalTime")) {
                            // The arrival time goes into the long-typed "time" column, so it is
                            // wrapped in a Long.
                            i.setValue("time",new Long(tmp.getValue().getValue()));
                    }
                    else if(tmp.getPropertyDef().getName().equals("monitorId"))  {
                        i.setValue("monitorid",tmp.getValue().getValue());
                    }
                }
        }
            // In prepared mode the statement itself is returned and is not given back to the
            // cache, so the caller holds it; otherwise the SQL text is rendered first and only
            // then is the statement released for reuse.
            if (usePreparedInsert) {
                i.prepareQuery(mDbmsType, executor);
                sql = i;
            } else {
                sql = i.toSQL(mDbmsType);
                releaseToCache(i);
            }
            return sql;
    }


    /**
     * Lays out four fixed columns followed by one propnoK/valK pair for each K; for example
     * propsPerTable = 3 gives dest_id, log_address, fragment_id, time, propno1, val1, propno2,
     * val2, propno3, val3. A value of zero or less leaves only the fixed four.
     */
    public SQLGeneratorInsertValuesStmt createPropertyTableInsertStatement(
            String table_name, int propsPerTable, long metadataInsertBatchSize) {
        SQLGeneratorInsertValuesStmt i = new SQLGeneratorInsertValuesStmt();
        i.setTable(table_name);
        i.addColumn("dest_id", "long");
        i.addColumn("log_address", "text");
        i.addColumn("fragment_id", "long");
        i.addColumn("time", "long");
        String nulltype = null;
        // String property tables are recognized by the "AmbPt_s_prop" prefix or the exact name
        // "AmbPt_string_properties"; every other table gets numeric value columns.
        if( table_name.startsWith("AmbPt_s_prop") || table_name.equals("AmbPt_string_properties")) {
            nulltype = "text";
        } else {
            nulltype = "numeric";
        }
        for (int k = 1; k <= propsPerTable; k++) {
            i.addColumn("propno" + k, "long");
            i.addColumn("val" + k, nulltype);
        }
        i.setBatchSize((int) metadataInsertBatchSize);
        i.setUseDirectPath(mUseDirectPath);
        return i;
    }

    /**
     * Groups property instances under a key made of the property table name and fragment id,
     * keeping input order inside each group; null input gives null, and items that are not
     * PropertyInstanceImpl are skipped.
     */
    private HashMap sortByFragno(Collection key_val) {
        String key = null;
        ArrayList l = null;
        if (key_val == null) {
            return null;
        }
        HashMap sorted = new HashMap();
        Iterator i = key_val.iterator();

        while (i.hasNext()) {
            Object o = i.next();
            if (!(o instanceof PropertyInstanceImpl)) {
                continue;
            }
            PropertyInstanceImpl pi = (PropertyInstanceImpl) o;
            PropertyDefImpl pd = (PropertyDefImpl) pi.getPropertyDef();
            // properties kept in the metadata or exchange tables are skipped
            if (pd.isPropertyInMetadataTable() == true || pd.isPropertyInExchangeTable() == true) {
                continue;
            }
            // Built-in properties whose type property number is -100 are left out as well.
            if ((pd.getIsBuiltIn() == true) &&(pd.getTypePropertyNumber() == -100L)) {
                continue;
            }

            // The fragment id is appended with no separator, so the key is the table name followed
            // directly by the id.
            key = getPropertyTableName(pd, pd.getType()) + pd.getFragmentId(5);

            l = (ArrayList) sorted.get(key);
            if (l == null) {
                l = new ArrayList();
                sorted.put(key, l);
            }
            l.add(pi);
        }
        return sorted;
    }

    /**
     * Returns the resultId it was given. With usePrepared set to true, the result rows are written
     * straight through mSQLExecutor, so sql ends up holding only the cursor metadata insert, which
     * runs after the rows are already stored.
     */
    public long generateCursoredSelect(
            Criterion query_criterion,
            List orderby,
            List sql,
            int querytype,
            long lifetime,
            boolean needsTranslation,
            int maxRowsRequested,
            List tableSetTables, //the list of table sets
            long resultId,
            String freeTextQuery,
            boolean freeTextCaseSensitive,
            boolean requestOnlyQuery) {

        // case insensitive free text search cannot be generated for sybase
        if (!freeTextCaseSensitive && mDbmsType == 903) {
            throw new RuntimeException("case insensitive free text search is not supported on sybase");
        }

        // Both are cleared so that sql holds only statements from this call and no correlation
        // names are left over from an earlier query.
        mSymbolTable.clear();
        sql.clear();
        //sel becomes the UNION ALL of the queries for each table set
        SQLGeneratorSelectStmt sel = generatePropertySelectFromTablesets(
                tableSetTables,
                query_criterion,
                orderby,
                querytype,
                needsTranslation,
                requestOnlyQuery,
                false,
                freeTextQuery,
                freeTextCaseSensitive);

        // A value of zero or less means no limit; the same value also caps the copy loop in
        // generatePopulateCursorTable.
        if (maxRowsRequested > 0) {
            sel.setTopKForAllQueries(maxRowsRequested);
        }
        // The cursor name is always "AmbPt_QryResult", and its log key is the destination held by
        // the alias symbol table.
        String cursorMetadata = generateCreateCursorMetadata("AmbPt_QryResult", resultId, lifetime, querytype, mMsgLogSymbolTableAlias.getDestination());
        sql.add(cursorMetadata);

        generatePopulateCursorTable(resultId, sel, querytype, sql, maxRowsRequested, true);
        return resultId;
    }
    
    /**
     * A null or empty list gives one select built with whatever fragment is current. Otherwise
     * each fragment is made current in turn, and the first select becomes the head while the rest
     * are added as UNION ALL branches; three fragments, for example, give a head and two branches.
     */
    public SQLGeneratorSelectStmt generatePropertySelectFromTablesets(
            List tableSetTables,
            Criterion query_criterion,
            List orderby,
            int querytype,
            boolean needsTranslation,
            boolean partialInstance,		
            boolean prepared,
            String freeTextQuery,
            boolean freeTextCaseSensitive) {
        SQLGeneratorSelectStmt sel = null;
        if (tableSetTables == null || tableSetTables.size()==0) {
           sel = generatePropertySelect(
                query_criterion,
                orderby,
                querytype,
                needsTranslation,
                partialInstance,
                prepared,
                freeTextQuery,
                freeTextCaseSensitive);

            return sel;
        }
        Iterator i = tableSetTables.iterator();
        while (i.hasNext()) {
            // Cleared for each fragment so that correlation names from the last fragment do not
            // leak into the next select.
            mSymbolTable.clear();
            TableSetFragment tstd = (TableSetFragment)i.next();
            setQueryFragment(tstd);
            SQLGeneratorSelectStmt next = generatePropertySelect(
                query_criterion,
                orderby,
                querytype,
                needsTranslation,
                partialInstance,
                prepared,
                freeTextQuery,
                freeTextCaseSensitive);
            if( sel == null)
                sel = next;
            else
                sel.addUnionAllQuery(next);
            
        }
        return sel;
    }

    private void setQueryFragment(TableSetFragment tstd) {
        mCurrentTable.setQueryFragment(tstd);
    }

    /**
     * The lease runs from now for lifetimesec seconds, in milliseconds; a 600-second lifetime
     * starting at time T gives lease_expiration T + 600000.
     */
    public String generateCreateCursorMetadata(String table_name, long resultId, long lifetimesec, int querytype, String msgkey) {
        long curtime = System.currentTimeMillis();
        long exprtime = curtime + (lifetimesec * 1000);

        java.util.Date expr = new java.util.Date(exprtime);

        SQLGeneratorInsertValuesStmt i = new SQLGeneratorInsertValuesStmt();
        i.setTable("AmbPt_cursor_metadata");
        i.addValue("cursor_name", table_name, "text");
        i.addValue("resultId", new Long(resultId), "long");
        i.addValue("lease_expiration", new Long(expr.getTime()), "long");
        i.addValue("query_type", new Long(querytype), "long");
        i.addValue("logkey", msgkey, "text");
        return i.toSQL(mDbmsType);
    }

    /**
     * Renders a select of aggregate column 1 over "*" from AmbPt_QryResult, limited to rows whose
     * resultId equals the given id.
     */
    public String generateGetRowCount(long resultId) {
        ArrayList s = new ArrayList();
        ArrayList f = new ArrayList();

        s.add(new SQLGeneratorAggColumn(1, "*", null));

        f.add(new SQLGeneratorFromEntry("AmbPt_QryResult", null));

        SQLGeneratorExpr e = SQLGeneratorUtils.genQual(null, "resultId", new Long(resultId), "=", null, useDelimitedIDs);
        return new SQLGeneratorSelectStmt(s, f, e, null, null, null).toSQL(
                mDbmsType, false);
    }

    /**
     * Sets numrows only on the metadata rows whose resultId matches.
     */
    public String generateUpdateCursorMetadata(long resultId, int numrows) {
        SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();

        u.setTable("AmbPt_cursor_metadata");

        u.setWhere(SQLGeneratorUtils.genQual(null, "resultId", new Long(resultId), "=", null, false, useDelimitedIDs));

        u.addColumn("numrows", "long");
        u.addValue("numrows", new Integer(numrows));

        return u.toSQL(mDbmsType, false);
    }

    /**
     * A row is deleted only when both resultId and cursor_name match, so a row with the same
     * resultId under another cursor name is kept.
     */
    public String generateDropCursorMetadata(String cursorName, long resultId) {
        SQLGeneratorExpr resultIdQual = SQLGeneratorUtils.genQual(null, "resultId", new Long(resultId), "=", null,true,useDelimitedIDs);
        SQLGeneratorExpr cursorNameQual = SQLGeneratorUtils.genQual(null, "cursor_name", cursorName, "=",null,true, useDelimitedIDs);

        SQLGeneratorDeleteStmt d = new SQLGeneratorDeleteStmt(CURSOR_METADATA_FROM_ENTRY,new SQLGeneratorOP(resultIdQual,"AND",cursorNameQual));
        return d.toSQL(mDbmsType);
    }

    /**
     * Copies every row, with no top-k cap, using a prepared insert.
     */
    protected void generatePopulateCursorTable(long resultId,SQLGeneratorSelectStmt sel,int querytype,List sql) {
        generatePopulateCursorTable(resultId,sel,querytype,sql,-1,true);
    }

    /**
     * The insert columns are the select-list columns plus result_num and resultId. Result column i
     * is copied into the i-th list column, so the select must begin with these columns in this
     * order.
     */
    protected void generatePopulateCursorTable(long resultId, SQLGeneratorSelectStmt sel, int querytype, List sql, int topk, boolean usePrepared) {
        // Query version 30 is fixed here, whatever version the select itself was built for.
        List column_list = generateQuerySelectList(30L, false);

        SQLGeneratorInsertValuesStmt insStmt = new SQLGeneratorInsertValuesStmt();

        insStmt.setTable("AmbPt_QryResult");

        for (int i = 0; i < column_list.size(); i++) {
            SQLGeneratorColumn c = (SQLGeneratorColumn) column_list.get(i);
            // Every column value is copied from the select, so a column numbered by the database
            // cannot be filled and is rejected.
            if (c.isAutonumber()) {
                throw new RuntimeException("Should not find autonum col");
            }

            insStmt.addColumn(c);
        }

        insStmt.addColumn("result_num", "long");

        insStmt.addColumn("resultId", "long");
        insStmt.setCacheKey("cursor_query_cache_key");
        insStmt.setBatchSize(10000);

        QueryResult qr = null;
        int row = 0;
        List insertSQL = null;
        try {
            // Mode 1 gives setup statements for dependent subqueries; they are run and committed
            // before the main select, and the matching mode 2 statements are run in the finally
            // block.
            insertSQL = sel.getDependentSubquerySQL(mDbmsType, 1);
            if (insertSQL != null) {
                mSQLExecutor.executeNonQuery(insertSQL, false);
                mSQLExecutor.commit();
            }

            Object resultIdAsLong = new Long(resultId);

            PreparedQuery pq = null;
            if (usePrepared) {
                insStmt.prepareQuery(mDbmsType, mSQLExecutor);
                pq = insStmt.getPreparedQuery();
            }
            String selectQuery = sel.toSQL(mDbmsType, true);
            qr = mSQLExecutor.runSelect(selectQuery);
            boolean first = true;
            if (usePrepared) {
                insStmt.prepareQuery(mDbmsType, mSQLExecutor);
                pq = insStmt.getPreparedQuery();
            }
            // In prepared mode each row is executed at the start of the next pass or after the
            // loop ends. With 3 rows, pass 1 sets row 1, pass 2 executes row 1 and sets row 2,
            // pass 3 executes row 2 and sets row 3, and the final call executes row 3.
            while (qr.next()) {
                // row is raised before the cap is checked; with topk = 2 and five rows, the third
                // pass breaks, so two rows are stored with result_num 1 and 2.
                row++;
                // for topk queries
                if (topk > 0 && row > topk) {
                    break;
                }
                if (first == false && usePrepared == true) {
                    mSQLExecutor.executeNonQuery(insStmt);
                }
                insStmt.resetValues();

                for (int i = 1; i <= column_list.size(); i++) {
                    SQLGeneratorColumn c = (SQLGeneratorColumn) column_list.get(i - 1);
                    // Long columns are read as numbers and set only when not SQL NULL, so a null
                    // value keeps whatever state resetValues left; all other columns are copied as
                    // strings.
                    if (c.getPreparedQueryNULLType().equals("long")) {
                        long value = qr.getLong(i);
                        if (!qr.wasNull()) {
                            insStmt.setValue(c.getName(), new Long(value));
                        }
                    } else {
                        insStmt.setValue(c.getName(), qr.getString(i));
                    }
                }

                insStmt.setValue("result_num", new Long(row));
                insStmt.setValue("resultId", resultIdAsLong);

                if (usePrepared) {
                    if (first == true) {
                        if (insStmt.hasPreparedQuery() == false) {
                            insStmt.prepareQuery(mDbmsType, mSQLExecutor);
                        }
                    }
                } else {
                    // Without preparation each row becomes an SQL string in the caller's list, and
                    // the list size, including entries already in it, may not pass 20000.
                    sql.add(insStmt.toSQL(mDbmsType));
                    if (sql.size() > 20000) {
                        throw new RuntimeException("number of results too large");
                    }
                }
                first = false;
            }
            if (first == false && usePrepared == true) {
                mSQLExecutor.executeNonQuery(insStmt);
            }
        } finally {
            // Runs even if the copy fails: the result set is released, dependent subquery data is
            // removed, batched inserts are flushed, and everything is committed.
            if (qr != null) {
                mSQLExecutor.releaseQueryResult(qr);
            }
            if (insertSQL != null) {
                List deleteSQL = sel.getDependentSubquerySQL(mDbmsType, 2);
                mSQLExecutor.executeNonQuery(deleteSQL, false);
            }
            mSQLExecutor.finishExecutionOfBatchedQueries();
            mSQLExecutor.commit();
        }
    }

    public boolean hasTable(String tableName) {
        return mDbSchema.getTable(tableName) != null;
    }

    /**
     * A random 0–999 prefix is joined to the last 8 digits of the current millisecond time; with
     * random 42 and time 1234567890123, the digits "42" and "67890123" give 4267890123.
     */
    public long generateResultId() {
        String randomPart = "" + (int) (1000.0 * Math.random());
        return Long.parseLong(randomPart + getTruncatedTime());
    }

    private String getTruncatedTime() {
        long time = System.currentTimeMillis();
        String t = "" + time;
        // keeping just the last 8 digits
        return t.substring(t.length() - 8);
    }

    /**
     * After this call generatePropertySelect throws until properties are set again.
     */
    public void reset() {
        mSymbolTable.clear();
        mProperties = null;
    }

    /**
     * Builds one select for the current fragment, or for version 30 when there is none. Symbol
     * table entries are gathered from the criterion and the ordering before any predicates are
     * built, because predicate and FROM generation read those entries.
     */
    SQLGeneratorSelectStmt generatePropertySelect(
            Criterion query_criterion,
            List orderbycrit,
            int querytype,
            boolean needsTranslation,
            boolean partialInstanceOK,
            boolean prepared,
            String freeTextQuery,
            boolean freeTextCaseSensitive) {
        List JoinQuals = new ArrayList();
        
        TableSetFragment queryFragment = getQueryFragment();
        long queryVersion = 30L;
        if( queryFragment != null)
            queryVersion = queryFragment.getVersionNumber();

        mSymbolTable.clear();

        requireProperties();

        // The start and end times from the criterion are used only to limit the free-text
        // subquery.
        long queryStartTime = getTime(query_criterion, true);
        long queryEndTime = getTime(query_criterion, false);

        gatherSymbolTableInfo(query_criterion, needsTranslation, queryVersion);
        gatherOrderBySymbolTableInfo(orderbycrit, needsTranslation, queryVersion);
        
        // log queries always reference the exchange table
        if( querytype == 1001 || querytype == 1003)
            mMsgLogSymbolTableAlias.addNewTableAndReference("101AmbPt_exchange", "AmbPt_exchange", null);

            // The same criterion is turned into predicates twice, once with code 101 and once with
            // code 100, and both results are ANDed into the WHERE clause.
            SQLGeneratorExpr property_predicates = generatePredicates(
                query_criterion,
                101,
                needsTranslation,
                partialInstanceOK,
                queryVersion);

        
        SQLGeneratorExpr ob_property_predicates = generateOrderByPredicates(orderbycrit,
                needsTranslation,
                queryVersion);

        
        SQLGeneratorExpr user_predicates = generatePredicates(query_criterion,
                100, needsTranslation, partialInstanceOK,
                queryVersion);
        
        List order_by_exprs = generateOrderByList(orderbycrit, needsTranslation,queryVersion);

        // JoinQuals is emptied after this call, so the WHERE clause is made only from the
        // expressions added below.
        SQLGeneratorExpr logaddr_predicates = getLogaddrPredicates(JoinQuals, queryVersion);

        JoinQuals.clear();

        List from_clause = getFromClause();
        // Order-by expressions are appended to the select list so the sort values also appear as
        // output columns.
        List select_list = generateQuerySelectList(queryVersion, true);
        select_list.addAll(order_by_exprs);

        // The order of the AND terms is property predicates, order-by property predicates, user
        // predicates, then log address predicates.
        if (property_predicates != null) {
            JoinQuals.add(property_predicates);
        }

        if (ob_property_predicates != null) {
            JoinQuals.add(ob_property_predicates);
        }
        if (user_predicates != null) {
            JoinQuals.add(user_predicates);
        }
        if (logaddr_predicates != null) {
            JoinQuals.add(logaddr_predicates);
        }

        // if needed, add free text predicates and joins
        SQLGeneratorExpr RequestFreeTextJoinPred = null;
        SQLGeneratorExpr ResponseFreeTextJoinPred = null;

        // Free text needs a current query fragment, since its table set, fragment number and
        // text-index flag are read from it.
        if (freeTextQuery != null) {
            String requestMetadataCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
            String responseMetadataCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");
            String exchangeTableCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");

            // A new UUID is used as the queryId linking this query to the rows of its free-text
            // subquery.
            String queryUUID = new UUID().toString();

            // generate subquery that searches for free text matches
            SQLGeneratorSelectStmt freeTextSearch = generateFreeTextQuery(queryFragment.getReferencesTableset(),
                    queryFragment.getFragmentNumber(),
                    freeTextQuery,
                    freeTextCaseSensitive,
                    queryStartTime,
                    queryEndTime,
                    null,
                    null,
                    queryFragment.getHasTextIndex(),
                    queryUUID);

            // For table set 4 and fragment 2, for example, the correlation name is "subq4_2".
            String freeTextCorrName = "subq" + queryFragment.getReferencesTableset() + "_" +
                    queryFragment.getFragmentNumber();

            List subqueryProjection = new ArrayList();

            // We only need queryId and log_address for this subquery
            subqueryProjection.add(new SQLGeneratorColumn("queryId", null));
            // Only queryId and log_address are projected from this subquery.
            subqueryProjection.add(new SQLGeneratorColumn("log_address", null));

            SQLGeneratorFromEntrySubq subq = new SQLGeneratorFromEntrySubq(freeTextSearch, freeTextCorrName,
                    "AmbPt_FreeTextQryResult", "queryId",
                    queryUUID, subqueryProjection);

            // add join predicates to this subquery.
            if (exchangeTableCorr != null) {
                // The exchange table takes priority and joins on both the request and response log
                // addresses; without it, only one request or one response metadata join is made.
                RequestFreeTextJoinPred = SQLGeneratorUtils.genJoinQual(freeTextCorrName, "log_address", exchangeTableCorr, "request_logaddr", 100);
                ResponseFreeTextJoinPred = SQLGeneratorUtils.genJoinQual(freeTextCorrName, "log_address", exchangeTableCorr, "response_logaddr", 100);
            } else if (requestMetadataCorr != null) {
                RequestFreeTextJoinPred = SQLGeneratorUtils.genJoinQual(freeTextCorrName, "log_address", requestMetadataCorr, "request_logaddr", 100);
            } else if (responseMetadataCorr != null) {
                ResponseFreeTextJoinPred = SQLGeneratorUtils.genJoinQual(freeTextCorrName, "log_address", responseMetadataCorr, "response_logaddr", 100);
            }

            // The subquery joins the FROM clause only when a join predicate exists; otherwise the
            // free-text search has no effect on the select.
            if (RequestFreeTextJoinPred != null || ResponseFreeTextJoinPred != null) {
                from_clause.add(subq);
            }
        }

        SQLGeneratorExpr base_where_clause = SQLGeneratorUtils.exprListToOpExpr(JoinQuals,
                "AND",
                false);
        boolean useOr = false;
        SQLGeneratorSelectStmt s = null;
        if (!useOr) {
            SQLGeneratorExpr where_clause;
            // The request join is ANDed with the base WHERE clause. A response join produces a
            // second select with the same columns, FROM clause and ordering, added by UNION, so
            // with the exchange table the result is request matches UNION response matches.
            if (RequestFreeTextJoinPred != null) {
                where_clause = new SQLGeneratorOP(RequestFreeTextJoinPred, " AND", base_where_clause);
            } else {
                where_clause = base_where_clause;
            }
            s = new SQLGeneratorSelectStmt(select_list,
                    from_clause,
                    where_clause,
                    null,
                    null,
                    order_by_exprs);

            if (ResponseFreeTextJoinPred != null) {
                where_clause = new SQLGeneratorOP(ResponseFreeTextJoinPred, "AND", base_where_clause);
                SQLGeneratorSelectStmt resp_select = new SQLGeneratorSelectStmt(select_list,
                        from_clause,
                        where_clause,
                        null,
                        null,
                        order_by_exprs);
                s.addUnionQuery(resp_select);
            }
        } else {
            SQLGeneratorExpr ftJoinPred = null;
            if (RequestFreeTextJoinPred != null) {
                ftJoinPred = RequestFreeTextJoinPred;
            }

            if (ResponseFreeTextJoinPred != null) {
                if (ftJoinPred == null) {
                    ftJoinPred = ResponseFreeTextJoinPred;
                } else {
                    ftJoinPred = new SQLGeneratorOP(ftJoinPred, "OR", ResponseFreeTextJoinPred);
                    ftJoinPred.setFlat(false);
                }
            }

            SQLGeneratorExpr where_clause;
            if (ftJoinPred == null) {
                where_clause = base_where_clause;
            } else {
                where_clause = new SQLGeneratorOP(ftJoinPred, "AND", base_where_clause);
            }

            s = new SQLGeneratorSelectStmt(select_list,
                    from_clause,
                    where_clause,
                    null,
                    null,
                    order_by_exprs);
        }

        return s;
    }

    /**
     * Throws instead of letting query generation run without properties.
     */
    private void requireProperties() {
        if (mProperties == null) {
            throw new RuntimeException("properties are not set in SQL generator");
        }
    }
}
