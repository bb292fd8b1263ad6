/*
 * Holds one indexer bundle record as thirteen typed fields (six strings, six longs and one int)
 * and connects it to the datastore change tracking and the SOA serialization framework. Every
 * setter reports its property name through dhTouched before storing the value, and clone switches
 * that tracking off while it copies. Access by number runs through getSOAPropertyInfo, which maps
 * a property name to an index from 0 to 12, and then through getSOAProperty and setSOAProperty,
 * which switch on that index. The static propDescs table carries the same indexes and is handed to
 * the Utilities and DatastoreUtilities helpers for XML, FastInfoset, namespace collection,
 * deserialization and copying. Calls whose defining class is not IIndexerBundleInfo are passed to
 * the superclass.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IIndexerBundleInfo;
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
 * Persistent data class holding indexer bundle information.
 *
 */
public class IndexerBundleInfo extends PersistentDataClassBase implements IIndexerBundleInfo {

    /**
     * Sets dbTypeId to zero through its setter, so the default is also recorded through dhTouched;
     * every other field keeps its Java default of null or zero.
     */
    private void set__default__values() {
        setDbTypeId(0);
    }

    /**
     * Applies the defaults, so a new instance starts with dbTypeId set to zero and all other
     * fields empty until setters or deserialization fill them.
     */
    public IndexerBundleInfo(Map valuesMap) {
        set__default__values();
    }

    /**
     * Delegates to the map constructor with an empty map, so both constructors end up with the
     * same defaults.
     */
    public IndexerBundleInfo() {
        this(Utilities.emptyMap());
    }

    /**
     * Each setter below calls dhTouched with the property name before assigning. That name is the
     * same string used in propDescs and getSOAPropertyInfo, so change tracking and index lookup
     * name the same property.
     */
    public String getAgent_id() { return _agent_id; }
    public void setAgent_id(String theAgent_id) { dhTouched("agent_id"); _agent_id = theAgent_id; }

    public long getAppliedPolicyType() { return _appliedPolicyType; }
    public void setAppliedPolicyType(long theAppliedPolicyType) { dhTouched("appliedPolicyType"); _appliedPolicyType = theAppliedPolicyType; }

    public long getCommitted() { return _committed; }
    public void setCommitted(long theCommitted) { dhTouched("committed"); _committed = theCommitted; }

    public String getCommitted_b() { return _committed_b; }
    public void setCommitted_b(String theCommitted_b) { dhTouched("committed_b"); _committed_b = theCommitted_b; }

    /**
     * dbTypeId is the only int property. Its value is exchanged through holder.intValue rather
     * than holder.longValue in the index switches.
     */
    public int getDbTypeId() { return _dbTypeId; }
    public void setDbTypeId(int theDbTypeId) { dhTouched("dbTypeId"); _dbTypeId = theDbTypeId; }

    public long getDbpolicymsgarr() { return _dbpolicymsgarr; }
    public void setDbpolicymsgarr(long theDbpolicymsgarr) { dhTouched("dbpolicymsgarr"); _dbpolicymsgarr = theDbpolicymsgarr; }

    public String getDbpolicymsgid() { return _dbpolicymsgid; }
    public void setDbpolicymsgid(String theDbpolicymsgid) { dhTouched("dbpolicymsgid"); _dbpolicymsgid = theDbpolicymsgid; }

    public long getDest_id() { return _dest_id; }
    public void setDest_id(long theDest_id) { dhTouched("dest_id"); _dest_id = theDest_id; }

    public long getDest_id_created() { return _dest_id_created; }
    public void setDest_id_created(long theDest_id_created) { dhTouched("dest_id_created"); _dest_id_created = theDest_id_created; }

    public String getDestination_name() { return _destination_name; }
    public void setDestination_name(String theDestination_name) { dhTouched("destination_name"); _destination_name = theDestination_name; }

    public String getFriendly_name() { return _friendly_name; }
    public void setFriendly_name(String theFriendly_name) { dhTouched("friendly_name"); _friendly_name = theFriendly_name; }

    public String getLastmsgid() { return _lastmsgid; }
    public void setLastmsgid(String theLastmsgid) { dhTouched("lastmsgid"); _lastmsgid = theLastmsgid; }

    public long getOldestmsgindb() { return _oldestmsgindb; }
    public void setOldestmsgindb(long theOldestmsgindb) { dhTouched("oldestmsgindb"); _oldestmsgindb = theOldestmsgindb; }


