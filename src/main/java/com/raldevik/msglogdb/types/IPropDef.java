/*
 * Declares the PropDef model contract: long property, guid and type numbers, string endpoint,
 * operation, phase, name, record type, destination and key properties, and an int type id. It adds
 * a schema name and a copy method. It extends DataClass and DataHolder.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      PropDef interface
**/
public interface IPropDef extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "PropDef");

  long getProp_number();

  void setProp_number(long prop_number);

  /**
   * Guid is typed long here, and also in IPropGuid, not String.
   */
  long getGuid();

  void setGuid(long guid);

  String getProp_type();

  void setProp_type(String prop_type);

  String getEndpoint();

  void setEndpoint(String endpoint);

  String getOperation();

  void setOperation(String operation);

  String getPhase();

  void setPhase(String phase);

  String getName();

  void setName(String name);

  long getType_number();

  void setType_number(long type_number);

  String getRecordtype();

  void setRecordtype(String recordtype);

  String getDestination_name();

  void setDestination_name(String destination_name);

  String getDbPK();

  void setDbPK(String dbPK);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  void copyFrom(Deserializer deserializer, Map cc, IPropDef src, int callingContext) throws SerializationException;
}
