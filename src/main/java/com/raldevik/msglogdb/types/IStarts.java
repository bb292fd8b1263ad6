/*
 * Declares the Starts model contract: string key, endpoint, transaction, consumer and ip
 * properties, long stime and stimeWindow, and an int type id. It adds a schema name and a copy
 * method. It extends DataClass and DataHolder.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/**
 * Starts message interface
 */
public interface IStarts extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "Starts");

  String getKeyValue();

  void setKeyValue(String keyValue);

  String getDbPK();

  void setDbPK(String dbPK);

  String getEndpoint();

  void setEndpoint(String endpoint);

  String getTransactionid();

  void setTransactionid(String transactionid);

  String getConsumer();

  void setConsumer(String consumer);

  String getIp();

  void setIp(String ip);

  /**
   * Named Stime and StimeWindow here, where IStartMessage uses Time and TimeWindow; both pairs are
   * long.
   */
  long getStime();

  void setStime(long stime);

  long getStimeWindow();

  void setStimeWindow(long stimeWindow);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  void copyFrom(Deserializer deserializer, Map cc, IStarts src, int callingContext) throws SerializationException;
}
