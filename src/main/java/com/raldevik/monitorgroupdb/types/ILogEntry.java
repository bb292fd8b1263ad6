/*
 * Declares the contract for a log entry record. It holds database owner, type id and version
 * fields, the message text, id and type, a Date timestamp, an exchange id and a TypedList of
 * message properties. Unlike ILEProperty it also extends ConcurrentRoot, and it carries its own
 * schema QName and copyFrom hook.
 */
package com.raldevik.monitorgroupdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.ConcurrentRoot;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Date;
import java.util.Map;

public interface ILogEntry extends DataClass, ConcurrentRoot, DataHolder {
    /**
     * This uses the same namespace as the other types in this package; only the local part,
     * LogEntry, tells this schema type apart.
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/monitorgroupdb/types", "LogEntry");
    
    
    public String getDbOwner();
    
    public void setDbOwner(String owner);

    public int getDbTypeId();
    
    public void setDbTypeId(int typeId);
    
    public int getDbVersion();
    
    public void setDbVersion(int version);    
    
    public String getMessage();
    
    public void setMessage(String message);
    
    public String getMessageID();
    
    public void setMessageID(String messageId);
    
    public String getMessageType();
    
    public void setMessageType(String messageType);
    
    public TypedList getMsgProperties();
    
    public void setMsgProperties(TypedList msgProperties);
    
    public Date getTimeStamp();
    
    public void setTimeStamp(Date timeStamp);
    
    public String getXchangeid();
    
    public void setXchangeid(String xchangeid);
    
    public void copyFrom(Deserializer deser, Map unmarshalContext, ILogEntry object, int mode)
      throws SerializationException;
}
