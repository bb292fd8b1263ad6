package com.raldevik.msglogdb;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorAggColumn;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorPred;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStats;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.datastore.types.query.impl.ORCriterion;
import com.raldevik.msglog.LogDestUtil;
import com.raldevik.util.Assert;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.logging.SequentialLogBundle;
import com.raldevik.util.logging.SequentialLogBundleReader;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.QName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/** Core runtime for message logging to an RDBMS. */


public class MessageLogRuntime {

	TableSetFragment mCurrentTable = null;
	private String PROP_UPDATE_TIME = "propupdatetime";

	private static Logger sLogger=APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime");

	MsgLogSQLGenerator mSQLGenerator = null;
	private SQLExecutor mSQLExecutor;
	private String mSchema;
	private static Throwable mLoggingDisabledReason;
	
	private boolean useDelimitedIDs;

	class UpdatableInteger {
		UpdatableInteger(long value) {
			mValue = value;
		}
		long getValue() { return mValue; }
		void setValue(long v) { mValue = v; }
		long mValue;
	}


	/**
	 * Searches a composite criterion depth-first, left side before right, and returns the first
	 * non-null key. A leaf criterion is parsed through its DataProperty.
	 */
	public static PropertyName getMessageKey(Criterion c, boolean isMessageCrit) {
		if ((c instanceof ANDCriterion) || (c instanceof ORCriterion)) { // composite key
			// search the left side first, then the right side
			PropertyName ret = getMessageKey(((Criterion)c.getLeft()), isMessageCrit);
			if (ret == null) ret = getMessageKey(((Criterion)c.getRight()), isMessageCrit);
			return ret;
		}
		else {
			// now, get the dataProperty key
			DataProperty dp = MsgLogSQLGenerator.getDataProperty(c);
			return PropertyDefImpl.parsePropertyName(dp.getPropertyName(), isMessageCrit);
		}
	}