    /**
     * Holds one descriptor per property, and is shared by all instances. The order of the array
     * differs from the index numbering. The second integer argument of each descriptor is the
     * index that getSOAProperty and setSOAProperty switch on; for example, destination_name
     * carries 9, which matches case 9. Every serialize, deserialize, collectNamespaces and
     * copyFrom helper below receives this same array.
     */
    private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "destination_name"), "destination_name", null, 8, 9, 0, "destination_name", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "committed"), "committed", null, 4, 2, 0, "committed", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "committed_b"), "committed_b", null, 8, 3, 0, "committed_b", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "lastmsgid"), "lastmsgid", null, 8, 11, 0, "lastmsgid", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "appliedPolicyType"), "appliedPolicyType", null, 4, 1, 0, "appliedPolicyType", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbpolicymsgid"), "dbpolicymsgid", null, 8, 6, 0, "dbpolicymsgid", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbpolicymsgarr"), "dbpolicymsgarr", null, 4, 5, 0, "dbpolicymsgarr", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dest_id"), "dest_id", null, 4, 7, 0, "dest_id", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dest_id_created"), "dest_id_created", null, 4, 8, 0, "dest_id_created", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "oldestmsgindb"), "oldestmsgindb", null, 4, 12, 0, "oldestmsgindb", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "agent_id"), "agent_id", null, 8, 0, 0, "agent_id", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "friendly_name"), "friendly_name", null, 8, 10, 0, "friendly_name", "http://schemas.raldevik.com/msglogdb/types"),
            new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 3, 4, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types")
    };

    /**
     * Reads one property by index. String properties are always returned directly. For a long or
     * int property, wrapValue true returns a boxed Long or Integer. With wrapValue false, the
     * primitive is written into holder and the switch breaks, so the method returns null and the
     * caller must read the holder. For example, index 2 with wrapValue false sets holder.longValue
     * to getCommitted() and returns null.
     */
    public Object getSOAProperty(int index, Class definingClass, PropertyDataHolder holder, boolean wrapValue) {
        if (definingClass != IIndexerBundleInfo.class) { return super.getSOAProperty(index, definingClass, holder, wrapValue); }

        switch (index) {
            case 9:
                return getDestination_name();

            case 2:
                if (wrapValue) { return new Long(getCommitted()); } else { holder.longValue = getCommitted(); break; }

            case 3:
                return getCommitted_b();

            case 11:
                return getLastmsgid();

            case 1:
                if (wrapValue) { return new Long(getAppliedPolicyType()); } else { holder.longValue = getAppliedPolicyType(); break; }

            case 6:
                return getDbpolicymsgid();

            case 5:
                if (wrapValue) { return new Long(getDbpolicymsgarr()); } else { holder.longValue = getDbpolicymsgarr(); break; }

            case 7:
                if (wrapValue) { return new Long(getDest_id()); } else { holder.longValue = getDest_id(); break; }

            case 8:
                if (wrapValue) { return new Long(getDest_id_created()); } else { holder.longValue = getDest_id_created(); break; }

            case 12:
                if (wrapValue) { return new Long(getOldestmsgindb()); } else { holder.longValue = getOldestmsgindb(); break; }

            case 0:
                return getAgent_id();

            case 10:
                return getFriendly_name();

            case 4:
                if (wrapValue) { return new Integer(getDbTypeId()); } else { holder.intValue = getDbTypeId(); break; }

            // An index outside 0 to 12 is reported through Utilities.unknownProperty. If that call
            // returns, the method falls through to return null.
            default:
                Utilities.unknownProperty(index, definingClass);
        }
        // Reached by the primitive branches that stored their result in holder, and by the
        // unknown-index path.
        return null;
    }

    /**
     * Mirrors getSOAProperty. String values are cast directly, so a non-String value for a string
     * index raises ClassCastException. For numeric indexes, unwrapValue true unboxes value through
     * unboxLongVal or unboxIntVal, and false reads holder.longValue or holder.intValue instead.
     * Every branch goes through the public setter, so each write is also recorded by dhTouched.
     */
    public void setSOAProperty(int index, Class definingClass, PropertyDataHolder holder, Object value, boolean unwrapValue) {
        if (definingClass != IIndexerBundleInfo.class) { super.setSOAProperty(index, definingClass, holder, value, unwrapValue); return; }

        switch (index) {
            case 9:
                setDestination_name((String) value);
                break;

            case 2:
                if (unwrapValue) { setCommitted(Utilities.unboxLongVal(value)); } else { setCommitted(holder.longValue); }
                break;

            case 3:
                setCommitted_b((String) value);
                break;

            case 11:
                setLastmsgid((String) value);
                break;

            case 1:
                if (unwrapValue) { setAppliedPolicyType(Utilities.unboxLongVal(value)); } else { setAppliedPolicyType(holder.longValue); }
                break;

            case 6:
                setDbpolicymsgid((String) value);
                break;

            case 5:
                if (unwrapValue) { setDbpolicymsgarr(Utilities.unboxLongVal(value)); } else { setDbpolicymsgarr(holder.longValue); }
                break;

            case 7:
                if (unwrapValue) { setDest_id(Utilities.unboxLongVal(value)); } else { setDest_id(holder.longValue); }
                break;

            case 8:
                if (unwrapValue) { setDest_id_created(Utilities.unboxLongVal(value)); } else { setDest_id_created(holder.longValue); }
                break;

            case 12:
                if (unwrapValue) { setOldestmsgindb(Utilities.unboxLongVal(value)); } else { setOldestmsgindb(holder.longValue); }
                break;

            case 0:
                setAgent_id((String) value);
                break;

            case 10:
                setFriendly_name((String) value);
                break;

            case 4:
                if (unwrapValue) { setDbTypeId(Utilities.unboxIntVal(value)); } else { setDbTypeId(holder.intValue); }
                break;

            default:
                Utilities.unknownProperty(index, definingClass);
        }
    }

    /**
     * No property of this type is exposed as a data class. For IIndexerBundleInfo, every index
     * therefore reaches unknownProperty and null is returned; only other defining classes reach
     * the superclass.
     */
    public Object getSOAPropertyAsDataClass(int index, Class definingClass, PropertyDataHolder holder, boolean wrapValue) throws TypeNotFoundException {
        if (definingClass != IIndexerBundleInfo.class) { return super.getSOAPropertyAsDataClass(index, definingClass, holder, wrapValue); }

        switch (index) {
            default:
                Utilities.unknownProperty(index, definingClass);
        }
        return null;
    }

    /**
     * As with the getter, no index is valid here for IIndexerBundleInfo, and any call for this
     * defining class goes to unknownProperty.
     */
    public void setSOAPropertyAsDataClass(int index, Class definingClass, PropertyDataHolder holder, Object value, boolean unwrapValue) {
        if (definingClass != IIndexerBundleInfo.class) { super.setSOAPropertyAsDataClass(index, definingClass, holder, value, unwrapValue); return; }

        switch (index) {
            default:
                Utilities.unknownProperty(index, definingClass);
        }
    }

    /**
     * Nothing on this type accepts added values, so any index for IIndexerBundleInfo is reported
     * as unknown.
     */
    public void addSOAProperty(int index, Class definingClass, Object value) {
        if (definingClass != IIndexerBundleInfo.class) { super.addSOAProperty(index, definingClass, value); return; }

        switch (index) {
            default:
                Utilities.unknownProperty(index, definingClass);
        }
    }

    /**
     * A null localTagName is reported through noGlobalElementForType with this type's schema type
     * before the generic fragment serializer runs with the given tag.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaceGen, String tagNS, String localTagName) throws SerializationException {
        if (localTagName == null) { Utilities.noGlobalElementForType(IIndexerBundleInfo.s_schemaType); }
        return Utilities.serializeFragment(this, parent, namespaceGen, tagNS, localTagName);
    }

    /**
     * Routes through the static form so the same logic can serialize any IIndexerBundleInfo, not
     * just this instance.
     */
    public void serializeContents(Element tag, NamespaceGenerator namespaceGen) throws SerializationException {
        serializeContents(this, tag, namespaceGen);
    }

    /**
     * Writes the child content from propDescs under the msglogdb types namespace, passing
     * "IndexerBundleInfoVersion" as the version name.
     */
    public static void serializeContents(IIndexerBundleInfo o, Element tag, NamespaceGenerator namespaceGen) throws SerializationException {
        Utilities.serializeContents(o, tag, namespaceGen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "IndexerBundleInfoVersion", IIndexerBundleInfo.class);
    }

    /**
     * The string-output counterpart of serializeFragment. It applies the same null localTagName
     * check and also passes runtimeClass on to the helper.
     */
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaceGen, String tagNS, String localTagName, String runtimeClass) throws SerializationException {
        if (localTagName == null) { Utilities.noGlobalElementForType(IIndexerBundleInfo.s_schemaType); }
        Utilities.serializeFragmentToString(this, creator, namespaceGen, tagNS, localTagName, runtimeClass);
    }

    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaceGen) throws SerializationException {
        serializeContentsToString(this, creator, namespaceGen);
    }

    /**
     * Delegates to the static attribute writer for this instance.
     */
    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaceGen) throws SerializationException {
        serializeAttributesToString(this, creator, namespaceGen);
    }

    /**
     * Attributes and contents share one Utilities.serializeContentsToString call. The leading true
     * selects the attribute pass, while serializeContentsToString passes false; the remaining
     * arguments are identical.
     */
    public static void serializeAttributesToString(IIndexerBundleInfo o, XMLCreator creator, NamespaceGenerator namespaceGen) throws SerializationException {
        Utilities.serializeContentsToString(true, o, creator, namespaceGen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "IndexerBundleInfoVersion", IIndexerBundleInfo.class);
    }

    public static void serializeContentsToString(IIndexerBundleInfo o, XMLCreator creator, NamespaceGenerator namespaceGen) throws SerializationException {
        Utilities.serializeContentsToString(false, o, creator, namespaceGen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "IndexerBundleInfoVersion", IIndexerBundleInfo.class);
    }

    /**
     * The FastInfoset counterpart of serializeFragment, with the same null localTagName check. It
     * can also throw IOException from the underlying serializer.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaceGen, String tagNS, String localTagName, String runtimeClass) throws SerializationException, IOException {
        if (localTagName == null) { Utilities.noGlobalElementForType(IIndexerBundleInfo.s_schemaType); }
        Utilities.serializeFragmentToFI(this, fiss, namespaceGen, tagNS, localTagName, runtimeClass);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaceGen) throws SerializationException, IOException {
        serializeContentsToFI(this, fiss, namespaceGen);
    }

    /**
     * Delegates to the static FastInfoset attribute writer for this instance.
     */
    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaceGen) throws SerializationException, IOException {
        serializeAttributesToFI(this, fiss, namespaceGen);
    }

    /**
     * Uses the same true/false switch as the string writers: true for the attribute pass and false
     * for the contents pass of one Utilities.serializeContentsToFI method.
     */
    public static void serializeAttributesToFI(IIndexerBundleInfo o, FastInfosetSerializer fiss, NamespaceGenerator namespaceGen) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(true, o, fiss, namespaceGen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "IndexerBundleInfoVersion", IIndexerBundleInfo.class);
    }

    public static void serializeContentsToFI(IIndexerBundleInfo o, FastInfosetSerializer fiss, NamespaceGenerator namespaceGen) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false, o, fiss, namespaceGen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "IndexerBundleInfoVersion", IIndexerBundleInfo.class);
    }

    /**
     * Registers the namespaces this object needs with namespaceGen. It routes through the static
     * form used by the other helpers.
     */
    public void collectNamespaces(NamespaceGenerator namespaceGen) {
        collectNamespaces(this, namespaceGen);
    }

    /**
     * Passes propDescs and the types namespace so the helper can collect namespaces for every
     * property this type declares.
     */
    public static void collectNamespaces(IIndexerBundleInfo o, NamespaceGenerator namespaceGen) {
        Utilities.collectNamespaces(o, namespaceGen, propDescs, "http://schemas.raldevik.com/msglogdb/types", IIndexerBundleInfo.class);
    }

    /**
     * Fills this instance from the deserializer's child iterator by delegating to the static form.
     */
    public void deserializeContents(Deserializer deser, ChildIterator i, Map attributes, DeserializationContext dc) throws DeserializationException {
        deserializeContents(this, deser, i, attributes, dc);
    }

    /**
     * A null attributes map is replaced with an empty map, so the datastore helper always receives
     * a map. The helper then reads children against propDescs and the "IndexerBundleInfoVersion"
     * name.
     */
    public static void deserializeContents(IIndexerBundleInfo newObject, Deserializer deser, ChildIterator i, Map attributes, DeserializationContext dc) throws DeserializationException {
        if (attributes == null) { attributes = Utilities.emptyMap(); }

        DatastoreUtilities.deserializeContents(newObject, deser, i, attributes, dc, propDescs, "http://schemas.raldevik.com/msglogdb/types", "IndexerBundleInfoVersion", null, IIndexerBundleInfo.class);
    }

    /**
     * Empty hook with nothing to finish after loading. clone also calls it as its final step.
     */
    public void deserializationComplete() throws DeserializationException {
    }

    /**
     * Clones with persistence state 1, the default used by both short clone forms; dhClone uses 2
     * instead.
     */
    public DataClass clone(Deserializer deser, Map attributes) throws SerializationException {
        return clone(this, deser, attributes, 1);
    }

    public DataClass clone(Deserializer deser, Map attributes, int clonePersistenceState) throws SerializationException {
        return clone(this, deser, attributes, clonePersistenceState);
    }

    /**
     * Creates the copy with Utilities.newInstance from src when deser is null, or from the
     * deserializer otherwise. Change tracking is turned off before copyFrom and dhCopyStateFrom,
     * so writes made while copying are not recorded as touches. It is turned back on only
     * afterwards. If copying throws, the exception propagates and no object is returned.
     */
    public static IIndexerBundleInfo clone(IIndexerBundleInfo src, Deserializer deser, Map attributes, int clonePersistenceState) throws SerializationException {
        IIndexerBundleInfo newObj = (deser == null) ? (IIndexerBundleInfo) Utilities.newInstance(src, attributes) : (IIndexerBundleInfo) deser.newInstance(IIndexerBundleInfo.class, attributes);

        newObj.dhSetIgnoreChanges(true);

        newObj.copyFrom(deser, attributes, src, clonePersistenceState);
        // Copies the data-holder state selected by clonePersistenceState from src, after the
        // property values have been copied.
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, newObj, src);

        newObj.dhSetIgnoreChanges(false);

        newObj.deserializationComplete();

        return newObj;
    }

    /**
     * Shorthand for a clone with persistence state 1.
     */
    public static IIndexerBundleInfo clone(IIndexerBundleInfo src, Deserializer deser, Map attributes) throws SerializationException {
        return clone(src, deser, attributes, 1);
    }

    /**
     * Copies src into this instance through the static form.
     */
    public void copyFrom(Deserializer deser, Map attributes, IIndexerBundleInfo src, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, attributes, src, clonePersistenceState);
    }

    /**
     * The helper takes src first and the target o second, the reverse of this method's parameter
     * order, and copies every property listed in propDescs.
     */
    public static void copyFrom(IIndexerBundleInfo o, Deserializer deser, Map attributes, IIndexerBundleInfo src, int clonePersistenceState) throws SerializationException {
        DatastoreUtilities.copyFrom(src, o, deser, propDescs, attributes, clonePersistenceState, null, IIndexerBundleInfo.class);
    }

    /**
     * Resolves the data-holder class through the shared _cdh, passing this class's fully qualified
     * name as a literal string.
     */
    public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory) {
        return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.IndexerBundleInfo");
    }

    /**
     * Clones with no deserializer, empty attributes and persistence state 2. The copy is therefore
     * built by Utilities.newInstance from this object.
     */
    public DataHolder dhClone() throws SerializationException {
        DataHolder clonedDH = clone(this, null, Utilities.emptyMap(), 2);
        return clonedDH;

    }

    /**
     * Sets the defining class to IIndexerBundleInfo first, then maps each property name to its
     * index. The indexes run 0 to 12 in alphabetical name order and match the getSOAProperty and
     * setSOAProperty switches. A name not listed here falls through to the superclass after the
     * defining class has already been set.
     */
    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info) {
        info.setDefiningClass(IIndexerBundleInfo.class);
        if (propName == "agent_id") { info.setIndex(0); return; }
        if (propName == "appliedPolicyType") { info.setIndex(1); return; }
        if (propName == "committed") { info.setIndex(2); return; }
        if (propName == "committed_b") { info.setIndex(3); return; }
        if (propName == "dbTypeId") { info.setIndex(4); return; }
        if (propName == "dbpolicymsgarr") { info.setIndex(5); return; }
        if (propName == "dbpolicymsgid") { info.setIndex(6); return; }
        if (propName == "dest_id") { info.setIndex(7); return; }
        if (propName == "dest_id_created") { info.setIndex(8); return; }
        if (propName == "destination_name") { info.setIndex(9); return; }
        if (propName == "friendly_name") { info.setIndex(10); return; }
        if (propName == "lastmsgid") { info.setIndex(11); return; }
        if (propName == "oldestmsgindb") { info.setIndex(12); return; }
        super.getSOAPropertyInfo(propName, info);
    }

    /**
     * Returns the schema type constant declared on the interface. The serializeFragment methods
     * report the same constant when localTagName is null.
     */
    public QName getSchemaType() { return IIndexerBundleInfo.s_schemaType; }

    /**
     * Backing fields for the thirteen properties. Within this class they are read only by the
     * getters and written only by the setters, which keeps every write going through dhTouched.
     */
    private String _agent_id;
    private long _appliedPolicyType;
    private long _committed;
    private String _committed_b;
    private int _dbTypeId;
    private long _dbpolicymsgarr;
    private String _dbpolicymsgid;
    private long _dest_id;
    private long _dest_id_created;
    private String _destination_name;
    private String _friendly_name;
    private String _lastmsgid;
    private long _oldestmsgindb;


}
