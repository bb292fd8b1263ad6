/*
 * Declares the PropGuid model contract with just a long guid, a string destination name and an int
 * type id, plus a schema name and a copy method.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      PropGuid interface
**/
public interface IPropGuid extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "PropGuid");

  long getGuid();

  void setGuid(long guid);

  String getDestination_name();

  void setDestination_name(String destination_name);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  /**
   * Copies from another IPropGuid and may throw SerializationException.
   */
  void copyFrom(Deserializer deserializer, Map cc, IPropGuid src, int callingContext) throws SerializationException;
}
