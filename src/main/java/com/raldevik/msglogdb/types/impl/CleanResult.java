/*
 * Holds one persistent record of three values, an int dbTypeId, a String log_address and a long
 * resultId, and exposes them both through plain getters and setters and through an index-based
 * property protocol used by generic SOA code. Each setter reports its property name through
 * dhTouched before storing, so the base class's change tracking sees those writes. The static
 * propDescs table drives XML, string and Fast Infoset serialization, namespace collection,
 * deserialization and copying, all of which are delegated to shared utility classes. Instance
 * methods forward to static twins that take the interface type, so the same logic works on any
 * ICleanResult. Cloning builds a fresh instance, copies values and persistence state with change
 * notification off, then re-enables notification and runs the post-deserialization hook.
 */
package com.raldevik.msglogdb.types.impl;

/**
 * Every property dispatch method below handles only calls whose iface is exactly
 * ICleanResult.class and passes any other interface to the persistent base class, so inherited
 * properties are resolved there.
 */
public class CleanResult extends com.raldevik.datastore.data.PersistentDataClassBase implements com.raldevik.msglogdb.types.ICleanResult
{
  // Set default values for this object.
  private void set__default__values()
  {
    // attribute initializers
      setDbTypeId(0);
  }

  // Constructor
  public CleanResult(java.util.Map valuesMap)
  { 
    // Set default values for this object
    set__default__values();
  }
  
  // Constructor.
  public CleanResult()
  {
    // Both constructors end in set__default__values; the map argument is never read, so a new
    // object starts with dbTypeId 0, log_address null and resultId 0. Because the default goes
    // through setDbTypeId, dbTypeId is already reported to dhTouched on construction.
    this(com.raldevik.util.soa.utils.Utilities.emptyMap());
  }
    
  // Traditional property accessors.
   
    public int getDbTypeId()
  {
    return _dbTypeId;
  }

  public void setDbTypeId(int theDbTypeId)
  {
    // The name passed to dhTouched is the same string used in the propDescs entry and in
    // getSOAPropertyInfo, which keeps the change record and the property table on the same key.
    dhTouched("dbTypeId");
    _dbTypeId = theDbTypeId;
  }
  
    
  public String getLog_address()
  {
    return _log_address;
  }

  public void setLog_address(String theLog_address)
  {
    // Touch is recorded before assignment, as in the other setters, including when the new value
    // is null.
    dhTouched("log_address");
    _log_address = theLog_address;
  }
  
    
  public long getResultId()
  {
    return _resultId;
  }

  public void setResultId(long theResultId)
  {
    // Same touch-then-store order as the other setters, with the long stored unchanged.
    dhTouched("resultId");
    _resultId = theResultId;
  }
  
    // Static array of property descriptor objects which define the SOA 
  // properties of this object.
  private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs = new com.raldevik.util.soa.utils.SOAPropertyDescriptor[] {
  // log_address
  new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types","log_address"), 
      "log_address", null, 8, 
       1, 0, "log_address", "http://schemas.raldevik.com/msglogdb/types")
  ,
  // resultId
  new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types","resultId"), 
      "resultId", null, 4, 
       2, 0, "resultId", "http://schemas.raldevik.com/msglogdb/types")
  ,
  // dbTypeId
  new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types","dbTypeId"), 
      "dbTypeId", null, 3, 
       0, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types")
  }
/**
 * The fifth constructor argument of each descriptor is the same index the switches in
 * getSOAProperty and setSOAProperty use: dbTypeId 0, log_address 1, resultId 2. The array is
 * listed in a different order from those indices, so reordering entries does not change dispatch,
 * but editing an index requires editing both switches and getSOAPropertyInfo to match.
 */
