/*
 * Holds five message-log values (the longs time and computeTime, the strings dbPK and keyValue,
 * and the int dbTypeId) and connects them to the datastore's generic property, serialization,
 * deserialization and cloning machinery. Each setter reports the property name through dhTouched
 * before storing the value. Generic callers reach the fields by index: getSOAPropertyInfo turns a
 * name into an index, and getSOAProperty and setSOAProperty switch on that index, while requests
 * for other classes go to the superclass. Serialization to DOM, text and Fast Infoset, namespace
 * collection, deserialization and copying all pass the shared propDescs table to helper utilities,
 * and clone wraps copyFrom with change-ignoring switched on.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IEndMMC;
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

public class EndMMC extends PersistentDataClassBase implements IEndMMC
{
    /**
     * Backing fields for the five properties; only dbTypeId gets an explicit default, the others
     * start at Java's zero or null.
     */
    private long _computeTime;
    private String _dbPK;
    private int _dbTypeId;
    private String _keyValue;
    private long _time;


    /**
     * Called from the constructor, so a new object starts with dbTypeId 0, set through the setter,
     * which also passes "dbTypeId" to dhTouched.
     */
    private void set__default__values()
    {
        setDbTypeId(0);
    }

    public EndMMC(Map valuesMap)
    {
        set__default__values();
    }

    /**
     * Delegates to the map constructor with an empty map, so both constructors run the same
     * default-value step.
     */
    public EndMMC()
    {
        this(Utilities.emptyMap());
    }

    public long getComputeTime() { return _computeTime; }
    /**
     * Each setter calls dhTouched with the property's name before storing the value; the names
     * passed match those in propDescs and getSOAPropertyInfo.
     */
    public void setComputeTime(long theComputeTime) { dhTouched("computeTime"); _computeTime = theComputeTime; }
    public String getDbPK() { return _dbPK; }
    public void setDbPK(String theDbPK) { dhTouched("dbPK"); _dbPK = theDbPK; }
    public int getDbTypeId() { return _dbTypeId; }
    public void setDbTypeId(int theDbTypeId) { dhTouched("dbTypeId"); _dbTypeId = theDbTypeId; }
    public String getKeyValue() { return _keyValue; }
    public void setKeyValue(String theKeyValue) { dhTouched("keyValue"); _keyValue = theKeyValue; }
    public long getTime() { return _time; }
    public void setTime(long theTime) { dhTouched("time"); _time = theTime; }


/**
 * Describes each property for the shared serialization, namespace, deserialization and copy
 * helpers, which all receive this same array. The fifth argument of each entry equals the index
 * getSOAPropertyInfo gives that name, for example 4 for time and 0 for computeTime, although the
 * entries are listed in a different order.
 */
private static SOAPropertyDescriptor[] propDescs = {
  new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "time"), "time", null, 4, 4, 0, "time", "http://schemas.raldevik.com/msglogdb/types"),
  new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "keyValue"), "keyValue", null, 8, 3, 0, "keyValue", "http://schemas.raldevik.com/msglogdb/types"),
  new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "computeTime"), "computeTime", null, 4, 0, 0, "computeTime", "http://schemas.raldevik.com/msglogdb/types"),
  new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbPK"), "dbPK", null, 8, 1, 1537, "dbPK", "http://schemas.raldevik.com/msglogdb/types"),
  new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 3, 2, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types")
};

/**
 * Reads a property by index for the IEndMMC view. Primitive values come back boxed when forSDI is
 * true; otherwise they are written into the matching holder slot and null is returned, so the
 * caller must read the holder. For example, index 4 with forSDI false stores getTime() in
 * holder.longValue and returns null. String properties are returned directly in both modes.
 */
