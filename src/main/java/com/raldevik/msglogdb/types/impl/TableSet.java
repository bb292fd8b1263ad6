/*
 * Holds the four numeric fields of a table set (current table id, database type id, rotation
 * frequency and table set id) as a persistent data object and exposes them to a generic property
 * framework by index. getSOAPropertyInfo turns a property name into an index from 0 to 3, and
 * getSOAProperty and setSOAProperty switch on that index to read or write the field. The static
 * propDescs array is passed to the Utilities and DatastoreUtilities helpers for DOM, string and
 * Fast Infoset serialization, namespace collection, deserialization and copying. Each instance
 * method forwards to a static twin that takes an ITableSet, so the same routines can act on any
 * implementation of the interface. A clone is built by creating an instance, copying fields and
 * persistence state with change tracking switched off, then calling deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.ITableSet;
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
 * The persistence and property machinery comes from PersistentDataClassBase; this class adds the
 * ITableSet fields and routes its own property indexes, leaving other types to the superclass.
 */
public class TableSet extends PersistentDataClassBase implements ITableSet {

        /**
         * Holds only what setCurrent_table_id stores; no default is set, so a new instance keeps
         * the Java default of 0.
         */
        private long _current_table_id;
        public long getCurrent_table_id() {
            return _current_table_id;
        }
        public void setCurrent_table_id(long theCurrent_table_id) {
            // The change is reported under the property name before the field is written, so the
            // tracker sees the name even when the new value equals the old one.
            dhTouched("current_table_id");
            _current_table_id = theCurrent_table_id;
        }

        private int _dbTypeId;
        public int getDbTypeId() {
            return _dbTypeId;
        }
        public void setDbTypeId(int theDbTypeId) {
            dhTouched("dbTypeId");
            _dbTypeId = theDbTypeId;
        }

        private long _rotation_frequency;
        public long getRotation_frequency() {
            return _rotation_frequency;
        }
        public void setRotation_frequency(long theRotation_frequency) {
            dhTouched("rotation_frequency");
            _rotation_frequency = theRotation_frequency;
        }

        private long _table_set_id;
        public long getTable_set_id() {
            return _table_set_id;
        }
        public void setTable_set_id(long theTable_set_id) {
            dhTouched("table_set_id");
            _table_set_id = theTable_set_id;
        }

    /**
     * Runs through the public setters rather than the fields, so on a new instance dbTypeId and
     * rotation_frequency are reported to dhTouched; the two id fields are left at 0 without being
     * touched.
     */
    private void set__default__values()
    {
        this.setDbTypeId(0);
        // Boxing 30 into a Long and unboxing it again gives the plain long 30, which becomes the
        // rotation frequency of any new instance.
        this.setRotation_frequency(new Long(30).longValue());
    }

    /**
     * The valuesMap argument is not read; construction only applies the defaults.
     */
    public TableSet(Map valuesMap)
    {
        set__default__values();
    }

    public TableSet()
    {
        // Goes through the Map constructor with an empty map, so both constructors end with the
        // same defaults.
        this(Utilities.emptyMap());
    }

