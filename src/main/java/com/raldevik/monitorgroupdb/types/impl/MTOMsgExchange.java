/*
 * Holds one monitored message exchange as a persistent data object with 23 properties: client,
 * service, operation, endpoint, fingerprint, timestamp and type details, plus storage bookkeeping
 * values. Every setter calls dhTouched with the property name before storing the value, so each
 * change goes through the inherited data-holder tracking. Generic code reaches the properties by
 * index through getSOAProperty and setSOAProperty, and their indexes 0 to 22 match
 * getSOAPropertyInfo and the index argument in the static propDescs table. That table drives the
 * DOM, string and Fast Infoset serialization, namespace collection, deserialization and copying,
 * all of which go to Utilities or DatastoreUtilities through static overloads that accept any
 * IMTOMsgExchange. Cloning builds a fresh instance, copies into it while change tracking is
 * switched off, and finishes with deserializationComplete.
 */
package com.raldevik.monitorgroupdb.types.impl;

import com.raldevik.datastore.data.CommonDataHolder;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.data.DatastoreUtilities;
import com.raldevik.datastore.data.PersistentDataClassBase;
import com.raldevik.monitorgroupdb.types.IMTOMsgExchange;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SOAPropertyInfo;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements IMTOMsgExchange on top of PersistentDataClassBase; any index-based request whose
 * interface argument is not IMTOMsgExchange goes to the superclass, so the base class keeps
 * answering for its own properties.
 */
public class MTOMsgExchange extends PersistentDataClassBase implements IMTOMsgExchange {

  /**
   * Sets dbTypeId and dbVersion to 0 through their setters rather than the fields, so dhTouched is
   * called for both during construction; all other fields keep Java defaults, which are null for
   * the strings and timeToLive and 0 for the other primitives.
   */
  private void set__default__values() {
    setDbTypeId(0);
    setDbVersion(0);
  }

  /**
   * Runs set__default__values, so a new object starts with dbTypeId and dbVersion at 0, and both
   * have already been passed to dhTouched.
   */
  public MTOMsgExchange(Map valuesMap) {
    set__default__values();
  }

  /**
   * Delegates to the map constructor with Utilities.emptyMap(), so both constructors share the
   * same default setup.
   */
  public MTOMsgExchange() {
    this(Utilities.emptyMap());
  }

  public String getBinding() { return _binding; }
  /**
   * Same pattern for every setter below: dhTouched receives the property name before the field
   * changes, and that name is the same string used for the property in propDescs and
   * getSOAPropertyInfo.
   */
  public void setBinding(String theBinding) { dhTouched("binding"); _binding = theBinding; }

  public String getClientAddress() { return _clientAddress; }
  public void setClientAddress(String theClientAddress) { dhTouched("clientAddress"); _clientAddress = theClientAddress; }

  public String getClientName() { return _clientName; }
  public void setClientName(String theClientName) { dhTouched("clientName"); _clientName = theClientName; }

  public String getDbOwner() { return _dbOwner; }
  public void setDbOwner(String theDbOwner) { dhTouched("dbOwner"); _dbOwner = theDbOwner; }

  public int getDbTypeId() { return _dbTypeId; }
  public void setDbTypeId(int theDbTypeId) { dhTouched("dbTypeId"); _dbTypeId = theDbTypeId; }

  public int getDbVersion() { return _dbVersion; }
  public void setDbVersion(int theDbVersion) { dhTouched("dbVersion"); _dbVersion = theDbVersion; }

  public String getDestinationURL() { return _destinationURL; }
  public void setDestinationURL(String theDestinationURL) { dhTouched("destinationURL"); _destinationURL = theDestinationURL; }

  public String getDetectionMode() { return _detectionMode; }
  public void setDetectionMode(String theDetectionMode) { dhTouched("detectionMode"); _detectionMode = theDetectionMode; }

  public String getInteractionID() { return _interactionID; }
  public void setInteractionID(String theInteractionID) { dhTouched("interactionID"); _interactionID = theInteractionID; }

  public String getMessageId() { return _messageId; }
  public void setMessageId(String theMessageId) { dhTouched("messageId"); _messageId = theMessageId; }

