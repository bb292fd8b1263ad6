/*
 * Holds a record with three properties (dbPK, dbTypeId, keyValue) whose setters report each change
 * through dhTouched, and exposes them by index to a generic property mechanism. Calls for any
 * interface other than IMMCMatches are passed to the superclass. XML, string and Fast Infoset
 * serialization, namespace collection, deserialization and copying are handed to Utilities or
 * DatastoreUtilities, each driven by the same propDescs table. Each instance method forwards to a
 * static overload taking IMMCMatches, so these routines accept any implementation of that
 * interface. Cloning creates an instance, copies properties and then state with change tracking
 * suspended, and calls deserializationComplete last.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IMMCMatches;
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

public class MMCMatches extends PersistentDataClassBase implements IMMCMatches
{
  /**
   * Goes through the setter rather than the field, so dbTypeId is also reported through dhTouched
   * when defaults are applied.
   */
  private void set__default__values()
  {
    setDbTypeId(0);
  }

  public MMCMatches()
  {
    // Passes an empty map to the map constructor, so both constructors apply the same defaults.
    this(Utilities.emptyMap());
  }

  public MMCMatches(Map valuesMap)
  {
    // After this, dbTypeId is 0 and dbPK and keyValue are null.
    set__default__values();
  }

  // DbPK
  private String _dbPK;
  public String getDbPK()
  {
    return _dbPK;
  }

  public void setDbPK( String theDbPK )
  {
    // Calls dhTouched with the property name before assigning, whether or not the new value
    // differs from the old one.
    dhTouched( "dbPK" );
    _dbPK = theDbPK;
  }

  // DbTypeId
  private int _dbTypeId;
  public int getDbTypeId()
  {
    return _dbTypeId;
  }

  public void setDbTypeId( int theDbTypeId )
  {
    // The name given to dhTouched is the same string used in propDescs and getSOAPropertyInfo.
    dhTouched( "dbTypeId" );
    _dbTypeId = theDbTypeId;
  }

  // KeyValue
  private String _keyValue;
  public String getKeyValue()
  {
    return _keyValue;
  }

  public void setKeyValue( String theKeyValue )
  {
    dhTouched( "keyValue" );
    _keyValue = theKeyValue;
  }

  /**
   * One descriptor per property, all in the msglogdb types namespace. The second numeric argument
   * of each matches the index that getSOAPropertyInfo assigns (keyValue 2, dbPK 0, dbTypeId 1), so
   * the order of entries here differs from index order. Every serialize, deserialize, namespace
   * and copy call in this class receives this table.
   */
  private static SOAPropertyDescriptor[] propDescs =
  {
    new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "keyValue" ), "keyValue", null, 8, 2, 0, "keyValue", "http://schemas.raldevik.com/msglogdb/types" ),
    new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "dbPK" ), "dbPK", null, 8, 0, 1537, "dbPK", "http://schemas.raldevik.com/msglogdb/types" ),
    new SOAPropertyDescriptor( new QName( "http://schemas.raldevik.com/msglogdb/types", "dbTypeId" ), "dbTypeId", null, 3, 1, 8193, "dbTypeId", "http://schemas.raldevik.com/msglogdb/types" ),
  };

  //
  // addTo
  //
  public void addSOAProperty(int index, Class iface, Object value)
  {
    // No case handles this interface, so every index given with IMMCMatches reaches
    // unknownProperty.
    if (iface != IMMCMatches.class)
      super.addSOAProperty( index, iface, value);
    else
      switch (index)
      {
        default:
          Utilities.unknownProperty( index, iface );
      }
  }

  //
  // get
  //
  public Object getSOAProperty( int index, Class iface, PropertyDataHolder pdh, boolean element )
  {
    // Indices follow getSOAPropertyInfo: 0 is dbPK, 1 is dbTypeId, 2 is keyValue.
    if (iface != IMMCMatches.class)
      return super.getSOAProperty( index, iface, pdh, element );
    else
      switch (index)
      {
        case 0:
          return getDbPK();
        case 1:
          // For the int property the result depends on element. With element true a boxed Integer
          // is returned. With element false the value goes into pdh.intValue and the method
          // returns null. For example, with dbTypeId 5 and element false, the caller gets null and
          // must read 5 from pdh.
          if (element)
            return new Integer( getDbTypeId() );
          else
            pdh.intValue = getDbTypeId();
          break;
        case 2:
          return getKeyValue();
        default:
          // If unknownProperty returns normally, control reaches the final return and the result
          // is null.
          Utilities.unknownProperty( index, iface );
      }

    return null;
  }

  //
  // set
  //
  public void setSOAProperty( int index, Class iface, PropertyDataHolder pdh, Object value, boolean element )
  {
    if (iface != IMMCMatches.class)
      super.setSOAProperty( index, iface, pdh, value, element );
    else
      switch (index)
      {
        case 0:
          // The value must be a String or null; any other type raises ClassCastException here.
          setDbPK( (String) value );
          break;
        case 1:
          // Mirrors the getter: with element true the boxed value is unboxed through
          // Utilities.unboxIntVal; with element false the value argument is ignored and
          // pdh.intValue is used.
          if (element)
            setDbTypeId( Utilities.unboxIntVal( value ) );
          else
            setDbTypeId( pdh.intValue );
          break;
        case 2:
          setKeyValue( (String) value );
          break;
        default:
          Utilities.unknownProperty( index, iface );
      }
  }

  //
  // getAsDataClass
  //
  public Object getSOAPropertyAsDataClass( int index, Class iface, PropertyDataHolder pdh, boolean element ) throws TypeNotFoundException
  {
    // IMMCMatches has no property handled as a data class, so every index for it goes to
    // unknownProperty; if that returns, the result is null.
    if (iface != IMMCMatches.class)
      return super.getSOAPropertyAsDataClass( index, iface, pdh, element );
    else
      switch (index)
      {
        default:
          Utilities.unknownProperty( index, iface );
      }

    return null;
  }

  //
  // setAsDataClass
  //
  public void setSOAPropertyAsDataClass( int index, Class iface, PropertyDataHolder pdh, Object value, boolean element )
  {
    // As with the getter above, no index of this interface is accepted here.
    if (iface != IMMCMatches.class)
      super.setSOAPropertyAsDataClass( index, iface, pdh, value, element );
    else
      switch (index)
      {
        default:
          Utilities.unknownProperty( index, iface );
      }
  }

  protected void getSOAPropertyInfo( String propName, SOAPropertyInfo info )
  {
    // The defining class is set before the name is matched, so it is already IMMCMatches when an
    // unmatched name is passed to the superclass.
    info.setDefiningClass( IMMCMatches.class );
    if (propName == "dbPK")
      info.setIndex( 0 );
    else if (propName == "dbTypeId")
      info.setIndex( 1 );
    else if (propName == "keyValue")
      info.setIndex( 2 );
    else
      super.getSOAPropertyInfo( propName, info );
  }

  public QName getSchemaType()
  {
    return IMMCMatches.s_schemaType;
  }

  public Element serializeFragment( Node parent, NamespaceGenerator namespaces, String tagNS, String tagName ) throws SerializationException
  {
    // With no tag name, Utilities.noGlobalElementForType is called for the schema type before the
    // fragment is serialized.
    if (tagName == null)
      Utilities.noGlobalElementForType(s_schemaType);
    return Utilities.serializeFragment( this, parent, namespaces, tagNS, tagName );
  }

  public void serializeContents( Element element, NamespaceGenerator namespaces ) throws SerializationException
  {
    IMMCMatches obj = this;
    // Uses the types namespace and the "MMCMatchesVersion" name, the same pair used by the string,
    // Fast Infoset and deserialization routines.
    Utilities.serializeContents( obj, element, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCMatchesVersion", IMMCMatches.class );
  }
  
  /**
   * The static form serializes any IMMCMatches implementation with this class's descriptors.
   */
  public static void serializeContents( IMMCMatches obj, Element element, NamespaceGenerator namespaces ) throws SerializationException
  {
    Utilities.serializeContents( obj, element, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCMatchesVersion", IMMCMatches.class );
  }


  public void serializeFragmentToString( XMLCreator xc, NamespaceGenerator namespaces, String tagNS, String tagName, String xsiType ) throws SerializationException
  {
    if (tagName == null)
      Utilities.noGlobalElementForType(s_schemaType);
    Utilities.serializeFragmentToString( this, xc, namespaces, tagNS, tagName, xsiType );
  }

  public void serializeContentsToString( XMLCreator xc, NamespaceGenerator namespaces ) throws SerializationException
  {
    IMMCMatches obj = this;
    serializeContentsToString( obj, xc, namespaces );
  }

  public void serializeAttributesToString( XMLCreator xc, NamespaceGenerator namespaces ) throws SerializationException
  {
    IMMCMatches obj = this;
    serializeAttributesToString( obj, xc, namespaces );
  }

  public static void serializeAttributesToString( IMMCMatches obj, XMLCreator xc, NamespaceGenerator namespaces ) throws SerializationException
  {
    // Attributes and contents share one helper; the leading true selects attribute output, and the
    // false in serializeContentsToString selects element contents.
    Utilities.serializeContentsToString( true, obj, xc, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCMatchesVersion", IMMCMatches.class );
  }

  public static void serializeContentsToString( IMMCMatches obj, XMLCreator xc, NamespaceGenerator namespaces ) throws SerializationException
  {
    Utilities.serializeContentsToString( false, obj, xc, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCMatchesVersion", IMMCMatches.class );
  }

  public void serializeFragmentToFI( FastInfosetSerializer fiser, NamespaceGenerator namespaces, String tagNS, String tagName, String xsiType ) throws SerializationException, IOException
  {
    if (tagName == null)
      Utilities.noGlobalElementForType(s_schemaType);
    Utilities.serializeFragmentToFI( this, fiser, namespaces, tagNS, tagName, xsiType );
  }

  public void serializeContentsToFI( FastInfosetSerializer fiser, NamespaceGenerator namespaces ) throws SerializationException, IOException
  {
    IMMCMatches obj = this;
    serializeContentsToFI( obj, fiser, namespaces );
  }

  public void serializeAttributesToFI( FastInfosetSerializer fiser, NamespaceGenerator namespaces ) throws SerializationException, IOException
  {
    IMMCMatches obj = this;
    serializeAttributesToFI( obj, fiser, namespaces );
  }

  public static void serializeAttributesToFI( IMMCMatches obj, FastInfosetSerializer fiser, NamespaceGenerator namespaces ) throws SerializationException, IOException
  {
    // Same split as the string output: true writes attributes, false writes contents.
    Utilities.serializeContentsToFI( true, obj, fiser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCMatchesVersion", IMMCMatches.class );
  }

  public static void serializeContentsToFI( IMMCMatches obj, FastInfosetSerializer fiser, NamespaceGenerator namespaces ) throws SerializationException, IOException
  {
    Utilities.serializeContentsToFI( false, obj, fiser, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCMatchesVersion", IMMCMatches.class );
  }

  @Override
  public void collectNamespaces( NamespaceGenerator namespaces )
  {
    IMMCMatches obj = this;
    collectNamespaces( obj, namespaces );
  }

  public static void collectNamespaces( IMMCMatches obj, NamespaceGenerator namespaces )
  {
    // Walks propDescs under the types namespace so that all needed prefixes are registered before
    // output.
    Utilities.collectNamespaces( obj, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", IMMCMatches.class );
  }

  public void deserializeContents( Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext ctx ) throws DeserializationException
  {
    IMMCMatches obj = this;
    deserializeContents( obj, deser, children, valuesMap, ctx );
  }

  public static void deserializeContents( IMMCMatches obj, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext ctx ) throws DeserializationException
  {
    // A null valuesMap is replaced by an empty map, so the helper below never receives null.
    if (valuesMap == null)
      valuesMap = Utilities.emptyMap();

    DatastoreUtilities.deserializeContents( obj, deser, children, valuesMap, ctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", "MMCMatchesVersion", null, IMMCMatches.class );
  }
  
  
  /**
   * No extra steps are needed once properties are set; clone still calls this as its last step.
   */
  public void deserializationComplete() throws DeserializationException
  {
  }

  public DataClass clone( Deserializer deser, Map valuesMap ) throws SerializationException
  {
    // Uses newState 1, the same default as the static three-argument clone.
    return clone( this, deser, valuesMap, 1 );
  }

  public DataClass clone( Deserializer deser, Map valuesMap, int newState ) throws SerializationException
  {
    return clone( this, deser, valuesMap, newState );
  }

  public static IMMCMatches clone( IMMCMatches obj, Deserializer deser, Map valuesMap, int newState ) throws SerializationException
  {
    // Without a deserializer the instance comes from Utilities.newInstance based on obj; with one,
    // deser creates an instance for the IMMCMatches interface.
    IMMCMatches clone = (IMMCMatches) ( deser == null ? Utilities.newInstance( obj, valuesMap ) : deser.newInstance( IMMCMatches.class, valuesMap ) );
    // The ignore-changes flag stays on through both the property copy and the state copy, and is
    // cleared only after both, so the setter calls made while copying run with it set.
    clone.dhSetIgnoreChanges( true );
    clone.copyFrom( deser, valuesMap, obj, newState );
    // State is copied from the source according to newState, after the properties so that it is
    // applied on top of them.
    CommonDataHolder.dhCopyStateFrom( newState, clone, obj );

    clone.dhSetIgnoreChanges( false );
    clone.deserializationComplete();
    return clone;
  }

  public static IMMCMatches clone( IMMCMatches obj, Deserializer deser, Map valuesMap ) throws SerializationException
  {
    return clone( obj, deser, valuesMap, 1 );
  }

  @Override
  public void copyFrom( Deserializer deser, Map resolvedObj, IMMCMatches from, int newState ) throws SerializationException
  {
    copyFrom( this, deser, resolvedObj, from, newState );
  }

  public static void copyFrom( IMMCMatches obj, Deserializer deser, Map resolvedObj, IMMCMatches from, int newState ) throws SerializationException
  {
    // Copies from the from argument into obj, using the same descriptor table as serialization.
    DatastoreUtilities.copyFrom( from, obj, deser, propDescs, resolvedObj, newState, null, IMMCMatches.class );
  }

  @Override
  public DataHolderClass dhGetDataHolderClass( DataHolderFactory factory )
  {
    // The fully qualified name of this class is passed along with the factory to look up the
    // holder class.
    return _cdh.dhGetDataHolderClass( factory, "com.raldevik.msglogdb.types.impl.MMCMatches" );
  }

  @Override
  public DataHolder dhClone() throws SerializationException
  {
    // Unlike clone without a state argument, this uses no deserializer, an empty map and newState
    // 2.
    DataHolder cloned = clone( this, null, Utilities.emptyMap(), 2 );
    return cloned;
  }

  
  
}
