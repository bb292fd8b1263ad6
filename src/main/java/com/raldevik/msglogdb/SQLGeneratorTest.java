/*
 * Drives the message-log runtime from a line-oriented command language for testing. Each line is
 * compiled by an Expression whose callbacks (funcValue, varValue, varExists, funcExists) turn
 * function calls into SQLTestCommand objects or into criterion and order-by values.
 * evalTestCommand then switches on each command's result type to insert messages, open and read
 * cursors, run summary and direct queries, manage transactions or run raw SQL. State shared across
 * commands lives in mVars (user variables, the prepared-insert flag, the last request log address,
 * exchange entries), in the document, digest and command caches, in the simulated clock mTime and
 * in the aggregate maps. A connection-string constructor must run before any command that needs
 * the database, and close releases the runtime when the session ends.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.msglog.ConnectionInfo;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorCreateTableStmt;
import com.raldevik.datastore.msglog.SQLGeneratorParameter;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.store.dbms.SchemaManager;
import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.msglog.ILogRecordDescriptor;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.datastore.types.query.impl.EQCriterion;
import com.raldevik.datastore.types.query.impl.GECriterion;
import com.raldevik.datastore.types.query.impl.GTCriterion;
import com.raldevik.datastore.types.query.impl.LECriterion;
import com.raldevik.datastore.types.query.impl.LTCriterion;
import com.raldevik.datastore.types.query.impl.LikeCriterion;
import com.raldevik.datastore.types.query.impl.NECriterion;
import com.raldevik.datastore.types.query.impl.ORCriterion;
import com.raldevik.datastore.types.query.impl.OrderBy;
import com.raldevik.datastore.types.query.impl.OrderByAsc;
import com.raldevik.datastore.types.query.impl.OrderByDesc;
import com.raldevik.util.DigestHelper;
import com.raldevik.util.TypedList;
import com.raldevik.util.expression.CallBack;
import com.raldevik.util.expression.ExEval;
import com.raldevik.util.expression.ExSyntax;
import com.raldevik.util.expression.Expression;
import com.raldevik.util.expression.OperandToken;
import com.raldevik.util.logging.SequentialLogBundleReader;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Used for testing the MessageLogRuntime class directly
 * It allows the passing in of expressions that get compiled into SQLTestCommand objects, which
 * are then evaluated directly.  Expressions can be used directly as Criterion or Order By Lists
 */
public class SQLGeneratorTest implements CallBack {
    /** how test messages are stored and retrieved */
    MessageLogRuntime mMLRuntime;
    
    /**
     * The list of function names supported by this class
     */
    private String[] sFuncNames = new String[]{"dotnettest", "set_var", "msginsert", "cmdfile", 
    "summaryquery", "cursor_propquery", "cursor_exchangequery", "direct_exchangequery", "cursor_info", "fetch", "fetchmsgs",
    "getnumrows", "close",  "expire_cursors", "set_logaddr", "next_logaddr", "cand", "sprop",
    "orderbylist", "orderby", "begin", "commit", "rollback", "create_dbms", "drop_dbms", "sqlddl", "sqlselect",
    "startlogging", "stoplogging", "createupgradetesttable"};
    /** The list of  variables set during the session*/
    private Hashtable mVars ;
    /** used to run the command */
    private SQLExecutor mExecutor;
    /** caches the message file names to document instances */
    private Hashtable mDocumentCache;
    /** caches the message digests to the name of the file*/
    private Hashtable mDigestCache ;
    /** caches the commands read from each command file */
    private Hashtable mCommandCache ;
    
    /** used to store properties passed with messages */
    private HashMap sPropertyValues = new HashMap();
    
    /** the time the next message will arrive */
    private long mTime = 0;
    /** this is the dummy state used to store aggregate state as we're evaluating aggregates */
    private HashMap mAggState = new HashMap();
    /**
     * Window-start state handed to processMessage with every inserted message, alongside
     * mAggState; this class only passes it through and never reads or clears it.
     */
    private HashMap mWindowStarts = new HashMap();
    /**
     * Fixed starting clock used when faketime is true, so the arrival and response times that
     * msginsert writes are the same on every run.
     */
    private static final long TEST_TIME = 1122419732000l;
    private String mDestination;
    /** used to check which JDBC driver is in use */
    private ConnectionInfo mConnectionInfo = null;
    /**
     * Key in mVars whose value msginsert parses with Boolean.valueOf to choose prepared inserts;
     * setUsePreparedStatements writes it, and so can set_var("useprepare", ...).
     */
    private static final String USEPREPAREDINSERT = "useprepare";
    private String mConnectionString;
    /**
     * Same value as the literal 200000L that msginsert passes as the first argument of
     * processMessage.
     */
    public static final long TEST_DESTID = 200000L;
    private PropertyManager mProperties;
    private boolean mInteractive;
    /**
     * Agent name passed to aggregate evaluation, processMessage and summary queries, so all of
     * them act for the same agent.
     */
    private static final String TEST_AGENT ="testAgent";
    
    /**
     * Sets up only the caches and the clock, which starts at TEST_TIME with faketime or at the
     * current wall-clock time otherwise. mExecutor and mMLRuntime stay null, so if only this
     * constructor runs, every command except set_var and cmdfile fails in requireConn.
     */
    public SQLGeneratorTest(boolean faketime ) {
        mVars = new Hashtable();
        mDocumentCache = new Hashtable();
        mDigestCache = new Hashtable();
        mCommandCache = new Hashtable();

        if ( faketime ) {
            mTime = TEST_TIME;
        } else {
             mTime = System.currentTimeMillis();
        }
    }

    /**
     * Same as the full constructor with faketime false, so message times start from the current
     * system time.
     */
    public SQLGeneratorTest(String connectionString, String propfile, String schemafile, String destination, boolean interactive  ) throws IOException, SAXException, Exception {
        this(connectionString, propfile, schemafile, destination, interactive, false);
    }
    
    /**
     * Creates a SQLGeneratorTest object, based on the connection string
     */
    public SQLGeneratorTest(String connectionString, String propfile, String schemafile, String destination, boolean interactive, boolean faketime ) throws IOException, SAXException, Exception {
        // Order matters here: the caches and clock come first, the three system properties are set
        // before the runtime is initialized for the test connection, the property manager is
        // created before initializeNewMRT registers it, and mDestination is assigned before
        // loadTablesetInfo parses it.
        this(faketime);
        System.setProperty("DBSchemaFile",schemafile);
        System.setProperty("DBPropertiesFile",propfile);
        System.setProperty("DBConnectionString", connectionString);
        // Kept so that close can check the JDBC driver name.
        mConnectionInfo = ConnectionInfo.parseConnectionString(connectionString);
        mConnectionString = connectionString;
        MessageLogRuntime.initializeMRTForTest(connectionString);
        mProperties = PropertyManager.create(propfile, destination);
        initializeNewMRT( destination, interactive);
        mDestination = destination;
        mInteractive = interactive;
        loadTablesetInfo();
    }
    
    /**
     * Takes the shared runtime instance, registers the destination's properties, marks the runtime
     * as a test with this destination name and interactive flag, and takes its executor. mExecutor
     * always comes from the runtime; close drops it after releasing the runtime.
     */
    private void initializeNewMRT(String destination, boolean interactive ) {
        mMLRuntime = MessageLogRuntime.getInstance();
        mMLRuntime.addProperties(destination, mProperties);
        mMLRuntime.setIsTest(true);
        mMLRuntime.setTestDestName(destination);
        mMLRuntime.setInteractive(interactive);
        mExecutor = mMLRuntime.forTestUseOnlyGetExecutor();
    }
    
