/*
 * Holds the table, column, index and parameter names used to build message-log SQL, and turns
 * fingerprint query rows into a FingerprintResult. A static initializer builds two fingerprint
 * select lists, one for version 15 and one for version 30. Each list always has twelve entries, so
 * processFingerprintQueryResults can read every row by fixed position 1 to 12. Instances come from
 * one of two constructors: one loads a PropertyManager from a property file, the other keeps an
 * SQLExecutor, Definition and DBMSConfig and leaves properties to setProperties.
 * getResultColumnNumber maps a column name to its one-based position in the select list the parent
 * builds for a query type.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.definition.Definition;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGenerator;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorConstant;
import com.raldevik.datastore.msglog.SQLGeneratorConstantColumn;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.store.dbms.DBMSConfig;
import com.raldevik.datastore.types.msglog.impl.Fingerprint;
import com.raldevik.datastore.types.msglog.impl.FingerprintResult;
import com.raldevik.util.TypedList;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLGenerator and hands it a new MsgLogSymbolTable in both constructors; the parent keeps
 * that object as mSymbolTable, which the executor-based constructor casts back to
 * MsgLogSymbolTable.
 */
public class MsgLogSQLGenerator extends SQLGenerator {
    /**
     * Long table names; several have shorter counterparts in the *_SHORT constants further down,
     * for example AmbPt_mm alongside AmbPt_log_metadata for the message metadata table.
     */
    public final static String NUMERIC_TABLE_NAME = "AmbPt_numeric_properties";
    public final static String STRING_TABLE_NAME = "AmbPt_string_properties";
    public final static String MESSAGE_METADATA_TABLE_NAME = "AmbPt_log_metadata";
    public final static String EXCHANGE_TABLE_NAME = "AmbPt_exchange";
    public final static String CURSOR_METADATA_TABLE_NAME = "AmbPt_cursor_metadata";
    public final static String PROPS_TABLE = "AmbPt_prop_defs";
    public final static String PROPERTY_GUID_TABLE = "AmbPt_prop_guid";
    private final static String FREE_TEXT_QUERY_TABLE = "AmbPt_FreeTextQryResult";
    
    // columns
    public final static String 
    PHASE_COLUMN                 = "phase",
    OPERATION_COLUMN              = "operation",
    ENDPOINT_COLUMN               = "endpoint",
    INTERACTIONID_COLUMN          = "interactionId",
    FINGERPRINT_COLUMN            = "fingerprint",
    CONDITION_COLUMN		  = "ConditionName",
    DBPK                         = "dbPK",

    CURSOR_METADATA_CURSOR_NAME_COLUMN = "cursor_name",
    CURSOR_METADATA_LEASE_COLUMN = "lease_expiration",
    CURSOR_METADATA_QUERY_TYPE_COLUMN = "query_type",
    CURSOR_METADATA_MSGKEY_COLUMN = "logkey",

    DEST_COLUMN = "destination_name",
    DEST_ID_COLUMN = "dest_id",
    DEST_ID_CREATED_COLUMN = "dest_id_created",
    RECORDTYPE_COLUMN = "recordtype",

    PROP_NAME_COLUMN           = "name",         // name of a property
    MSG_PROPERTY_NUMBER_COLUMN = "prop_number",
    PER_TYPE_PROPERTY_NUMBER = "type_number",
    PROP_TYPE_COLUMN = "prop_type",
    GUID_COLUMN = "guid",
    PROPERTY_VALUE_PREFIX      = "val",
    PROPERTY_NUMBER_PREFIX     = "propno",
    
    FRAGMENT_ID_COL = "fragment_id",
    
    LOGADDR_COLUMN                = "log_address",
    ARRIVAL_TIME_COLUMN           = "time",
    BUNDLE_TIME_COLUMN           = "bundletime",
    WALL_TIME_COLUMN 	  		  = "inserttime",
    RECORDING_TIME_COLUMN 	  = "recordingtime",
    TIMEWINDOW_COLUMN 		 = "timewindow",
    EX_REQ_LOGADDR_COLUMN = "request_logaddr",
    EX_RES_LOGADDR_COLUMN = "response_logaddr",
    
