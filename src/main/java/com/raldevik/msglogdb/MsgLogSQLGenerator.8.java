/*
 * Generates SQL for the message log store: select and update statements for summary records,
 * lookups of non-searchable properties, fingerprint lookups across table-set fragments, free-text
 * message searches and the DDL for the lease table. Summary statements share one path:
 * parseCriterionForWhereClause flattens an AND-only criterion tree into qualifier expressions,
 * generateWhereClauseForSummary adds destination, record type, name, agent and recording-time
 * filters, and the list is then joined with AND. mCurrentTable supplies the fragment whose table
 * names the non-searchable query reads, and mSQLExecutor supplies the statement cache and runs
 * DDL.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.impl.summary.AggregateResult;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.definition.Definition;
import com.raldevik.datastore.msglog.CachableStatement;
import com.raldevik.datastore.msglog.LiteralExpr;
import com.raldevik.datastore.msglog.NonIndexedDataValue;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGenerator;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorConstant;
import com.raldevik.datastore.msglog.SQLGeneratorConstantColumn;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorFunctionExpr;
import com.raldevik.datastore.msglog.SQLGeneratorInValuesPred;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.store.dbms.DBMSConfig;
import com.raldevik.datastore.store.dbms.SchemaManager;
import com.raldevik.datastore.types.msglog.IPropertyInstance;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.datastore.types.query.impl.ORCriterion;
import com.raldevik.datastore.types.query.impl.ObjectQuery;
import com.raldevik.util.TypedList;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds SQL statements for the message log database.
 */
public class MsgLogSQLGenerator extends SQLGenerator {

    /**
     * Reads a summary value as a double, from either a plain Double or an AggregateResult; any
     * other type raises a RuntimeException naming its class.
     */
    private static double getAggregateValue(Object o) {

        if (o instanceof Double) {
            Double ar = (Double)o;
            return ar.doubleValue();
        }
        else if (o instanceof AggregateResult) {
            AggregateResult ar = (AggregateResult)o;
            return ar.getDouble();
        }
        else {
            throw new RuntimeException("invalid type " + o.getClass());
        }
    }

    /**
     * Adds the summary value to an insert; a Double fills only the value column, while an
     * AggregateResult also fills cnt with its count. Any other type adds nothing.
     */
    private void addValueToInsert(SQLGeneratorInsertValuesStmt iv, Object o) {
        if (o instanceof Double) {
            Double ar = (Double)o;
            iv.addValue("value", ar, "double precision");
        }
        else if (o instanceof AggregateResult) {
            AggregateResult ar = (AggregateResult)o;
            iv.addValue("value", ar.getValue(), "double precision");
            iv.addValue("cnt",  new Long(ar.getCount()), "long");
        }
    }

    /**
     * Builds the select over the summaries table under correlation name s, returning time,
     * recording time, destination, record type, name, the eight groupby columns, value, cnt and
     * time window. Rows are ordered by time and then by name.
     */
    public String generateSummaryRecordQuery(Criterion c, PropertyName querydestandrt, List dest_id_list, String agentId, boolean excludeNotSetTimes) {
        ArrayList f = new ArrayList();
        ArrayList s = new ArrayList();
        ArrayList w = new ArrayList();
        ArrayList o = new ArrayList();
        Map rt = new HashMap();

        // forUpdate is false here, so a recording-time criterion stays as written instead of being
        // turned into a match on unset records.
        generateWhereClauseForSummary(c, querydestandrt, dest_id_list, agentId,
                w, rt, "s", false, excludeNotSetTimes);

        SQLGeneratorColumn arrivalTime = new SQLGeneratorColumn("time", "s");
        SQLGeneratorColumn recordingTime = new SQLGeneratorColumn("recordingtime", "s");
        SQLGeneratorColumn name = new SQLGeneratorColumn("name", "s");
        SQLGeneratorColumn dest = new SQLGeneratorColumn("destination_name", "s");

        s.add(arrivalTime);
        s.add(recordingTime);
        s.add(dest);
        s.add(new SQLGeneratorColumn("recordtype", "s"));
        s.add(name);
        // The loop bound of 8 matches the groupby columns that parseCriterionForWhereClause can
        // target: index 0 through 7 gives groupby1 through groupby8.
        for (int i=1; i<=8; i++) {
            s.add(new SQLGeneratorColumn("groupby" + i, "s"));
        }
        s.add(new SQLGeneratorColumn("value", "s"));
        s.add(new SQLGeneratorColumn("cnt", "s"));
        s.add(new SQLGeneratorColumn("timewindow", "s"));
        f.add(new SQLGeneratorFromEntry("AmbPt_summaries", "s"));
        o.add(arrivalTime);
        o.add(name);

        SQLGeneratorExpr e = SQLGeneratorUtils.exprListToOpExpr(w, "AND", true);

        return new SQLGeneratorSelectStmt(s, f, e,  null, null, o).toSQL(mDbmsType, false);
    }