    // substitutes a different destination and endpoint in the properties
    public void substituteEndpointAndDestination(String olddest, String newdest, String oldep, String newEp) {
        // Rewrites the destination and endpoint inside the properties registered under newdest,
        // then reloads table-set information so the current table follows the new destination.
        mMLRuntime.getProperties(newdest).replaceDestination(olddest, newdest, oldep, newEp);
        mDestination = newdest;
        loadTablesetInfo();
    }    
    
    /**
     * swiss army method used to check whether tables exist, etc.
     * We do not know which if any table is the "current" table
     */
    private void loadTablesetInfo( ) {
        // success decides in the finally block whether the work is committed or rolled back. Any
        // exception, not only DataStoreException, leaves success false, so the current table is
        // cleared and the transaction rolled back before that exception propagates. If the
        // destination has no bundle info, no destination id or no active table, success is still
        // true and the current table is left unchanged.
        boolean success = false;
        try {
            HashMap bundleinfo = mMLRuntime.getBundleInfo();
            // The bundle info map is looked up by QName, so the destination string is parsed
            // first.
            QName qname = SQLGeneratorUtils.parseQname(mDestination);
            IndexerLogBundleInfo ilbi = (IndexerLogBundleInfo)bundleinfo.get(qname);
            // make the active table of the destination the current one
            if ( ilbi !=null && ilbi.getDestId()!=null) {            
                TableSetFragment tstd  = TableSetFragment.getActiveTable( mMLRuntime, ilbi.getDestId() );
                if (tstd!=null) {
                    mMLRuntime.setCurrentTable(tstd);
                }     
            }
            success = true;
        } catch (DataStoreException e) {
            success = false;
        } finally {
            if ( !success ) { 
                // no tables found
                mMLRuntime.setCurrentTable(null);
                mMLRuntime.rollback();
            } else {
                mMLRuntime.commit();
            }
        }
    }
    
    
    /**
     * Arguments are connection string, properties file, schema file and destination; an optional
     * fifth argument is parsed as a boolean and passed as the interactive flag. Commands are read
     * from standard input until end of stream, then the runtime is shut down.
     */
    public static void main(String[] args) throws Exception, TransformerException, SAXException {
        boolean verbose = false;
        if ( args.length > 4 ) 
            verbose = Boolean.valueOf(args[4]).booleanValue();        
        SQLGeneratorTest t = new SQLGeneratorTest( args[0], args[1], args[2], args[3], verbose );

        t.testInterface();
        t.close();
    }
    
    /**
     * Stored as text because msginsert reads this variable as a String and parses it with
     * Boolean.valueOf.
     */
    public void setUsePreparedStatements(boolean b) {
        mVars.put(USEPREPAREDINSERT,b?"true":"false");
    }
    
    /**
     * An HSQLDB driver gets a "checkpoint defrag" first. This relies on mConnectionInfo, which
     * only the connection-string constructors set. After release the runtime is shut down, so this
     * object cannot run further commands.
     */
    public void close( ) {
        if ( mConnectionInfo.getDriver().startsWith("org.hsql")) { // Hypersonic
            mExecutor.executeNonQuery("checkpoint defrag");
        }         
        if ( mMLRuntime!=null ) {
            MessageLogRuntime.releaseInstance(mMLRuntime);
            mExecutor = null;
        }
        MessageLogRuntime.shutdown();
    }

    /**
     * Evaluates the pending aggregates in mAggState for the current destination and commits. It
     * then empties mAggState, so later inserts start aggregating from scratch. The destination id
     * is looked up from the destination string with a null second argument.
     */
    public void forceAggregateComputation() {
        MessageLogRuntime.forceAggregateEvaluation(mDestination, new Long( mMLRuntime.getDestIdFromEndpoint(mDestination,null)),TEST_AGENT, mMLRuntime, mAggState, null);
        mMLRuntime.commit();
        mAggState.clear();
    }

    /**
     * LINE BY LINE INTERFACE
     */
    public void testInterface( ) throws IOException,javax.xml.transform.TransformerException, SAXException {
        // Reads standard input line by line, skips blank lines and hands each other line to
        // runCommand; a failing line is reported there and reading goes on.
        BufferedReader  br = new BufferedReader( new InputStreamReader(System.in));
        String line;
        // The counter starts at 0, so the first notice appears after 500 non-blank lines.
        int numcmds = 0;
        while (( line = br.readLine() ) != null ) {
            if ( line.trim().length()==0 )
                continue;
            numcmds++;
            if ( numcmds%500==0 )
                System.out.println("NOTICE: " + numcmds + " total commands processed");
            runCommand(line);            
        }
    }
    
    /**
     * Each line is compiled as an expression whose function calls are resolved by funcValue, so
     * its value must be an SQLTestCommand; any other value fails the cast and is reported like
     * other errors. No exception escapes: each link of the cause chain is printed with its stack
     * trace, except an ExEval whose message is "Empty Expression", which is silent.
     */
    public void runCommand(String s) {
        try {
            Expression e = new Expression(s, this );
            e.compile( );
            SQLTestCommand command = (SQLTestCommand)e.evaluate().getAsObject();
            evalTestCommand(command);
        } catch ( Exception ex ) {
            Throwable th = ex;
            do {
                String msg = th.getLocalizedMessage();
                if ( th instanceof com.raldevik.util.expression.ExEval && msg.equalsIgnoreCase("Empty Expression")) {
                } else {
                    System.out.println("error:" + th.getLocalizedMessage());
                    th.printStackTrace();
                }
            } while ( (th=th.getCause()) != null );
        }        
    }
    
    /**
     * Removes each {name} pair of braces and, when the executor uses delimited identifiers, wraps
     * the name in double quotes. For example, "select * from {T} where {c}=1" becomes select *
     * from "T" where "c"=1 with delimited identifiers, or select * from T where c=1 without. Each
     * pass rebuilds s from the text before the first '{', the inner text and the text after the
     * first '}', then searches again from the start, so the loop ends once the string lacks a '{'
     * or a '}'.
     */
    private String substituteParams( String s ) {
        int lBrace =  s.indexOf("{");
        int rBrace = s.indexOf("}");
        while (lBrace>=0 && rBrace >=0 ) {
            String p1;
            if ( lBrace> 0 )
                p1 = s.substring(0,lBrace);
            else
                p1 = "";
            String p3;
            if ( rBrace < s.length()-1 )
                p3 = s.substring(rBrace+1);
            else
                p3 = "";
            
            String p2 = s.substring(lBrace+1,rBrace);
            if ( mExecutor.useDelimitedIDs() )
                p2 = "\"" + p2 + "\"";
            
            s = p1 + p2 + p3;
            lBrace =  s.indexOf("{");
            rBrace = s.indexOf("}");
        }
        return s;
    }
    
