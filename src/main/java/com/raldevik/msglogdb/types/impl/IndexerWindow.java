/*
 * Holds one indexer-window record of seven fields and maps it to and from XML, Fast Infoset and
 * generic indexed property access. Each setter marks its field as changed through dhTouched before
 * storing the value. Generic callers reach the fields by integer index: getSOAPropertyInfo turns a
 * name into an index, and getSOAProperty or setSOAProperty switch on that index. The propDescs
 * table drives serialization, deserialization, namespace collection and copying, which all run
 * through shared utility calls. clone, copyFrom and dhClone build a new instance and move both the
 * field values and the persistence state onto it.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IIndexerWindow;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SOAPropertyInfo;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Requests whose definingClass is not IIndexerWindow are passed to PersistentDataClassBase, so
 * inherited properties stay reachable through the same index-based methods.
 */
public class IndexerWindow extends PersistentDataClassBase implements IIndexerWindow
{
    /**
     * Runs from every constructor, so a new object always starts with dbTypeId 0. Because it goes
     * through the setter, dbTypeId is also marked as touched.
     */
    private void set__default__values() {
        setDbTypeId( 0);
    }
    /**
     * The map parameter is never read here; only the default values are applied.
     */
    public IndexerWindow(java.util.Map valuesMap) {
        set__default__values();

    }
    /**
     * Delegates to the map constructor with an empty map, so both constructors end up setting the
     * same defaults.
     */
    public IndexerWindow() {
        this( Utilities.emptyMap() );


    }

