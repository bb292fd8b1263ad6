/*
 * Holds one fingerprint record of sixteen named properties and lets a generic property framework
 * read and write them by integer index. getSOAPropertyInfo maps a name to an index from 0 to 15,
 * getSOAProperty and setSOAProperty switch on that index to reach the typed accessors, and the
 * static propDescs table carries the same indexes for serializing, deserializing, collecting
 * namespaces and copying, all handed to Utilities or DatastoreUtilities. Each setter reports its
 * property name through dhTouched before storing. Cloning copies properties and holder state with
 * change tracking paused, then calls deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IFingerprint;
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

public class Fingerprint extends PersistentDataClassBase implements IFingerprint {

    /**
     * Shared by all instances and filled once by the static initializer; the fifth constructor
     * argument of each descriptor is the index the property switches use, so an index changed here
     * must also change in getSOAProperty, setSOAProperty and getSOAPropertyInfo or the
     * name-to-accessor mapping splits.
     */
    private static SOAPropertyDescriptor propDescs[];
    private String _callerEndpoint;
    private String _callerOperation;
    private String _callerService;
    private String _callerServiceId;
    private String _dbPK;
    private int _dbTypeId;
    private String _endpoint;
    private long _entry_time;
    private String _interactionId;
    private String _operation;
    private String _out_fp;
    private long _request_time;
    private String _service;
    private String _serviceId;

    /**
     * Goes through the setter rather than the field, so dbTypeId is reported to dhTouched as well
     * as set to 0; no other property gets a default here, so strings start null and both times
     * start at 0L.
     */
    private void set__default__values() {
        setDbTypeId(0);
    }

    /**
     * Both constructors end here, so defaults are applied on every construction path, including
     * the no-argument one.
     */
    public Fingerprint(Map valuesMap) {
        set__default__values();
    }

    /**
     * Supplies the empty map from Utilities so callers without values still reach the defaulting
     * constructor.
     */
    public Fingerprint() {
        this(Utilities.emptyMap());
    }

    public String getCallerEndpoint() {
        return _callerEndpoint;
    }

    /**
     * As in every setter below, dhTouched receives the same property name that appears in
     * propDescs and getSOAPropertyInfo, and it runs before the field is assigned.
     */
    public void setCallerEndpoint(String theCallerEndpoint) {
        dhTouched("callerEndpoint");
        _callerEndpoint = theCallerEndpoint;
    }

    public String getCallerOperation() {
        return _callerOperation;
    }

    public void setCallerOperation(String theCallerOperation) {
        dhTouched("callerOperation");
        _callerOperation = theCallerOperation;
    }

    public String getCallerService() {
        return _callerService;
    }

    public void setCallerService(String theCallerService) {
        dhTouched("callerService");
        _callerService = theCallerService;
    }

    public String getCallerServiceId() {
        return _callerServiceId;
    }

    public void setCallerServiceId(String theCallerServiceId) {
        dhTouched("callerServiceId");
        _callerServiceId = theCallerServiceId;
    }

    public String getDbPK() {
        return _dbPK;
    }

    public void setDbPK(String theDbPK) {
        dhTouched("dbPK");
        _dbPK = theDbPK;
    }

    public int getDbTypeId() {
        return _dbTypeId;
    }

    /**
     * Called from set__default__values during construction, so this touch also happens for every
     * new instance.
     */
    public void setDbTypeId(int theDbTypeId) {
        dhTouched("dbTypeId");
        _dbTypeId = theDbTypeId;
    }

    public String getEndpoint() {
        return _endpoint;
    }

    public void setEndpoint(String theEndpoint) {
        dhTouched("endpoint");
        _endpoint = theEndpoint;
    }

    public long getEntry_time() {
        return _entry_time;
    }

    public void setEntry_time(long theEntry_time) {
        dhTouched("entry_time");
        _entry_time = theEntry_time;
    }

    public String getInteractionId() {
        return _interactionId;
    }

    public void setInteractionId(String theInteractionId) {
        dhTouched("interactionId");
        _interactionId = theInteractionId;
    }

    public String getOperation() {
        return _operation;
    }

    public void setOperation(String theOperation) {
        dhTouched("operation");
        _operation = theOperation;
    }

    public String getOut_fp() {
        return _out_fp;
    }

    public void setOut_fp(String theOut_fp) {
        dhTouched("out_fp");
        _out_fp = theOut_fp;
    }

    public long getRequest_time() {
        return _request_time;
    }

    public void setRequest_time(long theRequest_time) {
        dhTouched("request_time");
        _request_time = theRequest_time;
    }

    public String getService() {
        return _service;
    }

    public void setService(String theService) {
        dhTouched("service");
        _service = theService;
    }

    public String getServiceId() {
        return _serviceId;
    }

    public void setServiceId(String theServiceId) {
        dhTouched("serviceId");
        _serviceId = theServiceId;
    }

    /**
     * Index-based read used by the generic framework. String properties are returned directly; for
     * the int and long properties the caller chooses between a boxed return and writing into
     * tmpProp, in which case null is returned and the caller must read the holder.
     */
    public Object getSOAProperty(int index, Class definingClass, PropertyDataHolder tmpProp,
            boolean boxPrimitives) {
        // Indexes only mean something for IFingerprint, so a request naming any other defining
        // class is passed to the superclass unchanged.
        if(definingClass != IFingerprint.class) {
            return super.getSOAProperty(index, definingClass, tmpProp, boxPrimitives);
        }
        switch(index) {
            case 0: return getCallerEndpoint();
            case 1: return getCallerOperation();
            case 2: return getCallerService();
            case 3: return getCallerServiceId();
            case 4: return getDbPK();
            // Example: with dbTypeId 7, boxPrimitives true returns Integer 7, while false stores 7
            // in tmpProp.intValue and returns null.
            case 5:
                if(boxPrimitives) {
                    return new Integer(getDbTypeId());
                }
                tmpProp.intValue = getDbTypeId();
                return null;
            case 6: return getEndpoint();
            // Same pattern for long values: boxed Long, or tmpProp.longValue with a null return.
            case 7:
                if(boxPrimitives) {
                    return new Long(getEntry_time());
                }
                tmpProp.longValue = getEntry_time();
                return null;
            // Index 8 is in_fp, which has no field, so reads always give null; index 10,
            // lta_identifier, behaves the same below.
            case 8: return null;
            case 9: return getInteractionId();
            case 10: return null;
            case 11: return getOperation();
            case 12: return getOut_fp();
            case 13:
                if(boxPrimitives) {
                    return new Long(getRequest_time());
                }
                tmpProp.longValue = getRequest_time();
                return null;
            case 14: return getService();
            case 15: return getServiceId();
        }
        // Reached only for indexes outside 0 to 15; the index and class go to
        // Utilities.unknownProperty, and if that returns, the result is null.
        Utilities.unknownProperty(index, definingClass);
        return null;
    }

    /**
     * Index-based write mirroring getSOAProperty. String properties cast value directly, so a
     * non-String value throws ClassCastException; for the primitive properties isBoxed decides
     * whether value is unboxed through Utilities or the number is taken from tmpProp.
     */
    public void setSOAProperty(int index, Class definingClass, PropertyDataHolder tmpProp, Object value,
            boolean isBoxed) {
        // Other defining classes go to the superclass and return at once, so the switch below
        // never sees their indexes.
        if(definingClass != IFingerprint.class) {
            super.setSOAProperty(index, definingClass, tmpProp, value, isBoxed);
            return;
        }
        switch(index) {
            case 0: 
                setCallerEndpoint((String)value);
                return;
            case 1: 
                setCallerOperation((String)value);
                return;
            case 2: 
                setCallerService((String)value);
                return;
            case 3: 
                setCallerServiceId((String)value);
                return;
            case 4: 
                setDbPK((String)value);
                return;
            // Example: isBoxed false with tmpProp.intValue 3 calls setDbTypeId(3) and ignores
            // value; isBoxed true takes the int from value instead.
            case 5:
                if(isBoxed) {
                    setDbTypeId(Utilities.unboxIntVal(value));
                } else {
                    setDbTypeId(tmpProp.intValue);
                }
                return;
            case 6: 
                setEndpoint((String)value);
                return;
            case 7:
                if(isBoxed) {
                    setEntry_time(Utilities.unboxLongVal(value));
                } else {
                    setEntry_time(tmpProp.longValue);
                }
                return;
            // Nothing is stored for in_fp; the write is reported to Utilities.expungedPropertySet
            // with the property name and this schema type, and index 10 does the same for
            // lta_identifier.
            case 8: 
                Utilities.expungedPropertySet("in_fp", getSchemaType());
                return;
            case 9: 
                setInteractionId((String)value);
                return;
            case 10: 
                Utilities.expungedPropertySet("lta_identifier", getSchemaType());
                return;
            case 11: 
                setOperation((String)value);
                return;
            case 12: 
                setOut_fp((String)value);
                return;
            case 13:
                if(isBoxed) {
                    setRequest_time(Utilities.unboxLongVal(value));
                } else {
                    setRequest_time(tmpProp.longValue);
                }
                return;
            case 14: 
                setService((String)value);
                return;
            case 15: 
                setServiceId((String)value);
                return;
        }
        // Unmatched indexes are reported the same way as in getSOAProperty.
        Utilities.unknownProperty(index, definingClass);
    }

    /**
     * The switch has no cases, so for IFingerprint every index goes to unknownProperty; only the
     * superclass path can yield a data-class value.
     */
    public Object getSOAPropertyAsDataClass(int index, Class definingClass,
            PropertyDataHolder tmpProp, boolean boxPrimitives) throws TypeNotFoundException {
        if(definingClass != IFingerprint.class) {
            return super.getSOAPropertyAsDataClass(index, definingClass, tmpProp, boxPrimitives);
        }
        switch(index) {
        }
        Utilities.unknownProperty(index, definingClass);
        return null;
    }

    /**
     * Same shape as the getter above: every IFingerprint index is reported as unknown.
     */
    public void setSOAPropertyAsDataClass(int index, Class definingClass, PropertyDataHolder tmpProp,
            Object value, boolean isBoxed) {
        if(definingClass != IFingerprint.class) {
            super.setSOAPropertyAsDataClass(index, definingClass, tmpProp, value, isBoxed);
            return;
        }
        switch(index) {
        }
        Utilities.unknownProperty(index, definingClass);
    }

    /**
     * No IFingerprint property accepts added values, so every IFingerprint index is reported as
     * unknown.
     */
    public void addSOAProperty(int index, Class definingClass, Object value) {
        if(definingClass != IFingerprint.class) {
            super.addSOAProperty(index, definingClass, value);
            return;
        }
        switch(index) {
        }
        Utilities.unknownProperty(index, definingClass);
    }

    /**
     * Writes this object as a DOM element under parent. A null tag_local is first reported through
     * Utilities.noGlobalElementForType with this schema type, and then the work is handed to
     * Utilities.serializeFragment.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tag_uri,
            String tag_local) throws SerializationException {
        if(tag_local == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        return Utilities.serializeFragment(this, parent, namespaces, tag_uri, tag_local);
    }

    public void serializeContents(Element parent, NamespaceGenerator namespaces)
            throws SerializationException {
        serializeContents(this, parent, namespaces);
    }

    /**
     * Static so the contents of any IFingerprint, not only this class, can be written; propDescs
     * drives which properties are emitted, with the types namespace and the FingerprintVersion
     * name passed alongside.
     */
    public static void serializeContents(IFingerprint obj, Element parent,
            NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContents(obj, parent, namespaces, propDescs,
                "http://schemas.raldevik.com/msglogdb/types", "FingerprintVersion", IFingerprint.class);
    }

    /**
     * String-building twin of serializeFragment, with the same null tag_local report before
     * delegating.
     */
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces,
            String tag_uri, String tag_local, String ns_runtime_tag) throws SerializationException {
        if(tag_local == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        Utilities.serializeFragmentToString(this, creator, namespaces, tag_uri, tag_local,
                ns_runtime_tag);
    }

    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces)
            throws SerializationException {
        serializeContentsToString(this, creator, namespaces);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces)
            throws SerializationException {
        serializeAttributesToString(this, creator, namespaces);
    }

    /**
     * Differs from serializeContentsToString only in passing true as the first argument to
     * Utilities, which selects the attribute pass over the content pass.
     */
    public static void serializeAttributesToString(IFingerprint obj, XMLCreator creator,
            NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString(true, obj, creator, namespaces, propDescs,
                "http://schemas.raldevik.com/msglogdb/types", "FingerprintVersion", IFingerprint.class);
    }

    public static void serializeContentsToString(IFingerprint obj, XMLCreator creator,
            NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString(false, obj, creator, namespaces, propDescs,
                "http://schemas.raldevik.com/msglogdb/types", "FingerprintVersion", IFingerprint.class);
    }

    /**
     * Fast Infoset twin of serializeFragment, with the same null tag_local handling; it can also
     * throw IOException from the stream.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces,
            String tag_uri, String tag_local, String ns_runtime_tag) throws SerializationException,
            IOException {
        if(tag_local == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tag_uri, tag_local, ns_runtime_tag);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
            throws SerializationException, IOException {
        serializeContentsToFI(this, fiss, namespaces);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
            throws SerializationException, IOException {
        serializeAttributesToFI(this, fiss, namespaces);
    }

    /**
     * As with the string form, true selects the attribute pass and false in serializeContentsToFI
     * selects the content pass, over the same propDescs.
     */
    public static void serializeAttributesToFI(IFingerprint obj, FastInfosetSerializer fiss,
            NamespaceGenerator namespaces) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(true, obj, fiss, namespaces, propDescs,
                "http://schemas.raldevik.com/msglogdb/types", "FingerprintVersion", IFingerprint.class);
    }

    public static void serializeContentsToFI(IFingerprint obj, FastInfosetSerializer fiss,
            NamespaceGenerator namespaces) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false, obj, fiss, namespaces, propDescs,
                "http://schemas.raldevik.com/msglogdb/types", "FingerprintVersion", IFingerprint.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }

    /**
     * Walks the same descriptor table to register the namespaces this object needs before output
     * is written.
     */
    public static void collectNamespaces(IFingerprint obj, NamespaceGenerator namespaces) {
        Utilities.collectNamespaces(obj, namespaces, propDescs,
                "http://schemas.raldevik.com/msglogdb/types", IFingerprint.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap,
            DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }

    /**
     * Fills obj from the child elements using propDescs; a null valuesMap is swapped for an empty
     * map first so DatastoreUtilities always receives a map.
     */
    public static void deserializeContents(IFingerprint obj, Deserializer deser,
            ChildIterator children, Map valuesMap, DeserializationContext dctx)
            throws DeserializationException {
        if(valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        DatastoreUtilities.deserializeContents(obj, deser, children, valuesMap, dctx, propDescs,
                "http://schemas.raldevik.com/msglogdb/types", "FingerprintVersion", null, IFingerprint.class);
    }

    /**
     * Has no post-deserialization work, but clone still calls it as its last step, so adding work
     * here also affects every clone.
     */
    public void deserializationComplete() throws DeserializationException {}

    /**
     * Uses persistence state 1, the same default as the static three-argument clone.
     */
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        return clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
            throws SerializationException {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    /**
     * Builds a copy in a fixed order: create, pause change tracking, copy properties, copy holder
     * state for the given persistence state, resume tracking, then finish. Copying happens while
     * tracking is paused, so the setter calls made by copyFrom run with changes ignored.
     */
    public static IFingerprint clone(IFingerprint sourceObj, Deserializer deser, Map valuesMap,
            int clonePersistenceState) throws SerializationException {
        // With a Deserializer the new object comes from deser.newInstance for IFingerprint;
        // without one Utilities.newInstance is given the source object, as dhClone relies on.
        IFingerprint newObj = deser != null ? (IFingerprint)deser.newInstance(IFingerprint.class, valuesMap) : (IFingerprint)Utilities.newInstance(sourceObj, valuesMap);
        newObj.dhSetIgnoreChanges(true);
        newObj.copyFrom(deser, valuesMap, sourceObj, clonePersistenceState);
        // Runs after the property copy, so the holder state of sourceObj is applied on top of the
        // copied values.
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, newObj, sourceObj);
        // Tracking is turned back on before deserializationComplete, so anything that method
        // changes is recorded normally.
        newObj.dhSetIgnoreChanges(false);
        newObj.deserializationComplete();
        return newObj;
    }

    public static IFingerprint clone(IFingerprint sourceObj, Deserializer deser, Map valuesMap)
            throws SerializationException {
        return clone(sourceObj, deser, valuesMap, 1);
    }

    public void copyFrom(Deserializer deser, Map valuesMap, IFingerprint sourceObj,
            int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, valuesMap, sourceObj, clonePersistenceState);
    }

    /**
     * Property-by-property copy driven by propDescs, handed to DatastoreUtilities along with the
     * persistence state.
     */
    public static void copyFrom(IFingerprint obj, Deserializer deser, Map valuesMap,
            IFingerprint sourceObj, int clonePersistenceState) throws SerializationException {
        DatastoreUtilities.copyFrom(sourceObj, obj, deser, propDescs, valuesMap,
                clonePersistenceState, null, IFingerprint.class);
    }

    public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory) {
        // The fully qualified class name is passed as a literal, so renaming or moving this class
        // means updating the string.
        return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.Fingerprint");
    }

    /**
     * Passes no Deserializer and persistence state 2, so the copy is created through
     * Utilities.newInstance from this object.
     */
    public DataHolder dhClone() throws SerializationException {
        DataHolder result = clone(this, null, Utilities.emptyMap(), 2);
        return result;
    }

    /**
     * Resolves a property name to the index used by the switches above. The defining class is set
     * to IFingerprint first, so a name not found here reaches the superclass with that class
     * already recorded in info.
     */
    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info) {
        info.setDefiningClass(IFingerprint.class);
        // Names are compared with ==, so a match needs the very String instance of these literals,
        // such as an interned constant; any other instance with equal text falls through to the
        // superclass.
        if(propName == "callerEndpoint") {
            info.setIndex(0);
            return;
        }
        if(propName == "callerOperation") {
            info.setIndex(1);
            return;
        }
        if(propName == "callerService") {
            info.setIndex(2);
            return;
        }
        if(propName == "callerServiceId") {
            info.setIndex(3);
            return;
        }
        if(propName == "dbPK") {
            info.setIndex(4);
            return;
        }
        if(propName == "dbTypeId") {
            info.setIndex(5);
            return;
        }
        if(propName == "endpoint") {
            info.setIndex(6);
            return;
        }
        if(propName == "entry_time") {
            info.setIndex(7);
            return;
        }
        // in_fp and lta_identifier keep indexes 8 and 10 so the alphabetical order from 0 to 15
        // stays intact even though neither has a field.
        if(propName == "in_fp") {
            info.setIndex(8);
            return;
        }
        if(propName == "interactionId") {
            info.setIndex(9);
            return;
        }
        if(propName == "lta_identifier") {
            info.setIndex(10);
            return;
        }
        if(propName == "operation") {
            info.setIndex(11);
            return;
        }
        if(propName == "out_fp") {
            info.setIndex(12);
            return;
        }
        if(propName == "request_time") {
            info.setIndex(13);
            return;
        }
        if(propName == "service") {
            info.setIndex(14);
            return;
        }
        if(propName == "serviceId") {
            info.setIndex(15);
            return;
        } else {
            // Any name not listed above goes to the superclass.
            super.getSOAPropertyInfo(propName, info);
            return;
        }
    }

    /**
     * Returns the schema type inherited from the superclass, the same value passed to
     * noGlobalElementForType and expungedPropertySet.
     */
    public QName getSchemaType() {
        return s_schemaType;
    }

    static  {
        // The array order differs from the index order: out_fp, for example, is third here but
        // carries index 12, which matches case 12 in the switches. The fourth argument is 8 for
        // string properties, 4 for the two long times and 3 for dbTypeId, only in_fp and
        // lta_identifier carry 0x30001, and the two entries with no name and index -1 match no
        // switch case.
        propDescs = (new SOAPropertyDescriptor[] { 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "lta_identifier"), "lta_identifier", null, 8, 10, 0x30001, "lta_identifier", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "in_fp"), "in_fp", null, 8, 8, 0x30001, "in_fp", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "out_fp"), "out_fp", null, 8, 12, 0, "out_fp", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "entry_time"), "entry_time", null, 4, 7, 0, "entry_time", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "request_time"), "request_time", null, 4, 13, 0, "request_time", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbPK"), "dbPK", null, 8, 4, 0x601, "dbPK", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 3, 5, 0x2001, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(null, null, null, 21, -1, 1024, null, null), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "interactionId"), "interactionId", null, 8, 9, 1, "interactionId", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "callerService"), "callerService", null, 8, 2, 1, "callerService", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "callerEndpoint"), "callerEndpoint", null, 8, 0, 1, "callerEndpoint", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "callerOperation"), "callerOperation", null, 8, 1, 1, "callerOperation", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "service"), "service", null, 8, 14, 1, "service", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "endpoint"), "endpoint", null, 8, 6, 1, "endpoint", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "operation"), "operation", null, 8, 11, 1, "operation", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(null, null, null, 21, -1, 0, null, null), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "callerServiceId"), "callerServiceId", null, 8, 3, 1, "callerServiceId", "http://schemas.raldevik.com/msglogdb/types"), 
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "serviceId"), "serviceId", null, 8, 15, 1, "serviceId", "http://schemas.raldevik.com/msglogdb/types")
        });
    }

}