    /**
     * Walks an AND tree depth-first, left side before right, and appends one qualifier per leaf to
     * w, so the qualifiers keep the criterion's left-to-right order. OR nodes are rejected. Each
     * leaf must carry a property and a value, or a RuntimeException is thrown. keys receives the
     * recording time when the criterion has one.
     */
    private void parseCriterionForWhereClause(ObjectQuery c, ArrayList w, Map keys, String corrName, boolean forUpdate) {
        if ((Object)c instanceof ORCriterion){
            throw new RuntimeException("OR's are not allowed in summary queries");
        }
        else if (c instanceof ANDCriterion) {
            ANDCriterion a = (ANDCriterion)c;
            parseCriterionForWhereClause(a.getLeft(), w, keys, corrName, forUpdate);
            parseCriterionForWhereClause(a.getRight(), w, keys, corrName, forUpdate);
        }
        else {
            DataProperty dp = getDataProperty((Criterion)c);
            DataValue dv = getDataValue((Criterion)c);
            String op = Criterion.SQLOpToString(((Criterion)c).getOperation());
            if ((dp == null) || (dv == null)) {
                throw new RuntimeException("SQL Generation error: non-AND/OR criterion does not follow prop=value:" + ((Object)c).toString());
            }
            PropertyName pn = PropertyDefImpl.parsePropertyName(dp.getPropertyName(), false);
            String colname;

            // Only the groupby attribute may be indexed, and the index is zero-based while the
            // column names are one-based; for example, index 2 maps to column groupby3.
            if (pn.getArrayIndex() >= 0) {
                if (pn.getAttribute().equals("groupby")) {
                    colname = "groupby" + (pn.getArrayIndex() + 1);
                }
                else {
                    throw new RuntimeException("only groupbyattr can be []");
                }
            }
            else {
                colname = pn.getAttribute();
            }
            if ("time".equals(colname)) {
                // Time values arrive as date strings and are converted to epoch milliseconds
                // before comparison.
                long time = mTypeConverter.convertToDate(dv.getValueAsString()).getTime();
                w.add(SQLGeneratorUtils.genQual(corrName, colname, Long.valueOf(time), op, null, true, useDelimitedIDs));
            }
            else if ("recordingtime".equals(colname)) {
                Object val = dv.getDataValue();
                // Recording time may come as a String, parsed with Long.valueOf, or as a Long. A
                // null value reaches the check below and raises an error.
                Long time = (val instanceof String) ? Long.valueOf((String)val) : (Long)val;
                if (time == null) {
                    throw new RuntimeException("No long value found for recording time");
                }
                // The caller's recording time is recorded before any rewrite, so
                // generateSummaryRecordUpdate can derive the new value from it.
                keys.put("recordingtime", time);
                if (forUpdate) {
                    // on update, match only records whose recording time is still unset
                    time = Long.valueOf(Long.MAX_VALUE);
                    // The operator is forced to equality, since the comparison now targets the
                    // Long.MAX_VALUE marker rather than the caller's time.
                    op = "=";
                }
                w.add(SQLGeneratorUtils.genQual(corrName, colname, time, op, null, true, useDelimitedIDs));
            }
            else {
                w.add(SQLGeneratorUtils.genQual(corrName, colname, dv, op, null, true, useDelimitedIDs));
            }

        }
    }

