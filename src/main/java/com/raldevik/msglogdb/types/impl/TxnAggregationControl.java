package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.ITxnAggregationControl;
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
 * Property access by index is answered here only when the defining class is exactly
 * ITxnAggregationControl. Any other class is delegated to PersistentDataClassBase.
 */
public class TxnAggregationControl extends PersistentDataClassBase implements ITxnAggregationControl {
    private String _dbPK;
    private int _dbTypeId;
    private long _lastAggregatedTime;
    private long _lastCheckedTime;
    private String _owningAgent;

    /**
     * Sets the default property values.
     */
    private void set__default__values() {

        // Goes through the setter, so dhTouched("dbTypeId") runs during construction and a new
        // instance already has dbTypeId marked touched.
        setDbTypeId(0);

    }

    /**
     * Constructor with map of property values. Only the default property values are applied here;
     * the map itself is not read.
     */
    public TxnAggregationControl(Map valuesMap) {
        // The map is accepted but never read, so any values in it have no effect on the new
        // instance.
        set__default__values();

    }

    /**
     * Creates an instance using an empty property values map.
     */
    public TxnAggregationControl() {
        this(Utilities.emptyMap());
    }

    /**
     * Returns the dbPK property.
     */
    public String getDbPK() {
        return _dbPK;
    }
     /**
     * Sets the dbPK property.
     */
    public void setDbPK(String theDbPK) {

        // Every setter marks the property touched before assigning. This happens even when the new
        // value equals the old one.
        dhTouched("dbPK");
        this._dbPK = theDbPK;
    }

    /**
     * Returns the dbTypeId property.
     */
    public int getDbTypeId() {
        return _dbTypeId;
    }
     /**
     * primitive access to the dbTypeId property.
     */
    public void setDbTypeId(int theDbTypeId) {

        dhTouched("dbTypeId");
        this._dbTypeId = theDbTypeId;
    }

    /**
     * Returns the lastAggregatedTime property.
     */
    public long getLastAggregatedTime() {
        return _lastAggregatedTime;
    }
     /**
     * primitive access to the lastAggregatedTime property.
     */
    public void setLastAggregatedTime(long theLastAggregatedTime) {

        dhTouched("lastAggregatedTime");
        this._lastAggregatedTime = theLastAggregatedTime;
    }

    /**
     * Returns the lastCheckedTime property.
     */
    public long getLastCheckedTime() {
        return _lastCheckedTime;
    }
     /**
     * primitive access to the lastCheckedTime property.
     */
    public void setLastCheckedTime(long theLastCheckedTime) {

        dhTouched("lastCheckedTime");
        this._lastCheckedTime = theLastCheckedTime;
    }

    /**
     * Returns the owningAgent property.
     */
    public String getOwningAgent() {
        return _owningAgent;
    }
     /**
     * Sets the owningAgent property.
     */
    public void setOwningAgent(String theOwningAgent) {

        dhTouched("owningAgent");
        this._owningAgent = theOwningAgent;
    }

    /**
     * Structure containing all the information required to serialize, deserialize, and copy instances of this class.
     */
    // Property indexes.
    private static final int PDIDX_dbPK = 0;
    private static final int PDIDX_dbTypeId = 1;
    private static final int PDIDX_lastAggregatedTime = 2;
    private static final int PDIDX_lastCheckedTime = 3;
    private static final int PDIDX_owningAgent = 4;

    /**
     * The array order here is not the index order. Each descriptor carries its own PDIDX value as
     * the fifth argument, and the get/set switches are keyed on that value. Reordering entries
     * does not change which case answers, but each index must stay distinct and match its property
     * name.
     */
    private static SOAPropertyDescriptor[] propDescs = {
        new SOAPropertyDescriptor(
         new QName("http://schemas.raldevik.com/msglogdb/types", "lastCheckedTime"), 
         "lastCheckedTime", null, 4, PDIDX_lastCheckedTime, 0, "lastCheckedTime", "http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(
         new QName("http://schemas.raldevik.com/msglogdb/types", "lastAggregatedTime"), 
         "lastAggregatedTime", null, 4, PDIDX_lastAggregatedTime, 0, "lastAggregatedTime", "http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(
         new QName("http://schemas.raldevik.com/msglogdb/types", "owningAgent"), 
         "owningAgent", null, 8, PDIDX_owningAgent, 0, "owningAgent", "http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(
         new QName("http://schemas.raldevik.com/msglogdb/types", "dbPK"), 
         "dbPK", null, 8, PDIDX_dbPK, 1537, "dbPK", "http://schemas.raldevik.com/msglogdb/types"),

        new SOAPropertyDescriptor(
         new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), 
         "dbTypeId", null, 3, PDIDX_dbTypeId, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types")
    };