public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI)
{
  // The class is compared by identity, so only the exact IEndMMC class object selects this switch;
  // any other class is handled by the superclass.
  if ( clazz != IEndMMC.class )
  {
    return super.getSOAProperty(index, clazz, holder, forSDI);
  }
  switch (index)
  {
    case 0:
      if (forSDI) return new Long(getComputeTime());
      else {holder.longValue = getComputeTime();
      return null;
    }
    case 1:
      return getDbPK();
    case 2:
      if (forSDI) return new Integer(getDbTypeId());
      else {holder.intValue = getDbTypeId();
      return null;
    }
    case 3:
      return getKeyValue();
    case 4:
      if (forSDI) return new Long(getTime());
      else {holder.longValue = getTime();
      return null;
    }
    // An index outside 0 to 4 is passed to unknownProperty, and null is returned if that call
    // returns.
    default:
      // QQQ anything to do here, or will we always delegate to 
      // super class?  Should ALWAYS delegate?
      Utilities.unknownProperty(index, clazz);
      return null; // QQQ throw SOAR exception?
  }
}

/**
 * Mirrors getSOAProperty: with forSDI true the boxed value is unboxed, otherwise the primitive is
 * taken from holder, and strings are cast from value in both modes. Each path goes through the
 * setter, so the write also reaches dhTouched.
 */
public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
{
  if ( clazz != IEndMMC.class )
  {
    super.setSOAProperty(index, clazz, holder, value, forSDI); 
    return;
  }
  switch (index)
  {
    case 0:
      if (forSDI) setComputeTime(Utilities.unboxLongVal(value));
      else setComputeTime(holder.longValue);
      return;
    case 1:
      setDbPK((String)value);
      return;
    case 2:
      if (forSDI) setDbTypeId(Utilities.unboxIntVal(value));
      else setDbTypeId(holder.intValue);
      return;
    case 3:
      setKeyValue((String)value);
      return;
    case 4:
      if (forSDI) setTime(Utilities.unboxLongVal(value));
      else setTime(holder.longValue);
      return;
    default:
      // QQQ anything to do here, or will we always delegate to 
      // super class?  Should ALWAYS delegate?
      Utilities.unknownProperty(index, clazz);
  }
}

/**
 * The switch has only a default branch, so for IEndMMC every index goes to unknownProperty; other
 * classes are handled by the superclass.
 */
public Object getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI)
  throws TypeNotFoundException
{
  if ( clazz != IEndMMC.class )
  {
    return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
  }
  switch (index)
  {
    default:
      // QQQ anything to do here, or will we always delegate to 
      // super class?  Should ALWAYS delegate?
      Utilities.unknownProperty(index, clazz);
      return null; // QQQ throw SOAR exception?
  }
}

/**
 * Same shape as getSOAPropertyAsDataClass: for IEndMMC every index reaches unknownProperty, and
 * nothing is stored.
 */
public void setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
{
  if ( clazz != IEndMMC.class )
  {
    super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
    return;
  }
  switch (index)
  {
    default:
      // QQQ anything to do here, or will we always delegate to 
      // super class?  Should ALWAYS delegate?
      Utilities.unknownProperty(index, clazz);
  }
}

/**
 * Same shape again: every IEndMMC index reaches unknownProperty and the value is not added.
 */
public void addSOAProperty(int index, Class clazz, Object value)
{
  if ( clazz != IEndMMC.class )
  {
    super.addSOAProperty(index, clazz, value);
    return;
  }
  switch (index)
  {
    default:
      // QQQ anything to do here, or will we always delegate to 
      // super class?  Should ALWAYS delegate?
      Utilities.unknownProperty(index, clazz);
  }
}

/**
 * A null local name is reported through noGlobalElementForType with this type's schema type before
 * the shared fragment helper runs.
 */
public Element serializeFragment(Node parent, NamespaceGenerator namespaces,
  String tagUri, String tagLocal)
  throws SerializationException
{
  if (tagLocal == null) {
    Utilities.noGlobalElementForType(s_schemaType);
  }
  return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
}

public void serializeContents(Element element, NamespaceGenerator namespaces)
  throws SerializationException
{
  serializeContents(this, element, namespaces);
}

