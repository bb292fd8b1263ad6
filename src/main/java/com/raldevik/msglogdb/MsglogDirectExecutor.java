/*
 * Runs message-log requests against a database through pooled MessageLogRuntime instances and
 * hands them to an IMsgLogInterface proxy when direct access is off. Most direct methods borrow a
 * runtime with getInstance, refresh the property definitions, set a query table fragment, do the
 * work and release the runtime in a finally block. Property definitions are cached in a static map
 * keyed by user plus connection string, so every executor for the same database shares them. A
 * failure caught by a direct path clears mUseMsglogDirectExec, and no shown code sets it back, so
 * from then on those methods use the proxy.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.msglog.IDeleteData;
import com.raldevik.datastore.types.msglog.IFetchFingerPrintRecords;
import com.raldevik.datastore.types.msglog.IFetchLogRecordDescriptors;
import com.raldevik.datastore.types.msglog.IFetchLogRecords;
import com.raldevik.datastore.types.msglog.IFetchLogRecordsResponse;
import com.raldevik.datastore.types.msglog.IFingerprintResult;
import com.raldevik.datastore.types.msglog.ILogQuery;
import com.raldevik.datastore.types.msglog.ILogRecordDescriptors;
import com.raldevik.datastore.types.msglog.ILogRecordPair;
import com.raldevik.datastore.types.msglog.IMessageLogIterator;
import com.raldevik.datastore.types.msglog.impl.FetchLogRecordsResponse;
import com.raldevik.datastore.types.msglog.impl.LogRecordDescriptors;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.msglog.interfaces.IMsgLogInterface;
import com.raldevik.protocol.MessageException;
import com.raldevik.svrcore.types.setupdata.IDatabaseConnection;
import com.raldevik.svrcore.types.setupdata.impl.DatabaseConnection;
import com.raldevik.util.StackTrace;
import com.raldevik.util.TypedList;
import com.raldevik.util.soa.types.IEmpty;
import com.raldevik.util.soa.types.impl.Empty;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.SOAPFaultException;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * agent-specific executor that runs message log requests directly against
 * the database, falling back on a proxy where direct execution is unavailable.
 * 
 * 
 */
public class MsglogDirectExecutor implements IMsgLogInterface {

    /**
     * Thrown by throwIfNoAgentProxy when a request needs the proxy but none was given to the
     * constructor.
     */
    public static class FallbackUnavailable extends RuntimeException{
        
    }
    private PropertyManager             mProperties;
    /**
     * Maps user plus connection string to the last PropertyManager loaded for that database; reads
     * and writes happen only while synchronized on this map.
     */
    private static final HashMap        sPropertiesByAgent = new HashMap();
    private IMsgLogInterface            mAgentProxy;
    /**
     * Cleared by disableMsglogDirectExec; methods that check it send their requests to mAgentProxy
     * once it is false.
     */
    boolean                             mUseMsglogDirectExec = true;     //gets set false if direct access fails
    boolean                             mUseLtaDirectExec = true;

    private static Logger               sLogger            = APLogManager
                                                                   .getLogger("com.raldevik.msglogdb.MessageLogDirectExecutor");

    private IDatabaseConnection         mConn;

