package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SOAPropertyInfo;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Persistent record for the msglogdb ICursorMetadata type. It holds seven properties, each changed
 * only through a setter that records the change, and mapped to serialization by the descriptor
 * table propDescs.
 */
public class CursorMetadata extends PersistentDataClassBase implements com.raldevik.msglogdb.types.ICursorMetadata
{
	private String _cursor_name;
	private int _dbTypeId;
	private long _lease_expiration;
	private String _logkey;
	private long _numrows;
	private long _query_type;
	private long _resultId;
	
	private void set__default__values()
	{
		this.setDbTypeId ( 0 );
	}
	
	/**
	 * valuesMap is not read here. The only default set is dbTypeId, and it goes through the
	 * setter, so a new object already has dhTouched recorded for dbTypeId.
	 */
	public CursorMetadata( Map valuesMap)
	{
		set__default__values();
	}
	
	public CursorMetadata()
	{
		this( Utilities.emptyMap() );
	}
	
	/**
	 * Gets the value of the cursor_name property.
	 * 
	 * @return    the value of the cursor_name property.
	 */
	public String getCursor_name()
	{
		return _cursor_name;
	}
	
	/**
	 * Sets the value of the cursor_name property.
	 * 
	 * @param    theCursor_name the new value for the cursor_name property.
	 */
	public void setCursor_name( String theCursor_name )
	{
		// Every setter marks its property touched before assigning, even when the new value equals
		// the old one.
		this.dhTouched("cursor_name");
		_cursor_name = theCursor_name;
	}
	
	/**
	 * Gets the value of the dbTypeId property.
	 * 
	 * @return    the value of the dbTypeId property.
	 */
	public int getDbTypeId()
	{
		return _dbTypeId;
	}
	
	/**
	 * Sets the value of the dbTypeId property.
	 * 
	 * @param    theDbTypeId the new value for the dbTypeId property.
	 */
	public void setDbTypeId( int theDbTypeId )
	{
		this.dhTouched("dbTypeId");
		_dbTypeId = theDbTypeId;
	}
	
	/**
	 * Gets the value of the lease_expiration property.
	 * 
	 * @return    the value of the lease_expiration property.
	 */
	public long getLease_expiration()
	{
		return _lease_expiration;
	}
	
	/**
	 * Sets the value of the lease_expiration property.
	 * 
	 * @param    theLease_expiration the new value for the lease_expiration property.
	 */
	public void setLease_expiration( long theLease_expiration )
	{
		this.dhTouched("lease_expiration");
		_lease_expiration = theLease_expiration;
	}
	
	/**
	 * Gets the value of the logkey property.
	 * 
	 * @return    the value of the logkey property.
	 */
	public String getLogkey()
	{
		return _logkey;
	}
	
	/**
	 * Sets the value of the logkey property.
	 * 
	 * @param    theLogkey the new value for the logkey property.
	 */
	public void setLogkey( String theLogkey )
	{
		this.dhTouched("logkey");
		_logkey = theLogkey;
	}
	
	/**
	 * Gets the value of the numrows property.
	 * 
	 * @return    the value of the numrows property.
	 */
	public long getNumrows()
	{
		return _numrows;
	}
	
	/**
	 * Sets the value of the numrows property.
	 * 
	 * @param    theNumrows the new value for the numrows property.
	 */
	public void setNumrows( long theNumrows )
	{
		this.dhTouched("numrows");
		_numrows = theNumrows;
	}
	
	/**
	 * Gets the value of the query_type property.
	 * 
	 * @return    the value of the query_type property.
	 */
	public long getQuery_type()
	{
		return _query_type;
	}
	
	/**
	 * Sets the value of the query_type property.
	 * 
	 * @param    theQuery_type the new value for the query_type property.
	 */
	public void setQuery_type( long theQuery_type )
	{
		this.dhTouched("query_type");
		_query_type = theQuery_type;
	}
	