    /**
     * corrName qualifies every column and may be null, as in the update path. A value of "ANY" for
     * the destination and "*" for record type, name or agent id means no filter for that field. A
     * null agent id also adds no filter.
     */
    private void generateWhereClauseForSummary(Criterion c, PropertyName querydestandrt, List dest_id_list, String agentId,
            ArrayList w, Map keys, String corrName, boolean forUpdate, boolean excludeNotSet) {

        parseCriterionForWhereClause(c, w, keys, corrName, forUpdate);

        if (!"ANY".equals(querydestandrt.getDestination())) {
            // A single destination id gives an equality test, and any other count gives an IN list
            // over dest_id.
            if (dest_id_list.size() == 1) {
                w.add(SQLGeneratorUtils.genQual(corrName, "dest_id", dest_id_list.get(0), "=", null, true, useDelimitedIDs));
            }
            else {
                w.add(new SQLGeneratorInValuesPred(new SQLGeneratorColumn("dest_id", corrName), dest_id_list, false));
            }
        }

        if (!"*".equals(querydestandrt.getRecordType())) {
            w.add(SQLGeneratorUtils.genQual(corrName, "recordtype", querydestandrt.getRecordType(), "=", null, true, useDelimitedIDs));
        }

        if (!"*".equals(querydestandrt.getName())) {
            w.add(SQLGeneratorUtils.genQual(corrName, "name", querydestandrt.getName(), "=", null, true, useDelimitedIDs));
        }

        if (agentId != null) {
            if (!"*".equals(agentId))
                w.add(SQLGeneratorUtils.genQual(corrName, "agent_id", agentId, "=", null, true, useDelimitedIDs));
        }

        // Long.MAX_VALUE marks records whose recording time is unset, so excludeNotSet keeps only
        // records that already have one.
        if (excludeNotSet) {
            w.add(SQLGeneratorUtils.genQual(corrName, "recordingtime", Long.valueOf(Long.MAX_VALUE), "<", null, true, useDelimitedIDs));
        }
    }

    /**
     * Returns null when the criterion has no recording time, because that time is the token the
     * update is built from. Otherwise it sets recordingtime on summary rows whose recording time
     * is still unset. The vals map first collects the criterion's time and then holds the new
     * value for the update.
     */
    public String generateSummaryRecordUpdate(Criterion c, PropertyName querydestandrt, List dest_id_list, String agentId, int rowLimit) {
        ArrayList cols = new ArrayList();
        HashMap vals = new HashMap();
        ArrayList w = new ArrayList();
        generateWhereClauseForSummary(c, querydestandrt, dest_id_list, agentId, w, vals, null, true, false);

        Long timeToken = (Long)vals.get("recordingtime");

        if (null == timeToken) {
            // no recording time criterion, nothing to update
            return null;
        }
        // The new time is always later than the token and never behind the clock. With token 1000
        // and a clock of 5000 it gives 5000; with token 9000 it gives 9001. A token of
        // Long.MAX_VALUE overflows to Long.MIN_VALUE when 1 is added, so the clock value wins.
        long nextTime = Math.max(timeToken.longValue() + 1l, System.currentTimeMillis());
        timeToken = Long.valueOf(nextTime);
        SQLGeneratorColumn recordingTime = new SQLGeneratorColumn("recordingtime", null);
        cols.add(recordingTime);
        vals.put("recordingtime", timeToken);

        SQLGeneratorExpr e = SQLGeneratorUtils.exprListToOpExpr(w, "AND", true);
        String updStmt = new SQLGeneratorUpdateStmt("AmbPt_summaries", cols, vals, e).toSQL(mDbmsType, false);

        // The row limit is appended as text after the generated statement, and only when mDbmsType
        // is 900 and rowLimit is positive; otherwise the update has no row limit.
        if (mDbmsType == 900 && rowLimit > 0) {
            updStmt = updStmt + " AND ROWNUM <= " + rowLimit;
        }

        return updStmt;
    }

    private SQLExecutor mSQLExecutor;

    /**
     * Statements taken from the cache by key should be handed back through releaseToCache; a null
     * passed there is ignored.
     */
    public CachableStatement getFromCache(String key) {
        return (CachableStatement)mSQLExecutor.getStatementCache().allocate(key);
    }

    public void releaseToCache(CachableStatement c) {
        if (c == null)
            return;
        mSQLExecutor.getStatementCache().release(c);
    }

    public boolean canCreateDBUsingThisInstance() {
         return true;
    }

