/*
 * Holds one numeric property record as a persistent data object: an int dbTypeId, longs dest_id,
 * fragment_id and time, a log_address string, and five propno and five val longs. The object can
 * be read and written field by field through an index, serialized to a DOM tree, to XML text or to
 * Fast Infoset, deserialized, and cloned. Every setter calls dhTouched with the field name before
 * it stores the value. The index switches in getSOAProperty and setSOAProperty, the name lookup in
 * getSOAPropertyInfo and the static propDescs table all share one numbering, 0 to 14. The
 * serialize, deserialize, namespace and copy helpers hand propDescs to shared utility code, and
 * any request whose definingClass is not INumericProperty goes to the superclass.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.INumericProperty;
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
 * Most instance methods forward to a static overload that takes an INumericProperty thisPtr. That
 * lets the same logic run against any implementation of the interface, not only this class.
 */
public class NumericProperty extends PersistentDataClassBase implements INumericProperty {


  /**
   * Goes through setDbTypeId rather than assigning the field, so construction itself reports
   * dbTypeId through dhTouched. The other numeric fields keep Java's default of 0, and log_address
   * stays null until it is set.
   */
  private void set__default__values() {
    this.setDbTypeId(0);
  }

   // constructor taking a values map; only the defaults are applied
   public NumericProperty(Map valuesMap) {
     this.set__default__values();
   }

   // default constructor
   public NumericProperty() {
     // Passes an empty map so that both constructors share the same default setup.
     this(Utilities.emptyMap());
   }

  /**
   * dbTypeId is the only int field and has index 0. In the non-boxed path it travels in
   * dataHolder.intValue, while every long field travels in dataHolder.longValue.
   */
  public int getDbTypeId() { return _dbTypeId; }
  /**
   * Each setter reports the field name to dhTouched before assigning. The setter does not compare
   * old and new values, so the report happens even when the value is unchanged.
   */
  public void setDbTypeId(int theDbTypeId) { dhTouched("dbTypeId"); this._dbTypeId=theDbTypeId; }
  private int _dbTypeId;

  /**
   * dest_id has index 1 and fragment_id has index 2; both use the long path of the index switches.
   */
  public long getDest_id() { return _dest_id; }
  public void setDest_id(long theDest_id) { dhTouched("dest_id"); this._dest_id=theDest_id; }
  private long _dest_id;

  public long getFragment_id() { return _fragment_id; }
  public void setFragment_id(long theFragment_id) { dhTouched("fragment_id"); this._fragment_id=theFragment_id; }
  private long _fragment_id;

  /**
   * log_address is the only reference-typed field, at index 3, and it is null until set. It never
   * passes through PropertyDataHolder; it moves only as the Object value or return value.
   */
  public String getLog_address() { return _log_address; }
  public void setLog_address(String theLog_address) { dhTouched("log_address"); this._log_address=theLog_address; }
  private String _log_address;

  /**
   * propno1 to propno5 take indexes 4 to 8 in order.
   */
  public long getPropno1() { return _propno1; }
  public void setPropno1(long thePropno1) { dhTouched("propno1"); this._propno1=thePropno1; }
  private long _propno1;

  public long getPropno2() { return _propno2; }
  public void setPropno2(long thePropno2) { dhTouched("propno2"); this._propno2=thePropno2; }
  private long _propno2;

  public long getPropno3() { return _propno3; }
  public void setPropno3(long thePropno3) { dhTouched("propno3"); this._propno3=thePropno3; }
  private long _propno3;

  public long getPropno4() { return _propno4; }
  public void setPropno4(long thePropno4) { dhTouched("propno4"); this._propno4=thePropno4; }
  private long _propno4;

  public long getPropno5() { return _propno5; }
  public void setPropno5(long thePropno5) { dhTouched("propno5"); this._propno5=thePropno5; }
  private long _propno5;

