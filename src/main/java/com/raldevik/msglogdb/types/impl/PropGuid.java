/*
 * Holds one persistent record with three fields: an int dbTypeId, a destination_name string and a
 * long guid. It exposes them to a generic SOA and datastore framework by numeric index. The
 * switches in getSOAProperty, setSOAProperty and getSOAPropertyInfo fix the indices as dbTypeId=0,
 * destination_name=1 and guid=2. The static propDescs array drives XML, string and Fast Infoset
 * serialization, namespace collection, deserialization and copying through shared Utilities and
 * DatastoreUtilities helpers. Each setter calls dhTouched before storing, so the data-holder base
 * records the change, and clone switches that recording off while it copies. Most instance methods
 * only forward to a static overload that takes an IPropGuid, so the same logic can run against any
 * implementation of the interface.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IPropGuid;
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

/*
 ************************************************************************
 * CLASS:   PropGuid      - data class
 *
 * DESC:  representing of GUID from message log DB
 ************************************************************************
 */
public class PropGuid extends PersistentDataClassBase implements IPropGuid
{
  //Property dbTypeId
  private int _dbTypeId;
  public int getDbTypeId()
  {
    return _dbTypeId;
  }
  public void setDbTypeId(int theDbTypeId)
  {
    // Marks the property as changed in the holder's state on every call, even when the new value
    // equals the old one; the base class does the bookkeeping.
    dhTouched("dbTypeId");
    _dbTypeId = theDbTypeId;
  }
  //Property destination_name
  private String _destination_name;
  public String getDestination_name()
  {
    return _destination_name;
  }
  public void setDestination_name(String theDestination_name)
  {
    dhTouched("destination_name");
    _destination_name = theDestination_name;
  }
  //Property guid
  private long _guid;
  public long getGuid()
  {
    return _guid;
  }
  public void setGuid(long theGuid)
  {
    dhTouched("guid");
    _guid = theGuid;
  }

  /**
   * Goes through the setter rather than the field, so even during construction dbTypeId is
   * reported to dhTouched, although the int field already starts at 0.
   */
  private void set__default__values()
  {
    setDbTypeId(0);
  }

  /**
   * Whatever map is passed, the only initialisation here is the default value for dbTypeId;
   * destination_name stays null and guid stays 0.
   */
  public PropGuid(Map valuesMap)
  {
    set__default__values();
  }

  public PropGuid()
  {
    // Delegates to the map constructor with an empty map, so both constructors end in
    // set__default__values.
    this(Utilities.emptyMap());
  }

  /**
   * One descriptor per property, shared by all instances and handed to every serialization,
   * deserialization and copy helper below; its length must match the number of descriptors added
   * in the static block.
   */
  private static SOAPropertyDescriptor[] propDescs =
    new SOAPropertyDescriptor[3];