    private String _bundle_end;
    public String getBundle_end() {
        return _bundle_end;
    }
    public void setBundle_end(String theBundle_end) {
        // dhTouched runs before the assignment, and every setter here follows the same order. A
        // new setter that skips this call would leave its field unmarked as changed.
        dhTouched("bundle_end");
        _bundle_end = theBundle_end;
    }
    /**
     * Primitive int, so it reads as 0 before any set. It is also the only field given a default in
     * set__default__values.
     */
    private int _dbTypeId;
    public int getDbTypeId() {
        return _dbTypeId;
    }
    public void setDbTypeId(int theDbTypeId) {
        dhTouched("dbTypeId");
        _dbTypeId = theDbTypeId;
    }
    private long _dest_id;
    public long getDest_id() {
        return _dest_id;
    }
    public void setDest_id(long theDest_id) {
        dhTouched("dest_id");
        _dest_id = theDest_id;
    }
    private String _destination_name;
    public String getDestination_name() {
        return _destination_name;
    }
    public void setDestination_name(String theDestination_name) {
        dhTouched("destination_name");
        _destination_name = theDestination_name;
    }
    private long _endtime;
    public long getEndtime() {
        return _endtime;
    }
    public void setEndtime(long theEndtime) {
        dhTouched("endtime");
        _endtime = theEndtime;
    }
    private String _name;
    public String getName() {
        return _name;
    }
    public void setName(String theName) {
        dhTouched("name");
        _name = theName;
    }
    private String _recordtype;
    public String getRecordtype() {
        return _recordtype;
    }
    public void setRecordtype(String theRecordtype) {
        dhTouched("recordtype");
        _recordtype = theRecordtype;
    }
    /**
     * Each descriptor's second numeric argument matches the index used in the get/set switches.
     * For example, destination_name carries 3, and case 3 reads getDestination_name. The array
     * itself is not in index order, so a new property needs a matching descriptor index, switch
     * case and getSOAPropertyInfo entry.
     */
    private static SOAPropertyDescriptor[] propDescs =
    {
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","destination_name"), "destination_name", null,8,3,0,"destination_name","http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","dest_id"), "dest_id", null,4,2,0,"dest_id","http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","recordtype"), "recordtype", null,8,6,0,"recordtype","http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","name"), "name", null,8,5,0,"name","http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","endtime"), "endtime", null,4,4,0,"endtime","http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","bundle_end"), "bundle_end", null,8,0,0,"bundle_end","http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","dbTypeId"), "dbTypeId", null,3,1,8193,"dbTypeId","http://schemas.raldevik.com/msglogdb/types"),

    };
    /**
     * String fields are returned as-is. For the int and long fields the result depends on
     * directValues: when true, the value is returned boxed; when false, it is written into
     * dh.intValue or dh.longValue and null is returned. For example, dest_id = 42 with
     * directValues false leaves dh.longValue at 42 and returns null.
     */
    public Object getSOAProperty(int propIndex, Class definingClass, PropertyDataHolder dh,boolean directValues) {
        if (definingClass != IIndexerWindow.class) return super.getSOAProperty(propIndex, definingClass,dh,directValues);
        switch(propIndex) {
            case 0 : return getBundle_end();
            case 1 :
                if (directValues) return new Integer(getDbTypeId());
                dh.intValue = getDbTypeId();
                return null;

            case 2 :
                if (directValues) return new Long(getDest_id());
                dh.longValue = getDest_id();
                return null;

            case 3 : return getDestination_name();
            case 4 :
                if (directValues) return new Long(getEndtime());
                dh.longValue = getEndtime();
                return null;

            case 5 : return getName();
            case 6 : return getRecordtype();
            // An index outside 0 to 6 for this class is reported through
            // Utilities.unknownProperty, and null is returned.
            default: Utilities.unknownProperty(propIndex, definingClass);return null;
        }
    }
    /**
     * Works as the mirror of getSOAProperty. String fields are cast from value. Primitive fields
     * are unboxed from value when directValues is true, and otherwise taken from dh.intValue or
     * dh.longValue. Every branch goes through the setter, so each one marks its field as touched.
     */
    public void setSOAProperty(int propIndex, Class definingClass, PropertyDataHolder dh,Object value,boolean directValues) {
        if (definingClass != IIndexerWindow.class) { super.setSOAProperty(propIndex, definingClass,dh,value,directValues);return;}
        switch(propIndex) {
            case 0 : setBundle_end((String)value);return;
            case 1 : if (directValues) { setDbTypeId(Utilities.unboxIntVal(value)); return; } setDbTypeId( dh.intValue); return;

            case 2 : if (directValues) { setDest_id(Utilities.unboxLongVal(value)); return; } setDest_id( dh.longValue); return;

            case 3 : setDestination_name((String)value);return;
            case 4 : if (directValues) { setEndtime(Utilities.unboxLongVal(value)); return; } setEndtime( dh.longValue); return;

            case 5 : setName((String)value);return;
            case 6 : setRecordtype((String)value);return;
            default: Utilities.unknownProperty(propIndex, definingClass);return;
        }
    }
    /**
     * No property of this class is exposed as a data class, so every index for IIndexerWindow
     * reaches unknownProperty.
     */
    public Object getSOAPropertyAsDataClass(int propIndex, Class definingClass, PropertyDataHolder dh,boolean internal) throws com.raldevik.util.soa.utils.TypeNotFoundException {
        if (definingClass != IIndexerWindow.class) return super.getSOAPropertyAsDataClass(propIndex, definingClass,dh,internal);
        switch(propIndex) {
            default: Utilities.unknownProperty(propIndex, definingClass);return null;
        }
    }
    public void setSOAPropertyAsDataClass(int propIndex, Class definingClass, PropertyDataHolder dh,Object value,boolean internal) {
        if (definingClass != IIndexerWindow.class) { super.setSOAPropertyAsDataClass(propIndex, definingClass,dh,value,internal);return;}
        switch(propIndex) {
            default: Utilities.unknownProperty(propIndex, definingClass);return;
        }
    }
    /**
     * Adding to a property is not supported for this class's own indexes; each index goes to
     * unknownProperty.
     */
    public void addSOAProperty(int propIndex, Class definingClass, Object value) {
        if (definingClass != IIndexerWindow.class) { super.addSOAProperty(propIndex, definingClass,value);return;}
        switch(propIndex) {
            default: Utilities.unknownProperty(propIndex, definingClass);return;
        }
    }
    /**
     * When name is null, Utilities.noGlobalElementForType is called with the schema type before
     * the shared fragment serializer runs.
     */
    public Element serializeFragment(Node containerNode,NamespaceGenerator nsgen,String namespace,String name) throws SerializationException {
        if (name == null) Utilities.noGlobalElementForType(s_schemaType );
        return Utilities.serializeFragment(this, containerNode, nsgen, namespace, name );
    }
    public void serializeContents(Element containerFragment,NamespaceGenerator nsgen) throws SerializationException {
        serializeContents( this, containerFragment, nsgen);
    }
    /**
     * The static form accepts any IIndexerWindow, so its fields are read through the interface and
     * not directly from this class. Elements are written under the msglogdb types namespace as
     * described by propDescs, with "IndexerWindowVersion" passed as the version name.
     */
    public static void serializeContents(IIndexerWindow me,Element containerFragment,NamespaceGenerator nsgen) throws SerializationException {
        Utilities.serializeContents(me, containerFragment, nsgen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "IndexerWindowVersion", IIndexerWindow.class);
    }
    public void serializeFragmentToString(XMLCreator xmlOut, NamespaceGenerator nsgen,String namespace,String name,String attributes) throws SerializationException {
        if (name == null) Utilities.noGlobalElementForType(s_schemaType );
        Utilities.serializeFragmentToString(this, xmlOut, nsgen,namespace,name,attributes );
    }
    public void serializeContentsToString(XMLCreator xmlOut, NamespaceGenerator nsgen) throws SerializationException {
        serializeContentsToString( this, xmlOut, nsgen);
    }
    public void serializeAttributesToString(XMLCreator xmlOut, NamespaceGenerator nsgen) throws SerializationException {
        serializeAttributesToString( this, xmlOut, nsgen);
    }
    /**
     * The attribute and content writers make the same utility call and differ only in the leading
     * flag: true here, false in serializeContentsToString.
     */
    public static void serializeAttributesToString(IIndexerWindow me, XMLCreator xmlOut,NamespaceGenerator nsgen) throws SerializationException {
        Utilities.serializeContentsToString(true,me, xmlOut, nsgen, propDescs,"http://schemas.raldevik.com/msglogdb/types", "IndexerWindowVersion", IIndexerWindow.class);
    }
    public static void serializeContentsToString(IIndexerWindow me, XMLCreator xmlOut,NamespaceGenerator nsgen) throws SerializationException {
        Utilities.serializeContentsToString(false,me, xmlOut, nsgen, propDescs,"http://schemas.raldevik.com/msglogdb/types", "IndexerWindowVersion", IIndexerWindow.class);
    }
    public void serializeFragmentToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer dser, NamespaceGenerator nsgen,String namespace,String name,String attributes) throws SerializationException, java.io.IOException {
        if (name == null) Utilities.noGlobalElementForType(s_schemaType );
        Utilities.serializeFragmentToFI(this, dser, nsgen,namespace,name,attributes );
    }
    public void serializeContentsToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer dser, NamespaceGenerator nsgen) throws SerializationException, java.io.IOException {
        serializeContentsToFI( this, dser, nsgen);
    }
    public void serializeAttributesToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer dser, NamespaceGenerator nsgen) throws SerializationException, java.io.IOException {
        serializeAttributesToFI( this, dser, nsgen);
    }
    /**
     * The Fast Infoset pair also shares one call, with true for attributes and false for contents.
     */
    public static void serializeAttributesToFI(IIndexerWindow me, com.raldevik.util.fastinfoset.FastInfosetSerializer dser,NamespaceGenerator nsgen) throws SerializationException, java.io.IOException {
        Utilities.serializeContentsToFI(true,me, dser, nsgen, propDescs,"http://schemas.raldevik.com/msglogdb/types", "IndexerWindowVersion", IIndexerWindow.class);
    }
    public static void serializeContentsToFI(IIndexerWindow me, com.raldevik.util.fastinfoset.FastInfosetSerializer dser,NamespaceGenerator nsgen) throws SerializationException, java.io.IOException {
        Utilities.serializeContentsToFI(false,me, dser, nsgen, propDescs,"http://schemas.raldevik.com/msglogdb/types", "IndexerWindowVersion", IIndexerWindow.class);
    }
    public void collectNamespaces(NamespaceGenerator nsgen) {
        collectNamespaces(this,nsgen);
    }
    /**
     * Walks propDescs so the NamespaceGenerator learns every namespace the properties need before
     * serialization.
     */
    public static void collectNamespaces(IIndexerWindow me, NamespaceGenerator nsgen) {
        Utilities.collectNamespaces( me,nsgen, propDescs, "http://schemas.raldevik.com/msglogdb/types", IIndexerWindow.class);
    }
    public void deserializeContents(Deserializer deser,ChildIterator iterator,java.util.Map nsMap,DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this,deser, iterator, nsMap, dctx);
    }
    /**
     * Fills me from the child elements in iterator, matching them against propDescs. Values are
     * expected to arrive through the setters, which mark fields as touched.
     */
    public static void deserializeContents(IIndexerWindow me, Deserializer deser, ChildIterator iterator, java.util.Map nsMap,DeserializationContext dctx) throws DeserializationException{
        // A null namespace map is replaced with an empty one, so the datastore utility always
        // receives a map.
        if (nsMap == null) nsMap = Utilities.emptyMap();
        com.raldevik.datastore.data.DatastoreUtilities.deserializeContents(me, deser, iterator, nsMap, dctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", "IndexerWindowVersion", null, IIndexerWindow.class);
    }
    /**
     * Empty, since this class has nothing to fix up after its fields are read; clone still calls
     * it as its last step.
     */
    public void deserializationComplete() throws DeserializationException {

    }
    public com.raldevik.util.soa.utils.DataClass clone(Deserializer deser,java.util.Map nsMap) throws SerializationException {
        return clone(this, deser, nsMap,1);
    }
    public com.raldevik.util.soa.utils.DataClass clone(Deserializer deser,java.util.Map nsMap,int clonePersistenceState) throws SerializationException {
        return clone(this, deser, nsMap,clonePersistenceState);
    }
    /**
     * A null deser creates the copy with Utilities.newInstance from me; otherwise
     * deser.newInstance creates an IIndexerWindow. Field values are copied first, then the
     * persistence state chosen by clonePersistenceState. The one-argument-shorter overloads pass
     * 1, while dhClone passes 2.
     */
    public static IIndexerWindow clone(IIndexerWindow me, Deserializer deser, java.util.Map nsMap,int clonePersistenceState) throws SerializationException {
        IIndexerWindow newObj =(IIndexerWindow) ( deser == null ? Utilities.newInstance(me, nsMap) : deser.newInstance(IIndexerWindow.class, nsMap) );
        // The ignore-changes flag stays on for both the field copy and the state copy, and is
        // cleared before deserializationComplete runs.
        newObj.dhSetIgnoreChanges(true);
        newObj.copyFrom(deser,nsMap,me,clonePersistenceState);
        // Runs after copyFrom, so the copied persistence state is applied to an object whose
        // fields are already filled.
        com.raldevik.datastore.data.CommonDataHolder.dhCopyStateFrom(clonePersistenceState, newObj, me );
        newObj.dhSetIgnoreChanges(false);
        newObj.deserializationComplete();
        return newObj;
    }
    public static IIndexerWindow clone(IIndexerWindow me, Deserializer deser, java.util.Map nsMap) throws SerializationException {
        return clone(me, deser, nsMap,1);
    }
    public void copyFrom(Deserializer deser,java.util.Map nsMap,IIndexerWindow src,int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser,nsMap, src,clonePersistenceState);
    }
    /**
     * Copies every property listed in propDescs from src into me, passing clonePersistenceState
     * through to the datastore utility.
     */
    public static void copyFrom(IIndexerWindow me, Deserializer deser,java.util.Map nsMap, IIndexerWindow src,int clonePersistenceState) throws SerializationException {
        com.raldevik.datastore.data.DatastoreUtilities.copyFrom(src, me, deser, propDescs,nsMap,clonePersistenceState,null,IIndexerWindow.class );
    }

        /**
         * Looks up the data-holder class under this class's fully qualified name through _cdh,
         * which is inherited from the base class.
         */
        public com.raldevik.datastore.data.DataHolderClass dhGetDataHolderClass(com.raldevik.datastore.data.DataHolderFactory dhf) {
        return _cdh.dhGetDataHolderClass(dhf,"com.raldevik.msglogdb.types.impl.IndexerWindow");
    }

    /**
     * Uses the static clone with no deserializer, an empty namespace map and persistence state 2,
     * so the copy comes from Utilities.newInstance.
     */
    public com.raldevik.datastore.data.DataHolder dhClone()  throws com.raldevik.util.soa.utils.SerializationException {
        IIndexerWindow clone = clone(this,null,Utilities.emptyMap(), 2 );
        return clone;
    }
    /**
     * Sets IIndexerWindow as the defining class first, then sets the index that matches the name.
     * The string checks use == and so compare references, not contents.
     */
    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo spi) {
        spi.setDefiningClass( IIndexerWindow.class);
        if (propName == "bundle_end") { spi.setIndex(0); return; }
        if (propName == "dbTypeId") { spi.setIndex(1); return; }
        if (propName == "dest_id") { spi.setIndex(2); return; }
        if (propName == "destination_name") { spi.setIndex(3); return; }
        if (propName == "endtime") { spi.setIndex(4); return; }
        if (propName == "name") { spi.setIndex(5); return; }
        if (propName == "recordtype") { spi.setIndex(6); return; }
        // Reached only when no name matched above, and hands the lookup to the base class. That
        // call receives spi with its defining class already set to IIndexerWindow.
        super.getSOAPropertyInfo(propName,spi);
    }

    /**
     * Returns the s_schemaType constant from the interface, the same value the serializeFragment
     * methods report when name is null.
     */
    public QName getSchemaType() {
        return IIndexerWindow.s_schemaType;
    }

}