/**
 * The static form takes any IEndMMC, so the same propDescs-driven writing serves other
 * implementations; the instance method just passes this. The namespace string matches every other
 * helper call here, and the version name EndMMCVersion is passed to all of them except
 * collectNamespaces.
 */
public static void serializeContents(IEndMMC obj, Element element,
  NamespaceGenerator namespaces)
  throws SerializationException
{
  Utilities.serializeContents(obj, element, namespaces, 
    propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMMCVersion", IEndMMC.class);
}

public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
  String tagUri, String tagLocal, String runtimeTypeTag)
  throws SerializationException
{
  if (tagLocal == null) {
    Utilities.noGlobalElementForType(s_schemaType);
  }
  Utilities.
   serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
}

public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces)
  throws SerializationException
{
  serializeContentsToString(this, creator, namespaces);
}

public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces)
  throws SerializationException
{
  serializeAttributesToString(this, creator, namespaces);
}

/**
 * Attribute and content output share one helper; the leading boolean is true here for attributes
 * and false in serializeContentsToString for child content.
 */
public static void serializeAttributesToString(IEndMMC obj, XMLCreator creator,
  NamespaceGenerator namespaces)
  throws SerializationException
{
  Utilities.serializeContentsToString(true, obj, creator, namespaces, 
    propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMMCVersion", IEndMMC.class);
}

public static void serializeContentsToString(IEndMMC obj, XMLCreator creator,
  NamespaceGenerator namespaces)
  throws SerializationException
{
  Utilities.serializeContentsToString(false, obj, creator, namespaces, 
    propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMMCVersion", IEndMMC.class);
}

/**
 * Same null-tag check as serializeFragment, then hands the Fast Infoset serializer to the shared
 * helper.
 */
public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces,
  String tagUri, String tagLocal, String runtimeTypeTag)
  throws SerializationException, IOException
{
  if (tagLocal == null) {
    Utilities.noGlobalElementForType(s_schemaType);
  }
  Utilities.
   serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);    
}

public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
  throws SerializationException, IOException
{
  serializeContentsToFI(this, fiss, namespaces);
}

public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
  throws SerializationException, IOException
{
  serializeAttributesToFI(this, fiss, namespaces);
}

/**
 * As with the text form, true selects attributes here and false, in serializeContentsToFI, selects
 * contents.
 */
