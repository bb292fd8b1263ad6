/*
 * Declares a cursor-metadata data record with getter and setter pairs for cursor_name, logkey,
 * lease_expiration, numrows, query_type, resultId and dbTypeId. copyFrom fills it from another
 * ICursorMetadata, using a deserializer, a reference map and flags.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface ICursorMetadata extends DataClass, DataHolder {

	QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "CursorMetadata");

	String getCursor_name();
	void setCursor_name(String value);

	int getDbTypeId();
	void setDbTypeId(int value);

	long getLease_expiration();
	void setLease_expiration(long value);

	String getLogkey();
	void setLogkey(String value);

	long getNumrows();
	void setNumrows(long value);

	/**
	 * This property is a long, while the query type codes held by SQLTestCommand are ints, so
	 * values passed between the two need a cast.
	 */
	long getQuery_type();
	void setQuery_type(long value);

	long getResultId();
	void setResultId(long value);

	void copyFrom(Deserializer deserializer, Map references, ICursorMetadata source, int flags) throws SerializationException;
}
