package com.raldevik.msglogdb;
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
import com.raldevik.datastore.msglog.SQLGeneratorPred;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.datastore.types.query.impl.ORCriterion;
import com.raldevik.msglog.LogDestUtil;
import com.raldevik.msglog.ParsedLogAddress;
import com.raldevik.util.StackTrace;
import com.raldevik.util.logging.LogEntry;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.logging.SequentialLogBundleReader;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogRuntime {

	TableSetFragment mCurrentTable = null;

	private boolean mIsTest;
	private String mTestDestName;

	private static Logger sLogger = APLogManager.getLogger(MessageLogRuntime.class.getName());

	MsgLogSQLGenerator mSQLGenerator = null;
	
	private SQLExecutor mSQLExecutor;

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
            // A dest id of zero or less means the name could not be resolved. The address is then
            // rejected rather than looked up.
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
        if( (lbr != null) && useBundle)
        {
        	// FIXME need to check if this logid should be in this dest's file
        	lookupLogaddr = LogDestUtil.LogaddrGetLogId(lookupLogaddr);
        	// The bundle is keyed by log id alone, so the dest-id part is stripped before the
        	// lookup.
        	le = lbr.getLogEntry(lookupLogaddr);
        }
        byte[] data = null;

        if(le != null)
    	{
    		// An IOException from the bundle is logged and treated as a miss, so the database is
    		// tried next.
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
        	// Payload bytes are decoded with the platform default charset, so the result depends
        	// on the JVM's encoding setting.
        	return new String(data);
        }else{
        	if(sLogger.isLoggable(java.util.logging.Level.FINEST))
        	{
        		sLogger.fine("message " + logaddr + " retrieved from database");
        	}
            // The original address is passed on because fetchMessageFromDB repeats the name-to-id
            // conversion itself. This path is taken when no reader is given, useBundle is false,
            // the bundle has no entry, or reading the entry failed.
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

        // Without a current table fragment the generator runs a single lookup with no table
        // selection.
        if(mCurrentTable == null)
        {
            return mSQLGenerator.fetchMessageFromDB(lookupLogaddr, time, mSQLExecutor);
        }
        /*
         *  get the dest_id, by parsing the lookupLogAddr (we know we are using the destid:uid format)
         */
        int sep = lookupLogaddr.indexOf(':');
        // The dest id is the text before the first ':', e.g. "12:abc" gives 12. This relies on the
        // conversion above, which guarantees the dest-id form.
        long dest_id = Long.parseLong(lookupLogaddr.substring(0,sep));
        // Only tables whose time range covers a window of one millisecond either side of the
        // message time are searched.
        List tables = TableSetFragment.getTablesMatchingTimeRangeSingleAgent(this,
                                                                       dest_id,
                                                                       time - 1,
                                                                       time + 1);
        Iterator i = tables.iterator();
        while(i.hasNext())
        {
            TableSetFragment tableToCheck = (TableSetFragment) i.next();
            // The shared fragment is re-pointed at each candidate table in turn, and after the
            // loop it stays on the last one set. The first non-null payload wins, and null is
            // returned when no table has it.
            mCurrentTable.setQueryFragment(tableToCheck);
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

	private boolean mTestBadDB = false;

	private boolean useDelimitedIDs;

	/**
	 * Mutable long holder, so a value can be changed in place by code it is passed to.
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

	public void cleanSummary(String dest,
	                          String rt,
	                          String name, long begin, long end) {
		// Keeps rows after end; only rows older than begin are deleted.
		cleanSummary(dest, rt, name, begin, end,false);

	}

	public void removeAllSummaryData(String destName) {
		// With begin and end both 0 the time test becomes time < 0 OR time > 0, and the "*"
		// arguments drop the recordtype and name filters.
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
            // With removeDataAfterEnd set, rows newer than end are deleted as well as rows older
            // than begin.
            timequal = new SQLGeneratorOP(timequal, "OR",
                SQLGeneratorUtils.genQual(null,
                        "time",
                        new Long(end),
                        ">",
                        "time", useDelimitedIDs));
        }
		timequal.setFlat(false);
		ArrayList where = new ArrayList();
		// "ANY" removes the destination filter, so rows for every destination match.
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
		// Every qualifier collected above is ANDed, so the time test always applies and each
		// non-wildcard field narrows it.
		SQLGeneratorExpr whereexpr = SQLGeneratorUtils.exprListToOpExpr(
		                                                                 where,
		                                                                 "AND",
		                                                                 true);

		SQLGeneratorDeleteStmt d = new SQLGeneratorDeleteStmt(summary,
		                                                       whereexpr);

		String sql = d.toSQL(mSQLGenerator.getDbmsType());

		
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
		PropertyManager pm = getProperties(destStr);
		if (getProperties(destStr) != null) {
			pm.loadPropertyNumbers(this);
			List props = pm.findPropertyDefintions(new PropertyName(destStr, "*", null));
			long end = time;
			Iterator i = props.iterator();
			while (i.hasNext()) {
				PropertyDefImpl pi = (PropertyDefImpl) i.next();
				// Only aggregate definitions have summaries to clean.
				if (!pi.isAggregate())
					continue;
				// Summaries older than the retention window are removed, e.g. time 10,000 and
				// retention 3,000 delete rows before 7,000. Passing end has no effect here because
				// this overload keeps later rows.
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
		// A single "ANY" entry leaves the query unfiltered and so gives the minimum over all
		// destinations. A single name uses equality, and any other list size, empty included, uses
		// an IN list.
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
		// The result set is always released, even if reading the value throws.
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
		// If start is more than interval past oldestInDB, it is pulled back. E.g. start 10,000,
		// oldest 2,000 and interval 5,000 give 7,000. Otherwise start is returned unchanged.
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
		String destination_name = getDestinationFromDestId(dest_id);
		// With no name for the id nothing is deleted, not even the bundle info.
		if (destination_name == null) {
			sLogger.fine("could not find destination name for destination id " +
			          dest_id + " cleanup of propdefs and bundleinfo skipped");
			return;
		}
		List ret = (List) getDestinationMapping(
		                                         destination_name,
		                                         null, true,
		                                         "");

		// A null mapping list counts as the last mapping.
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
			// All deletes go to the executor in one call. Any failure is rethrown as a
			// RuntimeException carrying only the message text.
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
		// In test mode the id 200000 resolves to the configured test destination name without a
		// mapping lookup.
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


	/**
	 * Builds "time before begin" for one destination, or for all when Dest is "ANY". A null or
	 * blank Dest yields null. The predicate tests only begin; end appears only in the log message.
	 */
	public SQLGeneratorExpr generateCleanPredicate(String Dest,
	                                                String timeColumnName, long begin,
	                                                long end) {
		if ((Dest == null) || (Dest.trim().length() == 0)) {
			return null;
		}

		// Logs only when this logger's own level is exactly FINER; an inherited level leaves
		// getLevel() null.
		if(sLogger.getLevel() ==Level.FINER)
        {
		sLogger.info("starting to clean " +
		             " database for dest " + Dest + " of all message records "  +
				     "before " + new Date(begin)+ " and after "+ new Date(end));
        }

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
	 * Every accepted phase maps to "message". The named phases match case-insensitively, "*" must
	 * match exactly, and anything else, null included, throws.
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
	 * Strings already in destination form and "*" pass through. Other endpoints become
	 * "{namespace}name".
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
	 * AND/OR trees are searched left side first, and the first data property found decides the
	 * result. Null means no leaf carries a data property.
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

	public LogEntryId findIdBeforeArrivalTime(String dest, long timestamp)
	{
		// Returns the local id from the log_address of the first row after ordering by arrival
		// time, among rows for dest older than timestamp. Null means no such row.
		SQLGeneratorColumn logaddr = new SQLGeneratorColumn("log_address", "m");
		SQLGeneratorColumn arrtime = new SQLGeneratorColumn("time", "m",null,1001);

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
	 * Update first and insert only when no row matched, so at most one row exists per agent and
	 * destination. A count above one is treated as corrupt state and throws. latestbundleid must
	 * be non-null because its toString() is stored.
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
		// Zero updated rows means this agent and destination pair is new, so it is inserted with
		// the same values.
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
	 * Deletes only the row matching both destination and agent.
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
	 * Checked exception for lease and lock acquisition failures.
	 */
	public static class LockException extends Exception
	{

		public LockException()
		{
			super();
		}

		public LockException(Throwable cause) 
		{
			super(cause);
		}
		
		public LockException(String message)
		{
			super(message);
		}
		
		public LockException(String message, Throwable cause)
		{
			super(message, cause);
		}
		
	}
	
	/**
	 * Caps acquisition at 30 attempts, waiting waitBetweenAcquireAttempts between them, and
	 * delegates to the overload that takes the count.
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
	
}
