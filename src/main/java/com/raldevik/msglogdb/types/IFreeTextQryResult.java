/*
 * Declares the smallest model contract here, FreeTextQryResult, with only an int type id and two
 * string properties, plus its schema name, a copy method and the DataClass and DataHolder
 * supertypes.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      Interface for the FreeTextQryResult model object.
**/
public interface IFreeTextQryResult extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "FreeTextQryResult");

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  String getLog_address();

  void setLog_address(String log_address);

  String getQueryId();

  void setQueryId(String queryId);

  /**
   * The Map parameter is raw, so the compiler does not check the types of its keys or values.
   */
  void copyFrom(Deserializer deserializer, Map cc, IFreeTextQryResult src, int callingContext) throws SerializationException;
}
