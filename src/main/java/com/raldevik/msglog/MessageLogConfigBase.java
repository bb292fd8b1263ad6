/*
 * Holds settings for a message log: the implementation class name, the log name, the location and
 * a map of extra properties. Unset fields fall back to defaults, and a subclass supplies the
 * default implementation class. The typed getters read the extra properties and fall back to the
 * caller's default value.
 */
package com.raldevik.msglog;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageLogConfigBase {

	protected abstract String getDefaultImplClass();

	private String implClass;
	private String logName;
	private String logLocation;
	private Map extentionLogProps = new HashMap();

	public MessageLogConfigBase() {
		this(null, null, null);
	}

	public MessageLogConfigBase(String logName) {
		this(logName, null, null);
	}
	
	public MessageLogConfigBase(String logName, String logLocation) {
		this(logName, logLocation, null);
	}
	
	public MessageLogConfigBase(String logName, String logLocation, Map extProps) {
		implClass = null;
		this.logName = logName;
		this.logLocation = logLocation;
		// putAll copies the entries, so later changes to the caller's map do not show here, though
		// the setter below stores a map by reference.
		if (extProps != null)
			this.extentionLogProps.putAll(extProps);
	}


	public String getImplClass() {
		// A null value, whether never set or set back to null, returns the subclass default.
		return implClass == null ? getDefaultImplClass() : implClass;
	}
	
	public void setImplClass(String s) {
		implClass = s;
	}
	
	public String getLogName() {
		return logName == null ? "DefaultLog" : logName;
	}
	
	public void setLogName(String s) {
		logName = s;
	}
	
	public String getLogLocation() {
		return logLocation == null ? "./raldevik/MessageLogs/DefaultLog" : logLocation;
	}
	
	public void setLogLocation(String s) {
		logLocation = s;
	}
	
	public Map getExtentionLogProps() {
		return extentionLogProps;
	}

	public void setExtentionLogProps(Map extProps) {
		extentionLogProps = extProps;
	}
	
	
	// helper access methods for specific parsing
	// fall back to the default when the property is missing or unparsable
	public int getIntProp(String propName, int defaultVal) {
		// Example: "42" gives 42, while "abc" throws NumberFormatException, which is caught, so
		// defaultVal stays.
		int retval = defaultVal;
		Map props = getExtentionLogProps();
		
		// The null check matters because setExtentionLogProps can store null.
		if (props != null && !props.isEmpty()) {
			Object o = props.get(propName);
			if (o != null) {
				try {
					retval = Integer.parseInt(o.toString());
				} catch (Exception ex) { }
			}
		}
		return retval;
	}

	public String getStringProp(String propName, String defaultVal) {
		String retval = defaultVal;
		Map props = getExtentionLogProps();
		
		if (props != null && !props.isEmpty()) {
			Object o = props.get(propName);
			if (o != null) {
				try {
					retval = o.toString();
				} catch (Exception ex) { }
			}
		}
		return retval;
	}
	
	public boolean getBoolProp(String propName, boolean defaultVal) {
		boolean retval = defaultVal;
		Map props = getExtentionLogProps();
		
		if (props != null && !props.isEmpty()) {
			Object o = props.get(propName);
			if (o != null) {
				try {
					// Boolean.valueOf is true only for "true" in any case, so "yes" gives false
					// rather than defaultVal; the default applies only when the key is absent.
					retval = Boolean.valueOf(o.toString()).booleanValue();
				} catch (Exception ex) { }
			}
		}
		return retval;
	}

}
