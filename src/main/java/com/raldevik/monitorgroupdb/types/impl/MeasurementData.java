/*
 * Holds a flat record of 29 String, int, long and double properties, and exposes them to a generic
 * framework by integer index so that XML, string and Fast Infoset serialization, deserialization,
 * cloning and copying run from the shared propDescs table instead of per-field code. Every setter
 * passes its property name to dhTouched before storing the value. The index switches in
 * getSOAProperty and setSOAProperty, the descriptor table and the name lookup in
 * getSOAPropertyInfo must all give a property the same index. Instance methods forward to static
 * counterparts typed on IMeasurementData, and those pass propDescs, the schema namespace and the
 * version tag name to Utilities or DatastoreUtilities. A call made for any class other than
 * IMeasurementData is handed to the superclass.
 */
package com.raldevik.monitorgroupdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.monitorgroupdb.types.IMeasurementData;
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
 * Each accessor pair stores its value in a private field, and the framework reaches the same
 * fields through the index switches below. A new property therefore needs a field, an accessor
 * pair, a descriptor entry, a case in both switches and a name test in getSOAPropertyInfo, all
 * using one index.
 */
public class MeasurementData extends PersistentDataClassBase implements IMeasurementData
{
    /**
     * Gives dbTypeId, dbVersion and insertTime their starting value of zero. It goes through the
     * setters, so each of the three is passed to dhTouched even on a freshly built object.
     */
    private void set__default__values()
    {
                setDbTypeId(0);
                setDbVersion(0);
                setInsertTime(0);
        
    }
    
    /**
     * Both constructors end here, so every instance starts with the three zero defaults. The other
     * String fields start as null, and the other long and double fields start at Java's default of
     * zero.
     */
    public MeasurementData(Map valuesMap)
    {
        set__default__values();
    }
    
    /**
     * Chains to the map constructor with Utilities.emptyMap(), the same empty map that
     * deserializeContents uses in place of a null one.
     */
    public MeasurementData()
    {
        this(Utilities.emptyMap());
    }
    /**
     * String properties have no defaults and read as null until set.
     */
    private String _businessObjectId;
    
    public String getBusinessObjectId()
    {
        return _businessObjectId;
    }
    
    /**
     * Like every setter here, this one calls dhTouched with the property's name before storing the
     * value. The name must be spelled the same as the descriptor name and the string tested in
     * getSOAPropertyInfo.
     */
    public void setBusinessObjectId(String theBusinessObjectId)
    {
        dhTouched("businessObjectId");
        _businessObjectId = theBusinessObjectId;
    }
    
    private String _businessObjectKey;
    
    public String getBusinessObjectKey()
    {
        return _businessObjectKey;
    }
    
    public void setBusinessObjectKey(String theBusinessObjectKey)
    {
        dhTouched("businessObjectKey");
        _businessObjectKey = theBusinessObjectKey;
    }
    
    private String _clientAddress;
    
    public String getClientAddress()
    {
        return _clientAddress;
    }
    
    public void setClientAddress(String theClientAddress)
    {
        dhTouched("clientAddress");
        _clientAddress = theClientAddress;
    }
    
    private String _clientName;
    
    public String getClientName()
    {
        return _clientName;
    }
    
    public void setClientName(String theClientName)
    {
        dhTouched("clientName");
        _clientName = theClientName;
    }
    
    private String _dbOwner;
    
    public String getDbOwner()
    {
        return _dbOwner;
    }
    
    public void setDbOwner(String theDbOwner)
    {
        dhTouched("dbOwner");
        _dbOwner = theDbOwner;
    }
    
    /**
     * Index 5. It is one of the three properties zeroed on construction, and it and dbVersion are
     * the only int-typed properties.
     */
    private int _dbTypeId;
    
    public int getDbTypeId()
    {
        return _dbTypeId;
    }
    
    public void setDbTypeId(int theDbTypeId)
    {
        dhTouched("dbTypeId");
        _dbTypeId = theDbTypeId;
    }
    
    private int _dbVersion;
    
    public int getDbVersion()
    {
        return _dbVersion;
    }
    
    public void setDbVersion(int theDbVersion)
    {
        dhTouched("dbVersion");
        _dbVersion = theDbVersion;
    }
    
