/*
 * Holds a persistent record of nine values (six strings, two longs and one int) and exposes them
 * both through getters and setters and by numeric property index. Every setter passes the property
 * name to dhTouched before storing the value, and every index-based write goes through those
 * setters. The static propDescs table describes all nine properties and is handed to Utilities and
 * DatastoreUtilities for DOM, string and Fast Infoset serialization, namespace collection,
 * deserialization and copying, so those paths depend on its indices matching the switch cases.
 * Cloning creates a new instance, copies values and persistence state between
 * dhSetIgnoreChanges(true) and dhSetIgnoreChanges(false), then calls deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IStarts;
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
 * The static overloads take an IStarts proxy, so the same serialization, copy and clone logic can
 * run on any IStarts implementation; each instance method just passes this.
 */
public class Starts extends PersistentDataClassBase implements IStarts {
    private String _consumer;

    private String _dbPK;

    /**
     * Holds 0 after either constructor, because set__default__values writes it through
     * setDbTypeId.
     */
    private int _dbTypeId;

    private String _endpoint;

    private String _ip;

    private String _keyValue;

    private long _stime;

    private long _stimeWindow;

    private String _transactionid;

    /**
     * Uses the setter rather than the field, so dhTouched("dbTypeId") already runs while the
     * object is being built.
     */
    private void set__default__values() {
        setDbTypeId(0);
    }

    /**
     * valuesMap is not read here; after construction only dbTypeId has been set, and every other
     * field holds its Java default (null or 0).
     */
    public Starts(Map valuesMap) {
        set__default__values();
    }

    /**
     * Delegates with Utilities.emptyMap(), so both constructors end in the same state.
     */
    public Starts() {
        this(Utilities.emptyMap());
    }

    public String getConsumer() {
        return _consumer;
    }

