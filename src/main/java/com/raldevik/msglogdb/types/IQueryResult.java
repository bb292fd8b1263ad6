/*
 * Declares the QueryResult model contract, mixing primitive long properties, string fault and
 * address properties, and three boxed Long properties. It pairs each with a getter and setter, and
 * adds a schema name and a copy method. It extends DataClass and DataHolder.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for the QueryResult model object.
 */
public interface IQueryResult extends DataClass, DataHolder {
    public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "QueryResult");

    long getResultId();

    void setResultId(long resultId);

    long getResponse_phase();

    void setResponse_phase(long response_phase);

    long getRequest_arrtime();

    void setRequest_arrtime(long request_arrtime);

    long getResponse_arrtime();

    void setResponse_arrtime(long response_arrtime);

    long getDest_id();

    void setDest_id(long dest_id);

    String getRequest_logaddr();

    void setRequest_logaddr(String request_logaddr);

    String getResponse_logaddr();

    void setResponse_logaddr(String response_logaddr);

    int getDbTypeId();

    void setDbTypeId(int dbTypeId);

    /**
     * Boxed Long, unlike the primitive long properties, so this value, AggFaultCount and
     * ResponseTime can be null. Unboxing a null result into a long variable throws
     * NullPointerException.
     */
    Long getAggCount();

    void setAggCount(Long aggCount);

    Long getAggFaultCount();

    void setAggFaultCount(Long aggFaultCount);

    long getResult_num();

    void setResult_num(long result_num);

    String getFaultcode();

    void setFaultcode(String faultcode);

    String getFaultstring();

    void setFaultstring(String faultstring);

    String getFaultactor();

    void setFaultactor(String faultactor);

    String getFaultdetail();

    void setFaultdetail(String faultdetail);

    String getEcid();

    void setEcid(String ecid);

    Long getResponseTime();

    void setResponseTime(Long responseTime);

    /**
     * Takes a Deserializer, a raw Map, a source IQueryResult and an int context, and declares
     * SerializationException.
     */
    void copyFrom(Deserializer deserializer, Map cc, IQueryResult src, int callingContext) throws SerializationException;
}
