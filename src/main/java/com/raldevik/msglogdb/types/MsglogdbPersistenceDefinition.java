/*
 * Builds the persistence schema for the message log store by registering each stored record type
 * with the inherited SOADefinition machinery. loadDefinition is the entry point: it calls the
 * private loadObjectTypes and then records a DBMS version pair. For each type, loadObjectTypes
 * gets a Category from addObjectType and tags it with an implementation class name, a qualified
 * name, an SQL table name and a namespace prefix. It then adds fields with c.add and tags each
 * returned Field with its column name and, where set, SQL type, key, index, nullability and
 * default. The locals c and f carry the current type and field from call to call, so every tag
 * applies to whatever was added most recently.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.definition.Category;
import com.raldevik.datastore.definition.Field;
import com.raldevik.datastore.definition.impl.SOADefinition;

/**
 * Extends SOADefinition and supplies its content through loadDefinition. This class holds no
 * instance fields of its own; whatever it registers is kept by the inherited addObjectType and
 * addDbmsVersion.
 */
public class MsglogdbPersistenceDefinition extends SOADefinition
{

	/**
	 * These are fully qualified implementation class names, one per registered type. Most blocks
	 * in loadObjectTypes pass the same constant both to addObjectType and to the className tag, so
	 * the two stay identical. A few blocks spell the text out as a literal instead, so renaming an
	 * implementation class means changing the constant and any literal copy of it together.
	 */
	private static final String ACCESSCONTROL =
		"com.raldevik.msglogdb.types.impl.AccessControl";

	private static final String CLEANRESULT =
		"com.raldevik.msglogdb.types.impl.CleanResult";

	private static final String COMPLETIONS =
		"com.raldevik.msglogdb.types.impl.Completions";

	private static final String CURSORMETADATA =
		"com.raldevik.msglogdb.types.impl.CursorMetadata";

	/**
	 * In the DeadDest block only the className tag reads this constant; addObjectType there is
	 * given the same text as a literal, and the two must stay equal.
	 */
	private static final String DEADDEST =
		"com.raldevik.msglogdb.types.impl.DeadDest";

	private static final String ENDMMC =
		"com.raldevik.msglogdb.types.impl.EndMMC";

	private static final String ENDMESSAGE =
		"com.raldevik.msglogdb.types.impl.EndMessage";

	/**
	 * In the Exchange block only the className tag reads this constant; addObjectType receives an
	 * identical literal, so a rename has to touch both.
	 */
	private static final String EXCHANGE =
		"com.raldevik.msglogdb.types.impl.Exchange";

	/**
	 * In the Fingerprint block only the className tag reads this constant; addObjectType receives
	 * an identical literal, so a rename has to touch both.
	 */
	private static final String FINGERPRINT =
		"com.raldevik.msglogdb.types.impl.Fingerprint";

	private static final String FRAGMENTTEMPLATE =
		"com.raldevik.msglogdb.types.impl.FragmentTemplate";

	private static final String FREETEXTQRYRESULT =
		"com.raldevik.msglogdb.types.impl.FreeTextQryResult";

	private static final String INDEXERBUNDLEINFO =
		"com.raldevik.msglogdb.types.impl.IndexerBundleInfo";

	private static final String INDEXERWINDOW =
		"com.raldevik.msglogdb.types.impl.IndexerWindow";

	private static final String LOGMETADATA =
		"com.raldevik.msglogdb.types.impl.LogMetadata";

	private static final String MMCMATCHES =
		"com.raldevik.msglogdb.types.impl.MMCMatches";

	private static final String MMCTRIGGERS =
		"com.raldevik.msglogdb.types.impl.MMCTriggers";

	private static final String MESSAGE =
		"com.raldevik.msglogdb.types.impl.Message";

	private static final String NUMERICPROPERTY =
		"com.raldevik.msglogdb.types.impl.NumericProperty";

	private static final String PROPDEF =
		"com.raldevik.msglogdb.types.impl.PropDef";

	private static final String PROPGUID =
		"com.raldevik.msglogdb.types.impl.PropGuid";

	private static final String QUERYRESULT =
		"com.raldevik.msglogdb.types.impl.QueryResult";

	private static final String STARTMMC =
		"com.raldevik.msglogdb.types.impl.StartMMC";

	private static final String STARTMESSAGE =
		"com.raldevik.msglogdb.types.impl.StartMessage";

	private static final String STARTS =
		"com.raldevik.msglogdb.types.impl.Starts";

	private static final String STRINGPROPERTY =
		"com.raldevik.msglogdb.types.impl.StringProperty";

	private static final String SUMMARY =
		"com.raldevik.msglogdb.types.impl.Summary";

	private static final String TABLESET =
		"com.raldevik.msglogdb.types.impl.TableSet";

	private static final String TABLESETFRAGMENTS =
		"com.raldevik.msglogdb.types.impl.TableSetFragments";

	private static final String TABLESETUSAGE =
		"com.raldevik.msglogdb.types.impl.TableSetUsage";

	private static final String TRIGGERS =
		"com.raldevik.msglogdb.types.impl.Triggers";

	private static final String TXNAGGREGATIONCONTROL =
		"com.raldevik.msglogdb.types.impl.TxnAggregationControl";

