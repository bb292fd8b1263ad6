/*
 * Declares the contract for a single measurement sample. It records where the sample came from
 * (source id and type, client, endpoints, operations, managed object) and the business object it
 * concerns. It carries three numeric values with quality, weight and a source-down figure, plus
 * several long time fields. It shares the database owner, type id and version fields, the
 * ConcurrentRoot marker, a schema QName and a copyFrom hook with the other record types in this
 * package.
 */
package com.raldevik.monitorgroupdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.ConcurrentRoot;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IMeasurementData extends DataClass, ConcurrentRoot, DataHolder {
    QName s_schemaType = new QName("http://schemas.raldevik.com/monitorgroupdb/types", "MeasurementData");
    
    public String getBusinessObjectId();
    
    public void setBusinessObjectId(String businessObjectId);
    
    public String getBusinessObjectKey();
    
    public void setBusinessObjectKey(String businessObjectKey);

    public String getClientAddress();
    
    public void setClientAddress(String clientAddress);

    public String getClientName();
    
    public void setClientName(String clientName);
    
    public String getDbOwner();
    
    public void setDbOwner(String owner);
    
    public int getDbTypeId();
    
    public void setDbTypeId(int typeId);
    
    public int getDbVersion();
    
    public void setDbVersion(int version);
    
    public String getEndingEndpoint();
    
    public void setEndingEndpoint(String endingEndpoint);

    public String getFaultCode();
    
    public void setFaultCode(String faultCode);
    
    public String getId();
    
    public void setId(String routingId);
    
    /**
     * There are three separate long time fields (insert time, recording time and timestamp) plus a
     * long time interval, and the interface fixes no unit or ordering between them.
     */
    public long getInsertTime();
    
    public void setInsertTime(long insertTime);
    
    public String getInstrument();
    
    public void setInstrument(String instrument);
    
    /**
     * The monitor group name is exposed here only under this Deprecated accessor pair, whereas
     * IThrottlingControl has a plain getMonitorGroupName.
     */
    public String getDeprecatedMonitorGroupName();
    
    public void setDeprecatedMonitorGroupName(String monitorGroupName);

    public String getOperation();
    
    public void setOperation(String operation);

    /**
     * Quality, weight, sourceDown and the three values are primitive doubles, so none of them can
     * be null.
     */
    public double getQuality();

    public void setQuality(double quality);

    public long getRecordingTime();
    
    public void setRecordingTime(long t);

    public String getSendToEndpointId();
    
    public void setSendToEndpointId(String sendToEndpointId);
    
    public double getSourceDown();
    
    public void setSourceDown(double sourceDown);
    
    public String getSourceId();
    
    public void setSourceId(String sourceId);

    public String getSourceType();
    
    public void setSourceType(String sourceType);
    
    public String getStartingEndpoint();
    
    public void setStartingEndpoint(String startingEndpoint);
    
    public long getTimeInterval();
    
    public void setTimeInterval(long timeInterval);

    public long getTimestamp();
    
    public void setTimestamp(long timestamp);
    
    public String getToManagedObjectId();
    
    public void setToManagedObjectId(String ManagedObjectId); 
    
    public String getToOperation();
    
    public void setToOperation(String operation);
    
    /**
     * Value1 to value3 are positional; this interface does not fix what each one holds.
     */
    public double getValue1();
    
    public void setValue1(double value);
    
    public double getValue2();
    
    public void setValue2(double value);
    
    public double getValue3();
    
    public void setValue3(double value);
    
    public double getWeight();
    
    public void setWeight(double weight);
    
    public void copyFrom(Deserializer deser, Map unmarshalContext, IMeasurementData object, int mode)
      throws SerializationException;
}
