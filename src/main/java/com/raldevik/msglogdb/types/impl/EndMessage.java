/*
 * Holds fourteen typed properties (strings, longs and one int) and connects them to the generic
 * property, serialization and persistence code in the utility and datastore libraries. Every
 * setter calls dhTouched with the property name before it stores the value. Writes made through
 * setSOAProperty and the constructor's default therefore pass through dhTouched as well. The
 * generic layer addresses properties by index 0 to 13: getSOAPropertyInfo assigns an index to each
 * name, and the get and set switches decode it. Serialization, deserialization, namespace
 * collection and copying all hand the static propDescs table to shared utility methods. Cloning
 * creates a target, copies into it with change tracking turned off, then calls
 * deserializationComplete.
 */
package com.raldevik.msglogdb.types.impl;

import com.raldevik.msglogdb.types.IEndMessage;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SerializationException;

/**
 * <code>EndMessage</code> is the generated implementation of
 * <code>IEndMessage</code>.
 */
public class EndMessage extends com.raldevik.datastore.data.PersistentDataClassBase implements IEndMessage
{
	/**
	 * creates instance
	 * @param valuesMap new object data
	 */
	public EndMessage(java.util.Map valuesMap)
	{
		// Defaults are applied through the setter, so dbTypeId is passed to dhTouched during
		// construction even though 0 is already the int field's initial value.
		set__default__values();
	}

	/**
	 * creates instance
	 */
	public EndMessage()
	{
		// Delegates with Utilities.emptyMap() so both constructors share the same default setup.
		this(com.raldevik.util.soa.utils.Utilities.emptyMap());
	}

	//-------------------------- property getters/setters -----------------------
	/**
	 * Accesses property consumer
	 */
	public String getConsumer()
	{
		return _consumer;
	}

	public void setConsumer(String theConsumer)
	{
		// The touch happens before the assignment. Every setter in this class passes its own
		// property name, which is the same name getSOAPropertyInfo maps to an index.
		dhTouched("consumer");
		_consumer = theConsumer;
	}

	/**
	 * Accesses property dbPK
	 */
	public String getDbPK()
	{
		return _dbPK;
	}

	public void setDbPK(String theDbPK)
	{
		dhTouched("dbPK");
		_dbPK = theDbPK;
	}

	/**
	 * Accesses property dbTypeId
	 */
	public int getDbTypeId()
	{
		// This is the only int property; getSOAProperty and setSOAProperty move it through
		// pdh.intValue, while the long properties use pdh.longValue.
		return _dbTypeId;
	}

	public void setDbTypeId(int theDbTypeId)
	{
		dhTouched("dbTypeId");
		_dbTypeId = theDbTypeId;
	}

	/**
	 * Accesses property endpoint
	 */
	public String getEndpoint()
	{
		return _endpoint;
	}

	public void setEndpoint(String theEndpoint)
	{
		dhTouched("endpoint");
		_endpoint = theEndpoint;
	}

	/**
	 * Accesses property fault
	 */
	public long getFault()
	{
		return _fault;
	}

	public void setFault(long theFault)
	{
		dhTouched("fault");
		_fault = theFault;
	}

	/**
	 * Accesses property interactionId
	 */
	public String getInteractionId()
	{
		return _interactionId;
	}

	public void setInteractionId(String theInteractionId)
	{
		dhTouched("interactionId");
		_interactionId = theInteractionId;
	}

	/**
	 * Accesses property ip
	 */
	public String getIp()
	{
		return _ip;
	}

	public void setIp(String theIp)
	{
		dhTouched("ip");
		_ip = theIp;
	}

	/**
	 * Accesses property keyValue
	 */
	public String getKeyValue()
	{
		return _keyValue;
	}

	public void setKeyValue(String theKeyValue)
	{
		dhTouched("keyValue");
		_keyValue = theKeyValue;
	}

	/**
	 * Accesses property mark
	 */
	public long getMark()
	{
		return _mark;
	}

	public void setMark(long theMark)
	{
		dhTouched("mark");
		_mark = theMark;
	}

