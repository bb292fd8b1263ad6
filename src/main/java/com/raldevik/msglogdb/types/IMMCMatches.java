/*
 * Declares the MMCMatches model contract with a key value, a string key and an int type id, plus a
 * schema name and a copy method.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      MMCMatches interface
**/
public interface IMMCMatches extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "MMCMatches");

  String getKeyValue();

  /**
   * The parameter is named keyId although the pair is KeyValue; parameter names do not affect
   * callers.
   */
  void setKeyValue(String keyId);

  String getDbPK();

  void setDbPK(String dbPK);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  void copyFrom(Deserializer deserializer, Map cc, IMMCMatches src, int callingContext) throws SerializationException;
}
