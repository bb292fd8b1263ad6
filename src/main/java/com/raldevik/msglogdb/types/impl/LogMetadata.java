/*
 * Holds one log record's metadata as nineteen typed fields and maps them to and from the msglogdb
 * types schema. Every setter passes the property name to dhTouched before storing the value, and
 * the constructor applies its defaults through those same setters. Generic callers reach the
 * fields by index: getSOAPropertyInfo turns a name into an index from 0 to 18, and getSOAProperty
 * and setSOAProperty switch on that index. The propDescs table carries the same indices for the
 * serialize, copy and deserialize helpers in Utilities and DatastoreUtilities. Instance serialize,
 * copy and clone methods delegate to static versions that accept any ILogMetadata.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.ILogMetadata;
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
 * Each index-based dispatch method below handles an index only when definingClass is exactly
 * ILogMetadata.class and sends any other class to the superclass, so the same index number can
 * mean different properties at different levels of the hierarchy.
 */
public class LogMetadata extends PersistentDataClassBase implements ILogMetadata {

   /**
    * Index 0, a long with no default, so a new object holds 0 here until set; time and inserttime
    * behave the same way.
    */
   private long _bundletime;

   public long getBundletime() {
      return _bundletime; 
   }

   /**
    * The setter pattern used by every property: dhTouched gets the name first, then the field is
    * assigned. setSOAProperty and set__default__values both write through these setters, so their
    * writes are reported too.
    */
   public void setBundletime( long theBundletime ) {
      dhTouched( "bundletime" );
      _bundletime = theBundletime;
   }

   /**
    * Index 1 and the only int property; in the non-wrapper path its value travels through
    * propHldr.intValue, while every other number uses propHldr.longValue.
    */
   private int _dbTypeId;

   public int getDbTypeId() {
      return _dbTypeId; 
   }

   public void setDbTypeId( int theDbTypeId ) {
      dhTouched( "dbTypeId" );
      _dbTypeId = theDbTypeId;
   }

   /**
    * Index 2, moved through propHldr.longValue or a boxed Long like the other long fields.
    */
   private long _dest_id;

   public long getDest_id() {
      return _dest_id; 
   }

   public void setDest_id( long theDest_id ) {
      dhTouched( "dest_id" );
      _dest_id = theDest_id;
   }

   /**
    * Index 3. String properties pass through the dispatch methods as plain Objects with no boxing,
    * so a null is stored and returned as it is.
    */
   private String _destination_name;

   public String getDestination_name() {
      return _destination_name; 
   }

   public void setDestination_name( String theDestination_name ) {
      dhTouched( "destination_name" );
      _destination_name = theDestination_name;
   }

   /**
    * Index 4; its propDescs entry sits third, after recordtype, because the table follows schema
    * order rather than index order.
    */
   private String _endpoint;

   public String getEndpoint() {
      return _endpoint; 
   }

   public void setEndpoint( String theEndpoint ) {
      dhTouched( "endpoint" );
      _endpoint = theEndpoint;
   }

   /**
    * Index 5, a String with no default.
    */
   private String _fingerprint;

   public String getFingerprint() {
      return _fingerprint; 
   }

   public void setFingerprint( String theFingerprint ) {
      dhTouched( "fingerprint" );
      _fingerprint = theFingerprint;
   }

   /**
    * Index 6, one of four long properties that set__default__values sets to 1; in propDescs these
    * four, together with messageId and sender, carry 1 as the sixth argument where most named
    * entries carry 0.
    */
   private long _haveContent;

   public long getHaveContent() {
      return _haveContent; 
   }

   public void setHaveContent( long theHaveContent ) {
      dhTouched( "haveContent" );
      _haveContent = theHaveContent;
   }

   /**
    * Index 7, defaulted to 1 alongside haveContent.
    */
   private long _haveInstanceTracing;

   public long getHaveInstanceTracing() {
      return _haveInstanceTracing; 
   }

