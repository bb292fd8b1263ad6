/*
 * Declares a dead-destination data record with getter and setter pairs for agent_id,
 * destination_name, lastmsgid, removedInVersion, time and dbTypeId. copyFrom fills it from another
 * IDeadDest, using a deserializer, a reference map and flags, and may throw
 * SerializationException.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IDeadDest extends DataClass, DataHolder {

	QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "DeadDest");

	String getAgent_id();
	void setAgent_id(String value);

	int getDbTypeId();
	void setDbTypeId(int value);

	String getDestination_name();
	void setDestination_name(String value);

	String getLastmsgid();
	void setLastmsgid(String value);

	long getRemovedInVersion();
	void setRemovedInVersion(long value);

	long getTime();
	void setTime(long value);

	void copyFrom(Deserializer deserializer, Map references, IDeadDest source, int flags) throws SerializationException;
}