	/**
	 * Registers every persisted type in one fixed run of calls. The arguments to add are the field
	 * name, a type word (long, string, int, double or boolean), the accessor interface, a position
	 * and a 0 or 1 flag. In each block the position is the field's rank among that block's names
	 * sorted by character code, counting from 0, whatever the order of the add calls. To keep that
	 * pattern, a new field takes its sorted slot and the fields after it move up by one.
	 */
	private void loadObjectTypes()
	{
		// Holds the type currently being defined. Each addObjectType reassigns it, so every c.tag
		// and c.add that follows acts on the latest type until the next block starts.
		Category c;

		// Holds the Field most recently returned by c.add. Each f.tag line applies to it, so a tag
		// line moved below a different add call would attach to that other field instead.
		Field f;

		// com.raldevik.msglogdb.types.MSGLOGDB::AccessControl
		c = addObjectType("com.raldevik.msglogdb.types.impl.AccessControl");
		// Both this tag and the addObjectType call above spell the class name as a literal, so the
		// two must be kept equal by hand. This type has no dbPK field; its one key column is name.
		c.tag("className","com.raldevik.msglogdb.types.impl.AccessControl");
		// The qname joins the shared schema namespace and the simple type name with a colon. Every
		// block follows this shape and pairs it with the msglogdb prefix set a few lines later.
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:AccessControl");
		c.tag("sqlName","AmbPt_DBAccessControl");
		c.tag("nsPrefix","msglogdb");

		// Positions here run from 0 to 5 in sorted-name order. dbTypeId sorts first and takes 0,
		// so lastProcessedTime starts at 1 even though it is added before dbTypeId.
		f = c.add("lastProcessedTime","long", IAccessControl.class, 1, 0);
		f.tag("sqlName","lastProcessedTime");
		f.tag("nullable","false");

		f = c.add("leaseExpiry","long", IAccessControl.class, 2, 0);
		f.tag("sqlName","leaseExpiry");
		f.tag("nullable","false");

		f = c.add("name","string", IAccessControl.class, 3, 0);
		// name carries the only key tag in this type, 1.oid, together with the index name
		// access_idx. Unlike the two owner columns, it has no nullable tag.
		f.tag("key","1.oid");
		f.tag("sqlName","name");
		f.tag("sqlType","varchar(255)");
		f.tag("indexName","access_idx");

		f = c.add("ownerId","string", IAccessControl.class, 4, 0);
		f.tag("sqlName","ownerId");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("ownerUrl","string", IAccessControl.class, 5, 0);
		f.tag("sqlName","ownerUrl");
		f.tag("sqlType","varchar(255)");
		f.tag("nullable","false");

		// dbTypeId closes every block in this method in the same form: an int column of that name,
		// a default of 0 and flag 1 as the last add argument. Its position is wherever the name
		// sorts, here 0.
		f = c.add("dbTypeId", "int", IAccessControl.class, 0, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::CleanResult
		c = addObjectType(CLEANRESULT);
		// This type has a two-column key. resultId is tagged 1.oid and log_address 2.oid; both are
		// in the clustered cln_result_idx index and neither may be null. The key numbering puts
		// resultId first even though log_address is added first.
		c.tag("className",CLEANRESULT);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:CleanResult");
		c.tag("sqlName","AmbPt_ClnResult");
		c.tag("nsPrefix","msglogdb");

		f = c.add("log_address","string", ICleanResult.class, 1, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","log_address");
		f.tag("sqlType","varchar(60)");
		f.tag("indexName","cln_result_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("resultId","long", ICleanResult.class, 2, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","resultId");
		f.tag("indexName","cln_result_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("dbTypeId", "int", ICleanResult.class, 0, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::Completions
		c = addObjectType(COMPLETIONS);
		// This type is keyed by a dbPK string rather than by a data column. dbPK takes position 1
		// because it sorts between consumer and dbTypeId, which pushes endpoint to 3.
		c.tag("className",COMPLETIONS);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:Completions");
		c.tag("sqlName","AmbPt_Completions");
		c.tag("nsPrefix","msglogdb");

		// consumer is a varchar(1000) with sizeChanged set, like keyValue below, and it is one of
		// only two nullable columns here, the other being ip.
		f = c.add("consumer","string", ICompletions.class, 0, 0);
		f.tag("sqlName","consumer");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1000)");
		f.tag("nullable","true");

		f = c.add("endpoint","string", ICompletions.class, 3, 0);
		f.tag("sqlName","endpoint");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("etime","long", ICompletions.class, 4, 0);
		f.tag("sqlName","etime");
		f.tag("nullable","false");

		f = c.add("etimeWindow","long", ICompletions.class, 5, 0);
		f.tag("sqlName","etimeWindow");
		f.tag("nullable","false");

		f = c.add("fault","long", ICompletions.class, 6, 0);
		f.tag("sqlName","fault");
		f.tag("nullable","false");

		f = c.add("ip","string", ICompletions.class, 7, 0);
		f.tag("sqlName","ip");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","true");

		f = c.add("keyValue","string", ICompletions.class, 8, 0);
		f.tag("sqlName","keyValue");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1000)");
		// keyValue and reported each get their own single-column index, completionsMsgKey and
		// completionsReport, marked with index true rather than with a key tag.
		f.tag("index", "true");
		f.tag("indexName","completionsMsgKey");
		f.tag("nullable","false");

		f = c.add("reported","long", ICompletions.class, 9, 0);
		f.tag("sqlName","reported");
		f.tag("index", "true");
		f.tag("indexName","completionsReport");
		f.tag("nullable","false");

		f = c.add("stime","long", ICompletions.class, 10, 0);
		f.tag("sqlName","stime");
		f.tag("nullable","false");

		f = c.add("stimeWindow","long", ICompletions.class, 11, 0);
		f.tag("sqlName","stimeWindow");
		f.tag("nullable","false");

		f = c.add("transactionid","string", ICompletions.class, 12, 0);
		f.tag("sqlName","transactionid");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","false");

		// dbPK and dbTypeId are added last but take positions 1 and 2, because "db" sorts after
		// consumer and before endpoint.
		f = c.add("dbPK", "string", ICompletions.class, 1, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", ICompletions.class, 2, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::CursorMetadata
		c = addObjectType(CURSORMETADATA);
		// resultId is the 1.oid key and has its own result_idx index. cursor_name and query_type
		// share cm_name_idx, and lease_expiration has cm_expire_idx. No column in this type
		// carries a nullable tag.
		c.tag("className",CURSORMETADATA);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:CursorMetadata");
		c.tag("sqlName","AmbPt_cursor_metadata");
		c.tag("nsPrefix","msglogdb");

		f = c.add("cursor_name","string", ICursorMetadata.class, 0, 0);
		f.tag("sqlName","cursor_name");
		// The suffixes in true.1 and true.2 number the two columns that share cm_name_idx:
		// cursor_name carries 1, and query_type, further down, carries 2.
		f.tag("index","true.1");
		f.tag("indexName","cm_name_idx");

		f = c.add("lease_expiration","long", ICursorMetadata.class, 2, 0);
		f.tag("sqlName","lease_expiration");
		f.tag("index","true");
		f.tag("indexName","cm_expire_idx");

		f = c.add("logkey","string", ICursorMetadata.class, 3, 0);
		f.tag("sqlName","logkey");

		f = c.add("numrows","long", ICursorMetadata.class, 4, 0);
		f.tag("sqlName","numrows");

		f = c.add("query_type","long", ICursorMetadata.class, 5, 0);
		f.tag("sqlName","query_type");
		f.tag("index","true.2");
		f.tag("indexName","cm_name_idx");

		f = c.add("resultId","long", ICursorMetadata.class, 6, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","resultId");
		f.tag("index","true");
		f.tag("indexName","result_idx");

		// dbTypeId sorts between cursor_name and lease_expiration, so it takes position 1 and the
		// later fields count on from 2.
		f = c.add("dbTypeId", "int", ICursorMetadata.class, 1, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::DeadDest
		c = addObjectType("com.raldevik.msglogdb.types.impl.DeadDest");
		// addObjectType above receives a literal while this tag reads DEADDEST, and both must hold
		// the same text. The three key columns agent_id, destination_name and time are numbered 1
		// to 3 and all share the index name deaddest_idx.
		c.tag("className",DEADDEST);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:DeadDest");
		c.tag("sqlName","AmbPt_dead_dest");
		c.tag("nsPrefix","msglogdb");

		f = c.add("agent_id","string", IDeadDest.class, 0, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","agent_id");
		f.tag("sqlType","varchar(125)");
		f.tag("indexName","deaddest_idx");

		f = c.add("destination_name","string", IDeadDest.class, 2, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","destination_name");
		f.tag("sqlType","varchar(256)");
		f.tag("indexName","deaddest_idx");

		// lastmsgid is a varchar(48) with sizeChanged set. IndexerBundleInfo uses the same pair
		// for its lastmsgid, committed_b and dbpolicymsgid columns.
		f = c.add("lastmsgid","string", IDeadDest.class, 3, 0);
		f.tag("sqlName","lastmsgid");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(48)");

		// removedInVersion is the only column in this type with a nullable tag, and that tag is
		// set to true.
		f = c.add("removedInVersion","long", IDeadDest.class, 4, 0);
		f.tag("sqlName","removedInVersion");
		f.tag("nullable","true");

		// time is the third key column, 3.oid. It sits in deaddest_idx after agent_id and
		// destination_name even though its position, 5, comes last.
		f = c.add("time","long", IDeadDest.class, 5, 0);
		f.tag("key","3.oid");
		f.tag("sqlName","time");
		f.tag("indexName","deaddest_idx");

		f = c.add("dbTypeId", "int", IDeadDest.class, 1, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::EndMMC
		c = addObjectType(ENDMMC);
		// This type is stored in table AmbPt_mmc_target under a dbPK key. keyValue has its own
		// index, targetmmckey, and the computeTime and time longs are both tagged not nullable.
		c.tag("className", ENDMMC);
		c.tag("qname", "http://schemas.raldevik.com/msglogdb/types:EndMMC");
		c.tag("sqlName", "AmbPt_mmc_target");
		c.tag("nsPrefix", "msglogdb");

		f = c.add("computeTime", "long", IEndMMC.class, 0, 0);
		f.tag("sqlName", "computeTime");
		f.tag("nullable", "false");

		f = c.add("keyValue", "string", IEndMMC.class, 3, 0);
		f.tag("sqlName", "keyValue");
		f.tag("sizeChanged", "true");
		f.tag("sqlType", "varchar(1000)");
		f.tag("index", "true");
		f.tag("indexName", "targetmmckey");
		f.tag("nullable", "false");

		f = c.add("time", "long", IEndMMC.class, 4, 0);
		f.tag("sqlName", "time");
		f.tag("nullable", "false");

		f = c.add("dbPK", "string", IEndMMC.class, 1, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IEndMMC.class, 2, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::EndMessage
		c = addObjectType(ENDMESSAGE);
		// This type mirrors StartMessage field for field, with the same positions, types and SQL
		// sizes. They differ in their index names, in interactionId being nullable here, and in
		// mark and reported having no index here.
		c.tag("className",ENDMESSAGE);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:EndMessage");
		c.tag("sqlName","AmbPt_EndMessage");
		c.tag("nsPrefix","msglogdb");

		f = c.add("consumer","string", IEndMessage.class, 0, 0);
		f.tag("sqlName","consumer");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1000)");
		f.tag("nullable","true");

		f = c.add("endpoint","string", IEndMessage.class, 3, 0);
		f.tag("sqlName","endpoint");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("fault","long", IEndMessage.class, 4, 0);
		f.tag("sqlName","fault");
		f.tag("nullable","false");

		f = c.add("interactionId","string", IEndMessage.class, 5, 0);
		f.tag("sqlName","interactionId");
		f.tag("sqlType","varchar(255)");
		f.tag("nullable","true");

		f = c.add("ip","string", IEndMessage.class, 6, 0);
		f.tag("sqlName","ip");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","true");

		f = c.add("keyValue","string", IEndMessage.class, 7, 0);
		f.tag("sqlName","keyValue");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1000)");
		f.tag("index", "true");
		f.tag("indexName","endMsgKey");
		f.tag("nullable","false");

		// mark and reported are required longs with no index in this type, while StartMessage
		// indexes both of them.
		f = c.add("mark","long", IEndMessage.class, 8, 0);
		f.tag("sqlName","mark");
		f.tag("nullable","false");

		f = c.add("reported","long", IEndMessage.class, 9, 0);
		f.tag("sqlName","reported");
		f.tag("nullable","false");

		f = c.add("time","long", IEndMessage.class, 10, 0);
		f.tag("sqlName","time");
		f.tag("nullable","false");

		f = c.add("timeWindow","long", IEndMessage.class, 11, 0);
		f.tag("sqlName","timeWindow");
		f.tag("nullable","false");

		f = c.add("transactionid","string", IEndMessage.class, 12, 0);
		f.tag("sqlName","transactionid");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","false");

		// txttl is indexed on its own as emttlIndex; StartMessage indexes its txttl under
		// smttlIndex.
		f = c.add("txttl","long", IEndMessage.class, 13, 0);
		f.tag("sqlName","txttl");
		f.tag("index", "true");
		f.tag("indexName","emttlIndex");
		f.tag("nullable","false");

		f = c.add("dbPK", "string", IEndMessage.class, 1, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IEndMessage.class, 2, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::Exchange
		c = addObjectType("com.raldevik.msglogdb.types.impl.Exchange");
		// The literal in addObjectType above and the EXCHANGE constant here must match. The key
		// pairs request_arrtime (1.oid) and request_logaddr (2.oid) under ex_reqlogaddr. The type
		// also sets fragName to AmbPt_ex.
		c.tag("className", EXCHANGE);
		c.tag("qname", "http://schemas.raldevik.com/msglogdb/types:Exchange");
		c.tag("sqlName", "AmbPt_exchange");
		c.tag("fragName", "AmbPt_ex");
		c.tag("nsPrefix", "msglogdb");

		// aggCount is one of the fields added with flag 1. The others are aggFaultCount, ecid, the
		// four fault columns, responseTime and dbTypeId, while dest_id and the request and
		// response columns carry 0.
		f = c.add("aggCount","long", IExchange.class, 0, 1);
		f.tag("sqlName","aggCount");
		f.tag("nullable","true");

		f = c.add("aggFaultCount","long", IExchange.class, 1, 1);
		f.tag("sqlName","aggFaultCount");
		f.tag("nullable","true");

		f = c.add("dest_id","long", IExchange.class, 3, 0);
		f.tag("sqlName","dest_id");
		f.tag("nullable","true");

		// ecid is a nullable varchar(256) with its own index, ex_ecid. QueryResult has an ecid
		// column of the same size but without an index.
		f = c.add("ecid","string", IExchange.class, 4, 1);
		f.tag("sqlName","ecid");
		f.tag("sqlType","varchar(256)");
		f.tag("index", "true");
		f.tag("indexName","ex_ecid");
		f.tag("nullable","true");

		// The four fault columns carry no sqlType tag, unlike ecid and the log address columns,
		// and each of them is nullable.
		f = c.add("faultactor","string", IExchange.class, 5, 1);
		f.tag("sqlName","faultactor");
		f.tag("nullable","true");

		f = c.add("faultcode","string", IExchange.class, 6, 1);
		f.tag("sqlName","faultcode");
		f.tag("nullable","true");

		f = c.add("faultdetail","string", IExchange.class, 7, 1);
		f.tag("sqlName","faultdetail");
		f.tag("nullable","true");

		f = c.add("faultstring","string", IExchange.class, 8, 1);
		f.tag("sqlName","faultstring");
		f.tag("nullable","true");

		// request_arrtime is the first key column and the only field here tagged clustered false.
		// request_logaddr shares its index without a clustered tag.
		f = c.add("request_arrtime","long", IExchange.class, 9, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","request_arrtime");
		f.tag("indexName","ex_reqlogaddr");
		f.tag("clustered","false");
		f.tag("nullable","false");

		f = c.add("request_logaddr","string", IExchange.class, 10, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","request_logaddr");
		f.tag("sqlType","varchar(60)");
		f.tag("indexName","ex_reqlogaddr");
		f.tag("nullable","false");

		// responseTime sorts before response_arrtime because uppercase T has a lower character
		// code than underscore. That is why responseTime takes position 11 and response_arrtime
		// takes 12.
		f = c.add("responseTime","long", IExchange.class, 11, 1);
		f.tag("sqlName","responseTime");
		f.tag("nullable","true");

		f = c.add("response_arrtime","long", IExchange.class, 12, 0);
		f.tag("sqlName","response_arrtime");

		f = c.add("response_logaddr","string", IExchange.class, 13, 0);
		f.tag("sqlName","response_logaddr");
		f.tag("sqlType","varchar(60)");
		// response_logaddr has its own index, ex_reslogaddr, while request_logaddr is indexed only
		// as part of the key index ex_reqlogaddr.
		f.tag("index", "true");
		f.tag("indexName","ex_reslogaddr");

		f = c.add("response_phase","long", IExchange.class, 14, 0);
		f.tag("sqlName","response_phase");

		f = c.add("dbTypeId", "int", IExchange.class, 2, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::Fingerprint
		c = addObjectType("com.raldevik.msglogdb.types.impl.Fingerprint");
		// The literal in addObjectType above and FINGERPRINT must match. Besides fragName, this
		// type sets dbPkIndex and is keyed by dbPK. Its positions run from 0 to 15, with 8 and 10
		// not used.
		c.tag("className", FINGERPRINT);
		c.tag("qname", "http://schemas.raldevik.com/msglogdb/types:Fingerprint");
		c.tag("sqlName", "AmbPt_fingerprint");
		c.tag("fragName", "AmbPt_fp");
		c.tag("dbPkIndex", "AmbPt_ffingerx1");
		c.tag("nsPrefix", "msglogdb");

		// Every field in this type is added with flag 1 except entry_time, out_fp and
		// request_time, which carry 0.
		f = c.add("callerEndpoint","string", IFingerprint.class, 0, 1);
		f.tag("sqlName","callerEndpoint");
		f.tag("sqlType","varchar(55)");
		f.tag("nullable","true");

		// callerOperation and operation are varchar(1024) with sizeChanged set, the same size that
		// LogMetadata and PropDef give their operation columns.
		f = c.add("callerOperation","string", IFingerprint.class, 1, 1);
		f.tag("sqlName","callerOperation");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1024)");
		f.tag("nullable","false");

		f = c.add("callerService","string", IFingerprint.class, 2, 1);
		f.tag("sqlName","callerService");
		f.tag("sqlType","varchar(512)");
		f.tag("nullable","false");

		f = c.add("callerServiceId","string", IFingerprint.class, 3, 1);
		f.tag("sqlName","callerServiceId");
		f.tag("sqlType","varchar(55)");
		f.tag("nullable","true");

		f = c.add("endpoint","string", IFingerprint.class, 6, 1);
		f.tag("sqlName","endpoint");
		f.tag("sqlType","varchar(55)");
		f.tag("nullable","true");

		f = c.add("entry_time","long", IFingerprint.class, 7, 0);
		f.tag("sqlName","entry_time");
		f.tag("nullable","false");

		// interactionId, out_fp and request_time each get a separate index: fp_iid_idx, fp_out_idx
		// and fp_rt_idx respectively.
		f = c.add("interactionId","string", IFingerprint.class, 9, 1);
		f.tag("sqlName","interactionId");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(255)");
		f.tag("index", "true");
		f.tag("indexName","fp_iid_idx");
		f.tag("nullable","false");

		f = c.add("operation","string", IFingerprint.class, 11, 1);
		f.tag("sqlName","operation");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1024)");
		f.tag("nullable","false");

		f = c.add("out_fp","string", IFingerprint.class, 12, 0);
		f.tag("sqlName","out_fp");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(255)");
		f.tag("index", "true");
		f.tag("indexName","fp_out_idx");
		f.tag("nullable","false");

		f = c.add("request_time","long", IFingerprint.class, 13, 0);
		f.tag("sqlName","request_time");
		f.tag("index", "true");
		f.tag("indexName","fp_rt_idx");
		f.tag("nullable","false");

		f = c.add("service","string", IFingerprint.class, 14, 1);
		f.tag("sqlName","service");
		f.tag("sqlType","varchar(512)");
		f.tag("nullable","false");

		f = c.add("serviceId","string", IFingerprint.class, 15, 1);
		f.tag("sqlName","serviceId");
		f.tag("sqlType","varchar(55)");
		f.tag("nullable","true");

		// dbPK is added near the end but takes position 4, after the four caller fields and before
		// dbTypeId at 5.
		f = c.add("dbPK", "string", IFingerprint.class, 4, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IFingerprint.class, 5, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::FragmentTemplate
		c = addObjectType(FRAGMENTTEMPLATE);
		// This small type is keyed by dbPK with a dbPkIndex tag. Its three template columns carry
		// only a column name, with no SQL type, nullability or index tags.
		c.tag("className",FRAGMENTTEMPLATE);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:FragmentTemplate");
		c.tag("sqlName","AmbPt_Fragment_template");
		c.tag("dbPkIndex", "AmbPt_FtFragmx2");
		c.tag("nsPrefix","msglogdb");

		f = c.add("template_sql","string", IFragmentTemplate.class, 2, 0);
		f.tag("sqlName","template_sql");

		f = c.add("template_type","string", IFragmentTemplate.class, 3, 0);
		f.tag("sqlName","template_type");

		f = c.add("template_ver","long", IFragmentTemplate.class, 4, 0);
		f.tag("sqlName","template_ver");

		f = c.add("dbPK", "string", IFragmentTemplate.class, 0, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IFragmentTemplate.class, 1, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::FreeTextQryResult
		c = addObjectType(FREETEXTQRYRESULT);
		// No field in this type carries a key tag, unlike every other type registered in this
		// method. log_address is tagged not nullable, and queryId has no tag beyond its column
		// name.
		c.tag("className",FREETEXTQRYRESULT);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:FreeTextQryResult");
		c.tag("sqlName","AmbPt_FreeTextQryResult");
		c.tag("nsPrefix","msglogdb");

		f = c.add("log_address","string", IFreeTextQryResult.class, 1, 0);
		f.tag("sqlName","log_address");
		f.tag("nullable","false");

		f = c.add("queryId","string", IFreeTextQryResult.class, 2, 0);
		f.tag("sqlName","queryId");

		f = c.add("dbTypeId", "int", IFreeTextQryResult.class, 0, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::IndexerBundleInfo
		c = addObjectType(INDEXERBUNDLEINFO);
		// This type is keyed by dest_id alone, tagged 1.oid, clustered and not nullable under
		// ibi_dest_id_idx. Most of its other columns carry only a column name.
		c.tag("className",INDEXERBUNDLEINFO);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:IndexerBundleInfo");
		c.tag("sqlName","AmbPt_indexer_bundle_info");
		c.tag("nsPrefix","msglogdb");

		f = c.add("agent_id","string", IIndexerBundleInfo.class, 0, 0);
		f.tag("sqlName","agent_id");

		f = c.add("appliedPolicyType","long", IIndexerBundleInfo.class, 1, 0);
		f.tag("sqlName","appliedPolicyType");

		f = c.add("committed","long", IIndexerBundleInfo.class, 2, 0);
		f.tag("sqlName","committed");

		f = c.add("committed_b","string", IIndexerBundleInfo.class, 3, 0);
		f.tag("sqlName","committed_b");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(48)");

		// dbpolicymsgarr takes position 5, after dbTypeId at 4, because uppercase T sorts before
		// lowercase p in character codes.
		f = c.add("dbpolicymsgarr","long", IIndexerBundleInfo.class, 5, 0);
		f.tag("sqlName","dbpolicymsgarr");

		f = c.add("dbpolicymsgid","string", IIndexerBundleInfo.class, 6, 0);
		f.tag("sqlName","dbpolicymsgid");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(48)");

		f = c.add("dest_id","long", IIndexerBundleInfo.class, 7, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","dest_id");
		f.tag("indexName","ibi_dest_id_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		// dest_id_created sorts after dest_id because it extends that name. It also sorts before
		// destination_name, because underscore precedes i in character codes, which gives
		// positions 7, 8 and 9.
		f = c.add("dest_id_created","long", IIndexerBundleInfo.class, 8, 0);
		f.tag("sqlName","dest_id_created");

		f = c.add("destination_name","string", IIndexerBundleInfo.class, 9, 0);
		f.tag("sqlName","destination_name");
		f.tag("sqlType","varchar(256)");


		f = c.add("friendly_name","string", IIndexerBundleInfo.class, 10, 0);
		f.tag("sqlName","friendly_name");

		f = c.add("lastmsgid","string", IIndexerBundleInfo.class, 11, 0);
		f.tag("sqlName","lastmsgid");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(48)");

		f = c.add("oldestmsgindb","long", IIndexerBundleInfo.class, 12, 0);
		f.tag("sqlName","oldestmsgindb");

		f = c.add("dbTypeId", "int", IIndexerBundleInfo.class, 4, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::IndexerWindow
		c = addObjectType(INDEXERWINDOW);
		// This type has a three-column clustered key under iwidx: dest_id is 1.oid, recordtype
		// 2.oid and name 3.oid. The key numbering therefore differs from the add order of dest_id,
		// name, recordtype.
		c.tag("className",INDEXERWINDOW);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:IndexerWindow");
		c.tag("sqlName","AmbPt_indexer_windows");
		c.tag("nsPrefix","msglogdb");

		f = c.add("bundle_end","string", IIndexerWindow.class, 0, 0);
		f.tag("sqlName","bundle_end");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(48)");

		f = c.add("dest_id","long", IIndexerWindow.class, 2, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","dest_id");
		// dest_id is declared long in the add call and is also tagged with the sqlType long;
		// Summary does the same for its dest_id.
		f.tag("sqlType","long");
		f.tag("indexName","iwidx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("destination_name","string", IIndexerWindow.class, 3, 0);
		f.tag("sqlName","destination_name");
		f.tag("sqlType","varchar(256)");

		f = c.add("endtime","long", IIndexerWindow.class, 4, 0);
		f.tag("sqlName","endtime");

		f = c.add("name","string", IIndexerWindow.class, 5, 0);
		f.tag("key","3.oid");
		f.tag("sqlName","name");
		f.tag("sqlType","varchar(255)");
		f.tag("indexName","iwidx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("recordtype","string", IIndexerWindow.class, 6, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","recordtype");
		f.tag("sqlType","varchar(255)");
		f.tag("indexName","iwidx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("dbTypeId", "int", IIndexerWindow.class, 1, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::LogMetadata
		c = addObjectType(LOGMETADATA);
		// There are three key columns under the clustered metadatakey index: time is 1.oid,
		// log_address 2.oid and haveInstanceTracing 3.oid. The type also sets fragName to
		// AmbPt_mm.
		c.tag("className",LOGMETADATA);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:LogMetadata");
		c.tag("sqlName","AmbPt_log_metadata");
		c.tag("fragName","AmbPt_mm");
		c.tag("nsPrefix","msglogdb");

		f = c.add("bundletime","long", ILogMetadata.class, 0, 0);
		f.tag("sqlName","bundletime");
		f.tag("nullable","false");

		f = c.add("dest_id","long", ILogMetadata.class, 2, 0);
		f.tag("sqlName","dest_id");
		f.tag("nullable","true");

		f = c.add("destination_name","string", ILogMetadata.class, 3, 0);
		f.tag("sqlName","destination_name");
		f.tag("sqlType","varchar(256)");
		f.tag("nullable","false");

		f = c.add("endpoint","string", ILogMetadata.class, 4, 0);
		f.tag("sqlName","endpoint");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("fingerprint","string", ILogMetadata.class, 5, 0);
		f.tag("sqlName","fingerprint");
		f.tag("nullable","true");

		// The four have flags are added with flag 1 and a default of 1. haveInstanceTracing alone
		// is tagged not nullable and is also part of the key, while the other three are nullable.
		f = c.add("haveContent","long", ILogMetadata.class, 6, 1);
		f.tag("sqlName","haveContent");
		f.tag("nullable","true");
		f.tag("defaultValue","1");

		f = c.add("haveInstanceTracing","long", ILogMetadata.class, 7, 1);
		f.tag("key","3.oid");
		f.tag("sqlName","haveInstanceTracing");
		f.tag("indexName","metadatakey");
		f.tag("clustered","true");
		f.tag("nullable","false");
		f.tag("defaultValue","1");

		f = c.add("haveNumericProps","long", ILogMetadata.class, 8, 1);
		f.tag("sqlName","haveNumericProps");
		f.tag("nullable","true");
		f.tag("defaultValue","1");

		f = c.add("haveStringProps","long", ILogMetadata.class, 9, 1);
		f.tag("sqlName","haveStringProps");
		f.tag("nullable","true");
		f.tag("defaultValue","1");

		f = c.add("inserttime","long", ILogMetadata.class, 10, 0);
		f.tag("sqlName","inserttime");
		f.tag("nullable","false");

		f = c.add("interactionId","string", ILogMetadata.class, 11, 0);
		f.tag("sqlName","interactionId");
		f.tag("nullable","true");

		f = c.add("log_address","string", ILogMetadata.class, 12, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","log_address");
		f.tag("sqlType","varchar(60)");
		f.tag("indexName","metadatakey");
		f.tag("clustered","true");
		f.tag("nullable","false");

		// messageId and sender are the remaining fields here added with flag 1. Neither has an SQL
		// type tag, nor do fingerprint and interactionId.
		f = c.add("messageId","string", ILogMetadata.class, 13, 1);
		f.tag("sqlName","messageId");
		f.tag("nullable","true");

		f = c.add("operation","string", ILogMetadata.class, 14, 0);
		f.tag("sqlName","operation");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1024)");
		f.tag("nullable","false");

		f = c.add("phase","string", ILogMetadata.class, 15, 0);
		f.tag("sqlName","phase");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("recordtype","string", ILogMetadata.class, 16, 0);
		f.tag("sqlName","recordtype");
		f.tag("sqlType","varchar(30)");
		f.tag("nullable","false");

		f = c.add("sender","string", ILogMetadata.class, 17, 1);
		f.tag("sqlName","sender");
		f.tag("nullable","true");

		// time is the leading key column, 1.oid, although it is added last among the data fields
		// and holds position 18.
		f = c.add("time","long", ILogMetadata.class, 18, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","time");
		f.tag("indexName","metadatakey");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("dbTypeId", "int", ILogMetadata.class, 1, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");


		// com.raldevik.msglogdb.types.MSGLOGDB::MMCMatches
		c = addObjectType(MMCMATCHES);
		// This is the smallest dbPK-keyed type here. Besides dbPK and dbTypeId it holds only
		// keyValue, a required varchar(1000) without an index.
		c.tag("className", MMCMATCHES);
		c.tag("qname", "http://schemas.raldevik.com/msglogdb/types:MMCMatches");
		c.tag("sqlName", "AmbPt_mmc_matches");
		c.tag("nsPrefix", "msglogdb");

		f = c.add("keyValue", "string", IMMCMatches.class, 2, 0);
		f.tag("sqlName", "keyValue");
		f.tag("sizeChanged", "true");
		f.tag("sqlType", "varchar(1000)");
		f.tag("nullable", "false");

		f = c.add("dbPK", "string", IMMCMatches.class, 0, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IMMCMatches.class, 1, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::MMCTriggers
		c = addObjectType(MMCTRIGGERS);
		// This type holds the same data columns as StartMMC except computeTime and msgtimeout. All
		// of them are required, it is keyed by dbPK, and none of its fields has an index tag.
		c.tag("className", MMCTRIGGERS);
		c.tag("qname", "http://schemas.raldevik.com/msglogdb/types:MMCTriggers");
		c.tag("sqlName", "AmbPt_mmc_extriggers");
		c.tag("nsPrefix", "msglogdb");

		f = c.add("conditionName", "string", IMMCTriggers.class, 0, 0);
		f.tag("sqlName", "conditionName");
		f.tag("sizeChanged", "true");
		f.tag("sqlType", "varchar(1000)");
		f.tag("nullable", "false");

		f = c.add("endpoint", "string", IMMCTriggers.class, 3, 0);
		f.tag("sqlName", "endpoint");
		f.tag("sqlType", "varchar(50)");
		f.tag("nullable", "false");

		f = c.add("interactionId", "string", IMMCTriggers.class, 4, 0);
		f.tag("sqlName", "interactionId");
		f.tag("sqlType", "varchar(255)");
		f.tag("nullable", "false");

		f = c.add("keyValue", "string", IMMCTriggers.class, 5, 0);
		f.tag("sqlName", "keyValue");
		f.tag("sizeChanged", "true");
		f.tag("sqlType", "varchar(1000)");
		f.tag("nullable", "false");

		f = c.add("monitorid", "string", IMMCTriggers.class, 6, 0);
		f.tag("sqlName", "monitorid");
		f.tag("sqlType", "varchar(50)");
		f.tag("nullable", "false");

		f = c.add("phase", "string", IMMCTriggers.class, 7, 0);
		f.tag("sqlName", "phase");
		f.tag("sqlType", "varchar(50)");
		f.tag("nullable", "false");

		f = c.add("time", "long", IMMCTriggers.class, 8, 0);
		f.tag("sqlName", "time");
		f.tag("nullable", "false");

		f = c.add("transactionid", "string", IMMCTriggers.class, 9, 0);
		f.tag("sqlName", "transactionid");
		f.tag("sqlType", "varchar(100)");
		f.tag("nullable", "false");

		f = c.add("dbPK", "string", IMMCTriggers.class, 1, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IMMCTriggers.class, 2, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::Message
		c = addObjectType(MESSAGE);
		// This type is keyed by time (1.oid) and log_address (2.oid) under messages_idx. The
		// message body and nonsargprops columns use the sqlType clob, and the type sets fragName
		// to AmbPt_msgs.
		c.tag("className",MESSAGE);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:Message");
		c.tag("sqlName","AmbPt_messages");
		c.tag("fragName","AmbPt_msgs");
		c.tag("nsPrefix","msglogdb");

		f = c.add("dest_id","long", IMessage.class, 1, 0);
		f.tag("sqlName","dest_id");
		f.tag("nullable","true");

		f = c.add("log_address","string", IMessage.class, 2, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","log_address");
		f.tag("sqlType","varchar(60)");
		f.tag("indexName","messages_idx");
		// log_address is tagged clustered false, while time, the other member of messages_idx, has
		// no clustered tag.
		f.tag("clustered","false");
		f.tag("nullable","false");

		f = c.add("message","string", IMessage.class, 3, 0);
		f.tag("sqlName","message");
		f.tag("sqlType","clob");

		f = c.add("nonsargprops","string", IMessage.class, 4, 0);
		f.tag("sqlName","nonsargprops");
		f.tag("sqlType","clob");

		f = c.add("time","long", IMessage.class, 5, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","time");
		f.tag("indexName","messages_idx");
		f.tag("nullable","false");

		f = c.add("dbTypeId", "int", IMessage.class, 0, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::NumericProperty
		c = addObjectType(NUMERICPROPERTY);
		// There are three key columns under nkey, each tagged clustered false: time is 1.oid,
		// log_address 2.oid and fragment_id 3.oid. Five propno and val pairs follow, and each val
		// column has its own index, nprop1 to nprop5.
		c.tag("className",NUMERICPROPERTY);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:NumericProperty");
		c.tag("sqlName","AmbPt_numeric_properties");
		c.tag("fragName","AmbPt_n_prop");
		c.tag("nsPrefix","msglogdb");

		f = c.add("dest_id","long", INumericProperty.class, 1, 0);
		f.tag("sqlName","dest_id");
		f.tag("nullable","true");

		f = c.add("fragment_id","long", INumericProperty.class, 2, 0);
		f.tag("key","3.oid");
		f.tag("sqlName","fragment_id");
		f.tag("indexName","nkey");
		f.tag("clustered","false");
		f.tag("nullable","false");

		f = c.add("log_address","string", INumericProperty.class, 3, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","log_address");
		f.tag("sqlType","varchar(60)");
		f.tag("indexName","nkey");
		f.tag("clustered","false");
		f.tag("nullable","false");

		// propno1 to propno5 take positions 4 to 8 and val1 to val5 take 10 to 14. time sits at 9
		// between them because p sorts before t, and t before v.
		f = c.add("propno1","long", INumericProperty.class, 4, 0);
		f.tag("sqlName","propno1");

		f = c.add("propno2","long", INumericProperty.class, 5, 0);
		f.tag("sqlName","propno2");

		f = c.add("propno3","long", INumericProperty.class, 6, 0);
		f.tag("sqlName","propno3");

		f = c.add("propno4","long", INumericProperty.class, 7, 0);
		f.tag("sqlName","propno4");

		f = c.add("propno5","long", INumericProperty.class, 8, 0);
		f.tag("sqlName","propno5");

		f = c.add("time","long", INumericProperty.class, 9, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","time");
		f.tag("indexName","nkey");
		f.tag("clustered","false");
		f.tag("nullable","false");

		f = c.add("val1","long", INumericProperty.class, 10, 0);
		f.tag("sqlName","val1");
		// Each val column in this type is tagged with the SQL type numeric(38,4); the matching val
		// columns in StringProperty carry no sqlType tag.
		f.tag("sqlType","numeric(38,4)");
		f.tag("index", "true");
		f.tag("indexName","nprop1");

		f = c.add("val2","long", INumericProperty.class, 11, 0);
		f.tag("sqlName","val2");
		f.tag("sqlType","numeric(38,4)");
		f.tag("index", "true");
		f.tag("indexName","nprop2");

		f = c.add("val3","long", INumericProperty.class, 12, 0);
		f.tag("sqlName","val3");
		f.tag("sqlType","numeric(38,4)");
		f.tag("index", "true");
		f.tag("indexName","nprop3");

		f = c.add("val4","long", INumericProperty.class, 13, 0);
		f.tag("sqlName","val4");
		f.tag("sqlType","numeric(38,4)");
		f.tag("index", "true");
		f.tag("indexName","nprop4");

		f = c.add("val5","long", INumericProperty.class, 14, 0);
		f.tag("sqlName","val5");
		f.tag("sqlType","numeric(38,4)");
		f.tag("index", "true");
		f.tag("indexName","nprop5");

		f = c.add("dbTypeId", "int", INumericProperty.class, 0, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::PropDef
		c = addObjectType(PROPDEF);
		// This type is keyed by dbPK with dbPkIndex set. None of its columns has a nullable or
		// index tag, and destination_name here is varchar(200), where PropGuid uses varchar(256).
		c.tag("className",PROPDEF);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:PropDef");
		c.tag("sqlName","AmbPt_prop_defs");
		c.tag("dbPkIndex","AmbPt_pdprop_x3");
		c.tag("nsPrefix","msglogdb");

		f = c.add("destination_name","string", IPropDef.class, 2, 0);
		f.tag("sqlName","destination_name");
		f.tag("sqlType", "varchar(200)");

		f = c.add("endpoint","string", IPropDef.class, 3, 0);
		f.tag("sqlName","endpoint");
		f.tag("sqlType","varchar(50)");

		f = c.add("guid","long", IPropDef.class, 4, 0);
		f.tag("sqlName","guid");

		f = c.add("name","string", IPropDef.class, 5, 0);
		f.tag("sqlName","name");
		f.tag("sqlType", "varchar(256)");

		f = c.add("operation","string", IPropDef.class, 6, 0);
		f.tag("sqlName","operation");
		f.tag("sizeChanged","true");
		f.tag("sqlType","varchar(1024)");

		f = c.add("phase","string", IPropDef.class, 7, 0);
		f.tag("sqlName","phase");
		f.tag("sqlType","varchar(50)");

		// prop_number and type_number are plain longs with only a column name. Sorting places
		// prop_number at 8 and type_number at 11.
		f = c.add("prop_number","long", IPropDef.class, 8, 0);
		f.tag("sqlName","prop_number");

		f = c.add("prop_type","string", IPropDef.class, 9, 0);
		f.tag("sqlName","prop_type");
		f.tag("sqlType","varchar(50)");

		f = c.add("recordtype","string", IPropDef.class, 10, 0);
		f.tag("sqlName","recordtype");
		f.tag("sqlType","varchar(30)");

		f = c.add("type_number","long", IPropDef.class, 11, 0);
		f.tag("sqlName","type_number");


		f = c.add("dbPK", "string", IPropDef.class, 0, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IPropDef.class, 1, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::PropGuid
		c = addObjectType(PROPGUID);
		// destination_name is the only key column here, tagged 1.oid in propguid_idx, and guid is
		// a plain long beside it.
		c.tag("className",PROPGUID);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:PropGuid");
		c.tag("sqlName","AmbPt_prop_guid");
		c.tag("nsPrefix","msglogdb");

		f = c.add("destination_name","string", IPropGuid.class, 1, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","destination_name");
		f.tag("sqlType","varchar(256)");
		f.tag("indexName","propguid_idx");

		f = c.add("guid","long", IPropGuid.class, 2, 0);
		f.tag("sqlName","guid");

		f = c.add("dbTypeId", "int", IPropGuid.class, 0, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::QueryResult
		c = addObjectType(QUERYRESULT);
		// This type repeats the Exchange columns with the same names, positions and flags. It adds
		// resultId (1.oid) and result_num (2.oid) as the clustered qry_result_idx key. Unlike
		// Exchange, it has no fragName, no ecid or response_logaddr index and no key on the
		// request columns.
		c.tag("className",QUERYRESULT);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:QueryResult");
		c.tag("sqlName","AmbPt_QryResult");
		c.tag("nsPrefix","msglogdb");

		f = c.add("aggCount","long", IQueryResult.class, 0, 1);
		f.tag("sqlName","aggCount");
		f.tag("nullable","true");

		f = c.add("aggFaultCount","long", IQueryResult.class, 1, 1);
		f.tag("sqlName","aggFaultCount");
		f.tag("nullable","true");

		f = c.add("dest_id","long", IQueryResult.class, 3, 0);
		f.tag("sqlName","dest_id");
		f.tag("nullable","true");

		f = c.add("ecid","string", IQueryResult.class, 4, 1);
		f.tag("sqlName","ecid");
		f.tag("sqlType","varchar(256)");
		f.tag("nullable","true");

		f = c.add("faultactor","string", IQueryResult.class, 5, 1);
		f.tag("sqlName","faultactor");
		f.tag("nullable","true");

		f = c.add("faultcode","string", IQueryResult.class, 6, 1);
		f.tag("sqlName","faultcode");
		f.tag("nullable","true");

		f = c.add("faultdetail","string", IQueryResult.class, 7, 1);
		f.tag("sqlName","faultdetail");
		f.tag("nullable","true");

		f = c.add("faultstring","string", IQueryResult.class, 8, 1);
		f.tag("sqlName","faultstring");
		f.tag("nullable","true");

		f = c.add("request_arrtime","long", IQueryResult.class, 9, 0);
		f.tag("sqlName","request_arrtime");
		f.tag("nullable","false");

		f = c.add("request_logaddr","string", IQueryResult.class, 10, 0);
		f.tag("sqlName","request_logaddr");
		f.tag("sqlType","varchar(60)");
		f.tag("nullable","false");

		f = c.add("responseTime","long", IQueryResult.class, 11, 1);
		f.tag("sqlName","responseTime");
		f.tag("nullable","true");

		f = c.add("response_arrtime","long", IQueryResult.class, 12, 0);
		f.tag("sqlName","response_arrtime");

		f = c.add("response_logaddr","string", IQueryResult.class, 13, 0);
		f.tag("sqlName","response_logaddr");
		f.tag("sqlType","varchar(60)");

		f = c.add("response_phase","long", IQueryResult.class, 14, 0);
		f.tag("sqlName","response_phase");

		f = c.add("resultId","long", IQueryResult.class, 15, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","resultId");
		f.tag("indexName","qry_result_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("result_num","long", IQueryResult.class, 16, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","result_num");
		f.tag("indexName","qry_result_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("dbTypeId", "int", IQueryResult.class, 2, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");


		// com.raldevik.msglogdb.types.MSGLOGDB::StartMMC
		c = addObjectType(STARTMMC);
		// This type is keyed by dbPK. keyValue is its only indexed column, under mmcstartMsgKey,
		// and every data column is tagged not nullable.
		c.tag("className", STARTMMC);
		c.tag("qname", "http://schemas.raldevik.com/msglogdb/types:StartMMC");
		c.tag("sqlName", "AmbPt_mmc_start");
		c.tag("nsPrefix", "msglogdb");

		f = c.add("computeTime", "long", IStartMMC.class, 0, 0);
		f.tag("sqlName", "computeTime");
		f.tag("nullable", "false");

		f = c.add("conditionName", "string", IStartMMC.class, 1, 0);
		f.tag("sqlName", "conditionName");
		f.tag("sizeChanged", "true");
		f.tag("sqlType", "varchar(1000)");
		f.tag("nullable", "false");

		f = c.add("endpoint", "string", IStartMMC.class, 4, 0);
		f.tag("sqlName", "endpoint");
		f.tag("sqlType", "varchar(50)");
		f.tag("nullable", "false");

		f = c.add("interactionId", "string", IStartMMC.class, 5, 0);
		f.tag("sqlName", "interactionId");
		f.tag("sqlType", "varchar(255)");
		f.tag("nullable", "false");

		f = c.add("keyValue", "string", IStartMMC.class, 6, 0);
		f.tag("sqlName", "keyValue");
		f.tag("sizeChanged", "true");
		f.tag("sqlType", "varchar(1000)");
		f.tag("index", "true");
		f.tag("indexName", "mmcstartMsgKey");
		f.tag("nullable", "false");

		f = c.add("monitorid", "string", IStartMMC.class, 7, 0);
		f.tag("sqlName", "monitorid");
		f.tag("sqlType", "varchar(50)");
		f.tag("nullable", "false");

		// msgtimeout is one of the two fields that StartMMC has and MMCTriggers lacks; the other
		// is computeTime.
		f = c.add("msgtimeout", "long", IStartMMC.class, 8, 0);
		f.tag("sqlName", "msgtimeout");
		f.tag("nullable", "false");

		f = c.add("phase", "string", IStartMMC.class, 9, 0);
		f.tag("sqlName", "phase");
		f.tag("sqlType", "varchar(50)");
		f.tag("nullable", "false");

		f = c.add("time", "long", IStartMMC.class, 10, 0);
		f.tag("sqlName", "time");
		f.tag("nullable", "false");

		f = c.add("transactionid", "string", IStartMMC.class, 11, 0);
		f.tag("sqlName", "transactionid");
		f.tag("sqlType", "varchar(100)");
		f.tag("nullable", "false");

		f = c.add("dbPK", "string", IStartMMC.class, 2, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IStartMMC.class, 3, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::StartMessage
		c = addObjectType(STARTMESSAGE);
		// This type has the same fields and positions as EndMessage. Here interactionId is
		// required, and mark, reported and txttl each get their own index.
		c.tag("className",STARTMESSAGE);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:StartMessage");
		c.tag("sqlName","AmbPt_StartMessage");
		c.tag("nsPrefix","msglogdb");

		f = c.add("consumer","string", IStartMessage.class, 0, 0);
		f.tag("sqlName","consumer");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1000)");
		f.tag("nullable","true");

		f = c.add("endpoint","string", IStartMessage.class, 3, 0);
		f.tag("sqlName","endpoint");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("fault","long", IStartMessage.class, 4, 0);
		f.tag("sqlName","fault");
		f.tag("nullable","false");

		f = c.add("interactionId","string", IStartMessage.class, 5, 0);
		f.tag("sqlName","interactionId");
		f.tag("sqlType","varchar(255)");
		f.tag("nullable","false");

		f = c.add("ip","string", IStartMessage.class, 6, 0);
		f.tag("sqlName","ip");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","true");

		f = c.add("keyValue","string", IStartMessage.class, 7, 0);
		f.tag("sqlName","keyValue");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1000)");
		f.tag("index", "true");
		f.tag("indexName","startMsgKey");
		f.tag("nullable","false");

		// mark and reported are indexed as startMark and startReported, where EndMessage leaves
		// both without an index.
		f = c.add("mark","long", IStartMessage.class, 8, 0);
		f.tag("sqlName","mark");
		f.tag("index", "true");
		f.tag("indexName","startMark");
		f.tag("nullable","false");

		f = c.add("reported","long", IStartMessage.class, 9, 0);
		f.tag("sqlName","reported");
		f.tag("index", "true");
		f.tag("indexName","startReported");
		f.tag("nullable","false");

		f = c.add("time","long", IStartMessage.class, 10, 0);
		f.tag("sqlName","time");
		f.tag("nullable","false");

		f = c.add("timeWindow","long", IStartMessage.class, 11, 0);
		f.tag("sqlName","timeWindow");
		f.tag("nullable","false");

		f = c.add("transactionid","string", IStartMessage.class, 12, 0);
		f.tag("sqlName","transactionid");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","false");

		f = c.add("txttl","long", IStartMessage.class, 13, 0);
		f.tag("sqlName","txttl");
		f.tag("index", "true");
		f.tag("indexName","smttlIndex");
		f.tag("nullable","false");

		f = c.add("dbPK", "string", IStartMessage.class, 1, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IStartMessage.class, 2, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::Starts
		c = addObjectType(STARTS);
		// This type is a reduced form of Completions, without the etime, etimeWindow, fault and
		// reported columns. Its keyValue index is named startsMsgKey.
		c.tag("className",STARTS);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:Starts");
		c.tag("sqlName","AmbPt_Starts");
		c.tag("nsPrefix","msglogdb");

		f = c.add("consumer","string", IStarts.class, 0, 0);
		f.tag("sqlName","consumer");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1000)");
		f.tag("nullable","true");

		f = c.add("endpoint","string", IStarts.class, 3, 0);
		f.tag("sqlName","endpoint");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("ip","string", IStarts.class, 4, 0);
		f.tag("sqlName","ip");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","true");

		f = c.add("keyValue","string", IStarts.class, 5, 0);
		f.tag("sqlName","keyValue");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(1000)");
		f.tag("index", "true");
		f.tag("indexName","startsMsgKey");
		f.tag("nullable","false");

		f = c.add("stime","long", IStarts.class, 6, 0);
		f.tag("sqlName","stime");
		f.tag("nullable","false");

		f = c.add("stimeWindow","long", IStarts.class, 7, 0);
		f.tag("sqlName","stimeWindow");
		f.tag("nullable","false");

		f = c.add("transactionid","string", IStarts.class, 8, 0);
		f.tag("sqlName","transactionid");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","false");

		f = c.add("dbPK", "string", IStarts.class, 1, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", IStarts.class, 2, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::StringProperty
		c = addObjectType(STRINGPROPERTY);
		// This type is laid out like NumericProperty, with the same positions and key columns but
		// under its own index, skey. Its val columns are strings, and only time carries clustered
		// false.
		c.tag("className",STRINGPROPERTY);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:StringProperty");
		c.tag("sqlName","AmbPt_string_properties");
		c.tag("fragName","AmbPt_s_prop");
		c.tag("nsPrefix","msglogdb");

		f = c.add("dest_id","long", IStringProperty.class, 1, 0);
		f.tag("sqlName","dest_id");
		f.tag("nullable","true");

		f = c.add("fragment_id","long", IStringProperty.class, 2, 0);
		f.tag("key","3.oid");
		f.tag("sqlName","fragment_id");
		f.tag("indexName","skey");
		f.tag("nullable","false");

		f = c.add("log_address","string", IStringProperty.class, 3, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","log_address");
		f.tag("sqlType","varchar(60)");
		f.tag("indexName","skey");
		f.tag("nullable","false");

		f = c.add("propno1","long", IStringProperty.class, 4, 0);
		f.tag("sqlName","propno1");

		f = c.add("propno2","long", IStringProperty.class, 5, 0);
		f.tag("sqlName","propno2");

		f = c.add("propno3","long", IStringProperty.class, 6, 0);
		f.tag("sqlName","propno3");

		f = c.add("propno4","long", IStringProperty.class, 7, 0);
		f.tag("sqlName","propno4");

		f = c.add("propno5","long", IStringProperty.class, 8, 0);
		f.tag("sqlName","propno5");

		f = c.add("time","long", IStringProperty.class, 9, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","time");
		f.tag("indexName","skey");
		f.tag("clustered","false");
		f.tag("nullable","false");

		// val1 to val5 are string fields, each with its own index sprop1 to sprop5, and have no
		// SQL type or size tag.
		f = c.add("val1","string", IStringProperty.class, 10, 0);
		f.tag("sqlName","val1");
		f.tag("index", "true");
		f.tag("indexName","sprop1");

		f = c.add("val2","string", IStringProperty.class, 11, 0);
		f.tag("sqlName","val2");
		f.tag("index", "true");
		f.tag("indexName","sprop2");

		f = c.add("val3","string", IStringProperty.class, 12, 0);
		f.tag("sqlName","val3");
		f.tag("index", "true");
		f.tag("indexName","sprop3");

		f = c.add("val4","string", IStringProperty.class, 13, 0);
		f.tag("sqlName","val4");
		f.tag("index", "true");
		f.tag("indexName","sprop4");

		f = c.add("val5","string", IStringProperty.class, 14, 0);
		f.tag("sqlName","val5");
		f.tag("index", "true");
		f.tag("indexName","sprop5");

		f = c.add("dbTypeId", "int", IStringProperty.class, 0, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::Summary
		c = addObjectType(SUMMARY);
		// This type is keyed by dbPK. agent_id, recordingtime and recordtype are tagged index true
		// without an indexName, unlike the named indexes used elsewhere in this method.
		c.tag("className",SUMMARY);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:Summary");
		c.tag("sqlName","AmbPt_summaries");
		c.tag("nsPrefix","msglogdb");

		f = c.add("agent_id","string", ISummary.class, 0, 0);
		f.tag("sqlName","agent_id");
		f.tag("index", "true");

		f = c.add("bundle_end","string", ISummary.class, 1, 0);
		f.tag("sqlName","bundle_end");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(48)");

		f = c.add("cnt","long", ISummary.class, 2, 0);
		f.tag("sqlName","cnt");

		f = c.add("dest_id","long", ISummary.class, 5, 0);
		f.tag("sqlName","dest_id");
		f.tag("sqlType","long");

		f = c.add("destination_name","string", ISummary.class, 6, 0);
		f.tag("sqlName","destination_name");
		f.tag("sqlType","varchar(255)");

		// groupby1 to groupby8 take positions 7 to 14 and carry only a column name.
		f = c.add("groupby1","string", ISummary.class, 7, 0);
		f.tag("sqlName","groupby1");

		f = c.add("groupby2","string", ISummary.class, 8, 0);
		f.tag("sqlName","groupby2");

		f = c.add("groupby3","string", ISummary.class, 9, 0);
		f.tag("sqlName","groupby3");

		f = c.add("groupby4","string", ISummary.class, 10, 0);
		f.tag("sqlName","groupby4");

		f = c.add("groupby5","string", ISummary.class, 11, 0);
		f.tag("sqlName","groupby5");

		f = c.add("groupby6","string", ISummary.class, 12, 0);
		f.tag("sqlName","groupby6");

		f = c.add("groupby7","string", ISummary.class, 13, 0);
		f.tag("sqlName","groupby7");

		f = c.add("groupby8","string", ISummary.class, 14, 0);
		f.tag("sqlName","groupby8");

		f = c.add("name","string", ISummary.class, 15, 0);
		f.tag("sqlName","name");
		f.tag("sqlType","varchar(255)");

		f = c.add("recordingtime","long", ISummary.class, 16, 0);
		f.tag("sqlName","recordingtime");
		f.tag("index", "true");
		f.tag("nullable","false");

		f = c.add("recordtype","string", ISummary.class, 17, 0);
		f.tag("sqlName","recordtype");
		f.tag("sqlType","varchar(30)");
		f.tag("index", "true");

		f = c.add("time","long", ISummary.class, 18, 0);
		f.tag("sqlName","time");

		f = c.add("timewindow","long", ISummary.class, 19, 0);
		f.tag("sqlName","timewindow");
		f.tag("nullable","true");

		// value is the only double field registered in this method, and it is tagged double
		// precision.
		f = c.add("value","double", ISummary.class, 20, 0);
		f.tag("sqlName","value");
		f.tag("sqlType","double precision");

		f = c.add("dbPK", "string", ISummary.class, 3, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", ISummary.class, 4, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::TableSet
		c = addObjectType(TABLESET);
		// This type is keyed by table_set_id, clustered under ts_idx. rotation_frequency gets a
		// default of 30, and current_table_id has no tag beyond its name.
		c.tag("className", TABLESET);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:TableSet");
		c.tag("sqlName","AmbPt_TableSet");
		c.tag("nsPrefix","msglogdb");

		f = c.add("current_table_id","long", ITableSet.class, 0, 0);
		f.tag("sqlName","current_table_id");

		f = c.add("rotation_frequency", "long", ITableSet.class, 2, 0);
		f.tag("sqlName", "rotation_frequency");
		f.tag("defaultValue", "30");

		f = c.add("table_set_id","long", ITableSet.class, 3, 0);
		f.tag("key", "1.oid");
		f.tag("sqlName","table_set_id");
		f.tag("indexName","ts_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("dbTypeId", "int", ITableSet.class, 1, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::TableSetFragments
		c = addObjectType(TABLESETFRAGMENTS);
		// This type is keyed by table_set_id (1.oid) and fragment_number (2.oid) in the clustered
		// tsf_idx. The is_ and needs_ flags use the field type boolean, which no other type here
		// uses.
		c.tag("className", TABLESETFRAGMENTS);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:TableSetFragments");
		c.tag("sqlName","AmbPt_TableSetFragments");
		c.tag("nsPrefix","msglogdb");

		f = c.add("ending_arrival_time","long", ITableSetFragments.class, 1, 0);
		f.tag("sqlName","ending_arrival_time");

		f = c.add("ending_bundle_time","long", ITableSetFragments.class, 2, 0);
		f.tag("sqlName","ending_bundle_time");

		f = c.add("fragment_number","long", ITableSetFragments.class, 3, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","fragment_number");
		f.tag("indexName","tsf_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		// has_text_index is the only field of this type besides dbTypeId to be added with flag 1,
		// and it defaults to false.
		f = c.add("has_text_index","boolean", ITableSetFragments.class, 4, 1);
		f.tag("sqlName","has_text_index");
		f.tag("defaultValue", "false");

		f = c.add("is_active","boolean", ITableSetFragments.class, 5, 0);
		f.tag("sqlName","is_active");

		f = c.add("is_deleted","boolean", ITableSetFragments.class, 6, 0);
		f.tag("sqlName","is_deleted");

		f = c.add("is_shared","boolean", ITableSetFragments.class, 7, 0);
		f.tag("sqlName","is_shared");

		f = c.add("needs_gatherstats","boolean", ITableSetFragments.class, 8, 0);
		f.tag("sqlName","needs_gatherstats");

		f = c.add("num_entries","long", ITableSetFragments.class, 9, 0);
		f.tag("sqlName","num_entries");

		f = c.add("num_fp_entries","long", ITableSetFragments.class, 10, 0);
		f.tag("sqlName","num_fp_entries");

		f = c.add("references_fragment","long", ITableSetFragments.class, 11, 0);
		f.tag("sqlName","references_fragment");

		f = c.add("references_tableset","long", ITableSetFragments.class, 12, 0);
		f.tag("sqlName","references_tableset");

		f = c.add("starting_arrival_time","long", ITableSetFragments.class, 13, 0);
		f.tag("sqlName","starting_arrival_time");

		f = c.add("starting_bundle_time","long", ITableSetFragments.class, 14, 0);
		f.tag("sqlName","starting_bundle_time");

		f = c.add("table_set_id","long", ITableSetFragments.class, 15, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","table_set_id");
		f.tag("indexName","tsf_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("version_number","long", ITableSetFragments.class, 16, 0);
		f.tag("sqlName","version_number");

		f = c.add("dbTypeId", "int", ITableSetFragments.class, 0, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::TableSetUsage
		c = addObjectType(TABLESETUSAGE);
		// This type is keyed by table_set_id (1.oid) and then dest_id (2.oid) in the clustered
		// tsu_idx, so the key numbering runs opposite to the add order.
		c.tag("className", TABLESETUSAGE);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:TableSetUsage");
		c.tag("sqlName","AmbPt_TableSetUsage");
		c.tag("nsPrefix","msglogdb");

		f = c.add("dest_id","long", ITableSetUsage.class, 1, 0);
		f.tag("key","2.oid");
		f.tag("sqlName","dest_id");
		f.tag("indexName","tsu_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("fragment_number","long", ITableSetUsage.class, 2, 0);
		f.tag("sqlName","fragment_number");

		f = c.add("retentionTime","long", ITableSetUsage.class, 3, 0);
		f.tag("sqlName","retentionTime");

		f = c.add("table_set_id","long", ITableSetUsage.class, 4, 0);
		f.tag("key","1.oid");
		f.tag("sqlName","table_set_id");
		f.tag("indexName","tsu_idx");
		f.tag("clustered","true");
		f.tag("nullable","false");

		f = c.add("usage_start_time","long", ITableSetUsage.class, 5, 0);
		f.tag("sqlName","usage_start_time");

		f = c.add("dbTypeId", "int", ITableSetUsage.class, 0, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::Triggers
		c = addObjectType(TRIGGERS);
		// Apart from its dbPK key and the two extra indexes declared next, this type has no key or
		// index tags on its fields.
		c.tag("className",TRIGGERS);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:Triggers");
		c.tag("sqlName","AmbPt_Triggers");
		// Each entry is an index name followed by a parenthesised list of column names, and the
		// entries are joined by a semicolon. The names match the sqlName values below, so renaming
		// one of those columns means editing this string too.
		c.tag("extraIndexes",
					"trigger_idx(transactionid,conditionName,time);"+
					"triggerId(transactionid,conditionName,interactionid)");
		c.tag("nsPrefix","msglogdb");

		// conditionName is varchar(100) here, where MMCTriggers and StartMMC use varchar(1000)
		// with sizeChanged.
		f = c.add("conditionName","string", ITriggers.class, 0, 0);
		f.tag("sqlName","conditionName");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","false");

		f = c.add("endpoint","string", ITriggers.class, 3, 0);
		f.tag("sqlName","endpoint");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		// This type spells the column interactionid in lower case, which matches the extraIndexes
		// text above; the other types use interactionId.
		f = c.add("interactionid","string", ITriggers.class, 4, 0);
		f.tag("sqlName","interactionid");
		f.tag("sizeChanged", "true");
		f.tag("sqlType","varchar(255)");
		f.tag("nullable","false");

		f = c.add("monitorid","string", ITriggers.class, 5, 0);
		f.tag("sqlName","monitorid");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("phase","string", ITriggers.class, 6, 0);
		f.tag("sqlName","phase");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("time","long", ITriggers.class, 7, 0);
		f.tag("sqlName","time");
		f.tag("nullable","false");

		f = c.add("transactionid","string", ITriggers.class, 8, 0);
		f.tag("sqlName","transactionid");
		f.tag("sqlType","varchar(100)");
		f.tag("nullable","false");

		f = c.add("dbPK", "string", ITriggers.class, 1, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", ITriggers.class, 2, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");

		// com.raldevik.msglogdb.types.MSGLOGDB::TxnAggregationControl
		c = addObjectType(TXNAGGREGATIONCONTROL);
		// This type is keyed by dbPK and has three required columns: two longs, lastAggregatedTime
		// and lastCheckedTime, and owningAgent, a varchar(50).
		c.tag("className", TXNAGGREGATIONCONTROL);
		c.tag("qname","http://schemas.raldevik.com/msglogdb/types:TxnAggregationControl");
		c.tag("sqlName","AmbPt_TxnAggregationControl");
		c.tag("nsPrefix","msglogdb");

		f = c.add("lastAggregatedTime","long", ITxnAggregationControl.class, 2, 0);
		f.tag("sqlName","lastAggregatedTime");
		f.tag("nullable","false");

		f = c.add("lastCheckedTime","long", ITxnAggregationControl.class, 3, 0);
		f.tag("sqlName","lastCheckedTime");
		f.tag("nullable","false");

		f = c.add("owningAgent","string", ITxnAggregationControl.class, 4, 0);
		f.tag("sqlName","owningAgent");
		f.tag("sqlType","varchar(50)");
		f.tag("nullable","false");

		f = c.add("dbPK", "string", ITxnAggregationControl.class, 0, 1);
		f.tag("key", "1.oid");
		f.tag("sqlName", "dbPK");

		f = c.add("dbTypeId", "int", ITxnAggregationControl.class, 1, 1);
		f.tag("sqlName", "dbTypeId");
		f.tag("defaultValue", "0");


	}

	/**
	 * Runs loadObjectTypes and then addDbmsVersion. Because loadObjectTypes is private, this is
	 * the only path in this class that registers the types, and the version pair is recorded only
	 * after the whole type list is in place.
	 */
	public void loadDefinition()
	{
		loadObjectTypes();

        addDbmsVersion( "10", "0" );
	}
}
