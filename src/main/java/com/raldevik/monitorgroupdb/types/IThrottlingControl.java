/*
 * Declares the contract for a throttling state record tied to a monitor group name. It holds
 * whether the newest entries are discarded, the row count and time of the last check, and a
 * measurement interval override. It also has the usual database owner, type id, version, schema
 * QName and copyFrom hook.
 */
package com.raldevik.monitorgroupdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.ConcurrentRoot;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IThrottlingControl extends DataClass, ConcurrentRoot, DataHolder {
    QName s_schemaType = new QName("http://schemas.raldevik.com/monitorgroupdb/types", "ThrottlingControl");
    
    public String getDbOwner();
    
    public void setDbOwner(String owner);

    public int getDbTypeId();
    
    public void setDbTypeId(int typeId);
    
    public int getDbVersion();
    
    public void setDbVersion(int version);    
    
    /**
     * This is a primitive boolean, so it has no unset state; every record is either discarding
     * newest or not.
     */
    public boolean getDiscardingNewest();
    
    public void setDiscardingNewest(boolean discardingNewest);
    
    public int getLastCheckedRows();
    
    public void setLastCheckedRows(int lastCheckedRows);
    
    public long getLastCheckedTime();
    
    public void setLastCheckedTime(long lastCheckedTime);
    
    public String getMonitorGroupName();
 
    public void setMonitorGroupName(String monitorGroupName);
    
    /**
     * This is a primitive long, so it cannot be null; no value meaning "no override" is declared
     * here.
     */
    public long getMsmtIntervalOverride();
    
    public void setMsmtIntervalOverride(long msmtIntervalOverride);   
    
    public void copyFrom(Deserializer deser, Map unmarshalContext, IThrottlingControl object, int mode)
      throws SerializationException;
}
