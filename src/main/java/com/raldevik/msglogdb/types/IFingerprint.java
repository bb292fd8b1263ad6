/*
 * Declares the contract for a Fingerprint model object as getter and setter pairs over string,
 * long and int properties, plus a schema name and a copy method. It extends both DataClass and
 * DataHolder, so every implementation must also satisfy those two types. The declarations impose
 * no order on the accessor calls.
 */
package com.raldevik.msglogdb.types;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

/** 
      Interface for the Fingerprint model object.
**/
public interface IFingerprint extends DataClass, DataHolder {
  /**
   * Interface fields are implicitly static and final, so every implementation shares this one
   * QName, built from the common types namespace and the local name Fingerprint.
   */
  public static final QName s_schemaType = new QName("http://schemas.raldevik.com/msglogdb/types", "Fingerprint");

  String getCallerServiceId();

  void setCallerServiceId(String callerServiceId);

  String getCallerService();

  void setCallerService(String callerService);

  String getCallerEndpoint();

  void setCallerEndpoint(String callerEndpoint);

  String getCallerOperation();

  void setCallerOperation(String callerOperation);

  String getDbPK();

  void setDbPK(String dbPK);

  long getEntry_time();

  void setEntry_time(long entry_time);

  int getDbTypeId();

  void setDbTypeId(int dbTypeId);

  String getEndpoint();

  void setEndpoint(String endpoint);

  String getInteractionId();

  void setInteractionId(String interactionId);

  String getOperation();

  void setOperation(String operation);

  String getOut_fp();

  void setOut_fp(String out_fp);

  long getRequest_time();

  void setRequest_time(long request_time);

  String getService();

  void setService(String service);

  String getServiceId();

  void setServiceId(String serviceId);

  void copyFrom(Deserializer deserializer, Map cc, IFingerprint src, int callingContext) throws SerializationException;
}
