/*
 * Holds one summary record of twenty-one properties (string group-by keys, long counters and
 * timestamps, a double value, a database key and a type id) and exposes it to a generic property,
 * serialization and persistence layer. Callers reach the fields either through the typed getters
 * and setters or by integer index through getSOAProperty and setSOAProperty, and
 * getSOAPropertyInfo turns a property name into that index. The static propDescs array is handed
 * to Utilities and DatastoreUtilities, which carry out DOM, string and Fast Infoset output,
 * namespace collection, deserialization and copying. Cloning builds a new instance, then copies
 * the properties and the persistence state while dhSetIgnoreChanges is raised, and finally calls
 * deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.ISummary;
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

/* \cond */ // Suppress documentation of generated Java class
/** Generated Java implementation of schema complexType Summary. */
@SuppressWarnings({"unchecked","rawtypes","unused"})
public class Summary extends PersistentDataClassBase implements ISummary {
    // Each field backs one property. Its setter passes the property's name to dhTouched before
    // storing the value, and those names match the ones used in propDescs and getSOAPropertyInfo.
    // Strings stay null and numbers stay 0 until they are set.
    private String _agent_id;
    private String _bundle_end;
    private long _cnt;
    private String _dbPK;
    // The constructor sets this to 0 through setDbTypeId, so on a new object "dbTypeId" has
    // already been passed to dhTouched.
    private int _dbTypeId;
    private long _dest_id;
    private String _destination_name;
    private String _groupby1;
    private String _groupby2;
    private String _groupby3;
    private String _groupby4;
    private String _groupby5;
    private String _groupby6;
    private String _groupby7;
    private String _groupby8;
    private String _name;
    private long _recordingtime;
    private String _recordtype;
    private long _time;
    private long _timewindow;
    private double _value;

    // Only dbTypeId gets an explicit default. Calling the setter instead of assigning the field
    // also makes the dhTouched call for that property.
    private void set__default__values() {
        setDbTypeId(0);
    }

    // Applies the default values, so dbTypeId is 0 on every instance built through either
    // constructor.
    public Summary(Map valuesMap) {
        set__default__values();
    }

    // Delegates with an empty map from Utilities, so both constructors run the same default setup.
    public Summary() { this(Utilities.emptyMap()); }

    public String getAgent_id() {
        return _agent_id;
    }

    // Stores the value as given, null included, with no checks, after the name has been passed to
    // dhTouched. The other string setters follow the same pattern.
    public void setAgent_id(String theAgent_id) {
        dhTouched("agent_id");
        _agent_id = theAgent_id;
    }

    public String getBundle_end() {
        return _bundle_end;
    }

    public void setBundle_end(String theBundle_end) {
        dhTouched("bundle_end");
        _bundle_end = theBundle_end;
    }

    public long getCnt() {
        return _cnt;
    }

    // cnt is index 2 in the index-based accessors. There it travels through holder.longValue
    // unless forSDI is set, in which case it is boxed as a Long.
    public void setCnt(long theCnt) {
        dhTouched("cnt");
        _cnt = theCnt;
    }

    public String getDbPK() {
        return _dbPK;
    }

    public void setDbPK(String theDbPK) {
        dhTouched("dbPK");
        _dbPK = theDbPK;
    }

    public int getDbTypeId() {
        return _dbTypeId;
    }

    // Called by set__default__values and by setSOAProperty for index 4. setSOAProperty either
    // unboxes an SDI value with unboxIntVal or reads holder.intValue; this is the only int
    // property.
    public void setDbTypeId(int theDbTypeId) {
        dhTouched("dbTypeId");
        _dbTypeId = theDbTypeId;
    }

    public long getDest_id() {
        return _dest_id;
    }

    // dest_id is index 5. It uses the same long handling as cnt in the index-based accessors.
    public void setDest_id(long theDest_id) {
        dhTouched("dest_id");
        _dest_id = theDest_id;
    }

    public String getDestination_name() {
        return _destination_name;
    }

    public void setDestination_name(String theDestination_name) {
        dhTouched("destination_name");
        _destination_name = theDestination_name;
    }

    public String getGroupby1() {
        return _groupby1;
    }

    // groupby1 through groupby8 take indices 7 to 14 in order, both in the switch statements and
    // in getSOAPropertyInfo.
    public void setGroupby1(String theGroupby1) {
        dhTouched("groupby1");
        _groupby1 = theGroupby1;
    }

