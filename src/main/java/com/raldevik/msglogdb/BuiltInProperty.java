/*
 * Defines the fixed, built-in property definitions of the message log store and how they are put
 * into a property registry. Every instance ends in one private constructor, which fills the
 * superclass with "ANY" and "*" fields, marks the property built-in and hidden from users, and
 * records which storage area holds it: metadata table, exchange table or property table. The
 * static initializer first maps the keys of all request, response and fault AA properties to their
 * names, and then creates the shared instances. removeExistingPropertyAndAddBuiltin replaces a
 * registry's same-named definitions with a built-in and returns the displaced ones held in the
 * property table.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.cdo.EnumMsgEvent;
import com.raldevik.cdo.impl.AAProperty;
import com.raldevik.cdo.impl.InternalProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BuiltInProperty extends PropertyDefImpl
{

	/**
	 * These start as null and are set by the static block at the end of the class. Their explicit
	 * null initializers run first only because they come earlier in the source, so moving them
	 * below that block would reset them to null.
	 */
	public static BuiltInProperty  MESSAGE_ID1          = null;
	public static BuiltInProperty  RESPONSE_TIME1       = null;
	public static BuiltInProperty  SENDER1              = null;
	public static BuiltInProperty  HAVE_CONTENT         = null;
	public static BuiltInProperty      INSTANCE_TRACING     = null;
	public static BuiltInProperty      HAVE_STRING_PROPS    = null;
	public static BuiltInProperty      HAVE_NUMERIC_PROPS   = null;
	public static BuiltInProperty  INTERACTION_ID       = null;
	public static BuiltInProperty  ENDPOINT             = null;
	public static BuiltInProperty  OPERATION            = null;
	public static BuiltInProperty  PHASE                = null;
	public static BuiltInProperty  ARRIVALTIME          = null;
	public static BuiltInProperty  FAULTACTOR1          = null;
	public static BuiltInProperty  FAULTCODE1           = null;
	public static BuiltInProperty  FAULTDETAIL1         = null;
	public static BuiltInProperty  FAULTSTRING1         = null;
	public static BuiltInProperty  IPADDRESS            = null;
	public static BuiltInProperty  USERID               = null;
	public static BuiltInProperty FINGERPRINT      = null;
        
	/**
	 * Wraps an AA property as a built-in stored in the property table. After the shared
	 * constructor runs, the key becomes the negated AA property number (number 5 gives key -5),
	 * while the type property number keeps the positive value and replaces the -1 set earlier. The
	 * phase is copied from the AA property, and the prop key is then computed again with the phase
	 * read through getMsgPhase(null), where the shared constructor had used "*".
	 */
	public BuiltInProperty(AAProperty xp, String record_type)
	{
		this(xp.getName(), 
				record_type, 
				xp.getDataType(),
				STORAGE_PROP_TABLE,
				true);
		setMsgProperty(xp);
		setKey(-xp.getAaPropertyNumber());
		setTypePropertyNumber(xp.getAaPropertyNumber());
		setMsgPhase(xp.getPhase());
		setRecordType(record_type);
		setAaPropertyVisibility(xp.getAaPropertyVisibility());
		initOnlySetPropKey(this, 
				PropertyManager.getPropKey("ANY", 
						record_type,
						xp.getName(),
						"*",
						"*", getMsgPhase(null)));
	}

	//Add a built-in property from an internal property
	public BuiltInProperty(InternalProperty ip,
			String recordType,
			String dataType,
			int storageLocation, 
			boolean inBand)
	{
		// The internal property's message event becomes the phase unless it is ALL. The
		// InternalProperty object and its kind are stored only after the shared constructor
		// returns.
		this(ip.getName(),
				ip.getMessage(),
				recordType, 
				dataType, 
				storageLocation, 
				inBand);
		setInternalProperty(ip);
	}

	public BuiltInProperty(EnumInternalPropertyKind kind,
			String recordType,
			String dataType,
			int storageLocation, 
			boolean inBand)
	{
		// No InternalProperty object is kept on this path: the kind's string form becomes the
		// name, the phase stays ALL, and only the kind is recorded.
		this(kind.toString(), recordType, dataType, storageLocation, inBand);
		this.mInternalPropertyKind = kind;
	}

	private BuiltInProperty(String name,
			String recordType,
			String type,
			int storageLocation, 
			boolean inBand)
	{
		this(name, EnumMsgEvent.ALL, recordType, type, storageLocation, inBand);
	}


	/**
	 * Every constructor chain ends here. A phase is stored only for a specific event; ALL leaves
	 * the superclass phase untouched. The built-in key built here always uses "*" as its phase,
	 * even when a specific event was given.
	 */
	private BuiltInProperty(String name,
			EnumMsgEvent msg,
			String recordType,
			String type,
			int storageLocation, 
			boolean inBand)
	{
		super ("ANY",recordType, name, type, "*", "*", "*");    
		if (msg != EnumMsgEvent.ALL)
		{
			setMsgPhase(msg.toString());
		}
		setTypePropertyNumber(-1);
		setIsBuiltIn(true);
		setIsUserVisible(false);
		setIsInBand(inBand);
		mStorageLocation = storageLocation;

		initOnlySetPropKey(this, getBuiltinPropKey(name, "*",recordType));
	}
	private void setInternalProperty(InternalProperty ip)
	{
		mCDOProp = ip;
		mInternalPropertyKind = ip.getPropKind();
	}

	
	// Storage Location Info


	public static final int STORAGE_METADATA   = 500;
	/**
	 * These are the storage codes for mStorageLocation. The two checks below compare only against
	 * the metadata and exchange codes, so a property-table built-in, or the default 0, answers
	 * false to both.
	 */
	public static final int STORAGE_EXCHANGE   = 501;
	public static final int STORAGE_PROP_TABLE = 502;

	
	@Override
	public boolean isPropertyInMetadataTable() 
	{
		return mStorageLocation == BuiltInProperty.STORAGE_METADATA;
	}
	@Override
	public boolean isPropertyInExchangeTable() 
	{
		return mStorageLocation == BuiltInProperty.STORAGE_EXCHANGE;
	}


	/* This method derives the key which is used to uniquely reference
	 * a built-in property.  Unlike user defined properties, the
	 * namespace and description fields hold an * as their value.
	 */
	static String getBuiltinPropKey(String name, 
			String phase, 
			String recordType)
	{
		// For example, name N, phase "*" and record type "message" pass "ANY", "message", N, "*",
		// "*", "*" to PropertyManager.getPropKey, so built-ins differ only by record type, name
		// and phase.
		return PropertyManager.getPropKey(
				"ANY",
				recordType,
				name,
				"*",
				"*",
				phase);
	}

	/**
	 * Replaces every registered definition that shares the built-in's name, whether under its own
	 * record type or under the "*" record type. Index keys are plain concatenations: record type
	 * "message" and name "X" look up "messageX" and "*X". The removed definitions that are in
	 * neither the exchange table nor the metadata table are returned as mayBeReferenced for the
	 * caller to handle.
	 */
	public static List removeExistingPropertyAndAddBuiltin
	                    (HashMap propertyDefs, 
						HashMap propKeysByPropName,
	                     BuiltInProperty prop)
	{
		List mayBeReferenced = new ArrayList();
		List keysToRemove = new ArrayList();

		Collection l1 = (Collection)propKeysByPropName.get(prop.getRecordType() +
		                                         prop.getName());
		Collection l2 = (Collection)propKeysByPropName.get("*" + prop.getName());

		if (l1 != null) keysToRemove.addAll(l1);

		if (l2 != null) keysToRemove.addAll(l2);

		// Remove the existing property definitions under those keys,
		// collecting the ones stored in the property table.
		if (keysToRemove != null)
		{
			for (Iterator i=keysToRemove.iterator();i.hasNext();)
			{
				Object key = i.next();
				// Each key taken from the name index must still have a list in propertyDefs,
				// because the list is iterated without a null check.
				List propertyList = (List) propertyDefs.get(key);
			    for (Iterator j=propertyList.iterator();j.hasNext();)
			    {
			    	PropertyDefImpl pdi = (PropertyDefImpl)j.next();
			    	if (pdi != null && 
			    	        !pdi.isPropertyInExchangeTable() &&
			    	        !pdi.isPropertyInMetadataTable())
			    	{
			    		mayBeReferenced.add(pdi);
			    	}
			    }
			    // The whole list under the key is dropped. This method leaves propKeysByPropName
			    // as it is.
			    propertyDefs.remove(key);
			}
		}
		
		// Finally, replace the property with the built-in.
		addProperty(propertyDefs,prop);
		return mayBeReferenced;
	}

	private static void addProperty(Map propertyMap, 
	                                BuiltInProperty prop)
	{

		PropertyManager.addProperty(propertyMap, prop);
	}

	private int mStorageLocation = 0;

	/**
	 * Maps the built-in key of each request, response and fault AA property to its name; the key
	 * uses record type "message" and the AA property's own phase. The static block below fills
	 * this map, and it relies on this initializer appearing before it.
	 */
	public static final transient HashMap sAAPropertyMap = new HashMap();



	/**
	 * Runs once when the class loads. The AA map is filled before any instance is created, and
	 * then each shared built-in is created with its data type, storage area and in-band flag given
	 * as arguments.
	 */
	static 
	{
		List ret = new ArrayList();
		ret.addAll(AAProperty.getAAProperties(EnumMsgEvent.REQUEST));
		ret.addAll(AAProperty.getAAProperties(EnumMsgEvent.RESPONSE));
		ret.addAll(AAProperty.getAAProperties(EnumMsgEvent.FAULT));
		Iterator i = ret.iterator();
		while (i.hasNext())
		{
			AAProperty aaProperty = (AAProperty) i.next();

			sAAPropertyMap.put(getBuiltinPropKey(aaProperty.getName(),
					aaProperty.getPhase(),
     				"message"),
     				aaProperty.getName());
		}	

		FINGERPRINT = 
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.REQUEST, 
					EnumInternalPropertyKind.LOGGED_FINGERPRINT,
					true),
					"message",     
					"string", 
					STORAGE_METADATA, 
					true);


		// Entries built with EnumMsgEvent.ALL keep no specific phase. Entries built with REQUEST
		// or FAULT store that event as their phase.
		MESSAGE_ID1 = 
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.ALL, 
					EnumInternalPropertyKind.MESSAGE_ID,
					true),
					"message",  
					"string", 
					STORAGE_METADATA, 
					true);

		RESPONSE_TIME1 =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.ALL, 
					EnumInternalPropertyKind.RESPONSETIME,
					true),
					"message",  
					"long", 
					STORAGE_EXCHANGE, 
					true);

		SENDER1 =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.REQUEST, 
					EnumInternalPropertyKind.SENDER,
					true),
					"message",  
					"string", 
					STORAGE_METADATA, 
					true);

		INTERACTION_ID =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.ALL, 
					EnumInternalPropertyKind.INTERACTIONID,
					true),
					"message",  
					"string", 
					STORAGE_METADATA, 
					true);

		// HAVE_CONTENT, HAVE_NUMERIC_PROPS, HAVE_STRING_PROPS and INSTANCE_TRACING use the kind
		// constructor, so they carry no InternalProperty and no specific phase.
		HAVE_CONTENT =
			new BuiltInProperty(
					EnumInternalPropertyKind.CONTENTLOGGING,
					"message",  
					"long", 
					STORAGE_METADATA, 
					true);
		
		HAVE_NUMERIC_PROPS = 
		    new BuiltInProperty(EnumInternalPropertyKind.HAVENUMERICPROPS,
		    		"message",  
	                "long", 
	                STORAGE_METADATA,  
	                true);

		HAVE_STRING_PROPS = 
			new BuiltInProperty(EnumInternalPropertyKind.HAVESTRINGPROPS,
					"message",  
					"long", 
					STORAGE_METADATA, 
					true);
		
		INSTANCE_TRACING =
			new BuiltInProperty(EnumInternalPropertyKind.INSTANCETRACING,
					"message",  
					"long", 
					STORAGE_METADATA,  
					true);

		ENDPOINT =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.ALL, 
					EnumInternalPropertyKind.ENDPOINT,
					true),
					"message",  
					"string", 
					STORAGE_METADATA, 
					true);

		OPERATION =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.ALL, 
					EnumInternalPropertyKind.OPERATION,
					true),
					"message",  
					"string", 
					STORAGE_METADATA, 
					true);

		PHASE =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.ALL, 
					EnumInternalPropertyKind.PHASE,
					true),
					"message",  
					"string", 
					STORAGE_METADATA, 
					true);
		ARRIVALTIME =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.ALL, 
					EnumInternalPropertyKind.ARRIVALTIME,
					true),
					"message",  
					"long", 
					STORAGE_METADATA, 
					true);
		// The four fault entries are the only ones created with inBand false. All four are stored
		// in the exchange table and are tied to the FAULT event.
		FAULTACTOR1 =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.FAULT, 
					EnumInternalPropertyKind.FAULTACTOR,
					false),  
					"message",  
					"string", 
					STORAGE_EXCHANGE, false);
		FAULTCODE1 =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.FAULT, 
					EnumInternalPropertyKind.FAULTCODE,
					false),
					"message",  
					"string", 
					STORAGE_EXCHANGE, false);
		FAULTDETAIL1 =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.FAULT, 
					EnumInternalPropertyKind.FAULTDETAIL,
					false),
					"message",  
					"string", 
					STORAGE_EXCHANGE, false);
		FAULTSTRING1 =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.FAULT, 
					EnumInternalPropertyKind.FAULTSTRING,
					true),
					"message",  
					"string", 
					STORAGE_EXCHANGE, false);

		IPADDRESS =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.REQUEST, 
					EnumInternalPropertyKind.IPADDRESS,
					true),
					"message",  
					"string", 
					STORAGE_EXCHANGE, true);


		USERID =
			new BuiltInProperty (new InternalProperty(EnumMsgEvent.REQUEST, 
					EnumInternalPropertyKind.USERID,
					true),
					"message",  
					"string", 
					STORAGE_EXCHANGE, true);

	}
}
