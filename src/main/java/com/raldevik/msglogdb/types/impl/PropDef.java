/*
 * Holds one property-definition record as a persistent data object: names, endpoint, operation,
 * phase, type and number fields, plus a database key and a type id. Every setter reports its field
 * through dhTouched. The index-based accessors getSOAProperty and setSOAProperty use the numbers
 * that getSOAPropertyInfo assigns to each property name, so generic code can read and write fields
 * by index. The static propDescs table drives XML, string and Fast Infoset output, namespace
 * collection, deserialization and copying, all of which are delegated to Utilities or
 * DatastoreUtilities. Each instance method forwards to a static twin that takes an IPropDef, so
 * the same logic serves any implementation of that interface.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IPropDef;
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
 * Stores the IPropDef fields and dispatches by index; requests made for any other interface class
 * go to PersistentDataClassBase.
 */
public class PropDef extends PersistentDataClassBase implements IPropDef
{
    /**
     * Index 1 and the only int property, so its unboxed path goes through pdh.intValue; it starts
     * at 0 through set__default__values.
     */
    private int _dbTypeId;
    /**
     * Like guid and type_number, this is a long property whose unboxed path goes through
     * pdh.longValue.
     */
    private long _prop_number;
    private String _destination_name;
    private long _type_number;
    private String _recordtype;
    private long _guid;
    private String _endpoint;
    private String _prop_type;
    private String _name;
    private String _operation;
    private String _phase;
    /**
     * Index 0; dbPK and dbTypeId are the only two descriptors whose argument after the index is
     * non-zero.
     */
    private String _dbPK;

    /**
     * Sets the default through the setter, so dbTypeId is marked touched as if a caller had set
     * it; every other field keeps the Java default of 0 or null and is never touched here.
     */
    private void set__default__values()
    {
        setDbTypeId(0);
    }

    /**
     * Only applies defaults; the no-argument constructor reaches this one with an empty map.
     */
    public PropDef(Map valuesMap)
    {
        set__default__values();
    }

    public PropDef()
    {
        this(Utilities.emptyMap());
    }

    public String getDbPK()
    {
        return _dbPK;
    }

    public void setDbPK(String theDbPK)
    {
        // Every setter calls dhTouched before assigning, passing the same name string that
        // getSOAPropertyInfo maps to the property's index.
        dhTouched("dbPK");
        _dbPK = theDbPK;
    }

    public int getDbTypeId()
    {
        return _dbTypeId;
    }

    public void setDbTypeId(int theDbTypeId)
    {
        dhTouched("dbTypeId");
        _dbTypeId = theDbTypeId;
    }

    public String getDestination_name()
    {
        return _destination_name;
    }

    public void setDestination_name(String theDestination_name)
    {
        dhTouched("destination_name");
        _destination_name = theDestination_name;
    }

    public String getEndpoint()
    {
        return _endpoint;
    }

    public void setEndpoint(String theEndpoint)
    {
        dhTouched("endpoint");
        _endpoint = theEndpoint;
    }

    public long getGuid()
    {
        return _guid;
    }

    public void setGuid(long theGuid)
    {
        dhTouched("guid");
        _guid = theGuid;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String theName)
    {
        dhTouched("name");
        _name = theName;
    }

    public String getOperation()
    {
        return _operation;
    }

    public void setOperation(String theOperation)
    {
        dhTouched("operation");
        _operation = theOperation;
    }

    public String getPhase()
    {
        return _phase;
    }

    public void setPhase(String thePhase)
    {
        dhTouched("phase");
        _phase = thePhase;
    }

    public long getProp_number()
    {
        return _prop_number;
    }

    public void setProp_number(long theProp_number)
    {
        dhTouched("prop_number");
        _prop_number = theProp_number;
    }

    public String getProp_type()
    {
        return _prop_type;
    }

    public void setProp_type(String theProp_type)
    {
        dhTouched("prop_type");
        _prop_type = theProp_type;
    }

