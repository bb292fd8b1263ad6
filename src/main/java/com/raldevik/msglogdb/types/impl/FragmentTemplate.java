/*
 * Defines a persistent message-log record type with five properties (dbPK, dbTypeId, template_sql,
 * template_type, template_ver) and routes each through a shared property and serialization
 * framework. Each setter reports the changed property name to dhTouched before storing the value.
 * Generic code reads and writes fields by index through getSOAProperty/setSOAProperty, after
 * getSOAPropertyInfo has turned a property name into that index. Serialization to DOM, text XML
 * and Fast Infoset, along with namespace collection, deserialization and copying, is handed to
 * Utilities or DatastoreUtilities together with the static propDescs table. Most operations exist
 * as an instance method that passes this to a static twin taking any IFragmentTemplate.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.IFragmentTemplate;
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
 * The class handles only properties whose defining class is IFragmentTemplate and passes every
 * other defining class to PersistentDataClassBase, so inherited properties stay with the
 * superclass.
 */
public class FragmentTemplate extends PersistentDataClassBase
implements com.raldevik.msglogdb.types.IFragmentTemplate{
    /**
     * Goes through the setter rather than the field, so even a freshly built object has
     * dhTouched("dbTypeId") called for its default of 0.
     */
    private void set__default__values() {
        setDbTypeId(0);
    }
    /**
     * Builds the superclass state first and then applies the defaults; the no-argument constructor
     * below reaches this one with Utilities.emptyMap().
     */
    public FragmentTemplate(Map valuesMap) {
        super();
        set__default__values();
    }
    public FragmentTemplate() {
        this(Utilities.emptyMap());
    }

    /**
     * Setters below store the new value only after calling dhTouched with the property name, and
     * that name matches the Java name given in the property's descriptor.
     */
    private String _dbPK;
    public String getDbPK() {
        return _dbPK;
    }
    public void setDbPK(String theDbPK) {
        dhTouched( "dbPK" );
        _dbPK = theDbPK;
    }
    private int _dbTypeId;
    public int getDbTypeId() {
        return _dbTypeId;
    }
    public void setDbTypeId(int theDbTypeId) {
        dhTouched( "dbTypeId" );
        _dbTypeId = theDbTypeId;
    }

    private String _template_sql;
    public String getTemplate_sql() {
        return _template_sql;
    }
    public void setTemplate_sql(String theTemplate_sql) {
        dhTouched( "template_sql" );
        _template_sql = theTemplate_sql;
    }
    private String _template_type;
    public String getTemplate_type() {
        return _template_type;
    }
    public void setTemplate_type(String theTemplate_type) {
        dhTouched( "template_type" );
        _template_type = theTemplate_type;
    }
    private long _template_ver;
    public long getTemplate_ver() {
        return _template_ver;
    }
    public void setTemplate_ver(long theTemplate_ver) {
        dhTouched( "template_ver" );
        _template_ver = theTemplate_ver;
    }
    /**
     * One descriptor per property, listed in the order template_type, template_ver, template_sql,
     * dbPK, dbTypeId. The second of the three numbers in each entry (3, 4, 2, 0, 1) is the index
     * that getSOAPropertyInfo gives that name and that the switch cases use. So reordering the
     * array does not change indices, but editing that number without also changing the switches
     * would pair a descriptor with the wrong field.
     */
    private static SOAPropertyDescriptor[] propDescs = {
        new SOAPropertyDescriptor(
            new QName( "http://schemas.raldevik.com/msglogdb/types", "template_type" ),
            "template_type", null,
            8, 3, 0,
            "template_type", "http://schemas.raldevik.com/msglogdb/types" ),
        new SOAPropertyDescriptor(
            new QName( "http://schemas.raldevik.com/msglogdb/types", "template_ver" ),
            "template_ver", null,
            4, 4, 0,
            "template_ver", "http://schemas.raldevik.com/msglogdb/types" ),
        new SOAPropertyDescriptor(
            new QName( "http://schemas.raldevik.com/msglogdb/types", "template_sql" ),
            "template_sql", null,
            8, 2, 0,
            "template_sql", "http://schemas.raldevik.com/msglogdb/types" ),
        new SOAPropertyDescriptor(
            new QName( "http://schemas.raldevik.com/msglogdb/types", "dbPK" ),
            "dbPK", null,
            8, 0, 1537,
            "dbPK", "http://schemas.raldevik.com/msglogdb/types" ),
        new SOAPropertyDescriptor(
            new QName( "http://schemas.raldevik.com/msglogdb/types", "dbTypeId" ),
            "dbTypeId", null,
            3, 1, 8193,
            "dbTypeId", "http://schemas.raldevik.com/msglogdb/types" )
    };
    /**
     * Returns one field by index. String fields come back directly. The int and long fields are
     * boxed only when readEntity is true; otherwise the primitive goes into propDataHolder and the
     * method returns null. For example, with dbTypeId 7 and readEntity false,
     * propDataHolder.intValue becomes 7 and the caller receives null.
     */
    public Object getSOAProperty(
        int propIdx, Class definingClass,
        PropertyDataHolder propDataHolder, boolean readEntity
    ) {
        // Compares the Class object by identity, so only the interface type itself is handled
        // here; a subtype or the impl class goes to the superclass.
        if( definingClass != IFragmentTemplate.class ) {
            return super.getSOAProperty( propIdx, definingClass, propDataHolder, readEntity );
        }
        switch( propIdx ) {
            case 0:
                // String _dbPK.
                return getDbPK();
            case 1:
                // int  _dbTypeId.
                if( readEntity ) {
                    return new Integer( getDbTypeId() );
                } else {
                    propDataHolder.intValue = getDbTypeId();
                    return null;
                }
            case 2:
                // String _template_sql.
                return getTemplate_sql();
            case 3:
                // String _template_type.
                return getTemplate_type();
            case 4:
                // long _template_ver.
                if( readEntity ) {
                    return new Long( getTemplate_ver() );
                } else {
                    propDataHolder.longValue = getTemplate_ver();
                    return null;
                }
            // An index outside 0 to 4 goes to Utilities.unknownProperty, and null is returned
            // afterwards.
            default:
                Utilities.unknownProperty( propIdx, definingClass );
                return null;
        }
    }
    /**
     * Mirror of getSOAProperty: with readEntity true, primitives are unboxed from val; with
     * readEntity false, they are read from propDataHolder and val is not used. Every branch goes
     * through the public setter, so each write also reaches dhTouched.
     */
    public void setSOAProperty(
        int propIdx, Class definingClass,
        PropertyDataHolder propDataHolder, Object val,
        boolean readEntity
    ) {
        if( definingClass != IFragmentTemplate.class ) {
            super.setSOAProperty( propIdx, definingClass, propDataHolder, val, readEntity );
            return;
        }
        switch( propIdx ) {
            case 0:
                // String _dbPK.
                setDbPK( (String)val );
                break;
            case 1:
                // int  _dbTypeId.
                if( readEntity ) {
                    setDbTypeId( Utilities.unboxIntVal( val ) );
                } else {
                    setDbTypeId( propDataHolder.intValue );
                }
                break;
            case 2:
                // String _template_sql.
                setTemplate_sql( (String)val );
                break;
            case 3:
                // String _template_type.
                setTemplate_type( (String)val );
                break;
            case 4:
                // long _template_ver.
                if( readEntity ) {
                    setTemplate_ver( Utilities.unboxLongVal( val ) );
                } else {
                    setTemplate_ver( propDataHolder.longValue );
                }
                break;
            default:
                Utilities.unknownProperty( propIdx, definingClass );
                break;
        }
    }
    /**
     * None of the five properties is handled as a data-class value, so for IFragmentTemplate every
     * index falls to unknownProperty and null is returned.
     */
    public Object getSOAPropertyAsDataClass(
        int propIdx, Class definingClass,
        PropertyDataHolder propDataHolder, boolean readEntity
    ) throws TypeNotFoundException {
        if( definingClass != IFragmentTemplate.class ) {
            return super.getSOAPropertyAsDataClass( propIdx, definingClass, propDataHolder, readEntity );
        }
        switch( propIdx ) {
            default:
                Utilities.unknownProperty( propIdx, definingClass );
                return null;
        }
    }
    /**
     * As with the getter above, no index has a case here, so each call for this defining class
     * reports an unknown property.
     */
    public void setSOAPropertyAsDataClass(
        int propIdx, Class definingClass,
        PropertyDataHolder propDataHolder, Object val,
        boolean readEntity
    ) {
        if( definingClass != IFragmentTemplate.class ) {
            super.setSOAPropertyAsDataClass( propIdx, definingClass, propDataHolder, val, readEntity );
            return;
        }
        switch( propIdx ) {
            default:
                Utilities.unknownProperty( propIdx, definingClass );
        }
    }
    /**
     * Adding values only applies to repeated properties, and there is no case for any index, so
     * every index for this class goes to unknownProperty.
     */
    public void addSOAProperty(
        int propIdx, Class definingClass,
        Object val
    ) {
        if( definingClass != IFragmentTemplate.class ) {
            super.addSOAProperty( propIdx, definingClass, val );
            return;
        }
        switch( propIdx ) {
            default:
                Utilities.unknownProperty( propIdx, definingClass );
        }
    }
    /**
     * A null tagName means the caller has no element name to use, and the type is then reported
     * through noGlobalElementForType before the fragment is built under parent.
     */
    public Element serializeFragment(
        Node parent, NamespaceGenerator nsGen,
        String tagNamespaceURI, String tagName
    ) throws SerializationException {
        if( tagName == null ) {
            Utilities.noGlobalElementForType( IFragmentTemplate.s_schemaType );
        }
        return Utilities.serializeFragment(
            this,
            parent, nsGen, tagNamespaceURI, tagName
        );
    }
    public void serializeContents( Element fragElem, NamespaceGenerator nsGen ) throws SerializationException {
        serializeContents( this, fragElem, nsGen );
    }
    /**
     * Static so that any IFragmentTemplate implementation can be written out with this class's
     * descriptor table and the FragmentTemplateVersion name in the msglogdb types namespace.
     */
    public static void serializeContents(
        IFragmentTemplate type,
        Element fragElem, NamespaceGenerator nsGen
    ) throws SerializationException {
        Utilities.serializeContents(
            type, fragElem, nsGen,
            propDescs,
            "http://schemas.raldevik.com/msglogdb/types", "FragmentTemplateVersion",
            IFragmentTemplate.class
        );
    }
    /**
     * Text-XML counterpart of serializeFragment, with the same null-tagName check, and with
     * fragQNTag passed through unchanged.
     */
    public void serializeFragmentToString(
        XMLCreator xmlOut, NamespaceGenerator nsGen,
        String tagNamespaceURI, String tagName,
        String fragQNTag
    ) throws SerializationException {
        if( tagName == null ) {
            Utilities.noGlobalElementForType( IFragmentTemplate.s_schemaType );
        }
        Utilities.serializeFragmentToString(
            this,
            xmlOut, nsGen, tagNamespaceURI, tagName,
            fragQNTag
        );
    }
    public void serializeContentsToString(
        XMLCreator xmlOut, NamespaceGenerator nsGen
    ) throws SerializationException {
        serializeContentsToString( this, xmlOut, nsGen );
    }
    public void serializeAttributesToString(
        XMLCreator xmlOut, NamespaceGenerator nsGen
    ) throws SerializationException {
        serializeAttributesToString( this, xmlOut, nsGen );
    }
    /**
     * Passes true as the first argument, while serializeContentsToString passes false; otherwise
     * the arguments are the same, so the attribute pass and the element-content pass read the same
     * descriptors.
     */
    public static void serializeAttributesToString(
        IFragmentTemplate type,
        XMLCreator xmlOut, NamespaceGenerator nsGen
    ) throws SerializationException {
        Utilities.serializeContentsToString(
            true,
            type, xmlOut, nsGen,
            propDescs,
            "http://schemas.raldevik.com/msglogdb/types", "FragmentTemplateVersion",
            IFragmentTemplate.class
        );
    }
    public static void serializeContentsToString(
        IFragmentTemplate type,
        XMLCreator xmlOut, NamespaceGenerator nsGen
    ) throws SerializationException {
        Utilities.serializeContentsToString(
            false,
            type, xmlOut, nsGen,
            propDescs,
            "http://schemas.raldevik.com/msglogdb/types", "FragmentTemplateVersion",
            IFragmentTemplate.class
        );
    }
    /**
     * Fast Infoset counterpart of serializeFragment; unlike the DOM and text versions it can also
     * throw IOException from the output stream.
     */
    public void serializeFragmentToFI(
        FastInfosetSerializer fiOut, NamespaceGenerator nsGen,
        String tagNamespaceURI, String tagName,
        String fragQNTag
    ) throws SerializationException, IOException {
        if( tagName == null ) {
            Utilities.noGlobalElementForType( IFragmentTemplate.s_schemaType );
        }
        Utilities.serializeFragmentToFI(
            this,
            fiOut, nsGen, tagNamespaceURI, tagName,
            fragQNTag
        );
    }
    public void serializeContentsToFI(
        FastInfosetSerializer fiOut, NamespaceGenerator nsGen
    ) throws SerializationException, IOException {
        serializeContentsToFI( this, fiOut, nsGen );
    }
    public void serializeAttributesToFI(
        FastInfosetSerializer fiOut, NamespaceGenerator nsGen
    ) throws SerializationException, IOException {
        serializeAttributesToFI( this, fiOut, nsGen );
    }
    /**
     * Uses the same true/false split as the text-XML pair: true here for the attribute pass and
     * false in serializeContentsToFI.
     */
    public static void serializeAttributesToFI(
        IFragmentTemplate type,
        FastInfosetSerializer fiOut, NamespaceGenerator nsGen
    ) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(
            true,
            type, fiOut, nsGen,
            propDescs,
            "http://schemas.raldevik.com/msglogdb/types", "FragmentTemplateVersion",
            IFragmentTemplate.class
        );
    }
    public static void serializeContentsToFI(
        IFragmentTemplate type,
        FastInfosetSerializer fiOut, NamespaceGenerator nsGen
    ) throws SerializationException, IOException {
        Utilities.serializeContentsToFI(
            false,
            type, fiOut, nsGen,
            propDescs,
            "http://schemas.raldevik.com/msglogdb/types", "FragmentTemplateVersion",
            IFragmentTemplate.class
        );
    }
    public void collectNamespaces(
        NamespaceGenerator nsGen
    ) {
        collectNamespaces( this, nsGen );
    }
    /**
     * Registers namespaces from the descriptors and the types namespace, presumably before output
     * starts; no local name is passed, unlike the serialize calls.
     */
    public static void collectNamespaces(
        IFragmentTemplate type,
        NamespaceGenerator nsGen
    ) {
        Utilities.collectNamespaces(
            type, nsGen,
            propDescs,
            "http://schemas.raldevik.com/msglogdb/types", 
            IFragmentTemplate.class
        );
    }
    public void deserializeContents(
            Deserializer deser,
            ChildIterator children,
            Map fragNSVals, DeserializationContext ctx
        ) throws DeserializationException {
            deserializeContents( this, deser, children, fragNSVals, ctx );
        }
    /**
     * Fills thisObj from the child elements that children yields, matching them against propDescs.
     */
    public static void deserializeContents(
            IFragmentTemplate thisObj,
            Deserializer deser,
            ChildIterator children,
            Map fragNSVals, DeserializationContext ctx
        ) throws DeserializationException {
            // A null namespace map is replaced with an empty one, so DatastoreUtilities never gets
            // null for fragNSVals.
            if( fragNSVals == null ) fragNSVals = Utilities.emptyMap();
            DatastoreUtilities.deserializeContents(
                thisObj, deser, children, fragNSVals, ctx, propDescs,
                "http://schemas.raldevik.com/msglogdb/types", "FragmentTemplateVersion",
                null,
                IFragmentTemplate.class
            );
        }
        /**
         * Nothing is left to finish once the fields are set; clone still calls this as its last
         * step, so any work added here also runs on every copy.
         */
        public void deserializationComplete() throws DeserializationException {
        }
        /**
         * Without an explicit state, persistenceState 1 is used; dhClone passes 2 instead.
         */
        public DataClass clone(
            Deserializer deser,
            Map fragNSVals
        ) throws SerializationException {
            return clone( this, deser, fragNSVals, 1 );
        }
        public DataClass clone(
            Deserializer deser,
            Map fragNSVals,
            int persistenceState
        ) throws SerializationException {
            return clone( this, deser, fragNSVals, persistenceState );
        }
        public static IFragmentTemplate clone(
            IFragmentTemplate src,
            Deserializer deser,
            Map fragNSVals
        ) throws SerializationException {
            return clone( src, deser, fragNSVals, 1 );
        }
        /**
         * Creates an empty instance, copies fields and holder state from src into it, and returns
         * it. With no Deserializer the instance comes from Utilities.newInstance based on src;
         * otherwise the deserializer builds it for the interface type.
         */
        public static IFragmentTemplate clone(
            IFragmentTemplate src,
            Deserializer deser,
            Map fragNSVals,
            int persistenceState
        ) throws SerializationException {
            IFragmentTemplate inst = (IFragmentTemplate)(
                deser == null
                ? Utilities.newInstance( src, fragNSVals )
                : deser.newInstance( IFragmentTemplate.class, fragNSVals )
            );
            // Change tracking is turned off only for the field copy and the state transfer, and
            // turned back on before deserializationComplete runs.
            inst.dhSetIgnoreChanges( true );
            inst.copyFrom( deser, fragNSVals, src, persistenceState );
            // Runs after copyFrom, so the holder state taken from src for the given
            // persistenceState is applied once all field values are already in place.
            CommonDataHolder.dhCopyStateFrom( persistenceState, inst, src );
            inst.dhSetIgnoreChanges( false );
            inst.deserializationComplete();
            return inst;
        }
        public void copyFrom(
            Deserializer deser,
            Map fragNSVals,
            IFragmentTemplate src,
            int persistenceState
        ) throws SerializationException {
            copyFrom( this, deser, fragNSVals, src, persistenceState );
        }
        /**
         * Copies every property listed in propDescs from src to dst. The persistenceState is
         * handed on, so the copy logic can act on it.
         */
        public static void copyFrom(
            IFragmentTemplate dst,
            Deserializer deser,
            Map fragNSVals,
            IFragmentTemplate src,
            int persistenceState
        ) throws SerializationException {
            DatastoreUtilities.copyFrom(
                src, dst, deser,
                propDescs, fragNSVals, persistenceState, null,
                IFragmentTemplate.class
            );
        }
        /**
         * Returns the schema QName held on the interface, the same value that serializeFragment
         * passes to noGlobalElementForType.
         */
        public QName getSchemaType() {
            return IFragmentTemplate.s_schemaType;
        }
        /**
         * Looks up the holder class through the inherited _cdh, using this class's fully qualified
         * name as a string; renaming or moving the class means changing this literal as well.
         */
        public DataHolderClass dhGetDataHolderClass( DataHolderFactory dhFactory ) {
            return _cdh.dhGetDataHolderClass( dhFactory, "com.raldevik.msglogdb.types.impl.FragmentTemplate" );
        }
        /**
         * Makes a copy with no Deserializer and an empty namespace map, which sends clone down the
         * Utilities.newInstance path with persistenceState 2.
         */
        public DataHolder dhClone() throws SerializationException {
            DataHolder dh = clone( this, null, Utilities.emptyMap(), 2 );
            return dh;
        }
        /**
         * Turns a property name into the defining class and index that getSOAProperty and
         * setSOAProperty expect, for example "template_sql" to 2. A name that is not one of these
         * five is passed to the superclass, which fills in its own answer.
         */
        protected void getSOAPropertyInfo( String propName, SOAPropertyInfo spi ) {
            // Set definingClass first then call super.
            spi.setDefiningClass( IFragmentTemplate.class );
            if( propName == "dbPK" ) {
                spi.setIndex( 0 );
            } else if( propName == "dbTypeId" ) {
                spi.setIndex( 1 );
            } else if( propName == "template_sql" ) {
                spi.setIndex( 2 );
            } else if( propName == "template_type" ) {
                spi.setIndex( 3 );
            } else if( propName == "template_ver" ) {
                spi.setIndex( 4 );
            } else {
                super.getSOAPropertyInfo( propName, spi );
                return;
            }
        }
}
