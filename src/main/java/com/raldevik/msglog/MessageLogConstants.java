/*
 * Defines the shared vocabulary of the message log: property keys for log headers and entry
 * property maps, the values some of those keys take, paired integer and string codes for entry
 * types, extension-property keys with defaults for configuration, and defaults such as the log
 * name and location. Every field in an interface is implicitly public, static and final. Classes
 * implementing the interface can use the names unqualified, while other code, such as
 * MessageLogWriterConfig, qualifies them. Most fields are compile-time constants that the compiler
 * copies into the classes using them, so changing a value means recompiling those classes too.
 */
package com.raldevik.msglog;

public interface MessageLogConstants
{
    // null here means use the configured default implementation class.
    // A non-null value here will mask any configuration setting.
    public final static String DEFAULT_LOG_IMPL_CLASS = null;
    
    public final static String DEFAULT_LOG_NAME = "DefaultLog";

    /**
     * A relative path ending in the same text as DEFAULT_LOG_NAME; used as a file path, it would
     * resolve against the process working directory.
     */
    public final static String DEFAULT_LOG_LOC = "./raldevik/MessageLogs/DefaultLog";

    /**
     * Each of the four MessageLogWriterConfig constructors starts its sync interval at this
     * negative value, which stays in place until setSyncEverySoManyEntries replaces it.
     */
    public final static int DEFAULT_SYNC_AFTER_ENTRIES = -1;

    public final static String DEFAULT_LOG_BOOKMARK = "bookmark";
    
    // Milliseconds
    public final static int DEFAULT_LOG_READER_WAIT_PERIOD = 1000;
    
    public final static String PROTOCOL_APOBSERVED                 = "RaldeVikObservedMessage";
    public final static String PROTOCOL_HTTP                       = "HTTP";
    public final static String PROTOCOL_JMS                        = "JMS";
    /**
     * Defined as PROTOCOL_HTTP itself rather than as a second literal, so it follows any change to
     * that value.
     */
    public final static String DEFAULT_PROTOCOL                    = PROTOCOL_HTTP;
    
    public final static String DEFAULT_MEDIA_TYPE                  = "text/xml";
    /**
     * A two-character string made of two double-quote characters, not an empty string.
     */
    public final static String DEFAULT_SOAP_ACTION                 = "\"\"";
    

    // These properties are put into the log file header.
    public final static String LOG_HDR_PROP_LOG_NAME           = "apMsgLog:logName";
    /**
     * These header keys share the apMsgLog: prefix, unlike the ap: keys declared for entries
     * further down.
     */
    public final static String LOG_HDR_PROP_WRITER_IMPL_CLASS  = "apMsgLog:logWriterImplClass";
    public final static String LOG_HDR_PROP_WRITER_VERSION     = "apMsgLog:logWriterVersion";
    /**
     * Its text matches the syncEverySoManyEntries field held by MessageLogWriterConfig.
     */
    public final static String LOG_HDR_PROP_SYNC_FREQ          = "apMsgLog:syncEverySoManyEntries";


    // Constants for writing to the log.
    public final static String MSG_PROP_CLIENT_ADDRESS         = "ap:clientAddress";
    /**
     * Entry property keys from here on mostly start with ap:, a prefix that differs from every
     * header prefix declared below, such as jmsHeader: and httpHeader:.
     */
    public final static String MSG_PROP_DEBUG_SEQ_ID           = "ap:debugSeqID";
    public final static String MSG_PROP_MEDIA_TYPE             = "ap:mediaType";
    public final static String MSG_PROP_MESSAGE_TIME           = "ap:messageTime";
    public final static String MSG_PROP_METHOD                 = "ap:method";
    public final static String MSG_PROP_PROTOCOL               = "ap:protocol";
    public final static String MSG_PROP_TARGET_PROTOCOL        = "ap:targetProtocol";
    public final static String MSG_PROP_QUERY_STRING           = "ap:queryString";
    public final static String MSG_PROP_REQUEST_ID             = "ap:requestID";
    public final static String MSG_PROP_REQUEST_URL            = "ap:requestURL";
    public final static String MSG_PROP_TARGET_SERVICE_NAME    = "ap:targetServiceName";
    public final static String MSG_PROP_TARGET_URL             = "ap:targetURL";   
    public final static String MSG_PROP_SENTTO_URL             = "ap:sentToURL";
    public final static String MSG_PROP_SOAP_ACTION            = "ap:soapAction";
    public final static String MSG_PROP_RESPONSE_STATUS        = "ap:responseStatus";
    
