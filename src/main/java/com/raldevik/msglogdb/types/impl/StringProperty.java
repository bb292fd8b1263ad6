package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IStringProperty;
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

public class StringProperty extends PersistentDataClassBase
	
	implements IStringProperty
{
	/**
	 * This is called by every constructor. It goes through the setter, so dbTypeId is recorded as
	 * touched on each new instance.
	 */
	private void set__default__values()
	{
		this.setDbTypeId(0);
	}

	/**
	 * Construct a new StringProperty object from a map of values
	 */
	public StringProperty(Map value)
	
	{
		// The map argument is not read. Only the default values are applied.
		set__default__values();
	}

	/**
	 * Construct a new StringProperty object
	 */
	public StringProperty()
	
	{
		// The no-argument form delegates with an empty map, so both constructors end up in the
		// same default-setting path.
		this(Utilities.emptyMap());
	}

	private int _dbTypeId;

	public int getDbTypeId()
		{ return _dbTypeId; }

	public void setDbTypeId(int theDbTypeId)
		
		{ dhTouched("dbTypeId"); _dbTypeId = theDbTypeId; }

	private long _dest_id;

	public long getDest_id()
		{ return _dest_id; }

	public void setDest_id(long theDest_id)
		
		{ dhTouched("dest_id"); _dest_id = theDest_id; }

	private long _fragment_id;

	public long getFragment_id()
		{ return _fragment_id; }

	public void setFragment_id(long theFragment_id)
		
		{ dhTouched("fragment_id"); _fragment_id = theFragment_id; }

	private String _log_address;

	public String getLog_address()
		{ return _log_address; }

	public void setLog_address(String theLog_address)
		
		{ dhTouched("log_address"); _log_address = theLog_address; }

	private long _propno1;

	public long getPropno1()
		{ return _propno1; }

	public void setPropno1(long thePropno1)
		
		{ dhTouched("propno1"); _propno1 = thePropno1; }

	private long _propno2;

	public long getPropno2()
		{ return _propno2; }

	public void setPropno2(long thePropno2)
		
		{ dhTouched("propno2"); _propno2 = thePropno2; }

	private long _propno3;

	public long getPropno3()
		{ return _propno3; }

	public void setPropno3(long thePropno3)
		
		{ dhTouched("propno3"); _propno3 = thePropno3; }

	private long _propno4;

	public long getPropno4()
		{ return _propno4; }

	public void setPropno4(long thePropno4)
		
		{ dhTouched("propno4"); _propno4 = thePropno4; }

	private long _propno5;

	public long getPropno5()
		{ return _propno5; }

	public void setPropno5(long thePropno5)
		
		{ dhTouched("propno5"); _propno5 = thePropno5; }

	private long _time;

	public long getTime()
		{ return _time; }

	public void setTime(long theTime)
		
		{ dhTouched("time"); _time = theTime; }

	private String _val1;

	public String getVal1()
		{ return _val1; }

	public void setVal1(String theVal1)
		
		{ dhTouched("val1"); _val1 = theVal1; }

	private String _val2;

	public String getVal2()
		{ return _val2; }

	public void setVal2(String theVal2)
		
		{ dhTouched("val2"); _val2 = theVal2; }

	private String _val3;

	public String getVal3()
		{ return _val3; }

	public void setVal3(String theVal3)
		
		{ dhTouched("val3"); _val3 = theVal3; }

	private String _val4;

	public String getVal4()
		{ return _val4; }

	public void setVal4(String theVal4)
		
		{ dhTouched("val4"); _val4 = theVal4; }

	private String _val5;

	public String getVal5()
		{ return _val5; }

	public void setVal5(String theVal5)
		
		{ dhTouched("val5"); _val5 = theVal5; }

	/**
	 * The fifth argument of each descriptor is the property index used by getSOAProperty,
	 * setSOAProperty and getSOAPropertyInfo, and it must stay in step with them. For example,
	 * propno1 is 4 and dbTypeId is 0. The array itself is not in index order. The fourth argument
	 * is 4 for every long property, 8 for every String and 3 for the one int.
	 */
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
	
	
		  new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno1"), "propno1", null, 4, 4, 0, "propno1", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno2"), "propno2", null, 4, 5, 0, "propno2", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno3"), "propno3", null, 4, 6, 0, "propno3", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno4"), "propno4", null, 4, 7, 0, "propno4", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "propno5"), "propno5", null, 4, 8, 0, "propno5", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val1"), "val1", null, 8, 10, 0, "val1", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val2"), "val2", null, 8, 11, 0, "val2", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val3"), "val3", null, 8, 12, 0, "val3", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val4"), "val4", null, 8, 13, 0, "val4", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "val5"), "val5", null, 8, 14, 0, "val5", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "fragment_id"), "fragment_id", null, 4, 2, 0, "fragment_id", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "log_address"), "log_address", null, 8, 3, 0, "log_address", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "time"), "time", null, 4, 9, 0, "time", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dest_id"), "dest_id", null, 4, 1, 0, "dest_id", "http://schemas.raldevik.com/msglogdb/types")	
		  , new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 3, 0, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types")	
	};

	// Get the value of property {index} defined by class {classIndex}
	public Object getSOAProperty(int index, Class classIndex, PropertyDataHolder valueHolder, boolean reconstructForSDI)
		
	{
		if (classIndex == IStringProperty.class)
			switch (index)
			{
			
				case 0:
					if (reconstructForSDI)
						return new Integer(this.getDbTypeId());
					valueHolder.intValue = this.getDbTypeId();
				break;
				case 1:
					if (reconstructForSDI)
						return new Long(this.getDest_id());
					valueHolder.longValue = this.getDest_id();
				break;
				case 2:
					if (reconstructForSDI)
						return new Long(this.getFragment_id());
					valueHolder.longValue = this.getFragment_id();
				break;
				case 3:
					return this.getLog_address();
				case 4:
					if (reconstructForSDI)
						return new Long(this.getPropno1());
					valueHolder.longValue = this.getPropno1();
				break;
				case 5:
					if (reconstructForSDI)
						return new Long(this.getPropno2());
					valueHolder.longValue = this.getPropno2();
				break;
				case 6:
					if (reconstructForSDI)
						return new Long(this.getPropno3());
					valueHolder.longValue = this.getPropno3();
				break;
				case 7:
					if (reconstructForSDI)
						return new Long(this.getPropno4());
					valueHolder.longValue = this.getPropno4();
				break;
				case 8:
					if (reconstructForSDI)
						return new Long(this.getPropno5());
					valueHolder.longValue = this.getPropno5();
				break;
				case 9:
					if (reconstructForSDI)
						return new Long(this.getTime());
					valueHolder.longValue = this.getTime();
				break;
				case 10:
					return this.getVal1();
				case 11:
					return this.getVal2();
				case 12:
					return this.getVal3();
				case 13:
					return this.getVal4();
				case 14:
					return this.getVal5();
				default:
					// Any index outside 0 to 14 for this class is reported here. The method then
					// falls through to return null.
					Utilities.unknownProperty(index, classIndex);
					break;
			}
		else
			return super.getSOAProperty(index, classIndex, valueHolder, reconstructForSDI);
		// This is reached when a primitive property was written into valueHolder, or after an
		// unknown index has been reported.
		return null;
	}
	// Set the value of property {index} defined by class {classIndex}
	public void setSOAProperty(int index, Class classIndex, PropertyDataHolder valueHolder, Object value, boolean reconstructForSDI)
		
	{
		// Strings are always taken from value, whatever the flag. Primitives are taken from value
		// when reconstructForSDI is true and from valueHolder otherwise, so the caller must fill
		// whichever one the flag selects.
		if (classIndex == IStringProperty.class)
			switch (index)
			{
				
				case 0:
					if (reconstructForSDI)
						this.setDbTypeId(Utilities.unboxIntVal(value));
					else
						this.setDbTypeId(valueHolder.intValue);
					break;
				case 1:
					if (reconstructForSDI)
						this.setDest_id(Utilities.unboxLongVal(value));
					else
						this.setDest_id(valueHolder.longValue);
					break;
				case 2:
					if (reconstructForSDI)
						this.setFragment_id(Utilities.unboxLongVal(value));
					else
						this.setFragment_id(valueHolder.longValue);
					break;
				case 3:
						// value must be a String or null, or this cast throws ClassCastException.
						this.setLog_address((String)value);
					break;
				case 4:
					if (reconstructForSDI)
						this.setPropno1(Utilities.unboxLongVal(value));
					else
						this.setPropno1(valueHolder.longValue);
					break;
				case 5:
					if (reconstructForSDI)
						this.setPropno2(Utilities.unboxLongVal(value));
					else
						this.setPropno2(valueHolder.longValue);
					break;
				case 6:
					if (reconstructForSDI)
						this.setPropno3(Utilities.unboxLongVal(value));
					else
						this.setPropno3(valueHolder.longValue);
					break;
				case 7:
					if (reconstructForSDI)
						this.setPropno4(Utilities.unboxLongVal(value));
					else
						this.setPropno4(valueHolder.longValue);
					break;
				case 8:
					if (reconstructForSDI)
						this.setPropno5(Utilities.unboxLongVal(value));
					else
						this.setPropno5(valueHolder.longValue);
					break;
				case 9:
					if (reconstructForSDI)
						this.setTime(Utilities.unboxLongVal(value));
					else
						this.setTime(valueHolder.longValue);
					break;
				case 10:
						this.setVal1((String)value);
					break;
				case 11:
						this.setVal2((String)value);
					break;
				case 12:
						this.setVal3((String)value);
					break;
				case 13:
						this.setVal4((String)value);
					break;
				case 14:
						this.setVal5((String)value);
					break;
				default:
					Utilities.unknownProperty(index, classIndex);
					break;
			}
		else
			super.setSOAProperty(index, classIndex, valueHolder, value, reconstructForSDI);
	}
	
	// Get the value as a DataClass of property {index} defined by class {classIndex}
	public Object getSOAPropertyAsDataClass(int index, Class classIndex, PropertyDataHolder valueHolder, boolean reconstructForSDI)
		throws TypeNotFoundException
	{
		if (classIndex == IStringProperty.class)
			switch (index)
			{
				// None of this class's properties are handled as data classes, so every index for
				// IStringProperty is reported as unknown.
				default:
					Utilities.unknownProperty(index, classIndex);
					break;
			}
		else
			return super.getSOAPropertyAsDataClass(index, classIndex, valueHolder, reconstructForSDI);
		return null;
	}
	
	// Set the value as a DataClass of property {index} defined by class {classIndex}
	public void setSOAPropertyAsDataClass(int index, Class classIndex, PropertyDataHolder valueHolder, Object value, boolean reconstructForSDI)
	{
		if (classIndex == IStringProperty.class)
			switch (index)
			{
				default:
					Utilities.unknownProperty(index, classIndex);
					break;
			}
		else
			super.setSOAPropertyAsDataClass(index, classIndex, valueHolder, value, reconstructForSDI);
	}

	public void addSOAProperty(int index, Class classIndex, Object value)
	{
		if (classIndex == IStringProperty.class)
			switch (index)
			{
				default:
					Utilities.unknownProperty(index, classIndex);
					break;
			}
		else
			super.addSOAProperty(index, classIndex, value);
	}

	/**
	  * Serializes this object as an element fragment
	  * @param parent parent DOM node
	  * @param namespaces Namespace generator to use to determine the namespace prefix
	  * @param namespaceURI uri of the namespace to be used for the element tag or null
	  * @param elementLocal local name of the element (must not be null, there is no global element for this type)
	  */
	public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String namespaceURI, String elementLocal)
		 throws SerializationException
	{
		// This type has no global element, so a null local name is reported here rather than
		// replaced with a default.
		if (elementLocal == null)	// Element tag local name not specified
			Utilities.noGlobalElementForType(IStringProperty.s_schemaType);
		return Utilities.serializeFragment(this, parent, namespaces, namespaceURI, elementLocal);
	}

	/**
	  * Serializes only the contents of this object.
	  * @param element DOM node for the element tag (already set with any required namespace qualifiers, tag name, and xsi:type)
	  */
	public void serializeContents(Element element, NamespaceGenerator namespaces)
		 throws SerializationException
	{
		serializeContents(this, element, namespaces);
	}

	/**
	  * Serializes only the contents of this object.
	  * @param value Object to serialize
	  * @param element DOM node for the element tag (already set with any required namespace qualifiers, tag name, and xsi:type)
	  */
	public static void serializeContents(IStringProperty value, Element element, NamespaceGenerator namespaces)
		 throws SerializationException
	{
		// The contents, attribute and namespace helpers all share propDescs, the namespace and the
		// "StringPropertyVersion" name, so descriptor changes affect every output format alike.
		Utilities.serializeContents(value, element, namespaces, propDescs, 
			"http://schemas.raldevik.com/msglogdb/types",
			"StringPropertyVersion",
			IStringProperty.class
			);
	}

	// serialize an object fragment to the XML creator

	public void serializeFragmentToString(XMLCreator sb, NamespaceGenerator namespaces, String namespaceURI, String elementLocal, String elementName)
		throws SerializationException
	{
		if (elementLocal == null)	// Element tag local name not specified
			Utilities.noGlobalElementForType(IStringProperty.s_schemaType);
		Utilities.serializeFragmentToString(this, sb, namespaces, namespaceURI, elementLocal, elementName);
	}

	public void serializeContentsToString(XMLCreator sb, NamespaceGenerator namespaces)
		throws SerializationException
	{
		serializeContentsToString(this, sb, namespaces);
	}

	public void serializeAttributesToString(XMLCreator sb, NamespaceGenerator namespaces)
		throws SerializationException
	{
		serializeAttributesToString(this, sb, namespaces);
	}

	public static void serializeAttributesToString(IStringProperty value, XMLCreator sb, NamespaceGenerator namespaces)
		throws SerializationException
	{
		// true writes only the attribute part; serializeContentsToString passes false for the
		// element contents.
		Utilities.serializeContentsToString(true, value, sb, namespaces, propDescs, 
			"http://schemas.raldevik.com/msglogdb/types",
			"StringPropertyVersion",
			IStringProperty.class
			);
	}

	public static void serializeContentsToString(IStringProperty value, XMLCreator sb, NamespaceGenerator namespaces)
		throws SerializationException
	{
		Utilities.serializeContentsToString(false, value, sb, namespaces, propDescs, 
			"http://schemas.raldevik.com/msglogdb/types",
			"StringPropertyVersion",
			IStringProperty.class
			);
	}

	// serialize an object fragment to the fast infoset serializer

	public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String namespaceURI, String elementLocal, String elementName)
		throws SerializationException, IOException
	{
		if (elementLocal == null)	// Element tag local name not specified
			Utilities.noGlobalElementForType(IStringProperty.s_schemaType);
		Utilities.serializeFragmentToFI(this, fiss, namespaces, namespaceURI, elementLocal, elementName);
	}

	public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
		throws SerializationException, IOException
	{
		serializeContentsToFI(this, fiss, namespaces);
	}

	public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
		throws SerializationException, IOException
	{
		serializeAttributesToFI(this, fiss, namespaces);
	}

	public static void serializeAttributesToFI(IStringProperty value, FastInfosetSerializer fiss, NamespaceGenerator namespaces)
		throws SerializationException, IOException
	{
		// true writes only the attribute part; serializeContentsToFI passes false for the element
		// contents.
		Utilities.serializeContentsToFI(true, value, fiss, namespaces, propDescs, 
			"http://schemas.raldevik.com/msglogdb/types",
			"StringPropertyVersion",
			IStringProperty.class
			);
	}

	public static void serializeContentsToFI(IStringProperty value, FastInfosetSerializer fiss, NamespaceGenerator namespaces)
		throws SerializationException, IOException
	{
		Utilities.serializeContentsToFI(false, value, fiss, namespaces, propDescs, 
			"http://schemas.raldevik.com/msglogdb/types",
			"StringPropertyVersion",
			IStringProperty.class
			);
	}


	/**
	  * Append the object's namespaces to those collected so far
	  * @param namespaces Namespace generator to add the namespaces to
	  */
	public void collectNamespaces(NamespaceGenerator namespaces)
	{
		collectNamespaces(this, namespaces);
	}

	/**
	  * Append the object's namespaces to those collected so far
	  * @param value Object to collect namespaces for
	  * @param namespaces Namespace generator to add the namespaces to
	  */
	public static void collectNamespaces(IStringProperty value, NamespaceGenerator namespaces)
	{
		Utilities.collectNamespaces(value, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types",
			IStringProperty.class);
	}

	/**
	  * Deserialize the contents of this object
	  * @param deser Deserializer to use
	  * @param i Iterator across the children of the element
	  * @param attributes Attributes of the element (or <CODE>null</CODE>)
	  */
	public void deserializeContents(Deserializer deser, ChildIterator i, Map attributes, DeserializationContext dctx)
		 throws DeserializationException
	{
		deserializeContents(this, deser, i, attributes, dctx);
	}

	/**
	  * Deserialize the contents of this object
	  * @param deser Deserializer to use
	  * @param i Iterator across the children of the element
	  * @param attributes Attributes of the element (or <CODE>null</CODE>)
	  */
	public static void deserializeContents(IStringProperty t, Deserializer deser, ChildIterator i, Map attributes, DeserializationContext dctx)
		 throws DeserializationException
	{
		// A null attribute map is replaced with an empty one, so the helper never receives null.
		if (attributes == null)
			attributes = Utilities.emptyMap();

		DatastoreUtilities.deserializeContents(t, deser, i, attributes, dctx, propDescs, 
			"http://schemas.raldevik.com/msglogdb/types",
			"StringPropertyVersion",
			null,
			IStringProperty.class
			);
	}

	/**
	  * Called when the object has been initialized during deserialization to allow it to
	  * fixup its data structures.
	  */
	public void deserializationComplete()
			 throws DeserializationException
	{
	}

	/**
	  * Clone this data class, using the specified deserializer, and supplying the constructor
	  * parameters specified.
	  * Change-tracking is turned off on the clone while it is being filled in.
	  * @param deser Deserializer used
	  * @param cparams  Constructor paramaters required to construct an object of this type
	  */
	public DataClass clone(Deserializer deser, Map cparams)
		throws SerializationException
	{
		return clone(this, deser, cparams, 1);
	}
	/**
	  * Clone this data class, using the specified deserializer, and supplying the constructor
	  * parameters specified. The persistence state of the clone is set according to
	  * <CODE>clonePersistenceState</CODE>.
	  * Change-tracking is turned off on the clone while it is being filled in.
	  * @param deser Deserializer used
	  * @param cparams  Constructor paramaters required to construct an object of this type
	  */
	public DataClass clone(Deserializer deser, Map cparams, int clonePersistenceState)
		throws SerializationException
	{
		return clone(this, deser, cparams, clonePersistenceState);
	}
	/**
	  * Clone the object specified, using the specified deserializer, and supplying the constructor
	  * parameters specified.
	  * Change-tracking is turned off on the clone while it is being filled in.
	  * @param deser Deserializer used
	  * @param cparams  Constructor paramaters required to construct an object of this type
	  */
	public static IStringProperty clone(IStringProperty src, Deserializer deser, Map cparams)
		throws SerializationException
	{
		return clone(src, deser, cparams, 1);
	}
	/**
	  * Clone the object specified, using the specified deserializer, and supplying the constructor
	  * parameters specified. The persistence state of the clone is set according to
	  * <CODE>clonePersistenceState</CODE>.
	  * Change-tracking is turned off on the clone while it is being filled in.
	  * @param deser Deserializer used
	  * @param cparams  Constructor paramaters required to construct an object of this type
	  */
	public static IStringProperty clone(IStringProperty src, Deserializer deser, Map cparams, int clonePersistenceState)
	throws SerializationException
	{
		// With no deserializer the clone is built from src's own class through
		// Utilities.newInstance. Otherwise the deserializer chooses the class it maps
		// IStringProperty to.
		IStringProperty t = (deser == null ? (IStringProperty) Utilities.newInstance(src, cparams) : (IStringProperty) deser.newInstance(IStringProperty.class, cparams));
		// Changes are ignored before copyFrom runs, so the setter calls made while filling in the
		// clone are not tracked as edits. Change-tracking is turned back on only after the
		// persistence state has been copied from src.
		t.dhSetIgnoreChanges(true);
		t.copyFrom(deser, cparams, src, clonePersistenceState);
		CommonDataHolder.dhCopyStateFrom(clonePersistenceState, t, src);
		t.dhSetIgnoreChanges(false);
		// This runs last, once the copy and state are in place and tracking is back on, the same
		// order deserialization uses.
		t.deserializationComplete();
		return t;
	}



	/**
	  * Copy into this data class, using the specified deserializer.
	  * This method differs from <CODE>clone()</CODE> in that it does not
	  * assume the constructor parameters required are available when the
	  * object is constructed.
	  * @param deser Deserializer used
	  * @param src Object to copy from
	  */
	public void copyFrom(Deserializer deser, Map cparams, IStringProperty src, int clonePersistenceState)
		throws SerializationException
	{
		copyFrom(this, deser, cparams, src, clonePersistenceState);
	}

	/**
	  * Copy into the data class specified, using the specified deserializer.
	  * @param dst Object to copy to
	  * @param deser Deserializer used
	  * @param src Object to copy from
	  */
	public static void copyFrom(IStringProperty dst, Deserializer deser, Map cparams, IStringProperty src,
		int clonePersistenceState)
	throws SerializationException
	{
		// The copy is driven entirely by propDescs, so a property left out of that array is not
		// copied.
		DatastoreUtilities.copyFrom(src, dst, deser, propDescs, cparams, clonePersistenceState, null, IStringProperty.class);
	}

	/**
	  * Return the data holder class for this class from the factory specified.
	  */
	public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory)
	{
		// This literal must match the fully qualified name of this class, and has to be updated if
		// the class is renamed or moved.
		return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.StringProperty");
	}

	/** Used to implement dh_Clone() by clients using this data holder. */
	public DataHolder dhClone()
		throws SerializationException
	{
		// This passes persistence state 2, while the clone overloads that take no state pass 1.
		DataHolder holder = clone(this, null, Utilities.emptyMap(), 2);
		return holder;
	}


	/**
	  * Return the SOA property information for the property with the name specified.
	  * Search this class and then superclasses.
	  * This is called to determine the type information for the property with the 
	  * name specified. 
	  * @param propName	The interned String name of the property in question.
	  * @param info		The object to return the information in.
	  */
	protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info)
	{
		// The name is compared with ==, so propName must be the interned string, as the javadoc
		// requires. A name with the same text that is not interned matches nothing here and is
		// passed to the superclass.
		info.setDefiningClass(IStringProperty.class);
			
		// Each index set here must equal the case label for the same property in getSOAProperty
		// and setSOAProperty, and the fifth argument of its descriptor in propDescs.
		if (propName == "dbTypeId")
		{ info.setIndex(0); return; }
			
		if (propName == "dest_id")
		{ info.setIndex(1); return; }
			
		if (propName == "fragment_id")
		{ info.setIndex(2); return; }
			
		if (propName == "log_address")
		{ info.setIndex(3); return; }
			
		if (propName == "propno1")
		{ info.setIndex(4); return; }
			
		if (propName == "propno2")
		{ info.setIndex(5); return; }
			
		if (propName == "propno3")
		{ info.setIndex(6); return; }
			
		if (propName == "propno4")
		{ info.setIndex(7); return; }
			
		if (propName == "propno5")
		{ info.setIndex(8); return; }
			
		if (propName == "time")
		{ info.setIndex(9); return; }
			
		if (propName == "val1")
		{ info.setIndex(10); return; }
			
		if (propName == "val2")
		{ info.setIndex(11); return; }
			
		if (propName == "val3")
		{ info.setIndex(12); return; }
			
		if (propName == "val4")
		{ info.setIndex(13); return; }
			
		if (propName == "val5")
		{ info.setIndex(14); return; }
			
		// Names not defined here are looked up in the superclass. The defining class set above
		// applies only when one of these names matches.
		super.getSOAPropertyInfo(propName, info);
	}


	/**
	 * getSchemaType - return the schema type for this class
	 */
	public QName getSchemaType()
	{
		return IStringProperty.s_schemaType;
	}
}