    private String _endingEndpoint;
    
    public String getEndingEndpoint()
    {
        return _endingEndpoint;
    }
    
    public void setEndingEndpoint(String theEndingEndpoint)
    {
        dhTouched("endingEndpoint");
        _endingEndpoint = theEndingEndpoint;
    }
    
    private String _faultCode;
    
    public String getFaultCode()
    {
        return _faultCode;
    }
    
    public void setFaultCode(String theFaultCode)
    {
        dhTouched("faultCode");
        _faultCode = theFaultCode;
    }
    
    private String _id;
    
    public String getId()
    {
        return _id;
    }
    
    public void setId(String theId)
    {
        dhTouched("id");
        _id = theId;
    }
    
    /**
     * Index 10. It is long-valued and zeroed on construction, so an insert time that was never set
     * reads as 0 rather than as absent.
     */
    private long _insertTime;
    
    public long getInsertTime()
    {
        return _insertTime;
    }
    
    public void setInsertTime(long theInsertTime)
    {
        dhTouched("insertTime");
        _insertTime = theInsertTime;
    }
    
    private String _instrument;
    
    public String getInstrument()
    {
        return _instrument;
    }
    
    public void setInstrument(String theInstrument)
    {
        dhTouched("instrument");
        _instrument = theInstrument;
    }
    
    /**
     * Backs the property named monitorGroupName, index 12, whose only accessors are the
     * Deprecated-named pair below. getSOAProperty and setSOAProperty call that pair for index 12.
     */
    private String _monitorGroupName;
    
    //returns the monitorGroupName property under its deprecated accessor name
    public String getDeprecatedMonitorGroupName()
    {
        return _monitorGroupName;
    }
    
    //sets the monitorGroupName property under its deprecated accessor name
    public void setDeprecatedMonitorGroupName(String theMonitorGroupName)
    {
        dhTouched("monitorGroupName");
        _monitorGroupName = theMonitorGroupName;
    }
    
    private String _operation;
    
    public String getOperation()
    {
        return _operation;
    }
    
    public void setOperation(String theOperation)
    {
        dhTouched("operation");
        _operation = theOperation;
    }
    
    private double _quality;
    
    public double getQuality()
    {
        return _quality;
    }
    
    public void setQuality(double theQuality)
    {
        dhTouched("quality");
        _quality = theQuality;
    }
    
    private long _recordingTime;
    
    public long getRecordingTime()
    {
        return _recordingTime;
    }
    
    public void setRecordingTime(long theRecordingTime)
    {
        dhTouched("recordingTime");
        _recordingTime = theRecordingTime;
    }
    
    private String _sendToEndpointId;
    
    public String getSendToEndpointId()
    {
        return _sendToEndpointId;
    }
    
    public void setSendToEndpointId(String theSendToEndpointId)
    {
        dhTouched("sendToEndpointId");
        _sendToEndpointId = theSendToEndpointId;
    }
    
    private double _sourceDown;
    
    public double getSourceDown()
    {
        return _sourceDown;
    }
    
    public void setSourceDown(double theSourceDown)
    {
        dhTouched("sourceDown");
        _sourceDown = theSourceDown;
    }
    
    private String _sourceId;
    
    public String getSourceId()
    {
        return _sourceId;
    }
    
    public void setSourceId(String theSourceId)
    {
        dhTouched("sourceId");
        _sourceId = theSourceId;
    }
    
    private String _sourceType;
    
    public String getSourceType()
    {
        return _sourceType;
    }
    
    public void setSourceType(String theSourceType)
    {
        dhTouched("sourceType");
        _sourceType = theSourceType;
    }
    
    private String _startingEndpoint;
    
    public String getStartingEndpoint()
    {
        return _startingEndpoint;
    }
    
    public void setStartingEndpoint(String theStartingEndpoint)
    {
        dhTouched("startingEndpoint");
        _startingEndpoint = theStartingEndpoint;
    }
    
    private long _timeInterval;
    
    public long getTimeInterval()
    {
        return _timeInterval;
    }
    
    public void setTimeInterval(long theTimeInterval)
    {
        dhTouched("timeInterval");
        _timeInterval = theTimeInterval;
    }
    