    public String getGroupby2() {
        return _groupby2;
    }

    public void setGroupby2(String theGroupby2) {
        dhTouched("groupby2");
        _groupby2 = theGroupby2;
    }

    public String getGroupby3() {
        return _groupby3;
    }

    public void setGroupby3(String theGroupby3) {
        dhTouched("groupby3");
        _groupby3 = theGroupby3;
    }

    public String getGroupby4() {
        return _groupby4;
    }

    public void setGroupby4(String theGroupby4) {
        dhTouched("groupby4");
        _groupby4 = theGroupby4;
    }

    public String getGroupby5() {
        return _groupby5;
    }

    public void setGroupby5(String theGroupby5) {
        dhTouched("groupby5");
        _groupby5 = theGroupby5;
    }

    public String getGroupby6() {
        return _groupby6;
    }

    public void setGroupby6(String theGroupby6) {
        dhTouched("groupby6");
        _groupby6 = theGroupby6;
    }

    public String getGroupby7() {
        return _groupby7;
    }

    public void setGroupby7(String theGroupby7) {
        dhTouched("groupby7");
        _groupby7 = theGroupby7;
    }

    public String getGroupby8() {
        return _groupby8;
    }

    public void setGroupby8(String theGroupby8) {
        dhTouched("groupby8");
        _groupby8 = theGroupby8;
    }

    public String getName() {
        return _name;
    }

    public void setName(String theName) {
        dhTouched("name");
        _name = theName;
    }

    public long getRecordingtime() {
        return _recordingtime;
    }

    // recordingtime is index 16. It comes just before recordtype at 17 because the indices follow
    // the order of the property names.
    public void setRecordingtime(long theRecordingtime) {
        dhTouched("recordingtime");
        _recordingtime = theRecordingtime;
    }

    public String getRecordtype() {
        return _recordtype;
    }

    public void setRecordtype(String theRecordtype) {
        dhTouched("recordtype");
        _recordtype = theRecordtype;
    }

    public long getTime() {
        return _time;
    }

    // time is index 18 and timewindow is 19. Both are longs passed through holder.longValue when
    // forSDI is false.
    public void setTime(long theTime) {
        dhTouched("time");
        _time = theTime;
    }

    public long getTimewindow() {
        return _timewindow;
    }

    public void setTimewindow(long theTimewindow) {
        dhTouched("timewindow");
        _timewindow = theTimewindow;
    }

    public double getValue() {
        return _value;
    }

    // The only double property, at index 20. It is read through holder.doubleValue, or unboxed
    // with unboxDoubleVal when forSDI is true.
    public void setValue(double theValue) {
        dhTouched("value");
        _value = theValue;
    }

