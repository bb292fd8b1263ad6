/*
 * Holds one row of message-log query results as typed properties and converts it to and from DOM
 * XML, string XML and Fast Infoset form. Each setter passes the property name to the inherited
 * dhTouched before storing the value. Generic property access uses an index: getSOAPropertyInfo
 * turns a name into an index, and the getSOAProperty and setSOAProperty switches route that index
 * through the same getters and setters. Serialization, namespace collection, deserialization and
 * copying all hand the static propDescs table, the msglogdb types namespace and IQueryResult.class
 * to shared utility methods, and each instance method forwards to a static twin that accepts any
 * IQueryResult.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IQueryResult;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//A value object holding a row from the query results table.
//Instances of this class form a set, or list, that is returned to the
//query caller.
public class QueryResult extends PersistentDataClassBase
implements IQueryResult {

    /**
     * Sets dbTypeId to 0 through its setter rather than the field, so building an object already
     * passes "dbTypeId" to dhTouched. The other primitive fields keep Java's default of 0, and the
     * Long and String fields stay null, with no dhTouched call for any of them.
     */
    private void set__default__values() {
        setDbTypeId(0);
    }

    // Internals
    // -----------------------------------------------------------------------

    public QueryResult(Map valuesMap) {
        // The superclass constructor runs before the defaults are applied, so the dhTouched call
        // made by setDbTypeId acts on an already constructed base object.
        super();
        set__default__values();
    }

    //Constructors.
    public QueryResult() {
        // Passes Utilities.emptyMap() so that both constructors run the same body that applies the
        // defaults.
        this(com.raldevik.util.soa.utils.Utilities.emptyMap());
    }

    // Properties
    // -----------------------------------------------------------------------

    //Count this instance as part of aggregation?
    private Long _aggCount;

    /**
     * Returns null until a count is set, because this is a Long; the primitive long and int
     * properties read 0 instead.
     */
    public Long getAggCount() {
        return _aggCount;
    }

    public void setAggCount(Long theAggCount) {
        // dhTouched gets the property name before the field is assigned, and every setter here
        // follows that order. The string passed matches the name in propDescs and in
        // getSOAPropertyInfo, so renaming a property means changing all three places.
        dhTouched("aggCount");
        _aggCount = theAggCount;
    }

    //Count this instance as part of fault aggregation?

    private Long _aggFaultCount;

    /**
     * Like aggCount, this is a nullable Long, and getSOAProperty returns it directly whatever
     * getExactTypeAsString says.
     */
    public Long getAggFaultCount() {
        return _aggFaultCount;
    }

    public void setAggFaultCount(Long theAggFaultCount) {
        dhTouched("aggFaultCount");
        _aggFaultCount = theAggFaultCount;
    }

    //Whether this record is for a message from or to a destination
    //in the database.

    private int _dbTypeId;

    /**
     * dbTypeId is the only int property. getSOAProperty and setSOAProperty move it through
     * dh.intValue, while every other primitive property uses dh.longValue.
     */
    public int getDbTypeId() {
        return _dbTypeId;
    }

    public void setDbTypeId(int theDbTypeId) {
        dhTouched("dbTypeId");
        _dbTypeId = theDbTypeId;
    }

    //Destination ID for the request, in the database.

    private long _dest_id;

    public long getDest_id() {
        return _dest_id;
    }

    public void setDest_id(long theDest_id) {
        dhTouched("dest_id");
        _dest_id = theDest_id;
    }

    //Execution Context ID to correlate the request and response log records.

    private String _ecid;

    public String getEcid() {
        return _ecid;
    }

    public void setEcid(String theEcid) {
        dhTouched("ecid");
        _ecid = theEcid;
    }

    //Null if request succeeded. Otherwise, faultactor element from response.

    private String _faultactor;

    /**
     * This and the other three fault fields are independent Strings; nothing here checks that they
     * are set together, and setFaultactor(null) stores null and still calls dhTouched.
     */
    public String getFaultactor() {
        return _faultactor;
    }

    public void setFaultactor(String theFaultactor) {
        dhTouched("faultactor");
        _faultactor = theFaultactor;
    }

    //Null if request succeeded. Otherwise, faultcode element from response.

    private String _faultcode;

    public String getFaultcode() {
        return _faultcode;
    }

    public void setFaultcode(String theFaultcode) {
        dhTouched("faultcode");
        _faultcode = theFaultcode;
    }

    //Null if request succeeded. Otherwise, detail element from response.

    private String _faultdetail;

    public String getFaultdetail() {
        return _faultdetail;
    }

    public void setFaultdetail(String theFaultdetail) {
        dhTouched("faultdetail");
        _faultdetail = theFaultdetail;
    }

    //Null if request succeeded. Otherwise, faultstring element from response.

    private String _faultstring;

    public String getFaultstring() {
        return _faultstring;
    }

    public void setFaultstring(String theFaultstring) {
        dhTouched("faultstring");
        _faultstring = theFaultstring;
    }

    //Arrival time of the request, in milliseconds since 01/01/1970

    private long _request_arrtime;

    /**
     * Stored as a primitive long, so a row whose request time was never set reads 0 rather than
     * null.
     */
    public long getRequest_arrtime() {
        return _request_arrtime;
    }

    public void setRequest_arrtime(long theRequest_arrtime) {
        dhTouched("request_arrtime");
        _request_arrtime = theRequest_arrtime;
    }

    //Logical address of the logging service where the request was logged

    private String _request_logaddr;

    public String getRequest_logaddr() {
        return _request_logaddr;
    }

    public void setRequest_logaddr(String theRequest_logaddr) {
        dhTouched("request_logaddr");
        _request_logaddr = theRequest_logaddr;
    }

    //response_arrtime - request_arrtime

    private Long _responseTime;

    /**
     * Nothing in this class derives this value from the two arrival times; it holds whatever was
     * last set. For example, arrival times of 1000 and 1250 give 250 only if a caller computes it
     * and calls setResponseTime(250L).
     */
    public Long getResponseTime() {
        return _responseTime;
    }

    public void setResponseTime(Long theResponseTime) {
        dhTouched("responseTime");
        _responseTime = theResponseTime;
    }

    //Arrival time of the response, in milliseconds since 01/01/1970

    private long _response_arrtime;

    public long getResponse_arrtime() {
        return _response_arrtime;
    }

    public void setResponse_arrtime(long theResponse_arrtime) {
        dhTouched("response_arrtime");
        _response_arrtime = theResponse_arrtime;
    }

    //Logical address of the logging service where the response was logged.
    //This may or may not be the same as request_logaddr.

    private String _response_logaddr;

    public String getResponse_logaddr() {
        return _response_logaddr;
    }

    public void setResponse_logaddr(String theResponse_logaddr) {
        dhTouched("response_logaddr");
        _response_logaddr = theResponse_logaddr;
    }

    //Phase in the resource's lifecycle that the request was attempted.

    private long _response_phase;

    public long getResponse_phase() {
        return _response_phase;
    }

    public void setResponse_phase(long theResponse_phase) {
        dhTouched("response_phase");
        _response_phase = theResponse_phase;
    }

    //Primary key in the query results table that identifies the row.

    private long _resultId;

    public long getResultId() {
        return _resultId;
    }

    public void setResultId(long theResultId) {
        dhTouched("resultId");
        _resultId = theResultId;
    }

    //Number assigned to the retrieved rows, used for differentiating
    //query results and/or paging.

    private long _result_num;

    public long getResult_num() {
        return _result_num;
    }

    public void setResult_num(long theResult_num) {
        dhTouched("result_num");
        _result_num = theResult_num;
    }

    // Schema-specific type getters, setters and interface methods
    // -----------------------------------------------------------------------

    private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs =
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor[] {

        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "request_logaddr"), "request_logaddr", null, 8, 10, 0x0, "request_logaddr", "http://schemas.raldevik.com/msglogdb/types"), // 0
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "request_arrtime"), "request_arrtime", null, 4, 9, 0x0, "request_arrtime", "http://schemas.raldevik.com/msglogdb/types"), // 1
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "response_phase"), "response_phase", null, 4, 14, 0x0, "response_phase", "http://schemas.raldevik.com/msglogdb/types"), // 2
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "response_logaddr"), "response_logaddr", null, 8, 13, 0x0, "response_logaddr", "http://schemas.raldevik.com/msglogdb/types"), // 3
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "response_arrtime"), "response_arrtime", null, 4, 12, 0x0, "response_arrtime", "http://schemas.raldevik.com/msglogdb/types"), // 4
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "result_num"), "result_num", null, 4, 16, 0x0, "result_num", "http://schemas.raldevik.com/msglogdb/types"), // 5
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "resultId"), "resultId", null, 4, 15, 0x0, "resultId", "http://schemas.raldevik.com/msglogdb/types"), // 6
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "dest_id"), "dest_id", null, 4, 3, 0x0, "dest_id", "http://schemas.raldevik.com/msglogdb/types"), // 7
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 3, 2, 0x2001, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types"), // 8
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(null, null, null, 21, -1, 0x400, null, null), // 9
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "responseTime"), "responseTime", null, 4, 11, 0x11, "responseTime", "http://schemas.raldevik.com/msglogdb/types"), // 10
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "faultactor"), "faultactor", null, 8, 5, 0x1, "faultactor", "http://schemas.raldevik.com/msglogdb/types"), // 11
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "faultcode"), "faultcode", null, 8, 6, 0x1, "faultcode", "http://schemas.raldevik.com/msglogdb/types"), // 12
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "faultdetail"), "faultdetail", null, 8, 7, 0x1, "faultdetail", "http://schemas.raldevik.com/msglogdb/types"), // 13
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "faultstring"), "faultstring", null, 8, 8, 0x1, "faultstring", "http://schemas.raldevik.com/msglogdb/types"), // 14
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(null, null, null, 21, -1, 0x0, null, null), // 15
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "ecid"), "ecid", null, 8, 4, 0x1, "ecid", "http://schemas.raldevik.com/msglogdb/types"), // 16
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "aggCount"), "aggCount", null, 4, 0, 0x11, "aggCount", "http://schemas.raldevik.com/msglogdb/types"), // 17
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(null, null, null, 21, -1, 0x0, null, null), // 18
        new com.raldevik.util.soa.utils.SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "aggFaultCount"), "aggFaultCount", null, 4, 1, 0x11, "aggFaultCount", "http://schemas.raldevik.com/msglogdb/types"), // 19
    };

    /**
     * Reads a property by the index that getSOAPropertyInfo assigns. Object-valued properties (the
     * three Longs and the Strings) are always returned directly. Primitive ones are returned boxed
     * only when getExactTypeAsString is true; otherwise the value is written into dh and the
     * method returns null, so the caller must then read dh.intValue or dh.longValue. For example,
     * index 3 with the flag false sets dh.longValue to dest_id and returns null.
     */
    public Object getSOAProperty(int index, Class definingInterface,
                                 com.raldevik.util.soa.utils.PropertyDataHolder dh,
                                 boolean getExactTypeAsString)

    {
        // If it's not this type or a supported base class type, largely a PersistentDataClassBase property
        if (definingInterface != IQueryResult.class) {
            // Properties declared by another interface are resolved by the superclass with that
            // interface's own indices. The Class comparison is by identity, so only
            // IQueryResult.class itself reaches the switch below.
            return super.getSOAProperty(index, definingInterface, dh, getExactTypeAsString);
        }
        // Indices 0 to 16 follow the property names sorted by character code, so responseTime (11)
        // comes before response_arrtime (12) because 'T' sorts before '_', and resultId (15) comes
        // before result_num (16).
        switch (index) {
            case 0: // aggCount
                return getAggCount();
            case 1: // aggFaultCount
                return getAggFaultCount();
            case 2: // dbTypeId
                if (getExactTypeAsString)
                    return new Integer(getDbTypeId());
                // This is the only case that fills dh.intValue; the caller gets null back and
                // takes the value from dh.
                dh.intValue = (int)getDbTypeId();
                break;
            case 3: // dest_id
                if (getExactTypeAsString)
                    return new Long(getDest_id());
                // dest_id and the five other long properties below use the same pattern, writing
                // to dh.longValue and breaking out to the final return of null.
                dh.longValue = (long)getDest_id();
                break;
            case 4: // ecid
                return getEcid();
            case 5: // faultactor
                return getFaultactor();
            case 6: // faultcode
                return getFaultcode();
            case 7: // faultdetail
                return getFaultdetail();
            case 8: // faultstring
                return getFaultstring();
            case 9: // request_arrtime
                if (getExactTypeAsString)
                    return new Long(getRequest_arrtime());
                dh.longValue = (long)getRequest_arrtime();
                break;
            case 10: // request_logaddr
                return getRequest_logaddr();
            case 11: // responseTime
                return getResponseTime();
            case 12: // response_arrtime
                if (getExactTypeAsString)
                    return new Long(getResponse_arrtime());
                dh.longValue = (long)getResponse_arrtime();
                break;
            case 13: // response_logaddr
                return getResponse_logaddr();
            case 14: // response_phase
                if (getExactTypeAsString)
                    return new Long(getResponse_phase());
                dh.longValue = (long)getResponse_phase();
                break;
            case 15: // resultId
                if (getExactTypeAsString)
                    return new Long(getResultId());
                dh.longValue = (long)getResultId();
                break;
            case 16: // result_num
                if (getExactTypeAsString)
                    return new Long(getResult_num());
                dh.longValue = (long)getResult_num();
                break;
            default:
                // An index outside 0 to 16 is passed to Utilities.unknownProperty; if that returns
                // normally, control falls through to return null.
                Utilities.unknownProperty(index, definingInterface);
                break;

        }
        // Reached by the primitive cases after they fill dh, and by the default case.
        return null;
    }

    /**
     * Writes a property by the same indices as getSOAProperty, always through the public setter so
     * every write reaches dhTouched. Object-valued properties are cast straight from value, so
     * null is stored as null and a value of the wrong class, such as an Integer for aggCount,
     * raises ClassCastException. Primitive properties take value through unboxIntVal or
     * unboxLongVal when getExactTypeAsString is true; otherwise they ignore value and read
     * dh.intValue or dh.longValue.
     */
    public void setSOAProperty(int index, Class definingInterface,
                               com.raldevik.util.soa.utils.PropertyDataHolder dh,
                               Object value, boolean getExactTypeAsString) {
        // If it's not this type or a supported base class type, largely a PersistentDataClassBase property
        if (definingInterface != IQueryResult.class) {
            // Mirrors getSOAProperty: any interface other than IQueryResult.class is handed to the
            // superclass, and nothing in this class is touched.
            super.setSOAProperty(index, definingInterface, dh, value, getExactTypeAsString);
            return;
        }
        switch (index) {
            case 0: // aggCount
                setAggCount((Long)value);
                break;
            case 1: // aggFaultCount
                setAggFaultCount((Long)value);
                break;
            case 2: // dbTypeId
                // With the flag false, the caller must have put the number in dh.intValue
                // beforehand; value is not consulted in that branch.
                if (getExactTypeAsString)
                    setDbTypeId(com.raldevik.util.soa.utils.Utilities.unboxIntVal(value));
                else
                    setDbTypeId(dh.intValue);
                break;
            case 3: // dest_id
                if (getExactTypeAsString)
                    setDest_id(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
                else
                    setDest_id(dh.longValue);
                break;
            case 4: // ecid
                setEcid((String)value);
                break;
            case 5: // faultactor
                setFaultactor((String)value);
                break;
            case 6: // faultcode
                setFaultcode((String)value);
                break;
            case 7: // faultdetail
                setFaultdetail((String)value);
                break;
            case 8: // faultstring
                setFaultstring((String)value);
                break;
            case 9: // request_arrtime
                if (getExactTypeAsString)
                    setRequest_arrtime(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
                else
                    setRequest_arrtime(dh.longValue);
                break;
            case 10: // request_logaddr
                setRequest_logaddr((String)value);
                break;
            case 11: // responseTime
                // responseTime is cast to Long like the two count properties, not unboxed, so it
                // keeps a null that is passed in.
                setResponseTime((Long)value);
                break;
            case 12: // response_arrtime
                if (getExactTypeAsString)
                    setResponse_arrtime(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
                else
                    setResponse_arrtime(dh.longValue);
                break;
            case 13: // response_logaddr
                setResponse_logaddr((String)value);
                break;
            case 14: // response_phase
                if (getExactTypeAsString)
                    setResponse_phase(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
                else
                    setResponse_phase(dh.longValue);
                break;
            case 15: // resultId
                if (getExactTypeAsString)
                    setResultId(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
                else
                    setResultId(dh.longValue);
                break;
            case 16: // result_num
                if (getExactTypeAsString)
                    setResult_num(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
                else
                    setResult_num(dh.longValue);
                break;
            default:
                // An unknown index changes no field here; the only effect is the unknownProperty
                // call.
                Utilities.unknownProperty(index, definingInterface);
                break;

        }
    }

    /**
     * No IQueryResult index is handled as a data-class value here: each one goes to
     * unknownProperty and, if that returns, the result is null. Other defining interfaces go to
     * the superclass.
     */
    public Object getSOAPropertyAsDataClass(int index, Class definingInterface,
                                            com.raldevik.util.soa.utils.PropertyDataHolder dh,
                                            boolean getExactTypeAsString)
            throws TypeNotFoundException {

        // If it's not this type or a supported base class type, largely a PersistentDataClassBase property
        if (definingInterface != IQueryResult.class) {
            return super.getSOAPropertyAsDataClass(index, definingInterface,
                                                   dh, getExactTypeAsString);
        }
        switch (index) {
            default:
                Utilities.unknownProperty(index, definingInterface);
                return null;
        }
    }

    /**
     * Same split as getSOAPropertyAsDataClass: no IQueryResult index is accepted here, and value
     * is dropped after the unknownProperty call.
     */
    public void setSOAPropertyAsDataClass(int index, Class definingInterface,
                                          com.raldevik.util.soa.utils.PropertyDataHolder dh,
                                          Object value, boolean getExactTypeAsString)
    {
        // If it's not this type or a supported base class type, largely a PersistentDataClassBase property
        if (definingInterface != IQueryResult.class) {
            super.setSOAPropertyAsDataClass(index, definingInterface, dh, value, getExactTypeAsString);
            return;
        }
        switch (index) {
            default:
                Utilities.unknownProperty(index, definingInterface);
                return;
        }
    }

    /**
     * No IQueryResult property is handled by add; each index goes to unknownProperty, and only
     * other defining interfaces reach the superclass.
     */
    public void addSOAProperty(int index, Class definingInterface, Object value)
    {
        // If it's not this type or a supported base class type, largely a PersistentDataClassBase property
        if (definingInterface != IQueryResult.class) {
            super.addSOAProperty(index, definingInterface, value);
            return;
        }
        switch (index) {
            default:
                Utilities.unknownProperty(index, definingInterface);
                return;
        }
    }

    /**
     * When tagLocal is null, Utilities.noGlobalElementForType is called with this type's schema
     * QName before the shared serializeFragment is attempted. The string and Fast Infoset fragment
     * methods repeat the same guard.
     */
    public Element serializeFragment(Node parentElement,
                                     NamespaceGenerator namespaces, String tagUri, String tagLocal)
            throws SerializationException

    {
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IQueryResult.s_schemaType);
        }
        return Utilities.serializeFragment(this, parentElement, namespaces, tagUri, tagLocal);
    }

    public void serializeContents(Element elem, NamespaceGenerator namespaces)
            throws SerializationException
    {
        // Forwards to the static overload, so serializing contents relies only on the IQueryResult
        // interface and the shared propDescs table.
        serializeContents(this, elem, namespaces);
    }

    public static void serializeContents(IQueryResult obj,
                                         Element elem, NamespaceGenerator namespaces)
            throws SerializationException

    {
        // propDescs holds 17 named entries in a different order from the switch indices, plus
        // three entries with no name and index -1. For each named entry, the second integer
        // argument equals the index used by getSOAProperty and getSOAPropertyInfo;
        // request_logaddr, for example, is entry 0 but index 10. The namespace and
        // "QueryResultVersion" are passed the same way to every serialize and deserialize helper.
        Utilities.serializeContents(obj, elem, namespaces, propDescs,
                                    "http://schemas.raldevik.com/msglogdb/types",
                                    "QueryResultVersion",
                                    IQueryResult.class);
    }

    public void serializeFragmentToString(XMLCreator xC,
                                          NamespaceGenerator namespaces,
                                          String tagUri, String tagLocal,
                                          String alternateTargetNamespace
                                          )
            throws SerializationException

    {
        if (tagLocal == null) {
            // Same null-tagLocal guard as serializeFragment, applied before writing through the
            // XMLCreator.
            Utilities.noGlobalElementForType(IQueryResult.s_schemaType);
        }
        Utilities.serializeFragmentToString(this, xC, namespaces, tagUri,
                                            tagLocal, alternateTargetNamespace);
    }

    public void serializeContentsToString(XMLCreator xC, NamespaceGenerator namespaces)
            throws SerializationException
    {
        serializeContentsToString(this, xC, namespaces);
    }

    public void serializeAttributesToString(XMLCreator xC, NamespaceGenerator namespaces)
            throws SerializationException
    {
        serializeAttributesToString(this, xC, namespaces);
    }

    public static void serializeAttributesToString(IQueryResult obj,
                                                   XMLCreator xC,
                                                   NamespaceGenerator namespaces)
            throws SerializationException

    {
        // Attributes and contents go through the same Utilities.serializeContentsToString. Only
        // the leading boolean differs: true here, false in serializeContentsToString.
        Utilities.serializeContentsToString(true, obj, xC, namespaces, propDescs,
                                            "http://schemas.raldevik.com/msglogdb/types",
                                            "QueryResultVersion", IQueryResult.class);
    }

    public static void serializeContentsToString(IQueryResult obj,
                                                 XMLCreator xC,
                                                 NamespaceGenerator namespaces)
            throws SerializationException

    {
        Utilities.serializeContentsToString(false, obj, xC, namespaces, propDescs,
                                            "http://schemas.raldevik.com/msglogdb/types",
                                            "QueryResultVersion", IQueryResult.class);
    }

    public void serializeFragmentToFI(FastInfosetSerializer fiss,
                                      NamespaceGenerator namespaces, String tagUri, String tagLocal,
                                      String alternateTargetNamespace)
            throws SerializationException, IOException

    {
        if (tagLocal == null) {
            // Same null-tagLocal guard, applied before the Fast Infoset fragment is written.
            Utilities.noGlobalElementForType(IQueryResult.s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, alternateTargetNamespace);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
            throws SerializationException, IOException
    {
        serializeContentsToFI(this, fiss, namespaces);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fiss,
                                        NamespaceGenerator namespaces)
            throws SerializationException, IOException
    {
        serializeAttributesToFI(this, fiss, namespaces);
    }

    public static void serializeAttributesToFI(IQueryResult obj,
                                               FastInfosetSerializer fiss,
                                               NamespaceGenerator namespaces)
            throws SerializationException, IOException
    {
        // Fast Infoset output mirrors the string path: true selects attributes here, false in
        // serializeContentsToFI selects contents, with the same table, namespace and version name.
        Utilities.serializeContentsToFI(true, obj, fiss, namespaces, propDescs,
                                        "http://schemas.raldevik.com/msglogdb/types",
                                        "QueryResultVersion", IQueryResult.class);
    }

    public static void serializeContentsToFI(IQueryResult obj,
                                             FastInfosetSerializer fiss,
                                             NamespaceGenerator namespaces)
            throws SerializationException, IOException

    {
        Utilities.serializeContentsToFI(false, obj, fiss, namespaces, propDescs,
                                        "http://schemas.raldevik.com/msglogdb/types",
                                        "QueryResultVersion", IQueryResult.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }

    public static void collectNamespaces(IQueryResult obj,
                                         NamespaceGenerator namespaces)
    {
        // Uses the same propDescs table and namespace as the serialize methods, but passes no
        // version name.
        Utilities.collectNamespaces(obj, namespaces, propDescs,
                                    "http://schemas.raldevik.com/msglogdb/types", IQueryResult.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator iter,
                                    Map valuesMap, DeserializationContext pctx)
            throws DeserializationException
    {
        deserializeContents(this, deser, iter, valuesMap, pctx);
    }

    public static void deserializeContents(IQueryResult obj, Deserializer deser,
                                           ChildIterator iter, Map valuesMap,
                                           DeserializationContext pctx)
            throws DeserializationException
    {
        // A null valuesMap is replaced with Utilities.emptyMap(), so this path never hands null to
        // DatastoreUtilities.deserializeContents.
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        // Unlike serialization, this goes through DatastoreUtilities rather than Utilities, and it
        // passes null in the slot before IQueryResult.class, as copyFrom does.
        DatastoreUtilities.deserializeContents(obj, deser, iter, valuesMap, pctx,
                                               propDescs, "http://schemas.raldevik.com/msglogdb/types",
                                               "QueryResultVersion", null, IQueryResult.class);
    }

    /**
     * Does nothing, but clone calls it as its final step, so anything added here also runs for
     * every clone.
     */
    public void deserializationComplete() throws DeserializationException {
    }

    public DataClass clone(Deserializer deser, Map valuesMap)
            throws SerializationException {
        // Uses clone persistence state 1, the same value the three-argument static clone uses;
        // dhClone passes 2 instead.
        return clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap,
                           int clonePersistenceState)
            throws SerializationException {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    public static IQueryResult clone(IQueryResult orig, Deserializer deser,
                                                     Map valuesMap,
                                                     int clonePersistenceState)
            throws SerializationException {
        // With no Deserializer, the new instance comes from Utilities.newInstance based on orig.
        // With one, deser.newInstance picks the object for IQueryResult.class, and the code needs
        // only that the result is an IQueryResult.
        IQueryResult clone = (IQueryResult)
                ((deser == null) ? Utilities.newInstance(orig, valuesMap)
                                 : deser.newInstance(IQueryResult.class, valuesMap));
        // Ignore-changes stays on while properties and persistence state are copied, so any
        // dhTouched calls made during copying happen with it set. Moving either copy step outside
        // this window would let those calls happen with it off.
        clone.dhSetIgnoreChanges(true);
        clone.copyFrom(deser, valuesMap, orig, clonePersistenceState);
        // State is copied after the properties, with the same clonePersistenceState value, and
        // still inside the ignore window.
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, clone, orig);
        clone.dhSetIgnoreChanges(false);
        // Runs only after ignore-changes is cleared, so anything it sets is handled normally.
        clone.deserializationComplete();
        return clone;
    }

    public static IQueryResult clone(IQueryResult orig,
                                                     Deserializer deser,
                                                     Map valuesMap)
            throws SerializationException

    {
        // Defaults clonePersistenceState to 1, matching the instance clone(deser, valuesMap).
        return clone(orig, deser, valuesMap, 1);
    }

    public void copyFrom(Deserializer deser, Map valuesMap,
                         IQueryResult src, int clonePersistenceState)
            throws SerializationException
    {
        // Copies into this object from src; the static form below does the work, so any
        // IQueryResult can be the destination.
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    public static void copyFrom(IQueryResult dst, Deserializer deser,
                                Map valuesMap,
                                IQueryResult src,
                                int clonePersistenceState)
            throws SerializationException
    {
        // The DatastoreUtilities call takes src before dst, the reverse of this method's own
        // parameter order; swapping them would copy in the wrong direction.
        DatastoreUtilities.copyFrom(src, dst, deser, propDescs,
                                    valuesMap, clonePersistenceState, null, IQueryResult.class);
    }

    public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory)
    {
        // _cdh is the inherited holder. The class name is given as a string literal, so it must be
        // edited by hand if this class is renamed or moved.
        return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.QueryResult");
    }

    public DataHolder dhClone() throws SerializationException
    {
        // Copies with no Deserializer, so the instance comes from Utilities.newInstance. It uses
        // an empty values map and persistence state 2 rather than the default 1.
        DataHolder copy = clone(this, null, Utilities.emptyMap(), 2);
        return copy;
    }

    protected void getSOAPropertyInfo(String propName,
                                      com.raldevik.util.soa.utils.SOAPropertyInfo result)
    {
        // The defining class is set before any name is tested, so each match below reports
        // IQueryResult together with its index.
        result.setDefiningClass(IQueryResult.class);
        // Each name maps to the same index as its case in the getSOAProperty switch, tested in
        // that order; the first match sets the index and returns at once.
        if (propName == "aggCount") { // aggCount
            result.setIndex(0); return;
        }

        if (propName == "aggFaultCount") { // aggFaultCount
            result.setIndex(1); return;
        }

        if (propName == "dbTypeId") { // dbTypeId
            result.setIndex(2); return;
        }

        if (propName == "dest_id") { // dest_id
            result.setIndex(3); return;
        }

        if (propName == "ecid") { // ecid
            result.setIndex(4); return;
        }

        if (propName == "faultactor") { // faultactor
            result.setIndex(5); return;
        }

        if (propName == "faultcode") { // faultcode
            result.setIndex(6); return;
        }

        if (propName == "faultdetail") { // faultdetail
            result.setIndex(7); return;
        }

        if (propName == "faultstring") { // faultstring
            result.setIndex(8); return;
        }

        if (propName == "request_arrtime") { // request_arrtime
            result.setIndex(9); return;
        }

        if (propName == "request_logaddr") { // request_logaddr
            result.setIndex(10); return;
        }

        if (propName == "responseTime") { // responseTime
            result.setIndex(11); return;
        }

        if (propName == "response_arrtime") { // response_arrtime
            result.setIndex(12); return;
        }

        if (propName == "response_logaddr") { // response_logaddr
            result.setIndex(13); return;
        }

        if (propName == "response_phase") { // response_phase
            result.setIndex(14); return;
        }

        if (propName == "resultId") { // resultId
            result.setIndex(15); return;
        }

        if (propName == "result_num") { // result_num
            result.setIndex(16); return;
        }
        // Any name not listed above, such as a base-class property, is resolved by the superclass
        // after the defining class has already been set to IQueryResult.
        super.getSOAPropertyInfo(propName, result);
    }

	public QName getSchemaType() {
	  // The same QName that the fragment serializers pass to noGlobalElementForType when no tag
	  // name is given.
	  return IQueryResult.s_schemaType;
	}
}
