/*
 * Message is a persistent record with six properties: a type id, a destination id, a log address,
 * a message text, a nonsargprops string and a time. Each property is a plain field whose setter
 * records its name through dhTouched before storing the value. The properties are also reached by
 * integer index: getSOAPropertyInfo maps a name to an index, and getSOAProperty and setSOAProperty
 * switch on that index. The propDescs table ties each property to its XML name and the same index.
 * That table drives XML, string and Fast Infoset serialization, deserialization and copying, all
 * of which delegate to Utilities or DatastoreUtilities, while clone combines copying with
 * data-holder state transfer.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IMessage;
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

public class Message extends PersistentDataClassBase implements IMessage
{
    /**
     * Goes through the setter rather than the field, so construction itself calls dhTouched for
     * dbTypeId.
     */
    private void set__default__values()
    {
       setDbTypeId( 0 );
    }

    /**
     * Only the defaults are applied here; no property is read from valuesMap.
     */
    public Message( Map valuesMap )
    {
        set__default__values();
    }

    public Message( )
    {
        this( Utilities.emptyMap() );
    }

    private int _dbTypeId;
    public int getDbTypeId() { return _dbTypeId; }
    /**
     * Every setter follows this pattern: the property name passed to dhTouched is the same string
     * used in propDescs and getSOAPropertyInfo, so a renamed property must change all three
     * together.
     */
    public void setDbTypeId( int theDbTypeId ) { dhTouched("dbTypeId"); _dbTypeId = theDbTypeId;  }

    private long _dest_id;
    public long getDest_id() { return _dest_id; }
    public void setDest_id( long theDest_id ) { dhTouched("dest_id"); _dest_id = theDest_id;  }

    private String _log_address;
    public String getLog_address() { return _log_address; }
    public void setLog_address( String theLog_address ) { dhTouched("log_address"); _log_address = theLog_address;  }

    private String _message;
    public String getMessage() { return _message; }
    public void setMessage( String theMessage ) { dhTouched("message"); _message = theMessage;  }

    private String _nonsargprops;
    public String getNonsargprops() { return _nonsargprops; }
    public void setNonsargprops( String theNonsargprops ) { dhTouched("nonsargprops"); _nonsargprops = theNonsargprops;  }

    private long _time;
    public long getTime() { return _time; }
    public void setTime( long theTime ) { dhTouched("time"); _time = theTime;  }

    /**
     * The fifth constructor argument of each descriptor equals that property's index in the
     * get/set switches and in getSOAPropertyInfo (dbTypeId 0, dest_id 1, log_address 2, message 3,
     * nonsargprops 4, time 5). Array order does not follow index order, so adding a property means
     * keeping these indices in step rather than relying on position.
     */
    private static SOAPropertyDescriptor propDescs[] = {
            new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "dest_id"), "dest_id", null, 4, 1, 0, "dest_id", "http://schemas.raldevik.com/msglogdb/types" ),
            new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "time"), "time", null, 4, 5, 0, "time", "http://schemas.raldevik.com/msglogdb/types" ),
            new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "log_address"), "log_address", null, 8, 2, 0, "log_address", "http://schemas.raldevik.com/msglogdb/types" ),
            new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "message"), "message", null, 8, 3, 0, "message", "http://schemas.raldevik.com/msglogdb/types" ),
            new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "nonsargprops"), "nonsargprops", null, 8, 4, 0, "nonsargprops", "http://schemas.raldevik.com/msglogdb/types" ),
            new SOAPropertyDescriptor( new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, 3, 0, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types" )
    };

    /**
     * Primitive properties take one of two paths: with ret_obj they come back boxed, otherwise
     * they are written into pdh and null is returned. For example, with dest_id 42, index 1 and
     * ret_obj false sets pdh.longValue to 42 and returns null, while ret_obj true returns a Long
     * of 42. String properties are returned directly whatever ret_obj says.
     */
    public Object getSOAProperty( int propIdx, Class propIntf, PropertyDataHolder pdh, boolean ret_obj ) {
        // Indices are only meaningful relative to IMessage, so any other interface is resolved by
        // the base class.
        if( propIntf != IMessage.class ) return super.getSOAProperty( propIdx, propIntf, pdh, ret_obj );
        switch( propIdx ){
        case 0:
            if( ret_obj ) return new Integer( getDbTypeId() );
            pdh.intValue = getDbTypeId(); 
            break;
        case 1:
            if( ret_obj ) return new Long( getDest_id() );
            pdh.longValue = getDest_id(); 
            break;
        case 2:
            return getLog_address(); 
        case 3:
            return getMessage(); 
        case 4:
            return getNonsargprops(); 
        case 5:
            if( ret_obj ) return new Long( getTime() );
            pdh.longValue = getTime(); 
            break;
        default:
            // If unknownProperty returns normally, the method falls through to the final return of
            // null.
            Utilities.unknownProperty( propIdx, propIntf );
        }
        return null;
    }

    /**
     * This mirrors getSOAProperty: use_obj picks between unboxing val and reading the matching
     * primitive slot of pdh. Every value lands through a setter, so each assignment also reaches
     * dhTouched.
     */
    public void setSOAProperty( int propIdx, Class propIntf, PropertyDataHolder pdh, Object val, boolean use_obj  ) {
        if( propIntf != IMessage.class ){ super.setSOAProperty( propIdx, propIntf, pdh, val, use_obj ); return; }
        switch( propIdx ){
        case 0:
            if( use_obj ) setDbTypeId( Utilities.unboxIntVal( val ) );
	    else setDbTypeId( pdh.intValue );
            break;
        case 1:
            if( use_obj ) setDest_id( Utilities.unboxLongVal( val ) );
	    else setDest_id( pdh.longValue );
            break;
        case 2:
            // The String cast accepts null, so a property can be cleared, but a non-String val
            // throws ClassCastException.
            setLog_address( (String) val );
            break;
        case 3:
            setMessage( (String) val );
            break;
        case 4:
            setNonsargprops( (String) val );
            break;
        case 5:
            if( use_obj ) setTime( Utilities.unboxLongVal( val ) );
	    else setTime( pdh.longValue );
            break;
        default:
            Utilities.unknownProperty( propIdx, propIntf );
        }
    }

    /**
     * Message has no properties that hold nested data classes, so every index reaching this switch
     * at the IMessage level is reported as unknown.
     */
    public Object getSOAPropertyAsDataClass( int propIdx, Class propIntf, PropertyDataHolder pdh, boolean forSDI ) throws TypeNotFoundException {
        if( propIntf != IMessage.class ) return super.getSOAPropertyAsDataClass( propIdx, propIntf, pdh, forSDI );
        switch( propIdx ){
        default:
            Utilities.unknownProperty( propIdx, propIntf );
            return null;
        }
    }

    public void setSOAPropertyAsDataClass( int propIdx, Class propIntf, PropertyDataHolder pdh, Object val, boolean forSDI  ) {
        if( propIntf != IMessage.class ){ super.setSOAPropertyAsDataClass( propIdx, propIntf, pdh, val, forSDI ); return; }
        switch( propIdx ){
        default:
            Utilities.unknownProperty( propIdx, propIntf );
        }
    }

    public void addSOAProperty( int propIdx, Class propIntf, Object val ) {
        if( propIntf != IMessage.class ){ super.addSOAProperty( propIdx, propIntf, val ); return; }
        switch( propIdx ){
        default:
            Utilities.unknownProperty( propIdx, propIntf );
        }
    }

    /**
     * A null element name means the caller is asking for the type's global element; that case is
     * routed to noGlobalElementForType with the same schema type getSchemaType returns.
     */
    public Element serializeFragment( Node parentNode, NamespaceGenerator nsgen, String nspref, String ename ) throws SerializationException {
        if( ename == null ) Utilities.noGlobalElementForType( IMessage.s_schemaType );
        return Utilities.serializeFragment( this, parentNode, nsgen, nspref, ename );
    }

    public void serializeContents( Element fragmentElem, NamespaceGenerator nsgen ) throws SerializationException {
    	serializeContents( this, fragmentElem, nsgen );
    }

    /**
     * The static form takes any IMessage, so these helpers serialize the properties named in
     * propDescs under the MessageVersion name for other implementations too.
     */
    public static void serializeContents( IMessage obj_intf, Element fragmentElem, NamespaceGenerator nsgen ) throws SerializationException {
        Utilities.serializeContents( obj_intf, fragmentElem, nsgen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MessageVersion", IMessage.class );
    }

    public void serializeFragmentToString( XMLCreator xc, NamespaceGenerator nsgen, String nspref, String ename, String xsi_type ) throws SerializationException {
        if( ename == null ) Utilities.noGlobalElementForType( IMessage.s_schemaType );
        Utilities.serializeFragmentToString( this, xc, nsgen, nspref, ename, xsi_type );
    }
    
    public void serializeContentsToString( XMLCreator xc, NamespaceGenerator nsgen ) throws SerializationException {
        serializeContentsToString( this, xc, nsgen );
    }

    public void serializeAttributesToString( XMLCreator xc, NamespaceGenerator nsgen ) throws SerializationException {
        serializeAttributesToString( this, xc, nsgen );
    }  

    /**
     * The leading true selects the attribute pass; serializeContentsToString below passes false
     * for the element-content pass over the same descriptors.
     */
    public static void serializeAttributesToString( IMessage obj_intf, XMLCreator xc, NamespaceGenerator nsgen ) throws SerializationException {
        Utilities.serializeContentsToString( true, obj_intf, xc, nsgen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MessageVersion", IMessage.class  );
    }

    public static void serializeContentsToString( IMessage obj_intf, XMLCreator xc, NamespaceGenerator nsgen ) throws SerializationException {
        Utilities.serializeContentsToString( false, obj_intf, xc, nsgen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MessageVersion", IMessage.class  );
    }

    public void serializeFragmentToFI( FastInfosetSerializer fiser, NamespaceGenerator nsgen, String nspref, String ename, String xsi_type ) throws SerializationException, IOException {
        if( ename == null ) Utilities.noGlobalElementForType( IMessage.s_schemaType );
        Utilities.serializeFragmentToFI( this, fiser, nsgen, nspref, ename, xsi_type );
    }

    public void serializeContentsToFI( FastInfosetSerializer fiser, NamespaceGenerator nsgen ) throws SerializationException, IOException {
        serializeContentsToFI( this, fiser, nsgen );
    }

    public void serializeAttributesToFI( FastInfosetSerializer fiser, NamespaceGenerator nsgen ) throws SerializationException, IOException {
        serializeAttributesToFI( this, fiser, nsgen );
    }  

    /**
     * This uses the same true/false attribute-versus-content split as the string serializers,
     * targeting a Fast Infoset stream instead.
     */
    public static void serializeAttributesToFI( IMessage obj_intf, FastInfosetSerializer fiser, NamespaceGenerator nsgen ) throws SerializationException, IOException {
        Utilities.serializeContentsToFI( true, obj_intf, fiser, nsgen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MessageVersion", IMessage.class  );
    }

    public static void serializeContentsToFI( IMessage obj_intf, FastInfosetSerializer fiser, NamespaceGenerator nsgen ) throws SerializationException, IOException {
        Utilities.serializeContentsToFI( false, obj_intf, fiser, nsgen, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MessageVersion", IMessage.class  );
    }

    public void collectNamespaces( NamespaceGenerator nsgen ) {
        collectNamespaces( this, nsgen );
    }

    public static void collectNamespaces( IMessage obj_intf, NamespaceGenerator nsgen ) {
        Utilities.collectNamespaces( obj_intf, nsgen, propDescs, "http://schemas.raldevik.com/msglogdb/types", IMessage.class );
    }

    public void deserializeContents( Deserializer deser, ChildIterator childIter, Map valuesMap, DeserializationContext dctx ) throws DeserializationException {
    	deserializeContents( this, deser, childIter, valuesMap, dctx );
    }

    /**
     * A null valuesMap is replaced by an empty map so the datastore deserializer never receives
     * null.
     */
    public static void deserializeContents( IMessage obj_intf, Deserializer deser, ChildIterator childIter, Map valuesMap, DeserializationContext dctx ) throws DeserializationException {
        if( valuesMap == null ) valuesMap = Utilities.emptyMap();
        DatastoreUtilities.deserializeContents( obj_intf, deser, childIter, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MessageVersion", null, IMessage.class );
    }

    /**
     * Left empty; clone calls it as the last step after copying.
     */
    public void deserializationComplete() throws DeserializationException {
    }


    /**
     * Uses status 1, the same default the static three-argument clone applies.
     */
    public DataClass clone( Deserializer deser, Map options ) throws SerializationException {
       return clone( this, deser, options, 1 );  
    } 

    public DataClass clone( Deserializer deser, Map options, int status ) throws SerializationException {
       return clone( this, deser, options, status ); 
    } 

    /**
     * The new object comes from Utilities.newInstance when no deserializer is given, otherwise
     * from the deserializer. The ignore-changes flag is raised before copyFrom, whose setter calls
     * reach dhTouched. It is lowered only after dhCopyStateFrom has transferred the holder state
     * for the given status. Only then does deserializationComplete run, so reordering these steps
     * changes what the clone reports as touched.
     */
    public static IMessage clone( IMessage obj_intf, Deserializer deser, Map options, int status ) throws SerializationException {
       IMessage clone = deser == null? (IMessage) Utilities.newInstance(obj_intf,options) : (IMessage)deser.newInstance(IMessage.class,options);
       clone.dhSetIgnoreChanges(true);
       clone.copyFrom(deser,options,obj_intf,status);
       CommonDataHolder.dhCopyStateFrom(status,clone,obj_intf);
       clone.dhSetIgnoreChanges(false);
       clone.deserializationComplete();
       return clone;                                                                    
    }

    public static IMessage clone( IMessage obj_intf, Deserializer deser, Map options ) throws SerializationException {
       return clone( obj_intf, deser, options, 1 );  
    }   

    public void copyFrom( Deserializer deser, Map options, IMessage obj_intf, int status ) throws SerializationException {
    	copyFrom( this, deser, options, obj_intf, status );
    }    

    /**
     * The argument order is reversed when passed on: obj_intf is the source and nobj_intf the
     * target.
     */
    public static void copyFrom( IMessage nobj_intf, Deserializer deser, Map options, IMessage obj_intf, int status ) throws SerializationException {
        DatastoreUtilities.copyFrom( obj_intf, nobj_intf, deser, propDescs, options, status, null, IMessage.class);
    }

    public DataHolderClass dhGetDataHolderClass( DataHolderFactory dhf ) {
    	// The fully qualified class name is passed as a literal, so moving or renaming the class
    	// requires updating this string.
    	return _cdh.dhGetDataHolderClass( dhf, "com.raldevik.msglogdb.types.impl.Message" );
    }

    /**
     * A data-holder clone always uses status 2 and no deserializer, unlike clone, whose default
     * status is 1.
     */
    public DataHolder dhClone() throws SerializationException {
        DataHolder clone = clone(this,null,Utilities.emptyMap(),2);
    	return clone;
    }

    /**
     * The defining class is set before any name is checked. A matched name yields the index used
     * by the get/set switches; for example, "time" gives 5, which getSOAProperty resolves to
     * getTime. Unmatched names are passed to the base class.
     */
    protected void getSOAPropertyInfo( String propertyName, SOAPropertyInfo spi ){
        spi.setDefiningClass( IMessage.class );
        if( propertyName == "dbTypeId" ){ spi.setIndex( 0 ); return; }
        if( propertyName == "dest_id" ){ spi.setIndex( 1 ); return; }
        if( propertyName == "log_address" ){ spi.setIndex( 2 ); return; }
        if( propertyName == "message" ){ spi.setIndex( 3 ); return; }
        if( propertyName == "nonsargprops" ){ spi.setIndex( 4 ); return; }
        if( propertyName == "time" ){ spi.setIndex( 5 ); return; }
        super.getSOAPropertyInfo( propertyName, spi );
    }

    public QName getSchemaType() { return IMessage.s_schemaType; }
}