    /**
     * Switches on the result type that funcValue chose. Only two branches return a value: the new
     * cursor id (a Long) for cursor_propquery and cursor_exchangequery, and the log address string
     * for msginsert. All other branches return null, so set_var leaves its variable untouched for
     * them. Also called recursively for set_var's argument and by cmdfile for its own commits and
     * begins.
     */
    public Object evalTestCommand(SQLTestCommand result) throws IOException,javax.xml.transform.TransformerException, SAXException, UnsupportedEncodingException {
        int restype = result.getResultType();
            // set_var (113) and cmdfile (117) skip the connection check, because the commands they
            // evaluate are checked when they run.
            if ( restype != 117 && restype != 113)
                requireConn();             
            switch( result.getResultType() ) {
                // These two result types are accepted and do nothing.
                case 123:
                case 124:
                    break;
                case 105:
                    {
                        // close(id) drops the cursor with that id.
                        Long resultId = (Long)result.getResultObject();
                        mMLRuntime.dropCursor(resultId);
                    }
                    break;
                case 102:     
                    {
                        // The array comes from cursor_propquery or cursor_exchangequery:
                        // criterion, row limit, and order-by list (empty when omitted); the query
                        // type, 1002 or 1003, is carried by the command itself. The cursor id is
                        // returned so set_var can keep it for later fetch, fetchmsgs, cursor_info
                        // and close calls.
                        Object[] o = (Object[])result.getResultObject();
                        Criterion crit = (Criterion)o[0];
                        Integer lt = (Integer)o[1];
                        ArrayList orderby = (ArrayList)o[2];
                        int query_type = result.getQueryType();
                        System.out.println("\n\ncursor select for criteria:" + crit);
                        System.out.println("with order by:" + orderby);
                        return new Long(mMLRuntime.createCursor(crit, orderby, true, query_type,lt.intValue(), 0, null, /*allow_summary*/true, true).getResultId());
                    }
                case 103:     
                {
                    // fetch(id, start, count): start and count arrive as strings and are parsed
                    // here, so non-numeric text throws NumberFormatException, which runCommand
                    // reports. The cursor metadata is reloaded by id on every fetch.
                    Object fetch[] = (Object[])result.getResultObject();
                    Long resultId = (Long)fetch[0];
                    ICursorMetadata cm = CursorMetadataImpl.getCursorMetadata(mExecutor, mMLRuntime.getDBMSType(),resultId);
                    int start = new Integer((String)fetch[1]).intValue();
                    int num = new Integer((String)fetch[2]).intValue();
                    List mdlist = mMLRuntime.fetch(cm, start, num);
                    for ( int i=0;i<mdlist.size();i++) {
                        LogRecordDescriptorImpl md = (LogRecordDescriptorImpl)mdlist.get(i);
                        md.sort(); // the desc is not sorted by DB, so it can't display legibly
                        System.out.println(md.toString());
                    } 
                }
                    break;
                case 104:     
                    // The next msginsert logs at the address given here.
                    setLogAddr((String)result.getResultObject());
                    break;
                case 113:     
                    {
                        // The value is either a plain object or a nested command. A nested command
                        // runs first, so the variable holds its result; for example, set_var(c,
                        // cursor_propquery(...)) stores the new cursor id. A null result stores
                        // nothing and keeps any earlier value.
                        Object setvar[] = (Object[])result.getResultObject();
                        String varname = (String)setvar[0];
                        Object expr;
                        if (setvar[1] instanceof SQLTestCommand ) {
                            expr = evalTestCommand( (SQLTestCommand)setvar[1] );
                        } else {
                            expr = setvar[1];
                        }
                        if (expr!=null) {
                            mVars.put(varname, expr );
                        }
                    }
                    break;
                case 114:
                    {
                        requireConn();
                        // The date was converted by expire_cursors when the line was evaluated; it
                        // is null unless exactly one argument was given.
                        Date d = (Date)result.getResultObject();
                        mMLRuntime.expireCursor(d,"ANY");
                    }
                    break;
                case 112:
                    {
                        Long resultId = (Long)result.getResultObject();
                        // cursor_info(id) prints the stored metadata of that cursor.
                        ICursorMetadata cm = CursorMetadataImpl.getCursorMetadata(mExecutor, mMLRuntime.getDBMSType(),resultId);
                        System.out.println(((CursorMetadataImpl)cm).toString());
                    }
                    break;
                case 106:
                    // begin turns auto-commit off on the executor before the runtime starts its
                    // transaction. commit and rollback handle the runtime's side first and then
                    // the executor's connection.
                    mExecutor.setAutoCommit(false);
                    mMLRuntime.startTran();
                    break;
                case 107:
                    mMLRuntime.commit();
                    mExecutor.commit();
                    break;
                case 108:
                    mMLRuntime.rollback();
                    mExecutor.rollback();
                    break;
                case 118:
                    // sqlddl and sqlselect run their text after {name} substitution, so
                    // identifiers are quoted whenever the executor uses delimited IDs.
                    mExecutor.executeNonQuery( substituteParams((String)result.getResultObject()) );
                    break;
                case 119:
                    mExecutor.showSelect( substituteParams((String)result.getResultObject()) );
                    break;                    
                case 109:
                    // create_dbms creates the schema, or upgrades an existing one.
                    mMLRuntime.createOrUpgradeDatabase();
                    break;
                case 110:
                    if ( mMLRuntime.getDBMSType() == 908) // this DBMS type is not dropped
                        break;
                    mMLRuntime.dropDBMS();
                    break;
                case 111:
                    {
                        boolean oneway = false;
                        boolean showhash = false;
                        boolean requireExchangeUpdate = false;
                        long arrival_increment = 0;
                        // Slots filled by msginsert: oa[0] property key, oa[1] message location,
                        // oa[2] message file path, oa[4] request log address or null. Optional
                        // slots are oa[5] arrival increment, oa[6] showhash, oa[7] oneway and
                        // oa[8] requireExchangeUpdate. The array is exactly as long as the
                        // argument count, so each optional slot is checked against oa.length
                        // before it is read.
                        Object oa[] = (Object[])result.getResultObject();
                        String propkey = (String)oa[0];
                        String msgloc = (String)oa[1];
                        String msgfile = (String)oa[2];
                        // The address is read before it is advanced, so this message takes the
                        // current address and the next insert the following one; with a counter of
                        // 5, this message is logged at "msg5" and the runtime moves to 6.
                        String logaddr = getLogAddr();
                        incLogAddr();
                        String reqlogaddr = (String)oa[4];
                        // Each file is parsed once per file name and then reused. A digest is
                        // recorded only if showhash is true when the file is first loaded;
                        // fetchmsgs needs that digest to name the file behind a long retrieved
                        // message.
                        DocumentInstance di = (DocumentInstance) mDocumentCache.get( msgfile );
                        PropertyName  pn = PropertyDefImpl.parsePropertyName( propkey , false);
                        String[]  parts = PropertyDefImpl.parseMessageLocation(msgloc);
                        HashMap systemvals = getPropertyValues();
                        // A null increment counts as zero; any other text must parse as a long.
                        if ( oa.length >=6) {
                            String s = (String)oa[5];
                            if ( s==null)
                                arrival_increment = 0;
                            else
                                arrival_increment = Long.parseLong(s);
                        } else {
                            arrival_increment = 0;                            
                        }
                        if ( oa.length >=7) {
                            showhash = Boolean.valueOf((String)oa[6]).booleanValue();
                        } else {
                            showhash = false;
                        }
                        if ( oa.length >=8) {
                            oneway = Boolean.valueOf((String)oa[7]).booleanValue();
                        } else {
                            oneway = false;
                        }
                        if ( oa.length >=9) {
                            requireExchangeUpdate = Boolean.valueOf((String)oa[8]).booleanValue();
                        } 
                            
                        if ( di==null ) {
                            FileInputStream msg = new FileInputStream(msgfile);
                            di = DocumentInstanceFactory.create(msg, /* use_schema */ false);
                            msg.close();
                            mDocumentCache.put(msgfile, di);
                            if ( showhash )
                                mDigestCache.put( DigestHelper.digest(di.getSource()), msgfile );
                        } 
                        
                        // Worked example: with mTime 1000 and increment 50, the arrival time is
                        // "1050" and the post-increment leaves mTime at 1051. The ECIDs below
                        // therefore end in 1051, and the response time is -1051 for a request or
                        // 1051 otherwise. Because of the post-increment, back-to-back messages get
                        // distinct arrival times even with a zero increment.
                        mTime = mTime + arrival_increment;
                        
                        // set the internal property values for this message
                        systemvals.put(EnumInternalPropertyKind.ARRIVALTIME.toString(), String.valueOf(mTime++));
                        systemvals.put(EnumInternalPropertyKind.SENDER.toString(), "testSender");
                        systemvals.put(EnumInternalPropertyKind.EXISTS.toString(), "true");
                        // if the includeAAProp variable is set, add the ECID properties
                        if ( mVars.get("includeAAProp")!=null ) {
                            systemvals.put("requestECID", "request_ecid" + mTime);
                            systemvals.put("responseECID", "response_ecid" + mTime);
                        }
                        // requests have a negative response time
                        // ASSUMPTION: a request and a response cannot both have the same value for 'mTime'
                        if ( parts[2].equals("request")) {
                            systemvals.put(EnumInternalPropertyKind.RESPONSETIME.toString(), String.valueOf(-mTime));
                        } else {
                            systemvals.put(EnumInternalPropertyKind.RESPONSETIME.toString(), String.valueOf(mTime));
                        }
                        // systemvals is the single shared sPropertyValues map, so values written
                        // here, including the ECID keys, stay in it and are overwritten by the
                        // next message.
                        mMLRuntime.setHardcodedInternalPropertyValues( pn.getDestination(), systemvals);
                        
                        // If the variable is absent, or holds anything but "true" in any letter
                        // case, plain inserts are used.
                        String val = (String) mVars.get( USEPREPAREDINSERT );
                        boolean usePrepare;
                        if (val==null)
                            usePrepare =false;
                        else
                            usePrepare = Boolean.valueOf(val).booleanValue();
                        // signal to discard the payload
                        boolean saveData = !msgloc.equals("*.*.*");
                        // Pairing rule: a message with no request address is remembered as the
                        // last request. A message that has one must name exactly that last
                        // request, and its request arrival time is read from the stored value. If
                        // no request has been logged yet, the arrival time stays -1 instead of
                        // failing.
                        long reqarrtime = -1;                
                        if (reqlogaddr!=null) {
                            String lastrequestlogaddr = (String)mVars.get("builtinlastrequestlogaddr");
                            String lastrequestarrtime = (String)mVars.get("builtinlastrequestarrivaltime");
                            // if no request was logged before, we do not wish to throw an exception, as this tests the lack of a message
                            if ( lastrequestlogaddr!=null ) {
                                if ( reqlogaddr.equals(lastrequestlogaddr)) {
                                    reqarrtime = Long.parseLong(lastrequestarrtime);
                                } else {
                                    throw new RuntimeException("SQLGeneratorTest currently assumes that responses are logged immediately after requests.... that appears not to have been the case");
                                }
                            }
                        } else {
                            mVars.put("builtinlastrequestlogaddr",logaddr);
                            mVars.put("builtinlastrequestarrivaltime",systemvals.get(EnumInternalPropertyKind.ARRIVALTIME.toString()));
                        }
                        // The shared aggregate and window maps are passed in, so aggregation
                        // builds up across inserts until forceAggregateComputation or a summary
                        // query evaluates it. The three pieces of the parsed message location fill
                        // the middle arguments.
                        mMLRuntime.processMessage(200000L, pn.getDestination(), pn.getRecordType(), parts[0],
                                parts[1], parts[2], di, null, null, mAggState, mWindowStarts, logaddr, reqlogaddr, reqarrtime, saveData, usePrepare, oneway, TEST_AGENT, getExchangeEntries() );
                        // With requireExchangeUpdate, the collected exchange entries are finished
                        // at once instead of waiting for a later batch.
                        if ( requireExchangeUpdate )
                            mMLRuntime.finishBatchMessageProperties(getExchangeEntries(), true, 1000);
                            
                        // The address is returned so set_var can save it, for example to pass
                        // later as a response's request address.
                        return logaddr;                            
                    } 
                case 122:
                    {
                        // evaluate the pending aggregate state in mAggState before querying
                        forceAggregateComputation();
                        Object[] o = (Object[])result.getResultObject();
                        Criterion crit = (Criterion)o[0];
                        // funcValue sets gendoc to Boolean.FALSE or Boolean.TRUE itself, so the
                        // identity comparisons below choose between the record list and the
                        // document. No row cap is applied. A SerializationException is rethrown
                        // unchecked and reported by runCommand.
                        Boolean gendoc = (Boolean)o[1];
                        System.out.println("\nsummary select for criteria:" + crit);
                        TypedList SummaryRecords=null;
                        String doc=null;
                        try {
                            int rowLimit = Integer.MAX_VALUE;
                            if ( gendoc==Boolean.FALSE) {
                                SummaryRecords = (TypedList)mMLRuntime.getSummaryRecords( crit, false, TEST_AGENT, rowLimit );
                            } else {
                                doc = (String)mMLRuntime.getSummaryRecords( crit, true, TEST_AGENT, rowLimit );
                            }
                        } catch (SerializationException e ) {
                            throw new RuntimeException(e);
                        }
                        if ( gendoc==Boolean.FALSE) {
                            System.out.println("summary query returned " + SummaryRecords.size() + " results:");
                            Iterator i = SummaryRecords.iterator();
                           while (i.hasNext()) {
                                ILogRecordDescriptor ld = (ILogRecordDescriptor)i.next();
                                // Records are sorted before printing, the same way fetch sorts
                                // them.
                                LogRecordDescriptorImpl.sort(ld);
                                System.out.println( ld );
                            } 
                        } else {
                            System.out.println("summary query returned the document:");
                            System.out.println( doc );
                        }
                    }
                    break;
                case 117:
                    {
                        // The arguments come from cmdfile: file name, repeats, commit interval and
                        // notify interval, with defaults filled in there.
                        Object[] oa = (Object[])result.getResultObject();
                        String filename = (String)oa[0];
                        int repeats = ((Integer)oa[1]).intValue();
                        int commitInterval = ((Integer)oa[2]).intValue();
                        int notifyInterval = ((Integer)oa[3]).intValue();
                        // Lines are read once per file name, trimmed, with blanks dropped, and
                        // then reused by every later cmdfile for that name, so changes to the file
                        // are not seen during this session.
                        List cmds = (List)mCommandCache.get(filename);
                        int numrun=0, numfileruns=0;
                        if ( cmds==null) {
                            cmds = new ArrayList();
                            BufferedReader  br = new BufferedReader( new InputStreamReader(new FileInputStream(filename)));
                            String line;
                            try {
                                while (( line = br.readLine() ) != null ) {
                                    if ( line.trim().length()==0 )
                                        continue;
                                    cmds.add(line.trim());
                                }
                            } finally {
                                br.close();
                            }
                            mCommandCache.put(filename, cmds);
                        }
                        // A commit followed by a new transaction happens every commitInterval
                        // repetitions, starting with the first, plus a final commit after the
                        // loop; with repeats 5 and interval 2, commits happen at repetitions 0, 2
                        // and 4 and once more at the end. commitInterval must be non-zero, or the
                        // modulo throws ArithmeticException. Errors in single lines are caught
                        // inside runCommand, so a bad line does not stop the file.
                        for ( int i=0;i<repeats;i++) {
                            if ( i%commitInterval==0 ) {
                                evalTestCommand(new SQLTestCommand(null,107)); // commit everything we've done to this point
                                evalTestCommand(new SQLTestCommand(null,106)); // start a new transaction
                            }
                            numrun += runCommands(cmds);
                            numfileruns++;
                            // numrun grows by the whole file length each repetition, so a notice
                            // appears only when the running total lands on a multiple of
                            // notifyInterval. With 4 lines and an interval of 10, the totals are
                            // 4, 8, 12, 16 and 20, and only 20 prints. Zero turns notices off.
                            if ( notifyInterval>0 && numrun%notifyInterval==0 ) {
                                System.out.println("total commands run: " + numrun);
                                System.out.println("total file runs: " + numfileruns);
                            }
                        }
                        evalTestCommand(new SQLTestCommand(null,107));
                    }
                    break;
                case 130:
                    {
                        // fetchmsgs does the same cursor fetch as fetch, then reads each record's
                        // request and response messages back by log address and timestamp.
                        Object fetch[] = (Object[])result.getResultObject();
                        Long resultId = (Long)fetch[0];
                        ICursorMetadata cm = CursorMetadataImpl.getCursorMetadata(mExecutor, mMLRuntime.getDBMSType(),resultId);
                        int start = new Integer((String)fetch[1]).intValue();
                        int num = new Integer((String)fetch[2]).intValue();
                        List mdlist = mMLRuntime.fetch(cm, start, num);
                        for ( int i=0;i<mdlist.size();i++) {
                            LogRecordDescriptorImpl md = (LogRecordDescriptorImpl)mdlist.get(i);
                            String r = mMLRuntime.fetchMessage((SequentialLogBundleReader)null, md.getRequestLogaddr(), md.getTimestamp(),true );
                            // Messages under 1024 characters are printed whole. Longer ones are
                            // looked up by digest in mDigestCache, which only holds files first
                            // loaded with showhash true; on a match the file's base name is
                            // printed, otherwise the length and the last 100 characters.
                            if ( r!=null) {
                           		if ( r.length()<1024 )
                                	System.out.println("request message: " +r);
                                else {
                                    String lastoh = r.substring(r.length()-100);
                                    String filename = (String)mDigestCache.get(DigestHelper.digest(r));
                                    if (filename==null) {
                                        System.out.println("digest for retrieved request message does not match any input message.  length of retrieved message is: " + r.length() + ", and the last 100 characters are:" + lastoh);
                                    } else {
                                    	File f = new File(filename);
                                    	filename = f.getName();
                                        System.out.println("request message too long to show.  The retrieved message contains the same contents as the file: " +  filename);                                    
                                    }
                                }
                            } else {
                                System.out.println("request message is null");
                            }
                            r = mMLRuntime.fetchMessage((SequentialLogBundleReader)null, md.getResponseLogaddr(), md.getResponseTimestamp(), true);
                            // The response message follows the same length and digest rules as the
                            // request above.
                            if ( r!=null) {
                            	if (r.length()<1024)    
                                	System.out.println("response message: " +r);
                                else {
                                    String lastoh = r.substring(r.length()-100);
                                    String filename = (String)mDigestCache.get(DigestHelper.digest(r));
                                    if (filename==null) {
                                        System.out.println("digest for retrieved  response message does not match any input message.  length of retrieved message is: " + r.length() + ", and the last 100 characters are:" + lastoh);
                                    } else {
                                        File f = new File(filename);
                                        filename = f.getName();
                                        System.out.println("response message too long to show.   The retrieved message contains the same contents as the file: " +  filename );
                                    }
                                }
                            } else {
                                System.out.println("response message is null");
                            }

                        } 
                    }
                    break;
                case 120:
                case 121:
                    // startlogging and stoplogging only print a notice here.
                    System.out.println("command is not implemented in the standalone test");
                    break;
                case 125:
                    {
                        // The array comes from direct_exchangequery: criterion, order-by list,
                        // allow-partial flag, prepared flag, and a string passed on only in
                        // prepared mode. The prepared flag is compared by identity with
                        // Boolean.TRUE; funcValue autoboxed it from a boolean, and boxing true
                        // gives that same constant. In prepared mode, params receives one named
                        // value per leaf criterion.
                        Object[] o = (Object[])result.getResultObject();
                        Criterion crit = (Criterion)o[0];
                        ArrayList orderby = (ArrayList)o[1];
                        System.out.println("\n\ndirect select for criteria:" + crit);
                        System.out.println("with order by:" + orderby);
                        System.out.println("allow partial: " + o[2]);
                        System.out.println("use prepared: " + o[3]);
                        boolean prepared = false;
                        List params=null;
                        if (o[3]==Boolean.TRUE) {
                            params = new ArrayList();
                            replaceCritAndGetParams(crit, params);
                            prepared = true;
                        }
                        TypedList mdlist = mMLRuntime.runMessageQueryAndFetchResults(crit, orderby, ((Boolean)o[2]).booleanValue(), prepared ? (String)o[4]:null, params, 500);
                        for ( int i=0;i<mdlist.size();i++) {
                            LogRecordDescriptorImpl md = (LogRecordDescriptorImpl)mdlist.get(i);
                            md.sort(); // the desc is not sorted by DB, so it can't display legibly
                            System.out.println(md.toString());
                        }
                    }
                    break;
                case 200:
                    {
                        // createupgradetesttable builds a create statement for the named table
                        // with one char(1) column called upgradetest, marked to allow nulls. The
                        // statement is rendered for the runtime's DBMS type and run directly.
                        SQLGeneratorCreateTableStmt ct = new SQLGeneratorCreateTableStmt("AmbPt_indexer_bundle_info");
                        SchemaManager.Column col = new SchemaManager.Column( "upgradetest", "text", "char(1)", /*mandatory*/ true, null, /* unique */ false, /* encodeHex */false, mExecutor.useDelimitedIDs(), /* external */ false, /* default value */ null );
                        SQLGeneratorColumn c = new SQLGeneratorColumn( col, null, false /* table qualify */, null );
                        col = new SchemaManager.Column( "upgradetest", "text", "char(1)", /*mandatory*/ true, null, /* unique */ false, /* encodeHex */false, mExecutor.useDelimitedIDs(), /* external */ false, /* default value */ null );
                        c.setAllowNulls(true);
                        ct.addColumn(c);
                        String sql = ct.toSQL(mMLRuntime.getDBMSType());
                        mExecutor.executeNonQuery(sql);
                    }
                    break;                    
                case 128:
                    {
                        long count=0;
                        // With a current table, each non-expired fragment of its table set becomes
                        // the query fragment in turn, so the SQL generator resolves the physical
                        // table name for that fragment, and the row counts of all those tables are
                        // summed. Without a current table, the given name is counted as it is. The
                        // current table's query fragment is left on the last fragment visited.
                        String table = (String)result.getResultObject();
                        List base_tables = new ArrayList();
                        if ( mMLRuntime.getCurrentTable()!=null) {
                            List frags = TableSetFragment.getNonExpiredTablesSingleAgent(mMLRuntime, mMLRuntime.getCurrentTable().getTableSetId());
                            Iterator i = frags.iterator();
                            while (i.hasNext() ) {
                                TableSetFragment tstd = (TableSetFragment)i.next();
                                mMLRuntime.getCurrentTable().setQueryFragment(tstd);
                                base_tables.add(mMLRuntime.getSQLGenerator().getQueryTableName(table));
                            }
                        } else {
                            base_tables.add(table);                    
                        }
                        Iterator i = base_tables.iterator();
                        while ( i.hasNext() ) {
                            QueryResult qr = null;
                            table = (String)i.next();
                            try {
                                String querytable = table;
                                if ( mExecutor.useDelimitedIDs() )
                                    querytable = "\"" + table + "\"";
                                // Each result is released in finally even if the select or the
                                // read fails. The total prints with a trailing comma; two
                                // fragments holding 3 and 4 rows print "7,".
                                qr = mExecutor.runSelect( "select count(*) from " + querytable);
                                qr.next();
                                count += qr.getInt(1);
                            } finally {
                                if(qr != null){
                                    mExecutor.releaseQueryResult(qr);
                                }
                            }                    
                        }
                        System.out.println(""+count +",");
                    }
                    break;
                case 500:
                    {
                        // dotnettest runs the create once, ignoring errors. It then runs a batch
                        // of the drop, the create, fifteen inserts and a delete in a loop with no
                        // exit, so this command never returns and the process must be stopped from
                        // outside. Each failing batch is printed and the loop goes on, with a
                        // progress line every 10000 batches.
                        String drop = "drop table dotnettest";
                        String create = "create table dotnettest(i int)";
                        List sql = new ArrayList();
                        sql.add(drop);
                        sql.add(create);

                        int i=0;
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("insert into dotnettest values(1)");
                        sql.add("delete from dotnettest;");
                        try {
                            mExecutor.executeNonQuery(create);
                        } catch (Exception e)	{
                                
                        }
                        while(true) {
                            try {
                                mExecutor.executeNonQuery(sql, false);
                            } catch (Exception e) {
                                System.out.println("exception: " + e.getLocalizedMessage());
                            }
                            i++;
                            if ( i%10000==0) {
                                System.out.println("finished " + i + " iterations at " + new Date(System.currentTimeMillis()));
                            }
                        }
                    }
                default:
                    // Reached by any result type that has no case above.
                    System.out.println("unknown command");
            }
            return null;
    }    
    
