/*
 * Declares an access-control data record with properties named name, ownerId, ownerUrl,
 * leaseExpiry, lastProcessedTime and dbTypeId, each read and written through a paired getter and
 * setter. copyFrom fills this record from another of the same kind, using a deserializer, a
 * reference map and flags.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IAccessControl extends DataClass, DataHolder {

	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * schema name.
	 */
	QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "AccessControl");

	int getDbTypeId();
	void setDbTypeId(int value);

	long getLastProcessedTime();
	void setLastProcessedTime(long value);

	long getLeaseExpiry();
	void setLeaseExpiry(long value);

	String getName();
	void setName(String value);

	String getOwnerId();
	void setOwnerId(String value);

	String getOwnerUrl();
	void setOwnerUrl(String value);

	void copyFrom(Deserializer deserializer, Map references, IAccessControl source, int flags) throws SerializationException;
}
