/*
 * Declares the StartMMC model contract as getter and setter pairs over string properties, three
 * longs (message timeout, time and compute time) and an int type id. It adds a schema name and a
 * copy method. It extends DataClass and DataHolder.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      StartMMC message interface
**/
public interface IStartMMC extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "StartMMC");

  String getKeyValue();

  void setKeyValue(String keyValue);

  String getDbPK();

  void setDbPK(String dbPK);

  String getConditionName();

  void setConditionName(String conditionName);

  long getMsgtimeout();

  void setMsgtimeout(long msgtimeout);

  long getTime();

  void setTime(long time);

  String getEndpoint();

  void setEndpoint(String endpoint);

  String getMonitorid();

  void setMonitorid(String monitorid);

  String getTransactionid();

  void setTransactionid(String transactionid);

  String getInteractionId();

  void setInteractionId(String interactionId);

  String getPhase();

  void setPhase(String phase);

  /**
   * Primitive long like Time and Msgtimeout, so this accessor never returns null.
   */
  long getComputeTime();

  void setComputeTime(long computeTime);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  void copyFrom(Deserializer deserializer, Map cc, IStartMMC src, int callingContext) throws SerializationException;
}
