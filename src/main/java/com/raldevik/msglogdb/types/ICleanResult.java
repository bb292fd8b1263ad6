/*
 * Declares a clean-result data record with properties named log_address, resultId and dbTypeId,
 * each read and written through a getter and setter. copyFrom fills it from another record of the
 * same type, using a deserializer, a reference map and flags, and may throw
 * SerializationException.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface ICleanResult extends DataClass, DataHolder {

	QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "CleanResult");

	int getDbTypeId();
	void setDbTypeId(int value);

	String getLog_address();
	void setLog_address(String value);

	long getResultId();
	void setResultId(long value);

	void copyFrom(Deserializer deserializer, Map references, ICleanResult source, int flags) throws SerializationException;
}
