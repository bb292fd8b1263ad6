/*
 * Declares the contract for a table set usage record, a DataClass and DataHolder with paired
 * accessors for ids, fragment number, retention time and usage start time, plus a copyFrom typed
 * to this interface; MsglogdbCreator.newTableSetUsage creates instances.
 */
package com.raldevik.msglogdb.types;

import java.util.Map;

public interface ITableSetUsage extends com.raldevik.util.soa.utils.DataClass,
  com.raldevik.datastore.data.DataHolder
{
  public static final com.raldevik.util.xml.QName s_schemaType = new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "TableSetUsage");

  public int getDbTypeId();

  public void setDbTypeId(int value);

  public long getDest_id();

  public void setDest_id(long value);

  public long getFragment_number();

  public void setFragment_number(long value);

  public long getRetentionTime();

  public void setRetentionTime(long value);

  public long getTable_set_id();

  public void setTable_set_id(long value);

  public long getUsage_start_time();

  public void setUsage_start_time(long value);

  /**
   * The raw Map parameter has no type arguments, so its key and value types are not checked at
   * compile time.
   */
  public void copyFrom(com.raldevik.util.soa.utils.Deserializer deserializer, Map valuesMap, ITableSetUsage source, int flags)
    throws com.raldevik.util.soa.utils.SerializationException;
}
