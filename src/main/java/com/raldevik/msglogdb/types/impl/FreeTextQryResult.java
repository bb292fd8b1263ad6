/*
 * Represents one free-text query result with three properties (an int dbTypeId and the strings
 * log_address and queryId) and exposes them to a generic reflection and serialization framework.
 * Each setter reports the property name through dhTouched before storing the value. The framework
 * reads and writes properties by numeric index through the get/set methods, which route any other
 * interface to the superclass. XML, character, FastInfoset, namespace, deserialization and copy
 * work is handed to Utilities or DatastoreUtilities together with the shared propDescs table.
 * Cloning builds a new instance, copies values and holder state with change tracking ignored, then
 * calls deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IFreeTextQryResult;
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
 * Property indexes are 0 for dbTypeId, 1 for log_address and 2 for queryId; the switches,
 * getSOAPropertyInfo and the fifth argument of each propDescs entry must all agree on this
 * numbering.
 */
public class FreeTextQryResult extends PersistentDataClassBase implements IFreeTextQryResult
{
    private int _dbTypeId;
    private String _log_address;
    private String _queryId;

    /**
     * Uses the setter rather than the field, so dbTypeId is reported through dhTouched even at
     * construction.
     */
    private void set__default__values()
    {
        setDbTypeId(0);
    }


    /**
     * Only the defaults are applied here; nothing in this body reads valuesMap.
     */
    public FreeTextQryResult(Map valuesMap)
    {
        set__default__values();
    }

    /**
     * Passes an empty map from Utilities to the map constructor, so both constructors end up in
     * set__default__values.
     */
    public FreeTextQryResult()
    {
        this(Utilities.emptyMap());
    }

    // OBJECT-PROPER ACCESSOR METHODS
    
    public int getDbTypeId()
    {
        return _dbTypeId;
    }

    /**
     * dhTouched is called before the field is assigned, with the same name string that propDescs
     * and getSOAPropertyInfo use.
     */
    public void setDbTypeId(int theDbTypeId)
    {
        dhTouched("dbTypeId");
        _dbTypeId = theDbTypeId;
    }

    public String getLog_address()
    {
        return _log_address;
    }

    public void setLog_address(String theLog_address)
    {
        dhTouched("log_address");
        _log_address = theLog_address;
    }

    public String getQueryId()
    {
        return _queryId;
    }

    public void setQueryId(String theQueryId)
    {
        dhTouched("queryId");
        _queryId = theQueryId;
    }

    // SOA PROPERTY INFO
    
    private static SOAPropertyDescriptor[] propDescs =
    {
        new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","queryId"),"queryId",null,8,2,0,"queryId","http://schemas.raldevik.com/msglogdb/types")
,new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","log_address"),"log_address",null,8,1,0,"log_address","http://schemas.raldevik.com/msglogdb/types")
,new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types","dbTypeId"),"dbTypeId",null,3,0,8193,"dbTypeId","http://schemas.raldevik.com/msglogdb/types")
    };


    // PROPERTY REFLECTION METHODS
    
    public Object getSOAProperty(int propIdx, Class iface, PropertyDataHolder pdh, boolean mapUnwrapped)
    {
        // Calls made for another interface go to the superclass, so this switch only handles the
        // three properties declared by IFreeTextQryResult.
        if (iface != IFreeTextQryResult.class) return super.getSOAProperty(propIdx, iface, pdh, mapUnwrapped);
        switch (propIdx)
        {
            case 0:
                // With mapUnwrapped the int is boxed and returned; otherwise it is written into
                // pdh.intValue and null is returned, so callers on that path must read the holder
                // rather than the return value.
                if (mapUnwrapped) return new Integer(getDbTypeId());
                else pdh.intValue=getDbTypeId(); return null;
            case 1:
                // The string properties ignore both pdh and mapUnwrapped and always come back as
                // the return value.
                return getLog_address();
            case 2:
                return getQueryId();
            default:
            	Utilities.unknownProperty(propIdx, iface);
                return null;
        }
    }
    