    /** stores a parameter in 'params' for each leaf criterion,
     * named by the property and the operator
     */
    private void replaceCritAndGetParams( Criterion query_criterion, List params) {
        // Walks AND/OR trees depth first, left before right, so params follow leaf order. Each
        // leaf adds one parameter whose name joins the property name and the operator text from
        // Criterion.SQLOpToString. The criteria themselves are not changed.
        if (query_criterion instanceof ANDCriterion || query_criterion instanceof ORCriterion  ) {
            replaceCritAndGetParams( (Criterion)query_criterion.getLeft(), params);
            replaceCritAndGetParams( (Criterion)query_criterion.getRight(), params);
        } else {
            DataProperty dp = MsgLogSQLGenerator.getDataProperty(query_criterion);
            DataValue dv = MsgLogSQLGenerator.getDataValue(query_criterion);
            String op = Criterion.SQLOpToString(query_criterion.getOperation());
            // Value typing: text that parses as a double and has no '.' becomes a Long, any other
            // numeric text a Double. For example, "42" gives Long 42, "4.2" gives Double 4.2, and
            // "abc" stays a String. "1e3" passes the double check but fails the Long parse, so it
            // also stays a String.
            Object value   = dv.getValueAsString();
            try {
                Double.valueOf(dv.getValueAsString());
                if ( dv.getValueAsString().indexOf('.')== -1)
                    value = new Long( dv.getValueAsString() );
                else
                    value = new Double(dv.getValueAsString());
            } catch (NumberFormatException nfe ){
                // it's a string
            }
            params.add(new SQLGeneratorParameter(dp.getName() + op, value));
        }
    }
    