    /**
     * creates entity-specific direct executor.
     * 
     * @param driver
     * @param url
     * @param user
     * @param password
     * @param msgfallback
     *            IMsgLogInterface to fall back on if direct access fails; or null
     *            to indicate only direct access
     */
    public MsglogDirectExecutor(String driver, String url, String user,
            String password, IMsgLogInterface msgfallback) {
        // These settings are both the key for borrowing pooled runtimes and, through user plus
        // URL, the key into sPropertiesByAgent.
        IDatabaseConnection conn = new DatabaseConnection();
        conn.setUser(user);
        conn.setPassword(password);
        conn.setDriver(driver);
        conn.setConnection(url);
        mConn = conn;
        
        MessageLogRuntime mlr = null;
        // An embedded database turns direct execution off at once, without a logged warning,
        // because a null exception is passed.
        if (!MessageLogRuntime.isEmbeddedDatabase(conn)){ 
        try {
            long poolSize = MessageLogRuntime.getPoolSize(conn);
            // Raises the pool to at least 25 connections: a pool of 10 becomes 25, while a pool of
            // 40 is left as it is.
            if (poolSize < 25){
                MessageLogRuntime.setPoolSize(conn, 25);
            }
            mlr = MessageLogRuntime.getInstance(conn);
            // Loads the property definitions once at startup; any exception here disables direct
            // execution but the constructor still finishes, leaving the proxy as the only path.
            updateAndGetProperties(mlr);
                
        } catch (Exception e) {
            disableMsglogDirectExec(e);
        } finally {
            // The runtime is released only if getInstance returned one; a failure before that
            // leaves nothing to release.
            if (mlr != null){
                MessageLogRuntime.releaseInstance(mlr);
            }
        }
        }else{
            disableMsglogDirectExec(null);
        }
        // A null proxy means direct-only operation, so any later fallback throws
        // FallbackUnavailable.
        mAgentProxy = msgfallback;

    }

    /**
     * Asks the runtime for definitions newer than the cached load time, passing 0 when nothing is
     * cached yet, and replaces the shared entry only when something new comes back. The result is
     * registered on the runtime as "propsfromdb", the name runPreparedLogQuery reads it back
     * under.
     */
    private void updateAndGetProperties(MessageLogRuntime mlr) {
        
      
        PropertyManager pm = null;
        String key = mConn.getUser() + mConn.getConnection();
        // Holding the lock makes the read, the reload check and the replace one step, so two
        // executors with the same key cannot overwrite each other's newer definitions.
        synchronized(sPropertiesByAgent){
            pm = (PropertyManager)sPropertiesByAgent.get(key);
            PropertyManager newProps = null;
            newProps = mlr.getPropDefsFromDBIfChanged(pm == null ? 0 : pm.getPropertyLoadTime());
            if (newProps != null){
                pm = newProps;
                sPropertiesByAgent.put(key,newProps);
            }
        }
        mProperties = pm;
        mlr.addProperties("propsfromdb", mProperties);
    }


    public ICursorMetadata getNextRows(IMessageLogIterator request)
            throws DeserializationException, MessageException,
            SerializationException, SOAPFaultException {
        throw new RuntimeException("not implemented in direct executor.");
    }

    public ICursorMetadata submitCursorLogQuery(ILogQuery iLogQuery)
            throws DeserializationException, MessageException,
            SerializationException, SOAPFaultException {

        if (mUseMsglogDirectExec) {
            MessageLogRuntime mlr = null;
            try {
                mlr = MessageLogRuntime.getInstance(mConn);
                updateAndGetProperties(mlr);
                Criterion c = ((Criterion) iLogQuery.getQuery()
                        .getObjectQuery());
                TypedList orderBy = iLogQuery.getQuery().getOrderBy();
                mlr.setCurrentTable(TableSetFragment.createFragmentForQuery());
                boolean requestTimeOnly = false;
                // A null flag leaves requestTimeOnly false; a flag of true also gives false, and
                // only an explicit false gives true.
                if (iLogQuery.getIsExchangeQuery() != null ){
                    requestTimeOnly = !iLogQuery.getIsExchangeQuery();
                }
                return mlr.createCursor(c, orderBy, true, 1003, iLogQuery.getCursorLifetime().longValue(), 
                        iLogQuery.getMaximumExecutionTime(),null,true,requestTimeOnly );
                
            } catch (Exception e) {
                // After direct execution is disabled, control falls through to the proxy, so this
                // same request is still answered if a proxy exists.
                disableMsglogDirectExec(e);
            } finally {
                if (mlr != null){
                MessageLogRuntime.releaseInstance(mlr);
                }
            }
        }

        // Reached when direct execution was already off or has just failed.
        throwIfNoAgentProxy(mAgentProxy);
        return mAgentProxy.submitCursorLogQuery(iLogQuery);
    }

