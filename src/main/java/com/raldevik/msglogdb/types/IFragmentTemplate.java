/*
 * Declares the FragmentTemplate model contract: accessors for a string key, an int type id, two
 * string template properties and a long version, with a schema name and a copy method, on top of
 * DataClass and DataHolder.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      Interface for the FragmentTemplate model object.
**/
public interface IFragmentTemplate extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "FragmentTemplate");

  String getDbPK();

  void setDbPK(String dbPK);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  String getTemplate_sql();

  void setTemplate_sql(String template_sql);

  String getTemplate_type();

  void setTemplate_type(String template_type);

  long getTemplate_ver();

  void setTemplate_ver(long templateVer);

  /**
   * Takes a source of the same interface type plus a Deserializer, a raw Map and an int context,
   * and may fail with SerializationException.
   */
  void copyFrom(Deserializer deserializer, Map cc, IFragmentTemplate src, int callingContext) throws SerializationException;
}
