/*
 * Holds an access-control record of six properties: one int, two longs and three strings. Each
 * setter passes the property name to dhTouched before storing the value, so every change made
 * through a setter is tracked by the datastore base class. Generic access goes through an integer
 * index: getSOAPropertyInfo maps a name to its index, and getSOAProperty and setSOAProperty switch
 * on it, handing requests for any other class in the hierarchy to the superclass. Serialization to
 * XML, strings and Fast Infoset, as well as namespace collection, deserialization and copying, are
 * delegated to shared utilities that walk the propDescs table. Cloning builds a new instance,
 * copies fields and persistence state with the ignore-changes flag set, then finishes through
 * deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IAccessControl;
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

public class AccessControl extends PersistentDataClassBase implements IAccessControl {
    /**
     * Defaults go through setDbTypeId rather than the field, so the initial 0 is also passed to
     * dhTouched like any later change.
     */
    private void set__default__values() {
        setDbTypeId(0);
    }

    public AccessControl(Map valuesMap) {
        super();
        set__default__values();
    }

    public AccessControl() {
        // Delegates with an empty map so both constructors share the same default setup.
        this(Utilities.emptyMap());
    }

    private int _dbTypeId;
    public int getDbTypeId() {
        return _dbTypeId;
    }
    public void setDbTypeId(int theDbTypeId) {
        // Passes the same name string that propDescs and getSOAPropertyInfo use for this property,
        // before the value is assigned.
        dhTouched("dbTypeId");
        _dbTypeId = theDbTypeId;
    }

    private long _lastProcessedTime;
    public long getLastProcessedTime() {
        return _lastProcessedTime;
    }
    public void setLastProcessedTime(long theLastProcessedTime) {
        dhTouched("lastProcessedTime");
        _lastProcessedTime = theLastProcessedTime;
    }

    private long _leaseExpiry;
    public long getLeaseExpiry() {
        return _leaseExpiry;
    }
    public void setLeaseExpiry(long theLeaseExpiry) {
        dhTouched("leaseExpiry");
        _leaseExpiry = theLeaseExpiry;
    }

    private String _name;
    public String getName() {
        return _name;
    }
    public void setName(String theName) {
        dhTouched("name");
        _name = theName;
    }

    private String _ownerId;
    public String getOwnerId() {
        return _ownerId;
    }
    public void setOwnerId(String theOwnerId) {
        dhTouched("ownerId");
        _ownerId = theOwnerId;
    }

    private String _ownerUrl;
    public String getOwnerUrl() {
        return _ownerUrl;
    }
    public void setOwnerUrl(String theOwnerUrl) {
        dhTouched("ownerUrl");
        _ownerUrl = theOwnerUrl;
    }

    /**
     * Descriptor table walked by the shared serialize, deserialize, namespace and copy helpers.
     * The entries are not in index order, so the fifth constructor argument, not the array
     * position, carries the index matching the switch cases below; for example, name is entry 0
     * here but index 3.
     */
    private static SOAPropertyDescriptor[] propDescs = {
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","name"),"name",null,8,
                3,0,"name","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","leaseExpiry"),"leaseExpiry",null,4,
                2,0,"leaseExpiry","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","lastProcessedTime"),"lastProcessedTime",null,4,
                1,0,"lastProcessedTime","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","ownerId"),"ownerId",null,8,
                4,0,"ownerId","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","ownerUrl"),"ownerUrl",null,8,
                5,0,"ownerUrl","http://schemas.raldevik.com/msglogdb/types"),
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","dbTypeId"),"dbTypeId",null,3,
                0,8193,
                "dbTypeId","http://schemas.raldevik.com/msglogdb/types")
    };

    /**
     * Reads one property by index for IAccessControl and returns it either boxed or through
     * propertyDataHolder, depending on forSDI; any other soaClass is resolved by the superclass.
     */
    public Object getSOAProperty(int index, Class soaClass, PropertyDataHolder propertyDataHolder, boolean forSDI) {
        if (soaClass != IAccessControl.class) {
            return super.getSOAProperty(index, soaClass, propertyDataHolder, forSDI);
        }
        switch (index) {
        case 0:
            // With forSDI the int is boxed and returned; otherwise it is written to
            // propertyDataHolder.intValue and control falls through to return null, so the caller
            // must read the holder.
            if (forSDI) {
                return new Integer(getDbTypeId());
            } else {
                propertyDataHolder.intValue = getDbTypeId();
            }
            break;
        case 1:
            // The long properties follow the same rule, using propertyDataHolder.longValue when
            // forSDI is false.
            if (forSDI) {
                return new Long(getLastProcessedTime());
            } else {
                propertyDataHolder.longValue = getLastProcessedTime();
            }
            break;
        case 2:
            if (forSDI) {
                return new Long(getLeaseExpiry());
            } else {
                propertyDataHolder.longValue = getLeaseExpiry();
            }
            break;
        // String properties are returned directly whether or not forSDI is set, because they need
        // no boxing or holder slot.
        case 3:
            return getName();
        case 4:
            return getOwnerId();
        case 5:
            return getOwnerUrl();
        default:
            // Indices outside 0 to 5 are passed to unknownProperty; if that call returns, the
            // method yields null.
            Utilities.unknownProperty(index, soaClass);
        }
        return null;
    }

    /**
     * Writes one property by index through its setter, so each generic write is also tracked by
     * dhTouched; any other soaClass is handed to the superclass.
     */
    public void setSOAProperty(int index, Class soaClass,
            PropertyDataHolder propertyDataHolder, Object arg, boolean forSDI) {
        if (soaClass != IAccessControl.class) {
            super.setSOAProperty(index, soaClass, propertyDataHolder, arg, forSDI);
            return;
        }
        switch (index) {
        case 0:
            // Mirrors getSOAProperty: with forSDI the value is unboxed from arg, otherwise it is
            // taken from the holder's intValue and arg is not read.
            if (forSDI) {
                setDbTypeId(Utilities.unboxIntVal(arg));
            } else {
                setDbTypeId(propertyDataHolder.intValue);
            }
            break;
        case 1:
            if (forSDI) {
                setLastProcessedTime(Utilities.unboxLongVal(arg));
            } else {
                setLastProcessedTime(propertyDataHolder.longValue);
            }
            break;
        case 2:
            if (forSDI) {
                setLeaseExpiry(Utilities.unboxLongVal(arg));
            } else {
                setLeaseExpiry(propertyDataHolder.longValue);
            }
            break;
        case 3:
            // Strings always come from arg regardless of forSDI, and a non-String arg makes this
            // cast throw ClassCastException.
            setName((String)arg);
            break;
        case 4:
            setOwnerId((String)arg);
            break;
        case 5:
            setOwnerUrl((String)arg);
            break;
        default:
            Utilities.unknownProperty(index, soaClass);
        }
    }

    /**
     * No property of this type holds a data class, so for IAccessControl every index reaches
     * unknownProperty, and other classes go to the superclass.
     */
    public Object getSOAPropertyAsDataClass(int index, Class soaClass, PropertyDataHolder propertyDataHolder, boolean forSDI) throws TypeNotFoundException {
        if (soaClass != IAccessControl.class) {
            return super.getSOAPropertyAsDataClass(index, soaClass, propertyDataHolder, forSDI);
        }
        switch (index) {
        default:
            Utilities.unknownProperty(index, soaClass);
        }
        return null;
    }

    public void setSOAPropertyAsDataClass(int index, Class soaClass, PropertyDataHolder propertyDataHolder, Object arg, boolean forSDI) {
        if (soaClass != IAccessControl.class) {
            super.setSOAPropertyAsDataClass(index, soaClass, propertyDataHolder, arg, forSDI);
            return;
        }
        switch (index) {
        default:
            Utilities.unknownProperty(index, soaClass);
        }
    }

    /**
     * Likewise, this type has no list-valued properties, so every IAccessControl index here is
     * reported as unknown.
     */
    public void addSOAProperty(int index, Class soaClass, Object element) {
        if (soaClass != IAccessControl.class) {
            super.addSOAProperty(index, soaClass, element);
            return;
        }
        switch (index) {
        default:
            Utilities.unknownProperty(index, soaClass);
        }
    }

    public Element serializeFragment(Node parent, NamespaceGenerator namespaceGenerator,
            String tagUri, String tagLocal) throws SerializationException {
        // A missing local tag name is reported against the schema type before any output is
        // produced.
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        return Utilities.serializeFragment(this, parent, namespaceGenerator, tagUri, tagLocal);
    }
    public void serializeContents(Element parent, NamespaceGenerator namespaceGenerator) throws SerializationException {
        serializeContents(this, parent, namespaceGenerator);
    }

    /**
     * The static form can serialize any IAccessControl implementation, driven by propDescs under
     * the type's namespace and the AccessControlVersion name.
     */
    public static void serializeContents(IAccessControl soaObj, Element parent, NamespaceGenerator namespaceGenerator) throws SerializationException {
        Utilities.serializeContents(soaObj, parent, namespaceGenerator, propDescs,
                                    "http://schemas.raldevik.com/msglogdb/types","AccessControlVersion",IAccessControl.class);
    }
    public void serializeFragmentToString(XMLCreator xmlCreator,
            NamespaceGenerator namespaceGenerator, String tagUri,
            String tagLocal, String tagPrefix) throws SerializationException {
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        Utilities.serializeFragmentToString(this, xmlCreator, namespaceGenerator, tagUri, tagLocal, tagPrefix);
    }
    public void serializeContentsToString(XMLCreator xmlCreator,
            NamespaceGenerator namespaceGenerator) throws SerializationException {
        serializeContentsToString(this, xmlCreator, namespaceGenerator);
    }
    public void serializeAttributesToString(XMLCreator xmlCreator,
            NamespaceGenerator namespaceGenerator) throws SerializationException {
        serializeAttributesToString(this, xmlCreator, namespaceGenerator);
    }

    public static void serializeAttributesToString(IAccessControl soaObj, XMLCreator xmlCreator, NamespaceGenerator namespaceGenerator) throws SerializationException {
        // true selects attribute output here, and false in serializeContentsToString selects
        // element output; otherwise the two calls are identical, and the Fast Infoset pair below
        // follows the same pattern.
        Utilities.serializeContentsToString(true /*attributes*/, soaObj, xmlCreator, namespaceGenerator, propDescs,
                                            "http://schemas.raldevik.com/msglogdb/types","AccessControlVersion",IAccessControl.class);
    }
    public static void serializeContentsToString(IAccessControl soaObj, XMLCreator xmlCreator, NamespaceGenerator namespaceGenerator) throws SerializationException {
        Utilities.serializeContentsToString(false /*elements*/, soaObj, xmlCreator, namespaceGenerator, propDescs,
                                            "http://schemas.raldevik.com/msglogdb/types","AccessControlVersion",IAccessControl.class);
    }
    public void serializeFragmentToFI(FastInfosetSerializer fastInfosetSerializer, NamespaceGenerator namespaceGenerator, String tagUri, String tagLocal, String tagPrefix) throws SerializationException, IOException {
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, fastInfosetSerializer, namespaceGenerator, tagUri, tagLocal, tagPrefix);
    }

    public void serializeContentsToFI(FastInfosetSerializer fastInfosetSerializer, NamespaceGenerator namespaceGenerator) throws SerializationException, IOException {
        serializeContentsToFI(this, fastInfosetSerializer, namespaceGenerator);
    }
    public void serializeAttributesToFI(FastInfosetSerializer fastInfosetSerializer, NamespaceGenerator namespaceGenerator) throws SerializationException, IOException {
        serializeAttributesToFI(this, fastInfosetSerializer, namespaceGenerator);
    }

    public static void serializeAttributesToFI(IAccessControl soaObj, FastInfosetSerializer fastInfosetSerializer, NamespaceGenerator namespaceGenerator) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(true /*attributes*/, soaObj, fastInfosetSerializer, namespaceGenerator, propDescs,
                                        "http://schemas.raldevik.com/msglogdb/types","AccessControlVersion",IAccessControl.class);
    }
    public static void serializeContentsToFI(IAccessControl soaObj, FastInfosetSerializer fastInfosetSerializer, NamespaceGenerator namespaceGenerator) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false /*elements*/, soaObj, fastInfosetSerializer, namespaceGenerator, propDescs,
                                        "http://schemas.raldevik.com/msglogdb/types","AccessControlVersion",IAccessControl.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaceGenerator) {
        collectNamespaces(this, namespaceGenerator);
    }
    /**
     * Namespace collection walks the same descriptor table and namespace, but it takes no version
     * name.
     */
    public static void collectNamespaces(IAccessControl soaObj, NamespaceGenerator namespaceGenerator) {
        Utilities.collectNamespaces(soaObj, namespaceGenerator, propDescs,
                                    "http://schemas.raldevik.com/msglogdb/types",IAccessControl.class);
    }
    public void deserializeContents(Deserializer deserializer,
            ChildIterator childIterator, Map configTypes, DeserializationContext deserializationContext) throws DeserializationException {
        deserializeContents(this,deserializer,childIterator,configTypes,deserializationContext);
    }

    public static void deserializeContents(IAccessControl soaObj, Deserializer deserializer,
            ChildIterator childIterator, Map configTypes, DeserializationContext deserializationContext) throws DeserializationException {
        // A null configuration is replaced with an empty map, so the datastore helper never
        // receives null.
        if (configTypes == null) {
            configTypes = Utilities.emptyMap();
        }
        DatastoreUtilities.deserializeContents(soaObj, deserializer, childIterator, configTypes, deserializationContext,
                propDescs, "http://schemas.raldevik.com/msglogdb/types","AccessControlVersion",
                null, IAccessControl.class);
    }
    /**
     * Nothing is derived after deserialization, so the final call in clone has no effect for this
     * type.
     */
    public void deserializationComplete() throws DeserializationException {
        // do nothing.
    }
    public DataClass clone(Deserializer deserializer, Map configTypes) throws SerializationException {
        // Uses persistence state 1, whereas dhClone passes 2.
        return clone(this, deserializer, configTypes,1);
    }

    public DataClass clone(Deserializer deserializer, Map configTypes, int persistenceState) throws SerializationException {
        return clone(this, deserializer, configTypes, persistenceState);
    }

    public static IAccessControl clone(IAccessControl toBeCloned, Deserializer deserializer, Map configTypes, int clonePersistenceState) throws SerializationException {
        // Without a deserializer, the instance comes from Utilities.newInstance, based on the
        // original object; with one, the deserializer creates it for the IAccessControl interface
        // using configTypes.
        IAccessControl clone = (IAccessControl) ((deserializer == null) ? Utilities.newInstance(toBeCloned, configTypes):deserializer.newInstance(IAccessControl.class, configTypes));
        // Fields and persistence state are copied while the clone's ignore-changes flag is set,
        // and the flag is cleared before deserializationComplete runs, so new copy steps belong
        // between these two calls.
        clone.dhSetIgnoreChanges(true);
        // copy fields
        clone.copyFrom(deserializer, configTypes, toBeCloned, clonePersistenceState);
        // copy persistence state
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, clone, toBeCloned);
        clone.dhSetIgnoreChanges(false);
        // finish clone
        clone.deserializationComplete();
        return clone;
    }
    public static IAccessControl clone(IAccessControl toBeCloned, Deserializer deserializer, Map configTypes) throws SerializationException {
        return clone(toBeCloned, deserializer, configTypes, 1);
    }

    public void copyFrom(Deserializer deserializer, Map configTypes, IAccessControl src, int clonePersistenceState) throws SerializationException {
        copyFrom(this,deserializer,configTypes,src,clonePersistenceState);
    }
    /**
     * Copies each property listed in propDescs from src to dst and passes the persistence state on
     * to the datastore helper.
     */
    public static void copyFrom(IAccessControl dst,Deserializer clazzHelper, Map configTypes, IAccessControl src, int clonePersistenceState) throws SerializationException {
        DatastoreUtilities.copyFrom(src,dst, clazzHelper,propDescs,configTypes,clonePersistenceState,null,
                IAccessControl.class);
    }
    public DataHolderClass dhGetDataHolderClass(DataHolderFactory dhf) {
        // The class is identified by its fully qualified name as a literal, which must stay in
        // step with this class's package and name.
        return _cdh.dhGetDataHolderClass(dhf,"com.raldevik.msglogdb.types.impl.AccessControl");
    }
    public DataHolder dhClone() throws SerializationException {
        // Clones with no deserializer, so Utilities.newInstance builds the copy, with an empty
        // config map and persistence state 2 instead of the 1 used by clone.
        DataHolder clone = clone(this,null,Utilities.emptyMap(),2);
        return clone;
    }
    /**
     * Maps a property name to the index that getSOAProperty and setSOAProperty switch on, after
     * recording IAccessControl as the defining class. Because the matching uses ==, an equal but
     * non-interned string matches none of these branches and goes to the superclass, as unmatched
     * names do.
     */
    protected void getSOAPropertyInfo(String name, SOAPropertyInfo spi) {
        spi.setDefiningClass(IAccessControl.class);
        // property names are interned, so identity comparison is used
        if (name == "dbTypeId") {
            spi.setIndex(0);
        } else if (name == "lastProcessedTime") {
            spi.setIndex(1);
        } else if (name == "leaseExpiry") {
            spi.setIndex(2);
        } else if (name == "name") {
            spi.setIndex(3);
        } else if (name == "ownerId") {
            spi.setIndex(4);
        } else if (name == "ownerUrl") {
            spi.setIndex(5);
        } else {
            super.getSOAPropertyInfo(name, spi);
        }
    }

    public QName getSchemaType() {
        // Returns the interface's schema type, the same value the serialize methods report when
        // tagLocal is null.
        return IAccessControl.s_schemaType;
    }
}