    public IFingerprintResult fetchFingerPrintRecords(
            IFetchFingerPrintRecords request) throws DeserializationException,
            MessageException, SerializationException, SOAPFaultException {
        // Has no catch block, so a database error reaches the caller and direct execution stays
        // enabled; the property definitions are not refreshed on this path.
        if (mUseMsglogDirectExec) {
            MessageLogRuntime mlr = null;
            try {
                mlr = MessageLogRuntime.getInstance(mConn);
                return mlr.runFingerprintQuery(request.getDest(), request
                        .getQueryKey(), request.getStartTime(), request
                        .getEndTime(), request.getIsInbound());
            } finally {
                if (mlr != null) {
                    MessageLogRuntime.releaseInstance(mlr);
                }
            }
        }
        throwIfNoAgentProxy(mAgentProxy);
        return mAgentProxy.fetchFingerPrintRecords(request);
    }

    /**
     * A null exception disables direct execution silently; otherwise the stack trace is logged as
     * a warning.
     */
    private void disableMsglogDirectExec(Exception e) {
        mUseMsglogDirectExec = false;
        if (e != null){
            sLogger.warning("direct execution failed: " + StackTrace
                    .getStackTrace(e));
        }
    }

    public ILogRecordDescriptors fetchLogRecordDescriptors(
            IFetchLogRecordDescriptors iFetchLogRecordDescriptors)
            throws DeserializationException, MessageException,
            SerializationException, SOAPFaultException {
        if (mUseMsglogDirectExec) {
            MessageLogRuntime mlr = null;
            try {
                mlr = MessageLogRuntime.getInstance(mConn);
                updateAndGetProperties(mlr);
                mlr.setCurrentTable(TableSetFragment.createFragmentForQuery());
                ILogRecordDescriptors ret = new LogRecordDescriptors();
                // Reads count rows starting at start from the server-side cursor that
                // submitCursorLogQuery created.
                TypedList t = mlr
                        .fetch(iFetchLogRecordDescriptors.getCursor(),
                                iFetchLogRecordDescriptors.getStart(),
                                iFetchLogRecordDescriptors.getCount());
                ret.setLoginfo(t);
                return ret;
            } catch (Exception e) {
                disableMsglogDirectExec(e);
            } finally {
                if (mlr != null) {
                    MessageLogRuntime.releaseInstance(mlr);
                }
            }
        }
        throwIfNoAgentProxy(mAgentProxy);
        return mAgentProxy
                .fetchLogRecordDescriptors(iFetchLogRecordDescriptors);
    }

    public IFetchLogRecordsResponse fetchLogRecords(IFetchLogRecords iFetchLogRecords)
            throws DeserializationException, MessageException,
            SerializationException, SOAPFaultException {
        // Created up front so it can be returned after the direct path fills in the records.
        IFetchLogRecordsResponse ret = new FetchLogRecordsResponse();
        if (mUseMsglogDirectExec) {
            MessageLogRuntime mlr = null;
            try {
                mlr = MessageLogRuntime.getInstance(mConn);
                iFetchLogRecords.getLogkey();
                mlr.setCurrentTable(TableSetFragment.createFragmentForQuery());
                String requestaddress = null;
                String responseaddress = null;
                TypedList tl = iFetchLogRecords.getPairs();
                Iterator tli = tl.iterator();
                // Each pair is changed in place: its request and response bodies are read by log
                // address and timestamp, so the caller's own list comes back filled in.
                while(tli.hasNext()){
                    ILogRecordPair mp = (ILogRecordPair)tli.next();
                    requestaddress = mp.getRequestLogaddr();
                    responseaddress = mp.getResponseLogaddr();
                    mp.setRequest(mlr.fetchMessageFromDB(requestaddress, mp.getRequestTimestamp()));
                    mp.setResponse(mlr.fetchMessageFromDB(responseaddress, mp.getResponseTimestamp()));
                }
                ret.setLogrecords(tl);
            } finally {
                if (mlr != null) {
                    MessageLogRuntime.releaseInstance(mlr);
                }
            }
        }
        if (!mUseMsglogDirectExec) {
            throwIfNoAgentProxy(mAgentProxy);
            return mAgentProxy.fetchLogRecords(iFetchLogRecords);
        }

        return ret;
    }

