/*
 * Declares the NumericProperty model contract, made almost entirely of long properties. It has
 * five numbered propno slots, five numbered val slots, a fragment id, a time and a destination id,
 * plus one string log address and an int type id. It also has a schema name and a copy method.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      NumericProperty interface
**/
public interface INumericProperty extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "NumericProperty");

  /**
   * The propno and val slots are declared out of numeric order; declaration order does not matter,
   * and every implementation must supply all ten pairs.
   */
  long getPropno2();

  void setPropno2(long propno2);

  long getPropno1();

  void setPropno1(long propno1);

  long getVal5();

  void setVal5(long val5);

  long getPropno4();

  void setPropno4(long propno4);

  long getVal1();

  void setVal1(long val1);

  long getVal2();

  void setVal2(long val2);

  long getFragment_id();

  void setFragment_id(long fragment_id);

  long getPropno5();

  void setPropno5(long propno5);

  long getPropno3();

  void setPropno3(long propno3);

  long getVal4();

  void setVal4(long val4);

  long getTime();

  void setTime(long time);

  long getDest_id();

  void setDest_id(long dest_id);

  String getLog_address();

  void setLog_address(String log_address);

  long getVal3();

  void setVal3(long val3);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  void copyFrom(Deserializer deserializer, Map cc, INumericProperty src, int callingContext) throws SerializationException;
}