  public String getOperationName() { return _operationName; }
  public void setOperationName(String theOperationName) { dhTouched("operationName"); _operationName = theOperationName; }

  public String getOperationNameSpace() { return _operationNameSpace; }
  public void setOperationNameSpace(String theOperationNameSpace) { dhTouched("operationNameSpace"); _operationNameSpace = theOperationNameSpace; }

  public String getReceivedByURL() { return _receivedByURL; }
  public void setReceivedByURL(String theReceivedByURL) { dhTouched("receivedByURL"); _receivedByURL = theReceivedByURL; }

  public String getRequestFingerprints() { return _requestFingerprints; }
  public void setRequestFingerprints(String theRequestFingerprints) { dhTouched("requestFingerprints"); _requestFingerprints = theRequestFingerprints; }

  public long getRequestTimestamp() { return _requestTimestamp; }
  public void setRequestTimestamp(long theRequestTimestamp) { dhTouched("requestTimestamp"); _requestTimestamp = theRequestTimestamp; }

  public int getRequestType() { return _requestType; }
  public void setRequestType(int theRequestType) { dhTouched("requestType"); _requestType = theRequestType; }

  public String getResponseFingerprints() { return _responseFingerprints; }
  public void setResponseFingerprints(String theResponseFingerprints) { dhTouched("responseFingerprints"); _responseFingerprints = theResponseFingerprints; }

  public long getResponseTimestamp() { return _responseTimestamp; }
  public void setResponseTimestamp(long theResponseTimestamp) { dhTouched("responseTimestamp"); _responseTimestamp = theResponseTimestamp; }

  public int getResponseType() { return _responseType; }
  public void setResponseType(int theResponseType) { dhTouched("responseType"); _responseType = theResponseType; }

  public String getServiceName() { return _serviceName; }
  public void setServiceName(String theServiceName) { dhTouched("serviceName"); _serviceName = theServiceName; }

  public String getServiceNameSpace() { return _serviceNameSpace; }
  public void setServiceNameSpace(String theServiceNameSpace) { dhTouched("serviceNameSpace"); _serviceNameSpace = theServiceNameSpace; }

  public String getSoapAction() { return _soapAction; }
  public void setSoapAction(String theSoapAction) { dhTouched("soapAction"); _soapAction = theSoapAction; }

  /**
   * timeToLive is the only numeric property held as a boxed Long, so it can be null, and
   * getSOAProperty returns it as an object without the holder path used for the int and long
   * properties.
   */
  public Long getTimeToLive() { return _timeToLive; }
  public void setTimeToLive(Long theTimeToLive) { dhTouched("timeToLive"); _timeToLive = theTimeToLive; }


  /**
   * Backing fields for the 23 properties; within this class each field is assigned only in its own
   * setter, so every change made here passes through dhTouched.
   */
  private String _binding;
  private String _clientAddress;
  private String _clientName;
  private String _dbOwner;
  /**
   * _dbTypeId and _dbVersion are the only fields given explicit values by the constructors.
   */
  private int _dbTypeId;
  private int _dbVersion;
  private String _destinationURL;
  private String _detectionMode;
  private String _interactionID;
  private String _messageId;
  private String _operationName;
  private String _operationNameSpace;
  private String _receivedByURL;
  private String _requestFingerprints;
  private long _requestTimestamp;
  private int _requestType;
  private String _responseFingerprints;
  private long _responseTimestamp;
  private int _responseType;
  private String _serviceName;
  private String _serviceNameSpace;
  private String _soapAction;
  private Long _timeToLive;

