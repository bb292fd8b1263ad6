/*
 * Declares the contract for one message exchange record. It holds client and destination
 * addresses, service and operation names with their namespaces, the SOAP action, binding,
 * fingerprints, and request and response timestamps and types. It shares the database owner, type
 * id and version fields with the other ConcurrentRoot types here, and like them it pairs a schema
 * QName with a copyFrom hook.
 */
package com.raldevik.monitorgroupdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.ConcurrentRoot;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IMTOMsgExchange extends DataClass, ConcurrentRoot, DataHolder {
    QName s_schemaType = new QName("http://schemas.raldevik.com/monitorgroupdb/types", "MTOMsgExchange");
    
    public String getBinding();
    
    public void setBinding(String interactionId);
    
    public String getClientAddress();
    
    public void setClientAddress(String interactionId);

    public String getClientName();
    
    public void setClientName(String clientName);
    
    public String getDbOwner();
    
    public void setDbOwner(String owner);

    public int getDbTypeId();
    
    public void setDbTypeId(int typeId);
    
    public int getDbVersion();
    
    public void setDbVersion(int version);    
    
    public String getDestinationURL();
    
    public void setDestinationURL(String destinationURL);    
    
    public String getDetectionMode();
    
    public void setDetectionMode(String detectionMode);
    
    public String getInteractionID();
    
    public void setInteractionID(String interactionId);
    
    public String getMessageId();
    
    public void setMessageId(String messageId);
    
    public String getOperationName();
    
    public void setOperationName(String OperationName);
    
    public String getOperationNameSpace();
    
    public void setOperationNameSpace(String OperationNameSpace);

    public String getReceivedByURL();
    
    public void setReceivedByURL(String receivedByURL);

    public String getRequestFingerprints();
    
    public void setRequestFingerprints(String requestFingerprints);

    /**
     * Request and response times are held as raw long values, not as Date objects as in ILogEntry,
     * and the interface does not fix their unit.
     */
    public long getRequestTimestamp();
    
    public void setRequestTimestamp(long requestTimestamp);
    
    /**
     * Request and response types are plain int codes; no constants for their values are declared
     * here.
     */
    public int getRequestType();
    
    public void setRequestType(int requestType);

    public String getResponseFingerprints();
    
    public void setResponseFingerprints(String responseFingerprints);

    public long getResponseTimestamp();
    
    public void setResponseTimestamp(long responseTimestamp);
    
    public int getResponseType();
    
    public void setResponseType(int responseType);

    public String getServiceName();
    
    public void setServiceName(String ServiceName);

    public String getServiceNameSpace();
    
    public void setServiceNameSpace(String ServiceNameSpace);
    
    public String getSoapAction();
    
    public void setSoapAction(String soapAction);
    
    /**
     * Unlike the other numeric fields this one is a boxed Long, so an implementation can return
     * null for an unset value. Unboxing that null into a long would then throw
     * NullPointerException.
     */
    public Long getTimeToLive();
    
    public void setTimeToLive(Long timeToLive);

    

    
    /**
     * The source object is typed IMTOMsgExchange, so copying is declared only between records of
     * this same kind; failures surface as SerializationException.
     */
    public void copyFrom(Deserializer deser, Map unmarshalContext, IMTOMsgExchange object, int mode)
      throws SerializationException;
}
