/*
 * Declares the Message model contract: long time and destination id, string message, nonsargprops
 * and log address properties, an int type id, a schema name and a copy method, with DataClass and
 * DataHolder as supertypes.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Interface for the Message model object.
 */
public interface IMessage extends DataClass, DataHolder {
    public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "Message");

    long getTime();

    void setTime(long time);

    long getDest_id();

    void setDest_id(long dest_id);

    String getMessage();

    void setMessage(String message);

    String getNonsargprops();

    void setNonsargprops(String nonsargprops);

    int getDbTypeId();

    void setDbTypeId(int dbTypeId);

    String getLog_address();

    void setLog_address(String log_address);

    /**
     * Takes a Deserializer, a raw Map, a source IMessage and an int context, and may throw
     * SerializationException.
     */
    void copyFrom(Deserializer deserializer, Map cc, IMessage src, int callingContext) throws SerializationException;
}