   public void setHaveInstanceTracing( long theHaveInstanceTracing ) {
      dhTouched( "haveInstanceTracing" );
      _haveInstanceTracing = theHaveInstanceTracing;
   }

   /**
    * Index 8, defaulted to 1; its propDescs entry comes after haveStringProps even though its
    * index is lower.
    */
   private long _haveNumericProps;

   public long getHaveNumericProps() {
      return _haveNumericProps; 
   }

   public void setHaveNumericProps( long theHaveNumericProps ) {
      dhTouched( "haveNumericProps" );
      _haveNumericProps = theHaveNumericProps;
   }

   /**
    * Index 9, defaulted to 1.
    */
   private long _haveStringProps;

   public long getHaveStringProps() {
      return _haveStringProps; 
   }

   public void setHaveStringProps( long theHaveStringProps ) {
      dhTouched( "haveStringProps" );
      _haveStringProps = theHaveStringProps;
   }

   /**
    * Index 10, a long with no default.
    */
   private long _inserttime;

   public long getInserttime() {
      return _inserttime; 
   }

   public void setInserttime( long theInserttime ) {
      dhTouched( "inserttime" );
      _inserttime = theInserttime;
   }

   /**
    * Index 11, a String with no default.
    */
   private String _interactionId;

   public String getInteractionId() {
      return _interactionId; 
   }

   public void setInteractionId( String theInteractionId ) {
      dhTouched( "interactionId" );
      _interactionId = theInteractionId;
   }

   /**
    * Index 12, a String with no default.
    */
   private String _log_address;

   public String getLog_address() {
      return _log_address; 
   }

   public void setLog_address( String theLog_address ) {
      dhTouched( "log_address" );
      _log_address = theLog_address;
   }

   /**
    * Index 13, a String with no default.
    */
   private String _messageId;

   public String getMessageId() {
      return _messageId; 
   }

   public void setMessageId( String theMessageId ) {
      dhTouched( "messageId" );
      _messageId = theMessageId;
   }

   /**
    * Index 14, a String with no default.
    */
   private String _operation;

   public String getOperation() {
      return _operation; 
   }

   public void setOperation( String theOperation ) {
      dhTouched( "operation" );
      _operation = theOperation;
   }

   /**
    * Index 15, a String with no default.
    */
   private String _phase;

   public String getPhase() {
      return _phase; 
   }

   public void setPhase( String thePhase ) {
      dhTouched( "phase" );
      _phase = thePhase;
   }

   /**
    * Index 16, a String with no default.
    */
   private String _recordtype;

   public String getRecordtype() {
      return _recordtype; 
   }

   public void setRecordtype( String theRecordtype ) {
      dhTouched( "recordtype" );
      _recordtype = theRecordtype;
   }

   /**
    * Index 17, the last String property.
    */
   private String _sender;

   public String getSender() {
      return _sender; 
   }

   public void setSender( String theSender ) {
      dhTouched( "sender" );
      _sender = theSender;
   }

   /**
    * Index 18, the highest index, and the last name getSOAPropertyInfo tests.
    */
   private long _time;

   public long getTime() {
      return _time; 
   }

   public void setTime( long theTime ) {
      dhTouched( "time" );
      _time = theTime;
   }


   /**
    * Runs from the constructor after super(), so the base class is built before the first
    * dhTouched call. Because it goes through setters, the five defaulted properties are reported
    * as touched on every new object, while the other fourteen keep Java defaults of 0 or null
    * without any dhTouched call.
    */
   private void set__default__values() {
setDbTypeId( 0 );
setHaveContent( 1 );
setHaveInstanceTracing( 1 );
setHaveNumericProps( 1 );
setHaveStringProps( 1 );
   }

   /**
    * Both constructors end here: the no-argument one passes Utilities.emptyMap(), and every path
    * applies the same five defaults.
    */
   public LogMetadata( Map valuesMap_ ) {
   super();
      set__default__values();



   }