    private HashMap getPropertyValues() {
        // Returns the one shared map, so edits made by msginsert carry over from message to
        // message.
        return sPropertyValues;
    }
    
    private void requireConn() {
        // Both fields are set only by the connection-string constructors, and close clears
        // mExecutor, so commands that run after close fail here.
        if ( mExecutor==null || mMLRuntime==null)
            throw new RuntimeException("the SQLExecutor and MLRuntime must be intialized via the non-default constructor");
    }
    
    /**
     * executes the commands 
     * @returns the number of commands run
     */
    int runCommands( List cmds ) {
        // Counts every line handed to runCommand, failed ones included, because runCommand
        // swallows errors.
        int numrun=0;
        for (int i=0;i<cmds.size();i++) {
            String s = (String)cmds.get(i);
            runCommand(s);
            numrun++;
        }
        return numrun;
    }

    private String getLogAddr() {
        // Log addresses are the runtime's integer counter prefixed with "msg"; a counter of 7
        // gives "msg7".
        return "msg" + mMLRuntime.getLogaddr();
    }
    
    private void setLogAddr( String s ) {
        // Non-numeric text throws NumberFormatException, which runCommand reports.
        mMLRuntime.setLogaddr(Integer.parseInt(s));
    }
    
    private void incLogAddr() {
        mMLRuntime.setLogaddr(mMLRuntime.getLogaddr()+1);
    }
    