  /**
   * The descriptors are added in the order guid, destination_name, dbTypeId, so an array position
   * is not the same as the index used by the switches; the counter ends at 3, filling the array
   * exactly.
   */
  static
  {    int index = 0;
    propDescs[index++] = new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "guid"),
       "guid", null, 4, 2, 0, "guid", "http://schemas.raldevik.com/msglogdb/types");
    propDescs[index++] = new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "destination_name"),
       "destination_name", null, 8, 1, 0, "destination_name", "http://schemas.raldevik.com/msglogdb/types");
    propDescs[index++] = new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"),
       "dbTypeId", null, 3, 0, 8193,
       "dbTypeId", "http://schemas.raldevik.com/msglogdb/types");
  }

  /**
   * Calls made for another interface go to the superclass. For the int and long properties the
   * caller chooses between a boxed return value and writing into the holder. For example, index 2
   * with boxElementaryTypes false stores guid in propertyDataHolder.longValue and returns null, so
   * the caller must then read longValue (intValue for index 0).
   */
  public Object getSOAProperty(int index, Class iface,
                               PropertyDataHolder propertyDataHolder,
                               boolean boxElementaryTypes)
  {
    if (iface != IPropGuid.class)
    {
      return super.getSOAProperty(index, iface, propertyDataHolder,
                                  boxElementaryTypes);
    }
    switch (index)
    {
      case 0:
          if (boxElementaryTypes)
            return new Integer(getDbTypeId());
          else
          {
            propertyDataHolder.intValue = getDbTypeId();
            return null;
          }
      case 1:
          // The string is not a primitive, so it is returned directly whatever boxElementaryTypes
          // says and the holder is left untouched.
          return getDestination_name();
      case 2:
          if (boxElementaryTypes)
            return new Long(getGuid());
          else
          {
            propertyDataHolder.longValue = getGuid();
            return null;
          }
    }
    // Reached for any index outside 0 to 2; the null return only matters if unknownProperty
    // returns normally.
    Utilities.unknownProperty(index, iface);
    return null;
  }

  /**
   * Mirrors getSOAProperty: boxedElementary selects whether the new value comes from the Object
   * argument or from the matching holder field. Every branch uses the public setters, so a change
   * made this way is tracked like a direct set.
   */
  public void setSOAProperty(int index, Class iface, PropertyDataHolder propertyDataHolder,
                             Object value, boolean boxedElementary)
  {
    if (iface != IPropGuid.class)
    {
      super.setSOAProperty(index, iface, propertyDataHolder, value,
                           boxedElementary);
      return;
    }
    switch (index)
    {
      case 0:
          if (boxedElementary)
            setDbTypeId(Utilities.unboxIntVal(value));
          else
            setDbTypeId(propertyDataHolder.intValue);
          break;
      case 1:
          // A value that is not a String (or null) makes this cast throw ClassCastException.
          setDestination_name((String)value);
          break;
      case 2:
          if (boxedElementary)
            setGuid(Utilities.unboxLongVal(value));
          else
            setGuid(propertyDataHolder.longValue);
          break;
      default:
        Utilities.unknownProperty(index, iface);
    }
  }

  /**
   * The switch has no cases, so any index asked for under IPropGuid ends in unknownProperty.
   */
  public Object getSOAPropertyAsDataClass(int index, Class iface,
                                          PropertyDataHolder propertyDataHolder,
                                          boolean boxElementaryTypes)
    throws TypeNotFoundException
  {
    if (iface != IPropGuid.class)
    {
      return super.getSOAPropertyAsDataClass(index, iface, propertyDataHolder,
                                             boxElementaryTypes);
    }
    switch (index)
    {
    }
    Utilities.unknownProperty(index, iface);
    return null;
  }

  /**
   * As with the getter above, the empty switch sends every IPropGuid index to unknownProperty.
   */
  public void setSOAPropertyAsDataClass(int index, Class iface,
                                        PropertyDataHolder propertyDataHolder,
                                        Object value, boolean boxElementaryTypes)
  {
    if (iface != IPropGuid.class)
    {
      super.setSOAPropertyAsDataClass(index, iface, propertyDataHolder,
                                      value, boxElementaryTypes);
      return;
    }
    switch (index)
    {
    }
    Utilities.unknownProperty(index, iface);
  }

  /**
   * Adding to a property likewise has no cases here; every IPropGuid index is reported as unknown.
   */
  public void addSOAProperty(int index, Class iface, Object value)
  {
    if (iface != IPropGuid.class)
    {
      super.addSOAProperty(index, iface, value);
      return;
    }
    switch (index)
    {
    }
    Utilities.unknownProperty(index, iface);
  }

  public Element serializeFragment(Node parent, NamespaceGenerator namespaces,
                                   String elementURI, String elementLocalName)
    throws SerializationException
  {
    // A null element name is passed to noGlobalElementForType with this type's schema name before
    // the shared helper builds the DOM element.
    if (elementLocalName == null)
      Utilities.noGlobalElementForType(IPropGuid.s_schemaType);
    return Utilities.serializeFragment(this, parent, namespaces, elementURI, elementLocalName);
  }

  public void serializeContents(Element parent, NamespaceGenerator namespaces)
    throws SerializationException
  {
    serializeContents(this, parent, namespaces);
  }

  public static void serializeContents(IPropGuid aPropGuid, Element parent, NamespaceGenerator namespaces)
    throws SerializationException
  {
    // The descriptors, the type namespace and the "PropGuidVersion" name travel together; the DOM,
    // string and Fast Infoset paths all pass the same three.
    Utilities.serializeContents(aPropGuid, parent, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types",
                                "PropGuidVersion", IPropGuid.class);
  }

  public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
                                        String elementURI, String elementLocalName,
                                        String namespaceDeclaration)
    throws SerializationException
  {
    // Same null element name check as the DOM path, placed before writing through the XMLCreator.
    if (elementLocalName == null)
      Utilities.noGlobalElementForType(IPropGuid.s_schemaType);
    Utilities.serializeFragmentToString(this, creator, namespaces, elementURI, elementLocalName, namespaceDeclaration);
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

  public static void serializeAttributesToString(IPropGuid aPropGuid, XMLCreator creator, NamespaceGenerator namespaces)
    throws SerializationException
  {
    // The leading true selects the attribute pass of the shared helper; the contents overload
    // below passes false to the same call.
    Utilities.serializeContentsToString(true, aPropGuid, creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types",
                                "PropGuidVersion", IPropGuid.class);
  }

  public static void serializeContentsToString(IPropGuid aPropGuid, XMLCreator creator, NamespaceGenerator namespaces)
    throws SerializationException
  {
    Utilities.serializeContentsToString(false, aPropGuid, creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types",
                                "PropGuidVersion", IPropGuid.class);
  }

  public void serializeFragmentToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces,
                                    String elementURI, String elementLocalName,
                                    String namespaceDeclaration)
    throws SerializationException, IOException
  {
    // Same null element name check as the DOM and string paths, placed before the Fast Infoset
    // output.
    if (elementLocalName == null)
      Utilities.noGlobalElementForType(IPropGuid.s_schemaType);
    Utilities.serializeFragmentToFI(this, serializer, namespaces, elementURI, elementLocalName, namespaceDeclaration);
  }

  public void serializeContentsToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces)
    throws SerializationException, IOException
  {
    serializeContentsToFI(this, serializer, namespaces);
  }

  public void serializeAttributesToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces)
    throws SerializationException, IOException
  {
    serializeAttributesToFI(this, serializer, namespaces);
  }

  public static void serializeAttributesToFI(IPropGuid aPropGuid, FastInfosetSerializer serializer, NamespaceGenerator namespaces)
    throws SerializationException, IOException
  {
    // As in the string path, true here and false in the contents overload pick the attribute or
    // the contents pass.
    Utilities.serializeContentsToFI(true, aPropGuid, serializer, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types",
                                "PropGuidVersion", IPropGuid.class);
  }

  public static void serializeContentsToFI(IPropGuid aPropGuid, FastInfosetSerializer serializer, NamespaceGenerator namespaces)
    throws SerializationException, IOException
  {
    Utilities.serializeContentsToFI(false, aPropGuid, serializer, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types",
                                "PropGuidVersion", IPropGuid.class);
  }

  public void collectNamespaces(NamespaceGenerator namespaces)
  {
    collectNamespaces(this, namespaces);
  }

  public static void collectNamespaces(IPropGuid aPropGuid, NamespaceGenerator namespaces)
  {
    // Uses the same descriptors and namespace as serialization, so the namespaces collected match
    // the ones the writers will emit.
    Utilities.collectNamespaces(aPropGuid, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", IPropGuid.class);
  }

  public void deserializeContents(Deserializer deserializer,
                                  ChildIterator iterator, Map propertiesInfo,
                                  DeserializationContext context)
    throws DeserializationException
  {
    deserializeContents(this, deserializer, iterator, propertiesInfo, context);
  }

  public static void deserializeContents(IPropGuid aPropGuid, Deserializer deserializer,
                                  ChildIterator iterator, Map propertiesInfo,
                                  DeserializationContext context)
    throws DeserializationException
  {
    // A null properties map is swapped for an empty one, so the datastore helper always gets a
    // non-null map.
    if (propertiesInfo == null)
      propertiesInfo = Utilities.emptyMap();
    DatastoreUtilities.deserializeContents(aPropGuid, deserializer, iterator,
                                        propertiesInfo, context, propDescs,
                                        "http://schemas.raldevik.com/msglogdb/types", "PropGuidVersion", null,
                                        IPropGuid.class);
  }

  /**
   * Left empty, so nothing runs after deserialization; clone still calls it as its final step.
   */
  public void deserializationComplete() throws DeserializationException
  {

  }

  /**
   * Lets the caller pick the persistence state; the overload below fixes it at 1 and dhClone uses
   * 2.
   */
  public DataClass clone(Deserializer deserializer, Map propertiesInfo, int clonePersistenceState)
    throws SerializationException
  {
    return clone(this, deserializer, propertiesInfo, clonePersistenceState);
  }

  public DataClass clone(Deserializer deserializer, Map propertiesInfo)
    throws SerializationException
  {
    return clone(this, deserializer, propertiesInfo, 1);
  }

  public static IPropGuid clone(IPropGuid aPropGuid, Deserializer deserializer, Map propertiesInfo, int clonePersistenceState)
    throws SerializationException
  {
    // With a deserializer the copy comes from its factory for IPropGuid; without one
    // Utilities.newInstance derives it from the source object.
    IPropGuid clone =
      deserializer == null ?
      (IPropGuid)Utilities.newInstance(aPropGuid, propertiesInfo) :
      (IPropGuid)deserializer.newInstance(IPropGuid.class, propertiesInfo);
    // Change tracking is off while copyFrom writes through the setters, so copied values are not
    // marked as touched. The source's holder state is then copied for the requested persistence
    // state, and tracking comes back on only after that.
    clone.dhSetIgnoreChanges(true);
    clone.copyFrom(deserializer, propertiesInfo, aPropGuid, clonePersistenceState);
    CommonDataHolder.dhCopyStateFrom(clonePersistenceState, clone, aPropGuid);
    clone.dhSetIgnoreChanges(false);
    // Called after tracking is turned back on, matching the end of a normal deserialization.
    clone.deserializationComplete();
    return clone;
  }

  public static IPropGuid clone(IPropGuid aPropGuid, Deserializer deserializer, Map propertiesInfo)
    throws SerializationException
  {
    return clone(aPropGuid, deserializer, propertiesInfo, 1);
  }

  public void copyFrom(Deserializer deserializer, Map propertiesInfo,
                       IPropGuid src, int clonePersistenceState)
    throws SerializationException
  {
    copyFrom(this, deserializer, propertiesInfo, src, clonePersistenceState);
  }

  public static void copyFrom(IPropGuid aPropGuid, Deserializer deserializer, Map propertiesInfo,
                              IPropGuid src, int clonePersistenceState)
    throws SerializationException
  {
    // The helper takes the source first and the target second, the reverse of this method's own
    // parameters.
    DatastoreUtilities.copyFrom(src, aPropGuid, deserializer, propDescs,
                                propertiesInfo, clonePersistenceState,
                                null, IPropGuid.class);
  }

  public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory)
  {
    // The class name is passed as a literal, so renaming or moving this class means updating this
    // string too.
    return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.PropGuid");
  }

  public DataHolder dhClone() throws SerializationException
  {
    IPropGuid aPropGuid = this;
    // Clones with no deserializer, so the copy is built via Utilities.newInstance, with an empty
    // properties map and persistence state 2.
    return clone(aPropGuid, null, Utilities.emptyMap(), 2);
  }

  //fills in the property descriptor's index for the propName
  protected void getSOAPropertyInfo(String propName, SOAPropertyInfo outInfo)
  {
    Class iface = IPropGuid.class;
    outInfo.setDefiningClass(iface);
    // Names are compared with == (by reference), so a branch matches only when the caller passes
    // the same String instance, such as an interned literal; any other string falls through to the
    // superclass lookup.
    if (propName == "dbTypeId")
    {
      outInfo.setIndex(0);
      return;
    }
    else if (propName == "destination_name")
    {
      outInfo.setIndex(1);
      return;
    }
    else if (propName == "guid")
    {
      outInfo.setIndex(2);
      return;
    }
    // A name not matched here is resolved by the superclass; the defining class set above stays
    // IPropGuid unless that call replaces it.
    super.getSOAPropertyInfo(propName, outInfo);
  }

  public QName getSchemaType()
  {
    // Returns the schema type constant from the interface, the same one reported when a fragment
    // is serialized without an element name.
    return IPropGuid.s_schemaType;
  }

}