   public LogMetadata() {
      this( Utilities.emptyMap() );
   }

   /**
    * Property table shared by every static serialize, collect, copy and deserialize helper below.
    * The fifth argument is the switch index; for example, the first entry, destination_name,
    * carries 3, which matches case 3 in getSOAProperty and in getSOAPropertyInfo. Entries are not
    * in index order. The entry with null names and index -1 sits between dbTypeId and haveContent
    * and maps to no field here. Changing an index here means changing both switches and
    * getSOAPropertyInfo to match.
    */
   static private SOAPropertyDescriptor propDescs[] = new SOAPropertyDescriptor[] {
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "destination_name" ), "destination_name", null, 8, 3, 0, "destination_name", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "recordtype" ), "recordtype", null, 8, 16, 0, "recordtype", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "endpoint" ), "endpoint", null, 8, 4, 0, "endpoint", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "operation" ), "operation", null, 8, 14, 0, "operation", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "phase" ), "phase", null, 8, 15, 0, "phase", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "time" ), "time", null, 4, 18, 0, "time", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "bundletime" ), "bundletime", null, 4, 0, 0, "bundletime", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "inserttime" ), "inserttime", null, 4, 10, 0, "inserttime", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "interactionId" ), "interactionId", null, 8, 11, 0, "interactionId", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "fingerprint" ), "fingerprint", null, 8, 5, 0, "fingerprint", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "dest_id" ), "dest_id", null, 4, 2, 0, "dest_id", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "log_address" ), "log_address", null, 8, 12, 0, "log_address", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "dbTypeId" ), "dbTypeId", null, 3, 1, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( null, null, null, 21, -1, 1024, null, null ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "haveContent" ), "haveContent", null, 4, 6, 1, "haveContent", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "haveInstanceTracing" ), "haveInstanceTracing", null, 4, 7, 1, "haveInstanceTracing", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "haveStringProps" ), "haveStringProps", null, 4, 9, 1, "haveStringProps", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "haveNumericProps" ), "haveNumericProps", null, 4, 8, 1, "haveNumericProps", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "messageId" ), "messageId", null, 8, 13, 1, "messageId", "http://schemas.raldevik.com/msglogdb/types" ),
      new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "sender" ), "sender", null, 8, 17, 1, "sender", "http://schemas.raldevik.com/msglogdb/types" )
   };

   /**
    * For long and int properties, useWrappers true returns a new boxed value. useWrappers false
    * writes the primitive into propHldr and returns null, so the caller must read propHldr
    * instead. String properties are returned directly in both modes and leave propHldr untouched.
    * Example: index 1 with useWrappers false puts getDbTypeId() into propHldr.intValue and returns
    * null.
    */
   public Object getSOAProperty( int index, Class definingClass, PropertyDataHolder propHldr, boolean useWrappers ) {
      if ( definingClass != ILogMetadata.class ) {
         return super.getSOAProperty( index, definingClass, propHldr, useWrappers );
      }

      switch ( index ) {
         case 0: {
            if ( useWrappers ) {
               return new Long( getBundletime() );
            } else {
               propHldr.longValue = getBundletime();
            }
            break;
         }
         case 1: {
            if ( useWrappers ) {
               return new Integer( getDbTypeId() );
            } else {
               propHldr.intValue = getDbTypeId();
            }
            break;
         }
         case 2: {
            if ( useWrappers ) {
               return new Long( getDest_id() );
            } else {
               propHldr.longValue = getDest_id();
            }
            break;
         }
         case 3: {
            return getDestination_name();
         }
         case 4: {
            return getEndpoint();
         }
         case 5: {
            return getFingerprint();
         }
         case 6: {
            if ( useWrappers ) {
               return new Long( getHaveContent() );
            } else {
               propHldr.longValue = getHaveContent();
            }
            break;
         }
         case 7: {
            if ( useWrappers ) {
               return new Long( getHaveInstanceTracing() );
            } else {
               propHldr.longValue = getHaveInstanceTracing();
            }
            break;
         }
         case 8: {
            if ( useWrappers ) {
               return new Long( getHaveNumericProps() );
            } else {
               propHldr.longValue = getHaveNumericProps();
            }
            break;
         }
         case 9: {
            if ( useWrappers ) {
               return new Long( getHaveStringProps() );
            } else {
               propHldr.longValue = getHaveStringProps();
            }
            break;
         }
         case 10: {
            if ( useWrappers ) {
               return new Long( getInserttime() );
            } else {
               propHldr.longValue = getInserttime();
            }
            break;
         }
         case 11: {
            return getInteractionId();
         }
         case 12: {
            return getLog_address();
         }
         case 13: {
            return getMessageId();
         }
         case 14: {
            return getOperation();
         }
         case 15: {
            return getPhase();
         }
         case 16: {
            return getRecordtype();
         }
         case 17: {
            return getSender();
         }
         case 18: {
            if ( useWrappers ) {
               return new Long( getTime() );
            } else {
               propHldr.longValue = getTime();
            }
            break;
         }
         // Indices outside 0 to 18 go to Utilities.unknownProperty; if that call returns, the
         // method falls through to return null.
         default: Utilities.unknownProperty( index, definingClass );
      }
      return null;
   }

   /**
    * Mirrors getSOAProperty. With useWrappers true, numbers are unboxed from value by
    * Utilities.unboxLongVal or unboxIntVal; otherwise value is ignored and propHldr must already
    * hold the number. Strings always come from value through a cast, so a non-String value ends in
    * ClassCastException, while null is accepted.
    */
   public void setSOAProperty( int index, Class definingClass, PropertyDataHolder propHldr, Object value, boolean useWrappers ) {
      if ( definingClass != ILogMetadata.class ) {
         super.setSOAProperty( index, definingClass, propHldr, value, useWrappers );
         return;
      }

      switch ( index ) {
         case 0: {
            if ( useWrappers ) {
               setBundletime( Utilities.unboxLongVal( value ) );
            } else {
               setBundletime( propHldr.longValue );
            }
            break;
         }
         case 1: {
            if ( useWrappers ) {
               setDbTypeId( Utilities.unboxIntVal( value ) );
            } else {
               // dbTypeId reads intValue; reading longValue here would pick up whatever number the
               // holder last carried for a long property.
               setDbTypeId( propHldr.intValue );
            }
            break;
         }
         case 2: {
            if ( useWrappers ) {
               setDest_id( Utilities.unboxLongVal( value ) );
            } else {
               setDest_id( propHldr.longValue );
            }
            break;
         }
         case 3: {
            setDestination_name( (String) value );
            break;
         }
         case 4: {
            setEndpoint( (String) value );
            break;
         }
         case 5: {
            setFingerprint( (String) value );
            break;
         }
         case 6: {
            if ( useWrappers ) {
               setHaveContent( Utilities.unboxLongVal( value ) );
            } else {
               setHaveContent( propHldr.longValue );
            }
            break;
         }
         case 7: {
            if ( useWrappers ) {
               setHaveInstanceTracing( Utilities.unboxLongVal( value ) );
            } else {
               setHaveInstanceTracing( propHldr.longValue );
            }
            break;
         }
         case 8: {
            if ( useWrappers ) {
               setHaveNumericProps( Utilities.unboxLongVal( value ) );
            } else {
               setHaveNumericProps( propHldr.longValue );
            }
            break;
         }
         case 9: {
            if ( useWrappers ) {
               setHaveStringProps( Utilities.unboxLongVal( value ) );
            } else {
               setHaveStringProps( propHldr.longValue );
            }
            break;
         }
         case 10: {
            if ( useWrappers ) {
               setInserttime( Utilities.unboxLongVal( value ) );
            } else {
               setInserttime( propHldr.longValue );
            }
            break;
         }
         case 11: {
            setInteractionId( (String) value );
            break;
         }
         case 12: {
            setLog_address( (String) value );
            break;
         }
         case 13: {
            setMessageId( (String) value );
            break;
         }
         case 14: {
            setOperation( (String) value );
            break;
         }
         case 15: {
            setPhase( (String) value );
            break;
         }
         case 16: {
            setRecordtype( (String) value );
            break;
         }
         case 17: {
            setSender( (String) value );
            break;
         }
         case 18: {
            if ( useWrappers ) {
               setTime( Utilities.unboxLongVal( value ) );
            } else {
               setTime( propHldr.longValue );
            }
            break;
         }
         // The same unknown-index handling as in getSOAProperty.
         default: Utilities.unknownProperty( index, definingClass );
      }
   }


   /**
    * ILogMetadata defines no data-class properties, so for this defining class every index ends in
    * unknownProperty, and only other defining classes reach a real implementation in the
    * superclass.
    */
   public Object getSOAPropertyAsDataClass( int index, Class definingClass, PropertyDataHolder propHldr, boolean useWrappers ) throws TypeNotFoundException  {
      if ( definingClass != ILogMetadata.class ) {
         return super.getSOAPropertyAsDataClass( index, definingClass, propHldr, useWrappers );
      }

      switch ( index ) {
         default: Utilities.unknownProperty( index, definingClass );
      }
      return null;
   }

   /**
    * As with the getter above, every index for ILogMetadata ends in unknownProperty.
    */
   public void setSOAPropertyAsDataClass( int index, Class definingClass, PropertyDataHolder propHldr, Object value, boolean useWrappers ) {
      if ( definingClass != ILogMetadata.class ) {
         super.setSOAPropertyAsDataClass( index, definingClass, propHldr, value, useWrappers );
         return;
      }

      switch ( index ) {
         default: Utilities.unknownProperty( index, definingClass );
      }
   }

   /**
    * No property of this interface accepts added values, so every index for ILogMetadata goes to
    * unknownProperty.
    */
   public void addSOAProperty( int index, Class definingClass, Object value ) {
      if ( definingClass != ILogMetadata.class ) {
         super.addSOAProperty( index, definingClass, value );
         return;
      }

      switch ( index ) {
         default: Utilities.unknownProperty( index, definingClass );
      }
   }

   /**
    * A null tag is first handed to Utilities.noGlobalElementForType with the interface's schema
    * type, before Utilities.serializeFragment builds the element from this object.
    */
   public Element serializeFragment( Node parent, NamespaceGenerator namespaceGenerator, String namespaceURI, String tag ) throws SerializationException {
      // serialize this object into a separate x-ml document
      if ( tag == null ) {
         Utilities.noGlobalElementForType( ILogMetadata.s_schemaType );
      }
      return Utilities.serializeFragment( this, parent, namespaceGenerator, namespaceURI, tag );
   }

   public void serializeContents( Element toElement, NamespaceGenerator namespaceGenerator ) throws SerializationException {
      // Delegates with this, so the instance and static forms always use the same table.
      serializeContents( this, toElement, namespaceGenerator );
   }

   // use this version to serialize your contents only
   static public void serializeContents( ILogMetadata obj, Element toElement, NamespaceGenerator namespaceGenerator ) throws SerializationException {
      // Writes the element's content from propDescs, schemaURI and versionTag, scoped to
      // ILogMetadata.class. Because it is static and takes the interface, any ILogMetadata
      // implementation can be written with this table.
      Utilities.serializeContents( obj, toElement, namespaceGenerator, propDescs, schemaURI, versionTag, ILogMetadata.class );
   }

   /**
    * The same null-tag check as serializeFragment, applied to localTag before the string writer is
    * used.
    */
   public void serializeFragmentToString( XMLCreator xcr, NamespaceGenerator namespaceGenerator, String namespaceURI, String localTag, String runtimeTypeNsLocalTag ) throws SerializationException {
      if ( localTag == null ) {
         Utilities.noGlobalElementForType( ILogMetadata.s_schemaType );
      }
      Utilities.serializeFragmentToString( this, xcr, namespaceGenerator, namespaceURI, localTag, runtimeTypeNsLocalTag );
   }

   public void serializeContentsToString( XMLCreator xcr, NamespaceGenerator namespaceGenerator ) throws SerializationException {
      serializeContentsToString( this, xcr, namespaceGenerator );
   }

   public void serializeAttributesToString( XMLCreator xcr, NamespaceGenerator namespaceGenerator ) throws SerializationException {
      serializeAttributesToString( this, xcr, namespaceGenerator );
   }

