/*
 * Builds the SQL statements that store logged messages and their exchange records, extracted
 * properties, property definitions and fingerprints. Each generator follows the same pattern: it
 * looks up a statement template in the inherited cache by key, builds its table and columns only
 * on a miss, and then sets this call's values. When the caller asks for a prepared form, the
 * statement is prepared against an SQLExecutor and returned or executed. Otherwise it is rendered
 * to SQL text with toSQL(mDbmsType) and released back to the cache. Callers therefore get either a
 * SQL string or a prepared statement object, depending on their flag.
 */
package com.raldevik.msglogdb;
import com.raldevik.cdo.EnumMsgEvent;
import com.raldevik.datastore.broker.query.PreparedQuery;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGenerator;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.UUID;
import com.raldevik.util.logging.LogEntryId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgLogSQLGenerator extends SQLGenerator {

	/**
	 * Executor used when generateExchangeUpdate prepares its statement and when insertMessage runs
	 * its insert; the other methods use the executor they are passed.
	 */
	private SQLExecutor mSQLExecutor;
    /**
     * Passed to every SQLGeneratorUtils.genQual call here, so WHERE-clause column names are built
     * with or without delimiters according to this flag.
     */
    private boolean useDelimitedIDs;
    /**
     * Copied into each newly built fingerprint insert through setUseDirectPath; it starts true and
     * only affects statements created after a change.
     */
    private boolean mUseDirectPath = true;

	/**
	 * Builds the update that records the response of an exchange row.
	 */
	public Object generateExchangeUpdate(String reqlogaddr,long requestarrtime,
			String reslogaddr,long responseArrivalTime,String phase,
			TableSetFragment fragmentToUpdate,Map extractedProps, boolean usePrepared){
		Object ret = null;

        // The fault and responseTime columns are written only when the fragment's version has this
        // column set; a null fragment goes through the same version check.
        boolean hasAudiColumns = TableSetFragment.hasColumns(TableSetFragment.getFagmentVersion(
            fragmentToUpdate),
            10L);
		// With no fragment the base table name is used as is; otherwise the name is derived from
		// the fragment's table set id and fragment number.
		String tableName = "AmbPt_exchange";
		if ( fragmentToUpdate != null ) {
			tableName = TableSetMetadata.getDataTableName("AmbPt_exchange",
					fragmentToUpdate.getTableSetId(),
					fragmentToUpdate.getFragmentNumber());
		}
		// The cache key is the table name alone, so prepared and literal updates of the same table
		// share one cached statement.
		String key = tableName;
		SQLGeneratorUpdateStmt updateStmt = (SQLGeneratorUpdateStmt) getFromCache(key);
		
		// The SET columns, and for prepared use the placeholder WHERE, are built only on a cache
		// miss; a cached statement keeps them and only gets new values below.
		if (updateStmt == null){
			updateStmt = new SQLGeneratorUpdateStmt();
			updateStmt.setTable(tableName);
			//SET
			updateStmt.addColumn("response_logaddr", "text");
			updateStmt.addColumn("response_arrtime", "long");
			updateStmt.addColumn("response_phase", "long");
			
			if ( hasAudiColumns ) {
				updateStmt.addColumn("responseTime", "long");
			
				updateStmt.addColumn("faultactor", "text");
				updateStmt.addColumn("faultcode", "text");
				updateStmt.addColumn("faultdetail", "text");
				updateStmt.addColumn("faultstring", "text");
            }
			//WHERE
			if (usePrepared){
				SQLGeneratorExpr where =
					new SQLGeneratorOP(
							SQLGeneratorUtils.genQual(null, "request_logaddr",
							"" ,"=", null, false,useDelimitedIDs),
							"AND",
							SQLGeneratorUtils.genQual(null, "request_arrtime",
							"" ,"=", null, false,useDelimitedIDs));
				updateStmt.setWhere(where);
			}
			
			updateStmt.setCacheKey(key);
		}
		
		// The response phase is stored as the number phase_to_int gives for the phase string.
		updateStmt.addValue("response_logaddr", reslogaddr);
		updateStmt.addValue("response_arrtime", new Long(responseArrivalTime));
		updateStmt.addValue("response_phase", new Long(phase_to_int(phase)));
		
		if ( hasAudiColumns ) {
			updateStmt.addValue("responseTime", PropertyManager.getPropertyValueAsLong(extractedProps, BuiltInProperty.RESPONSE_TIME1));
			// Fault details are set only when the phase equals the FAULT event's string form; for
			// any other phase the four fault columns get no value in this call.
			if ( EnumMsgEvent.FAULT.toString().equals(phase)){
				updateStmt.addValue("faultactor", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTACTOR1));
				updateStmt.addValue("faultcode", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTCODE1));
				updateStmt.addValue("faultdetail", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTDETAIL1));
				updateStmt.addValue("faultstring", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTSTRING1));
			}
        }
		// For literal SQL a new WHERE holding the actual request address and arrival time replaces
		// the clause on every call, and the statement goes back to the cache once it is rendered.
		if (!usePrepared){
			SQLGeneratorOP where = new SQLGeneratorOP(
				SQLGeneratorUtils.genQual(null, "request_logaddr",
			        reqlogaddr ,"=", null, false,useDelimitedIDs),
				"AND",
				SQLGeneratorUtils.genQual(null, "request_arrtime",
			        new Long(requestarrtime) ,"=", null, false,useDelimitedIDs));
			updateStmt.setWhere(where);
			ret = updateStmt.toSQL(mDbmsType,false);
			releaseToCache(updateStmt);
		} else {
		// Positions 1 and 2 match the order of the two placeholders in the WHERE built on a miss:
		// address first, then arrival time.
		updateStmt.addWhereClauseValue(1, reqlogaddr,"text");
		updateStmt.addWhereClauseValue(2, new Long(requestarrtime),"long");
			updateStmt.prepareQuery(mDbmsType, mSQLExecutor);
			ret = updateStmt;
		}
		// Returns a SQL string when usePrepared is false, or the prepared SQLGeneratorUpdateStmt
		// when it is true; the prepared one is not released to the cache here.
		return ret;
	}

	/**
	 * Builds the full exchange row, including the response and the responseTime and fault columns,
	 * in one insert; it returns SQL text, or the prepared statement when usePreparedQuery is set.
	 */
	public Object generateExchangeInsert(long destId,
		String reqlogAddr,long reqarrivaltime,
		String resplogaddr,long resparrtime,
		String respph,
		boolean usePreparedQuery,SQLExecutor executor,
        long metadataInsertBatchSize,Map extractedProps){
		
		Object ret = null;
		// The key is derived through getDataTableName, so each data table gets its own cached
		// eleven-column insert.
		String key = getDataTableName("exchangeinsert");
		SQLGeneratorInsertValuesStmt insertStmt =
			(SQLGeneratorInsertValuesStmt) getFromCache(key);
		if (insertStmt == null){
			insertStmt = new SQLGeneratorInsertValuesStmt();
			insertStmt.addColumn("dest_id", "long");
			insertStmt.addColumn("request_logaddr", "text");
			insertStmt.addColumn("request_arrtime", "long");
			insertStmt.addColumn("response_logaddr", "text");
			insertStmt.addColumn("response_arrtime", "long");
			insertStmt.addColumn("response_phase", "long");
			insertStmt.addColumn("responseTime", "long");
			insertStmt.addColumn("faultactor", "text");
			insertStmt.addColumn("faultcode", "text");
			insertStmt.addColumn("faultdetail", "text");
			insertStmt.addColumn("faultstring", "text");
			insertStmt.setTable(getDataTableName("AmbPt_exchange"));
			insertStmt.setCacheKey(key);
			// The long batch size is cast to int; values above Integer.MAX_VALUE would wrap.
			insertStmt.setBatchSize((int) metadataInsertBatchSize);
		}
		insertStmt.setValue("dest_id", new Long(destId));
		insertStmt.setValue("request_logaddr", reqlogAddr);
		insertStmt.setValue("request_arrtime", new Long(reqarrivaltime));
		insertStmt.setValue("response_logaddr", resplogaddr);
		insertStmt.setValue("response_arrtime", new Long(resparrtime));
		insertStmt.setValue("response_phase", new Long(phase_to_int(respph)));
		
		// responseTime is always taken from extractedProps, whatever the phase.
		insertStmt.setValue("responseTime", PropertyManager.getPropertyValueAsLong(extractedProps, BuiltInProperty.RESPONSE_TIME1));
		// Fault columns are filled only for a FAULT response phase, the same rule
		// generateExchangeUpdate follows.
		if ( EnumMsgEvent.FAULT.toString().equals(respph)){
			insertStmt.setValue("faultactor", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTACTOR1));
			insertStmt.setValue("faultcode", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTCODE1));
			insertStmt.setValue("faultdetail", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTDETAIL1));
			insertStmt.setValue("faultstring", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTSTRING1));
		}
	// A prepared statement is returned without being released to the cache; the text form is
	// rendered first and then released.
	if (usePreparedQuery){
		insertStmt.prepareQuery(mDbmsType,executor);
		ret = insertStmt;
	} else {
		ret = insertStmt.toSQL(mDbmsType);
		releaseToCache(insertStmt);
	}
	return ret;
	}

	/**
	 * Inserts an exchange row that has only its request side, or a complete one-way exchange; it
	 * returns SQL text, or the prepared statement when usePreparedQuery is set.
	 */
	public Object generateExchangeInsert(long dest_id,
		String reqlogaddr,long requestArrivalTime,
		boolean usePreparedQuery,boolean oneway,
		SQLExecutor executor,long metadataInsertBatchSize,
		String keysuffix)
	{
		Object ret = null;
		// Uses the same base key as the eleven-column overload, so keysuffix is what keeps this
		// six-column template under a separate cache entry; a null suffix leaves the key
		// unchanged.
		String key = getDataTableName("exchangeinsert");
		if ( keysuffix != null ) {
			key = key+keysuffix;
		}
		SQLGeneratorInsertValuesStmt insertStmt =
			(SQLGeneratorInsertValuesStmt) getFromCache(key);
		if (insertStmt == null){
			insertStmt = new SQLGeneratorInsertValuesStmt();
			insertStmt.addColumn("dest_id", "long");
			insertStmt.addColumn("request_logaddr", "text");
			insertStmt.addColumn("request_arrtime", "long");
			insertStmt.addColumn("response_logaddr", "text");
			insertStmt.addColumn("response_arrtime", "long");
			insertStmt.addColumn("response_phase", "long");
			insertStmt.setTable(getDataTableName("AmbPt_exchange"));
			insertStmt.setCacheKey(key);
			insertStmt.setBatchSize((int) metadataInsertBatchSize);
		}
		insertStmt.setValue("dest_id", new Long(dest_id));
		insertStmt.setValue("request_logaddr", reqlogaddr);
		insertStmt.setValue("request_arrtime", new Long(requestArrivalTime));
		// A one-way exchange is recorded as already complete: the response address is the marker
		// "ow", the response time equals the request time, and the phase is the number for
		// "response".
		if (oneway){
			insertStmt.setValue("response_logaddr", "ow");
			insertStmt.setValue("response_arrtime", new Long(requestArrivalTime));
			insertStmt.setValue("response_phase", new Long(phase_to_int("response")));
		} else {
			// For a request still awaiting its response, the three response columns are set to
			// null; generateExchangeUpdate fills them later, matching on request address and
			// arrival time.
			insertStmt.setValue("response_logaddr", null);
			insertStmt.setValue("response_arrtime", null);
			insertStmt.setValue("response_phase", null);
		}
		// Same return contract as the other overload: the prepared statement object or a SQL
		// string.
		if (usePreparedQuery){
			insertStmt.prepareQuery(mDbmsType,executor);
			ret = insertStmt;
		} else {
			ret = insertStmt.toSQL(mDbmsType);
			releaseToCache(insertStmt);
		}
		return ret;
	}
	
	/**
	 * Inserts a message row through a prepared statement.
	 */
	public void insertMessage(String logaddr, String message, String nonSearch,
		long arrTime, long dest_id,
		SQLExecutor executor,
		int msgInsertBatchSize)
	{
		// The statement is prepared against the given executor but run through the mSQLExecutor
		// field, so the caller gets no result back.
		String key = getDataTableName("messageinsert");
		SQLGeneratorInsertValuesStmt insertStmt = (SQLGeneratorInsertValuesStmt) getFromCache(key);
		if (insertStmt == null){
			insertStmt = new SQLGeneratorInsertValuesStmt();
			insertStmt.addColumn("log_address", "text");
			insertStmt.addColumn("nonsargprops", "text");
			insertStmt.addColumn("time", "long");
			insertStmt.addColumn("message", "text");
			insertStmt.addColumn("dbtypeid", "long");
			insertStmt.addColumn("dest_id", "long");

			insertStmt.setTable(getDataTableName("AmbPt_messages"));
			insertStmt.setCacheKey(key);
			insertStmt.setBatchSize(msgInsertBatchSize);
		}
		insertStmt.setValue("dest_id", new Long(dest_id));
		insertStmt.setValue("log_address", logaddr);
		insertStmt.setValue("message", message);
		insertStmt.setValue("time", new Long(arrTime));
		insertStmt.setValue("nonsargprops", nonSearch);
		insertStmt.setValue("dbtypeid", new Long(1));
		
		// prepareQuery must come before execution so that the values set above are part of what
		// gets run.
		insertStmt.prepareQuery(mDbmsType,executor);
		mSQLExecutor.executeNonQuery(insertStmt);
	}

    /**
     * Reads the stored message body for one log address and arrival time; it returns null when no
     * row matches or when running the query throws.
     */
    public String fetchMessageFromDB(String logaddr, long time, SQLExecutor executor) {
        // The fixed key serves the base table; with a query fragment the fragment's table name
        // becomes the key, so every table has its own cached select.
        String key = "messageretrieve";
        TableSetFragment queryFragment = getQueryFragment();
        String dataTableName = queryFragment == null ? "AmbPt_messages" :
            queryFragment.getDataTableName("AmbPt_messages");

        if(queryFragment != null)
            key = dataTableName;

        SQLGeneratorSelectStmt stmt = (SQLGeneratorSelectStmt) getFromCache(key);
        if (stmt == null){
            ArrayList selectCols = new ArrayList();
            ArrayList fromEntries = new ArrayList();
            selectCols.add(new SQLGeneratorColumn("message", "m"));
            fromEntries.add(new SQLGeneratorFromEntry(dataTableName, "m"));
            // The predicate is log_address = ? AND time = ? on alias m; the Long(0) in the
            // template is only a placeholder, since the real values are bound as parameters 1 and
            // 2 below.
            SQLGeneratorExpr pred =
                SQLGeneratorUtils.genQual("m", "log_address", logaddr,
                "=", "log_address", false, useDelimitedIDs);
            pred =
                new SQLGeneratorOP(pred, "AND",
                SQLGeneratorUtils.genQual("m", "time", new Long(0),
                "=", "time", false, useDelimitedIDs));
            stmt =
                new SQLGeneratorSelectStmt(selectCols, fromEntries, pred, null,
                null, null);
            stmt.setCacheKey(key);
        }        
        // Parameters are bound on every call, cache hit or miss; the order, address then time,
        // follows the order of the predicate.
        stmt.prepareQuery(mDbmsType, executor);
        stmt.addParameterValue(1, logaddr);
	stmt.addParameterValue(2, new Long(time));
        PreparedQuery preparedQuery = stmt.getPreparedQuery();
        stmt.setValues(preparedQuery);

        QueryResult queryResult = null;
        try {
            // Only the first row is read, and column 1 is the single selected column, message.
            queryResult = preparedQuery.runQuery(0);

            if (queryResult.next()) {
                return queryResult.getString(1);
            } else
                return null;
        } catch (Exception ex) {
            // Any exception while running or reading the query is swallowed and reported as null,
            // the same result as a missing row.
            return null;
        } finally {
            // The finally block releases the query result, if one was obtained, and returns the
            // statement to the cache on every path, including the early returns.
            if(queryResult != null)
                executor.releaseQueryResult(queryResult);
            releaseToCache(stmt);
        }
    }

	/**
	 * Turns each PropertyDefImpl in the list into one SQL insert string for AmbPt_prop_defs, in
	 * list order; an empty list gives an empty result.
	 */
	public List generatePropertyDefInserts(List pdilist){
        List ret = new ArrayList();
		// The table name and cache key are fixed, not fragment-derived, so one template serves
		// every call.
		SQLGeneratorInsertValuesStmt insertStmt = (SQLGeneratorInsertValuesStmt) getFromCache("propertydefinsert");
		if (insertStmt == null){
			insertStmt = new SQLGeneratorInsertValuesStmt();
			insertStmt.addColumn("guid", "long");
			insertStmt.addColumn("destination_name", "text");
			insertStmt.addColumn("endpoint", "text");
			insertStmt.addColumn("operation", "text");
			insertStmt.addColumn("phase", "text");
			insertStmt.addColumn("recordtype", "text");
			insertStmt.addColumn("prop_type", "text");
			insertStmt.addColumn("name", "text");
			insertStmt.addColumn("prop_number", "long");
			insertStmt.addColumn("type_number", "long");
			insertStmt.addColumn("dbPK", "text");
			insertStmt.setTable("AmbPt_prop_defs");
			insertStmt.setCacheKey("propertydefinsert");
		}
		// Every element must be a PropertyDefImpl, or the cast throws a ClassCastException.
		Iterator it = pdilist.iterator();
		PropertyDefImpl pdi;
		while(it.hasNext()){
			pdi = (PropertyDefImpl)it.next();
			// Values are reset for each definition so that a column left unset for one row cannot
			// carry over from the row before.
			insertStmt.resetValues();
			insertStmt.setValue("guid", new Long(pdi.getKey()));
			insertStmt.setValue("destination_name", pdi.getDestination(null));
			insertStmt.setValue("recordtype", pdi.getRecordType());
			insertStmt.setValue("endpoint", pdi.getMsgEndpoint(null));
			insertStmt.setValue("operation", pdi.getMsgOperation(null));
			insertStmt.setValue("phase", pdi.getMsgPhase(null));
			insertStmt.setValue("prop_type", pdi.getStorageType());
			insertStmt.setValue("name", pdi.getName());
			insertStmt.setValue("prop_number", new Long(pdi.getMessagePropertyNumber()));
			insertStmt.setValue("type_number", new Long(pdi.getTypePropertyNumber()));
			// Each row gets a freshly generated UUID string as its dbPK, so inserting the same
			// definition twice gives two different keys.
			insertStmt.setValue("dbPK", new UUID().toString());
            // Only text SQL is produced here; there is no prepared path in this method.
            ret.add(insertStmt.toSQL(mDbmsType));
		}
        // The template goes back to the cache once, after all rows are rendered.
        releaseToCache(insertStmt);
		return ret;
	}

	
	/**
	 * Generate the insert statements for data properties.
	 *
	 * @param extractedProps The keyed collection of properties to generate an
	 * insert for
	 */

	List generateMessageInsertSQL(SQLExecutor executor,
			Map extractedProps,
			String destination,
			long dest_id,
			String recordtype,
			String ep,
			String op,
			String ph,
			String logaddr,
			long arrivalTime,
			long bundleTime,
			long wallTime,
			boolean usePreparedInsert,
            long metadataInsertBatchSize,
            boolean instanceTracing,
            boolean haveContent)
	{
        // These flags record whether any property went to the string table or to any other
        // property table, and they are passed on to the metadata insert.
        boolean haveStringProps = false;
        boolean haveNumericProps = false;
		// Copying the values into a HashSet removes duplicate property instances, so a property
		// present under two map keys is written once.
		Collection key_val = new HashSet(extractedProps.values());
		ArrayList ret = new  ArrayList();

		SQLGeneratorInsertValuesStmt insert = null;
		String table_name = null;

		PropertyInstance pi = null;
		PropertyDefImpl pd = null;

        // Clears the inherited mSymbolTable before any property of this message is processed.
        mSymbolTable.clear();
        if (key_val != null) {
            // Properties are grouped by fragment key, and each group becomes at most one row in a
            // property table.
            HashMap propsByFragid = sortByFragno(key_val);

            Iterator fragIt = propsByFragid.keySet().iterator();
            while (fragIt.hasNext()) {
                // insert is reset for each group, so the first qualifying property of a group
                // chooses the table and the cached statement; the later ones only add column pairs
                // to it.
                insert = null;
                String insertkey = null;
                String fragkey = (String) fragIt.next();
                List vals = (List) propsByFragid.get(fragkey);
                Iterator valIt = vals.iterator();
                while (valIt.hasNext()) {
                    pi = (PropertyInstance) valIt.next();
                    pd = (PropertyDefImpl) pi.getPropertyDef();
                    // Properties stored in the metadata table or the exchange table are skipped
                    // here; a group made only of such properties produces no row.
                    if (!pd.isPropertyInMetadataTable() && !pd.isPropertyInExchangeTable()) {
                        long propno = pd.getKey();
                        // The same constant 5 is passed to getFragmentId, getColumnId and
                        // createPropertyTableInsertStatement, so the fragment and column ids match
                        // the layout of the statement that is built.
                        int fragno = pd.getFragmentId(5);
                        int colno = pd.getColumnId(5);

                        DataValue dv = ((DataValue) pi.getValue());

                        dv.setConverter(mTypeConverter);

                        // The target table depends only on the property's Java type;
                        // AmbPt_string_properties counts as string, and any other table counts as
                        // numeric.
                        table_name = getPropertyTableName(null, pd.getType());

                        if("AmbPt_string_properties".equals(table_name))
                            haveStringProps = true;
                        else
                            haveNumericProps = true;

                        Object prop_value;
                        if (!usePreparedInsert) {
                            if (pd.getType() == String.class)
                                prop_value = dv.getValue();
                            else {
                                prop_value = dv.getDataValue();
                            }
                        }
                        else {
                            if (pd.getType() == String.class)
                                prop_value = dv.getValue();
                            else {
                                prop_value = dv.getDataValue();
                            }
                        }

                        //lookup the insert if this group fragment/message type


                        if (insert == null) {
                            // The cache key is the data-table name of the property table, so all
                            // messages writing to the same table reuse one template.
                            insertkey = getDataTableName(table_name);
                            insert = (SQLGeneratorInsertValuesStmt) getFromCache(
                                insertkey);
                            if (insert == null) {
                                insert = createPropertyTableInsertStatement(
                                    getDataTableName(table_name), 5,
                                    metadataInsertBatchSize);
                                insert.setCacheKey(insertkey);
                            }
                            // The address, fragment and destination are set once per row, taken
                            // from the first qualifying property of the group.
                            insert.setValue("log_address", logaddr);
                            insert.setValue("fragment_id", new Long(fragno));
                            insert.setValue("dest_id", new Long(dest_id));
                        }
                        // Each property fills its own column pair; for example, properties with
                        // column ids 0 and 2 in one group set propno0/val0 and propno2/val2 of the
                        // same row.
                        insert.setValue("propno" + colno, new Long(propno));
                        insert.setValue("val" + colno, prop_value);
                    }
                }
                // The arrival time is set once, only for groups that produced a row.
                if (insert != null) {
                    insert.setValue("time", new Long(arrivalTime));

                    // On the prepared path the row is prepared and its values bound; unless the
                    // statement runs directly, executeBatchIfNeeded(false) decides whether the
                    // batch is sent now.
                    if (usePreparedInsert) {
                        try {
                            insert.prepareQuery(mDbmsType, executor);

                            PreparedQuery preparedQuery = insert.getPreparedQuery();

                            insert.setValues(preparedQuery);

                            if (!insert.isDirectExec())
                                insert.executeBatchIfNeeded(false);
                        } catch (RuntimeException ex) {
                            // On a runtime failure the prepared query is dropped before the
                            // exception is rethrown.
                            if (insert.hasPreparedQuery())
                                insert.unprepareQuery();
                            fragIt = null;
                            throw ex;
                        } finally {
                            // Autocommit and release of the statement happen whether or not the
                            // prepare or batch step throws.
                            executor.autocommit();
                            releaseToCache(insert);
                        }
                    } else {
                        // In text mode each group adds one SQL string to the result, in the order
                        // the grouped fragment keys are iterated.
                        ret.add(insert.toSQL(mDbmsType));
                        releaseToCache(insert);
                    }
                }
                insert = null;
                insertkey = null;
            }
        }
		// The metadata insert is always appended last, after all property rows, and it receives
		// the string and numeric flags computed above.
		ret.add(generateMessageMetadataInsert(dest_id,destination,
			recordtype,ep,op,ph,
			arrivalTime,bundleTime,wallTime,logaddr,
			usePreparedInsert,
			executor,
            metadataInsertBatchSize,
            instanceTracing,
            haveContent,
            haveStringProps,
            haveNumericProps,
            extractedProps));
		// The list holds property-row SQL strings only in text mode, followed by whatever
		// generateMessageMetadataInsert returns.
		return ret;
	}

    /**
     * Builds a fingerprint row from the named properties in key_value; it returns SQL text or the
     * prepared statement, but only when both an interactionId and an out fingerprint have
     * non-empty values, otherwise null.
     */
    public Object generateFingerprintInsert(Collection key_value, long arrTime,
        LogEntryId entry, boolean usePreparedInsert,
        SQLExecutor executor) {
        Object sql = null;

        // The table name doubles as the cache key, so each data table has its own fingerprint
        // template.
        String table_name = getDataTableName("AmbPt_fingerprint");
        String cacheKey = table_name;


        SQLGeneratorInsertValuesStmt insertStmt =
            (SQLGeneratorInsertValuesStmt) getFromCache(cacheKey);

        if (insertStmt == null) {
            insertStmt = new SQLGeneratorInsertValuesStmt();
            insertStmt.setCacheKey(cacheKey);
            insertStmt.setTable(table_name);
            // The batch size is fixed at 50, unlike the exchange and message inserts, which take
            // theirs from the caller.
            insertStmt.setBatchSize(50);
            insertStmt.addColumn("dbPK", "text");
            insertStmt.addColumn("out_fp", "text");
            insertStmt.addColumn("request_time", "long");
            insertStmt.addColumn("entry_time", "long");
            insertStmt.addColumn("interactionId", "text");
            insertStmt.addColumn("service", "text");
            insertStmt.addColumn("serviceId", "text");
            insertStmt.addColumn("endpoint", "text");
            insertStmt.addColumn("operation", "text");
            insertStmt.addColumn("callerService", "text");
            insertStmt.addColumn("callerServiceId", "text");
            insertStmt.addColumn("callerEndpoint", "text");
            insertStmt.addColumn("callerOperation", "text");
            insertStmt.setUseDirectPath(mUseDirectPath);
        }

        // Each call adds a freshly generated UUID string as the row's primary key.
        insertStmt.addValue("dbPK", (new UUID()).toString(), "text");

        insertStmt.setValue("request_time",new Long(arrTime));
        insertStmt.setValue("entry_time", new Long(entry.getLogTime()));


        boolean haveIn = false;
        boolean haveOut = false;
        // Only PropertyInstance items are read, matched by exact property name; unknown names and
        // items of other types are ignored.
        Iterator it = key_value.iterator();
        while(it.hasNext()) {
            Object curItem = it.next();
            if(curItem instanceof PropertyInstance) {
                PropertyInstance tmp = (PropertyInstance)curItem;
                if (tmp.getPropertyDef().getName().equals("interactionId")) {
                    String val = tmp.getValue().getValue();
                    // An empty interactionId or out fingerprint is still written to its column but
                    // does not count toward the two required values.
                    if (val.length() > 0)
                        haveIn = true;
                    insertStmt.setValue("interactionId", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("ap:outFingerprint")) {
                    String val = tmp.getValue().getValue();
                    if (val.length() > 0)
                        haveOut = true;

                    insertStmt.setValue("out_fp", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("service")) {
                    insertStmt.setValue("service", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("serviceId")) {
                    insertStmt.setValue("serviceId", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("endpoint")) {
                    insertStmt.setValue("endpoint", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("operation")) {
                    insertStmt.setValue("operation", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("callerService")) {
                    insertStmt.setValue("callerService", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("callerServiceId")) {
                    insertStmt.setValue("callerServiceId", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("callerEndpoint")) {
                    insertStmt.setValue("callerEndpoint", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("callerOperation")) {
                    insertStmt.setValue("callerOperation", tmp.getValue().getValue());
                }
            }
        }
        // The statement is prepared or rendered before the completeness check, so the result is
        // built even when it is then discarded.
        if (usePreparedInsert) {
            insertStmt.prepareQuery(mDbmsType, executor);
            sql = insertStmt;
        }
        else {
            sql = insertStmt.toSQL(mDbmsType);
            releaseToCache(insertStmt);
        }

        // Both values must be present; for example, a message that has an interactionId but an
        // empty ap:outFingerprint falls through and returns null.
        if (haveIn && haveOut)
            return sql;
        // When the row is incomplete the statement is released to the cache and nothing is
        // returned to the caller.
        releaseToCache(insertStmt);
        return null;
    }

}
