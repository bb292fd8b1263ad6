/*
 * Holds one named property record (name, value, time stamp, recording time and key fields) as a
 * persistent data object that the SOA utilities can read, write, serialize to XML or Fast Infoset,
 * deserialize and clone. Each setter reports the change through dhTouched before storing it, so
 * the superclass sees which fields were set. Generic access goes by integer index:
 * getSOAPropertyInfo maps a property name to an index, and getSOAProperty and setSOAProperty
 * switch on it, passing any other defining interface to the superclass. Serialization, namespace
 * collection, deserialization and copying all hand the shared propDescs table to Utilities or
 * DatastoreUtilities.
 */
package com.raldevik.monitorgroupdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.monitorgroupdb.types.ILEProperty;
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

import java.util.Date;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LEProperty extends PersistentDataClassBase implements ILEProperty
{
	
	private String _dbPK;
	private String _dbPKRef;
	private int _dbTypeId;
	private String _name;
	private long _recordingTime;
	private Date _timeStamp;
	private String _value;
	
	/**
	 * Sets the defaults through the setters rather than the fields, so dbTypeId and recordingTime
	 * are reported through dhTouched even on a freshly built object.
	 */
	private void set__default__values()
	{
		setDbTypeId(0);
		setRecordingTime(0L);
		
	}

	/**
	 * The values map is not read here; construction always ends with the two defaults set to zero.
	 */
	public LEProperty(Map valuesMap)
	{
		super();
			set__default__values();
	}
	public LEProperty()
	{
		// Delegates with an empty map, so both constructors leave the object in the same state.
		this(Utilities.emptyMap());
	}
	
	public String getDbPK()
	{
		return _dbPK;	
	}
	public void setDbPK(String theDbPK)
	{
		dhTouched("dbPK");
		_dbPK = theDbPK;	
	}
	public String getDbPKRef()
	{
		return _dbPKRef;	
	}
	public void setDbPKRef(String theDbPKRef)
	{
		dhTouched("dbPKRef");
		_dbPKRef = theDbPKRef;	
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
	public String getName()
	{
		return _name;	
	}
	public void setName(String theName)
	{
		dhTouched("name");
		_name = theName;	
	}
	public long getRecordingTime()
	{
		return _recordingTime;	
	}
	public void setRecordingTime(long theRecordingTime)
	{
		dhTouched("recordingTime");
		_recordingTime = theRecordingTime;	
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
	public String getValue()
	{
		return _value;	
	}
	public void setValue(String theValue)
	{
		dhTouched("value");
		_value = theValue;	
	}
	
	/**
	 * Metadata table for the Utilities serialize, deserialize, namespace and copy calls. Its order
	 * (timeStamp first) differs from the accessor indices, but the second number in each triple
	 * equals the index used by getSOAProperty, setSOAProperty and getSOAPropertyInfo, for example
	 * 5 for timeStamp and -1 for the unnamed entry; keep the two in step when adding a property.
	 */
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
		// property timeStamp(0)
		new SOAPropertyDescriptor(
			new QName("http://schemas.raldevik.com/monitorgroupdb/types", "timeStamp"),
			"timeStamp",
			null,
			11, 5, 0,
			"timeStamp", "http://schemas.raldevik.com/monitorgroupdb/types"
		),
		// property name(1)
		new SOAPropertyDescriptor(
			new QName("http://schemas.raldevik.com/monitorgroupdb/types", "name"),
			"name",
			null,
			8, 3, 0,
			"name", "http://schemas.raldevik.com/monitorgroupdb/types"
		),
		// property value(2)
		new SOAPropertyDescriptor(
			new QName("http://schemas.raldevik.com/monitorgroupdb/types", "value"),
			"value",
			null,
			8, 6, 1,
			"value", "http://schemas.raldevik.com/monitorgroupdb/types"
		),
		// property dbPKRef(3)
		new SOAPropertyDescriptor(
			new QName("http://schemas.raldevik.com/monitorgroupdb/types", "dbPKRef"),
			"dbPKRef",
			null,
			8, 1, 8193,
			"dbPKRef", "http://schemas.raldevik.com/monitorgroupdb/types"
		),
		// property dbPK(4)
		new SOAPropertyDescriptor(
			new QName("http://schemas.raldevik.com/monitorgroupdb/types", "dbPK"),
			"dbPK",
			null,
			8, 0, 1537,
			"dbPK", "http://schemas.raldevik.com/monitorgroupdb/types"
		),
		// property dbTypeId(5)
		new SOAPropertyDescriptor(
			new QName("http://schemas.raldevik.com/monitorgroupdb/types", "dbTypeId"),
			"dbTypeId",
			null,
			3, 2, 8193,
			"dbTypeId", "http://schemas.raldevik.com/monitorgroupdb/types"
		),
		// unnamed descriptor (6)
		new SOAPropertyDescriptor(
			null,
			null,
			null,
			21, -1, 1024,
			null, null
		),
		// property recordingTime(7)
		new SOAPropertyDescriptor(
			new QName("http://schemas.raldevik.com/monitorgroupdb/types", "recordingTime"),
			"recordingTime",
			null,
			4, 4, 1,
			"recordingTime", "http://schemas.raldevik.com/monitorgroupdb/types"
		),
	};
	
	/**
	 * Indices 0 to 6 follow the alphabetical order set by getSOAPropertyInfo; an index outside
	 * that range goes to Utilities.unknownProperty and then yields null if that call returns.
	 */
	public Object getSOAProperty(int propindex, Class propinfoClass, PropertyDataHolder pobj, boolean unboxPrimitives)
	{
		// The identity check on the Class lets a subclass or other interface resolve its own
		// indices in the superclass, so the same index can mean different properties per
		// interface.
		if (propinfoClass != ILEProperty.class)
			return super.getSOAProperty(propindex, propinfoClass, pobj, unboxPrimitives);
	
		switch (propindex) {
			case 0:
				return getDbPK();
			case 1:
				return getDbPKRef();
			case 2:
				// Primitive fields have two return paths: boxed when unboxPrimitives is true,
				// otherwise written into the holder with null returned, e.g. dbTypeId 7 becomes
				// pobj.intValue = 7 and the method returns null.
				if(unboxPrimitives)
				return new Integer(getDbTypeId());
				pobj.intValue = getDbTypeId();
				break;
			case 3:
				return getName();
			case 4:
				if(unboxPrimitives)
				return new Long(getRecordingTime());
				pobj.longValue = getRecordingTime();
				break;
			case 5:
				return getTimeStamp();
			case 6:
				return getValue();
			default:
				Utilities.unknownProperty(propindex, propinfoClass);
		}
		return null;
	}


	/**
	 * Mirrors getSOAProperty index for index; object values are cast directly, so a value of the
	 * wrong type for an index fails with a ClassCastException.
	 */
	public void setSOAProperty(int propindex, Class propinfoClass, PropertyDataHolder pobj, Object newval, boolean unboxPrimitives)
	{
		if (propinfoClass != ILEProperty.class) {
			super.setSOAProperty(propindex, propinfoClass, pobj, newval, unboxPrimitives);
			return;
		}
		switch (propindex) {
			case 0:
				setDbPK((String) newval);
				break;
			case 1:
				setDbPKRef((String) newval);
				break;
			case 2:
				// The source of a primitive depends on the flag: the boxed newval when
				// unboxPrimitives is true, otherwise the field left in pobj by the caller.
				if(unboxPrimitives)
					setDbTypeId(Utilities.unboxIntVal(newval));
				else
					setDbTypeId((pobj.intValue));
				break;
			case 3:
				setName((String) newval);
				break;
			case 4:
				if(unboxPrimitives)
					setRecordingTime(Utilities.unboxLongVal(newval));
				else
					setRecordingTime((pobj.longValue));
				break;
			case 5:
				setTimeStamp((Date) newval);
				break;
			case 6:
				setValue((String) newval);
				break;
			default:
				Utilities.unknownProperty(propindex, propinfoClass);
		}
	}


	/**
	 * Every index for ILEProperty reaches Utilities.unknownProperty, since none of its properties
	 * is handled as a data class here; the same holds for the setter and addSOAProperty below.
	 */
	public Object getSOAPropertyAsDataClass(int propindex, Class propinfoClass, PropertyDataHolder pobj, boolean preserveIdentity)
		throws TypeNotFoundException
	{
		if (propinfoClass != ILEProperty.class)
			return super.getSOAPropertyAsDataClass(propindex, propinfoClass, pobj, preserveIdentity);
	
		switch (propindex) {
			default:
				Utilities.unknownProperty(propindex, propinfoClass);
		}
		return null;
	}


	public void setSOAPropertyAsDataClass(int propindex, Class propinfoClass, PropertyDataHolder pobj, Object val, boolean preserveIdentity)
	{
		if (propinfoClass != ILEProperty.class) {
			super.setSOAPropertyAsDataClass(propindex, propinfoClass, pobj, val, preserveIdentity);
			return;
		}
		switch (propindex) {
			default:
				Utilities.unknownProperty(propindex, propinfoClass);
		}
	}


	public void addSOAProperty(int propindex, Class propinfoClass, Object val)
	{
		if (propinfoClass != ILEProperty.class) {
			super.addSOAProperty(propindex, propinfoClass, val);
			return;
		}
		switch (propindex) {
			default:
				Utilities.unknownProperty(propindex, propinfoClass);
		}
	}
	/**
	 * A null local name is passed to Utilities.noGlobalElementForType with the schema type before
	 * the fragment is built; the same check guards the string and Fast Infoset variants.
	 */
	public Element serializeFragment(Node parent, NamespaceGenerator ns, String uri, String localname)
			throws SerializationException
	{
		if (localname == null)
			Utilities.noGlobalElementForType(s_schemaType);
		return Utilities.serializeFragment(this, parent, ns, uri, localname);
	}



	public void serializeContents(Element e, NamespaceGenerator ns)
			throws SerializationException
	{
			serializeContents(this, e, ns);
	}


	/**
	 * The static form takes any ILEProperty, so other implementations can reuse this class's
	 * descriptor table.
	 */
	public static void serializeContents(ILEProperty obj, Element e, NamespaceGenerator ns)
			throws SerializationException
	{
		Utilities.serializeContents(obj, e, ns, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "LEPropertyVersion", ILEProperty.class);
	}



	public void serializeFragmentToString(XMLCreator sb, NamespaceGenerator ns, String uri, String localname, String base)
			throws SerializationException
	{
		if (localname == null)
			Utilities.noGlobalElementForType(s_schemaType);
		Utilities.serializeFragmentToString(this, sb, ns, uri, localname, base);
	}



	public void serializeContentsToString(XMLCreator sb, NamespaceGenerator ns)
			throws SerializationException
	{
			serializeContentsToString(this, sb, ns);
	}



	public void serializeAttributesToString(XMLCreator sb, NamespaceGenerator ns)
			throws SerializationException
	{
			serializeAttributesToString(this, sb, ns);
	}
    

    
	/**
	 * Attributes and contents share one Utilities method; the leading true selects attribute
	 * output and false, in serializeContentsToString, selects child content.
	 */
	public static void serializeAttributesToString(ILEProperty obj, XMLCreator sb, NamespaceGenerator ns)
			throws SerializationException
	{
		Utilities.serializeContentsToString(true, obj, sb, ns, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "LEPropertyVersion", ILEProperty.class);
	}



	public static void serializeContentsToString(ILEProperty obj, XMLCreator sb, NamespaceGenerator ns)
			throws SerializationException
	{
		Utilities.serializeContentsToString(false, obj, sb, ns, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "LEPropertyVersion", ILEProperty.class);
	}



	public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator ns, String uri, String localname, String base)
			throws SerializationException, java.io.IOException
	{
		if (localname == null)
			Utilities.noGlobalElementForType(s_schemaType);
		Utilities.serializeFragmentToFI(this, fiss, ns, uri, localname, base);
	}



	public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator ns)
			throws SerializationException, java.io.IOException
	{
			serializeContentsToFI(this, fiss, ns);
	}



	public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator ns)
			throws SerializationException, java.io.IOException
	{
			serializeAttributesToFI(this, fiss, ns);
	}
    

    
	/**
	 * Same split as the string variants: true for attributes, false for contents.
	 */
	public static void serializeAttributesToFI(ILEProperty obj, FastInfosetSerializer fiss, NamespaceGenerator ns)
			throws SerializationException, java.io.IOException
	{
		Utilities.serializeContentsToFI(true, obj, fiss, ns, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "LEPropertyVersion", ILEProperty.class);
	}



	public static void serializeContentsToFI(ILEProperty obj, FastInfosetSerializer fiss, NamespaceGenerator ns)
			throws SerializationException, java.io.IOException
	{
		Utilities.serializeContentsToFI(false, obj, fiss, ns, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "LEPropertyVersion", ILEProperty.class);
	}



	public void collectNamespaces(NamespaceGenerator ns)
	{
			collectNamespaces(this, ns);
	}



	public static void collectNamespaces(ILEProperty obj, NamespaceGenerator ns)
	{
		Utilities.collectNamespaces(obj, ns, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", ILEProperty.class);
	}



	public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext itag)
			throws DeserializationException
	{
			deserializeContents(this, deser, children, valuesMap, itag);
	}

	/**
	 * Callers may pass a null values map; it is swapped for an empty one before DatastoreUtilities
	 * reads it.
	 */
	public static void deserializeContents(ILEProperty obj, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext itag)
			throws DeserializationException
	{
		if (valuesMap == null)
			valuesMap = Utilities.emptyMap();
		com.raldevik.datastore.data.DatastoreUtilities.deserializeContents(obj, deser, children, valuesMap, itag, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "LEPropertyVersion", null, ILEProperty.class);
	}


	/**
	 * Empty hook; clone still calls it last, so anything added here also runs after every copy.
	 */
	public void deserializationComplete()
		throws DeserializationException
	{
	}

	public DataClass clone(Deserializer deal, Map valuesMap)
		throws SerializationException
	{
		// The single-argument-set form clones with persistence state 1, as the static overload
		// without a state also does.
		return clone(this, deal, valuesMap, 1);
	}
	
	public DataClass clone(Deserializer deal, Map valuesMap, int clonePersistenceState)
		throws SerializationException
	{
		return clone(this, deal, valuesMap, clonePersistenceState);
	}
	
	/**
	 * Builds the copy from the deserializer when one is given, otherwise from
	 * Utilities.newInstance based on the original, then fills it from the original.
	 */
	public static ILEProperty clone(ILEProperty original, Deserializer deal, Map valuesMap, int clonePersistenceState)
		throws SerializationException
	{
		final ILEProperty copy = (ILEProperty) (deal == null ? (DataClass) Utilities.newInstance(original, valuesMap) : (DataClass) deal.newInstance(ILEProperty.class, valuesMap));
		// Changes are ignored while fields are copied so the copy's setters and state transfer are
		// not recorded as edits; the flag is turned back on only after dhCopyStateFrom.
		copy.dhSetIgnoreChanges(true);
		copy.copyFrom(deal, valuesMap, original, clonePersistenceState);
		// Runs after copyFrom so the chosen persistence state is applied to a copy that already
		// holds the field values.
		CommonDataHolder.dhCopyStateFrom(clonePersistenceState, copy, original);

		copy.dhSetIgnoreChanges(false);
        // Called after change tracking is back on, matching the order a deserialized object goes
        // through.
        copy.deserializationComplete();
		return copy;
	}
	
	public static ILEProperty clone(ILEProperty original, Deserializer deal, Map valuesMap)
		throws SerializationException
	{
		return clone(original, deal, valuesMap, 1);
	}
	
	public void copyFrom(Deserializer deal, Map valuesMap, ILEProperty original, int clonePersistenceState)
		throws SerializationException
	{
        copyFrom(this, deal, valuesMap, original, clonePersistenceState);
	}
	
	/**
	 * Field copying is driven by propDescs, so a property missing from that table is not copied.
	 */
	public static void copyFrom(ILEProperty copy, Deserializer deal, Map valuesMap, ILEProperty original, int clonePersistenceState)
		throws SerializationException
	{
		com.raldevik.datastore.data.DatastoreUtilities.copyFrom(original, copy, deal, propDescs, valuesMap, clonePersistenceState, null, ILEProperty.class);
	}

	public com.raldevik.datastore.data.DataHolderClass dhGetDataHolderClass(com.raldevik.datastore.data.DataHolderFactory factory)
	{
		// The class is identified by this literal name, so renaming or moving the class means
		// updating the string.
		return _cdh.dhGetDataHolderClass(factory, "com.raldevik.monitorgroupdb.types.impl.LEProperty");
	}
	

    public com.raldevik.datastore.data.DataHolder dhClone()
        throws SerializationException
    {
    	// Passes no deserializer, so the copy is built by Utilities.newInstance, and uses
    	// persistence state 2 instead of the default 1.
    	final DataHolder result = (DataHolder) clone(this, null, Utilities.emptyMap(), 2);
        return result;
    }


	/**
	 * Fills info with ILEProperty as the defining class and the property's index; names not listed
	 * are handed to the superclass, which may overwrite the defining class.
	 */
	protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info)
	{
		
		(info).setDefiningClass(ILEProperty.class);	
		if("dbPK" == propName) { 
			(info).setIndex(0);	
		}
		else if("dbPKRef" == propName) { 
			(info).setIndex(1);	
		}
		else if("dbTypeId" == propName) { 
			(info).setIndex(2);	
		}
		else if("name" == propName) { 
			(info).setIndex(3);	
		}
		else if("recordingTime" == propName) { 
			(info).setIndex(4);	
		}
		else if("timeStamp" == propName) { 
			(info).setIndex(5);	
		}
		else if("value" == propName) { 
			(info).setIndex(6);	
		}
		else super.getSOAPropertyInfo(propName, info);
	}
	public QName getSchemaType()
	{
		return ILEProperty.s_schemaType;
	}
	
}
