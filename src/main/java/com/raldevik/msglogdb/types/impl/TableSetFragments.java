/*
 * Holds the seventeen values of one table-set fragment record and exposes them to a generic
 * property, serialization and data-holder framework. Each property has a fixed index from 0
 * (dbTypeId) to 16 (version_number), in alphabetical order of name. getSOAProperty, setSOAProperty
 * and getSOAPropertyInfo all use that index, and the propDescs table carries it as well. Every
 * field write made in this class goes through a setter that first calls dhTouched, so changes are
 * recorded by name. Serialization, deserialization, cloning and copying pass propDescs and the
 * interface class to shared utility methods, which do the per-property work.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.ITableSetFragments;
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

public class TableSetFragments extends PersistentDataClassBase implements ITableSetFragments {
  // Data-holding members
  private int _dbTypeId;
  /**
   * Times, counts and reference ids are plain longs and the flags are plain booleans, with no
   * range checks anywhere in this class. Any field that set__default__values does not set starts
   * at the Java default of 0 or false, without a dhTouched call.
   */
  private long _ending_arrival_time;
  private long _ending_bundle_time;
  private long _fragment_number;
  private boolean _has_text_index;
  private boolean _is_active;
  private boolean _is_deleted;
  private boolean _is_shared;
  private boolean _needs_gatherstats;
  private long _num_entries;
  private long _num_fp_entries;
  private long _references_fragment;
  private long _references_tableset;
  private long _starting_arrival_time;
  private long _starting_bundle_time;
  private long _table_set_id;
  private long _version_number;

  // Constructors
  private void set__default__values() {
    // Defaults are set through the setters rather than by field initialisers, so dbTypeId and
    // has_text_index are marked touched from construction onward. Both values equal the Java
    // defaults, so only the touch record differs from an untouched field.
    setDbTypeId(0);
    setHas_text_index(false);
  }

  /**
   * The map parameter is not read in this constructor; the base class is built with its
   * no-argument constructor and the two defaults are applied afterwards.
   */
  public TableSetFragments(Map valuesMap) {
    super();
    set__default__values();
  }

  public TableSetFragments() {
    // Passes an empty map from Utilities, so both constructors end in the same default setup.
    this(Utilities.emptyMap());
  }

  // Property accessor methods
  public int getDbTypeId() {
    return _dbTypeId;
  }

  public void setDbTypeId(int theDbTypeId) {
    // The property name is recorded before the field changes, including when the new value equals
    // the old one. The string must match the name used in propDescs and getSOAPropertyInfo for the
    // change to line up with the right property.
    dhTouched("dbTypeId");
    _dbTypeId = theDbTypeId;
  }

  public long getEnding_arrival_time() {
    return _ending_arrival_time;
  }

  public void setEnding_arrival_time(long theEnding_arrival_time) {
    dhTouched("ending_arrival_time");
    _ending_arrival_time = theEnding_arrival_time;
  }

  public long getEnding_bundle_time() {
    return _ending_bundle_time;
  }

  public void setEnding_bundle_time(long theEnding_bundle_time) {
    dhTouched("ending_bundle_time");
    _ending_bundle_time = theEnding_bundle_time;
  }

  public long getFragment_number() {
    return _fragment_number;
  }

  public void setFragment_number(long theFragment_number) {
    dhTouched("fragment_number");
    _fragment_number = theFragment_number;
  }

  public boolean getHas_text_index() {
    return _has_text_index;
  }

  public void setHas_text_index(boolean theHas_text_index) {
    dhTouched("has_text_index");
    _has_text_index = theHas_text_index;
  }

  public boolean getIs_active() {
    return _is_active;
  }

  public void setIs_active(boolean theIs_active) {
    dhTouched("is_active");
    _is_active = theIs_active;
  }

  public boolean getIs_deleted() {
    return _is_deleted;
  }

  public void setIs_deleted(boolean theIs_deleted) {
    dhTouched("is_deleted");
    _is_deleted = theIs_deleted;
  }

  public boolean getIs_shared() {
    return _is_shared;
  }

  public void setIs_shared(boolean theIs_shared) {
    dhTouched("is_shared");
    _is_shared = theIs_shared;
  }

  public boolean getNeeds_gatherstats() {
    return _needs_gatherstats;
  }

  public void setNeeds_gatherstats(boolean theNeeds_gatherstats) {
    dhTouched("needs_gatherstats");
    _needs_gatherstats = theNeeds_gatherstats;
  }

  public long getNum_entries() {
    return _num_entries;
  }

  public void setNum_entries(long theNum_entries) {
    dhTouched("num_entries");
    _num_entries = theNum_entries;
  }

  public long getNum_fp_entries() {
    return _num_fp_entries;
  }

  public void setNum_fp_entries(long theNum_fp_entries) {
    dhTouched("num_fp_entries");
    _num_fp_entries = theNum_fp_entries;
  }

  public long getReferences_fragment() {
    return _references_fragment;
  }

  public void setReferences_fragment(long theReferences_fragment) {
    dhTouched("references_fragment");
    _references_fragment = theReferences_fragment;
  }

  public long getReferences_tableset() {
    return _references_tableset;
  }

  public void setReferences_tableset(long theReferences_tableset) {
    dhTouched("references_tableset");
    _references_tableset = theReferences_tableset;
  }

  public long getStarting_arrival_time() {
    return _starting_arrival_time;
  }

  public void setStarting_arrival_time(long theStarting_arrival_time) {
    dhTouched("starting_arrival_time");
    _starting_arrival_time = theStarting_arrival_time;
  }

  public long getStarting_bundle_time() {
    return _starting_bundle_time;
  }

  public void setStarting_bundle_time(long theStarting_bundle_time) {
    dhTouched("starting_bundle_time");
    _starting_bundle_time = theStarting_bundle_time;
  }

  public long getTable_set_id() {
    return _table_set_id;
  }

  public void setTable_set_id(long theTable_set_id) {
    dhTouched("table_set_id");
    _table_set_id = theTable_set_id;
  }

  public long getVersion_number() {
    return _version_number;
  }

  public void setVersion_number(long theVersion_number) {
    dhTouched("version_number");
    _version_number = theVersion_number;
  }

  // Property descriptors
  private static SOAPropertyDescriptor[] propDescs = {
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "table_set_id"), "table_set_id", null, 4, 15, 0, "table_set_id", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "fragment_number"), "fragment_number", null, 4, 3, 0, "fragment_number", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "starting_arrival_time"), "starting_arrival_time", null, 4, 13, 0, "starting_arrival_time", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "ending_arrival_time"), "ending_arrival_time", null, 4, 1, 0, "ending_arrival_time", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "is_active"), "is_active", null, 7, 5, 0, "is_active", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "is_deleted"), "is_deleted", null, 7, 6, 0, "is_deleted", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "needs_gatherstats"), "needs_gatherstats", null, 7, 8, 0, "needs_gatherstats", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "version_number"), "version_number", null, 4, 16, 0, "version_number", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "is_shared"), "is_shared", null, 7, 7, 0, "is_shared", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "references_tableset"), "references_tableset", null, 4, 12, 0, "references_tableset", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "references_fragment"), "references_fragment", null, 4, 11, 0, "references_fragment", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "num_entries"), "num_entries", null, 4, 9, 0, "num_entries", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "num_fp_entries"), "num_fp_entries", null, 4, 10, 0, "num_fp_entries", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "starting_bundle_time"), "starting_bundle_time", null, 4, 14, 0, "starting_bundle_time", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "ending_bundle_time"), "ending_bundle_time", null, 4, 2, 0, "ending_bundle_time", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 3, 0, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types"),
    new SOAPropertyDescriptor(null, null, null, 21, -1, 1024, null, null),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "has_text_index"), "has_text_index", null, 7, 4, 1, "has_text_index", "http://schemas.raldevik.com/msglogdb/types")
  };

  // Generated Property access helper methods.
  @Override
  public Object getSOAProperty(int index, Class iface, PropertyDataHolder pdh, boolean asObject) {
    // Requests aimed at any interface other than ITableSetFragments go to the superclass
    // unchanged, so one object can answer for properties defined at several levels. The identity
    // check means a subinterface's Class object also goes to the superclass.
    if (iface != ITableSetFragments.class) {
      return super.getSOAProperty(index, iface, pdh, asObject);
    }
    // Stays null on the primitive path, where the value is written into pdh instead of being
    // returned.
    Object result = null;
    switch (index) {
      case 0: {    // AccessProperty
        // With asObject true the value comes back boxed. With it false, the value goes into the
        // pdh field that matches its type: intValue for index 0, longValue for the long
        // properties, booleanValue for the flags. For example, index 15 with asObject false sets
        // pdh.longValue to table_set_id and returns null.
        if (asObject) {
          result = new Integer(getDbTypeId());
        } else {
          pdh.intValue = getDbTypeId();
        }
        break;
      }    // end AccessProperty
      case 1: {    // AccessProperty
        if (asObject) {
          result = new Long(getEnding_arrival_time());
        } else {
          pdh.longValue = getEnding_arrival_time();
        }
        break;
      }    // end AccessProperty
      case 2: {    // AccessProperty
        if (asObject) {
          result = new Long(getEnding_bundle_time());
        } else {
          pdh.longValue = getEnding_bundle_time();
        }
        break;
      }    // end AccessProperty
      case 3: {    // AccessProperty
        if (asObject) {
          result = new Long(getFragment_number());
        } else {
          pdh.longValue = getFragment_number();
        }
        break;
      }    // end AccessProperty
      case 4: {    // AccessProperty
        if (asObject) {
          result = new Boolean(getHas_text_index());
        } else {
          pdh.booleanValue = getHas_text_index();
        }
        break;
      }    // end AccessProperty
      case 5: {    // AccessProperty
        if (asObject) {
          result = new Boolean(getIs_active());
        } else {
          pdh.booleanValue = getIs_active();
        }
        break;
      }    // end AccessProperty
      case 6: {    // AccessProperty
        if (asObject) {
          result = new Boolean(getIs_deleted());
        } else {
          pdh.booleanValue = getIs_deleted();
        }
        break;
      }    // end AccessProperty
      case 7: {    // AccessProperty
        if (asObject) {
          result = new Boolean(getIs_shared());
        } else {
          pdh.booleanValue = getIs_shared();
        }
        break;
      }    // end AccessProperty
      case 8: {    // AccessProperty
        if (asObject) {
          result = new Boolean(getNeeds_gatherstats());
        } else {
          pdh.booleanValue = getNeeds_gatherstats();
        }
        break;
      }    // end AccessProperty
      case 9: {    // AccessProperty
        if (asObject) {
          result = new Long(getNum_entries());
        } else {
          pdh.longValue = getNum_entries();
        }
        break;
      }    // end AccessProperty
      case 10: {    // AccessProperty
        if (asObject) {
          result = new Long(getNum_fp_entries());
        } else {
          pdh.longValue = getNum_fp_entries();
        }
        break;
      }    // end AccessProperty
      case 11: {    // AccessProperty
        if (asObject) {
          result = new Long(getReferences_fragment());
        } else {
          pdh.longValue = getReferences_fragment();
        }
        break;
      }    // end AccessProperty
      case 12: {    // AccessProperty
        if (asObject) {
          result = new Long(getReferences_tableset());
        } else {
          pdh.longValue = getReferences_tableset();
        }
        break;
      }    // end AccessProperty
      case 13: {    // AccessProperty
        if (asObject) {
          result = new Long(getStarting_arrival_time());
        } else {
          pdh.longValue = getStarting_arrival_time();
        }
        break;
      }    // end AccessProperty
      case 14: {    // AccessProperty
        if (asObject) {
          result = new Long(getStarting_bundle_time());
        } else {
          pdh.longValue = getStarting_bundle_time();
        }
        break;
      }    // end AccessProperty
      case 15: {    // AccessProperty
        if (asObject) {
          result = new Long(getTable_set_id());
        } else {
          pdh.longValue = getTable_set_id();
        }
        break;
      }    // end AccessProperty
      case 16: {    // AccessProperty
        if (asObject) {
          result = new Long(getVersion_number());
        } else {
          pdh.longValue = getVersion_number();
        }
        break;
      }    // end AccessProperty
      // Indexes outside 0 to 16 are handed to Utilities.unknownProperty. If that call returns, the
      // method returns null.
      default:
        Utilities.unknownProperty(index, iface);
    }
    return result;
  }

  @Override
  public void setSOAProperty(int index, Class iface, PropertyDataHolder pdh, Object val, boolean asObject) {
    // Same interface split as getSOAProperty: only ITableSetFragments indexes are handled here,
    // and every other interface is handled by the superclass.
    if (iface != ITableSetFragments.class) {
      super.setSOAProperty(index, iface, pdh, val, asObject);
      return;
    }
    switch (index) {
      case 0: {    // AccessProperty
        if (asObject) {
          // The boxed path converts val with Utilities.unboxIntVal, and the primitive path reads
          // pdh.intValue. Both end in setDbTypeId, so the change is touched in the same way either
          // way.
          setDbTypeId(Utilities.unboxIntVal(val));
        } else {
          setDbTypeId(pdh.intValue);
        }
        break;
      }    // end AccessProperty
      case 1: {    // AccessProperty
        if (asObject) {
          // Every case writes through its public setter rather than the field, so values set by
          // index are tracked by dhTouched just like direct setter calls.
          setEnding_arrival_time(Utilities.unboxLongVal(val));
        } else {
          setEnding_arrival_time(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 2: {    // AccessProperty
        if (asObject) {
          setEnding_bundle_time(Utilities.unboxLongVal(val));
        } else {
          setEnding_bundle_time(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 3: {    // AccessProperty
        if (asObject) {
          setFragment_number(Utilities.unboxLongVal(val));
        } else {
          setFragment_number(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 4: {    // AccessProperty
        if (asObject) {
          setHas_text_index(Utilities.unboxBoolVal(val));
        } else {
          setHas_text_index(pdh.booleanValue);
        }
        break;
      }    // end AccessProperty
      case 5: {    // AccessProperty
        if (asObject) {
          setIs_active(Utilities.unboxBoolVal(val));
        } else {
          setIs_active(pdh.booleanValue);
        }
        break;
      }    // end AccessProperty
      case 6: {    // AccessProperty
        if (asObject) {
          setIs_deleted(Utilities.unboxBoolVal(val));
        } else {
          setIs_deleted(pdh.booleanValue);
        }
        break;
      }    // end AccessProperty
      case 7: {    // AccessProperty
        if (asObject) {
          setIs_shared(Utilities.unboxBoolVal(val));
        } else {
          setIs_shared(pdh.booleanValue);
        }
        break;
      }    // end AccessProperty
      case 8: {    // AccessProperty
        if (asObject) {
          setNeeds_gatherstats(Utilities.unboxBoolVal(val));
        } else {
          setNeeds_gatherstats(pdh.booleanValue);
        }
        break;
      }    // end AccessProperty
      case 9: {    // AccessProperty
        if (asObject) {
          setNum_entries(Utilities.unboxLongVal(val));
        } else {
          setNum_entries(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 10: {    // AccessProperty
        if (asObject) {
          setNum_fp_entries(Utilities.unboxLongVal(val));
        } else {
          setNum_fp_entries(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 11: {    // AccessProperty
        if (asObject) {
          setReferences_fragment(Utilities.unboxLongVal(val));
        } else {
          setReferences_fragment(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 12: {    // AccessProperty
        if (asObject) {
          setReferences_tableset(Utilities.unboxLongVal(val));
        } else {
          setReferences_tableset(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 13: {    // AccessProperty
        if (asObject) {
          setStarting_arrival_time(Utilities.unboxLongVal(val));
        } else {
          setStarting_arrival_time(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 14: {    // AccessProperty
        if (asObject) {
          setStarting_bundle_time(Utilities.unboxLongVal(val));
        } else {
          setStarting_bundle_time(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 15: {    // AccessProperty
        if (asObject) {
          setTable_set_id(Utilities.unboxLongVal(val));
        } else {
          setTable_set_id(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      case 16: {    // AccessProperty
        if (asObject) {
          setVersion_number(Utilities.unboxLongVal(val));
        } else {
          setVersion_number(pdh.longValue);
        }
        break;
      }    // end AccessProperty
      // The indexes here must stay aligned with getSOAProperty and getSOAPropertyInfo; a mismatch
      // would write one property while another was asked for.
      default:
        Utilities.unknownProperty(index, iface);
    }
  }

  @Override
  public Object getSOAPropertyAsDataClass(int index, Class iface, PropertyDataHolder pdh, boolean asObject) throws TypeNotFoundException {
    if (iface != ITableSetFragments.class) {
      return super.getSOAPropertyAsDataClass(index, iface, pdh, asObject);
    }
    // None of this type's properties is a nested data class, so the switch has no cases. Every
    // ITableSetFragments index goes to unknownProperty, and only other interfaces reach the
    // superclass.
    Object result = null;
    switch (index) {
      default:
        Utilities.unknownProperty(index, iface);
    }
    return result;
  }

  @Override
  public void setSOAPropertyAsDataClass(int index, Class iface, PropertyDataHolder pdh, Object val, boolean asObject) {
    if (iface != ITableSetFragments.class) {
      super.setSOAPropertyAsDataClass(index, iface, pdh, val, asObject);
      return;
    }
    // There are no data-class properties to assign, so any index for this interface is reported as
    // unknown.
    switch (index) {
      default:
        Utilities.unknownProperty(index, iface);
    }
  }

  @Override
  public void addSOAProperty(int index, Class iface, Object val) {
    if (iface != ITableSetFragments.class) {
      super.addSOAProperty(index, iface, val);
      return;
    }
    // There is no list-valued property to append to, so every index for this interface is reported
    // as unknown.
    switch (index) {
      default:
        Utilities.unknownProperty(index, iface);
    }
  }

  // Serialization methods
  public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String namespace, String localName) throws SerializationException {
    // A null localName is reported through noGlobalElementForType with this type's schema QName
    // before the call to the generic serializer. The same check opens serializeFragmentToString
    // and serializeFragmentToFI.
    if (localName == null) {
      Utilities.noGlobalElementForType(ITableSetFragments.s_schemaType);
    }
    return Utilities.serializeFragment(this, parent, namespaces, namespace, localName);
  }

  /**
   * Instance serializers delegate to static forms that take the interface, so any
   * ITableSetFragments implementation can be written out with this class's descriptor table.
   */
  public void serializeContents(Element parent, NamespaceGenerator namespaces) throws SerializationException {
    serializeContents(this, parent, namespaces);
  }

  public static void serializeContents(ITableSetFragments obj, Element parent, NamespaceGenerator namespaces) throws SerializationException {
    // The descriptors, the types namespace, the version name and the interface class go to the
    // shared serializer, which works out which properties to emit. This DOM path takes no
    // attributes-versus-contents flag, unlike the string and Fast Infoset paths.
    Utilities.serializeContents(obj, parent, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TableSetFragmentsVersion", ITableSetFragments.class);
  }

  public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String namespace, String localName, String optionalAttrs) throws SerializationException {
    if (localName == null) {
      Utilities.noGlobalElementForType(ITableSetFragments.s_schemaType);
    }
    Utilities.serializeFragmentToString(this, creator, namespaces, namespace, localName, optionalAttrs);
  }

  public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    serializeContentsToString(this, creator, namespaces);
  }

  public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    serializeAttributesToString(this, creator, namespaces);
  }

  public static void serializeAttributesToString(ITableSetFragments obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    // The attribute and content string serializers make the same call and differ only in the
    // leading boolean: true here, false in serializeContentsToString.
    Utilities.serializeContentsToString(true, obj, creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TableSetFragmentsVersion", ITableSetFragments.class);
  }

  public static void serializeContentsToString(ITableSetFragments obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
    Utilities.serializeContentsToString(false, obj, creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TableSetFragmentsVersion", ITableSetFragments.class);
  }

  public void serializeFragmentToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces, String namespace, String localName, String optionalAttrs) throws SerializationException, IOException {
    if (localName == null) {
      Utilities.noGlobalElementForType(ITableSetFragments.s_schemaType);
    }
    Utilities.serializeFragmentToFI(this, serializer, namespaces, namespace, localName, optionalAttrs);
  }

  public void serializeContentsToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
    serializeContentsToFI(this, serializer, namespaces);
  }

  public void serializeAttributesToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
    serializeAttributesToFI(this, serializer, namespaces);
  }

  public static void serializeAttributesToFI(ITableSetFragments obj, FastInfosetSerializer serializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
    // Mirrors the string path for Fast Infoset output: true selects attributes here, and false in
    // serializeContentsToFI selects element contents.
    Utilities.serializeContentsToFI(true, obj, serializer, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TableSetFragmentsVersion", ITableSetFragments.class);
  }

  public static void serializeContentsToFI(ITableSetFragments obj, FastInfosetSerializer serializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
    Utilities.serializeContentsToFI(false, obj, serializer, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TableSetFragmentsVersion", ITableSetFragments.class);
  }

  public void collectNamespaces(NamespaceGenerator namespaces) {
    collectNamespaces(this, namespaces);
  }

  public static void collectNamespaces(ITableSetFragments obj, NamespaceGenerator namespaces) {
    // Gathers the namespaces the properties need, driven by the same descriptor table as the
    // serializers, so namespace setup and output stay in step.
    Utilities.collectNamespaces(obj, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", ITableSetFragments.class);
  }

  // Deserialization methods
  public void deserializeContents(Deserializer deser, ChildIterator children, Map ctxMap, DeserializationContext dctx) throws DeserializationException {
    deserializeContents(this, deser, children, ctxMap, dctx);
  }

  public static void deserializeContents(ITableSetFragments obj, Deserializer deser, ChildIterator children, Map ctxMap, DeserializationContext dctx) throws DeserializationException {
    // A null context map is replaced by an empty one, so the shared deserializer never receives
    // null for it.
    if (ctxMap == null) {
      ctxMap = Utilities.emptyMap();
    }
    // No derived-type map applies to this type, so null is passed on.
    Map derivedttMap = null;
    // The shared deserializer reads child elements against propDescs and sets values on obj by
    // descriptor. Property names and indexes in the descriptors must therefore match this class's
    // index mapping.
    DatastoreUtilities.deserializeContents(obj, deser, children, ctxMap, dctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TableSetFragmentsVersion", derivedttMap, ITableSetFragments.class);
  }

  /**
   * No values are derived after reading, but clone still calls this method last, so post-load work
   * added here would run on clones too.
   */
  public void deserializationComplete() throws DeserializationException {
    // Nothing to do
  }

  // Cloning methods
  public DataClass clone(Deserializer deser, Map ctxMap) throws SerializationException {
    // Both instance clone methods delegate to the static form. The one without an explicit
    // cloneState passes 1.
    return clone(this, deser, ctxMap, 1);
  }

  public DataClass clone(Deserializer deser, Map ctxMap, int cloneState) throws SerializationException {
    return clone(this, deser, ctxMap, cloneState);
  }

  public static ITableSetFragments clone(ITableSetFragments obj, Deserializer deser, Map ctxMap, int cloneState) throws SerializationException {
    // With no deserializer, the new object comes from Utilities.newInstance based on the source
    // object. With one, the deserializer creates an ITableSetFragments for the given context map.
    ITableSetFragments newObj = (ITableSetFragments) ((deser == null)
                             ? Utilities.newInstance(obj, ctxMap)
                             : deser.newInstance(ITableSetFragments.class, ctxMap));
    // The property copy and the state transfer both run while ignore-changes is on. The flag is
    // switched back off before deserializationComplete runs, so only later edits to the clone
    // count as its own changes.
    newObj.dhSetIgnoreChanges(true);
    newObj.copyFrom(deser, ctxMap, obj, cloneState);
    // After the field values are in place, dhCopyStateFrom copies the source's data-holder state
    // onto the new object under the same cloneState.
    CommonDataHolder.dhCopyStateFrom(cloneState, newObj, obj);
    newObj.dhSetIgnoreChanges(false);
    newObj.deserializationComplete();
    return newObj;
  }

  public static ITableSetFragments clone(ITableSetFragments obj, Deserializer deser, Map ctxMap) throws SerializationException {
    // Convenience overload that uses the same default cloneState of 1 as the instance clone.
    return clone(obj, deser, ctxMap, 1);
  }

  // copyFrom methods.
  public void copyFrom(Deserializer deser, Map ctxMap, ITableSetFragments src, int cloneState) throws SerializationException {
    copyFrom(this, deser, ctxMap, src, cloneState);
  }

  public static void copyFrom(ITableSetFragments obj, Deserializer deser, Map ctxMap, ITableSetFragments src, int cloneState) throws SerializationException {
    // The copy is driven by propDescs, so adding a property means adding a descriptor here, an
    // index in the switches and a name in getSOAPropertyInfo, or copies will miss it.
    DatastoreUtilities.copyFrom(src, obj, deser, propDescs, ctxMap, cloneState, null, ITableSetFragments.class);
  }

  // DataHolder methods.
  public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory) {
    // The class is named by a string literal, so moving or renaming the class requires changing
    // this literal to match.
    return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.TableSetFragments");
  }

  public DataHolder dhClone() throws SerializationException {
    // Data-holder cloning uses no deserializer and an empty context map, so the new object comes
    // from Utilities.newInstance, and it uses cloneState 2 rather than the default 1.
    DataHolder newObj = clone(this, null, Utilities.emptyMap(), 2);
    return newObj;
  }

  @Override
  protected void getSOAPropertyInfo(String propertyName, SOAPropertyInfo info) {
    // The defining class is set before any name test, and it stays set when the lookup falls
    // through to the superclass, which can overwrite it.
    info.setDefiningClass(ITableSetFragments.class);
    // Names are compared with == rather than equals, so only a string identical to these literals
    // matches. An interned name matches, but an equal string built at run time falls through to
    // the superclass lookup.
    if (propertyName == "dbTypeId") {
      info.setIndex(0);
      return;
    }
    if (propertyName == "ending_arrival_time") {
      info.setIndex(1);
      return;
    }
    if (propertyName == "ending_bundle_time") {
      info.setIndex(2);
      return;
    }
    if (propertyName == "fragment_number") {
      info.setIndex(3);
      return;
    }
    if (propertyName == "has_text_index") {
      info.setIndex(4);
      return;
    }
    if (propertyName == "is_active") {
      info.setIndex(5);
      return;
    }
    if (propertyName == "is_deleted") {
      info.setIndex(6);
      return;
    }
    if (propertyName == "is_shared") {
      info.setIndex(7);
      return;
    }
    if (propertyName == "needs_gatherstats") {
      info.setIndex(8);
      return;
    }
    if (propertyName == "num_entries") {
      info.setIndex(9);
      return;
    }
    if (propertyName == "num_fp_entries") {
      info.setIndex(10);
      return;
    }
    if (propertyName == "references_fragment") {
      info.setIndex(11);
      return;
    }
    if (propertyName == "references_tableset") {
      info.setIndex(12);
      return;
    }
    if (propertyName == "starting_arrival_time") {
      info.setIndex(13);
      return;
    }
    if (propertyName == "starting_bundle_time") {
      info.setIndex(14);
      return;
    }
    if (propertyName == "table_set_id") {
      info.setIndex(15);
      return;
    }
    if (propertyName == "version_number") {
      info.setIndex(16);
      return;
    }
    // Names not defined by this type are resolved by the superclass, which keeps the same split
    // between interfaces that the property switches use.
    super.getSOAPropertyInfo(propertyName, info);
  }

  public QName getSchemaType() {
    // Returns the schema QName from the interface, the same value the fragment serializers pass
    // when localName is null.
    return ITableSetFragments.s_schemaType;
  }
}
