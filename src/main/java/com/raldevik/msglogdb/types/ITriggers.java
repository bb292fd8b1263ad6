/*
 * Declares the contract for a triggers record that is a DataClass and a DataHolder. Its
 * identifiers (condition name, DbPK, endpoint, interaction, monitor, transaction and phase) are
 * Strings, while time is a long and the type id an int. Instances come from
 * MsglogdbCreator.newTriggers, and copyFrom takes another ITriggers as its source.
 */
package com.raldevik.msglogdb.types;

import java.util.Map;

public interface ITriggers extends com.raldevik.util.soa.utils.DataClass,
  com.raldevik.datastore.data.DataHolder
{
  public static final com.raldevik.util.xml.QName s_schemaType = new com.raldevik.util.xml.QName("http://schemas.raldevik.com/msglogdb/types", "Triggers");

  public String getConditionName();

  public void setConditionName(String value);

  public String getDbPK();

  public void setDbPK(String value);

  public int getDbTypeId();

  public void setDbTypeId(int value);

  public String getEndpoint();

  public void setEndpoint(String value);

  public String getInteractionid();

  public void setInteractionid(String value);

  public String getMonitorid();

  public void setMonitorid(String value);

  public String getPhase();

  public void setPhase(String value);

  /**
   * Time is a primitive long, so unlike the String fields here it can never be null.
   */
  public long getTime();

  public void setTime(long value);

  public String getTransactionid();

  public void setTransactionid(String value);

  public void copyFrom(com.raldevik.util.soa.utils.Deserializer deserializer, Map valuesMap, ITriggers source, int flags)
    throws com.raldevik.util.soa.utils.SerializationException;
}