    // User identity information.
    public final static String MSG_PROP_USER_NAME              = "ap:userName";
    public final static String MSG_PROP_USER_ROLES             = "ap:userRoles";
    
    // Value used to identify messages with 'soapify' = false
    public final static String MSG_PROP_SOAPIFY                = "ap:soapify";

    public final static String MSG_PROP_APP_PROTOCOL           = "ap:applicationProtocol";

    // Values used in the context of error messages
    public final static String MSG_PROP_SENDER_URL             = "ap_senderUrl";
    public final static String MSG_PROP_WAS_CSC                 = "ap_wasCSC"; // if sender is CSC
    
    /**
     * A prefix rather than a whole key; it ends in an underscore, not a colon.
     */
    public final static String RESPONSE_PROPERTY_NAME_PREFIX   = "apResponse_";

    // Parsed message values:
    //    ap:interactionId - used to connect Request and Response
    //    ap:clientIntId - to correlate client and server detected messages
	public final static String MSG_PROP_RELEASE_NUMBER         = "ap:releaseNumber";
	/**
	 * An operation can be described either by the single qualified-name key or by the separate
	 * name and namespace keys that follow; a service has only name and namespace keys.
	 */
	public final static String MSG_PROP_OPERATION_QNAME        = "ap:operationQName";
    public final static String MSG_PROP_OPERATION_NAME         = "ap:operationName";
    public final static String MSG_PROP_OPERATION_NAMESPACE    = "ap:operationNamespace";
	public final static String MSG_PROP_SERVICE_NAME           = "ap:serviceName";
	public final static String MSG_PROP_SERVICE_NAMESPACE      = "ap:serviceNamespace";
    public final static String MSG_PROP_INTERACTION_ID         = "ap:interactionId";

    public final static String MSG_PROP_CLIENT_INTERACTION_ID  = "ap:clientIntId";
    
    // Detection mode property and its values.
    public final static String MSG_PROP_DETECTION_MODE         =   "ap:detectionMode";
    /**
     * Names starting MP_ hold values for the MSG_PROP_ key declared just before them, here the
     * detection mode, rather than being keys themselves.
     */
    public final static String MP_DETECTION_MODE_VALUE_CLIENT        =  "client";
    public final static String MP_DETECTION_MODE_VALUE_SERVER        =  "server";
    public final static String MP_DETECTION_MODE_VALUE_CLIENTSERVER        =  "clientServer";
    public final static String MP_DETECTION_MODE_VALUE_CLIENTSERVER_CLIENT = "clientServerClient";
    /**
     * The text of this value is serverClientService, which does not follow the constant's name, so
     * code matching logged values must use the constant, not text rebuilt from the name.
     */
    public final static String MP_DETECTION_MODE_VALUE_SERVER_CLIENTSERVER = "serverClientService";
    public final static String MP_DETECTION_MODE_VALUE_CLIENTSERVER_TWICE = "clientServerTwice";
    public final static String MP_DETECTION_MODE_VALUE_SERVER_RESEND = "serverResend";
    
    
    public final static String MSG_PROP_ASSOC_REQUEST_TIMESTAMP    = "ap:assocRequestTimeStamp";
    public final static String MSG_PROP_ELAPSED_TIME               = "ap:elapsedTime";
    public final static String MSG_PROP_MESSAGE_ID                 = "ap:messageId";
	
    public final static String MSG_PROP_IS_FAULT                   = "ap:isFault";
    
    public final static String MSG_PROP_INVOCATION_ID              = "ap:invocationId";
    public final static String MSG_PROP_OUTGOING_CNT               = "ap:outgoingCnt";
    public final static String MSG_PROP_IN_FINGERPRINT             = "ap:inFingerprint";
    public final static String MSG_PROP_OUT_FINGERPRINT            = "ap:outFingerprint";
    public final static String MSG_PROP_MSG_FINGERPRINT            = "ap:msgFingerprint";
    /**
     * A value, not a key, unlike the fingerprint keys above it.
     */
    public final static String NO_CS_FINGERPRINT                   = "NoClientServerFingerPrint";
   
    // Plugin detection mode values
    public final static String MP_DETECTION_MODE_VALUE_PLUGIN_CLIENT =  "plugin-client";
    /**
     * Further values for MSG_PROP_DETECTION_MODE; these use hyphenated lower-case text, while the
     * earlier detection values use camel case.
     */
    public final static String MP_DETECTION_MODE_VALUE_PLUGIN_SERVER =  "plugin-server";

