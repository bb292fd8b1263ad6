/*
 * Declares a data record with getter and setter pairs for computeTime, time, keyValue, dbPK and
 * dbTypeId. copyFrom fills it from another IEndMMC, using a deserializer, a reference map and
 * flags, and may throw SerializationException.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IEndMMC extends DataClass, DataHolder {

	QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "EndMMC");

	long getComputeTime();
	void setComputeTime(long value);

	String getDbPK();
	void setDbPK(String value);

	int getDbTypeId();
	void setDbTypeId(int value);

	String getKeyValue();
	void setKeyValue(String value);

	long getTime();
	void setTime(long value);

	void copyFrom(Deserializer deserializer, Map references, IEndMMC source, int flags) throws SerializationException;
}
