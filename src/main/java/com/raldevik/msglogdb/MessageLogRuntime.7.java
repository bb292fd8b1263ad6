package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.cdo.EnumMsgEvent;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.query.PreparedQuery;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.types.msglog.IPropertyInstance;
import com.raldevik.datastore.types.msglog.impl.LogRecordDescriptor;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.StackTrace;
import com.raldevik.util.StringUtil;
import com.raldevik.util.TypedList;
import com.raldevik.util.tracelogging.APLogManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogRuntime {
	static public class LockException extends Exception {
		public LockException() {
			super();
		}
		public LockException(Throwable t) {
			super(t);
		}
		public LockException(String message){
			super(message);
		}
		public LockException(String message, Throwable t){
			super(message, t);
		}
	}
	
	private String UPGRADE_LOCK_VALUE = "upgradelock";
	private String DB_VERSION_VALUE = "dbversion";
	TableSetFragment mCurrentTable = null;

	/**
	 * Tells which property tables hold values for the fetched messages. A false flag skips that
	 * table's query.
	 */
	public class ProcessMetadataResult {
		boolean mHaveNumericProps;
		boolean mHaveStringProps;
	}
    
	public String AUDI_LEASE_TABLE_EXISTS_VALUE = "audileasetable";
	
	private static Logger sLogger = APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime");
	/**
	 * implementation of logaddr (primary key for every table except for message id table).
	 */
	private int mLogAddr;
	/**
	 * limits SQL code to a specific DBMS
	 */
	MsgLogSQLGenerator mSQLGenerator = null;
	/**
	 * Runs SQL on this DBMS
	 */
	private SQLExecutor mSQLExecutor;
	
	/**
	 * The key is keyBase + prefix + numlogaddrs. For example, "T1", "string" and 3 give
	 * "T1string3", so statements for different tables, table sets or logaddr counts never share an
	 * entry.
	 */
	private String getPropCacheKey(String prefix, int numlogaddrs, String keyBase) {
		String ret = null;
		ret = prefix + numlogaddrs;
		ret = keyBase + ret;
		return ret;
	}

	public void processExchange(QueryResult qr, PropertyManager pm, Map logaddrmap) {
		if (qr == null)
			return;
		while (qr.next()) {
			String logaddr = qr.getString(1);
			String faultActor = qr.getString(2);
			String faultCode = qr.getString(3);
			String faultDetail = qr.getString(4);
			String faultString = qr.getString(5);
			long responseTime = qr.getLong(6);
			// wasNull refers to the column read last, so it has to come straight after getLong(6).
			// A NULL response time then adds no property.
			boolean responseTimeNull = qr.wasNull();

			TypedList props = new TypedList(IPropertyInstance.class);
			TypedList reqProps = new TypedList(IPropertyInstance.class);
			
			// Null or empty fault fields add no property.
			if (!StringUtil.isEmpty(faultActor))
				props.add(
					new PropertyInstance(BuiltInProperty.FAULTACTOR1, 
					new DataValue(faultActor)));
			if (!StringUtil.isEmpty(faultCode))
				props.add(
					new PropertyInstance(BuiltInProperty.FAULTCODE1, 
							new DataValue(faultCode)));
			if (!StringUtil.isEmpty(faultDetail))
				props.add(
						new PropertyInstance(BuiltInProperty.FAULTDETAIL1, 
							new DataValue(faultDetail)));				
			if (!StringUtil.isEmpty(faultString))
				props.add(
						new PropertyInstance(BuiltInProperty.FAULTSTRING1, 
							new DataValue(faultString)));
				
			if (!responseTimeNull) {
				PropertyInstance pii = new PropertyInstance(BuiltInProperty.RESPONSE_TIME1, 
						new DataValue(responseTime));
				props.add(pii);
			}
			LogRecordDescriptorImpl lrd = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
			if (lrd != null) {
				// Exchange rows must carry the request logaddr. Their values become response
				// properties of that descriptor, and logaddrs missing from the map are ignored.
				if (logaddr.equals(lrd.getRequestLogaddr())) {
					lrd.addResponseProperties(props);
					lrd.addRequestProperties(reqProps);
				} 
				else 
				{
					throw new RuntimeException("expected retrieved log address to be a request logadress");
				}
			}
		}
	}
	/**
	 * This is the highest level function called within the database runtime used to get
	 * properties from the database.  
	 * 
	 * 1. load property numbers
	 * 2. compute which tables we need to search (if we're using partitions)
	 * 3. run the metadata query and, depending on its result, the string, numeric
	 *    and exchange property queries over those tables
	 * 4. add the non-searchable properties
	 * 5. remove messages that did not get their properties
	 * @param destName the name of the destination (folder that stores the messages)
	 * @param logaddrmap a map of logaddr => LogRecordDescriptor containing all of the
	 * logaddrs found through the primary key search.
	 * @param logaddrlist a list of logaddrs found through the primary key search
	 * @param mdlist a reference to the metadata LogRecordDescriptor list that contains all
	 * of the LogRecordDescriptors found through the primary key search.  LogRecordDescriptors
	 * that did not get their properties are removed from the list
	 * @param minTimestamp the start time from the query
	 * @param maxTimestamp the end time from the query
	 * @param prepared if true attempts to create a prepared statement for each query made
	 * @param timeValues the times to slice the search over when searching the source table
	 * @param includeExchangeFetch if true also fetches the exchange properties
	 */
	public void fetchProperties(String destName, Map logaddrmap, List logaddrlist,
		List mdlist, long minTimestamp, long maxTimestamp, boolean prepared, List timeValues,
		boolean includeExchangeFetch)
	{
		// more than two logaddrs are always queried unprepared
		if (logaddrlist.size() > 2)
			prepared = false;
		String cacheKey = null;
		List activeTables = null;
		requirePropertyNumbersLoaded();
		if (logaddrlist != null && logaddrlist.size() > 0) {
			if (mCurrentTable != null) {
				// The time range picks the tables only when both bounds are positive. Otherwise
				// every non-expired table is searched.
				if (minTimestamp > 0 && maxTimestamp > 0)
					activeTables = getQueryTables(destName, minTimestamp, maxTimestamp, true);
				else
					activeTables = TableSetFragment.getNonExpiredTables(this, destName);
				// No table covers the time range, so the caller gets an empty list.
				if (activeTables.size() == 0)
				{
					mdlist.clear();
					return;
				}
				activeTables = TableSetFragment.filterFragmentsByTimeList(activeTables, timeValues, true);
				if (prepared) {
					// The key is built from the active table set, so a prepared statement is only
					// reused for the same tables.
					cacheKey = "";
					cacheKey = getTableSetCacheKey(cacheKey, activeTables);
				}
			} // if partitions
			ProcessMetadataResult result = runPropertyTableQuery(logaddrmap, destName, "AmbPt_log_metadata", activeTables,
					logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared, cacheKey, "metadata");
			// A null result means no metadata query could be built. No further queries run, and
			// mdlist is left unchanged.
			if (result == null)
				return;
			// the metadata tells which property tables hold values for these messages
			if (result.mHaveStringProps)
				 runPropertyTableQuery(logaddrmap, destName, "AmbPt_string_properties", activeTables,
						logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared, cacheKey, "string");
			if (result.mHaveNumericProps)
				runPropertyTableQuery(logaddrmap, destName, "AmbPt_numeric_properties", activeTables, logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared, cacheKey, "numeric");

			if (includeExchangeFetch)

				runPropertyTableQuery(logaddrmap, destName, "AmbPt_exchange", activeTables, logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared, cacheKey, "exchange");
			
			addNonSearchableMessageProperties(logaddrmap, logaddrlist, minTimestamp, maxTimestamp, activeTables, timeValues);
			// This must run after all property queries, since it judges each descriptor by the
			// properties those queries attached.
			removeMessagesWithExpiredProperties(mdlist);
		}
	}
	
	private ProcessMetadataResult runPropertyTableQuery(Map logaddrmap, String destName, 
			String tableName, List activeTables, List logaddrlist,  long minTimestamp, 
			long maxTimestamp, List timeValues, boolean prepared, String basecacheKey, String cacheKeyPrefix) {
		boolean isMetadataTableQuery = tableName.equals("AmbPt_log_metadata");
		boolean isExchangeTableQuery = tableName.equals("AmbPt_exchange");
		PropertyManager pm = getProperties(destName);
		String cachekey = null;
		SQLGeneratorSelectStmt select = null;
		int numlogaddrs = logaddrlist.size();
		if (prepared) {
			cachekey = getPropCacheKey(cacheKeyPrefix, numlogaddrs, basecacheKey);
			select = (SQLGeneratorSelectStmt) mSQLGenerator.getFromCache(cachekey);
		}
		if (select == null) {
			if (this.mCurrentTable== null) {
				if (isMetadataTableQuery)
					select = mSQLGenerator.generateFetchMetadataPropertiesQuery(
							logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared);
				else if (isExchangeTableQuery)
					select = mSQLGenerator.generateFetchExchangePropertiesQuery(logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared); 
				else
					select = mSQLGenerator.generateFetchPropertiesQuery(tableName, "t",
						logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared);
			}
			else {
				for (Iterator i = activeTables.iterator(); i.hasNext(); ) {
					// For each fragment the generator is reset, and the fragment is set on
					// mCurrentTable before generating. The per-fragment selects are joined with
					// UNION ALL.
					mSQLGenerator.reset();
					mSQLGenerator.setProperties(getProperties(destName));
				    TableSetFragment  tstd = (TableSetFragment) i.next();
				    this.mCurrentTable.setQueryFragment(tstd);
				    SQLGeneratorSelectStmt s = null;
					if (isMetadataTableQuery)
						s = mSQLGenerator.generateFetchMetadataPropertiesQuery(
							logaddrlist, minTimestamp, maxTimestamp, timeValues, prepared);
					else if (isExchangeTableQuery)
						s = mSQLGenerator.generateFetchExchangePropertiesQuery(logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared); 
					else
					s = mSQLGenerator.generateFetchPropertiesQuery(tableName, "t",
							logaddrlist,  minTimestamp, maxTimestamp, timeValues, prepared);
					// Fragments that yield no statement are skipped. If every fragment does,
					// select stays null and the method returns null.
					if (s == null)
						continue;
					if (select != null) // add union all on to select
						select.addUnionAllQuery(s);
					else
						select = s;
				}
			}
			if (select != null && cachekey != null)
				select.setCacheKey(cachekey);
		}
		if (select == null)
			return null;
		QueryResult qr = null;
		ProcessMetadataResult mr = null;
		try {
			qr = runPropertySelect(logaddrlist,  minTimestamp, maxTimestamp, prepared, select); 
			if (isMetadataTableQuery) {
				mr = processMetadata(qr, pm, logaddrmap);
				return mr;
			}
			else if (isExchangeTableQuery) {
				processExchange(qr, pm, logaddrmap);
				return null;
			}
			else
				processPropertyResults(destName, logaddrmap, pm, qr);
			return null;
		} finally {
			// The result is always released, and a prepared statement is always returned to the
			// cache, even when processing throws.
			if (qr!= null)
				mSQLExecutor.releaseQueryResult(qr);
			if (prepared && select != null)
				mSQLExecutor.getStatementCache().release(select);
		}
	}
	
	private void processPropertyResults(String destination, Map logaddrmap, PropertyManager pm, QueryResult qr) {
		if (qr == null)
			return;
		TypedList props = null;
		int numrows = 0;
		while(qr.next()) {
			if (props == null)
				props = new TypedList(IPropertyInstance.class);
			else 
				props.clear();
			numrows ++;
			String logaddr = qr.getString(1);
			LogRecordDescriptorImpl lrd = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
			
			/* each row holds up to five property number / value column pairs
			 */
			for (int idx = 2; idx <= 11; idx += 2) {
				// Column 1 holds the logaddr, and columns 2 to 11 hold five number/value pairs:
				// 2/3, 4/5, 6/7, 8/9 and 10/11. A NULL number marks an unused slot, and an unknown
				// property number is skipped.
				long propno = qr.getLong(idx);
				if (!qr.wasNull()) {
					PropertyDefImpl pi = pm.getPropertyByKey(propno, destination);
					if (pi != null) {
						DataValue propval = null;
						try {
							propval = getPropertyValue(pi, qr, idx + 1);
						}
						catch (Exception e) {
							// A value that cannot be read becomes an error text instead of
							// aborting the whole fetch.
							propval = new DataValue(Package.messages.getFormatted("error-getting-property-value", new Object[] {e.getLocalizedMessage()}));
						}
						if (propval != null) {
							props.add(new PropertyInstanceImpl(pi, propval, pi.getIsSensitive()));
						}
					}
				}
			}
			// Rows for the request logaddr fill the request properties, and all other rows fill
			// the response properties.
			if (logaddr.equals(lrd.getRequestLogaddr())) 
				lrd.addRequestProperties(props);
			else
				lrd.addResponseProperties(props);
		}
	}
	
	private QueryResult runPropertySelect(List logaddrlist, long minTimestamp,
			long maxTimestamp, boolean prepared,
			SQLGeneratorSelectStmt s) {
		QueryResult qr = null;
		if (s == null)
			return qr;
		if (!prepared) {
			String stmt = s.toSQL(mSQLGenerator.getDbmsType(), false);
			// The SQL text is written only when FINEST is enabled.
			if (sLogger.isLoggable(Level.FINEST)) {
				sLogger.info("running property fetch query " + stmt);
			}
			qr = mSQLExecutor.runSelect(stmt);
		}
		else {
			// The prepared path binds the time bounds and the logaddrs before running.
			s.prepareQuery(this.mSQLGenerator.getDbmsType(), this.mSQLExecutor);
			mSQLGenerator.bindFetchPropertiesStatement(s, minTimestamp, maxTimestamp, logaddrlist);
			PreparedQuery pq = s.getPreparedQuery();
			s.setValues(pq);
			qr = pq.runQuery(0);
		}
		return qr;
	}

	private void  removeMessagesWithExpiredProperties(List mdlist) {
		if (mdlist == null)
			return;
		int numRemoved = 0;
		for (Iterator iter = mdlist.iterator(); iter.hasNext(); ) {
			LogRecordDescriptor lrd = (LogRecordDescriptor) iter.next();
			boolean needToRemove = true;
			// A message is kept when it has both request and response properties, or request
			// properties and a response timestamp of 0. Every other message is removed.
			if (lrd.getRequestProperties() !=null && lrd.getResponseProperties() != null)
				needToRemove = false;
			else if (lrd.getRequestProperties() != null && lrd.getResponseTimestamp() == 0)
				needToRemove = false;
			if (needToRemove) {
				iter.remove();
				numRemoved++;
			}
		}
		if (numRemoved > 0) {
			sLogger.info("removed " + numRemoved + "because we didn't get properties in a fetch");
		}
	}

	private void addNonSearchableMessageProperties(Map logaddrmap, List logaddrlist, long minTimestamp, long maxTimestamp, List activeTables, List timeValues) {
		String sql = null;
		if (activeTables == null || activeTables.size() == 0) {
		    SQLGeneratorSelectStmt current =
			mSQLGenerator.generateNonSearchablePropertyQuery(logaddrlist, minTimestamp, maxTimestamp, timeValues);
		    sql = current.toSQL(getDBMSType(), false);
		}
		else {
			SQLGeneratorSelectStmt select = null;
			for (Iterator i = activeTables.iterator(); i.hasNext(); ) {
				TableSetFragment  tstd = (TableSetFragment) i.next();
				this.getCurrentTable().setQueryFragment(tstd);
			    SQLGeneratorSelectStmt current =
				mSQLGenerator.generateNonSearchablePropertyQuery(logaddrlist, minTimestamp, maxTimestamp, timeValues);
				if (select == null)
					select = current;
				else
					select.addUnionAllQuery(current);
			}
			sql = select.toSQL(this.getDBMSType(), false);
		}
		QueryResult qr = null;
		try {
			qr = mSQLExecutor.runSelect(sql);
			while (qr.next()) {
				String logaddr = qr.getString(1);
				String doc = qr.getString(2);
				// Rows without a document add nothing.
				if (doc == null)
					continue;
				TypedList props = null;
				LogRecordDescriptorImpl lr = null;
				lr = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
				boolean isRequest = logaddr.equals(lr.getRequestLogaddr());
				// The phase comes from properties already loaded, so this must run after the
				// metadata fetch.
				String phase = lr.findPropertyValue(isRequest ? EnumMsgEvent.REQUEST.toString() : EnumMsgEvent.RESPONSE.toString(),
						EnumInternalPropertyKind.PHASE.toString());
				try {
				props = mSQLGenerator.convertNonSearchablePropertyDocumentToPropList(doc, 
						lr.getDestination(), lr.getRecordType(), lr.getEndpoint(), lr.getOperation(), phase);
				} catch (Throwable t) { // don't let problems with parsing the message blow up
					sLogger.info(StackTrace.getStackTrace(t));
				}
				if (props == null || lr == null)
					continue;
				if (logaddr.equals(lr.getRequestLogaddr()))
		    		lr.addRequestProperties(props);
				else
					lr.addResponseProperties(props);
			}
		}
		finally{
			mSQLExecutor.releaseQueryResult(qr);
		}
	}

	/**
	 * returns the index of the last decimal point.  Uses both '.'
	 * and ',' since either may be used as the decimal separator.  Used
	 * for squashing 234561.0000 in property values into 234561
	 */
	private int findDP(String s) {
		// "1.234,50" gives 5, "234561.0000" gives 6, and a string with no separator gives -1.
		int usdp = s.lastIndexOf('.');
		int eudp = s.lastIndexOf(',');
		return usdp > eudp ? usdp : eudp;
	}
	
	/**
	 * pi the property definition
	 * qr the query result containing the retrieved data
	 * i index of the property instance value
	 */
	private DataValue getPropertyValue(PropertyDefImpl pi, QueryResult qr, int i) {
		DataValue propval = null;
		String s = qr.getString(i);
		if (qr.wasNull() || StringUtil.isEmpty(s))
			return propval;
		if (pi.isNumericProperty()) {
			int dp = findDP(s);
			// Without a separator, the value is read through the typed getter.
			if (dp == -1)
				return approximateValue(pi, qr, i);
			char dpchar = s.charAt(dp);
			if (pi.getType() == Integer.class || pi.getType() == Long.class) {
				if (dp == -1)
					return new DataValue(Long.parseLong(s));
				// For integer types the fraction is dropped, so "42.000" gives 42.
				return new DataValue(Long.parseLong(s.substring(0, dp)));
			}
			int len = s.length();
			int lastddidx = len -1;
			if (dp >= 0) {
				// Trailing zeros and the separator are trimmed, but never past the separator, so
				// "234561.0000" gives "234561", "1.2500" gives "1.25" and "100.00" gives "100",
				// not "1".
				while (lastddidx >= dp && (s.charAt(lastddidx) == '0' || s.charAt(lastddidx) == dpchar)) 
					lastddidx--;
			}
			return new DataValue(s.substring(0, lastddidx + 1));
		}
		return new DataValue(s);
	}
	
	private DataValue approximateValue(PropertyDefImpl pi, QueryResult qr,
			int i) {
		Object ret = null;
		// Types other than Long, Integer, Double or Float produce a DataValue holding null.
		if (pi.getType() == Long.class)
			ret = new Long(qr.getLong(i));
		else if (pi.getType() == Integer.class)
			ret = new Integer(qr.getInt(i));
		else if (pi.getType() == Double.class || pi.getType() == Float.class)
			ret = new Double(qr.getDouble(i));
		return new DataValue(ret);
	}
	
	private void setProperties(Map logaddrmap, String logaddr,
			TypedList props, String lastDest, String lastRecordType,
			String lastEndpoint, String lastOperation, String lastPhase) 
	{
		LogRecordDescriptorImpl md = null;
		md = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
		md.setDestination(lastDest);
		md.setRecordType(lastRecordType);
		md.setEndpoint(lastEndpoint);
		md.setOperation(lastOperation);
		md.setPhase(lastPhase);
		boolean isRequest;
		// The logaddr must match the request or response logaddr, otherwise a RuntimeException is
		// thrown. The descriptor fields have already been set by then.
		if (md.getRequestLogaddr().equals(logaddr))
			isRequest = true;
		else  if (md.getResponseLogaddr().equals(logaddr))
			isRequest = false;
		else
			throw new RuntimeException("error");
		if (isRequest) 
			md.addRequestProperties(props);
		else
			md.addResponseProperties(props);
	}

	void setLogaddr(int i) {
		mLogAddr = i;
		
	}

	int getLogaddr() {
		return mLogAddr;
	}
	
	public void createDBMS() {
		if (databaseExists()) {
			// An existing database may only lack the lease table. It is created once and flagged
			// in the metadata so later starts return early.
			if (audiLeaseTableExists())
				return;
			try{
				mSQLGenerator.createLeaseTable();
				insertMetadataValue(AUDI_LEASE_TABLE_EXISTS_VALUE, 1);
			} finally {
				commit();
			}
			return;
		}
		List create_tables = mSQLGenerator.getCreateAllTablesDDL();
		if (create_tables.size() > 0) {
			// execute the first create statement by itself; if it fails, wait for
			// another agent to finish creating the database before creating the rest
			List tmp = new ArrayList();
			Object first = create_tables.remove(0);
			tmp.add(first);
			try {
				mSQLExecutor.executeDDL(tmp, false);
			} catch (DataStoreException e) {
				// Failure of the first statement is taken to mean another agent is creating the
				// database, so the failure is taken off the executor's error count.
				mSQLExecutor.rollback();
				mSQLExecutor.decErrorCount();
				int iters = 0;
				// This polls databaseExists every 5 seconds, at most 4 times (about 20 s). After
				// that it falls through and runs the remaining DDL itself.
				for (boolean databaseCreateDone = false; !databaseCreateDone; ) {
					iters++;
					databaseCreateDone = databaseExists();
					if (databaseCreateDone) {
						commitOnFirebird();
						return;
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ie) {
						;
					}
					if (iters == 4) {
						sLogger.info("timed out waiting for another agent to create the database... trying to create them"); 
						break;
					}
				}
			}
			// The first statement was removed from create_tables, so it is not run again here.
			mSQLExecutor.executeDDL(create_tables, true);
			doneCreatingDatabase();
			mSQLExecutor.commit();
		}
	}
	
	/**
	 * <p>Upgrade the database
	 * <p>Algorithm:
	 * <code></p><p>1) check if we have the latest version of the schema - if not then continue. </p>
	 * <p>2) obtain lock</p>
	 * <p>2.5) check if we have the latest version of the schema - if yes release lock and return</p>
	 * <p>3) run the upgrade DDL</p>
	 * <p>4) set the metadata to the new build number</p>
	 * <p>5) release lock</p>
	 * </code>
	 */
	public void upgrade() {
		boolean success = false;

		long clnumber       = Long.parseLong("177395");
		long currentclnumber = checkForMetadataValue(DB_VERSION_VALUE, clnumber);
		if (clnumber == currentclnumber)
			return;
		commitOnFirebird();
		
		boolean oldautocommit = mSQLExecutor.getAutoCommit();
		
		long acquireTime = 0;
		boolean trySuccessful = false;
		try{
			mSQLExecutor.setAutoCommit(false);
			// The lease is keyed by this instance's hash code and the DBMS URL. 10 * 60 * 1000 is
			// 600,000 ms, that is, ten minutes.
			acquireTime = obtainDBLease(UPGRADE_LOCK_VALUE, Integer.toString(this.hashCode()), mSQLExecutor.getDBMSConfig().getUrl(), 10 * 60 * 1000, 1000);
			try{
				// Checked again under the lease because another agent may have upgraded in the
				// meantime. Returning here leaves trySuccessful false, so the finally block rolls
				// back and still releases the lease.
				currentclnumber = checkForMetadataValue(DB_VERSION_VALUE, clnumber);
				if (clnumber == currentclnumber){
					// return without committing
					return;
				}
				List ddl = mSQLGenerator.getUpgradeDDL();

				mSQLExecutor.executeDDL(ddl, false);

				// A commit is made only when some upgrade DDL ran.
				if (ddl.size() > 0)
					mSQLExecutor.commit();
				
				// The version row is removed and then inserted again rather than updated.
				removeMetaValue(DB_VERSION_VALUE);
				commitOnFirebird();
				insertMetadataValue(DB_VERSION_VALUE, Long.parseLong("177395"));
				commitOnFirebird();
				
				trySuccessful = true;
			}finally{
				// Any failure before trySuccessful undoes the DDL and the version rows before the
				// lease is released.
				if (!trySuccessful){
					mSQLExecutor.rollback();
				}
				commitOnFirebird();
				// The lease is released with the same owner key and the acquire time that
				// obtainDBLease returned.
				releaseDBLease(UPGRADE_LOCK_VALUE, Integer.toString(this.hashCode()), acquireTime );
				commitOnFirebird();
			}
			success = true;
		}catch(LockException e){
			throw new RuntimeException(e);
		}finally{
			if (success){
				mSQLExecutor.commit();
			}else{
				mSQLExecutor.rollback();
			}
			
			// The caller's autocommit setting is restored on every path, including when a
			// LockException is rethrown.
			mSQLExecutor.setAutoCommit(oldautocommit);
		}

	}

	
	public void dropDBMS() {
		List drop_tables = mSQLGenerator.getDropAllTablesDDL();
		try {
			try {
				expireAllCursors("ANY");
			} catch (Exception ignore) {
				// ignore. We expect the table not to exist when we drop the database.
			}
			mSQLExecutor.executeDDL(drop_tables, true);
		} finally {
			mSQLExecutor.commit();
		}
	}
	
	public void expireAllCursors(String dest) {
		// expire cursors up to a year in the future
		long now = System.currentTimeMillis();
		// The factors are long literals because the product, 31,536,000,000 ms, overflows int
		// arithmetic (the int maximum is about 2.1 billion).
		long yearmili = 1000L * 60L * 60L * 24L * 365L;
		// A null destination is treated as "ANY".
		expireCursor(new Date(now + yearmili), dest != null ? dest : "ANY");
	}

	public boolean close(boolean requestEmbeddedShutdown) {
		return mSQLExecutor.close(requestEmbeddedShutdown);
	}


	public int getDBMSType() {
		return mSQLGenerator.getDbmsType();
	}

	public String getDestination(Criterion c, boolean isMessageCrit) 
	{
		return getMessageKey(c, isMessageCrit).getDestination();
	}
	public String getRecordType(Criterion c, boolean isMessageCrit) 
	{
		return getMessageKey(c, isMessageCrit).getRecordType();

	}

}
