/*
 * Declares the StringProperty model contract: five numbered long propno slots, five numbered
 * string val slots, long time, destination and fragment ids, a string log address and an int type
 * id. It adds a schema name and a copy method. It extends DataClass and DataHolder.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      StringProperty interface
**/
public interface IStringProperty extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "StringProperty");

  long getTime();

  void setTime(long time);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  long getDest_id();

  void setDest_id(long dest_id);

  long getFragment_id();

  void setFragment_id(long fragment_id);

  long getPropno5();

  void setPropno5(long propno5);

  long getPropno4();

  void setPropno4(long propno4);

  long getPropno3();

  void setPropno3(long propno3);

  long getPropno2();

  void setPropno2(long propno2);

  long getPropno1();

  void setPropno1(long propno1);

  String getLog_address();

  void setLog_address(String log_address);

  /**
   * The val slots are String here, where INumericProperty declares them long, while the propno
   * slots are long in both.
   */
  String getVal4();

  void setVal4(String val4);

  String getVal5();

  void setVal5(String val5);

  String getVal2();

  void setVal2(String val2);

  String getVal3();

  void setVal3(String val3);

  String getVal1();

  void setVal1(String val1);

  void copyFrom(Deserializer deserializer, Map cc, IStringProperty src, int callingContext) throws SerializationException;
}