;

  /**
   * Reads a property by index. With asObject true, a boxed value is returned; with asObject false,
   * numeric values are written into the matching primitive slot of pdh and null is returned. For
   * example, propIndex 2 with asObject false stores resultId in pdh.longValue and returns null.
   */
  @Override
  public Object getSOAProperty(int propIndex, Class iface, com.raldevik.util.soa.utils.PropertyDataHolder pdh, boolean asObject)
  {
    Object val = null;

    // Class identity comparison, so a subinterface or other class object does not match and falls
    // through to the superclass.
    if (iface == com.raldevik.msglogdb.types.ICleanResult.class) {
      // Check the property index.
      switch (propIndex) 
      {
        case 0: // getDbTypeId
          if (asObject) {
              val = new Integer(getDbTypeId());
          }
          else {
              pdh.intValue = getDbTypeId();
          }
          break;
        // log_address is returned as an object whether or not asObject is set, and pdh is left
        // untouched for this index.
        case 1: // getLog_address
          val = getLog_address();
          break;
        case 2: // getResultId
          if (asObject) {
              val = new Long(getResultId());
          }
          else {
              pdh.longValue = getResultId();
          }
          break;
        default:
          // Any index outside 0 to 2 for this interface is passed to unknownProperty, and val
          // stays null if that call returns.
          com.raldevik.util.soa.utils.Utilities.unknownProperty(propIndex,iface);
          break;
      }
    } else {
      val = super.getSOAProperty(propIndex, iface, pdh, asObject);
    }

    return val;
  }

  /**
   * Mirror of getSOAProperty for writes. Every branch goes through the public setters, so values
   * written by index are touched for change tracking just like direct setter calls.
   */
  @Override
  public void setSOAProperty(int propIndex, Class iface, com.raldevik.util.soa.utils.PropertyDataHolder pdh, Object valObj, boolean asObject)
  {
    if (iface == com.raldevik.msglogdb.types.ICleanResult.class) {
      // Check the property index.
      switch (propIndex) 
      {
        case 0: // setDbTypeId
          if (asObject) {
              // The boxed path unboxes through Utilities.unboxIntVal; the primitive path reads
              // pdh.intValue instead and ignores valObj.
              setDbTypeId(com.raldevik.util.soa.utils.Utilities.unboxIntVal(valObj));
          }
          else {
              setDbTypeId(pdh.intValue);
          }
          break;
        case 1: // setLog_address
          // valObj is cast directly, so a non-String value raises ClassCastException and null is
          // stored as null.
          setLog_address((String)valObj);
          break;
        case 2: // setResultId
          if (asObject) {
              // Same boxed versus primitive choice as dbTypeId, using unboxLongVal or
              // pdh.longValue.
              setResultId(com.raldevik.util.soa.utils.Utilities.unboxLongVal(valObj));
          }
          else {
              setResultId(pdh.longValue);
          }
          break;
        default:
          com.raldevik.util.soa.utils.Utilities.unknownProperty(propIndex,iface);
          break;
      }
    } else {
      super.setSOAProperty(propIndex, iface, pdh, valObj, asObject);
    }
  }

  /**
   * None of this type's three properties is a nested data class, so for ICleanResult every index
   * reaches unknownProperty and null is returned.
   */
  @Override
  public Object getSOAPropertyAsDataClass(int propIndex, Class iface, com.raldevik.util.soa.utils.PropertyDataHolder pdh, boolean asObject)
     throws com.raldevik.util.soa.utils.TypeNotFoundException
  {
    Object val = null;

    if (iface == com.raldevik.msglogdb.types.ICleanResult.class) {
      switch (propIndex)
      {
        default:
          com.raldevik.util.soa.utils.Utilities.unknownProperty(propIndex,iface);
          break;
      }
    } else {
      val = super.getSOAPropertyAsDataClass(propIndex, iface, pdh, asObject);
    }

    return val;
  }

  /**
   * Same as the getter variant: no data-class properties exist here, so all ICleanResult indices
   * go to unknownProperty.
   */
  @Override
  public void setSOAPropertyAsDataClass(int propIndex, Class iface, com.raldevik.util.soa.utils.PropertyDataHolder pdh, Object value, boolean asObject)
  {
    if (iface == com.raldevik.msglogdb.types.ICleanResult.class) {
      switch (propIndex)
      {
        default:
          com.raldevik.util.soa.utils.Utilities.unknownProperty(propIndex,iface);
          break;
      }
    } else {
      super.setSOAPropertyAsDataClass(propIndex, iface, pdh, value, asObject);
    }

  }

  /**
   * There are no list-valued properties to append to, so every ICleanResult index goes to
   * unknownProperty.
   */
  @Override
  public void addSOAProperty(int propIndex, Class iface, Object value)
  {
    if (iface == com.raldevik.msglogdb.types.ICleanResult.class) {
      switch (propIndex)
      {
        default:
           com.raldevik.util.soa.utils.Utilities.unknownProperty(propIndex,iface);
           break;
      }
    } else {
      super.addSOAProperty(propIndex, iface, value);
    }
  }

  /**
   * A null outName is reported through noGlobalElementForType with this type's schema QName before
   * the shared serializer is called, since the element needs a name to be written.
   */
  public org.w3c.dom.Element serializeFragment(
    org.w3c.dom.Node parent,
    com.raldevik.util.soa.utils.NamespaceGenerator namespaces,
    java.lang.String outNs, java.lang.String outName) throws com.raldevik.util.soa.utils.SerializationException
  {
    if (outName == null) {
      com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(com.raldevik.msglogdb.types.ICleanResult.s_schemaType);
    }

    return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, parent, namespaces, outNs, outName);
  }

  public void serializeContents(org.w3c.dom.Element element,
    com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
  {
    // Passes this to the static overload so the same property table is used whether the caller
    // holds the class or only the interface.
    serializeContents(this, element, namespaces);
  }

  // Static function to serialize the contents of an interface for this class
  // into the given element using the given NamespaceGenerator.
  public static void serializeContents(com.raldevik.msglogdb.types.ICleanResult o, org.w3c.dom.Element element,
    com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
  {
    // Writes each property listed in propDescs under the msglogdb types namespace, with
    // "CleanResultVersion" passed as the version name for this type.
    com.raldevik.util.soa.utils.Utilities.serializeContents(o, element, namespaces, 
      propDescs, "http://schemas.raldevik.com/msglogdb/types", "CleanResultVersion", 
      com.raldevik.msglogdb.types.ICleanResult.class); 
  }

  // Serialization method - serializes to a string.
  public void serializeFragmentToString(com.raldevik.util.xml.XMLCreator dst, 
    com.raldevik.util.soa.utils.NamespaceGenerator namespaces, java.lang.String outNs, java.lang.String outName,
    java.lang.String nsForExtendedType) throws com.raldevik.util.soa.utils.SerializationException
  {
    // Same outName check as serializeFragment, done before string output starts.
    if (outName == null) {
      com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(com.raldevik.msglogdb.types.ICleanResult.s_schemaType);
    }

    com.raldevik.util.soa.utils.Utilities.serializeFragmentToString(this, dst, namespaces, outNs, outName, nsForExtendedType);
  }

  public void serializeContentsToString(com.raldevik.util.xml.XMLCreator dst, 
    com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
  {
    serializeContentsToString(this, dst, namespaces);
  }

  public void serializeAttributesToString(com.raldevik.util.xml.XMLCreator dst, 
    com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
  {
    serializeAttributesToString(this, dst, namespaces);
  }

  public static void serializeAttributesToString(com.raldevik.msglogdb.types.ICleanResult obj, com.raldevik.util.xml.XMLCreator dst, 
    com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
  {
    // The leading true selects the attribute pass; serializeContentsToString passes false with the
    // same table, so the two calls together cover every descriptor.
    com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, obj, dst, namespaces, 
      propDescs, "http://schemas.raldevik.com/msglogdb/types", "CleanResultVersion", 
      com.raldevik.msglogdb.types.ICleanResult.class); 
  }

  public static void serializeContentsToString(com.raldevik.msglogdb.types.ICleanResult obj, com.raldevik.util.xml.XMLCreator dst, 
    com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
  {
    // Content pass of the string serializer, the counterpart of the attribute pass above.
    com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, obj, dst, namespaces, 
      propDescs, "http://schemas.raldevik.com/msglogdb/types", "CleanResultVersion", 
      com.raldevik.msglogdb.types.ICleanResult.class); 
  }

  public void serializeFragmentToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer dst, 
  com.raldevik.util.soa.utils.NamespaceGenerator namespaces, java.lang.String outNs, java.lang.String outName,
 java.lang.String nsForExtendedType) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Same missing-name check as the DOM and string fragment writers.
    if (outName == null) {
      com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(com.raldevik.msglogdb.types.ICleanResult.s_schemaType);
    }

    com.raldevik.util.soa.utils.Utilities.serializeFragmentToFI(this, dst, namespaces, outNs, outName, nsForExtendedType);
  }

  public void serializeContentsToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer dst, 
  com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    serializeContentsToFI(this, dst, namespaces);
  }

  public void serializeAttributesToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer dst, 
  com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    serializeAttributesToFI(this, dst, namespaces);
  }

  public static void serializeAttributesToFI(com.raldevik.msglogdb.types.ICleanResult obj, com.raldevik.util.fastinfoset.FastInfosetSerializer dst, 
  com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Fast Infoset attribute pass, using the same true/false flag convention as the string writer.
    com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, obj, dst, namespaces, 
      propDescs, "http://schemas.raldevik.com/msglogdb/types", "CleanResultVersion", 
      com.raldevik.msglogdb.types.ICleanResult.class); 
  }

  public static void serializeContentsToFI(com.raldevik.msglogdb.types.ICleanResult obj, com.raldevik.util.fastinfoset.FastInfosetSerializer dst, 
  com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
  {
    // Fast Infoset content pass with flag false.
    com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, obj, dst, namespaces, 
      propDescs, "http://schemas.raldevik.com/msglogdb/types", "CleanResultVersion", 
      com.raldevik.msglogdb.types.ICleanResult.class); 
  }



  public void collectNamespaces(com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
  {
    collectNamespaces(this, namespaces); 
  }

  public static void collectNamespaces(com.raldevik.msglogdb.types.ICleanResult obj, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
  {
    // Gathers the namespaces the properties need from the same propDescs table, so this matches
    // what the serializers later write.
    com.raldevik.util.soa.utils.Utilities.collectNamespaces(obj, namespaces, 
      propDescs, "http://schemas.raldevik.com/msglogdb/types", com.raldevik.msglogdb.types.ICleanResult.class);
  }

      
  public void deserializeContents(com.raldevik.util.soa.utils.Deserializer deser, 
    com.raldevik.util.soa.utils.ChildIterator rem, java.util.Map extraProps, com.raldevik.util.soa.utils.DeserializationContext ctx)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    deserializeContents(this, deser, rem, extraProps, ctx);
  }

  public static void deserializeContents(com.raldevik.msglogdb.types.ICleanResult obj, com.raldevik.util.soa.utils.Deserializer deser, 
    com.raldevik.util.soa.utils.ChildIterator rem, java.util.Map extraProps, com.raldevik.util.soa.utils.DeserializationContext ctx)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    // A null extraProps is replaced with an empty map so the datastore deserializer always
    // receives a map.
    if (extraProps == null) {
      extraProps = com.raldevik.util.soa.utils.Utilities.emptyMap();
    }

    // Deserialization goes through DatastoreUtilities rather than the plain SOA utilities, and
    // null is passed in the slot where copyFrom also passes null.
    com.raldevik.datastore.data.DatastoreUtilities.deserializeContents(obj, deser, rem, extraProps, ctx, 
      propDescs, "http://schemas.raldevik.com/msglogdb/types", "CleanResultVersion", null, 
      com.raldevik.msglogdb.types.ICleanResult.class);
  }

  /**
   * clone calls this last, after change notification has been switched back on, so any checks
   * added here also run on every copy.
   */
  public void deserializationComplete() throws com.raldevik.util.soa.utils.DeserializationException
  {
    // Add code to perform object validation once the entire object has been
    // deserialized. If an error is found the method should throw a 
    // DeserializationException upon detecting a problem.
  }

  public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deser, java.util.Map extraProps)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    // Default clone uses persistence state 1, whereas dhClone uses 2.
    return clone((com.raldevik.msglogdb.types.ICleanResult)this, deser, extraProps, 1);
  }

  public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deser, java.util.Map extraProps, int persistenceState)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    return clone((com.raldevik.msglogdb.types.ICleanResult)this, deser, extraProps, persistenceState);
  }

  /**
   * The copy target comes from the deserializer when one is supplied, otherwise from
   * Utilities.newInstance based on obj. Properties are copied, then persistence state, then
   * notification is re-enabled and validation runs, so validation sees a fully populated object
   * whose copied values were not recorded as new changes.
   */
  public static com.raldevik.msglogdb.types.ICleanResult clone(com.raldevik.msglogdb.types.ICleanResult obj, com.raldevik.util.soa.utils.Deserializer deser,
    java.util.Map extraProps, int persistenceState)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    com.raldevik.msglogdb.types.ICleanResult cpy;

    // Create a new object to serve as the target of the copy.
    if (deser == null) {
      cpy = (com.raldevik.msglogdb.types.ICleanResult)com.raldevik.util.soa.utils.Utilities.newInstance(obj,extraProps);
    } else {
      cpy = (com.raldevik.msglogdb.types.ICleanResult)deser.newInstance(com.raldevik.msglogdb.types.ICleanResult.class,extraProps);
    }

    // Disable change notification on the new object while we're copying.
    cpy.dhSetIgnoreChanges(true);

    // Perform the copy.
    cpy.copyFrom(deser, extraProps, obj, persistenceState);
      
    // Copies persistence state separately from property values, choosing what to copy by the
    // persistenceState argument, and does so before notification is turned back on.
    com.raldevik.datastore.data.CommonDataHolder.dhCopyStateFrom(persistenceState,cpy, obj);       

    // Enable change notification on the new object.
    cpy.dhSetIgnoreChanges(false);
    
    // Perform validation.
    cpy.deserializationComplete(); 

    return cpy;
  }

  public static com.raldevik.msglogdb.types.ICleanResult clone(com.raldevik.msglogdb.types.ICleanResult obj, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map extraProps)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    // Convenience overload that uses persistence state 1, the same default as the instance clone.
    return clone(obj, deser, extraProps,1);
  }

  // The copyFrom method copies the properties from the given object to
  // this object.
  public void copyFrom(com.raldevik.util.soa.utils.Deserializer deser, java.util.Map extraProps, com.raldevik.msglogdb.types.ICleanResult src,int persistenceState)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    copyFrom(this, deser, extraProps, src, persistenceState);
  }

  public static void copyFrom(com.raldevik.msglogdb.types.ICleanResult obj, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map extraProps, com.raldevik.msglogdb.types.ICleanResult src,int persistenceState)
    throws com.raldevik.util.soa.utils.SerializationException
  {
    // Direction is src into obj; the utility takes the source first, which is the reverse of this
    // method's own parameter order.
    com.raldevik.datastore.data.DatastoreUtilities.copyFrom(src, obj, deser, 
      propDescs, extraProps, persistenceState, null, com.raldevik.msglogdb.types.ICleanResult.class);
  }

  public com.raldevik.datastore.data.DataHolderClass dhGetDataHolderClass(com.raldevik.datastore.data.DataHolderFactory factory)
  {
    // Uses the holder _cdh inherited from the base class, keyed by this class's fully qualified
    // name string.
    return _cdh.dhGetDataHolderClass(factory,
                      "com.raldevik.msglogdb.types.impl.CleanResult");
  }

  public com.raldevik.datastore.data.DataHolder dhClone()
    throws com.raldevik.util.soa.utils.SerializationException
  {
      // Passes a null deserializer, so the copy is created through Utilities.newInstance, and uses
      // persistence state 2 with an empty extra map.
      com.raldevik.datastore.data.DataHolder cld = clone(this, null, com.raldevik.util.soa.utils.Utilities.emptyMap(),2);
      return cld;
  }
    
  // Schema type locator.
  public com.raldevik.util.xml.QName getSchemaType()
  {
    return com.raldevik.msglogdb.types.ICleanResult.s_schemaType;
  }

  /**
   * Attribute: dbTypeId
   */
  private int _dbTypeId;

  /**
   * Attribute: log_address
   */
  private String _log_address;

  /**
   * Attribute: resultId
   */
  private long _resultId;

  /**
   * Maps a property name to the same index used by the get/set switches. The defining class is set
   * to ICleanResult before the lookup, so a name handled by the superclass arrives there with
   * outProperty already carrying that class.
   */
  @Override
  protected void getSOAPropertyInfo(String propertyName, com.raldevik.util.soa.utils.SOAPropertyInfo outProperty) 
  {
      Class iface = com.raldevik.msglogdb.types.ICleanResult.class;
      outProperty.setDefiningClass(iface);
      if (propertyName == "dbTypeId") {
          outProperty.setIndex(0);
      } else if (propertyName == "log_address") {
          outProperty.setIndex(1);
      } else if (propertyName == "resultId") {
          outProperty.setIndex(2);
      } else {
          super.getSOAPropertyInfo(propertyName, outProperty);
      }
 }
}
