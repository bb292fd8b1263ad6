/*
 * Holds one trigger record of ten fields and lets generic code read and write them by integer
 * index, so that the serializers can handle it without knowing its members. getSOAPropertyInfo
 * maps a property name to an index from 0 to 9, and getSOAProperty and setSOAProperty switch on
 * those same indices, calling the typed getters and setters. The static propDescs table is handed
 * to the Utilities and DatastoreUtilities helpers, which drive DOM, string and Fast Infoset
 * output, namespace collection, deserialization and copying. Cloning runs in a fixed order: it
 * creates an instance, turns off change tracking, copies the fields, applies the persistence
 * state, turns tracking back on and finally calls deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IMMCTriggers;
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
 * Every setter calls dhTouched with its property's name before it stores the value; that string
 * has to match the name used in propDescs and in getSOAPropertyInfo.
 */
public class MMCTriggers
    extends PersistentDataClassBase
    implements IMMCTriggers
{

  /**
   * Only dbTypeId needs a default here, because it is the one int field and it starts at 0; the
   * String fields stay null and time stays 0 as Java leaves them. The value goes through the
   * setter, so dhTouched("dbTypeId") also runs during construction.
   */
  private void set__default__values()
  {
    // set primitive defaults for this object
    setDbTypeId((int)0); // set the primitive directly

  }

  /**
   * Runs the defaults and nothing more, so a new object has dbTypeId 0 and every other field
   * empty.
   */
  public MMCTriggers(Map valuesMap)
  {
    set__default__values();
  }

  public MMCTriggers()
  {
    // Delegates with an empty map, so the map constructor never receives null from this path.
    this(Utilities.emptyMap());
  }

  public String getConditionName()
  {
    return _conditionName;
  }
  public void setConditionName(String theConditionName)
  {
    dhTouched("conditionName");
    _conditionName = theConditionName;
  }
  private String _conditionName;
  public String getDbPK()
  {
    return _dbPK;
  }
  public void setDbPK(String theDbPK)
  {
    dhTouched("dbPK");
    _dbPK = theDbPK;
  }
  private String _dbPK;
  /**
   * A primitive int, so unlike the String properties it cannot be null; the generic accessors box
   * it or pass it through PropertyDataHolder.intValue.
   */
  public int  getDbTypeId()
  {
    return _dbTypeId;
  }
  public void setDbTypeId(int  theDbTypeId)
  {
    dhTouched("dbTypeId");
    _dbTypeId = theDbTypeId;
  }
  private int  _dbTypeId;
  public String getEndpoint()
  {
    return _endpoint;
  }
  public void setEndpoint(String theEndpoint)
  {
    dhTouched("endpoint");
    _endpoint = theEndpoint;
  }
  private String _endpoint;
  public String getInteractionId()
  {
    return _interactionId;
  }
  public void setInteractionId(String theInteractionId)
  {
    dhTouched("interactionId");
    _interactionId = theInteractionId;
  }
  private String _interactionId;
  public String getKeyValue()
  {
    return _keyValue;
  }
  public void setKeyValue(String theKeyValue)
  {
    dhTouched("keyValue");
    _keyValue = theKeyValue;
  }
  private String _keyValue;
  public String getMonitorid()
  {
    return _monitorid;
  }
  public void setMonitorid(String theMonitorid)
  {
    dhTouched("monitorid");
    _monitorid = theMonitorid;
  }
  private String _monitorid;
  public String getPhase()
  {
    return _phase;
  }
  public void setPhase(String thePhase)
  {
    dhTouched("phase");
    _phase = thePhase;
  }
  private String _phase;
  /**
   * A primitive long; generic access carries it as a Long or through PropertyDataHolder.longValue.
   */
  public long getTime()
  {
    return _time;
  }
  public void setTime(long theTime)
  {
    dhTouched("time");
    _time = theTime;
  }
  private long _time;
  public String getTransactionid()
  {
    return _transactionid;
  }
  public void setTransactionid(String theTransactionid)
  {
    dhTouched("transactionid");
    _transactionid = theTransactionid;
  }
  private String _transactionid;



  // =============================================================


  /***
   *  SOA Property Mechanism
   ***/


   private static SOAPropertyDescriptor[] propDescs = {
     // properties of local element time
     new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "time"),
       "time",
       null,
       4,
       8,
       0,
       "time",
       "http://schemas.raldevik.com/msglogdb/types"
     ),
       // properties of local element keyValue
       new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "keyValue"),
       "keyValue",
       null,
       8,
       5,
       0,
       "keyValue",
       "http://schemas.raldevik.com/msglogdb/types"
     ),
       // properties of local element endpoint
       new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "endpoint"),
       "endpoint",
       null,
       8,
       3,
       0,
       "endpoint",
       "http://schemas.raldevik.com/msglogdb/types"
     ),
       // properties of local element interactionId
       new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "interactionId"),
       "interactionId",
       null,
       8,
       4,
       0,
       "interactionId",
       "http://schemas.raldevik.com/msglogdb/types"
     ),
       // properties of local element transactionid
       new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "transactionid"),
       "transactionid",
       null,
       8,
       9,
       0,
       "transactionid",
       "http://schemas.raldevik.com/msglogdb/types"
     ),
       // properties of local element conditionName
       new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "conditionName"),
       "conditionName",
       null,
       8,
       0,
       0,
       "conditionName",
       "http://schemas.raldevik.com/msglogdb/types"
     ),
       // properties of local element monitorid
       new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "monitorid"),
       "monitorid",
       null,
       8,
       6,
       0,
       "monitorid",
       "http://schemas.raldevik.com/msglogdb/types"
     ),
       // properties of local element phase
       new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "phase"),
       "phase",
       null,
       8,
       7,
       0,
       "phase",
       "http://schemas.raldevik.com/msglogdb/types"
     ),
     // attributes for this data type
       new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "dbPK"),
       "dbPK",
       null,
       8,
       1,
       1537,
       "dbPK",
       "http://schemas.raldevik.com/msglogdb/types"
     ),
       new SOAPropertyDescriptor(
       new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"),
       "dbTypeId",
       null,
       3,
       2,
       8193,
       "dbTypeId",
       "http://schemas.raldevik.com/msglogdb/types"
     ),

     };

  /**
   * Returns the property at the given index of IMMCTriggers, using the numbering that
   * getSOAPropertyInfo assigns. String properties come back directly, while the two primitive ones
   * (2 and 8) depend on asSDI.
   */
  public Object getSOAProperty(int index, Class cls,  PropertyDataHolder pdataHolder,  boolean asSDI)
  {
    // cls is the specific interface class the caller is requesting;
    // basically, index is the index of the property as defined for the interface.
    // The index isn't meaningful without a class.
    if (cls != IMMCTriggers.class) {
      // An index means something only together with its defining class, so a request for any other
      // class goes to the superclass's own table.
      return super.getSOAProperty(index, cls, pdataHolder, asSDI);
    }

    switch (index) {
    case 0: return getConditionName();
    case 1: return getDbPK();
    case 2: // primitive used natively, the index corresponds
      // With asSDI true the caller gets a boxed Integer; with it false the value is written into
      // pdataHolder and the method returns null. For example, dbTypeId 7 with asSDI false sets
      // pdataHolder.intValue to 7 and returns null, so the caller must read the holder.
      if (asSDI) {
        return new Integer(getDbTypeId()); // boxed primitive 'int' type
      } else {
        pdataHolder.intValue = getDbTypeId();
        break;
      }
    case 3: return getEndpoint();
    case 4: return getInteractionId();
    case 5: return getKeyValue();
    case 6: return getMonitorid();
    case 7: return getPhase();
    // The same split as index 2, but a long: with asSDI false, time 1500 lands in
    // pdataHolder.longValue and the return value is null.
    case 8: // primitive used natively, the index corresponds
      if (asSDI) {
        return new Long(getTime()); // boxed primitive 'long' type
      } else {
        pdataHolder.longValue = getTime();
        break;
      }
    case 9: return getTransactionid();

    // An index outside 0 to 9 goes to Utilities.unknownProperty; if that call returns, the method
    // returns null.
    default:
      Utilities.unknownProperty(index, cls);
      break;
    }
    return null;
  }


  /**
   * Mirrors getSOAProperty: the same indices, with value cast to String for the text properties. A
   * value of any other type there makes the cast throw ClassCastException.
   */
  public void setSOAProperty(int index, Class cls, PropertyDataHolder pdataHolder, Object value, boolean asSDI)
  {
    // cls is the specific interface class the caller is requesting;
    // basically, index is the index of the property as defined for the interface.
    // The index isn't meaningful without a class.
    if (cls != IMMCTriggers.class) {
      super.setSOAProperty(index, cls, pdataHolder, value, asSDI);
      return;
    }

    switch (index) {
    case 0: setConditionName((String)(value)); break;
    case 1: setDbPK((String)(value)); break;
    case 2: // primitive used natively, the index corresponds
      if (asSDI) {
        // In SDI mode the boxed value is unwrapped by Utilities.unboxIntVal; otherwise the int is
        // taken from pdataHolder and value is not read.
        setDbTypeId((int)Utilities.unboxIntVal(value));
        break;
      } else {
        setDbTypeId(pdataHolder.intValue);
        break;
      }
    case 3: setEndpoint((String)(value)); break;
    case 4: setInteractionId((String)(value)); break;
    case 5: setKeyValue((String)(value)); break;
    case 6: setMonitorid((String)(value)); break;
    case 7: setPhase((String)(value)); break;
    case 8: // primitive used natively, the index corresponds
      if (asSDI) {
        // Index 8 follows the same rule as index 2, taking the long from value when asSDI is true
        // and from pdataHolder.longValue when it is false.
        setTime((long)Utilities.unboxLongVal(value));
        break;
      } else {
        setTime(pdataHolder.longValue);
        break;
      }
    case 9: setTransactionid((String)(value)); break;

    default:
      Utilities.unknownProperty(index, cls);
      break;
    }
  }


  /**
   * None of the properties of IMMCTriggers is handled as a nested data class, so every index for
   * this class goes to unknownProperty and the method returns null if that call returns.
   */
  public Object getSOAPropertyAsDataClass(int index, Class cls, PropertyDataHolder pdataHolder,  boolean asSDI)
    throws TypeNotFoundException
  {
    // cls is the specific interface class the caller is requesting;
    // basically, index is the index of the property as defined for the interface.
    // The index isn't meaningful without a class.
    if (cls != IMMCTriggers.class) {
      return super.getSOAPropertyAsDataClass(index, cls, pdataHolder, asSDI);
    }

    switch (index) {
    default:
      Utilities.unknownProperty(index, cls);
      break;
    }
    return null;
  }


  /**
   * Like getSOAPropertyAsDataClass, it has no data-class properties to set for this class, and
   * other classes go to the superclass.
   */
  public void setSOAPropertyAsDataClass(int index, Class cls, PropertyDataHolder pdataHolder, Object value, boolean asSDI)
  {
    // cls is the specific interface class the caller is requesting;
    // basically, index is the index of the property as defined for the interface.
    // The index isn't meaningful without a class.
    if (cls != IMMCTriggers.class) {
      super.setSOAPropertyAsDataClass(index, cls, pdataHolder, value, asSDI);
      return;
    }

    switch (index) {
    default:
      Utilities.unknownProperty(index, cls);
      break;
    }
  }

  /**
   * No list-valued properties are handled here, so adding to any IMMCTriggers index goes to
   * unknownProperty.
   */
  public void addSOAProperty(int index, Class cls, Object value)
  {
    // cls is the specific interface class the caller is requesting;
    // basically, index is the index of the property as defined for the interface.
    // The index isn't meaningful without a class.
    if (cls != IMMCTriggers.class) {
      super.addSOAProperty(index, cls, value);
      return;
    }

    switch (index) {
    default:
      Utilities.unknownProperty(index, cls);
      break;
    }
  }


  /**
   * A null tagLocal means the caller gave no element name; Utilities.noGlobalElementForType is
   * told the schema type, and if it returns, serialization goes on with the null name.
   */
  public Element serializeFragment(Node parent,
                                   NamespaceGenerator namespaces,
                                   String tagUri,
                                   String tagLocal)
    throws SerializationException
  {
    if (tagLocal == null) {
      Utilities.noGlobalElementForType(s_schemaType);
    }
    return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
  }

  public void serializeContents( Element elem,
                                 NamespaceGenerator namespaces)
    throws SerializationException
  {
    // The instance method forwards to the static form so that the descriptor-driven logic lives in
    // one place.
    serializeContents(this, elem, namespaces);
  }

  /**
   * Takes any IMMCTriggers, so one propDescs table and namespace serialize every implementation of
   * the interface in the same way.
   */
  public static void serializeContents( IMMCTriggers obj,
                                 Element elem,
                                 NamespaceGenerator namespaces)
    throws SerializationException
  {
    // The class argument is IMMCTriggers.class; if the utility reads values through
    // getSOAProperty, any other class would skip this class's switch and go to the superclass.
    Utilities.serializeContents(obj,elem, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCTriggersVersion", IMMCTriggers.class);
  }


  public void serializeFragmentToString(XMLCreator creator,
                                   NamespaceGenerator namespaces,
                                   String tagUri,
                                   String tagLocal,
                                   String elementName)
    throws SerializationException
  {
    if (tagLocal == null) {
      Utilities.noGlobalElementForType(s_schemaType);
    }
    // The string path makes the same null-tagLocal check as serializeFragment before it hands off
    // to the helper.
    Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, elementName);
  }

  public void serializeContentsToString(XMLCreator creator,
                                 NamespaceGenerator namespaces)
    throws SerializationException
  {
    serializeContentsToString(this, creator, namespaces);
  }

  public void serializeAttributesToString(XMLCreator creator,
            NamespaceGenerator namespaces)
    throws SerializationException
  {
    serializeAttributesToString(this, creator, namespaces);
  }

  /**
   * Writes the attribute pass with the same propDescs table; the entries grouped as attributes in
   * that table are dbPK and dbTypeId.
   */
  public static void serializeAttributesToString( IMMCTriggers obj,
                                                 XMLCreator creator,
                                                 NamespaceGenerator namespaces)
       throws SerializationException
  {
    // The leading true selects the attribute pass, while serializeContentsToString passes false
    // for element content; both calls otherwise take the same arguments.
    Utilities.serializeContentsToString(true, obj,creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCTriggersVersion", IMMCTriggers.class);
  }

  /**
   * The element-content counterpart of serializeAttributesToString, with the flag set to false.
   */
  public static void serializeContentsToString( IMMCTriggers obj,
                                 XMLCreator creator,
                                 NamespaceGenerator namespaces)
       throws SerializationException
  {
    Utilities.serializeContentsToString(false, obj,creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCTriggersVersion", IMMCTriggers.class);
  }


 /* Fast Infoset serialization */

  public void serializeFragmentToFI(FastInfosetSerializer fiss,
                                   NamespaceGenerator namespaces,
                                   String tagUri,
                                   String tagLocal,
                                   String elementName)
    throws SerializationException, IOException
  {
    // Fast Infoset output makes the same element-name check as the DOM and string paths.
    if (tagLocal == null) {
      Utilities.noGlobalElementForType(s_schemaType);
    }
    Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, elementName);
  }

  public void serializeContentsToFI(FastInfosetSerializer fiss,
                                 NamespaceGenerator namespaces)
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

  public static void serializeAttributesToFI( IMMCTriggers obj,
                                              FastInfosetSerializer fiss,
                                              NamespaceGenerator namespaces)
       throws SerializationException, IOException
  {
    // As in the string path, true selects the attribute pass, and serializeContentsToFI below
    // passes false.
    Utilities.serializeContentsToFI(true, obj, fiss, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCTriggersVersion", IMMCTriggers.class);
  }

  public static void serializeContentsToFI( IMMCTriggers obj,
                                 FastInfosetSerializer fiss,
                                 NamespaceGenerator namespaces)
       throws SerializationException, IOException
  {
    Utilities.serializeContentsToFI(false, obj, fiss, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCTriggersVersion", IMMCTriggers.class);
  }


  public void collectNamespaces( NamespaceGenerator namespaces)
  {
    collectNamespaces(this, namespaces);
  }

  /**
   * Walks propDescs so that every namespace the output will need is registered before any
   * serialization begins.
   */
  public static void collectNamespaces(IMMCTriggers obj, NamespaceGenerator namespaces)
  {
    Utilities.collectNamespaces(obj, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", IMMCTriggers.class);
  }


  public void deserializeContents( Deserializer deser,
                                   ChildIterator child,
                                   Map  insValue,
                                   DeserializationContext context)
    throws DeserializationException
  {
    deserializeContents(this, deser, child, insValue, context);
  }


  /**
   * Fills obj from the child elements by way of the shared descriptor table, under the same
   * namespace and version name used when writing.
   */
  public static void deserializeContents( IMMCTriggers obj,
                                     Deserializer deser,
                                     ChildIterator child,
                                     Map  insValue,
                                     DeserializationContext context)
    throws DeserializationException
  {
    // A null insValue is replaced with an empty map, so the helper always receives a map.
    if (insValue == null) { insValue = Utilities.emptyMap(); }
    DatastoreUtilities.deserializeContents( obj,deser,child,insValue,context,propDescs,
      "http://schemas.raldevik.com/msglogdb/types",
      "MMCTriggersVersion",
      null,
      IMMCTriggers.class
    );
  }

  /**
   * Has no body, but clone calls it as its last step, so anything added here also runs on each
   * copy.
   */
  public void deserializationComplete()
    throws DeserializationException
  {
  }


  public DataClass clone( Deserializer deser,
                          Map insValue )
    throws SerializationException
  {
    // This overload uses persistence state 1, while dhClone asks for state 2.
    return clone(this, deser, insValue, 1);
  }

  public DataClass clone( Deserializer deser,
                          Map insValue,
                          int clonePersistenceState)
    throws SerializationException
  {
    return clone(this, deser, insValue, clonePersistenceState);
  }


  /**
   * Builds a copy of obj through the steps below and returns it; each overload and dhClone ends up
   * here.
   */
  public static IMMCTriggers clone( IMMCTriggers obj,
    Deserializer deser,
    Map insValue,
    int clonePersistenceState)
    throws SerializationException
  {
    IMMCTriggers newObj;

    /*
     * Construct instance
     */

    if (deser == null) {
      // With no deserializer the new object comes from Utilities.newInstance based on obj;
      // otherwise deser creates it for the interface type.
      newObj = (IMMCTriggers) Utilities.newInstance(obj, insValue);
    } else {
      newObj =  (IMMCTriggers) deser.newInstance(IMMCTriggers.class, insValue);
    }

    /*
     * do the clone, ignoring change tracking while the fields are copied
     */
    newObj.dhSetIgnoreChanges(true);

    // The fields are copied while change tracking is off. If copyFrom throws, the exception
    // propagates, the new object is never returned, and its tracking stays switched off.
    newObj.copyFrom(deser, insValue , obj, clonePersistenceState);

    // apply the requested persistence state to the copy
    CommonDataHolder.dhCopyStateFrom(clonePersistenceState,newObj,obj);

    // Tracking comes back on only after the persistence state has been applied, so neither the
    // field copy nor the state copy counts as an edit.
    newObj.dhSetIgnoreChanges(false);

    // Runs last, so the copy is complete and its persistence state is set when the hook sees it.
    newObj.deserializationComplete();

    return newObj;
  }

  public static IMMCTriggers clone( IMMCTriggers obj,
    Deserializer deser,
    Map insValue)
    throws SerializationException
  {
    return clone(obj, deser, insValue, 1);
  }


  public void copyFrom( Deserializer deser,
    Map insValue,
    IMMCTriggers obj,
                        int clonePersistenceState)
    throws SerializationException
  {
    copyFrom(this,deser,insValue,obj,clonePersistenceState);
  }


  /**
   * Copies each property listed in propDescs from obj into newObj, passing the persistence state
   * and insValue on to DatastoreUtilities.
   */
  public static void copyFrom( IMMCTriggers newObj,
    Deserializer deser,
    Map insValue,
    IMMCTriggers obj,
    int clonePersistenceState)
    throws SerializationException
  {
    DatastoreUtilities.copyFrom(obj, newObj,deser,propDescs,insValue,
                                clonePersistenceState,null,IMMCTriggers.class);
  }

  public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory) {
    // The implementation class is named by a string literal, so moving or renaming this class
    // means updating this literal as well.
    return _cdh.dhGetDataHolderClass(factory,"com.raldevik.msglogdb.types.impl.MMCTriggers");
  }

  public DataHolder dhClone()
    throws SerializationException
  {
    // Clones with no deserializer, an empty map and persistence state 2, so the copy is built by
    // Utilities.newInstance.
    DataHolder ret = MMCTriggers.clone(this, null, Utilities.emptyMap(), 2);
    return ret;
  }


  /**
   * Sets the defining class and the index for a property name, and those indices are the case
   * labels the switch methods use. Names are compared with ==, which matches only when propName is
   * the very same String object as the literal, such as an interned string; any other name goes to
   * the superclass.
   */
  protected void getSOAPropertyInfo(String propName, SOAPropertyInfo propInfo)
  {
    // Set first for every name; for a name not listed here, the superclass call afterwards may
    // replace it.
    propInfo.setDefiningClass(IMMCTriggers.class);

    if (propName=="conditionName") {
      propInfo.setIndex(0);
    } else
    if (propName=="dbPK") {
      propInfo.setIndex(1);
    } else
    if (propName=="dbTypeId") {
      propInfo.setIndex(2);
    } else
    if (propName=="endpoint") {
      propInfo.setIndex(3);
    } else
    if (propName=="interactionId") {
      propInfo.setIndex(4);
    } else
    if (propName=="keyValue") {
      propInfo.setIndex(5);
    } else
    if (propName=="monitorid") {
      propInfo.setIndex(6);
    } else
    if (propName=="phase") {
      propInfo.setIndex(7);
    } else
    if (propName=="time") {
      // For example, "time" gives index 8, and index 8 is the case that carries the long through
      // longValue or a boxed Long.
      propInfo.setIndex(8);
    } else
    if (propName=="transactionid") {
      propInfo.setIndex(9);
    } else
    {
      // Names not declared by this type, such as inherited ones, are resolved by the superclass.
      super.getSOAPropertyInfo(propName, propInfo);
    }
  }

  public QName getSchemaType()
  {
    // The same s_schemaType that the serialize methods report when no element name is given.
    return s_schemaType;
  }
}
