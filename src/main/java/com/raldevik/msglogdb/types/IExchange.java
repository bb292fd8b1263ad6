/*
 * Declares an exchange data record holding request and response log addresses and arrival times,
 * fault code, string, actor and detail, a destination id, a response phase, a response time,
 * deprecated aggregate and ecid fields, and a dbTypeId, each with a getter and setter. copyFrom
 * fills it from another IExchange, using a deserializer, a reference map and flags.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IExchange extends DataClass, DataHolder {

	QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "Exchange");

	/**
	 * This property and the deprecated aggregate fault count and response time below use the
	 * wrapper Long, so they can hold null, unlike the primitive long properties, which always hold
	 * a number.
	 */
	Long getDeprecatedAggCount();
	void setDeprecatedAggCount(Long value);

	Long getDeprecatedAggFaultCount();
	void setDeprecatedAggFaultCount(Long value);

	int getDbTypeId();
	void setDbTypeId(int value);

	long getDest_id();
	void setDest_id(long value);

	String getDeprecatedEcid();
	void setDeprecatedEcid(String value);

	String getFaultactor();
	void setFaultactor(String value);

	String getFaultcode();
	void setFaultcode(String value);

	String getFaultdetail();
	void setFaultdetail(String value);

	String getFaultstring();
	void setFaultstring(String value);

	long getRequest_arrtime();
	void setRequest_arrtime(long value);

	String getRequest_logaddr();
	void setRequest_logaddr(String value);

	Long getResponseTime();
	void setResponseTime(Long value);

	long getResponse_arrtime();
	void setResponse_arrtime(long value);

	String getResponse_logaddr();
	void setResponse_logaddr(String value);

	long getResponse_phase();
	void setResponse_phase(long value);

	void copyFrom(Deserializer deserializer, Map references, IExchange source, int flags) throws SerializationException;
}
