/*
 * Declares the LogMetadata model contract, the widest set of string and long properties among
 * these log record types. It pairs each property with a getter and setter, and adds a schema name
 * and a copy method. It extends DataClass and DataHolder, so implementations must meet those
 * contracts as well.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for the LogMetadata model object.
 */
public interface ILogMetadata extends DataClass, DataHolder {
    public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "LogMetadata");

    long getTime();

    void setTime(long time);

    String getRecordtype();

    void setRecordtype(String recordtype);

    long getDest_id();

    void setDest_id(long dest_id);

    String getDestination_name();

    void setDestination_name(String destination_name);

    long getBundletime();

    void setBundletime(long bundletime);

    String getFingerprint();

    void setFingerprint(String fingerprint);

    String getMessageId();

    void setMessageId(String messageId);

    String getEndpoint();

    void setEndpoint(String endpoint);

    String getLog_address();

    void setLog_address(String log_address);

    String getOperation();

    void setOperation(String operation);

    String getInteractionId();

    void setInteractionId(String interactionId);

    long getInserttime();

    void setInserttime(long inserttime);

    /**
     * These four Have accessors are typed long rather than boolean, so the compiler does not
     * restrict them to two values. Each setter's parameter is spelled has rather than have.
     */
    long getHaveInstanceTracing();

    void setHaveInstanceTracing(long hasInstanceTracing);

    long getHaveContent();

    void setHaveContent(long hasContent);

    long getHaveStringProps();

    void setHaveStringProps(long hasStringProps);

    long getHaveNumericProps();

    void setHaveNumericProps(long hasNumericProps);

    String getSender();

    void setSender(String sender);

    String getPhase();

    void setPhase(String phase);

    int getDbTypeId();

    void setDbTypeId(int dbTypeId);

    /**
     * Declares SerializationException, so callers copying from another ILogMetadata must handle or
     * propagate it.
     */
    void copyFrom(Deserializer deserializer, Map cc, ILogMetadata src, int callingContext) throws SerializationException;
}
