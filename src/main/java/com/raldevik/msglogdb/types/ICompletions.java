/*
 * Declares a completions data record with getter and setter pairs for consumer, endpoint, ip,
 * keyValue, transactionid and dbPK strings, for stime, etime, their window values, fault and
 * reported longs, and for a dbTypeId int. copyFrom fills this record from another ICompletions,
 * using a deserializer, a reference map and flags, and may throw SerializationException.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface ICompletions extends DataClass, DataHolder {

	QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "Completions");

	String getConsumer();
	void setConsumer(String value);

	String getDbPK();
	void setDbPK(String value);

	int getDbTypeId();
	void setDbTypeId(int value);

	String getEndpoint();
	void setEndpoint(String value);

	long getEtime();
	void setEtime(long value);

	long getEtimeWindow();
	void setEtimeWindow(long value);

	long getFault();
	void setFault(long value);

	String getIp();
	void setIp(String value);

	String getKeyValue();
	void setKeyValue(String value);

	long getReported();
	void setReported(long value);

	long getStime();
	void setStime(long value);

	long getStimeWindow();
	void setStimeWindow(long value);

	String getTransactionid();
	void setTransactionid(String value);

	void copyFrom(Deserializer deserializer, Map references, ICompletions source, int flags) throws SerializationException;
}