    /**
     * Every proxy-only or fallback path goes through this check before it uses mAgentProxy.
     */
    private void throwIfNoAgentProxy(IMsgLogInterface proxy) {
        if (proxy == null) {
            throw new FallbackUnavailable(); 
        }
    }

    public ILogRecordDescriptors runQuery(ILogQuery iLogQuery)
            throws DeserializationException, MessageException,
            SerializationException, SOAPFaultException {
        
        // Runs only through the proxy, whatever the state of direct execution.
        throwIfNoAgentProxy(mAgentProxy);
        return mAgentProxy.runQuery(iLogQuery);
    }

    /**
     * Ignores mUseMsglogDirectExec and has no proxy fallback, so a cursor is always dropped
     * directly and any failure reaches the caller.
     */
    public IEmpty closeCursor(ICursorMetadata iCursorMetadata)
            throws DeserializationException, MessageException,
            SerializationException, SOAPFaultException {
        MessageLogRuntime mlr = null;
        try {
            mlr = MessageLogRuntime.getInstance(mConn);
            updateAndGetProperties(mlr);
            mlr.dropCursor(iCursorMetadata.getResultId());
            return new Empty();
        } finally {
            if (mlr != null){
            MessageLogRuntime.releaseInstance(mlr);
            }
        }
    }


    public ILogRecordDescriptors runPreparedLogQuery(Criterion c, List params,
            String baseKey) {
        // Uses a default property query batch size of 500.
        return runPreparedLogQuery(c, params, baseKey, 500L);
    }

    /**
     * Ignores mUseMsglogDirectExec. It returns null when no property definition matches the
     * message key, and also when an exception occurs, in which case it disables direct execution
     * as well.
     */
    public ILogRecordDescriptors runPreparedLogQuery(Criterion c, List params,
            String baseKey, long propertyQueryBatchSize) {
        MessageLogRuntime mlr = null;
        try {
            mlr = MessageLogRuntime.getInstance(mConn);
            // Sets the prepared-query release behaviour on the borrowed runtime before any query
            // runs on it.
            mlr.setAlwaysResetPQOnRelease(false);
            mlr.setPQReleaseInterval(20);
            updateAndGetProperties(mlr);
            PropertyName pn = MessageLogRuntime.getMessageKey(c, true);
            String logKey = pn.getDestination();
            PropertyManager pm = mlr.getProperties("propsfromdb");
            // When definitions are registered but none match the key, null is returned without
            // touching the message tables; when no PropertyManager is registered, the query runs
            // anyway.
            if (pm != null) {
                List props = pm.findPropertyDefintions(pn);
                if (props == null || props.size() == 0) {
                    return null;
                }
            }
            mlr.setCurrentTable(TableSetFragment.createFragmentForQuery());

            // Runs with an empty order-by list and the caller's base key and parameters, fetching
            // property rows in batches of propertyQueryBatchSize.
            TypedList records = mlr.runMessageQueryAndFetchResults(c,
                    new ArrayList(), true, baseKey, params,
                    propertyQueryBatchSize);
            ILogRecordDescriptors ret = new LogRecordDescriptors();
            ret.setLoginfo(records);
            ret.setLogKey(logKey);
            return ret;

        } catch (Exception e) {
            disableMsglogDirectExec(e);
        } finally {
            if (mlr != null) {
                MessageLogRuntime.releaseInstance(mlr);
            }
        }
        return null;
    }