	/**
	 * Accesses property reported
	 */
	public long getReported()
	{
		return _reported;
	}

	public void setReported(long theReported)
	{
		dhTouched("reported");
		_reported = theReported;
	}

	/**
	 * Accesses property time
	 */
	public long getTime()
	{
		return _time;
	}

	public void setTime(long theTime)
	{
		dhTouched("time");
		_time = theTime;
	}

	/**
	 * Accesses property timeWindow
	 */
	public long getTimeWindow()
	{
		return _timeWindow;
	}

	public void setTimeWindow(long theTimeWindow)
	{
		dhTouched("timeWindow");
		_timeWindow = theTimeWindow;
	}

	/**
	 * Accesses property transactionid
	 */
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
	 * Accesses property txttl
	 */
	public long getTxttl()
	{
		return _txttl;
	}

	public void setTxttl(long theTxttl)
	{
		dhTouched("txttl");
		_txttl = theTxttl;
	}

	/**
	 * default values initializer
	 */
	private void set__default__values()
	{
		// Only dbTypeId receives an explicit default. The other properties keep Java's field
		// defaults (null for strings, 0 for longs) and are not touched.
		setDbTypeId(0);
	}

	//---------------------------- property fields ------------------------
	private String _consumer;
	private String _dbPK;
	/**
	 * The only field written during construction, through set__default__values.
	 */
	private int _dbTypeId;
	private String _endpoint;
	private long _fault;
	private String _interactionId;
	private String _ip;
	private String _keyValue;
	private long _mark;
	private long _reported;
	private long _time;
	private long _timeWindow;
	private String _transactionid;
	private long _txttl;