    // Values used if names cannot be found.
    public final static String MSG_PROP_VALUE_SERVICE_NAME_UNKNOWN               = "MTO-UNKNOWN-SERVICE-NAME";  
    /**
     * A startsWith check on MTO-UNKNOWN- matches each of these placeholders except the namespace
     * one, which has no text.
     */
    public final static String MSG_PROP_VALUE_OPERATION_NAME_UNKNOWN             = "MTO-UNKNOWN-OPERATION-NAME";
    public final static String MSG_PROP_VALUE_IFACE_NAME_UNKNOWN                 = "MTO-UNKNOWN-INTERFACE-NAME";
    public final static String MSG_PROP_VALUE_EP_NAME_UNKNOWN                    = "MTO-UNKNOWN-ENDPOINT-NAME";
    public final static String MSG_PROP_VALUE_NAMESPACE_UNKNOWN                  = "";  // There is no overall default namespace.
    public final static String MSG_PROP_VALUE_CLIENTADDRESS_UNKNOWN              = "MTO-UNKNOWN-CLIENT-ADDRESS";
    
    /**
     * Caller-side counterparts of the protocol, application protocol, URL, service and operation
     * keys, for the party that made the call.
     */
    public final static String MSG_PROP_CALLER_PROTOCOL        = "ap:callerProtocol";
    public final static String MSG_PROP_CALLER_APP_PROTOCOL    = "ap:callerApplicationProtocol";
    public final static String MSG_PROP_CALLER_URL             = "ap:callerURL";
    public final static String MSG_PROP_CALLER_SERVICE_NAMESPACE = "ap:callerServiceNamespace";
    public final static String MSG_PROP_CALLER_SERVICE_NAME    = "ap:callerServiceName";
    public final static String MSG_PROP_CALLER_OPERATION_NAME  = "ap:callerOperationName";
    public final static String MSG_PROP_DESC_TYPE              = "ap:descriptionType";
    /**
     * The one value declared here for MSG_PROP_DESC_TYPE.
     */
    public final static String MP_DESC_TYPE_VALUE_WSDL11         = "wsdl1.1";
    public final static String MSG_PROP_WSDL_URL               = "ap:wsdlUrl";
    

    public final static String MSG_PROP_NANO_IDENT           = "ap:nanoIdentification";
    public final static String MSG_PROP_WSDL_CONTAINED       = "ap:wsdlContained";
    public final static String MSG_PROP_WSDL_FRAGMENT        = "ap:wsdlFragment";
    public final static String MSG_PROP_WSDL_FRAGMENT_NAME   = "ap:wsdlFragmentName";
    public final static String MSG_PROP_WSDL_FRAGMENT_FINGERPRINT = "ap:wsdlFragmentFingerprint";
    public final static String MSG_PROP_WSDL_KEY             = "ap:wsdlKey";
    public final static String MSG_PROP_WSDL_VERSION         = "ap:wsdlVersion";

