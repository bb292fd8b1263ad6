/*
 * Declares the contract for a property record. It holds database key fields, a name, a string
 * value, and both a numeric recording time and a Date timestamp. It also carries an XML schema
 * type name and a copyFrom hook driven by a Deserializer.
 */
package com.raldevik.monitorgroupdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Date;
import java.util.Map;

public interface ILEProperty extends DataClass, DataHolder {
    /**
     * Interface fields are implicitly public static final, so this one QName is shared by every
     * implementation.
     */
    QName s_schemaType = new QName("http://schemas.raldevik.com/monitorgroupdb/types", "LEProperty");
    
    public String getDbPK();
    
    public void setDbPK(String referenceId);
    
    public String getDbPKRef();
    
    public void setDbPKRef(String referenceId);
    
    public int getDbTypeId();
    
    public void setDbTypeId(int v);
    
    public String getName();
    
    public void setName(String name);
    
    public long getRecordingTime();
    
    public void setRecordingTime(long t);
    
    public Date getTimeStamp();
    
    public void setTimeStamp(Date ts);
    
    public String getValue();
    
    public void setValue(String value);
    
    public void copyFrom(Deserializer deser, Map unmarshalContext, ILEProperty object, int mode)
      throws SerializationException;
}