    /**
     * Makes up to 3 attempts, waiting a random 0 to 5000 ms between them so that competing writers
     * spread out. Any exception, including the concurrent-update one thrown below, triggers a
     * retry. Synchronized, so one thread at a time assigns numbers through this runtime.
     */
    public synchronized long fetchOrCreatePropertyNumbersWithRetry(String dest, HashMap props) {
	int numRetries = 3;
        for (int i = numRetries; i > 0; i--) {
            try {
                long updateTime = fetchOrCreatePropertyNumbers(dest, props);
                return updateTime;
            } catch (Exception e) {
                long waitTime = (long) (5000.0 * Math.random());
                sLogger.info("unable to load property numbers from db.  "
                                + "This operation will be retried in " + waitTime
                                + "ms  and may be the result of multiple agents accessing the same logging database.  "
                                + "The reason for retry was: " + StackTrace.getStackTrace(e));
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException ie) {}
            }
       }
       throw new RuntimeException("failed to load property numbers after " + numRetries
                       + " attempts.  See previous log messages for details.  This operation will be retried the next time "
                       + "the message log is accessed, and may resolve itself.");
    }



	/**
	 * Assigns a guid, and where needed message and type property numbers, to every definition in
	 * propdef that lacks them. Those rows are inserted and the destination's guid is advanced in
	 * one transaction. On any RuntimeException every definition is reset to -100 and the
	 * transaction is rolled back before rethrowing, so no half-assigned numbers survive.
	 */
	private long fetchOrCreatePropertyNumbers(String dest_name, HashMap propdef) {
		long updateTime = 0;
		List needInsert = new ArrayList();
		long maxpropguid=-1;
		boolean oldautocommit = false;
		boolean changed = false;
		long origGuidValue;
		try {
			oldautocommit = mSQLExecutor.setAutoCommit(false);
			HashMap m = fetchMaxPropertyNumbers(dest_name);

			maxpropguid = fetchMaxPropertyGUID(dest_name);
			// -1 means no guid row exists for the destination. Seeding with 100 makes the first
			// key handed out 101.
			if (maxpropguid == -1) { // seed the guid
				updateMaxPropertyGUID(dest_name, 100L);
				maxpropguid = 100L;
			}
			// Kept for the compare-and-set at the end, which detects another writer advancing the
			// guid meanwhile.
			origGuidValue = maxpropguid;
			
						
			String sql = mSQLGenerator.generateGetPropertyNumbers(dest_name);
			QueryResult qr = mSQLExecutor.runSelect(sql);
			while (qr.next()) {
				long ikey = qr.getLong("guid");
				long tpn = qr.getLong("type_number");
				long mpn = qr.getLong("prop_number");
				String destination = qr.getString("destination_name");
				String recordtype = qr.getString("recordtype");
				String type = qr.getString("prop_type");
				String name = qr.getString("name");
				String ep = qr.getString("endpoint");
				String op = qr.getString("operation");
				String ph = qr.getString("phase");

				String key = PropertyManager.getPropKey(destination, recordtype, name, ep, op, ph);
				List propList = (List)propdef.get(key);
				PropertyDefImpl pdi = null;
				if (propList != null) {
					// find one that has the right storage type
					Iterator i = propList.iterator();
					while (i.hasNext()) {
						PropertyDefImpl tmp = (PropertyDefImpl)i.next();
						if (tmp.getStorageType().equals(type)) {
							pdi = tmp;
							break;
						}
					}
					// The key is known but not with this storage type, so a new definition is
					// added alongside the existing ones.
					if (pdi == null) {
						pdi = new PropertyDefImpl(destination, recordtype, name, type, ep, op, ph);
						PropertyManager.addProperty(propdef, pdi);
					}
				}
				else {
					// first time this property is seen
					pdi = new PropertyDefImpl(destination, recordtype, name, type, ep, op, ph);
					propList = new ArrayList(1);
					PropertyManager.addProperty(propdef, pdi);
				}
				Assert.check(pdi.getStorageType().equals(type), "wrong storage type in created property");
				// populate existing property
				pdi.setKey(ikey);
				pdi.setTypePropertyNumber(tpn);
				pdi.setMessagePropertyNumber(mpn);

			}
			mSQLExecutor.releaseQueryResult(qr);
			qr = null;
			Iterator j = propdef.values().iterator();
			while (j.hasNext()) {
				String key=null;
				List propList = (List)j.next();
				PropertyDefImpl pdi = null;
				Iterator i = propList.iterator();
				while (i.hasNext()) {
					pdi = (PropertyDefImpl)i.next();
					if (!pdi.getHavePropertyNumbers()) {
						key = getPropNumberKey(
							pdi.getDestination(null),
							pdi.getRecordType(null),
							pdi.getMsgEndpoint(null),
							pdi.getMsgOperation(null),
							pdi.getMsgPhase(null)
						);
						if (pdi.getIsBuiltIn()) {
							// built-in properties get no numbers and are not inserted
						}
						else { // not built-in.
							// A definition whose operation is longer than its maximum length is
							// dropped from propdef and never inserted.
							if (pdi.getMsgOperation(null).length() > pdi.calcMaxLength()) {
								i.remove();
							}
							else {
								// These kinds receive only a unique guid. Their property numbers
								// are -1.
								if (pdi.isPropertyInMetadataTable() || pdi.isPropertyInExchangeTable() || pdi.isAggregate()) { // assign a unique ID for the property and don't set any property numbers
									pdi.setMessagePropertyNumber(-1);
									pdi.setTypePropertyNumber(-1);
									pdi.setKey(++maxpropguid);			
								}
								else {						
									// get existing numbers
									UpdatableInteger pn = getOrCreateUpdatableInteger(m, key);
									UpdatableInteger tn = getOrCreateUpdatableInteger(m, key + pdi.getStorageType());
									pdi.setKey(++maxpropguid);
									
									
									long value = pn.getValue() + 1;
									pn.setValue(value);
									pdi.setMessagePropertyNumber(value);
									value = tn.getValue() + 1;
									pdi.setTypePropertyNumber(value);
									tn.setValue(value);
									
								}
								needInsert.add(pdi);
							}
						}

						
					}
				}
			}

			
			
			// update the last known property def max for the destination
			List lsql = mSQLGenerator.generatePropertyDefInserts(needInsert);
			if ((lsql != null) && (lsql.size() > 0)) {
				changed = true;
			}
			// Succeeds only if the stored guid still equals origGuidValue. Otherwise another
			// writer took guids in between, and the exception rolls everything back so the retry
			// wrapper starts over.
			if (!setMaxPropertyGUIDifBeforeUnchanged(dest_name, maxpropguid, origGuidValue)) {
				throw new RuntimeException("concurrent update to dest... will retry");
			}
			// do the inserts
			mSQLExecutor.executeNonQuery(lsql, false);

			mSQLExecutor.commit();	
			
			// The update timestamp is rewritten only when inserts were generated. Otherwise the
			// stored value is read back, with -1 passed as the default.
			if (changed) {
				// update time stamp for the whole set of properties.
				removeMetaValue(PROP_UPDATE_TIME);
				updateTime = System.currentTimeMillis();
				insertMetadataValue(PROP_UPDATE_TIME, updateTime);
				mSQLExecutor.commit();
			}
			else { // change was made sometime in the past
				updateTime = checkForMetadataValue(PROP_UPDATE_TIME, -1);						
			}
		}
		catch (RuntimeException e) {
			Iterator i = propdef.values().iterator();
			while (i.hasNext()) {
				List propList = (List)i.next();
				Iterator j = propList.iterator();
				while (j.hasNext()) {
					PropertyDefImpl pdi = (PropertyDefImpl)j.next();
					
					pdi.setKey(-100);
					pdi.setMessagePropertyNumber(-100);
					pdi.setTypePropertyNumber(-100);
				}
			}
			mSQLExecutor.rollback();
			throw e;
		}
		finally {
			commitOnFirebird();
			// Restores whatever autocommit mode was in effect before this method.
			mSQLExecutor.setAutoCommit(oldautocommit);
		}
		return updateTime;

	}
	
	/**
	 * Returns true when exactly one row matched both destination and the original guid, and false
	 * when none did. More than one row breaks the one-row-per-destination rule and throws.
	 */
	private boolean setMaxPropertyGUIDifBeforeUnchanged(String dest_name, long newValue, long origGuidValue) {	
		SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
		u.addColumn("guid", "long");
		u.addValue("guid", new Long(newValue));
		u.setTable("AmbPt_prop_guid");
		SQLGeneratorExpr destQual = SQLGeneratorUtils.genQual(null, "destination_name", dest_name, "=", "destination_name", useDelimitedIDs);
		SQLGeneratorExpr origValueQual = SQLGeneratorUtils.genQual(null, "guid", new Long(origGuidValue), "=", "guidorig", useDelimitedIDs);
		u.setWhere(new SQLGeneratorOP(destQual, "AND", origValueQual));
		int rows = mSQLExecutor.executeUpdate(u.toSQL(mSQLGenerator.getDbmsType(), false));
		if (rows == 1) {
			return true;
		}
		if (rows == 0) {
			return false;
		}
		throw new RuntimeException("more than one row updated... should be 0 or 1");
	}
	
	/**
	 * Counters live in the map as mutable holders, so incrementing one updates the map entry in
	 * place. A missing key starts at 0.
	 */
	private UpdatableInteger getOrCreateUpdatableInteger(HashMap numbers, String key) {
		UpdatableInteger i = (UpdatableInteger)numbers.get(key);
		if (i == null) {
			i = new UpdatableInteger(0);
			numbers.put(key, i);
		}
		return i;
	}

	
	/**
	 * Returns -1 when the destination has no guid row.
	 */
	private long fetchMaxPropertyGUID(String dest_name) {
		QueryResult qr = null;
		long value = -1;		

		ArrayList s = new ArrayList();
		ArrayList f = new ArrayList();
		f.add(new SQLGeneratorFromEntry("AmbPt_prop_guid", "c"));
		s.add(new SQLGeneratorColumn("guid","c"));
		s.add(new SQLGeneratorColumn("destination_name","c"));
		SQLGeneratorPred where = SQLGeneratorUtils.genQual("c", "destination_name", dest_name, "=", "destination_name", useDelimitedIDs);
		try {
			qr = mSQLExecutor.runSelect(new SQLGeneratorSelectStmt(s, f, where,null,null,null).toSQL(mSQLGenerator.getDbmsType(), false));
			
			if (qr.next()) {
				value = qr.getLong("guid");
				
			}
			else {
				mSQLExecutor.releaseQueryResult(qr);
			}
			
			return value;
		}
		finally {
			if (qr != null) qr.release();
			commitOnFirebird();
		}
	}

	/**
	 * Updates the destination's guid row, or inserts one if the update matched no row.
	 */
	private void updateMaxPropertyGUID(String dest_name, long value) {
		SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
		u.addColumn("guid", "long");
		u.addValue("guid", new Long(value));
		u.setTable("AmbPt_prop_guid");
		u.setWhere(SQLGeneratorUtils.genQual(null, "destination_name", dest_name, "=", "destination_name", useDelimitedIDs));
		int rows = mSQLExecutor.executeUpdate(u.toSQL(mSQLGenerator.getDbmsType(), false));
		if (rows == 0) {
			SQLGeneratorInsertValuesStmt iv = new SQLGeneratorInsertValuesStmt();
			iv.addValue("guid", new Long(value), "long");
			iv.addValue("destination_name", dest_name, "text");
			iv.setTable("AmbPt_prop_guid");
			mSQLExecutor.executeNonQuery(iv.toSQL(mSQLGenerator.getDbmsType()));
		}
	}
	
	/**
	 * Adds increment to the stored guid and returns the new stored value. For example, 100 plus 10
	 * returns 110. With no row, initialValue is inserted and returned. A failed insert is rolled
	 * back and retried after a random wait of up to 2000 ms, and a third attempt throws.
	 */
	private long incrementGUID(String dest_name, long increment, long initialValue) {
		int count=0;
		boolean retry = true;
		long ret = -1;
		while (retry) {
			commitOnFirebird();

			if (++count > 2) {
				throw new RuntimeException("unable to get ID for log destination");				
			}
			
			SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
			u.addColumn("guid", "long");
			String colExpr = "guid";
			if (useDelimitedIDs) {
				colExpr = "\"guid\"";
			}
			SQLGeneratorExpr e = new SQLGeneratorPred(colExpr, "+", new Long(increment), null, true);
			u.addValue("guid", e);
			u.setTable("AmbPt_prop_guid");
			u.setWhere(SQLGeneratorUtils.genQual(null, "destination_name", dest_name, "=", "destination_name", useDelimitedIDs));
			int rows = mSQLExecutor.executeUpdate(u.toSQL(mSQLGenerator.getDbmsType(), false));
			if (rows == 0) {
				SQLGeneratorInsertValuesStmt iv = new SQLGeneratorInsertValuesStmt();
				iv.addValue("guid", new Long(initialValue), "long");
				iv.addValue("destination_name", dest_name, "text");
				iv.setTable("AmbPt_prop_guid");
				try {
					mSQLExecutor.executeNonQuery(iv.toSQL(mSQLGenerator.getDbmsType()));
					ret = initialValue;
				}
				catch (DataStoreException d) {
					// insert failed; wait, roll back and retry.
					retry = true;
					try {
						Thread.sleep((long)(2000 * Math.random()));
					}
					catch (InterruptedException e1) {}
					rollback();
					continue;
				}
				retry = false;
			}
			else {
				ret = fetchMaxPropertyGUID(dest_name);
				retry = false;
			}
		}
		return ret;
	}



	/**
	 * Builds the highest existing numbers per key, in the same key form that getPropNumberKey and
	 * the type-suffixed keys use during assignment.
	 */
	private HashMap fetchMaxPropertyNumbers(String dest_name) {
		HashMap ret = new HashMap();
		List f = new ArrayList();
		List s = new ArrayList();
		SQLGeneratorColumn dest = new SQLGeneratorColumn("destination_name", "p");
		SQLGeneratorColumn rec = new SQLGeneratorColumn("recordtype", "p");
		SQLGeneratorColumn ep = new SQLGeneratorColumn("endpoint", "p");
		SQLGeneratorColumn op = new SQLGeneratorColumn("operation", "p");
		SQLGeneratorColumn ph = new SQLGeneratorColumn("phase", "p");
		SQLGeneratorColumn type = new SQLGeneratorColumn("prop_type", "p");
		SQLGeneratorColumn msgno = new SQLGeneratorColumn("prop_number", "p");
		SQLGeneratorColumn typeno = new SQLGeneratorColumn("type_number", "p");
		s.add(dest);
		s.add(rec);
		s.add(ep);
		s.add(op);
		s.add(ph);
		s.add(type);
		s.add(msgno);
		s.add(typeno);
		f.add(new SQLGeneratorFromEntry("AmbPt_prop_defs", "p"));
		QueryResult qr = null;
		SQLGeneratorPred where = null;
		if (!"ANY".equals(dest)) where = SQLGeneratorUtils.genQual("p", "destination_name", dest_name, "=", "destination_name", useDelimitedIDs);		
		try {
			qr = mSQLExecutor.runSelect(new SQLGeneratorSelectStmt(s, f, where,null,null,null).toSQL(mSQLGenerator.getDbmsType(), false));

			while (qr.next()) {
				// Positions 1 to 8 follow the order of the columns added to s above. Reordering
				// either side breaks this mapping.
				String sdest = qr.getString(1);
				String srec = qr.getString(2);
				String sep = qr.getString(3);
				String sop = qr.getString(4);
				String sph = qr.getString(5);
				String stype = qr.getString(6);
				String key = getPropNumberKey(sdest, srec, sep, sop, sph); 
				long pno = qr.getLong(7);
				long tno = qr.getLong(8);
				UpdatableInteger i = getOrCreateUpdatableInteger(ret, key);
				if (i.getValue() < pno) {
					i.setValue(pno);
				}
				i = getOrCreateUpdatableInteger(ret, key + stype);
				if (i.getValue() < tno) {
					i.setValue(tno);
				}
			}
		}
		finally {
			mSQLExecutor.releaseQueryResult(qr);
		}
		return ret;
	}

	private String getPropNumberKey(String sdest, String srec,
								 String sep, String sop, String sph) {
		// A "*" in any part collapses the key to the destination alone, so all such properties of
		// a destination share one counter.
		if (srec.equals("*") || sep.equals("*") || sop.equals("*") || sph.equals("*")) {
			return sdest;
		}
		return sdest + srec + sep + sop + sph;
	}


	public void commit() {
		// Batched statements are flushed first so they belong to the committed transaction.
		mSQLExecutor.finishExecutionOfBatchedQueries();
		mSQLExecutor.commit();
	}

   public void startTran() {
      mSQLExecutor.setAutoCommit(false);
   }

   public void rollback() {
		mSQLExecutor.rollback();
   }

	public boolean gatherStatistics() {
		// For DBMS type 904 statistics are not gathered. The message is logged and false is
		// returned.
		if (getDBMSType() == 904) {
			sLogger.info(Package.messages.getFormatted("no-db2-autostatistics"));
			return false;
		}
		SQLGeneratorUpdateStats us = new SQLGeneratorUpdateStats();
		String schema = getSchema();
		String mmtable = "AmbPt_messages";
		String etable = "AmbPt_exchange";
		String stable = "AmbPt_string_properties";
		String ntable = "AmbPt_numeric_properties";
		String msgtable = "AmbPt_messages";
		String fptable = "AmbPt_fingerprint";

		// resolve tableset.
		if (mCurrentTable != null) {
			mmtable = mCurrentTable.getDataTableName(mmtable);
			etable = mCurrentTable.getDataTableName(etable);
			stable = mCurrentTable.getDataTableName(stable);
			ntable = mCurrentTable.getDataTableName(ntable);
			msgtable = mCurrentTable.getDataTableName(msgtable);
			fptable = mCurrentTable.getDataTableName(fptable);
		}

		us.addTable(schema, mmtable);
		us.addTable(schema, etable);
		us.addTable(schema, stable);
		us.addTable(schema, ntable);
		us.addTable(schema, fptable);
		List sql = us.toSQL(getDBMSType());
		boolean currentAutocommit = mSQLExecutor.getAutoCommit();
		try {
			// Pending work is committed before switching to autocommit. The previous mode is
			// restored in finally whether or not the statements succeed.
			mSQLExecutor.commit();
			mSQLExecutor.setAutoCommit(true);
			Iterator i = sql.iterator();
			while (i.hasNext()) {
				String s = (String)i.next();
				mSQLExecutor.executeAutocommitCommand(s);
			}
		}
		catch (Exception e) {
			// A failure is only logged and reported as false. It is not rethrown.
			sLogger.info("unable to auto-update statistics: " + getFullExceptionStackTrace(e));
			return false;
		}
		finally {
			mSQLExecutor.setAutoCommit(currentAutocommit);
		}
		return true;
	}

	public String getSchema() {
		return mSchema;
	}

	

	public long getNumMessages() {
		List s = new ArrayList();
		List f = new ArrayList();
		s.add(new SQLGeneratorAggColumn(1, "time", "c"));
		f.add(new SQLGeneratorFromEntry("AmbPt_log_metadata", "c"));
		QueryResult qr = null;
		try {
			qr = mSQLExecutor.runSelect(new SQLGeneratorSelectStmt(s, f, null, null, null,null).toSQL(getDBMSType(), false));
			qr.next();
			return qr.getInt(1);
		}
		finally {
			if (qr != null) mSQLExecutor.releaseQueryResult(qr);
		}
	}



	public static QName parseQName(String dest) {
		return LogDestUtil.parseQname(dest);
	}



    public static synchronized void setLoggingDisabledMsg(String string, Throwable th) {
        // Wrapping makes string the first line of the reported chain, followed by th and its
        // causes.
        mLoggingDisabledReason = new Throwable(string, th);
    }
    public static synchronized Throwable getLoggingDisabledMsg() {
        return mLoggingDisabledReason;
    }


	public static String getLastDatabaseError() {
		Throwable t = getLoggingDisabledMsg();
		return getFullExceptionStackTrace(t);
	}

	/**
	 * Collects each message along the cause chain, one per line. The self-cause check stops a
	 * throwable that names itself as cause from looping forever. A null argument yields an empty
	 * string.
	 */
	public static String getFullExceptionStackTrace(Throwable t) {
		StringBuffer b = new StringBuffer();
		while (t != null) {
			b.append(t.getLocalizedMessage()).append('\n');
			if (t != t.getCause()) {
				t = t.getCause();
			}
			else {
				t = null;
			}
		}
		return b.toString();
	}

	public static String generateLoggingDisabledMessage() {
		return Package.messages.getFormatted("logging-disabled", getLastDatabaseError());
	}

    public String fetchMessage(String logaddr, long time)
    {
	   // The cast selects the reader overload, not the bundle overload, for the null argument.
	   return fetchMessage((SequentialLogBundleReader)null, logaddr, time, true);
    }

	/**
	 * The reader opened here is always closed. A failure while closing is rethrown as a
	 * RuntimeException.
	 */
	public String fetchMessage(SequentialLogBundle lb, String logaddr, long time, boolean useBundle) {
		SequentialLogBundleReader reader = null;
		try {
			reader = lb.openNewReader();
			return fetchMessage(reader, logaddr, time, useBundle);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					throw new RuntimeException(ObjectUtil.getMessageWithCause(e));
				}
			}
		}
	}
}
