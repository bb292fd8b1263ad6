/*
 * Declares the MMCTriggers model contract as getter and setter pairs over string properties, one
 * long time and an int type id. It adds a schema name and a copy method. It extends DataClass and
 * DataHolder.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      MMCTriggers interface
**/
public interface IMMCTriggers extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "MMCTriggers");

  String getKeyValue();

  /**
   * As in IMMCMatches, the setter parameter is named keyId while the accessor pair is KeyValue.
   */
  void setKeyValue(String keyId);

  String getEndpoint();

  void setEndpoint(String endpoint);

  String getDbPK();

  void setDbPK(String dbPK);

  String getConditionName();

  void setConditionName(String conditionName);

  String getPhase();

  void setPhase(String phase);

  String getInteractionId();

  void setInteractionId(String interactionId);

  String getMonitorid();

  void setMonitorid(String monitorid);

  String getTransactionid();

  void setTransactionid(String transactionid);

  long getTime();

  void setTime(long time);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  void copyFrom(Deserializer deserializer, Map cc, IMMCTriggers src, int callingContext) throws SerializationException;
}
