/*
 * Holds one record of six values (an agent id, a destination name, a last message id, two longs
 * and an int type id) and exposes them to a generic property, serialization and cloning layer.
 * Each setter calls dhTouched with its property name before storing the value. Generic code
 * reaches the fields by integer index through getSOAProperty and setSOAProperty, using the indices
 * 0 to 5 that getSOAPropertyInfo assigns in alphabetical order; calls naming any class other than
 * IDeadDest go to the superclass. Serialization in every output form, deserialization and copying
 * are delegated to shared utilities that are given the propDescs table. Cloning builds a new
 * instance, copies the properties and holder state into it, then calls deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IDeadDest;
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
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

public class DeadDest extends PersistentDataClassBase implements IDeadDest {
    /**
     * Each of the six fields below is written only through its setter, so every change is passed
     * to dhTouched under the property name used in propDescs and getSOAPropertyInfo.
     */
    private String _agent_id;
    private int _dbTypeId;
    private String _destination_name;
    private String _lastmsgid;
    private long _removedInVersion;
    private long _time;

    /**
     * Routes the default through setDbTypeId rather than assigning the field, so even a freshly
     * built object has reported dbTypeId to dhTouched.
     */
    private void set__default__values() {
        setDbTypeId(0);
    }

    /**
     * The valuesMap argument is not read here; construction only applies the defaults, leaving the
     * string fields null and the long fields 0.
     */
    public DeadDest(Map valuesMap) {
        set__default__values();
    }

    public DeadDest() {
        this(Utilities.emptyMap());
    }

    public java.lang.String getAgent_id() {
        return _agent_id;
    }

    public void setAgent_id(java.lang.String theAgent_id) {
        dhTouched("agent_id");
         _agent_id = theAgent_id;
    }

    public int getDbTypeId() {
        return _dbTypeId;
    }

    public void setDbTypeId(int theDbTypeId) {
        dhTouched("dbTypeId");
         _dbTypeId = theDbTypeId;
    }

    public java.lang.String getDestination_name() {
        return _destination_name;
    }

    public void setDestination_name(java.lang.String theDestination_name) {
        dhTouched("destination_name");
         _destination_name = theDestination_name;
    }

    public java.lang.String getLastmsgid() {
        return _lastmsgid;
    }

    public void setLastmsgid(java.lang.String theLastmsgid) {
        dhTouched("lastmsgid");
         _lastmsgid = theLastmsgid;
    }

    public long getRemovedInVersion() {
        return _removedInVersion;
    }

    public void setRemovedInVersion(long theRemovedInVersion) {
        dhTouched("removedInVersion");
         _removedInVersion = theRemovedInVersion;
    }

    public long getTime() {
        return _time;
    }

    public void setTime(long theTime) {
        dhTouched("time");
         _time = theTime;
    }

    /**
     * One descriptor per property. The array order (agent_id, destination_name, time, ...) differs
     * from the index order, and the fifth constructor argument of each entry equals the case
     * number that getSOAProperty uses for that property: time carries 5, dbTypeId carries 1.
     * Adding a property means keeping this argument, the switch cases and getSOAPropertyInfo in
     * step.
     */
    private static SOAPropertyDescriptor[] propDescs = {
        new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types","agent_id"),"agent_id",null,8,0,0,"agent_id","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types","destination_name"),"destination_name",null,8,2,0,"destination_name","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types","time"),"time",null,4,5,0,"time","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types","lastmsgid"),"lastmsgid",null,8,3,0,"lastmsgid","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types","removedInVersion"),"removedInVersion",null,4,4,0,"removedInVersion","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types","dbTypeId"),"dbTypeId",null,3,1,8193,"dbTypeId","http://schemas.raldevik.com/msglogdb/types")
    };

    /**
     * String properties are always returned directly. Primitive properties have two modes: with
     * useSDIRep they come back boxed, otherwise the value is written into dh and null is returned.
     * For example, index 5 with useSDIRep false puts the time in dh.longValue, and the caller must
     * read it from there.
     */
    public Object getSOAProperty( int index, Class cls, PropertyDataHolder dh, boolean useSDIRep) {
        if (cls != IDeadDest.class) return super.getSOAProperty(index,cls,dh,useSDIRep);
        switch (index) {
          case 0: return getAgent_id();
          case 1: 
                // dbTypeId is the only int property, so it alone uses dh.intValue; indices 4 and 5
                // share dh.longValue.
                if (useSDIRep) return new Integer(getDbTypeId());
                dh.intValue = getDbTypeId();
                return null;
          case 2: return getDestination_name();
          case 3: return getLastmsgid();
          case 4: 
                if (useSDIRep) return new Long(getRemovedInVersion());
                dh.longValue = getRemovedInVersion();
                return null;
          case 5: 
                if (useSDIRep) return new Long(getTime());
                dh.longValue = getTime();
                return null;
          // An index outside 0 to 5 is reported through Utilities.unknownProperty, and null is
          // returned if that call returns normally.
          default: Utilities.unknownProperty(index, cls); return null;
        }
    }

    /**
     * Mirrors getSOAProperty: useSDIRep selects between unboxing val and reading the matching dh
     * slot, and each branch goes through the public setter so the change still reaches dhTouched.
     */
    public void setSOAProperty( int index, Class cls, PropertyDataHolder dh,Object val, boolean useSDIRep) {
        if (cls != IDeadDest.class) { super.setSOAProperty(index,cls,dh,val,useSDIRep); return; }
        switch (index) {
          // The cast expects a String or null for the string properties; any other type raises
          // ClassCastException here.
          case 0: setAgent_id((java.lang.String)val); return;
          case 1: 
                if (useSDIRep) { setDbTypeId( Utilities.unboxIntVal(val)); return; } 
                setDbTypeId( dh.intValue);
                return;
          case 2: setDestination_name((java.lang.String)val); return;
          case 3: setLastmsgid((java.lang.String)val); return;
          case 4: 
                if (useSDIRep) { setRemovedInVersion( Utilities.unboxLongVal(val)); return; } 
                setRemovedInVersion( dh.longValue);
                return;
          case 5: 
                if (useSDIRep) { setTime( Utilities.unboxLongVal(val)); return; } 
                setTime( dh.longValue);
                return;
          default: Utilities.unknownProperty(index, cls); return;
        }
    }

    /**
     * No property of IDeadDest is held as a data class, so for this class every index ends in
     * unknownProperty; only other classes reach real handling in the superclass.
     */
    public Object getSOAPropertyAsDataClass(int index, Class cls, PropertyDataHolder dh,  boolean useSDIRep) throws com.raldevik.util.soa.utils.TypeNotFoundException {
        if (cls != IDeadDest.class) { return super.getSOAPropertyAsDataClass(index,cls,dh,useSDIRep); }
        switch (index) {
          default: Utilities.unknownProperty(index, cls); return null;
        }
    }

    public void setSOAPropertyAsDataClass(int index, Class cls, PropertyDataHolder dh,Object val,  boolean useSDIRep) {
        if (cls != IDeadDest.class) { super.setSOAPropertyAsDataClass(index,cls,dh,val,useSDIRep); return; }
        switch (index) {
          default: Utilities.unknownProperty(index, cls); return;
        }
    }

    /**
     * As with the data-class accessors, no property here accepts added values, so any index for
     * IDeadDest is handed to unknownProperty.
     */
    public void addSOAProperty(int index, Class cls, Object val) {
        if (cls != IDeadDest.class) { super.addSOAProperty(index,cls,val); return; }
        switch (index) {
          default: Utilities.unknownProperty(index, cls); return;
        }
    }

    public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node parent, NamespaceGenerator namespaces, String qualifier, String overrideName) throws SerializationException {
        // With no overrideName there is no element name to write under, so noGlobalElementForType
        // is called with this type's schema QName before the shared serializer runs.
        if (overrideName == null) 
            Utilities.noGlobalElementForType(IDeadDest.s_schemaType);
        return Utilities.serializeFragment(this,parent,namespaces,qualifier,overrideName);
    }

    public void serializeContents(org.w3c.dom.Element parent, NamespaceGenerator namespaces) throws SerializationException {
        serializeContents(this,parent,namespaces);
    }

    public static void serializeContents(IDeadDest obj, org.w3c.dom.Element parent, NamespaceGenerator namespaces) throws SerializationException {
        // All contents serializers pass the same namespace, the "DeadDestVersion" name and
        // IDeadDest.class, so the static overloads can serialize any IDeadDest, not only this
        // class.
        Utilities.serializeContents( obj, parent, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types","DeadDestVersion",IDeadDest.class);
    }

    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String qualifier, String overrideName, String overrideDataType) throws SerializationException {
        if (overrideName == null) 
            Utilities.noGlobalElementForType(IDeadDest.s_schemaType);
        Utilities.serializeFragmentToString(this,creator,namespaces,qualifier,overrideName,overrideDataType);
    }

    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeContentsToString(this,creator,namespaces);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeAttributesToString(this,creator,namespaces);
    }

    public static void serializeAttributesToString(IDeadDest obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        // The attribute and contents string variants differ only in the leading boolean: true here
        // for attributes, false in serializeContentsToString.
        Utilities.serializeContentsToString( true,obj, creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types","DeadDestVersion",IDeadDest.class);
    }

    public static void serializeContentsToString(IDeadDest obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString( false,obj, creator, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types","DeadDestVersion",IDeadDest.class);
    }

    /**
     * Same null-overrideName check as serializeFragment, applied before Fast Infoset output.
     */
    public void serializeFragmentToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces, String qualifier, String overrideName, String overrideDataType) throws SerializationException, java.io.IOException {
        if (overrideName == null) 
            Utilities.noGlobalElementForType(IDeadDest.s_schemaType);
        Utilities.serializeFragmentToFI(this,ser,namespaces,qualifier,overrideName,overrideDataType);
    }

    public void serializeContentsToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
        serializeContentsToFI(this, ser, namespaces);
    }

    public void serializeAttributesToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
        serializeAttributesToFI(this, ser, namespaces);
    }

    public static void serializeAttributesToFI(IDeadDest obj, FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
        // As with the string form, true selects attribute output and false selects contents
        // output.
        Utilities.serializeContentsToFI( true,obj, ser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types","DeadDestVersion",IDeadDest.class);
    }

    public static void serializeContentsToFI(IDeadDest obj, FastInfosetSerializer ser, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException {
        Utilities.serializeContentsToFI( false,obj, ser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types","DeadDestVersion",IDeadDest.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this,namespaces);
    }

    /**
     * Collects namespaces from the same propDescs table, so it covers the same properties that the
     * serializers write.
     */
    public static void collectNamespaces(IDeadDest obj,NamespaceGenerator namespaces) {
        Utilities.collectNamespaces(obj, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types",IDeadDest.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator iter, Map externalVals, DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this,deser,iter,externalVals,dctx);
    }

   public static void deserializeContents(IDeadDest obj, Deserializer deser, ChildIterator iter, Map externalVals, DeserializationContext dctx) throws DeserializationException {
        // A null map of external values is replaced by an empty one, so the shared deserializer
        // never receives null.
        if (externalVals == null) externalVals = Utilities.emptyMap();
        DatastoreUtilities.deserializeContents(obj, deser, iter, externalVals, dctx, propDescs,"http://schemas.raldevik.com/msglogdb/types","DeadDestVersion",null,IDeadDest.class);
    }

   /**
    * Empty hook; clone still calls it as its last step, so logic added here will also run after
    * every clone and dhClone.
    */
   public void deserializationComplete() throws DeserializationException {

   }

public DataClass clone( Deserializer deser, Map extraValues ) throws SerializationException {
    // The instance overloads without a state option use option 1; dhClone uses 2.
    return clone(this,deser,extraValues,1);
}

public DataClass clone( Deserializer deser, Map extraValues, int stateCloneOption ) throws SerializationException {
    return clone(this,deser,extraValues,stateCloneOption);
}

public static IDeadDest clone( IDeadDest src, Deserializer deser, Map extraValues, int stateCloneOption ) throws SerializationException {
    IDeadDest newObj;
    // Without a Deserializer the instance is made from src through Utilities.newInstance; with
    // one, the deserializer creates the IDeadDest, so its choice of concrete class decides what is
    // returned.
    if (deser == null) newObj = (IDeadDest)Utilities.newInstance(src,extraValues);
    else newObj = (IDeadDest)deser.newInstance( IDeadDest.class,extraValues);
    // Property copying and the holder state transfer run between dhSetIgnoreChanges(true) and
    // dhSetIgnoreChanges(false), so the flag is switched back on before deserializationComplete
    // runs and before the caller receives the object.
    newObj.dhSetIgnoreChanges(true);
    newObj.copyFrom(deser,extraValues, src, stateCloneOption);
    // Runs after copyFrom, so the holder state chosen by stateCloneOption is applied to the object
    // that already holds the copied values.
    CommonDataHolder.dhCopyStateFrom(stateCloneOption,newObj,src);
    newObj.dhSetIgnoreChanges(false);
    newObj.deserializationComplete();
    return newObj;
}

public static IDeadDest clone( IDeadDest src, Deserializer deser, Map extraValues ) throws SerializationException {
    return clone( src,deser,extraValues,1);
}

public void copyFrom( Deserializer deser, Map extraValues, IDeadDest src, int stateCloneOption ) throws SerializationException {
    copyFrom(this,deser,extraValues,src,stateCloneOption);
}

public static void copyFrom(IDeadDest dest, Deserializer deser, Map extraValues, IDeadDest src, int stateCloneOption ) throws SerializationException {
    // Copies every property listed in propDescs from src into dest; the order of arguments here is
    // src first, which is the reverse of this method's parameters.
    DatastoreUtilities.copyFrom(src,dest,deser,propDescs,extraValues,stateCloneOption,null,IDeadDest.class);
}

public DataHolderClass dhGetDataHolderClass( DataHolderFactory dhFactory ) {
    // The fully qualified class name is passed as a literal, so renaming or moving this class
    // requires updating this string as well.
    return _cdh.dhGetDataHolderClass(dhFactory,"com.raldevik.msglogdb.types.impl.DeadDest");
}

public com.raldevik.datastore.data.DataHolder dhClone() throws SerializationException {
    // Clones with no Deserializer, an empty extra-values map and state option 2, so the copy is
    // created through Utilities.newInstance.
    DataHolder newObj =(DataHolder)DeadDest.clone( this, null, Utilities.emptyMap(), 2);
    return newObj;
}

/**
 * Maps each property name to its switch index (0 agent_id through 5 time); a name not listed here
 * is passed to the superclass, which receives the same info object already marked with IDeadDest
 * as its defining class.
 */
protected void getSOAPropertyInfo(String propName,SOAPropertyInfo info) {
    info.setDefiningClass(IDeadDest.class);
    if (propName == "agent_id") { info.setIndex(0); return; }
    if (propName == "dbTypeId") { info.setIndex(1); return; }
    if (propName == "destination_name") { info.setIndex(2); return; }
    if (propName == "lastmsgid") { info.setIndex(3); return; }
    if (propName == "removedInVersion") { info.setIndex(4); return; }
    if (propName == "time") { info.setIndex(5); return; }
    super.getSOAPropertyInfo(propName,info);
}

public QName getSchemaType() {
    // The same schema QName is passed to noGlobalElementForType by the fragment serializers.
    return IDeadDest.s_schemaType;
}

}