	/**
	 * Gets the value of the resultId property.
	 * 
	 * @return    the value of the resultId property.
	 */
	public long getResultId()
	{
		return _resultId;
	}
	
	/**
	 * Sets the value of the resultId property.
	 * 
	 * @param    theResultId the new value for the resultId property.
	 */
	public void setResultId( long theResultId )
	{
		this.dhTouched("resultId");
		_resultId = theResultId;
	}
	
	/**
	 * The fifth argument of each descriptor is the property index used by getSOAProperty,
	 * setSOAProperty and getSOAPropertyInfo. So cursor_name is 0 and dbTypeId is 1, even though
	 * the array lists them in another order. Changing an index here means changing the matching
	 * switch cases and getSOAPropertyInfo branch as well.
	 */
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
		new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "cursor_name"), "cursor_name", null, 0x8, 0, 0x0, "cursor_name", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "query_type"), "query_type", null, 0x4, 5, 0x0, "query_type", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "logkey"), "logkey", null, 0x8, 3, 0x0, "logkey", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "numrows"), "numrows", null, 0x4, 4, 0x0, "numrows", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "lease_expiration"), "lease_expiration", null, 0x4, 2, 0x0, "lease_expiration", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "resultId"), "resultId", null, 0x4, 6, 0x0, "resultId", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 0x3, 1, 0x2001, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types" )};
	
	public Object getSOAProperty( int propertyIndex, Class propertyDefiningClass, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, boolean wrapperNeeded )
	{
		// Indices are local to the defining class, so a request for a property of any other class
		// goes to the superclass and the switch is never consulted.
		if ( propertyDefiningClass != com.raldevik.msglogdb.types.ICursorMetadata.class )
		{
			return super.getSOAProperty( propertyIndex, propertyDefiningClass, propDataHolder, wrapperNeeded );
		}
		else
		{
			switch ( propertyIndex )
			{
				case 0:
					// String properties are returned directly whatever wrapperNeeded is.
					return getCursor_name();
					
				case 1:
					// With wrapperNeeded false the value goes into propDataHolder and null is
					// returned, so a null result here does not mean the property is null. The int
					// property uses intValue; the long properties below use longValue.
					if ( wrapperNeeded )
					{
						return new Integer( getDbTypeId() );
					}
					else
					{
						propDataHolder.intValue = getDbTypeId();
						return null;
					}
					
				case 2:
					if ( wrapperNeeded )
					{
						return new Long( getLease_expiration() );
					}
					else
					{
						propDataHolder.longValue = getLease_expiration();
						return null;
					}
					
				case 3:
					return getLogkey();
					
				case 4:
					if ( wrapperNeeded )
					{
						return new Long( getNumrows() );
					}
					else
					{
						propDataHolder.longValue = getNumrows();
						return null;
					}
					
				case 5:
					if ( wrapperNeeded )
					{
						return new Long( getQuery_type() );
					}
					else
					{
						propDataHolder.longValue = getQuery_type();
						return null;
					}
					
				case 6:
					if ( wrapperNeeded )
					{
						return new Long( getResultId() );
					}
					else
					{
						propDataHolder.longValue = getResultId();
						return null;
					}
					
				// The null return is reached only if unknownProperty returns normally.
				default:
					Utilities.unknownProperty( propertyIndex, propertyDefiningClass );
					return null;
			}
		}
	}
	
	public void setSOAProperty( int propertyIndex, Class propertyDefiningClass, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, Object value, boolean wrapperNeeded )
	{
		if ( propertyDefiningClass != com.raldevik.msglogdb.types.ICursorMetadata.class )
		{
			super.setSOAProperty( propertyIndex, propertyDefiningClass, propDataHolder, value, wrapperNeeded );
		}
		else
		{
			switch ( propertyIndex )
			{
				case 0:
					// A null value is stored as is; a value that is not a String throws
					// ClassCastException.
					setCursor_name( (String)value );
					return;
					
				case 1:
					// Mirrors getSOAProperty: a boxed value is unboxed from value, otherwise the
					// primitive is read from propDataHolder and value is ignored.
					if ( wrapperNeeded )
					{
						setDbTypeId( Utilities.unboxIntVal( value ) );
						return;
					}
					else
					{
						setDbTypeId( propDataHolder.intValue );
						return;
					}
					
				case 2:
					if ( wrapperNeeded )
					{
						setLease_expiration( Utilities.unboxLongVal( value ) );
						return;
					}
					else
					{
						setLease_expiration( propDataHolder.longValue );
						return;
					}
					
				case 3:
					setLogkey( (String)value );
					return;
					
				case 4:
					if ( wrapperNeeded )
					{
						setNumrows( Utilities.unboxLongVal( value ) );
						return;
					}
					else
					{
						setNumrows( propDataHolder.longValue );
						return;
					}
					
				case 5:
					if ( wrapperNeeded )
					{
						setQuery_type( Utilities.unboxLongVal( value ) );
						return;
					}
					else
					{
						setQuery_type( propDataHolder.longValue );
						return;
					}
					
				case 6:
					if ( wrapperNeeded )
					{
						setResultId( Utilities.unboxLongVal( value ) );
						return;
					}
					else
					{
						setResultId( propDataHolder.longValue );
						return;
					}
					
				default:
					Utilities.unknownProperty( propertyIndex, propertyDefiningClass );
					return;
			}
		}
	}
	
	public Object getSOAPropertyAsDataClass( int propertyIndex, Class propertyDefiningClass, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, boolean wrapperNeeded ) throws com.raldevik.util.soa.utils.TypeNotFoundException
	{
		if ( propertyDefiningClass != com.raldevik.msglogdb.types.ICursorMetadata.class )
		{
			return super.getSOAPropertyAsDataClass( propertyIndex, propertyDefiningClass, propDataHolder, wrapperNeeded );
		}
		else
		{
			// This type has no data-class properties, so every local index is reported as unknown.
			switch ( propertyIndex )
			{
				default:
					Utilities.unknownProperty( propertyIndex, propertyDefiningClass );
					return null;
			}
		}
	}
	
	public void setSOAPropertyAsDataClass( int propertyIndex, Class propertyDefiningClass, com.raldevik.util.soa.utils.PropertyDataHolder propDataHolder, Object value, boolean wrapperNeeded )
	{
		if ( propertyDefiningClass != com.raldevik.msglogdb.types.ICursorMetadata.class )
		{
			super.setSOAPropertyAsDataClass( propertyIndex, propertyDefiningClass, propDataHolder, value, wrapperNeeded );
		}
		else
		{
			switch ( propertyIndex )
			{
				default:
					Utilities.unknownProperty( propertyIndex, propertyDefiningClass );
					return;
			}
		}
	}
	
	public void addSOAProperty( int propertyIndex, Class propertyDefiningClass, Object value )
	{
		if ( propertyDefiningClass != com.raldevik.msglogdb.types.ICursorMetadata.class )
		{
			super.addSOAProperty( propertyIndex, propertyDefiningClass, value );
		}
		else
		{
			// No property of this type accepts added values, so every local index is reported as
			// unknown.
			switch ( propertyIndex )
			{
				default:
					Utilities.unknownProperty( propertyIndex, propertyDefiningClass );
					return;
			}
		}
	}
	
	/**
	 * Serializes only myself into a fragment.
	 */
	public Element serializeFragment( Node into, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String ns, String ln ) throws com.raldevik.util.soa.utils.SerializationException
	{
		// A null local name means the caller supplied no element name, and this type has no global
		// element to fall back on.
		if ( ln == null )
		{
			Utilities.noGlobalElementForType( com.raldevik.msglogdb.types.ICursorMetadata.s_schemaType );
		}
		return Utilities.serializeFragment( this, into, namespaces, ns, ln );
	}
	
	/**
	 * Serializes only myself into an existing element.
	 */
	public void serializeContents( Element into, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException
	{
		serializeContents( this, into, namespaces );
	}
	
	public static void serializeContents( com.raldevik.msglogdb.types.ICursorMetadata object, Element into, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException
	{
		// The version name "CursorMetadataVersion" must match the one passed on deserialization
		// for written data to be read back.
		Utilities.serializeContents( object, into, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CursorMetadataVersion", com.raldevik.msglogdb.types.ICursorMetadata.class );
	}
	
	/**
	 * Serializes only myself into a fragment.
	 */
	public void serializeFragmentToString( XMLCreator xmlBuf, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String ns, String ln, String rtt ) throws com.raldevik.util.soa.utils.SerializationException
	{
		if ( ln == null )
		{
			Utilities.noGlobalElementForType( com.raldevik.msglogdb.types.ICursorMetadata.s_schemaType );
		}
		Utilities.serializeFragmentToString( this, xmlBuf, namespaces, ns, ln, rtt );
	}
	
	/**
	 * Serializes only myself into an existing element.
	 */
	public void serializeContentsToString( XMLCreator xmlBuf, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException
	{
		serializeContentsToString( this, xmlBuf, namespaces );
	}
	
	/**
	 * Serializes attributes in the SOAP encoding for this class and its superclasses.
	 */
	public void serializeAttributesToString( XMLCreator xmlBuf, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException
	{
		serializeAttributesToString( this, xmlBuf, namespaces );
	}
	
	/**
	 * Serializes attributes in the SOAP encoding for this class and its superclasses.
	 */
	public static void serializeAttributesToString( com.raldevik.msglogdb.types.ICursorMetadata object, XMLCreator xmlBuf, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException
	{
		// The leading true selects the attribute pass. serializeContentsToString passes false with
		// the same descriptors, namespace and version name.
		Utilities.serializeContentsToString( true, object, xmlBuf, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CursorMetadataVersion", com.raldevik.msglogdb.types.ICursorMetadata.class );
	}
	
	public static void serializeContentsToString( com.raldevik.msglogdb.types.ICursorMetadata object, XMLCreator xmlBuf, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException
	{
		Utilities.serializeContentsToString( false, object, xmlBuf, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CursorMetadataVersion", com.raldevik.msglogdb.types.ICursorMetadata.class );
	}
	
	/**
	 * Serializes only myself into a fragment.
	 */
	public void serializeFragmentToFI( com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String ns, String ln, String rtt ) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		if ( ln == null )
		{
			Utilities.noGlobalElementForType( com.raldevik.msglogdb.types.ICursorMetadata.s_schemaType );
		}
		Utilities.serializeFragmentToFI( this, fiss, namespaces, ns, ln, rtt );
	}
	
	/**
	 * Serializes only myself into an existing element.
	 */
	public void serializeContentsToFI( com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		serializeContentsToFI( this, fiss, namespaces );
	}
	
	/**
	 * Serializes attributes in the SOAP encoding for this class and its superclasses.
	 */
	public void serializeAttributesToFI( com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		serializeAttributesToFI( this, fiss, namespaces );
	}
	
	/**
	 * Serializes attributes in the SOAP encoding for this class and its superclasses.
	 */
	public static void serializeAttributesToFI( com.raldevik.msglogdb.types.ICursorMetadata object, com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		// Same split as the string form: true for attributes, false for contents.
		Utilities.serializeContentsToFI( true, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CursorMetadataVersion", com.raldevik.msglogdb.types.ICursorMetadata.class );
	}
	
	public static void serializeContentsToFI( com.raldevik.msglogdb.types.ICursorMetadata object, com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces ) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		Utilities.serializeContentsToFI( false, object, fiss, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CursorMetadataVersion", com.raldevik.msglogdb.types.ICursorMetadata.class );
	}
	
	/**
	 * Discover what namespaces those package-specific properties live in.
	 */
	public void collectNamespaces( com.raldevik.util.soa.utils.NamespaceGenerator namespaces )
	{
		collectNamespaces( this, namespaces );
	}
	
	public static void collectNamespaces( com.raldevik.msglogdb.types.ICursorMetadata object, com.raldevik.util.soa.utils.NamespaceGenerator namespaces )
	{
		Utilities.collectNamespaces( object, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", com.raldevik.msglogdb.types.ICursorMetadata.class );
	}
	
	public void deserializeContents( com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator itr, Map valuesMap, com.raldevik.util.soa.utils.DeserializationContext dctx ) throws com.raldevik.util.soa.utils.DeserializationException
	{
		deserializeContents( this, deser, itr, valuesMap, dctx );
	}
	
	public static void deserializeContents( com.raldevik.msglogdb.types.ICursorMetadata object, com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator itr, Map valuesMap, com.raldevik.util.soa.utils.DeserializationContext dctx ) throws com.raldevik.util.soa.utils.DeserializationException
	{
		if ( valuesMap == null )
		{
			// An absent map is replaced with an empty one so the datastore deserializer never
			// receives null.
			valuesMap = Utilities.emptyMap();
		}
		DatastoreUtilities.deserializeContents( object, deser, itr, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CursorMetadataVersion", null, com.raldevik.msglogdb.types.ICursorMetadata.class );
	}
	
	/**
	 * Empty here, but clone calls it as its final step, so an override runs on every cloned
	 * object.
	 */
	public void deserializationComplete() throws com.raldevik.util.soa.utils.DeserializationException
	{
	}
	
	/**
	* Clone this bean. 
	* @see #clone(com.raldevik.msglogdb.types.ICursorMetadata,com.raldevik.util.soa.utils.Deserializer,Map,int)
	*/
	public DataClass clone( com.raldevik.util.soa.utils.Deserializer deser, Map valuesMap ) throws com.raldevik.util.soa.utils.SerializationException
	{
		return clone( this, deser, valuesMap, 1 );
	}
	
	/**
	* Clone this object.  You can pass null for deser to avoid calls to Deserializer callbacks.
	* @see #clone(com.raldevik.msglogdb.types.ICursorMetadata,com.raldevik.util.soa.utils.Deserializer,Map,int)
	*/
	public DataClass clone( com.raldevik.util.soa.utils.Deserializer deser, Map valuesMap, int clonePersistenceState ) throws com.raldevik.util.soa.utils.SerializationException
	{
		return clone( this, deser, valuesMap, clonePersistenceState );
	}
	
	/**
	 * Clone this object.  You can pass null for deser to avoid calls to Deserializer callbacks.
	 * @param clonePersistenceState determines the state of the persistence state machine.  See {@link CommonDataHolder#dhCopyStateFrom}
	 * @see #copyFrom
	 */
	public static com.raldevik.msglogdb.types.ICursorMetadata clone( com.raldevik.msglogdb.types.ICursorMetadata object, com.raldevik.util.soa.utils.Deserializer deser, Map valuesMap, int clonePersistenceState ) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Without a Deserializer the new instance comes from Utilities.newInstance based on the
		// source object. With one, the Deserializer creates it through its newInstance callback.
		com.raldevik.msglogdb.types.ICursorMetadata newObj = (com.raldevik.msglogdb.types.ICursorMetadata) ( (deser==null) ? Utilities.newInstance(object,valuesMap) : deser.newInstance( com.raldevik.msglogdb.types.ICursorMetadata.class, valuesMap ) );
		// Change tracking is off while fields are copied, so the setters' dhTouched calls do not
		// record the copy as edits. It is turned back on only after the persistence state has also
		// been copied from the source.
		newObj.dhSetIgnoreChanges(true);
		newObj.copyFrom( deser, valuesMap, object, clonePersistenceState );
		
		// copy persistence state
		CommonDataHolder.dhCopyStateFrom(clonePersistenceState, newObj, object);
		
		//turn on change tracking
		newObj.dhSetIgnoreChanges(false);
	
		// The completion hook runs last, after state is copied and tracking is restored.
		newObj.deserializationComplete();
		return newObj;
	}
	
	public static com.raldevik.msglogdb.types.ICursorMetadata clone( com.raldevik.msglogdb.types.ICursorMetadata object, com.raldevik.util.soa.utils.Deserializer deser, Map valuesMap ) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Defaults clonePersistenceState to 1, the same as the instance clone that omits that
		// argument.
		return clone( object, deser, valuesMap, 1 );
	}
	
	/**
	 * Copies the source object's contents into this object.  You can pass null for deser to avoid calls to Deserializer callbacks.
	 * Does not copy the state from CommonDataHolder. For complete cloning, use the static clone function or call {@link CommonDataHolder#dhCopyStateFrom} as well.
	 */
	public void copyFrom( com.raldevik.util.soa.utils.Deserializer deser, Map valuesMap, com.raldevik.msglogdb.types.ICursorMetadata src, int clonePersistenceState ) throws com.raldevik.util.soa.utils.SerializationException
	{
		copyFrom( this, deser, valuesMap, src, clonePersistenceState );
	}
	
	public static void copyFrom( com.raldevik.msglogdb.types.ICursorMetadata object, com.raldevik.util.soa.utils.Deserializer deser, Map valuesMap, com.raldevik.msglogdb.types.ICursorMetadata src, int clonePersistenceState ) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Copies each property listed in propDescs from src into object. The CommonDataHolder
		// state is not copied here.
		DatastoreUtilities.copyFrom( src, object, deser, propDescs, valuesMap, clonePersistenceState, null, com.raldevik.msglogdb.types.ICursorMetadata.class );
	}
	
	public QName getSchemaType()
	{
		return com.raldevik.msglogdb.types.ICursorMetadata.s_schemaType;
	}

	public DataHolderClass dhGetDataHolderClass( DataHolderFactory factory )
	{
		// The class name is passed as a string, so it must be updated if this class is renamed or
		// moved.
		return _cdh.dhGetDataHolderClass( factory, "com.raldevik.msglogdb.types.impl.CursorMetadata" );
	}
	
	public DataHolder dhClone() throws SerializationException
	{
		// Unlike the clone overloads, which default to 1, this passes persistence state 2 with no
		// Deserializer and an empty values map. See dhCopyStateFrom for what each state does.
		DataHolder cloned = clone( this, null, Utilities.emptyMap(), 2 );
		return cloned;
	}

	protected void getSOAPropertyInfo( String propName, SOAPropertyInfo propInfo )
	{
		// Names below are compared by reference, so a match needs the same String instance as
		// these literals, such as an interned name. An equal string built at run time falls
		// through to the superclass lookup.
		propInfo.setDefiningClass( com.raldevik.msglogdb.types.ICursorMetadata.class );
		
		// check for local resolution
		if ( propName == "cursor_name" )
		{
			propInfo.setIndex( 0 );
			return;
		}
		
		if ( propName == "dbTypeId" )
		{
			propInfo.setIndex( 1 );
			return;
		}
		
		if ( propName == "lease_expiration" )
		{
			propInfo.setIndex( 2 );
			return;
		}
		
		if ( propName == "logkey" )
		{
			propInfo.setIndex( 3 );
			return;
		}
		
		if ( propName == "numrows" )
		{
			propInfo.setIndex( 4 );
			return;
		}
		
		if ( propName == "query_type" )
		{
			propInfo.setIndex( 5 );
			return;
		}
		
		if ( propName == "resultId" )
		{
			propInfo.setIndex( 6 );
			return;
		}
		
		// otherwise check for base class resolution
		super.getSOAPropertyInfo( propName, propInfo );
	}
	
}