    public void setSOAProperty(int propIdx, Class iface, PropertyDataHolder pdh, Object value, boolean mapUnwrapped)
    {
        // Mirrors getSOAProperty: other interfaces go to the superclass and return without
        // reaching the switch below.
        if (iface != IFreeTextQryResult.class) {
                super.setSOAProperty(propIdx, iface, pdh, value, mapUnwrapped);
                return;
        } switch (propIdx)
        {
            case 0:
                // Reads a boxed value when mapUnwrapped is set, otherwise pdh.intValue, matching
                // where getSOAProperty put it.
                if (mapUnwrapped) setDbTypeId(Utilities.unboxIntVal(value));
                else setDbTypeId(pdh.intValue); return;
            case 1:
                // The cast means value must be a String or null for indexes 1 and 2.
                setLog_address((String)value); return;
            case 2:
                setQueryId((String)value); return;
            default:
               Utilities.unknownProperty(propIdx, iface);
               return;
        }
    }
    
    public Object getSOAPropertyAsDataClass(int propIdx, Class iface, PropertyDataHolder pdh, boolean mapUnwrapped) throws TypeNotFoundException
    {
        // No property of this type is a data class, so each index for this interface reaches
        // Utilities.unknownProperty; the set and add variants below behave the same way.
        if (iface != IFreeTextQryResult.class) return super.getSOAPropertyAsDataClass(propIdx, iface, pdh, mapUnwrapped);
        switch (propIdx)
        {
            default:
               Utilities.unknownProperty(propIdx, iface);
               return null;
        }
    }
    
    public void setSOAPropertyAsDataClass(int propIdx, Class iface, PropertyDataHolder pdh, Object value, boolean mapUnwrapped)
    {
        if (iface != IFreeTextQryResult.class) {
                super.setSOAPropertyAsDataClass(propIdx, iface, pdh, value, mapUnwrapped);
                return;
        } switch (propIdx)
        {
            default:
               Utilities.unknownProperty(propIdx, iface);
               return;
        }
    }
    
    public void addSOAProperty(int propIdx, Class iface, Object value)
    {
        if (iface != IFreeTextQryResult.class) {
                super.addSOAProperty(propIdx, iface, value);
                return;
        } switch (propIdx)
        {
            default:
               Utilities.unknownProperty(propIdx, iface);
               return;
        }
    }
    

    // XML SERIALIZATION METHODS

    public org.w3c.dom.Element serializeFragment(
        org.w3c.dom.Node parent, 
        NamespaceGenerator namespaces, 
        String namespaceURI, 
        String localName) throws SerializationException
    {
        // With a null localName, Utilities.noGlobalElementForType is called with the schema type
        // before the fragment is serialized.
        if (localName == null) Utilities.noGlobalElementForType(s_schemaType);
        return Utilities.serializeFragment(this, parent, namespaces, namespaceURI, localName);
    }
    
    public void serializeContents(org.w3c.dom.Element parent, NamespaceGenerator namespaces) throws SerializationException
    {
        serializeContents(this, parent, namespaces);
    }
    
    /**
     * The static form takes the interface, so any IFreeTextQryResult can be written with this
     * class's propDescs table, namespace and version name.
     */
    public static void serializeContents(IFreeTextQryResult obj, org.w3c.dom.Element parent, NamespaceGenerator namespaces)
    throws SerializationException
    {
        Utilities.serializeContents(obj, parent, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "FreeTextQryResultVersion", IFreeTextQryResult.class);
    }


    // XML CHAR SERIALIZATION METHODS

    public void serializeFragmentToString(
        XMLCreator xb,
        NamespaceGenerator namespaces, 
        String namespaceURI, 
        String localName, 
        String excludePropertiesForWrapper) throws SerializationException
    {
        if (localName == null) Utilities.noGlobalElementForType(s_schemaType);
        Utilities.serializeFragmentToString(this, xb, namespaces, namespaceURI, localName,excludePropertiesForWrapper);
    }
    