    /**
     * Index 22. It is a long that moves through holder.longValue in the index accessors, separate
     * from recordingTime at index 15 and insertTime at index 10.
     */
    private long _timestamp;
    
    public long getTimestamp()
    {
        return _timestamp;
    }
    
    public void setTimestamp(long theTimestamp)
    {
        dhTouched("timestamp");
        _timestamp = theTimestamp;
    }
    
    private String _toManagedObjectId;
    
    public String getToManagedObjectId()
    {
        return _toManagedObjectId;
    }
    
    public void setToManagedObjectId(String theToManagedObjectId)
    {
        dhTouched("toManagedObjectId");
        _toManagedObjectId = theToManagedObjectId;
    }
    
    private String _toOperation;
    
    public String getToOperation()
    {
        return _toOperation;
    }
    
    public void setToOperation(String theToOperation)
    {
        dhTouched("toOperation");
        _toOperation = theToOperation;
    }
    
    private double _value1;
    
    public double getValue1()
    {
        return _value1;
    }
    
    public void setValue1(double theValue1)
    {
        dhTouched("value1");
        _value1 = theValue1;
    }
    
    private double _value2;
    
    public double getValue2()
    {
        return _value2;
    }
    
    public void setValue2(double theValue2)
    {
        dhTouched("value2");
        _value2 = theValue2;
    }
    
    private double _value3;
    
    public double getValue3()
    {
        return _value3;
    }
    
    public void setValue3(double theValue3)
    {
        dhTouched("value3");
        _value3 = theValue3;
    }
    
    /**
     * Index 28, the last case in both switches and the last test in getSOAPropertyInfo's chain.
     */
    private double _weight;
    
    public double getWeight()
    {
        return _weight;
    }
    
    public void setWeight(double theWeight)
    {
        dhTouched("weight");
        _weight = theWeight;
    }
    