    public final static String MSG_PROP_PROBE_TYPE             = "ap:probeType";
    /**
     * The key text here is ap:serviceGenreReally, while ap:serviceGenre belongs to
     * MSG_PROP_ENDPOINT_GENRE, so the two must not be swapped when reading logged properties.
     */
    public final static String MSG_PROP_SERVICE_GENRE          = "ap:serviceGenreReally";
    public final static String MSG_PROP_SERVICE_VERSION        = "ap:serviceVersion";
    public final static String MSG_PROP_ENDPOINT_GENRE         = "ap:serviceGenre";
    public final static String MSG_PROP_MANAGEMENT_REQUESTED   = "ap:managementRequested";
	public final static String MSG_PROP_CLIENT_NAME            = "ap:clientName";
    public final static String MSG_PROP_MTO_PENDING            =  "ap:mtoProcessingNeeded";
    public final static String MSG_PROP_LOGGING_LEVEL          = "ap:loggingLevel";
    public final static String MSG_PROP_LOGGING_TYPE           =  "ap:loggingType";
    /**
     * Values for MSG_PROP_LOGGING_TYPE, declared just above.
     */
    public final static String MP_LOGGING_TYPE_VALUE_ALERT       = "alert";
    public final static String MP_LOGGING_TYPE_VALUE_TRACE       = "trace";
    public final static String MSG_PROP_SOFTWARE_TYPE          = "ap:softwareType";
    public final static String MSG_PROP_CONTAINER_BASE_ADDR    =  "ap:containerBaseAddress";
    public final static String MSG_PROP_CONTAINER_INFO_STRING  =  "ap:containerInfoString";
    public final static String MSG_PROP_CONTAINER_GATEWAY_LOC  = "ap:containerGatewayLocation";
    public final static String MSG_PROP_CONTAINER_HOSTNAME      = "ap:containerHostName";
    public final static String MSG_PROP_CONTAINER_IPADDR         = "ap:containerIpAddr";
    public final static String MSG_PROP_CONTAINER_OSNAME        = "ap:containerOsName";
    public final static String MSG_PROP_CONTAINER_OSVERSION     = "ap:containerOsVersion";
    public final static String MSG_PROP_CONTAINER_CONFIG_URL     = "ap:containerConfigUrl";
    public final static String MSG_PROP_CONTAINER_VENDOR      = "ap:containerVendor";
    public final static String MSG_PROP_CONTAINER_CASEINSENSE    = "ap:containerCaseInsense";
    public final static String MSG_PROP_CONTAINER_IMPTECH  = "ap:containerImplTech";
    public final static String MSG_PROP_CONTAINER_DELEGATE  = "ap:containerDelegate";
    public final static String MSG_PROP_ADMINISTRATOR_UI     = "ap:administratorUI";
    public final static String MSG_PROP_CONTAINER_IS_LOGICAL = "ap:containerIsLogical";
    public final static String MSG_PROP_CONFIGURATION_LABEL  = "ap:configurationLabel";
    public final static String MSG_PROP_CONFIGURATION_NAME  = "ap:configurationName";
    public final static String MSG_PROP_OBSERVER_NAME       = "ap:observerName";
    public final static String MSG_PROP_OBSERVER_ARCHIVE    = "ap:observerArchive";
    public final static String MSG_PROP_OBSERVER_DESCKEY    = "ap:observerDescKey";
    public final static String MSG_PROP_OBSERVER_DESCTEXT   = "ap:observerDescText";
    public final static String MSG_PROP_OBSERVER_VERSION    = "ap:observerVersion";
    public final static String MSG_PROP_OBSERVER_CONFIGURL  = "ap:observerConfigURL";
    public final static String MSG_PROP_OBSERVER_BUILDINFO  = "ap:observerBuildInfo";
    public final static String MSG_PROP_OBSERVER_DISCO      = "ap:observerDiscoveryEnabled";
    public final static String MSG_PROP_OBSERVER_MGMT       = "ap:observerManagementRequested";
    public final static String MSG_PROP_SEGMENT             = "ap:segment";
    
    // Lost message queue properties
    public final static String MSG_PROP_LOST_QUEUE_SIZE        = "ap:lostQueueSize";
    public final static String MSG_PROP_LOST_COUNT             = "ap:lostCount";
    public final static String MSG_PROP_LOST_TOTAL             = "ap:lostTotal";
    public final static String MSG_PROP_LOST_REPORT_FREQUENCY  = "ap:lostReportFrequency";

    public final static String MSG_PROP_QUEUE_SIZE             =  "ap:queueSize";

    public final static String MSG_PROP_PROCESSING_STATUS = "ap:monitorProcessingStatus";

    /**
     * A value, by the MP_ naming pattern, not a key; MSG_PROP_PROCESSING_STATUS above is the key.
     */
    public final static String MP_PROCESSING_STATUS_SIZE_EXCEEDED           =  "messageSizeExceeded";

    /**
     * Collects the processing-status values, currently just the size-exceeded one; a new status
     * constant is missing from this list until it is added here too. The trailing comma is legal
     * in an array initializer.
     */
    public final static String[] MP_PROCESSING_STATUS_LIST = new String[]
        {
            MP_PROCESSING_STATUS_SIZE_EXCEEDED,
        };
    
    
    ///////////////////////////////////////////////////////////////////////////   
    
    // Property name prefixes and their lengths.
    public static final String JMS_HEADER_PROP_PREFIX             = "jmsHeader:";
    /**
     * Derived from the prefix rather than written as a number, so it stays right if the prefix
     * text changes; here it is 10. Because length() is a method call, this is not a compile-time
     * constant: the value is computed when the interface is initialized and is read at run time
     * instead of being copied into callers.
     */
    public static final int JMS_HEADER_PROP_PREFIX_LENGTH         = JMS_HEADER_PROP_PREFIX.length();

