/*
 * Declares the IndexerWindow model contract: a long destination id and end time, string name,
 * bundle end and record type properties, an int type id, a schema name and a copy method, with
 * DataClass and DataHolder as supertypes.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      Interface for the IndexerWindow model object.
**/
public interface IIndexerWindow extends DataClass, DataHolder {
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "IndexerWindow");

  long getDest_id();

  void setDest_id(long dest_id);

  String getBundle_end();

  void setBundle_end(String bundle_end);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  /**
   * Primitive long, so an unset end time cannot be signalled by null and must be carried as some
   * number.
   */
  long getEndtime();

  void setEndtime(long endtime);

  String getName();

  void setName(String name);

  String getDestination_name();

  void setDestination_name(String destination_name);

  String getRecordtype();

  void setRecordtype(String recordtype);

  void copyFrom(Deserializer deserializer, Map cc, IIndexerWindow src, int callingContext) throws SerializationException;
}