    public void serializeContentsToString(XMLCreator xb, NamespaceGenerator namespaces) 
    throws SerializationException
    {
        serializeContentsToString(this, xb, namespaces);
    }
    
    public void serializeAttributesToString(XMLCreator xb, NamespaceGenerator namespaces) throws SerializationException
    {
        serializeAttributesToString(this, xb, namespaces);
    }

    public static void serializeAttributesToString(IFreeTextQryResult obj, XMLCreator xb, NamespaceGenerator namespaces) 
    throws SerializationException
    {
        // The leading true is the only argument that differs from serializeContentsToString, which
        // passes false to the same Utilities method.
        Utilities.serializeContentsToString(
        		true,obj, xb, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "FreeTextQryResultVersion", IFreeTextQryResult.class);
    }

    public static void serializeContentsToString(IFreeTextQryResult obj, XMLCreator xb, NamespaceGenerator namespaces) 
    throws SerializationException
    {
        Utilities.serializeContentsToString(false,obj, xb, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "FreeTextQryResultVersion", IFreeTextQryResult.class);
    }
    
    // FASTINFOSET SERIALIZATION METHODS
    
    public void serializeFragmentToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces, String namespaceURI, String localName, String excludePropertiesForWrapper)
    throws SerializationException, IOException  
    {
        if (localName == null) Utilities.noGlobalElementForType(s_schemaType);
        Utilities.serializeFragmentToFI(this, ser, namespaces, namespaceURI, localName,excludePropertiesForWrapper);
    }
    
    public void serializeContentsToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces) 
    throws SerializationException, IOException 
    {
        serializeContentsToFI(this, ser, namespaces);
    }
    
    public void serializeAttributesToFI(FastInfosetSerializer ser, NamespaceGenerator namespaces) 
    throws SerializationException, IOException 
    {
        serializeAttributesToFI(this, ser, namespaces);
    }
    public static void serializeAttributesToFI(IFreeTextQryResult obj, FastInfosetSerializer ser, NamespaceGenerator namespaces) 
    throws SerializationException, IOException 
   {
       // Same as serializeContentsToFI except the leading flag is true.
       Utilities.serializeContentsToFI(true,obj, ser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "FreeTextQryResultVersion", IFreeTextQryResult.class);
    }
    public static void serializeContentsToFI(IFreeTextQryResult obj, FastInfosetSerializer ser, NamespaceGenerator namespaces) 
    throws SerializationException, IOException 
   {
       Utilities.serializeContentsToFI(false,obj, ser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "FreeTextQryResultVersion", IFreeTextQryResult.class);
    }


    // REFLECTED METHODS

    public void collectNamespaces(NamespaceGenerator namespaces)
    {
        collectNamespaces(this, namespaces);
    }

    public static void collectNamespaces(IFreeTextQryResult obj, NamespaceGenerator namespaces)
    {
        // The namespace is passed with the property table so every namespace the properties need
        // is registered before the fragment is written.
        Utilities.collectNamespaces(obj, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", IFreeTextQryResult.class);
    }


    // DESERIALIZATION METHODS

    public void deserializeContents(Deserializer deser, ChildIterator children, Map depDHs, DeserializationContext dctx)
    throws DeserializationException
    {
        deserializeContents(this, deser, children, depDHs, dctx);
    }
    
    public static void deserializeContents(IFreeTextQryResult obj, Deserializer deser, ChildIterator children, Map depDHs, DeserializationContext dctx)
    throws DeserializationException
    {
    	// A null map is replaced with an empty one, so DatastoreUtilities always receives a
    	// non-null map of dependent holders.
    	if (depDHs == null) depDHs = Utilities.emptyMap();
        DatastoreUtilities.deserializeContents(
            obj,
            deser, children, depDHs, 
            dctx,
            propDescs,
            "http://schemas.raldevik.com/msglogdb/types", "FreeTextQryResultVersion", null, IFreeTextQryResult.class);
    }
    
    public void deserializationComplete()
    throws DeserializationException
    {
    }


    // CLONE METHODS

    public DataClass clone(Deserializer deser, Map depDHs) throws SerializationException
    {
        return clone(this, deser, depDHs, 1);
    }
    
    public DataClass clone(Deserializer deser, Map depDHs, int clonePersistenceState) throws SerializationException
    {
        return clone(this, deser, depDHs, clonePersistenceState);
    }
    
    public static IFreeTextQryResult clone(IFreeTextQryResult obj, Deserializer deser, Map depDHs, int clonePersistenceState) throws SerializationException
    {
        IFreeTextQryResult copyObj;
        
        // Without a Deserializer the copy is created by Utilities from the source object;
        // otherwise the Deserializer creates an instance for the interface.
        if (deser == null)
            copyObj = (IFreeTextQryResult)Utilities.newInstance(obj, depDHs);
        else 
            copyObj = (IFreeTextQryResult)deser.newInstance(IFreeTextQryResult.class, depDHs);
            
        // Changes are ignored while the copy is filled, so the setter calls made by copyFrom are
        // not tracked as ordinary edits.
        copyObj.dhSetIgnoreChanges(true);
        copyObj.copyFrom(deser, depDHs, obj, clonePersistenceState);
        // Holder state is copied after the property values, using the same clonePersistenceState,
        // and only then is change tracking turned back on.
        CommonDataHolder.dhCopyStateFrom(clonePersistenceState, copyObj, obj);
        copyObj.dhSetIgnoreChanges(false);

        // Runs the post-deserialization step on the finished copy, as a freshly deserialized
        // object would; here that method has an empty body.
        copyObj.deserializationComplete();
        return copyObj;
    }
    
    public static IFreeTextQryResult clone(IFreeTextQryResult obj, Deserializer des, Map depDHs) throws SerializationException
    {
        // Uses the same default clonePersistenceState of 1 as the one-argument instance clone.
        return clone(obj, des, depDHs, 1);
    }
    
    public void copyFrom(Deserializer deser, Map depDHs, IFreeTextQryResult from, int clonePersistenceState)
    throws SerializationException
    {
        copyFrom(this, deser, depDHs, from, clonePersistenceState);
    }
    public static void copyFrom(IFreeTextQryResult obj, Deserializer deser, Map depDHs, IFreeTextQryResult from, int clonePersistenceState)
    throws SerializationException
    {
        // Values are copied from the source into obj under the same propDescs table, with the
        // given persistence state.
        DatastoreUtilities.copyFrom(from, obj, deser, propDescs, depDHs, clonePersistenceState,null, IFreeTextQryResult.class);
    }

    public DataHolderClass dhGetDataHolderClass(DataHolderFactory dhf)
    {
        // The fully qualified class name is passed as a literal string, so a rename or package
        // move must update it.
        return _cdh.dhGetDataHolderClass(dhf,"com.raldevik.msglogdb.types.impl.FreeTextQryResult");
    }
    /**
     * Unlike clone, this passes a null Deserializer, an empty map and clonePersistenceState 2.
     */
    public com.raldevik.datastore.data.DataHolder dhClone() throws com.raldevik.util.soa.utils.SerializationException {
		com.raldevik.datastore.data.DataHolder cloned=
		clone(this,null,Utilities.emptyMap(),2);
		return cloned;
	}


    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo propInfo) {
		// The defining class is set before the name checks, so it is already set even when the
		// lookup falls through to the superclass.
		propInfo.setDefiningClass(IFreeTextQryResult.class);
		
        // Indexes here must match the switch cases in getSOAProperty and setSOAProperty.
        if (propName == "dbTypeId") {
            propInfo.setIndex(0);
			return;
        }
        if (propName == "log_address") {
            propInfo.setIndex(1);
			return;
        }
        if (propName == "queryId") {
            propInfo.setIndex(2);
			return;
        }
		
		// Names not declared by this type are looked up by the superclass.
		super.getSOAPropertyInfo(propName, propInfo);
	}

	public QName getSchemaType()
	{
		// Returns the constant declared on IFreeTextQryResult, so every instance reports the same
		// schema type.
		return IFreeTextQryResult.s_schemaType;
	}
	}
