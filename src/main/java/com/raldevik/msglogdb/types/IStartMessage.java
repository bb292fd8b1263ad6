/*
 * Declares the StartMessage model contract as getter and setter pairs over string properties,
 * several long properties and an int type id. It adds a schema name and a copy method. It extends
 * DataClass and DataHolder, so implementations must also meet those contracts.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      StartMessage interface
**/
public interface IStartMessage extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "StartMessage");

  String getKeyValue();

  void setKeyValue(String keyValue);

  String getDbPK();

  void setDbPK(String dbPK);

  String getEndpoint();

  void setEndpoint(String endpoint);

  String getInteractionId();

  void setInteractionId(String interactionId);

  String getTransactionid();

  void setTransactionid(String transactionid);

  long getTime();

  void setTime(long time);

  String getConsumer();

  void setConsumer(String consumer);

  String getIp();

  void setIp(String ip);

  long getTxttl();

  void setTxttl(long txttl);

  /**
   * Mark, Fault and Reported are all typed long, not boolean, so the compiler places no limit on
   * which numbers they hold.
   */
  long getMark();

  void setMark(long mark);

  long getFault();

  void setFault(long fault);

  long getReported();

  void setReported(long reported);

  long getTimeWindow();

  void setTimeWindow(long timeWindow);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  void copyFrom(Deserializer deserializer, Map cc, IStartMessage src, int callingContext) throws SerializationException;
}