    // implements the CallBack Interface
    public OperandToken varValue( OperandToken t ) throws ExEval, ExSyntax {
        // An unknown variable gives a token holding null rather than an error.
        return new OperandToken(0, 1, mVars.get(t.getAsString()));
    }
    
    // evaluate a function call
    public OperandToken funcValue( OperandToken t, ArrayList args ) throws ExEval, ExSyntax {
        // Function names arrive with the trailing "(" that the branches below compare. Command
        // functions return an SQLTestCommand that evalTestCommand runs later. cand, sprop, orderby
        // and orderbylist return criterion and order-by values used as arguments, and next_logaddr
        // acts at once. A name or argument count that matches no branch raises ExSyntax.
        String funcName = t.getAsString();
        int numargs  = args.size();
        if ( funcName.equals("cursor_info(")  && numargs == 1  ) {
            // Cursor ids are parsed with new Long, so a non-numeric id fails here, while the line
            // is evaluated.
            Long a1 = new Long(((OperandToken)args.get(0)).getAsString());
            return new OperandToken(0, 8, new SQLTestCommand(a1,1002,112));
        }
        else if ( funcName.equals("summaryquery(") && (numargs == 1 || numargs == 2)) {
            Object[] o = new Object[2];
            o[0] = (Criterion)((OperandToken)args.get(0)).getAsObject();
            // Document output is on only when the second argument is "true" in any letter case.
            o[1] = Boolean.FALSE;
            if ( numargs==2 &&  ((OperandToken)args.get(1)).getAsString().equalsIgnoreCase("true")   )
                o[1] = Boolean.TRUE;
            return new OperandToken(0, 8, new SQLTestCommand(o,0,122));
        }
        else if ( funcName.equals("cursor_propquery(") && (numargs == 2 ||numargs == 3)) {
            // cursor_propquery and cursor_exchangequery differ only in query type, 1002 versus
            // 1003; a missing order-by list becomes an empty one.
            Object[] o = new Object[3];
            Criterion a1 = (Criterion)((OperandToken)args.get(0)).getAsObject();
            int a2 = ((OperandToken)args.get(1)).getAsInteger();
            o[0]=a1;
            o[1] = new Integer(a2);
            if ( numargs == 3 ) {
                o[2]= (ArrayList)((OperandToken)args.get(2)).getAsObject();
            } else {
                o[2] = new ArrayList();
            }
            return new OperandToken(0, 8, new SQLTestCommand(o,1002,102));
        }
        else if ( funcName.equals("cursor_exchangequery(") && (numargs == 2 ||numargs == 3)) {
            Object[] o = new Object[3];
            Criterion a1 = (Criterion)((OperandToken)args.get(0)).getAsObject();
            int a2 = ((OperandToken)args.get(1)).getAsInteger();
            o[0]=a1;
            o[1] = new Integer(a2);
            if ( numargs == 3 ) {
                o[2]= (ArrayList)((OperandToken)args.get(2)).getAsObject();
            } else {
                o[2] = new ArrayList();
            }
            return new OperandToken(0, 8, new SQLTestCommand(o,1003,102));
        } 
        else if ( funcName.equals("direct_exchangequery(") && (numargs == 2 ||numargs == 3 || numargs==5)) {
            // Four arguments are rejected. With five, the last two set the prepared flag and the
            // string used with it.
            Object[] o = new Object[5];
            o[0] = (Criterion)((OperandToken)args.get(0)).getAsObject();
            if (numargs >=2)
                o[1]= (ArrayList)((OperandToken)args.get(1)).getAsObject();
            else
                o[1] = new ArrayList();
            if ( numargs >= 3 )  {
                boolean b = ((OperandToken)args.get(2)).getAsBoolean();
                o[2] = (b);
            }
            else {
                o[2] = Boolean.FALSE;
            }
            if ( numargs >= 5 ) {
                o[3] =  ((OperandToken)args.get(3)).getAsBoolean();
                o[4] = ((OperandToken)args.get(4)).getAsString();
            } else {
                o[3] = false;
                o[4] = null;
            }
            return new OperandToken(0, 8, new SQLTestCommand(o,1001,125));
        }
        else if ( funcName.equals("fetch(") && numargs == 3 ) {
            Object a1 = new Long(((OperandToken)args.get(0)).getAsString());
            String a2 = ((OperandToken)args.get(1)).getAsString();
            String a3 = ((OperandToken)args.get(2)).getAsString();
            Object ret[] = new Object[3];
            ret[0]=a1;
            ret[1]=a2;
            ret[2]=a3;
            return new OperandToken(0, 8, new SQLTestCommand(ret,103));
        }  
        else if ( funcName.equals("fetchmsgs(") && numargs == 3 ) {
            Object a1 = new Long(((OperandToken)args.get(0)).getAsString());
            String a2 = ((OperandToken)args.get(1)).getAsString();
            String a3 = ((OperandToken)args.get(2)).getAsString();
            Object ret[] = new Object[3];
            ret[0]=a1;
            ret[1]=a2;
            ret[2]=a3;
            return new OperandToken(0, 8, new SQLTestCommand(ret,130));
        }  
        else if ( funcName.equals("startlogging(") && numargs == 0 ) {
            return new OperandToken(1, 8, new SQLTestCommand(null,120));
        } 
        else if ( funcName.equals("stoplogging(") && numargs == 0 ) {
            return new OperandToken(1, 8, new SQLTestCommand(null,121));
        }
        else if ( funcName.equals("createupgradetesttable(") && numargs == 0 ) {
            return new OperandToken(1, 8, new SQLTestCommand(null,200));
        }
        else if ( funcName.equals("close(") && numargs == 1 ) {
            Long a1 = new Long(((OperandToken)args.get(0)).getAsString());
            return new OperandToken(0, 8, new SQLTestCommand(a1,105));
        } 
        else if ( funcName.equals("expire_cursors(") ) {
            // Any argument count is accepted, but only exactly one argument is converted to a
            // date, here and not when the command runs; otherwise the date is null.
            Date d=null;
            if ( numargs==1 ) {
                String a2 = ((OperandToken)args.get(0)).getAsString();
                d = mMLRuntime.getTypeConverter().convertToDate(a2);
            }
            return new OperandToken(0, 8, new SQLTestCommand(d,114));
        } 
        else if ( funcName.equals("set_logaddr(")  && numargs == 1) {
            String a1 = (String)((OperandToken)args.get(0)).getAsObject();
            return new OperandToken(0, 8, new SQLTestCommand(a1,104));
        } 
        else if ( funcName.equals("next_logaddr(") && numargs == 0 ) {
            // Advances the counter during evaluation and returns the new address. With a counter
            // of 5 this returns "msg6", and since msginsert reads before it advances, the next
            // msginsert is also logged at "msg6".
            incLogAddr();
            return new OperandToken(1, 1,getLogAddr());
        } 
        else if ( funcName.equals("set_var(") && numargs == 2) {
            String name = (String)((OperandToken)args.get(0)).getAsObject();
            Object val = ((OperandToken)args.get(1)).getAsObject();
            Object[] o = new Object[2];
            o[0] = name;
            o[1] = val;
            // The value is not run here; a nested command stays a command until evalTestCommand
            // handles set_var.
            return new OperandToken(1, 8, new SQLTestCommand(o, 113));
        } 
        else if ( funcName.equals("sqlddl(") && numargs == 1) {
            String sql = (String)((OperandToken)args.get(0)).getAsObject();
            return new OperandToken(1, 8, new SQLTestCommand(sql, 118));
        } 
        else if ( funcName.equals("dotnettest(") && numargs == 1) {
            // The argument is ignored.
            return new OperandToken(1, 8, new SQLTestCommand(null, 500));
        } 
        else if ( funcName.equals("sqlselect(") && numargs == 1) {
            String sql = (String)((OperandToken)args.get(0)).getAsObject();
            return new OperandToken(1, 8, new SQLTestCommand(sql, 119));
        }
        else if ( funcName.equals("getnumrows(") && numargs == 1) {
            String table_name = ((OperandToken)args.get(0)).getAsString();
            return new OperandToken(1, 8, new SQLTestCommand(table_name, 128));
        } 
        else if ( funcName.equals("cmdfile(") && (numargs==1||numargs==3||numargs==4) ) {
            // format is  cmdfile(commandfile_name, repeats, commit interval, notify interval);
            Object[] o = new Object[4];
            // One argument means one repetition with commit interval 1 and no notices. Three
            // arguments add repeats and commit interval, and a fourth sets the notify interval.
            // Two arguments fall through to ExSyntax.
            Integer notify = new Integer(0);
            o[0] = (String)((OperandToken)args.get(0)).getAsObject();
            if ( numargs == 4 ) {
                notify = new Integer(((OperandToken)args.get(3)).getAsInteger());
            }
            if ( numargs > 1 ) { 
                o[1] = new Integer(((OperandToken)args.get(1)).getAsInteger());
                o[2] = new Integer(((OperandToken)args.get(2)).getAsInteger());
            } else {
                o[1] = new Integer(1);
                o[2] = new Integer(1);
            }
            o[3] = notify;
            return new OperandToken(1, 8, new SQLTestCommand(o,117));
        } 
        else if ( funcName.equals("msginsert(") && (numargs==5||numargs==6||numargs == 7 ||numargs==8||numargs==9) ) {
            // The array is as long as the argument count, so evalTestCommand can tell which
            // optional arguments were given. The literal "null" in the fourth or fifth argument
            // becomes a real null; a request, for example, passes "null" as its request address.
            // Only these two slots are converted.
            Object[] o = new Object[numargs];
            o[0] = (String)((OperandToken)args.get(0)).getAsObject();
            o[1] = (String)((OperandToken)args.get(1)).getAsObject();
            o[2] = (String)((OperandToken)args.get(2)).getAsObject();
            o[3] = (String)((OperandToken)args.get(3)).getAsObject();
            o[4] = (String)((OperandToken)args.get(4)).getAsObject();
            
            if ( o[3].equals("null") )
                o[3] = null;
            if ( o[4].equals("null") )
                o[4] = null;
            if ( numargs >= 6 )
                o[5] = (String)((OperandToken)args.get(5)).getAsObject();
            if ( numargs >= 7 )
                o[6] = (String)((OperandToken)args.get(6)).getAsObject();
            if ( numargs >= 8 )
                o[7] = (String)((OperandToken)args.get(7)).getAsObject();
            if ( numargs >= 9 )
                o[8] = (String)((OperandToken)args.get(8)).getAsObject();

            return new OperandToken(0, 8, new SQLTestCommand(o,111));
        } 
        else if ( funcName.equals("cand(") && numargs == 2 ) {
            
            try {
            // Any failure while building the AND, such as an argument that is not a criterion, is
            // turned into ExSyntax.
            Criterion a1 = (Criterion)((OperandToken)args.get(0)).getAsObject();
            Criterion a2  = (Criterion)((OperandToken)args.get(1)).getAsObject();
            return new OperandToken(0, 8,new ANDCriterion(a1,a2));
            } catch (Exception e ) {
                throw new ExSyntax("error evaluating cand():"  + e.getLocalizedMessage());
            }    
        }  
        else if ( funcName.equals("begin(") && numargs == 0 ) {
            return new OperandToken(0, 8, new SQLTestCommand(null,106));
        }		
        else if ( funcName.equals("rollback(") && numargs == 0  ) {
            return new OperandToken(0, 8, new SQLTestCommand(null,108));
        }		
        else if ( funcName.equals("commit(") && numargs == 0  ) {
            return new OperandToken(0, 8, new SQLTestCommand(null,107));
        }
        else if ( funcName.equals("create_dbms(")  && numargs == 0 ) {
            return new OperandToken(0, 8, new SQLTestCommand(null,109));
        } 
        else if ( funcName.equals("drop_dbms(")  && numargs == 0 ) {
            return new OperandToken(0, 8, new SQLTestCommand(null,110));
        }
        else if ( funcName.equals("orderbylist(")) {
            // Takes any number of arguments, each of which must be an OrderBy; no arguments give
            // an empty list.
            ArrayList ret = new ArrayList();
            Iterator iterator = args.iterator();
            while (iterator.hasNext() ) {
                OperandToken op = (OperandToken)iterator.next();
                OrderBy ob = (OrderBy)op.getAsObject();
                ret.add(ob);
            }
            return new  OperandToken(0, 8,ret);
        }
        else if ( funcName.equals("orderby(") && (numargs==1||numargs==2)) {
            OrderBy ret = null;
            String prop =(String)((OperandToken)args.get(0)).getAsObject();
            // Direction defaults to ascending; only "desc" in any letter case gives descending,
            // and any other text gives ascending.
            String order = "ASC";
            if (numargs==2)
                order = (String)((OperandToken)args.get(1)).getAsObject();
            Object o;
            if ( order.equalsIgnoreCase("desc") ) {
                o =  new OrderByDesc( prop);
            } else {
                o = new OrderByAsc( prop);
            }
            return new OperandToken(0, 8,o);                
        }
        else if ( funcName.equals("sprop(") && numargs == 3 ) {
            try {
            // sprop(prop, op, value) builds one leaf criterion; an operator that is not recognized
            // yields null, which is returned inside the token.
            String prop = ((OperandToken)args.get(0)).getAsString();
            String op =((OperandToken)args.get(1)).getAsString();
            String value = ((OperandToken)args.get(2)).getAsString();
            Criterion c = generateCriterion(prop,op, value);
            return new  OperandToken(0, 8,c);
            } catch (Exception e ) {
                throw new ExSyntax("error evaluating sprop()"  + e.getLocalizedMessage());
            }
        }
        else throw new ExSyntax("error evaluating function:" + funcName );        
    }
 
