/*
 * Holds the fourteen fields of a start-message record and maps them to and from XML, Fast Infoset
 * and cloned copies. Each setter passes the field name to dhTouched before storing the value, so
 * every write is reported, including the default set during construction. Generic code reaches the
 * fields by index through getSOAProperty and setSOAProperty, whose case numbers match the index
 * argument in each propDescs entry and the indexes set in getSOAPropertyInfo. The serialize,
 * deserialize, namespace and copy paths pass propDescs and the IStartMessage interface to shared
 * Utilities and DatastoreUtilities helpers instead of walking the fields themselves. clone builds
 * a new instance, copies data and then persistence state with change tracking suspended, and
 * finally calls deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IStartMessage;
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
 * Most instance methods forward to a static variant that takes an IStartMessage, so the static
 * forms can serialize, copy or clone any implementation of the interface, not only this class.
 */
public class StartMessage
    extends PersistentDataClassBase
    implements IStartMessage {

    private String _consumer;
    private String _dbPK;
    /**
     * Set to 0 through its setter at construction, so it starts out reported to dhTouched, while
     * the other fields keep Java's defaults of null or 0 without any dhTouched call.
     */
    private int _dbTypeId;
    private String _endpoint;
    /**
     * The long fields fault, mark, reported, time, timeWindow and txttl travel through
     * PropertyDataHolder.longValue when accessed by index without boxing; the int field dbTypeId
     * uses intValue instead.
     */
    private long _fault;
    private String _interactionId;
    private String _ip;
    private String _keyValue;
    private long _mark;
    private long _reported;
    private long _time;
    private long _timeWindow;
    private String _transactionid;
    private long _txttl;

    /**
     * Routing the default through setDbTypeId rather than assigning the field means the initial
     * value is reported to dhTouched like any later write.
     */
    private void set__default__values() {

    setDbTypeId(0);
    }

    /**
     * Constructor that takes a map of values; only the default values are applied.
     */
    public StartMessage(Map valuesMap) {

    // valuesMap is not read anywhere in this constructor; the superclass constructor runs first,
    // and only then is the default applied.
    super();


        set__default__values();
    }

    /**
     * Default Constructor of the class StartMessage
     */
    public StartMessage() {
        // Both constructors share one path by passing an empty map, which the other constructor
        // does not consult.
        this(Utilities.emptyMap());
    }

    public String getConsumer() {
        return _consumer;
    }

    public void setConsumer(String theConsumer) {
        // Each setter reports the same name string that propDescs and getSOAPropertyInfo use, and
        // reports it before assigning; a new property must follow this pattern or its writes will
        // not reach dhTouched.
        dhTouched("consumer");
        this._consumer = theConsumer;
    }

    public String getDbPK() {
        return _dbPK;
    }

    public void setDbPK(String theDbPK) {
        dhTouched("dbPK");
        this._dbPK = theDbPK;
    }

    public int getDbTypeId() {
        return _dbTypeId;
    }

    public void setDbTypeId(int theDbTypeId) {
        dhTouched("dbTypeId");
        this._dbTypeId = theDbTypeId;
    }

    public String getEndpoint() {
        return _endpoint;
    }

    public void setEndpoint(String theEndpoint) {
        dhTouched("endpoint");
        this._endpoint = theEndpoint;
    }

    public long getFault() {
        return _fault;
    }

    public void setFault(long theFault) {
        dhTouched("fault");
        this._fault = theFault;
    }

    public String getInteractionId() {
        return _interactionId;
    }

    public void setInteractionId(String theInteractionId) {
        dhTouched("interactionId");
        this._interactionId = theInteractionId;
    }

    public String getIp() {
        return _ip;
    }

    public void setIp(String theIp) {
        dhTouched("ip");
        this._ip = theIp;
    }

    public String getKeyValue() {
        return _keyValue;
    }

    public void setKeyValue(String theKeyValue) {
        dhTouched("keyValue");
        this._keyValue = theKeyValue;
    }

    public long getMark() {
        return _mark;
    }

    public void setMark(long theMark) {
        dhTouched("mark");
        this._mark = theMark;
    }

    public long getReported() {
        return _reported;
    }

    public void setReported(long theReported) {
        dhTouched("reported");
        this._reported = theReported;
    }

    public long getTime() {
        return _time;
    }

    public void setTime(long theTime) {
        dhTouched("time");
        this._time = theTime;
    }

    public long getTimeWindow() {
        return _timeWindow;
    }

    public void setTimeWindow(long theTimeWindow) {
        dhTouched("timeWindow");
        this._timeWindow = theTimeWindow;
    }

    public String getTransactionid() {
        return _transactionid;
    }

    public void setTransactionid(String theTransactionid) {
        dhTouched("transactionid");
        this._transactionid = theTransactionid;
    }

    public long getTxttl() {
        return _txttl;
    }

    public void setTxttl(long theTxttl) {
        dhTouched("txttl");
        this._txttl = theTxttl;
    }

    /**
     * One descriptor per property: the QName built from the namespace and name, the property name,
     * a code that is 8 for each String property, 4 for each long and 3 for the int, the index used
     * by the getSOAProperty and setSOAProperty switches, a further int, then the name and
     * namespace again. Array order differs from index order: endpoint is first with index 3 and
     * consumer is tenth with index 0, so lookups must use the index argument, not array position.
     * Only dbPK and dbTypeId have a nonzero sixth argument.
     */
    private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {

        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "endpoint"),
            "endpoint",
            null,
            8,
            3,
            0,
            "endpoint", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "interactionId"),
            "interactionId",
            null,
            8,
            5,
            0,
            "interactionId", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "time"),
            "time",
            null,
            4,
            10,
            0,
            "time", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "timeWindow"),
            "timeWindow",
            null,
            4,
            11,
            0,
            "timeWindow", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "keyValue"),
            "keyValue",
            null,
            8,
            7,
            0,
            "keyValue", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "mark"),
            "mark",
            null,
            4,
            8,
            0,
            "mark", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "reported"),
            "reported",
            null,
            4,
            9,
            0,
            "reported", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "fault"),
            "fault",
            null,
            4,
            4,
            0,
            "fault", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "transactionid"),
            "transactionid",
            null,
            8,
            12,
            0,
            "transactionid", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "consumer"),
            "consumer",
            null,
            8,
            0,
            0,
            "consumer", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "ip"),
            "ip",
            null,
            8,
            6,
            0,
            "ip", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "txttl"),
            "txttl",
            null,
            4,
            13,
            0,
            "txttl", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "dbPK"),
            "dbPK",
            null,
            8,
            1,
            1537,
            "dbPK", "http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(
            new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"),
            "dbTypeId",
            null,
            3,
            2,
            8193,
            "dbTypeId", "http://schemas.raldevik.com/msglogdb/types"),
    };

    /**
     * Handles propNum only when classObj is exactly IStartMessage; any other class goes to the
     * superclass. String properties are returned directly. For the int and long properties,
     * asObject true returns a boxed value, while false writes into valueHolder and returns null,
     * so callers on the unboxed path must read the holder. For example, propNum 10 with asObject
     * false stores getTime() in valueHolder.longValue and returns null.
     */
    public Object getSOAProperty(int propNum, Class classObj, PropertyDataHolder valueHolder, boolean asObject) {
        if (classObj == IStartMessage.class) {
            switch (propNum) {
            case 0:
                return getConsumer();
            case 1:
                return getDbPK();
            case 2:
                if (asObject) {
                    return new Integer(getDbTypeId());
                } else {
                    valueHolder.intValue = getDbTypeId();
                }
                break;
            case 3:
                return getEndpoint();
            case 4:
                if (asObject) {
                    return new Long(getFault());
                } else {
                    valueHolder.longValue = getFault();
                }
                break;
            case 5:
                return getInteractionId();
            case 6:
                return getIp();
            case 7:
                return getKeyValue();
            case 8:
                if (asObject) {
                    return new Long(getMark());
                } else {
                    valueHolder.longValue = getMark();
                }
                break;
            case 9:
                if (asObject) {
                    return new Long(getReported());
                } else {
                    valueHolder.longValue = getReported();
                }
                break;
            case 10:
                if (asObject) {
                    return new Long(getTime());
                } else {
                    valueHolder.longValue = getTime();
                }
                break;
            case 11:
                if (asObject) {
                    return new Long(getTimeWindow());
                } else {
                    valueHolder.longValue = getTimeWindow();
                }
                break;
            case 12:
                return getTransactionid();
            case 13:
                if (asObject) {
                    return new Long(getTxttl());
                } else {
                    valueHolder.longValue = getTxttl();
                }
                break;
            // Indexes outside 0 to 13 go to Utilities.unknownProperty; if that call returns, the
            // method yields null.
            default:
                Utilities.unknownProperty(propNum, classObj);
            }
            return null;
        } else {
            return super.getSOAProperty(propNum, classObj, valueHolder, asObject);
        }
    }

    /**
     * Mirrors getSOAProperty with the same index mapping and writes through the public setters, so
     * each assignment is reported to dhTouched. String cases cast value directly, so a non-String
     * raises ClassCastException and null stores null. For numeric cases asObject true unboxes
     * value through Utilities, while false ignores value and takes the number from valueHolder.
     */
    public void setSOAProperty(int propNum, Class classObj, PropertyDataHolder valueHolder, Object value, boolean asObject) {
        if (classObj == IStartMessage.class) {
            switch (propNum) {
            case 0:
                setConsumer((String) value);
                return;
            case 1:
                setDbPK((String) value);
                return;
            case 2:
                if (asObject) {
                    setDbTypeId(Utilities.unboxIntVal(value));
                } else {
                    setDbTypeId(valueHolder.intValue);
                }
                return;
            case 3:
                setEndpoint((String) value);
                return;
            case 4:
                if (asObject) {
                    setFault(Utilities.unboxLongVal(value));
                } else {
                    setFault(valueHolder.longValue);
                }
                return;
            case 5:
                setInteractionId((String) value);
                return;
            case 6:
                setIp((String) value);
                return;
            case 7:
                setKeyValue((String) value);
                return;
            case 8:
                if (asObject) {
                    setMark(Utilities.unboxLongVal(value));
                } else {
                    setMark(valueHolder.longValue);
                }
                return;
            case 9:
                if (asObject) {
                    setReported(Utilities.unboxLongVal(value));
                } else {
                    setReported(valueHolder.longValue);
                }
                return;
            case 10:
                if (asObject) {
                    setTime(Utilities.unboxLongVal(value));
                } else {
                    setTime(valueHolder.longValue);
                }
                return;
            case 11:
                if (asObject) {
                    setTimeWindow(Utilities.unboxLongVal(value));
                } else {
                    setTimeWindow(valueHolder.longValue);
                }
                return;
            case 12:
                setTransactionid((String) value);
                return;
            case 13:
                if (asObject) {
                    setTxttl(Utilities.unboxLongVal(value));
                } else {
                    setTxttl(valueHolder.longValue);
                }
                return;
            // Unknown indexes are reported to Utilities.unknownProperty and nothing is stored.
            default:
                Utilities.unknownProperty(propNum, classObj);
                return;
            }
        } else {
            super.setSOAProperty(propNum, classObj, valueHolder, value, asObject);
        }
    }

    /**
     * The switch has only a default, so for IStartMessage every propNum is passed to
     * unknownProperty and null follows; only other defining classes reach the superclass.
     */
    public Object getSOAPropertyAsDataClass(int propNum, Class classObj, PropertyDataHolder valueHolder, boolean asObject) throws TypeNotFoundException {
        if (classObj == IStartMessage.class) {
            switch (propNum) {
            default:
                Utilities.unknownProperty(propNum, classObj);
            }
            return null;
        } else {
            return super.getSOAPropertyAsDataClass(propNum, classObj, valueHolder, asObject);
        }
    }

    /**
     * As with the getter, the switch has only a default, so every index for IStartMessage goes to
     * unknownProperty and nothing is set.
     */
    public void setSOAPropertyAsDataClass(int propNum, Class classObj, PropertyDataHolder valueHolder, Object value, boolean asObject) {
        if (classObj == IStartMessage.class) {
            switch (propNum) {
            default:
                Utilities.unknownProperty(propNum, classObj);
                return;
            }
        } else {
            super.setSOAPropertyAsDataClass(propNum, classObj, valueHolder, value, asObject);
            return;
        }
    }

    /**
     * Appending values is not handled for any IStartMessage index; each one reaches
     * unknownProperty, and other defining classes go to the superclass.
     */
    public void addSOAProperty(int propNum, Class classObj, Object value) {
        if (classObj == IStartMessage.class) {
            switch (propNum) {
            default:
                Utilities.unknownProperty(propNum, classObj);
                return;
            }
        } else {
            super.addSOAProperty(propNum, classObj, value);
            return;
        }
    }

    /**
     * A null tag is first passed to Utilities.noGlobalElementForType with s_schemaType; the
     * fragment itself is then built by Utilities from this object under refParent.
     */
    public Element serializeFragment(Node refParent, NamespaceGenerator namespaces, String uri, String tag) throws SerializationException {
        if (tag == null) Utilities.noGlobalElementForType(s_schemaType);
        return Utilities.serializeFragment(this, refParent, namespaces, uri, tag);
    }

    public void serializeContents(Element elem, NamespaceGenerator namespaces) throws SerializationException {
        serializeContents(this, elem, namespaces);
    }

    /**
     * Hands Utilities the descriptors, the type namespace, the string StartMessageVersion and the
     * interface, so the output is driven by propDescs rather than by the fields directly.
     */
    public static void serializeContents(IStartMessage obj, Element elem, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContents(obj, elem, namespaces, propDescs,
        "http://schemas.raldevik.com/msglogdb/types", "StartMessageVersion", IStartMessage.class);
    }

    /**
     * Applies the same null-tag check as serializeFragment, then writes text into xbuf, passing
     * altType on unchanged.
     */
    public void serializeFragmentToString(XMLCreator xbuf, NamespaceGenerator namNames, String uri, String tag, String altType) throws SerializationException {
        if (tag == null) Utilities.noGlobalElementForType(s_schemaType);
        Utilities.serializeFragmentToString(this, xbuf, namNames, uri, tag, altType);
    }

    public void serializeContentsToString(XMLCreator xbuf, NamespaceGenerator namNames) throws SerializationException {
        serializeContentsToString(this, xbuf, namNames);
    }

    public void serializeAttributesToString(XMLCreator xbuf, NamespaceGenerator namNames) throws SerializationException {
        serializeAttributesToString(this, xbuf, namNames);
    }

    /**
     * The attribute and content text variants call the same Utilities method and differ only in
     * the leading boolean, true here and false in serializeContentsToString.
     */
    public static void serializeAttributesToString(IStartMessage obj, XMLCreator xbuf, NamespaceGenerator namNames) throws SerializationException {
        Utilities.serializeContentsToString(true, obj, xbuf, namNames, propDescs,
        "http://schemas.raldevik.com/msglogdb/types", "StartMessageVersion", IStartMessage.class);
    }

    public static void serializeContentsToString(IStartMessage obj, XMLCreator xbuf, NamespaceGenerator namNames) throws SerializationException {
        Utilities.serializeContentsToString(false, obj, xbuf, namNames, propDescs,
        "http://schemas.raldevik.com/msglogdb/types", "StartMessageVersion", IStartMessage.class);
    }

    /**
     * Fast Infoset counterpart of serializeFragmentToString, with the same null-tag check; it can
     * also throw IOException from the serializer.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiser, NamespaceGenerator namNames, String uri, String tag, String altType) throws SerializationException, IOException {
        if (tag == null) Utilities.noGlobalElementForType(s_schemaType);
        Utilities.serializeFragmentToFI(this, fiser, namNames, uri, tag, altType);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiser, NamespaceGenerator namNames) throws SerializationException, IOException {
        serializeContentsToFI(this, fiser, namNames);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fiser, NamespaceGenerator namNames) throws SerializationException, IOException {
        serializeAttributesToFI(this, fiser, namNames);
    }

    /**
     * Like the text variants, the Fast Infoset attribute and content forms differ only in the
     * leading boolean, true here for attributes.
     */
    public static void serializeAttributesToFI(IStartMessage obj, FastInfosetSerializer fiser, NamespaceGenerator namNames) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(true, obj, fiser, namNames, propDescs,
        "http://schemas.raldevik.com/msglogdb/types", "StartMessageVersion", IStartMessage.class);
    }

    public static void serializeContentsToFI(IStartMessage obj, FastInfosetSerializer fiser, NamespaceGenerator namNames) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false, obj, fiser, namNames, propDescs,
        "http://schemas.raldevik.com/msglogdb/types", "StartMessageVersion", IStartMessage.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }

    /**
     * Namespace collection uses the same propDescs and type namespace as serialization, so a
     * property added to the descriptors is covered by both.
     */
    public static void collectNamespaces(IStartMessage obj, NamespaceGenerator namespaces) {
        Utilities.collectNamespaces(obj, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", IStartMessage.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator iter, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, iter, valuesMap, dctx);
    }

    public static void deserializeContents(IStartMessage obj, Deserializer deser, ChildIterator iter, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        // Provide empty map instead of null
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        // DatastoreUtilities fills obj from the children in iter, guided by propDescs; because the
        // null check above runs first, it never receives a null map from this method.
        DatastoreUtilities.deserializeContents(obj, deser, iter, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", "StartMessageVersion", null, IStartMessage.class);
    }

    /**
     * Does nothing for this type, yet clone calls it last, so any logic added here runs on every
     * clone as well.
     */
    public void deserializationComplete() throws DeserializationException {
    }

    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        // Defaults clonePersistenceState to 1, matching the static three-argument clone, whereas
        // dhClone passes 2.
        return clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    public static IStartMessage clone(IStartMessage obj, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        // With no deserializer the new object comes from Utilities.newInstance based on obj;
        // otherwise it comes from deser.newInstance for the IStartMessage interface.
        IStartMessage retval = (IStartMessage) ((deser == null) ? Utilities.newInstance(obj, valuesMap) : deser.newInstance(IStartMessage.class, valuesMap));
        // Ignore change tracking while the state is copied over
        retval.dhSetIgnoreChanges(true);
        // Data is copied before persistence state; tracking is switched back on only afterwards
        // and before deserializationComplete, so any work done there is tracked normally.
        retval.copyFrom(deser, valuesMap, obj, clonePersistenceState);
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, retval, obj);
        retval.dhSetIgnoreChanges(false);
        retval.deserializationComplete();
        return retval;
    }

    public static IStartMessage clone(IStartMessage obj, Deserializer deser, Map valuesMap) throws SerializationException {
        // Uses persistence state 1, the same default as the instance clone overloads.
        return clone(obj, deser, valuesMap, 1);
    }

    public void copyFrom(Deserializer deser, Map valuesMap, IStartMessage src, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

    /**
     * Copy data from src to dest
     */
    public static void copyFrom(IStartMessage dest, Deserializer deser, Map valuesMap, IStartMessage src, int clonePersistenceState) throws SerializationException {
        // The copy is driven by propDescs; valuesMap, the deserializer and clonePersistenceState
        // are forwarded unchanged, and null fills the same slot that deserializeContents leaves
        // null.
        DatastoreUtilities.copyFrom(src, dest, deser, propDescs, valuesMap, clonePersistenceState, null, IStartMessage.class);
    }

    /**
     * The class name is passed as a literal string, so it must be updated with any rename or move
     * of this class.
     */
    public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory) {

        // just delegate to _cdh
        return _cdh.dhGetDataHolderClass(factory,"com.raldevik.msglogdb.types.impl.StartMessage");
    }

    public DataHolder dhClone() throws SerializationException {
        // Clones with no deserializer, an empty values map and persistence state 2, unlike the
        // clone overloads that default to 1.
        DataHolder retval = clone(this, null, Utilities.emptyMap(), 2);
        return retval;
    }

    /**
     * Maps a property name to its index, which matches the switch cases and the descriptor
     * indexes. Names are compared with ==, so a match needs the same String instance, such as
     * another literal or an interned string; anything else falls through to the superclass.
     */
    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info) {
        info.setDefiningClass(IStartMessage.class);
        if (propName == "consumer") info.setIndex(0);
        else if (propName == "dbPK") info.setIndex(1);
        else if (propName == "dbTypeId") info.setIndex(2);
        else if (propName == "endpoint") info.setIndex(3);
        else if (propName == "fault") info.setIndex(4);
        else if (propName == "interactionId") info.setIndex(5);
        else if (propName == "ip") info.setIndex(6);
        else if (propName == "keyValue") info.setIndex(7);
        else if (propName == "mark") info.setIndex(8);
        else if (propName == "reported") info.setIndex(9);
        else if (propName == "time") info.setIndex(10);
        else if (propName == "timeWindow") info.setIndex(11);
        else if (propName == "transactionid") info.setIndex(12);
        else if (propName == "txttl") info.setIndex(13);
        else super.getSOAPropertyInfo(propName, info);
    }

    /**
     * Returns the same s_schemaType value that the serializeFragment methods report when no tag is
     * given.
     */
    public QName getSchemaType() {
        return s_schemaType;
    }

}