    /**
     * For the int and long properties a null return does not mean "no value". Unless getPsuedoProp
     * is true, the value is written into pd.intValue or pd.longValue and null is returned. The
     * String properties are always returned directly.
     */
    public Object getSOAProperty(int propDescIdx, Class prop_defining_class, PropertyDataHolder pd, boolean getPsuedoProp) {
        // Not one of our properties?
        if (prop_defining_class != com.raldevik.msglogdb.types.ITxnAggregationControl.class)
            return super.getSOAProperty(propDescIdx, prop_defining_class, pd, getPsuedoProp);

        switch (propDescIdx){
            case PDIDX_dbPK:
                return getDbPK();

            case PDIDX_dbTypeId:
                // The boxed value is only produced on the pseudo-property path. Otherwise the
                // caller must read pd, which avoids allocating a wrapper.
                if (getPsuedoProp) return new Integer(getDbTypeId());
                pd.intValue = getDbTypeId();
                return null;

            case PDIDX_lastAggregatedTime:
                if (getPsuedoProp) return new Long(getLastAggregatedTime());
                pd.longValue = getLastAggregatedTime();
                return null;

            case PDIDX_lastCheckedTime:
                if (getPsuedoProp) return new Long(getLastCheckedTime());
                pd.longValue = getLastCheckedTime();
                return null;

            case PDIDX_owningAgent:
                return getOwningAgent();

            default:
                // Then we did not answer the question, we don't know this property
                Utilities.unknownProperty(propDescIdx, prop_defining_class);
        }
        // Reached only after an unknown index has been reported and unknownProperty returned.
        return null;

    }

    /**
     * This mirrors getSOAProperty. Primitives come from v only when setPsuedoProp is true,
     * otherwise from pd, so the caller must fill the matching field.
     */
    public void setSOAProperty(int propDescIdx, Class prop_defining_class, PropertyDataHolder pd, Object v, boolean setPsuedoProp){
        // Not one of our properties?
        if (prop_defining_class != com.raldevik.msglogdb.types.ITxnAggregationControl.class)
            super.setSOAProperty(propDescIdx, prop_defining_class, pd, v, setPsuedoProp);

        else
            switch (propDescIdx){
                case PDIDX_dbPK:
                    // The String cases cast v directly, so a non-String value throws
                    // ClassCastException. A null v clears the property.
                    setDbPK((String)v);
                    break;

                case PDIDX_dbTypeId:
                    // With setPsuedoProp, v is unboxed by Utilities.unboxIntVal. Without it, v is
                    // ignored entirely.
                    if (setPsuedoProp)
                        setDbTypeId(Utilities.unboxIntVal(v));
                    else
                        setDbTypeId(pd.intValue);
                    break;

                case PDIDX_lastAggregatedTime:
                    if (setPsuedoProp)
                        setLastAggregatedTime(Utilities.unboxLongVal(v));
                    else
                        setLastAggregatedTime(pd.longValue);
                    break;

                case PDIDX_lastCheckedTime:
                    if (setPsuedoProp)
                        setLastCheckedTime(Utilities.unboxLongVal(v));
                    else
                        setLastCheckedTime(pd.longValue);
                    break;

                case PDIDX_owningAgent:
                    setOwningAgent((String)v);
                    break;

                default:
                    // Then we did not do the setting we don't know how to.
                    Utilities.unknownProperty(propDescIdx, prop_defining_class);
            }

    }

    /**
     * Returns a property whose value is itself a DataClass. This class has no such properties.
     */
    public Object getSOAPropertyAsDataClass(int propDescIdx, Class prop_defining_class, PropertyDataHolder heldData, boolean useTemplate) throws TypeNotFoundException{
        // Not one of our properties?
        if (prop_defining_class != com.raldevik.msglogdb.types.ITxnAggregationControl.class)
            return super.getSOAPropertyAsDataClass(propDescIdx, prop_defining_class, heldData, useTemplate);

        // Every listed index falls through to default on purpose. None of these properties is a
        // DataClass, so even a known index is reported as unknown and null is returned.
        switch (propDescIdx){
            case PDIDX_dbPK:
            case PDIDX_dbTypeId:
            case PDIDX_lastAggregatedTime:
            case PDIDX_lastCheckedTime:
            case PDIDX_owningAgent:
            default:
                // None of our properties is a DataClass.
                Utilities.unknownProperty(propDescIdx, prop_defining_class);
                return null;
        }
    }