    EX_RES_ARRIVAL_TIME_COLUMN   = "response_arrtime",
    EX_REQ_ARRIVAL_TIME_COLUMN   = "request_arrtime",
    ONEWAYLOGADDR       = "ow";

    public final static String SUMMARY_TABLE = "AmbPt_summaries";
    // attribute of properties element containing name of property
    final static String NAME_COLUMN = "name"; 
    private final static String VALUE_COLUMN = "value";

    /**
     * These are kept apart from the 1001 to 1003 query type codes below. PROPERTY_PREDICATES is
     * also concatenated with strings into the private pair-of-tables keys, so REQUEST_METADATA_KEY
     * becomes "101requestAmbPt_log_metadata" and EXCHANGE_TABLE_KEY becomes "101AmbPt_exchange".
     */
    public final static int USER_PREDICATES = 100, 
        PROPERTY_PREDICATES = 101;

    /**
     * Query type codes; getResultColumnNumber passes such a code to generateQuerySelectList, and a
     * code for which that method returns null makes the lookup return -1.
     */
    public static final int
        MESSAGE_EXCHANGE_QUERY = 1001, // exchange cols
        CURSORED_MESSAGE_METADATA_QUERY  = 1002,
        CURSORED_MESSAGE_EXCHANGE_QUERY = 1003;
    private final static String CURSOR_AUTONUM_COL = "resultnum";

    /**
     * Assigned by the property-file constructor or by setProperties; the executor-based
     * constructor leaves it null.
     */
    private PropertyManager mProperties;
    public final static int PROPS_PER_TABLE = 5, COLS_IN_PROPERTY_SELECT = 11;
    public final static String CURSOR_METADATA_NUM_ROWS = "numrows";

    /**
     * Refers to the same object as the inherited mSymbolTable, already cast to MsgLogSymbolTable;
     * only the executor-based constructor assigns it, so it stays null after the property-file
     * constructor.
     */
    private MsgLogSymbolTable mMsgLogSymbolTableAlias;
    public static final String
        SUBELEMENT_COLUMN = "groupby",
        END_TIME_COLUMN = "endtime",
        BUNDLE_END_TIME_COLUMN = "bundle_end",

        COMMITTED = "committed_b",
        INDEXER_BUNDLE_INFO = "AmbPt_indexer_bundle_info";

    public final static int MAX_SUBELEMENTS = 8;

    // constants to simplify queries on pairs of tables
    private static final String
        REQUEST_METADATA_KEY = PROPERTY_PREDICATES + "request" + MESSAGE_METADATA_TABLE_NAME,
        RESPONSE_METADATA_KEY = PROPERTY_PREDICATES + "response" + MESSAGE_METADATA_TABLE_NAME,
        EXCHANGE_TABLE_KEY = PROPERTY_PREDICATES + EXCHANGE_TABLE_NAME;

    public static final int MAXSTRINGLENGTH = 254;

    public static final String
	MESSAGE_TABLE_NAME = "AmbPt_messages";
    private static final String
	MESSAGE_COLUMN = "message";
       private SQLExecutor mSQLExecutor;

    private static final String
	MESSAGE_METADATA_CACHE_KEY = "messagemetadata";
    public static final String
	LASTMSGLOGID = "lastmsgid"; // name of max ID
    private static final String
	EX_RES_PHASE   = "response_phase";

    private static ArrayList
        auditTrailInternalPropertyNames; // list of internal property names
    // that are stored with each audit trail entry
    public static final String
        AUDIT_TRAIL_USER_IDENTITY = "user_identity",
        // current authenticated user
        // name or DN
        AUDIT_TRAIL_CLIENT_IP     = "client_ip",
        // client code initiating messageflow
        AUDIT_TRAIL_LOG_SOURCE    = "log_source";
        // source component of audit message
    private static final String
        AUDIT_TRAIL_CACHE_KEY =  "auditcachekey",
        AUDIT_TRAIL_TABLE_NAME  = "AmbPt_audit";

    private static final String OLD_COMMITTED = "committed";
    private static final String COUNT_COLUMN = "cnt";
    public static final String AGENTID_COLUMN = "agent_id";
    // whether to use delimiters around ids
    private boolean useDelimitedIDs; 

