/*
 * Declares an end-message data record with getter and setter pairs for consumer, endpoint, ip,
 * interactionId, keyValue, transactionid and dbPK strings, for fault, mark, reported, time,
 * timeWindow and txttl longs, and for a dbTypeId int. copyFrom fills this record from another
 * IEndMessage, using a deserializer, a reference map and flags, and may throw
 * SerializationException.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IEndMessage extends DataClass, DataHolder {

	QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "EndMessage");

	String getConsumer();
	void setConsumer(String value);

	String getDbPK();
	void setDbPK(String value);

	int getDbTypeId();
	void setDbTypeId(int value);

	String getEndpoint();
	void setEndpoint(String value);

	long getFault();
	void setFault(long value);

	String getInteractionId();
	void setInteractionId(String value);

	String getIp();
	void setIp(String value);

	String getKeyValue();
	void setKeyValue(String value);

	long getMark();
	void setMark(long value);

	long getReported();
	void setReported(long value);

	long getTime();
	void setTime(long value);

	long getTimeWindow();
	void setTimeWindow(long value);

	String getTransactionid();
	void setTransactionid(String value);

	long getTxttl();
	void setTxttl(long value);

	void copyFrom(Deserializer deserializer, Map references, IEndMessage source, int flags) throws SerializationException;
}
