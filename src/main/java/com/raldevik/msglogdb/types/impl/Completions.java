/*
 * Holds one completions record of thirteen properties (strings, longs and one int) and plugs it
 * into a persistence and XML layer. Each setter calls dhTouched with the property's name before it
 * stores the value. The same alphabetical index, 0 for consumer through 12 for transactionid, ties
 * together getSOAPropertyInfo, the get and set switches and the fifth argument of each propDescs
 * entry. DOM, string and Fast Infoset output, namespace collection, deserialization and copying
 * all hand propDescs, the types namespace and "CompletionsVersion" to Utilities or
 * DatastoreUtilities. Cloning builds a new instance, copies values and holder state with change
 * tracking ignored, then calls deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.ICompletions;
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

public class Completions extends PersistentDataClassBase
    implements ICompletions 
{


	/**
	 * Each field backs one property, and its alphabetical position among these fields is the index
	 * the switches below use for it.
	 */
	private String _consumer;
	private String _dbPK;
	/**
	 * The only int property; every other non-string property is a long.
	 */
	private int _dbTypeId;
	private String _endpoint;
	private long _etime;
	private long _etimeWindow;
	private long _fault;
	private String _ip;
	private String _keyValue;
	private long _reported;
	private long _stime;
	private long _stimeWindow;
	private String _transactionid;


	/**
	 * Java already gives the field 0, so what this call adds is the dhTouched("dbTypeId")
	 * notification made through the setter.
	 */
	private void set__default__values() {
		setDbTypeId( 0 );
	}


	/**
	 * Creates the object with its default property values.
	 * The values map is not read here.
	 */
	public Completions( Map valuesMap ) {
		super( );
		// Runs after super(), so the base class is constructed before the first dhTouched call
		// reaches it.
		set__default__values();
  	}


	/**
	 * No-args constructor; delegates with an empty values map.
	 */
	public Completions() {
		this( Utilities.<String,Object>emptyMap() );
	}




	public String getConsumer(
	) {
		return _consumer;
	}


	/**
	 * dhTouched runs before the assignment and on every call, even if the new value equals the
	 * current one; the name passed must match the literal in getSOAPropertyInfo.
	 */
	public void setConsumer(
		String theConsumer
	) {
		dhTouched( "consumer" );
		_consumer = theConsumer;
	}



	public String getDbPK(
	) {
		return _dbPK;
	}


	/**
	 * The dbPK descriptor carries 1537 as its sixth argument, where most entries carry 0; only
	 * this field and dbTypeId are set apart that way.
	 */
	public void setDbPK(
		String theDbPK
	) {
		dhTouched( "dbPK" );
		_dbPK = theDbPK;
	}



	public int getDbTypeId(
	) {
		return _dbTypeId;
	}


	/**
	 * Also called from set__default__values during construction, so dbTypeId is touched on every
	 * new instance.
	 */
	public void setDbTypeId(
		int theDbTypeId
	) {
		dhTouched( "dbTypeId" );
		_dbTypeId = theDbTypeId;
	}



	public String getEndpoint(
	) {
		return _endpoint;
	}


	public void setEndpoint(
		String theEndpoint
	) {
		dhTouched( "endpoint" );
		_endpoint = theEndpoint;
	}



	public long getEtime(
	) {
		return _etime;
	}


	/**
	 * Same pattern as the other setters: touch the property by name, then store the long
	 * unchanged, with no range check.
	 */
	public void setEtime(
		long theEtime
	) {
		dhTouched( "etime" );
		_etime = theEtime;
	}



	public long getEtimeWindow(
	) {
		return _etimeWindow;
	}


	public void setEtimeWindow(
		long theEtimeWindow
	) {
		dhTouched( "etimeWindow" );
		_etimeWindow = theEtimeWindow;
	}



	public long getFault(
	) {
		return _fault;
	}


	public void setFault(
		long theFault
	) {
		dhTouched( "fault" );
		_fault = theFault;
	}



	public String getIp(
	) {
		return _ip;
	}


	public void setIp(
		String theIp
	) {
		dhTouched( "ip" );
		_ip = theIp;
	}



	public String getKeyValue(
	) {
		return _keyValue;
	}


	public void setKeyValue(
		String theKeyValue
	) {
		dhTouched( "keyValue" );
		_keyValue = theKeyValue;
	}



	public long getReported(
	) {
		return _reported;
	}


	public void setReported(
		long theReported
	) {
		dhTouched( "reported" );
		_reported = theReported;
	}



	public long getStime(
	) {
		return _stime;
	}


	/**
	 * The stime, stimeWindow, etime and etimeWindow setters accept any long; nothing here relates
	 * one to another.
	 */
	public void setStime(
		long theStime
	) {
		dhTouched( "stime" );
		_stime = theStime;
	}



	public long getStimeWindow(
	) {
		return _stimeWindow;
	}


	public void setStimeWindow(
		long theStimeWindow
	) {
		dhTouched( "stimeWindow" );
		_stimeWindow = theStimeWindow;
	}



	public String getTransactionid(
	) {
		return _transactionid;
	}


	public void setTransactionid(
		String theTransactionid
	) {
		dhTouched( "transactionid" );
		_transactionid = theTransactionid;
	}




	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	///  Start Serialization machinery /////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////


	////////////////////////////////////////////////////////////////////////////
	/// Property Machinery /////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////


	/**
	 * A list of meta-information about all the properties of this
	 * datatype.
	 */
	private static SOAPropertyDescriptor[] propDescs = {
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "endpoint" ), "endpoint", null, 8, 3, 0, "endpoint", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "stime" ), "stime", null, 4, 10, 0, "stime", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "etime" ), "etime", null, 4, 4, 0, "etime", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "keyValue" ), "keyValue", null, 8, 8, 0, "keyValue", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "fault" ), "fault", null, 4, 6, 0, "fault", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "transactionid" ), "transactionid", null, 8, 12, 0, "transactionid", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "consumer" ), "consumer", null, 8, 0, 0, "consumer", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "ip" ), "ip", null, 8, 7, 0, "ip", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "stimeWindow" ), "stimeWindow", null, 4, 11, 0, "stimeWindow", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "etimeWindow" ), "etimeWindow", null, 4, 5, 0, "etimeWindow", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "reported" ), "reported", null, 4, 9, 0, "reported", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "dbPK" ), "dbPK", null, 8, 1, 1537, "dbPK", "http://schemas.raldevik.com/msglogdb/types" ),
		new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "dbTypeId" ), "dbTypeId", null, 3, 2, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types" )
	};



	/**
	 * Reads a property by index for the ICompletions view. Strings are returned directly. A
	 * primitive is boxed and returned when refProp is true; otherwise it is written into pdh and
	 * the method returns null. For example, idx 4 with refProp false sets pdh.longValue to the
	 * etime value and returns null.
	 */
	@Override
	public Object getSOAProperty(
		int idx,
		Class definingType, 
		PropertyDataHolder pdh,
		boolean refProp
	) {
		// Class objects are compared by identity, so only requests that name ICompletions itself
		// are served here; every other defining type goes to the base class.
		if( definingType != ICompletions.class ) {
			return super.getSOAProperty( idx, definingType, pdh, refProp );
		}

		 switch( idx ) {
			case 0 : return getConsumer();
			case 1 : return getDbPK();
			// dbTypeId is the one case that uses pdh.intValue; every long case writes
			// pdh.longValue.
			case 2 : if( refProp ) return new Integer( getDbTypeId() ); else { pdh.intValue = getDbTypeId(); }  break;
			case 3 : return getEndpoint();
			case 4 : if( refProp ) return new Long( getEtime() ); else { pdh.longValue = getEtime(); }  break;
			case 5 : if( refProp ) return new Long( getEtimeWindow() ); else { pdh.longValue = getEtimeWindow(); }  break;
			case 6 : if( refProp ) return new Long( getFault() ); else { pdh.longValue = getFault(); }  break;
			case 7 : return getIp();
			case 8 : return getKeyValue();
			case 9 : if( refProp ) return new Long( getReported() ); else { pdh.longValue = getReported(); }  break;
			case 10 : if( refProp ) return new Long( getStime() ); else { pdh.longValue = getStime(); }  break;
			case 11 : if( refProp ) return new Long( getStimeWindow() ); else { pdh.longValue = getStimeWindow(); }  break;
			case 12 : return getTransactionid();
			// An index outside 0 to 12 is reported to Utilities.unknownProperty; if that call
			// returns, the method falls through to return null.
			default : Utilities.unknownProperty( idx, definingType );
		}
		// Also reached by each primitive case in non-reference mode, so callers must read pdh, not
		// this return value, in that mode.
		return null;

	}


	/**
	 * Mirror of getSOAProperty. Every handled index goes through the public setter, so writes made
	 * through the framework are touched like direct ones.
	 */
	@Override
	public void setSOAProperty(
		int idx,
		Class definingType, 
		PropertyDataHolder pdh,
		Object p,
		boolean refProp
	) {
		if( definingType != ICompletions.class ) {
			super.setSOAProperty( idx, definingType, pdh, p, refProp );
			return;
		}
		
		switch ( idx ) {
			// String cases cast p directly; a p that is not a String raises ClassCastException,
			// and null is stored as null.
			case 0 : setConsumer( ( String )p ); break;
			case 1 : setDbPK( ( String )p ); break;
			// With refProp true the boxed p is unboxed by Utilities.unboxIntVal; otherwise the
			// value comes from pdh.intValue, e.g. pdh.intValue 7 sets dbTypeId to 7.
			case 2 : if( refProp ) setDbTypeId( Utilities.unboxIntVal( p ) ); else setDbTypeId( pdh.intValue );  break;
			case 3 : setEndpoint( ( String )p ); break;
			case 4 : if( refProp ) setEtime( Utilities.unboxLongVal( p ) ); else setEtime( pdh.longValue );  break;
			case 5 : if( refProp ) setEtimeWindow( Utilities.unboxLongVal( p ) ); else setEtimeWindow( pdh.longValue );  break;
			case 6 : if( refProp ) setFault( Utilities.unboxLongVal( p ) ); else setFault( pdh.longValue );  break;
			case 7 : setIp( ( String )p ); break;
			case 8 : setKeyValue( ( String )p ); break;
			case 9 : if( refProp ) setReported( Utilities.unboxLongVal( p ) ); else setReported( pdh.longValue );  break;
			case 10 : if( refProp ) setStime( Utilities.unboxLongVal( p ) ); else setStime( pdh.longValue );  break;
			case 11 : if( refProp ) setStimeWindow( Utilities.unboxLongVal( p ) ); else setStimeWindow( pdh.longValue );  break;
			case 12 : setTransactionid( ( String )p ); break;
			default : Utilities.unknownProperty( idx, definingType );
		}
	}



	/**
	 * None of this type's properties is served as a data class, so any index with ICompletions as
	 * the defining type reaches unknownProperty, then returns null.
	 */
	@Override
	public Object getSOAPropertyAsDataClass(
		int idx,
		Class definingType,
		PropertyDataHolder pdh, 
		boolean refProp
	)
		throws TypeNotFoundException 
	{
		if( definingType != ICompletions.class ) {
			return super.getSOAPropertyAsDataClass( idx, definingType, pdh, refProp );
		}

		 switch( idx ) {
			default : Utilities.unknownProperty( idx, definingType );
		}
		return null;
	}



	/**
	 * As with the getter, only the default branch exists, so every ICompletions index is reported
	 * as unknown.
	 */
	@Override
	public void setSOAPropertyAsDataClass(
		int idx,
		Class definingType,
		PropertyDataHolder holder, 
		Object base,
		boolean refProp
	) {
		if( definingType != ICompletions.class ) {
			super.setSOAPropertyAsDataClass( idx, definingType, holder, base, refProp );
			return;
		}

		 switch( idx ) {
			default : Utilities.unknownProperty( idx, definingType );
		}
	}



	/**
	 * No property here accepts added elements, so every ICompletions index is reported to
	 * unknownProperty.
	 */
	@Override
	public void addSOAProperty(
		int idx,
		Class definingType,
		Object p 
	) {
		if( definingType != ICompletions.class ) {
			super.addSOAProperty( idx, definingType, p );
			return;
		}

		 switch( idx ) {
			default : Utilities.unknownProperty( idx, definingType );
		}
	}


	////////////////////////////////////////////////////////////////////////////
	//// Serialization Framework Integration Methods ///////////////////////////
	////////////////////////////////////////////////////////////////////////////


	public Element serializeFragment(
		Node parentElement,
		NamespaceGenerator ngen,
		String tagUri,
		String tagLocal
	)
		throws SerializationException 
	{
		// A null local tag name is reported through noGlobalElementForType with this type's schema
		// type before any delegation.
		if( tagLocal == null ) {
			 Utilities.noGlobalElementForType( s_schemaType );
		}

		// Building the element and its children is left to Utilities, which receives this object
		// as the source.
		return Utilities.serializeFragment( this, parentElement, ngen, tagUri, tagLocal ); 
	}

	

	public void serializeContents(
		Element contentsRoot,
		NamespaceGenerator ngen
	)
		throws SerializationException 
	{
		serializeContents( this, contentsRoot, ngen );
	}

	

	/**
	 * Static form, so the same output can be produced for any ICompletions implementation, not
	 * only this class.
	 */
	public static void serializeContents(
		ICompletions obj,
		Element contentsRoot,
		NamespaceGenerator ngen
	)
		throws SerializationException
	{
		// propDescs supplies names and order of the emitted properties; "CompletionsVersion" is
		// passed alongside the namespace on every serialize and deserialize path here.
		Utilities.serializeContents( obj, contentsRoot, ngen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CompletionsVersion", ICompletions.class ); 
	}


	public void serializeFragmentToString(
		XMLCreator creator,
		NamespaceGenerator ngen,
		String tagUri,
		String tagLocal,
		String ns 
	)
		throws SerializationException
	{
		// Same null-tag check as serializeFragment, applied before string output.
		if( tagLocal == null ) {
			 Utilities.noGlobalElementForType( s_schemaType );
		}

		Utilities.serializeFragmentToString( this, creator, ngen, tagUri, tagLocal, ns ); 
	}



	public void serializeContentsToString(
		XMLCreator creator, 
		NamespaceGenerator ngen
	)
		throws SerializationException 
	{
		serializeContentsToString( this, creator, ngen );
	}

	

	public void serializeAttributesToString(
		XMLCreator creator,
		NamespaceGenerator ngen
	)
		throws SerializationException 
	{
		serializeAttributesToString( this, creator, ngen );
	}


	/**
	 * Differs from serializeContentsToString only in the leading true passed to Utilities, which
	 * selects attribute output over element content.
	 */
	public static void serializeAttributesToString(
		ICompletions obj,
		XMLCreator creator,
		NamespaceGenerator ngen
	)
		throws SerializationException
	{
		Utilities.serializeContentsToString( true, obj, creator, ngen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CompletionsVersion", ICompletions.class ); 
	} 



	public static void serializeContentsToString(
		ICompletions obj,
		XMLCreator creator,
		NamespaceGenerator ngen
	)
		throws SerializationException
	{
		// false here is the content counterpart of the attribute call above; both share propDescs
		// and the version name.
		Utilities.serializeContentsToString( false, obj, creator, ngen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CompletionsVersion", ICompletions.class ); 
	} 


	public void serializeFragmentToFI(
		FastInfosetSerializer creator,
		NamespaceGenerator ngen,
		String tagUri,
		String tagLocal,
		String ns 
	)
		throws SerializationException, IOException
	{
		// Same null-tag check as the other two fragment writers.
		if( tagLocal == null ) {
			 Utilities.noGlobalElementForType( s_schemaType );
		}

		Utilities.serializeFragmentToFI( this, creator, ngen, tagUri, tagLocal, ns ); 
	}



	public void serializeContentsToFI(
		FastInfosetSerializer creator, 
		NamespaceGenerator ngen
	)
		throws SerializationException, IOException
	{
		serializeContentsToFI( this, creator, ngen );
	}

	

	public void serializeAttributesToFI(
		FastInfosetSerializer creator,
		NamespaceGenerator ngen
	)
		throws SerializationException, IOException
	{
		serializeAttributesToFI( this, creator, ngen );
	}


	public static void serializeAttributesToFI(
		ICompletions obj,
		FastInfosetSerializer creator,
		NamespaceGenerator ngen
	)
		throws SerializationException, IOException
	{
		// Fast Infoset twin of the attribute writer: true for attributes, false in
		// serializeContentsToFI below.
		Utilities.serializeContentsToFI( true, obj, creator, ngen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CompletionsVersion", ICompletions.class ); 
	} 



	public static void serializeContentsToFI(
		ICompletions obj,
		FastInfosetSerializer creator,
		NamespaceGenerator ngen
	)
		throws SerializationException, IOException
	{
		Utilities.serializeContentsToFI( false, obj, creator, ngen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CompletionsVersion", ICompletions.class ); 
	} 



	public void collectNamespaces(
		NamespaceGenerator ngen
	) {
		collectNamespaces( this, ngen );
	}


	/**
	 * Collect information about namespaces into the NamespaceGenerator from this type and all the property datatypes.
	 *
	 * @param ng The NamespaceGenerator object to record namespaces for
	 */
	public static void collectNamespaces(
		ICompletions obj,
		NamespaceGenerator ng
	) {
		// Collection walks the same propDescs, so a property added to the table is covered here
		// too.
		Utilities.collectNamespaces( obj, ng, propDescs, "http://schemas.raldevik.com/msglogdb/types", ICompletions.class ); 
	}


	///////////////////////////////////////////////////////////////////////
	////// Deserialization Machinery //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////


	public void deserializeContents(
		Deserializer deser,
		ChildIterator children,
		Map valuesMap,
		DeserializationContext ctx
	)
		throws DeserializationException
	{
		deserializeContents( this, deser, children, valuesMap, ctx );
	}

	
	public static void deserializeContents(
		ICompletions obj,
		Deserializer deser,
		ChildIterator children,
		Map valuesMap,
		DeserializationContext ctx
	)
		throws DeserializationException 
	{
		// A null map is swapped for an empty one, so DatastoreUtilities never receives null from
		// this path.
		if( valuesMap == null ) valuesMap = Utilities.emptyMap();

		// Deserialization uses the same descriptor table, namespace and version name as
		// serialization, so changing one side means changing both.
		DatastoreUtilities.deserializeContents(obj, deser, children, valuesMap, ctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", "CompletionsVersion", null, ICompletions.class );
	}



	/**
	 * Empty for this type; clone calls it last, after change tracking is back on.
	 */
	public void deserializationComplete()
		throws DeserializationException
	{
	}


	////////////////////////////////////////////////////////////////////////////////////////////
	////// Cloning Machinery and copyTo methods //////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////


	public DataClass clone(
		Deserializer deser,
    	Map valuesMap
	)
		throws SerializationException
	{
		// Without an explicit mode a clone uses mode 1; dhClone below uses mode 2.
		return clone( this, deser, valuesMap, 1 );
	}


	public DataClass clone(
		Deserializer deser,
    	Map valuesMap,
    	int mode
	)
		throws SerializationException
	{
		return clone( this, deser, valuesMap, mode );
	}


	public static ICompletions clone(
		ICompletions src,
		Deserializer deser,
		Map valuesMap,
		int mode
	)
		throws SerializationException
	{
		// With no Deserializer the instance comes from Utilities.newInstance based on src; with
		// one, the Deserializer creates an ICompletions from valuesMap.
		ICompletions ret = deser == null ? (ICompletions)Utilities.newInstance( src, valuesMap ) : (ICompletions)deser.newInstance( ICompletions.class, valuesMap );

		// Changes are ignored while copyFrom writes every property through the setters and until
		// dhCopyStateFrom has copied the holder state from src under the same mode.
		ret.dhSetIgnoreChanges( true );
		ret.copyFrom( deser, valuesMap, src, mode );
		CommonDataHolder.dhCopyStateFrom( mode, ret, src );
		// Tracking resumes only once values and state are both in place.
		ret.dhSetIgnoreChanges( false );
		ret.deserializationComplete();
					
		return ret;

	}



	public static ICompletions clone(
		ICompletions src,
		Deserializer deser,
    	Map valuesMap
	)
		throws SerializationException
	{
		// Same default mode 1 as the instance clone.
		return clone( src, deser, valuesMap, 1 );
	}


	public void copyFrom(
		Deserializer deser,
		Map valuesMap,
		ICompletions src,
		int mode
	) 
		throws SerializationException
	{
		copyFrom( this, deser, valuesMap, src, mode);
	}


	public static void copyFrom(
		ICompletions target,
		Deserializer deser,
		Map valuesMap,
		ICompletions src,
		int mode
	) 
		throws SerializationException
	{
		// Values are copied per propDescs entry with the caller's mode; the null matches the null
		// slot in deserializeContents.
		DatastoreUtilities.copyFrom( src, target, deser, propDescs, valuesMap, mode, null, ICompletions.class );

		return;
	}




	//////////////////////////////////////////////////////////
	////// dataholder stuff //////////////////////////////////
	//////////////////////////////////////////////////////////



	public DataHolderClass dhGetDataHolderClass(
		DataHolderFactory factory
	) {
		// The literal must stay equal to this class's full name; renaming or moving the class
		// needs this string changed too.
		return _cdh.dhGetDataHolderClass( factory, "com.raldevik.msglogdb.types.impl.Completions" );
	}


	public DataHolder dhClone( 
	) 
		throws SerializationException
	{
		// No Deserializer and an empty map, so the copy is made through Utilities.newInstance;
		// mode 2 differs from the mode 1 default of clone.
		DataHolder ret = clone( this, null, Utilities.<String,Object>emptyMap(), 2 );
		return ret;
	}



	/**
	 * Maps a property name to its index for the ICompletions view. Names are compared with ==, by
	 * reference, so a match needs the same String instance as the literal, such as a compile-time
	 * constant or an interned string; any other name falls through to super.
	 */
	@Override
	protected void getSOAPropertyInfo(
		String name,
    	SOAPropertyInfo info
	) {
		// The defining class is set before any name test, so it is already ICompletions when super
		// is reached for an unmatched name.
		info.setDefiningClass( ICompletions.class );


		// Indices follow the alphabetical field order and must equal the fifth argument of the
		// matching propDescs entry and the switch cases above.
		if( name == "consumer" ) {
			info.setIndex( 0 );
			return;
		}

		if( name == "dbPK" ) {
			info.setIndex( 1 );
			return;
		}

		if( name == "dbTypeId" ) {
			info.setIndex( 2 );
			return;
		}

		if( name == "endpoint" ) {
			info.setIndex( 3 );
			return;
		}

		if( name == "etime" ) {
			info.setIndex( 4 );
			return;
		}

		if( name == "etimeWindow" ) {
			info.setIndex( 5 );
			return;
		}

		if( name == "fault" ) {
			info.setIndex( 6 );
			return;
		}

		if( name == "ip" ) {
			info.setIndex( 7 );
			return;
		}

		if( name == "keyValue" ) {
			info.setIndex( 8 );
			return;
		}

		if( name == "reported" ) {
			info.setIndex( 9 );
			return;
		}

		if( name == "stime" ) {
			info.setIndex( 10 );
			return;
		}

		if( name == "stimeWindow" ) {
			info.setIndex( 11 );
			return;
		}

		if( name == "transactionid" ) {
			info.setIndex( 12 );
			return;
		}


		// Names this type does not define are resolved by the base class.
		super.getSOAPropertyInfo( name, info );
	}


	public QName getSchemaType() {
		return s_schemaType;
	}


}