    // One descriptor per property, shared by all instances and passed to every serialize, collect,
    // deserialize and copy call below. The array order differs from the index order, but each
    // descriptor's schemaType number equals the index the switch statements use for that property;
    // for example, destination_name has 6 and agent_id has 0. Adding a property means updating
    // this array, the switches and getSOAPropertyInfo together. Only dbPK and dbTypeId carry a
    // non-zero value in the isList slot.
    private static SOAPropertyDescriptor[] propDescs = {
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "destination_name"),
            // propertyName.
            "destination_name",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            6,
            // isList.
            0,
            // java field name
            "destination_name",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "dest_id"),
            // propertyName.
            "dest_id",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            4,
            // schemaType.
            5,
            // isList.
            0,
            // java field name
            "dest_id",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "recordtype"),
            // propertyName.
            "recordtype",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            17,
            // isList.
            0,
            // java field name
            "recordtype",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "name"),
            // propertyName.
            "name",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            15,
            // isList.
            0,
            // java field name
            "name",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "time"),
            // propertyName.
            "time",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            4,
            // schemaType.
            18,
            // isList.
            0,
            // java field name
            "time",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "recordingtime"),
            // propertyName.
            "recordingtime",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            4,
            // schemaType.
            16,
            // isList.
            0,
            // java field name
            "recordingtime",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "groupby1"),
            // propertyName.
            "groupby1",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            7,
            // isList.
            0,
            // java field name
            "groupby1",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "groupby2"),
            // propertyName.
            "groupby2",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            8,
            // isList.
            0,
            // java field name
            "groupby2",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "groupby3"),
            // propertyName.
            "groupby3",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            9,
            // isList.
            0,
            // java field name
            "groupby3",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "groupby4"),
            // propertyName.
            "groupby4",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            10,
            // isList.
            0,
            // java field name
            "groupby4",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "groupby5"),
            // propertyName.
            "groupby5",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            11,
            // isList.
            0,
            // java field name
            "groupby5",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "groupby6"),
            // propertyName.
            "groupby6",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            12,
            // isList.
            0,
            // java field name
            "groupby6",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "groupby7"),
            // propertyName.
            "groupby7",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            13,
            // isList.
            0,
            // java field name
            "groupby7",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "groupby8"),
            // propertyName.
            "groupby8",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            14,
            // isList.
            0,
            // java field name
            "groupby8",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "value"),
            // propertyName.
            "value",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            6,
            // schemaType.
            20,
            // isList.
            0,
            // java field name
            "value",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "cnt"),
            // propertyName.
            "cnt",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            4,
            // schemaType.
            2,
            // isList.
            0,
            // java field name
            "cnt",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "bundle_end"),
            // propertyName.
            "bundle_end",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            1,
            // isList.
            0,
            // java field name
            "bundle_end",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "agent_id"),
            // propertyName.
            "agent_id",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            0,
            // isList.
            0,
            // java field name
            "agent_id",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "timewindow"),
            // propertyName.
            "timewindow",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            4,
            // schemaType.
            19,
            // isList.
            0,
            // java field name
            "timewindow",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "dbPK"),
            // propertyName.
            "dbPK",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            8,
            // schemaType.
            3,
            // isList.
            1537,
            // java field name
            "dbPK",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types",
                      "dbTypeId"),
            // propertyName.
            "dbTypeId",
            // schemaBaseTypeImpl.
            null,
            // schemaBaseType.
            3,
            // schemaType.
            4,
            // isList.
            8193,
            // java field name
            "dbTypeId",
            // interface namespace
            "http://schemas.raldevik.com/msglogdb/types"),
    };

    // Returns the property at the given index. String properties are returned directly, while
    // primitives are either boxed or written into holder, depending on forSDI.
    public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) {
        // This compares the Class objects by identity, so a request for any class other than
        // ISummary is handled by the superclass implementation.
        if (clazz != ISummary.class) {
            return super.getSOAProperty(index, clazz, holder, forSDI);
        }
        // The indices follow the ASCII order of the property names, from agent_id at 0 to value at
        // 20. For example, dest_id (5) comes before destination_name (6) because '_' sorts before
        // 'i'.
        switch (index) {
            case 0:
                // type string.
                return getAgent_id();
            case 1:
                // type string.
                return getBundle_end();
            // For a primitive, forSDI chooses the form: true returns a boxed Long, while false
            // writes the value into holder.longValue and returns null. A null result therefore
            // does not mean the value is absent. For example, with cnt at 7 and forSDI false,
            // holder.longValue becomes 7 and the method returns null.
            case 2:
                // type long.
                if (forSDI) {
                    return new Long(getCnt());
                }
                holder.longValue = getCnt();
                return null;
            case 3:
                // type string.
                return getDbPK();
            // Same scheme as the long cases, but the value goes into holder.intValue.
            case 4:
                // type int.
                if (forSDI) {
                    return new Integer(getDbTypeId());
                }
                holder.intValue = getDbTypeId();
                return null;
            case 5:
                // type long.
                if (forSDI) {
                    return new Long(getDest_id());
                }
                holder.longValue = getDest_id();
                return null;
            case 6:
                // type string.
                return getDestination_name();
            case 7:
                // type string.
                return getGroupby1();
            case 8:
                // type string.
                return getGroupby2();
            case 9:
                // type string.
                return getGroupby3();
            case 10:
                // type string.
                return getGroupby4();
            case 11:
                // type string.
                return getGroupby5();
            case 12:
                // type string.
                return getGroupby6();
            case 13:
                // type string.
                return getGroupby7();
            case 14:
                // type string.
                return getGroupby8();
            case 15:
                // type string.
                return getName();
            case 16:
                // type long.
                if (forSDI) {
                    return new Long(getRecordingtime());
                }
                holder.longValue = getRecordingtime();
                return null;
            case 17:
                // type string.
                return getRecordtype();
            case 18:
                // type long.
                if (forSDI) {
                    return new Long(getTime());
                }
                holder.longValue = getTime();
                return null;
            case 19:
                // type long.
                if (forSDI) {
                    return new Long(getTimewindow());
                }
                holder.longValue = getTimewindow();
                return null;
            // Same scheme again, with Double boxing and holder.doubleValue.
            case 20:
                // type double.
                if (forSDI) {
                    return new Double(getValue());
                }
                holder.doubleValue = getValue();
                return null;
            // Any index outside 0 to 20 is reported through Utilities.unknownProperty. If that
            // call returns, control falls through to the final return of null.
            default:
                Utilities.unknownProperty(index, clazz);
        }
        return null;
    }

    // Writes one property by index; the counterpart of getSOAProperty, using the same index
    // numbering and the same holder fields.
    public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
        // The same identity check on the Class object as in getSOAProperty. Other classes go to
        // the superclass and the method returns without touching this class's fields.
        if (clazz != ISummary.class) {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        }
        switch (index) {
            // For string properties the value is cast directly and forSDI is not consulted. A null
            // is stored as null, and any value that is not a String throws ClassCastException.
            case 0:
                // type string.
                setAgent_id((String )value);
                break;
            case 1:
                // type string.
                setBundle_end((String )value);
                break;
            // For primitives, forSDI true unboxes value through Utilities.unboxLongVal. With
            // forSDI false, value is ignored and holder.longValue is used, which is the same field
            // getSOAProperty fills.
            case 2:
                // type long.
                if (forSDI) {
                    setCnt(Utilities.unboxLongVal(value));
                    break;
                }
                setCnt(holder.longValue);
                break;
            case 3:
                // type string.
                setDbPK((String )value);
                break;
            case 4:
                // type int.
                if (forSDI) {
                    setDbTypeId(Utilities.unboxIntVal(value));
                    break;
                }
                setDbTypeId(holder.intValue);
                break;
            case 5:
                // type long.
                if (forSDI) {
                    setDest_id(Utilities.unboxLongVal(value));
                    break;
                }
                setDest_id(holder.longValue);
                break;
            case 6:
                // type string.
                setDestination_name((String )value);
                break;
            case 7:
                // type string.
                setGroupby1((String )value);
                break;
            case 8:
                // type string.
                setGroupby2((String )value);
                break;
            case 9:
                // type string.
                setGroupby3((String )value);
                break;
            case 10:
                // type string.
                setGroupby4((String )value);
                break;
            case 11:
                // type string.
                setGroupby5((String )value);
                break;
            case 12:
                // type string.
                setGroupby6((String )value);
                break;
            case 13:
                // type string.
                setGroupby7((String )value);
                break;
            case 14:
                // type string.
                setGroupby8((String )value);
                break;
            case 15:
                // type string.
                setName((String )value);
                break;
            case 16:
                // type long.
                if (forSDI) {
                    setRecordingtime(Utilities.unboxLongVal(value));
                    break;
                }
                setRecordingtime(holder.longValue);
                break;
            case 17:
                // type string.
                setRecordtype((String )value);
                break;
            case 18:
                // type long.
                if (forSDI) {
                    setTime(Utilities.unboxLongVal(value));
                    break;
                }
                setTime(holder.longValue);
                break;
            case 19:
                // type long.
                if (forSDI) {
                    setTimewindow(Utilities.unboxLongVal(value));
                    break;
                }
                setTimewindow(holder.longValue);
                break;
            case 20:
                // type double.
                if (forSDI) {
                    setValue(Utilities.unboxDoubleVal(value));
                    break;
                }
                setValue(holder.doubleValue);
                break;
            // An unknown index leaves every field unchanged apart from whatever
            // Utilities.unknownProperty does.
            default:
                Utilities.unknownProperty(index, clazz);
        }
    }

    // Summary has no properties held as data classes. For ISummary, every index is therefore
    // passed to unknownProperty, and the method returns null if that call returns.
    public Object getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException {
        if (clazz != ISummary.class) {
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        }
        switch (index) {
            default:
                Utilities.unknownProperty(index, clazz);
        }
        return null;
    }

    // As with the getter, no index is valid here for ISummary. Only other classes reach a real
    // implementation, through the superclass.
    public void setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
        if (clazz != ISummary.class) {
            super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
            return;
        }
        switch (index) {
            default:
                Utilities.unknownProperty(index, clazz);
        }
    }

    // No list properties are added through this path for ISummary. Every index goes to
    // unknownProperty, and other classes go to the superclass.
    public void addSOAProperty(int index, Class clazz, Object value) {
        if (clazz != ISummary.class) {
            super.addSOAProperty(index, clazz, value);
            return;
        }
        switch (index) {
            default:
                Utilities.unknownProperty(index, clazz);
        }
    }

    // Writes this object as an element under parent through Utilities.serializeFragment.
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal) throws SerializationException {
        // A null local tag name is reported through noGlobalElementForType, using the same schema
        // type constant that getSchemaType returns, before the shared serializer is called.
        if (tagLocal == null) {
          Utilities.noGlobalElementForType(ISummary.s_schemaType);
        }
        return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    }

    // Delegates to the static form, so instance and static callers produce the same DOM output.
    public void serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException {
        serializeContents(this, element, namespaces);
    }

    // Accepts any ISummary and passes it, with propDescs, the types namespace, the
    // "SummaryVersion" name and ISummary.class, to Utilities.serializeContents.
    public static void serializeContents(ISummary object, Element element, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContents(object, element, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "SummaryVersion", ISummary.class);
    }

    // The string-output counterpart of serializeFragment: the same null-tag check, plus a
    // runtimeTypeTag that is passed through to Utilities.
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException {
        if (tagLocal == null) {
          Utilities.noGlobalElementForType(ISummary.s_schemaType);
        }
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }

    // Delegates to the static form with this object.
    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeContentsToString(this, creator, namespaces);
    }

    // Delegates to the static form with this object.
    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeAttributesToString(this, creator, namespaces);
    }

    // Makes the same Utilities call as serializeContentsToString, except that the leading flag is
    // true. That flag is the only difference between the attribute and content variants here.
    public static void serializeAttributesToString(ISummary object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "SummaryVersion", ISummary.class);
    }

    // Makes the same Utilities call with the flag set to false, for element content.
    public static void serializeContentsToString(ISummary object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "SummaryVersion", ISummary.class);
    }

    // The Fast Infoset counterpart of serializeFragment. It has the same null-tag check and can
    // also throw IOException from the output stream.
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException, IOException {
        if (tagLocal == null) {
          Utilities.noGlobalElementForType(ISummary.s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }

    // Delegates to the static form with this object.
    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        serializeContentsToFI(this, fiss, namespaces);
    }

    // Delegates to the static form with this object.
    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        serializeAttributesToFI(this, fiss, namespaces);
    }

    // Attribute output for Fast Infoset; as with the string variants, it differs from the content
    // call only by the true flag.
    public static void serializeAttributesToFI(ISummary object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "SummaryVersion", ISummary.class);
    }

    // Content output for Fast Infoset, with the flag set to false.
    public static void serializeContentsToFI(ISummary object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "SummaryVersion", ISummary.class);
    }

    // Delegates to the static form with this object.
    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }

    // Unlike the serializers, this passes no version name, only the object, the descriptors, the
    // namespace and the interface class.
    public static void collectNamespaces(ISummary object, NamespaceGenerator namespaces) {
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", ISummary.class);
    }

    // Delegates to the static form with this object.
    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }

    // Fills object from the XML children that the iterator yields, using the shared descriptors.
    public static void deserializeContents(ISummary object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        // A null valuesMap is replaced with an empty map, so DatastoreUtilities always receives a
        // map.
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        DatastoreUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", "SummaryVersion", null, ISummary.class);
    }

    // Summary needs no post-processing once its properties are filled. clone still calls this as
    // its last step, so any code added here also runs after every clone.
    public void deserializationComplete() throws DeserializationException {
        // does nothing.
    }

    // Uses persistence state 1, the same default as the static three-argument clone.
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        return clone(this, deser, valuesMap, 1);
    }

    // Passes the caller's persistence state straight to the static clone.
    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    // Returns a new ISummary holding src's property values and the persistence state selected by
    // clonePersistenceState.
    public static ISummary clone(ISummary object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        ISummary newObj;
        // Without a deserializer, the new instance comes from Utilities.newInstance on the
        // existing object. With one, deser.newInstance creates it for ISummary.class.
        if (deser == null) {
            newObj = (ISummary) Utilities.newInstance(object, valuesMap);
        } else {
            newObj = (ISummary) deser.newInstance(ISummary.class, valuesMap);
        }
        // The flag is raised before copying, so every setter call made by copyFrom, and the state
        // copy, happens while the flag is set.
        newObj.dhSetIgnoreChanges(true);
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        // The persistence state is copied after the properties. This lets the source's state stand
        // on the clone, rather than whatever the property copy would leave behind.
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, newObj, object);
        // The flag is lowered before deserializationComplete, so that final step runs with the
        // object back in its normal mode.
        newObj.dhSetIgnoreChanges(false);
        newObj.deserializationComplete();
        return newObj;
    }

    // Uses persistence state 1, matching the instance clone without a state argument.
    public static ISummary clone(ISummary object, Deserializer deser, Map valuesMap) throws SerializationException {
        return clone(object, deser, valuesMap, 1);
    }

    // Copies src into this object by delegating to the static form.
    public void copyFrom(Deserializer deser, Map valuesMap, ISummary src, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    // Note the argument order: the destination is the first parameter of this method but is passed
    // second to DatastoreUtilities.copyFrom, after src.
    public static void copyFrom(ISummary object, Deserializer deser, Map valuesMap, ISummary src, int clonePersistenceState) throws SerializationException {
        DatastoreUtilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, ISummary.class);
    }

    // The class is identified by a fully qualified name written as a string literal. Moving or
    // renaming the class means updating this string by hand.
    public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory) {
        return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.Summary");
    }

    // Uses a null deserializer, so the instance comes from Utilities.newInstance, and persistence
    // state 2. The public clone methods default to 1 instead.
    public DataHolder dhClone() throws SerializationException {
        DataHolder cloned = clone(this, null, Utilities.emptyMap(), 2);
        return cloned;
    }

    // Turns a property name into its index in the switch statements and records ISummary as the
    // defining class.
    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info) {
        // The defining class is set before the search. For an unknown name it stays ISummary
        // unless the superclass call at the end replaces it.
        info.setDefiningClass(ISummary.class);
        // Names are compared with ==, that is by reference. The caller's string must be the same
        // instance as these literals, such as an interned string; otherwise the lookup passes to
        // the superclass. For example, "cnt" as a literal maps to 2.
        if (propName == "agent_id") {
            info.setIndex(0);
            return;
        }
        if (propName == "bundle_end") {
            info.setIndex(1);
            return;
        }
        if (propName == "cnt") {
            info.setIndex(2);
            return;
        }
        if (propName == "dbPK") {
            info.setIndex(3);
            return;
        }
        if (propName == "dbTypeId") {
            info.setIndex(4);
            return;
        }
        if (propName == "dest_id") {
            info.setIndex(5);
            return;
        }
        if (propName == "destination_name") {
            info.setIndex(6);
            return;
        }
        if (propName == "groupby1") {
            info.setIndex(7);
            return;
        }
        if (propName == "groupby2") {
            info.setIndex(8);
            return;
        }
        if (propName == "groupby3") {
            info.setIndex(9);
            return;
        }
        if (propName == "groupby4") {
            info.setIndex(10);
            return;
        }
        if (propName == "groupby5") {
            info.setIndex(11);
            return;
        }
        if (propName == "groupby6") {
            info.setIndex(12);
            return;
        }
        if (propName == "groupby7") {
            info.setIndex(13);
            return;
        }
        if (propName == "groupby8") {
            info.setIndex(14);
            return;
        }
        if (propName == "name") {
            info.setIndex(15);
            return;
        }
        if (propName == "recordingtime") {
            info.setIndex(16);
            return;
        }
        if (propName == "recordtype") {
            info.setIndex(17);
            return;
        }
        if (propName == "time") {
            info.setIndex(18);
            return;
        }
        if (propName == "timewindow") {
            info.setIndex(19);
            return;
        }
        if (propName == "value") {
            info.setIndex(20);
            return;
        }
        // Names not matched above, including inherited properties, are resolved by the superclass.
        super.getSOAPropertyInfo(propName, info);
    }

    // Returns the same schema type constant that the serializers pass to noGlobalElementForType
    // when no tag name is given.
    public QName getSchemaType() {
        return ISummary.s_schemaType;
    }
}
/** \endcond */
