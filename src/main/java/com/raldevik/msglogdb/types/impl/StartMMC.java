/*
 * Holds a record of twelve properties (three longs, one int, eight strings) and connects it to the
 * shared Utilities and DatastoreUtilities helpers, which serialize it to DOM, string or Fast
 * Infoset output, read it back, copy it and clone it. Every helper is driven by the static
 * propDescs table. The per-index accessors getSOAProperty and setSOAProperty are keyed by the same
 * numbers that the table and getSOAPropertyInfo assign. Each setter reports its property name
 * through dhTouched before storing, so writes made outside the clone path are recorded. Most
 * instance methods only forward to a static twin that takes an IStartMMC, so the same logic runs
 * on any object that implements the interface.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IStartMMC;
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Inherits change tracking, the _cdh holder and the superclass property dispatch from
 * PersistentDataClassBase. Every index-based method here handles only calls whose defClass is
 * IStartMMC.class and sends any other defClass to the superclass.
 */
public class StartMMC
    extends PersistentDataClassBase
  implements IStartMMC
{

  

//
  // Property accessors and mutators.
  //

  private void set__default__values()
  {
    // Goes through the setter rather than the field, so a new object already has dbTypeId reported
    // as touched, with the value 0.
    setDbTypeId(0);
  }

  



  /**
   * Only applies the defaults; __soap_values is not read in this body.
   */
  public  StartMMC(java.util.Map __soap_values) {
     // The other fields keep the Java defaults: 0 for the longs and null for the strings.
     set__default__values();
    
  }

  public  StartMMC() {
    // Delegates with an empty map so that both constructors take the same default-setting path.
    this(Utilities.emptyMap());
  }

  public long getComputeTime(){ 
    return _computeTime;
  }

  public void setComputeTime(long theComputeTime){
    // The name passed to dhTouched matches the descriptor name "computeTime". Each setter below
    // follows the same rule with its own property name, and the call comes before the assignment.
    dhTouched("computeTime");
    _computeTime = theComputeTime;
  }

  

  public java.lang.String getConditionName(){ 
    return _conditionName;
  }

  public void setConditionName(java.lang.String theConditionName){
    dhTouched("conditionName");
    _conditionName = theConditionName;
  }

  

  public java.lang.String getDbPK(){ 
    return _dbPK;
  }

  public void setDbPK(java.lang.String theDbPK){
    dhTouched("dbPK");
    _dbPK = theDbPK;
  }

  

  public int getDbTypeId(){ 
    return _dbTypeId;
  }

  public void setDbTypeId(int theDbTypeId){
    // Also reached from set__default__values, so it runs once during every construction.
    dhTouched("dbTypeId");
    _dbTypeId = theDbTypeId;
  }

  

  public java.lang.String getEndpoint(){ 
    return _endpoint;
  }

  public void setEndpoint(java.lang.String theEndpoint){
    dhTouched("endpoint");
    _endpoint = theEndpoint;
  }

  

  public java.lang.String getInteractionId(){ 
    return _interactionId;
  }

  public void setInteractionId(java.lang.String theInteractionId){
    dhTouched("interactionId");
    _interactionId = theInteractionId;
  }

  

  public java.lang.String getKeyValue(){ 
    return _keyValue;
  }

  public void setKeyValue(java.lang.String theKeyValue){
    dhTouched("keyValue");
    _keyValue = theKeyValue;
  }

  

  public java.lang.String getMonitorid(){ 
    return _monitorid;
  }

  public void setMonitorid(java.lang.String theMonitorid){
    dhTouched("monitorid");
    _monitorid = theMonitorid;
  }

  

  public long getMsgtimeout(){ 
    return _msgtimeout;
  }

  public void setMsgtimeout(long theMsgtimeout){
    dhTouched("msgtimeout");
    _msgtimeout = theMsgtimeout;
  }

  

  public java.lang.String getPhase(){ 
    return _phase;
  }

  public void setPhase(java.lang.String thePhase){
    dhTouched("phase");
    _phase = thePhase;
  }

  

  public long getTime(){ 
    return _time;
  }

  public void setTime(long theTime){
    dhTouched("time");
    _time = theTime;
  }

  

  public java.lang.String getTransactionid(){ 
    return _transactionid;
  }

  public void setTransactionid(java.lang.String theTransactionid){
    dhTouched("transactionid");
    _transactionid = theTransactionid;
  }

  

//
  // Fields for each property.
  //
  private long _computeTime;
  private java.lang.String _conditionName;
  private java.lang.String _dbPK;
  /**
   * Set to 0 by the constructor through setDbTypeId, unlike the other fields, which are never
   * assigned at construction.
   */
  private int _dbTypeId;
  private java.lang.String _endpoint;
  private java.lang.String _interactionId;
  private java.lang.String _keyValue;
  private java.lang.String _monitorid;
  private long _msgtimeout;
  private java.lang.String _phase;
  private long _time;
  private java.lang.String _transactionid;

  /**
   * Shared, read-only descriptor table, filled once in the static initializer. It is passed to
   * every serialize, deserialize, namespace and copy helper, so adding a property means adding a
   * descriptor here, a field, a case in both switches and a branch in getSOAPropertyInfo.
   */
  private static SOAPropertyDescriptor[] propDescs;

  

  static {
    // The array order is not the index order. The fifth constructor argument is the property index
    // that getSOAProperty, setSOAProperty and getSOAPropertyInfo use. For example, "time" is
    // listed first but carries 10, and case 10 reads and writes getTime and setTime. Only dbPK and
    // dbTypeId pass a nonzero sixth argument.
    SOAPropertyDescriptor[] descs = {
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "time"),
        "time",
        null,
        4,
        10,
        0,
        "time",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "keyValue"),
        "keyValue",
        null,
        8,
        6,
        0,
        "keyValue",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "endpoint"),
        "endpoint",
        null,
        8,
        4,
        0,
        "endpoint",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "interactionId"),
        "interactionId",
        null,
        8,
        5,
        0,
        "interactionId",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "transactionid"),
        "transactionid",
        null,
        8,
        11,
        0,
        "transactionid",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "conditionName"),
        "conditionName",
        null,
        8,
        1,
        0,
        "conditionName",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "computeTime"),
        "computeTime",
        null,
        4,
        0,
        0,
        "computeTime",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "msgtimeout"),
        "msgtimeout",
        null,
        4,
        8,
        0,
        "msgtimeout",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "monitorid"),
        "monitorid",
        null,
        8,
        7,
        0,
        "monitorid",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "phase"),
        "phase",
        null,
        8,
        9,
        0,
        "phase",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "dbPK"),
        "dbPK",
        null,
        8,
        2,
        1537,
        "dbPK",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),
      new SOAPropertyDescriptor(
        new QName("http://schemas.raldevik.com/msglogdb/types",
                  "dbTypeId"),
        "dbTypeId",
        null,
        3,
        3,
        8193,
        "dbTypeId",
        "http://schemas.raldevik.com/msglogdb/types" 
      ),

    };
    // Published only after the whole array is built, so no helper sees a partly filled table.
    propDescs = descs;
  }

  

  /**
   * Returns the value at a descriptor index. Boxing depends on expandKnownDataClasses: for the
   * long and int properties a true flag returns a boxed value, and a false flag writes the value
   * into propDataHolder and returns null, so the caller must then read the holder. String
   * properties return the field directly in both modes.
   */
  public Object getSOAProperty(int descriptorIndex, Class defClass,
                               PropertyDataHolder propDataHolder,
                               boolean expandKnownDataClasses)
  {
    // Indices are only meaningful together with their defining class, so another defClass is
    // resolved by the superclass, where the same number can name a different property.
    if (defClass != IStartMMC.class)
      return super.getSOAProperty(descriptorIndex, defClass, propDataHolder,
                                  expandKnownDataClasses);
    switch (descriptorIndex) {
      
        // Example: with expandKnownDataClasses false and computeTime 1500,
        // propDataHolder.longValue becomes 1500 and the method falls through to return null.
        case 0:
          {
if (expandKnownDataClasses) {
            return new java.lang.Long(getComputeTime());
          }
          else {
            propDataHolder.longValue = getComputeTime();
          }
            break;
          

        }
      
        case 1:
          {
            return getConditionName();

        }
      
        case 2:
          {
            return getDbPK();

        }
      
        // The only int property, so it uses intValue in the holder rather than longValue.
        case 3:
          {
if (expandKnownDataClasses) {
            return new java.lang.Integer(getDbTypeId());
          }
          else {
            propDataHolder.intValue = getDbTypeId();
          }
            break;
          

        }
      
        case 4:
          {
            return getEndpoint();

        }
      
        case 5:
          {
            return getInteractionId();

        }
      
        case 6:
          {
            return getKeyValue();

        }
      
        case 7:
          {
            return getMonitorid();

        }
      
        case 8:
          {
if (expandKnownDataClasses) {
            return new java.lang.Long(getMsgtimeout());
          }
          else {
            propDataHolder.longValue = getMsgtimeout();
          }
            break;
          

        }
      
        case 9:
          {
            return getPhase();

        }
      
        case 10:
          {
if (expandKnownDataClasses) {
            return new java.lang.Long(getTime());
          }
          else {
            propDataHolder.longValue = getTime();
          }
            break;
          

        }
      
        case 11:
          {
            return getTransactionid();

        }
      
      // Any index outside 0 to 11 for this class is passed to Utilities.unknownProperty. If that
      // returns, the method returns null.
      default:
        Utilities.unknownProperty(descriptorIndex, defClass);
    }
    return null;
  }

  /**
   * Mirror of getSOAProperty. In unexpanded mode the long and int cases read from propDataHolder
   * and ignore propertyValue. String cases always cast propertyValue, so a null clears the field
   * and a non-String value throws ClassCastException.
   */
  public void setSOAProperty(int descriptorIndex, Class defClass,
                             PropertyDataHolder propDataHolder, Object propertyValue,
                             boolean expandKnownDataClasses)
  {
    if (defClass != IStartMMC.class) {
      super.setSOAProperty(descriptorIndex, defClass, propDataHolder,
                           propertyValue, expandKnownDataClasses);
    }
    else {
      switch (descriptorIndex) {
        
          case 0:
            {
if (expandKnownDataClasses) {
              // The expanded value arrives as an Object, so Utilities.unboxLongVal converts it to
              // a primitive before the setter records the change.
              setComputeTime(Utilities.unboxLongVal(propertyValue));
            }
            else {
              setComputeTime(propDataHolder.longValue);
            }
              break;
            

          }
        
          case 1:
            {
              setConditionName((String)propertyValue);
              break;
              

          }
        
          case 2:
            {
              setDbPK((String)propertyValue);
              break;
              

          }
        
          case 3:
            {
if (expandKnownDataClasses) {
              setDbTypeId(Utilities.unboxIntVal(propertyValue));
            }
            else {
              // Unexpanded mode: the caller has put the value in propDataHolder.intValue, and
              // propertyValue is not used.
              setDbTypeId(propDataHolder.intValue);
            }
              break;
            

          }
        
          case 4:
            {
              setEndpoint((String)propertyValue);
              break;
              

          }
        
          case 5:
            {
              setInteractionId((String)propertyValue);
              break;
              

          }
        
          case 6:
            {
              setKeyValue((String)propertyValue);
              break;
              

          }
        
          case 7:
            {
              setMonitorid((String)propertyValue);
              break;
              

          }
        
          case 8:
            {
if (expandKnownDataClasses) {
              setMsgtimeout(Utilities.unboxLongVal(propertyValue));
            }
            else {
              setMsgtimeout(propDataHolder.longValue);
            }
              break;
            

          }
        
          case 9:
            {
              setPhase((String)propertyValue);
              break;
              

          }
        
          case 10:
            {
if (expandKnownDataClasses) {
              setTime(Utilities.unboxLongVal(propertyValue));
            }
            else {
              setTime(propDataHolder.longValue);
            }
              break;
            

          }
        
          case 11:
            {
              setTransactionid((String)propertyValue);
              break;
              

          }
        
        // Reached for any index outside 0 to 11 while defClass is IStartMMC.class, and nothing is
        // stored.
        default:
          Utilities.unknownProperty(descriptorIndex, defClass);
      }
    }
  }

  

  /**
   * No case is listed under the default, so for IStartMMC.class every index goes to
   * Utilities.unknownProperty. Only other defining classes can reach a real lookup, through the
   * superclass.
   */
  public Object getSOAPropertyAsDataClass(int descriptorIndex, Class defClass,
                                          PropertyDataHolder propDataHolder,
                                          boolean forceLazyResolution)
    throws TypeNotFoundException
  {
    if (defClass != IStartMMC.class)
      return super.getSOAPropertyAsDataClass(descriptorIndex, defClass,
                                             propDataHolder,
                                             forceLazyResolution);
    switch (descriptorIndex) {
      
      default:
        Utilities.unknownProperty(descriptorIndex, defClass);
    }
    return null;
  }

  /**
   * Same pattern as the getter: for this interface no index is accepted, and all others are
   * delegated.
   */
  public void setSOAPropertyAsDataClass(int descriptorIndex, Class defClass,
                                        PropertyDataHolder propDataHolder,
                                        Object propertyValue,
                                        boolean forceLazySet)
  {
    if (defClass != IStartMMC.class) {
      super.setSOAPropertyAsDataClass(descriptorIndex, defClass, propDataHolder,
                                      propertyValue, forceLazySet);
    }
    else {
      switch (descriptorIndex) {
        
        default:
          Utilities.unknownProperty(descriptorIndex, defClass);
      }
    }
  }

  

  /**
   * Takes no value for any index of this interface, and other defining classes go to the
   * superclass.
   */
  public void addSOAProperty(int descriptorIndex, Class defClass, Object propertyValue)
  {
    if (defClass != IStartMMC.class)
      super.addSOAProperty(descriptorIndex, defClass, propertyValue);
    else {
      switch (descriptorIndex) {
        
       default:
          Utilities.unknownProperty(descriptorIndex, defClass);
      }
    }
  }

  

  /**
   * Writes this object as a DOM element under containingNode through the shared serializer, which
   * reads propDescs through serializeContents.
   */
  public Element serializeFragment(Node containingNode,
                                   NamespaceGenerator namespaces,
                                   String tagNamespaceUri, String tagLocalPart)
    throws SerializationException
  {
    // A null tag name is reported with this type's schema name before the shared serializer is
    // called.
    if (tagLocalPart == null)
      Utilities.noGlobalElementForType(s_schemaType);
    return Utilities.serializeFragment(this, containingNode, namespaces,
                                       tagNamespaceUri, tagLocalPart);
  }

  public void serializeContents(Element containingElement,
                                NamespaceGenerator namespaces)
    throws SerializationException
  {
    serializeContents(this, containingElement, namespaces);
  }

  /**
   * Static form, so that any IStartMMC, not only this class, can be written with this class's
   * descriptor table, namespace URI and "StartMMCVersion" value.
   */
  public static void serializeContents(IStartMMC This, Element containingElement,
                                       NamespaceGenerator namespaces)
    throws SerializationException
  {
    Utilities.serializeContents(This, containingElement, namespaces,
                                propDescs,
                                "http://schemas.raldevik.com/msglogdb/types",
                                "StartMMCVersion", IStartMMC.class);
  }

  /**
   * The string-output variant of serializeFragment. It adds runtimeClassName, which is passed on
   * unchanged to the shared helper.
   */
  public void serializeFragmentToString(XMLCreator creatorDoc,
                                        NamespaceGenerator namespaces,
                                        String tagNamespaceUri, String tagLocalPart,
                                        String runtimeClassName)
    throws SerializationException
  {
    if (tagLocalPart == null)
      Utilities.noGlobalElementForType(s_schemaType);
    Utilities.serializeFragmentToString(this, creatorDoc, namespaces,
                                        tagNamespaceUri, tagLocalPart,
                                        runtimeClassName);
  }

  public void serializeContentsToString(XMLCreator creatorDoc,
                                        NamespaceGenerator namespaces)
    throws SerializationException
  {
    serializeContentsToString(this, creatorDoc, namespaces);
  }

  public void serializeAttributesToString(XMLCreator creatorDoc,
                                          NamespaceGenerator namespaces)
    throws SerializationException
  {
    serializeAttributesToString(this, creatorDoc, namespaces);
  }

  /**
   * Shares Utilities.serializeContentsToString with serializeContentsToString and differs only in
   * passing true as the first argument. This true and false pair is how the helper separates the
   * attribute pass from the contents pass.
   */
  public static void serializeAttributesToString(IStartMMC This,
                                                 XMLCreator creatorDoc,
                                                 NamespaceGenerator namespaces)
    throws SerializationException
  {
    Utilities.serializeContentsToString(true, This, creatorDoc, namespaces,
                                        propDescs,
                                        "http://schemas.raldevik.com/msglogdb/types",
                                        "StartMMCVersion", IStartMMC.class);
  }

  public static void serializeContentsToString(IStartMMC This,
                                               XMLCreator creatorDoc,
                                               NamespaceGenerator namespaces)
    throws SerializationException
  {
    // Passes false, the contents pass. The arguments are otherwise identical to the attribute pass
    // above.
    Utilities.serializeContentsToString(false, This, creatorDoc, namespaces,
                                        propDescs,
                                        "http://schemas.raldevik.com/msglogdb/types",
                                        "StartMMCVersion", IStartMMC.class);
  }

  /**
   * The Fast Infoset variant. It also declares IOException, because writing to the serializer can
   * fail on I/O.
   */
  public void serializeFragmentToFI(FastInfosetSerializer ser,
                                    NamespaceGenerator namespaces,
                                    String tagNamespaceUri, String tagLocalPart,
                                    String runtimeClassName)
    throws SerializationException,
           java.io.IOException
  {
    if (tagLocalPart == null)
      Utilities.noGlobalElementForType(s_schemaType);
    Utilities.serializeFragmentToFI(this, ser, namespaces, tagNamespaceUri,
                                    tagLocalPart, runtimeClassName);
  }

  public void serializeContentsToFI(FastInfosetSerializer ser,
                                    NamespaceGenerator namespaces)
    throws SerializationException,
           java.io.IOException
  {
    serializeContentsToFI(this, ser, namespaces);
  }

  public void serializeAttributesToFI(FastInfosetSerializer ser,
                                      NamespaceGenerator namespaces)
    throws SerializationException,
           java.io.IOException
  {
    serializeAttributesToFI(this, ser, namespaces);
  }

  public static void serializeAttributesToFI(IStartMMC This,
                                             FastInfosetSerializer ser,
                                             NamespaceGenerator namespaces)
    throws SerializationException,
           java.io.IOException
  {
    // Uses the same true and false split as the string variant: true here selects the attribute
    // pass.
    Utilities.serializeContentsToFI(true, This, ser, namespaces,
                                    propDescs,
                                    "http://schemas.raldevik.com/msglogdb/types",
                                    "StartMMCVersion", IStartMMC.class);
  }

  public static void serializeContentsToFI(IStartMMC This,
                                           FastInfosetSerializer ser,
                                           NamespaceGenerator namespaces)
    throws SerializationException,
           java.io.IOException
  {
    // Contents pass for Fast Infoset, with false as the first argument.
    Utilities.serializeContentsToFI(false, This, ser, namespaces,
                                    propDescs,
                                    "http://schemas.raldevik.com/msglogdb/types",
                                    "StartMMCVersion", IStartMMC.class);
  }

  

  public void collectNamespaces(NamespaceGenerator namespaces)
  {
    collectNamespaces(this, namespaces);
  }

  /**
   * Lets the helper record the namespaces that this type's descriptors use before output is
   * written. Every descriptor in propDescs uses the one namespace URI also passed here.
   */
  public static void collectNamespaces(IStartMMC This,
                                       NamespaceGenerator namespaces)
  {
    Utilities.collectNamespaces(This, namespaces, propDescs,
                                "http://schemas.raldevik.com/msglogdb/types",
                                IStartMMC.class);
  }

  //
  // DataClass implementation.
  //

  public void deserializeContents(Deserializer deser, ChildIterator iterator,
                                  java.util.Map properties,
                                  DeserializationContext context)
    throws DeserializationException
  {
    deserializeContents(this, deser, iterator, properties, context);
  }

  /**
   * Reads child elements from iterator into This, matching them against propDescs.
   */
  public static void deserializeContents(IStartMMC This, Deserializer deser,
                                         ChildIterator iterator,
                                         java.util.Map properties,
                                         DeserializationContext context)
    throws DeserializationException
  {
    // Swaps a null properties map for an empty one, so the datastore helper always receives a map.
    if (properties == null)
      properties = Utilities.emptyMap();
    DatastoreUtilities.deserializeContents(This, deser, iterator,
        properties, context, propDescs,
        "http://schemas.raldevik.com/msglogdb/types",
                                           "StartMMCVersion", null,
                                           IStartMMC.class);
  }

  /**
   * Has no post-processing to do. clone still calls it last, after the copied state is in place.
   */
  public void deserializationComplete()
    throws DeserializationException
  {}

  /**
   * Uses 1 as the default persistence-state mode. dhClone passes 2 instead.
   */
  public DataClass clone(Deserializer deser, java.util.Map soapProperties)
    throws SerializationException
  {
    return clone(this, deser, soapProperties, 1);
  }

  public DataClass clone(Deserializer deser, java.util.Map soapProperties, int clonePersistenceState)
    throws SerializationException
  {
    return clone(this, deser, soapProperties, clonePersistenceState);
  }

  /**
   * Builds the new instance through deser when one is given and through Utilities.newInstance
   * otherwise. It then copies the properties and the persistent state, and only then calls
   * deserializationComplete.
   */
  public static IStartMMC clone(IStartMMC This, Deserializer deser, java.util.Map soapProperties, int clonePersistenceState)
    throws SerializationException
  {
    IStartMMC cloned = (IStartMMC)((deser == null) ?
        Utilities.newInstance(This, soapProperties) : deser.newInstance(IStartMMC.class, soapProperties));
    // The copy runs with changes ignored, and the flag is cleared only after the state copy. If
    // copyFrom throws, the exception leaves the discarded clone with the flag still set.
    cloned.dhSetIgnoreChanges(true);
    // Property values come from This through the descriptor table, with clonePersistenceState
    // passed on as the copy mode.
    cloned.copyFrom(deser, soapProperties, This, clonePersistenceState);
    // Copy persistent state.
    CommonDataHolder.dhCopyStateFrom(clonePersistenceState, cloned, This);
    // Cleared before deserializationComplete, so any later setter calls on the returned clone are
    // tracked again.
    cloned.dhSetIgnoreChanges(false);
    cloned.deserializationComplete();
    return cloned;
  }

  /**
   * Convenience form with the same default mode 1 as the instance clone.
   */
  public static IStartMMC clone(IStartMMC This, Deserializer deser, java.util.Map soapProperties)
    throws SerializationException
  {
    return clone(This, deser, soapProperties, 1);
  }

  public void copyFrom(Deserializer deser, java.util.Map soapProperties,
                       IStartMMC srcObj, int clonePersistenceState)
    throws SerializationException
  {
    copyFrom(this, deser, soapProperties, srcObj, clonePersistenceState);
  }

  /**
   * Note the argument order of the helper: srcObj comes first and This, the target, second. The
   * cloneType parameter carries the clonePersistenceState that the callers pass in.
   */
  public static void copyFrom(IStartMMC This, Deserializer deser,
                              java.util.Map soapProperties, IStartMMC srcObj, int cloneType)
    throws SerializationException
  {
    DatastoreUtilities.copyFrom(srcObj, This, deser, propDescs, soapProperties,
                                     cloneType, null, IStartMMC.class);
  }

  /**
   * s_schemaType is also the name reported by the serializeFragment methods when no tag name is
   * given.
   */
  public QName getSchemaType()
  {
    return s_schemaType;
  }

  public DataHolderClass dhGetDataHolderClass(DataHolderFactory dhFactory) {
    // The string literal is this class's own fully qualified name and is handed to the shared
    // holder _cdh to look up the data-holder class.
    return _cdh.dhGetDataHolderClass(dhFactory, "com.raldevik.msglogdb.types.impl.StartMMC");
  }

  
  public com.raldevik.datastore.data.DataHolder dhClone() throws SerializationException {
    // Clones without a deserializer and with an empty property map, so the instance is created
    // through Utilities.newInstance, and it uses state mode 2 instead of the default 1.
    DataHolder cloned = (DataHolder)StartMMC.clone(this, null, Utilities.emptyMap(), 2);
    return cloned;
  }

  //
  // Deserialization context support.
  //

  protected void getSOAPropertyInfo(String propertyName,
                                    SOAPropertyInfo propertyInfo)
  {
    // The defining class is set before the name match. If no branch matches, the superclass call
    // can still overwrite it.
    propertyInfo.setDefiningClass(IStartMMC.class);
    
      // Each index must match the fifth descriptor argument and the switch case for the same name.
      // For example, "msgtimeout" maps to 8, which is the case that reads and writes getMsgtimeout
      // and setMsgtimeout.
      if (propertyName == "computeTime") {
        propertyInfo.setIndex(0);
        

    } else if (propertyName == "conditionName") {
        propertyInfo.setIndex(1);
        

    } else if (propertyName == "dbPK") {
        propertyInfo.setIndex(2);
        

    } else if (propertyName == "dbTypeId") {
        propertyInfo.setIndex(3);
        

    } else if (propertyName == "endpoint") {
        propertyInfo.setIndex(4);
        

    } else if (propertyName == "interactionId") {
        propertyInfo.setIndex(5);
        

    } else if (propertyName == "keyValue") {
        propertyInfo.setIndex(6);
        

    } else if (propertyName == "monitorid") {
        propertyInfo.setIndex(7);
        

    } else if (propertyName == "msgtimeout") {
        propertyInfo.setIndex(8);
        

    } else if (propertyName == "phase") {
        propertyInfo.setIndex(9);
        

    } else if (propertyName == "time") {
        // The descriptor for "time" comes first in propDescs but has index 10, so this mapping,
        // not the array position, decides the index.
        propertyInfo.setIndex(10);
        

    } else if (propertyName == "transactionid") {
        // Names not listed here, such as an inherited property, fall through to the superclass
        // lookup.
        propertyInfo.setIndex(11);
        

    } else
      super.getSOAPropertyInfo(propertyName, propertyInfo);
  }

}
