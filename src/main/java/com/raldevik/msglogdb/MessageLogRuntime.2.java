package com.raldevik.msglogdb;

import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorInsertSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataSet;
import com.raldevik.datastore.types.query.impl.EQCriterion;
import com.raldevik.datastore.types.query.impl.GECriterion;
import com.raldevik.datastore.types.query.impl.LECriterion;
import com.raldevik.util.StringUtil;
import com.raldevik.util.msglog.MinMax;
import com.raldevik.util.tracelogging.APLogManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogRuntime {
	private static Logger sLogger = APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime");
	MsgLogSQLGenerator mSQLGenerator = null;

	private SQLExecutor mSQLExecutor;
	private HashMap mProperties = new HashMap();

	private boolean useDelimitedIDs;


	/**
	 * Matches interactionId in intIds and arrivalTime inclusive between times' min and max.
	 * Properties sit under ep + ".*.request.", e.g. "A.*.request.arrivalTime".
	 */
	private Criterion generateMMLookup(String ep, MinMax times, DataSet intIds){
		String propPrefix = ep + ".*.request.";
		Criterion timeGE = new GECriterion(propPrefix + "arrivalTime", times.getMin());
		Criterion timeLE = new LECriterion(propPrefix + "arrivalTime", times.getMax());
		Criterion intId = new EQCriterion(propPrefix + "interactionId", intIds);
		return new ANDCriterion(intId, new ANDCriterion(timeGE, timeLE));
	}

	/**
	 * A null result is ignored.
	 */
	public void releaseQueryResult(QueryResult qr){
		if(qr != null)
			mSQLExecutor.releaseQueryResult(qr);
	}



	/**
	 * A transaction is taken to be open whenever auto-commit is off.
	 */
	public boolean isInTran(){
		return !mSQLExecutor.getAutoCommit();

	}


	public void doFordToAudiExmUpgrade(){
		// Keeps only summary rows whose name contains "exception", then commits.
		String delete = "delete from AmbPt_summaries where name not like '%exception%'";
		mSQLExecutor.executeNonQuery(delete);
		commit();
	}


	/**
	 * Returns null for an empty localkey, otherwise e.g. "T1" and "42" give "T1:42".
	 */
	public String generateStartEndKey(String txid, String localkey){
			if(StringUtil.isEmpty(localkey))
				return null;
			return txid + ":" + localkey;
	}



	/**
	 * Created on first call and stored in mProperties, so later calls return the same map.
	 */
	public HashMap getExchangeEntries(){
		String key = "SQLGENERATORTEST.exchangeEntries";
		HashMap ret = (HashMap)mProperties.get(key);
		if(ret == null){
			ret = new HashMap();
			mProperties.put(key,ret);
		}
		return ret;
	}



	/**
	 * One aggregate per transaction, time window, endpoint, consumer and ip group.
	 */
	public static class AggRecord {
		public String txid;
		public long window;
		public String ep;
		public String consumer;
		public String ip;
		public Long count;
		public Double min;
		public Double max;
		public Double avg;
		public Long maxtimestamp;
		public boolean hasStartData;
		public boolean hasEndData;
	}

	public static class StartEndRecord {
		String corrKey;
		public String startEp;
		public long startTime;
		public String endEp;
		public long endTime;
		public String interactionId;
		public long isStartReported;
		public long isFault;
		public String txid;
		public String consumer;
		public String ip;
	}

	public static class TriggerRecord {
    public String transactionId;
    public String conditionName;
    public String interactionId;
    public String endpoint;
    public String phase;
    public long arriveTime;
    /**
     * 1 for a single trigger, or the group size once aggregateTriggers has collapsed a group into
     * this record.
     */
    public int count;
    public List interactionIds;
  }

  public static class TriggerGroup {
    /**
     * Index in the trigger list of the group's first record, which receives the group's count and
     * ids.
     */
    public int startIndex;
    public long arriveTime;
    public int count;
    public List interactionIds;
  }

  public static class TriggerSet {
    public String transactionId;
    public String conditionName;
    public List interactionIds;
  }

	/** marks the starts collected in AmbPt_Starts as reported */
   public void markStartsAgg() {
    String tmptable = "AmbPt_Starts";
    String subq = " in (select t.keyValue from " + tmptable +" t)";
    String updateStart = "update AmbPt_StartMessage set reported=1 where keyValue"+ subq;


    mSQLExecutor.executeNonQuery(updateStart);
    }

	/** deletes the start and end messages of the collected completions */
    public void deleteCompletionsAgg(){
		String tmptable = "AmbPt_Completions";
		String subq = " in (select t.keyValue from " + tmptable +" t)";
	 	String startDel = "delete from AmbPt_StartMessage where keyValue " + subq;
		String endDel = "delete from AmbPt_EndMessage where keyValue " + subq;

	 	mSQLExecutor.executeNonQuery(startDel);
	 	mSQLExecutor.executeNonQuery(endDel);
	}


               public QueryResult getStartAggregates(long maxRows){

		List sql = new ArrayList();

		String tmptable = "AmbPt_Starts";
		List selectList = new ArrayList();
		selectList.add(new SQLGeneratorColumn("endpoint", "s"));
		selectList.add(new SQLGeneratorColumn("time", "s"));
		selectList.add(new SQLGeneratorColumn("keyValue", "s"));
		selectList.add(new SQLGeneratorColumn("transactionid", "s"));
		selectList.add(new SQLGeneratorColumn("consumer", "s"));
		selectList.add(new SQLGeneratorColumn("ip", "s"));
		selectList.add(new SQLGeneratorColumn("timewindow", "s"));


		List insertList = new ArrayList();
		insertList.add(new SQLGeneratorColumn("endpoint", "s"));
		insertList.add(new SQLGeneratorColumn("stime", "s"));
		insertList.add(new SQLGeneratorColumn("keyValue", "s"));
		insertList.add(new SQLGeneratorColumn("transactionid", "s"));
		insertList.add(new SQLGeneratorColumn("consumer", "s"));
		insertList.add(new SQLGeneratorColumn("ip", "s"));
		insertList.add(new SQLGeneratorColumn("stimewindow", "s"));

		List from = new ArrayList();
		from.add(new SQLGeneratorFromEntry("AmbPt_StartMessage", "s"));


		SQLGeneratorExpr where = SQLGeneratorUtils.genQual("s", "reported", new Long(0), "=", "reported", getUseDelimitedIds());
		// DBMS type 900 limits the rows through rownum
		if (this.getDBMSType() == 900 && maxRows > 0){
			where = new SQLGeneratorOP(where, " AND ",
					 SQLGeneratorUtils.genQual(null, "rownum", new Long(maxRows), "<=",
							  null, useDelimitedIDs));
		}


		SQLGeneratorSelectStmt s = new SQLGeneratorSelectStmt(selectList, from, where, null, null, null);
			SQLGeneratorInsertSelectStmt iss = new SQLGeneratorInsertSelectStmt(
					tmptable, insertList, s);

		String ctsql = iss.toSQL(this.getDBMSType());

	    	// Column order (transactionid, window, endpoint, consumer, ip, count, max time)
	    	// matches the indexes read by startQueryResultToAggRec.
	    	String ssql =
       " select  transactionid, stimewindow,  endpoint, consumer, ip, count(*), max(stime) from "+ tmptable+ " group by transactionid, stimewindow,endpoint, consumer, ip ";

	    	int i = 0;

	    			// The temp table is cleared, refilled with unreported starts, and then those
	    			// starts are marked reported before grouping. The same starts are therefore
	    			// not picked up on the next call. Nothing is committed here.
	    			sql.add("delete from " + tmptable);
	    			mSQLExecutor.executeNonQuery(sql, true);
	    			mSQLExecutor.executeNonQuery(ctsql);
				markStartsAgg();
				QueryResult qr =  mSQLExecutor.runSelect(ssql);
				return qr;

	    	}

	/**
	 * Builds at most batchSize records and returns null, not an empty list, when no row is read.
	 * Records come only from completions, so hasEndData is true and hasStartData false.
	 */
	public List completeQueryResultToAggRec(QueryResult qr, long batchSize){
			int i = 0;
			List ret =null;
	   	    	while(qr.next() && i++ < batchSize){
	   	    		AggRecord a = new AggRecord();
	   	    		a.txid =qr.getString(1);
	   	    		a.window = qr.getLong(2);
	   	    		a.ep =qr.getString(3);
	   	    		a.consumer =qr.getString(4);
			        a.ip =qr.getString(5);
	   	    		a.count = new Long(qr.getLong(6));
	   	    		a.min = new Double(qr.getLong(7));
	   	    		a.max = new Double(qr.getDouble(8));
	   	    		a.avg = new Double(qr.getDouble(9));
	   	    		a.maxtimestamp = new Long(qr.getLong(10));
	   	    		a.hasStartData=false;
	   	    		a.hasEndData=true;

	   	    		if(ret == null)
	   	    			ret = new ArrayList();

	   	    		ret.add(a);
	   	    	}
			return ret;
	}

 	/**
 	 * Same null-on-empty rule as completeQueryResultToAggRec. hasEndData keeps its default false,
 	 * and min, max and avg stay null.
 	 */
 	public List startQueryResultToAggRec(QueryResult qr, long batchSize){

		List ret =null;
		int i = 0;
	   	    	boolean haveNext = false;

	   	    	while((haveNext = qr.next()) && i++ < batchSize){
	   	    		AggRecord a = new AggRecord();
	   	    		a.txid =qr.getString(1);
	   	    		a.window = qr.getLong(2);
	   	    		a.ep =qr.getString(3);
	   	    		a.consumer =qr.getString(4);
			        a.ip =qr.getString(5);
	   	    		a.count = new Long(qr.getLong(6));
	   	    		a.hasStartData=true;
	   	    		a.maxtimestamp = new Long(qr.getLong(7));

	   	    		if(ret == null)
	   	    			ret = new ArrayList();

	   	    		ret.add(a);
	   	    	}

			return ret;
	}


  /**
	   * Returns true if fewer than maxRows completed transactions were moved
	   */
	public boolean createCompletionsTable(long maxRows) {


	    	String tmptable = "AmbPt_Completions";


     List sql = new ArrayList();


     List selectList = new ArrayList();
		selectList.add(new SQLGeneratorColumn("endpoint", "s"));
    selectList.add(new SQLGeneratorColumn("time", "s"));
    selectList.add(new SQLGeneratorColumn("time", "e"));
    selectList.add(new SQLGeneratorColumn("keyValue","e"));
    selectList.add(new SQLGeneratorColumn("fault", "e"));

		selectList.add(new SQLGeneratorColumn("transactionid", "s"));
    selectList.add(new SQLGeneratorColumn("ip", "s"));
		selectList.add(new SQLGeneratorColumn("consumer", "s"));
    selectList.add(new SQLGeneratorColumn("timewindow", "s"));
    selectList.add(new SQLGeneratorColumn("timewindow", "e"));
                selectList.add(new SQLGeneratorColumn("reported", "s"));

		List insertList = new ArrayList();
		insertList.add(new SQLGeneratorColumn("endpoint", "s"));
		insertList.add(new SQLGeneratorColumn("stime", "s"));
		insertList.add(new SQLGeneratorColumn("etime", "e"));
		insertList.add(new SQLGeneratorColumn("keyValue", "e"));
		insertList.add(new SQLGeneratorColumn("fault", "e"));
    insertList.add(new SQLGeneratorColumn("transactionid", "s"));
    insertList.add(new SQLGeneratorColumn("ip", "s"));
    insertList.add(new SQLGeneratorColumn("consumer", "s"));
    insertList.add(new SQLGeneratorColumn("stimewindow", "s"));
    insertList.add(new SQLGeneratorColumn("etimewindow","e"));
    // Copying the start's reported flag lets getStartTransactionAggregatesFromCompletions count
    // only starts not yet reported.
    insertList.add(new SQLGeneratorColumn("reported","s"));

		List from = new ArrayList();
		from.add(new SQLGeneratorFromEntry("AmbPt_StartMessage", "s"));
		from.add(new SQLGeneratorFromEntry("AmbPt_EndMessage", "e"));


		SQLGeneratorExpr where = SQLGeneratorUtils.genJoinQual("s", "keyValue", "e", "keyValue", 100);
		// DBMS type 900 limits the rows through rownum
		if (this.getDBMSType() == 900 && maxRows > 0){
			where = new SQLGeneratorOP(where, " AND ",
					 SQLGeneratorUtils.genQual(null, "rownum", new Long(maxRows), "<=",
							  null, useDelimitedIDs));
		}

		List order = null ;

		SQLGeneratorSelectStmt s = new SQLGeneratorSelectStmt(selectList, from, where, null, null, order);
                s.addHint("dohashjoin");
			SQLGeneratorInsertSelectStmt iss = new SQLGeneratorInsertSelectStmt(
					tmptable, insertList, s);

		String ctsql = iss.toSQL(this.getDBMSType());

	    			// Order matters. The copy must follow the clear, and deleteCompletionsAgg
	    			// reads its keys from AmbPt_Completions, so the source rows can only be
	    			// deleted after the copy.
	    			sql.add("delete from  " + tmptable);
				mSQLExecutor.executeNonQuery(sql, true);
              int rows  = mSQLExecutor.executeUpdate(ctsql);
			deleteCompletionsAgg();
			// Returns true when fewer than maxRows rows moved. The row limit is only added on type
			// 900, so elsewhere this compares the full count. With maxRows <= 0 the result is
			// always false.
			if (rows < maxRows) {
                        		return true;
			}else {
				return false;
			}

	    	}


	 public QueryResult getCompletedTransactionAggregatesFromCompletions(){

			String tmptable = "AmbPt_Completions";

			// Ten columns in the order read by completeQueryResultToAggRec. min, max and avg are
			// durations etime minus stime, grouped by the end's time window.
			String endInstrumentsql =
	                 " select  transactionid, etimewindow,  endpoint, consumer, ip, count(*), min(etime-stime), max(etime-stime), avg(etime-stime), max(etime) from "+ tmptable+ " group by transactionid, etimewindow,endpoint, consumer, ip ";

	                return mSQLExecutor.runSelect(endInstrumentsql);
	}

	public QueryResult getStartTransactionAggregatesFromCompletions(){

	 	String tmptable =  "AmbPt_Completions";

	 	// Same seven-column layout as getStartAggregates, so startQueryResultToAggRec reads both.
	 	String startInstrumentsql =
		" select  transactionid, stimewindow,  endpoint, consumer, ip, count(*), max(stime) from "+tmptable+ " where " + "reported" +"=0 group by transactionid, stimewindow,endpoint, consumer, ip ";

		return mSQLExecutor.runSelect(startInstrumentsql);

	}



    /**
     * Groups each list in list order, so it relies on ascending arriveTime as produced by
     * getTriggers. Lists shorter than threshold are returned as the same list object. Otherwise a
     * group starts at a record and takes following records within timeWindow of that first record,
     * not of the previous one. A group reaching threshold is collapsed into its first record,
     * which is changed in place. Smaller groups are kept record by record. Example with timeWindow
     * 10 and threshold 3, times 0, 4, 9, 15, 30: the record at 0 gets count 3, and 15 and 30 stay
     * single.
     */
    public HashMap aggregateTriggers(HashMap inTriggerSet, long timeWindow, int threshold)
    {
        HashMap retValue = new HashMap();
        Iterator iter = inTriggerSet.keySet().iterator();
        while (iter.hasNext()) {
            String setkey = (String) iter.next();
            List tList = (List) inTriggerSet.get(setkey);
            if (tList.size() >= threshold) {
                ArrayList finalList = new ArrayList();
                TriggerGroup workingG = null;
                for (int i = 0; i < tList.size(); i++) {
                    TriggerRecord currentT = (TriggerRecord) tList.get(i);
                    if (workingG == null) {
                        workingG = startNewTriggerGroup(i, currentT.arriveTime);
                    }
                    else {
                        if ((currentT.arriveTime - workingG.arriveTime) <= timeWindow) {
                            workingG.count++;
                            workingG.interactionIds.add(currentT.interactionId);
                        }
                        else {
                            if (workingG.count >= threshold) {
                                TriggerRecord startT = (TriggerRecord) tList.get(workingG.startIndex);
                                startT.count = workingG.count;
                                // The group's list holds only the ids of records added after the
                                // first; the first record keeps its own id in interactionId.
                                startT.interactionIds = workingG.interactionIds;
                                finalList.add(startT);
                            }
                            else {
                                for (int j = workingG.startIndex; j < i; j++) {
                                    finalList.add(tList.get(j));
                                }
                            }
                            workingG = startNewTriggerGroup(i, currentT.arriveTime);
                        }
                    }
                }
                // Flushes the last open group by the same rule as inside the loop.
                if (workingG.count >= threshold) {
                    TriggerRecord startT = (TriggerRecord) tList.get(workingG.startIndex);
                    startT.count = workingG.count;
                    startT.interactionIds = workingG.interactionIds;
                    finalList.add(startT);
                }
                else {
                    for (int j = workingG.startIndex; j < tList.size(); j++) {
                        finalList.add(tList.get(j));
                    }
                }
                retValue.put(setkey, finalList);
            }
            else {
                retValue.put(setkey, tList);
            }
        }
        return retValue;
    }

    private TriggerGroup startNewTriggerGroup(int startIndex, long arriveTime)
    {
        TriggerGroup tg = new TriggerGroup();
        tg.arriveTime = arriveTime;
        tg.startIndex = startIndex;
        tg.count = 1;
        tg.interactionIds = new ArrayList();
        return tg;
    }

    public String dumpTrigger(TriggerRecord tr)
    {
        return "Trigger: transactionId=" + tr.transactionId + ", conditionName=" + tr.conditionName + ", interactionId="
               + tr.interactionId + ", endpoint=" + tr.endpoint + ", phase=" + tr.phase
               + ", triggerTime=" + tr.arriveTime  + ", count="+tr.count;
    }

    /**
     * Appends to the lists already in triggerGroup, keyed by transactionId + "_" + conditionName,
     * in query order. Example: "T1_slow". Returns the number of rows read.
     */
    public int getTriggerGroups(QueryResult qr, HashMap triggerGroup)
    {
        int i = 0 ;
        boolean haveNext = false;
        while (haveNext = qr.next()) {
            i++;
            TriggerRecord t = new TriggerRecord();
            t.transactionId = qr.getString(1);
            t.conditionName = qr.getString(2);
            t.interactionId = qr.getString(3);
            t.endpoint = qr.getString(4);
            t.phase = qr.getString(5);
            t.arriveTime = qr.getLong(6);
            t.count = 1; // initial count

            List tList = (List) triggerGroup.get(t.transactionId + "_" + t.conditionName);
            // if list of triggers does not exist, create one
            if (tList == null) {
                tList = new ArrayList();
                triggerGroup.put(t.transactionId + "_" + t.conditionName, tList);
            }
            tList.add(t);
        }
        return i ;
    }

    public QueryResult getTriggers(String monitorId, long since, int maxRow)
    {
        List sel = new ArrayList();
        SQLGeneratorColumn txId = new SQLGeneratorColumn("transactionid", "t");
        sel.add(txId);
        SQLGeneratorColumn cName = new SQLGeneratorColumn("ConditionName", "t");
        sel.add(cName);
        SQLGeneratorColumn intId = new SQLGeneratorColumn("interactionId", "t");
        sel.add(intId);
        SQLGeneratorColumn epId = new SQLGeneratorColumn("endpoint", "t");
        sel.add(epId);
        SQLGeneratorColumn phase = new SQLGeneratorColumn("phase", "t");
        sel.add(phase);
        SQLGeneratorColumn arrtime = new SQLGeneratorColumn("time", "t");
        sel.add(arrtime);

        List from = new ArrayList();
        from.add(new SQLGeneratorFromEntry("AmbPt_Triggers", "t"));

        // Only triggers strictly earlier than since are selected. The order by time, transaction
        // id and condition name is what aggregateTriggers depends on.
        SQLGeneratorExpr where = SQLGeneratorUtils.genQual("t", "time", new Long(since), "<", "destination_name", useDelimitedIDs);

        List order = new ArrayList();
        order.add(arrtime);
        order.add(txId);
        order.add(cName);

        String fetchTriggersql = new SQLGeneratorSelectStmt(sel, from, where, null, null, order).toSQL(getDBMSType(), false);
        // DBMS type 900 limits the rows through rownum
        if(getDBMSType() == 900)
        	fetchTriggersql =  "Select * from (" + fetchTriggersql + ") where rownum <= "+ maxRow;
        return mSQLExecutor.runSelect(fetchTriggersql);
    }

    /**
     * A null or empty map returns 0 without touching the database. Each set is committed on its
     * own, so a failure partway keeps the earlier deletes. A count mismatch is only logged at
     * FINE.
     */
    public int deleteTriggers(HashMap delMap)
    {
        int deletedRows = 0;
        int totalIntIds = 0 ;
        if (delMap == null || delMap.size() <= 0) return deletedRows;

        Iterator iter = delMap.keySet().iterator();
        while (iter.hasNext()) {
            String setKey = (String) iter.next();
            TriggerSet tSet = (TriggerSet) delMap.get(setKey);
            totalIntIds += tSet.interactionIds.size() ;
            String delStr = mSQLGenerator.generateTriggerDeleteStmt(tSet.transactionId, tSet.conditionName, tSet.interactionIds);
            deletedRows += mSQLExecutor.executeUpdate(delStr);

            // commit after every delete statement
            commit() ;
        }
        // log when the deleted row count differs from the interactionId count
        if( (deletedRows != totalIntIds) && sLogger.isLoggable(Level.FINE) )
        	sLogger.fine("Deleted row count ("+deletedRows+") does not match with total interactionIds count ("+totalIntIds+").") ;
        return deletedRows;
    }

    public long getCurrentTriggerCount()
    {
        return this.sampledCount("AmbPt_Triggers", "transactionid", 1.0d);
    }

    /**
     * Commits right after the delete, so the count returned is already committed.
     */
    public int deleteExpiredTriggers(long expTime)
    {
        int delCount = 0;
        String delStr = mSQLGenerator.generateExpiredTriggerDeleteStmt(expTime);
        delCount = mSQLExecutor.executeUpdate(delStr);
        // commit the delete
        commit();
        return delCount;
    }
}
