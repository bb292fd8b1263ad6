/*
 * Registers the persistence schema for five object types (LEProperty, LogEntry, MTOMsgExchange,
 * MeasurementData and ThrottlingControl) with the SOADefinition base class. loadDefinition is the
 * entry point: it runs LoadDefinitions_0, then records a DBMS version pair. LoadDefinitions_0
 * builds each type the same way: addObjectType returns a Category, which gets type-level tags, and
 * then Fields are added to it and tagged one by one. The two locals type and field are reused
 * throughout, so each tag call applies to whatever was most recently added. The only state outside
 * the base class is the partition string read while MeasurementData is built.
 */
package com.raldevik.monitorgroupdb.types;

import com.raldevik.datastore.definition.Category;
import com.raldevik.datastore.definition.Field;
import com.raldevik.datastore.definition.impl.SOADefinition;

/**
 * The class's own field initializers register nothing; every registration happens inside
 * loadDefinition.
 */
public class LogEntryPersistenceDefinition extends SOADefinition {

  /**
   * Holds the same text as the name LoadDefinitions_0 registers for the first type, so using it as
   * a field type makes LogEntry.msgProperties refer to LEProperty objects.
   */
  private static final String LEPROPERTY = "com.raldevik.monitorgroupdb.types.impl.LEProperty";

  /**
   * Matches the name passed to addObjectType for LogEntry; the registration below repeats the
   * literal rather than reading this constant.
   */
  private static final String LOGENTRY = "com.raldevik.monitorgroupdb.types.impl.LogEntry";

  private static final String MTOMSGEXCHANGE = "com.raldevik.monitorgroupdb.types.impl.MTOMsgExchange";

  private static final String MEASUREMENTDATA = "com.raldevik.monitorgroupdb.types.impl.MeasurementData";

