/*
 * Declares the IndexerBundleInfo model contract as getter and setter pairs over long, string and
 * int properties. It also exposes a schema name and a copy method, and extends DataClass and
 * DataHolder. Several properties are primitive long, so none of them can report null.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      Interface for the IndexerBundleInfo model object.
**/
public interface IIndexerBundleInfo extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "IndexerBundleInfo");

  long getDest_id();

  void setDest_id(long dest_id);

  String getFriendly_name();

  void setFriendly_name(String friendly_name);

  long getDest_id_created();

  void setDest_id_created(long dest_id_created);

  long getCommitted();

  void setCommitted(long committed);

  long getOldestmsgindb();

  void setOldestmsgindb(long oldestmsgindb);

  String getLastmsgid();

  void setLastmsgid(String lastmsgid);

  /**
   * This is a separate accessor from getCommitted above, and it is typed String rather than long,
   * so the two are read and written independently.
   */
  String getCommitted_b();

  void setCommitted_b(String committed_b);

  String getAgent_id();

  void setAgent_id(String agent_id);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  long getAppliedPolicyType();

  void setAppliedPolicyType(long appliedPolicyType);

  long getDbpolicymsgarr();

  void setDbpolicymsgarr(long dbpolicymsgarr);

  String getDbpolicymsgid();

  void setDbpolicymsgid(String dbpolicymsgid);

  String getDestination_name();

  void setDestination_name(String destination_name);

  /**
   * Copies from another IIndexerBundleInfo using a Deserializer, a raw Map and an int context, and
   * declares SerializationException.
   */
  void copyFrom(Deserializer deserializer, Map cc, IIndexerBundleInfo src, int callingContext) throws SerializationException;
}