    public static final String HTTP_HEADER_PROP_PREFIX            = "httpHeader:";
    /**
     * 11 for httpHeader:, so dropping the first 11 characters of a name such as httpHeader:Host
     * leaves Host.
     */
    public static final int HTTP_HEADER_PROP_PREFIX_LENGTH        = HTTP_HEADER_PROP_PREFIX.length();

    public static final String APOBSERVED_HEADER_PROP_PREFIX      = "raldevikObservedMessageHeader:";
    /**
     * Same pattern; the observed-message header prefix is 30 characters long.
     */
    public static final int APOBSERVED_HEADER_PROP_PREFIX_LENGTH  = APOBSERVED_HEADER_PROP_PREFIX.length();

    public static final String HEADER_PROP_PREFIX                = "header:";
    /**
     * 7, for the plain header: prefix that names no protocol.
     */
    public static final int HEADER_PROP_PREFIX_LENGTH            = HEADER_PROP_PREFIX.length();

    public static final String ORACLE_HEADER_PROP_PREFIX         = "oracleHeader:";
    public static final String AAPROPERTY_PREFIX                 = "oracleAap:";
    /**
     * 10; each length field here refers only to a prefix declared before it.
     */
    public static final int AAPROPERTY_PREFIX_LENGTH             = AAPROPERTY_PREFIX.length();
    public static final int ORACLE_HEADER_PROP_PREFIX_LENGTH     = ORACLE_HEADER_PROP_PREFIX.length();
    public static final String MSG_PROP_ORACLE_ECID                  = "Oracle_ECID"; // final name with no prefix on it
    public static final String MSG_PROP_ORACLE_RID                   = "Oracle_RID";  // same

    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Entry types known to the MessageLog utility.
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public final static int ENTRY_TYPE_UNKNOWN_INT        = -1;
    public final static String ENTRY_TYPE_UNKNOWN_STR     = "UNKNOWN";
    /**
     * Codes -1 to 4 cover unknown and the message kinds. Each int code has a matching _STR name,
     * and nothing here ties the two together, so a change to one needs the same change to the
     * other.
     */
    public final static int ENTRY_TYPE_ONEWAY_INT         =  0;
    public final static String ENTRY_TYPE_ONEWAY_STR      = "ONEWAY";
	public final static int ENTRY_TYPE_REQUEST_INT        =  1;
	public final static String ENTRY_TYPE_REQUEST_STR     = "REQUEST";
	public final static int ENTRY_TYPE_RESPONSE_INT       =  2;
	public final static String ENTRY_TYPE_RESPONSE_STR    = "RESPONSE";
	public final static int ENTRY_TYPE_FAULT_INT          =  3;
	public final static String ENTRY_TYPE_FAULT_STR       = "FAULT";
    public final static int ENTRY_TYPE_EXCHANGE_INT       =  4;
	public final static String ENTRY_TYPE_EXCHANGE_STR    = "EXCHANGE";

    /**
     * Codes from 1000 up are for entries other than messages: startup, shutdown, reader and
     * logging errors, discovery, measurement and lost messages.
     */
    public final static int ENTRY_TYPE_STARTUP_INT             = 1000;
    public final static String ENTRY_TYPE_STARTUP_STR          = "STARTUP";
    public final static int ENTRY_TYPE_SHUTDOWN_INT            = 1001;
    public final static String ENTRY_TYPE_SHUTDOWN_STR         = "SHUTDOWN";

    public final static int ENTRY_TYPE_READER_ERROR_INT             = 1002;
    public final static String ENTRY_TYPE_READER_ERROR_STR          = "READER_ERROR";

    public final static int ENTRY_TYPE_ENDPOINT_DISCOVERY_INT             = 1003;
    public final static String ENTRY_TYPE_ENDPOINT_DISCOVERY_STR          = "ENDPOINT_DISCOVERY";

    
    // Binding protocol exceptions are written to log with this type.
    public final static int ENTRY_TYPE_LOGGING_ERROR_INT                    = 1005;
    public final static String ENTRY_TYPE_LOGGING_ERROR_STR                 = "LOGGING_ERROR";

    /**
     * A property key with the ap: prefix, not an entry-type code, despite sitting among them.
     */
    public final static String ENTRY_WAS_UNPACKED            = "ap:unpacked_exchange";

    public final static int ENTRY_TYPE_CONTAINER_DISCOVERY_INT                    = 1006;
    public final static String ENTRY_TYPE_CONTAINER_DISCOVERY_STR                 = "CONTAINER_DISCOVERY";

    public final static int ENTRY_TYPE_OBSERVER_DISCOVERY_INT                    = 1007;
    public final static String ENTRY_TYPE_OBSERVER_DISCOVERY_STR                 = "OBSERVER_DISCOVERY";