    /**
     * Parses the XML text and turns every property element, at any depth, into a string-typed
     * property instance built from its name and value attributes. The property definition carries
     * the given destination, record type, endpoint, operation and phase. Malformed XML surfaces as
     * SAXException or IOException.
     */
    public TypedList convertNonSearchablePropertyDocumentToPropList(String doc, String destination, String recordType,
                            String endpoint, String operation, String phase) throws IOException, SAXException {
        TypedList ret = new TypedList(IPropertyInstance.class);

        DocumentInstance di = DocumentInstanceFactory.create(doc, false);
        NodeList nl = di.getDOM().getElementsByTagName("property");

        for (int i=0; i<nl.getLength(); i++) {
            Element n = (Element)nl.item(i);
            String name = n.getAttribute("name");
            String value = n.getAttribute("value");
            ret.add(new PropertyInstanceImpl(new PropertyDefImpl(destination, recordType,
                    name, "string", endpoint, operation, phase), new NonIndexedDataValue(value, true), false));
        }

        return ret;
    }

    /**
     * Selects log_address and the nonsargprops document for the given log addresses and time
     * values. It also requires time between minTimestamp and maxTimestamp inclusive, bound through
     * the named parameters minTimestamp and maxTimestamp. The range test is placed ahead of the IN
     * predicates.
     */
    public SQLGeneratorSelectStmt generateNonSearchablePropertyQuery(List logaddrlist, long minTimestamp, long maxTimestamp, List timeValues) {
        SQLGeneratorColumn logaddrcol = new SQLGeneratorColumn("log_address", null);
        SQLGeneratorColumn doc = new SQLGeneratorColumn("nonsargprops", null);

        List select = new ArrayList();
        List from = new ArrayList();

        select.add(logaddrcol);
        select.add(doc);
        List where_clauses = new ArrayList();

        // With no current table the query falls back to the unfragmented messages table name;
        // otherwise the name is derived from the fragment's table set, fragment number and
        // table-set id.
        TableSetFragment t = getQueryFragment();
        SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry(t == null ? "AmbPt_messages" :
                TableSetMetadata.getQueryTableName("AmbPt_messages", t.getReferencesTableset(), t.getFragmentNumber(), t.getTableSetId()), null);

        from.add(fe);

        SQLGeneratorInValuesPred logaddrpred = new SQLGeneratorInValuesPred(new SQLGeneratorColumn("log_address", null), logaddrlist, true);
        SQLGeneratorInValuesPred timePred = new SQLGeneratorInValuesPred(new SQLGeneratorColumn("time", null), timeValues, false);
        where_clauses.add(logaddrpred);
        where_clauses.add(timePred);

        SQLGeneratorExpr where = SQLGeneratorUtils.exprListToOpExpr(where_clauses, "AND", true);

        SQLGeneratorExpr timequal = SQLGeneratorUtils.genQual(null, "time", Long.valueOf(minTimestamp), ">=", "minTimestamp", useDelimitedIDs);

        timequal = new SQLGeneratorOP(timequal, "AND",
                SQLGeneratorUtils.genQual(null, "time", Long.valueOf(maxTimestamp), "<=", "maxTimestamp", useDelimitedIDs));

        where = new SQLGeneratorOP(timequal, "AND", where);
        return new SQLGeneratorSelectStmt(select, from, where, null, null, null);
    }

    private TableSetFragment mCurrentTable;

    /**
     * Sets the table whose query fragment getQueryFragment returns and
     * generateNonSearchablePropertyQuery reads.
     */
    public void setCurrentTable(TableSetFragment c) {
        mCurrentTable = c;
    }

    /**
     * Delegates to the longer overload, passing null for the extra argument between
     * maxRowsRequested and resultId.
     */
    public long generateCursoredSelect(Criterion c, List orderby, List sql, int queryType, long lifetime,
            boolean needsTranslation, int maxRowsRequested, long resultId, String freeTextQuery, boolean isCaseSensitive, boolean requestOnlyQuery) {
        return generateCursoredSelect(c, orderby, sql, queryType, lifetime, needsTranslation, maxRowsRequested, null,
                resultId, freeTextQuery, isCaseSensitive, requestOnlyQuery);
    }