/**
 * Calls the same Utilities helper as serializeContentsToString below; the leading true is the only
 * difference between the two calls.
 */
static public void serializeAttributesToString( ILogMetadata thisObj, XMLCreator xcr, NamespaceGenerator namespaceGenerator ) throws SerializationException {
      // this flavor only serializes the shallow subset of the instance that
      // pertains to character content (for JAXB-style serialization of
      // attributes
      Utilities.serializeContentsToString( true, thisObj, xcr, namespaceGenerator, propDescs, schemaURI, versionTag, ILogMetadata.class );
   }

/**
 * Passes false where serializeAttributesToString passes true; every other argument is identical.
 */
static public void serializeContentsToString( ILogMetadata obj, XMLCreator xcr, NamespaceGenerator namespaceGenerator ) throws SerializationException {
      // generate string values
      Utilities.serializeContentsToString( false, obj, xcr, namespaceGenerator, propDescs, schemaURI, versionTag, ILogMetadata.class );
   }


   /**
    * The same null-localTag check as the DOM and string paths, followed by event output through
    * the FastInfosetSerializer.
    */
   public void serializeFragmentToFI( FastInfosetSerializer fiser, NamespaceGenerator namespaceGenerator, String namespaceURI, String localTag, String runtimeTypeNsLocalTag ) throws SerializationException, IOException {
      // use a Fast Infoset serializer to write out events directly
      if ( localTag == null ) {
         Utilities.noGlobalElementForType( ILogMetadata.s_schemaType );
      }
      Utilities.serializeFragmentToFI( this, fiser, namespaceGenerator, namespaceURI, localTag, runtimeTypeNsLocalTag );
   }

   public void serializeContentsToFI( FastInfosetSerializer fiser, NamespaceGenerator namespaceGenerator ) throws SerializationException, IOException {
      serializeContentsToFI( this, fiser, namespaceGenerator );
   }   

   public void serializeAttributesToFI( FastInfosetSerializer fiser, NamespaceGenerator namespaceGenerator ) throws SerializationException, IOException {
      serializeAttributesToFI( this, fiser, namespaceGenerator );
   }   