public static void serializeAttributesToFI(IEndMMC obj, FastInfosetSerializer fiss, 
  NamespaceGenerator namespaces)
  throws SerializationException, IOException
{
  Utilities.serializeContentsToFI(true, obj, fiss, namespaces, 
    propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMMCVersion", IEndMMC.class);
}

public static void serializeContentsToFI(IEndMMC obj, FastInfosetSerializer fiss, NamespaceGenerator namespaces)
  throws SerializationException, IOException
{
  Utilities.serializeContentsToFI(false, obj, fiss, namespaces, 
    propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMMCVersion", IEndMMC.class);
}

public void collectNamespaces(NamespaceGenerator namespaces)
{
  collectNamespaces(this, namespaces);
}

/**
 * Passes propDescs and this type's namespace to the shared helper; unlike the other helper calls,
 * no version name is given.
 */
public static void collectNamespaces(IEndMMC obj, NamespaceGenerator namespaces)
{
  Utilities.collectNamespaces(obj, namespaces, 
    propDescs, "http://schemas.raldevik.com/msglogdb/types", IEndMMC.class);
}

public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap,
                                DeserializationContext dctx)
  throws DeserializationException
{
  deserializeContents(this, deser, children, valuesMap, dctx);
}

public static void deserializeContents(IEndMMC obj, Deserializer deser, ChildIterator children, Map valuesMap,
                                       DeserializationContext dctx)
  throws DeserializationException
{
  // A null valuesMap is replaced by an empty map, so the datastore helper never receives null.
  if (valuesMap == null) valuesMap = Utilities.emptyMap();
  DatastoreUtilities.deserializeContents(obj, deser, children, valuesMap, dctx,
    propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMMCVersion", null, IEndMMC.class);
}

/**
 * Has nothing to do for this class; clone still calls it as its last step, after change-ignoring
 * is switched off.
 */
public void deserializationComplete()
  throws DeserializationException
{
}

/**
 * Uses persistence state 1 by default; the three-argument form lets the caller choose the state.
 */
public DataClass clone(Deserializer deser, Map valuesMap)
  throws SerializationException
{
  return clone(this, deser, valuesMap, 1);
}

public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
  throws SerializationException
{
  return clone(this, deser, valuesMap, clonePersistenceState);
}

public static IEndMMC clone(IEndMMC obj, Deserializer deser, Map valuesMap, int clonePersistenceState)
  throws SerializationException
{
  // Without a deserializer, Utilities.newInstance builds the copy from obj and valuesMap; with
  // one, the deserializer creates an IEndMMC instance.
  IEndMMC newObj =
    (IEndMMC)((deser == null)
     ? Utilities.newInstance(obj, valuesMap)
     : deser.newInstance(IEndMMC.class, valuesMap));
  // Changes are ignored while the properties and data-holder state are copied, so the setter calls
  // inside copyFrom run in that mode; ignoring is switched off again before
  // deserializationComplete.
  newObj.dhSetIgnoreChanges(true); // set ignore changes
  newObj.copyFrom(deser, valuesMap, obj, clonePersistenceState);
  // Copies the source's data-holder state after the properties, using the requested persistence
  // state.
  CommonDataHolder.dhCopyStateFrom(clonePersistenceState, newObj, obj);
  newObj.dhSetIgnoreChanges(false); // reset ignore changes
  newObj.deserializationComplete();
  return newObj;
}
    
public static IEndMMC clone(IEndMMC obj, Deserializer deser, Map valuesMap)
  throws SerializationException
{
  return clone(obj, deser, valuesMap, 1);
}
    
public void copyFrom(Deserializer deser, Map valuesMap, IEndMMC src, int clonePersistenceState)
  throws SerializationException
{
  copyFrom(this, deser, valuesMap, src, clonePersistenceState);
}

/**
 * The static copy works on any pair of IEndMMC objects and leaves the per-property work to the
 * datastore helper, with the same propDescs used for serialization.
 */
public static void copyFrom(IEndMMC dest, Deserializer deser, Map valuesMap, IEndMMC src, int clonePersistenceState)
  throws SerializationException
{
  DatastoreUtilities.copyFrom(src, dest, deser, propDescs, valuesMap, clonePersistenceState,
    null, IEndMMC.class);
}

// dh methods

public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory)
{
  // Looks up the data-holder class through the common holder, keyed by this class's fully
  // qualified name.
  return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.EndMMC");
}
    
public DataHolder dhClone() throws SerializationException {
  // Unlike clone(deser, valuesMap), which uses state 1, this uses no deserializer, an empty map
  // and persistence state 2.
  DataHolder cloned = clone(this, null, Utilities.emptyMap(), 2);
  return (DataHolder)cloned;
}

/**
 * Maps a property name to the index used by the switches above, after first setting IEndMMC as the
 * defining class. Names are compared with ==, so only a string that is the same object as the
 * literal, such as an interned constant, matches; anything else, including unknown names, goes to
 * the superclass.
 */
protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info) {
  info.setDefiningClass(IEndMMC.class);
  if (propName == "computeTime") {
    info.setIndex(0);
    return;
  }
  if (propName == "dbPK") {
    info.setIndex(1);
    return;
  }
  if (propName == "dbTypeId") {
    info.setIndex(2);
    return;
  }
  if (propName == "keyValue") {
    info.setIndex(3);
    return;
  }
  if (propName == "time") {
    info.setIndex(4);
    return;
  }
  super.getSOAPropertyInfo(propName, info);
}

/**
 * Returns the same s_schemaType used in the null-tag reports of the fragment serializers.
 */
public QName getSchemaType(){
  return s_schemaType;
}
}