	/**
	 * Descriptor table used by the shared serialize, deserialize, namespace-collection and copy
	 * utilities. Entries are not in index order. The fifth constructor argument of each entry
	 * equals the index getSOAPropertyInfo gives the same name (for example endpoint is 3 and
	 * consumer is 0). Only dbPK and dbTypeId pass a nonzero sixth argument.
	 */
	private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs =
	{
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "endpoint"),
			"endpoint",
			null,
			8,
			3,
			0,
			"endpoint",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "interactionId"),
			"interactionId",
			null,
			8,
			5,
			0,
			"interactionId",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "time"),
			"time",
			null,
			4,
			10,
			0,
			"time",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "timeWindow"),
			"timeWindow",
			null,
			4,
			11,
			0,
			"timeWindow",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "keyValue"),
			"keyValue",
			null,
			8,
			7,
			0,
			"keyValue",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "mark"),
			"mark",
			null,
			4,
			8,
			0,
			"mark",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "reported"),
			"reported",
			null,
			4,
			9,
			0,
			"reported",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "fault"),
			"fault",
			null,
			4,
			4,
			0,
			"fault",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "transactionid"),
			"transactionid",
			null,
			8,
			12,
			0,
			"transactionid",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "consumer"),
			"consumer",
			null,
			8,
			0,
			0,
			"consumer",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "ip"),
			"ip",
			null,
			8,
			6,
			0,
			"ip",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "txttl"),
			"txttl",
			null,
			4,
			13,
			0,
			"txttl",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "dbPK"),
			"dbPK",
			null,
			8,
			1,
			1537,
			"dbPK",
			"http://schemas.raldevik.com/msglogdb/types"
		),
		new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "dbTypeId"),
			"dbTypeId",
			null,
			3,
			2,
			8193,
			"dbTypeId",
			"http://schemas.raldevik.com/msglogdb/types"
		),
	};

	//----------------------------- DataClass contract
	@Override
	public Object getSOAProperty(int propIdx, Class ifc, PropertyDataHolder pdh, boolean asDn)
	{
		// Any interface other than IEndMessage is handled by the superclass, so the indices below
		// apply only when ifc is IEndMessage.
		if (ifc != IEndMessage.class) return super.getSOAProperty(propIdx, ifc, pdh, asDn);
		// String properties are returned directly. For the int and long properties, asDn true
		// returns a boxed value; otherwise the value is written into pdh and the method returns
		// null. Example: propIdx 10 with asDn false sets pdh.longValue to getTime() and returns
		// null, so the caller has to read pdh.
		switch (propIdx)
		{
		case 0: return getConsumer();
		case 1: return getDbPK();
		case 2:
			if (asDn)
			{
				return new Integer(getDbTypeId());
			}
			pdh.intValue = getDbTypeId();
			break;
		case 3: return getEndpoint();
		case 4:
			if (asDn)
			{
				return new Long(getFault());
			}
			pdh.longValue = getFault();
			break;
		case 5: return getInteractionId();
		case 6: return getIp();
		case 7: return getKeyValue();
		case 8:
			if (asDn)
			{
				return new Long(getMark());
			}
			pdh.longValue = getMark();
			break;
		case 9:
			if (asDn)
			{
				return new Long(getReported());
			}
			pdh.longValue = getReported();
			break;
		case 10:
			if (asDn)
			{
				return new Long(getTime());
			}
			pdh.longValue = getTime();
			break;
		case 11:
			if (asDn)
			{
				return new Long(getTimeWindow());
			}
			pdh.longValue = getTimeWindow();
			break;
		case 12: return getTransactionid();
		case 13:
			if (asDn)
			{
				return new Long(getTxttl());
			}
			pdh.longValue = getTxttl();
			break;
		default:
			// An index outside 0 to 13 is passed to Utilities.unknownProperty; if that call
			// returns, execution falls through to return null.
			com.raldevik.util.soa.utils.Utilities.unknownProperty(propIdx, ifc);
			break;
		}
		return null;
	}

	@Override
	public void setSOAProperty(int propIdx, Class ifc, PropertyDataHolder pdh, Object value, boolean asDn)
	{
		// Other interfaces go to the superclass, and the switch runs only for IEndMessage.
		if (ifc != IEndMessage.class)
			super.setSOAProperty(propIdx, ifc, pdh, value, asDn);

		else
		switch (propIdx)
		{
		// String values are cast directly, so a non-String value raises ClassCastException; a null
		// value is stored as null.
		case 0: setConsumer((String) value); break;
		case 1: setDbPK((String) value); break;
		// Primitive properties read from value, unboxed through Utilities, when asDn is true, and
		// from the matching pdh field otherwise, mirroring getSOAProperty. Example: propIdx 2 with
		// asDn false stores pdh.intValue, and propIdx 13 reads pdh.longValue.
		case 2:
			if (asDn)
			{
				setDbTypeId(com.raldevik.util.soa.utils.Utilities.unboxIntVal(value));
			}
			else
			{
				setDbTypeId(pdh.intValue);
			}
			break;
		case 3: setEndpoint((String) value); break;
		case 4:
			if (asDn)
			{
				setFault(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
			}
			else
			{
				setFault(pdh.longValue);
			}
			break;
		case 5: setInteractionId((String) value); break;
		case 6: setIp((String) value); break;
		case 7: setKeyValue((String) value); break;
		case 8:
			if (asDn)
			{
				setMark(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
			}
			else
			{
				setMark(pdh.longValue);
			}
			break;
		case 9:
			if (asDn)
			{
				setReported(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
			}
			else
			{
				setReported(pdh.longValue);
			}
			break;
		case 10:
			if (asDn)
			{
				setTime(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
			}
			else
			{
				setTime(pdh.longValue);
			}
			break;
		case 11:
			if (asDn)
			{
				setTimeWindow(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
			}
			else
			{
				setTimeWindow(pdh.longValue);
			}
			break;
		case 12: setTransactionid((String) value); break;
		case 13:
			if (asDn)
			{
				setTxttl(com.raldevik.util.soa.utils.Utilities.unboxLongVal(value));
			}
			else
			{
				setTxttl(pdh.longValue);
			}
			break;
		default:
			// Indices outside 0 to 13 are reported through Utilities.unknownProperty, and nothing
			// is stored.
			com.raldevik.util.soa.utils.Utilities.unknownProperty(propIdx, ifc);
			break;
		}
	}

	@Override
	public Object getSOAPropertyAsDataClass(int propIdx, Class ifc, PropertyDataHolder pdh, boolean asDn)
		throws com.raldevik.util.soa.utils.TypeNotFoundException
	{
		if (ifc != IEndMessage.class) return super.getSOAPropertyAsDataClass(propIdx, ifc, pdh, asDn);
		// The switch has no cases, so every index asked of IEndMessage reaches unknownProperty,
		// and null is returned if that call returns.
		switch (propIdx)
		{
		default:
			com.raldevik.util.soa.utils.Utilities.unknownProperty(propIdx, ifc);
			break;
		}
		return null;
	}

	@Override
	public void setSOAPropertyAsDataClass(int propIdx, Class ifc, PropertyDataHolder pdh, Object value, boolean asDn)
	{
		if (ifc != IEndMessage.class)
			super.setSOAPropertyAsDataClass(propIdx, ifc, pdh, value, asDn);

		else
		switch (propIdx)
		{
		// Every IEndMessage index is reported as unknown here, and no value is stored.
		default:
			com.raldevik.util.soa.utils.Utilities.unknownProperty(propIdx, ifc);
			break;
		}
	}

	@Override
	public void addSOAProperty(int propIdx, Class ifc, Object value)
	{
		if (ifc != IEndMessage.class)
			super.addSOAProperty(propIdx, ifc, value);

		else
		switch (propIdx)
		{
		// Adding a value is not handled for any IEndMessage index; each one is passed to
		// unknownProperty.
		default:
			com.raldevik.util.soa.utils.Utilities.unknownProperty(propIdx, ifc);
			break;
		}
	}

	public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node location, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String elementNSName, String elementPrefix) throws com.raldevik.util.soa.utils.SerializationException
	{
		// A null elementPrefix is reported through noGlobalElementForType with the schema type
		// before serialization. If that call returns, serialization proceeds with the null prefix.
		if (elementPrefix == null) com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(IEndMessage.s_schemaType);
		return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, location, namespaces, elementNSName, elementPrefix);
	}

	public void serializeContents(org.w3c.dom.Element el, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		// The instance form forwards to the static overload, which works on any IEndMessage, not
		// only on this class.
		serializeContents(this, el, namespaces);
	}

	public static void serializeContents(IEndMessage dc, org.w3c.dom.Element el, com.raldevik.util.soa.utils.NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Element output is driven by propDescs, with the namespace string and "EndMessageVersion"
		// passed alongside it.
		com.raldevik.util.soa.utils.Utilities.serializeContents(dc, el, namespaces, propDescs,
			"http://schemas.raldevik.com/msglogdb/types", "EndMessageVersion", IEndMessage.class);
	}

	public void serializeFragmentToString(com.raldevik.util.xml.XMLCreator xmlc, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String elementNSName, String elementPrefix, String explicitType)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		// Same null-prefix check as serializeFragment, done before string output.
		if (elementPrefix == null) com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(IEndMessage.s_schemaType);
		com.raldevik.util.soa.utils.Utilities.serializeFragmentToString(this, xmlc, namespaces, elementNSName, elementPrefix, explicitType);
	}

	public void serializeContentsToString(com.raldevik.util.xml.XMLCreator xmlc, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		serializeContentsToString(this, xmlc, namespaces);
	}

	public void serializeAttributesToString(com.raldevik.util.xml.XMLCreator xmlc, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		serializeAttributesToString(this, xmlc, namespaces);
	}

	public static void serializeAttributesToString(IEndMessage dc, com.raldevik.util.xml.XMLCreator xmlc, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		// true selects the attribute pass. serializeContentsToString passes false over the same
		// descriptors, so the two differ only in that flag.
		com.raldevik.util.soa.utils.Utilities.serializeContentsToString(true, dc, xmlc, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMessageVersion", IEndMessage.class);
	}

	public static void serializeContentsToString(IEndMessage dc, com.raldevik.util.xml.XMLCreator xmlc, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		com.raldevik.util.soa.utils.Utilities.serializeContentsToString(false, dc, xmlc, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMessageVersion", IEndMessage.class);
	}

	public void serializeFragmentToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces, String elementNSName, String elementPrefix, String explicitType)
		throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		// Same null-prefix check as the DOM and string forms, done before Fast Infoset output.
		if (elementPrefix == null) com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(IEndMessage.s_schemaType);
		com.raldevik.util.soa.utils.Utilities.serializeFragmentToFI(this, fiss, namespaces, elementNSName, elementPrefix, explicitType);
	}

	public void serializeContentsToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
		throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		serializeContentsToFI(this, fiss, namespaces);
	}

	public void serializeAttributesToFI(com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
		throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		serializeAttributesToFI(this, fiss, namespaces);
	}

	public static void serializeAttributesToFI(IEndMessage dc, com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
		throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		// Fast Infoset counterpart of the string methods: true here for attributes, false in
		// serializeContentsToFI for contents, with identical remaining arguments.
		com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(true, dc, fiss, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMessageVersion", IEndMessage.class);
	}

	public static void serializeContentsToFI(IEndMessage dc, com.raldevik.util.fastinfoset.FastInfosetSerializer fiss, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
		throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(false, dc, fiss, namespaces, propDescs, "http://schemas.raldevik.com/msglogdb/types", "EndMessageVersion", IEndMessage.class);
	}

	public void collectNamespaces(com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
	{
		collectNamespaces(this, namespaces);
	}

	public static void collectNamespaces(IEndMessage dc, com.raldevik.util.soa.utils.NamespaceGenerator namespaces)
	{
		// Uses the same descriptor table and namespace string as the serialize methods.
		com.raldevik.util.soa.utils.Utilities.collectNamespaces(dc, namespaces, propDescs,
			"http://schemas.raldevik.com/msglogdb/types", IEndMessage.class);
	}

	public void deserializeContents(com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator children, java.util.Map valuesMap, com.raldevik.util.soa.utils.DeserializationContext dsc)
		throws com.raldevik.util.soa.utils.DeserializationException
	{
		deserializeContents(this, deser, children, valuesMap, dsc);
	}

	public static void deserializeContents(IEndMessage dc, com.raldevik.util.soa.utils.Deserializer deser, com.raldevik.util.soa.utils.ChildIterator children, java.util.Map valuesMap, com.raldevik.util.soa.utils.DeserializationContext dsc)
		throws com.raldevik.util.soa.utils.DeserializationException
	{
		// A null valuesMap is replaced so that DatastoreUtilities always receives a map.
		if (valuesMap == null) valuesMap = com.raldevik.util.soa.utils.Utilities.emptyMap();
		// Unlike serialization, deserialization goes through DatastoreUtilities. null is passed in
		// the slot between the version name and IEndMessage.class.
		com.raldevik.datastore.data.DatastoreUtilities.deserializeContents(dc, deser, children, valuesMap, dsc, propDescs,
			"http://schemas.raldevik.com/msglogdb/types", "EndMessageVersion", null, IEndMessage.class);
	}

	/**
	 * Called last by the static clone; this type does nothing here.
	 */
	public void deserializationComplete() throws com.raldevik.util.soa.utils.DeserializationException
	{
	}

	//--------------------------- PersistentDataClass contract
	public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deserializer, java.util.Map valuesMap)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		// Without explicit flags the clone uses 1, whereas dhClone uses 2.
		return clone(this, deserializer, valuesMap, 1);
	}

	public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deserializer, java.util.Map valuesMap, int flags)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		return clone(this, deserializer, valuesMap, flags);
	}

	public static IEndMessage clone(IEndMessage src, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, int flags)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		// With no deserializer, the target is created by Utilities.newInstance from the source;
		// otherwise the deserializer builds an IEndMessage from valuesMap.
		IEndMessage target = (IEndMessage)
			((deser == null) ? com.raldevik.util.soa.utils.Utilities.newInstance(src, valuesMap) : deser.newInstance(IEndMessage.class, valuesMap));
		// The property copy and the state transfer run between dhSetIgnoreChanges(true) and
		// dhSetIgnoreChanges(false). deserializationComplete runs only after tracking is turned
		// back on.
		target.dhSetIgnoreChanges(true);
		target.copyFrom(deser, valuesMap, src, flags);
		// The same flags value is passed to both copyFrom and dhCopyStateFrom, so one setting
		// governs both the property copy and the holder state.
		com.raldevik.datastore.data.CommonDataHolder.dhCopyStateFrom(flags, target, src);
		target.dhSetIgnoreChanges(false);
		target.deserializationComplete();
		return target;		
	}

	public static IEndMessage clone(IEndMessage src, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		// The two-argument form uses flags 1, the same default as the instance clone.
		return clone(src, deser, valuesMap, 1);
	}

	public void copyFrom(com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, IEndMessage src, int flags)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		copyFrom(this, deser, valuesMap, src, flags);
	}

	public static void copyFrom(IEndMessage dest, com.raldevik.util.soa.utils.Deserializer deser, java.util.Map valuesMap, IEndMessage src, int flags)
		throws com.raldevik.util.soa.utils.SerializationException
	{
		// Copying is driven by propDescs inside DatastoreUtilities, with null passed just before
		// IEndMessage.class.
		com.raldevik.datastore.data.DatastoreUtilities.copyFrom(src, dest, deser, propDescs, valuesMap, flags, null, IEndMessage.class);
	}

	/** {@inheritDoc} */
	public com.raldevik.datastore.data.DataHolderClass dhGetDataHolderClass(com.raldevik.datastore.data.DataHolderFactory factory)
	{
		// _cdh comes from the superclass; this class passes its own fully qualified class name.
		return _cdh.dhGetDataHolderClass(factory, "com.raldevik.msglogdb.types.impl.EndMessage");
	}

	/** {@inheritDoc} */
	public com.raldevik.datastore.data.DataHolder dhClone() throws SerializationException
	{
		// Clones without a deserializer, so the target comes from Utilities.newInstance, with an
		// empty map and flags 2. The IEndMessage result is then cast to DataHolder.
		com.raldevik.datastore.data.DataHolder generatedObj = (com.raldevik.datastore.data.DataHolder)
			clone(this, null, com.raldevik.util.soa.utils.Utilities.emptyMap(), 2);
		return generatedObj;
	}

	//----------------------- getSOAPropertyInfo, getSchemaType
	@Override
	protected void getSOAPropertyInfo(String name, com.raldevik.util.soa.utils.SOAPropertyInfo info)
	{
		// The defining class is set before any name is tested, so it stays IEndMessage even when
		// the name falls through to the superclass.
		info.setDefiningClass(IEndMessage.class);
		// Each of the fourteen names gets the index used by the get and set switches, for example
		// "time" gets 10.
		if (name == "consumer") { info.setIndex(0); return; }
		if (name == "dbPK") { info.setIndex(1); return; }
		if (name == "dbTypeId") { info.setIndex(2); return; }
		if (name == "endpoint") { info.setIndex(3); return; }
		if (name == "fault") { info.setIndex(4); return; }
		if (name == "interactionId") { info.setIndex(5); return; }
		if (name == "ip") { info.setIndex(6); return; }
		if (name == "keyValue") { info.setIndex(7); return; }
		if (name == "mark") { info.setIndex(8); return; }
		if (name == "reported") { info.setIndex(9); return; }
		if (name == "time") { info.setIndex(10); return; }
		if (name == "timeWindow") { info.setIndex(11); return; }
		if (name == "transactionid") { info.setIndex(12); return; }
		if (name == "txttl") { info.setIndex(13); return; }
		// Names not in the list are resolved by the superclass.
		super.getSOAPropertyInfo(name, info);
	}

	/**
	 * The same schema type that serializeFragment reports when the prefix is null.
	 */
	public com.raldevik.util.xml.QName getSchemaType() { return IEndMessage.s_schemaType; }
}
