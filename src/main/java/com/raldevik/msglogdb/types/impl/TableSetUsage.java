/*
 * Holds six numeric values of one record: a type id, a destination id, a fragment number, a
 * retention time, a table set id and a usage start time. It connects them to a shared property
 * framework for XML, string and Fast Infoset serialization, deserialization, copying and cloning.
 * Every setter records the property name through dhTouched before it stores the value. The static
 * propDescs table and the integer indices in getSOAProperty, setSOAProperty and getSOAPropertyInfo
 * identify each property to the Utilities and DatastoreUtilities helpers. Each instance method
 * forwards to a static overload that takes an ITableSetUsage, so that logic also serves other
 * implementations of the interface.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.ITableSetUsage;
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

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TableSetUsage extends PersistentDataClassBase
   implements ITableSetUsage
{
   /**
    * The only int-valued property, at index 0. The other five fields are longs and pass through
    * PropertyDataHolder.longValue instead of intValue.
    */
   private int _dbTypeId;
   private long _dest_id;
   private long _fragment_number;
   private long _retentionTime;
   private long _table_set_id;
   private long _usage_start_time;

   /**
    * Goes through the setter rather than the field, so a newly built object has already had
    * dhTouched called for dbTypeId. The other five fields keep Java's default of 0 and are not
    * touched.
    */
   private void set__default__values()
   {
      setDbTypeId(0);
   }

   /**
    * The values map is accepted but not read here; construction only applies the defaults.
    */
   public TableSetUsage(Map valuesMap)
   {
      set__default__values();
   }

   public TableSetUsage()
   {
      // Passes an empty map, so both constructors end in the same default state.
      this(Utilities.emptyMap());
   }

   public int getDbTypeId()
   {
      return _dbTypeId;
   }
   public void setDbTypeId(int theDbTypeId)
   {
      // The name is recorded before the assignment, and every setter here follows that order. The
      // names match the property names used in propDescs and getSOAPropertyInfo.
      dhTouched("dbTypeId");
      _dbTypeId = theDbTypeId;
   }

   public long getDest_id()
   {
      return _dest_id;
   }
   public void setDest_id(long theDest_id)
   {
      dhTouched("dest_id");
      _dest_id = theDest_id;
   }

   public long getFragment_number()
   {
      return _fragment_number;
   }
   public void setFragment_number(long theFragment_number)
   {
      dhTouched("fragment_number");
      _fragment_number = theFragment_number;
   }

   public long getRetentionTime()
   {
      return _retentionTime;
   }
   public void setRetentionTime(long theRetentionTime)
   {
      dhTouched("retentionTime");
      _retentionTime = theRetentionTime;
   }

   public long getTable_set_id()
   {
      return _table_set_id;
   }
   public void setTable_set_id(long theTable_set_id)
   {
      dhTouched("table_set_id");
      _table_set_id = theTable_set_id;
   }

   public long getUsage_start_time()
   {
      return _usage_start_time;
   }
   public void setUsage_start_time(long theUsage_start_time)
   {
      dhTouched("usage_start_time");
      _usage_start_time = theUsage_start_time;
   }


   /**
    * Descriptors for the properties belonging to this class.
    */
   static private SOAPropertyDescriptor[] propDescs =
   {
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "table_set_id"),
                                "table_set_id", null, 4,
                                4, 0, "table_set_id", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dest_id"),
                                "dest_id", null, 4,
                                1, 0, "dest_id", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "retentionTime"),
                                "retentionTime", null, 4,
                                3, 0, "retentionTime", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "fragment_number"),
                                "fragment_number", null, 4,
                                2, 0, "fragment_number", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "usage_start_time"),
                                "usage_start_time", null, 4,
                                5, 0, "usage_start_time", "http://schemas.raldevik.com/msglogdb/types"),
      new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"),
                                "dbTypeId", null, 3,
                                0,
                                8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types")
   };

   /**
    * Reads the property with the given index only when clazz is exactly ITableSetUsage. With
    * forSDI true the value comes back boxed; for example, index 3 returns a Long holding the
    * retention time. Otherwise the value goes into holder and null is returned, so such callers
    * read holder.intValue for index 0 and holder.longValue for indices 1 to 5.
    */
   public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder,
      boolean forSDI)
   {
      // This is a reference comparison against the interface class, not instanceof, so any other
      // Class object, a subinterface included, is handled by the superclass and its own indices.
      if(clazz != com.raldevik.msglogdb.types.ITableSetUsage.class)
         return super.getSOAProperty(index, clazz, holder, forSDI);

      // Indices follow the alphabetical order of the property names and equal the fifth argument
      // of each entry in propDescs and the values set in getSOAPropertyInfo. Renumbering one place
      // without the others would read the wrong field.
      switch(index)
      {
      case 0:
         if(forSDI)
            return new Integer(getDbTypeId());
         holder.intValue = getDbTypeId();
         break;

      case 1:
         if(forSDI)
            return new Long(getDest_id());
         holder.longValue = getDest_id();
         break;

      case 2:
         if(forSDI)
            return new Long(getFragment_number());
         holder.longValue = getFragment_number();
         break;

      case 3:
         if(forSDI)
            return new Long(getRetentionTime());
         holder.longValue = getRetentionTime();
         break;

      case 4:
         if(forSDI)
            return new Long(getTable_set_id());
         holder.longValue = getTable_set_id();
         break;

      case 5:
         if(forSDI)
            return new Long(getUsage_start_time());
         holder.longValue = getUsage_start_time();
         break;

      default:
         // An index outside 0 to 5 is reported through unknownProperty; if that call returns,
         // control reaches the final return null.
         Utilities.unknownProperty(index, clazz);
      }
      return null;
   }

   /**
    * Mirrors getSOAProperty. With forSDI true the number is unboxed from value and holder is
    * ignored; otherwise value is ignored and the number is taken from holder. Every branch uses
    * the public setter, so each write here also calls dhTouched.
    */
   public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value,
      boolean forSDI)
   {
      if(clazz != com.raldevik.msglogdb.types.ITableSetUsage.class)
      {
         super.setSOAProperty(index, clazz, holder, value, forSDI);
         return;
      }

      switch(index)
      {
      case 0:
         // Index 0 alone uses int unboxing and holder.intValue, matching the int field.
         if(forSDI)
            setDbTypeId(Utilities.unboxIntVal(value));
         else
            setDbTypeId(holder.intValue);
         break;

      case 1:
         if(forSDI)
            setDest_id(Utilities.unboxLongVal(value));
         else
            setDest_id(holder.longValue);
         break;

      case 2:
         if(forSDI)
            setFragment_number(Utilities.unboxLongVal(value));
         else
            setFragment_number(holder.longValue);
         break;

      case 3:
         if(forSDI)
            setRetentionTime(Utilities.unboxLongVal(value));
         else
            setRetentionTime(holder.longValue);
         break;

      case 4:
         if(forSDI)
            setTable_set_id(Utilities.unboxLongVal(value));
         else
            setTable_set_id(holder.longValue);
         break;

      case 5:
         if(forSDI)
            setUsage_start_time(Utilities.unboxLongVal(value));
         else
            setUsage_start_time(holder.longValue);
         break;

      default:
         Utilities.unknownProperty(index, clazz);
      }
   }

   /**
    * None of the six properties is a data class, so for ITableSetUsage every index reaches
    * unknownProperty. Only calls for other classes are answered, by the superclass.
    */
   public Object getSOAPropertyAsDataClass(int index, Class clazz,
      PropertyDataHolder holder, boolean forSDI)
      throws TypeNotFoundException
   {
      if(clazz != com.raldevik.msglogdb.types.ITableSetUsage.class)
         return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
      switch(index)
      {
      default:
         Utilities.unknownProperty(index, clazz);
      }
      return null;
   }

   public void setSOAPropertyAsDataClass(int index, Class clazz,
      PropertyDataHolder holder, Object value, boolean forSDI)
   {
      if(clazz != com.raldevik.msglogdb.types.ITableSetUsage.class)
      {
         super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
         return;
      }
      switch(index)
      {
      default:
         Utilities.unknownProperty(index, clazz);
      }
   }

   /**
    * No property of this class accepts added values, so any index for ITableSetUsage is reported
    * as unknown, as in the two data-class accessors above.
    */
   public void addSOAProperty(int index, Class clazz,
      Object value)
   {
      if(clazz != com.raldevik.msglogdb.types.ITableSetUsage.class)
      {
         super.addSOAProperty(index, clazz, value);
         return;
      }
      switch(index)
      {
      default:
         Utilities.unknownProperty(index, clazz);
      }
   }

   /**
    * A null tagLocal is first reported through noGlobalElementForType with the inherited schema
    * type, so callers are expected to name the element when writing this type as a fragment.
    */
   public Element serializeFragment(Node parent, NamespaceGenerator namespaces,
            String tagUri, String tagLocal)
            throws SerializationException
   {
      if(tagLocal == null)
         Utilities.noGlobalElementForType(s_schemaType);
      return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
   }

   public void serializeContents(Element element, NamespaceGenerator namespaces)
            throws SerializationException
   {
      serializeContents(this, element, namespaces);
   }

   /**
    * All serialization, namespace and deserialization helpers in this class receive the same
    * propDescs, namespace string, "TableSetUsageVersion" tag and interface class. Changing one of
    * them in a single method would make the output forms disagree.
    */
   public static void serializeContents(ITableSetUsage object, Element element,
                                        NamespaceGenerator namespaces)
            throws SerializationException
   {
      Utilities.serializeContents(
         object, element, namespaces,
         propDescs, "http://schemas.raldevik.com/msglogdb/types",
         "TableSetUsageVersion", com.raldevik.msglogdb.types.ITableSetUsage.class
      );
   }


   public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
            String tagUri, String tagLocal, String runtimeTypeTag)
            throws SerializationException
   {
      if(tagLocal == null)
         Utilities.noGlobalElementForType(s_schemaType);
      Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal,
         runtimeTypeTag);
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
    * The leading true selects the attribute pass. serializeContentsToString makes the same call
    * with false, so the two methods differ only in that flag.
    */
   public static void serializeAttributesToString(ITableSetUsage object, XMLCreator creator,
                                        NamespaceGenerator namespaces)
            throws SerializationException
   {
      Utilities.serializeContentsToString(
         true, object, creator, namespaces,
         propDescs, "http://schemas.raldevik.com/msglogdb/types",
         "TableSetUsageVersion", com.raldevik.msglogdb.types.ITableSetUsage.class
      );
   }

   public static void serializeContentsToString(ITableSetUsage object, XMLCreator creator,
                                        NamespaceGenerator namespaces)
            throws SerializationException
   {
      Utilities.serializeContentsToString(
         false, object, creator, namespaces,
         propDescs, "http://schemas.raldevik.com/msglogdb/types",
         "TableSetUsageVersion", com.raldevik.msglogdb.types.ITableSetUsage.class
      );
   }

   /**
    * Same null-tag handling as serializeFragment, writing to a Fast Infoset stream instead.
    * IOException from the stream propagates to the caller.
    */
   public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces,
            String tagUri, String tagLocal, String runtimeTypeTag)
            throws SerializationException, java.io.IOException
   {
      if(tagLocal == null)
         Utilities.noGlobalElementForType(s_schemaType);
      Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal,
         runtimeTypeTag);
   }

   public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
            throws SerializationException, java.io.IOException
   {
      serializeContentsToFI(this, fiss, namespaces);
   }

   public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
            throws SerializationException, java.io.IOException
   {
      serializeAttributesToFI(this, fiss, namespaces);
   }

   /**
    * As with the string form, true here and false in serializeContentsToFI are the only difference
    * between the attribute pass and the contents pass.
    */
   public static void serializeAttributesToFI(ITableSetUsage object, FastInfosetSerializer fiss,
                                        NamespaceGenerator namespaces)
            throws SerializationException, java.io.IOException
   {
      Utilities.serializeContentsToFI(
         true, object, fiss, namespaces,
         propDescs, "http://schemas.raldevik.com/msglogdb/types",
         "TableSetUsageVersion", com.raldevik.msglogdb.types.ITableSetUsage.class
      );
   }

   public static void serializeContentsToFI(ITableSetUsage object, FastInfosetSerializer fiss,
                                        NamespaceGenerator namespaces)
            throws SerializationException, java.io.IOException
   {
      Utilities.serializeContentsToFI(
         false, object, fiss, namespaces,
         propDescs, "http://schemas.raldevik.com/msglogdb/types",
         "TableSetUsageVersion", com.raldevik.msglogdb.types.ITableSetUsage.class
      );
   }

   public void collectNamespaces(NamespaceGenerator namespaces)
   {
      collectNamespaces(this, namespaces);
   }

   public static void collectNamespaces(ITableSetUsage object, NamespaceGenerator namespaces)
   {
      Utilities.collectNamespaces(object, namespaces, propDescs,
                            "http://schemas.raldevik.com/msglogdb/types",
                            com.raldevik.msglogdb.types.ITableSetUsage.class);
   }

   public void deserializeContents(Deserializer deser,
                                   ChildIterator children,
                                   Map valuesMap,
                                   DeserializationContext dctx)
                throws DeserializationException
   {
      deserializeContents(this, deser, children, valuesMap, dctx);
   }

   /**
    * A null values map is replaced with an empty one before DatastoreUtilities receives it, so
    * callers may pass null.
    */
   public static void deserializeContents(ITableSetUsage object, Deserializer deser,
                                          ChildIterator children,
                                          Map valuesMap,
                                          DeserializationContext dctx)
               throws DeserializationException
   {
      if(valuesMap == null)
         valuesMap = Utilities.emptyMap();
      DatastoreUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs,
                               "http://schemas.raldevik.com/msglogdb/types",
                               "TableSetUsageVersion", null,
                               com.raldevik.msglogdb.types.ITableSetUsage.class);
   }

   /**
    * Called by clone as its last step. This type has no post-processing, so the method does
    * nothing.
    */
   public void deserializationComplete() throws DeserializationException
   {
   }

   /**
    * Uses clone persistence state 1, the same default as the static overload without a state;
    * dhClone passes 2 instead.
    */
   public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException
   {
      return clone(this, deser, valuesMap, 1);
   }

   public DataClass clone(Deserializer deser, Map valuesMap,
                                     int clonePersistenceState)
                     throws SerializationException
   {
      return clone(this, deser, valuesMap, clonePersistenceState);
   }

   /**
    * With a null deser the new instance comes from Utilities.newInstance on object itself;
    * otherwise deser builds one from the interface class and valuesMap. Fields and then
    * persistence state are copied while dhSetIgnoreChanges is true. deserializationComplete runs
    * only after it is set back to false, so keep these five steps in this order.
    */
   public static ITableSetUsage clone(ITableSetUsage object, Deserializer deser, Map valuesMap,
                                      int clonePersistenceState)
                     throws SerializationException
   {
      ITableSetUsage newObj = (ITableSetUsage)(deser==null ?
         Utilities.newInstance(object, valuesMap) :
         deser.newInstance( com.raldevik.msglogdb.types.ITableSetUsage.class, valuesMap));
         newObj.dhSetIgnoreChanges(true);
         newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
         // Copies the persistence state after the fields, using the same clonePersistenceState
         // given to copyFrom.
         CommonDataHolder.dhCopyStateFrom(clonePersistenceState, newObj, object);
         newObj.dhSetIgnoreChanges(false);
         newObj.deserializationComplete();
        return newObj;
   }

   /**
    * Fixes clonePersistenceState at 1, matching the instance clone that takes no state.
    */
   public static ITableSetUsage clone(ITableSetUsage object, Deserializer deser, Map valuesMap)
                     throws SerializationException
   {
      return clone(object, deser, valuesMap, 1);
   }

   public void copyFrom(Deserializer deser, Map valuesMap, ITableSetUsage src,
                                     int clonePersistenceState)
                     throws SerializationException
   {
      copyFrom(this, deser, valuesMap, src, clonePersistenceState);
   }

   /**
    * DatastoreUtilities.copyFrom takes the source first and the target second, the reverse of this
    * method's parameter order.
    */
   public static void copyFrom(ITableSetUsage object, Deserializer deser, Map valuesMap,
                               ITableSetUsage src, int clonePersistenceState)
                     throws SerializationException
   {
      DatastoreUtilities.copyFrom(
            src, object, deser, propDescs, valuesMap, clonePersistenceState,
            null,
            com.raldevik.msglogdb.types.ITableSetUsage.class);
   }

   /**
    * Looks up the holder class through the inherited _cdh by this class's fully qualified name as
    * a string, so moving or renaming the class means updating that string too.
    */
   public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory)
   {
      return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.TableSetUsage");
   }

   /**
    * Clones with no deserializer, so the copy comes from Utilities.newInstance, with an empty
    * values map and persistence state 2 rather than the default 1.
    */
   public DataHolder dhClone() throws SerializationException
   {
      DataHolder cloned = clone(this, null, Utilities.emptyMap(),
                                2);
      return cloned;
   }

   /**
     * If the named SOA property is belongs to this class, sets
     * the properties of the corresponding PropertyInfo object
     * to describe the the property accordingly.
     */
   protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info)
   {
      // The defining class is set before any name is matched, so a name handed on to the
      // superclass arrives with ITableSetUsage already set on info.
      info.setDefiningClass(com.raldevik.msglogdb.types.ITableSetUsage.class);

      // Names are compared with ==, by reference, so a match needs the same String instance as
      // these literals, such as another literal or an interned string. An equal but separate
      // string falls through to the superclass. The indices set here must agree with
      // getSOAProperty and setSOAProperty.
      if(propName == "dbTypeId")
      {
         info.setIndex(0);
         return;
      }
      if(propName == "dest_id")
      {
         info.setIndex(1);
         return;
      }
      if(propName == "fragment_number")
      {
         info.setIndex(2);
         return;
      }
      if(propName == "retentionTime")
      {
         info.setIndex(3);
         return;
      }
      if(propName == "table_set_id")
      {
         info.setIndex(4);
         return;
      }
      if(propName == "usage_start_time")
      {
         info.setIndex(5);
         return;
      }
      super.getSOAPropertyInfo(propName, info);
   }


   /**
    * Returns the SOA type for this class
    */
   public QName getSchemaType()
   {
      // Returns the inherited s_schemaType, the same value the serializeFragment methods report
      // when no local tag name is given.
      return s_schemaType;
   }
}