    /**
     * The operator is trimmed first. "like" is tested by its own if; the else-if chain that
     * follows matches none of its branches for it, so the LikeCriterion is kept. Any other unknown
     * operator returns null. The value always stays a string here.
     */
    private Criterion generateCriterion( String prop, String op, String value) {
        Object o = null;
        op = op.trim();
        if ( op.equals("like") ) {
            o = new LikeCriterion(prop, value);
        }
        if ( op.equals("=") ) {
            o = new EQCriterion(prop, value);
        } else if ( op.equals("<>") ) {
            o = new NECriterion(prop, value);
        } else if ( op.equals(">") ) {
            o = new GTCriterion(prop, value);
        } else if ( op.equals(">=") ) {
            o = new GECriterion(prop, value);
        } else if ( op.equals("<") ) {
            o = new LTCriterion(prop, value);
        } else if ( op.equals("<=") ) {
            o = new LECriterion(prop, value);                
        }
        return (Criterion)o;
    }
    
    public boolean varExists( String name) throws ExEval, ExSyntax {
        // Looks only in mVars, so expressions can see set_var variables and the internal keys kept
        // there (last request address and arrival time, exchange entries, useprepare).
        return mVars.containsKey(name);
    }
    
    public boolean funcExists( String name) throws ExEval, ExSyntax {
        // Linear search over sFuncNames, whose entries carry no trailing parenthesis.
        for (int i=0;i<sFuncNames.length;i++) {
            if ( sFuncNames[i].equals(name))
                return true;
        }
        return false;
    }

    public HashMap getExchangeEntries() {
    	// Creates the map on first use and stores it in mVars under this key, so every message in
    	// the session shares one map. msginsert passes it to processMessage and, when requested,
    	// to finishBatchMessageProperties.
    	String key = "SGT.exchangeEntries";
        HashMap exchangeEntries = (HashMap)mVars.get(key);
        if ( exchangeEntries == null ) {
        	exchangeEntries = new HashMap();
        	mVars.put(key, exchangeEntries);
        }
        return exchangeEntries;
    }
}
