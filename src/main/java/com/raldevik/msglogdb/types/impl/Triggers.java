/*
 * Holds one message-log trigger record as nine properties (condition name, key, type id, endpoint,
 * interaction, monitor, phase, time, transaction). It maps those properties to and from XML, Fast
 * Infoset and property-index access. Each setter reports its property name through dhTouched
 * before storing the value. The shared static descriptor table propDescs drives serialization,
 * namespace collection, deserialization and copying through library helpers. Index-based access
 * and getSOAPropertyInfo share one index numbering. Cloning builds a new instance, copies
 * properties and persistence state with change tracking switched off, then finishes with
 * deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.msglogdb.types.ITriggers;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

public class Triggers extends PersistentDataClassBase implements ITriggers
{
	/**
	 * Runs from the constructor, so a new record starts with dbTypeId 0, and that default also
	 * goes through dhTouched("dbTypeId") like any later change.
	 */
	private void set__default__values()
	{
		setDbTypeId(0);
	}
	
	/**
	 * Only calls the superclass constructor and then applies the defaults; no property is set from
	 * the map here.
	 */
	public Triggers(Map valuesMap)
	{
		super();
		set__default__values();
	}

	/**
	 * Delegates to the map constructor with the library's empty map, so both constructors give the
	 * same initial state.
	 */
	public Triggers()
	{
		this(Utilities.emptyMap());
	}

	/**
	 * Backing fields for the nine properties; the String ones stay null and time stays 0 until set
	 * or deserialized.
	 */
	private String _conditionName;
	private String _dbPK;
	private int _dbTypeId;
	private String _endpoint;
	private String _interactionid;
	private String _monitorid;
	private String _phase;
	private long _time;
	private String _transactionid;

	public String getConditionName()
	{
		return _conditionName;
	}

	public void setConditionName(String theConditionName)
	{
	    // Every setter follows this order: the name passed to dhTouched is the same spelling as
	    // the property name used in propDescs and getSOAPropertyInfo.
	    dhTouched("conditionName");
		_conditionName = theConditionName;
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

	public int getDbTypeId()
	{
		return _dbTypeId;
	}

	public void setDbTypeId(int theDbTypeId)
	{
	    dhTouched("dbTypeId");
		_dbTypeId = theDbTypeId;
	}

	public String getEndpoint()
	{
		return _endpoint;
	}

	public void setEndpoint(String theEndpoint)
	{
	    dhTouched("endpoint");
		_endpoint = theEndpoint;
	}

	public String getInteractionid()
	{
		return _interactionid;
	}

	public void setInteractionid(String theInteractionid)
	{
	    dhTouched("interactionid");
		_interactionid = theInteractionid;
	}

	public String getMonitorid()
	{
		return _monitorid;
	}

	public void setMonitorid(String theMonitorid)
	{
	    dhTouched("monitorid");
		_monitorid = theMonitorid;
	}

	public String getPhase()
	{
		return _phase;
	}

	public void setPhase(String thePhase)
	{
	    dhTouched("phase");
		_phase = thePhase;
	}

	public long getTime()
	{
		return _time;
	}

	public void setTime(long theTime)
	{
	    dhTouched("time");
		_time = theTime;
	}

	public String getTransactionid()
	{
		return _transactionid;
	}

	public void setTransactionid(String theTransactionid)
	{
	    dhTouched("transactionid");
		_transactionid = theTransactionid;
	}

	/**
	 * One descriptor per property, in a different order from the index numbering. The fifth
	 * constructor argument of each entry equals the index that getSOAProperty, setSOAProperty and
	 * getSOAPropertyInfo use for that property (transactionid 8, conditionName 0, time 7). The
	 * fourth argument matches the number in the case comments below. Adding a property means
	 * keeping all of these in step.
	 */
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[]
	{
		new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "transactionid"), "transactionid", null, ((int)8), ((int)8), ((int)0), "transactionid", "http://schemas.raldevik.com/msglogdb/types"),
		new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "conditionName"), "conditionName", null, ((int)8), ((int)0), ((int)0), "conditionName", "http://schemas.raldevik.com/msglogdb/types"),
		new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "time"), "time", null, ((int)4), ((int)7), ((int)0), "time", "http://schemas.raldevik.com/msglogdb/types"),
		new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "endpoint"), "endpoint", null, ((int)8), ((int)3), ((int)0), "endpoint", "http://schemas.raldevik.com/msglogdb/types"),
		new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "phase"), "phase", null, ((int)8), ((int)6), ((int)0), "phase", "http://schemas.raldevik.com/msglogdb/types"),
		new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "interactionid"), "interactionid", null, ((int)8), ((int)4), ((int)0), "interactionid", "http://schemas.raldevik.com/msglogdb/types"),
		new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "monitorid"), "monitorid", null, ((int)8), ((int)5), ((int)0), "monitorid", "http://schemas.raldevik.com/msglogdb/types"),
		new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbPK"), "dbPK", null, ((int)8), ((int)1), ((int)1537), "dbPK", "http://schemas.raldevik.com/msglogdb/types"),
		new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"), "dbTypeId", null, ((int)3), ((int)2), ((int)8193), "dbTypeId", "http://schemas.raldevik.com/msglogdb/types")
	};

	/**
	 * Reads a property by index when definingClass is exactly ITriggers.class; any other class
	 * goes to the superclass. String properties are returned directly. For the two primitives, the
	 * caller picks boxing or the holder: with time 1000 and useObjForPrimitiveTypes false,
	 * pdh.longValue becomes 1000 and the method returns null.
	 */
	public Object getSOAProperty(int propIndex, Class definingClass, PropertyDataHolder pdh, boolean useObjForPrimitiveTypes) {
		if (definingClass == ITriggers.class)
			switch(propIndex)
			{
				case 0: /* conditionName (8) */
					return getConditionName();
				case 1: /* dbPK (8) */
					return getDbPK();
				case 2: /* dbTypeId (3) */
					if (useObjForPrimitiveTypes) return new Integer(getDbTypeId());
					pdh.intValue = getDbTypeId();
					return null;
				case 3: /* endpoint (8) */
					return getEndpoint();
				case 4: /* interactionid (8) */
					return getInteractionid();
				case 5: /* monitorid (8) */
					return getMonitorid();
				case 6: /* phase (8) */
					return getPhase();
				case 7: /* time (4) */
					if (useObjForPrimitiveTypes) return new Long(getTime());
					pdh.longValue = getTime();
					return null;
				case 8: /* transactionid (8) */
					return getTransactionid();
				// An out-of-range index is handed to Utilities.unknownProperty; if that returns,
				// control reaches the final return null.
				default:
					Utilities.unknownProperty(propIndex, definingClass);
			}
		else
			return super.getSOAProperty(propIndex, definingClass, pdh, useObjForPrimitiveTypes);
		return null;
	}

	/**
	 * Writes a property by index, mirroring getSOAProperty. String cases cast propVal, so a
	 * non-String value there raises ClassCastException. The primitives take either an unboxed
	 * propVal or the matching pdh field. Each write goes through the public setter, so dhTouched
	 * runs for it.
	 */
	public void setSOAProperty(int propIndex, Class definingClass, PropertyDataHolder pdh, Object propVal, boolean useObjForPrimitiveTypes)
	{
		if (definingClass == ITriggers.class)
			switch(propIndex)
			{
				case 0: /* conditionName (8) */
					setConditionName((String) propVal);
					break;
				case 1: /* dbPK (8) */
					setDbPK((String) propVal);
					break;
				case 2: /* dbTypeId (3) */
					if (useObjForPrimitiveTypes) setDbTypeId(Utilities.unboxIntVal(propVal));
					else setDbTypeId(pdh.intValue);
					break;
				case 3: /* endpoint (8) */
					setEndpoint((String) propVal);
					break;
				case 4: /* interactionid (8) */
					setInteractionid((String) propVal);
					break;
				case 5: /* monitorid (8) */
					setMonitorid((String) propVal);
					break;
				case 6: /* phase (8) */
					setPhase((String) propVal);
					break;
				case 7: /* time (4) */
					if (useObjForPrimitiveTypes) setTime(Utilities.unboxLongVal(propVal));
					else setTime(pdh.longValue);
					break;
				case 8: /* transactionid (8) */
					setTransactionid((String) propVal);
					break;
				default:
					Utilities.unknownProperty(propIndex, definingClass);
			}
		else
			super.setSOAProperty(propIndex, definingClass, pdh, propVal, useObjForPrimitiveTypes);
	}

	/**
	 * None of this class's properties hold data-class values, so every index under ITriggers.class
	 * goes to unknownProperty, and only other defining classes reach the superclass.
	 */
	public Object getSOAPropertyAsDataClass(int propIndex, Class definingClass, PropertyDataHolder pdh, boolean createClasses) throws TypeNotFoundException
	{
		if (definingClass == ITriggers.class)
			switch(propIndex)
			{
				default:
					Utilities.unknownProperty(propIndex, definingClass);
			}
		else
			return super.getSOAPropertyAsDataClass(propIndex, definingClass, pdh, createClasses);
		return null;
	}

	/**
	 * As with the getter above, no index is valid for ITriggers.class here; other defining classes
	 * are handled by the superclass.
	 */
	public void setSOAPropertyAsDataClass(int propIndex, Class definingClass, PropertyDataHolder pdh, Object propVal, boolean usePdh)
	{
		if (definingClass == ITriggers.class)
			switch(propIndex)
			{
				default:
					Utilities.unknownProperty(propIndex, definingClass);
			}
		else
			super.setSOAPropertyAsDataClass(propIndex, definingClass, pdh, propVal, usePdh);
	}

	/**
	 * There are no multi-valued properties to append to, so every index under ITriggers.class is
	 * unknown.
	 */
	public void addSOAProperty(int propIndex, Class definingClass, Object pdh)
	{
		if (definingClass == ITriggers.class)
			switch(propIndex)
			{
				default:
					Utilities.unknownProperty(propIndex, definingClass);
			}
		else
			super.addSOAProperty(propIndex, definingClass, pdh);
	}

	/**
	 * Needs an element name: with tagNameLocal null, noGlobalElementForType is called with the
	 * schema type before the library serializes the fragment.
	 */
	public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node ownerNode, NamespaceGenerator nsContext, String tagNameURI, String tagNameLocal) throws SerializationException
	{
		if (tagNameLocal == null) Utilities.noGlobalElementForType(ITriggers.s_schemaType);
		return Utilities.serializeFragment(this, ownerNode, nsContext, tagNameURI, tagNameLocal);
	}

	public void serializeContents(org.w3c.dom.Element ownerNode, NamespaceGenerator nsContext) throws SerializationException
	{
		serializeContents(this, ownerNode, nsContext);
	}

	/**
	 * Static so it works on any ITriggers implementation. It passes the shared descriptors, the
	 * schema namespace and the data type name "TriggersVersion" to the library, which walks the
	 * properties.
	 */
	public static void serializeContents(ITriggers thisObj, org.w3c.dom.Element ownerNode, NamespaceGenerator nsContext) throws SerializationException
	{
		String dataType = "TriggersVersion";
		Utilities.serializeContents(thisObj, ownerNode, nsContext, propDescs, "http://schemas.raldevik.com/msglogdb/types", dataType, ITriggers.class);
	}

	public void serializeFragmentToString(XMLCreator xc, NamespaceGenerator nsContext, String tagNameURI, String tagNameLocal, String oldDescendantPrefix) throws SerializationException {
		if (tagNameLocal == null) Utilities.noGlobalElementForType(ITriggers.s_schemaType);
		Utilities.serializeFragmentToString(this, xc, nsContext, tagNameURI, tagNameLocal, oldDescendantPrefix);
	}

	public void serializeContentsToString(XMLCreator xc, NamespaceGenerator nsContext) throws SerializationException {
		serializeContentsToString(this, xc, nsContext);
	}

	public void serializeAttributesToString(XMLCreator xc, NamespaceGenerator nsContext) throws SerializationException {
		serializeAttributesToString(this, xc, nsContext);
	}

	/**
	 * Same helper as the contents variant below; the leading true selects the attribute pass and
	 * false the contents pass.
	 */
	public static void serializeAttributesToString(ITriggers thisObj, XMLCreator xc, NamespaceGenerator nsContext) throws SerializationException {
		String dataType = "TriggersVersion";
		Utilities.serializeContentsToString(true, thisObj, xc, nsContext, propDescs, "http://schemas.raldevik.com/msglogdb/types", dataType, ITriggers.class);
	}

	public static void serializeContentsToString(ITriggers thisObj, XMLCreator xc, NamespaceGenerator nsContext) throws SerializationException {
		String dataType = "TriggersVersion";
		Utilities.serializeContentsToString(false, thisObj, xc, nsContext, propDescs, "http://schemas.raldevik.com/msglogdb/types", dataType, ITriggers.class);
	}

	/**
	 * Fast Infoset counterpart of serializeFragment, with the same check that tagNameLocal is
	 * present.
	 */
	public void serializeFragmentToFI(FastInfosetSerializer xc, NamespaceGenerator nsContext, String tagNameURI, String tagNameLocal, String oldDescendantPrefix) throws SerializationException, java.io.IOException {
		if (tagNameLocal == null) Utilities.noGlobalElementForType(ITriggers.s_schemaType);
		Utilities.serializeFragmentToFI(this, xc, nsContext, tagNameURI, tagNameLocal, oldDescendantPrefix);
	}

	public void serializeContentsToFI(FastInfosetSerializer xc, NamespaceGenerator nsContext) throws SerializationException, java.io.IOException {
		serializeContentsToFI(this, xc, nsContext);
	}

	public void serializeAttributesToFI(FastInfosetSerializer xc, NamespaceGenerator nsContext) throws SerializationException, java.io.IOException {
		serializeAttributesToFI(this, xc, nsContext);
	}

	/**
	 * Fast Infoset counterparts of the string attribute and contents writers, split by the same
	 * true/false flag.
	 */
	public static void serializeAttributesToFI(ITriggers thisObj, FastInfosetSerializer xc, NamespaceGenerator nsContext) throws SerializationException, java.io.IOException {
		String dataType = "TriggersVersion";
		Utilities.serializeContentsToFI(true, thisObj, xc, nsContext, propDescs, "http://schemas.raldevik.com/msglogdb/types", dataType, ITriggers.class);
	}

	public static void serializeContentsToFI(ITriggers thisObj, FastInfosetSerializer xc, NamespaceGenerator nsContext) throws SerializationException, java.io.IOException {
		String dataType = "TriggersVersion";
		Utilities.serializeContentsToFI(false, thisObj, xc, nsContext, propDescs, "http://schemas.raldevik.com/msglogdb/types", dataType, ITriggers.class);
	}

	public void collectNamespaces(NamespaceGenerator nsContext) {
		collectNamespaces(this, nsContext);
	}

	/**
	 * Registers the namespaces the descriptors need with nsContext, so prefixes can exist before
	 * output is written.
	 */
	public static void collectNamespaces(ITriggers thisObj, NamespaceGenerator nsContext) {
		Utilities.collectNamespaces(thisObj, nsContext, propDescs, "http://schemas.raldevik.com/msglogdb/types", ITriggers.class);
	}

	public void deserializeContents(com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator children, Map valuesMap, DeserializationContext dctx)
			throws DeserializationException
	{
		deserializeContents(this, deser, children, valuesMap, dctx);
	}

	public static void deserializeContents(ITriggers thisObj, com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator children, Map valuesMap, DeserializationContext dctx)
			throws DeserializationException
	{
		// A null map is swapped for the empty map so the library helper always receives a non-null
		// map.
		if (valuesMap == null) valuesMap = Utilities.emptyMap();
		String dataType = "TriggersVersion";
		DatastoreUtilities.deserializeContents(thisObj, deser, children, valuesMap, dctx, propDescs, "http://schemas.raldevik.com/msglogdb/types", dataType, null, ITriggers.class);
	}

	/**
	 * Left empty for this class, so the final call in clone does no extra work here.
	 */
	public void deserializationComplete() throws DeserializationException {
	}

    /**
     * Uses persistence state 1 when the caller gives none, the same as the static three-argument
     * clone.
     */
    public DataClass clone(Deserializer deser, Map nsContext) throws SerializationException {
		return clone(this, deser, nsContext,1);
    }

    public DataClass clone(Deserializer deser, Map nsContext, int persistenceState) throws SerializationException {
		return clone(this, deser, nsContext,persistenceState);
    }

	/**
	 * Makes the new instance through Utilities.newInstance when deser is null, otherwise through
	 * the deserializer for ITriggers.class. Properties and then persistence state are copied while
	 * ignore-changes is on. The flag is cleared before deserializationComplete, so the finished
	 * clone tracks later changes normally.
	 */
	public static ITriggers clone(ITriggers obj, Deserializer deser, Map nsContext,
    		int persistenceState) throws SerializationException
	{
		ITriggers newObj =(ITriggers)(deser==null?
					Utilities.newInstance(obj,nsContext):deser.newInstance(ITriggers.class,nsContext));
    	newObj.dhSetIgnoreChanges(true);
		newObj.copyFrom(deser,nsContext,obj,persistenceState);
    	CommonDataHolder.dhCopyStateFrom(persistenceState,newObj,obj);
    	newObj.dhSetIgnoreChanges(false);
    	newObj.deserializationComplete();
    	return newObj;
	}

	public static ITriggers clone(ITriggers obj, Deserializer deser, Map nsContext) throws SerializationException
	{
		return clone(obj,deser,nsContext,1);
	}

    public void copyFrom(Deserializer deser, Map nsContext, ITriggers obj,
    		int persistenceState)
	throws SerializationException
	{
		copyFrom(this,deser,nsContext,obj,persistenceState);
	}

	/**
	 * The first ITriggers argument is the target and obj1 is the source; the library call takes
	 * the source first. The instance overload passes this as the target.
	 */
	public static void copyFrom(ITriggers obj, Deserializer deser, Map nsContext, ITriggers obj1,
				int persistenceState)
			throws SerializationException
    {
    	DatastoreUtilities.copyFrom(obj1,obj,deser,
    	         propDescs,nsContext,persistenceState,null,ITriggers.class);
    }

	/**
	 * Names this concrete class by its full string for the shared data-holder lookup.
	 */
	public com.raldevik.datastore.data.DataHolderClass dhGetDataHolderClass(com.raldevik.datastore.data.DataHolderFactory f)
	{
		return _cdh.dhGetDataHolderClass(f, "com.raldevik.msglogdb.types.impl.Triggers");
	}

	/**
	 * Clones with no deserializer, an empty namespace map and persistence state 2, rather than the
	 * default 1 used by clone.
	 */
	public com.raldevik.datastore.data.DataHolder dhClone() throws SerializationException {
		DataHolder c = clone(this, null, Utilities.emptyMap(), 2);
		return c;
	}

	/**
	 * Gives each property name the same index used by the get/set switches. The == test compares
	 * references, so propName must be the same String instance as the literal (for example an
	 * interned string); an equal but different instance falls through to the superclass.
	 */
	protected void getSOAPropertyInfo(String propName,com.raldevik.util.soa.utils.SOAPropertyInfo propInfo) 
	{
		propInfo.setDefiningClass(ITriggers.class);
		if (propName=="conditionName") propInfo.setIndex(0);
		else if (propName=="dbPK") propInfo.setIndex(1);
		else if (propName=="dbTypeId") propInfo.setIndex(2);
		else if (propName=="endpoint") propInfo.setIndex(3);
		else if (propName=="interactionid") propInfo.setIndex(4);
		else if (propName=="monitorid") propInfo.setIndex(5);
		else if (propName=="phase") propInfo.setIndex(6);
		else if (propName=="time") propInfo.setIndex(7);
		else if (propName=="transactionid") propInfo.setIndex(8);
		else super.getSOAPropertyInfo(propName,propInfo);
	}

	public QName getSchemaType()
    {
        return ITriggers.s_schemaType;
    }
}