    /**
     * Lists each property's qualified XML name, property name and numeric settings for the generic
     * serializer, deserializer, copier and namespace collector. The fifth argument equals the
     * index the switches use: timestamp carries 22, and case 22 returns getTimestamp. Unlike the
     * indices, the array order is not alphabetical. One entry has no name and index -1, so no
     * switch case matches it.
     */
    private static SOAPropertyDescriptor[] propDescs =
    {
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "id"), "id", null, 8, 9, 0,
                                  "id", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "monitorGroupName"), "monitorGroupName", null, 8, 12, 65537,
                                  "monitorGroupName", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "instrument"), "instrument", null, 8, 11, 0,
                                  "instrument", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "sourceId"), "sourceId", null, 8, 18, 0,
                                  "sourceId", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "sourceType"), "sourceType", null, 8, 19, 1,
                                  "sourceType", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "timestamp"), "timestamp", null, 4, 22, 0,
                                  "timestamp", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "recordingTime"), "recordingTime", null, 4, 15, 0,
                                  "recordingTime", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "value1"), "value1", null, 6, 25, 0,
                                  "value1", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "value2"), "value2", null, 6, 26, 0,
                                  "value2", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "value3"), "value3", null, 6, 27, 0,
                                  "value3", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "weight"), "weight", null, 6, 28, 0,
                                  "weight", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "quality"), "quality", null, 6, 14, 0,
                                  "quality", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "sourceDown"), "sourceDown", null, 6, 17, 0,
                                  "sourceDown", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "timeInterval"), "timeInterval", null, 4, 21, 0,
                                  "timeInterval", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "operation"), "operation", null, 8, 13, 1,
                                  "operation", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "clientAddress"), "clientAddress", null, 8, 2, 1,
                                  "clientAddress", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "faultCode"), "faultCode", null, 8, 8, 1,
                                  "faultCode", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "toOperation"), "toOperation", null, 8, 24, 1,
                                  "toOperation", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "toManagedObjectId"), "toManagedObjectId", null, 8, 23, 1,
                                  "toManagedObjectId", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "sendToEndpointId"), "sendToEndpointId", null, 8, 16, 1,
                                  "sendToEndpointId", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "dbVersion"), "dbVersion", null, 3, 6, 0,
                                  "dbVersion", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "dbOwner"), "dbOwner", null, 8, 4, 1,
                                  "dbOwner", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "dbTypeId"), "dbTypeId", null, 3, 5, 8193,
                                  "dbTypeId", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(null, null, null, 21, -1, 1024, null, null),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "startingEndpoint"), "startingEndpoint", null, 8, 20, 1,
                                  "startingEndpoint", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "endingEndpoint"), "endingEndpoint", null, 8, 7, 1,
                                  "endingEndpoint", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "clientName"), "clientName", null, 8, 3, 1,
                                  "clientName", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "businessObjectId"), "businessObjectId", null, 8, 0, 1,
                                  "businessObjectId", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "businessObjectKey"), "businessObjectKey", null, 8, 1, 1,
                                  "businessObjectKey", "http://schemas.raldevik.com/monitorgroupdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types", "insertTime"), "insertTime", null, 4, 10, 1,
                                  "insertTime", "http://schemas.raldevik.com/monitorgroupdb/types"),
    };
    
    /**
     * Reads one property by index. String properties are returned directly. For int, long and
     * double properties the result depends on forSDI: when true the value comes back boxed, and
     * when false it is written into the matching primitive slot of holder and the method returns
     * null. The caller must therefore know the property's type to tell a null String from a value
     * placed in holder. For example, index 22 with forSDI false sets holder.longValue to the
     * timestamp and returns null.
     */
    public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI)
    {
        // The switch only covers IMeasurementData's indices, so a request naming any other class
        // goes to the superclass with the same arguments.
        if (clazz != IMeasurementData.class)
            return super.getSOAProperty(index, clazz, holder, forSDI);
        // Cases run in index order from 0 to 28, which is also the alphabetical order of the
        // property names.
        switch (index)
        {
            case 0:
                return getBusinessObjectId();
            case 1:
                return getBusinessObjectKey();
            case 2:
                return getClientAddress();
            case 3:
                return getClientName();
            case 4:
                return getDbOwner();
            // This is the first primitive case. With forSDI the int is boxed. Otherwise only
            // holder.intValue is written, so holder must be non-null on that path or the write
            // throws NullPointerException.
            case 5:
                if (forSDI)
                {
                    return new Integer(getDbTypeId());
                }
                else
                {
                    holder.intValue = getDbTypeId();
                    return null;
                }
            case 6:
                if (forSDI)
                {
                    return new Integer(getDbVersion());
                }
                else
                {
                    holder.intValue = getDbVersion();
                    return null;
                }
            case 7:
                return getEndingEndpoint();
            case 8:
                return getFaultCode();
            case 9:
                return getId();
            case 10:
                // Long properties follow the int pattern, boxing to Long or writing
                // holder.longValue. insertTime, recordingTime, timeInterval and timestamp are the
                // four long cases.
                if (forSDI)
                {
                    return new Long(getInsertTime());
                }
                else
                {
                    holder.longValue = getInsertTime();
                    return null;
                }
            case 11:
                return getInstrument();
            case 12:
                return getDeprecatedMonitorGroupName();
            case 13:
                return getOperation();
            case 14:
                // Double properties box to Double or write holder.doubleValue. quality,
                // sourceDown, value1 to value3 and weight are the six double cases.
                if (forSDI)
                {
                    return new Double(getQuality());
                }
                else
                {
                    holder.doubleValue = getQuality();
                    return null;
                }
            case 15:
                if (forSDI)
                {
                    return new Long(getRecordingTime());
                }
                else
                {
                    holder.longValue = getRecordingTime();
                    return null;
                }
            case 16:
                return getSendToEndpointId();
            case 17:
                if (forSDI)
                {
                    return new Double(getSourceDown());
                }
                else
                {
                    holder.doubleValue = getSourceDown();
                    return null;
                }
            case 18:
                return getSourceId();
            case 19:
                return getSourceType();
            case 20:
                return getStartingEndpoint();
            case 21:
                if (forSDI)
                {
                    return new Long(getTimeInterval());
                }
                else
                {
                    holder.longValue = getTimeInterval();
                    return null;
                }
            case 22:
                if (forSDI)
                {
                    return new Long(getTimestamp());
                }
                else
                {
                    holder.longValue = getTimestamp();
                    return null;
                }
            case 23:
                return getToManagedObjectId();
            case 24:
                return getToOperation();
            case 25:
                if (forSDI)
                {
                    return new Double(getValue1());
                }
                else
                {
                    holder.doubleValue = getValue1();
                    return null;
                }
            case 26:
                if (forSDI)
                {
                    return new Double(getValue2());
                }
                else
                {
                    holder.doubleValue = getValue2();
                    return null;
                }
            case 27:
                if (forSDI)
                {
                    return new Double(getValue3());
                }
                else
                {
                    holder.doubleValue = getValue3();
                    return null;
                }
            case 28:
                if (forSDI)
                {
                    return new Double(getWeight());
                }
                else
                {
                    holder.doubleValue = getWeight();
                    return null;
                }
        }
        // Reached only for an index outside 0 to 28, because every case returns.
        // Utilities.unknownProperty decides what an unknown index leads to, and null is returned
        // if that call comes back.
        Utilities.unknownProperty(index, clazz);
        return null;
    }
    
    /**
     * Writes one property by index, mirroring getSOAProperty. String properties are cast from
     * value. Int, long and double properties take value unboxed when forSDI is true and take the
     * matching holder slot otherwise, without reading value. Every branch ends in a setter, so the
     * write reaches dhTouched just as a direct setter call would.
     */
    public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
    {
        if (clazz != IMeasurementData.class)
        {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        }
        switch (index)
        {
            case 0:
                // A value that is not a String fails the cast with ClassCastException, and a null
                // value is stored as null.
                setBusinessObjectId((String)value);
                return;
            case 1:
                setBusinessObjectKey((String)value);
                return;
            case 2:
                setClientAddress((String)value);
                return;
            case 3:
                setClientName((String)value);
                return;
            case 4:
                setDbOwner((String)value);
                return;
            case 5:
                if (forSDI)
                {
                    // The forSDI path unboxes value with Utilities.unboxIntVal, which suits the
                    // boxed Integer that getSOAProperty returns when forSDI is true.
                    setDbTypeId(Utilities.unboxIntVal(value));
                    return;
                }
                // Outside the forSDI path the int comes from holder.intValue, the slot
                // getSOAProperty fills when forSDI is false.
                setDbTypeId(holder.intValue);
                return;
            case 6:
                if (forSDI)
                {
                    setDbVersion(Utilities.unboxIntVal(value));
                    return;
                }
                setDbVersion(holder.intValue);
                return;
            case 7:
                setEndingEndpoint((String)value);
                return;
            case 8:
                setFaultCode((String)value);
                return;
            case 9:
                setId((String)value);
                return;
            case 10:
                if (forSDI)
                {
                    // Long writes unbox with Utilities.unboxLongVal on the forSDI path and read
                    // holder.longValue otherwise. The double cases do the same with unboxDoubleVal
                    // and holder.doubleValue.
                    setInsertTime(Utilities.unboxLongVal(value));
                    return;
                }
                setInsertTime(holder.longValue);
                return;
            case 11:
                setInstrument((String)value);
                return;
            case 12:
                setDeprecatedMonitorGroupName((String)value);
                return;
            case 13:
                setOperation((String)value);
                return;
            case 14:
                if (forSDI)
                {
                    setQuality(Utilities.unboxDoubleVal(value));
                    return;
                }
                setQuality(holder.doubleValue);
                return;
            case 15:
                if (forSDI)
                {
                    setRecordingTime(Utilities.unboxLongVal(value));
                    return;
                }
                setRecordingTime(holder.longValue);
                return;
            case 16:
                setSendToEndpointId((String)value);
                return;
            case 17:
                if (forSDI)
                {
                    setSourceDown(Utilities.unboxDoubleVal(value));
                    return;
                }
                setSourceDown(holder.doubleValue);
                return;
            case 18:
                setSourceId((String)value);
                return;
            case 19:
                setSourceType((String)value);
                return;
            case 20:
                setStartingEndpoint((String)value);
                return;
            case 21:
                if (forSDI)
                {
                    setTimeInterval(Utilities.unboxLongVal(value));
                    return;
                }
                setTimeInterval(holder.longValue);
                return;
            case 22:
                if (forSDI)
                {
                    setTimestamp(Utilities.unboxLongVal(value));
                    return;
                }
                setTimestamp(holder.longValue);
                return;
            case 23:
                setToManagedObjectId((String)value);
                return;
            case 24:
                setToOperation((String)value);
                return;
            case 25:
                if (forSDI)
                {
                    setValue1(Utilities.unboxDoubleVal(value));
                    return;
                }
                setValue1(holder.doubleValue);
                return;
            case 26:
                if (forSDI)
                {
                    setValue2(Utilities.unboxDoubleVal(value));
                    return;
                }
                setValue2(holder.doubleValue);
                return;
            case 27:
                if (forSDI)
                {
                    setValue3(Utilities.unboxDoubleVal(value));
                    return;
                }
                setValue3(holder.doubleValue);
                return;
            case 28:
                if (forSDI)
                {
                    setWeight(Utilities.unboxDoubleVal(value));
                    return;
                }
                setWeight(holder.doubleValue);
                return;
        }
        // Every case returns, so only an index outside 0 to 28 reaches Utilities.unknownProperty.
        Utilities.unknownProperty(index, clazz);
    }
    
    /**
     * All 29 properties are String or primitive, so for IMeasurementData every index is reported
     * as unknown here. Only other classes are served, by the superclass.
     */
    public Object getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException
    {
        if (clazz != IMeasurementData.class)
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        Utilities.unknownProperty(index, clazz);
        return null;
    }
    
    /**
     * Applies the same rule as getSOAPropertyAsDataClass, for writes: other classes go to the
     * superclass, and every IMeasurementData index is reported as unknown.
     */
    public void setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
    {
        if (clazz != IMeasurementData.class)
        {
            super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
            return;
        }
        Utilities.unknownProperty(index, clazz);
    }
    
    /**
     * As with the data-class accessors, every IMeasurementData index is reported as unknown here,
     * and only other classes reach the superclass.
     */
    public void addSOAProperty(int index, Class clazz, Object value)
    {
        if (clazz != IMeasurementData.class)
        {
            super.addSOAProperty(index, clazz, value);
            return;
        }
        Utilities.unknownProperty(index, clazz);
    }
    
    /**
     * Writes this object as a DOM element under parent, using the tag URI and local name supplied.
     * The element is produced by Utilities.serializeFragment.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal) throws SerializationException
    {
        // A null local tag name is reported through Utilities.noGlobalElementForType, which
        // receives IMeasurementData.s_schemaType.
        if (tagLocal == null)
            Utilities.noGlobalElementForType(IMeasurementData.s_schemaType);
        return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    }
    
    /**
     * Forwards to the static form, which accepts any IMeasurementData, so other implementations of
     * the interface can be written from this class's descriptor table.
     */
    public void serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException
    {
        serializeContents(this, element, namespaces);
    }
    
    public static void serializeContents(IMeasurementData object, Element element, NamespaceGenerator namespaces) throws SerializationException
    {
        // Passes propDescs, the schema namespace, the version tag name MeasurementDataVersion and
        // IMeasurementData.class to the shared writer. The same namespace and tag name recur in
        // every serialize and deserialize call below, so they must change together.
        Utilities.serializeContents(object, element, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MeasurementDataVersion", IMeasurementData.class);
    }
    
    /**
     * String-building counterpart of serializeFragment, with the same null tagLocal check.
     * runtimeTypeTag is passed on to Utilities.serializeFragmentToString unchanged.
     */
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException
    {
        if (tagLocal == null)
            Utilities.noGlobalElementForType(IMeasurementData.s_schemaType);
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }
    
    /**
     * Calls the static form, which passes false as the leading flag where
     * serializeAttributesToString passes true. That flag is the only difference between the two
     * Utilities calls.
     */
    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        serializeContentsToString(this, creator, namespaces);
    }
    
    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        serializeAttributesToString(this, creator, namespaces);
    }
    
    public static void serializeAttributesToString(IMeasurementData object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        // Matches serializeContentsToString except for the leading true, so attributes and
        // contents are driven by one descriptor table.
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MeasurementDataVersion", IMeasurementData.class);
    }
    
    public static void serializeContentsToString(IMeasurementData object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MeasurementDataVersion", IMeasurementData.class);
    }
    
    /**
     * Fast Infoset counterpart of serializeFragmentToString, with the same null tagLocal check and
     * runtimeTypeTag hand-off. It writes through a FastInfosetSerializer and also declares
     * IOException.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException, IOException
    {
        if (tagLocal == null)
            Utilities.noGlobalElementForType(IMeasurementData.s_schemaType);
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }
    
    /**
     * As with the string forms, contents and attributes share one Utilities.serializeContentsToFI
     * call and differ only by its leading flag: false here and true in serializeAttributesToFI.
     */
    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        serializeContentsToFI(this, fiss, namespaces);
    }
    
    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        serializeAttributesToFI(this, fiss, namespaces);
    }
    
    public static void serializeAttributesToFI(IMeasurementData object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MeasurementDataVersion", IMeasurementData.class);
    }
    
    public static void serializeContentsToFI(IMeasurementData object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MeasurementDataVersion", IMeasurementData.class);
    }
    
    /**
     * Forwards to the static form, so namespace collection also works for any IMeasurementData.
     */
    public void collectNamespaces(NamespaceGenerator namespaces)
    {
        collectNamespaces(this, namespaces);
    }
    
    public static void collectNamespaces(IMeasurementData object, NamespaceGenerator namespaces)
    {
        // Hands namespaces to Utilities.collectNamespaces together with propDescs and the schema
        // namespace. Unlike the serialize calls, it passes no version tag name.
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", IMeasurementData.class);
    }
    
    /**
     * Fills this object from the parsed children through the static form.
     */
    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }
    
    public static void deserializeContents(IMeasurementData object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        // A null valuesMap is replaced with Utilities.emptyMap(), so the datastore routine below
        // never receives null for it.
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
        // Input goes through DatastoreUtilities rather than the Utilities writers used for output.
        // It receives the same descriptor table, namespace and version tag name as the
        // serializers.
        DatastoreUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MeasurementDataVersion", null, IMeasurementData.class);
    }
    
    /**
     * Has nothing to do for this class. clone calls it last, after the values and holder state are
     * copied, so code added here would see a fully populated object.
     */
    public void deserializationComplete() throws DeserializationException
    {
    }
    
    /**
     * Clones with persistence state 1, the same default the three-argument static clone uses,
     * whereas dhClone passes 2.
     */
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException
    {
        return clone(this, deser, valuesMap, 1);
    }
    
    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }
    
    /**
     * Builds a copy of object. The new instance comes from Utilities.newInstance when deser is
     * null, and otherwise from deser.newInstance asked for IMeasurementData. Change tracking on
     * the copy is turned off while values and holder state are copied, then turned back on, and
     * deserializationComplete runs last. If copying throws, the half-built copy is never returned,
     * so its tracking flag left on does not reach any caller.
     */
    public static IMeasurementData clone(IMeasurementData object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        IMeasurementData newObj = (IMeasurementData)((deser == null) ? Utilities.newInstance(object, valuesMap) : deser.newInstance(IMeasurementData.class, valuesMap));
        // The copy steps run while newObj has changes set to be ignored. The flag is cleared only
        // after both the values and the holder state are in place.
        newObj.dhSetIgnoreChanges(true);
        // Copies property values from object into newObj through the descriptor-driven copier,
        // passing clonePersistenceState through.
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        // Copies holder state from object onto newObj according to clonePersistenceState. This
        // runs after the values, so both are done before tracking resumes.
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, newObj, object);
        newObj.dhSetIgnoreChanges(false);
        newObj.deserializationComplete();
        return newObj;
    }
    
    /**
     * Convenience form that uses persistence state 1.
     */
    public static IMeasurementData clone(IMeasurementData object, Deserializer deser, Map valuesMap) throws SerializationException
    {
        return clone(object, deser, valuesMap, 1);
    }
    
    public void copyFrom(Deserializer deser, Map valuesMap, IMeasurementData src, int clonePersistenceState) throws SerializationException
    {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }
    
    /**
     * Copies the properties listed in propDescs from src into object. The shared routine takes the
     * source first and the target second, the reverse of this method's parameter order.
     */
    public static void copyFrom(IMeasurementData object, Deserializer deser, Map valuesMap, IMeasurementData src, int clonePersistenceState) throws SerializationException
    {
        DatastoreUtilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IMeasurementData.class);
    }
    
    public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory)
    {
        // Looks up the holder class through the inherited _cdh, keyed by this class's fully
        // qualified name written as a string literal. The literal must follow any rename or move
        // of the class.
        return _cdh.dhGetDataHolderClass(factory, "com.raldevik.monitorgroupdb.types.impl.MeasurementData");
    }
    
    public DataHolder dhClone() throws SerializationException
    {
        // Clone for the data-holder contract. There is no deserializer, so Utilities.newInstance
        // builds the copy, with an empty values map and persistence state 2, unlike the state 1
        // used by clone(deser, valuesMap).
        DataHolder cloned = clone(this, null, Utilities.emptyMap(), 2);
        return cloned;
    }
    
    /**
     * Maps a property name to its index. The defining class is set to IMeasurementData before any
     * test, and names not listed go to the superclass with the same info object. Names are
     * compared with ==, so only a string that is the same instance as the literal, such as an
     * interned one, matches. An equal string built separately falls through to the superclass.
     * Example: "timestamp" sets index 22, which matches case 22 in both switches.
     */
    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info)
    {
        info.setDefiningClass(IMeasurementData.class);
        // The tests follow index order, so each name's position in this chain equals its index.
        if (propName == "businessObjectId")
        {
            info.setIndex(0);
            return;
        }
        if (propName == "businessObjectKey")
        {
            info.setIndex(1);
            return;
        }
        if (propName == "clientAddress")
        {
            info.setIndex(2);
            return;
        }
        if (propName == "clientName")
        {
            info.setIndex(3);
            return;
        }
        if (propName == "dbOwner")
        {
            info.setIndex(4);
            return;
        }
        if (propName == "dbTypeId")
        {
            info.setIndex(5);
            return;
        }
        if (propName == "dbVersion")
        {
            info.setIndex(6);
            return;
        }
        if (propName == "endingEndpoint")
        {
            info.setIndex(7);
            return;
        }
        if (propName == "faultCode")
        {
            info.setIndex(8);
            return;
        }
        if (propName == "id")
        {
            info.setIndex(9);
            return;
        }
        if (propName == "insertTime")
        {
            info.setIndex(10);
            return;
        }
        if (propName == "instrument")
        {
            info.setIndex(11);
            return;
        }
        // monitorGroupName keeps its plain property name here even though its accessors carry the
        // Deprecated prefix.
        if (propName == "monitorGroupName")
        {
            info.setIndex(12);
            return;
        }
        if (propName == "operation")
        {
            info.setIndex(13);
            return;
        }
        if (propName == "quality")
        {
            info.setIndex(14);
            return;
        }
        if (propName == "recordingTime")
        {
            info.setIndex(15);
            return;
        }
        if (propName == "sendToEndpointId")
        {
            info.setIndex(16);
            return;
        }
        if (propName == "sourceDown")
        {
            info.setIndex(17);
            return;
        }
        if (propName == "sourceId")
        {
            info.setIndex(18);
            return;
        }
        if (propName == "sourceType")
        {
            info.setIndex(19);
            return;
        }
        if (propName == "startingEndpoint")
        {
            info.setIndex(20);
            return;
        }
        if (propName == "timeInterval")
        {
            info.setIndex(21);
            return;
        }
        if (propName == "timestamp")
        {
            info.setIndex(22);
            return;
        }
        if (propName == "toManagedObjectId")
        {
            info.setIndex(23);
            return;
        }
        if (propName == "toOperation")
        {
            info.setIndex(24);
            return;
        }
        if (propName == "value1")
        {
            info.setIndex(25);
            return;
        }
        if (propName == "value2")
        {
            info.setIndex(26);
            return;
        }
        if (propName == "value3")
        {
            info.setIndex(27);
            return;
        }
        if (propName == "weight")
        {
            info.setIndex(28);
            return;
        }
        // Reached for any name not matched above, including an equal but non-identical string. The
        // superclass receives info with the defining class already set to IMeasurementData.
        super.getSOAPropertyInfo(propName, info);
        return;
    }
    
    /**
     * Returns the schema type held on the interface, the same value the three fragment serializers
     * give to noGlobalElementForType.
     */
    public QName getSchemaType()
    {
        return IMeasurementData.s_schemaType;
    }
    
}