    /**
     * Has no proxy equivalent: passing null to the check means FallbackUnavailable is thrown
     * whenever direct execution is off or fails here.
     */
    public ICursorMetadata getNextRows(String endpoint, Collection ops,
            MessageQueryTracker mqt) {
        if (mUseMsglogDirectExec) {
            MessageLogRuntime mlr = null;
            try {
                mlr = MessageLogRuntime.getInstance(mConn);
                updateAndGetProperties(mlr);
                return mlr.getNextRows(endpoint, ops, mqt);
            } catch (Exception e) {
                disableMsglogDirectExec(e);
            } finally {
                if (mlr != null) {
                    MessageLogRuntime.releaseInstance(mlr);
                }
            }
        }
        //if we got here, there is no proxy or direct exec
        throwIfNoAgentProxy(null);
        return null;

    }

    public ILogRecordDescriptors submitLogQueryAndFetchResults(
            ILogQuery request) throws DeserializationException,
            MessageException, SerializationException, SOAPFaultException {

        if (mUseMsglogDirectExec) {
            MessageLogRuntime mlr = null;
            try {
                mlr = MessageLogRuntime.getInstance(mConn);
                updateAndGetProperties(mlr);
                PropertyName pn = MessageLogRuntime.getMessageKey(((Criterion) request
                        .getQuery().getObjectQuery()), true);
                String logKey = pn.getDestination();
                mlr.setCurrentTable(TableSetFragment.createFragmentForQuery());
                boolean isExchange = true;
                // isExchange defaults to true and is passed negated, so a null or true flag gives
                // false, the same mapping as requestTimeOnly in submitCursorLogQuery.
                if (request.getIsExchangeQuery() != null ){
                    isExchange = request.getIsExchangeQuery();
                }
                // Fetches the results straight away rather than opening a cursor, with property
                // queries in batches of 100.
                TypedList records = mlr.runMessageQueryAndFetchResults((Criterion) request.getQuery().getObjectQuery(), request
                        .getQuery().getOrderBy(), !isExchange, null, null, 100L);
                               
                ILogRecordDescriptors ret = new LogRecordDescriptors();
                ret.setLoginfo(records);
                ret.setLogKey(logKey);
                return ret;
            } catch (Exception e) {
                disableMsglogDirectExec(e);
            } finally {
                if (mlr != null) {
                    MessageLogRuntime.releaseInstance(mlr);
                }
            }
        }
        throwIfNoAgentProxy(mAgentProxy);
        return mAgentProxy.submitLogQueryAndFetchResults(request);

    }

    /**
     * Deletion, stopIndexing and startIndexing run only through the proxy.
     */
    public IEmpty deleteData(IDeleteData iDeleteData)
            throws DeserializationException, MessageException,
            SerializationException, SOAPFaultException {
        throwIfNoAgentProxy(mAgentProxy);
        return mAgentProxy.deleteData(iDeleteData);
    }

    public IEmpty stopIndexing(IEmpty iEmpty) throws DeserializationException,
            MessageException, SerializationException, SOAPFaultException {
        throwIfNoAgentProxy(mAgentProxy);
        // Sends a new Empty to the proxy instead of the argument it received.
        return mAgentProxy.stopIndexing(new Empty());
    }

    public IEmpty startIndexing(IEmpty iEmpty) throws DeserializationException,
            MessageException, SerializationException, SOAPFaultException {
        throwIfNoAgentProxy(mAgentProxy);
        return mAgentProxy.startIndexing(new Empty());
    }

    public boolean getDirectMsglogAccessEnabled() {
        return mUseMsglogDirectExec;
    }

    /**
     * Ignores mUseMsglogDirectExec and hands the borrowed runtime to the caller, who must return
     * it with MessageLogRuntime.releaseInstance. If the property refresh throws, the runtime is
     * released here before the exception is rethrown.
     */
    public MessageLogRuntime getMRT() {
        MessageLogRuntime mrt = MessageLogRuntime.getInstance(mConn);
        try {
            updateAndGetProperties(mrt);
        } catch (RuntimeException e) {
            MessageLogRuntime.releaseInstance(mrt);
            throw e;
        }
        return mrt;
    }
    
}
