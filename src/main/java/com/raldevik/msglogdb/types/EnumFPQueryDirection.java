/*
 * Keeps a case-insensitive, open set of direction values. A shared static map, keyed by
 * lower-cased name, holds every instance. INBOUND and OUTBOUND are predefined. getInstance returns
 * a registered value or creates and registers a non-predefined one for an unknown non-empty name,
 * and these added values then show up in getStringValues(false) and getInstance, but not in
 * isPredefined(String).
 */
package com.raldevik.msglogdb.types;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EnumFPQueryDirection {

	/**
	 * Declared before INBOUND and OUTBOUND because their constructors write into it during static
	 * initialization, and it would still be null if declared after them.
	 */
	private static final Map elements = new HashMap();

	public static final EnumFPQueryDirection INBOUND = new EnumFPQueryDirection("INBOUND", true);
	public static final EnumFPQueryDirection OUTBOUND = new EnumFPQueryDirection("OUTBOUND", true);

	private final String stringValue;
	private boolean _predefined;

	private EnumFPQueryDirection(String name, boolean predefined) {
		stringValue = name;
		_predefined = predefined;
		// The map key ignores case, while stringValue keeps the original spelling; for example,
		// getInstance("Inbound") returns INBOUND, whose toString gives "INBOUND".
		String lookupName = name.toLowerCase();
		elements.put(lookupName, this);
	}

	public String toString() {
		return stringValue;
	}

	public boolean isPredefined() {
		return _predefined;
	}

	public static boolean isPredefined(String value) {
		synchronized(elements) {
			String lookupName = value.toLowerCase();
			EnumFPQueryDirection instance = (EnumFPQueryDirection)elements.get(lookupName);
			return instance != null && instance._predefined;
		}
	}

	/**
	 * The whole lookup-or-create sequence runs under the map's lock, so two threads asking for the
	 * same new name get one shared instance.
	 */
	public static EnumFPQueryDirection getInstance(String name) throws DeserializationException {
		synchronized(elements) {
			String lookupName = name.toLowerCase();
			EnumFPQueryDirection instance = (EnumFPQueryDirection) elements.get(lookupName);

			if (instance == null) {
				// An empty string maps to null instead of a new value; a null name fails earlier
				// at toLowerCase.
				if ("".equals(name)) {
					return null;
				} else {
					instance = new EnumFPQueryDirection(name, false);
				}
			}
			return instance;
		}
	}

	public static Set getStringValues() {
		return getStringValues(true);
	}

	/**
	 * The result is a new HashSet of the original spellings, so changing it does not touch the
	 * registry.
	 */
	public static Set getStringValues(boolean predefinedOnly) {
		synchronized(elements) {
			Set keys = new HashSet();
			Iterator iter = elements.values().iterator();
			while (iter.hasNext()) {
				EnumFPQueryDirection instance = (EnumFPQueryDirection) iter.next();
				if (!predefinedOnly || instance._predefined) {
					keys.add(instance.stringValue);
				}
			}
			return keys;
		}
	}

	public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "EnumFPQueryDirection");

	public QName getSchemaType() {
		return s_schemaType;
	}
}