    public final static String
        APPLIED_POLICY_TYPE_COLUMN = "appliedPolicyType",
        DB_POLICY_MSGID_COLUMN = "dbpolicymsgid",
        DB_POLICY_MSGARR_COLUMN = "dbpolicymsgarr";	

    private Definition mDef;
    private DBMSConfig mConfig;
    public static final String RESULT_TABLE_NAME = "AmbPt_QryResult",
        RESULTID_COLUMN = "resultId",
	ROWNUM_COLUMN = "result_num";
    /**
     * Static, so every instance shares the same SQLGeneratorFromEntry for the cursor metadata
     * table, built with a null second argument.
     */
    private final static SQLGeneratorFromEntry CURSOR_METADATA_FROM_ENTRY = new SQLGeneratorFromEntry(CURSOR_METADATA_TABLE_NAME, null);

    public static final String CLEAN_TABLE_NAME = "AmbPt_ClnResult";
    public static final String FINGERPRINT_TABLE_NAME = "AmbPt_fingerprint";
    private static final String FINGERPRINT_CACHE_KEY = "fingerprint";
    public static final String FINGERPRINT_OUT = "out_fp";
    private static final String FINGERPRINT_REQUEST_TIME = "request_time";
    private static final String FINGERPRINT_ENTRY_TIME = "entry_time";
    private static final String FINGERPRINT_INTERACTIONID = "interactionId";
    private static final String FINGERPRINT_SERVICE = "service";
    private static final String FINGERPRINT_SERVICEID = "serviceId";
    private static final String FINGERPRINT_ENDPOINT = "endpoint";
    private static final String FINGERPRINT_OPERATION = "operation";
    private static final String FINGERPRINT_CALLER_SERVICE = "callerService";
    private static final String FINGERPRINT_CALLER_SERVICEID = "callerServiceId";
    private static final String FINGERPRINT_CALLER_ENDPOINT = "callerEndpoint";
    private static final String FINGERPRINT_CALLER_OPERATION = "callerOperation";

    public static final String DEST_ID_IDX_NAME = "destid";

    public static final String OLDEST_MESSAGE_COLUMN = "oldestmsgindb";

    private static final String NON_SEARCHABLE_PROPS_COLUMN = "nonsargprops";

    public static final String VALUE_ATTRIBUTE = "value";
    public static final String NAME_ATTRIBUTE = "name";

    public static final String MESSAGE_METADATA_TABLE_NAME_SHORT = 
	"AmbPt_mm";
    public static final String EXCHANGE_TABLE_NAME_SHORT= 
	"AmbPt_ex";
    public static final String STRING_TABLE_NAME_SHORT = "AmbPt_s_prop";
    public static final String NUMERIC_TABLE_NAME_SHORT = "AmbPt_n_prop";
    public static final String MESSAGE_TABLE_NAME_SHORT =  
   	"AmbPt_msgs";
    private TableSetFragment mCurrentTable;
    public static final String FINGERPRINT_TABLE_NAME_SHORT =  
	"AmbPt_fp";
    /**
     * Filled once by the static initializer and shared by all instances: the first from version
     * 15, the second from version 30.
     */
    private static List sFingerprintSelectList, 
        sFingerprintSelectListWithServiceIds;

    public final static String AGENT_ID = "agent_id",
                                                 FRIENDLY_NAME="friendly_name";

    private static final String CURSOR_QUERY_CACHEKEY = "cursor_query_cache_key";

    // these are tables that should be excluded from DDL creation
    public static final String[] DDL_EXCLUDE = { "AmbPt_ffinger"};