    public void setConsumer(String theConsumer) {
        // Reports the name before the field changes; all nine setters follow this name-then-assign
        // order.
        dhTouched("consumer");
        _consumer = theConsumer;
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

    public String getIp() {
        return _ip;
    }

    public void setIp(String theIp) {
        dhTouched("ip");
        _ip = theIp;
    }

    public String getKeyValue() {
        return _keyValue;
    }

    public void setKeyValue(String theKeyValue) {
        dhTouched("keyValue");
        _keyValue = theKeyValue;
    }

    public long getStime() {
        return _stime;
    }

    public void setStime(long theStime) {
        dhTouched("stime");
        _stime = theStime;
    }

    public long getStimeWindow() {
        return _stimeWindow;
    }

    public void setStimeWindow(long theStimeWindow) {
        dhTouched("stimeWindow");
        _stimeWindow = theStimeWindow;
    }

    public String getTransactionid() {
        return _transactionid;
    }

    public void setTransactionid(String theTransactionid) {
        dhTouched("transactionid");
        _transactionid = theTransactionid;
    }

    /**
     * Nine descriptors, one per property, listed in a different order than their indices. The
     * fifth constructor argument of each equals the property number used by the switches and by
     * getSOAPropertyInfo (endpoint is 3, stime is 6), and the sixth is nonzero only for dbPK and
     * dbTypeId. The table is static, shared by every instance and by the static proxy methods.
     */
    private static SOAPropertyDescriptor propDescs[] = {
        new SOAPropertyDescriptor(new QName(
            "http://schemas.raldevik.com/msglogdb/types",
            "endpoint"),
            "endpoint",
        null,
        8,
        3,
        0,
        "endpoint",
        "http://schemas.raldevik.com/msglogdb/types"
        ), new SOAPropertyDescriptor(new QName(
            "http://schemas.raldevik.com/msglogdb/types",
            "stime"),
            "stime",
        null,
        4,
        6,
        0,
        "stime",
        "http://schemas.raldevik.com/msglogdb/types"
        ), new SOAPropertyDescriptor(new QName(
            "http://schemas.raldevik.com/msglogdb/types",
            "keyValue"),
            "keyValue",
        null,
        8,
        5,
        0,
        "keyValue",
        "http://schemas.raldevik.com/msglogdb/types"
        ), new SOAPropertyDescriptor(new QName(
            "http://schemas.raldevik.com/msglogdb/types",
            "transactionid"),
            "transactionid",
        null,
        8,
        8,
        0,
        "transactionid",
        "http://schemas.raldevik.com/msglogdb/types"
        ), new SOAPropertyDescriptor(new QName(
            "http://schemas.raldevik.com/msglogdb/types",
            "consumer"),
            "consumer",
        null,
        8,
        0,
        0,
        "consumer",
        "http://schemas.raldevik.com/msglogdb/types"
        ), new SOAPropertyDescriptor(new QName(
            "http://schemas.raldevik.com/msglogdb/types",
            "ip"),
            "ip",
        null,
        8,
        4,
        0,
        "ip",
        "http://schemas.raldevik.com/msglogdb/types"
        ), new SOAPropertyDescriptor(new QName(
            "http://schemas.raldevik.com/msglogdb/types",
            "stimeWindow"),
            "stimeWindow",
        null,
        4,
        7,
        0,
        "stimeWindow",
        "http://schemas.raldevik.com/msglogdb/types"
        ), new SOAPropertyDescriptor(new QName(
            "http://schemas.raldevik.com/msglogdb/types",
            "dbPK"),
            "dbPK",
        null,
        8,
        1,
        1537,
        "dbPK",
        "http://schemas.raldevik.com/msglogdb/types"
        ), new SOAPropertyDescriptor(new QName(
            "http://schemas.raldevik.com/msglogdb/types",
            "dbTypeId"),
            "dbTypeId",
        null,
        3,
        2,
        8193,
        "dbTypeId",
        "http://schemas.raldevik.com/msglogdb/types"
        )
    };

    /**
     * String properties are returned directly. Primitive ones are boxed only when objRequested is
     * true; otherwise the value goes into pdh and the method returns null, so the caller must read
     * pdh.longValue or pdh.intValue. Properties of other defining classes are answered by the
     * superclass.
     */
    public Object getSOAProperty(int propNum, Class definingClass,
        PropertyDataHolder pdh, boolean objRequested) {
        // Class identity check: only IStarts.class itself is handled here, and a subtype goes to
        // the superclass.
        if (definingClass == IStarts.class) {
            switch (propNum) {
            case 8:
                return getTransactionid();

            case 0:
                return getConsumer();

            case 4:
                return getIp();

            case 7:
                // Example: propNum 7 with objRequested false stores getStimeWindow() in
                // pdh.longValue, then breaks and returns null.
                if (objRequested) {
                    return new Long(getStimeWindow());
                }

                pdh.longValue = getStimeWindow();

                break;

            case 1:
                return getDbPK();

            // dbTypeId is the only int property, so it alone uses pdh.intValue and an Integer box.
            case 2:
                if (objRequested) {
                    return new Integer(getDbTypeId());
                }

                pdh.intValue = getDbTypeId();

                break;

            case 3:
                return getEndpoint();

            case 5:
                return getKeyValue();

            case 6:
                if (objRequested) {
                    return new Long(getStime());
                }

                pdh.longValue = getStime();

                break;

            default:
                // Unknown indices under IStarts are handed to Utilities.unknownProperty; if that
                // call returns, the method returns null.
                Utilities.unknownProperty(propNum, definingClass);
            }

            return null;
        }

        return super.getSOAProperty(propNum, definingClass, pdh, objRequested);
    }

    /**
     * Mirror of getSOAProperty: each case calls the matching setter, so index-based writes are
     * also reported to dhTouched.
     */
    public void setSOAProperty(int propNum, Class definingClass,
        PropertyDataHolder pdh, Object value, boolean objRequested) {
        if (definingClass == IStarts.class) {
            switch (propNum) {
            case 8:
                // A non-null value that is not a String fails this cast with ClassCastException;
                // the same holds for the other string cases.
                setTransactionid((String) value);

                break;

            case 0:
                setConsumer((String) value);

                break;

            case 4:
                setIp((String) value);

                break;

            case 7:
                // With objRequested true the boxed value is unwrapped by Utilities.unboxLongVal;
                // otherwise value is ignored and pdh.longValue is used.
                if (objRequested) {
                    setStimeWindow(Utilities.unboxLongVal(value));
                } else {
                    setStimeWindow(pdh.longValue);
                }

                break;

            case 1:
                setDbPK((String) value);

                break;

            case 2:
                // Same two-way choice for the int property, through Utilities.unboxIntVal or
                // pdh.intValue.
                if (objRequested) {
                    setDbTypeId(Utilities.unboxIntVal(value));
                } else {
                    setDbTypeId(pdh.intValue);
                }

                break;

            case 3:
                setEndpoint((String) value);

                break;

            case 5:
                setKeyValue((String) value);

                break;

            case 6:
                if (objRequested) {
                    setStime(Utilities.unboxLongVal(value));
                } else {
                    setStime(pdh.longValue);
                }

                break;

            default:
                Utilities.unknownProperty(propNum, definingClass);
            }

            return;
        }

        super.setSOAProperty(propNum, definingClass, pdh, value, objRequested);
    }

    /**
     * No IStarts property is handled as a data class, so every index under IStarts reaches
     * unknownProperty. setSOAPropertyAsDataClass and addSOAProperty below follow the same rule;
     * other defining classes go to the superclass.
     */
    public Object getSOAPropertyAsDataClass(int propNum,
        Class definingClass, PropertyDataHolder pdh, boolean objRequested)
        throws TypeNotFoundException {
        if (definingClass == IStarts.class) {
            switch (propNum) {
            default:
                Utilities.unknownProperty(propNum, definingClass);
            }

            return null;
        }

        return super.getSOAPropertyAsDataClass(propNum, definingClass, pdh,
            objRequested);
    }

    public void setSOAPropertyAsDataClass(int propNum,
        Class definingClass, PropertyDataHolder pdh, Object value,
        boolean objRequested) {
        if (definingClass == IStarts.class) {
            switch (propNum) {
            default:
                Utilities.unknownProperty(propNum, definingClass);
            }

            return;
        }

        super.setSOAPropertyAsDataClass(propNum, definingClass, pdh, value,
            objRequested);
    }

    public void addSOAProperty(int propNum, Class definingClass, Object value) {
        if (definingClass == IStarts.class) {
            switch (propNum) {
            default:
                Utilities.unknownProperty(propNum, definingClass);
            }
        } else {
            super.addSOAProperty(propNum, definingClass, value);
        }
    }

    /**
     * When localName is null, Utilities.noGlobalElementForType is called with the schema type
     * before delegation. The string and Fast Infoset fragment methods below make the same check.
     */
    public Element serializeFragment(Node parent,
        NamespaceGenerator namespaceGenerator, String namespaceURI,
        String localName) throws SerializationException {
        if (localName == null) {
            Utilities.noGlobalElementForType(IStarts.s_schemaType);
        }

        return Utilities.serializeFragment(this, parent, namespaceGenerator,
            namespaceURI, localName);
    }

    public void serializeContents(Element node,
        NamespaceGenerator namespaceGenerator)
        throws SerializationException {
        serializeContents(this, node, namespaceGenerator);
    }

    /**
     * Static so any IStarts implementation can be written with this class's propDescs, namespace
     * and the "StartsVersion" name.
     */
    public static void serializeContents(IStarts proxy, Element contentsNode,
        NamespaceGenerator namespaceGenerator) throws SerializationException {
        Utilities.serializeContents(proxy, contentsNode, namespaceGenerator,
            propDescs, "http://schemas.raldevik.com/msglogdb/types",
            "StartsVersion", IStarts.class);
    }

    public void serializeFragmentToString(XMLCreator xml,
        NamespaceGenerator namespaceGenerator, String targetNamespace,
        String localName, String extraAttributes)
        throws SerializationException {
        if (localName == null) {
            Utilities.noGlobalElementForType(IStarts.s_schemaType);
        }

        Utilities.serializeFragmentToString(this, xml, namespaceGenerator,
            targetNamespace, localName, extraAttributes);
    }

    public void serializeContentsToString(XMLCreator xml,
        NamespaceGenerator namespaceGenerator)
        throws SerializationException {
        serializeContentsToString(this, xml, namespaceGenerator);
    }

    public void serializeAttributesToString(XMLCreator xml,
        NamespaceGenerator namespaceGenerator)
        throws SerializationException {
        serializeAttributesToString(this, xml, namespaceGenerator);
    }

    /**
     * The only difference from serializeContentsToString is the leading true instead of false; the
     * Fast Infoset pair below differs in the same way.
     */
    public static void serializeAttributesToString(IStarts proxy,
        XMLCreator xml, NamespaceGenerator namespaceGenerator)
        throws SerializationException {
        Utilities.serializeContentsToString(true, proxy, xml,
            namespaceGenerator, propDescs,
            "http://schemas.raldevik.com/msglogdb/types",
            "StartsVersion", IStarts.class);
    }

    public static void serializeContentsToString(IStarts proxy,
        XMLCreator xml, NamespaceGenerator namespaceGenerator)
        throws SerializationException {
        Utilities.serializeContentsToString(false, proxy, xml,
            namespaceGenerator, propDescs,
            "http://schemas.raldevik.com/msglogdb/types",
            "StartsVersion", IStarts.class);
    }

    public void serializeFragmentToFI(FastInfosetSerializer fiss,
        NamespaceGenerator namespaceGenerator, String namespaceURI,
        String localName, String extraAttributes)
        throws SerializationException, IOException {
        if (localName == null) {
            Utilities.noGlobalElementForType(IStarts.s_schemaType);
        }

        Utilities.serializeFragmentToFI(this, fiss, namespaceGenerator,
            namespaceURI, localName, extraAttributes);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiss,
        NamespaceGenerator namespaceGenerator)
        throws SerializationException, IOException {
        serializeContentsToFI(this, fiss, namespaceGenerator);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fiss,
        NamespaceGenerator namespaceGenerator)
        throws SerializationException, IOException {
        serializeAttributesToFI(this, fiss, namespaceGenerator);
    }

    public static void serializeAttributesToFI(IStarts proxy,
        FastInfosetSerializer fiss, NamespaceGenerator namespaceGenerator)
        throws SerializationException, IOException {
        Utilities.serializeContentsToFI(true, proxy, fiss, namespaceGenerator,
            propDescs, "http://schemas.raldevik.com/msglogdb/types",
            "StartsVersion", IStarts.class);
    }

    public static void serializeContentsToFI(IStarts proxy,
        FastInfosetSerializer fiss, NamespaceGenerator namespaceGenerator)
        throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false, proxy, fiss,
            namespaceGenerator, propDescs,
            "http://schemas.raldevik.com/msglogdb/types",
            "StartsVersion", IStarts.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaceGenerator) {
        collectNamespaces(this, namespaceGenerator);
    }