    public void setSOAPropertyAsDataClass(int propDescIdx, Class prop_defining_class, PropertyDataHolder pd, Object v, boolean setPsuedoProp){
        // Not one of our properties?
        if (prop_defining_class != com.raldevik.msglogdb.types.ITxnAggregationControl.class)
            super.setSOAPropertyAsDataClass(propDescIdx, prop_defining_class, pd, v, setPsuedoProp);

        else
            switch (propDescIdx){
                // No property of this type can be set as a DataClass, so every index, known or
                // not, is reported.
                case PDIDX_dbPK:
                case PDIDX_dbTypeId:
                case PDIDX_lastAggregatedTime:
                case PDIDX_lastCheckedTime:
                case PDIDX_owningAgent:
                default:
                    // Then we did not do the setting we don't know how to.
                    Utilities.unknownProperty(propDescIdx, prop_defining_class);
            }

    }

    /**
     * Useful for adding an object to a dataSet or List result property, such as during serialization.
     */
    public void addSOAProperty(int propDescIdx, Class prop_defining_class, Object newObj){
        // Not one of our properties?
        if (prop_defining_class != com.raldevik.msglogdb.types.ITxnAggregationControl.class)
            super.addSOAProperty(propDescIdx, prop_defining_class, newObj);

        else
            switch (propDescIdx){
                // There are no collection-valued properties, so adding to any index is reported as
                // unknown.
                case PDIDX_dbPK:
                case PDIDX_dbTypeId:
                case PDIDX_lastAggregatedTime:
                case PDIDX_lastCheckedTime:
                case PDIDX_owningAgent:
                default:
                    // Then we did not do the setting we don't know how to.
                    Utilities.unknownProperty(propDescIdx, prop_defining_class);
            }

    }


    /**
     * Serialize this object into an org.w3c.dom.Element that is added to the given parent as a child
     * element with the given element name.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator ng, String targetNamespace, String targetName) throws SerializationException {
       // A null name is passed to noGlobalElementForType with this type's schema QName. If that
       // call returns, serialization continues with the null name.
       if (targetName == null)
            Utilities.noGlobalElementForType(ITxnAggregationControl.s_schemaType);
 
        return Utilities.serializeFragment(this, parent, ng, targetNamespace, targetName);

    }

    /**
     * Serialize this object as a sequence of child "elements" with the current element as parent.
     */
    public void serializeContents(Element parent, NamespaceGenerator ng) throws SerializationException{
        serializeContents(this, parent, ng);

    }