    /**
     * Builds one select per fragment and chains the rest onto the first with UNION ALL, so the
     * result reads from every table set. An empty list returns null. setQueryFragment is called
     * for each fragment, leaving the last one set afterwards.
     */
    public SQLGeneratorSelectStmt generateFingerPrintQuery(List tablesets, String fpOrInteractionId, boolean isInbound,
            long start, long end, boolean isArrivalTime) {
        SQLGeneratorSelectStmt s = null;
        Iterator i = tablesets.iterator();
        while (i.hasNext()) {
            TableSetFragment tstd = (TableSetFragment)i.next();
            setQueryFragment(tstd);
            String tableName = TableSetMetadata.getQueryTableName("AmbPt_fingerprint",
                    tstd.getReferencesTableset(), tstd.getFragmentNumber(), tstd.getTableSetId());
            SQLGeneratorSelectStmt oneSelect = generateOneFingerprintQuery(tableName, fpOrInteractionId, isInbound, start, end, isArrivalTime,
                    tstd.getVersionNumber());

            if (s == null) {
                s = oneSelect;
            }
            else {
                s.addUnionAllQuery(oneSelect);
            }
        }

        return s;
    }

    private static List sFingerprintSelectList;
    private static List sFingerprintSelectListWithServiceIds;

    private SQLGeneratorSelectStmt generateOneFingerprintQuery(String tableName, String fpOrInteractionId, boolean inBound,
            long start, long end, boolean isArrivalTime, long fragmentVersion) {
        // Fragments whose version passes hasColumns with 30L get the select list that includes
        // service ids; older fragments get the plain list.
        List select = TableSetFragment.hasColumns(fragmentVersion, 30L) ?
                            sFingerprintSelectListWithServiceIds : sFingerprintSelectList;
        List from = getFromEntry(tableName);
        SQLGeneratorExpr e = null;
        List where = new ArrayList();

        where.add(SQLGeneratorUtils.genQual(null, inBound ? "interactionId" : "out_fp", "", "=", "fp_value_param", false, useDelimitedIDs));
        // The window is inclusive at both ends and applies to request_time for arrival-time
        // searches, or to entry_time otherwise.
        if (isArrivalTime) {
            where.add(SQLGeneratorUtils.genQual(null, "request_time", Long.valueOf(start), ">=", "fp_start_time_param", false, useDelimitedIDs));
            where.add(SQLGeneratorUtils.genQual(null, "request_time", Long.valueOf(end), "<=", "fp_end_time_param", useDelimitedIDs));
        }
        else {
            where.add(SQLGeneratorUtils.genQual(null, "entry_time", Long.valueOf(start), ">=", "fp_start_time_param", false, useDelimitedIDs));
            where.add(SQLGeneratorUtils.genQual(null, "entry_time", Long.valueOf(end), "<=", "fp_end_time_param", useDelimitedIDs));
        }
        e = SQLGeneratorUtils.exprListToOpExpr(where, "AND", true);
        return new SQLGeneratorSelectStmt(select, from, e, null, null, null);
    }

    private List getFromEntry(String tableName) {
        List ret = new ArrayList();
        ret.add(new SQLGeneratorFromEntry(tableName, null));
        return ret;
    }

    /**
     * The match is a case-sensitive prefix test on lower-case text, so "CREATE INDEX" or text with
     * leading spaces returns false.
     */
    public static boolean isIndexCommand(String sql) {
        return sql.startsWith("create index") ||
                sql.startsWith("create unique index") ||
                sql.startsWith("drop index");
    }

    /**
     * Uses the text-index form of matching exactly when mDbmsType is 900.
     */
    public SQLGeneratorSelectStmt generateFreeTextQuery(long tableset, long fragment, String query, boolean caseSensitive,
        long minTimestamp, long maxTimestamp, List reqLogaddrList, List respLogaddrList, String syncUUID) {
        return generateFreeTextQuery(tableset, fragment, query, caseSensitive, minTimestamp, maxTimestamp, reqLogaddrList,
                respLogaddrList, mDbmsType == 900, syncUUID);
    }

