package com.raldevik.msglogdb;
import com.raldevik.cdo.IMsgContextInfo;
import com.raldevik.cdo.impl.AggregateProperty;
import com.raldevik.datastore.TypeConverter;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.types.msglog.EnumFreeTextStatus;
import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.query.IOrderBy;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.GECriterion;
import com.raldevik.datastore.types.query.impl.GTCriterion;
import com.raldevik.datastore.types.query.impl.ORCriterion;
import com.raldevik.datastore.types.query.impl.OrderBy;
import com.raldevik.msglog.ParsedLogAddress;
import com.raldevik.util.DigestHelper;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class MessageLogRuntime {
  /**
   * The fragment that exchange updates target first. getNextRows replaces it with a query
   * fragment.
   */
  TableSetFragment mCurrentTable = null;

  /**
   * A request whose exchange row is deferred until its response arrives or the batch finishes.
   */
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

  public void processMessage(long dest_id, String destination, String recordType,
                             String ep, String op, String ph,
                             DocumentInstance di, DocumentMap cxt, IMsgContextInfo cxtinfo,
                             HashMap aggState, 
                             HashMap windowStarts,
                             String logaddr, String reqlogaddr, 
                             long reqarrtime, 
                             boolean needPropLog, boolean usePreparedInsert, boolean oneway, 
                             String agent_id, HashMap exchangeEntries)
    throws TransformerException, IOException, SAXException {
    // Property numbers for every loaded manager are loaded before any extraction.
    requirePropertyNumbersLoaded();
    
    PropertyManager pm = getProperties( destination );
    PropertyName pn = new PropertyName( destination, recordType, null, ep, op, ph );
    List props = getProperties( destination ).findPropertyDefintions( pn );
    HashMap extractedProps = pm.extractInbandMsgPropertyValues(cxt, cxtinfo,
                                                               ep, op, ph, props);
    // Out-of-band extraction receives the in-band results, and its returned map is the one used
    // from here on.
    extractedProps = pm.extractOutOfBandMsgPropertyValues( di, ep, op, ph,
                                                          extractedProps, props );
    // The arrival time is taken out of the map, so it is not passed on as an ordinary property. A
    // negative value is rejected further down as missing.
    long arrTime = getAndRemoveArrivalTime( extractedProps );
    // One arrival time serves as arrival, bundle and wall time.
    if (needPropLog) {
      logMessageProperties( extractedProps, dest_id, destination, recordType, 
                            ep, op, ph, 
                            arrTime, arrTime, arrTime, 
                            "exchange key", logaddr, reqlogaddr, reqarrtime, 
                            new String( di.getSource(), di.getEncoding() ),
                            usePreparedInsert, oneway, exchangeEntries, 1, 1, 
                            false, true, true);
    }
    // The entry id is built from the arrival time with suffix 0, e.g. 5000 gives "5000:0".
    logAggregateProperties( props, extractedProps, aggState, 
                            arrTime, LogBundleFactory.logEntryIdFromString( arrTime + ":0" ), 
                            dest_id, destination, recordType, null, agent_id );
  }
  
  private static Logger sLogger = 
    APLogManager.getLogger("com.raldevik.msglogdb.MessageLogRuntime");
  private SQLExecutor mSQLExecutor;
  MsgLogSQLGenerator mSQLGenerator = null;
  private HashMap mProperties = new HashMap();
  /**
   * Digest per destination name, filled on first use and never evicted.
   */
  private HashMap mDigestMap = new HashMap();
  
  public int logFingerprintProperties( HashMap extractedProps, long arrTime, LogEntryId entry, 
                                       boolean usePreparedInsert )
    throws TransformerException {
    // A negative arrival time is treated as missing and fails the call before any SQL is
    // generated.
    if ( arrTime < 0 ) throw new RuntimeException("arrival time not found in extracted message props");
    int size = 0;
    try {
      Object sql = mSQLGenerator.generateFingerprintInsert( getUniqueProps( extractedProps.values() ),
                                                            arrTime, entry, usePreparedInsert, mSQLExecutor );
      // A null statement is only logged; nothing is written for this entry.
      if (sql != null ) mSQLExecutor.executeNonQuery( sql, false );
      else sLogger.info("could not generate fingerprint insert for entry at " + arrTime + " because either the input or output fingerprint were null");
    } catch ( Exception e ) {
      // Any failure is wrapped with the localized "insert-error" message, and the original kept as
      // cause.
      throw new RuntimeException( Package.messages.getFormatted( "insert-error", e.getLocalizedMessage()), e );
    }
    return size;
  }

  public int logTriggerProperties( HashMap extractedProps, long arrTime, LogEntryId entry, 
                                       boolean usePreparedInsert )
    throws TransformerException {
    if ( arrTime < 0 ) throw new RuntimeException("arrival time not found in extracted message props");
    int size = 0;
    try {
      Object sql = mSQLGenerator.generateTriggerInsert( getUniqueProps( extractedProps.values() ), 
                                                        usePreparedInsert, mSQLExecutor );
      if (sql != null ) mSQLExecutor.executeNonQuery( sql, false );
      else sLogger.info("could not generate trigger insert for entry at " + arrTime + " because null vales");
    } catch ( Exception e ) {
      throw new RuntimeException( Package.messages.getFormatted( "insert-error", e.getLocalizedMessage()), e );
    }
    return size;
  }

  //
  // Inserts the exchanges of the pending requests that never got a matching
  // response, then clears the pending entries.
  //
  public void finishBatchMessageProperties(HashMap exchangeEntries, boolean usePreparedQuery, long metadataInsertBatchSize) {
    if (exchangeEntries == null) return;

    for (Iterator i = exchangeEntries.values().iterator(); i.hasNext();) {
      ExchangeRequestEntry r = (ExchangeRequestEntry)i.next();
      Object query =
        mSQLGenerator.generateExchangeInsert(r.getDestId(), r.getLogAddress(), r.getArrivalTime(),
                                             usePreparedQuery, false, mSQLExecutor, 1, 
                                             "unmatched");
      int count = mSQLExecutor.executeUpdate(query);
      if (count != 1) this.sLogger.severe("deferred exchange update didn't actually result in a database change");
    }
    // Entries are cleared only after every insert has run, so an exception leaves the map intact.
    // A count other than 1 is logged but does not stop the loop.
    exchangeEntries.clear();
  }

  //
  // dest_id: the destination id
  // ep: endpoint
  // op: operation within the endpoint
  // phase: request|response|fault
  // reqlogaddr: request log address
  // requestArrivalTime: arrival time of the matching request message
  // message: the message text - may be null
  // usePreparedInsert: true if prepared insert statements are in use
  // oneway: true if there is no response/fault for this request
  // exchangeEntries: maps unique log addresses to outstanding request entries
  public int logMessageProperties( HashMap extractedProps, long dest_id, String destination, String recordType, 
                                   String ep, String op, String phase,
                                   long arrTime, long bundle_time, long wallTime, 
                                   String key, String bundle_local_logid, String reqlogaddr,
                                   long requestArrivalTime, String message, boolean usePreparedInsert,
                                   boolean oneway, HashMap exchangeEntries, 
                                   long msgInsertBatchSize,
                                   long metadataInsertBatchSize,
                                   boolean forceHeaderLogging,
                                   boolean instanceTracing,
                                   boolean haveContent)
    throws TransformerException {
    if ( arrTime < 0 ) throw new RuntimeException("arrival time not found in extracted message props");
    String uniquelogid = generateUniqueLogAddr(dest_id, destination, bundle_local_logid);
    // Both addresses go through generateUniqueLogAddr, so a response's request address yields the
    // same key the request was stored under in exchangeEntries.
    String uniquereqlogid = reqlogaddr == null? null: 
      generateUniqueLogAddr(dest_id, destination, reqlogaddr);
    int size = 0;
    List sql = null;
    try {
      sql = mSQLGenerator.generateMessageInsertSQL( mSQLExecutor, extractedProps, destination, 
                                                    dest_id, recordType,
                                                    ep, op, phase, uniquelogid, arrTime,
                                                    bundle_time, wallTime,
                                                    usePreparedInsert, 
                                                    metadataInsertBatchSize,
                                                    instanceTracing, haveContent);

      size = sql.size();
      mSQLExecutor.executeNonQuery( sql, false );
      // Only a response or fault that carries a request address and a key touches the exchange. It
      // either completes a pending request entry or updates an exchange already written.
      if ( isResponsePhase( phase ) && reqlogaddr != null && key != null ) {
        ExchangeRequestEntry req = null;
        if ( exchangeEntries != null ) 
          req = (ExchangeRequestEntry)exchangeEntries.get(uniquereqlogid);
        // There is no pending entry, either because the map is null or because the request was
        // handled in an earlier batch.
        if ( req == null ) { 
          // no pending request entry, so update the existing exchange
          Object exchUpdate = mSQLGenerator.generateExchangeUpdate(uniquereqlogid,
                                                                   requestArrivalTime, uniquelogid,
                                                                   arrTime, phase, mCurrentTable, 
                                                                   extractedProps, usePreparedInsert );
          int count = mSQLExecutor.executeUpdate( exchUpdate );
          List fragments = null;
          // An update count of 0 means the request row is not in the current fragment. Only
          // fragments whose time range covers requestArrivalTime ±1 are searched (for 5000, that
          // is 4999 to 5001). The search stops at the first fragment where the update changes a
          // row.
          if ( count == 0 && mCurrentTable != null ) {
            // need to check the other tables to see if the matching request is
            // there
            fragments = TableSetFragment.getTablesMatchingTimeRangeSingleAgent(this, 
                                                                               mCurrentTable.getTableSetId(),
                                                                               requestArrivalTime - 1, 
                                                                               requestArrivalTime + 1);
            for ( Iterator f = fragments.iterator(); f.hasNext(); ) {
              TableSetFragment frag = (TableSetFragment)f.next();
              exchUpdate = mSQLGenerator.generateExchangeUpdate(uniquereqlogid,
                                                                requestArrivalTime, uniquelogid,
                                                                arrTime, phase, frag, 
                                                                extractedProps, usePreparedInsert);
              count = mSQLExecutor.executeUpdate( exchUpdate );
              if ( count > 0 ) break;
            }
          }
          // Both zero rows and more than one row are only logged; the message row is already
          // written and is not undone.
          if ( count != 1 ) {
            sLogger.info("exchange update failed");
          }
        } else { // we have a request entry so create the exchange now
          Object exchInsert = mSQLGenerator.generateExchangeInsert(req.getDestId(), 
                                                                   req.getLogAddress(), 
                                                                   req.getArrivalTime(),
                                                                   uniquelogid, arrTime, 
                                                                   phase, usePreparedInsert, mSQLExecutor, metadataInsertBatchSize, extractedProps);
          try { mSQLExecutor.executeNonQuery(exchInsert); }
          finally { exchangeEntries.remove( uniquereqlogid ); }
        }
      } else if ( isRequestPhase( phase ) ) {
        // A two-way request with a pending map is not written yet. Its exchange is inserted either
        // when the response arrives or as "unmatched" at batch end. The key is uniquelogid, which
        // a response finds by building uniquereqlogid the same way from its reqlogaddr.
        if ( !oneway && exchangeEntries != null ) 
          exchangeEntries.put(uniquelogid,
                              new ExchangeRequestEntry(dest_id,
                                                      uniquelogid, arrTime));
        else { // just insert the exchange now
          Object exchangeInsert = mSQLGenerator.generateExchangeInsert(dest_id, 
                                                                       uniquelogid, arrTime,
                                                                       usePreparedInsert, oneway, 
                                                                       mSQLExecutor, metadataInsertBatchSize, "oneway");
          mSQLExecutor.executeNonQuery(exchangeInsert);
        }
      }
      // The message row is written when there is text, or when header logging is forced.
      // Non-searchable properties go into it as one entry.
      if (message != null || forceHeaderLogging) {
        String nonsarg = createNonSearchablePropertyEntry(extractedProps);
        mSQLGenerator.insertMessage(uniquelogid, message, nonsarg, arrTime, 
                                    dest_id, mSQLExecutor, (int)msgInsertBatchSize);
      }
    } catch ( Exception e ) {
      throw new RuntimeException( Package.messages.getFormatted( "insert-error", e.getLocalizedMessage()), e );
    }
    return size;
  }
  
  public String generateUniqueLogAddr(long dest_id, String destination, String logid) {
    // Destination ids below 100 get a digest of the destination name as prefix instead of the id.
    // Digests are cached per name in mDigestMap. Otherwise the address is "<id>:<logid>", e.g.
    // dest_id 250 and logid "17" give "250:17".
    if (dest_id < 100L && !this.isTest() ) { // prefix with a digest of the destination name
      String digest = (String)mDigestMap.get( destination);
      if ( digest == null ) {
        digest = DigestHelper.digest(destination);
        mDigestMap.put(destination, digest);
      }
      return digest + ":" + logid;
    }
    return dest_id + ":" + logid;
  }

  public static boolean isDestIdLogAddress(String log_address) {
    return ParsedLogAddress.isDestIdLogAddress(log_address);
  }

  private static Long aggregationOverride = null;

  public static Long getAggregationOverride() {
    return aggregationOverride;
  }

  /**
   * Static, so it applies to every instance. A value of 0 clears the override. The previous value
   * is returned, with 0 for none: set(5000) followed by set(0) returns 5000.
   */
  public static long setAggregationOverride(long aggValue) {
    Long aggOldValue = null;
    aggOldValue = aggregationOverride;

    if (aggValue == 0) {
      aggregationOverride = null;
    } else {
      aggregationOverride = new Long(aggValue);
    }

    if (aggOldValue == null) {
      return 0;
    }
    return aggOldValue.longValue();
  }


  // Updates aggregate values in memory.
  public void logAggregateProperties( List props, HashMap extractedProps, HashMap aggState, 
                                      long arrTime, LogEntryId bundleTime,
                                      // these are currently not used
                                      long dest_id, String dest_name, String messageType,
                                      String operation, String agent_id) 
  {
    addToAggregateState( props, extractedProps, aggState, arrTime, bundleTime, operation );
  }

  public static void addToAggregateState( List props, Map extractedProps, Map aggState, 
                                          long arrTime, LogEntryId bundleTime, String operation) 
  {
    String propkey = null;
    for (Iterator i = props.iterator(); i.hasNext();) {
      PropertyDefImpl pdi = (PropertyDefImpl) i.next();
      if (!pdi.isAggregate()) continue;

      propkey = PropertyManager.getSummaryPropKey(pdi);

      Object state = aggState.get(propkey);
      long windowSize = getAggregateWindow( pdi );
      // Aggregate state is created lazily, one entry per summary key, and then reused for every
      // later message.
      if ( state == null ) {
        state = pdi.newAggregateInstance( windowSize );
        aggState.put(propkey, state);
      }
      pdi.addAggregateValue(state, extractedProps, arrTime, bundleTime, operation, null);
    }
  }

  private static long getAggregateWindow( PropertyDefImpl pdi ) {
    // The override wins over the property's own window, and 0 means neither is set. The window is
    // read only when state is first created, so existing state keeps its window.
    if        ( aggregationOverride != null ) return aggregationOverride;
    if (pdi.getMsgProperty() != null && pdi.getMsgProperty() instanceof AggregateProperty ) {
      AggregateProperty a = (AggregateProperty)
        pdi.getMsgProperty();
      return a.getWindowSize();
    }
    return 0;
  }

  private void requirePropertyNumbersLoaded() {
    if (mProperties != null) {
      for (Iterator pmiter = mProperties.values().iterator(); 
           pmiter.hasNext(); ) {
        PropertyManager pm =
          (PropertyManager) pmiter.next();
        pm.loadPropertyNumbers(this);
      }
    }
  }

  private boolean isRequestPhase(String phase) {
    return phase.equalsIgnoreCase("request");
  }
  /**
   * The match is case-insensitive, and a fault counts as a response.
   */
  private boolean isResponsePhase(String phase) {
    return phase.equalsIgnoreCase("response") || phase.equalsIgnoreCase("fault");
  }
  public ICursorMetadata getNextRows(String ep, Collection opList, 
                                     MessageQueryTracker mqt) {
    List tables = null;
    // find all the exchanges
    String dest = mapEndpointToDest(ep);
    PropertyManager pm = getProperties(dest);
    pm.loadPropertyNumbers(this);
    mSQLGenerator.setProperties(pm);
    tables = TableSetFragment.getTablesForTracker(this, dest, mqt);
    // With no fragments, an already-expiring placeholder is returned: result id -1, a row count of
    // 0 and an expiry 60 seconds from now. No SQL is run.
    if ( tables.size() == 0 ) { 
      // return a cursor metadata that reflects expired
      return new CursorMetadataImpl("AmbPt_QryResult", -1L,
                                    System.currentTimeMillis() + 60000L, 
                                    1003L,
                                    0L, dest);
    }

    List sql = null;
    SQLGeneratorSelectStmt sel = null;
    // This replaces mCurrentTable. Each loop pass points it at the fragment being queried before
    // the select is generated.
    setCurrentTable( TableSetFragment.createFragmentForQuery() );
    
    // set up the main query
    for ( Iterator i = tables.iterator(); i.hasNext(); ) {
      TableSetFragment f = (TableSetFragment)i.next();
      mCurrentTable.setQueryFragment(f);
      //
      // query from just before the last bundle time
      long lastTime = mqt.getLastBundleTime(f.getTableSetId()) - 1;
      Criterion c = generateIteratorCriteriaForOperationList(pm, ep, opList, lastTime);
      List orderBy = new ArrayList();
      IOrderBy ob = new OrderBy();
      ob.setPropertyName(ep + ".*.*.bundleTime");
      orderBy.add(ob);
      SQLGeneratorSelectStmt s =
        mSQLGenerator.generatePropertySelect(c, orderBy, 1003,
                                             true, true, true, null, false);
      // The first fragment's select is the base, and each later one is appended with UNION ALL, so
      // rows are not de-duplicated across fragments.
      if ( sel == null ) sel = s;
      else sel.addUnionAllQuery(s);
    }

    sql = new ArrayList();
    long resultId = mSQLGenerator.generateResultId();
    String cursorMetadata = 
      mSQLGenerator.generateCreateCursorMetadata("AmbPt_QryResult", 
                                                 resultId, 3600L, 
                                                 1003,
                                                 dest);
    sql.add(cursorMetadata);
    mSQLGenerator.generatePopulateCursorTable(resultId, sel, 1003, sql);
    int count = 0;
    mSQLExecutor.executeNonQuery(sql, false);
    String countquery = mSQLGenerator.generateGetRowCount( resultId );
    QueryResult qr = mSQLExecutor.runSelect( countquery );
    // The count query yields a single row, and the result is released even if reading it throws.
    try { qr.next(); count = qr.getInt(1); } 
    finally { mSQLExecutor.releaseQueryResult( qr ); }
    String updatequery = mSQLGenerator.generateUpdateCursorMetadata( resultId, count );
    mSQLExecutor.executeNonQuery(updatequery);
    // The row count is stored and committed before the metadata is read back, so the returned
    // metadata carries the count.
    mSQLExecutor.commit();
    ICursorMetadata ret = CursorMetadataImpl.getCursorMetadata( mSQLExecutor, mSQLGenerator.getDbmsType(), resultId );
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.fine("query returs " + count + " exchanges");
    }
    return ret;
  }

  /**
   * Creates a criterion that finds exchanges based on the entries of an
   * iterator cursor's operation list and a time.
   */
  private Criterion generateIteratorCriteriaForOperationList
    ( PropertyManager pm, String ep, Collection opList, long value ) {
    // With no operations there is one strict "greater than" test over all operations. Otherwise a
    // "greater or equal" test per operation is OR-chained, e.g. ops a and b give
    // (ep.a.*.bundleTime >= v) OR (ep.b.*.bundleTime >= v).
    if ( opList == null || opList.size() == 0 )
      return new GTCriterion(ep + ".*.*.bundleTime", value);
    Criterion c = null;
    for ( Iterator i = opList.iterator(); i.hasNext(); ) {
      String op = (String)i.next();
      String propName = ep + "." + op + ".*.bundleTime";
      Criterion crit = new GECriterion(propName, value);
      if ( c == null ) c = crit;
      else c = new ORCriterion(c, crit);
    }
    return c;
  }


  public ICursorMetadata createCursor( Criterion c, List orderby, boolean needsTranslation, 
                                       int queryType, long lifetime, long timeout, 
                                       String freeText, boolean freeTextCaseSensitive,
                                       boolean requestOnlyQuery) {
    // -1 is passed as maxRowsRequested.
    return createCursor(c, orderby, needsTranslation, queryType, lifetime, -1, 
                        timeout, freeText, freeTextCaseSensitive, requestOnlyQuery);
  }

  public ICursorMetadata createCursor( Criterion c, List orderby, boolean needsTranslation, 
                                       int queryType, long lifetime, int maxRowsRequested,
                                       long timeout, 
                                       String freeText, boolean freeTextCaseSensitive,
                                       boolean requestOnlyQuery) {
    if ( sLogger.isLoggable( Level.FINE ) )
      sLogger.fine( "createCursor for criterion " + c + ", with order by " + orderby + ", queryType=" + queryType + ", lifetime=" + lifetime + ",maxrows=" + maxRowsRequested + ", timeout=" + timeout);
    
    String destinationName = getMessageKey( c, true ).getDestination();

    List sql = new ArrayList();
    List queryTables = null;
    requirePropertyNumbersLoaded();

    // find the table fragments covering the time range of the query
    if (mCurrentTable != null) {
      long startTime = mSQLGenerator.getTime( c, true );
      long endTime = mSQLGenerator.getTime( c, false );
      queryTables = getQueryTables(destinationName, startTime, endTime, true);
      if ( queryTables.size() == 0 ) { 
        // return a cursor metadata that reflects expired
        return new CursorMetadataImpl("AmbPt_QryResult", -1L,
                                      System.currentTimeMillis() + 60000L, 
                                      1003L,
                                      0L, destinationName);
      }
    }

    // The rollback ends any open transaction before the result rows are created and committed.
    mSQLExecutor.rollback(); // make sure this isn't already active

    long resultId = getNextGuid("result_id_counter");
    PropertyManager pm = getProperties( destinationName );
    pm.loadPropertyNumbers(this);
    mSQLGenerator.setProperties(pm);
    mSQLGenerator.generateCursoredSelect(c, orderby, sql, queryType, lifetime,
                                         needsTranslation, maxRowsRequested, queryTables, resultId,
                                         freeText, freeTextCaseSensitive, requestOnlyQuery );
    String countquery = mSQLGenerator.generateGetRowCount( resultId );
    try {
      // The limit is reset to 0 in the finally block so later statements on this executor do not
      // inherit it.
      mSQLExecutor.setMaxExecutionTime( (int)timeout );
      mSQLExecutor.executeNonQuery(sql, false);
      QueryResult qr = mSQLExecutor.runSelect( countquery );
      int count;
      try { qr.next(); count = qr.getInt(1); } 
      finally { mSQLExecutor.releaseQueryResult( qr ); }
      String updatequery = mSQLGenerator.generateUpdateCursorMetadata( resultId, count );
      mSQLExecutor.executeNonQuery(updatequery);
      mSQLExecutor.commit();
      if (this.sLogger.isLoggable(Level.FINE)) {
        this.sLogger.fine("query returs " + count + " exchanges");
      }
    } catch ( RuntimeException e ) {
      // On failure the partial work is rolled back and the result id is dropped so no half-built
      // cursor remains, then the exception is rethrown.
      mSQLExecutor.rollback();
      // deallocate result if query fails
      dropCursor( resultId );
      throw e;
    } finally {
      mSQLExecutor.setMaxExecutionTime(0);
    }

    ICursorMetadata ret = CursorMetadataImpl.getCursorMetadata( mSQLExecutor, mSQLGenerator.getDbmsType(), resultId );

    // decompose freetext query status
    if (freeText != null && freeText.length() > 0) {   // don't even look unless they're asking for free text
      EnumFreeTextStatus status = null;
      StringBuffer freeTextDesc = new StringBuffer();   // explanation of what's going on with each time range
      for (Iterator i = queryTables.iterator(); i.hasNext(); ) {
        TableSetFragment f = (TableSetFragment)i.next();
        EnumFreeTextStatus fragStatus =
          f.getHasTextIndex() ? EnumFreeTextStatus.USETEXTINDEX : EnumFreeTextStatus.NOTEXTINDEX;
        // If all fragments agree, their common status is reported; any difference gives MIXED.
        // With one indexed and one unindexed range the result is MIXED, and only then is the
        // per-range explanation attached.
        if (status == null) status = fragStatus;
        else if (fragStatus != status) status = EnumFreeTextStatus.MIXED;
        freeTextDesc.append("time range ");
        freeTextDesc.append(new Date(f.getStartTime()));
        freeTextDesc.append(" to ");
        freeTextDesc.append(new Date(f.getEndTime()));
        freeTextDesc.append(f.getHasTextIndex() ? " has a text index" : " does not have a text index");
      }
      ret.setFreeTextStatus(status.toString());
      if (EnumFreeTextStatus.MIXED == status)
        ret.setFreeTextExplain(freeTextDesc.toString());
    } else {
      ret.setFreeTextStatus(EnumFreeTextStatus.NOQUERY.toString());
    }

    return ret;
  }

  public void dropCursor( long resultId ) {
    List SQL = mSQLGenerator.generateCloseCursor("AmbPt_QryResult", resultId );
    if ( sLogger.isLoggable( Level.FINE ) )
      sLogger.info( "expiring cursor " + "AmbPt_QryResult" + " with result id " + resultId );
    mSQLExecutor.executeNonQuery(SQL, true);
  }

  public TypeConverter getTypeConverter() {
    return mSQLGenerator.getTypeConverter();
  }

  public void expireCursor( Date now, String dest ) {
    // check the expiration time of result
    if ( now == null ) now = new Date(System.currentTimeMillis());
    // A null time means the current time.
    String expired_cursor_select = mSQLGenerator.getExpiredCursorsSelect( now.getTime(), dest )
      .toSQL( mSQLGenerator.getDbmsType(), false );

    // loop through all expired cursors
    QueryResult qr = null;
    List sql = new ArrayList();
    try {
      qr = mSQLExecutor.runSelect( expired_cursor_select );
      while (qr.next()) {
        String cursor_name = qr.getString(1);
        long resultId = qr.getLong(2);

        if ( sLogger.isLoggable( Level.FINE ) )
          sLogger.info( "expiring cursor " + cursor_name + " with result id " + resultId );
        sql.addAll(mSQLGenerator.generateCloseCursor(cursor_name, resultId));
      }
    } finally {
      mSQLExecutor.releaseQueryResult( qr );
    }
    if ( sql != null && sql.size() > 0 ) {
      // The first commit ends any open transaction before the close statements run; the second
      // makes them durable. Nothing runs when no cursor has expired.
      mSQLExecutor.commit();// make sure this isn't already active
      mSQLExecutor.executeNonQuery( sql, true );
      mSQLExecutor.commit();
    }   
  }

}
