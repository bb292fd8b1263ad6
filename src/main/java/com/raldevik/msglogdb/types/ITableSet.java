/*
 * Declares the contract for a table set record that is both a DataClass and a DataHolder, with
 * long-valued ids and rotation frequency, an int type id, and a copyFrom typed to this interface;
 * MsglogdbCreator.newTableSet builds instances through an InstanceCreator.
 */
package com.raldevik.msglogdb.types;

import java.util.Map;

public interface ITableSet extends com.raldevik.util.soa.utils.DataClass,
  com.raldevik.datastore.data.DataHolder
{
  public static final com.raldevik.util.xml.QName s_schemaType = new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "TableSet");

  public long getCurrent_table_id();

  public void setCurrent_table_id(long value);

  public int getDbTypeId();

  public void setDbTypeId(int value);

  public long getRotation_frequency();

  public void setRotation_frequency(long value);

  public long getTable_set_id();

  public void setTable_set_id(long value);

  public void copyFrom(com.raldevik.util.soa.utils.Deserializer deserializer, Map valuesMap, ITableSet source, int flags)
    throws com.raldevik.util.soa.utils.SerializationException;
}
