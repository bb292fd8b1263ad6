/*
 * Declares the contract for an aggregation control record with a String DbPK, last aggregated and
 * last checked times as longs, and an owning agent String; it combines DataClass and DataHolder,
 * and MsglogdbCreator.newTxnAggregationControl creates instances.
 */
package com.raldevik.msglogdb.types;

import java.util.Map;

public interface ITxnAggregationControl extends
  com.raldevik.util.soa.utils.DataClass, com.raldevik.datastore.data.DataHolder
{
  public static final com.raldevik.util.xml.QName s_schemaType = new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "TxnAggregationControl");

  public String getDbPK();

  public void setDbPK(String value);

  public int getDbTypeId();

  public void setDbTypeId(int value);

  public long getLastAggregatedTime();

  public void setLastAggregatedTime(long value);

  public long getLastCheckedTime();

  public void setLastCheckedTime(long value);

  public String getOwningAgent();

  public void setOwningAgent(String value);

  public void copyFrom(com.raldevik.util.soa.utils.Deserializer deserializer, Map valuesMap, ITxnAggregationControl source, int flags)
    throws com.raldevik.util.soa.utils.SerializationException;
}