    public final static int ENTRY_TYPE_INBOUND_MEASUREMENT_INT                    = 1008;
    public final static String ENTRY_TYPE_INBOUND_MEASUREMENT_STR                 = "INBOUND_MEASUREMENT";
    
    public final static int ENTRY_TYPE_OUTBOUND_MEASUREMENT_INT                    = 1009;
    public final static String ENTRY_TYPE_OUTBOUND_MEASUREMENT_STR                 = "OUTBOUND_MEASUREMENT";

    public final static String ENTRY_TYPE_MEASUREMENT_INTERVAL_STR  = "MEASUREMENT_INTERVAL";
    public final static int ENTRY_TYPE_MEASUREMENT_INTERVAL_INT     = 1010;

    public final static int ENTRY_TYPE_LOST_MESSAGES_INT                    = 1011;
    public final static String ENTRY_TYPE_LOST_MESSAGES_STR                 = "LOST_MESSAGES";
    
    public final static int ENTRY_TYPE_OBSERVER_LOST_MESSAGES_INT                    = 1012;
    public final static String ENTRY_TYPE_OBSERVER_LOST_MESSAGES_STR                 = "OBSERVER_LOST_MESSAGES";
    
    // Reader implementation class names.
    public static final String SOCKET_READER_CLASS = "com.raldevik.msglog.socketimpl.SocketLogReader";
    /**
     * The socket reader name just above contains SocketLogReader after its first character, so if
     * MessageLogReaderFactory.create fails to build it on .NET, it retries with the .NET type.
     * This queue reader name lacks that text and gets no retry.
     */
    public static final String QUEUE_READER_CLASS  = "com.raldevik.msglog.agentqueueimpl.AgentQueueReader";

    // Extension properties of the MessageLogWriterConfig object.
	
    // 0 means no limit.
    public final static String MAX_MESSAGE_SIZE = "MaxMessageSize";
	/**
	 * So by default no size limit applies.
	 */
	public final static int DEFAULT_MAX_MESSAGE_SIZE = 0;
	public final static String MAX_QUEUE_SIZE = "maxQueueSize";
	/**
	 * The extension keys differ in case style, MaxMessageSize starting upper-case and maxQueueSize
	 * lower-case, and string lookups in a Map are case-sensitive, so each must be written exactly.
	 */
	public final static int DEFAULT_QUEUE_SIZE = 4096;
    /**
     * No default is declared for this key.
     */
    public final static String QUEUE_NOLOSS = "noLoss";
    
    /**
     * The key text is idleSocketTimout; configuration has to use that exact spelling to be
     * matched.
     */
    public final static String IDLE_SOCKET_TIMEOUT = "idleSocketTimout";
    /**
     * 300000 milliseconds.
     */
    public final static int DEFAULT_IDLE_SOCKET_TIMEOUT = 1000 * 60 * 5; // five minutes
    public final static String BIND_ADDRESS = "bindAddress"; 
    /**
     * A keyword value, not a host address.
     */
    public final static String DEFAULT_BIND_ADDRESS = "ALL";

    public final static String CLIENT_AUTHENTICATION= "clientAuthentication";
    /**
     * The three values for the clientAuthentication key, each starting with a capital letter.
     */
    public final static String CLIENT_AUTHENTICATION_NONE = "None";
    public final static String CLIENT_AUTHENTICATION_CONNECTION = "Connection";
    public final static String CLIENT_AUTHENTICATION_MESSAGE = "Message";
    
    // Applies to the fingerprint field only.
    public static final int MAX_FINGERPRINT_LENGTH = 255;
    
///////////////////////////////////////////////////////////////////////////
//
// For arrival/post and flow use
//
///////////////////////////////////////////////////////////////////////////
    
    public static final String    MSG_PROP_REQUEST_TIME             = "requestArrivalTime";

    /**
     * These keys carry no ap: prefix, unlike the entry property keys above.
     */
    public static final String    MSG_PROP_RECORD_TYPE              = "recordType";
    /**
     * The standard name of the JMS correlation-ID header, with no jmsHeader: prefix.
     */
    public static final String    JMS_HEADER_CORRELATION_ID     = "JMSCorrelationID";
    
    public final static String MSG_PROP_AGGREGATE_COUNT            = "ap:aggregateCount";
    public final static String MSG_PROP_AGGREGATE_FAULT_COUNT            = "ap:aggregateFaultCount";
}
