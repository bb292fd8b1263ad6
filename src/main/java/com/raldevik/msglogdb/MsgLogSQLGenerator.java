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
import com.raldevik.cdo.EnumMsgEvent;
import com.raldevik.datastore.broker.query.PreparedQuery;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorInsertValuesStmt;
import com.raldevik.datastore.msglog.SQLGeneratorOP;
import com.raldevik.datastore.msglog.SQLGeneratorSelectStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUpdateStmt;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.UUID;
import com.raldevik.util.logging.LogEntryId;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import com.raldevik.datastore.msglog.SQLGeneratorAggColumn;
import com.raldevik.datastore.msglog.SQLGeneratorDeleteStmt;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntrySubq;
import com.raldevik.datastore.types.query.impl.Criterion;
import java.util.Date;
import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.datastore.msglog.SQLGeneratorDropIndexStmt;
import com.raldevik.datastore.msglog.SQLGeneratorSymbolTableEntry;
import com.raldevik.datastore.store.dbms.SchemaManager;
import com.raldevik.datastore.store.dbms.SchemaStatus;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.datastore.types.query.impl.DataSet;
import com.raldevik.datastore.types.query.impl.ORCriterion;
import com.raldevik.datastore.types.query.impl.OrderBy;
import com.raldevik.datastore.types.query.impl.OrderByDesc;
import com.raldevik.cdo.EnumInternalPropertyKind_Base;
import com.raldevik.datastore.msglog.ExactNumeric;
import com.raldevik.datastore.msglog.SQLGeneratorInValuesPred;
import com.raldevik.datastore.msglog.SQLGeneratorParameter;
import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.cdo.impl.summary.AggregateResult;
import com.raldevik.cdo.impl.summary.GroupBy;
import com.raldevik.cdo.impl.summary.GroupRecord;
import com.raldevik.datastore.broker.dbms.DBMSTypeConverter;
import com.raldevik.datastore.msglog.SQLGeneratorPred;
import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.msglog.CachableStatement;
import com.raldevik.datastore.msglog.LiteralExpr;
import com.raldevik.datastore.msglog.NonIndexedDataValue;
import com.raldevik.datastore.msglog.SQLGeneratorFunctionExpr;
import com.raldevik.datastore.types.msglog.IPropertyInstance;
import com.raldevik.datastore.types.query.impl.ObjectQuery;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import java.io.IOException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds SQL statements for the message log database.
 *
 * Extends SQLGenerator and hands it a new MsgLogSymbolTable in both constructors; the parent keeps
 * that object as mSymbolTable, which the executor-based constructor casts back to
 * MsgLogSymbolTable.
 *
 * Class that performs computation of the SQL generation for a msg log query.
 *
 * The property table key involves the phase, fragment id and data type.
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
    /**
     * Supplies the upgrade schema status used by getUpgradeDDL.
     */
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
    /**
     * Passed to every SQLGeneratorUtils.genQual call here, so WHERE-clause column names are built
     * with or without delimiters according to this flag.
     */
    private boolean useDelimitedIDs;

    public final static String
        APPLIED_POLICY_TYPE_COLUMN = "appliedPolicyType",
        DB_POLICY_MSGID_COLUMN = "dbpolicymsgid",
        DB_POLICY_MSGARR_COLUMN = "dbpolicymsgarr";	

    /**
     * Passed with mConfig to the executor when computing the upgrade schema.
     */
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
    /**
     * setQueryFragment and getQueryFragment work through this object, so it must be non-null
     * before table sets are iterated.
     */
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
    /**
     * Copied into each newly built fingerprint insert through setUseDirectPath; it starts true and
     * only affects statements created after a change.
     */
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

    /*
     * Builds the SQL statements that store logged messages and their exchange records, extracted
     * properties, property definitions and fingerprints. Each generator follows the same pattern: it
     * looks up a statement template in the inherited cache by key, builds its table and columns only
     * on a miss, and then sets this call's values. When the caller asks for a prepared form, the
     * statement is prepared against an SQLExecutor and returned or executed. Otherwise it is rendered
     * to SQL text with toSQL(mDbmsType) and released back to the cache. Callers therefore get either a
     * SQL string or a prepared statement object, depending on their flag.
     */

	/**
	 * Builds the update that records the response of an exchange row.
	 */
	public Object generateExchangeUpdate(String reqlogaddr,long requestarrtime,
			String reslogaddr,long responseArrivalTime,String phase,
			TableSetFragment fragmentToUpdate,Map extractedProps, boolean usePrepared){
		Object ret = null;

        // The fault and responseTime columns are written only when the fragment's version has this
        // column set; a null fragment goes through the same version check.
        boolean hasAudiColumns = TableSetFragment.hasColumns(TableSetFragment.getFagmentVersion(
            fragmentToUpdate),
            10L);
		// With no fragment the base table name is used as is; otherwise the name is derived from
		// the fragment's table set id and fragment number.
		String tableName = "AmbPt_exchange";
		if ( fragmentToUpdate != null ) {
			tableName = TableSetMetadata.getDataTableName("AmbPt_exchange",
					fragmentToUpdate.getTableSetId(),
					fragmentToUpdate.getFragmentNumber());
		}
		// The cache key is the table name alone, so prepared and literal updates of the same table
		// share one cached statement.
		String key = tableName;
		SQLGeneratorUpdateStmt updateStmt = (SQLGeneratorUpdateStmt) getFromCache(key);
		
		// The SET columns, and for prepared use the placeholder WHERE, are built only on a cache
		// miss; a cached statement keeps them and only gets new values below.
		if (updateStmt == null){
			updateStmt = new SQLGeneratorUpdateStmt();
			updateStmt.setTable(tableName);
			//SET
			updateStmt.addColumn("response_logaddr", "text");
			updateStmt.addColumn("response_arrtime", "long");
			updateStmt.addColumn("response_phase", "long");
			
			if ( hasAudiColumns ) {
				updateStmt.addColumn("responseTime", "long");
			
				updateStmt.addColumn("faultactor", "text");
				updateStmt.addColumn("faultcode", "text");
				updateStmt.addColumn("faultdetail", "text");
				updateStmt.addColumn("faultstring", "text");
            }
			//WHERE
			if (usePrepared){
				SQLGeneratorExpr where =
					new SQLGeneratorOP(
							SQLGeneratorUtils.genQual(null, "request_logaddr",
							"" ,"=", null, false,useDelimitedIDs),
							"AND",
							SQLGeneratorUtils.genQual(null, "request_arrtime",
							"" ,"=", null, false,useDelimitedIDs));
				updateStmt.setWhere(where);
			}
			
			updateStmt.setCacheKey(key);
		}
		
		// The response phase is stored as the number phase_to_int gives for the phase string.
		updateStmt.addValue("response_logaddr", reslogaddr);
		updateStmt.addValue("response_arrtime", new Long(responseArrivalTime));
		updateStmt.addValue("response_phase", new Long(phase_to_int(phase)));
		
		if ( hasAudiColumns ) {
			updateStmt.addValue("responseTime", PropertyManager.getPropertyValueAsLong(extractedProps, BuiltInProperty.RESPONSE_TIME1));
			// Fault details are set only when the phase equals the FAULT event's string form; for
			// any other phase the four fault columns get no value in this call.
			if ( EnumMsgEvent.FAULT.toString().equals(phase)){
				updateStmt.addValue("faultactor", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTACTOR1));
				updateStmt.addValue("faultcode", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTCODE1));
				updateStmt.addValue("faultdetail", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTDETAIL1));
				updateStmt.addValue("faultstring", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTSTRING1));
			}
        }
		// For literal SQL a new WHERE holding the actual request address and arrival time replaces
		// the clause on every call, and the statement goes back to the cache once it is rendered.
		if (!usePrepared){
			SQLGeneratorOP where = new SQLGeneratorOP(
				SQLGeneratorUtils.genQual(null, "request_logaddr",
			        reqlogaddr ,"=", null, false,useDelimitedIDs),
				"AND",
				SQLGeneratorUtils.genQual(null, "request_arrtime",
			        new Long(requestarrtime) ,"=", null, false,useDelimitedIDs));
			updateStmt.setWhere(where);
			ret = updateStmt.toSQL(mDbmsType,false);
			releaseToCache(updateStmt);
		} else {
		// Positions 1 and 2 match the order of the two placeholders in the WHERE built on a miss:
		// address first, then arrival time.
		updateStmt.addWhereClauseValue(1, reqlogaddr,"text");
		updateStmt.addWhereClauseValue(2, new Long(requestarrtime),"long");
			updateStmt.prepareQuery(mDbmsType, mSQLExecutor);
			ret = updateStmt;
		}
		// Returns a SQL string when usePrepared is false, or the prepared SQLGeneratorUpdateStmt
		// when it is true; the prepared one is not released to the cache here.
		return ret;
	}

	/**
	 * Builds the full exchange row, including the response and the responseTime and fault columns,
	 * in one insert; it returns SQL text, or the prepared statement when usePreparedQuery is set.
	 */
	public Object generateExchangeInsert(long destId,
		String reqlogAddr,long reqarrivaltime,
		String resplogaddr,long resparrtime,
		String respph,
		boolean usePreparedQuery,SQLExecutor executor,
        long metadataInsertBatchSize,Map extractedProps){
		
		Object ret = null;
		// The key is derived through getDataTableName, so each data table gets its own cached
		// eleven-column insert.
		String key = getDataTableName("exchangeinsert");
		SQLGeneratorInsertValuesStmt insertStmt =
			(SQLGeneratorInsertValuesStmt) getFromCache(key);
		if (insertStmt == null){
			insertStmt = new SQLGeneratorInsertValuesStmt();
			insertStmt.addColumn("dest_id", "long");
			insertStmt.addColumn("request_logaddr", "text");
			insertStmt.addColumn("request_arrtime", "long");
			insertStmt.addColumn("response_logaddr", "text");
			insertStmt.addColumn("response_arrtime", "long");
			insertStmt.addColumn("response_phase", "long");
			insertStmt.addColumn("responseTime", "long");
			insertStmt.addColumn("faultactor", "text");
			insertStmt.addColumn("faultcode", "text");
			insertStmt.addColumn("faultdetail", "text");
			insertStmt.addColumn("faultstring", "text");
			insertStmt.setTable(getDataTableName("AmbPt_exchange"));
			insertStmt.setCacheKey(key);
			// The long batch size is cast to int; values above Integer.MAX_VALUE would wrap.
			insertStmt.setBatchSize((int) metadataInsertBatchSize);
		}
		insertStmt.setValue("dest_id", new Long(destId));
		insertStmt.setValue("request_logaddr", reqlogAddr);
		insertStmt.setValue("request_arrtime", new Long(reqarrivaltime));
		insertStmt.setValue("response_logaddr", resplogaddr);
		insertStmt.setValue("response_arrtime", new Long(resparrtime));
		insertStmt.setValue("response_phase", new Long(phase_to_int(respph)));
		
		// responseTime is always taken from extractedProps, whatever the phase.
		insertStmt.setValue("responseTime", PropertyManager.getPropertyValueAsLong(extractedProps, BuiltInProperty.RESPONSE_TIME1));
		// Fault columns are filled only for a FAULT response phase, the same rule
		// generateExchangeUpdate follows.
		if ( EnumMsgEvent.FAULT.toString().equals(respph)){
			insertStmt.setValue("faultactor", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTACTOR1));
			insertStmt.setValue("faultcode", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTCODE1));
			insertStmt.setValue("faultdetail", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTDETAIL1));
			insertStmt.setValue("faultstring", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.FAULTSTRING1));
		}
	// A prepared statement is returned without being released to the cache; the text form is
	// rendered first and then released.
	if (usePreparedQuery){
		insertStmt.prepareQuery(mDbmsType,executor);
		ret = insertStmt;
	} else {
		ret = insertStmt.toSQL(mDbmsType);
		releaseToCache(insertStmt);
	}
	return ret;
	}

	/**
	 * Inserts an exchange row that has only its request side, or a complete one-way exchange; it
	 * returns SQL text, or the prepared statement when usePreparedQuery is set.
	 */
	public Object generateExchangeInsert(long dest_id,
		String reqlogaddr,long requestArrivalTime,
		boolean usePreparedQuery,boolean oneway,
		SQLExecutor executor,long metadataInsertBatchSize,
		String keysuffix)
	{
		Object ret = null;
		// Uses the same base key as the eleven-column overload, so keysuffix is what keeps this
		// six-column template under a separate cache entry; a null suffix leaves the key
		// unchanged.
		String key = getDataTableName("exchangeinsert");
		if ( keysuffix != null ) {
			key = key+keysuffix;
		}
		SQLGeneratorInsertValuesStmt insertStmt =
			(SQLGeneratorInsertValuesStmt) getFromCache(key);
		if (insertStmt == null){
			insertStmt = new SQLGeneratorInsertValuesStmt();
			insertStmt.addColumn("dest_id", "long");
			insertStmt.addColumn("request_logaddr", "text");
			insertStmt.addColumn("request_arrtime", "long");
			insertStmt.addColumn("response_logaddr", "text");
			insertStmt.addColumn("response_arrtime", "long");
			insertStmt.addColumn("response_phase", "long");
			insertStmt.setTable(getDataTableName("AmbPt_exchange"));
			insertStmt.setCacheKey(key);
			insertStmt.setBatchSize((int) metadataInsertBatchSize);
		}
		insertStmt.setValue("dest_id", new Long(dest_id));
		insertStmt.setValue("request_logaddr", reqlogaddr);
		insertStmt.setValue("request_arrtime", new Long(requestArrivalTime));
		// A one-way exchange is recorded as already complete: the response address is the marker
		// "ow", the response time equals the request time, and the phase is the number for
		// "response".
		if (oneway){
			insertStmt.setValue("response_logaddr", "ow");
			insertStmt.setValue("response_arrtime", new Long(requestArrivalTime));
			insertStmt.setValue("response_phase", new Long(phase_to_int("response")));
		} else {
			// For a request still awaiting its response, the three response columns are set to
			// null; generateExchangeUpdate fills them later, matching on request address and
			// arrival time.
			insertStmt.setValue("response_logaddr", null);
			insertStmt.setValue("response_arrtime", null);
			insertStmt.setValue("response_phase", null);
		}
		// Same return contract as the other overload: the prepared statement object or a SQL
		// string.
		if (usePreparedQuery){
			insertStmt.prepareQuery(mDbmsType,executor);
			ret = insertStmt;
		} else {
			ret = insertStmt.toSQL(mDbmsType);
			releaseToCache(insertStmt);
		}
		return ret;
	}
	
	/**
	 * Inserts a message row through a prepared statement.
	 */
	public void insertMessage(String logaddr, String message, String nonSearch,
		long arrTime, long dest_id,
		SQLExecutor executor,
		int msgInsertBatchSize)
	{
		// The statement is prepared against the given executor but run through the mSQLExecutor
		// field, so the caller gets no result back.
		String key = getDataTableName("messageinsert");
		SQLGeneratorInsertValuesStmt insertStmt = (SQLGeneratorInsertValuesStmt) getFromCache(key);
		if (insertStmt == null){
			insertStmt = new SQLGeneratorInsertValuesStmt();
			insertStmt.addColumn("log_address", "text");
			insertStmt.addColumn("nonsargprops", "text");
			insertStmt.addColumn("time", "long");
			insertStmt.addColumn("message", "text");
			insertStmt.addColumn("dbtypeid", "long");
			insertStmt.addColumn("dest_id", "long");

			insertStmt.setTable(getDataTableName("AmbPt_messages"));
			insertStmt.setCacheKey(key);
			insertStmt.setBatchSize(msgInsertBatchSize);
		}
		insertStmt.setValue("dest_id", new Long(dest_id));
		insertStmt.setValue("log_address", logaddr);
		insertStmt.setValue("message", message);
		insertStmt.setValue("time", new Long(arrTime));
		insertStmt.setValue("nonsargprops", nonSearch);
		insertStmt.setValue("dbtypeid", new Long(1));
		
		// prepareQuery must come before execution so that the values set above are part of what
		// gets run.
		insertStmt.prepareQuery(mDbmsType,executor);
		mSQLExecutor.executeNonQuery(insertStmt);
	}

    /**
     * Reads the stored message body for one log address and arrival time; it returns null when no
     * row matches or when running the query throws.
     */
    public String fetchMessageFromDB(String logaddr, long time, SQLExecutor executor) {
        // The fixed key serves the base table; with a query fragment the fragment's table name
        // becomes the key, so every table has its own cached select.
        String key = "messageretrieve";
        TableSetFragment queryFragment = getQueryFragment();
        String dataTableName = queryFragment == null ? "AmbPt_messages" :
            queryFragment.getDataTableName("AmbPt_messages");

        if(queryFragment != null)
            key = dataTableName;

        SQLGeneratorSelectStmt stmt = (SQLGeneratorSelectStmt) getFromCache(key);
        if (stmt == null){
            ArrayList selectCols = new ArrayList();
            ArrayList fromEntries = new ArrayList();
            selectCols.add(new SQLGeneratorColumn("message", "m"));
            fromEntries.add(new SQLGeneratorFromEntry(dataTableName, "m"));
            // The predicate is log_address = ? AND time = ? on alias m; the Long(0) in the
            // template is only a placeholder, since the real values are bound as parameters 1 and
            // 2 below.
            SQLGeneratorExpr pred =
                SQLGeneratorUtils.genQual("m", "log_address", logaddr,
                "=", "log_address", false, useDelimitedIDs);
            pred =
                new SQLGeneratorOP(pred, "AND",
                SQLGeneratorUtils.genQual("m", "time", new Long(0),
                "=", "time", false, useDelimitedIDs));
            stmt =
                new SQLGeneratorSelectStmt(selectCols, fromEntries, pred, null,
                null, null);
            stmt.setCacheKey(key);
        }        
        // Parameters are bound on every call, cache hit or miss; the order, address then time,
        // follows the order of the predicate.
        stmt.prepareQuery(mDbmsType, executor);
        stmt.addParameterValue(1, logaddr);
	stmt.addParameterValue(2, new Long(time));
        PreparedQuery preparedQuery = stmt.getPreparedQuery();
        stmt.setValues(preparedQuery);

        QueryResult queryResult = null;
        try {
            // Only the first row is read, and column 1 is the single selected column, message.
            queryResult = preparedQuery.runQuery(0);

            if (queryResult.next()) {
                return queryResult.getString(1);
            } else
                return null;
        } catch (Exception ex) {
            // Any exception while running or reading the query is swallowed and reported as null,
            // the same result as a missing row.
            return null;
        } finally {
            // The finally block releases the query result, if one was obtained, and returns the
            // statement to the cache on every path, including the early returns.
            if(queryResult != null)
                executor.releaseQueryResult(queryResult);
            releaseToCache(stmt);
        }
    }

	/**
	 * Turns each PropertyDefImpl in the list into one SQL insert string for AmbPt_prop_defs, in
	 * list order; an empty list gives an empty result.
	 */
	public List generatePropertyDefInserts(List pdilist){
        List ret = new ArrayList();
		// The table name and cache key are fixed, not fragment-derived, so one template serves
		// every call.
		SQLGeneratorInsertValuesStmt insertStmt = (SQLGeneratorInsertValuesStmt) getFromCache("propertydefinsert");
		if (insertStmt == null){
			insertStmt = new SQLGeneratorInsertValuesStmt();
			insertStmt.addColumn("guid", "long");
			insertStmt.addColumn("destination_name", "text");
			insertStmt.addColumn("endpoint", "text");
			insertStmt.addColumn("operation", "text");
			insertStmt.addColumn("phase", "text");
			insertStmt.addColumn("recordtype", "text");
			insertStmt.addColumn("prop_type", "text");
			insertStmt.addColumn("name", "text");
			insertStmt.addColumn("prop_number", "long");
			insertStmt.addColumn("type_number", "long");
			insertStmt.addColumn("dbPK", "text");
			insertStmt.setTable("AmbPt_prop_defs");
			insertStmt.setCacheKey("propertydefinsert");
		}
		// Every element must be a PropertyDefImpl, or the cast throws a ClassCastException.
		Iterator it = pdilist.iterator();
		PropertyDefImpl pdi;
		while(it.hasNext()){
			pdi = (PropertyDefImpl)it.next();
			// Values are reset for each definition so that a column left unset for one row cannot
			// carry over from the row before.
			insertStmt.resetValues();
			insertStmt.setValue("guid", new Long(pdi.getKey()));
			insertStmt.setValue("destination_name", pdi.getDestination(null));
			insertStmt.setValue("recordtype", pdi.getRecordType());
			insertStmt.setValue("endpoint", pdi.getMsgEndpoint(null));
			insertStmt.setValue("operation", pdi.getMsgOperation(null));
			insertStmt.setValue("phase", pdi.getMsgPhase(null));
			insertStmt.setValue("prop_type", pdi.getStorageType());
			insertStmt.setValue("name", pdi.getName());
			insertStmt.setValue("prop_number", new Long(pdi.getMessagePropertyNumber()));
			insertStmt.setValue("type_number", new Long(pdi.getTypePropertyNumber()));
			// Each row gets a freshly generated UUID string as its dbPK, so inserting the same
			// definition twice gives two different keys.
			insertStmt.setValue("dbPK", new UUID().toString());
            // Only text SQL is produced here; there is no prepared path in this method.
            ret.add(insertStmt.toSQL(mDbmsType));
		}
        // The template goes back to the cache once, after all rows are rendered.
        releaseToCache(insertStmt);
		return ret;
	}

	
	/**
	 * Generate the insert statements for data properties.
	 *
	 * @param extractedProps The keyed collection of properties to generate an
	 * insert for
	 */

	List generateMessageInsertSQL(SQLExecutor executor,
			Map extractedProps,
			String destination,
			long dest_id,
			String recordtype,
			String ep,
			String op,
			String ph,
			String logaddr,
			long arrivalTime,
			long bundleTime,
			long wallTime,
			boolean usePreparedInsert,
            long metadataInsertBatchSize,
            boolean instanceTracing,
            boolean haveContent)
	{
        // These flags record whether any property went to the string table or to any other
        // property table, and they are passed on to the metadata insert.
        boolean haveStringProps = false;
        boolean haveNumericProps = false;
		// Copying the values into a HashSet removes duplicate property instances, so a property
		// present under two map keys is written once.
		Collection key_val = new HashSet(extractedProps.values());
		ArrayList ret = new  ArrayList();

		SQLGeneratorInsertValuesStmt insert = null;
		String table_name = null;

		PropertyInstance pi = null;
		PropertyDefImpl pd = null;

        // Clears the inherited mSymbolTable before any property of this message is processed.
        mSymbolTable.clear();
        if (key_val != null) {
            // Properties are grouped by fragment key, and each group becomes at most one row in a
            // property table.
            HashMap propsByFragid = sortByFragno(key_val);

            Iterator fragIt = propsByFragid.keySet().iterator();
            while (fragIt.hasNext()) {
                // insert is reset for each group, so the first qualifying property of a group
                // chooses the table and the cached statement; the later ones only add column pairs
                // to it.
                insert = null;
                String insertkey = null;
                String fragkey = (String) fragIt.next();
                List vals = (List) propsByFragid.get(fragkey);
                Iterator valIt = vals.iterator();
                while (valIt.hasNext()) {
                    pi = (PropertyInstance) valIt.next();
                    pd = (PropertyDefImpl) pi.getPropertyDef();
                    // Properties stored in the metadata table or the exchange table are skipped
                    // here; a group made only of such properties produces no row.
                    if (!pd.isPropertyInMetadataTable() && !pd.isPropertyInExchangeTable()) {
                        long propno = pd.getKey();
                        // The same constant 5 is passed to getFragmentId, getColumnId and
                        // createPropertyTableInsertStatement, so the fragment and column ids match
                        // the layout of the statement that is built.
                        int fragno = pd.getFragmentId(5);
                        int colno = pd.getColumnId(5);

                        DataValue dv = ((DataValue) pi.getValue());

                        dv.setConverter(mTypeConverter);

                        // The target table depends only on the property's Java type;
                        // AmbPt_string_properties counts as string, and any other table counts as
                        // numeric.
                        table_name = getPropertyTableName(null, pd.getType());

                        if("AmbPt_string_properties".equals(table_name))
                            haveStringProps = true;
                        else
                            haveNumericProps = true;

                        Object prop_value;
                        if (!usePreparedInsert) {
                            if (pd.getType() == String.class)
                                prop_value = dv.getValue();
                            else {
                                prop_value = dv.getDataValue();
                            }
                        }
                        else {
                            if (pd.getType() == String.class)
                                prop_value = dv.getValue();
                            else {
                                prop_value = dv.getDataValue();
                            }
                        }

                        //lookup the insert if this group fragment/message type


                        if (insert == null) {
                            // The cache key is the data-table name of the property table, so all
                            // messages writing to the same table reuse one template.
                            insertkey = getDataTableName(table_name);
                            insert = (SQLGeneratorInsertValuesStmt) getFromCache(
                                insertkey);
                            if (insert == null) {
                                insert = createPropertyTableInsertStatement(
                                    getDataTableName(table_name), 5,
                                    metadataInsertBatchSize);
                                insert.setCacheKey(insertkey);
                            }
                            // The address, fragment and destination are set once per row, taken
                            // from the first qualifying property of the group.
                            insert.setValue("log_address", logaddr);
                            insert.setValue("fragment_id", new Long(fragno));
                            insert.setValue("dest_id", new Long(dest_id));
                        }
                        // Each property fills its own column pair; for example, properties with
                        // column ids 0 and 2 in one group set propno0/val0 and propno2/val2 of the
                        // same row.
                        insert.setValue("propno" + colno, new Long(propno));
                        insert.setValue("val" + colno, prop_value);
                    }
                }
                // The arrival time is set once, only for groups that produced a row.
                if (insert != null) {
                    insert.setValue("time", new Long(arrivalTime));

                    // On the prepared path the row is prepared and its values bound; unless the
                    // statement runs directly, executeBatchIfNeeded(false) decides whether the
                    // batch is sent now.
                    if (usePreparedInsert) {
                        try {
                            insert.prepareQuery(mDbmsType, executor);

                            PreparedQuery preparedQuery = insert.getPreparedQuery();

                            insert.setValues(preparedQuery);

                            if (!insert.isDirectExec())
                                insert.executeBatchIfNeeded(false);
                        } catch (RuntimeException ex) {
                            // On a runtime failure the prepared query is dropped before the
                            // exception is rethrown.
                            if (insert.hasPreparedQuery())
                                insert.unprepareQuery();
                            fragIt = null;
                            throw ex;
                        } finally {
                            // Autocommit and release of the statement happen whether or not the
                            // prepare or batch step throws.
                            executor.autocommit();
                            releaseToCache(insert);
                        }
                    } else {
                        // In text mode each group adds one SQL string to the result, in the order
                        // the grouped fragment keys are iterated.
                        ret.add(insert.toSQL(mDbmsType));
                        releaseToCache(insert);
                    }
                }
                insert = null;
                insertkey = null;
            }
        }
		// The metadata insert is always appended last, after all property rows, and it receives
		// the string and numeric flags computed above.
		ret.add(generateMessageMetadataInsert(dest_id,destination,
			recordtype,ep,op,ph,
			arrivalTime,bundleTime,wallTime,logaddr,
			usePreparedInsert,
			executor,
            metadataInsertBatchSize,
            instanceTracing,
            haveContent,
            haveStringProps,
            haveNumericProps,
            extractedProps));
		// The list holds property-row SQL strings only in text mode, followed by whatever
		// generateMessageMetadataInsert returns.
		return ret;
	}

    /**
     * Builds a fingerprint row from the named properties in key_value; it returns SQL text or the
     * prepared statement, but only when both an interactionId and an out fingerprint have
     * non-empty values, otherwise null.
     */
    public Object generateFingerprintInsert(Collection key_value, long arrTime,
        LogEntryId entry, boolean usePreparedInsert,
        SQLExecutor executor) {
        Object sql = null;

        // The table name doubles as the cache key, so each data table has its own fingerprint
        // template.
        String table_name = getDataTableName("AmbPt_fingerprint");
        String cacheKey = table_name;


        SQLGeneratorInsertValuesStmt insertStmt =
            (SQLGeneratorInsertValuesStmt) getFromCache(cacheKey);

        if (insertStmt == null) {
            insertStmt = new SQLGeneratorInsertValuesStmt();
            insertStmt.setCacheKey(cacheKey);
            insertStmt.setTable(table_name);
            // The batch size is fixed at 50, unlike the exchange and message inserts, which take
            // theirs from the caller.
            insertStmt.setBatchSize(50);
            insertStmt.addColumn("dbPK", "text");
            insertStmt.addColumn("out_fp", "text");
            insertStmt.addColumn("request_time", "long");
            insertStmt.addColumn("entry_time", "long");
            insertStmt.addColumn("interactionId", "text");
            insertStmt.addColumn("service", "text");
            insertStmt.addColumn("serviceId", "text");
            insertStmt.addColumn("endpoint", "text");
            insertStmt.addColumn("operation", "text");
            insertStmt.addColumn("callerService", "text");
            insertStmt.addColumn("callerServiceId", "text");
            insertStmt.addColumn("callerEndpoint", "text");
            insertStmt.addColumn("callerOperation", "text");
            insertStmt.setUseDirectPath(mUseDirectPath);
        }

        // Each call adds a freshly generated UUID string as the row's primary key.
        insertStmt.addValue("dbPK", (new UUID()).toString(), "text");

        insertStmt.setValue("request_time",new Long(arrTime));
        insertStmt.setValue("entry_time", new Long(entry.getLogTime()));


        boolean haveIn = false;
        boolean haveOut = false;
        // Only PropertyInstance items are read, matched by exact property name; unknown names and
        // items of other types are ignored.
        Iterator it = key_value.iterator();
        while(it.hasNext()) {
            Object curItem = it.next();
            if(curItem instanceof PropertyInstance) {
                PropertyInstance tmp = (PropertyInstance)curItem;
                if (tmp.getPropertyDef().getName().equals("interactionId")) {
                    String val = tmp.getValue().getValue();
                    // An empty interactionId or out fingerprint is still written to its column but
                    // does not count toward the two required values.
                    if (val.length() > 0)
                        haveIn = true;
                    insertStmt.setValue("interactionId", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("ap:outFingerprint")) {
                    String val = tmp.getValue().getValue();
                    if (val.length() > 0)
                        haveOut = true;

                    insertStmt.setValue("out_fp", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("service")) {
                    insertStmt.setValue("service", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("serviceId")) {
                    insertStmt.setValue("serviceId", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("endpoint")) {
                    insertStmt.setValue("endpoint", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("operation")) {
                    insertStmt.setValue("operation", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("callerService")) {
                    insertStmt.setValue("callerService", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("callerServiceId")) {
                    insertStmt.setValue("callerServiceId", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("callerEndpoint")) {
                    insertStmt.setValue("callerEndpoint", tmp.getValue().getValue());
                } else if(tmp.getPropertyDef().getName().equals("callerOperation")) {
                    insertStmt.setValue("callerOperation", tmp.getValue().getValue());
                }
            }
        }
        // The statement is prepared or rendered before the completeness check, so the result is
        // built even when it is then discarded.
        if (usePreparedInsert) {
            insertStmt.prepareQuery(mDbmsType, executor);
            sql = insertStmt;
        }
        else {
            sql = insertStmt.toSQL(mDbmsType);
            releaseToCache(insertStmt);
        }

        // Both values must be present; for example, a message that has an interactionId but an
        // empty ap:outFingerprint falls through and returns null.
        if (haveIn && haveOut)
            return sql;
        // When the row is incomplete the statement is released to the cache and nothing is
        // returned to the caller.
        releaseToCache(insertStmt);
        return null;
    }

    /*
     * Builds the SQL used by the message log store: trigger and property-table inserts, cursor
     * metadata inserts, updates and deletes, row counts, and property selects over one or more
     * table-set fragments, optionally joined to a free-text search subquery. A cursored query runs in
     * order: the inherited symbol table is cleared, a select is built per fragment and chained with
     * UNION ALL, a cursor metadata insert is queued in the caller's list, and the select's rows are
     * then copied into AmbPt_QryResult through mSQLExecutor. Query generation shares mSymbolTable,
     * mMsgLogSymbolTableAlias and the current fragment held by mCurrentTable, and it needs mProperties
     * to be set first.
     */

    /**
     * Reuses a cached insert under the key "AmbPt_Triggers_insert" when one is available, fills
     * its columns from matching property names, and returns either the prepared statement object
     * or a rendered SQL string.
     */
    public Object generateTriggerInsert(Collection key_value, boolean usePreparedInsert, SQLExecutor executor) {
        Object sql=null;
        String table_name = "AmbPt_Triggers";
        String cacheKey = table_name + "_insert";
        SQLGeneratorInsertValuesStmt i
                = (SQLGeneratorInsertValuesStmt) getFromCache(cacheKey);
        // Columns and batch size are set only when the statement is first built; a statement taken
        // from the cache already has them.
        if (i == null) {
            i = new SQLGeneratorInsertValuesStmt();
            i.setCacheKey(cacheKey);
            i.setTable(table_name);
            i.setBatchSize(50);
            i.addColumn("transactionid", "text");
            i.addColumn("ConditionName", "text");
            i.addColumn("interactionId", "text");
            i.addColumn("endpoint", "text");
            i.addColumn("phase", "text");
            i.addColumn("time", "long");
            i.addColumn("monitorid", "text");
            i.setUseDirectPath(false);
        }

        // Only PropertyInstance items are read; other elements and unmatched property names leave
        // the columns untouched, and a later instance with the same name sets its column again.
        Iterator it=key_value.iterator();
        while (it.hasNext()) {
            Object curItem = it.next();
                if (curItem instanceof PropertyInstance) {
                    PropertyInstance tmp = (PropertyInstance) curItem;
                    if(tmp.getPropertyDef().getName().equals("txDefinitionId")){
                            i.setValue("transactionid",tmp.getValue().getValue());
                    }
                    else if(tmp.getPropertyDef().getName().equals("exceptionType")){
                        i.setValue("ConditionName",tmp.getValue().getValue());
                    }
                    else if(tmp.getPropertyDef().getName().equals("interactionId")){
                        i.setValue("interactionId",tmp.getValue().getValue());
                    }
                    else if(tmp.getPropertyDef().getName().equals("endpoint")){
                        i.setValue("endpoint",tmp.getValue().getValue());
                    }
                    else if( tmp.getPropertyDef().getName().equals("phase")) {
                        i.setValue("phase",tmp.getValue().getValue());
                    }
                    else if(tmp.getPropertyDef().getName().equals("requestArrivalTime")) {
                            // The arrival time goes into the long-typed "time" column, so it is
                            // wrapped in a Long.
                            i.setValue("time",new Long(tmp.getValue().getValue()));
                    }
                    else if(tmp.getPropertyDef().getName().equals("monitorId"))  {
                        i.setValue("monitorid",tmp.getValue().getValue());
                    }
                }
        }
            // In prepared mode the statement itself is returned and is not given back to the
            // cache, so the caller holds it; otherwise the SQL text is rendered first and only
            // then is the statement released for reuse.
            if (usePreparedInsert) {
                i.prepareQuery(mDbmsType, executor);
                sql = i;
            } else {
                sql = i.toSQL(mDbmsType);
                releaseToCache(i);
            }
            return sql;
    }


    /**
     * Lays out four fixed columns followed by one propnoK/valK pair for each K; for example
     * propsPerTable = 3 gives dest_id, log_address, fragment_id, time, propno1, val1, propno2,
     * val2, propno3, val3. A value of zero or less leaves only the fixed four.
     */
    public SQLGeneratorInsertValuesStmt createPropertyTableInsertStatement(
            String table_name, int propsPerTable, long metadataInsertBatchSize) {
        SQLGeneratorInsertValuesStmt i = new SQLGeneratorInsertValuesStmt();
        i.setTable(table_name);
        i.addColumn("dest_id", "long");
        i.addColumn("log_address", "text");
        i.addColumn("fragment_id", "long");
        i.addColumn("time", "long");
        String nulltype = null;
        // String property tables are recognized by the "AmbPt_s_prop" prefix or the exact name
        // "AmbPt_string_properties"; every other table gets numeric value columns.
        if( table_name.startsWith("AmbPt_s_prop") || table_name.equals("AmbPt_string_properties")) {
            nulltype = "text";
        } else {
            nulltype = "numeric";
        }
        for (int k = 1; k <= propsPerTable; k++) {
            i.addColumn("propno" + k, "long");
            i.addColumn("val" + k, nulltype);
        }
        i.setBatchSize((int) metadataInsertBatchSize);
        i.setUseDirectPath(mUseDirectPath);
        return i;
    }

    /**
     * Groups property instances under a key made of the property table name and fragment id,
     * keeping input order inside each group; null input gives null, and items that are not
     * PropertyInstanceImpl are skipped.
     */
    private HashMap sortByFragno(Collection key_val) {
        String key = null;
        ArrayList l = null;
        if (key_val == null) {
            return null;
        }
        HashMap sorted = new HashMap();
        Iterator i = key_val.iterator();

        while (i.hasNext()) {
            Object o = i.next();
            if (!(o instanceof PropertyInstanceImpl)) {
                continue;
            }
            PropertyInstanceImpl pi = (PropertyInstanceImpl) o;
            PropertyDefImpl pd = (PropertyDefImpl) pi.getPropertyDef();
            // properties kept in the metadata or exchange tables are skipped
            if (pd.isPropertyInMetadataTable() == true || pd.isPropertyInExchangeTable() == true) {
                continue;
            }
            // Built-in properties whose type property number is -100 are left out as well.
            if ((pd.getIsBuiltIn() == true) &&(pd.getTypePropertyNumber() == -100L)) {
                continue;
            }

            // The fragment id is appended with no separator, so the key is the table name followed
            // directly by the id.
            key = getPropertyTableName(pd, pd.getType()) + pd.getFragmentId(5);

            l = (ArrayList) sorted.get(key);
            if (l == null) {
                l = new ArrayList();
                sorted.put(key, l);
            }
            l.add(pi);
        }
        return sorted;
    }

    /**
     * Returns the resultId it was given. With usePrepared set to true, the result rows are written
     * straight through mSQLExecutor, so sql ends up holding only the cursor metadata insert, which
     * runs after the rows are already stored.
     */
    public long generateCursoredSelect(
            Criterion query_criterion,
            List orderby,
            List sql,
            int querytype,
            long lifetime,
            boolean needsTranslation,
            int maxRowsRequested,
            List tableSetTables, //the list of table sets
            long resultId,
            String freeTextQuery,
            boolean freeTextCaseSensitive,
            boolean requestOnlyQuery) {

        // case insensitive free text search cannot be generated for sybase
        if (!freeTextCaseSensitive && mDbmsType == 903) {
            throw new RuntimeException("case insensitive free text search is not supported on sybase");
        }

        // Both are cleared so that sql holds only statements from this call and no correlation
        // names are left over from an earlier query.
        mSymbolTable.clear();
        sql.clear();
        //sel becomes the UNION ALL of the queries for each table set
        SQLGeneratorSelectStmt sel = generatePropertySelectFromTablesets(
                tableSetTables,
                query_criterion,
                orderby,
                querytype,
                needsTranslation,
                requestOnlyQuery,
                false,
                freeTextQuery,
                freeTextCaseSensitive);

        // A value of zero or less means no limit; the same value also caps the copy loop in
        // generatePopulateCursorTable.
        if (maxRowsRequested > 0) {
            sel.setTopKForAllQueries(maxRowsRequested);
        }
        // The cursor name is always "AmbPt_QryResult", and its log key is the destination held by
        // the alias symbol table.
        String cursorMetadata = generateCreateCursorMetadata("AmbPt_QryResult", resultId, lifetime, querytype, mMsgLogSymbolTableAlias.getDestination());
        sql.add(cursorMetadata);

        generatePopulateCursorTable(resultId, sel, querytype, sql, maxRowsRequested, true);
        return resultId;
    }
    
    /**
     * A null or empty list gives one select built with whatever fragment is current. Otherwise
     * each fragment is made current in turn, and the first select becomes the head while the rest
     * are added as UNION ALL branches; three fragments, for example, give a head and two branches.
     */
    public SQLGeneratorSelectStmt generatePropertySelectFromTablesets(
            List tableSetTables,
            Criterion query_criterion,
            List orderby,
            int querytype,
            boolean needsTranslation,
            boolean partialInstance,		
            boolean prepared,
            String freeTextQuery,
            boolean freeTextCaseSensitive) {
        SQLGeneratorSelectStmt sel = null;
        if (tableSetTables == null || tableSetTables.size()==0) {
           sel = generatePropertySelect(
                query_criterion,
                orderby,
                querytype,
                needsTranslation,
                partialInstance,
                prepared,
                freeTextQuery,
                freeTextCaseSensitive);

            return sel;
        }
        Iterator i = tableSetTables.iterator();
        while (i.hasNext()) {
            // Cleared for each fragment so that correlation names from the last fragment do not
            // leak into the next select.
            mSymbolTable.clear();
            TableSetFragment tstd = (TableSetFragment)i.next();
            setQueryFragment(tstd);
            SQLGeneratorSelectStmt next = generatePropertySelect(
                query_criterion,
                orderby,
                querytype,
                needsTranslation,
                partialInstance,
                prepared,
                freeTextQuery,
                freeTextCaseSensitive);
            if( sel == null)
                sel = next;
            else
                sel.addUnionAllQuery(next);
            
        }
        return sel;
    }

    private void setQueryFragment(TableSetFragment tstd) {
        mCurrentTable.setQueryFragment(tstd);
    }

    /**
     * The lease runs from now for lifetimesec seconds, in milliseconds; a 600-second lifetime
     * starting at time T gives lease_expiration T + 600000.
     */
    public String generateCreateCursorMetadata(String table_name, long resultId, long lifetimesec, int querytype, String msgkey) {
        long curtime = System.currentTimeMillis();
        long exprtime = curtime + (lifetimesec * 1000);

        java.util.Date expr = new java.util.Date(exprtime);

        SQLGeneratorInsertValuesStmt i = new SQLGeneratorInsertValuesStmt();
        i.setTable("AmbPt_cursor_metadata");
        i.addValue("cursor_name", table_name, "text");
        i.addValue("resultId", new Long(resultId), "long");
        i.addValue("lease_expiration", new Long(expr.getTime()), "long");
        i.addValue("query_type", new Long(querytype), "long");
        i.addValue("logkey", msgkey, "text");
        return i.toSQL(mDbmsType);
    }

    /**
     * Renders a select of aggregate column 1 over "*" from AmbPt_QryResult, limited to rows whose
     * resultId equals the given id.
     */
    public String generateGetRowCount(long resultId) {
        ArrayList s = new ArrayList();
        ArrayList f = new ArrayList();

        s.add(new SQLGeneratorAggColumn(1, "*", null));

        f.add(new SQLGeneratorFromEntry("AmbPt_QryResult", null));

        SQLGeneratorExpr e = SQLGeneratorUtils.genQual(null, "resultId", new Long(resultId), "=", null, useDelimitedIDs);
        return new SQLGeneratorSelectStmt(s, f, e, null, null, null).toSQL(
                mDbmsType, false);
    }

    /**
     * Sets numrows only on the metadata rows whose resultId matches.
     */
    public String generateUpdateCursorMetadata(long resultId, int numrows) {
        SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();

        u.setTable("AmbPt_cursor_metadata");

        u.setWhere(SQLGeneratorUtils.genQual(null, "resultId", new Long(resultId), "=", null, false, useDelimitedIDs));

        u.addColumn("numrows", "long");
        u.addValue("numrows", new Integer(numrows));

        return u.toSQL(mDbmsType, false);
    }

    /**
     * A row is deleted only when both resultId and cursor_name match, so a row with the same
     * resultId under another cursor name is kept.
     */
    public String generateDropCursorMetadata(String cursorName, long resultId) {
        SQLGeneratorExpr resultIdQual = SQLGeneratorUtils.genQual(null, "resultId", new Long(resultId), "=", null,true,useDelimitedIDs);
        SQLGeneratorExpr cursorNameQual = SQLGeneratorUtils.genQual(null, "cursor_name", cursorName, "=",null,true, useDelimitedIDs);

        SQLGeneratorDeleteStmt d = new SQLGeneratorDeleteStmt(CURSOR_METADATA_FROM_ENTRY,new SQLGeneratorOP(resultIdQual,"AND",cursorNameQual));
        return d.toSQL(mDbmsType);
    }

    /**
     * Copies every row, with no top-k cap, using a prepared insert.
     */
    protected void generatePopulateCursorTable(long resultId,SQLGeneratorSelectStmt sel,int querytype,List sql) {
        generatePopulateCursorTable(resultId,sel,querytype,sql,-1,true);
    }

    /**
     * The insert columns are the select-list columns plus result_num and resultId. Result column i
     * is copied into the i-th list column, so the select must begin with these columns in this
     * order.
     */
    protected void generatePopulateCursorTable(long resultId, SQLGeneratorSelectStmt sel, int querytype, List sql, int topk, boolean usePrepared) {
        // Query version 30 is fixed here, whatever version the select itself was built for.
        List column_list = generateQuerySelectList(30L, false);

        SQLGeneratorInsertValuesStmt insStmt = new SQLGeneratorInsertValuesStmt();

        insStmt.setTable("AmbPt_QryResult");

        for (int i = 0; i < column_list.size(); i++) {
            SQLGeneratorColumn c = (SQLGeneratorColumn) column_list.get(i);
            // Every column value is copied from the select, so a column numbered by the database
            // cannot be filled and is rejected.
            if (c.isAutonumber()) {
                throw new RuntimeException("Should not find autonum col");
            }

            insStmt.addColumn(c);
        }

        insStmt.addColumn("result_num", "long");

        insStmt.addColumn("resultId", "long");
        insStmt.setCacheKey("cursor_query_cache_key");
        insStmt.setBatchSize(10000);

        QueryResult qr = null;
        int row = 0;
        List insertSQL = null;
        try {
            // Mode 1 gives setup statements for dependent subqueries; they are run and committed
            // before the main select, and the matching mode 2 statements are run in the finally
            // block.
            insertSQL = sel.getDependentSubquerySQL(mDbmsType, 1);
            if (insertSQL != null) {
                mSQLExecutor.executeNonQuery(insertSQL, false);
                mSQLExecutor.commit();
            }

            Object resultIdAsLong = new Long(resultId);

            PreparedQuery pq = null;
            if (usePrepared) {
                insStmt.prepareQuery(mDbmsType, mSQLExecutor);
                pq = insStmt.getPreparedQuery();
            }
            String selectQuery = sel.toSQL(mDbmsType, true);
            qr = mSQLExecutor.runSelect(selectQuery);
            boolean first = true;
            if (usePrepared) {
                insStmt.prepareQuery(mDbmsType, mSQLExecutor);
                pq = insStmt.getPreparedQuery();
            }
            // In prepared mode each row is executed at the start of the next pass or after the
            // loop ends. With 3 rows, pass 1 sets row 1, pass 2 executes row 1 and sets row 2,
            // pass 3 executes row 2 and sets row 3, and the final call executes row 3.
            while (qr.next()) {
                // row is raised before the cap is checked; with topk = 2 and five rows, the third
                // pass breaks, so two rows are stored with result_num 1 and 2.
                row++;
                // for topk queries
                if (topk > 0 && row > topk) {
                    break;
                }
                if (first == false && usePrepared == true) {
                    mSQLExecutor.executeNonQuery(insStmt);
                }
                insStmt.resetValues();

                for (int i = 1; i <= column_list.size(); i++) {
                    SQLGeneratorColumn c = (SQLGeneratorColumn) column_list.get(i - 1);
                    // Long columns are read as numbers and set only when not SQL NULL, so a null
                    // value keeps whatever state resetValues left; all other columns are copied as
                    // strings.
                    if (c.getPreparedQueryNULLType().equals("long")) {
                        long value = qr.getLong(i);
                        if (!qr.wasNull()) {
                            insStmt.setValue(c.getName(), new Long(value));
                        }
                    } else {
                        insStmt.setValue(c.getName(), qr.getString(i));
                    }
                }

                insStmt.setValue("result_num", new Long(row));
                insStmt.setValue("resultId", resultIdAsLong);

                if (usePrepared) {
                    if (first == true) {
                        if (insStmt.hasPreparedQuery() == false) {
                            insStmt.prepareQuery(mDbmsType, mSQLExecutor);
                        }
                    }
                } else {
                    // Without preparation each row becomes an SQL string in the caller's list, and
                    // the list size, including entries already in it, may not pass 20000.
                    sql.add(insStmt.toSQL(mDbmsType));
                    if (sql.size() > 20000) {
                        throw new RuntimeException("number of results too large");
                    }
                }
                first = false;
            }
            if (first == false && usePrepared == true) {
                mSQLExecutor.executeNonQuery(insStmt);
            }
        } finally {
            // Runs even if the copy fails: the result set is released, dependent subquery data is
            // removed, batched inserts are flushed, and everything is committed.
            if (qr != null) {
                mSQLExecutor.releaseQueryResult(qr);
            }
            if (insertSQL != null) {
                List deleteSQL = sel.getDependentSubquerySQL(mDbmsType, 2);
                mSQLExecutor.executeNonQuery(deleteSQL, false);
            }
            mSQLExecutor.finishExecutionOfBatchedQueries();
            mSQLExecutor.commit();
        }
    }

    public boolean hasTable(String tableName) {
        return mDbSchema.getTable(tableName) != null;
    }

    /**
     * A random 0–999 prefix is joined to the last 8 digits of the current millisecond time; with
     * random 42 and time 1234567890123, the digits "42" and "67890123" give 4267890123.
     */
    public long generateResultId() {
        String randomPart = "" + (int) (1000.0 * Math.random());
        return Long.parseLong(randomPart + getTruncatedTime());
    }

    private String getTruncatedTime() {
        long time = System.currentTimeMillis();
        String t = "" + time;
        // keeping just the last 8 digits
        return t.substring(t.length() - 8);
    }

    /**
     * After this call generatePropertySelect throws until properties are set again.
     */
    public void reset() {
        mSymbolTable.clear();
        mProperties = null;
    }

    /**
     * Builds one select for the current fragment, or for version 30 when there is none. Symbol
     * table entries are gathered from the criterion and the ordering before any predicates are
     * built, because predicate and FROM generation read those entries.
     */
    SQLGeneratorSelectStmt generatePropertySelect(
            Criterion query_criterion,
            List orderbycrit,
            int querytype,
            boolean needsTranslation,
            boolean partialInstanceOK,
            boolean prepared,
            String freeTextQuery,
            boolean freeTextCaseSensitive) {
        List JoinQuals = new ArrayList();
        
        TableSetFragment queryFragment = getQueryFragment();
        long queryVersion = 30L;
        if( queryFragment != null)
            queryVersion = queryFragment.getVersionNumber();

        mSymbolTable.clear();

        requireProperties();

        // The start and end times from the criterion are used only to limit the free-text
        // subquery.
        long queryStartTime = getTime(query_criterion, true);
        long queryEndTime = getTime(query_criterion, false);

        gatherSymbolTableInfo(query_criterion, needsTranslation, queryVersion);
        gatherOrderBySymbolTableInfo(orderbycrit, needsTranslation, queryVersion);
        
        // log queries always reference the exchange table
        if( querytype == 1001 || querytype == 1002 || querytype == 1003)
            mMsgLogSymbolTableAlias.addNewTableAndReference("101AmbPt_exchange", "AmbPt_exchange", null);

            // The same criterion is turned into predicates twice, once with code 101 and once with
            // code 100, and both results are ANDed into the WHERE clause.
            SQLGeneratorExpr property_predicates = generatePredicates(
                query_criterion,
                101,
                needsTranslation,
                partialInstanceOK,
                queryVersion);

        
        SQLGeneratorExpr ob_property_predicates = generateOrderByPredicates(orderbycrit,
                needsTranslation,
                queryVersion);

        
        SQLGeneratorExpr user_predicates = generatePredicates(query_criterion,
                100, needsTranslation, partialInstanceOK,
                queryVersion);
        
        List order_by_exprs = generateOrderByList(orderbycrit, needsTranslation,queryVersion);

        // JoinQuals is emptied after this call, so the WHERE clause is made only from the
        // expressions added below.
        SQLGeneratorExpr logaddr_predicates = getLogaddrPredicates(JoinQuals, queryVersion);

        JoinQuals.clear();

        List from_clause = getFromClause();
        // Order-by expressions are appended to the select list so the sort values also appear as
        // output columns.
        List select_list = generateQuerySelectList(queryVersion, true);
        select_list.addAll(order_by_exprs);

        // The order of the AND terms is property predicates, order-by property predicates, user
        // predicates, then log address predicates.
        if (property_predicates != null) {
            JoinQuals.add(property_predicates);
        }

        if (ob_property_predicates != null) {
            JoinQuals.add(ob_property_predicates);
        }
        if (user_predicates != null) {
            JoinQuals.add(user_predicates);
        }
        if (logaddr_predicates != null) {
            JoinQuals.add(logaddr_predicates);
        }

        // if needed, add free text predicates and joins
        SQLGeneratorExpr RequestFreeTextJoinPred = null;
        SQLGeneratorExpr ResponseFreeTextJoinPred = null;

        // Free text needs a current query fragment, since its table set, fragment number and
        // text-index flag are read from it.
        if (freeTextQuery != null) {
            String requestMetadataCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
            String responseMetadataCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");
            String exchangeTableCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");

            // A new UUID is used as the queryId linking this query to the rows of its free-text
            // subquery.
            String queryUUID = new UUID().toString();

            // generate subquery that searches for free text matches
            SQLGeneratorSelectStmt freeTextSearch = generateFreeTextQuery(queryFragment.getReferencesTableset(),
                    queryFragment.getFragmentNumber(),
                    freeTextQuery,
                    freeTextCaseSensitive,
                    queryStartTime,
                    queryEndTime,
                    null,
                    null,
                    queryFragment.getHasTextIndex(),
                    queryUUID);

            // For table set 4 and fragment 2, for example, the correlation name is "subq4_2".
            String freeTextCorrName = "subq" + queryFragment.getReferencesTableset() + "_" +
                    queryFragment.getFragmentNumber();

            List subqueryProjection = new ArrayList();

            // We only need queryId and log_address for this subquery
            subqueryProjection.add(new SQLGeneratorColumn("queryId", null));
            // Only queryId and log_address are projected from this subquery.
            subqueryProjection.add(new SQLGeneratorColumn("log_address", null));

            SQLGeneratorFromEntrySubq subq = new SQLGeneratorFromEntrySubq(freeTextSearch, freeTextCorrName,
                    "AmbPt_FreeTextQryResult", "queryId",
                    queryUUID, subqueryProjection);

            // add join predicates to this subquery.
            if (exchangeTableCorr != null) {
                // The exchange table takes priority and joins on both the request and response log
                // addresses; without it, only one request or one response metadata join is made.
                RequestFreeTextJoinPred = SQLGeneratorUtils.genJoinQual(freeTextCorrName, "log_address", exchangeTableCorr, "request_logaddr", 100);
                ResponseFreeTextJoinPred = SQLGeneratorUtils.genJoinQual(freeTextCorrName, "log_address", exchangeTableCorr, "response_logaddr", 100);
            } else if (requestMetadataCorr != null) {
                RequestFreeTextJoinPred = SQLGeneratorUtils.genJoinQual(freeTextCorrName, "log_address", requestMetadataCorr, "log_address", 100);
            } else if (responseMetadataCorr != null) {
                ResponseFreeTextJoinPred = SQLGeneratorUtils.genJoinQual(freeTextCorrName, "log_address", responseMetadataCorr, "log_address", 100);
            }

            // The subquery joins the FROM clause only when a join predicate exists; otherwise the
            // free-text search has no effect on the select.
            if (RequestFreeTextJoinPred != null || ResponseFreeTextJoinPred != null) {
                from_clause.add(subq);
            }
        }

        SQLGeneratorExpr base_where_clause = SQLGeneratorUtils.exprListToOpExpr(JoinQuals,
                "AND",
                false);
        boolean useOr = false;
        SQLGeneratorSelectStmt s = null;
        if (!useOr) {
            SQLGeneratorExpr where_clause;
            // The request join is ANDed with the base WHERE clause. A response join produces a
            // second select with the same columns, FROM clause and ordering, added by UNION, so
            // with the exchange table the result is request matches UNION response matches.
            if (RequestFreeTextJoinPred != null) {
                where_clause = new SQLGeneratorOP(RequestFreeTextJoinPred, " AND", base_where_clause);
            } else {
                where_clause = base_where_clause;
            }
            s = new SQLGeneratorSelectStmt(select_list,
                    from_clause,
                    where_clause,
                    null,
                    null,
                    order_by_exprs);

            if (ResponseFreeTextJoinPred != null) {
                where_clause = new SQLGeneratorOP(ResponseFreeTextJoinPred, "AND", base_where_clause);
                SQLGeneratorSelectStmt resp_select = new SQLGeneratorSelectStmt(select_list,
                        from_clause,
                        where_clause,
                        null,
                        null,
                        order_by_exprs);
                s.addUnionQuery(resp_select);
            }
        } else {
            SQLGeneratorExpr ftJoinPred = null;
            if (RequestFreeTextJoinPred != null) {
                ftJoinPred = RequestFreeTextJoinPred;
            }

            if (ResponseFreeTextJoinPred != null) {
                if (ftJoinPred == null) {
                    ftJoinPred = ResponseFreeTextJoinPred;
                } else {
                    ftJoinPred = new SQLGeneratorOP(ftJoinPred, "OR", ResponseFreeTextJoinPred);
                    ftJoinPred.setFlat(false);
                }
            }

            SQLGeneratorExpr where_clause;
            if (ftJoinPred == null) {
                where_clause = base_where_clause;
            } else {
                where_clause = new SQLGeneratorOP(ftJoinPred, "AND", base_where_clause);
            }

            s = new SQLGeneratorSelectStmt(select_list,
                    from_clause,
                    where_clause,
                    null,
                    null,
                    order_by_exprs);
        }

        return s;
    }

    /**
     * Throws instead of letting query generation run without properties.
     */
    private void requireProperties() {
        if (mProperties == null) {
            throw new RuntimeException("properties are not set in SQL generator");
        }
    }

    /*
     * Builds SQL for querying logged message exchanges, and DDL for creating, dropping and upgrading
     * the log schema, on top of the inherited SQLGenerator. Query building runs in two passes. First,
     * gatherSymbolTableInfo and gatherOrderBySymbolTableInfo walk the criteria and order-by list and
     * register table references in the alias symbol table. Then getLogaddrPredicates,
     * generateOrderByList, generateQuerySelectList and getFromClause read those references back to
     * produce join predicates, sort columns, select columns and the FROM list. The gather pass must
     * run first, because the later methods look up correlation names that exist only once their tables
     * are referenced. The DDL methods draw on the inherited schema, schema status and DBMS type
     * fields.
     */

    // Converts a list of orderby criteria into a list
    // of sql generator columns representing the column names
    // and orderby direction that are needed
    private List generateOrderByList(List orderbycrit, boolean needsTranslation,
                                     long queryVersion) {
        List ret = new ArrayList();
        for (int i = 0; i < orderbycrit.size(); i++) {
            OrderBy orderBy = (OrderBy) orderbycrit.get(i);
            PropertyName pn = new PropertyName(orderBy.getPropertyName(), needsTranslation);
            PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

            String corrName = null;

            // Metadata properties sort on whichever metadata table is referenced, with the
            // request-side reference tried first; if neither was registered, the sort column
            // cannot be qualified and generation stops.
            if (pi.isPropertyInMetadataTable()) {
                corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
                if (corrName == null) {
                    corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");
                }
                if (corrName == null) {
                    throw new RuntimeException("cannot find metadata reference for order by ");
                }
            } else if (pi.isPropertyInExchangeTable()) {
                corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
            } else {
                // Any other property lives in a data table, found through the table key derived
                // from its definition.
                corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName(getTableKey(pi));
            }

            // The direction code is 1001 for an OrderByDesc entry and 1000 for any other OrderBy.
            ret.add(new SQLGeneratorColumn(getColumnName(pi),
                                           corrName,
                                           null,
                                           (orderBy instanceof OrderByDesc ? 1001 : 1000)));
        }
        return ret;
    }

    /**
     * Maps a property to its column. Data-table properties use val followed by whatever
     * getColumnId(5) returns. The arrival-time internal property uses the time column, and any
     * other metadata or exchange property uses its own name.
     */
    private String getColumnName(PropertyDefImpl pi) {
        if (!pi.isPropertyInMetadataTable() && !pi.isPropertyInExchangeTable()) {
            return "val" + pi.getColumnId(5);
        } else {
            if (pi.isInternalProperty() &&
                pi.getInternalPropertyKind() == EnumInternalPropertyKind.ARRIVALTIME) {
                return "time";
            } else {
                return pi.getName();
            }
        }
    }

    /**
     * For each order-by property, builds the qualifiers that restrict its table to the property's
     * destination, record type, endpoint, operation and phase. It skips properties that yield no
     * qualifier and ANDs the rest through exprListToOpExpr.
     */
    private SQLGeneratorExpr generateOrderByPredicates(List orderby,
                                                       boolean needsTranslation,
                                                       long queryVersion) {
        List preds = new ArrayList();
        SQLGeneratorExpr e = null;
        for (int i = 0; i < orderby.size(); i++) {
            OrderBy ob = (OrderBy) orderby.get(i);
            PropertyName pn = new PropertyName(ob.getPropertyName(), needsTranslation);
            PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

            e = generatePropertyQuals(pi,
                                      pn.getDestination(),
                                      pn.getRecordType(),
                                      pn.getMsgEndpoint(),
                                      pn.getMsgOperation(),
                                      pn.getMsgPhase());

            if (e != null) {
                preds.add(e);
            }

        }
        return SQLGeneratorUtils.exprListToOpExpr(preds, "AND", true);
    }

    /**
     * Builds the fixed select list of exchange columns. Correlation names stay null unless the
     * caller asks for the exchange table's alias from the symbol table. Both branches yield ten
     * entries, so the column positions are the same for every query version.
     */
    private List generateQuerySelectList(long queryVersion, boolean useCorrNameFromSymbolTable) {
        String corrName = null;
        
        if(useCorrNameFromSymbolTable) {
            corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
        }
        
        List ret = new ArrayList();
        ret.add(new SQLGeneratorColumn("request_logaddr", corrName, "text"));
        ret.add(new SQLGeneratorColumn("request_arrtime", corrName, "long"));
        ret.add(new SQLGeneratorColumn("response_logaddr", corrName, "text"));
        ret.add(new SQLGeneratorColumn("response_arrtime", corrName, "long"));
        ret.add(new SQLGeneratorColumn("response_phase", corrName, "long"));
        // Fault columns and responseTime are selected only when hasColumns reports that the query
        // version has the columns introduced at level 10.
        if (TableSetFragment.hasColumns(queryVersion, 10L)) {
            ret.add(new SQLGeneratorColumn("faultactor",
                                           corrName,
                                           "text"));
            ret.add(new SQLGeneratorColumn("faultcode",
                                           corrName,
                                           "text"));
            ret.add(new SQLGeneratorColumn("faultdetail",
                                           corrName,
                                           "text"));
            ret.add(new SQLGeneratorColumn("faultstring",
                                           corrName,
                                           "text"));
            ret.add(new SQLGeneratorColumn("responseTime",
                                           corrName,
                                           "long"));
        } else {
            //if we're not running this one, we can't select it, but since we need a 
            //column to replace it i'll use a constant
            //select stmt with a null column
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
        }
        return ret;
    }

    /**
     * Turns every table referenced in the inherited symbol table into a FROM entry, keeping its
     * correlation name. Each base name passes through getQueryTableName, so a query fragment's
     * table-set naming applies.
     */
    public List getFromClause() {
        List from_list = new ArrayList();
        for (Iterator i = mSymbolTable.getReferencedTableIterator();
             i.hasNext();) {
            SQLGeneratorSymbolTableEntry val = (SQLGeneratorSymbolTableEntry) i.next();

            from_list.add(new SQLGeneratorFromEntry(this.getQueryTableName(mSymbolTable.tableEntryGetTableName(val)),
                                                    mSymbolTable.tableEntryGetCorrelationName(val)));
        }
        return from_list;
    }
    
    /**
     * Resolves a data table name through mCurrentTable when one is set, otherwise returns the name
     * as given.
     */
    private String getDataTableName(String name){
    	if(mCurrentTable!=null)
    		return mCurrentTable.getDataTableName(name);
    	else
    		return name;
    }

    /**
     * Returns the table name to use in a query.  Without a query fragment
     * the base table name is returned unchanged; otherwise it is resolved
     * against the fragment's table set.
     * 
     * @param baseTableName the base unqualified table name
     * @return the table name to query
     */
    String getQueryTableName(String baseTableName) {
    	TableSetFragment queryFragment = getQueryFragment();
    	if(queryFragment == null) {
    		return baseTableName;
    	}
        // The fragment's referenced table set, fragment number and table-set id all feed into the
        // resolved name.
        return TableSetMetadata.getQueryTableName(baseTableName, 
                queryFragment.getReferencesTableset(),
                queryFragment.getFragmentNumber(),
                queryFragment.getTableSetId());
    }

    /**
     * Appends join predicates to joinQuals and then ANDs the whole list, including any entries the
     * caller already placed there. The exchange table joins one metadata table on both log address
     * and arrival time, with request metadata taking precedence over response metadata. Each data
     * table then joins the exchange table on log address.
     */
    private SQLGeneratorExpr getLogaddrPredicates(List joinQuals, long queryVersion) {

        String exchangeTableCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
        String requestMetadataCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
        String responseMetadataCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");

        // Without an exchange reference no metadata join is made, and any data table reference
        // then fails in the loop below.
        if (exchangeTableCorr != null) {
            if(requestMetadataCorr != null) {
                joinQuals.add(SQLGeneratorUtils.genJoinQual(exchangeTableCorr,
                                    "request_logaddr",
                                    requestMetadataCorr,
                                    "log_address",
                                    100));
                joinQuals.add(SQLGeneratorUtils.genJoinQual(exchangeTableCorr,
                                    "request_arrtime",
                                    requestMetadataCorr,
                                    "time",
                                    100));
            }
            if(requestMetadataCorr == null) {
                if(responseMetadataCorr!=null) {
                    // no request metadata, only join the response metadata
                    joinQuals.add(SQLGeneratorUtils.genJoinQual(exchangeTableCorr,
                                        "response_logaddr",
                                        responseMetadataCorr,
                                        "log_address",
                                        100));
                    joinQuals.add(SQLGeneratorUtils.genJoinQual(exchangeTableCorr,
                                        "response_arrtime",
                                        responseMetadataCorr,
                                        "time",
                                        100));
                }
            } else {
                // request metadata is joined, so the response metadata is dropped
                responseMetadataCorr = null;
            }
        }
        // Second pass over every referenced table. Metadata and exchange entries are skipped here,
        // and each data table gets a join to the exchange table.
        for (Iterator i = mSymbolTable.getReferencedTableIterator();
             i.hasNext();) {
            SQLGeneratorSymbolTableEntry val = (SQLGeneratorSymbolTableEntry) i.next();
            String corrName = null;

            // avoids a case where response metadata is not used but the symbol table
            // tries to join anyway, generating a cross product
            if (responseMetadataCorr == null && val == mMsgLogSymbolTableAlias.tableRefKeyGetTableEntry("101responseAmbPt_log_metadata")) {
                // The response metadata entry's reference count is decremented all the way to zero
                // before the entry is skipped.
                int refc = val.getRefCount();
                while(refc-->0) {
                   val.decRefCnt(); 
                }
                continue;
            }
            String tableName = mSymbolTable.tableEntryGetTableName(val);
            if (tableName.equals("AmbPt_log_metadata") ||
                tableName.equals("AmbPt_exchange")) {
                // metadata and exchange tables are joined above
            } else {
                corrName = mSymbolTable.tableEntryGetCorrelationName(val);
                // The entry's extra info holds the phase it was registered under. A request-phase
                // table joins on request_logaddr, and every other phase joins on response_logaddr.
                String phase = mSymbolTable.tableEntryGetExtraInfo(val);
                String exchangeLogColumn = null;
                if ("request".equals(phase)) {
                    if (exchangeTableCorr != null) {
                        exchangeLogColumn = "request_logaddr";
                    } else {
                        exchangeLogColumn = null;
                    }
                } else {
                    if (exchangeTableCorr != null) {
                        exchangeLogColumn = "response_logaddr";
                    } else {
                        exchangeLogColumn = null;
                    }
                }
                if( exchangeTableCorr !=null && exchangeLogColumn !=null) {
                    joinQuals.add(SQLGeneratorUtils.genJoinQual(corrName,
                                        "log_address",
                                        exchangeTableCorr,
                                        exchangeLogColumn,
                                        100));
                } else {
                    // A data table with no exchange reference to join against stops generation
                    // with a runtime error.
                    throw new RuntimeException("error in query generation");
                }
            }
        }
        return SQLGeneratorUtils.exprListToOpExpr(joinQuals, "AND", true);
    }

    /**
     * Registers the tables each order-by property needs. The symbol table's phase is set to the
     * property's phase before each getOrGenerateTableNameForSelect call.
     * generateMetadataReferences then runs last, after all order-by references are recorded,
     * before generateOrderByList resolves metadata correlation names.
     */
    private void gatherOrderBySymbolTableInfo(List orderby, 
                                              boolean needsTranslation,
                                              long queryVersion) {
        for (int i = 0; i < orderby.size(); i++) {
            OrderBy o = (OrderBy) orderby.get(i);
            PropertyName pn = new PropertyName(o.getPropertyName(), needsTranslation);
            PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

            mMsgLogSymbolTableAlias.setPhase(pi.getMsgPhase(pn.getMsgPhase()));
            getOrGenerateTableNameForSelect(pn, pi.getType());
        }
        generateMetadataReferences();
    }


    /**
     * Walks the criterion tree depth first, left side before right. For each leaf holding a single
     * value or a value set, it sets the symbol table's destination, record type, endpoint,
     * operation and, for non-exchange properties, the phase, and only then registers the table
     * reference. The reference is therefore recorded under that leaf's context.
     */
    private void gatherSymbolTableInfo(Criterion query_criterion, boolean needsTranslation, long queryVersion) {
        if (!(query_criterion instanceof ANDCriterion) &&
            !(query_criterion instanceof ORCriterion)) {
            /*
             * Non-recursive handler: record the table references
             * for this prop=value criterion.
             */
            DataProperty dp = getDataProperty(query_criterion);
            DataValue dv = getDataValue(query_criterion);

            DataSet ds = getDataSet(query_criterion);

            // A leaf needs a property plus either a single value or a value set; anything else is
            // rejected with the criterion's text.
            if (dp == null || 
                (dv == null && ds == null)) {
                throw new RuntimeException("SQL Generation error: non-AND/OR criterion does not follow prop=value:" +
                                           query_criterion.toString());

            }
            PropertyName pn = new PropertyName(dp.getPropertyName(), needsTranslation);
            PropertyDefImpl pdi = mProperties.getPropertyForQuery(pn);
            // destination
            mMsgLogSymbolTableAlias.setDestination(pn.getDestination());
            // record type
            mMsgLogSymbolTableAlias.setRecordType(pn.getRecordType());
            // endpoint
            mMsgLogSymbolTableAlias.setEndpoint(pn.getMsgEndpoint());
            // operation
            mMsgLogSymbolTableAlias.setOperation(pn.getMsgOperation(), allowMulti(pn));

            // For exchange-table properties the phase is not updated, so whatever phase the symbol
            // table already held stays in effect.
            if (pdi != null && !pdi.isPropertyInExchangeTable()) {
                // phase 
                mMsgLogSymbolTableAlias.setPhase(pn.getMsgPhase());
            }

            /* if we have a time criterion, we need to note this
             * for the exchange table
             */
            if (pn.getName().equals(EnumInternalPropertyKind.ARRIVALTIME.toString())) {
                // Arrival-time criteria are noted with their phase so that the exchange table
                // reference records a time predicate for that phase.
                mMsgLogSymbolTableAlias.haveTimePredicate(pn.getMsgPhase());
            }
            // For a value set, only the first value's type selects the table, so every value in
            // the set is looked up through that one type; an empty set fails at get(0).
            if (dv != null) {
                getOrGenerateTableNameForSelect(pn, dv.getDataValueType());
            } else {
                // data set
				dv = (DataValue)ds.getDataValues().get(0);
				getOrGenerateTableNameForSelect(pn, dv.getDataValueType());
            }
        } else {
            /* we have an and/or condition */
            gatherSymbolTableInfo((Criterion) query_criterion.getLeft(), needsTranslation, queryVersion);
            gatherSymbolTableInfo((Criterion) query_criterion.getRight(), needsTranslation, queryVersion);
        }
    }
    
    /**
     * Returns true only for the bundle, arrival and insert time property names; every other
     * property passes false to setOperation.
     */
    private boolean allowMulti(PropertyName pn){
    	String name = pn.getName();
    	return EnumInternalPropertyKind.BUNDLETIME.toString().equals(name) ||
    		   EnumInternalPropertyKind.ARRIVALTIME.toString().equals(name) ||
    		   EnumInternalPropertyKind.INSERTTIME.toString().equals(name);
    }
    
    /**
     * Adds to sql the statements that create or drop a sequence and a before-insert trigger
     * filling the resultnum column of table cursorname. The sequence takes its name from
     * getAutoNumberObjectName and the trigger adds an _t suffix. DBMS types other than 900 and 908
     * add nothing.
     */
    public void generateAutonumberObject(List sql, String cursorname, boolean isCreate) {
        StringBuffer s= null;
    	String name = SQLGeneratorColumn.getAutoNumberObjectName(cursorname);
        
        switch (this.mDbmsType) {
        // For DBMS type 900, the sequence starts at 1 with a cache of 10000 values, and the row
        // trigger selects its nextval into the new row's resultnum.
        case 900:
            if(isCreate) {
                s = new StringBuffer();
                s.append("create sequence ").append(name).append(" start with 1 cache 10000");
                sql.add(s.toString());
                s = new StringBuffer();
                s.append("create trigger ").append(name).append("_t before insert on ").append(cursorname)
                .append(" for each row begin select ");
                s.append(" ").append(name).append(".nextval into :new.")
                .append("resultnum").append(" from dual; end;");
                sql.add(s.toString());
            } else {
                // The trigger is dropped before the sequence it reads from.
                sql.add("drop trigger "+name+"_t");
                sql.add("drop sequence "+name);
            }
            break;
        // For DBMS type 908, the statements are bracketed by commits and the table and column
        // names are quoted. The trigger assigns gen_id of the sequence with an increment of 1.
        case 908:
        	if(isCreate) {
        		String sequenceName = name;
        		sql.add("commit");
        		sql.add("create sequence "+sequenceName);
        		StringBuffer createTrigger = new StringBuffer();
        		createTrigger.append("create trigger ").append(name).append("_t").append(" for \"")
        		             .append(cursorname).append("\" active before insert position 0 ");
        		createTrigger.append(" as begin ").append("new.\"").append("resultnum")
        		             .append("\" = gen_id(").append(sequenceName).append(",").append(" 1); end");
        		sql.add(createTrigger.toString());
        		sql.add("commit");
        	}
        	else {
        		sql.add("commit");
        		sql.add("drop trigger "+name+"_t");
        		sql.add("drop sequence "+name);
        		sql.add("commit");
        	}
       	
        break;
        }
    }
    
    /**
     * For every table in the inherited schema, adds a drop statement for each of its indexes,
     * rendered for the current DBMS type, followed by the table drop.
     */
    public List getDropAllTablesDDL() {
    	List sql = new ArrayList();
        
        // drop each table's indexes, then the table
        for(Iterator i=mDbSchema.iterator(); i.hasNext(); ) {
        	SchemaManager.Table t = (SchemaManager.Table)i.next();
        	List idx = t.getIndexes();
            Iterator idxiter = idx.iterator();
            while(idxiter.hasNext()) {
        		SchemaManager.Index tmp = (SchemaManager.Index)idxiter.next();
        		sql.add(new SQLGeneratorDropIndexStmt(t.getName(), tmp.getName()).toSQL(mDbmsType));
        	}
          	sql.add(generateDropTable(t.getName()));
        }
        return sql;
    }
    
    /**
     * Quotes the name only when delimited identifiers are on. For a table named T this yields drop
     * table "T", otherwise drop table T.
     */
    public String generateDropTable(String name) {
    	if(useDelimitedIDs) {
    		return "drop table \""+name+"\"";
    	} else {
    		return "drop table "+name;
    	}
    }
    
    /**
     * Starts from the schema status DDL and, for DBMS type 900 only, appends an alter table
     * monitoring statement for each table to be created. These statements go into the same list
     * object that getCreateAllDDL returned.
     */
    public List getCreateAllTablesDDL() {
        List sql = mSchemaStatus.getCreateAllDDL();
        if(mDbmsType==900) {
        	Iterator i = mSchemaStatus.getTablesToCreate().iterator();
        	while(i.hasNext()) {
        		SchemaManager.Table t = (SchemaManager.Table)i.next();
        		sql.add("alter table " + t.getName() + " monitoring");
        	}
        }
        return sql;
    }
    
    /**
     * Asks the executor for the upgrade schema against mConfig and mDef. A status of -1 raises a
     * runtime error carrying the status text, and any other status is converted to DDL.
     */
    public List getUpgradeDDL() {
    	SchemaStatus s = mSQLExecutor.getUpgradeSchema(mConfig, mDef);
    	if(s.getStatus() == -1) {
    		throw new RuntimeException(s.toString());
    	} else {
    		return s.toDDL();
    	}
    }

    /*
     * Turns a query criterion tree into SQL generator expressions over the message log tables. Each
     * property is placed in the request or response metadata table, the exchange table, or a numeric
     * or string property table keyed by phase, fragment id and type. generatePredicates walks AND/OR
     * nodes recursively and builds one qualification per property comparison or IN set, taking
     * correlation names from the symbol tables that getOrGenerateTableNameForSelect fills through
     * generateTableRef. getTime scans the same tree for arrival-time bounds, and getTimeAsLong turns
     * string or long values into milliseconds. The property manager, the message-log symbol table and
     * the delimited-identifier flag are shared by all of these.
     */

  /**
   * Based on a criterion, indicate the relevant query predicates. This method is recursive.
   * 
   * @param query_criterion the query criterion form.
   * @param type the kind of predicate to generate (100: property table, 101: property qualifications).
   * @param needsTranslation whether property names need translation.
   * @param partialInstanceOK whether partial instances are acceptable.
   * @param queryVersion the version of the data being queried.
   * @return the SQL Generator expression.
   */
  private SQLGeneratorExpr generatePredicates(Criterion query_criterion, int type, 
    boolean needsTranslation, boolean partialInstanceOK, long queryVersion) {
      // older tables may not have these columns, so only reference them when the
      // queried data version has them.
      boolean hasAudiColumns = TableSetFragment.hasColumns(queryVersion, 10L);

      TableSetFragment.hasColumns(queryVersion, 15L);

      // For compound nodes both children are generated first. A child that yields null drops out
      // and the other child is returned alone, so (a AND b) where b produces nothing becomes just
      // a. If both are null, null propagates upward.
      if (query_criterion instanceof ANDCriterion ||
        query_criterion instanceof ORCriterion ) {
        // recurse into both sides of the binary tree form
        SQLGeneratorExpr left_qual = generatePredicates(
            (Criterion) query_criterion.getLeft(), type, needsTranslation, partialInstanceOK,
            queryVersion);
        SQLGeneratorExpr right_qual = generatePredicates(
            (Criterion) query_criterion.getRight(), type, needsTranslation, partialInstanceOK,
            queryVersion);

        if (left_qual != null && right_qual != null) {
          SQLGeneratorOP o = null;
          if (query_criterion instanceof ANDCriterion) {
            o = new SQLGeneratorOP(left_qual, "AND", right_qual);
          } else

          if (query_criterion instanceof ORCriterion) {
            o = new SQLGeneratorOP(left_qual, "OR", right_qual);
            // don't flatten or's.
            left_qual.setFlat(false);
            right_qual.setFlat(false);
            o.setFlat(false);
          } else {
            o = null;
          }
          return o;
        } else if (left_qual != null) {
          return left_qual;
        } else {
          return right_qual;
        }
      } else {
        // The property may sit on either side of the comparison, and the value or data set is
        // whichever side holds it. op is the SQL text of the operation and is also appended to the
        // runtime property key passed to genQual.
        DataProperty dp = getDataProperty(query_criterion);
        DataValue dv = getDataValue(query_criterion);
        DataSet ds = getDataSet(query_criterion);
        String op = Criterion.SQLOpToString(query_criterion.getOperation());

        // Scalar comparison: type 100 builds a column predicate and type 101 delegates to
        // generatePropertyQuals.
        if (dp != null && dv != null) {
          PropertyName pn = new PropertyName(dp.getPropertyName(), needsTranslation);
          PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

          switch (type) {
            // do property table query
            case 100:
              if (pi.isPropertyInMetadataTable()) {
                // Either metadata correlation name can be null when that phase's metadata table
                // has no reference in this query, so every use below checks for null first.
                String requestMetadataCorrName = mSymbolTable
                    .tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
                String responseMetadataCorrName = mSymbolTable
                    .tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");

                // Internal kinds other than the logged fingerprint map to fixed metadata columns.
                // Kind-less properties and the logged fingerprint fall through to the
                // ap_fingerprint name check instead.
                if (pi.getInternalPropertyKind() != null
                    && pi.getInternalPropertyKind() != EnumInternalPropertyKind.LOGGED_FINGERPRINT) {
                  if (pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.ARRIVALTIME) ||
                    pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.INSERTTIME) ||
                    pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.BUNDLETIME)) {

                      // The column follows the kind: arrival time uses time, insert time uses
                      // inserttime, and bundle time uses bundletime.
                      String timeCol = "time";
                      if (pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.INSERTTIME)) {
                        timeCol = "inserttime";
                      } else
                        if (pi.getInternalPropertyKind().equals(EnumInternalPropertyKind.BUNDLETIME)) {
                          timeCol = "bundletime";
                        }

                      long value = getTimeAsLong(dv);

                      SQLGeneratorExpr ret = null;
                      // A request-side qualifier is built only when the request metadata table is
                      // referenced and the property's phase is a wildcard or request; otherwise
                      // ret stays null.
                      if (requestMetadataCorrName != null &&
                          (PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) ||
                          pi.getMsgPhase(null).equals("request"))) {
                        ret = SQLGeneratorUtils.genQual(
                            requestMetadataCorrName,
                            timeCol, new Long(value), op,
                            mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                      }

                      // Also compare the response arrival time, unless only the request phase
                      // is wanted or partial instances are acceptable.
                      if ((PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) == false &&
                          mMsgLogSymbolTableAlias.hasResponseOrFaultTimePredicate() &&
                          pi.getMsgPhase(null).equals("request")) ||
                          partialInstanceOK)
                        return ret;

                      // The response side uses the response metadata time column only when the
                      // response metadata table is referenced and the request one is not.
                      // Otherwise it uses response_arrtime on the exchange table.
                      String corr = null;
                      String col = null;
                      if (responseMetadataCorrName != null &&
                          (requestMetadataCorrName == null || responseMetadataCorrName == null)) {
                        corr = responseMetadataCorrName;
                        col = "time";
                      } else {
                        corr = mMsgLogSymbolTableAlias
                            .tableRefKeyGetCorrelationName("101AmbPt_exchange");
                        col = "response_arrtime";
                      }

                      // For arrival time the response side compares against the same value. For
                      // insert and bundle times it compares against 0. For example, arrival time
                      // >= 1000 produces exchange.response_arrtime >= 1000 AND request metadata
                      // time >= 1000.
                      long compValue = (timeCol.equals("time") == false)
                      ? 0
                          : value;

                          SQLGeneratorExpr e = SQLGeneratorUtils.genQual(
                              corr,
                              col, new Long(compValue), op,
                              mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);

                          // With no request qualifier the response qualifier stands alone;
                          // otherwise the result is response AND request.
                          if (ret == null) {
                            ret = e;
                          } else {
                            ret = new SQLGeneratorOP(e, "AND", ret);
                          }

                          return ret;
                  } else if (pi.getInternalPropertyKind() == EnumInternalPropertyKind.INTERACTIONID) {
                    if (requestMetadataCorrName != null &&
                        (PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) ||
                        pi.getMsgPhase(null).equals("request"))) {
                      return SQLGeneratorUtils.genQual(requestMetadataCorrName, "interactionId",
                          dv.getValue(), op,
                          mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                    }
                  } else if (pi.getInternalPropertyKind() == EnumInternalPropertyKind.INSTANCETRACING) {
                    // haveInstanceTracing also needs hasAudiColumns, which is true only for data
                    // versions that have those columns. It compares the raw getDataValue rather
                    // than getValue.
                    if (requestMetadataCorrName != null &&
                        (PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) ||
                        pi.getMsgPhase(null).equals("request")) &&
                        hasAudiColumns) {
                      return SQLGeneratorUtils.genQual(requestMetadataCorrName, "haveInstanceTracing",
                          dv.getDataValue(), op,
                          mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                    }
                  }

                } else if (pi.getName().equals("ap_fingerprint")) {
                  // The fingerprint column is reachable only through the request metadata table. A
                  // response-only phase or a missing request metadata reference is an error here
                  // rather than a dropped leaf.
                  if (requestMetadataCorrName != null &&
                      (PropertyDefImpl.isWildcard(pi.getMsgPhase(null)) ||
                      pi.getMsgPhase(null).equals("request"))) {
                    return SQLGeneratorUtils.genQual(requestMetadataCorrName, "fingerprint",
                        dv.getValue(), op,
                        mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                  } else {
                    throw new RuntimeException(
                        "unknown property: " + pi.getName());
                  }
                }

                if (!pi.isPropertyInMetadataTable()) {
                  throw new RuntimeException(
                      "no user predicate generated: " + pi.getFullPropKey());
                }

                // A null result tells the enclosing AND/OR to drop this leaf, for example an
                // interactionId comparison on a response-phase property.
                return null;
              } else if (pi.isPropertyInExchangeTable()) {
                boolean referencesNonExistentProp = false;
                EnumInternalPropertyKind ipk = pi.getInternalPropertyKind();
                String columnName = null;

                // Only the fault fields and response time map to exchange columns; any other
                // exchange property reaches the exception below.
                if (ipk == EnumInternalPropertyKind_Base.FAULTACTOR) {
                  columnName = "faultactor";
                } else if (ipk == EnumInternalPropertyKind.FAULTCODE) {
                  columnName = "faultcode";
                } else if (ipk == EnumInternalPropertyKind.FAULTDETAIL) {
                  columnName = "faultdetail";
                } else if (ipk == EnumInternalPropertyKind.FAULTSTRING) {
                  columnName = "faultstring";
                } else if (ipk == EnumInternalPropertyKind.RESPONSETIME) {
                  columnName = "responseTime";
                } 

                String exchangeCorrName = mMsgLogSymbolTableAlias
                    .tableRefKeyGetCorrelationName("101AmbPt_exchange");

                if (columnName != null ) {
                  if (referencesNonExistentProp == false) {
                    return SQLGeneratorUtils.genQual(exchangeCorrName,
                        columnName, dv.getValue(), op,
                        mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, true) + op, useDelimitedIDs);
                  } else {
                    SQLGeneratorConstant c = new SQLGeneratorConstant("1=2");
                    c.setQuoted(false);
                    return c;
                  }
                }
                throw new RuntimeException("unknown exchange table property: " + pi.getName());
              }

              /// -----------------
              /// we are here if the property is in a properties table.
              //
              String tableKey = getTableKey(pi);

              // numeric properties are compared as exact numbers
              Object value = null;
              if (pi.isNumericProperty()) {
                value = new ExactNumeric(dv.getValueAsString());
              } else {
                value = dv;
              }

              // The runtime key's boolean argument is true only for request-phase properties here,
              // while the metadata and exchange branches always pass true.
              return SQLGeneratorUtils.genQual(
                  mSymbolTable.tableRefKeyGetCorrelationName(tableKey),
                  getColumnName(pi),
                  value, op,
                  mMsgLogSymbolTableAlias.getRuntimeMsgPropKey(pi, pi.getMsgPhase(null).equals("request")) + op,
                  useDelimitedIDs);
            // Type 101 ignores op and the value and hands the parsed name parts to
            // generatePropertyQuals.
            case 101:
              return generatePropertyQuals(pi, pn.getDestination(), pn.getRecordType(
              ), pn.getMsgEndpoint(), pn.getMsgOperation(), pn.getMsgPhase());
            default:
              throw new RuntimeException("unknown predicate type");
          }
        }

        /**
         * Section added to support the 'IN' construct
         */
        if (dp != null && ds != null) {
          // IN construct: the leaf carries a data set instead of a single value, and the property
          // is resolved the same way as above.
          PropertyName pn = new PropertyName(dp.getPropertyName(), needsTranslation);
          PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

          switch (type) {
            // do property table query
            case 100:

              String correlationName = null;
              String columnName = null;

              if (pi.isPropertyInMetadataTable()) {
                //use the metadata table
                String aph = pi.getMsgPhase("request");
                // Any phase returned other than exactly "request" selects the response metadata
                // table.
                if (aph.equals("request")) {
                  correlationName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
                } else {
                  correlationName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");
                }
              } else if (pi.isPropertyInExchangeTable()) {
                correlationName = mMsgLogSymbolTableAlias
                    .tableRefKeyGetCorrelationName("101AmbPt_exchange");
              } else {
                String tkey = getTableKey(pi);

                correlationName = mSymbolTable
                    .tableRefKeyGetCorrelationName(tkey);
              }
              // The column always comes from getColumnName, whichever of the three table kinds
              // supplied the correlation name.
              columnName = getColumnName(pi);

              boolean isEqual = false;
              // Only "=" yields IN; every other operator, for example "<>", makes the predicate
              // NOT IN.
              if (op.equals("=")) {
                isEqual = true;
              }

              // Whether the listed values are quoted depends on the property's declared type, not
              // on the values in the set.
              SQLGeneratorInValuesPred inpred = new SQLGeneratorInValuesPred(
                  new SQLGeneratorColumn(columnName, correlationName),
                  ds.getDataValues(), SQLGeneratorUtils.isTypeQuoted(pi.getType()));
              if (!isEqual) {
                inpred.setNotIn(true);
              }
              return inpred;

            case 101:
              return generatePropertyQuals(pi, pn.getDestination(),
                  pn.getRecordType(), pn.getMsgEndpoint(), pn.getMsgOperation(), pn.getMsgPhase());
            default:
              throw new RuntimeException("unknown predicate type");
          }
        }

        // Reached when a leaf lacks a property, or has one but neither a single value nor a data
        // set.
        throw new RuntimeException("SQL Generation error: non-AND/OR criterion does not follow prop=value:"
            + query_criterion.toString());
      }
  }
  
  /**
   * Returns the arrival time bound for either a start or end point in time.
   * @param c the criterion with a mix of property and value settings
   * @param isStart token to indicate if supposed to be a start or end point.
   * @return the start or stop value, if any. If its not found, return -1.
   */
  public long getTime(Criterion c, boolean isStart) {
    // The search is depth-first, left child before right. The first bound found wins, and AND and
    // OR nodes are treated alike.
    long ret = -1;
    if (c instanceof ANDCriterion || c instanceof ORCriterion) {
      ret = getTime((Criterion) c.getLeft(), isStart);
      if (ret == -1) {
        ret = getTime((Criterion) c.getRight(), isStart);
      }
      return ret;
    } else {
      DataProperty dp = getDataProperty(c);
      // The name is parsed with translation enabled from dp.toString(); only arrival-time
      // comparisons contribute a bound.
      PropertyName pn = new PropertyName(dp.toString(), true);
      if (pn.getName().equals(PropertyManager.ARRIVALTIMESTR)) {
        long timeValue = getTimeAsLong(getDataValue(c));
        // Operation codes 7, 3 and 4 count as a start bound, and 6, 2 and 4 as an end bound. A
        // code-4 comparison therefore returns its time for either value of isStart.
        if (((c.getOperation() == 7) ||
            (c.getOperation() == 3) ||
            (c.getOperation() == 4)) && isStart) {
          return timeValue;
        }
        if (((c.getOperation() == 6) ||
            (c.getOperation() == 2) ||
            (c.getOperation() == 4)) && isStart == false) {
          return timeValue;
        }
      }
    }
    return -1;
  }

  /**
   * Get the dataset value of this comparison.
   *
   * @param query_criterion the query criterion
   * @return the data set, or null if neither side is one
   */
  public static DataSet getDataSet(Criterion query_criterion) {
    if (query_criterion == null) {
      return null;
    }
    Object left = query_criterion.getLeft();
    Object right = query_criterion.getRight();

    // The left side is checked first, so a data set on the left wins if both sides hold one.
    if (left instanceof DataSet) {
      return (DataSet) left;
    } else if (right instanceof DataSet) {
      return (DataSet) right;
    }
    return null;
  }

  /**
   * Indicate the long value.
   * @param dv the datavalue.
   * @return the long value.
   */
   public long getTimeAsLong(DataValue dv) {
    // Value types other than String and Long leave the result at 0.
    long value = 0;
    if (dv.getDataValueType() == String.class) {
      String stringValue = dv.getValueAsString();
	  // Without a '-' the string is a plain number, otherwise it is
	  // parsed as a date
	  if (stringValue.indexOf('-') == -1)
	    value = Long.parseLong(stringValue);
	  else
	  {
        // Date strings are converted through the inherited mTypeConverter and returned as
        // milliseconds since the epoch.
        Date d = mTypeConverter.convertToDate(dv.getValueAsString());
        value = d.getTime();
	  }
    } else if (dv.getDataValueType() == Long.class) {
      // Long values are used as they stand, already taken to be milliseconds.
      value = ((Long) dv.getDataValue()).longValue();
    }
    return value;
  }

  /**
   * Obtain the table relation key for this property.
   *
   * @param queryprop the property as an object
   * @return a key string for this property
   */
  protected String objectGetTableRefKey(Object queryprop) {
    // The cast means queryprop must be a PropertyDefImpl. Metadata and exchange properties make
    // getTableKey throw.
    return getTableKey((PropertyDefImpl) queryprop);
  }

  /**
   * Obtain the table name for this property.
   *
   * @param queryprop the property as an object
   * @return the corresponding table name
   */
  protected String objectGetTableName(Object queryprop) {
    PropertyDefImpl pi = (PropertyDefImpl) queryprop;
    // The table is chosen from the property's own declared type, not from any caller-supplied
    // value type.
    return getPropertyTableName(pi, pi.getType());
  }

  /**
   * Get or generate table name for a SELECT of a property and a particular
   * value type.
   *
   * @param pn the property name
   * @param dvt the data value type for this query
   */
  public void getOrGenerateTableNameForSelect(PropertyName pn, Class dvt) {
    String aph = null;
    PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

    // An unknown property is an error here, whereas generatePredicates dereferences the lookup
    // directly.
    if (pi == null) {
      throw new RuntimeException("SQLGenerator: property " + pn.toString() +
          " does not exist");
    }

    // Only properties stored in property tables get a table reference; metadata and exchange
    // properties add nothing here.
    if ( pi.isPropertyInMetadataTable() == false &&
        pi.isPropertyInExchangeTable() == false) {
      // A response-time builtin is tied to the response phase. When the response phase is the
      // wildcard "*", the symbol table phase is narrowed to responseorfault before the reference
      // is made.
      if (isPropertyResponseBuiltin(pi)) {
        aph = "response";

        if ( "*".equals(mMsgLogSymbolTableAlias.getResponsePhase())) {
          mMsgLogSymbolTableAlias.setPhase("responseorfault");
        }
      } else {
        aph = "request";
      }

      // getMsgPhase receives the chosen phase as its argument: response for response-time builtins
      // and request otherwise.
      generateTableRef(pi, pi.getMsgPhase(aph));
    }
  }

  /**
   * Indicate if this property is a response property (one built in and is based
   * on request).
   *
   * @param pi the property
   * @return true if it is a response property (and so depends on request.)
   */
  public static boolean isPropertyResponseBuiltin(PropertyDefImpl pi) {
    // Only the RESPONSETIME internal kind counts; other internal properties return false.
    if (pi.isInternalProperty() == true &&
        (pi.getInternalPropertyKind() == EnumInternalPropertyKind.RESPONSETIME)
        ) {
      return true;
    }
    return false;
  }

  /**
   * Get a key that identifies scalar property tables.
   * Metadata and exchange table properties never have such a key.
   * @param pi the property definition being used.
   * @return the table key for the property.
   */
  public String getTableKey(PropertyDefImpl pi) {
    if ( pi.isPropertyInMetadataTable() ) {
      throw new RuntimeException ("isPropertyInMetadataTable was true in getTableKey");
    } else if (pi.isPropertyInExchangeTable()) {
      throw new RuntimeException ("isPropertyInExchangeTable was true in getTableKey");
    }
    // The key concatenates 101, the phase (getMsgPhase("request")), "frag_", getFragmentId(5),
    // "_type" and the type's toString. For example, phase request, fragment 2 and String give
    // "101requestfrag_2_typeclass java.lang.String". generatePredicates looks up correlation names
    // in mSymbolTable with this key.
    return 101 +
        pi.getMsgPhase("request") +
        "frag_" +
        pi.getFragmentId(5) + "_type" + pi.getType();
  }

  /**
   * Indicate the table that holds the property.
   * @param pi the property definition itself.
   * @param dvt the data value type of the descriptor.
   * @return the metadata, exchange, numeric or string property table name.
   */
  public static String getPropertyTableName(PropertyDefImpl pi, Class dvt) {
    // Metadata and exchange membership is checked before dvt and overrides it, and pi may be null.
    // Boxed integer, long, float and double types select the numeric table, while String, null and
    // every other type select the string table.
    String tableName;
    if (pi != null && pi.isPropertyInMetadataTable()) {
      tableName = "AmbPt_log_metadata";
    } else if (pi != null && pi.isPropertyInExchangeTable()) {
      tableName = "AmbPt_exchange";
    } else if (dvt == Integer.class || dvt == Long.class ||
        dvt == Float.class || dvt == Double.class) {
      tableName = "AmbPt_numeric_properties";
    } else if (dvt == String.class) {
      tableName = "AmbPt_string_properties";
    } else {
      tableName = "AmbPt_string_properties"; //default
    }
    return tableName;
  }

    /*
     * Builds SQL expression trees for querying the message log from the filter state held in the
     * symbol table. generatePropertyQuals first makes sure request and/or response metadata table
     * references exist. It then ANDs together qualifiers for destination, record type, endpoint,
     * operation and phase, plus fragment and time-join qualifiers for properties kept in separate
     * property tables. The fetch methods build select statements over the exchange, metadata and
     * property tables, restricted by log address and an inclusive time range, either with inlined
     * values or with named parameters. bindFetchPropertiesStatement supplies values for those
     * parameter names, so it must be called with the same log address list, in the same order, as the
     * prepare=true call that built the statement.
     */

    //
    // This method creates the qualifiers for the metadata values held in the symbol
    // table and the fragment qualifiers for the property in the PropertyDefImpl.
    //
    public SQLGeneratorExpr generatePropertyQuals(PropertyDefImpl pi, String addressDest, String arrivalTime, String endpointArg, String operationArg, String arrivalPhase) {

        // ret collects the growing AND chain; part and recordtype_part hold the predicates for one
        // filter field before they are folded into ret.
        SQLGeneratorExpr ret = null;
        SQLGeneratorExpr part = null;
        SQLGeneratorExpr recordtype_part = null;


        // Must run before the lookups below, because it may register the request or response
        // metadata reference; without it both correlation names could be null and no metadata
        // qualifier would be produced.
        generateMetadataReferences();

        String requestMetadataCorrName = mSymbolTable.tableRefKeyGetCorrelationName(
        "101requestAmbPt_log_metadata");
        String responseMetadataCorrName = mSymbolTable.tableRefKeyGetCorrelationName(
        "101responseAmbPt_log_metadata");
        // True only when the response metadata is the sole metadata reference, and then each
        // filter is also applied to it. Example: request phase wildcard and response phase
        // "response" registers only the response reference, so request is null, response is not,
        // and this is true. When both references exist it is false and filters go on the request
        // metadata only.
        boolean needFullResponseMetadata = (requestMetadataCorrName == null) &&
        (responseMetadataCorrName != null);

        // When the symbol table says no metadata qualifiers are needed, this whole block is
        // skipped and only fragment qualifiers can be produced below.
        if (mMsgLogSymbolTableAlias.needToGenerateMMQuals()) {

            // A wildcard value means the field is not filtered at all.
            if (!PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getDestination())) {
                if (requestMetadataCorrName != null) {
                    ret = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                    "destination_name",
                    mMsgLogSymbolTableAlias.getDestination(), "=", null, true, useDelimitedIDs);
                }
                if (needFullResponseMetadata) {
                    SQLGeneratorExpr e = SQLGeneratorUtils.genQual(
                    responseMetadataCorrName, "destination_name",
                    mMsgLogSymbolTableAlias.getDestination(), "=", null, true, useDelimitedIDs);
                    if (ret == null) {
                        ret = e;
                    } else {
                        ret = new SQLGeneratorOP(e, "AND", ret);
                    }
                }
            }

            // Built the same way as destination: a request-side test, a response-side test when
            // the response metadata stands alone, the two ANDed, then the result ANDed onto ret.
            if (!PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getRecordType())) {
                if (requestMetadataCorrName != null) {
                    recordtype_part = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                    "recordtype", mMsgLogSymbolTableAlias.getRecordType(), "=",
                     null, true, useDelimitedIDs);
                }
                if (needFullResponseMetadata) { 
                    SQLGeneratorExpr e = SQLGeneratorUtils.genQual(
                    responseMetadataCorrName, "recordtype",  
	               	mMsgLogSymbolTableAlias.getRecordType(), "=", null, true, useDelimitedIDs);  
                    if (recordtype_part == null) {
                        recordtype_part = e;
                    } else {
                        recordtype_part = new SQLGeneratorOP(recordtype_part, "AND", e);
                    }
                }
                if (ret != null) {
                    ret = new SQLGeneratorOP(ret, "AND", recordtype_part);
                } else {
                    ret = recordtype_part;
                }
            }

            if (!PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getEndpoint())) {
                // Cleared so each field's predicate starts empty and never carries a value over
                // from another block.
                part = null;
                if (requestMetadataCorrName != null) {
                    part = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                    "endpoint",
                    mMsgLogSymbolTableAlias.getEndpoint(), "=", null, true, useDelimitedIDs);
                }
                if (needFullResponseMetadata) {    
                    SQLGeneratorExpr e = SQLGeneratorUtils.genQual(
                    responseMetadataCorrName, "endpoint",
                    mMsgLogSymbolTableAlias.getEndpoint(), "=", null, true, useDelimitedIDs);  
                    if (part == null) {
                        part = e;
                    } else {
                        part = new SQLGeneratorOP(part, "AND", e);     
                    }
                }
                if (ret != null) {
                    ret = new SQLGeneratorOP(ret, "AND", part);
                } else {
                    ret = part;
                }
            }

            // A null operation list means no operation filter. One element gives an equality test,
            // or an "is not null" test when that element is null. Several give an IN list.
            // Example: ["a"] yields operation = 'a', and ["a","b"] yields operation IN ('a','b').
            if (mMsgLogSymbolTableAlias.getOperationList() != null) {
                SQLGeneratorExpr e = null;
                part = null;
                if (requestMetadataCorrName != null) {
                    if (mMsgLogSymbolTableAlias.getOperationList().size() == 1) {
						// don't lowercase the operation list
                        String val = (String)mMsgLogSymbolTableAlias.getOperationList().get(0);    
                        if (val != null) {
                            part = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                            "operation", val, "=", null, true, useDelimitedIDs);
                        } else {
                            part = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                            "operation", "", "is not null", null, true, useDelimitedIDs);
                        }
                    } else {
                        part =  new SQLGeneratorInValuesPred(new SQLGeneratorColumn(
                        "operation", requestMetadataCorrName),
                        mMsgLogSymbolTableAlias.getOperationList(), true);
                    }
                }
                if (needFullResponseMetadata) {
                    if (mMsgLogSymbolTableAlias.getOperationList().size() == 1) {
                        String val = (String)mMsgLogSymbolTableAlias.getOperationList().get(0);
						// don't lowercase the operation list
                        if (val != null) {
                            e = SQLGeneratorUtils.genQual(responseMetadataCorrName,
                            "operation", val, "=", null, true, useDelimitedIDs);
                        } else {
                            e = SQLGeneratorUtils.genQual(responseMetadataCorrName,
                            "operation", "", "is not null", null, true, useDelimitedIDs);
                        }
                    } else {
                        e = new SQLGeneratorInValuesPred(new SQLGeneratorColumn(
                        "operation", responseMetadataCorrName),
                        mMsgLogSymbolTableAlias.getOperationList(), true);
                    }
                    if (part == null) {
                        part = e;
                    } else {
                        part = new SQLGeneratorOP(part, "AND", e);
                    }
                }



                if (ret != null) {
                    ret = new SQLGeneratorOP(ret, "AND", part);
                } else {
                    ret = part;
                }
            }

            // response phase: on the response metadata if it is the only metadata
            // reference, otherwise on the exchange table
            if (mMsgLogSymbolTableAlias.needToGenerateResponsePhase(pi,arrivalPhase) && responseMetadataCorrName!=null) {
                SQLGeneratorExpr e = null;
                if (needFullResponseMetadata) {
                    e = SQLGeneratorUtils.genQual(responseMetadataCorrName,
                    "phase",
                    mMsgLogSymbolTableAlias.getResponsePhase(), "=", null, true, useDelimitedIDs);
                } else {  // used for query in exchange table.
                    // Expects the exchange table reference to be registered under the key
                    // 101AmbPt_exchange.
                    String exchangeCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
                    e = SQLGeneratorUtils.genQual(exchangeCorr,
                    "response_phase",
                    new Long(phase_to_int(mMsgLogSymbolTableAlias.getResponsePhase())), "=", null, true, useDelimitedIDs);
                }
                if (ret  == null) {
                    ret = e;
                } else {
                    ret = new SQLGeneratorOP(ret, "AND", e);
                }
            }

            // The request phase is always tested on the request metadata, and only when that
            // reference exists.
            if (mMsgLogSymbolTableAlias.needToGenerateRequestPhase(pi,arrivalPhase) && requestMetadataCorrName!=null) {
                SQLGeneratorExpr e = SQLGeneratorUtils.genQual(requestMetadataCorrName,
                "phase",
                mMsgLogSymbolTableAlias.getRequestPhase(), "=", null, true, useDelimitedIDs);
                if (ret == null) {
                    ret = e;
                } else {
                    ret = new SQLGeneratorOP(ret, "AND", e);
                }
            }

        }

        // Properties held in the metadata or exchange tables need no extra qualifiers. For any
        // other property, the correlation name is found through the table reference keyed by
        // getTableKey(pi).
        if (pi.isPropertyInMetadataTable() || pi.isPropertyInExchangeTable()) {
            // MM query
        } else {
            // PM query
            String corr = mSymbolTable.tableEntryGetCorrelationName(
            mSymbolTable.tableRefGetTableEntry(mSymbolTable.getTableRef(getTableKey(pi))));
            if (objectGetTableName(pi) == "AmbPt_log_metadata") {
                // this is MM
            } else if (mMsgLogSymbolTableAlias.needToGenerateFragmentQuals(corr)) {
                // Restricts the property table to the property's fragment id and ties it to the
                // exchange row through a join on time, so property rows only match the exchange
                // they belong to.
                part = SQLGeneratorUtils.genQual(corr, "fragment_id",
                new Long(pi.getFragmentId(5)), "=", null, true, useDelimitedIDs);
                String exchCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
                String col = null;
                // A message phase of "request" joins on the request arrival time. Any other value,
                // including null, joins on the response arrival time.
                if ("request".equals(pi.getMsgPhase(null))) {
                    col = "request_arrtime";
                } else {
                    col = "response_arrtime";
                }
                SQLGeneratorExpr joinQual = SQLGeneratorUtils.genJoinQual(corr,
                "time", exchCorr,
                col,
                100
                );
                // The join qualifier comes first in the AND, followed by the fragment id test, and
                // the pair is then appended to ret.
                part = new SQLGeneratorOP(joinQual, "AND", part);
                if (ret != null) {
                    ret = new SQLGeneratorOP(ret, "AND", part);
                } else {
                    ret = part;
                }
            }
        }

        return ret;
    }

    /**
     * Maps a phase name to the numeric code stored in the exchange table: request 0, response 1,
     * fault 2. Any other value, including null, throws a RuntimeException.
     */
    private long phase_to_int(String phase) {
        if ("request".equals(phase)) {
            return 0L;
        } else if ("response".equals(phase)) {
            return 1L;
        } else if ("fault".equals(phase)) {
            return 2L;
        }
        throw new RuntimeException("invalid phase: "+phase);
    }

    /**
     * Adds each missing metadata reference according to the phases. The request reference is added
     * when the request phase is set or both phases are wildcards. The response reference is added
     * only when the response phase is set. So at least one metadata reference always exists
     * afterwards. Example: both wildcards gives request only, and both set gives both.
     */
    private void generateMetadataReferences() {

        String requestMetadataCorrName = mSymbolTable.tableRefKeyGetCorrelationName(
        "101requestAmbPt_log_metadata");
        String responseMetadataCorrName = mSymbolTable.tableRefKeyGetCorrelationName(
        "101responseAmbPt_log_metadata");
        boolean nophase = PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getRequestPhase()) &&
        PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getResponsePhase());
        if (requestMetadataCorrName == null &&
        (!PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getRequestPhase()) || nophase)) {
            generateRequestMetadataReference();
        }
        if (responseMetadataCorrName == null &&
        !PropertyDefImpl.isWildcard(mMsgLogSymbolTableAlias.getResponsePhase())) {
            generateResponseMetadataReference();
        }
    }

    /**
     * Registers AmbPt_log_metadata under its own key, so it gets its own correlation name and the
     * same table can be joined once per phase.
     */
    void generateRequestMetadataReference() {
        mMsgLogSymbolTableAlias.addNewTableAndReference("101requestAmbPt_log_metadata",
        "AmbPt_log_metadata", null);
    }

    /**
     * Same physical table as the request reference but under a separate key, so the request and
     * response rows are distinct aliases in the query.
     */
    void generateResponseMetadataReference() {
        mMsgLogSymbolTableAlias.addNewTableAndReference("101responseAmbPt_log_metadata",
        "AmbPt_log_metadata", null);
    }

    /**
     *  Returns the DataValue operand of the criterion, or null if there is none.
     */
    public static DataValue getDataValue(Criterion query_criterion) {
        // The left operand is checked first, so when both sides are DataValue instances the left
        // one is returned.
        if (query_criterion == null) {
            return null;
        }
        Object left = query_criterion.getLeft();
        Object right = query_criterion.getRight();
        if (left instanceof DataValue) {
            return (DataValue)left;
        } else if (right instanceof DataValue) {
            return (DataValue)right;
        }
        return null;
    }

    /**
     *  Returns the DataProperty operand of the criterion, or null if there is none.
     */
    public static DataProperty getDataProperty(Criterion query_criterion) {
        // As with getDataValue, the left operand wins when both sides are DataProperty instances.
        if (query_criterion == null) {
            return null;
        }
        Object left = query_criterion.getLeft();
        Object right = query_criterion.getRight();
        if (left instanceof DataProperty) {
            return (DataProperty)left;
        } else if (right instanceof DataProperty) {
            return (DataProperty)right;
        }
        return null;
    }

    /**
     * generate the SQL fetch statements for the given cursor metadata
     * @param cursorMetadata metadata of the cursor we are about to generate 
     * the select statement for 
     * @param startIndex start index of the fetch
     * @param rowCount   number of records to fetch
     * @return list of SQLGeneratorStmt that should prepared for the given cursorMetadata
     */
    public List generateFetch(ICursorMetadata cursorMetadata, long startIndex, long rowCount)
    {
        // Always returns a one-element list holding the statement from generateFetchQuery.
        List cursor_selects = new ArrayList();

        cursor_selects.add(generateFetchQuery(cursorMetadata, startIndex, rowCount));

        return cursor_selects;
    }

    /**
     * generate SQL for fetching data from exchange table
     * @param logaddr log addresses that we want data for
     * @param minTimestamp lowest timestamp (inclusive) that we want data for
     * @param maxTimestamp highest timestamp (inclusive) that we want data for
     * @param timeValues specific timestamps from exchange table that we want data for.
     *        Only these timestamps will be included in the requested result set.
     * @param prepare if true then generate a prepared statement, otherwise inline all
     *        elements of the incoming logaddr and timeValues lists
     */
    public com.raldevik.datastore.msglog.SQLGeneratorSelectStmt
        generateFetchExchangePropertiesQuery(List logaddr, long minTimestamp, 
                                             long maxTimestamp, List timeValues, boolean prepare) 
    {

        // Returns null when the query fragment's version lacks the version-10 columns, so callers
        // must handle a null statement.
        boolean hasAudiColumns = hasAudiColumns();
        hasTeslaColumns();
        has12104Columns();
        hasColumns(25L);

        if (!hasAudiColumns) return null;

        List select = new ArrayList();
        List from = new ArrayList();
        List order = new ArrayList();

        SQLGeneratorExpr where = null;

        // generate where clause
        if (!prepare) {
            where = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("request_logaddr", "e"),
                logaddr, true);              
        } else {
            // With prepare, builds an OR chain of equality tests, one per address, each bound to a
            // parameter named log_address plus its index. Two addresses give request_logaddr =
            // log_address0 OR request_logaddr = log_address1. logaddr must hold at least one
            // element here, because otherwise where stays null when setFlat is called.
            int size = logaddr.size();
            for (int i=0; i<size; i++) {
                if (where == null) {
                    where = SQLGeneratorUtils.genQual("e", "request_logaddr", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                } else {
                    SQLGeneratorExpr where2 = SQLGeneratorUtils.genQual("e", "request_logaddr", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                    where = new SQLGeneratorOP(where, "OR", where2);
                }
            }
            where.setFlat(false);
        }

        // The physical table name is resolved through getQueryTableName, and the table is given
        // the fixed alias "e" that every column reference below uses.
        from.add(new SQLGeneratorFromEntry(getQueryTableName("AmbPt_exchange"), "e"));
        SQLGeneratorExpr timequal=null;
        // The inclusive arrival-time range uses the parameter names minTimestamp and maxTimestamp,
        // which bindFetchPropertiesStatement fills.
        timequal = SQLGeneratorUtils.genQual("e", "request_arrtime", new Long(minTimestamp),
                                        ">=", "minTimestamp", useDelimitedIDs);
        timequal = new SQLGeneratorOP(timequal, "AND", SQLGeneratorUtils.genQual("e",
                    "request_arrtime", new Long(maxTimestamp),
                    "<=", "maxTimestamp", useDelimitedIDs));
        // filter by specific timestamps that we want data for
        if (!prepare) {
            // When inlining, each row's request arrival time must also be one of the given
            // timeValues.
            SQLGeneratorExpr intimequal = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("request_arrtime", "e"),
                timeValues, false);              
			
            timequal = new SQLGeneratorOP(timequal, "AND", intimequal);

        }
        where = new SQLGeneratorOP(timequal, "AND", where);
			

        // generate select list
        select.add(new SQLGeneratorColumn("request_logaddr", "e"));
        // The select list is fixed and does not depend on the fragment version.
        select.add(new SQLGeneratorColumn("faultactor", "e"));
        select.add(new SQLGeneratorColumn("faultcode", "e"));
        select.add(new SQLGeneratorColumn("faultdetail", "e"));
        select.add(new SQLGeneratorColumn("faultstring", "e"));
        select.add(new SQLGeneratorColumn("responseTime", "e"));

        return new SQLGeneratorSelectStmt(select, from, where, null, null, order);

    }

    /**
     * determined if the query fragment enables version specific columns
     * @return true new columns introduced in the version can be taken into 
     * account
     */
    private boolean hasColumns(long version)
    {
        // Reads the version of the current query fragment and asks TableSetFragment whether that
        // version includes the columns introduced at the given version.
        TableSetFragment queryFragment = getQueryFragment();

        return (TableSetFragment.hasColumns(TableSetFragment.getFagmentVersion(queryFragment), version));
    }

    /**
     * Version-15 check, built on hasColumns like the other version helpers.
     */
    private boolean hasTeslaColumns()
    {
        return hasColumns(15L);
    }

    /**
     * determined if the query fragment enables the columns of version 20
     * @return true if those columns can be taken into account
     */
    private boolean has12104Columns()
    {
        return hasColumns(20L);
    }


    /**
     * determined if the query fragment enables the columns of version 10
     * @return true if those columns can be taken into account
     */
    private boolean hasAudiColumns()
    {
        return hasColumns(10L);
    }

    /**
     * generate SQL for fetching data from metadata table
     * @param logaddr log addresses that we want data for
     * @param minTimestamp lowest timestamp (inclusive) that we want data for
     * @param maxTimestamp highest timestamp (inclusive) that we want data for
     * @param timeValues specific timestamps from metadata table that we want data for.
     *        Only these timestamps will be included in the requested result set.
     * @param prepare if true then generate a prepared statement, otherwise inline all
     *        elements of the incoming logaddr and timeValues lists
     */
    public com.raldevik.datastore.msglog.SQLGeneratorSelectStmt
        generateFetchMetadataPropertiesQuery(List logaddr, long minTimestamp, 
                                             long maxTimestamp, List timeValues, boolean prepare) 
    {

        // Decides below whether real version-10 columns or constant placeholders fill the last six
        // select positions.
        boolean hasAudiColumns = hasAudiColumns();
        List select = new ArrayList();
        List from = new ArrayList();
        List order = new ArrayList();
        SQLGeneratorExpr where = null;

        // generate where clause
        if (!prepare) {
            where = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("log_address", "m"),
                logaddr, true);              
        } else {
            // Same OR chain of named log_address parameters as in the exchange query, applied to
            // the metadata log_address column. A non-empty logaddr is required for the same
            // reason.
            int size = logaddr.size();
            for (int i=0; i<size; i++) {
                if (where == null) {
                    where = SQLGeneratorUtils.genQual("m", "log_address", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                } else {
                    SQLGeneratorExpr where2 = SQLGeneratorUtils.genQual("m", "log_address", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                    where = new SQLGeneratorOP(where, "OR", where2);
                }
            }
            where.setFlat(false);
        }

        // The metadata table is aliased "m", and the inclusive range below is on its time column.
        from.add(new SQLGeneratorFromEntry(getQueryTableName("AmbPt_log_metadata"), "m"));
        SQLGeneratorExpr timequal=null;
        timequal = SQLGeneratorUtils.genQual("m", "time", new Long(minTimestamp),
                                        ">=", "minTimestamp", useDelimitedIDs);
        timequal = new SQLGeneratorOP(timequal, "AND", SQLGeneratorUtils.genQual("m",
                    "time", new Long(maxTimestamp), "<=", "maxTimestamp", useDelimitedIDs));

        // filter by specific timestamps that we want data for
        if (!prepare && timeValues.size()>0) {
            SQLGeneratorExpr intimequal = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("time", "m"),
                timeValues, false);              
            timequal = new SQLGeneratorOP(timequal, "AND", intimequal); 
        }
        where = new SQLGeneratorOP(timequal, "AND", where);

        select.add(new SQLGeneratorColumn("destination_name", "m"));
        select.add(new SQLGeneratorColumn("recordtype", "m"));
        select.add(new SQLGeneratorColumn("endpoint", "m"));
        select.add(new SQLGeneratorColumn("operation", "m"));
        select.add(new SQLGeneratorColumn("phase", "m"));
        select.add(new SQLGeneratorColumn("time", "m"));
        select.add(new SQLGeneratorColumn("inserttime", "m"));
        select.add(new SQLGeneratorColumn("log_address", "m"));
        select.add(new SQLGeneratorColumn("fingerprint", "m"));
        select.add(new SQLGeneratorColumn("interactionId", "m"));
        // Both branches add six entries, so the select list always has sixteen columns in the same
        // positions.
        if (hasAudiColumns) {
            select.add(new SQLGeneratorColumn("haveInstanceTracing", "m"));
            select.add(new SQLGeneratorColumn("haveContent", "m"));
            select.add(new SQLGeneratorColumn("messageId", "m"));
            select.add(new SQLGeneratorColumn("sender", "m"));
            select.add(new SQLGeneratorColumn("haveNumericProps", "m"));
            select.add(new SQLGeneratorColumn("haveStringProps", "m"));
        } else {
            // The placeholders stand in the same order as the real columns: 1 for
            // haveInstanceTracing and haveContent, null for messageId and sender, and 1 for
            // haveNumericProps and haveStringProps.
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(1L)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(1L)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(null)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(null)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(1L)));
            select.add(new SQLGeneratorConstantColumn(
                                    new SQLGeneratorConstant(1L)));
        }

        return new SQLGeneratorSelectStmt(select, from, where, null, null, order);

    }

    /**
     * generate SQL for fetching data from message properties tables except the metadata table
     * @param propTableName the prop table whose name that we are generating SQL statement for
     * @param propCorrName correlation name to use for the specified prop table in the generated SQL statement
     * @param logaddr log addresses that we want data for
     * @param minTimestamp lowest timestamp (inclusive) that we want data for
     * @param maxTimestamp highest timestamp (inclusive) that we want data for
     * @param timeValues specific timestamps from propTableName that we want data for.
     *        Only these timestamps will be included in the requested result set.
     * @param prepare if true then generate a prepared statement, otherwise inline all
     *        elements of the incoming logaddr and timeValues lists
     */
    public com.raldevik.datastore.msglog.SQLGeneratorSelectStmt
        generateFetchPropertiesQuery(String propTableName, String propCorrName, List logaddr, 
                                             long minTimestamp, long maxTimestamp, List timeValues, boolean prepare) 
    {
        
        // Only the table name is resolved through getQueryTableName. propCorrName is used
        // unchanged as the alias in every column reference.
        propTableName = getQueryTableName(propTableName);
        List select = new ArrayList();
        List from = new ArrayList();
        List order = new ArrayList();        
        SQLGeneratorExpr where = null;
        
        // generate where clause
        if (!prepare) {
            where = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("log_address", propCorrName), 
                logaddr, true);              
        } else {
            // Same prepared OR chain of log_address parameters, on the caller-supplied alias. A
            // non-empty logaddr is required here too.
            int size = logaddr.size();
            for (int i=0; i<size; i++) {
                if (where == null) {
                    where = SQLGeneratorUtils.genQual(propCorrName, "log_address", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                } else {
                    SQLGeneratorExpr where2 = SQLGeneratorUtils.genQual(propCorrName, "log_address", 
                                                     SQLGeneratorParameter.UNNAMED, "=", "log_address"+i, 
                                                     useDelimitedIDs);
                    where = new SQLGeneratorOP(where, "OR", where2);
                }
            }
            where.setFlat(false);
        }

        // The fragment_id lower bound is ANDed onto the log address test before the time range is
        // added in front.
        from.add(new SQLGeneratorFromEntry(propTableName, propCorrName));
        where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual(propCorrName,
                       "fragment_id", new Long(-10000L), ">=", null, true, useDelimitedIDs));
        SQLGeneratorExpr timequal=null;
        timequal = SQLGeneratorUtils.genQual(propCorrName, "time", new Long(minTimestamp),
                                        ">=", "minTimestamp", useDelimitedIDs);
        // The inclusive time range uses the same parameter names as the other fetch queries, so
        // one binding routine serves all three.
        timequal = new SQLGeneratorOP(timequal, "AND", SQLGeneratorUtils.genQual(propCorrName,
                    "time", new Long(maxTimestamp), "<=", "maxTimestamp", useDelimitedIDs));


        // filter by specific timestamps that we want data for
        if (!prepare && timeValues.size()>0) {
            SQLGeneratorExpr intimequal = new SQLGeneratorInValuesPred(
                new SQLGeneratorColumn("time", propCorrName),
                timeValues, false);
            timequal = new SQLGeneratorOP(timequal, "AND", intimequal);
        }

        where = new SQLGeneratorOP(timequal, "AND", where);

        select.add(new SQLGeneratorColumn("log_address", propCorrName));
        // Selects log_address followed by five propno/val pairs in order: propno1, val1 through
        // propno5, val5, eleven columns in all.
        for (int i=1; i<=5; i++) {
            select.add(new SQLGeneratorColumn("propno" + i, propCorrName));
            select.add(new SQLGeneratorColumn("val" + i, propCorrName));
        }

        return new SQLGeneratorSelectStmt(select, from, where, null, null, order);
    }

    /**
     * Binds minTimestamp, maxTimestamp and log_address0 to log_addressN-1 by name, matching the
     * parameters created by any fetch query built with prepare true. logaddrs must be the same
     * list, in the same order, as the one used to build the statement, and its elements must be
     * Strings. Example: ["A","B"] binds log_address0 to "A" and log_address1 to "B".
     */
    public void bindFetchPropertiesStatement(SQLGeneratorSelectStmt stmt, 
                                             long minTime, long maxTime, List logaddrs)
    {
        List parameters = new ArrayList();
        Long min = new Long(minTime);
        Long max = new Long(maxTime);
        parameters.add(new SQLGeneratorParameter("minTimestamp", min));
        parameters.add(new SQLGeneratorParameter("maxTimestamp", max));
        int i=5;
        for (int j=0; j<logaddrs.size(); j++) {
            String val = (String) logaddrs.get(j);
            parameters.add(new SQLGeneratorParameter("log_address"+j, val));
            i++;
        }
        stmt.addParameterValues(parameters);
    }

    /*
     * Builds SQL text and cached insert-statement objects for a message log store. It produces paged
     * fetch queries over cursor result tables, close-cursor statements, age-out deletes, and inserts
     * for message metadata, MMC start/target rows, start/end messages, triggers and summary records.
     * It also writes aggregate results into a text dump. Fetch queries reset the inherited symbol
     * table and use its correlation names, so each call builds from a clean state. Insert builders
     * share one pattern: fetch a statement object from a cache by key, define its columns only on a
     * cache miss, set every value on each call, then either prepare it against an executor and return
     * the object, or render a SQL string and release the object back to the cache.
     */

    /**
     * Returns one page of a cursor's result rows, numbered inclusively from start to start+num-1;
     * for example start=11, num=10 yields BETWEEN 11 AND 20, and num=0 yields the empty range
     * 11..10.
     */
    public SQLGeneratorSelectStmt generateFetchQuery(ICursorMetadata cm, long start, long num)
    {
        List select_list = new ArrayList();
        List where_list = new ArrayList();
        List order_by = new ArrayList();

        // Cleared first so that the cursor's correlation name and the FROM clause from
        // getFromClause come only from this query, not from a previous one.
        mSymbolTable.clear();
        final TableSetFragment queryFragment = getQueryFragment();
        String cursorCorr = mSymbolTable.addReferencedTable(cm.getCursorName(), null);

        // The select list depends on the fragment version of the current query fragment; false is
        // passed through unchanged.
        select_list.addAll(generateQuerySelectList(TableSetFragment.getFagmentVersion(queryFragment), false));

        SQLGeneratorColumn autonumCol;
        // A zero result id means the rows are numbered by resultnum, while a nonzero id means rows
        // are numbered by result_num and are also filtered on resultId below, because several
        // results share the table.
        if (cm.getResultId() == 0)
            autonumCol = new SQLGeneratorColumn("resultnum", cursorCorr);
        else
            autonumCol = new SQLGeneratorColumn("result_num", cursorCorr);

        // The range predicate is built as raw text from the rendered column, so start and num are
        // formatted straight into the SQL as decimal numbers.
        where_list.add(new SQLGeneratorPred(autonumCol.toSQL(mDbmsType, 2),
                                            "between", start + " AND " + (start + num - 1),
                                            null, true));

        // Only results with a nonzero id add the resultId qualifier; with id 0 every row in the
        // range is returned.
        if (cm.getResultId() != 0)
        {
            where_list.add(SQLGeneratorUtils.genQual(cursorCorr, "resultId",
                                                     new Long(cm.getResultId()),
                                                     "=", null, true, useDelimitedIDs));
        }

        // Ordering on the same numbering column used for the range returns the page in row-number
        // order.
        order_by.add(autonumCol);

        return new SQLGeneratorSelectStmt(select_list, getFromClause(),
                                          SQLGeneratorUtils.exprListToOpExpr(where_list, "AND", false),
                                          null, null,order_by);
    }


    /**
     * Returns two statements in a fixed order: the cursor metadata drop first, then the drop or
     * delete of its result rows.
     */
    public List generateCloseCursor(String cursorName, long resultId)
    {
        List ddl = new ArrayList();
        ddl.add(generateDropCursorMetadata(cursorName, resultId));
        ddl.add(generateDropQueryResults(cursorName, resultId));
        return ddl;
    }

    private String generateDropQueryResults(String cursorName, long resultId)
    {
        // The match is case-insensitive, so any casing of these two table names takes the delete
        // path. Any other name has its table dropped outright.
        if(cursorName.equalsIgnoreCase("AmbPt_QryResult") || cursorName.equalsIgnoreCase("AmbPt_ClnResult"))
        {
            // These result tables are shared, so instead of dropping the table,
            // we remove the rows of this result
            SQLGeneratorDeleteStmt d = new SQLGeneratorDeleteStmt(new SQLGeneratorFromEntry(cursorName, null),
                                                                  SQLGeneratorUtils.genQual(null, "resultId",
                                                                                            new Long(resultId), "=", null,
                                                                                            true, useDelimitedIDs));
            // The DELETE removes only rows whose resultId equals this cursor's id, leaving other
            // results in the shared table untouched.
            return d.toSQL(mDbmsType);
        }
        else
            return generateDropTable(cursorName);
    }

    public Object generateMessageMetadataInsert(long dest_id,
                                                String dest,
                                                String rectype,
                                                String ep,
                                                String op,
                                                String ph,
                                                long arrTime,
                                                long bundleTime,
                                                long wallTime,
                                                String logaddr,
                                                boolean usePreparedInsert,
                                                SQLExecutor executor,
                                                long batchSize,
                                                boolean instanceTracing,
                                                boolean haveContent,
                                                boolean haveStringProps,
                                                boolean haveNumericProps,
                                                Map extractedProps)
    {

        // Returns either the prepared statement object or a SQL string, depending on
        // usePreparedInsert, so callers must check which type they received.
        Object sql = null;

        // The cache key is the data-table name derived from the "messagemetadata" prefix, not the
        // literal prefix.
        String key = getDataTableName("messagemetadata");

        // On a cache hit the column list is already defined and only the values below are reset.
        // Every column is assigned on every call, so no value left from an earlier use survives.
        SQLGeneratorInsertValuesStmt i = (SQLGeneratorInsertValuesStmt)getFromCache(key);

        if(i == null)
        {
            // Columns are defined only on a cache miss, so a column added here reaches an already
            // cached statement object only after that object leaves the cache.
            i = new SQLGeneratorInsertValuesStmt();

            i.setCacheKey("messagemetadata");
            i.setTable(getDataTableName("AmbPt_log_metadata"));

            //Add columns without values for prepared statement use
            i.addColumn("dest_id", "long");
            i.addColumn("destination_name", "text");
            i.addColumn("recordtype", "text");
            i.addColumn("endpoint", "text");
            i.addColumn("operation", "text");
            i.addColumn("phase", "text");
            i.addColumn("log_address", "text");
            i.addColumn("time", "long");
            i.addColumn("bundletime", "long");
            i.addColumn("inserttime", "long");
            i.addColumn("fingerprint", "text");
            i.addColumn("interactionId", "text");
            i.addColumn("haveInstanceTracing", "long");
            i.addColumn("haveContent", "long");
            i.addColumn("messageId", "text");
            i.addColumn("sender", "text");
            i.addColumn("haveNumericProps", "long");
            i.addColumn("haveStringProps", "long");

            // The direct-path choice is read from the field when the statement is first built, so
            // later changes to the field don't affect an object already in the cache.
            i.setUseDirectPath(mUseDirectPath);
            //Control the number of records inserted per batch
            i.setBatchSize((int)batchSize);
            i.setCacheKey(key);
        }

        //Populate values for prepared statement use
        i.setValue("destination_name", dest);
        i.setValue("dest_id", new Long(dest_id));
        i.setValue("recordtype", rectype);
        i.setValue("endpoint", ep);
        i.setValue("operation", op);
        i.setValue("phase", ph);
        i.setValue("log_address", logaddr);
        i.setValue("time", new Long(arrTime));
        i.setValue("bundletime", new Long(bundleTime));
        i.setValue("inserttime", new Long(wallTime));
        // Fingerprint, interaction id, message id and sender are read from extractedProps through
        // PropertyManager rather than passed as parameters.
        i.setValue("fingerprint", PropertyManager.getPropertyValueAsString(extractedProps, "ap_fingerprint"));
        i.setValue("interactionId", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.INTERACTION_ID));
        // Booleans are stored as 1/0 long values; for example instanceTracing=true stores 1 in
        // haveInstanceTracing.
        i.setValue("haveInstanceTracing", instanceTracing ? sOneAsLong : sZeroAsLong);
        i.setValue("haveContent", haveContent ? sOneAsLong : sZeroAsLong);
        i.setValue("messageId", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.MESSAGE_ID1));
        i.setValue("sender", PropertyManager.getPropertyValueAsString(extractedProps, BuiltInProperty.SENDER1));
        i.setValue("haveNumericProps", haveNumericProps ? sOneAsLong : sZeroAsLong);
        i.setValue("haveStringProps", haveStringProps ? sOneAsLong : sZeroAsLong);

        // On the prepared path the statement object is returned and not released here, so it stays
        // out of the cache while the caller holds it.
        if(usePreparedInsert)
        {
            //Use a prepared statement
            i.prepareQuery(mDbmsType, executor);
            sql = i;    //Return the statement
        }
        else
        {
            // On the string path the SQL is rendered from the current values before the object is
            // released, so the returned string doesn't depend on later reuse of the object.
            sql = i.toSQL(mDbmsType);
            releaseToCache(i);       //Return the statement object to the cache
        }

        return sql;
    }

    //MMC inserts use the regular path, not the direct path
    public Object generateMMCInsert(String ep, String txid, String interactionId,
                                    String conditionName, long arrTime, long computeTime, long timeout,
                                    String key, SQLExecutor executor, boolean isStart, long batchSize,
                                    String monitorAgentId, String phase)
    {
        // Start rows go to the start table with ten columns, and other rows go to the target table
        // with only time, keyValue and computeTime. Because the cache key is the table name, each
        // table keeps its own column layout.
        Object sql = null;

        //The table depends on whether this is a start message
        String tableName = isStart ?  "AmbPt_mmc_start" :  "AmbPt_mmc_target";

        SQLGeneratorInsertValuesStmt i = (SQLGeneratorInsertValuesStmt)getFromCache(tableName);

        if(i == null)
        {
            i = new SQLGeneratorInsertValuesStmt();
            i.setCacheKey(tableName);
            i.setTable(tableName);

            //Add columns without values for prepared statement use
            i.addColumn("time", "long");
            i.addColumn("keyValue", "text");
            i.addColumn("computeTime", "long");
            if (isStart)
            {
                i.addColumn("endpoint", "text");
                i.addColumn("interactionId", "text");
                i.addColumn("transactionid", "text");
                i.addColumn("ConditionName", "text");
                i.addColumn("msgtimeout", "long");
                i.addColumn("monitorid", "text");
                i.addColumn("phase", "text");
            }

            // MMC inserts always use the regular path, whatever mUseDirectPath is set to.
            i.setUseDirectPath(false);
            i.setBatchSize((int)batchSize);
        }


        i.setValue("time", new Long(arrTime));
        i.setValue("keyValue", key);
        // computeTime and, for start rows, msgtimeout are set as decimal strings even though their
        // columns are declared long.
        i.setValue("computeTime", "" + computeTime);

        // Target rows set only the three shared columns, while start rows also fill the seven
        // start-only columns.
        if (isStart)
        {
            i.setValue("transactionid", txid);
            i.setValue("endpoint", ep);
            i.setValue("interactionId", interactionId);
            i.setValue("ConditionName", conditionName);
            i.setValue("msgtimeout", "" +  timeout);
            i.setValue("monitorid", monitorAgentId);
            i.setValue("phase", phase);
        }

        //Use a prepared statement
        i.prepareQuery(mDbmsType, executor);
        sql = i;    //Return the statement

        return sql;
    }

    public String generateStartOrEndDeleteStmt(boolean isStart)
    {
        //These rows age out, so delete rows whose txttl column
        //is earlier than the current wall clock time.
        long currentTime = System.currentTimeMillis();

        // The start and end message tables are chosen the same way as in generateStartOrEndInsert,
        // so this delete ages out rows written by that method.
        String tableName = isStart ?  "AmbPt_StartMessage" :  "AmbPt_EndMessage";

        // Deletes rows whose txttl is below the current wall-clock time; for example
        // currentTime=1000 removes a row with txttl 999 and keeps one with txttl 1000.
        SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null, "txttl",
                                                           new Long(currentTime), "<", null, true, useDelimitedIDs);

        //Construct the SQL delete statement
        SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry(tableName, null);
        SQLGeneratorDeleteStmt ds = new SQLGeneratorDeleteStmt(fe, where);
        String delStmt = ds.toSQL(getDbmsType());

        return delStmt;
    }


    //Start and end message inserts use the regular path, not the direct path
    public Object generateStartOrEndInsert(String ep, String txid,
                                           String interactionId, long arrTime,
                                           long aggregateWindow, String key,
                                           SQLExecutor executor, long batchSize,
                                           boolean isStart, boolean isFault,
                                           String consumer,
                                           String ip,
                                           Long txTTL)
    {
        // Start and end rows share one column layout and differ only in the target table, which
        // also serves as the cache key.
        Object sql = null;

        //The table depends on whether this is a start message
        String tableName = isStart ?  "AmbPt_StartMessage" :  "AmbPt_EndMessage";

        SQLGeneratorInsertValuesStmt i = (SQLGeneratorInsertValuesStmt)getFromCache(tableName);

        if(i == null)
        {
            i = new SQLGeneratorInsertValuesStmt();
            i.setCacheKey(tableName);
            i.setTable(tableName);

            //Add columns without values for prepared statement use
            i.addColumn("endpoint", "text");
            i.addColumn("interactionId", "text");
            i.addColumn("time", "long");
            i.addColumn("timewindow", "long");
            i.addColumn("keyValue", "text");
            i.addColumn("mark", "long");
            i.addColumn("reported", "long");
            i.addColumn("fault", "long");
            i.addColumn("transactionid", "text");
            i.addColumn("consumer", "text");
            i.addColumn("ip", "text");
            i.addColumn("txttl", "long");

            i.setUseDirectPath(false);
            i.setBatchSize((int)batchSize);
        }


        i.setValue("endpoint", ep);
        i.setValue("interactionId", interactionId);
        i.setValue("time", new Long(arrTime));
        i.setValue("timewindow", new Long(aggregateWindow));
        i.setValue("keyValue", key);
        // New rows always start with mark and reported at 0, and fault is 1 only when isFault is
        // true.
        i.setValue("mark", sZeroAsLong);
        i.setValue("reported", sZeroAsLong);
        i.setValue("fault", isFault ? sOneAsLong : sZeroAsLong);
        i.setValue("transactionid", txid);
        i.setValue("consumer", consumer);
        i.setValue("ip", ip);
        // txttl is the value the age-out delete in generateStartOrEndDeleteStmt compares against
        // the current time.
        i.setValue("txttl", txTTL);

        //Use a prepared statement
        i.prepareQuery(mDbmsType, executor);
        sql = i;    //Return the statement

        return sql;
    }

    //Trigger inserts use the regular path, not the direct path
    public Object generateTriggerInsert(SQLExecutor executor, String txid, String conditionName,
                                        String interactionId,
                                        String endpoint,
                                        String phase,
                                        long arrivalTime, String monitorId, int batchSize)
    {
        String tableName = "AmbPt_Triggers";

        Object sql = null;

        // The cache key adds an "_insert" suffix, so it differs from the bare table name.
        SQLGeneratorInsertValuesStmt i = (SQLGeneratorInsertValuesStmt)getFromCache(tableName + "_insert");

        if(i == null)
        {
            i = new SQLGeneratorInsertValuesStmt();
            i.setCacheKey(tableName + "_insert");
            i.setTable(tableName);

            //Add columns without values for prepared statement use
            i.addColumn("transactionid", "text");
            i.addColumn("ConditionName", "text");
            i.addColumn("interactionId", "text");
            i.addColumn("endpoint", "text");
            i.addColumn("phase", "text");
            i.addColumn("time", "long");
            i.addColumn("monitorid", "text");

            i.setUseDirectPath(false);
            // The batch size is already an int here, so it needs no narrowing cast.
            i.setBatchSize(batchSize);
        }


        i.setValue("transactionid", txid);
        i.setValue("ConditionName", conditionName);
        i.setValue("interactionId", interactionId);
        i.setValue("endpoint", endpoint);
        i.setValue("phase", phase);
        i.setValue("time", new Long(arrivalTime));
        i.setValue("monitorid", monitorId);

        //Use a prepared statement
        i.prepareQuery(mDbmsType, executor);
        sql = i;    //Return the statement

        return sql;

    }

    //This delete statement is used when one or more of the trigger interactionIds match
    public String generateTriggerDeleteStmt(String txId, String conditionName, List triggerIds)
    {
        String tableName = "AmbPt_Triggers";

        // Builds an IN predicate over interactionId using the given trigger ids.
        SQLGeneratorInValuesPred triggerIdpred =
            new SQLGeneratorInValuesPred(new SQLGeneratorColumn("interactionId", null), triggerIds, true);

        SQLGeneratorExpr whereTxId = SQLGeneratorUtils.genQual(null, "transactionid",
                                                               txId, "=", null, true, useDelimitedIDs);

        SQLGeneratorExpr whereCond = SQLGeneratorUtils.genQual(null, "ConditionName",
                                                               conditionName, "=", null, true, useDelimitedIDs);

        // The final condition is (transactionid = txId AND ConditionName = conditionName) AND
        // interactionId IN (triggerIds), so a row must match all three to be deleted.
        SQLGeneratorExpr where = new SQLGeneratorOP(whereTxId, "AND", whereCond);
        where = new SQLGeneratorOP(where, "AND" ,triggerIdpred);

        //Construct the SQL delete statement
        SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry(tableName, null);
        SQLGeneratorDeleteStmt ds = new SQLGeneratorDeleteStmt(fe, where);
        String delStmt = ds.toSQL(getDbmsType());

        return delStmt;
    }

    //This delete statement removes trigger rows older than the given expiration time
    public String generateExpiredTriggerDeleteStmt(long expTime)
    {
        String tableName = "AmbPt_Triggers";

        // Removes trigger rows whose time is strictly below expTime; for example expTime=5000
        // removes time 4999 and keeps time 5000.
        SQLGeneratorExpr where = SQLGeneratorUtils.genQual(null, "time",
                                                           new Long(expTime), "<", "destination_name",
                                                           useDelimitedIDs);


        //Construct the SQL delete statement
        SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry(tableName, null);
        SQLGeneratorDeleteStmt ds = new SQLGeneratorDeleteStmt(fe, where);
        String delStmt = ds.toSQL(getDbmsType());

        return delStmt;
    }

    // Generate query for expired log cursors.
    public SQLGeneratorSelectStmt getExpiredCursorsSelect(long now, String destinationName) {

        // Selects the name and result id of each cursor whose lease has expired, read from the
        // cursor metadata table under the correlation name c.
        List sel = new ArrayList();
        List from = new ArrayList();
        sel.add(new SQLGeneratorColumn("cursor_name", "c"));
        sel.add(new SQLGeneratorColumn("resultId", "c"));
        from.add(new SQLGeneratorFromEntry("AmbPt_cursor_metadata", "c"));
        // The lease comparison is strict, so a lease expiring exactly at now is not returned.
        SQLGeneratorExpr w = SQLGeneratorUtils.genQual("c", "lease_expiration",
                                                       new Long(now), "<", null, true, useDelimitedIDs);
        SQLGeneratorExpr dest = null;
        // A null destination or the exact, case-sensitive string "ANY" means every destination;
        // any other value adds a logkey equality filter joined with AND.
        if (!"ANY".equals(destinationName) && destinationName != null) {
            dest = SQLGeneratorUtils.genQual("c", "logkey", destinationName, "=", null, true, useDelimitedIDs);
            w = new SQLGeneratorOP(w, "AND", dest);
        }

        return new SQLGeneratorSelectStmt(sel, from, w, null, null, null);
    }

    public int getDbmsType() {
        return mDbmsType;
    }

    public DBMSTypeConverter getTypeConverter() {
        return mTypeConverter;
    }


    /**
     * Returns sql statement to get all records from AmbPt_PROP_DEFS table for given destination,
     * or for all destination if 'ANY' specified.
     */
    String generateGetPropertyNumbers(String destName)
    {
        // Selects the property definition columns from the property definitions table, using the
        // correlation name p.
        ArrayList s = new ArrayList();
        ArrayList f = new ArrayList();

        s.add(new SQLGeneratorColumn("guid", "p"));
        s.add(new SQLGeneratorColumn("destination_name", "p"));
        s.add(new SQLGeneratorColumn("recordtype", "p"));
        s.add(new SQLGeneratorColumn("endpoint", "p"));
        s.add(new SQLGeneratorColumn("operation", "p"));
        s.add(new SQLGeneratorColumn("phase", "p"));
        s.add(new SQLGeneratorColumn("name", "p"));
        s.add(new SQLGeneratorColumn("prop_type", "p"));
        s.add(new SQLGeneratorColumn("prop_number", "p"));
        s.add(new SQLGeneratorColumn("type_number", "p"));

        f.add(new SQLGeneratorFromEntry("AmbPt_prop_defs", "p"));

        SQLGeneratorExpr w = null;
        // Unlike getExpiredCursorsSelect, "ANY" is matched case-insensitively here, and destName
        // must be non-null because equalsIgnoreCase is called on it. With "ANY" the WHERE clause
        // is null, so every row is returned.
        if(!destName.equalsIgnoreCase("ANY"))
            w = SQLGeneratorUtils.genQual("p", "destination_name", destName, "=", null, true, useDelimitedIDs);
        // The statement is rendered to a string here rather than returned as an object.
        return new SQLGeneratorSelectStmt(s, f, w, null, null, null).toSQL(mDbmsType, false);
    }

    private static synchronized Long getUniqueTime()
    {
        // make sure each recordingtime value handed out is unique,
        // using System.currentTimeMillis() as a start value.
        final long currentTime = System.currentTimeMillis();

        if (currentTime > _maxRecordingTime)
        {
            _maxRecordingTime = currentTime;
        }
        else
        {
            _maxRecordingTime += 1;
        }

        return new Long(_maxRecordingTime);
    }


    // Dump the first aggregate result and return the sum of its values, or -1 if there is none
    public static double dumpAggregateState(String name, List aggResults, StringBuffer dump)
    {
        // Elements that are not a GroupBy.GroupByResult are cast to AggregateResult, so any other
        // element type throws ClassCastException.
        double sum = 0.0;
        for(Iterator i = aggResults.iterator(); i.hasNext(); )
        {
            GroupBy.GroupByResult gbr = null;
            AggregateResult ar = null;
            Object value = i.next();

            if (value instanceof GroupBy.GroupByResult)
                gbr = (GroupBy.GroupByResult)value;
            else
                ar = (AggregateResult)value;

            if(gbr != null)
            {
                gbr.getResults();
                // Each dump label has the form name + " window " + windowEnd + ",
                // lastComputedEntryId= " + id; for example name "cnt", window end 5000 and id 7
                // give "cnt window 5000, lastComputedEntryId= 7".
                sum +=  dumpAggregateWindow( name+" window "+gbr.getWindowEnd()+", lastComputedEntryId= "+gbr.getLastComputedEntryId(),
                                             gbr.getResults(), dump);
            }
            else
            {
                sum +=  dumpAggregateWindow( name+" window "+ar.getWindowEnd()+", lastComputedEntryId= "+ar.getLastComputedEntryId(),
                                             ar, dump);
            }
            // Returning inside the loop means only the first element is dumped, and its window sum
            // is the result.
            return sum;
        }
        return -1.0;
    }


    public static double dumpAggregateWindow(String name, Object value, StringBuffer dump)
    {
        double sum = 0.0;

        // A HashMap value holds grouped results keyed by GroupRecord; each group's value is looked
        // up by its record.
        if(value instanceof HashMap )       // grouped results
        {
            final HashMap values = (HashMap)value;

            Iterator i = values.keySet().iterator();
            while(i.hasNext())
            {
                StringBuffer key = new StringBuffer();
                GroupRecord gbr = (GroupRecord)i.next();
                Object ar = values.get(gbr);

                // Group keys are concatenated in order with no separator; for example keys "a" and
                // "b" produce "ab", so the entry reads nameab=value.
                for (int groupvals = 1; groupvals <= gbr.getGroupKeys().size(); groupvals++)
                {
                    key.append((String)gbr.getGroupKeys().get(groupvals - 1));
                }

                double dval = getAggregateValue(ar);
                sum += dval;
                // Entries are appended one after another with no separator between groups.
                dump.append(name).append(key);
                dump.append('=');
                dump.append(dval);
            }
        }
        else if(value instanceof Double || value instanceof AggregateResult)        // value
        {
            double dval = getAggregateValue(value);
            dump.append(name).append('=').append(dval);
            sum += dval;
        }
        else
            throw new RuntimeException( "invalid argument to generateSummaryRecordInserts" );

        return sum;
    }


    /**
     * The record format is:
     * dest_id, dest_name, report_type, report_name, agent_id, interval, key1, ...  key8, value, message_count
     * value is a double, message_count is an integer
     */
    public void generateSummaryRecordInserts
        (long dest_id, String dest_name, String recordtype, String name, Object value, String agent_id, long windowSize,
         SQLExecutor executor) {

        // The insert statement object is looked up by the fixed key "summaryinsertkey", and its
        // columns are defined only on a cache miss.
        SQLGeneratorInsertValuesStmt iv = (SQLGeneratorInsertValuesStmt)mSQLExecutor.getStatementCache().allocate("summaryinsertkey");
        try {
            if (iv == null) {
                iv = new SQLGeneratorInsertValuesStmt();
                // The table name is built by concatenating the prefix and "summaries".
                iv.setTable("AmbPt_" + "summaries");
                iv.addColumn("dest_id", "long");
                iv.addColumn("destination_name", "text");
                iv.addColumn("recordtype", "text");
                iv.addColumn("time", "long");
                iv.addColumn("recordingtime", "long");
                iv.addColumn("bundle_end", "text");
                iv.addColumn("agent_id", "text");
                iv.addColumn("name", "text");
                iv.addColumn("timewindow", "long");

                // Eight group columns, groupby1 to groupby8, are defined; group key i is written
                // to groupby<i>.
                for (int i = 1; i <= 8; i++)
                    iv.addColumn("groupby" + i, "text");
                iv.addColumn("value", "double precision");
                iv.addColumn("cnt", "long");

                // The summary insert always uses a batch size of 100, regardless of any caller
                // setting.
                iv.setBatchSize(100);
                iv.setCacheKey("summaryinsertkey");
            }

            // A grouped result writes one row per group record, and a plain AggregateResult writes
            // a single row. Any other value is rejected.
            if (value instanceof GroupBy.GroupByResult) {
                GroupBy.GroupByResult gbr = (GroupBy.GroupByResult)value;
                HashMap values = gbr.getResults();

                // for each group
                for(Iterator i = values.keySet().iterator(); i.hasNext(); ) {
                    GroupRecord gr = (GroupRecord)i.next();
                    Object ar = values.get(gr);


                    // Group keys are written in order to groupby1, groupby2 and so on, up to the
                    // number of keys in this record.
                    for (int groupvals = 1; groupvals <= gr.getGroupKeys().size(); groupvals++)
                        iv.setValue("groupby" + groupvals, gr.getGroupKeys().get(groupvals - 1));

                    // The aggregate value columns are filled by addValueToInsert from the group's
                    // entry in the results map.
                    addValueToInsert(iv, ar);

                    iv.setValue("dest_id", new Long(dest_id));
                    iv.setValue("destination_name", dest_name);
                    iv.setValue("recordtype", recordtype);
                    // time is the window end of the whole GroupByResult, so every group row of one
                    // call gets the same time.
                    iv.setValue("time", new Long(gbr.getWindowEnd()));
                    // recordingtime is always written as Long.MAX_VALUE for new summary rows.
                    iv.setValue("recordingtime", new Long(Long.MAX_VALUE));
                    iv.setValue("agent_id", agent_id);
                    iv.setValue("name", name);
                    iv.setValue("timewindow", new Long(windowSize));

                    // Each row is prepared, its values are bound to the prepared query, and then
                    // it is handed to executeBatchIfNeeded with false, one row at a time.
                    iv.prepareQuery(getDbmsType(), executor);
                    iv.setValues(iv.getPreparedQuery());

                    iv.executeBatchIfNeeded(false);
                }
            } else if (value instanceof AggregateResult) {
                // Non-grouping result
                AggregateResult ar = (AggregateResult)value;
                // addValueToInsert receives the whole result here, while in the grouped branch it
                // receives each group's entry.
                addValueToInsert(iv, value);
                iv.setValue("dest_id", new Long(dest_id));
                iv.setValue("destination_name", dest_name);
                iv.setValue("recordtype", recordtype);
                iv.setValue("time", new Long(ar.getWindowEnd()));
                iv.setValue("recordingtime", new Long(Long.MAX_VALUE));
                iv.setValue("agent_id", agent_id);
                iv.setValue("name", name);
                iv.setValue("timewindow", new Long(windowSize));
                iv.prepareQuery(getDbmsType(), executor);
                iv.setValues(iv.getPreparedQuery());

                iv.executeBatchIfNeeded(false);
            } else
                throw new RuntimeException( "invalid argument to generateSummaryRecordInserts" );
        } finally {
            // The finally block runs on both success and exception, so a non-null statement object
            // is always released to the executor's statement cache.
            if(iv!=null) {
                executor.getStatementCache().release(iv);
            }
        }
    }

    /*
     * Generates SQL for the message log store: select and update statements for summary records,
     * lookups of non-searchable properties, fingerprint lookups across table-set fragments, free-text
     * message searches and the DDL for the lease table. Summary statements share one path:
     * parseCriterionForWhereClause flattens an AND-only criterion tree into qualifier expressions,
     * generateWhereClauseForSummary adds destination, record type, name, agent and recording-time
     * filters, and the list is then joined with AND. mCurrentTable supplies the fragment whose table
     * names the non-searchable query reads, and mSQLExecutor supplies the statement cache and runs
     * DDL.
     */


    /**
     * Reads a summary value as a double, from either a plain Double or an AggregateResult; any
     * other type raises a RuntimeException naming its class.
     */
    private static double getAggregateValue(Object o) {

        if (o instanceof Double) {
            Double ar = (Double)o;
            return ar.doubleValue();
        }
        else if (o instanceof AggregateResult) {
            AggregateResult ar = (AggregateResult)o;
            return ar.getDouble();
        }
        else {
            throw new RuntimeException("invalid type " + o.getClass());
        }
    }

    /**
     * Adds the summary value to an insert; a Double fills only the value column, while an
     * AggregateResult also fills cnt with its count. Any other type adds nothing.
     */
    private void addValueToInsert(SQLGeneratorInsertValuesStmt iv, Object o) {
        if (o instanceof Double) {
            Double ar = (Double)o;
            iv.addValue("value", ar, "double precision");
        }
        else if (o instanceof AggregateResult) {
            AggregateResult ar = (AggregateResult)o;
            iv.addValue("value", ar.getValue(), "double precision");
            iv.addValue("cnt",  new Long(ar.getCount()), "long");
        }
    }

    /**
     * Builds the select over the summaries table under correlation name s, returning time,
     * recording time, destination, record type, name, the eight groupby columns, value, cnt and
     * time window. Rows are ordered by time and then by name.
     */
    public String generateSummaryRecordQuery(Criterion c, PropertyName querydestandrt, List dest_id_list, String agentId, boolean excludeNotSetTimes) {
        ArrayList f = new ArrayList();
        ArrayList s = new ArrayList();
        ArrayList w = new ArrayList();
        ArrayList o = new ArrayList();
        Map rt = new HashMap();

        // forUpdate is false here, so a recording-time criterion stays as written instead of being
        // turned into a match on unset records.
        generateWhereClauseForSummary(c, querydestandrt, dest_id_list, agentId,
                w, rt, "s", false, excludeNotSetTimes);

        SQLGeneratorColumn arrivalTime = new SQLGeneratorColumn("time", "s");
        SQLGeneratorColumn recordingTime = new SQLGeneratorColumn("recordingtime", "s");
        SQLGeneratorColumn name = new SQLGeneratorColumn("name", "s");
        SQLGeneratorColumn dest = new SQLGeneratorColumn("destination_name", "s");

        s.add(arrivalTime);
        s.add(recordingTime);
        s.add(dest);
        s.add(new SQLGeneratorColumn("recordtype", "s"));
        s.add(name);
        // The loop bound of 8 matches the groupby columns that parseCriterionForWhereClause can
        // target: index 0 through 7 gives groupby1 through groupby8.
        for (int i=1; i<=8; i++) {
            s.add(new SQLGeneratorColumn("groupby" + i, "s"));
        }
        s.add(new SQLGeneratorColumn("value", "s"));
        s.add(new SQLGeneratorColumn("cnt", "s"));
        s.add(new SQLGeneratorColumn("timewindow", "s"));
        f.add(new SQLGeneratorFromEntry("AmbPt_summaries", "s"));
        o.add(arrivalTime);
        o.add(name);

        SQLGeneratorExpr e = SQLGeneratorUtils.exprListToOpExpr(w, "AND", true);

        return new SQLGeneratorSelectStmt(s, f, e,  null, null, o).toSQL(mDbmsType, false);
    }

    /**
     * Walks an AND tree depth-first, left side before right, and appends one qualifier per leaf to
     * w, so the qualifiers keep the criterion's left-to-right order. OR nodes are rejected. Each
     * leaf must carry a property and a value, or a RuntimeException is thrown. keys receives the
     * recording time when the criterion has one.
     */
    private void parseCriterionForWhereClause(ObjectQuery c, ArrayList w, Map keys, String corrName, boolean forUpdate) {
        if ((Object)c instanceof ORCriterion){
            throw new RuntimeException("OR's are not allowed in summary queries");
        }
        else if (c instanceof ANDCriterion) {
            ANDCriterion a = (ANDCriterion)c;
            parseCriterionForWhereClause(a.getLeft(), w, keys, corrName, forUpdate);
            parseCriterionForWhereClause(a.getRight(), w, keys, corrName, forUpdate);
        }
        else {
            DataProperty dp = getDataProperty((Criterion)c);
            DataValue dv = getDataValue((Criterion)c);
            String op = Criterion.SQLOpToString(((Criterion)c).getOperation());
            if ((dp == null) || (dv == null)) {
                throw new RuntimeException("SQL Generation error: non-AND/OR criterion does not follow prop=value:" + ((Object)c).toString());
            }
            PropertyName pn = PropertyDefImpl.parsePropertyName(dp.getPropertyName(), false);
            String colname;

            // Only the groupby attribute may be indexed, and the index is zero-based while the
            // column names are one-based; for example, index 2 maps to column groupby3.
            if (pn.getArrayIndex() >= 0) {
                if (pn.getAttribute().equals("groupby")) {
                    colname = "groupby" + (pn.getArrayIndex() + 1);
                }
                else {
                    throw new RuntimeException("only groupbyattr can be []");
                }
            }
            else {
                colname = pn.getAttribute();
            }
            if ("time".equals(colname)) {
                // Time values arrive as date strings and are converted to epoch milliseconds
                // before comparison.
                long time = mTypeConverter.convertToDate(dv.getValueAsString()).getTime();
                w.add(SQLGeneratorUtils.genQual(corrName, colname, Long.valueOf(time), op, null, true, useDelimitedIDs));
            }
            else if ("recordingtime".equals(colname)) {
                Object val = dv.getDataValue();
                // Recording time may come as a String, parsed with Long.valueOf, or as a Long. A
                // null value reaches the check below and raises an error.
                Long time = (val instanceof String) ? Long.valueOf((String)val) : (Long)val;
                if (time == null) {
                    throw new RuntimeException("No long value found for recording time");
                }
                // The caller's recording time is recorded before any rewrite, so
                // generateSummaryRecordUpdate can derive the new value from it.
                keys.put("recordingtime", time);
                if (forUpdate) {
                    // on update, match only records whose recording time is still unset
                    time = Long.valueOf(Long.MAX_VALUE);
                    // The operator is forced to equality, since the comparison now targets the
                    // Long.MAX_VALUE marker rather than the caller's time.
                    op = "=";
                }
                w.add(SQLGeneratorUtils.genQual(corrName, colname, time, op, null, true, useDelimitedIDs));
            }
            else {
                w.add(SQLGeneratorUtils.genQual(corrName, colname, dv, op, null, true, useDelimitedIDs));
            }

        }
    }

    /**
     * corrName qualifies every column and may be null, as in the update path. A value of "ANY" for
     * the destination and "*" for record type, name or agent id means no filter for that field. A
     * null agent id also adds no filter.
     */
    private void generateWhereClauseForSummary(Criterion c, PropertyName querydestandrt, List dest_id_list, String agentId,
            ArrayList w, Map keys, String corrName, boolean forUpdate, boolean excludeNotSet) {

        parseCriterionForWhereClause(c, w, keys, corrName, forUpdate);

        if (!"ANY".equals(querydestandrt.getDestination())) {
            // A single destination id gives an equality test, and any other count gives an IN list
            // over dest_id.
            if (dest_id_list.size() == 1) {
                w.add(SQLGeneratorUtils.genQual(corrName, "dest_id", dest_id_list.get(0), "=", null, true, useDelimitedIDs));
            }
            else {
                w.add(new SQLGeneratorInValuesPred(new SQLGeneratorColumn("dest_id", corrName), dest_id_list, false));
            }
        }

        if (!"*".equals(querydestandrt.getRecordType())) {
            w.add(SQLGeneratorUtils.genQual(corrName, "recordtype", querydestandrt.getRecordType(), "=", null, true, useDelimitedIDs));
        }

        if (!"*".equals(querydestandrt.getName())) {
            w.add(SQLGeneratorUtils.genQual(corrName, "name", querydestandrt.getName(), "=", null, true, useDelimitedIDs));
        }

        if (agentId != null) {
            if (!"*".equals(agentId))
                w.add(SQLGeneratorUtils.genQual(corrName, "agent_id", agentId, "=", null, true, useDelimitedIDs));
        }

        // Long.MAX_VALUE marks records whose recording time is unset, so excludeNotSet keeps only
        // records that already have one.
        if (excludeNotSet) {
            w.add(SQLGeneratorUtils.genQual(corrName, "recordingtime", Long.valueOf(Long.MAX_VALUE), "<", null, true, useDelimitedIDs));
        }
    }

    /**
     * Returns null when the criterion has no recording time, because that time is the token the
     * update is built from. Otherwise it sets recordingtime on summary rows whose recording time
     * is still unset. The vals map first collects the criterion's time and then holds the new
     * value for the update.
     */
    public String generateSummaryRecordUpdate(Criterion c, PropertyName querydestandrt, List dest_id_list, String agentId, int rowLimit) {
        ArrayList cols = new ArrayList();
        HashMap vals = new HashMap();
        ArrayList w = new ArrayList();
        generateWhereClauseForSummary(c, querydestandrt, dest_id_list, agentId, w, vals, null, true, false);

        Long timeToken = (Long)vals.get("recordingtime");

        if (null == timeToken) {
            // no recording time criterion, nothing to update
            return null;
        }
        // The new time is always later than the token and never behind the clock. With token 1000
        // and a clock of 5000 it gives 5000; with token 9000 it gives 9001. A token of
        // Long.MAX_VALUE overflows to Long.MIN_VALUE when 1 is added, so the clock value wins.
        long nextTime = Math.max(timeToken.longValue() + 1l, System.currentTimeMillis());
        timeToken = Long.valueOf(nextTime);
        SQLGeneratorColumn recordingTime = new SQLGeneratorColumn("recordingtime", null);
        cols.add(recordingTime);
        vals.put("recordingtime", timeToken);

        SQLGeneratorExpr e = SQLGeneratorUtils.exprListToOpExpr(w, "AND", true);
        String updStmt = new SQLGeneratorUpdateStmt("AmbPt_summaries", cols, vals, e).toSQL(mDbmsType, false);

        // The row limit is appended as text after the generated statement, and only when mDbmsType
        // is 900 and rowLimit is positive; otherwise the update has no row limit.
        if (mDbmsType == 900 && rowLimit > 0) {
            updStmt = updStmt + " AND ROWNUM <= " + rowLimit;
        }

        return updStmt;
    }

    /**
     * Statements taken from the cache by key should be handed back through releaseToCache; a null
     * passed there is ignored.
     */
    public CachableStatement getFromCache(String key) {
        return (CachableStatement)mSQLExecutor.getStatementCache().allocate(key);
    }

    public void releaseToCache(CachableStatement c) {
        if (c == null)
            return;
        mSQLExecutor.getStatementCache().release(c);
    }

    public boolean canCreateDBUsingThisInstance() {
         return true;
    }

    /**
     * Parses the XML text and turns every property element, at any depth, into a string-typed
     * property instance built from its name and value attributes. The property definition carries
     * the given destination, record type, endpoint, operation and phase. Malformed XML surfaces as
     * SAXException or IOException.
     */
    public TypedList convertNonSearchablePropertyDocumentToPropList(String doc, String destination, String recordType,
                            String endpoint, String operation, String phase) throws IOException, SAXException {
        TypedList ret = new TypedList(IPropertyInstance.class);

        DocumentInstance di = DocumentInstanceFactory.create(doc, false);
        NodeList nl = di.getDOM().getElementsByTagName("property");

        for (int i=0; i<nl.getLength(); i++) {
            Element n = (Element)nl.item(i);
            String name = n.getAttribute("name");
            String value = n.getAttribute("value");
            ret.add(new PropertyInstanceImpl(new PropertyDefImpl(destination, recordType,
                    name, "string", endpoint, operation, phase), new NonIndexedDataValue(value, true), false));
        }

        return ret;
    }

    /**
     * Selects log_address and the nonsargprops document for the given log addresses and time
     * values. It also requires time between minTimestamp and maxTimestamp inclusive, bound through
     * the named parameters minTimestamp and maxTimestamp. The range test is placed ahead of the IN
     * predicates.
     */
    public SQLGeneratorSelectStmt generateNonSearchablePropertyQuery(List logaddrlist, long minTimestamp, long maxTimestamp, List timeValues) {
        SQLGeneratorColumn logaddrcol = new SQLGeneratorColumn("log_address", null);
        SQLGeneratorColumn doc = new SQLGeneratorColumn("nonsargprops", null);

        List select = new ArrayList();
        List from = new ArrayList();

        select.add(logaddrcol);
        select.add(doc);
        List where_clauses = new ArrayList();

        // With no current table the query falls back to the unfragmented messages table name;
        // otherwise the name is derived from the fragment's table set, fragment number and
        // table-set id.
        TableSetFragment t = getQueryFragment();
        SQLGeneratorFromEntry fe = new SQLGeneratorFromEntry(t == null ? "AmbPt_messages" :
                TableSetMetadata.getQueryTableName("AmbPt_messages", t.getReferencesTableset(), t.getFragmentNumber(), t.getTableSetId()), null);

        from.add(fe);

        SQLGeneratorInValuesPred logaddrpred = new SQLGeneratorInValuesPred(new SQLGeneratorColumn("log_address", null), logaddrlist, true);
        SQLGeneratorInValuesPred timePred = new SQLGeneratorInValuesPred(new SQLGeneratorColumn("time", null), timeValues, false);
        where_clauses.add(logaddrpred);
        where_clauses.add(timePred);

        SQLGeneratorExpr where = SQLGeneratorUtils.exprListToOpExpr(where_clauses, "AND", true);

        SQLGeneratorExpr timequal = SQLGeneratorUtils.genQual(null, "time", Long.valueOf(minTimestamp), ">=", "minTimestamp", useDelimitedIDs);

        timequal = new SQLGeneratorOP(timequal, "AND",
                SQLGeneratorUtils.genQual(null, "time", Long.valueOf(maxTimestamp), "<=", "maxTimestamp", useDelimitedIDs));

        where = new SQLGeneratorOP(timequal, "AND", where);
        return new SQLGeneratorSelectStmt(select, from, where, null, null, null);
    }

    /**
     * Sets the table whose query fragment getQueryFragment returns and
     * generateNonSearchablePropertyQuery reads.
     */
    public void setCurrentTable(TableSetFragment c) {
        mCurrentTable = c;
    }

    /**
     * Delegates to the longer overload, passing null for the extra argument between
     * maxRowsRequested and resultId.
     */
    public long generateCursoredSelect(Criterion c, List orderby, List sql, int queryType, long lifetime,
            boolean needsTranslation, int maxRowsRequested, long resultId, String freeTextQuery, boolean isCaseSensitive, boolean requestOnlyQuery) {
        return generateCursoredSelect(c, orderby, sql, queryType, lifetime, needsTranslation, maxRowsRequested, null,
                resultId, freeTextQuery, isCaseSensitive, requestOnlyQuery);
    }

    /**
     * Builds one select per fragment and chains the rest onto the first with UNION ALL, so the
     * result reads from every table set. An empty list returns null. setQueryFragment is called
     * for each fragment, leaving the last one set afterwards.
     */
    public SQLGeneratorSelectStmt generateFingerPrintQuery(List tablesets, String fpOrInteractionId, boolean isInbound,
            long start, long end, boolean isArrivalTime) {
        SQLGeneratorSelectStmt s = null;
        Iterator i = tablesets.iterator();
        while (i.hasNext()) {
            TableSetFragment tstd = (TableSetFragment)i.next();
            setQueryFragment(tstd);
            String tableName = TableSetMetadata.getQueryTableName("AmbPt_fingerprint",
                    tstd.getReferencesTableset(), tstd.getFragmentNumber(), tstd.getTableSetId());
            SQLGeneratorSelectStmt oneSelect = generateOneFingerprintQuery(tableName, fpOrInteractionId, isInbound, start, end, isArrivalTime,
                    tstd.getVersionNumber());

            if (s == null) {
                s = oneSelect;
            }
            else {
                s.addUnionAllQuery(oneSelect);
            }
        }

        return s;
    }

    private SQLGeneratorSelectStmt generateOneFingerprintQuery(String tableName, String fpOrInteractionId, boolean inBound,
            long start, long end, boolean isArrivalTime, long fragmentVersion) {
        // Fragments whose version passes hasColumns with 30L get the select list that includes
        // service ids; older fragments get the plain list.
        List select = TableSetFragment.hasColumns(fragmentVersion, 30L) ?
                            sFingerprintSelectListWithServiceIds : sFingerprintSelectList;
        List from = getFromEntry(tableName);
        SQLGeneratorExpr e = null;
        List where = new ArrayList();

        where.add(SQLGeneratorUtils.genQual(null, inBound ? "interactionId" : "out_fp", "", "=", "fp_value_param", false, useDelimitedIDs));
        // The window is inclusive at both ends and applies to request_time for arrival-time
        // searches, or to entry_time otherwise.
        if (isArrivalTime) {
            where.add(SQLGeneratorUtils.genQual(null, "request_time", Long.valueOf(start), ">=", "fp_start_time_param", false, useDelimitedIDs));
            where.add(SQLGeneratorUtils.genQual(null, "request_time", Long.valueOf(end), "<=", "fp_end_time_param", false, useDelimitedIDs));
        }
        else {
            where.add(SQLGeneratorUtils.genQual(null, "entry_time", Long.valueOf(start), ">=", "fp_start_time_param", false, useDelimitedIDs));
            where.add(SQLGeneratorUtils.genQual(null, "entry_time", Long.valueOf(end), "<=", "fp_end_time_param", false, useDelimitedIDs));
        }
        e = SQLGeneratorUtils.exprListToOpExpr(where, "AND", true);
        return new SQLGeneratorSelectStmt(select, from, e, null, null, null);
    }

    private List getFromEntry(String tableName) {
        List ret = new ArrayList();
        ret.add(new SQLGeneratorFromEntry(tableName, null));
        return ret;
    }

    /**
     * The match is a case-sensitive prefix test on lower-case text, so "CREATE INDEX" or text with
     * leading spaces returns false.
     */
    public static boolean isIndexCommand(String sql) {
        return sql.startsWith("create index") ||
                sql.startsWith("create unique index") ||
                sql.startsWith("drop index");
    }

    /**
     * Uses the text-index form of matching exactly when mDbmsType is 900.
     */
    public SQLGeneratorSelectStmt generateFreeTextQuery(long tableset, long fragment, String query, boolean caseSensitive,
        long minTimestamp, long maxTimestamp, List reqLogaddrList, List respLogaddrList, String syncUUID) {
        return generateFreeTextQuery(tableset, fragment, query, caseSensitive, minTimestamp, maxTimestamp, reqLogaddrList,
                respLogaddrList, mDbmsType == 900, syncUUID);
    }

    /**
     * Selects log_address, preceded by syncId as a constant column when it is given, from the
     * chosen messages fragment under alias m. Log-address filters from the request and response
     * lists are joined with OR. The text match and any time bounds are then added with AND.
     */
    public SQLGeneratorSelectStmt generateFreeTextQuery(long tableset, long fragment, String query, boolean caseSensitive,
            long minTimestamp, long maxTimestamp, List reqLogaddrList, List respLogaddrList, boolean textidx, String syncId) {
        List select = new ArrayList();
        List from = new ArrayList();
        SQLGeneratorExpr where = null;
        SQLGeneratorColumn logaddrColumn = new SQLGeneratorColumn("log_address", "m");
        SQLGeneratorColumn messageColumn = new SQLGeneratorColumn("message", "m");

        from.add(new SQLGeneratorFromEntry(TableSetMetadata.getQueryTableName("AmbPt_messages", tableset, fragment, -1L), "m"));

        if (syncId != null) {
            select.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(syncId)));
        }
        select.add(logaddrColumn);
        if (reqLogaddrList != null && reqLogaddrList.size() > 0) {
            where = new SQLGeneratorInValuesPred(logaddrColumn, reqLogaddrList, true);
        }
        if (respLogaddrList != null && respLogaddrList.size() > 0) {
            SQLGeneratorExpr w2 = new SQLGeneratorInValuesPred(logaddrColumn, respLogaddrList, true);
            if (where == null) {
                where = w2;
            }
            else {
                where = new SQLGeneratorOP(where, "OR", w2);
                where.setFlat(false);
            }
        }

        SQLGeneratorExpr freeTextExpr = null;
        // quotes are doubled so the text cannot end the SQL string literal
        String escapedQuery = query == null ? null : query.replace("'", "''");

        // The text-index form uses contains on the message column, the case-sensitive form uses
        // like with % on both sides, and the default form compares upper-cased message and pattern
        // with like.
        if (textidx) {
            freeTextExpr = new LiteralExpr("contains(m.message, '" + escapedQuery + "') > 1");
        }
        else if (caseSensitive) {
            freeTextExpr = SQLGeneratorUtils.genQual("m", "message", "%" + query + "%", " like ", null, useDelimitedIDs);
        }
        else {
            freeTextExpr = new SQLGeneratorOP( new SQLGeneratorFunctionExpr("upper", messageColumn), " like ",
                                                new SQLGeneratorFunctionExpr("upper", new LiteralExpr("'%" + escapedQuery + "%'")));
        }
        // With no log-address lists the text match alone forms the where clause.
        if (where == null) {
            where = freeTextExpr;
        }
        else {
            where = new SQLGeneratorOP(where, "AND", freeTextExpr);
        }
        // A negative minTimestamp or maxTimestamp leaves that side of the time range open; for
        // example, passing -1 as minTimestamp adds no lower bound.
        if (minTimestamp >= 0) {
            where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual("m", "time", Long.valueOf(minTimestamp), ">=", null, useDelimitedIDs));
        }
        if (maxTimestamp >= 0) {
            where = new SQLGeneratorOP(where, "AND", SQLGeneratorUtils.genQual("m", "time", Long.valueOf(maxTimestamp), "<=", null, useDelimitedIDs));
        }
        return new SQLGeneratorSelectStmt(select, from, where, null, null, null);
    }

    /**
     * Looks for the access-control table among the tables the schema status still lists for
     * creation, then builds and runs its DDL. An error reporting that the object already exists is
     * treated as success, and other data-store errors propagate. Only the first matching table is
     * handled.
     */
    public void createLeaseTable() {
        ArrayList l = mSchemaStatus.getTablesToCreate();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            SchemaManager.Table t = (SchemaManager.Table)i.next();
            if (t.getName().equals("AmbPt_DBAccessControl")) {
                List sql = SchemaManager.buildDDL(t, 1, mConfig, mDef, false);
                try {
                    mSQLExecutor.executeDDL(sql, false);
                }
                catch (DataStoreException dse) {
                    if (dse.isObjectExists()) // table already exists
                        return;
                    else
                        throw dse;
                }
                break;
            }
        }
    }

    /**
     * Returns null when no current table is set, which callers take as meaning the unfragmented
     * messages table.
     */
    public TableSetFragment getQueryFragment() {
        if (mCurrentTable == null)
            return null;
        return mCurrentTable.getQueryFragment();
    }
}