    public final static String FINGERPRINT_INDEX_NAME = "AmbPt_ffingerx1",
                                                  FINGERPRINT_INDEX_NAME_SHORT = "AmbPt_fpx1",
						  REQLOGADDR_INDEX_NAME = 
						      "ex_reqlogaddr",
	REQLOGADDR_INDEX_NAME_SHORT = "ereqla",
	RESLOGADDR_INDEX_NAME = "ex_reslogaddr",
	RESLOGADDR_INDEX_NAME_SHORT = "eresla",
	METADATAKEY_INDEX_NAME = "metadatakey",
	METADATAKEY_INDEX_NAME_SHORT = "mdk",
	MESSAGES_INDEX_NAME = "messages_idx",
	MESSAGES_INDEX_NAME_SHORT = "msg";
    public static String REMOVEDINCONFIG = "removedInVersion";
    public final static String
                             FINGERPRINT_START_TIME_PARAM_NAME = "fp_start_time_param",
                                                     FINGERPRINT_END_TIME_PARAM_NAME = "fp_end_time_param",
            FINGERPRINT_VALUE_PARAM_NAME =    "fp_value_param";

    /**
     * Long.MAX_VALUE marks a recording time that has not been set, so every real millisecond
     * timestamp compares lower than this value.
     */
    public static final long RECORDING_TIME_NOT_SET = Long.MAX_VALUE;
    public static final String BUILTIN_FP = "ap_fingerprint";

    private static final String SUMMARY_INSERT_KEY = "summaryinsertkey", 
        DBTYPEID = "dbtypeid";
    private boolean mUseDirectPath = true;
    public final static String START_MESSAGE_TABLE_NAME = "AmbPt_StartMessage";
    final static String END_MESSAGE_TABLE_NAME = "AmbPt_EndMessage";
    public final static String KEY_COLUMN = "keyValue";
    final static String MARK_COLUMN = "mark";
    /**
     * Boxed zero and one are created once at class load and shared by all instances.
     */
    final static private Long sZeroAsLong = new Long(0), sOneAsLong = new Long(1);
    public final static String REPORTED_COLUMN = "reported", FAULT_COLUMN = "fault",
    TRANSACTION_ID_COLUMN = "transactionid", TRANSACTION_TTL_COLUMN = "txttl", CONSUMER_COLUMN = "consumer",
    IP_COLUMN = "ip";
    public final static String COMPLETIONS_TABLE = "AmbPt_Completions";
    public final static String STARTS_TABLE = "AmbPt_Starts";
    public final static String AGG_CONTROL_TABLE = "AmbPt_TxnAggregationControl", LAST_AGG_COLUMN = "lastAggregatedTime",
       LAST_CHECK_COLUMN = "lastCheckedTime", OWNER_COLUMN = "owningAgent";
    public final static String TRIGGER_TABLE_NAME = "AmbPt_Triggers",
                                                    MONITOR_ID_COLUMN = "monitorid";

    public final static String ACCESS_CONTROL_TABLE = "AmbPt_DBAccessControl",
                                                   LEASE_EXPIRY_COLUMN = "leaseExpiry", 
                        LAST_PROCESSED_TIME_COLUMN = "lastProcessedTime",
                        OWNER_ID_COLUMN = "ownerId",
                                                    OWNER_URL_COLUMN = "ownerUrl";
    private static final String COMPUTE_TIME_COLUMN = "computeTime";
    private static final String TIMEOUT_COLUMN = "msgtimeout";
    private final static String START_MMC_TABLE_NAME = "AmbPt_mmc_start",
                                                 TARGET_MMC_TABLE_NAME = "AmbPt_mmc_target",
                                                                                            INSTANCE_TRACING_COLUMN = "haveInstanceTracing",
                                                     CONTENT_LOGGING_COLUMN = "haveContent",
                                                 MESSAGEID_COLUMN = "messageId";
    private static final String SENDER_COLUMN = "sender";
    public static final String RESPONSE_TIME_COLUMN = "responseTime";
public final static String FAULTACTOR_COLUMN = "faultactor",
	FAULTCODE_COLUMN  = "faultcode",
	FAULTDETAIL_COLUMN = "faultdetail",
	FAULTSTRING_COLUMN = "faultstring"; 
    public final static String HAVE_NUMERIC_PROPERTIES_COLUMN = "haveNumericProps",
                                                         HAVE_STRING_PROPERTIES_COLUMN = "haveStringProps",
                                                          EX_RES_PHASE_COLUMN = "response_phase";
    private static final int MAX_RESULT_SIZE = 20000;
    public final static int MAXOPERATIONLENGTH = 1000;

