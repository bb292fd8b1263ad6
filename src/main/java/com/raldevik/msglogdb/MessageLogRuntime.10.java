package com.raldevik.msglogdb;
import com.raldevik.cdo.impl.summary.AggregateBase;
import com.raldevik.cdo.impl.summary.GroupBy;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.NonIndexedDataValue;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.ILogRecordDescriptor;
import com.raldevik.msglogdb.types.ITxnAggregationControl;
import com.raldevik.msglogdb.types.impl.TxnAggregationControl;
import com.raldevik.svrcore.types.setupdata.IDatabaseConnection;
import com.raldevik.util.StackTrace;
import com.raldevik.util.soa.SvcLgrs;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.XMLCreator;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogRuntime {

	/**
	 * Thrown when a DB lease cannot be obtained, renewed or released within its attempt limits.
	 */
	public static class LockException extends Exception {
		public LockException () {
			super ();
		}
		
		public LockException (Throwable t) {
			super (t);
		}
		
		public LockException (String m) {
			super (m);
		}
		
		public LockException (String s, Throwable t) {
			super (s, t);
		}
	}

	public long obtainDBLease (String lockName, String ownerId, String ownerUrl, long leaseLength, long waitBetweenAcquireAttempts, long max_attempts)
			throws LockException {
		// Both lease methods return 0 here and releaseDBLease returns without doing anything, so 0
		// is not a real expiry on these types.
		if (getDBMSType() == 908 || getDBMSType () == 905) {
			// no lease handling on these DBMS types
			return 0L;
		}
		//Truncate the ownerUrl with maximum length of 255
		ownerUrl = PropertyDefImpl.truncatePropertyValue (ownerUrl, 255);
		//Step 1:
		// look for an existing row; if there is none, insert one
		// with a lease expiry of now + lease length.
		SQLGeneratorSelectStmt selStmt = new SQLGeneratorSelectStmt ();

		selStmt.addSelectListEntry ("name", "s");
		selStmt.addFromEntry ("AmbPt_DBAccessControl", "s");
		SQLGeneratorExpr selWhere =
			SQLGeneratorUtils.genQual  (
					"s", 
					"name", 
					lockName,
					"=", 
					null /* no alias */, 
					true /* yes, we want the value */,
					useDelimitedIDs);
		selStmt.setWhereClause (selWhere);
		SQLGeneratorUpdateStmt update = new SQLGeneratorUpdateStmt();
		update.setTable("AmbPt_DBAccessControl");
		update.addColumn( "leaseExpiry", "long");
		update.addColumn( "ownerId", "text");
		update.addColumn( "ownerUrl", "text");

		boolean insertIt = true;
		String sqlSelStr;
		QueryResult qr = null;
		try {
			sqlSelStr =  selStmt.toSQL( mSQLGenerator.getDbmsType(), true );
			qr = mSQLExecutor.runSelect( sqlSelStr );
			if( qr.next() ) 
				// row exists, so we can't do an insert;					
				insertIt = false;				
		}
		finally {
			if( null != qr )
				mSQLExecutor.releaseQueryResult( qr );
		}
		boolean lockAcquired = false;
		long currentTime = System.currentTimeMillis();
		if (insertIt) {
			String insertSQL;
			try {
				SQLGeneratorInsertValuesStmt insert = new SQLGeneratorInsertValuesStmt();
				insert.setTable("AmbPt_DBAccessControl");
				insert.addValue ("name", lockName, "text");
				insert.addValue ("leaseExpiry", new Long(currentTime+leaseLength), "long");
				insert.addValue ("lastProcessedTime", new Long(0), "long");
				insert.addValue ("ownerId", ownerId, "text");
				insert.addValue ("ownerUrl", ownerUrl, "text");
				insertSQL = insert.toSQL(mSQLGenerator.getDbmsType());
				mSQLExecutor.executeUpdate(insertSQL);
				mSQLExecutor.commit();
				lockAcquired = true;
			}
			catch (DataStoreException dse) {
				// any problem we have to get out
				mSQLExecutor.rollback();
				// try to ignore these errors
				mSQLExecutor.decErrorCount();
				// A failed insert is not retried; the caller gets a LockException.
				throw new LockException("Could not insert lease row for "+lockName
						+", DB error is "+ StackTrace.getStackTrace(dse));
			}
		}
		else {
			int numErrors = 0;
			int numAttempts = 0;
			while (!lockAcquired) {
				numAttempts++;
				currentTime = System.currentTimeMillis();
				//Step 2:
				// try to update the row, where leaseExpiry < current time.
				// i.e. we steal the lock.
				SQLGeneratorExpr upWhere = SQLGeneratorUtils.genQual (null, "name", lockName, "=", null, true, useDelimitedIDs);
				// Only an expired lease matches, so a live lease blocks everyone, including its
				// current owner; an owner extends its own lease through renewDBLease.
				upWhere = new SQLGeneratorOP (upWhere, "AND", 
						SQLGeneratorUtils.genQual (null, "leaseExpiry", new Long (currentTime), "<", null, true, useDelimitedIDs));
				update.setWhere (upWhere);
				update.addValue ("leaseExpiry", new Long (currentTime+leaseLength));
				update.addValue ("ownerId", ownerId);
				update.addValue ("ownerUrl", ownerUrl);
				String updateSQL = update.toSQL(mSQLGenerator.getDbmsType(), false);
				// Stays 0 when the update throws, so a DB error also counts as an attempt and can
				// end the loop through max_attempts before the error limit is reached.
				int updateCnt = 0;
				try {
					updateCnt = mSQLExecutor.executeUpdate(updateSQL);
					mSQLExecutor.commit();
				}
				catch (DataStoreException dse) {
					lockAcquired = false;
					mSQLExecutor.rollback();
					// try to ignore these errors
					mSQLExecutor.decErrorCount();
					numErrors++;
					// The 21st DB error ends the loop even if max_attempts has not been reached.
					if (numErrors > 20) {
						throw new LockException("could not obtain the DB lease: DB error is "+StackTrace.getStackTrace(dse));
					}
				}
				// 1 row updated; lease has been stolen for the time being
				if (updateCnt == 1) {
					lockAcquired = true;
					if (sLogger.isLoggable (Level.FINE))
						sLogger.fine ("db lease acquired at "+new Date(currentTime)+" with an lease length of "+leaseLength+" after "+numAttempts+" tries");
				}
				else {
					if (sLogger.isLoggable (Level.FINE))
						sLogger.fine ("Did not obtain the lease at "+new Date(currentTime)+", attempt count is "+numAttempts);
					lockAcquired = false;
					if (numAttempts >= max_attempts) {
						throw new LockException ("lease is not acquired after "+numAttempts+"tries");
					}
					try {
						// Waits a random time between 0 and waitBetweenAcquireAttempts ms so
						// competing owners do not retry in step; an interrupt only cuts the wait
						// short.
						Thread.sleep((long)(waitBetweenAcquireAttempts*Math.random()));
					}
					catch (InterruptedException x) {
						// ignore this
					}
				}
			}
		}
		// This is the leaseExpiry just written (from the last attempt's clock reading): with
		// currentTime 1,000,000 and leaseLength 30,000 it returns 1,030,000, which releaseDBLease
		// needs as lockAcquireTime.
		return (currentTime+leaseLength);
	}
	public long renewDBLease (String lockName, String ownerId, String ownerUrl, long leaseLength, long waitBetweenAcquireAttempts, long max_attempts)
			throws LockException {
		if (getDBMSType() == 908 || getDBMSType () == 905) {
			// no lease handling on these DBMS types
			return 0L;
		}
		//Step 1:
		// try to update the row owned by ownerId with a new lease expiry.
		SQLGeneratorUpdateStmt update = new SQLGeneratorUpdateStmt();
		update.setTable("AmbPt_DBAccessControl");
		update.addColumn( "leaseExpiry", "long");
		boolean lockAcquired = false;
		long currentTime = System.currentTimeMillis();
		int numErrors = 0;
		int numAttempts = 0;
		while (!lockAcquired) {
			numAttempts++;
			currentTime = System.currentTimeMillis();
			// Has no expiry condition: the renewal succeeds while the row still names this owner,
			// even after the lease ran out, as long as nobody has taken it over.
			SQLGeneratorExpr upWhere = SQLGeneratorUtils.genQual (null, "name", lockName, "=", null, true, useDelimitedIDs);
			upWhere = new SQLGeneratorOP (upWhere, "AND", 
					SQLGeneratorUtils.genQual (null, "ownerId", ownerId, "=", null, true, useDelimitedIDs));
			update.setWhere (upWhere);
			update.addValue ("leaseExpiry", new Long (currentTime+leaseLength));
			String updateSQL = update.toSQL(mSQLGenerator.getDbmsType(), false);
			int updateCnt = 0;
			try {
				updateCnt = mSQLExecutor.executeUpdate(updateSQL);
				mSQLExecutor.commit();
			}
			catch (DataStoreException dse) {
				lockAcquired = false;
				mSQLExecutor.rollback();
				// try to ignore these errors
				mSQLExecutor.decErrorCount();
				numErrors++;
				if (numErrors > 20) {
					throw new LockException("could not renew the DB lease: DB error is "+StackTrace.getStackTrace(dse));
				}
			}
			// 1 row updated; lease has been renewed
			if (updateCnt == 1) {
				lockAcquired = true;
				if (sLogger.isLoggable (Level.FINE))
					sLogger.fine ("db lease renewed at "+new Date(currentTime)+" with a new lease length of "+leaseLength+" after "+numAttempts+" tries");
			}
			else {
				if (sLogger.isLoggable (Level.FINE))
					sLogger.fine ("Did not renew the lease at "+new Date(currentTime)+", attempt count is "+numAttempts);
				lockAcquired = false;
				if (numAttempts >= max_attempts) {
					throw new LockException ("lease is not renewed after "+numAttempts+" tries");
				}
				try {
					Thread.sleep((long)(waitBetweenAcquireAttempts*Math.random()));
				}
				catch (InterruptedException x) {
					// ignore this
				}
			}
		}
		return (currentTime+leaseLength);
	}
	private void commitOnFirebird() {
		if (getDBMSType() == 908) {
			commit ();
		}
	}
	public void releaseDBLease (String lockName, String ownerId, long lockAcquireTime) throws LockException {
		releaseDBLease (lockName, ownerId, lockAcquireTime, 20);
	}
	public void releaseDBLease (String lockName, String ownerId, long lockAcquireTime, int max_retries) throws LockException {
		if (getDBMSType() == 908 || getDBMSType () == 905) {
			// no lease handling on these DBMS types
			return;
		}
		// try to update the row.  This allows anyone to grab the lock next time
		SQLGeneratorUpdateStmt update = new SQLGeneratorUpdateStmt();
		update.setTable("AmbPt_DBAccessControl");
		update.addColumn( "leaseExpiry", "long");
		update.addColumn ("lastProcessedTime", "long");

		SQLGeneratorExpr where = SQLGeneratorUtils.genQual (null, "name", lockName, "=", null, true, useDelimitedIDs);
		SQLGeneratorExpr where1 = SQLGeneratorUtils.genQual (null, "ownerId", ownerId, "=", null, true, useDelimitedIDs);
		// Matches only while leaseExpiry still equals lockAcquireTime, so the caller must pass the
		// value returned by the latest obtainDBLease or renewDBLease call, not the time the lease
		// was taken.
		SQLGeneratorExpr where2 = SQLGeneratorUtils.genQual (null, "leaseExpiry", new Long(lockAcquireTime), "=", null, true, useDelimitedIDs);
		where = new SQLGeneratorOP (where, "AND", where1);
		where = new SQLGeneratorOP (where, "AND", where2);
		update.setWhere (where);
		// An expiry of 0 is below any current time, so the next obtainDBLease can take the row at
		// once.
		update.addValue ("leaseExpiry", new Long(0));
		update.addValue ("lastProcessedTime", new Long (System.currentTimeMillis()));

		String updateSQL = update.toSQL(mSQLGenerator.getDbmsType(), false);
		boolean success = false;
		int count;
		boolean alreadyThrew = false;
		int numretries = 0;
		while (!success) {
			boolean retry = false;
			try {
				count = mSQLExecutor.executeUpdate(updateSQL);
				if (count == 1) {
					success = true;
					if (sLogger.isLoggable (Level.FINE))
						sLogger.fine ("db lease released after "+(System.currentTimeMillis()-lockAcquireTime)+" milliseconds");
				}
				else {
					if (sLogger.isLoggable (Level.FINE))
						sLogger.fine ("db lease release failed at "+new Date(System.currentTimeMillis())+", attempt count is "+numretries);
				}
			}
			catch (DataStoreException e) {
				// Only DB errors are retried, up to max_retries times; each retry reruns the same
				// statement with the same lastProcessedTime.
				numretries ++;
				retry = true;
				if (numretries > max_retries) {
					alreadyThrew = true;
					// try to ignore these errors
					mSQLExecutor.decErrorCount();
					throw new LockException (e);
				}
			}
			finally {
				// Zero rows matched, meaning the lease was taken over or the expiry value differs.
				// This throws at once without retrying, and the commit below is skipped.
				if (retry == false && success == false && alreadyThrew == false)
					throw new LockException ("releaseWriteLock() in MessageLogRuntime did not complete successfully"); 
				mSQLExecutor.commit();
			}
		}
	}

	/**
	 * Returns null rather than an empty element when no value is a NonIndexedDataValue. Entries
	 * follow HashMap iteration order, so output order is not stable.
	 */
	public String createNonSearchablePropertyEntry (HashMap extracted) {
		XMLCreator c = null;
		Iterator i = extracted.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			if (!(e.getValue() instanceof NonIndexedDataValue)) continue;
			String name = e.getKey().toString();
			String value = e.getValue().toString();
			if (c == null) {
				c = new XMLCreator();
				c.beginElement ("properties");
			}
			c.beginElement ("property");
			c.addAttr("name", name);
			c.addAttr("value", value);
			c.endElement();
		}
		if (c == null) return null;
		c.endElement();
		return c.toString();
	}

	static class ExchangeRequestEntry {
		private long mDestId;
		private String mLogAddress;
		private long mArrivalTime;
		public ExchangeRequestEntry(long dest_id, String uniquereqlogid, long arrTime) {
			mDestId = dest_id;
			mLogAddress = uniquereqlogid;
			mArrivalTime = arrTime;
		}
		public long getDestId() {
			return mDestId;
		}
		public String getLogAddress() {
			return mLogAddress;
		}
		public long getArrivalTime() {
			return mArrivalTime;
		}
	}

	// a one-way exchange only needs its request; others need request and response
	public static boolean isCompleteExchange( ILogRecordDescriptor lrd ) 
	{
		// A null one-way flag is treated as a two-way exchange, which needs both addresses.
		if( Boolean.TRUE.equals( lrd.getIsOneWay() ) ) {
			return null != lrd.getRequestLogaddr(); 
		}
		return null != lrd.getRequestLogaddr() && null != lrd.getResponseLogaddr();
	}

	SQLExecutor getSQLExecutor() {
		return mSQLExecutor;
	}

	/** used by tests only */
	public SQLExecutor testOnlyGetSQLExecutor() {
		return mSQLExecutor;
	}

	MsgLogSQLGenerator getSQLGenerator() {
		return mSQLGenerator;
	}

	public long mapP4ChangeNumberToSchemaVersion( long p4change ) 
	{
		// Changes below 977725 give version 1, e.g. 977724 gives 1 and 977725 gives 2.
		if( p4change < 977725 )
			return 1L;
		return 2L;
	}

	private static Logger sLogger = APLogManager.getLogger ("com.raldevik.msglogdb.MessageLogRuntime");
	private	static final Logger sMeasureLogger = SvcLgrs.measureSourceLogger;

	private	String PROP_UPDATE_TIME = "propupdatetime";
	private	String DEST_UPDATE_TIME = "destupdatetime";

	MsgLogSQLGenerator mSQLGenerator = null;
	private SQLExecutor	mSQLExecutor;
	private boolean useDelimitedIDs;

	private static final Logger sAggLogger = APLogManager.getLogger( "com.raldevik.agent.log.traffic.aggregate" );

	public void removeDest (long dest_id, boolean keepdestmeta) {
		TableSetMetadata tsm = null;

		// clean up metadata tables
		List ret = TableSetMetadata.getMetadata (this, new Long (dest_id));
		// Only the first metadata entry returned is updated.
		if (ret.size() == 0)
			tsm = null;
		else {
			tsm = (TableSetMetadata)ret.get(0);
			if( null != tsm ) {
				tsm.removeDestination (dest_id);
				tsm.expireAllIfUnused (keepdestmeta);
			}
		}

		// When destination metadata is not kept, its property definitions and bundle info are
		// removed too.
		if (keepdestmeta == false) {
			this.cleanPropDefsAndBundleInfo (dest_id);
		}
	}
	static public boolean exceptionWasDeadlock (Throwable t) {
		DataStoreException dataStoreException = null;
		Throwable ex = t;
		// Stops at the first DataStoreException in the cause chain; chains without one are never
		// treated as deadlocks.
		while (ex != null && ex != ex.getCause() && !(ex instanceof DataStoreException)) {
			ex = ex.getCause();
		}
		if (ex instanceof DataStoreException) {
			dataStoreException = (DataStoreException)ex;
		}
		if (dataStoreException == null) return false;
		return dataStoreException.getMessage().indexOf ("deadlock") != -1 ||
			dataStoreException.isDeadlock();
	}

	public class ProcessMetadataResult {
		boolean mHaveNumericProps;
		boolean mHaveStringProps;
	}

	public PropertyManager getPropDefsFromDB () {
		return getPropDefsFromDBIfChanged (0);
	}

	public PropertyManager getPropDefsFromDBIfChanged (long time) {
		long lastchange = checkForMetadataValue (PROP_UPDATE_TIME, -1);
		// A stored time of -1 (no value) always reloads. Otherwise the load is skipped unless the
		// stored time is newer than the argument, so getPropDefsFromDB (argument 0) returns null
		// when the stored time is exactly 0.
		if (lastchange >= 0 && lastchange <= time) {
			return null;
		}

		HashMap props = new HashMap();
		long updateTime = fetchOrCreatePropertyNumbers ("ANY", props);
		PropertyManager m = PropertyManager.create (props, updateTime);
		m.setPropertyNumbersLoaded (true);
		return m;
	}

	public long getLastDestinationUpdateTime () {
		return checkForMetadataValue (DEST_UPDATE_TIME, -1);
	}

	public long getLastPropertyUpdateTime () {
		return checkForMetadataValue (PROP_UPDATE_TIME, -1);
	}

	private static String getKey (IDatabaseConnection c) {
		return c.getConnection() + c.getUser() + c.getDriver();
	}

	public Collection getUniqueProps (Collection props) {
		// The returned set does not keep the order of the input.
		HashSet s = new HashSet (props);	// this will remove duplicates - that's the idea
		return s;
	}


	public static boolean forceAggregateEvaluation( 
			String destName, 
			Long destid, 
			String agentId, 
			MessageLogRuntime mrt, 
			Map aggState,
			Map aggregateDebug ) 
	{
		final boolean logMeasures = sMeasureLogger.isLoggable( Level.FINE );
		boolean didDbWork = false;

		PropertyManager pm = mrt.getProperties( destName );
			Iterator i = pm.findAggregates( destName ).iterator();

			while( i.hasNext() ) {
				PropertyDefImpl pdi = (PropertyDefImpl) i.next();
				if( pdi == null || ! pdi.isAggregate() )
					continue;

				String key = PropertyManager.getSummaryPropKey( pdi );

				Object state = aggState.get( key );
				if( null == state ) {
					checkStateComputed( state );
					continue;
				}

				if( sAggLogger.isLoggable( Level.FINEST ) ) 
					sAggLogger.finest( dumpAggregate( state ) );

				List ret = pdi.computeAggregate( state );
				if( null != ret ) {
					didDbWork = true;
					mrt.insertSummary( destid, destName, pdi.getRecordType( null ), pdi.getName(), ret, agentId, pdi.getWindowSize(), aggregateDebug );
					if( logMeasures ) 
						sMeasureLogger.fine( "Inserted Summary record for " + pdi.getName() );
				}
				// The state is dropped whether or not computeAggregate produced a result, so a
				// null result is not computed again on a later call.
				aggState.remove( key );
				checkStateComputed( state );
			}
		// True only if at least one summary row was inserted.
		return didDbWork;
	}

	public static String dumpAggregate( Object aggState ) {
		if( aggState instanceof AggregateBase ) {
			AggregateBase a = (AggregateBase) aggState;
			return a.dumpState();
		}
		else if( aggState instanceof GroupBy ) {
			GroupBy g = (GroupBy) aggState;
			return g.dumpState();
		}
		else
			return "unknown aggregate state";
	}

	public static void checkStateComputed( Object aggState ) {
		if( aggState instanceof AggregateBase ) {
			AggregateBase a = (AggregateBase) aggState;
			if( ! a.hasNoRemainingData() ) {
				sAggLogger.info( "aggregate still has data" );
				dumpAggregate( aggState );
			}
		}
		else if( aggState instanceof GroupBy ) {
			GroupBy g = (GroupBy) aggState;
			if( ! g.hasNoRemainingData() ) {
				sAggLogger.info( "group by still has data" );
				dumpAggregate( aggState );
			}
		}
	}

	public ITxnAggregationControl getAggregationControl() {
		String sql;
		sql = "select c.lastAggregatedTime, c.lastCheckedTime, c.owningAgent from AmbPt_TxnAggregationControl c";
		QueryResult qr = null;
		ITxnAggregationControl aggCtrl = new TxnAggregationControl();
		try {
			qr = mSQLExecutor.runSelect( sql );
			if( qr.next() ) {
				aggCtrl.setLastAggregatedTime( qr.getLong( 1 ) );
				aggCtrl.setLastCheckedTime( qr.getLong( 2 ) );
				aggCtrl.setOwningAgent( qr.getString( 3 ) );
			} else {
				// insert a row with the times set to zero
				SQLGeneratorInsertValuesStmt insert = new SQLGeneratorInsertValuesStmt();
				insert.setTable( "AmbPt_TxnAggregationControl" );
				insert.addValue( "lastAggregatedTime", new Long( 0L ), "long" );
				insert.addValue( "lastCheckedTime", new Long( 0L ), "long" );
				insert.addValue( "owningAgent", "new", "text" );
				String insertSQL = insert.toSQL( mSQLGenerator.getDbmsType() );
				mSQLExecutor.executeUpdate(insertSQL);
			}
		} finally {
			if( null != qr )
				mSQLExecutor.releaseQueryResult( qr );			
		}
		return aggCtrl;
	}

	public void updateAggregationControl( ITxnAggregationControl aggCtrl ) {
		SQLGeneratorUpdateStmt update = new SQLGeneratorUpdateStmt();
		update.setTable(  "AmbPt_TxnAggregationControl" );
		update.addColumn( "lastAggregatedTime", "long" );
		// The statement has no where clause, so every row of the table is updated;
		// getAggregationControl inserts a row only when the table is empty.
		update.addValue(  "lastAggregatedTime", new Long(aggCtrl.getLastAggregatedTime() ) );
		update.addColumn( "lastCheckedTime", "long" );
		update.addValue(  "lastCheckedTime", new Long(aggCtrl.getLastCheckedTime() ) );

		update.addColumn( "owningAgent", "text" );
		update.addValue(  "owningAgent", aggCtrl.getOwningAgent() );

		String updateSQL = update.toSQL(mSQLGenerator.getDbmsType(), false);

		mSQLExecutor.executeUpdate(updateSQL);
	}

	public boolean lockTable( String tableName ) {
		if( mSQLGenerator.getDbmsType() == 905 ) {
			// no table lock on this DBMS type
			return true;
		}

		// Type 905 returns true above without locking; every type other than 900 is rejected.
		if( mSQLGenerator.getDbmsType() != 900 ) {
			throw new IllegalStateException( "lock table only works on oracle" );
		}

		try {
			// With nowait, a table already locked by another session gives a resource-busy error,
			// reported as false instead of blocking.
			mSQLExecutor.executeNonQuery( "lock table " + tableName + " in exclusive mode nowait", true );
			return true;
		} catch( DataStoreException e ) {
			if( e.isResourceBusy() ) 
				return false;
			throw e;
		}
	}

	public long sampledCount( String tableName, String keyColName, double sampleRate ) {
		// sampleRate is a percentage: at 10, a sampled count of 1,234 is scaled by 10 to 12,340.
		// Other DBMS types count every row and keep a multiplier of 1.
		double multiplier =  100/sampleRate;
		String query = "select count(" + keyColName + ") from " + tableName;
		if( mSQLGenerator.getDbmsType() == 900 ) {
			query = query + " SAMPLE(" + sampleRate +")";
		} else
			multiplier = 1.0;

		QueryResult qr = mSQLExecutor.runSelect( query );
		int ret = -1;
		try {
			if( qr.next() ) 
				ret = qr.getInt( 1 );
			else
				throw new IllegalStateException( "count did not work" );
		} finally {
			qr.release();
		}

		return new Double( ret * multiplier ).longValue();
	}
}
