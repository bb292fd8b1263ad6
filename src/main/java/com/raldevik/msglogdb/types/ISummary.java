/*
 * Declares the Summary model contract as getter and setter pairs over long, string, int and one
 * double property. The string properties include eight numbered groupby slots. It adds a schema
 * name and a copy method, and extends DataClass and DataHolder, so implementations must meet those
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
 * Interface for the Summary model object.
 */
public interface ISummary extends DataClass, DataHolder {
    public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "Summary");

    long getTime();

    void setTime(long time);

    String getRecordtype();

    void setRecordtype(String recordtype);

    long getDest_id();

    void setDest_id(long dest_id);

    String getName();

    void setName(String name);

    String getDestination_name();

    void setDestination_name(String destination_name);

    long getCnt();

    void setCnt(long cnt);

    String getDbPK();

    void setDbPK(String dbPK);

    long getRecordingtime();

    void setRecordingtime(long recordingtime);

    /**
     * Eight separately declared groupby slots, each a String with its own getter and setter; there
     * is no indexed accessor, so each slot is read or written by name.
     */
    String getGroupby1();

    void setGroupby1(String groupby1);

    String getGroupby2();

    void setGroupby2(String groupby2);

    String getGroupby3();

    void setGroupby3(String groupby3);

    String getGroupby4();

    void setGroupby4(String groupby4);

    String getGroupby5();

    void setGroupby5(String groupby5);

    String getGroupby6();

    void setGroupby6(String groupby6);

    String getGroupby7();

    void setGroupby7(String groupby7);

    String getGroupby8();

    void setGroupby8(String groupby8);

    int getDbTypeId();

    void setDbTypeId(int dbTypeId);

    String getAgent_id();

    void setAgent_id(String agent_id);

    String getBundle_end();

    void setBundle_end(String bundle_end);

    long getTimewindow();

    void setTimewindow(long timewindow);

    /**
     * The only double property among these types; every other numeric property in them is long or
     * int.
     */
    double getValue();

    void setValue(double value);

    void copyFrom(Deserializer deserializer, Map cc, ISummary src, int callingContext) throws SerializationException;
}