    public static final int OWNER_URL_LENGTH = 255;
    /**
     * Static, so the value is shared across all generator instances; it starts at -1.
     */
    static private long _maxRecordingTime = -1;

	/**
	 * Builds the fingerprint SELECT list in the exact order that processFingerprintQueryResults
	 * reads by position. The last two slots hold either the real serviceId and callerServiceId
	 * columns or NULL constants, depending on TableSetFragment.hasColumns(version, 30L). Either
	 * way the list has twelve entries.
	 */
	static private List generateFingerprintSelectList( long version )
	{
		List
			ret = new ArrayList();
		// Order here must match the positional getLong and getString calls in
		// processFingerprintQueryResults; inserting or moving a column shifts every later index
		// and silently puts values in the wrong Fingerprint fields.
		ret.add( new SQLGeneratorColumn( FINGERPRINT_ENTRY_TIME, null ) );
		ret.add( new SQLGeneratorColumn( FINGERPRINT_OUT, null ) );
		ret.add( new SQLGeneratorColumn( FINGERPRINT_REQUEST_TIME, null ) );
		ret.add( new SQLGeneratorColumn( FINGERPRINT_INTERACTIONID, null ) );
		ret.add( new SQLGeneratorColumn( FINGERPRINT_ENDPOINT, null ) );
		ret.add( new SQLGeneratorColumn( FINGERPRINT_OPERATION, null ) );
		ret.add( new SQLGeneratorColumn( FINGERPRINT_CALLER_ENDPOINT, null ) );
		ret.add( new SQLGeneratorColumn( FINGERPRINT_CALLER_OPERATION, null ) );
		ret.add( new SQLGeneratorColumn( FINGERPRINT_CALLER_SERVICE, null ) );
		ret.add( new SQLGeneratorColumn( FINGERPRINT_SERVICE, null ) );
		// service id columns exist only from table version 30 on
		if ( TableSetFragment.hasColumns( version, 30L ) )
		{
			ret.add( new SQLGeneratorColumn( FINGERPRINT_SERVICEID, null ) );
			ret.add( new SQLGeneratorColumn( FINGERPRINT_CALLER_SERVICEID, null ) );
		}
		else
		{
			// Two NULL constants keep the list at twelve entries, so positions 11 and 12 exist in
			// every result and read back as SQL NULL when the table has no service id columns.
			ret.add( new SQLGeneratorConstantColumn( new SQLGeneratorConstant( null ) ) );
			ret.add( new SQLGeneratorConstantColumn( new SQLGeneratorConstant( null ) ) );
		}
		return ret;
	}
    static {
	// Built once at class load for both table versions, so callers reuse these lists rather than
	// rebuilding them per query.
	sFingerprintSelectList = generateFingerprintSelectList( 15L );

	sFingerprintSelectListWithServiceIds =
	    generateFingerprintSelectList( 30L );
    }

