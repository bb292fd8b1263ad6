/*
 * Defines the persistent record for a monitor log entry: message text, identifiers, a timestamp, a
 * typed list of ILEProperty items and two integer database fields. Generic datastore code reaches
 * each field by a numeric index through the getSOAProperty/setSOAProperty pair, and
 * getSOAPropertyInfo maps a property name to that same index. The second number in each entry of
 * propDescs matches that index too. XML, string and Fast Infoset serialization, namespace
 * collection, deserialization and copying all hand propDescs and NAMESPACE_URI to shared
 * utilities. Setters report each change through dhTouched, except the list setter, which does not
 * call it.
 */
package com.raldevik.monitorgroupdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DataHolderList;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.monitorgroupdb.types.ILEProperty;
import com.raldevik.monitorgroupdb.types.ILogEntry;
import com.raldevik.util.TypedList;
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
import java.util.Date;
import java.util.Map;

/**
 * Holds one log entry. Indices 0 to 8 follow alphabetical property order (dbOwner 0 through
 * xchangeid 8), and the same order appears in the get, set and name-lookup methods.
 */
public
class LogEntry extends PersistentDataClassBase implements ILogEntry
{




// The __default__values method sets dataHolder values for those fields
// that have a default to the value of the default
private void set__default__values()
{
	// The defaults go through the setters, so dbTypeId and dbVersion are passed to dhTouched as
	// soon as an instance is built.
	setDbTypeId(0);
	setDbVersion(0);
	
	
}


/**
 * The shown body never reads valuesMap; the constructor only applies the defaults.
 */
public LogEntry(Map valuesMap) 
{
	// As part of this we'll call set__default__values()
	
	set__default__values();
	
}


public LogEntry() 
{
	// With no arguments the constructor delegates with an empty map, so both constructors end in
	// the same default setup.
	this(Utilities.emptyMap());
	
	
	
}


public String getDbOwner()
{
	return _dbOwner;
}


public void setDbOwner(String theDbOwner)
{
	// dhTouched receives the property name before the field is assigned; each other tracked setter
	// follows the same order.
	dhTouched("dbOwner");
	_dbOwner = theDbOwner;
	
	
}


public int getDbTypeId()
{
	return _dbTypeId;
}


public void setDbTypeId(int theDbTypeId)
{
	dhTouched("dbTypeId");
	_dbTypeId = theDbTypeId;
	
	
}


public int getDbVersion()
{
	return _dbVersion;
}


public void setDbVersion(int theDbVersion)
{
	dhTouched("dbVersion");
	_dbVersion = theDbVersion;
	
	
}


public String getMessage()
{
	return _message;
}


public void setMessage(String theMessage)
{
	dhTouched("message");
	_message = theMessage;
	
	
}


public String getMessageID()
{
	return _messageID;
}


public void setMessageID(String theMessageID)
{
	dhTouched("messageID");
	_messageID = theMessageID;
	
	
}


public String getMessageType()
{
	return _messageType;
}


public void setMessageType(String theMessageType)
{
	dhTouched("messageType");
	_messageType = theMessageType;
	
	
}


public TypedList getMsgProperties()
{
	return _msgProperties;
}


public void setMsgProperties(TypedList theMsgProperties)
{
	// This replaces the list object itself. Index 6 in addSOAProperty appends through
	// getMsgProperties, so later additions go to whichever list is set here.
	_msgProperties = theMsgProperties;
}


public Date getTimeStamp()
{
	return _timeStamp;
}


public void setTimeStamp(Date theTimeStamp)
{
	dhTouched("timeStamp");
	_timeStamp = theTimeStamp;
	
	
}


public String getXchangeid()
{
	return _xchangeid;
}


public void setXchangeid(String theXchangeid)
{
	dhTouched("xchangeid");
	_xchangeid = theXchangeid;
	
	
}




// Data Members
private String _message;
private String _messageID;
private String _messageType;
/**
 * The list is created with this entry as its owner and ILEProperty as its element type, so a new
 * entry starts with an empty list, not null.
 */
private TypedList _msgProperties = new DataHolderList(this, ILEProperty.class);
private Date _timeStamp;
private int _dbVersion;
private int _dbTypeId;
private String _xchangeid;
private String _dbOwner;



// Schema namespace of this type and its properties
private static final String NAMESPACE_URI = "http://schemas.raldevik.com/monitorgroupdb/types";

/** Property Descriptors **/
private static
SOAPropertyDescriptor[]
propDescs =
	{
		new SOAPropertyDescriptor(new QName(NAMESPACE_URI, "xchangeid"), "xchangeid", null, 8, 8, 0, "xchangeid", NAMESPACE_URI),
		new SOAPropertyDescriptor(new QName(NAMESPACE_URI, "message"), "message", null, 8, 3, 1, "message", NAMESPACE_URI),
		new SOAPropertyDescriptor(new QName(NAMESPACE_URI, "msgProperties"), "msgProperties", ILEProperty.class, 20, 6, 4, "msgProperties", NAMESPACE_URI),
		new SOAPropertyDescriptor(new QName(NAMESPACE_URI, "timeStamp"), "timeStamp", null, 11, 7, 0, "timeStamp", NAMESPACE_URI),
		new SOAPropertyDescriptor(new QName(NAMESPACE_URI, "messageType"), "messageType", null, 8, 5, 0, "messageType", NAMESPACE_URI),
		new SOAPropertyDescriptor(new QName(NAMESPACE_URI, "messageID"), "messageID", null, 8, 4, 1, "messageID", NAMESPACE_URI),
		new SOAPropertyDescriptor(new QName(NAMESPACE_URI, "dbVersion"), "dbVersion", null, 3, 2, 0, "dbVersion", NAMESPACE_URI),
		new SOAPropertyDescriptor(new QName(NAMESPACE_URI, "dbOwner"), "dbOwner", null, 8, 0, 1, "dbOwner", NAMESPACE_URI),
		new SOAPropertyDescriptor(new QName(NAMESPACE_URI, "dbTypeId"), "dbTypeId", null, 3, 1, 8193, "dbTypeId", NAMESPACE_URI)
	};
/** Class Index and Property Accessors **/
public
Object
getSOAProperty(int index, Class providedGeneratedInterface, PropertyDataHolder holder, boolean atOldType)
{
	// An exact Class identity check: only ILogEntry.class is handled here, and every other
	// interface goes to the superclass with all arguments unchanged.
	if (providedGeneratedInterface != ILogEntry.class)
	{
		// The provided interface is not one we know about, so pass this up to the super class
		return super.getSOAProperty(index, providedGeneratedInterface, holder, atOldType);
	}
	
	
	// Indices follow the order of getSOAPropertyInfo, for example 3 is message and 7 is timeStamp.
	switch (index) 
	{
		case 0: return getDbOwner();
		// The int fields have two return paths. With atOldType true, a dbTypeId of 5 comes back as
		// an Integer 5. Otherwise 5 is written to holder.intValue and null is returned, so callers
		// must read the holder in that mode.
		case 1: if (atOldType) {return new Integer(getDbTypeId());} else {holder.intValue = getDbTypeId(); return null;}
		case 2: if (atOldType) {return new Integer(getDbVersion());} else {holder.intValue = getDbVersion(); return null;}
		case 3: return getMessage();
		case 4: return getMessageID();
		case 5: return getMessageType();
		case 6: return getMsgProperties();
		case 7: return getTimeStamp();
		case 8: return getXchangeid();
		// An index outside 0 to 8 is reported through Utilities.unknownProperty, and null is
		// returned afterwards.
		default: Utilities.unknownProperty(index, providedGeneratedInterface); return null;
	}
	
	
}


public
void
setSOAProperty(int index, Class providedGeneratedInterface, PropertyDataHolder holder, Object val, boolean atOldType)
{
	// Same interface check as in the getter, so reads and writes for other interfaces are routed
	// to the superclass together.
	if (providedGeneratedInterface != ILogEntry.class)
	{
		// The provided interface is not one we know about, so pass this up to the super class
		super.setSOAProperty(index, providedGeneratedInterface, holder, val, atOldType);
		return;
	}
	
	
	// Object values are cast directly to the field type, so val must already be a String,
	// TypedList or Date as the index requires.
	switch (index) 
	{
		case 0: setDbOwner((String)val); break;
		// Mirrors the getter: with atOldType the boxed value in val is unboxed, otherwise
		// holder.intValue is used and val is not read.
		case 1: if (atOldType) {setDbTypeId(Utilities.unboxIntVal(val));} else {setDbTypeId(holder.intValue);} break;
		case 2: if (atOldType) {setDbVersion(Utilities.unboxIntVal(val));} else {setDbVersion(holder.intValue);} break;
		case 3: setMessage((String)val); break;
		case 4: setMessageID((String)val); break;
		case 5: setMessageType((String)val); break;
		case 6: setMsgProperties((TypedList)val); break;
		case 7: setTimeStamp((Date)val); break;
		case 8: setXchangeid((String)val); break;
		default: Utilities.unknownProperty(index, providedGeneratedInterface); return;
	}
	
	
}




public
Object
getSOAPropertyAsDataClass(int index, Class providedGeneratedInterface, PropertyDataHolder holder, boolean atOldType)
	throws TypeNotFoundException
{
	if (providedGeneratedInterface != ILogEntry.class)
	{
		// The provided interface is not one we know about, so pass this up to the super class
		return super.getSOAPropertyAsDataClass(index, providedGeneratedInterface, holder, atOldType);
	}
	
	
	// None of this type's indices has a data-class form, so any index for ILogEntry falls to
	// unknownProperty.
	switch (index) 
	{
		default: Utilities.unknownProperty(index, providedGeneratedInterface); return null;
	}
	
	
}


public 
void
setSOAPropertyAsDataClass(int index, Class providedGeneratedInterface, PropertyDataHolder holder, Object val, boolean atOldType)
{
	if (providedGeneratedInterface != ILogEntry.class)
	{
		// The provided interface is not one we know about, so pass this up to the super class
		super.setSOAPropertyAsDataClass(index, providedGeneratedInterface, holder, val, atOldType);
		return;
	}
	
	
	// As in the getter above, every ILogEntry index is reported as unknown here.
	switch (index) 
	{
		
		default: Utilities.unknownProperty(index, providedGeneratedInterface); return;
	}
	
	
}




public 
void
addSOAProperty(int index, Class providedGeneratedInterface, Object val)
{
	if (providedGeneratedInterface != ILogEntry.class)
	{
		// The provided interface is not one we know about, so pass this up to the super class
		super.addSOAProperty(index, providedGeneratedInterface, val);
		return;
	}
	
	
	// Only msgProperties, at index 6, accepts single-item additions. Any other index is reported
	// and nothing is added.
	switch (index) 
	{
		case 6: getMsgProperties().add(val); break;
		default: Utilities.unknownProperty(index, providedGeneratedInterface);
	}
	
	
}


/** Dataclass Serialization Methods **/
public
org.w3c.dom.Element
serializeFragment(org.w3c.dom.Node parent, NamespaceGenerator namespaces,String tag_namespaceuri,String tag_name)
	throws SerializationException
{
	// If a tag was not provided, report that this type has no global element
	if (tag_name == null) 
	{
		// When tag_name is null, the missing global element for s_schemaType is reported before
		// the generic fragment call is reached.
		Utilities.noGlobalElementForType(s_schemaType);
	}
	return Utilities.serializeFragment(this, parent, namespaces, tag_namespaceuri, tag_name);
}


public
void
serializeContents(org.w3c.dom.Element parent, NamespaceGenerator namespaces)
	throws SerializationException
{
	serializeContents(this, parent, namespaces);
}


public static
void
serializeContents(ILogEntry _wrapperObj,org.w3c.dom.Element parent, NamespaceGenerator namespaces)
	throws SerializationException
{
	// Element content is driven by the shared propDescs table, with "LogEntryVersion" and
	// ILogEntry.class passed to the utility on every serialization path.
	Utilities.serializeContents(_wrapperObj, parent, namespaces, propDescs, NAMESPACE_URI, 
	                            "LogEntryVersion", ILogEntry.class);
}




public
void
serializeFragmentToString(XMLCreator _xc, NamespaceGenerator namespaces, String tag_namespaceuri,String tag_name, String prefixedTypeName)
	throws SerializationException
{
	// If a tag was not provided, report that this type has no global element
	if (tag_name == null) 
	{
		Utilities.noGlobalElementForType(s_schemaType);
	}
	Utilities.serializeFragmentToString(this, _xc, namespaces, tag_namespaceuri, tag_name,prefixedTypeName);
}




public 
void
serializeContentsToString(XMLCreator _xc,NamespaceGenerator namespaces)
	throws SerializationException
{
	serializeContentsToString(this, _xc, namespaces);
}


public 
void
serializeAttributesToString(XMLCreator _xc,NamespaceGenerator namespaces)
	throws SerializationException
{
	serializeAttributesToString(this, _xc, namespaces);
}




public static
void
serializeAttributesToString(ILogEntry _wrapperObj,XMLCreator _xc,NamespaceGenerator namespaces)
	throws SerializationException
{
	// The leading true is the only difference from serializeContentsToString below, which passes
	// false. The two methods share one utility and descriptor table.
	Utilities.serializeContentsToString(true,_wrapperObj, _xc, namespaces, propDescs, NAMESPACE_URI,
	                            "LogEntryVersion", ILogEntry.class);
}


public static
void
serializeContentsToString(ILogEntry _wrapperObj,XMLCreator _xc,NamespaceGenerator namespaces)
	throws SerializationException
{
	// Same call as the attribute variant but with false, selecting the content pass.
	Utilities.serializeContentsToString(false,_wrapperObj, _xc, namespaces, propDescs, NAMESPACE_URI,
	                            "LogEntryVersion", ILogEntry.class);
}




/** Fastinfoset Serialization Methods **/
public 
void
serializeFragmentToFI(FastInfosetSerializer _fiss, NamespaceGenerator namespaces, 
			String tag_namespaceuri,String tag_name, String prefixedTypeName)
		throws SerializationException, IOException
{
	// If a tag was not provided, report that this type has no global element
	if (tag_name == null) 
	{
		// Same null-tag handling as the DOM and string fragment methods, here ahead of Fast
		// Infoset output.
		Utilities.noGlobalElementForType(s_schemaType);
	}
	Utilities.serializeFragmentToFI(this, _fiss, namespaces, tag_namespaceuri, tag_name,prefixedTypeName);
}




public 
void
serializeContentsToFI(FastInfosetSerializer _fiss, NamespaceGenerator namespaces)
		throws SerializationException, IOException
{
	serializeContentsToFI(this, _fiss, namespaces);
}


public 
void
serializeAttributesToFI(FastInfosetSerializer _fiss, NamespaceGenerator namespaces)
		throws SerializationException, IOException
{
	serializeAttributesToFI(this, _fiss, namespaces);
}

public static
void
serializeAttributesToFI(ILogEntry _wrapperObj, FastInfosetSerializer _fiss, NamespaceGenerator namespaces)
		throws SerializationException, IOException
{
	// Fast Infoset counterpart of the string attribute pass: true here, false in
	// serializeContentsToFI.
	Utilities.serializeContentsToFI(true,_wrapperObj, _fiss, namespaces, propDescs, NAMESPACE_URI,
	                            "LogEntryVersion", ILogEntry.class);
}


public static
void
serializeContentsToFI(ILogEntry _wrapperObj, FastInfosetSerializer _fiss, NamespaceGenerator namespaces)
		throws SerializationException, IOException
{
	// The content pass for Fast Infoset, using the same descriptors and version name as the other
	// serializers.
	Utilities.serializeContentsToFI(false,_wrapperObj, _fiss, namespaces, propDescs, NAMESPACE_URI,
	                            "LogEntryVersion", ILogEntry.class);
}



public 
void
collectNamespaces(NamespaceGenerator namespaces)
{
	collectNamespaces(this, namespaces);
}


public
static
void
collectNamespaces(ILogEntry wrapperObj, NamespaceGenerator namespaces)
{
	// Namespace collection reads the same propDescs, so a property added to the table is covered
	// here as well as in serialization.
	Utilities.collectNamespaces(wrapperObj, namespaces, propDescs, NAMESPACE_URI, ILogEntry.class);
}




/** Deserialization Methods **/
public
void
deserializeContents(Deserializer deser, ChildIterator child, Map valuesMap, DeserializationContext _dctx)
	throws DeserializationException
{
	deserializeContents(this, deser, child, valuesMap, _dctx);
}


public static
void
deserializeContents(ILogEntry _wrapperObj, Deserializer deser, ChildIterator child, Map valuesMap, DeserializationContext _dctx)
	throws DeserializationException
{
	// A null valuesMap is replaced with an empty map, so the datastore utility always receives a
	// non-null map.
	if (valuesMap == null)
	{
		valuesMap = Utilities.emptyMap();
	}
	
	// Deserialization fills the wrapper object from the child iterator using the same descriptor
	// table and version name as serialization.
	DatastoreUtilities.deserializeContents(_wrapperObj,deser, child, valuesMap, _dctx,
		propDescs, NAMESPACE_URI, "LogEntryVersion", 
		null, ILogEntry.class);
}




/** deserializationComplete() **/
public
void
deserializationComplete()
	throws DeserializationException
{
	

	
	
}


public
DataClass
clone(Deserializer deser, Map valuesMap)
	throws SerializationException
{
	// With no state given, the instance clone uses persistence state 1, the same default as the
	// static three-argument clone.
	return clone(this, deser, valuesMap, 1);
}




public
DataClass
clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
	throws SerializationException
{
	return clone(this, deser, valuesMap, clonePersistenceState);
}


public static 
ILogEntry
clone(ILogEntry argValue, Deserializer deser, Map valuesMap, 
		int clonePersistenceState)
	throws SerializationException
{
	// First create a new object of the provided class
	ILogEntry newObj;
	// Without a deserializer the copy is built from argValue by Utilities.newInstance; with one,
	// the deserializer creates an ILogEntry instance.
	if (deser == null)
	{
		newObj = (ILogEntry) Utilities.newInstance(argValue, valuesMap);
	}
	else
	{
		newObj = (ILogEntry) deser.newInstance(ILogEntry.class, valuesMap);
	}
	
	// The property copy and the state copy both run between the two dhSetIgnoreChanges calls.
	// Ignoring is switched off again before deserializationComplete is called.
	newObj.dhSetIgnoreChanges(true);
	// Next, copy the values into the new object
	newObj.copyFrom(deser, valuesMap, argValue, clonePersistenceState);
	// clonePersistenceState is passed on so CommonDataHolder decides which holder state the new
	// object takes from argValue.
	CommonDataHolder.dhCopyStateFrom(clonePersistenceState, newObj, argValue);
	newObj.dhSetIgnoreChanges(false);
	newObj.deserializationComplete();
	return newObj;
}


public static
ILogEntry
clone(ILogEntry argValue, Deserializer deser, Map valuesMap)
	throws SerializationException
{
	// Applies the default state 1, matching the instance method clone(deser, valuesMap).
	return clone(argValue, deser, valuesMap, 1);
}


// Common method to copy the contents from one instance to another instance of this type
public
void
copyFrom(Deserializer deser, Map valuesMap, ILogEntry src, int clonePersistenceState)
	throws SerializationException
{
	copyFrom(this, deser, valuesMap, src, clonePersistenceState);
}


// Common method to copy the contents from one instance to another instance of this type
public static
void
copyFrom(ILogEntry dst, Deserializer deser, Map valuesMap, ILogEntry src,
         int clonePersistenceState)
	throws SerializationException
{
	// Copying is table-driven through propDescs, with src and dst in that order, so every property
	// in the table is handled by one utility call.
	DatastoreUtilities.copyFrom(src, dst, deser, propDescs, valuesMap, 
	                            clonePersistenceState, null, ILogEntry.class);
}


public
DataHolderClass
dhGetDataHolderClass(DataHolderFactory factoryObj)
{
	// The fully qualified class name is passed as a literal, so renaming or moving the class
	// requires changing this string.
	return _cdh.dhGetDataHolderClass(factoryObj, "com.raldevik.monitorgroupdb.types.impl.LogEntry");
}




public
DataHolder
dhClone()
	throws SerializationException
{
	// dhClone passes a null deserializer, so the copy is created by Utilities.newInstance. It uses
	// persistence state 2, unlike the default of 1 used by the other clone overloads.
	DataHolder retVal = clone(this, null, Utilities.emptyMap(), 2);
	return retVal;
}



protected
void
getSOAPropertyInfo(String propName, SOAPropertyInfo pinfo)
{
	pinfo.setDefiningClass(ILogEntry.class);
	// The names map to the same indices 0 to 8 used by getSOAProperty and setSOAProperty, and the
	// defining class is set to ILogEntry.class before the lookup.
	if (propName == "dbOwner")
	{
		pinfo.setIndex(0);
	}
	else if (propName == "dbTypeId")
	{
		pinfo.setIndex(1);
	}
	else if (propName == "dbVersion")
	{
		pinfo.setIndex(2);
	}
	else if (propName == "message")
	{
		pinfo.setIndex(3);
	}
	else if (propName == "messageID")
	{
		pinfo.setIndex(4);
	}
	else if (propName == "messageType")
	{
		pinfo.setIndex(5);
	}
	else if (propName == "msgProperties")
	{
		pinfo.setIndex(6);
	}
	else if (propName == "timeStamp")
	{
		pinfo.setIndex(7);
	}
	else if (propName == "xchangeid")
	{
		pinfo.setIndex(8);
	}
	else
	{
		// A name not listed above leaves the defining class set to ILogEntry.class and lets the
		// superclass fill in the rest of pinfo.
		super.getSOAPropertyInfo(propName, pinfo);
	}
}


public
QName
getSchemaType()
{
	// Returns the same s_schemaType that the fragment serializers report when no tag name is
	// given.
	return s_schemaType;
}


}