    /**
     * Selects log_address, preceded by syncId as a constant column when it is given, from the
     * chosen messages fragment under alias m. Log-address filters from the request and response
     * lists are joined with OR. The text match and any time bounds are then added with AND.
     */
    public SQLGeneratorSelectStmt generateFreeTextQuery(long tableset, long fragment, String query, boolean caseSensitive,
            long minTimestamp, long maxTimestamp, List reqLogaddrList, List respLogaddrList, boolean textidx, String syncId) {
        List select = new ArrayList();
        List from = new ArrayList();
        SQLGeneratorExpr where = null;
        SQLGeneratorColumn logaddrColumn = new SQLGeneratorColumn("log_address", "m");
        SQLGeneratorColumn messageColumn = new SQLGeneratorColumn("message", "m");

        from.add(new SQLGeneratorFromEntry(TableSetMetadata.getQueryTableName("AmbPt_messages", tableset, fragment, -1L), "m"));

        if (syncId != null) {
            select.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(syncId)));
        }
        select.add(logaddrColumn);
        if (reqLogaddrList != null && reqLogaddrList.size() > 0) {
            where = new SQLGeneratorInValuesPred(logaddrColumn, reqLogaddrList, true);
        }
        if (respLogaddrList != null && respLogaddrList.size() > 0) {
            SQLGeneratorExpr w2 = new SQLGeneratorInValuesPred(logaddrColumn, respLogaddrList, true);
            if (where == null) {
                where = w2;
            }
            else {
                where = new SQLGeneratorOP(where, "OR", w2);
                where.setFlat(false);
            }
        }

        SQLGeneratorExpr freeTextExpr = null;
        // quotes are doubled so the text cannot end the SQL string literal
        String escapedQuery = query == null ? null : query.replace("'", "''");

        // The text-index form uses contains on the message column, the case-sensitive form uses
        // like with % on both sides, and the default form compares upper-cased message and pattern
        // with like.
        if (textidx) {
            freeTextExpr = new LiteralExpr("contains(m.message, '" + escapedQuery + "') > 1");
        }
        else if (caseSensitive) {
            freeTextExpr = SQLGeneratorUtils.genQual("m", "message", "%" + query + "%", " like ", null, useDelimitedIDs);
        }
        else {
            freeTextExpr = new SQLGeneratorOP( new SQLGeneratorFunctionExpr("upper", messageColumn), " like ",
                                                new SQLGeneratorFunctionExpr("upper", new LiteralExpr("'%" + escapedQuery + "%'")));
        }
        // With no log-address lists the text match alone forms the where clause.
        if (where == null) {
            where = freeTextExpr;
        }
        else {
            where = new SQLGeneratorOP(where, "AND", freeTextExpr);
        }
        // A negative minTimestamp or maxTimestamp leaves that side of the time range open; for
        // example, passing -1 as minTimestamp adds no lower bound.
        if (minTimestamp >= 0) {
            where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual("m", "time", Long.valueOf(minTimestamp), ">=", null, useDelimitedIDs));
        }
        if (maxTimestamp >= 0) {
            where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual("m", "time", Long.valueOf(maxTimestamp), "<=", null, useDelimitedIDs));
        }
        return new SQLGeneratorSelectStmt(select, from, where, null, null, null);
    }

    /**
     * Passed to every genQual call to choose how column identifiers are written.
     */
    private boolean useDelimitedIDs;
    private Definition mDef;
    private DBMSConfig mConfig;

    /**
     * Looks for the access-control table among the tables the schema status still lists for
     * creation, then builds and runs its DDL. An error reporting that the object already exists is
     * treated as success, and other data-store errors propagate. Only the first matching table is
     * handled.
     */
    public void createLeaseTable() {
        ArrayList l = mSchemaStatus.getTablesToCreate();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            SchemaManager.Table t = (SchemaManager.Table)i.next();
            if (t.getName().equals("AmbPt_DBAccessControl")) {
                List sql = SchemaManager.buildDDL(t, 1, mConfig, mDef, false);
                try {
                    mSQLExecutor.executeDDL(sql, false);
                }
                catch (DataStoreException dse) {
                    if (dse.isObjectExists()) // table already exists
                        return;
                    else
                        throw dse;
                }
                break;
            }
        }
    }

    /**
     * Returns null when no current table is set, which callers take as meaning the unfragmented
     * messages table.
     */
    public TableSetFragment getQueryFragment() {
        if (mCurrentTable == null)
            return null;
        return mCurrentTable.getQueryFragment();
    }
}