/**
 * Uses the same flag convention as the string path, with true selecting the attribute subset.
 */
static public void serializeAttributesToFI( ILogMetadata thisObj, FastInfosetSerializer fiser, NamespaceGenerator namespaceGenerator ) throws SerializationException, IOException {
      // this flavor only serializes the shallow subset of the instance that
      // pertains to character content (for JAXB-style serialization of
      // attributes
      Utilities.serializeContentsToFI( true, thisObj, fiser, namespaceGenerator, propDescs, schemaURI, versionTag, ILogMetadata.class );
   }   

   // use this version to serialize your contents only
   static public void serializeContentsToFI( ILogMetadata obj, FastInfosetSerializer fiser, NamespaceGenerator namespaceGenerator ) throws SerializationException, IOException {
      // Passes false for the full content; serializeAttributesToFI is the only caller shown here
      // that passes true.
      Utilities.serializeContentsToFI( false, obj, fiser, namespaceGenerator, propDescs, schemaURI, versionTag, ILogMetadata.class );
   }

   public void collectNamespaces( NamespaceGenerator namespaceGenerator ) {
      collectNamespaces( this, namespaceGenerator );
   }

   /**
    * Uses the same propDescs and schemaURI as serialization but, unlike those calls, passes no
    * versionTag.
    */
   static public void collectNamespaces( ILogMetadata obj, NamespaceGenerator namespaceGenerator ) {
      Utilities.collectNamespaces( obj, namespaceGenerator, propDescs, schemaURI, ILogMetadata.class );
   }

   public void deserializeContents( Deserializer des, ChildIterator ci, Map moreTypeMapping, DeserializationContext dctx ) throws DeserializationException {
      // Delegates to the static form, which replaces a null type mapping before deserializing.
      deserializeContents( this, des, ci, moreTypeMapping, dctx );
   }

   /**
    * Empty, but clone calls it last, after change ignoring is switched off, so any logic added
    * here also runs for every clone.
    */
   public void deserializationComplete() throws DeserializationException {
      // this method gets called after deserializeContents finishes
   }

   public DataClass clone( Deserializer des, Map moreTypeMapping ) throws SerializationException {
      // Both clone overloads that take no state pass cloneState 1; dhClone passes 2.
      return clone( this, des, moreTypeMapping, 1 );
   }

   public DataClass clone( Deserializer des, Map moreTypeMapping, int cloneState ) throws SerializationException {
      return clone( this, des, moreTypeMapping, cloneState );
   }

   /**
    * Creates the target, copies the fields, copies the holder state, and only then finishes the
    * object. The order keeps the copy running inside the window in which changes are ignored.
    */
   static public ILogMetadata clone( ILogMetadata that, Deserializer des, Map moreTypeMapping, int cloneState ) throws SerializationException  {
      // With no Deserializer, the new object comes from Utilities.newInstance given the source and
      // the mapping; otherwise the Deserializer creates it for ILogMetadata.class.
      ILogMetadata newObj = ( ILogMetadata ) ( des == null ? Utilities.newInstance( that, moreTypeMapping )
                                               : des.newInstance( ILogMetadata.class, moreTypeMapping ) );
      // Switched on before copyFrom, so the field copy runs while changes are ignored; the same
      // flag is cleared only after the holder state has been copied.
      newObj.dhSetIgnoreChanges( true );             
      newObj.copyFrom( des, moreTypeMapping, that, cloneState );
      // Holder state is copied from the source with the same cloneState, after the fields and
      // before ignoring is switched off.
      CommonDataHolder.dhCopyStateFrom( cloneState, newObj, that );
      newObj.dhSetIgnoreChanges( false );             
      // Runs after tracking is re-enabled, the same hook the deserialization path uses.
      newObj.deserializationComplete();
      return newObj;
   }

   static public ILogMetadata clone( ILogMetadata that, Deserializer des, Map moreTypeMapping ) throws SerializationException {
      return clone( that, des, moreTypeMapping, 1 );
   }

   public void copyFrom( Deserializer des, Map moreTypeMapping, ILogMetadata that, int cloneState ) throws SerializationException {
      // Passes this as the destination; the static form receives it in the first position.
      copyFrom( this, des, moreTypeMapping, that, cloneState );
   }


   public DataHolderClass dhGetDataHolderClass( DataHolderFactory dhf ) {
      // The class name is passed as a string literal, so renaming or moving this class means
      // updating it here as well.
      return _cdh.dhGetDataHolderClass( dhf, "com.raldevik.msglogdb.types.impl.LogMetadata" );
   }

   public DataHolder dhClone() throws SerializationException {
      // Uses no Deserializer and an empty mapping, so the copy is created through
      // Utilities.newInstance, with cloneState 2 instead of the 1 used by the clone overloads.
      DataHolder result = clone( this, null, Utilities.emptyMap(), 2 );
      return result;
   }

   static public void copyFrom( ILogMetadata to, Deserializer des, Map moreTypeMapping, ILogMetadata from, int cloneState ) throws SerializationException {
      // Field copying is driven by propDescs; note the helper takes from before to, the reverse of
      // this method's to-first parameter order.
      DatastoreUtilities.copyFrom( from, to, des, propDescs, moreTypeMapping, cloneState, null, ILogMetadata.class );
   }

   static public void deserializeContents( ILogMetadata obj, Deserializer des, ChildIterator ci, Map moreTypeMapping, DeserializationContext dctx ) throws DeserializationException {
      // A null mapping becomes an empty map before the helper sees it, so callers may pass null
      // here; clone and copyFrom pass their mapping through unchanged.
      if ( moreTypeMapping == null ) moreTypeMapping = Utilities.emptyMap();
      DatastoreUtilities.deserializeContents( obj, des, ci, moreTypeMapping, dctx, propDescs, schemaURI, versionTag, null, ILogMetadata.class );
   }

   /**
    * Read by the serialize and deserialize helpers together with schemaURI; both are static and
    * fixed when the class loads.
    */
   static private String versionTag = "LogMetadataVersion";
   /**
    * Matches the namespace in every named propDescs entry, so the table and this URI must change
    * together.
    */
   static private String schemaURI = "http://schemas.raldevik.com/msglogdb/types";

   public QName getSchemaType() {
      return ILogMetadata.s_schemaType;
   }

   /**
    * Sets definingClass to ILogMetadata.class before any name test, then assigns indices in
    * alphabetical order of the names, from bundletime at 0 to time at 18, the same numbering as
    * both switches. Example: "haveContent" yields 6, and getSOAProperty(6, ILogMetadata.class,
    * ...) then returns or stores getHaveContent().
    */
   protected void getSOAPropertyInfo( String propName, SOAPropertyInfo propInfo ) {
      propInfo.setDefiningClass( ILogMetadata.class );
     if ( propName == "bundletime" ) {
         propInfo.setIndex( 0 );
         return;
      }
     if ( propName == "dbTypeId" ) {
         propInfo.setIndex( 1 );
         return;
      }
     if ( propName == "dest_id" ) {
         propInfo.setIndex( 2 );
         return;
      }
     if ( propName == "destination_name" ) {
         propInfo.setIndex( 3 );
         return;
      }
     if ( propName == "endpoint" ) {
         propInfo.setIndex( 4 );
         return;
      }
     if ( propName == "fingerprint" ) {
         propInfo.setIndex( 5 );
         return;
      }
     if ( propName == "haveContent" ) {
         propInfo.setIndex( 6 );
         return;
      }
     if ( propName == "haveInstanceTracing" ) {
         propInfo.setIndex( 7 );
         return;
      }
     if ( propName == "haveNumericProps" ) {
         propInfo.setIndex( 8 );
         return;
      }
     if ( propName == "haveStringProps" ) {
         propInfo.setIndex( 9 );
         return;
      }
     if ( propName == "inserttime" ) {
         propInfo.setIndex( 10 );
         return;
      }
     if ( propName == "interactionId" ) {
         propInfo.setIndex( 11 );
         return;
      }
     if ( propName == "log_address" ) {
         propInfo.setIndex( 12 );
         return;
      }
     if ( propName == "messageId" ) {
         propInfo.setIndex( 13 );
         return;
      }
     if ( propName == "operation" ) {
         propInfo.setIndex( 14 );
         return;
      }
     if ( propName == "phase" ) {
         propInfo.setIndex( 15 );
         return;
      }
     if ( propName == "recordtype" ) {
         propInfo.setIndex( 16 );
         return;
      }
     if ( propName == "sender" ) {
         propInfo.setIndex( 17 );
         return;
      }
     if ( propName == "time" ) {
         propInfo.setIndex( 18 );
         return;
      }
     // Names not matched above are handed to the superclass with the same propInfo.
     super.getSOAPropertyInfo( propName, propInfo );
   }

}
