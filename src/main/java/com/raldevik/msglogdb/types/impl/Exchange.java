/*
 * Holds one persisted exchange record: request and response arrival times and log addresses, a
 * response phase, a destination id, aggregate counts, and fault code, string, actor and detail.
 * The record can be moved between Java objects, an XML DOM, XML text and Fast Infoset. Each setter
 * reports the schema property name through dhTouched before storing the value, so the inherited
 * data-holder base can track changes. Generic code reaches the fields by numeric index through
 * getSOAProperty and setSOAProperty, and getSOAPropertyInfo turns a property name into that index.
 * Serialization, deserialization and copying are handed to shared utilities, together with the
 * static propDescs table, the namespace URI and IExchange as the scope.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IExchange;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SOAPropertyInfo;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;


/**
 * Every public static helper below takes an IExchange argument instead of using this, so the same
 * descriptor-driven logic works on any implementation of the interface; the matching instance
 * methods just pass this.
 */
public class Exchange 
    // begin superclass 
    extends PersistentDataClassBase 
    // end superclass 
    // begin additional interfaces 
    implements IExchange 
    // end additional interfaces 
{


    // begin schema instance fields and property order numbers
    private Long _aggCount;
    /**
     * Like _aggCount, _responseTime and the String fields, this boxed field stays null until it is
     * set. getSOAProperty returns such values directly instead of going through the
     * PropertyDataHolder.
     */
    private Long _aggFaultCount;
    /**
     * Starts at 0; set__default__values assigns that value again through setDbTypeId, so the
     * default is also recorded by dhTouched.
     */
    private int _dbTypeId;
    private long _dest_id;
    private String _ecid;
    private String _faultactor;
    private String _faultcode;
    private String _faultdetail;
    private String _faultstring;
    /**
     * Primitive long fields such as this one travel through pdh.longValue unless the caller asks
     * for a boxed value with isDataClassItem.
     */
    private long _request_arrtime;
    private String _request_logaddr;
    private Long _responseTime;
    private long _response_arrtime;
    private String _response_logaddr;
    private long _response_phase;
    // end schema instance fields and property order numbers


    
    private void
    set__default__values() 
    {
        // begin defaults initialization 
        setDbTypeId(0);
        // end defaults initialization 
    }


    /**
     * Standard Deserialization Constructor
     */
    public
    Exchange(Map valuesMap)
    {
        // The valuesMap argument is not read here; construction only applies the defaults from
        // set__default__values.
        set__default__values();
    }


    /**
     * Default Constructor for non-abstract subclasses.
     */
    public
    Exchange()
    {
        // Passes an empty map to the map-taking constructor, so both constructors end with the
        // same defaults.
        this(Utilities.emptyMap());
    }


    // begin schema instance property accessors
    public Long
    getDeprecatedAggCount()
    {
        // begin getAggCount impl
        return _aggCount;
        // end getAggCount impl
    }


    /**
     * The key given to dhTouched is the schema property name "aggCount", not the method name.
     * getSOAPropertyInfo and propDescs use the same spelling, so a rename has to change all three
     * together.
     */
    public void
    setDeprecatedAggCount(Long theAggCount)
    {
        // begin setAggCount impl
        dhTouched("aggCount");
        // dhTouched runs before the assignment and is called unconditionally, so the property is
        // marked even when the new value equals the old one.
        _aggCount = theAggCount;
        // end setAggCount impl
    }


    public Long
    getDeprecatedAggFaultCount()
    {
        // begin getAggFaultCount impl
        return _aggFaultCount;
        // end getAggFaultCount impl
    }


    public void
    setDeprecatedAggFaultCount(Long theAggFaultCount)
    {
        // begin setAggFaultCount impl
        dhTouched("aggFaultCount");
        _aggFaultCount = theAggFaultCount;
        // end setAggFaultCount impl
    }


    public int
    getDbTypeId()
    {
        // begin getDbTypeId impl
        return _dbTypeId;
        // end getDbTypeId impl
    }


    /**
     * Called by the constructor as well as by setSOAProperty index 2, so even a freshly built
     * object already has dbTypeId touched.
     */
    public void
    setDbTypeId(int theDbTypeId)
    {
        // begin setDbTypeId impl
        dhTouched("dbTypeId");
        _dbTypeId = theDbTypeId;
        // end setDbTypeId impl
    }


    public long
    getDest_id()
    {
        // begin getDest_id impl
        return _dest_id;
        // end getDest_id impl
    }


    public void
    setDest_id(long theDest_id)
    {
        // begin setDest_id impl
        dhTouched("dest_id");
        _dest_id = theDest_id;
        // end setDest_id impl
    }


    public String
    getDeprecatedEcid()
    {
        // begin getEcid impl
        return _ecid;
        // end getEcid impl
    }


    /**
     * Stores under the property name "ecid", which is index 4 in the switches and in
     * getSOAPropertyInfo.
     */
    public void
    setDeprecatedEcid(String theEcid)
    {
        // begin setEcid impl
        dhTouched("ecid");
        _ecid = theEcid;
        // end setEcid impl
    }


    public String
    getFaultactor()
    {
        // begin getFaultactor impl
        return _faultactor;
        // end getFaultactor impl
    }


    public void
    setFaultactor(String theFaultactor)
    {
        // begin setFaultactor impl
        dhTouched("faultactor");
        _faultactor = theFaultactor;
        // end setFaultactor impl
    }


    public String
    getFaultcode()
    {
        // begin getFaultcode impl
        return _faultcode;
        // end getFaultcode impl
    }


    public void
    setFaultcode(String theFaultcode)
    {
        // begin setFaultcode impl
        dhTouched("faultcode");
        _faultcode = theFaultcode;
        // end setFaultcode impl
    }


    public String
    getFaultdetail()
    {
        // begin getFaultdetail impl
        return _faultdetail;
        // end getFaultdetail impl
    }


    public void
    setFaultdetail(String theFaultdetail)
    {
        // begin setFaultdetail impl
        dhTouched("faultdetail");
        _faultdetail = theFaultdetail;
        // end setFaultdetail impl
    }


    public String
    getFaultstring()
    {
        // begin getFaultstring impl
        return _faultstring;
        // end getFaultstring impl
    }


    public void
    setFaultstring(String theFaultstring)
    {
        // begin setFaultstring impl
        dhTouched("faultstring");
        _faultstring = theFaultstring;
        // end setFaultstring impl
    }


    public long
    getRequest_arrtime()
    {
        // begin getRequest_arrtime impl
        return _request_arrtime;
        // end getRequest_arrtime impl
    }


    public void
    setRequest_arrtime(long theRequest_arrtime)
    {
        // begin setRequest_arrtime impl
        dhTouched("request_arrtime");
        _request_arrtime = theRequest_arrtime;
        // end setRequest_arrtime impl
    }


    public String
    getRequest_logaddr()
    {
        // begin getRequest_logaddr impl
        return _request_logaddr;
        // end getRequest_logaddr impl
    }


    public void
    setRequest_logaddr(String theRequest_logaddr)
    {
        // begin setRequest_logaddr impl
        dhTouched("request_logaddr");
        _request_logaddr = theRequest_logaddr;
        // end setRequest_logaddr impl
    }


    public Long
    getResponseTime()
    {
        // begin getResponseTime impl
        return _responseTime;
        // end getResponseTime impl
    }


    /**
     * Accepts null, because the field is a boxed Long; setSOAProperty index 11 passes the cast
     * apdh straight through.
     */
    public void
    setResponseTime(Long theResponseTime)
    {
        // begin setResponseTime impl
        dhTouched("responseTime");
        _responseTime = theResponseTime;
        // end setResponseTime impl
    }


    public long
    getResponse_arrtime()
    {
        // begin getResponse_arrtime impl
        return _response_arrtime;
        // end getResponse_arrtime impl
    }


    public void
    setResponse_arrtime(long theResponse_arrtime)
    {
        // begin setResponse_arrtime impl
        dhTouched("response_arrtime");
        _response_arrtime = theResponse_arrtime;
        // end setResponse_arrtime impl
    }


    public String
    getResponse_logaddr()
    {
        // begin getResponse_logaddr impl
        return _response_logaddr;
        // end getResponse_logaddr impl
    }


    public void
    setResponse_logaddr(String theResponse_logaddr)
    {
        // begin setResponse_logaddr impl
        dhTouched("response_logaddr");
        _response_logaddr = theResponse_logaddr;
        // end setResponse_logaddr impl
    }


    public long
    getResponse_phase()
    {
        // begin getResponse_phase impl
        return _response_phase;
        // end getResponse_phase impl
    }


    /**
     * Index 14 is the highest property index; any number above it reaches
     * Utilities.unknownProperty in the switches.
     */
    public void
    setResponse_phase(long theResponse_phase)
    {
        // begin setResponse_phase impl
        dhTouched("response_phase");
        _response_phase = theResponse_phase;
        // end setResponse_phase impl
    }


    // end schema instance property accessors


    /**
     * Property descriptors driving serialization, deserialization and copying.
     */
    
    private static SOAPropertyDescriptor[] propDescs = 
{
    new SOAPropertyDescriptor(
        // 0
        new QName("http://schemas.raldevik.com/msglogdb/types","request_logaddr"),
        "request_logaddr",
        null,
        8,   // javaType
        10, // property order number for this property
        0,  // calcType
        "request_logaddr", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 1
        new QName("http://schemas.raldevik.com/msglogdb/types","request_arrtime"),
        "request_arrtime",
        null,
        4,   // javaType
        9, // property order number for this property
        0,  // calcType
        "request_arrtime", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 2
        new QName("http://schemas.raldevik.com/msglogdb/types","dest_id"),
        "dest_id",
        null,
        4,   // javaType
        3, // property order number for this property
        0,  // calcType
        "dest_id", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 3
        new QName("http://schemas.raldevik.com/msglogdb/types","response_phase"),
        "response_phase",
        null,
        4,   // javaType
        14, // property order number for this property
        0,  // calcType
        "response_phase", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 4
        new QName("http://schemas.raldevik.com/msglogdb/types","response_logaddr"),
        "response_logaddr",
        null,
        8,   // javaType
        13, // property order number for this property
        0,  // calcType
        "response_logaddr", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 5
        new QName("http://schemas.raldevik.com/msglogdb/types","response_arrtime"),
        "response_arrtime",
        null,
        4,   // javaType
        12, // property order number for this property
        0,  // calcType
        "response_arrtime", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 6
        new QName("http://schemas.raldevik.com/msglogdb/types","dbTypeId"),
        "dbTypeId",
        null,
        3,   // javaType
        2, // property order number for this property
        8193,  // calcType
        "dbTypeId", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor( null, null, null,
                               21, -1, 1024, 
                               null, null),
    new SOAPropertyDescriptor(
        // 8
        new QName("http://schemas.raldevik.com/msglogdb/types","responseTime"),
        "responseTime",
        null,
        4,   // javaType
        11, // property order number for this property
        17,  // calcType
        "responseTime", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 9
        new QName("http://schemas.raldevik.com/msglogdb/types","faultactor"),
        "faultactor",
        null,
        8,   // javaType
        5, // property order number for this property
        1,  // calcType
        "faultactor", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 10
        new QName("http://schemas.raldevik.com/msglogdb/types","faultcode"),
        "faultcode",
        null,
        8,   // javaType
        6, // property order number for this property
        1,  // calcType
        "faultcode", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 11
        new QName("http://schemas.raldevik.com/msglogdb/types","faultdetail"),
        "faultdetail",
        null,
        8,   // javaType
        7, // property order number for this property
        1,  // calcType
        "faultdetail", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 12
        new QName("http://schemas.raldevik.com/msglogdb/types","faultstring"),
        "faultstring",
        null,
        8,   // javaType
        8, // property order number for this property
        1,  // calcType
        "faultstring", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor( null, null, null,
                               21, -1, 0, 
                               null, null),
    new SOAPropertyDescriptor(
        // 14
        new QName("http://schemas.raldevik.com/msglogdb/types","ecid"),
        "ecid",
        null,
        8,   // javaType
        4, // property order number for this property
        65537,  // calcType
        "ecid", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor(
        // 15
        new QName("http://schemas.raldevik.com/msglogdb/types","aggCount"),
        "aggCount",
        null,
        4,   // javaType
        0, // property order number for this property
        65553,  // calcType
        "aggCount", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    ),
    new SOAPropertyDescriptor( null, null, null,
                               21, -1, 0, 
                               null, null),
    new SOAPropertyDescriptor(
        // 17
        new QName("http://schemas.raldevik.com/msglogdb/types","aggFaultCount"),
        "aggFaultCount",
        null,
        4,   // javaType
        1, // property order number for this property
        65553,  // calcType
        "aggFaultCount", // property name
        "http://schemas.raldevik.com/msglogdb/types" // property namespace URI
    )
};


    // begin schema instance field accessors

    @Override
    public Object
    getSOAProperty(
        int propertyIndex,
        Class scopedInterface,
        PropertyDataHolder pdh,
        boolean isDataClassItem)
    {
        // This is an identity comparison on Class. Only requests scoped to exactly IExchange are
        // answered here; any other interface or class goes to the base implementation.
        if (scopedInterface !=  IExchange.class) {
            return super.getSOAProperty(propertyIndex, scopedInterface, pdh, isDataClassItem);
        } else {
            // Indexes follow the alphabetical order of property names and equal the order numbers
            // in propDescs, not the array positions. For example, propDescs[0] has order number
            // 10, which is case 10 here, request_logaddr.
            switch (propertyIndex) {
            case    0:
                // Object-typed properties are returned directly in both modes, so a null return is
                // a real property value for these cases.
                return  getDeprecatedAggCount();
            case    1:
                return  getDeprecatedAggFaultCount();
            case    2:
                // A primitive property comes back as a boxed Integer or Long only when
                // isDataClassItem is true. Otherwise the value is written into pdh and null is
                // returned, so callers must read pdh for indexes 2, 3, 9, 12 and 14.
                if (isDataClassItem) return new Integer(getDbTypeId());
                pdh.intValue = getDbTypeId();
                return null;
            case    3:
                if (isDataClassItem) return new Long(getDest_id());
                pdh.longValue = getDest_id();
                return null;
            case    4:
                return  getDeprecatedEcid();
            case    5:
                return  getFaultactor();
            case    6:
                return  getFaultcode();
            case    7:
                return  getFaultdetail();
            case    8:
                return  getFaultstring();
            case    9:
                if (isDataClassItem) return new Long(getRequest_arrtime());
                pdh.longValue = getRequest_arrtime();
                return null;
            case    10:
                return  getRequest_logaddr();
            case    11:
                return  getResponseTime();
            case    12:
                if (isDataClassItem) return new Long(getResponse_arrtime());
                pdh.longValue = getResponse_arrtime();
                return null;
            case    13:
                return  getResponse_logaddr();
            case    14:
                if (isDataClassItem) return new Long(getResponse_phase());
                pdh.longValue = getResponse_phase();
                return null;
            default:
                // Any index outside 0 to 14 is passed to Utilities.unknownProperty; null is
                // returned only if that call returns normally.
                Utilities.unknownProperty(propertyIndex, scopedInterface);
                return null;
            }
        }
    }


    @Override
    public void
    setSOAProperty(
        int propertyIndex,
        Class scopedInterface,
        PropertyDataHolder pdh,
        Object apdh,
        boolean isDataClassItem)
    {
        // Uses the same scope test and the same index numbering as getSOAProperty, so a value read
        // by one can be written back by the other.
        if (scopedInterface !=  IExchange.class) {
            super.setSOAProperty(propertyIndex, scopedInterface, pdh, apdh, isDataClassItem);
        } else {
            switch (propertyIndex) {
            case    0:
                // Object properties are cast straight from apdh whatever isDataClassItem says, and
                // a value of the wrong type fails with ClassCastException.
                setDeprecatedAggCount((Long)apdh);
                break;
            case    1:
                setDeprecatedAggFaultCount((Long)apdh);
                break;
            case    2:
                if (isDataClassItem) {
                    // In data-class mode the boxed apdh is unboxed. Otherwise pdh.intValue is
                    // read, which is the same slot getSOAProperty fills for index 2.
                    setDbTypeId(Utilities.unboxIntVal(apdh));
                } else {
                    setDbTypeId(pdh.intValue);
                }
                break;
            case    3:
                if (isDataClassItem) {
                    // Same pattern for long properties: unbox apdh in data-class mode, otherwise
                    // read pdh.longValue.
                    setDest_id(Utilities.unboxLongVal(apdh));
                } else {
                    setDest_id(pdh.longValue);
                }
                break;
            case    4:
                setDeprecatedEcid((String)apdh);
                break;
            case    5:
                setFaultactor((String)apdh);
                break;
            case    6:
                setFaultcode((String)apdh);
                break;
            case    7:
                setFaultdetail((String)apdh);
                break;
            case    8:
                setFaultstring((String)apdh);
                break;
            case    9:
                if (isDataClassItem) {
                    setRequest_arrtime(Utilities.unboxLongVal(apdh));
                } else {
                    setRequest_arrtime(pdh.longValue);
                }
                break;
            case    10:
                setRequest_logaddr((String)apdh);
                break;
            case    11:
                setResponseTime((Long)apdh);
                break;
            case    12:
                if (isDataClassItem) {
                    setResponse_arrtime(Utilities.unboxLongVal(apdh));
                } else {
                    setResponse_arrtime(pdh.longValue);
                }
                break;
            case    13:
                setResponse_logaddr((String)apdh);
                break;
            case    14:
                if (isDataClassItem) {
                    setResponse_phase(Utilities.unboxLongVal(apdh));
                } else {
                    setResponse_phase(pdh.longValue);
                }
                break;
            default:
                // Unknown indexes are reported and the method returns without changing any field
                // or touching any property.
                Utilities.unknownProperty(propertyIndex, scopedInterface);
                return;
            }
        }
    }


    @Override
    public Object
    getSOAPropertyAsDataClass(
        int propertyIndex,
        Class scopedInterface,
        PropertyDataHolder pdh,
        boolean isDataClassItem)
    throws
        TypeNotFoundException
    {
        // No IExchange property is handled as a data class here, so for this scope every index
        // ends in unknownProperty; other scopes are handled by the base class.
        if (scopedInterface !=  IExchange.class) {
            return super.getSOAPropertyAsDataClass(propertyIndex, scopedInterface, pdh, isDataClassItem);
        } else {
            switch (propertyIndex) {
            default:
                Utilities.unknownProperty(propertyIndex, scopedInterface);
                return null;
            }
        }
    }


    @Override
    public void
    setSOAPropertyAsDataClass(
        int propertyIndex,
        Class scopedInterface,
        PropertyDataHolder pdh,
        Object apdh,
        boolean isDataClassItem)
    {
        // Like the getter above, this has no IExchange case, so only other scopes can set a
        // data-class property through it.
        if (scopedInterface !=  IExchange.class) {
            super.setSOAPropertyAsDataClass(propertyIndex, scopedInterface, pdh, apdh, isDataClassItem);
        } else {
            switch (propertyIndex) {
            default:
                Utilities.unknownProperty(propertyIndex, scopedInterface);
                return;
            }
        }
    }


    @Override
    public void
    addSOAProperty(
        int propertyIndex,
        Class scopedInterface,
        Object apdh)
    {
        // No IExchange property accepts added values, so any index in this scope goes to
        // unknownProperty.
        if (scopedInterface !=  IExchange.class) {
            super.addSOAProperty(propertyIndex, scopedInterface, apdh);
        } else {
            switch (propertyIndex) {
            default:
                Utilities.unknownProperty(propertyIndex, scopedInterface);
                return;
            }
        }
    }


    // end schema instance field accessors


    public Element
    serializeFragment(
        Node parent,
        NamespaceGenerator namespaces,
        String               tagUri,
        String               tagLocal)
    throws 
        SerializationException
    {
        // A null local tag means no element name was supplied. Utilities.noGlobalElementForType
        // receives the schema type first, and serialization continues only if that call returns.
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }

        // Element creation and property output are done by the shared utility, driven by this
        // object's property accessors.
        return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    }


    public void
    serializeContents(
        Element parentElement,
        NamespaceGenerator namespaces)
        throws SerializationException
    {
        // Delegates to the static form with this, so both entry points produce the same output.
        serializeContents(this, parentElement, namespaces);
    }

    public static void
    serializeContents(IExchange src, Element parentElement, NamespaceGenerator ns)
        throws SerializationException
    {
        // This URI must match the one in every propDescs QName; the same literal is repeated in
        // each static helper.
        String namespaceUri = "http://schemas.raldevik.com/msglogdb/types";
        // The property set, its order and the "ExchangeVersion" name all come from propDescs and
        // the arguments; IExchange.class fixes the scope used for the indexed property calls.
        Utilities.serializeContents(src, parentElement, ns, propDescs,
                                           namespaceUri, "ExchangeVersion",
                                           IExchange.class);
    }

    public void
    serializeFragmentToString(
        XMLCreator       dest,
        NamespaceGenerator namespaces,
        String               tagUri,
        String               tagLocal,
        String               typeTag)
    throws 
        SerializationException
    {
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }

        // Performs the same null tag check as serializeFragment, then writes text through the
        // XMLCreator instead of building DOM nodes.
        Utilities.serializeFragmentToString(this, dest, namespaces, tagUri, tagLocal, typeTag);
    }


    public void
    serializeContentsToString(
        XMLCreator dest,
        NamespaceGenerator namespaces)
    throws 
        SerializationException
    {
        serializeContentsToString(this, dest, namespaces);
    }

    public void
    serializeAttributesToString(
        XMLCreator dest,
        NamespaceGenerator ns)
    throws
        SerializationException
    {
        // Delegates to the static form with this as the source.
        serializeAttributesToString(this, dest, ns);
    }

    public static void
    serializeAttributesToString(IExchange src, XMLCreator dest, NamespaceGenerator ns)
        throws SerializationException
    {
        String namespaceUri = "http://schemas.raldevik.com/msglogdb/types";
        
        // serializeAttributesToString and serializeContentsToString make the same utility call and
        // differ only in the leading boolean, which is true here and false in the contents
        // variant.
        Utilities.serializeContentsToString(true, src, dest, ns, propDescs,
                                                     namespaceUri, "ExchangeVersion",
                                                     IExchange.class);
    }

    public static void
    serializeContentsToString(IExchange src, XMLCreator dest, NamespaceGenerator ns)
        throws SerializationException
    {
        String namespaceUri = "http://schemas.raldevik.com/msglogdb/types";
        
        // The false flag is the only difference from serializeAttributesToString above.
        Utilities.serializeContentsToString(false, src, dest, ns, propDescs,
                                                     namespaceUri, "ExchangeVersion",
                                                     IExchange.class);
    }


    public void
    serializeFragmentToFI(
        FastInfosetSerializer    dest,
        NamespaceGenerator         namespaces,
        String                   tagUri,
        String                   tagLocal,
        String                   typeTag)
    throws
        SerializationException,
        IOException
    {
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }

        // This is the Fast Infoset counterpart of serializeFragmentToString, and it may also throw
        // IOException from the output stream.
        Utilities.serializeFragmentToFI(this, dest, namespaces, tagUri, tagLocal, typeTag);
    }


    /**
     * Delegates to the static form with this as the source.
     */
    public void serializeContentsToFI(
        FastInfosetSerializer dest,
        NamespaceGenerator namespaces)
    throws 
        SerializationException,
        IOException
    {
        serializeContentsToFI(this, dest, namespaces);
    }


    public void
    serializeAttributesToFI(
        FastInfosetSerializer dest,
        NamespaceGenerator ns)
    throws
        SerializationException,
        IOException
    {
        serializeAttributesToFI(this, dest, ns);
    }

    public static void
    serializeAttributesToFI(IExchange src, FastInfosetSerializer dest, NamespaceGenerator ns)
        throws SerializationException, IOException
    {
        String namespaceUri = "http://schemas.raldevik.com/msglogdb/types";
        
        // Mirrors the text attribute variant: it makes the same Fast Infoset utility call as
        // serializeContentsToFI, with the leading flag set to true.
        Utilities.serializeContentsToFI(true, src, dest, ns, propDescs,
                                                     namespaceUri, "ExchangeVersion",
                                                     IExchange.class);
    }

    public static void
    serializeContentsToFI(IExchange src, FastInfosetSerializer dest, NamespaceGenerator ns)
        throws SerializationException, IOException
    {
        String namespaceUri = "http://schemas.raldevik.com/msglogdb/types";
        
        // Uses the false flag, like serializeContentsToString, with the same propDescs, namespace
        // and version name.
        Utilities.serializeContentsToFI(false, src, dest, ns, propDescs,
                                                     namespaceUri, "ExchangeVersion",
                                                     IExchange.class);
    }



    public void
    collectNamespaces(NamespaceGenerator ns)
    {
        // Delegates to the static form with this, so the namespaces registered match those that
        // the serializers above will need.
        collectNamespaces(this, ns);
    }

    public static void
    collectNamespaces(IExchange src, NamespaceGenerator ns)
    {
        String namespaceUri = "http://schemas.raldevik.com/msglogdb/types";
        // Walks propDescs in the IExchange scope and registers the namespaces with the generator
        // before any output is written.
        Utilities.collectNamespaces(src, ns, propDescs, namespaceUri, IExchange.class);
    }


    public void
    deserializeContents(
        Deserializer deserializer,
        ChildIterator children,
        Map          valuesMap,
        DeserializationContext dctx)
    throws
        DeserializationException
    {
        // Delegates to the static form with this as the object to fill.
        deserializeContents(this, deserializer, children, valuesMap, dctx);
    }

    public static void
    deserializeContents(
        IExchange object,
        Deserializer deserializer,
        ChildIterator children,
        Map          valuesMap,
        DeserializationContext dctx)
    throws
        DeserializationException
    {
        // A null valuesMap is replaced by an empty map, so the shared deserializer never receives
        // null.
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }

        // DatastoreUtilities version
        DatastoreUtilities.deserializeContents(
                object,
                deserializer, children, valuesMap, dctx,
                propDescs,
                "http://schemas.raldevik.com/msglogdb/types", "ExchangeVersion",
                null, IExchange.class);
    }

    /**
     * This is an empty hook, and clone calls it as its final step, so any check added here also
     * runs for every clone and every dhClone.
     */
    public void
    deserializationComplete()
    throws
        DeserializationException
    {
    }


    public DataClass
    clone(
        Deserializer deserializer,
        Map          valuesMap)
    throws
        SerializationException
    {
        // Defaults objectState to 1, the same value the static three-argument clone uses.
        return clone(this, deserializer, valuesMap, 1);
    }


    public DataClass
    clone(
        Deserializer deserializer,
        Map          valuesMap,
        int objectState)
    throws
        SerializationException
    {
        // Passes the caller's objectState through unchanged; dhClone uses this route with 2.
        return clone(this, deserializer, valuesMap, objectState);
    }


    public static IExchange
    clone(
        IExchange object,
        Deserializer deserializer,
        Map          valuesMap,
        int objectState)
    throws
        SerializationException
    {
        // Without a deserializer, the new object is created by Utilities.newInstance from the
        // source object. With a deserializer, that deserializer chooses the IExchange
        // implementation.
        IExchange newObj = (IExchange)(
                                deserializer == null
                                ? Utilities.newInstance(object, valuesMap)
                                : deserializer.newInstance(IExchange.class, valuesMap));
        // Changes must be ignored before copyFrom, whose setters call dhTouched, and they must
        // stay ignored until the state copy below has finished.
        newObj.dhSetIgnoreChanges(true);  // suppress change tracking while copying
        newObj.copyFrom(deserializer, valuesMap, object, objectState);
        // State is copied after the property values and while changes are still ignored.
        CommonDataHolder.dhCopyStateFrom(objectState, newObj, object);
        // Tracking is switched back on before deserializationComplete, so any setter called from
        // that hook would be recorded.
        newObj.dhSetIgnoreChanges(false);
        newObj.deserializationComplete();
        return newObj;
    }


    public static IExchange
    clone(
        IExchange object,
        Deserializer deserializer,
        Map          valuesMap)
    throws
        SerializationException
    {
        // Same as the four-argument form, with objectState 1.
        return clone(object, deserializer, valuesMap, 1);
    }


    public void
    copyFrom(
        Deserializer deserializer,
        Map          valuesMap,
        IExchange  src,
        int objectState)
    throws
        SerializationException
    {
        // Copies into this object from src by way of the static form.
        copyFrom(this, deserializer, valuesMap, src, objectState);
    }

    /**
     * The utility call takes src first and the target object second, the reverse of this method's
     * parameter order; values move according to propDescs in the IExchange scope.
     */
    public static void
    copyFrom(
        IExchange object,
        Deserializer deserializer,
        Map          valuesMap,
        IExchange  src,
        int objectState)
    throws
        SerializationException
    {
        // DatastoreUtilities version

        DatastoreUtilities.copyFrom(src, object, deserializer, propDescs, valuesMap, 
                                           objectState, null, IExchange.class);
    }


    // PERSISTENT Datastore Methods
    public DataHolderClass
    dhGetDataHolderClass(DataHolderFactory theDHF)
    {
        // The class is identified by its fully qualified name as a string literal, so renaming or
        // moving this class requires updating that literal.
        return _cdh.dhGetDataHolderClass(theDHF, "com.raldevik.msglogdb.types.impl.Exchange");
    }


    public DataHolder
    dhClone()
    throws
        SerializationException
    {
        // Uses objectState 2 instead of the default 1, and no deserializer, so the copy is created
        // through Utilities.newInstance and then follows the same steps as any clone.
        DataHolder dh = clone(
                            this,
                            null, // Deserializer implied by value types
                            Utilities.emptyMap(),
                            2
                            );
        return dh;
    }


    // Property names are compared by reference, as passed in by the caller.
    @Override
    protected void
    getSOAPropertyInfo(String name, SOAPropertyInfo spi)
    {
        // The defining class is set before any name is matched, so it is already IExchange when an
        // unmatched name is passed to super.
        spi.setDefiningClass(IExchange.class);

        // Only a String that is the same instance as this literal matches, for example another
        // compile-time constant, which Java interns. An equal String built at run time falls
        // through to super.
        if (name == "aggCount") {
            // These indexes must equal the switch cases in getSOAProperty and setSOAProperty and
            // the order numbers in propDescs; for example, aggCount is 0 in all three.
            spi.setIndex(0);
            return;
        } else if (name == "aggFaultCount") {
            spi.setIndex(1);
            return;
        } else if (name == "dbTypeId") {
            spi.setIndex(2);
            return;
        } else if (name == "dest_id") {
            spi.setIndex(3);
            return;
        } else if (name == "ecid") {
            spi.setIndex(4);
            return;
        } else if (name == "faultactor") {
            spi.setIndex(5);
            return;
        } else if (name == "faultcode") {
            spi.setIndex(6);
            return;
        } else if (name == "faultdetail") {
            spi.setIndex(7);
            return;
        } else if (name == "faultstring") {
            spi.setIndex(8);
            return;
        } else if (name == "request_arrtime") {
            spi.setIndex(9);
            return;
        } else if (name == "request_logaddr") {
            spi.setIndex(10);
            return;
        } else if (name == "responseTime") {
            spi.setIndex(11);
            return;
        } else if (name == "response_arrtime") {
            spi.setIndex(12);
            return;
        } else if (name == "response_logaddr") {
            spi.setIndex(13);
            return;
        } else if (name == "response_phase") {
            spi.setIndex(14);
            return;
        }

        // Names that are not IExchange properties are resolved by the base class, which may set a
        // different index and defining class.
        super.getSOAPropertyInfo(name, spi);
    }


    public QName
    getSchemaType() {
        // s_schemaType is not declared in this class; it is the same value passed to
        // noGlobalElementForType when a fragment has no local tag.
        return s_schemaType;
    }

}
