/*
 * Builds SQL expression trees for querying the message log from the filter state held in the
 * symbol table. generatePropertyQuals first makes sure request and/or response metadata table
 * references exist. It then ANDs together qualifiers for destination, record type, endpoint,
 * operation and phase, plus fragment and time-join qualifiers for properties kept in separate
 * property tables. The fetch methods build select statements over the exchange, metadata and
 * property tables, restricted by log address and an inclusive time range, either with inlined
 * values or with named parameters. bindFetchPropertiesStatement supplies values for those
 * parameter names, so it must be called with the same log address list, in the same order, as the
 * prepare=true call that built the statement.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.msglog.SQLGenerator;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorConstant;
import com.raldevik.datastore.msglog.SQLGeneratorConstantColumn;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInValuesPred;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorParameter;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.datastore.types.query.impl.DataValue;
import java.util.ArrayList;
import java.util.List;

public class MsgLogSQLGenerator extends SQLGenerator {

    /**
     * Supplies the filter values (destination, record type, endpoint, operation list, request and
     * response phase) and the table-reference registry that the metadata references are added to
     * and whose correlation names are looked up.
     */
    private MsgLogSymbolTable mMsgLogSymbolTableAlias;
    /**
     * Passed through to every SQLGeneratorUtils.genQual call, so all predicates built here treat
     * identifiers the same way.
     */
    private boolean useDelimitedIDs;

    //
    // This method creates the qualifiers for the metadata values held in the symbol
    // table and the fragment qualifiers for the property in the PropertyDefImpl.
    //
    public SQLGeneratorExpr generatePropertyQuals(PropertyDefImpl pi, String addressDest, String arrivalTime, String endpointArg, String operationArg, String arrivalPhase) {

        // ret collects the growing AND chain; part and recordtype_part hold the predicates for one
        // filter field before they are folded into ret.
        SQLGeneratorExpr ret = null;
        SQLGeneratorExpr part = null;
        SQLGeneratorExpr recordtype_part = null;


        // Must run before the lookups below, because it may register the request or response
        // metadata reference; without it both correlation names could be null and no metadata
        // qualifier would be produced.
        generateMetadataReferences();

        String requestMetadataCorrName = mSymbolTable.tableRefKeyGetCorrelationName(
        "101requestAmbPt_log_metadata");
        String responseMetadataCorrName = mSymbolTable.tableRefKeyGetCorrelationName(
        "101responseAmbPt_log_metadata");
        // True only when the response metadata is the sole metadata reference, and then each
        // filter is also applied to it. Example: request phase wildcard and response phase
        // "response" registers only the response reference, so request is null, response is not,
        // and this is true. When both references exist it is false and filters go on the request
        // metadata only.
        boolean needFullResponseMetadata = (requestMetadataCorrName == null) &&
        (responseMetadataCorrName != null);

        // When the symbol table says no metadata qualifiers are needed, this whole block is
        // skipped and only fragment qualifiers can be produced below.
        if (mMsgLogSymbolTableAlias.needToGenerateMMQuals()) {

            // A wildcard value means the field is not filtered at all.
            if (!PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getDestination())) {
                if (requestMetadataCorrName != null) {
                    ret = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                    "destination_name",
                    mMsgLogSymbolTableAlias.getDestination(), "=", null, true, useDelimitedIDs);
                }
                if (needFullResponseMetadata) {
                    SQLGeneratorExpr e = SQLGeneratorUtils.genQual(
                    responseMetadataCorrName, "destination_name",
                    mMsgLogSymbolTableAlias.getDestination(), "=", null, true, useDelimitedIDs);
                    if (ret == null) {
                        ret = e;
                    } else {
                        ret = new SQLGeneratorOP(e, "AND", ret);
                    }
                }
            }

            // Built the same way as destination: a request-side test, a response-side test when
            // the response metadata stands alone, the two ANDed, then the result ANDed onto ret.
            if (!PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getRecordType())) {
                if (requestMetadataCorrName != null) {
                    recordtype_part = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                    "recordtype", mMsgLogSymbolTableAlias.getRecordType(), "=",
                     null, true, useDelimitedIDs);
                }
                if (needFullResponseMetadata) { 
                    SQLGeneratorExpr e = SQLGeneratorUtils.genQual(
                    responseMetadataCorrName, "recordtype",  
	               	mMsgLogSymbolTableAlias.getRecordType(), "=", null, true, useDelimitedIDs);  
                    if (recordtype_part == null) {
                        recordtype_part = e;
                    } else {
                        recordtype_part = new SQLGeneratorOP(recordtype_part, "AND", e);
                    }
                }
                if (ret != null) {
                    ret = new SQLGeneratorOP(ret, "AND", recordtype_part);
                } else {
                    ret = recordtype_part;
                }
            }

            if (!PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getEndpoint())) {
                // Cleared so each field's predicate starts empty and never carries a value over
                // from another block.
                part = null;
                if (requestMetadataCorrName != null) {
                    part = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                    "endpoint",
                    mMsgLogSymbolTableAlias.getEndpoint(), "=", null, true, useDelimitedIDs);
                }
                if (needFullResponseMetadata) {    
                    SQLGeneratorExpr e = SQLGeneratorUtils.genQual(
                    responseMetadataCorrName, "endpoint",
                    mMsgLogSymbolTableAlias.getEndpoint(), "=", null, true, useDelimitedIDs);  
                    if (part == null) {
                        part = e;
                    } else {
                        part = new SQLGeneratorOP(part, "AND", e);     
                    }
                }
                if (ret != null) {
                    ret = new SQLGeneratorOP(ret, "AND", part);
                } else {
                    ret = part;
                }
            }

            // A null operation list means no operation filter. One element gives an equality test,
            // or an "is not null" test when that element is null. Several give an IN list.
            // Example: ["a"] yields operation = 'a', and ["a","b"] yields operation IN ('a','b').
            if (mMsgLogSymbolTableAlias.getOperationList() != null) {
                SQLGeneratorExpr e = null;
                part = null;
                if (requestMetadataCorrName != null) {
                    if (mMsgLogSymbolTableAlias.getOperationList().size() == 1) {
						// don't lowercase the operation list
                        String val = (String)mMsgLogSymbolTableAlias.getOperationList().get(0);    
                        if (val != null) {
                            part = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                            "operation", val, "=", null, true, useDelimitedIDs);
                        } else {
                            part = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                            "operation", "", "is not null", null, true, useDelimitedIDs);
                        }
                    } else {
                        part =  new SQLGeneratorInValuesPred(new SQLGeneratorColumn(
                        "operation", requestMetadataCorrName),
                        mMsgLogSymbolTableAlias.getOperationList(), true);
                    }
                }
                if (needFullResponseMetadata) {
                    if (mMsgLogSymbolTableAlias.getOperationList().size() == 1) {
                        String val = (String)mMsgLogSymbolTableAlias.getOperationList().get(0);
						// don't lowercase the operation list
                        if (val != null) {
                            e = SQLGeneratorUtils.genQual(responseMetadataCorrName,
                            "operation", val, "=", null, true, useDelimitedIDs);
                        } else {
                            e = SQLGeneratorUtils.genQual(responseMetadataCorrName,
                            "operation", "", "is not null", null, true, useDelimitedIDs);
                        }
                    } else {
                        e = new SQLGeneratorInValuesPred(new SQLGeneratorColumn(
                        "operation", responseMetadataCorrName),
                        mMsgLogSymbolTableAlias.getOperationList(), true);
                    }
                    if (part == null) {
                        part = e;
                    } else {
                        part = new SQLGeneratorOP(part, "AND", e);
                    }
                }



                if (ret != null) {
                    ret = new SQLGeneratorOP(ret, "AND", part);
                } else {
                    ret = part;
                }
            }

            // response phase: on the response metadata if it is the only metadata
            // reference, otherwise on the exchange table
            if (mMsgLogSymbolTableAlias.needToGenerateResponsePhase(pi,arrivalPhase) && responseMetadataCorrName!=null) {
                SQLGeneratorExpr e = null;
                if (needFullResponseMetadata) {
                    e = SQLGeneratorUtils.genQual(responseMetadataCorrName,
                    "phase",
                    mMsgLogSymbolTableAlias.getResponsePhase(), "=", null, true, useDelimitedIDs);
                } else {  // used for query in exchange table.
                    // Expects the exchange table reference to be registered under the key
                    // 101AmbPt_exchange.
                    String exchangeCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
                    e = SQLGeneratorUtils.genQual(exchangeCorr,
                    "response_phase",
                    new Long(phase_to_int(mMsgLogSymbolTableAlias.getResponsePhase())), "=", null, true, useDelimitedIDs);
                }
                if (ret  == null) {
                    ret = e;
                } else {
                    ret = new SQLGeneratorOP(ret, "AND", e);
                }
            }

            // The request phase is always tested on the request metadata, and only when that
            // reference exists.
            if (mMsgLogSymbolTableAlias.needToGenerateRequestPhase(pi,arrivalPhase) && requestMetadataCorrName!=null) {
                SQLGeneratorExpr e = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                "phase",
                mMsgLogSymbolTableAlias.getRequestPhase(), "=", null, true, useDelimitedIDs);
                if (ret == null) {
                    ret = e;
                } else {
                    ret = new SQLGeneratorOP(ret, "AND", e);
                }
            }

        }

        // Properties held in the metadata or exchange tables need no extra qualifiers. For any
        // other property, the correlation name is found through the table reference keyed by
        // getTableKey(pi).
        if (pi.isPropertyInMetadataTable() || pi.isPropertyInExchangeTable()) {
            // MM query
        } else {
            // PM query
            String corr = mSymbolTable.tableEntryGetCorrelationName(
            mSymbolTable.tableRefGetTableEntry(mSymbolTable.getTableRef(getTableKey(pi))));
            if (objectGetTableName(pi) == "AmbPt_log_metadata") {
                // this is MM
            } else if (mMsgLogSymbolTableAlias.needToGenerateFragmentQuals(corr)) {
                // Restricts the property table to the property's fragment id and ties it to the
                // exchange row through a join on time, so property rows only match the exchange
                // they belong to.
                part = SQLGeneratorUtils.genQual(corr, "fragment_id",
                new Long(pi.getFragmentId(5)), "=", null, true, useDelimitedIDs);
                String exchCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
                String col = null;
                // A message phase of "request" joins on the request arrival time. Any other value,
                // including null, joins on the response arrival time.
                if ("request".equals(pi.getMsgPhase(null))) {
                    col = "request_arrtime";
                } else {
                    col = "response_arrtime";
                }
                SQLGeneratorExpr joinQual = SQLGeneratorUtils.genJoinQual(corr,
                "time", exchCorr,
                col,
                100
                );
                // The join qualifier comes first in the AND, followed by the fragment id test, and
                // the pair is then appended to ret.
                part = new SQLGeneratorOP(joinQual, "AND", part);
                if (ret != null) {
                    ret = new SQLGeneratorOP(ret, "AND", part);
                } else {
                    ret = part;
                }
            }
        }

        return ret;
    }

    /**
     * Maps a phase name to the numeric code stored in the exchange table: request 0, response 1,
     * fault 2. Any other value, including null, throws a RuntimeException.
     */
    private long phase_to_int(String phase) {
        if ("request".equals(phase)) {
            return 0L;
        } else if ("response".equals(phase)) {
            return 1L;
        } else if ("fault".equals(phase)) {
            return 2L;
        }
        throw new RuntimeException("invalid phase: "+phase);
    }

    /**
     * Adds each missing metadata reference according to the phases. The request reference is added
     * when the request phase is set or both phases are wildcards. The response reference is added
     * only when the response phase is set. So at least one metadata reference always exists
     * afterwards. Example: both wildcards gives request only, and both set gives both.
     */
    private void generateMetadataReferences() {

        String requestMetadataCorrName = mSymbolTable.tableRefKeyGetCorrelationName(
        "101requestAmbPt_log_metadata");
        String responseMetadataCorrName = mSymbolTable.tableRefKeyGetCorrelationName(
        "101responseAmbPt_log_metadata");
        boolean nophase = PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getRequestPhase()) &&
        PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getResponsePhase());
        if (requestMetadataCorrName == null &&
        (!PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getRequestPhase()) || nophase)) {
            generateRequestMetadataReference();
        }
        if (responseMetadataCorrName == null &&
        !PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getResponsePhase())) {
            generateResponseMetadataReference();
        }
    }

    /**
     * Registers AmbPt_log_metadata under its own key, so it gets its own correlation name and the
     * same table can be joined once per phase.
     */
    void generateRequestMetadataReference() {
        mMsgLogSymbolTableAlias.addNewTableAndReference("101requestAmbPt_log_metadata",
        "AmbPt_log_metadata", null);
    }

    /**
     * Same physical table as the request reference but under a separate key, so the request and
     * response rows are distinct aliases in the query.
     */
    void generateResponseMetadataReference() {
        mMsgLogSymbolTableAlias.addNewTableAndReference("101responseAmbPt_log_metadata",
        "AmbPt_log_metadata", null);
    }

    /**
     *  Returns the DataValue operand of the criterion, or null if there is none.
     */
    public static DataValue getDataValue(Criterion query_criterion) {
        // The left operand is checked first, so when both sides are DataValue instances the left
        // one is returned.
        if (query_criterion == null) {
            return null;
        }
        Object left = query_criterion.getLeft();
        Object right = query_criterion.getRight();
        if (left instanceof DataValue) {
            return (DataValue)left;
        } else if (right instanceof DataValue) {
            return (DataValue)right;
        }
        return null;
    }

    /**
     *  Returns the DataProperty operand of the criterion, or null if there is none.
     */
    public static DataProperty getDataProperty(Criterion query_criterion) {
        // As with getDataValue, the left operand wins when both sides are DataProperty instances.
        if (query_criterion == null) {
            return null;
        }
        Object left = query_criterion.getLeft();
        Object right = query_criterion.getRight();
        if (left instanceof DataProperty) {
            return (DataProperty)left;
        } else if (right instanceof DataProperty) {
            return (DataProperty)right;
        }
        return null;
    }

    /**
     * generate the SQL fetch statements for the given cursor metadata
     * @param cursorMetadata metadata of the cursor we are about to generate 
     * the select statement for 
     * @param startIndex start index of the fetch
     * @param rowCount   number of records to fetch
     * @return list of SQLGeneratorStmt that should prepared for the given cursorMetadata
     */
    public List generateFetch(ICursorMetadata cursorMetadata, long startIndex, long rowCount)
    {
        // Always returns a one-element list holding the statement from generateFetchQuery.
        List cursor_selects = new ArrayList();

        cursor_selects.add(generateFetchQuery(cursorMetadata, startIndex, rowCount));

        return cursor_selects;
    }

    /**
     * generate SQL for fetching data from exchange table
     * @param logaddr log addresses that we want data for
     * @param minTimestamp lowest timestamp (inclusive) that we want data for
     * @param maxTimestamp highest timestamp (inclusive) that we want data for
     * @param timeValues specific timestamps from exchange table that we want data for.
     *        Only these timestamps will be included in the requested result set.
     * @param prepare if true then generate a prepared statement, otherwise inline all
     *        elements of the incoming logaddr and timeValues lists
     */
    public com.raldevik.datastore.msglog.SQLGeneratorSelectStmt
        generateFetchExchangePropertiesQuery(List logaddr, long minTimestamp, 
                                             long maxTimestamp, List timeValues, boolean prepare) 
    {

        // Returns null when the query fragment's version lacks the version-10 columns, so callers
        // must handle a null statement.
        boolean hasAudiColumns = hasAudiColumns();
        hasTeslaColumns();
        has12104Columns();
        hasColumns(25L);

        if (!hasAudiColumns) return null;

        List select = new ArrayList();
        List from = new ArrayList();
        List order = new ArrayList();

        SQLGeneratorExpr where = null;

        // generate where clause
        if (!prepare) {
            where = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("request_logaddr", "e"),
                logaddr, true);              
        } else {
            // With prepare, builds an OR chain of equality tests, one per address, each bound to a
            // parameter named log_address plus its index. Two addresses give request_logaddr =
            // log_address0 OR request_logaddr = log_address1. logaddr must hold at least one
            // element here, because otherwise where stays null when setFlat is called.
            int size = logaddr.size();
            for (int i=0; i<size; i++) {
                if (where == null) {
                    where = SQLGeneratorUtils.genQual("e", "request_logaddr", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                } else {
                    SQLGeneratorExpr where2 = SQLGeneratorUtils.genQual("e", "request_logaddr", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                    where = new SQLGeneratorOP(where, "OR", where2);
                }
            }
            where.setFlat(false);
        }

        // The physical table name is resolved through getQueryTableName, and the table is given
        // the fixed alias "e" that every column reference below uses.
        from.add(new SQLGeneratorFromEntry(getQueryTableName("AmbPt_exchange"), "e"));
        SQLGeneratorExpr timequal=null;
        // The inclusive arrival-time range uses the parameter names minTimestamp and maxTimestamp,
        // which bindFetchPropertiesStatement fills.
        timequal = SQLGeneratorUtils.genQual("e", "request_arrtime", new Long(minTimestamp),
                                        ">=", "minTimestamp", useDelimitedIDs);
        timequal = new SQLGeneratorOP(timequal, "AND", SQLGeneratorUtils.genQual("e",
                    "request_arrtime", new Long(maxTimestamp),
                    "<=", "maxTimestamp", useDelimitedIDs));
        // filter by specific timestamps that we want data for
        if (!prepare) {
            // When inlining, each row's request arrival time must also be one of the given
            // timeValues.
            SQLGeneratorExpr intimequal = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("request_arrtime", "e"),
                timeValues, false);              
			
            timequal = new SQLGeneratorOP(timequal, "AND", intimequal);

        }
        where = new SQLGeneratorOP(timequal, "AND", where);
			

        // generate select list
        select.add(new SQLGeneratorColumn("request_logaddr", "e"));
        // The select list is fixed and does not depend on the fragment version.
        select.add(new SQLGeneratorColumn("faultactor", "e"));
        select.add(new SQLGeneratorColumn("faultcode", "e"));
        select.add(new SQLGeneratorColumn("faultdetail", "e"));
        select.add(new SQLGeneratorColumn("faultstring", "e"));
        select.add(new SQLGeneratorColumn("responseTime", "e"));

        return new SQLGeneratorSelectStmt(select, from, where, null, null, order);

    }

    /**
     * determined if the query fragment enables version specific columns
     * @return true new columns introduced in the version can be taken into 
     * account
     */
    private boolean hasColumns(long version)
    {
        // Reads the version of the current query fragment and asks TableSetFragment whether that
        // version includes the columns introduced at the given version.
        TableSetFragment queryFragment = getQueryFragment();

        return (TableSetFragment.hasColumns(TableSetFragment.getFagmentVersion(queryFragment), version));
    }

    /**
     * Version-15 check, built on hasColumns like the other version helpers.
     */
    private boolean hasTeslaColumns()
    {
        return hasColumns(15L);
    }

    /**
     * determined if the query fragment enables the columns of version 20
     * @return true if those columns can be taken into account
     */
    private boolean has12104Columns()
    {
        return hasColumns(20L);
    }


    /**
     * determined if the query fragment enables the columns of version 10
     * @return true if those columns can be taken into account
     */
    private boolean hasAudiColumns()
    {
        return hasColumns(10L);
    }

    /**
     * generate SQL for fetching data from metadata table
     * @param logaddr log addresses that we want data for
     * @param minTimestamp lowest timestamp (inclusive) that we want data for
     * @param maxTimestamp highest timestamp (inclusive) that we want data for
     * @param timeValues specific timestamps from metadata table that we want data for.
     *        Only these timestamps will be included in the requested result set.
     * @param prepare if true then generate a prepared statement, otherwise inline all
     *        elements of the incoming logaddr and timeValues lists
     */
    public com.raldevik.datastore.msglog.SQLGeneratorSelectStmt
        generateFetchMetadataPropertiesQuery(List logaddr, long minTimestamp, 
                                             long maxTimestamp, List timeValues, boolean prepare) 
    {

        // Decides below whether real version-10 columns or constant placeholders fill the last six
        // select positions.
        boolean hasAudiColumns = hasAudiColumns();
        List select = new ArrayList();
        List from = new ArrayList();
        List order = new ArrayList();
        SQLGeneratorExpr where = null;

        // generate where clause
        if (!prepare) {
            where = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("log_address", "m"),
                logaddr, true);              
        } else {
            // Same OR chain of named log_address parameters as in the exchange query, applied to
            // the metadata log_address column. A non-empty logaddr is required for the same
            // reason.
            int size = logaddr.size();
            for (int i=0; i<size; i++) {
                if (where == null) {
                    where = SQLGeneratorUtils.genQual("m", "log_address", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                } else {
                    SQLGeneratorExpr where2 = SQLGeneratorUtils.genQual("m", "log_address", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                    where = new SQLGeneratorOP(where, "OR", where2);
                }
            }
            where.setFlat(false);
        }

        // The metadata table is aliased "m", and the inclusive range below is on its time column.
        from.add(new SQLGeneratorFromEntry(getQueryTableName("AmbPt_log_metadata"), "m"));
        SQLGeneratorExpr timequal=null;
        timequal = SQLGeneratorUtils.genQual("m", "time", new Long(minTimestamp),
                                        ">=", "minTimestamp", useDelimitedIDs);
        timequal = new SQLGeneratorOP(timequal, "AND", SQLGeneratorUtils.genQual("m",
                    "time", new Long(maxTimestamp), "<=", "maxTimestamp", useDelimitedIDs));

        // filter by specific timestamps that we want data for
        if (!prepare && timeValues.size()>0) {
            SQLGeneratorExpr intimequal = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("time", "m"),
                timeValues, false);              
            timequal = new SQLGeneratorOP(timequal, "AND", intimequal); 
        }
        where = new SQLGeneratorOP(timequal, "AND", where);

        select.add(new SQLGeneratorColumn("destination_name", "m"));
        select.add(new SQLGeneratorColumn("recordtype", "m"));
        select.add(new SQLGeneratorColumn("endpoint", "m"));
        select.add(new SQLGeneratorColumn("operation", "m"));
        select.add(new SQLGeneratorColumn("phase", "m"));
        select.add(new SQLGeneratorColumn("time", "m"));
        select.add(new SQLGeneratorColumn("inserttime", "m"));
        select.add(new SQLGeneratorColumn("log_address", "m"));
        select.add(new SQLGeneratorColumn("fingerprint", "m"));
        select.add(new SQLGeneratorColumn("interactionId", "m"));
        // Both branches add six entries, so the select list always has sixteen columns in the same
        // positions.
        if (hasAudiColumns) {
            select.add(new SQLGeneratorColumn("haveInstanceTracing", "m"));
            select.add(new SQLGeneratorColumn("haveContent", "m"));
            select.add(new SQLGeneratorColumn("messageId", "m"));
            select.add(new SQLGeneratorColumn("sender", "m"));
            select.add(new SQLGeneratorColumn("haveNumericProps", "m"));
            select.add(new SQLGeneratorColumn("haveStringProps", "m"));
        } else {
            // The placeholders stand in the same order as the real columns: 1 for
            // haveInstanceTracing and haveContent, null for messageId and sender, and 1 for
            // haveNumericProps and haveStringProps.
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(1L)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(1L)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(null)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(null)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(1L)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(1L)));
        }

        return new SQLGeneratorSelectStmt(select, from, where, null, null, order);

    }

    /**
     * generate SQL for fetching data from message properties tables except the metadata table
     * @param propTableName the prop table whose name that we are generating SQL statement for
     * @param propCorrName correlation name to use for the specified prop table in the generated SQL statement
     * @param logaddr log addresses that we want data for
     * @param minTimestamp lowest timestamp (inclusive) that we want data for
     * @param maxTimestamp highest timestamp (inclusive) that we want data for
     * @param timeValues specific timestamps from propTableName that we want data for.
     *        Only these timestamps will be included in the requested result set.
     * @param prepare if true then generate a prepared statement, otherwise inline all
     *        elements of the incoming logaddr and timeValues lists
     */
    public com.raldevik.datastore.msglog.SQLGeneratorSelectStmt
        generateFetchPropertiesQuery(String propTableName, String propCorrName, List logaddr, 
                                             long minTimestamp, long maxTimestamp, List timeValues, boolean prepare) 
    {
        
        // Only the table name is resolved through getQueryTableName. propCorrName is used
        // unchanged as the alias in every column reference.
        propTableName = getQueryTableName(propTableName);
        List select = new ArrayList();
        List from = new ArrayList();
        List order = new ArrayList();        
        SQLGeneratorExpr where = null;
        
        // generate where clause
        if (!prepare) {
            where = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("log_address", propCorrName), 
                logaddr, true);              
        } else {
            // Same prepared OR chain of log_address parameters, on the caller-supplied alias. A
            // non-empty logaddr is required here too.
            int size = logaddr.size();
            for (int i=0; i<size; i++) {
                if (where == null) {
                    where = SQLGeneratorUtils.genQual(propCorrName, "log_address", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                } else {
                    SQLGeneratorExpr where2 = SQLGeneratorUtils.genQual(propCorrName, "log_address", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                    where = new SQLGeneratorOP(where, "OR", where2);
                }
            }
            where.setFlat(false);
        }

        // The fragment_id lower bound is ANDed onto the log address test before the time range is
        // added in front.
        from.add(new SQLGeneratorFromEntry(propTableName, propCorrName));
        where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual(propCorrName,
                       "fragment_id", new Long(-10000L), ">=", null, true, useDelimitedIDs));
        SQLGeneratorExpr timequal=null;
        timequal = SQLGeneratorUtils.genQual(propCorrName, "time", new Long(minTimestamp),
                                        ">=", "minTimestamp", useDelimitedIDs);
        // The inclusive time range uses the same parameter names as the other fetch queries, so
        // one binding routine serves all three.
        timequal = new SQLGeneratorOP(timequal, "AND", SQLGeneratorUtils.genQual(propCorrName,
                    "time", new Long(maxTimestamp), "<=", "maxTimestamp", useDelimitedIDs));


        // filter by specific timestamps that we want data for
        if (!prepare && timeValues.size()>0) {
            SQLGeneratorExpr intimequal = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("time", propCorrName),
                timeValues, false);
            timequal = new SQLGeneratorOP(timequal, "AND", intimequal);
        }

        where = new SQLGeneratorOP(timequal, "AND", where);

        select.add(new SQLGeneratorColumn("log_address", propCorrName));
        // Selects log_address followed by five propno/val pairs in order: propno1, val1 through
        // propno5, val5, eleven columns in all.
        for (int i=1; i<=5; i++) {
            select.add(new SQLGeneratorColumn("propno" + i, propCorrName));
            select.add(new SQLGeneratorColumn("val" + i, propCorrName));
        }

        return new SQLGeneratorSelectStmt(select, from, where, null, null, order);
    }

    /**
     * Binds minTimestamp, maxTimestamp and log_address0 to log_addressN-1 by name, matching the
     * parameters created by any fetch query built with prepare true. logaddrs must be the same
     * list, in the same order, as the one used to build the statement, and its elements must be
     * Strings. Example: ["A","B"] binds log_address0 to "A" and log_address1 to "B".
     */
    public void bindFetchPropertiesStatement(SQLGeneratorSelectStmt stmt, 
                                             long minTime, long maxTime, List logaddrs)
    {
        List parameters = new ArrayList();
        Long min = new Long(minTime);
        Long max = new Long(maxTime);
        parameters.add(new SQLGeneratorParameter("minTimestamp", min));
        parameters.add(new SQLGeneratorParameter("maxTimestamp", max));
        int i=5;
        for (int j=0; j<logaddrs.size(); j++) {
            String val = (String) logaddrs.get(j);
            parameters.add(new SQLGeneratorParameter("log_address"+j, val));
            i++;
        }
        stmt.addParameterValues(parameters);
    }

}