  /**
   * Descriptor table handed to every serialization, namespace, deserialization and copy helper in
   * this class. It has 24 entries: one for each of the 23 properties, plus one entry with null
   * names and index -1. The array order differs from index order. The second integer argument of
   * each entry is the property index used by getSOAProperty, setSOAProperty and
   * getSOAPropertyInfo, so interactionID, listed first, carries 8 and matches case 8. A new
   * property needs a new entry with a fresh index, matching switch cases and a matching name
   * check.
   */
  private static SOAPropertyDescriptor[] propDescs = {
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","interactionID"), "interactionID", null, 8, 8, 0, "interactionID", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","binding"), "binding", null, 8, 0, 1, "binding", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","clientAddress"), "clientAddress", null, 8, 1, 1, "clientAddress", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","clientName"), "clientName", null, 8, 2, 1, "clientName", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","destinationURL"), "destinationURL", null, 8, 6, 0, "destinationURL", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","detectionMode"), "detectionMode", null, 8, 7, 0, "detectionMode", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","operationNameSpace"), "operationNameSpace", null, 8, 11, 1, "operationNameSpace", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","operationName"), "operationName", null, 8, 10, 1, "operationName", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","serviceNameSpace"), "serviceNameSpace", null, 8, 20, 1, "serviceNameSpace", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","serviceName"), "serviceName", null, 8, 19, 1, "serviceName", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","soapAction"), "soapAction", null, 8, 21, 1, "soapAction", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","messageId"), "messageId", null, 8, 9, 0, "messageId", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","responseTimestamp"), "responseTimestamp", null, 4, 17, 0, "responseTimestamp", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","requestTimestamp"), "requestTimestamp", null, 4, 14, 0, "requestTimestamp", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","timeToLive"), "timeToLive", null, 4, 22, 17, "timeToLive", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","requestFingerprints"), "requestFingerprints", null, 8, 13, 1, "requestFingerprints", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","requestType"), "requestType", null, 3, 15, 0, "requestType", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","responseFingerprints"), "responseFingerprints", null, 8, 16, 1, "responseFingerprints", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","responseType"), "responseType", null, 3, 18, 0, "responseType", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","dbVersion"), "dbVersion", null, 3, 5, 0, "dbVersion", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","dbOwner"), "dbOwner", null, 8, 3, 1, "dbOwner", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","dbTypeId"), "dbTypeId", null, 3, 4, 8193, "dbTypeId", "http://schemas.raldevik.com/monitorgroupdb/types"),
    new SOAPropertyDescriptor(null, null, null, 21, -1, 1024, null, null),
    new SOAPropertyDescriptor(new QName("http://schemas.raldevik.com/monitorgroupdb/types","receivedByURL"), "receivedByURL", null, 8, 12, 1, "receivedByURL", "http://schemas.raldevik.com/monitorgroupdb/types")};

  /**
   * Reads a property by index for IMTOMsgExchange. String values and timeToLive are returned
   * directly. Int and long properties are either boxed or written into the caller's holder,
   * depending on __needIntForPrimitives. Example: index 14 with the flag false stores
   * getRequestTimestamp() in __ispDataHolder.longValue and returns null, so the caller must read
   * the holder field that matches the property type.
   */
  public Object getSOAProperty(int __ispIndex, Class __ispInterface, PropertyDataHolder __ispDataHolder, boolean __needIntForPrimitives) {
    // Compares Class objects by identity, so only requests made for exactly IMTOMsgExchange are
    // handled here; anything else, including a subinterface, goes to the superclass.
    if (__ispInterface != IMTOMsgExchange.class) {
      return super.getSOAProperty(__ispIndex, __ispInterface, __ispDataHolder, __needIntForPrimitives);
    } else {
      switch (__ispIndex) {
        case 0: {
          return getBinding();
        }
        case 1: {
          return getClientAddress();
        }
        case 2: {
          return getClientName();
        }
        case 3: {
          return getDbOwner();
        }
        case 4: {
          // With the flag set, the value comes back boxed; otherwise it is written to intValue,
          // and the break leads to the final return null instead of returning from the case.
          if (__needIntForPrimitives) {
            return new Integer(getDbTypeId());
          } else {
            __ispDataHolder.intValue = (getDbTypeId());
            break;
          }
        }
        case 5: {
          if (__needIntForPrimitives) {
            return new Integer(getDbVersion());
          } else {
            __ispDataHolder.intValue = (getDbVersion());
            break;
          }
        }
        case 6: {
          return getDestinationURL();
        }
        case 7: {
          return getDetectionMode();
        }
        case 8: {
          return getInteractionID();
        }
        case 9: {
          return getMessageId();
        }
        case 10: {
          return getOperationName();
        }
        case 11: {
          return getOperationNameSpace();
        }
        case 12: {
          return getReceivedByURL();
        }
        case 13: {
          return getRequestFingerprints();
        }
        case 14: {
          // The timestamps use longValue in the holder and Long when boxed; storing them in
          // intValue would truncate values beyond the int range.
          if (__needIntForPrimitives) {
            return new Long(getRequestTimestamp());
          } else {
            __ispDataHolder.longValue = (getRequestTimestamp());
            break;
          }
        }
        case 15: {
          if (__needIntForPrimitives) {
            return new Integer(getRequestType());
          } else {
            __ispDataHolder.intValue = (getRequestType());
            break;
          }
        }
        case 16: {
          return getResponseFingerprints();
        }
        case 17: {
          if (__needIntForPrimitives) {
            return new Long(getResponseTimestamp());
          } else {
            __ispDataHolder.longValue = (getResponseTimestamp());
            break;
          }
        }
        case 18: {
          if (__needIntForPrimitives) {
            return new Integer(getResponseType());
          } else {
            __ispDataHolder.intValue = (getResponseType());
            break;
          }
        }
        case 19: {
          return getServiceName();
        }
        case 20: {
          return getServiceNameSpace();
        }
        case 21: {
          return getSoapAction();
        }
        case 22: {
          // Returned as-is even when __needIntForPrimitives is true, so callers get null while
          // timeToLive is unset.
          return getTimeToLive();
        }
        // Indexes outside 0 to 22 are reported through Utilities.unknownProperty, and null is
        // returned if that call comes back.
        default: {
          Utilities.unknownProperty(__ispIndex, __ispInterface);
          return null;
        }
      }
    }
    // Reached only after a primitive case has stored its value in __ispDataHolder and broken out
    // of the switch.
    return null;
  }

  /**
   * Writes a property by index through its normal setter, so each write also calls dhTouched; it
   * uses the same index numbers as getSOAProperty and sends other interfaces to the superclass.
   */
  public void setSOAProperty(int __ispIndex, Class __ispInterface, PropertyDataHolder __ispDataHolder, Object __ispValue, boolean __needIntForPrimitives) {
    if (__ispInterface != IMTOMsgExchange.class) {
      super.setSOAProperty(__ispIndex, __ispInterface, __ispDataHolder, __ispValue, __needIntForPrimitives);
    } else {
      switch (__ispIndex) {
        case 0: {
          // String properties are cast directly, so a value of another type throws
          // ClassCastException, while null is accepted and stored.
          setBinding((java.lang.String)__ispValue);
          break;
        }
        case 1: {
          setClientAddress((java.lang.String)__ispValue);
          break;
        }
        case 2: {
          setClientName((java.lang.String)__ispValue);
          break;
        }
        case 3: {
          setDbOwner((java.lang.String)__ispValue);
          break;
        }
        case 4: {
          // With the flag set, the value arrives boxed and is unboxed by Utilities.unboxIntVal;
          // otherwise it is taken from __ispDataHolder.intValue, and __ispValue is not read.
          if (__needIntForPrimitives) {
            setDbTypeId(Utilities.unboxIntVal(__ispValue));
          } else {
            setDbTypeId(__ispDataHolder.intValue);
          }
          break;
        }
        case 5: {
          if (__needIntForPrimitives) {
            setDbVersion(Utilities.unboxIntVal(__ispValue));
          } else {
            setDbVersion(__ispDataHolder.intValue);
          }
          break;
        }
        case 6: {
          setDestinationURL((java.lang.String)__ispValue);
          break;
        }
        case 7: {
          setDetectionMode((java.lang.String)__ispValue);
          break;
        }
        case 8: {
          setInteractionID((java.lang.String)__ispValue);
          break;
        }
        case 9: {
          setMessageId((java.lang.String)__ispValue);
          break;
        }
        case 10: {
          setOperationName((java.lang.String)__ispValue);
          break;
        }
        case 11: {
          setOperationNameSpace((java.lang.String)__ispValue);
          break;
        }
        case 12: {
          setReceivedByURL((java.lang.String)__ispValue);
          break;
        }
        case 13: {
          setRequestFingerprints((java.lang.String)__ispValue);
          break;
        }
        case 14: {
          // The timestamps unbox with unboxLongVal or read longValue, mirroring the long handling
          // in getSOAProperty.
          if (__needIntForPrimitives) {
            setRequestTimestamp(Utilities.unboxLongVal(__ispValue));
          } else {
            setRequestTimestamp(__ispDataHolder.longValue);
          }
          break;
        }
        case 15: {
          if (__needIntForPrimitives) {
            setRequestType(Utilities.unboxIntVal(__ispValue));
          } else {
            setRequestType(__ispDataHolder.intValue);
          }
          break;
        }
        case 16: {
          setResponseFingerprints((java.lang.String)__ispValue);
          break;
        }
        case 17: {
          if (__needIntForPrimitives) {
            setResponseTimestamp(Utilities.unboxLongVal(__ispValue));
          } else {
            setResponseTimestamp(__ispDataHolder.longValue);
          }
          break;
        }
        case 18: {
          if (__needIntForPrimitives) {
            setResponseType(Utilities.unboxIntVal(__ispValue));
          } else {
            setResponseType(__ispDataHolder.intValue);
          }
          break;
        }
        case 19: {
          setServiceName((java.lang.String)__ispValue);
          break;
        }
        case 20: {
          setServiceNameSpace((java.lang.String)__ispValue);
          break;
        }
        case 21: {
          setSoapAction((java.lang.String)__ispValue);
          break;
        }
        case 22: {
          // timeToLive is cast to Long whatever __needIntForPrimitives says, so null clears it,
          // and a boxed Integer would fail the cast.
          setTimeToLive((java.lang.Long)__ispValue);
          break;
        }
        // Unknown indexes only reach Utilities.unknownProperty, and no field is changed.
        default: {
          Utilities.unknownProperty(__ispIndex, __ispInterface);
        }
      }
    }
  }

  /**
   * For IMTOMsgExchange the switch has only a default branch, so every index goes to
   * Utilities.unknownProperty, and null comes back if that call returns; other interfaces are
   * handled by the superclass.
   */
  public Object getSOAPropertyAsDataClass(int __ispIndex, Class __ispInterface, PropertyDataHolder __ispDataHolder, boolean __needIntForPrimitives) throws TypeNotFoundException {
    if (__ispInterface != IMTOMsgExchange.class) {
      return super.getSOAPropertyAsDataClass(__ispIndex, __ispInterface, __ispDataHolder, __needIntForPrimitives);
    } else {
      switch (__ispIndex) {
        default: {
          Utilities.unknownProperty(__ispIndex, __ispInterface);
          return null;
        }
      }
    }
  }

  /**
   * Same shape as getSOAPropertyAsDataClass: for IMTOMsgExchange only the default branch exists,
   * so any index is passed to Utilities.unknownProperty and nothing is stored.
   */
  public void setSOAPropertyAsDataClass(int __ispIndex, Class __ispInterface, PropertyDataHolder __ispDataHolder, Object __ispValue, boolean __needIntForPrimitives) {
    if (__ispInterface != IMTOMsgExchange.class) {
      super.setSOAPropertyAsDataClass(__ispIndex, __ispInterface, __ispDataHolder, __ispValue, __needIntForPrimitives);
    } else {
      switch (__ispIndex) {
        default: {
          Utilities.unknownProperty(__ispIndex, __ispInterface);
        }
      }
    }
  }

  /**
   * For this interface addSOAProperty also has only a default branch, so no index is accepted
   * here; other interfaces go to the superclass.
   */
  public void addSOAProperty(int __spIndex, Class __spInterface, Object __spDataHolder) {
    if (__spInterface != IMTOMsgExchange.class) {
      super.addSOAProperty(__spIndex, __spInterface, __spDataHolder);
    } else {
      switch (__spIndex) {
        default: {
          Utilities.unknownProperty(__spIndex, __spInterface);
        }
      }
    }
  }

  /**
   * Builds a DOM element for this object. A null local name is reported through
   * noGlobalElementForType with the schema type before serialization starts;
   * Utilities.serializeFragment then does the work.
   */
  public Element serializeFragment(Node ownerDoc, NamespaceGenerator namespaces, String tagNamespace, String tagLocalName) throws SerializationException {
    if (tagLocalName == null) Utilities.noGlobalElementForType(IMTOMsgExchange.s_schemaType);
    return Utilities.serializeFragment(this, ownerDoc, namespaces, tagNamespace, tagLocalName);
  }

  /**
   * Forwards to the static overload, which accepts any IMTOMsgExchange and not only this class.
   */
  public void serializeContents(Element elt, NamespaceGenerator namespaces) throws SerializationException {
    serializeContents(this, elt, namespaces);
  }

  /**
   * Writes the child content into elt using propDescs, the monitorgroupdb types namespace and the
   * MTOMsgExchangeVersion name. IMTOMsgExchange.class, the same class getSOAProperty checks before
   * using these indexes, is passed alongside.
   */
  public static void serializeContents(IMTOMsgExchange object, Element elt, NamespaceGenerator namespaces) throws SerializationException {
    Utilities.serializeContents(object, elt, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MTOMsgExchangeVersion", IMTOMsgExchange.class);
  }

  /**
   * String-output counterpart of serializeFragment with the same null local name check;
   * xsitypeQualifiedName is handed to Utilities unchanged.
   */
  public void serializeFragmentToString(XMLCreator xmlCreator, NamespaceGenerator namespaces, String tagNamespace, String tagLocalName, String xsitypeQualifiedName) throws SerializationException {
    if (tagLocalName == null) Utilities.noGlobalElementForType(IMTOMsgExchange.s_schemaType);
    Utilities.serializeFragmentToString(this, xmlCreator, namespaces, tagNamespace, tagLocalName, xsitypeQualifiedName);
  }

  /**
   * Forwards to the static contents overload below.
   */
  public void serializeContentsToString(XMLCreator xmlCreator, NamespaceGenerator namespaces) throws SerializationException {
    serializeContentsToString(this, xmlCreator, namespaces);
  }

  /**
   * Forwards to the static attribute overload.
   */
  public void serializeAttributesToString(XMLCreator xmlCreator, NamespaceGenerator namespaces) throws SerializationException {
    serializeAttributesToString(this, xmlCreator, namespaces);
  }

  /**
   * Attributes and contents share Utilities.serializeContentsToString. This overload passes true
   * and serializeContentsToString passes false; the other arguments are identical.
   */
  public static void serializeAttributesToString(IMTOMsgExchange object, XMLCreator xmlCreator, NamespaceGenerator namespaces) throws SerializationException {
    Utilities.serializeContentsToString(true, object, xmlCreator, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MTOMsgExchangeVersion", IMTOMsgExchange.class);
  }

  /**
   * Contents pass of the shared string writer; the false flag is the only argument that differs
   * from serializeAttributesToString.
   */
  public static void serializeContentsToString(IMTOMsgExchange object, XMLCreator xmlCreator, NamespaceGenerator namespaces) throws SerializationException {
    Utilities.serializeContentsToString(false, object, xmlCreator, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MTOMsgExchangeVersion", IMTOMsgExchange.class);
  }

  /**
   * Fast Infoset counterpart of serializeFragment with the same null local name check; it also
   * declares IOException from the serializer.
   */
  public void serializeFragmentToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces, String tagNamespace, String tagLocalName, String xsitypeQualifiedName) throws SerializationException, IOException {
    if (tagLocalName == null) Utilities.noGlobalElementForType(IMTOMsgExchange.s_schemaType);
    Utilities.serializeFragmentToFI(this, serializer, namespaces, tagNamespace, tagLocalName, xsitypeQualifiedName);
  }

  /**
   * Forwards to the static Fast Infoset contents overload.
   */
  public void serializeContentsToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
    serializeContentsToFI(this, serializer, namespaces);
  }

  /**
   * Forwards to the static Fast Infoset attribute overload.
   */
  public void serializeAttributesToFI(FastInfosetSerializer serializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
    serializeAttributesToFI(this, serializer, namespaces);
  }

  /**
   * Same true/false split as the string writer, passed to Utilities.serializeContentsToFI: true
   * here for attributes, false in serializeContentsToFI.
   */
  public static void serializeAttributesToFI(IMTOMsgExchange object, FastInfosetSerializer serializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
    Utilities.serializeContentsToFI(true, object, serializer, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MTOMsgExchangeVersion", IMTOMsgExchange.class);
  }

  public static void serializeContentsToFI(IMTOMsgExchange object, FastInfosetSerializer serializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
    Utilities.serializeContentsToFI(false, object, serializer, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MTOMsgExchangeVersion", IMTOMsgExchange.class);
  }

  /**
   * Forwards to the static overload with this object.
   */
  public void collectNamespaces(NamespaceGenerator namespaces) {
    collectNamespaces(this, namespaces);
  }

  /**
   * Registers namespaces using the same propDescs and namespace as the writers, but without the
   * MTOMsgExchangeVersion name they receive.
   */
  public static void collectNamespaces(IMTOMsgExchange object, NamespaceGenerator namespaces) {
    Utilities.collectNamespaces(object, namespaces, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", IMTOMsgExchange.class);
  }

  /**
   * Forwards to the static overload with this object as the instance to fill.
   */
  public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dtx) throws DeserializationException {
    deserializeContents(this, deser, children, valuesMap, dtx);
  }

  /**
   * Reads child elements from children into instance through DatastoreUtilities using propDescs;
   * the instance is filled in place and nothing is returned.
   */
  public static void deserializeContents(IMTOMsgExchange instance, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dtx) throws DeserializationException {
    // A null valuesMap is replaced by Utilities.emptyMap(), so the helper always receives a map.
    if (valuesMap == null) valuesMap = Utilities.emptyMap();
    DatastoreUtilities.deserializeContents(instance, deser, children, valuesMap, dtx, propDescs, "http://schemas.raldevik.com/monitorgroupdb/types", "MTOMsgExchangeVersion", null, IMTOMsgExchange.class);
  }

  /**
   * No finishing work is needed for this type, but clone calls it after every copy, so any logic
   * added here also runs after each clone.
   */
  public void deserializationComplete() throws DeserializationException {
  }

  /**
   * Clones with persistence state 1, the same value the static three-argument clone uses.
   */
  public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
    return clone(this, deser, valuesMap, 1);
  }

  public DataClass clone(Deserializer deser, Map valuesMap, int persistenceState) throws SerializationException {
    return clone(this, deser, valuesMap, persistenceState);
  }

  /**
   * Creates the copy with Utilities.newInstance(orig, valuesMap) when deser is null, and with
   * deser.newInstance for IMTOMsgExchange otherwise. It then turns ignore-changes on, runs
   * copyFrom and dhCopyStateFrom, turns ignore-changes off and calls deserializationComplete, in
   * that order.
   */
  public static IMTOMsgExchange clone(IMTOMsgExchange orig, Deserializer deser, Map valuesMap, int persistenceState) throws SerializationException {
    IMTOMsgExchange newobj = deser == null ? (IMTOMsgExchange)Utilities.newInstance(orig, valuesMap) : (IMTOMsgExchange)deser.newInstance(IMTOMsgExchange.class, valuesMap);
    // dhSetIgnoreChanges stays true across both copy steps and is reset to false before
    // deserializationComplete, so only the work done by deserializationComplete happens with the
    // flag off.
    newobj.dhSetIgnoreChanges(true);
    newobj.copyFrom(deser, valuesMap, orig, persistenceState);
    // Persistence state is copied after the property values, using the caller's persistenceState:
    // 1 from clone and 2 from dhClone.
    CommonDataHolder.dhCopyStateFrom(persistenceState, newobj, orig);
    newobj.dhSetIgnoreChanges(false);
    newobj.deserializationComplete();
    return newobj;
  }

  /**
   * Three-argument form that fixes persistenceState at 1.
   */
  public static IMTOMsgExchange clone(IMTOMsgExchange orig, Deserializer deser, Map valuesMap) throws SerializationException {
    return (IMTOMsgExchange)clone(orig, deser, valuesMap, 1);
  }

  /**
   * Forwards to the static copy with this object as the destination.
   */
  public void copyFrom(Deserializer deser, Map valuesMap, IMTOMsgExchange src, int persistenceState) throws SerializationException {
    copyFrom(this, deser, valuesMap, src, persistenceState);
  }

  /**
   * Copies the properties described by propDescs from src into dest through DatastoreUtilities,
   * passing on the deserializer, values map and persistence state.
   */
  public static void copyFrom(IMTOMsgExchange dest, Deserializer deser, Map valuesMap, IMTOMsgExchange src, int persistenceState) throws SerializationException {
    DatastoreUtilities.copyFrom(src, dest, deser, propDescs, valuesMap, persistenceState, null, IMTOMsgExchange.class);
  }

  /**
   * Looks up the data-holder class through the inherited _cdh using the fully qualified class name
   * as a string literal; renaming or moving the class without updating this string would make the
   * two disagree.
   */
  public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory) {
    return _cdh.dhGetDataHolderClass(factory, "com.raldevik.monitorgroupdb.types.impl.MTOMsgExchange");
  }

  /**
   * Data-holder clone: it passes no Deserializer, so the copy comes from Utilities.newInstance
   * with an empty values map and persistence state 2, instead of the 1 used by the public clone
   * methods.
   */
  public DataHolder dhClone() throws SerializationException {
    DataHolder result = clone(this, null, Utilities.emptyMap(), 2);
    return result;
  }

  /**
   * Maps a property name to its index. Names are compared with ==, so only the identical String
   * instance matches, such as the same interned literal; an equal string built at runtime falls
   * through to the superclass.
   */
  protected void getSOAPropertyInfo(String propName, SOAPropertyInfo spi) {
    // The defining class is set before any name check, so it is already IMTOMsgExchange when an
    // unmatched name reaches super.
    spi.setDefiningClass(IMTOMsgExchange.class);
    if (propName == "binding") {
      spi.setIndex(0);
      return;
    }
    if (propName == "clientAddress") {
      spi.setIndex(1);
      return;
    }
    if (propName == "clientName") {
      spi.setIndex(2);
      return;
    }
    if (propName == "dbOwner") {
      spi.setIndex(3);
      return;
    }
    if (propName == "dbTypeId") {
      spi.setIndex(4);
      return;
    }
    if (propName == "dbVersion") {
      spi.setIndex(5);
      return;
    }
    if (propName == "destinationURL") {
      spi.setIndex(6);
      return;
    }
    if (propName == "detectionMode") {
      spi.setIndex(7);
      return;
    }
    if (propName == "interactionID") {
      spi.setIndex(8);
      return;
    }
    if (propName == "messageId") {
      spi.setIndex(9);
      return;
    }
    if (propName == "operationName") {
      spi.setIndex(10);
      return;
    }
    if (propName == "operationNameSpace") {
      spi.setIndex(11);
      return;
    }
    if (propName == "receivedByURL") {
      spi.setIndex(12);
      return;
    }
    if (propName == "requestFingerprints") {
      spi.setIndex(13);
      return;
    }
    if (propName == "requestTimestamp") {
      spi.setIndex(14);
      return;
    }
    if (propName == "requestType") {
      spi.setIndex(15);
      return;
    }
    if (propName == "responseFingerprints") {
      spi.setIndex(16);
      return;
    }
    if (propName == "responseTimestamp") {
      spi.setIndex(17);
      return;
    }
    if (propName == "responseType") {
      spi.setIndex(18);
      return;
    }
    if (propName == "serviceName") {
      spi.setIndex(19);
      return;
    }
    if (propName == "serviceNameSpace") {
      spi.setIndex(20);
      return;
    }
    if (propName == "soapAction") {
      spi.setIndex(21);
      return;
    }
    if (propName == "timeToLive") {
      spi.setIndex(22);
      return;
    }
    // Names not matched above are handed to PersistentDataClassBase.
    super.getSOAPropertyInfo(propName,spi);
  }

  /**
   * Returns the schema type constant that the fragment serializers also pass in their null local
   * name checks.
   */
  public QName getSchemaType() {
    return IMTOMsgExchange.s_schemaType;
  }

}
