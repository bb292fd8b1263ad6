package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.cdo.EnumMsgEvent;
import com.raldevik.cdo.IMsgProperty;
import com.raldevik.datastore.broker.query.PreparedQuery;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.msglog.ILogRecordDescriptor;
import com.raldevik.datastore.types.msglog.IPropertyInstance;
import com.raldevik.datastore.types.msglog.impl.Fingerprint;
import com.raldevik.datastore.types.msglog.impl.FingerprintResult;
import com.raldevik.datastore.types.msglog.impl.LogRecordDescriptor;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.TypedList;
import com.raldevik.util.msglog.MinMax;
import com.raldevik.util.tracelogging.APLogManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogRuntime {
  private static Logger sLogger = APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime");
  private static Logger showFpLogger = APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime.showFP");
  MsgLogSQLGenerator mSQLGenerator = null;
  private SQLExecutor mSQLExecutor = null;

  private int mExchangeReqLogaddrColumn;
  private int mExchangeResLogaddrColumn;
  private int mExchangeResponseArrivalTimeColumn;
  private int mExchangeRequestArrivalTimeColumn;
  private int mExchangeResponseTimeColumn;
  private int mExchangeFaultActorColumn;
  private int mExchangeFaultCodeColumn;
  private int mExchangeFaultDetailColumn;
  private int mExchangeFaultStringColumn;

  /**
   * These flags record whether any metadata row reported numeric or string properties.
   */
  public class ProcessMetadataResult {
    boolean mHaveNumericProps;
    boolean mHaveStringProps;
  }

  /**
   * Run a prepared or unprepared query and get the message records back.
   *
   * @param parameters -
   *          list of parameters if query is prepared and parameterized or null
   * @param cacheKey -
   *          key to look for if query syntax is cached or null
   */
  public TypedList runMessageQueryAndFetchResults(Criterion c, List orderby, boolean partialInstanceOK,
      String cacheKey, List parameters, long propertyQueryBatchSize) {
    return runMessageQueryAndFetchResults(c, orderby, partialInstanceOK, cacheKey, parameters, propertyQueryBatchSize,
        null, false, 0);
  }

  /**
   * Run a prepared or unprepared query and get the message records back.
   *
   * @param parameters -
   *          list of parameters if query is prepared and parameterized or null
   * @param cacheKey -
   *          key to look for if query syntax is cached or null
   * @param freeTextQuery -
   *          free text query
   * @freeTextCaseSensitive - boolean representing whether the free text query is case sensitive
   * @timeout -
   *          maximum query execution time to override default max. If 0, default maximum value is used.
   */
  public TypedList runMessageQueryAndFetchResults(Criterion c, List orderby, boolean partialInstanceOK, String cacheKey,
      List parameters, long propertyQueryBatchSize, String freeTextQuery, boolean freeTextCaseSensitive, int timeout) {
    String dest = getDestination(c, true);
    List tables = new ArrayList();
    // When there is no current table, the table list stays empty and the query is still generated.
    // When a time range matches no tables, an empty result comes back without running any SQL.
    if (getCurrentTable() != null) { // if there are tables to query
      long start = mSQLGenerator.getTime(c, true);
      long end = mSQLGenerator.getTime(c, false);
      tables = getQueryTables(dest, start, end, true);
      if (tables.size() == 0) {
        return new TypedList(LogRecordDescriptorImpl.class);
      }
    }
    // make sure the property table is loaded
    PropertyManager pm = getProperties(dest);
    // Property numbers must be loaded before the generator builds SQL that refers to them.
    pm.loadPropertyNumbers(this);
    mSQLGenerator.setProperties(pm);
    // The cache key is extended only when the query is both cached and parameterized.
    if (parameters != null && cacheKey != null) {
      // if query will be cached and has parameters, cache key needs
      // to depend on the tables being queried
      // it also needs to depend on whether instance has partial data or not,
      // so add boolean to the end of string
      cacheKey = getTableSetCacheKey(cacheKey, tables) + partialInstanceOK;
    }
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.fine("runMessageQueryandFetch for criterion " + c + ", with order by " + orderby + ", partial="
          + partialInstanceOK + ", cachekey=" + cacheKey + ",parameters=" + parameters);
    }
    PreparedQuery pq = null;
    SQLGeneratorSelectStmt s = null;
    boolean success = false;
    String sql = null;
    if (cacheKey != null)
      s = (SQLGeneratorSelectStmt) mSQLGenerator.getFromCache(cacheKey);
    if (s == null)
      s = mSQLGenerator.generatePropertySelectFromTablesets(tables, c, orderby, 1001, true,
          partialInstanceOK, parameters != null, freeTextQuery, freeTextCaseSensitive);
    // Only statements with a cache key are prepared. Others are rendered to plain SQL text.
    if (cacheKey != null) {
      s.setCacheKey(cacheKey);
      s.prepareQuery(mSQLGenerator.getDbmsType(), mSQLExecutor);
    } else {
      sql = s.toSQL(mSQLGenerator.getDbmsType(), false);
    }
    TypedList ret = null;
    QueryResult qr = null;
    // The executor is shared, so its limit is saved here and put back in the finally block after a
    // per-call timeout.
    long oldMaxExecutionTime = mSQLExecutor.getMaxExecutionTime();
    List inserts = null;
    try {
      // if timeout value is set, use it.
      if (timeout > 0) {
        mSQLExecutor.setMaxExecutionTime(timeout);
      }

      // insert anything that the dependent subqueries need
      inserts = s.getDependentSubquerySQL(this.getDBMSType(), 1);
      if (inserts != null && inserts.size() > 0) {
        mSQLExecutor.executeNonQuery(inserts, false);
        mSQLExecutor.commit();
      }
      boolean prepared = false;
      // The statement takes parameter values only when it is both cached and parameterized.
      // Otherwise the generated SQL text is run.
      if (cacheKey != null && parameters != null) {
        s.addParameterValues(parameters);
        prepared = true;
      }
      // The executor receives either the prepared statement object or the SQL string.
      qr = mSQLExecutor.runSelect(prepared ? s : (Object) sql);
      ret = getMessageRecords(dest, qr, false, cacheKey, propertyQueryBatchSize);
      success = true;
    } finally {
      if (inserts != null && inserts.size() > 0) {
        // always delete anything inserted for the dependent subqueries
        try {
          List deletes = s.getDependentSubquerySQL(getDBMSType(), 2);
          // A cached statement whose run failed is unprepared before it goes back to the cache.
          if (cacheKey != null && !success)
            s.unprepareQuery();
          mSQLExecutor.executeNonQuery(deletes, false);
        } catch (Exception e) {
        } finally {
          mSQLExecutor.commit();
          // set execution back to whatever it was before.
          mSQLExecutor.setMaxExecutionTime((int) oldMaxExecutionTime);
        }
      }
      if (timeout > 0) {
        // set execution back to whatever it was before.
        mSQLExecutor.setMaxExecutionTime((int) oldMaxExecutionTime);
      }
      // Statements are returned to the cache only if they carry a cache key.
      if (s != null && s.getCacheKey() != null)
        mSQLGenerator.releaseToCache(s);
    }
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.info("query returns " + ret.size() + " results");
    }
    return ret;
  }

  private List getQueryTables(String destinaitonName, long startTime, long endTime, boolean isArrivalTime) {
    List queryTables;
    // A start time of 0 or less means there is no time bound, and every non-expired table is
    // queried.
    if (startTime > 0)
      queryTables = TableSetFragment.getTablesMatchingTimeRange(this, destinaitonName, startTime, endTime,
          isArrivalTime);
    else
      queryTables = TableSetFragment.getNonExpiredTables(this, destinaitonName);
    if (sLogger.isLoggable(Level.FINE)) {
      StringBuffer msg = new StringBuffer();
      msg.append("query for destination " + destinaitonName + " between time " + startTime + " (" + new Date(startTime)
          + ")" + " and " + endTime + "(" + new Date(endTime) + ") returns:");
      for (Iterator i = queryTables.iterator(); i.hasNext();) {
        TableSetFragment f = (TableSetFragment) i.next();
        msg.append("fragment " + f.getFragmentNumber() + " for tableset " + f.getTableSetId() + ": start="
            + f.getStartTime() + "(" + new Date(f.getStartTime()) + "), end=" + f.getEndTime() + "("
            + new Date(f.getEndTime()) + ")");
      }
      sLogger.fine(msg.toString());
    }
    return queryTables;
  }

  /**
   * Fetch the next n results of a cursor.
   * 
   * @param cm -
   *          cursor metadata
   * @param start -
   *          begin fetching from this record (count from 1 not 0)
   * @param num -
   *          fetch this many records
   * @return list of message records
   */
  public TypedList fetch(ICursorMetadata cm, long start, long num) {
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.info("fetch called on cursor " + cm.getCursorName() + ", resultId=" + cm.getResultId() + " with start="
          + start + ",num=" + num);
    }
    // Records count from 1, so a start of 0 is treated as 1.
    if (start == 0)
      start = 1;

    assertColumnNumbersLoaded();
    requirePropertyNumbersLoaded();

    try {
      // Expiry is checked before any SQL runs, so an expired cursor never reaches the database.
      if (cursorExpired(cm)) {
        throw new CursorExpiredException(Package.messages.getFormatted("cursor-expired", cm.getCursorName()));
      }
      List sql = mSQLGenerator.generateFetch(cm, start, num);
      QueryResult qr;
      try {
        String sqltxt = ((SQLGeneratorSelectStmt) sql.get(0)).toSQL(mSQLGenerator.getDbmsType(), false);
        if (sLogger.isLoggable(Level.FINE)) {
          sLogger.info("running fetch query: " + sqltxt);
        }
        qr = mSQLExecutor.runSelect(sqltxt);
      } catch (RuntimeException e) {
        if (!mSQLExecutor.tableExists(cm.getCursorName())) {
          throw new CursorExpiredException(Package.messages.getFormatted("cursor-expired", cm.getCursorName()));
        } else
          throw e;
      }
      // The cursor's logkey serves as the destination. Properties are fetched in batches of 500
      // records.
      return getMessageRecords(cm.getLogkey(), qr, false, null, 500);
    } finally {
      // The commit runs even when the fetch throws.
      mSQLExecutor.commit();
    }
  }

  private TypedList getMessageRecords(String destination, QueryResult qr, boolean hasAutonumber, String cacheKey,
      long propertyQueryBatchSize) {
    List logaddrlist = new ArrayList();
    LogRecordDescriptor md = null;
    TypedList mdlist = new TypedList(LogRecordDescriptorImpl.class);
    HashMap logaddrmap = new HashMap();
    int listsize = 0;
    try {
      while (qr.next()) {
        // The stored column numbers count a leading autonumber column. When the result has none,
        // every index shifts down by one, so a stored column 5 is read as column 4.
        long responseTime = qr.getLong(mExchangeResponseTimeColumn - (hasAutonumber ? 0 : 1));
        boolean responseTimeNull = qr.wasNull();
        md = new LogRecordDescriptorImpl(qr.getString(mExchangeReqLogaddrColumn - (hasAutonumber ? 0 : 1)), qr
            .getString(mExchangeResLogaddrColumn - (hasAutonumber ? 0 : 1)), qr
            .getLong(mExchangeRequestArrivalTimeColumn - (hasAutonumber ? 0 : 1)), qr
            .getLong(mExchangeResponseArrivalTimeColumn - (hasAutonumber ? 0 : 1)), responseTime, responseTimeNull, qr
            .getString(mExchangeFaultActorColumn - (hasAutonumber ? 0 : 1)), qr
            .getString(mExchangeFaultCodeColumn - (hasAutonumber ? 0 : 1)), qr
            .getString(mExchangeFaultDetailColumn - (hasAutonumber ? 0 : 1)), qr
            .getString(mExchangeFaultStringColumn - (hasAutonumber ? 0 : 1)));
        md.setIsOneWay(Boolean.FALSE);
        // A response logaddr of "ow" marks a one-way exchange. Both null and "ow" leave the record
        // with no response logaddr and a response timestamp of 0. The one-way flag becomes TRUE
        // only for "ow".
        if (md.getResponseLogaddr() == null || md.getResponseLogaddr().equals("ow")) {
          if (md.getResponseLogaddr() != null)
            md.setIsOneWay(md.getResponseLogaddr().equals("ow") ? Boolean.TRUE : Boolean.FALSE);
          md.setResponseLogaddr(null); 
          md.setResponseTimestamp(0);
        }
        // The request and response logaddrs both map to the same descriptor, so later property
        // rows for either side find it. If a logaddr repeats, the later record replaces the
        // earlier one in the map.
        if (md.getRequestLogaddr() != null) {
          logaddrlist.add(md.getRequestLogaddr());
          logaddrmap.put(md.getRequestLogaddr(), md);
        }
        if (md.getResponseLogaddr() != null) {
          logaddrlist.add(md.getResponseLogaddr());
          logaddrmap.put(md.getResponseLogaddr(), md);
        }
        // Records keep the order of the result rows.
        mdlist.add(listsize++, md);
      }
    } finally {
      // The query result is released even when reading a row throws.
      mSQLExecutor.releaseQueryResult(qr);
    }
    fetchProperties(destination, mdlist, logaddrmap, propertyQueryBatchSize, false);
    if (sLogger.isLoggable(Level.FINEST)) {
      sLogger.info("fetch message records results:");
      for (Iterator i = mdlist.iterator(); i.hasNext();) {
        LogRecordDescriptorImpl lrd = (LogRecordDescriptorImpl) i.next();
        if (lrd.getRequestLogaddr() != null) {
          sLogger.info("request logaddr=" + lrd.getRequestLogaddr() + ", request timestamp=" + lrd.getTimestamp());
          sLogger.info("request properties=" + lrd.getRequestProperties());
        }
        if (lrd.getResponseLogaddr() != null) {
          sLogger.info("response logaddr=" + lrd.getResponseLogaddr() + ", request timestamp="
              + lrd.getResponseTimestamp());
          sLogger.info("response properties=" + lrd.getResponseProperties());
        }
      }
    }
    return mdlist;
  }

  /**
   * This returns null for an SQL NULL instead of the 0 that getLong reports.
   */
  private Long getLongObj(QueryResult qr, int colNum, boolean hasAutonumber) {
    long val = qr.getLong(colNum - (hasAutonumber ? 0 : 1));
    if (qr.wasNull())
      return null;

    return new Long(val);
  }

  private boolean cursorExpired(ICursorMetadata cm) {
    long time = System.currentTimeMillis();
    // A cursor whose expire time equals the current time is still treated as live.
    if (cm.getExpireTime() < time) {
      return true;
    }
    return false;
  }

  public void fetchProperties(String destination, List mdlist, Map logaddrmap, long queryBatchSize, boolean fetchExchange) {
    List ret = new ArrayList();
    List logaddrList = new ArrayList();
    MinMax minmax = new MinMax();
    minmax.setTrackValues(true);
    List tmp = new ArrayList();
    long listsize = 0;
    for (Iterator i = mdlist.iterator(); i.hasNext();) {
      listsize++;
      LogRecordDescriptorImpl md = (LogRecordDescriptorImpl) i.next();
      String reqla = md.getRequestLogaddr();
      String responsela = md.getResponseLogaddr();
      if (reqla != null) {
        logaddrList.add(reqla);
        minmax.add(md.getTimestamp());
      }
      if (responsela != null) {
        logaddrList.add(responsela);
        minmax.add(md.getResponseTimestamp());
      }
      tmp.add(md);
      // Batches count descriptors, not logaddrs. Each batch is queried with the min and max of its
      // request and response timestamps. For example, 1200 records with a batch size of 500 give
      // calls for 500, 500 and 200 records. Because listsize is at least 1 when compared, a batch
      // size of 0 or less never matches, and every record goes into the single call after the
      // loop.
      if (listsize == queryBatchSize) {
        long min = minmax.getMin();
        long max = minmax.getMax();
        if (min > max)
          System.out.println("this shouldn't happen");
        fetchProperties(destination, logaddrmap, logaddrList, tmp, min, max, minmax.getValuesList(), fetchExchange);
        ret.addAll(tmp);
        minmax.clear();
        logaddrList.clear();
        tmp.clear();
        listsize = 0;
      }
    }
    if (tmp.size() > 0) {
      long min = minmax.getMin();
      long max = minmax.getMax();
      if (min > max)
        System.out.println("this shouldn't happen");
      fetchProperties(destination, logaddrmap, logaddrList, tmp, min, max, minmax.getValuesList(), fetchExchange);
      ret.addAll(tmp);
      minmax.clear();
      logaddrList.clear();
      tmp.clear();
      listsize = 0;
    }
    // The caller's list is emptied and refilled with the same descriptors in the same order, so
    // the caller sees the records after their properties are attached.
    mdlist.clear();
    mdlist.addAll(ret);
    addOutFingerprintDataForDebugging(destination, ret);
  }

  /**
   *
   * @param mdlist -
   *          List of ILogRecordDescriptor s
   */
  public void addOutFingerprintDataForDebugging(String destination, List mdlist) {
    // The debug data is built only while the showFP logger is at FINE, because each record with an
    // interaction id costs an extra fingerprint query.
    if (!showFpLogger.isLoggable(Level.FINE))
      return;
    for (Iterator i = mdlist.iterator(); i.hasNext();) {
      ILogRecordDescriptor lrd = (ILogRecordDescriptor) i.next();
      String interactionId = lrd.findPropertyValue(IMsgProperty.REQUEST, EnumInternalPropertyKind.INTERACTIONID
          .toString());
      if (interactionId != null) { // only run target fp query for those with interaction id values
        FingerprintResult fpr;
        // The time range runs from 0 to a value near Long.MAX_VALUE, so in effect it is unbounded.
        fpr = runFingerprintQuery(destination, interactionId, 0, 9223372036854775804L, true);
        int count = 1;
        if (fpr != null) {
          for (Iterator fiter = fpr.getMatches().iterator(); fiter.hasNext();) {
            Fingerprint fp = (Fingerprint) fiter.next();
            // For each fp from fp query, make up a bunch of properties to hold the fp info:
            String prefix = "showfp:fpdata" + count++ + ":";
            List props = new ArrayList();
            props.add(makeFPDebugPropertyInstance(prefix, "callerService", fp.getCallerService()));
            props.add(makeFPDebugPropertyInstance(prefix, "callerEP", fp.getCallerEndpoint()));
            props.add(makeFPDebugPropertyInstance(prefix, "callerOP", fp.getCallerOperation()));
            props.add(makeFPDebugPropertyInstance(prefix, "msgtime", "" + new Date(fp.getMsgTimestamp()).toString()));
            props.add(makeFPDebugPropertyInstance(prefix, "msgtimelong", "" + fp.getMsgTimestamp()));
            props.add(makeFPDebugPropertyInstance(prefix, "targetService", fp.getTargetService()));
            props.add(makeFPDebugPropertyInstance(prefix, "targetEP", fp.getTargetEndpoint()));
            props.add(makeFPDebugPropertyInstance(prefix, "targetOP", fp.getTargetOperation()));
            props.add(makeFPDebugPropertyInstance(prefix, "targetFingerprint", fp.getValue()));
            lrd.getRequestProperties().addAll(props);
          }
        } else {
          // record that no fingerprint data was found
          String data = "interactionId=" + interactionId + " no FP data found";
          // This marker uses the record's own destination and its request endpoint and operation.
          // The per-fingerprint properties use "ANY" and "*" instead.
          PropertyDefImpl fakeProp = new PropertyDefImpl(destination, "message", "showfp:fpData" + count++, "string",
              lrd.findPropertyValue(IMsgProperty.REQUEST, "endpoint"), lrd.findPropertyValue(IMsgProperty.REQUEST,
                  "operation"), IMsgProperty.REQUEST);
          PropertyInstance pi = new PropertyInstanceImpl(fakeProp, new DataValue(data), false);
          pi.setIsHeader(true);
          lrd.getRequestProperties().add(pi);
        }
      }
    }
  }

  private PropertyInstance makeFPDebugPropertyInstance(String prefix, String name, String value) {
    PropertyDefImpl fakeProp = new PropertyDefImpl("ANY", "message", prefix + name, "string", "*", "*",
        IMsgProperty.REQUEST);
    PropertyInstance pi = new PropertyInstanceImpl(fakeProp, new DataValue(value), false);
    pi.setIsHeader(true);
    return pi;
  }

  public void fetchProperties(String destName, Map logaddrmap, List logaddrlist, List mdlist, long minTimestamp,
      long maxTimestamp, List timeValues, boolean includeExchangeFetch) {
    fetchProperties(destName, logaddrmap, logaddrlist, mdlist, minTimestamp, maxTimestamp, true, timeValues,
        includeExchangeFetch);
  }

  /**
   * This returns null for a null result. Columns are read by fixed position 1 to 16, so the select
   * must keep that order.
   */
  public ProcessMetadataResult processMetadata(QueryResult qr, PropertyManager pm, Map logaddrmap) {
    if (qr == null)
      return null;

    ProcessMetadataResult ret = new ProcessMetadataResult();
    while (qr.next()) {
      String destination = qr.getString(1);
      String recordtype = qr.getString(2);
      String endpoint = qr.getString(3);
      String op = qr.getString(4);
      String phase = qr.getString(5);
      long arrivalTime = qr.getLong(6);
      qr.getLong(7);
      String logaddr = qr.getString(8);
      String fingerprint = qr.getString(9);
      String interactionId = qr.getString(10);
      long instanceTracing = qr.getLong(11);
      // wasNull must be called right after the getLong it checks, so these reads cannot be
      // reordered.
      boolean instanceTracingNull = qr.wasNull();
      long haveContent = qr.getLong(12);
      boolean haveContentNull = qr.wasNull();
      String messageId1 = qr.getString(13);
      String sender = qr.getString(14);
      long haveNumericProps = qr.getLong(15);
      boolean haveNumericPropsNull = qr.wasNull();
      long haveStringProps = qr.getLong(16);
      boolean haveStringPropsNull = qr.wasNull();

      // Each flag becomes true once any row has a positive, non-null count, and it never goes back
      // to false.
      if (!haveNumericPropsNull && haveNumericProps > 0)
        ret.mHaveNumericProps = true;
      if (!haveStringPropsNull && haveStringProps > 0)
        ret.mHaveStringProps = true;

      TypedList props = new TypedList(IPropertyInstance.class);
      if (endpoint != null) {
        props.add(new PropertyInstance(BuiltInProperty.ENDPOINT, new DataValue(endpoint)));
      }
      if (op != null) {
        props.add(new PropertyInstance(BuiltInProperty.OPERATION, new DataValue(op)));
      }
      if (phase != null) {
        props.add(new PropertyInstance(BuiltInProperty.PHASE, new DataValue(phase)));
      }
      props.add(new PropertyInstance(BuiltInProperty.ARRIVALTIME, new DataValue(arrivalTime)));
      if (fingerprint != null) {
        PropertyInstance pif = new PropertyInstance(BuiltInProperty.FINGERPRINT, new DataValue(fingerprint));
        props.add(pif);
        // Shadow copies are added only while the showFP logger is at FINE.
        if (showFpLogger.isLoggable(Level.FINE)) {
          // shadow property
          PropertyDefImpl fakePropDef = new PropertyDefImpl(destination, "message", "showfp:fingerprint", "string",
              "*", "*", IMsgProperty.REQUEST);
          PropertyInstance fakepi = new PropertyInstance(fakePropDef, new DataValue(fingerprint));
          fakepi.setIsHeader(true);
          props.add(fakepi);
        }
      }
      if (interactionId != null) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.INTERACTION_ID, new DataValue(interactionId));
        props.add(pii);
        if (showFpLogger.isLoggable(Level.FINE)) {
          // shadow property
          PropertyDefImpl fakePropDef = new PropertyDefImpl(destination, "message", "showfp:interactionid", "string",
              "*", "*", IMsgProperty.REQUEST);
          PropertyInstance fakepi = new PropertyInstance(fakePropDef, new DataValue(interactionId));
          fakepi.setIsHeader(true);
          props.add(fakepi);
        }
      }
      if (!haveContentNull) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.HAVE_CONTENT, new DataValue(haveContent));
        props.add(pii);
      }
      if (!instanceTracingNull) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.INSTANCE_TRACING, new DataValue(instanceTracing));
        props.add(pii);
      }
      if (messageId1 != null) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.MESSAGE_ID1, new DataValue(messageId1));
        props.add(pii);
      }
      if (sender != null) {
        PropertyInstance pii = new PropertyInstance(BuiltInProperty.SENDER1, new DataValue(sender));
        props.add(pii);
      }

      // Rows whose logaddr is not in the map are read and then dropped.
      LogRecordDescriptorImpl lrd = (LogRecordDescriptorImpl) logaddrmap.get(logaddr);
      // The first row to reach a descriptor sets its destination, record type, endpoint, operation
      // and phase. Later rows for the other side do not overwrite them.
      if (lrd != null && lrd.getDestination() == null) {
        lrd.setDestination(destination);
        lrd.setRecordType(recordtype);
        lrd.setEndpoint(endpoint);
        lrd.setOperation(op);
        lrd.setPhase(phase);
      }
      if (lrd != null) {
        // Only a phase equal to REQUEST goes to the request properties. Any other phase, including
        // null, goes to the response properties.
        if (EnumMsgEvent.REQUEST.toString().equals(phase))
          lrd.addRequestProperties(props);
        else
          lrd.addResponseProperties(props);
      }
    }
    return ret;
  }
}