    /**
     * Walks every row of qr, converts each into a Fingerprint and appends it to a single
     * FingerprintResult in row order. Returns null, not an empty result, when qr has no rows.
     * Columns are read by position, so qr must come from a query using a list built by
     * generateFingerprintSelectList.
     */
    static FingerprintResult processFingerprintQueryResults( QueryResult qr )
    {
        FingerprintResult cur = null;
        while ( qr.next() )
        {
            // Position 3 is request_time and becomes the message timestamp, while position 1,
            // entry_time, becomes the entry timestamp; position 2, out_fp, is the fingerprint
            // value.
            long entryTime = qr.getLong(1 );
            String outFp = qr.getString( 2 );
            long resultTime = qr.getLong(3);
            String interactionId = qr.getString( 4 );
            String endpoint =    qr.getString( 5 );
            String operation = qr.getString( 6 );
            String caller_endpoint = qr.getString( 7 );
            String caller_operation = qr.getString( 8 );
            String caller_service = qr.getString( 9 );
            String service = qr.getString( 10 );
            String serviceId = qr.getString(11);
            // wasNull reports on the column read just before it, so it must directly follow
            // getString(11). A SQL NULL here, including the NULL constant used when the service id
            // columns are absent, leaves the service id null.
            if(qr.wasNull()) {
            	serviceId = null;
            }
            String callerServiceId = qr.getString(12);
            if(qr.wasNull()) {
            	callerServiceId = null;
            }

            Fingerprint f = new Fingerprint();
            f.setMsgTimestamp( resultTime );
            f.setEntryTimestamp( entryTime );
            f.setValue( outFp );
            f.setInteractionId( interactionId );
            f.setTargetEndpoint( endpoint );
            f.setTargetOperation( operation );
            f.setCallerEndpoint( caller_endpoint );
            f.setCallerOperation( caller_operation );
            f.setCallerService( caller_service );
            f.setTargetService( service );
            f.setTargetServiceId( serviceId );
            f.setCallerServiceId( callerServiceId );
            // The result is created lazily on the first row, which is why a query with no rows
            // yields null from this method.
            if ( cur == null )
            {
                cur = constructNewFingerprintResult();
            }
            cur.getMatches().add( f );
        }
        return cur;
    }
    /**
     * Creates a result whose match list is a TypedList built for Fingerprint.class, ready for
     * processFingerprintQueryResults to add one Fingerprint per row.
     */
    static private FingerprintResult constructNewFingerprintResult()
    {
        FingerprintResult ret = new FingerprintResult();
        ret.setMatches(
                new TypedList(Fingerprint.class));
        new Fingerprint();

        return ret;
    }
    
    /**
     * Property-file constructor: builds the PropertyManager from propertyFile for destname and
     * reads the delimited-identifier flag from dbmsConfig. It leaves mSQLExecutor, mDef, mConfig
     * and mMsgLogSymbolTableAlias null. Any exception from PropertyManager.create propagates to
     * the caller.
     */
    public MsgLogSQLGenerator( DBMSConfig dbmsConfig, String propertyFile, Definition def, String destname )
		throws Exception
    {
        super( dbmsConfig, def, new MsgLogSymbolTable() );
        mProperties = PropertyManager.create( propertyFile, destname );
        useDelimitedIDs = dbmsConfig.useDelimitedIDs();
    }

    /**
     * Executor-based constructor: keeps the executor, definition, config and the typed symbol
     * table alias and reads the delimited-identifier flag. It creates no PropertyManager, so
     * mProperties stays null until setProperties is called.
     */
    public MsgLogSQLGenerator( DBMSConfig dbmsConfig, SQLExecutor e, Definition def, int instance )
    {
        super( dbmsConfig, def, new MsgLogSymbolTable() );
        mMsgLogSymbolTableAlias = (MsgLogSymbolTable)mSymbolTable;
        mSQLExecutor = e;
        useDelimitedIDs = dbmsConfig.useDelimitedIDs();
        mDef = def;
        mConfig = dbmsConfig;
    }

    /**
     * Package-private way to supply or replace the PropertyManager; after the executor-based
     * constructor it is the only way mProperties gets a value.
     */
    void setProperties( PropertyManager p )
    {
        mProperties = p;
    }

    /**
     * Get the column number associated with a column name in a result
     *
     * @param querytype the type of query
     * @param col_name the name of the column
     * @return the number corresponding to the column number in the
     *         result or -1 if the column could not be found
     */
    int
    getResultColumnNumber( int querytype, String col_name )
    {
        // Asks the parent for the select list of querytype on every call, passing false as the
        // second argument. Nothing is cached, so each lookup rebuilds and rescans the list.
        List sel = generateQuerySelectList( querytype, false );
        if ( sel == null ) return -1;
        for ( int i = 0; i < sel.size(); i++ )
        {
            SQLGeneratorColumn column = (SQLGeneratorColumn)sel.get(i);
            // Returns a one-based position to match QueryResult column numbering, as in getLong(1)
            // above; a name at list index 2 gives 3. The comparison uses String.equals, so it is
            // exact and case-sensitive, and with duplicate names the first entry wins.
            if ( column.getName().equals( col_name ) ) return i + 1;
        }
        return -1;
    }

    /**
     * Replaces the default value of true that mUseDirectPath holds from construction.
     */
    public void setUseDirectPath(boolean b) {
	mUseDirectPath = b;
    }
}