    public String getRecordtype()
    {
        return _recordtype;
    }

    public void setRecordtype(String theRecordtype)
    {
        dhTouched("recordtype");
        _recordtype = theRecordtype;
    }

    public long getType_number()
    {
        return _type_number;
    }

    public void setType_number(long theType_number)
    {
        dhTouched("type_number");
        _type_number = theType_number;
    }

    // Descriptors for the serialized properties; the index argument matches the property index used below.
    private static SOAPropertyDescriptor propDescs[] =
        {
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "guid"), "guid", null, 4, 4, 0, "guid", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "destination_name"), "destination_name", null, 8, 2, 0, "destination_name", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "recordtype"), "recordtype", null, 8, 10, 0, "recordtype", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "endpoint"), "endpoint", null, 8, 3, 0, "endpoint", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "operation"), "operation", null, 8, 6, 0, "operation", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "phase"), "phase", null, 8, 7, 0, "phase", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "name"), "name", null, 8, 5, 0, "name", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "prop_type"), "prop_type", null, 8, 9, 0, "prop_type", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "prop_number"), "prop_number", null, 4, 8, 0, "prop_number", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "type_number"), "type_number", null, 4, 11, 0, "type_number", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbPK"), "dbPK", null, 8, 0, 1537, "dbPK", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 3, 1, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types"),
        };

    /**
     * For a long such as guid (index 4), nonPublic true returns the value boxed as a Long. With
     * nonPublic false the value is written to pdh.longValue and the method returns null, so the
     * caller must read the holder instead. String properties are returned directly in both modes.
     */
    @Override
    public Object getSOAProperty(int index, Class interfaceClass, PropertyDataHolder pdh, boolean nonPublic)
    {
        // Compares class objects by identity, so only a request for exactly IPropDef is resolved
        // here; all others use the superclass's own index numbering.
        if (interfaceClass != IPropDef.class)
            return super.getSOAProperty(index, interfaceClass, pdh, nonPublic);
        switch (index)
        {
            case 0:
                return getDbPK();
            case 1:
                // dbTypeId is an int, so the unboxed path fills pdh.intValue and then breaks out
                // to return null.
                if (nonPublic)
                    return new Integer(getDbTypeId());
                else
                    pdh.intValue = getDbTypeId();
                break;
            case 2:
                return getDestination_name();
            case 3:
                return getEndpoint();
            case 4:
                if (nonPublic)
                    return new Long(getGuid());
                else
                    pdh.longValue = getGuid();
                break;
            case 5:
                return getName();
            case 6:
                return getOperation();
            case 7:
                return getPhase();
            case 8:
                if (nonPublic)
                    return new Long(getProp_number());
                else
                    pdh.longValue = getProp_number();
                break;
            case 9:
                return getProp_type();
            case 10:
                return getRecordtype();
            case 11:
                if (nonPublic)
                    return new Long(getType_number());
                else
                    pdh.longValue = getType_number();
                break;
            // An index outside 0 to 11 is reported through Utilities.unknownProperty; if that call
            // returns, the method yields null.
            default:
                Utilities.unknownProperty(index, interfaceClass);
        }
        return null;
    }

    /**
     * Mirrors getSOAProperty, and both sides must agree on nonPublic. With nonPublic true a
     * primitive is read from sdiValue through the unbox helpers; with nonPublic false it is read
     * from pdh and sdiValue is ignored.
     */
    @Override
    public void setSOAProperty(int index, Class interfaceClass, PropertyDataHolder pdh, Object sdiValue, boolean nonPublic)
    {
        if (interfaceClass != IPropDef.class)
            super.setSOAProperty(index, interfaceClass, pdh, sdiValue, nonPublic);
        else
            switch (index)
            {
                case 0:
                    // String cases cast sdiValue whatever nonPublic is; a null value is stored as
                    // null, and a non-String value throws ClassCastException before the setter
                    // runs.
                    setDbPK((String) sdiValue);
                    break;
                case 1:
                    if (nonPublic)
                        setDbTypeId(Utilities.unboxIntVal(sdiValue));
                    else
                        setDbTypeId(pdh.intValue);
                    break;
                case 2:
                    setDestination_name((String) sdiValue);
                    break;
                case 3:
                    setEndpoint((String) sdiValue);
                    break;
                case 4:
                    if (nonPublic)
                        setGuid(Utilities.unboxLongVal(sdiValue));
                    else
                        setGuid(pdh.longValue);
                    break;
                case 5:
                    setName((String) sdiValue);
                    break;
                case 6:
                    setOperation((String) sdiValue);
                    break;
                case 7:
                    setPhase((String) sdiValue);
                    break;
                case 8:
                    if (nonPublic)
                        setProp_number(Utilities.unboxLongVal(sdiValue));
                    else
                        setProp_number(pdh.longValue);
                    break;
                case 9:
                    setProp_type((String) sdiValue);
                    break;
                case 10:
                    setRecordtype((String) sdiValue);
                    break;
                case 11:
                    if (nonPublic)
                        setType_number(Utilities.unboxLongVal(sdiValue));
                    else
                        setType_number(pdh.longValue);
                    break;
                default:
                    Utilities.unknownProperty(index, interfaceClass);
            }
    }

    /**
     * No IPropDef property is a data class, so every index asked for this interface goes to
     * unknownProperty.
     */
    @Override
    public Object getSOAPropertyAsDataClass(int index, Class interfaceClass, PropertyDataHolder pdh, boolean nonPublic) throws TypeNotFoundException
    {
        if (interfaceClass != IPropDef.class)
            return super.getSOAPropertyAsDataClass(index, interfaceClass, pdh, nonPublic);
        switch (index)
        {
            default:
                Utilities.unknownProperty(index, interfaceClass);
                return null;
        }
    }

    @Override
    public void setSOAPropertyAsDataClass(int index, Class interfaceClass, PropertyDataHolder pdh, Object value, boolean nonPublic)
    {
        // As with the getter, every IPropDef index is unknown here; other interfaces go to the
        // superclass.
        if (interfaceClass != IPropDef.class)
            super.setSOAPropertyAsDataClass(index, interfaceClass, pdh, value, nonPublic);
        else
            switch (index)
            {
                default:
                    Utilities.unknownProperty(index, interfaceClass);
            }
    }

    @Override
    public void addSOAProperty(int index, Class interfaceClass, Object value)
    {
        // No IPropDef property accepts added values, so each index for this interface is reported
        // as unknown.
        if (interfaceClass != IPropDef.class)
            super.addSOAProperty(index, interfaceClass, value);
        else
            switch (index)
            {
                default:
                    Utilities.unknownProperty(index, interfaceClass);
            }
    }

    /**
     * A null localName is first reported through noGlobalElementForType with the IPropDef schema
     * type. Utilities.serializeFragment runs only if that call returns.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String namespaceUri, String localName)
        throws SerializationException
    {
        if (localName == null)
            Utilities.noGlobalElementForType(IPropDef.s_schemaType);
        return Utilities.serializeFragment(this, parent, namespaces, namespaceUri, localName);
    }

    public void serializeContents(Element element, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeContents(this, element, namespaces);
    }

    /**
     * Static, so any IPropDef can be written with this class's descriptor table, namespace and
     * version name.
     */
    public static void serializeContents(IPropDef self, Element element, NamespaceGenerator namespaces)
        throws SerializationException
    {
        Utilities.serializeContents(self, element, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "PropDefVersion", IPropDef.class);
    }

    public void serializeFragmentToString(XMLCreator out, NamespaceGenerator namespaces, String namespaceUri, String localName, String nsDecls)
        throws SerializationException
    {
        if (localName == null)
            Utilities.noGlobalElementForType(IPropDef.s_schemaType);
        Utilities.serializeFragmentToString(this, out, namespaces, namespaceUri, localName, nsDecls);
    }

    public void serializeContentsToString(XMLCreator out, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeContentsToString(this, out, namespaces);
    }

    public void serializeAttributesToString(XMLCreator out, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeAttributesToString(this, out, namespaces);
    }

    /**
     * String output for attributes and contents shares one Utilities call: the leading true here
     * asks for attributes, and the false in serializeContentsToString asks for contents.
     */
    public static void serializeAttributesToString(IPropDef self, XMLCreator out, NamespaceGenerator namespaces)
        throws SerializationException
    {
        Utilities.serializeContentsToString(true, self, out, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "PropDefVersion", IPropDef.class);
    }

    public static void serializeContentsToString(IPropDef self, XMLCreator out, NamespaceGenerator namespaces)
        throws SerializationException
    {
        Utilities.serializeContentsToString(false, self, out, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "PropDefVersion", IPropDef.class);
    }

    public void serializeFragmentToFI(FastInfosetSerializer out, NamespaceGenerator namespaces, String namespaceUri, String localName, String nsDecls)
        throws SerializationException, IOException
    {
        // Same null-localName check as the DOM and string fragment methods, before writing Fast
        // Infoset.
        if (localName == null)
            Utilities.noGlobalElementForType(IPropDef.s_schemaType);
        Utilities.serializeFragmentToFI(this, out, namespaces, namespaceUri, localName, nsDecls);
    }

    public void serializeContentsToFI(FastInfosetSerializer out, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        serializeContentsToFI(this, out, namespaces);
    }

    public void serializeAttributesToFI(FastInfosetSerializer out, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        serializeAttributesToFI(this, out, namespaces);
    }

    /**
     * Same true/false split as the string variants, with output going to a FastInfosetSerializer
     * instead of an XMLCreator.
     */
    public static void serializeAttributesToFI(IPropDef self, FastInfosetSerializer out, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(true, self, out, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "PropDefVersion", IPropDef.class);
    }

    public static void serializeContentsToFI(IPropDef self, FastInfosetSerializer out, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, self, out, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "PropDefVersion", IPropDef.class);
    }

    public void collectNamespaces(NamespaceGenerator defaultNamespaces)
    {
        collectNamespaces(this, defaultNamespaces);
    }

    /**
     * Walks propDescs to register namespaces in defaultNamespaces; unlike the serialize and
     * deserialize calls, it passes no version name.
     */
    public static void collectNamespaces(IPropDef self, NamespaceGenerator defaultNamespaces)
    {
        Utilities.collectNamespaces(self, defaultNamespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", IPropDef.class);
    }

    public void deserializeContents(Deserializer d, ChildIterator iter, Map valuesMap, DeserializationContext dc)
        throws DeserializationException
    {
        deserializeContents(this, d, iter, valuesMap, dc);
    }

    /**
     * A null valuesMap is replaced with an empty map before delegating, so DatastoreUtilities
     * never receives null; the null argument before IPropDef.class is passed the same way in
     * copyFrom.
     */
    public static void deserializeContents(IPropDef self, Deserializer d, ChildIterator iter, Map valuesMap, DeserializationContext dc)
        throws DeserializationException
    {
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
        DatastoreUtilities.deserializeContents(self, d, iter, valuesMap, dc, propDescs, "http://schemas.raldevik.com/msglogdb/types", "PropDefVersion", null, IPropDef.class);
    }

    /**
     * Runs as the last step of clone, after change tracking is restored; it is empty, so nothing
     * is checked or derived once the fields are filled.
     */
    public void deserializationComplete()
        throws DeserializationException
    {
    }

    /**
     * Uses clonePersistenceState 1, the same default as the static three-argument clone; dhClone
     * passes 2 instead.
     */
    public DataClass clone(Deserializer d, Map valuesMap)
        throws SerializationException
    {
        return clone(this, d, valuesMap, 1);
    }

    public DataClass clone(Deserializer d, Map valuesMap, int clonePersistenceState)
        throws SerializationException
    {
        return clone(this, d, valuesMap, clonePersistenceState);
    }

    /**
     * Builds the copy step by step. Without a Deserializer, Utilities.newInstance creates the
     * instance from the source object; otherwise d.newInstance creates an IPropDef. Fields are
     * then copied, persistence state is transferred, and deserializationComplete finishes the
     * copy.
     */
    public static IPropDef clone(IPropDef object, Deserializer d, Map valuesMap, int clonePersistenceState)
        throws SerializationException
    {
        IPropDef clone = (IPropDef) (d == null ? Utilities.newInstance(object, valuesMap) : d.newInstance(IPropDef.class, valuesMap));
        // Change tracking stays off while copyFrom runs the setters and while persistence state is
        // transferred; it is switched back on before deserializationComplete.
        clone.dhSetIgnoreChanges(true);
        clone.copyFrom(d, valuesMap, object, clonePersistenceState);
        // Persistence state is taken from the source according to clonePersistenceState, after the
        // fields are copied, so the copied field values are in place first.
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, clone, object);
        clone.dhSetIgnoreChanges(false);
        clone.deserializationComplete();
        return clone;
    }

    public static IPropDef clone(IPropDef object, Deserializer d, Map valuesMap)
        throws SerializationException
    {
        // Applies the default clonePersistenceState of 1.
        return clone(object, d, valuesMap, 1);
    }

    public void copyFrom(Deserializer d, Map valuesMap, IPropDef values, int clonePersistenceState)
        throws SerializationException
    {
        copyFrom(this, d, valuesMap, values, clonePersistenceState);
    }

    /**
     * Copies each property listed in propDescs from values into self; because both are typed as
     * IPropDef, they may be different implementations.
     */
    public static void copyFrom(IPropDef self, Deserializer d, Map valuesMap, IPropDef values, int clonePersistenceState)
        throws SerializationException
    {
        DatastoreUtilities.copyFrom(values, self, d, propDescs, valuesMap, clonePersistenceState, null, IPropDef.class);
    }

    public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory)
    {
        // The fully qualified class name is passed as a string, so moving or renaming this class
        // requires updating it.
        return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.PropDef");
    }

    public DataHolder dhClone() throws SerializationException
    {
        // Clones with no Deserializer, an empty values map and clonePersistenceState 2, so the
        // instance comes from Utilities.newInstance.
        DataHolder cloned = clone(this, null, Utilities.emptyMap(), 2);
        return cloned;
    }

    /**
     * Sets IPropDef as the defining class, then maps each property name to the index that
     * getSOAProperty and setSOAProperty switch on. These indexes follow the alphabetical order of
     * the names, not the order of propDescs. An unknown name is handed to the superclass after the
     * defining class has already been set to IPropDef.
     */
    @Override
    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info)
    {
        info.setDefiningClass(IPropDef.class);
        if (propName == "dbPK")
            info.setIndex(0);
        else if (propName == "dbTypeId")
            info.setIndex(1);
        else if (propName == "destination_name")
            info.setIndex(2);
        else if (propName == "endpoint")
            info.setIndex(3);
        else if (propName == "guid")
            info.setIndex(4);
        else if (propName == "name")
            info.setIndex(5);
        else if (propName == "operation")
            info.setIndex(6);
        else if (propName == "phase")
            info.setIndex(7);
        else if (propName == "prop_number")
            info.setIndex(8);
        else if (propName == "prop_type")
            info.setIndex(9);
        else if (propName == "recordtype")
            info.setIndex(10);
        else if (propName == "type_number")
            info.setIndex(11);
        else
            super.getSOAPropertyInfo(propName, info);
    }

    /**
     * Returns the same schema type that the fragment serializers report when localName is null.
     */
    public QName getSchemaType()
    {
        return IPropDef.s_schemaType;
    }

}