  /**
   * time has index 9, which places it between propno5 and val1 in the shared numbering.
   */
  public long getTime() { return _time; }
  public void setTime(long theTime) { dhTouched("time"); this._time=theTime; }
  private long _time;

  /**
   * val1 to val5 take indexes 10 to 14 in order, so valN has index 9 + N.
   */
  public long getVal1() { return _val1; }
  public void setVal1(long theVal1) { dhTouched("val1"); this._val1=theVal1; }
  private long _val1;

  public long getVal2() { return _val2; }
  public void setVal2(long theVal2) { dhTouched("val2"); this._val2=theVal2; }
  private long _val2;

  public long getVal3() { return _val3; }
  public void setVal3(long theVal3) { dhTouched("val3"); this._val3=theVal3; }
  private long _val3;

  public long getVal4() { return _val4; }
  public void setVal4(long theVal4) { dhTouched("val4"); this._val4=theVal4; }
  private long _val4;

  public long getVal5() { return _val5; }
  public void setVal5(long theVal5) { dhTouched("val5"); this._val5=theVal5; }
  private long _val5;

  //
  //  SOA property-related methods
  //
  static private SOAPropertyDescriptor[] propDescs = {
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno1"), "propno1", null, 4, 4, 0, "propno1", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno2"), "propno2", null, 4, 5, 0, "propno2", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno3"), "propno3", null, 4, 6, 0, "propno3", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno4"), "propno4", null, 4, 7, 0, "propno4", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno5"), "propno5", null, 4, 8, 0, "propno5", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val1"), "val1", null, 4, 10, 0, "val1", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val2"), "val2", null, 4, 11, 0, "val2", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val3"), "val3", null, 4, 12, 0, "val3", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val4"), "val4", null, 4, 13, 0, "val4", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val5"), "val5", null, 4, 14, 0, "val5", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "fragment_id"), "fragment_id", null, 4, 2, 0, "fragment_id", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "log_address"), "log_address", null, 8, 3, 0, "log_address", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "time"), "time", null, 4, 9, 0, "time", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dest_id"), "dest_id", null, 4, 1, 0, "dest_id", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 3, 0, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types")
  };

  /**
   * Reads the field at propIndex in one of two modes. With buildAsJavaClass true, it returns a
   * boxed Integer or Long. With it false, it writes the primitive into dataHolder and returns
   * null, so the caller must read the holder afterwards. Index 3 returns the String in both modes.
   * For example, propIndex 10 with buildAsJavaClass false stores getVal1() in dataHolder.longValue
   * and returns null.
   */
  public Object getSOAProperty(int propIndex, Class definingClass, PropertyDataHolder dataHolder, boolean buildAsJavaClass)
  {
    // An index only has meaning together with its defining class. Another class's numbering is
    // therefore resolved by the superclass before this switch runs.
    if (definingClass != INumericProperty.class) 
      return super.getSOAProperty(propIndex, definingClass, dataHolder, buildAsJavaClass);
    switch(propIndex) {
      case 0:
        if (buildAsJavaClass) return new Integer(getDbTypeId()); else dataHolder.intValue = getDbTypeId();
        break;
      case 1:
        if (buildAsJavaClass) return new Long(getDest_id()); else dataHolder.longValue = getDest_id();
        break;
      case 2:
        if (buildAsJavaClass) return new Long(getFragment_id()); else dataHolder.longValue = getFragment_id();
        break;
      case 3:
        return getLog_address();
      case 4:
        if (buildAsJavaClass) return new Long(getPropno1()); else dataHolder.longValue = getPropno1();
        break;
      case 5:
        if (buildAsJavaClass) return new Long(getPropno2()); else dataHolder.longValue = getPropno2();
        break;
      case 6:
        if (buildAsJavaClass) return new Long(getPropno3()); else dataHolder.longValue = getPropno3();
        break;
      case 7:
        if (buildAsJavaClass) return new Long(getPropno4()); else dataHolder.longValue = getPropno4();
        break;
      case 8:
        if (buildAsJavaClass) return new Long(getPropno5()); else dataHolder.longValue = getPropno5();
        break;
      case 9:
        if (buildAsJavaClass) return new Long(getTime()); else dataHolder.longValue = getTime();
        break;
      case 10:
        if (buildAsJavaClass) return new Long(getVal1()); else dataHolder.longValue = getVal1();
        break;
      case 11:
        if (buildAsJavaClass) return new Long(getVal2()); else dataHolder.longValue = getVal2();
        break;
      case 12:
        if (buildAsJavaClass) return new Long(getVal3()); else dataHolder.longValue = getVal3();
        break;
      case 13:
        if (buildAsJavaClass) return new Long(getVal4()); else dataHolder.longValue = getVal4();
        break;
      case 14:
        if (buildAsJavaClass) return new Long(getVal5()); else dataHolder.longValue = getVal5();
        break;
      default:
              // An unknown index is passed to Utilities.unknownProperty; if that call returns, the
              // method gives back null.
              Utilities.unknownProperty(propIndex, definingClass); return null;
    }
    // The non-boxing branches break out to here, so a null result from those cases means the value
    // was placed in dataHolder.
    return null;
  }
  /**
   * Mirrors getSOAProperty. With buildFromJavaClass true, the boxed value is unboxed through
   * Utilities.unboxIntVal or unboxLongVal; otherwise the primitive is read from dataHolder's
   * intValue or longValue. Every branch writes through the public setter, so each write also calls
   * dhTouched.
   */
  public void setSOAProperty(int propIndex, Class definingClass, PropertyDataHolder dataHolder, Object value, boolean buildFromJavaClass)
  {
    if (definingClass != INumericProperty.class) 
    { super.setSOAProperty(propIndex, definingClass, dataHolder, value, buildFromJavaClass); return; }
    switch(propIndex) {
      case 0:
        if (buildFromJavaClass) setDbTypeId(Utilities.unboxIntVal(value)); else setDbTypeId(dataHolder.intValue);
        break;
      case 1:
        if (buildFromJavaClass) setDest_id(Utilities.unboxLongVal(value)); else setDest_id(dataHolder.longValue);
        break;
      case 2:
        if (buildFromJavaClass) setFragment_id(Utilities.unboxLongVal(value)); else setFragment_id(dataHolder.longValue);
        break;
      case 3:
        // The String is cast from value whatever buildFromJavaClass says, and dataHolder is not
        // read for this index. A null value sets log_address to null, and a non-String value
        // throws ClassCastException.
        setLog_address((String)value);
        break;
      case 4:
        if (buildFromJavaClass) setPropno1(Utilities.unboxLongVal(value)); else setPropno1(dataHolder.longValue);
        break;
      case 5:
        if (buildFromJavaClass) setPropno2(Utilities.unboxLongVal(value)); else setPropno2(dataHolder.longValue);
        break;
      case 6:
        if (buildFromJavaClass) setPropno3(Utilities.unboxLongVal(value)); else setPropno3(dataHolder.longValue);
        break;
      case 7:
        if (buildFromJavaClass) setPropno4(Utilities.unboxLongVal(value)); else setPropno4(dataHolder.longValue);
        break;
      case 8:
        if (buildFromJavaClass) setPropno5(Utilities.unboxLongVal(value)); else setPropno5(dataHolder.longValue);
        break;
      case 9:
        if (buildFromJavaClass) setTime(Utilities.unboxLongVal(value)); else setTime(dataHolder.longValue);
        break;
      case 10:
        if (buildFromJavaClass) setVal1(Utilities.unboxLongVal(value)); else setVal1(dataHolder.longValue);
        break;
      case 11:
        if (buildFromJavaClass) setVal2(Utilities.unboxLongVal(value)); else setVal2(dataHolder.longValue);
        break;
      case 12:
        if (buildFromJavaClass) setVal3(Utilities.unboxLongVal(value)); else setVal3(dataHolder.longValue);
        break;
      case 13:
        if (buildFromJavaClass) setVal4(Utilities.unboxLongVal(value)); else setVal4(dataHolder.longValue);
        break;
      case 14:
        if (buildFromJavaClass) setVal5(Utilities.unboxLongVal(value)); else setVal5(dataHolder.longValue);
        break;
      default:
              Utilities.unknownProperty(propIndex, definingClass); break;
    }
  }
  /**
   * No INumericProperty property is handled here, so the switch has only its default case. Every
   * index owned by this interface is reported as unknown, while other defining classes still reach
   * the superclass.
   */
  public Object getSOAPropertyAsDataClass(int propIndex, Class definingClass,
      PropertyDataHolder dataHolder, boolean buildAsJavaClass) throws TypeNotFoundException
  {
    if (definingClass != INumericProperty.class) 
      return super.getSOAPropertyAsDataClass(propIndex, definingClass, dataHolder, buildAsJavaClass);
    switch(propIndex) {
      default:
                Utilities.unknownProperty(propIndex, definingClass); return null;
    }
  }
  /**
   * As with the getter above, this interface accepts no index here; only the superclass path can
   * succeed.
   */
  public void setSOAPropertyAsDataClass(int propIndex, Class definingClass,
      PropertyDataHolder dataHolder, Object value, boolean buildFromJavaClass)
  {
    if (definingClass != INumericProperty.class) 
    { super.setSOAPropertyAsDataClass(propIndex, definingClass, dataHolder, value, buildFromJavaClass); return; }
    switch(propIndex) {
      default:
                Utilities.unknownProperty(propIndex, definingClass); break;
    }
  }
  /**
   * No index of INumericProperty is accepted for adding. Indexes of other defining classes are
   * forwarded to the superclass.
   */
  public void addSOAProperty(int propIndex, Class definingClass, Object value)
  {
    if (definingClass != INumericProperty.class) 
    { super.addSOAProperty(propIndex, definingClass, value); return; }
    switch(propIndex) {
      default:
                Utilities.unknownProperty(propIndex, definingClass); break;
    }
  }

  public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String nsuri, String name) throws SerializationException
  {
    // The DOM, string and Fast Infoset fragment writers share this check. A null element name is
    // reported with INumericProperty.s_schemaType before the shared Utilities writer is called.
    if (name == null)
      Utilities.noGlobalElementForType(INumericProperty.s_schemaType);
    return Utilities.serializeFragment(this, parent, namespaces, nsuri, name);
  }
  public void serializeContents(Element tag, NamespaceGenerator namespaces) throws SerializationException {
    serializeContents(this, tag, namespaces);
  }
  public static void serializeContents(INumericProperty thisPtr, Element tag, NamespaceGenerator namespaces) throws SerializationException 
  { 
    // propDescs lists all fifteen properties, but not in index order: propno1 comes first and
    // dbTypeId last. The fifth constructor argument of each descriptor is the index used by the
    // switches and getSOAPropertyInfo, for example 10 for val1 and 3 for log_address. Adding or
    // renumbering a field means changing the field, both switches, the name lookup and this table
    // together.
    Utilities.serializeContents(thisPtr, tag, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "NumericPropertyVersion", INumericProperty.class ); 
  }
  public void serializeFragmentToString(XMLCreator ser, NamespaceGenerator namespaces, String nsuri, String name, String rtti) throws SerializationException
  {
    if (name == null)
      Utilities.noGlobalElementForType(INumericProperty.s_schemaType);
    Utilities.serializeFragmentToString(this, ser, namespaces, nsuri, name, rtti);
  }

  public void serializeContentsToString(XMLCreator ser, NamespaceGenerator namespaces) throws SerializationException 
  { serializeContentsToString(this, ser, namespaces); }
  public void serializeAttributesToString(XMLCreator ser, NamespaceGenerator namespaces) throws SerializationException 
  { serializeAttributesToString(this, ser, namespaces); }
  public static void serializeAttributesToString(INumericProperty thisPtr, XMLCreator ser, NamespaceGenerator namespaces) throws SerializationException 
  { 
    // The first boolean argument is the only difference between the attribute writer and the
    // content writer: it is true here and false in serializeContentsToString. The Fast Infoset
    // pair below follows the same pattern.
    Utilities.serializeContentsToString(true, thisPtr, ser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "NumericPropertyVersion", INumericProperty.class ); 
  }
  public static void serializeContentsToString(INumericProperty thisPtr, XMLCreator ser, NamespaceGenerator namespaces) throws SerializationException 
  { 
    Utilities.serializeContentsToString(false, thisPtr, ser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "NumericPropertyVersion", INumericProperty.class ); 
  }


  /**
   * This is the same shape as the text path, but it writes through a FastInfosetSerializer, so
   * IOException can also escape.
   */
  public void serializeFragmentToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces, String nsuri, String name, String rtti) throws SerializationException, IOException
  {
    if (name == null)
      Utilities.noGlobalElementForType(INumericProperty.s_schemaType);
    Utilities.serializeFragmentToFI(this, ser, namespaces, nsuri, name, rtti);
  }
  public void serializeContentsToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, IOException
  {
    serializeContentsToFI(this, ser, namespaces);
  }
  public void serializeAttributesToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, IOException
  {
    serializeAttributesToFI(this, ser, namespaces);
  }

  public static void serializeAttributesToFI(INumericProperty thisPtr, FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, IOException
  { 
    Utilities.serializeContentsToFI(true, thisPtr, ser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "NumericPropertyVersion", INumericProperty.class ); 
  }
  public static void serializeContentsToFI(INumericProperty thisPtr, FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, IOException
  { 
    Utilities.serializeContentsToFI(false, thisPtr, ser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "NumericPropertyVersion", INumericProperty.class ); 
  }

  public void collectNamespaces(NamespaceGenerator namespaces) { collectNamespaces(this, namespaces); }
  /**
   * Collects namespaces from the same descriptor table and namespace URI that the writers use, so
   * the prefixes they need are known.
   */
  public static void collectNamespaces (INumericProperty thisPtr, NamespaceGenerator namespaces) { Utilities.collectNamespaces(thisPtr, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", INumericProperty.class); }
  //
  // Deserialization-related methods
  //
  public void deserializeContents(Deserializer deser, ChildIterator elems, Map ids, DeserializationContext context)
    throws DeserializationException
  { 
    deserializeContents(this, deser, elems, ids, context);
  }
  public static void deserializeContents(INumericProperty thisPtr, Deserializer deser, ChildIterator elems, Map ids, DeserializationContext context)
    throws DeserializationException
  { 
    // A null ids map is replaced with an empty map before the shared datastore deserializer
    // receives it.
    if (ids == null) ids = Utilities.emptyMap();
    DatastoreUtilities.deserializeContents(thisPtr, deser, elems, ids, context, propDescs, "http://schemas.raldevik.com/msglogdb/types", "NumericPropertyVersion", null, INumericProperty.class );
  }
  /**
   * This hook does nothing. clone calls it last, after dhSetIgnoreChanges(false).
   */
  public void deserializationComplete() throws DeserializationException {}

  public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException
  {
      // When no state is given, persistenceState defaults to 1. dhClone below passes 2 instead.
      return clone(this, deser, valuesMap, 1);
  }
  public DataClass clone(Deserializer deser, Map valuesMap, int persistenceState) throws SerializationException
  {
    return clone(this, deser, valuesMap, persistenceState);
  }

  public static INumericProperty clone(INumericProperty src, Deserializer deser, Map valuesMap)
    throws SerializationException
  {
    return clone(src, deser, valuesMap, 1);
  }
  public static INumericProperty clone(INumericProperty src, Deserializer deser, Map valuesMap, int persistenceState)
    throws SerializationException
  {
    // Without a Deserializer, the new object comes from Utilities.newInstance based on src. With
    // one, the deserializer creates the INumericProperty instance for the given valuesMap.
    INumericProperty clonedObject = (INumericProperty)
      (deser == null? Utilities.newInstance(src,valuesMap): deser.newInstance(INumericProperty.class,valuesMap)); 
    // The field copy and the state copy both run between dhSetIgnoreChanges(true) and
    // dhSetIgnoreChanges(false). The flag must be cleared again before the object is returned,
    // which is why the false call follows them.
    clonedObject.dhSetIgnoreChanges(true);

    clonedObject.copyFrom(deser, valuesMap, src, persistenceState);
    // Runs after the field values are copied and carries src's data-holder state over for the
    // given persistenceState.
    CommonDataHolder.dhCopyStateFrom(persistenceState, clonedObject, src);
    
    clonedObject.dhSetIgnoreChanges(false);

    clonedObject.deserializationComplete();

    return clonedObject;
  }

  public void copyFrom(Deserializer deser, Map valuesMap, INumericProperty src, int persistenceState) throws SerializationException 
  { copyFrom(this, deser, valuesMap, src, persistenceState); }
 
  public static void copyFrom(INumericProperty thisPtr, Deserializer deser, Map valuesMap, 
       INumericProperty src, int persistenceState) throws SerializationException 
  { 
    // Copies each property described in propDescs from src into thisPtr through the shared
    // datastore helper, passing along deser, valuesMap and persistenceState.
    DatastoreUtilities.copyFrom(src,thisPtr,deser,propDescs,valuesMap,persistenceState,null,INumericProperty.class); 
  }

  //
  // Persistence-related methods
  //

  public DataHolderClass dhGetDataHolderClass(DataHolderFactory dhf)
  { return _cdh.dhGetDataHolderClass(
dhf,"com.raldevik.msglogdb.types.impl.NumericProperty"
); 
}

/**
 * Clones with no Deserializer and an empty values map, so the copy is built by
 * Utilities.newInstance. It uses persistenceState 2 instead of the default 1 used by the public
 * clone overloads.
 */
public DataHolder dhClone() throws SerializationException
{
      return clone(
this,null,Utilities.emptyMap(),2        
);  
}

  /**
   * Maps a property name to the index used by getSOAProperty and setSOAProperty; for example,
   * "time" gives 9 and "val3" gives 12. The defining class is set to INumericProperty before any
   * test, so an unmatched name reaches the superclass with info already holding that class.
   */
  protected void getSOAPropertyInfo(String propertyName,
                                    SOAPropertyInfo info)
  {
    info.setDefiningClass(INumericProperty.class);
    if (propertyName == "dbTypeId") { info.setIndex(0); return; }
    if (propertyName == "dest_id") { info.setIndex(1); return; }
    if (propertyName == "fragment_id") { info.setIndex(2); return; }
    if (propertyName == "log_address") { info.setIndex(3); return; }
    if (propertyName == "propno1") { info.setIndex(4); return; }
    if (propertyName == "propno2") { info.setIndex(5); return; }
    if (propertyName == "propno3") { info.setIndex(6); return; }
    if (propertyName == "propno4") { info.setIndex(7); return; }
    if (propertyName == "propno5") { info.setIndex(8); return; }
    if (propertyName == "time") { info.setIndex(9); return; }
    if (propertyName == "val1") { info.setIndex(10); return; }
    if (propertyName == "val2") { info.setIndex(11); return; }
    if (propertyName == "val3") { info.setIndex(12); return; }
    if (propertyName == "val4") { info.setIndex(13); return; }
    if (propertyName == "val5") { info.setIndex(14); return; }
    super.getSOAPropertyInfo(propertyName,info);
  }
  /**
   * This is the same schema type that the fragment writers pass to noGlobalElementForType.
   */
  public QName getSchemaType() { return INumericProperty.s_schemaType; }
}