    /**
     * The element path, string path and FastInfoset path all hand the same propDescs, namespace
     * and "TxnAggregationControlVersion" name to the utility. Keep them identical across paths.
     */
    public static void serializeContents(ITxnAggregationControl _instance, Element parent, NamespaceGenerator ng) throws SerializationException{
        // Serialize all the properties.
        Utilities.serializeContents(_instance, parent, ng, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TxnAggregationControlVersion", ITxnAggregationControl.class);

    }


    // ****************************** XMLCreator ******************************
    /**
     * Serialize this object into the given XMLCreator with the given targetNamespace and targetName.
     */
    public void serializeFragmentToString(XMLCreator output, NamespaceGenerator ng, String targetNamespace, String targetName, String runtimeTypeTag) throws SerializationException {
        // Same null-name check as serializeFragment, applied before writing to the XMLCreator.
        if (targetName == null)
            Utilities.noGlobalElementForType(ITxnAggregationControl.s_schemaType);
        Utilities.serializeFragmentToString(this, output, ng, targetNamespace, targetName, runtimeTypeTag);
    }

    /**
     * Serialize this object's contents as a sequence of child "elements" with the current element as parent
     * into the given XMLCreator.
     */
    public void serializeContentsToString(XMLCreator output, NamespaceGenerator ng) throws SerializationException{
        serializeContentsToString(this, output, ng);
    }

    /**
     * Serialize this object's attributes into the given XMLCreator as XML attributes.
     */
    public void serializeAttributesToString(XMLCreator output, NamespaceGenerator ng) throws SerializationException{
        serializeAttributesToString(this, output, ng);
    }

    /**
     * Serialize this object's attributes into the given creator
     * @param output
     *        XML output
     * @param ng
     *        NamespaceGenerator
     * @exception SerializationException 
     */
    public static void serializeAttributesToString(ITxnAggregationControl _instance, XMLCreator output, NamespaceGenerator ng) throws SerializationException{
        // Serialize all the properties that are attributes.
        Utilities.serializeContentsToString(true, _instance, output, ng, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TxnAggregationControlVersion", ITxnAggregationControl.class);
    }

    /**
     * Serialize this object's elements as child elements into the given creator
     * @param output
     *        XML output
     * @param ng
     *        NamespaceGenerator
     * @exception SerializationException 
     */
    public static void serializeContentsToString(ITxnAggregationControl _instance, XMLCreator output, NamespaceGenerator ng) throws SerializationException{
        // Serialize all the properties that are sub-elements.
        Utilities.serializeContentsToString(false, _instance, output, ng, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TxnAggregationControlVersion", ITxnAggregationControl.class);
    }


    // ****************************** FASTINFOSET ******************************
    /**
     * Serialize this object into the given FastInfosetSerializer with the given targetNamespace and targetName.
     */
    public void serializeFragmentToFI(FastInfosetSerializer output, NamespaceGenerator ng, String targetNamespace, String targetName, String runtimeTypeTag) throws SerializationException,IOException{
        // Same null-name check as serializeFragment, applied before writing FastInfoset output.
        if (targetName == null)
            Utilities.noGlobalElementForType(ITxnAggregationControl.s_schemaType);
        Utilities.serializeFragmentToFI(this, output, ng, targetNamespace, targetName, runtimeTypeTag);
    }

    /**
     * Serialize this object's contents as a sequence of child "elements" with the current element as parent
     * into the given FastInfosetSerializer.
     */
    public void serializeContentsToFI(FastInfosetSerializer output, NamespaceGenerator ng) throws SerializationException,IOException{
        serializeContentsToFI(this, output, ng);
    }

    /**
     * Serialize this object's attributes into the given FastInfosetSerializer as XML attributes.
     */
    public void serializeAttributesToFI(FastInfosetSerializer output, NamespaceGenerator ng) throws SerializationException,IOException{
        serializeAttributesToFI(this, output, ng);
    }

    /**
     * Serialize this object's attributes into the given serializer
     * @param output
     *        FastInfoset output
     * @param ng
     *        NamespaceGenerator
     * @exception SerializationException 
     */
    public static void serializeAttributesToFI(ITxnAggregationControl _instance, FastInfosetSerializer output, NamespaceGenerator ng) throws SerializationException,IOException{
        // Serialize all the properties that are attributes.
        Utilities.serializeContentsToFI(true, _instance, output, ng, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TxnAggregationControlVersion", ITxnAggregationControl.class);
    }

    /**
     * Serialize this object's elements as child elements into the given serializer
     * @param output
     *        FastInfoset output
     * @param ng
     *        NamespaceGenerator
     * @exception SerializationException 
     */
    public static void serializeContentsToFI(ITxnAggregationControl _instance, FastInfosetSerializer output, NamespaceGenerator ng) throws SerializationException,IOException{
        // Serialize all the properties that are sub-elements.
        Utilities.serializeContentsToFI(false, _instance, output, ng, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TxnAggregationControlVersion", ITxnAggregationControl.class);
    }


    /**
     * Add the namespaces used by this object's properties to the given collector object.
     */
    public void collectNamespaces(NamespaceGenerator collector){

        collectNamespaces(this, collector);
    }

    public static void collectNamespaces(ITxnAggregationControl _instance, NamespaceGenerator collector){

        // Collect namespaces from all the properties.
        Utilities.collectNamespaces(_instance, collector, propDescs, "http://schemas.raldevik.com/msglogdb/types", ITxnAggregationControl.class);
    }

    /**
     * Fill in this object's properties from the given children.
     */
    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext ctx) throws DeserializationException {

        deserializeContents(this, deser, children, valuesMap, ctx);

    }

    /**
     * Fill in the given object's properties from the given children.
     */
    public static void deserializeContents(ITxnAggregationControl _instance, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext ctx) throws DeserializationException {
        // Treat a missing values map as empty.
        if (valuesMap == null) valuesMap = Utilities.emptyMap();

        // A null valuesMap has already been replaced with an empty map, so the utility never
        // receives null.
        DatastoreUtilities.deserializeContents(_instance, deser, children, valuesMap, ctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", "TxnAggregationControlVersion", null, ITxnAggregationControl.class);
    }
    /**
     * This method will be called after all the deserialization from all
     * sub-elements is complete.
     */
    public void deserializationComplete() throws DeserializationException {
        // Do nothing but override if needed in subclasses.
    }

    /**
     * Clone this object.
     */
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        return clone(this, deser, valuesMap, 1);
    }

    /**
     * Clone this object with the given persistence state.
     */
    public DataClass clone(Deserializer deser, Map valuesMap, int newPersistenceState) throws SerializationException {
        return clone(this, deser, valuesMap, newPersistenceState);
    }

    /**
     * clone this object.
     */
    public static ITxnAggregationControl clone(ITxnAggregationControl _instance, Deserializer deser, Map valuesMap, int newPersistenceState) throws SerializationException {
        // With no Deserializer, the copy is created from the source instance. Otherwise the
        // Deserializer creates it for the interface type, so the runtime class may differ from
        // this one.
        ITxnAggregationControl _newObj = (ITxnAggregationControl) (deser == null ?
                                                           Utilities.newInstance(_instance, valuesMap)
                                                           : deser.newInstance(ITxnAggregationControl.class,valuesMap));
        // Changes are ignored while copying, so the setter calls made during copyFrom are not
        // recorded as touched properties on the new object.
        _newObj.dhSetIgnoreChanges(true);
        _newObj.copyFrom(deser, valuesMap, _instance, newPersistenceState);
        // Persistence state is copied after the properties, with change tracking still off. This
        // way the copied property values do not count as modifications.
        CommonDataHolder.dhCopyStateFrom(newPersistenceState, _newObj, _instance);
        // Tracking is turned back on only after the copy and state transfer are both done. Later
        // setter calls on the clone are recorded normally.
        _newObj.dhSetIgnoreChanges(false);
        // Called last, so an override sees a fully populated object with tracking enabled.
        _newObj.deserializationComplete();  // trigger clients for more work
        return _newObj;
    }

    /**
     * Clone the given object with persistence state 1.
     */
    public static ITxnAggregationControl clone(ITxnAggregationControl _instance, Deserializer deser, Map valuesMap) throws SerializationException {
        // Same persistence state, 1, as the instance clone(deser, valuesMap).
        return clone(_instance, deser, valuesMap, 1);
    }

    /**
     * Copy the given object's properties onto this object.
     */
    public void copyFrom(Deserializer deser, Map valuesMap, ITxnAggregationControl _srcObj, int newPersistenceState) throws SerializationException {
        copyFrom(this, deser, valuesMap, _srcObj, newPersistenceState);
    }

    /**
     * Copy all the properties from 1 instance to another.
     */
    public static void copyFrom(ITxnAggregationControl _instance, Deserializer deser, Map valuesMap, ITxnAggregationControl _srcObj, int newPersistenceState) throws SerializationException {
        // Now copy properties over from the passed in item's properties.
        DatastoreUtilities.copyFrom(_srcObj, _instance, deser, propDescs, valuesMap, newPersistenceState, null, ITxnAggregationControl.class);
    }

    public DataHolderClass dhGetDataHolderClass(DataHolderFactory holderFactory){
        // The class is identified by this literal name, so renaming or moving the class requires
        // changing the string too.
        return _cdh.dhGetDataHolderClass(holderFactory, "com.raldevik.msglogdb.types.impl.TxnAggregationControl"); //$NON-NLS-1$
    }
    public DataHolder dhClone() throws SerializationException{
        // Unlike clone(deser, valuesMap), this path uses persistence state 2 and no Deserializer.
        DataHolder dh = clone(this, null, com.raldevik.util.soa.utils.Utilities.emptyMap(), 2);
        return dh;
    }
    public QName getSchemaType(){
        return ITxnAggregationControl.s_schemaType;
    }
    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo toPopulate){
        toPopulate.setDefiningClass(ITxnAggregationControl.class);
        // Names are compared with ==, so only the identical String instance matches, such as an
        // interned literal. An equal string built at runtime falls through to the superclass
        // lookup.
        if (propName == "dbPK") { //$NON-NLS-1$
            toPopulate.setIndex(PDIDX_dbPK); return;
        }else
            if (propName == "dbTypeId") { //$NON-NLS-1$
                toPopulate.setIndex(PDIDX_dbTypeId); return;
            }else
                if (propName == "lastAggregatedTime") { //$NON-NLS-1$
                    toPopulate.setIndex(PDIDX_lastAggregatedTime); return;
                }else
                    if (propName == "lastCheckedTime") { //$NON-NLS-1$
                        toPopulate.setIndex(PDIDX_lastCheckedTime); return;
                    }else
                        if (propName == "owningAgent") { //$NON-NLS-1$
                            toPopulate.setIndex(PDIDX_owningAgent); return;
                        }else{
                            // Any name not listed above is resolved by the superclass. The
                            // defining class set above is not restored in this code before that
                            // call.
                            super.getSOAPropertyInfo(propName, toPopulate);
                        }
    }
}