    /**
     * Describes the four properties to the serialization helpers, each with its qualified name in
     * the types namespace. The second integer in each entry equals the index that the switch
     * statements below use for the same field, for example 3 for table_set_id and 1 for dbTypeId,
     * so the two must be kept in step.
     */
    private static SOAPropertyDescriptor[] propDescs = {
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "table_set_id"),
            "table_set_id", null, 
            4, 3, 0, 
            "table_set_id", "http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "current_table_id"),
            "current_table_id", null, 
            4, 0, 0, 
            "current_table_id", "http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "rotation_frequency"),
            "rotation_frequency", null, 
            4, 2, 0, 
            "rotation_frequency", "http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"),
            "dbTypeId", null, 
            3, 1, 8193, 
            "dbTypeId", "http://schemas.raldevik.com/msglogdb/types"),

    };
    
    /**
     * Returns the value boxed when asDataHolder is true; otherwise it writes the value into the
     * matching primitive slot of propDataHolder (longValue, or intValue for dbTypeId) and returns
     * null.
     */
    public Object getSOAProperty(int propertyIndex, Class specificType, PropertyDataHolder propDataHolder, boolean asDataHolder) {
        // Only requests made for the ITableSet view are answered here; any other type is handled
        // by the superclass.
        if (specificType != ITableSet.class)
            return super.getSOAProperty(propertyIndex, specificType, propDataHolder, asDataHolder);
        
        switch (propertyIndex) {
            case 0:
                if (asDataHolder)
                    return new Long(getCurrent_table_id());
                else
                    propDataHolder.longValue = getCurrent_table_id();
                break;

            case 1:
                if (asDataHolder)
                    return new Integer(getDbTypeId());
                else
                    propDataHolder.intValue = getDbTypeId();
                break;

            case 2:
                if (asDataHolder)
                    return new Long(getRotation_frequency());
                else
                    propDataHolder.longValue = getRotation_frequency();
                break;

            case 3:
                if (asDataHolder)
                    return new Long(getTable_set_id());
                else
                    propDataHolder.longValue = getTable_set_id();
                break;

            // Indexes outside 0 to 3 are passed to Utilities.unknownProperty, and if that call
            // returns, the method ends by returning null.
            default:
                Utilities.unknownProperty(propertyIndex, specificType);
        }

        return null;
    }
    
    /**
     * Mirrors getSOAProperty: with isDataHolder it unboxes obj through the Utilities helpers,
     * otherwise it reads the primitive slot from propDataHolder. Every branch goes through the
     * public setter, so each write is reported to dhTouched.
     */
    public void setSOAProperty(int propertyIndex, Class specificType, PropertyDataHolder propDataHolder, Object obj, boolean isDataHolder) {
        if (specificType != ITableSet.class)
            super.setSOAProperty(propertyIndex, specificType, propDataHolder, obj, isDataHolder);
        else {
            switch (propertyIndex) {
                case 0:
                    if (isDataHolder)
                        setCurrent_table_id(Utilities.unboxLongVal(obj));
                    else
                        setCurrent_table_id(propDataHolder.longValue);
                    break;
    
                // dbTypeId is the only int property, so it reads intValue where the others read
                // longValue.
                case 1:
                    if (isDataHolder)
                        setDbTypeId(Utilities.unboxIntVal(obj));
                    else
                        setDbTypeId(propDataHolder.intValue);
                    break;
    
                case 2:
                    if (isDataHolder)
                        setRotation_frequency(Utilities.unboxLongVal(obj));
                    else
                        setRotation_frequency(propDataHolder.longValue);
                    break;
    
                case 3:
                    if (isDataHolder)
                        setTable_set_id(Utilities.unboxLongVal(obj));
                    else
                        setTable_set_id(propDataHolder.longValue);
                    break;
    
                default:
                    Utilities.unknownProperty(propertyIndex, specificType);
            }
        }
    }

    /**
     * None of this type's properties is a nested data class, so for ITableSet every index goes to
     * unknownProperty and null is returned.
     */
    public Object getSOAPropertyAsDataClass(int propertyIndex, Class specificType, PropertyDataHolder propDataHolder, boolean asDataHolder) throws TypeNotFoundException {
        if (specificType != ITableSet.class)
            return super.getSOAPropertyAsDataClass(propertyIndex, specificType, propDataHolder, asDataHolder);
        
        switch (propertyIndex) {
            default:
                Utilities.unknownProperty(propertyIndex, specificType);
                return null;
        }
    }

    /**
     * For the same reason every index given for ITableSet goes to unknownProperty, and nothing is
     * stored.
     */
    public void setSOAPropertyAsDataClass(int propertyIndex, Class specificType, PropertyDataHolder propDataHolder, Object obj, boolean isDataHolder) {
        if (specificType != ITableSet.class)
            super.setSOAPropertyAsDataClass(propertyIndex, specificType, propDataHolder, obj, isDataHolder);
        else {
            switch (propertyIndex) {
                default:
                    Utilities.unknownProperty(propertyIndex, specificType);
            }
        }
    }
        
    /**
     * ITableSet has no multi-valued property to append to, so every index given for it goes to
     * unknownProperty.
     */
    public void addSOAProperty(int propertyIndex, Class specificType, Object obj) {
        if (specificType != ITableSet.class)
            super.addSOAProperty(propertyIndex, specificType, obj);
        else {
            switch (propertyIndex) {
                default:
                    Utilities.unknownProperty(propertyIndex, specificType);
            }
        }
    }

    /**
     * A null element name is first reported through noGlobalElementForType with this type's schema
     * type; if that call returns, serialization still proceeds.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String namespace, String name) throws SerializationException {
        if (name == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        return Utilities.serializeFragment(this, parent, namespaces, namespace, name);
    }

    public void serializeContents(Element elem, NamespaceGenerator namespaces) throws SerializationException {
        serializeContents(this, elem, namespaces);
    }

    /**
     * Writes the child content for any ITableSet by handing propDescs, the types namespace, the
     * TableSetVersion name and the ITableSet class to the shared helper.
     */
    public static void serializeContents(ITableSet obj, Element elem, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContents(obj, elem,
                                    namespaces, propDescs,
                                    "http://schemas.raldevik.com/msglogdb/types", "TableSetVersion",
                                    ITableSet.class);
    }

    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
                                          String namespace, String name, String runtimeTypeNS) throws SerializationException {
        if (name == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        
        Utilities.serializeFragmentToString(this, creator,
                                            namespaces, namespace, name, runtimeTypeNS);
    }

    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeContentsToString(this, creator, namespaces);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeAttributesToString(this, creator, namespaces);
    }

    /**
     * Uses the same helper as serializeContentsToString; the leading true is the only difference
     * between the attribute pass and the content pass.
     */
    public static void serializeAttributesToString(ITableSet obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString(true, obj, creator, namespaces, propDescs,
                                            "http://schemas.raldevik.com/msglogdb/types", "TableSetVersion",
                                            ITableSet.class);
    }

    /**
     * Passes false as the first argument, where the attribute variant passes true.
     */
    public static void serializeContentsToString(ITableSet obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString(false, obj, creator, namespaces, propDescs,
                                            "http://schemas.raldevik.com/msglogdb/types", "TableSetVersion",
                                            ITableSet.class);
    }
    
    /**
     * Follows the same null-name check as the DOM and string variants, then writes in Fast Infoset
     * form and may also throw IOException from the serializer.
     */
    public void serializeFragmentToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces,
                                      String namespace, String name, String runtimeTypeNS)
        throws SerializationException, IOException {
        if (name == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
    
        Utilities.serializeFragmentToFI(this, ser, namespaces, namespace, name, runtimeTypeNS);
    }

    public void serializeContentsToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, IOException {
        serializeContentsToFI(this, ser, namespaces);
    }

    public void serializeAttributesToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, IOException {
        serializeAttributesToFI(this, ser, namespaces);
    }

    /**
     * Uses the same true/false split as the string variants, this time for the Fast Infoset
     * serializer.
     */
    public static void serializeAttributesToFI(ITableSet obj, FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(true, obj, ser, namespaces, propDescs,
                                        "http://schemas.raldevik.com/msglogdb/types", "TableSetVersion",
                                        ITableSet.class);
    }

    public static void serializeContentsToFI(ITableSet obj, FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false, obj, ser, namespaces, propDescs,
                                        "http://schemas.raldevik.com/msglogdb/types", "TableSetVersion",
                                        ITableSet.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces)
    {
        collectNamespaces(this, namespaces);
    }

    public static void collectNamespaces(ITableSet obj, NamespaceGenerator namespaces)
    {
        // Lets the helper register the namespaces that propDescs and the types namespace need
        // before any element is written.
        Utilities.collectNamespaces(obj, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", ITableSet.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator iter,
                                    Map ifParams, DeserializationContext ctx) throws DeserializationException {

        deserializeContents(this, deser, iter, ifParams, ctx);
    }

    /**
     * Reads child elements from iter into obj, driven by propDescs, using the datastore helper
     * rather than the plain Utilities one.
     */
    public static void deserializeContents(ITableSet obj, Deserializer deser, ChildIterator iter,
                                           Map ifParams, DeserializationContext ctx) throws DeserializationException {
        // A null ifParams is replaced by an empty map, so callers may pass null.
        if (ifParams == null)
            ifParams = Utilities.emptyMap();

        DatastoreUtilities.deserializeContents(obj, deser, iter, ifParams, ctx,
                                               propDescs, "http://schemas.raldevik.com/msglogdb/types", "TableSetVersion", null, ITableSet.class);
    }

    /**
     * Called by clone after all fields are copied; this type has nothing to finish, so the body is
     * empty.
     */
    public void deserializationComplete() throws DeserializationException {
    }

    /**
     * The one-persistence-state overloads pass 1 as clonePersistenceState; dhClone passes 2.
     */
    public DataClass clone(Deserializer deser, Map ifParams) throws SerializationException {
        return clone(this, deser, ifParams, 1);
    }

    public DataClass clone(Deserializer deser, Map ifParams, int clonePersistenceState) throws SerializationException {
        return clone(this, deser, ifParams, clonePersistenceState);
    }

    public static ITableSet clone(ITableSet obj, Deserializer deser, Map ifParams, int clonePersistenceState) throws SerializationException {
        // Without a Deserializer the instance comes from Utilities.newInstance based on obj; with
        // one, the Deserializer creates it for the ITableSet interface.
        ITableSet retVal = (ITableSet)((deser == null) ?
                                              Utilities.newInstance(obj, ifParams) :
                                              deser.newInstance(ITableSet.class, ifParams));

        // Change tracking is switched off around the copy so that the setter calls made by
        // copyFrom run while changes are being ignored.
        retVal.dhSetIgnoreChanges(true);
        retVal.copyFrom(deser, ifParams, obj, clonePersistenceState);
        // Persistence state is copied after the fields, still with tracking off, and according to
        // clonePersistenceState.
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, retVal, obj);
        // Tracking is switched back on before the clone is returned, so later edits to it are
        // recorded again.
        retVal.dhSetIgnoreChanges(false);

        // Calling this last mirrors the end of deserialization and lets an implementation complete
        // itself once every field is present.
        retVal.deserializationComplete();

        return retVal;
    }

    public static ITableSet clone(ITableSet obj, Deserializer deser, Map ifParams) throws SerializationException {
        return clone(obj, deser, ifParams, 1);
    }

    public void copyFrom(Deserializer deser, Map ifParams, ITableSet source, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, ifParams, source, clonePersistenceState);
    }

    public static void copyFrom(ITableSet obj, Deserializer deser, Map ifParams, ITableSet source, int clonePersistenceState) throws SerializationException {
        // Note the argument order: the helper takes the source first and the target second, the
        // reverse of this method's parameters.
        DatastoreUtilities.copyFrom(source, obj, deser, propDescs, ifParams, clonePersistenceState, null, ITableSet.class);
    }

    public DataHolderClass dhGetDataHolderClass(DataHolderFactory holderFactory)
    {
        // The class is named by a fully qualified string rather than a Class object; it must be
        // changed if this class is moved or renamed.
        return _cdh.dhGetDataHolderClass(holderFactory, "com.raldevik.msglogdb.types.impl.TableSet");
    }

    public DataHolder dhClone() throws SerializationException
    {
        // Copies through the static clone with no Deserializer, an empty map and persistence state
        // 2, so the copy is built by Utilities.newInstance.
        DataHolder retVal = clone(this, null, Utilities.emptyMap(), 2);

        return retVal;
    }

    /**
     * Records ITableSet as the defining class first, then sets the index that matches the switch
     * cases and propDescs, for example 2 for rotation_frequency.
     */
    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info)
    {
        info.setDefiningClass(ITableSet.class);

        // The names are compared with ==, that is by reference rather than by content.
        if (propName == "current_table_id") {
            info.setIndex(0);
            return;
        }

        if (propName == "dbTypeId") {
            info.setIndex(1);
            return;
        }

        if (propName == "rotation_frequency") {
            info.setIndex(2);
            return;
        }

        if (propName == "table_set_id") {
            info.setIndex(3);
            return;
        }

        // Any name not listed here, ITableSet as the defining class already set, is passed to the
        // superclass.
        super.getSOAPropertyInfo(propName, info);
    }

    /**
     * s_schemaType is not declared in this class; it is the same value passed to
     * noGlobalElementForType when a fragment has no name.
     */
    public QName getSchemaType() { return s_schemaType; }
}
