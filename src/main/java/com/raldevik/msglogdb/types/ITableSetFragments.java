/*
 * Declares the contract for a table set fragment record that combines DataClass and DataHolder. It
 * has paired getters and setters for ids, starting and ending times, entry counts, a version
 * number and boolean status flags. Instances come from MsglogdbCreator.newTableSetFragments.
 */
package com.raldevik.msglogdb.types;

import java.util.Map;

public interface ITableSetFragments extends
  com.raldevik.util.soa.utils.DataClass, com.raldevik.datastore.data.DataHolder
{
  /**
   * Pairs this interface with the qualified name TableSetFragments in the msglogdb types
   * namespace; as an interface field it is implicitly static and final and shared by every
   * implementation.
   */
  public static final com.raldevik.util.xml.QName s_schemaType = new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "TableSetFragments");

  public int getDbTypeId();

  public void setDbTypeId(int value);

  public long getEnding_arrival_time();

  public void setEnding_arrival_time(long value);

  public long getEnding_bundle_time();

  public void setEnding_bundle_time(long value);

  public long getFragment_number();

  public void setFragment_number(long value);

  public boolean getHas_text_index();

  public void setHas_text_index(boolean value);

  public boolean getIs_active();

  public void setIs_active(boolean value);

  public boolean getIs_deleted();

  public void setIs_deleted(boolean value);

  public boolean getIs_shared();

  public void setIs_shared(boolean value);

  public boolean getNeeds_gatherstats();

  public void setNeeds_gatherstats(boolean value);

  public long getNum_entries();

  public void setNum_entries(long value);

  public long getNum_fp_entries();

  public void setNum_fp_entries(long value);

  public long getReferences_fragment();

  public void setReferences_fragment(long value);

  public long getReferences_tableset();

  public void setReferences_tableset(long value);

  public long getStarting_arrival_time();

  public void setStarting_arrival_time(long value);

  public long getStarting_bundle_time();

  public void setStarting_bundle_time(long value);

  public long getTable_set_id();

  public void setTable_set_id(long value);

  public long getVersion_number();

  public void setVersion_number(long value);

  /**
   * Accepts only another ITableSetFragments as its source, along with a deserializer, a values map
   * and int flags, and may fail with SerializationException.
   */
  public void copyFrom(com.raldevik.util.soa.utils.Deserializer deserializer, Map valuesMap, ITableSetFragments source, int flags)
    throws com.raldevik.util.soa.utils.SerializationException;
}