  /**
   * Builds the five types in a fixed sequence. Within each type, the integer after the interface
   * class numbers the fields 0 to n-1 in alphabetical order of field name, not in the order of the
   * add calls. For example, LEProperty gets dbPK=0, dbPKRef=1, dbTypeId=2 and name=3, even though
   * dbTypeId is added last. Every type here keeps these numbers gapless and sorted, so a new field
   * has to take its sorted slot and push later numbers up.
   */
  private void LoadDefinitions_0() {
    Category type; // type LEProperty
    // LEProperty is registered first and is the only type with no concurrentRoot tag; like every
    // type, its table name carries the AmbPt_ prefix.
    type = addObjectType("com.raldevik.monitorgroupdb.types.impl.LEProperty");
    type.tag("className", "com.raldevik.monitorgroupdb.types.impl.LEProperty");
    type.tag("qname", "http://schemas.raldevik.com/monitorgroupdb/types:LEProperty");
    type.tag("sqlName", "AmbPt_LEProperty");
    type.tag("nsPrefix", "tns");

    Field field; // field LEProperty.name
    // Across this method the type argument is one of string, long, dateTime, int, double or
    // boolean, except for msgProperties, which uses a full class name.
    field = type.add("name", "string", com.raldevik.monitorgroupdb.types.ILEProperty.class, 3, 0);
    field.tag("sqlName", "name");

    field = type.add("recordingTime", "long", com.raldevik.monitorgroupdb.types.ILEProperty.class, 4, 1);
    field.tag("sqlName", "recordingTime");
    // recordingTime and timeStamp both carry index "true.1" but belong to different named indexes,
    // delkey and pkey.
    field.tag("index", "true.1");
    field.tag("indexName", "delkey");
    field.tag("defaultValue", "0");

    field = type.add("timeStamp", "dateTime", com.raldevik.monitorgroupdb.types.ILEProperty.class, 5, 0);
    // The column name CtimeStamp differs from the field name; value, LogEntry.timeStamp, operation
    // and timestamp follow the same C-prefixed pattern.
    field.tag("sqlName", "CtimeStamp");
    field.tag("index", "true.1");
    field.tag("indexName", "pkey");

    field = type.add("value", "string", com.raldevik.monitorgroupdb.types.ILEProperty.class, 6, 1);
    field.tag("sqlName", "Cvalue");

    field = type.add("dbPKRef", "string", com.raldevik.monitorgroupdb.types.ILEProperty.class, 1, 1);
    // dbPKRef is tagged key "ref" while dbPK below is tagged "1.oid"; the "1.oid" tag also marks
    // LogEntry.xchangeid and MTOMsgExchange.interactionID.
    field.tag("key", "ref");
    field.tag("sqlName", "dbPKRef");

    field = type.add("dbPK", "string", com.raldevik.monitorgroupdb.types.ILEProperty.class, 0, 1);
    field.tag("key", "1.oid");
    field.tag("sqlName", "dbPK");

    // dbTypeId appears on every type as an int with flag 1 and defaultValue "0", and it is always
    // the last field added to its type.
    field = type.add("dbTypeId", "int", com.raldevik.monitorgroupdb.types.ILEProperty.class, 2, 1);
    field.tag("sqlName", "dbTypeId");
    field.tag("defaultValue", "0");



    // type LogEntry
    type = addObjectType("com.raldevik.monitorgroupdb.types.impl.LogEntry");
    type.tag("className", "com.raldevik.monitorgroupdb.types.impl.LogEntry");
    type.tag("qname", "http://schemas.raldevik.com/monitorgroupdb/types:LogEntry");
    type.tag("sqlName", "AmbPt_LogEntry");
    // concurrentRoot "true" is set here and on MTOMsgExchange, MeasurementData and
    // ThrottlingControl.
    type.tag("concurrentRoot", "true");
    type.tag("nsPrefix", "tns");

    // field LogEntry.dbOwner
    field = type.add("dbOwner", "string", com.raldevik.monitorgroupdb.types.ILogEntry.class, 0, 1);
    // Each type except LEProperty carries this pair: a dbOwner field tagged dbOwner "true" and a
    // dbVersion field tagged dbVersion "true" with defaultValue "0".
    field.tag("sqlName", "dbOwner");
    field.tag("dbOwner", "true");

    field = type.add("dbVersion", "int", com.raldevik.monitorgroupdb.types.ILogEntry.class, 2, 0);
    field.tag("sqlName", "dbVersion");
    field.tag("dbVersion", "true");
    field.tag("defaultValue", "0");

    field = type.add("message", "string", com.raldevik.monitorgroupdb.types.ILogEntry.class, 3, 1);
    // message is stored in column aName, and its clob sqlType is the only one of that kind in the
    // schema.
    field.tag("sqlName", "aName");
    field.tag("sqlType", "clob");

    field = type.add("messageID", "string", com.raldevik.monitorgroupdb.types.ILogEntry.class, 4, 1);
    field.tag("sqlName", "messageID");

    field = type.add("messageType", "string", com.raldevik.monitorgroupdb.types.ILogEntry.class, 5, 0);
    field.tag("sqlName", "messageType");
    // messageType and the timeStamp field below share indexName ekey, with suffixes .1 and .2, so
    // both fields belong to one named index.
    field.tag("index", "true.1");
    field.tag("indexName", "ekey");

    // This is the only field whose type is another registered object type and the only one with a
    // cardinality tag.
    field = type.add("msgProperties", LEPROPERTY, com.raldevik.monitorgroupdb.types.ILogEntry.class, 6, 1);
    field.tag("sqlName", "msgProperties");
    field.tag("cardinality", "0N");

    field = type.add("timeStamp", "dateTime", com.raldevik.monitorgroupdb.types.ILogEntry.class, 7, 0);
    field.tag("sqlName", "CtimeStamp");
    field.tag("index", "true.2");
    field.tag("indexName", "ekey");

    field = type.add("xchangeid", "string", com.raldevik.monitorgroupdb.types.ILogEntry.class, 8, 0);
    // xchangeid is LogEntry's key field, tagged "1.oid" like dbPK in LEProperty.
    field.tag("key", "1.oid");
    field.tag("sqlName", "xchangeid");

    field = type.add("dbTypeId", "int", com.raldevik.monitorgroupdb.types.ILogEntry.class, 1, 1);
    field.tag("sqlName", "dbTypeId");
    field.tag("defaultValue", "0");



    // type MTOMsgExchange
    type = addObjectType("com.raldevik.monitorgroupdb.types.impl.MTOMsgExchange");
    type.tag("className", "com.raldevik.monitorgroupdb.types.impl.MTOMsgExchange");
    type.tag("qname", "http://schemas.raldevik.com/monitorgroupdb/types:MTOMsgExchange");
    type.tag("sqlName", "AmbPt_MTOMsgExchange");
    // cachable "false" is set here and on MeasurementData and ThrottlingControl; LEProperty and
    // LogEntry carry no cachable tag.
    type.tag("cachable", "false");
    type.tag("concurrentRoot", "true");
    type.tag("nsPrefix", "tns");

    // field MTOMsgExchange.binding
    field = type.add("binding", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 0, 1);
    field.tag("sqlName", "binding");

    field = type.add("clientAddress", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 1, 1);
    field.tag("sqlName", "clientAddress");

    field = type.add("clientName", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 2, 1);
    field.tag("sqlName", "clientName");

    field = type.add("dbOwner", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 3, 1);
    field.tag("sqlName", "dbOwner");
    field.tag("dbOwner", "true");

    field = type.add("dbVersion", "int", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 5, 0);
    field.tag("sqlName", "dbVersion");
    field.tag("dbVersion", "true");
    field.tag("defaultValue", "0");

    field = type.add("destinationURL", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 6, 0);
    // destinationURL and soapAction are the two fields given sqlType texturl.
    field.tag("sqlName", "destinationURL");
    field.tag("sqlType", "texturl");

    field = type.add("detectionMode", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 7, 0);
    field.tag("sqlName", "detectionMode");

    field = type.add("interactionID", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 8, 0);
    // interactionID is both the key field ("1.oid") and the sole field with index "unique".
    field.tag("key", "1.oid");
    field.tag("sqlName", "interactionID");
    field.tag("index", "unique");

    field = type.add("messageId", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 9, 0);
    field.tag("sqlName", "messageId");

    field = type.add("operationName", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 10, 1);
    field.tag("sqlName", "operationName");

    field = type.add("operationNameSpace", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 11, 1);
    field.tag("sqlName", "operationNameSpace");

    field = type.add("receivedByURL", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 12, 1);
    field.tag("sqlName", "receivedByURL");

    field =
        type.add("requestFingerprints", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 13, 1);
    field.tag("sqlName", "requestFingerprints");

    // requestTimestamp and responseTimestamp are plain long columns with no index, unlike
    // timeToLive.
    field = type.add("requestTimestamp", "long", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 14, 0);
    field.tag("sqlName", "requestTimestamp");

    field = type.add("requestType", "int", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 15, 0);
    field.tag("sqlName", "requestType");

    field =
        type.add("responseFingerprints", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 16, 1);
    field.tag("sqlName", "responseFingerprints");

    field = type.add("responseTimestamp", "long", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 17, 0);
    field.tag("sqlName", "responseTimestamp");

    field = type.add("responseType", "int", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 18, 0);
    field.tag("sqlName", "responseType");

    field = type.add("serviceName", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 19, 1);
    field.tag("sqlName", "serviceName");

    field = type.add("serviceNameSpace", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 20, 1);
    field.tag("sqlName", "serviceNameSpace");

    field = type.add("soapAction", "string", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 21, 1);
    field.tag("sqlName", "soapAction");
    field.tag("sqlType", "texturl");

    field = type.add("timeToLive", "long", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 22, 1);
    field.tag("sqlName", "timeToLive");
    // timeToLive forms its own named index, tlivekey, with suffix .1.
    field.tag("index", "true.1");
    field.tag("indexName", "tlivekey");

    field = type.add("dbTypeId", "int", com.raldevik.monitorgroupdb.types.IMTOMsgExchange.class, 4, 1);
    field.tag("sqlName", "dbTypeId");
    field.tag("defaultValue", "0");



    // type MeasurementData
    type = addObjectType("com.raldevik.monitorgroupdb.types.impl.MeasurementData");
    type.tag("className", "com.raldevik.monitorgroupdb.types.impl.MeasurementData");
    type.tag("qname", "http://schemas.raldevik.com/monitorgroupdb/types:MeasurementData");
    // The value comes from the instance field MEASUREMENTDATA_PARTITION_CONFIG,
    // "insertTime:300000", whose leading part is the name of the insertTime field added below.
    // Renaming that field leaves this string pointing at the old name.
    type.tag("partitionConfig", MEASUREMENTDATA_PARTITION_CONFIG);
    type.tag("sqlName", "AmbPt_MeasurementData");
    // MeasurementData and ThrottlingControl are the only types with a type-level indexName;
    // suffixMap below appears on MeasurementData alone.
    type.tag("indexName", "AmbPt_MsmtDatX");
    type.tag("suffixMap", "true");
    type.tag("cachable", "false");
    type.tag("concurrentRoot", "true");
    type.tag("nsPrefix", "tns");

    // field MeasurementData.businessObjectId
    field = type.add("businessObjectId", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 0, 1);
    field.tag("sqlName", "businessObjectId");

    field =
        type.add("businessObjectKey", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 1, 1);
    field.tag("sqlName", "businessObjectKey");

    field = type.add("clientAddress", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 2, 1);
    field.tag("sqlName", "clientAddress");

    field = type.add("clientName", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 3, 1);
    field.tag("sqlName", "clientName");

    field = type.add("dbOwner", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 4, 1);
    field.tag("sqlName", "dbOwner");
    field.tag("dbOwner", "true");

    field = type.add("dbVersion", "int", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 6, 0);
    field.tag("sqlName", "dbVersion");
    field.tag("dbVersion", "true");
    field.tag("defaultValue", "0");

    field = type.add("endingEndpoint", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 7, 1);
    field.tag("sqlName", "endingEndpoint");

    field = type.add("faultCode", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 8, 1);
    field.tag("sqlName", "faultCode");

    field = type.add("id", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 9, 0);
    field.tag("sqlName", "id");
    // text255 is used for id, instrument, monitorGroupName, sourceId and sourceType; the other
    // string fields carry no sqlType.
    field.tag("sqlType", "text255");

    field = type.add("insertTime", "long", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 10, 1);
    field.tag("sqlName", "insertTime");
    // insertTime and recordingTime use index "true" with no suffix and no indexName; only
    // insertTime also has a defaultValue of "0".
    field.tag("index", "true");
    field.tag("defaultValue", "0");

    field = type.add("instrument", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 11, 0);
    field.tag("sqlName", "instrument");
    field.tag("sqlType", "text255");

    field = type.add("monitorGroupName", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 12, 1);
    field.tag("sqlName", "monitorGroupName");
    field.tag("sqlType", "text255");

    field = type.add("operation", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 13, 1);
    // The operation column is named Coperation, while toOperation keeps its own name.
    field.tag("sqlName", "Coperation");

    field = type.add("quality", "double", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 14, 0);
    // Every double field (quality, sourceDown, value1 to value3 and weight) is tagged with sqlType
    // "double precision".
    field.tag("sqlName", "quality");
    field.tag("sqlType", "double precision");

    field = type.add("recordingTime", "long", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 15, 0);
    field.tag("sqlName", "recordingTime");
    field.tag("index", "true");

    field = type.add("sendToEndpointId", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 16, 1);
    field.tag("sqlName", "sendToEndpointId");

    field = type.add("sourceDown", "double", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 17, 0);
    field.tag("sqlName", "sourceDown");
    field.tag("sqlType", "double precision");

    field = type.add("sourceId", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 18, 0);
    field.tag("sqlName", "sourceId");
    field.tag("sqlType", "text255");

    field = type.add("sourceType", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 19, 1);
    field.tag("sqlName", "sourceType");
    field.tag("sqlType", "text255");

    field = type.add("startingEndpoint", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 20, 1);
    field.tag("sqlName", "startingEndpoint");

    field = type.add("timeInterval", "long", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 21, 0);
    field.tag("sqlName", "timeInterval");

    field = type.add("timestamp", "long", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 22, 0);
    // The column Ctimestamp for this lower-case timestamp field is distinct from CtimeStamp, which
    // LEProperty and LogEntry use.
    field.tag("sqlName", "Ctimestamp");

    field = type.add("toManagedObjectId", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 23, 1);
    field.tag("sqlName", "toManagedObjectId");

    field = type.add("toOperation", "string", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 24, 1);
    field.tag("sqlName", "toOperation");

    field = type.add("value1", "double", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 25, 0);
    field.tag("sqlName", "value1");
    field.tag("sqlType", "double precision");

    field = type.add("value2", "double", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 26, 0);
    field.tag("sqlName", "value2");
    field.tag("sqlType", "double precision");

    field = type.add("value3", "double", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 27, 0);
    field.tag("sqlName", "value3");
    field.tag("sqlType", "double precision");

    field = type.add("weight", "double", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 28, 0);
    field.tag("sqlName", "weight");
    field.tag("sqlType", "double precision");

    field = type.add("dbTypeId", "int", com.raldevik.monitorgroupdb.types.IMeasurementData.class, 5, 1);
    field.tag("sqlName", "dbTypeId");
    field.tag("defaultValue", "0");



    // type ThrottlingControl
    type = addObjectType("com.raldevik.monitorgroupdb.types.impl.ThrottlingControl");
    // ThrottlingControl is registered last; its string constant, THROTTLINGCONTROL, is declared
    // after the method.
    type.tag("className", "com.raldevik.monitorgroupdb.types.impl.ThrottlingControl");
    type.tag("qname", "http://schemas.raldevik.com/monitorgroupdb/types:ThrottlingControl");
    type.tag("sqlName", "AmbPt_ThrottlingControl");
    type.tag("indexName", "AmbPt_ThrotCtlX");
    type.tag("cachable", "false");
    type.tag("concurrentRoot", "true");
    type.tag("nsPrefix", "tns");

    // field ThrottlingControl.dbOwner
    field = type.add("dbOwner", "string", com.raldevik.monitorgroupdb.types.IThrottlingControl.class, 0, 1);
    field.tag("sqlName", "dbOwner");
    field.tag("dbOwner", "true");

    field = type.add("dbVersion", "int", com.raldevik.monitorgroupdb.types.IThrottlingControl.class, 2, 0);
    field.tag("sqlName", "dbVersion");
    field.tag("dbVersion", "true");
    field.tag("defaultValue", "0");

    // discardingNewest is the only boolean field in the schema.
    field = type.add("discardingNewest", "boolean", com.raldevik.monitorgroupdb.types.IThrottlingControl.class, 3, 0);
    field.tag("sqlName", "discardingNewest");

    field = type.add("lastCheckedRows", "int", com.raldevik.monitorgroupdb.types.IThrottlingControl.class, 4, 0);
    field.tag("sqlName", "lastCheckedRows");

    field = type.add("lastCheckedTime", "long", com.raldevik.monitorgroupdb.types.IThrottlingControl.class, 5, 0);
    field.tag("sqlName", "lastCheckedTime");

    field = type.add("monitorGroupName", "string", com.raldevik.monitorgroupdb.types.IThrottlingControl.class, 6, 0);
    // monitorGroupName is tagged key "1" without the ".oid" suffix that the key fields of
    // LEProperty, LogEntry and MTOMsgExchange carry.
    field.tag("key", "1");
    field.tag("sqlName", "monitorGroupName");
    field.tag("sqlType", "text255");

    field =
        type.add("msmtIntervalOverride", "long", com.raldevik.monitorgroupdb.types.IThrottlingControl.class, 7, 0);
    field.tag("sqlName", "msmtIntervalOverride");

    field = type.add("dbTypeId", "int", com.raldevik.monitorgroupdb.types.IThrottlingControl.class, 1, 1);
    field.tag("sqlName", "dbTypeId");
    field.tag("defaultValue", "0");

  }

  /**
   * This is an instance field that is set during construction. LoadDefinitions_0 reads it while
   * building MeasurementData and passes the String itself to tag, so reassigning the field
   * afterwards leaves an already-built definition unchanged.
   */
  public String MEASUREMENTDATA_PARTITION_CONFIG = "insertTime:300000";

  private static final String THROTTLINGCONTROL = "com.raldevik.monitorgroupdb.types.impl.ThrottlingControl";

  /**
   * All types are registered before addDbmsVersion("20", "0") is called, so the version pair is
   * recorded after the complete schema.
   */
  public void loadDefinition() {
    LoadDefinitions_0();
    addDbmsVersion("20", "0");
  }
}