    /**
     * Passes the same propDescs and namespace the serialize methods use.
     */
    public static void collectNamespaces(IStarts proxy,
        NamespaceGenerator namespaceGenerator) {
        Utilities.collectNamespaces(proxy, namespaceGenerator, propDescs,
            "http://schemas.raldevik.com/msglogdb/types", IStarts.class);
    }

    public void deserializeContents(Deserializer deserializer,
        ChildIterator contentsChild, Map proxyProperties,
        DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deserializer, contentsChild,
            proxyProperties, dctx);
    }

    public static void deserializeContents(IStarts newproxy,
        Deserializer deserializer, ChildIterator contentsChild,
        Map proxyProperties, DeserializationContext dctx)
        throws DeserializationException {
        // A null map is replaced with an empty one, so DatastoreUtilities always receives a
        // non-null proxyProperties.
        if (proxyProperties == null) {
            proxyProperties = Utilities.emptyMap();
        }

        DatastoreUtilities.deserializeContents(newproxy, deserializer,
            contentsChild, proxyProperties, dctx, propDescs,
            "http://schemas.raldevik.com/msglogdb/types",
            "StartsVersion", null, IStarts.class);
    }

    /**
     * Empty, but clone calls it as its last step, so any logic added here also runs after every
     * clone.
     */
    public void deserializationComplete() throws DeserializationException {
    }

    /**
     * Instance clones use persistence state 1; dhClone uses 2.
     */
    public DataClass clone(Deserializer deserializer, Map proxyProperties)
        throws SerializationException {
        return clone(this, deserializer, proxyProperties, 1);
    }

    public DataClass clone(Deserializer deserializer,
        Map proxyProperties, int persistenceState)
        throws SerializationException {
        return clone(this, deserializer, proxyProperties, persistenceState);
    }

    /**
     * Static core of every clone overload; persistenceState is passed on to both copyFrom and
     * dhCopyStateFrom.
     */
    public static IStarts clone(IStarts origproxy,
        Deserializer deserializer, Map proxyProperties, int persistenceState)
        throws SerializationException {
        // Without a deserializer the new instance comes from Utilities.newInstance based on
        // origproxy; with one, the deserializer creates an IStarts.
        IStarts newproxy = (IStarts) ((deserializer == null)
            ? (Utilities.newInstance(origproxy, proxyProperties)) : (deserializer.newInstance(
                IStarts.class, proxyProperties)));

        // The flag is set before copying and cleared only after dhCopyStateFrom, so both copy
        // steps run with it on. If either step throws, the exception propagates and newproxy is
        // never returned.
        newproxy.dhSetIgnoreChanges(true);
        newproxy.copyFrom(deserializer, proxyProperties, origproxy,
            persistenceState);
        CommonDataHolder.dhCopyStateFrom(persistenceState, newproxy,
            origproxy);
        newproxy.dhSetIgnoreChanges(false);
        // Runs after the flag is cleared, as the last step before the copy is returned.
        newproxy.deserializationComplete();

        return newproxy;
    }

    /**
     * Defaults persistenceState to 1, matching the instance clone.
     */
    public static IStarts clone(IStarts origproxy,
        Deserializer deserializer, Map proxyProperties)
        throws SerializationException {
        return clone(origproxy, deserializer, proxyProperties, 1);
    }

    public void copyFrom(Deserializer deserializer, Map proxyProperties,
        IStarts origproxy, int persistenceState)
        throws SerializationException {
        copyFrom(this, deserializer, proxyProperties, origproxy,
            persistenceState);
    }

    /**
     * Note the argument order: DatastoreUtilities.copyFrom takes origproxy as source first and
     * newproxy as target second. The copy is driven by propDescs and the given persistenceState.
     */
    public static void copyFrom(IStarts newproxy, Deserializer deserializer,
        Map proxyProperties, IStarts origproxy, int persistenceState)
        throws SerializationException {
        DatastoreUtilities.copyFrom(origproxy, newproxy, deserializer,
            propDescs, proxyProperties, persistenceState, null,
            IStarts.class);
    }

    /**
     * The literal equals this class's fully qualified name, so it does not follow a rename or move
     * automatically.
     */
    public DataHolderClass dhGetDataHolderClass(
        DataHolderFactory dataHolderFactory) {
        return _cdh.dhGetDataHolderClass(dataHolderFactory,
            "com.raldevik.msglogdb.types.impl.Starts");
    }

    /**
       * Returns a clone of this object, made with persistence state 2.
       *
       * @return DataHolder The cloned object.
       *
       * @throws SerializationException If an error occurs cloning the object.
       */
    public DataHolder dhClone() throws SerializationException {
        // The null deserializer makes clone create the instance through Utilities.newInstance.
        DataHolder cloned = clone(this, null, Utilities.emptyMap(), 2);

        return (DataHolder) cloned;
    }

    /**
       * Fills in the defining class and property index in the passed-in
       * <code>SOAPropertyInfo</code> for the property named
       * <code>propName</code>. Names not declared by this class are passed
       * on to the superclass.
       *
       * @param propName The local name of the property.
       * @param info The SOAPropertyInfo to fill in.
       */
    protected void getSOAPropertyInfo(String propName,
        SOAPropertyInfo info) {
        // Set before any match, so the defining class is already IStarts.class when an unknown
        // name is passed to the superclass.
        info.setDefiningClass(IStarts.class);

        // Names are compared with ==, so a match needs propName to be the same String instance as
        // the literal, such as an interned constant; equal text in another instance falls through
        // to the superclass. The indices set here match propDescs and the switches, for example
        // consumer is 0.
        if (propName == "consumer") {
            info.setIndex(0);

            return;
        }

        if (propName == "dbPK") {
            info.setIndex(1);

            return;
        }

        if (propName == "dbTypeId") {
            info.setIndex(2);

            return;
        }

        if (propName == "endpoint") {
            info.setIndex(3);

            return;
        }

        if (propName == "ip") {
            info.setIndex(4);

            return;
        }

        if (propName == "keyValue") {
            info.setIndex(5);

            return;
        }

        if (propName == "stime") {
            info.setIndex(6);

            return;
        }

        if (propName == "stimeWindow") {
            info.setIndex(7);

            return;
        }

        if (propName == "transactionid") {
            info.setIndex(8);

            return;
        }

        super.getSOAPropertyInfo(propName, info);
    }

    /**
     * Returns the inherited s_schemaType; the serialize methods read the schema type as
     * IStarts.s_schemaType.
     */
    public QName getSchemaType() {
        return s_schemaType;
    }
}
