/*
 * Holds the endpoint, operation and phase of a message together with a map of property values that
 * are looked up by property name.
 */
package com.raldevik.msglogdb;

import java.util.Map;

public class SystemPropertyInformation {

	String mEndpoint, mOperation, mPhase;
	/**
	 * Kept as the reference passed in, so later changes to the caller's map show through getValue.
	 */
	Map mValues;
	
	public SystemPropertyInformation(String endpoint, String operation,
			String phase, Map values) {
		mEndpoint = endpoint;
		mOperation = operation;
		mPhase = phase;
		mValues = values;
	}

	public String getmEndpoint() {
		return mEndpoint;
	}

	public String getmOperation() {
		return mOperation;
	}

	public String getmPhase() {
		return mPhase;
	}

	/**
	 * Returns null when the map has no entry for the name.
	 */
	Object getValue(String propname) {
		return mValues.get(propname);
	}
}
