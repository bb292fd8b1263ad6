/*
 * Holds log-property definitions and uses them to pull property values out of messages and to look
 * definitions up by name or by stored property number. Definitions come either from an XML
 * properties element or from a ready-made map. Either path adds the built-in, fingerprint and
 * trigger definitions and records which destinations keep values in the string or numeric property
 * tables. Property references collected from XML are turned into definitions later by
 * resolvePropertyReferences. loadPropertyNumbers fetches numbers through MessageLogRuntime,
 * indexes definitions by destination and number, and validates them before getPropertyByKey
 * lookups. Name lookups are memoised in a cache that is cleared when the definition map is
 * replaced or reloaded.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.cdo.EnumMsgEvent;
import com.raldevik.cdo.IGroupByExpr;
import com.raldevik.cdo.IMsgContextInfo;
import com.raldevik.cdo.impl.AAProperty;
import com.raldevik.cdo.impl.AggregateProperty;
import com.raldevik.cdo.impl.InternalProperty;
import com.raldevik.datastore.msglog.NonIndexedDataValue;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.IDataValue;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.util.StringUtil;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.DocumentMap;
import com.raldevik.util.xmlaccess.ParserFeatures;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads property definitions and maps property names to property numbers, so that the database
 * can be queried using the correct property number for a given name.
 */
public class PropertyManager implements IPropertyManager 
{
  /**
   * Maps a dotted property key built by getPropKey to a List of PropertyDefImpl. addProperty keeps
   * at most one definition per storage type in each list, and the first one added wins.
   */
  protected HashMap mPropertyDefs = new HashMap();
  public static final String TOP_TAG = "properties";

  /**
   * Set by loadPropertyNumbers so that later calls return at once; getPropertyByKey resets it to
   * force a reload when the number index has not been built.
   */
  private boolean mPropertyNumbersLoaded = false;
  /**
   * While true, extractInbandMsgPropertyValues reads internal and built-in values by definition
   * name from mHardcodedInternalProperties instead of evaluating the definitions.
   */
  private boolean mUseHardcodedInternalProperties = false;
  private HashMap mHardcodedInternalProperties = null;
  /**
   * Names of the internal property kinds, compared against definition names so that endpoint,
   * operation, phase and arrival time get their special handling during extraction.
   */
  public static final String ENDPOINTSTR = EnumInternalPropertyKind.ENDPOINT.toString();
  public static final String OPERATIONSTR = EnumInternalPropertyKind.OPERATION.toString();
  public static final String PHASESTR = EnumInternalPropertyKind.PHASE.toString();
  public static final String ARRIVALTIMESTR = EnumInternalPropertyKind.ARRIVALTIME.toString();
  /**
   * Destination passed when fetching property numbers and resolving references; it stays "ANY" for
   * instances built from a map.
   */
  private String mDestination = "ANY";
  
  private static final Logger sLogger = APLogManager.getLogger(PropertyManager.class.getName());
  public static final String ONEWAY = "oneway";
  /**
   * Memo shared by findPropertyDefintions (keyed by PropertyName), findAggregates ("aggProps" plus
   * destination) and hasOOBProps ("OOBProps" plus destination); it must be cleared whenever
   * mPropertyDefs changes or stale lists are returned.
   */
  private HashMap mFilterCache = new HashMap();
  /**
   * Remains -1 until the map constructor supplies a time or loadPropertyNumbers stores the time
   * returned by the number fetch.
   */
  private long mPropertyLoadTime = -1;
  

  /**
   * Installs the name-to-value map and switches extraction to hardcoded mode; values are cast to
   * String when read, so the map must hold Strings.
   */
  void setHardcodedInternalPropertyValues(HashMap values)
  {
    mHardcodedInternalProperties = values;
    setUseHardcodedInternalProperties(true);
  }
  
  void setUseHardcodedInternalProperties(boolean useHardcoded)
  {
    mUseHardcodedInternalProperties = useHardcoded;
  }
  
  boolean getUseHardcodedInternalProperties()
  {
    return mUseHardcodedInternalProperties;
  }

  private static final String PROPERTY_REFERENCE_NAME = "propertyReference";
  /**
   * Reference names gathered from propertyReference elements during XML loading and drained by
   * resolvePropertyReferences; it stays null when the XML has none.
   */
  private List mPropertyRefs;
  
  /**
   * When false, loadPropertyNumbers skips fetching numbers, building the number index and
   * validation, and only adds the built-ins.
   */
  private boolean mRequirePropertyNumbers = true;

  /**
   * Built by createPropertyNumberHash and keyed by the destination string joined directly to the
   * number, so destination "orders" with number 42 gives "orders42".
   */
  private HashMap mPropsByPropNumber;

  public static final String StartEndKey = "Key";
  public static final String ConsumerMapping = "consumerMapping";
  public static final String StartEnd = "startEnd";
  public static final String MMC = "missingMessage";
  public static final String IS_START = "isStart";
  public static final String INTERATCTION_ID = "interactionId";
  public static final String TRANSACTIONID = "transactionId";
  public static final String TRANSACTIONTTL = "transactionTTL";
  public static final String CONDITION = "conditionName";
  public static final String COMPUTE_TIMEOUT = "timeout";
  public static final String MSG_TIMEOUT = "msgTimeout";
  public static final String IP_SEGMENT = "ip";
  public static int ConsumerMapping_MaxLength = 250;
  public static int InteractionId_MaxLength = 255;
  public static int KEY_MaxLength = 1000;
  public static int Condition_MaxLength = 100;
  
  /**
   * Takes the supplied map itself, adds built-ins into it, assigns keys, fills the table-presence
   * sets and indexes by number at once, so these definitions must already carry their numbers. The
   * loaded flag stays false, so a later loadPropertyNumbers call still fetches.
   */
  private PropertyManager(HashMap propertyDefs, long propertyLoadTime)
  {
    mPropertyDefs = propertyDefs;
    mFilterCache.clear();
    mPropertyLoadTime = propertyLoadTime;
    addBuiltIns();
    setPropKeysAndComputeHavePropertyMaps();
    createPropertyNumberHash(mPropertyDefs.values());
  }

  /**
   * Parses the element into a fresh map. Built-ins are added here only when no property references
   * are pending; otherwise loadPropertyNumbers adds them later. Any failure is rethrown as a
   * RuntimeException, and mDestination is set only after loading succeeds.
   */
  private PropertyManager(Node n, String destination)
  {
    try
    {
      this.mPropertyDefs = new HashMap();
      loadPropertyDefintions(n, destination, this.mPropertyDefs);
      if ((this.mPropertyRefs == null) || (this.mPropertyRefs.size() == 0))
        addBuiltIns();
      setPropKeysAndComputeHavePropertyMaps();
      mFilterCache.clear();
    }
    catch (Exception e) {
      throw new RuntimeException("cannot create a property manager instance from xml", e);
    }
    this.mDestination = destination;
  }

  public synchronized void addAAProperties(List aaprops) {
  }

  /**
   * For each definition stored in neither the exchange table nor the metadata table, asks
   * MsgLogSQLGenerator for its table name and records the definition's destination in the string
   * or numeric set. Definitions without a full key get one. Running it again only re-adds entries
   * to the sets.
   */
  private void setPropKeysAndComputeHavePropertyMaps()
  {
    Iterator i = this.mPropertyDefs.values().iterator();
    while (i.hasNext()) {
      List pdiList = (List)i.next();
      Iterator j = pdiList.iterator();
      while (j.hasNext()) {
        PropertyDefImpl pdi = (PropertyDefImpl)j.next();
        if ((!pdi.isPropertyInExchangeTable()) && (!pdi.isPropertyInMetadataTable())) {
          String tableName = MsgLogSQLGenerator.getPropertyTableName(pdi, pdi.getType());
          if ("AmbPt_string_properties".equals(tableName))
            this.mHaveStringProps.add(pdi.getDestination());
          else if ("AmbPt_numeric_properties".equals(tableName)) {
            this.mHaveNumericProps.add(pdi.getDestination());
          }
        }
        if (pdi.getFullPropKey() == null)
          pdi.initOnlySetPropKey(pdi, getPropKey(pdi));
      }
    }
  }

  /**
   * The document element must be the properties element in the amf namespace, or construction
   * fails with a RuntimeException.
   */
  public static PropertyManager create(String propfile, String destination) throws IOException, SAXException {
    FileInputStream is = new FileInputStream(propfile);
    DocumentInstance di = DocumentInstanceFactory.create(is, false);
    return new PropertyManager(di.getDOM().getDocumentElement(), destination);
  }

  public static PropertyManager create(HashMap propertyDefs, long loadTime) {
    return new PropertyManager(propertyDefs, loadTime);
  }

  /**
   * Command-line dump with a fixed destination. With "-xml", every element named properties in the
   * file is built and printed separately; with any other flag, the file's root element is used.
   */
  public static void main(String[] args) throws IOException, SAXException, SerializationException {
    if (args.length != 2) {
      System.out.println("propmanager -xml|-file filename");

      System.exit(1);
    }
    if (args[0].equals("-xml"))
    {
      FileInputStream is = new FileInputStream(args[1]);
      DocumentInstance di = DocumentInstanceFactory.create(is, false);
      NodeList nodes = di.getDOM().getElementsByTagName("properties");
      int count = nodes.getLength();
      for (int i = 0; i < count; i++) {
        Node n = nodes.item(i);
        PropertyManager pm = create(n, "mydest");
        System.out.println(pm.toXML());
      }
    }
    else {
      PropertyManager pm = create(args[1], "mydest");
      System.out.println(pm.toXML());
    }
  }

  public static PropertyManager create(Node n, String destination)
  {
    return new PropertyManager(n, destination);
  }

  public synchronized boolean arePropertyNumbersLoaded()
  {
    return this.mPropertyNumbersLoaded;
  }

  /**
   * Returns at once once loaded, until the flag is reset. The number index is built from the map
   * before this second addBuiltIns call, so it reflects the map as it was then. The cache is
   * cleared because addBuiltIns rewrites the map, and validation runs last so it sees the final
   * definitions.
   */
  public synchronized void loadPropertyNumbers(MessageLogRuntime mlr)
  {
    if (this.mPropertyNumbersLoaded) {
      return;
    }
    if (this.mRequirePropertyNumbers) {
      this.mPropertyLoadTime = mlr.fetchOrCreatePropertyNumbersWithRetry(this.mDestination, this.mPropertyDefs);
      createPropertyNumberHash(this.mPropertyDefs.values());
    }
    addBuiltIns();
    this.mPropertyNumbersLoaded = true;
    this.mFilterCache.clear();
    if (this.mRequirePropertyNumbers)
      validate();
  }

  /**
   * Replaces the index each time it is called. Built-ins whose key is -100 are left out, and any
   * two remaining definitions that produce the same destination-plus-number string cause a
   * RuntimeException.
   */
  private void createPropertyNumberHash(Collection props)
  {
    this.mPropsByPropNumber = new HashMap();
    List p = new ArrayList();
    p.addAll(props);

    if (this.mMayBeRefererenced != null)
      p.addAll(this.mMayBeRefererenced);

    Iterator i = props.iterator();

    while (i.hasNext()) {
      List propertyList = (List)i.next();
      Iterator j = propertyList.iterator();
      while (j.hasNext()) {
        PropertyDefImpl pdi = (PropertyDefImpl)j.next();
        if ((pdi.getIsBuiltIn()) && (pdi.getKey() == -100L))
          continue;
        if (this.mPropsByPropNumber.put(pdi.getDestination() + pdi.getKey(), pdi) != null)
          throw new RuntimeException("property numbers should be unique");
      }
    }
  }

  /**
   * Same as the full overload with extractAllInBand false, so aggregates are skipped, and
   * out-of-band definitions are also skipped when there is no message context.
   */
  public HashMap extractInbandMsgPropertyValues(DocumentMap msgcxt, IMsgContextInfo cxtinfo, String ep, String op, String ph, List msgprops)
    throws TransformerException
  {
    return extractInbandMsgPropertyValues(msgcxt, cxtinfo, ep, op, ph, msgprops, false);
  }
  
  /**
   * Returns a map from keys to String values, or null when msgprops is null. Branch order matters:
   * endpoint, operation and phase take the caller's arguments before hardcoded mode is checked,
   * and only then is arrival time evaluated. Any other definition is evaluated and stored under
   * both its name and its full key. Protocol headers for the phase are added at the end under
   * mangled keys.
   */
  public HashMap extractInbandMsgPropertyValues(DocumentMap msgcxt, IMsgContextInfo cxtinfo, String ep, String op, String ph, List msgprops, boolean extractAllInBand)
    throws TransformerException
  {
    if (msgprops == null)
      return null;
    String key = null;
    String val = null;
    HashMap ret = new HashMap();
    StringBuffer errormsgs = null;
    Iterator i = msgprops.iterator();
    while (i.hasNext()) {
      val = null;
      PropertyDefImpl pd = (PropertyDefImpl)i.next();
      // With msgcxt null, only in-band definitions can be evaluated, so out-of-band ones are
      // skipped unless the caller asks for everything.
      if ((!extractAllInBand) && ((pd.isAggregate()) || ((!pd.isInBand()) && (msgcxt == null))))
        continue;
      if ((pd.isInternalProperty()) && (pd.getName().equals(ENDPOINTSTR))) {
        key = ENDPOINTSTR;
        val = ep;
      } else if ((pd.isInternalProperty()) && (pd.getName().equals(OPERATIONSTR))) {
        key = OPERATIONSTR;
        val = op;
      } else if ((pd.isInternalProperty()) && (pd.getName().equals(PHASESTR))) {
        key = PHASESTR;
        val = ph;
      } else if ((pd.isInternalProperty()) && (getUseHardcodedInternalProperties())) {
        key = getPropKey(pd);
        val = (String)this.mHardcodedInternalProperties.get(pd.getName());
      } else if ((pd.getIsBuiltIn()) && (getUseHardcodedInternalProperties())) {
        key = pd.getFullPropKey();
        val = (String)this.mHardcodedInternalProperties.get(pd.getName());
      } else if ((pd.isInternalProperty()) && (pd.getName().equals(ARRIVALTIMESTR))) {
        key = ARRIVALTIMESTR;
        val = pd.evaluate(msgcxt, cxtinfo, ph).getValueAsString();
      } else if ((MsgLogSQLGenerator.isPropertyResponseBuiltin(pd)) && ("request".equals(ph))) {
        continue;
      }
      else
      {
        key = getPropKey(pd);
        DataValue v = null;
        try {
          // The definition's phase is resolved against the current phase before evaluation, so a
          // definition fixed to a particular phase is evaluated for that phase.
          v = pd.evaluate(msgcxt, cxtinfo, pd.getMsgPhase(ph));
          // A NaN from a numeric expression is turned into an exception so that it is logged like
          // any other failure and the property is left out, instead of being stored as a NaN
          // string.
          if ((v != null) && (v.getDataValueType() == Double.class) && (((Double)v.getDataValue()).isNaN()))
          {
            throw new NumberFormatException("numeric xpath evaluated to NaN");
          }
        } catch (Exception e) {
          // Failures are gathered into one buffer and logged once at info level after the loop,
          // and extraction continues with the next definition.
          if (errormsgs == null) {
            errormsgs = new StringBuffer();
          }
          errormsgs.append(Package.messages.getFormatted("property-extraction-error", new Object[] { pd.getMsgEndpoint(ep), pd.getMsgOperation(op), pd.getMsgPhase(ph), pd.getName(), e.getLocalizedMessage() })).append("\n");

          v = null;
        }

        if (v != null) {
          val = v.getValueAsString();
          // The value is also stored under the plain name here; the full key is added by the
          // shared put after the if-chain.
          ret.put(pd.getName(), val);
        }
      }

      if ((key == null) || (val == null)) {
        continue;
      }
      ret.put(key, val);
    }
    // Header values are copied as they are, without conversion to String; keys starting with the
    // reserved prefix tested below are not copied.
    if (cxtinfo != null) {
      Map headers = cxtinfo.getProtocolHeaders(EnumMsgEvent.getInstance(ph));
      if (headers != null) {
        Iterator headerIt = headers.entrySet().iterator();
        while (headerIt.hasNext()) {
          Map.Entry e = (Map.Entry)headerIt.next();
          String sKey = (String)e.getKey();
          if (sKey.startsWith("oracleAap:"))
            continue;
          ret.put(NonIndexedDataValue.createMangledKeyForNonIndexedProperty((String)e.getKey()), e.getValue());
        }
      }
    }

    if (errormsgs != null) {
      sLogger.info(errormsgs.toString());
    }
    return ret;
  }


  /**
   * Passes the document's raw bytes and encoding, with chkLogProps false, so values already in the
   * log record are consulted only for in-band definitions or when there are no bytes.
   */
  public HashMap extractOutOfBandMsgPropertyValues(DocumentInstance d, String ep, String op, String ph, Map logRecordProps, List msgprops)
    throws TransformerException, IOException, SAXException
  {
    return extractOutOfBandMsgPropertyValues(d.getSource(), d.getEncoding(), ep, op, ph, logRecordProps, msgprops, false);
  }
  
  /**
   * Returns a map to PropertyInstance objects, plus NonIndexedDataValue entries copied from the
   * log record, or null when msgprops is null. For each non-aggregate definition that is built-in
   * or has a message property, a value is first looked up among the already-recorded log
   * properties. If none is found and there is a document to read, the definition is evaluated
   * against the document. Each value is truncated, wrapped and stored under three keys.
   */
  public HashMap extractOutOfBandMsgPropertyValues(byte[] b, String encoding, String ep, String op, String ph, Map logRecordProps, List msgprops,
  		boolean chkLogProps) throws TransformerException, IOException, SAXException
  {
    StringBuffer errormsgs = null;
    DocumentInstance d = null;

    if (msgprops == null)
      return null;
    HashMap ret = new HashMap();

    if (sLogger.isLoggable(Level.FINE))
      sLogger.fine("Extracting out of band properties for " + this.mDestination + " size " + this.mPropertyDefs.size() + " loaded @ " + ObjectUtil.timeof(this.mPropertyLoadTime));
    Iterator i = msgprops.iterator();
    while (i.hasNext()) {
      String key = null;
      PropertyDefImpl pd = (PropertyDefImpl)i.next();
      // Without document bytes nothing can be evaluated, so a definition counts as in-band-only;
      // for example an empty byte array makes this true for every definition.
      boolean chkInBandOnly = (pd.isInBand()) || (b == null) || (b.length == 0);
      DataValue dv = null;
      if ((!(pd.isAggregate())) && ((pd.getIsBuiltIn()) || (pd.getMsgProperty() != null))) {
      	if(chkInBandOnly || chkLogProps) {
          // The definition's own phase, which may be the wildcard; fingerprint and trigger
          // definitions are keyed by their bare name rather than a dotted key.
          String inbandPhase = pd.getMsgPhase(null);
          boolean isFingerprintProp = pd.getRecordType(null).equals("fingerprint");
          boolean isTriggerProp = pd.getRecordType(null).equals("trigger");
          if (!(isFingerprintProp) && !(isTriggerProp))
            key = getPropKey(pd.getDestination(), pd.getRecordType(), pd.getName(), pd.getMsgEndpoint(null), pd.getMsgOperation(null), inbandPhase);
          else {
            key = pd.getName();
          }
          String value = (String)logRecordProps.get(key);
          // On a fault, a non-wildcard phase with no recorded value is retried as the response
          // phase; with wildcard endpoint and operation, "orders.message.total.request" is retried
          // as "orders.message.total.response".
          if ((!(inbandPhase.equals("*"))) && (ph.equals("fault")) && (value == null)) {
            inbandPhase = "response";
            key = getPropKey(pd.getDestination(), pd.getRecordType(), pd.getName(), pd.getMsgEndpoint(null), pd.getMsgOperation(null), inbandPhase);
          
            value = (String)logRecordProps.get(key);
          }
          // A last lookup, made only for in-band-only definitions: endpoint, operation and phase
          // use their short names, and any other definition uses its stored full key, which can
          // differ from the key built above.
          if ((value == null) && (chkInBandOnly)) {
            if ((pd.isInternalProperty()) && (pd.getName().equals(ENDPOINTSTR)) && (!(isFingerprintProp)) && (!(isTriggerProp)))
              key = ENDPOINTSTR;
            else if ((pd.isInternalProperty()) && (pd.getName().equals(OPERATIONSTR)) && (!(isFingerprintProp)) && (!(isTriggerProp)))
              key = OPERATIONSTR;
            else if ((pd.isInternalProperty()) && (pd.getName().equals(PHASESTR)) && (!(isFingerprintProp)) && (!(isTriggerProp))) {
              key = PHASESTR;
            } else {
              key = getPropKey(pd);
            }
            value = (String)logRecordProps.get(key);
          }
          if (value != null) 
            dv = new DataValue(pd.getTypeNameStr(), value);
          else {
            dv = null;
          }
        }
        // The document is parsed lazily, at most once per call, and only when some definition
        // still has no value and bytes are available.
        if ((!(chkInBandOnly)) && (dv == null))
        {
          if (d == null) {
            d = DocumentInstanceFactory.create(b, encoding, false, ParserFeatures.AP_INCREMENTAL);
          }

          try
          {
            dv = pd.evaluate(d);
            if ((dv != null) && (dv.getDataValueType() == Double.class) && (((Double)dv.getDataValue()).isNaN()))
            {
              throw new NumberFormatException("numeric xpath evaluated to NaN");
            }
          } catch (Exception e) {
            if (errormsgs == null) {
              errormsgs = new StringBuffer();
            }
            errormsgs.append(Package.messages.getFormatted("property-extraction-error", new Object[] { pd.getMsgEndpoint(ep), pd.getMsgOperation(op), pd.getMsgPhase(ph), pd.getName(), e.getLocalizedMessage() })).append("\n");

            dv = null;
          }

          // The stored key is reset to the full key, so evaluated values sit under the same key
          // that getPropertyValueAsString looks up.
          key = getPropKey(pd);
        }

        if (dv != null)
        {
          // Values are cut to the definition's computed maximum length before being wrapped, so
          // all three map entries share the truncated value.
          dv = PropertyDefImpl.truncatePropertyValue(dv, pd.calcMaxLength());

          PropertyInstance pi = new PropertyInstanceImpl(pd, dv, pd.getIsSensitive());
          ret.put(pd.getExtractedValueKey(), pi);
          ret.put(key, pi);

          // The warning fires only when some earlier definition already stored a value under this
          // name; when the name equals the key, the entry just written under that key is this
          // definition's own, so it is not reported.
          if ((ret.put(pd.getName(), pi) != null) && (!(pd.getName().equals(key))))
            sLogger.warning("calculated multiple property values for property: " + pd.getName());
        }
      }
    }
    // Every log-record entry whose key unmangles to a non-null name is copied in, after the
    // definition values, so it overwrites any entry with the same key.
    Iterator logRecordIt = logRecordProps.entrySet().iterator();
    while (logRecordIt.hasNext()) {
      Map.Entry e = (Map.Entry)logRecordIt.next();
      String key = (String)e.getKey();
      key = NonIndexedDataValue.getNonMangledKeyForNonIndexedProperty(key);
      if (key != null) {
        ret.put(key, new NonIndexedDataValue(e.getValue(), true));
      }
    }

    if (errormsgs != null) {
      sLogger.info(errormsgs.toString());
    }
    return ret;
  }
  

  /**
   * Fully specified names try three exact keys in turn: own destination, the ANY destination, then
   * the built-in key. The first hit is returned as a fresh copy and is not cached. Otherwise every
   * definition is scanned, and the result list is cached and returned as the cached object itself,
   * so callers must not modify it.
   */
  public synchronized List findPropertyDefintions(PropertyName pn)
  {
    List ret = (List)this.mFilterCache.get(pn);
    if (ret != null) {
      return ret;
    }
    ret = new ArrayList();
    List pdiList;
    if (pn.isFullySpecified())
    {
      pdiList = (List)this.mPropertyDefs.get(pn.getPropKey());

      if (pdiList == null) {
        pdiList = (List)this.mPropertyDefs.get(pn.getANYDestPropKey());
      }
      
      if (pdiList == null) {
        pdiList = (List)this.mPropertyDefs.get(pn.getBuiltInPropKey());
      }

      if (pdiList != null) {
        ret.addAll(pdiList);
        return ret;
      }
    }
    Iterator j = this.mPropertyDefs.values().iterator();
    while (j.hasNext()) {
      pdiList = (List)j.next();
      Iterator i = pdiList.iterator();
      while (i.hasNext()) {
        PropertyDefImpl pi = (PropertyDefImpl)i.next();
        // "ANY" as a destination and "*" as a record type match on either side, and a null name
        // matches every name.
        boolean destMatches = (pi.getDestination().equals("ANY")) || (pn.getDestination().equals("ANY")) || (pi.getDestination().equals(pn.getDestination()));
        boolean recordTypeMatches = (pi.getRecordType().equals("*")) || (pn.getRecordType().equals("*")) || (pi.getRecordType().equals(pn.getRecordType()));
        boolean nameMatches = (pn.getName() == null) || (pi.getName().equals(pn.getName()));
        if (!destMatches || !recordTypeMatches || !nameMatches)
        {
          // internal properties may still match through wildcard destinations or record types
          if ((pi.isInternalProperty())
              && ((PropertyDefImpl.isWildcard(pn.getDestination())) || (pn.getDestination().equals("ANY")) || (PropertyDefImpl.isWildcard(pi.getDestination())) || (pi.getDestination().equals("ANY")) || (pi.getDestination().equals(pn.getDestination())))
              && ((PropertyDefImpl.isWildcard(pn.getRecordType())) || (PropertyDefImpl.isWildcard(pi.getRecordType())) || (pi.getRecordType().equals(pn.getRecordType())))
              && ((pn.getName() == null) || (pi.getName().equals(pn.getName())))
              && (pi.propertyMatchesMessageFilter(pn.getMsgEndpoint(), pn.getMsgOperation(), pn.getMsgPhase())))
            ret.add(pi);
          continue;
        }
        // Even when destination, record type and name match, the definition must also accept the
        // requested endpoint, operation and phase.
        if (pi.propertyMatchesMessageFilter(pn.getMsgEndpoint(), pn.getMsgOperation(), pn.getMsgPhase()))
          ret.add(pi);
      }
    }
    this.mFilterCache.put(pn, ret);
    return ret;
  }

  /**
   * Only reports duplicates, to standard output with a stack trace, and never throws. A definition
   * with the wildcard phase is checked once for each of request, response and fault.
   */
  public void checkForDuplicateBuiltinsDebugging()
  {
    HashSet names = new HashSet();
    Iterator j = this.mPropertyDefs.values().iterator();
    while (j.hasNext()) {
      List propList = (List)j.next();
      Iterator i = propList.iterator();
      while (i.hasNext()) {
        PropertyDefImpl pdi = (PropertyDefImpl)i.next();
        String base = pdi.getRecordType() + pdi.getName() + pdi.getStorageType();
        if (pdi.getMsgPhase(null).equals("*")) {
          checkForDuplicateKey(names, pdi.getDestination(null), pdi.getMsgOperation(null), base + EnumMsgEvent.REQUEST);
          checkForDuplicateKey(names, pdi.getDestination(null), pdi.getMsgOperation(null), base + EnumMsgEvent.RESPONSE);
          checkForDuplicateKey(names, pdi.getDestination(null), pdi.getMsgOperation(null), base + EnumMsgEvent.FAULT);
        }
        else {
          checkForDuplicateKey(names, pdi.getDestination(null), pdi.getMsgOperation(null), base + pdi.getMsgPhase(null));
        }
      }
    }
  }

  /**
   * Each dotted combination is recorded, and the bare key is also recorded for every destination.
   * Only an ANY-destination definition whose bare key was already seen is reported, so the report
   * depends on HashMap iteration order: a named destination met after the ANY definition is not
   * flagged.
   */
  private void checkForDuplicateKey(HashSet name, String destination, String operation, String key) {
    if (name.contains(destination + key + operation))
      System.out.println("duplicate def " + key + StackTrace.getStackTrace());
    else {
      name.add(destination + key + operation);
    }
    if (!(destination.equals("ANY"))) {
      name.add(key);
    } else {
      if (name.contains(key)) {
        System.out.println("duplicate def " + key + StackTrace.getStackTrace());
      }
      name.add(key);
    }
  }

  /**
   * Each call to removeExistingPropertyAndAddBuiltin is given the definition map and the name
   * index so it can replace same-named definitions with the built-in, and what each call returns
   * is collected into mMayBeRefererenced. The fixed built-ins come first, then the analytics
   * properties for request, response and fault under the "message" record type, then fingerprint
   * and trigger properties stored in the metadata table.
   */
  public void addBuiltIns() {
    List mayBeReferenced = new ArrayList();
    // The name index is computed once, before any replacement, so built-ins added during this call
    // are not reflected in it.
    HashMap propKeys = getPropKeysByName("*", this.mPropertyDefs);

    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.MESSAGE_ID1));

    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.HAVE_CONTENT));

    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.INSTANCE_TRACING));
    
    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.ARRIVALTIME));

    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.ENDPOINT));
    
    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.OPERATION));
    
    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.PHASE));

    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.INTERACTION_ID));
    
    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.RESPONSE_TIME1));
    
    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.SENDER1));
    
    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.FAULTACTOR1));
    
    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.FAULTCODE1));

    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.FAULTSTRING1));

    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.FAULTDETAIL1));

    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.USERID));

    mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, BuiltInProperty.IPADDRESS));

    List aaProps = new ArrayList();
    aaProps.addAll(AAProperty.getAAProperties(EnumMsgEvent.REQUEST));
    aaProps.addAll(AAProperty.getAAProperties(EnumMsgEvent.RESPONSE));
    aaProps.addAll(AAProperty.getAAProperties(EnumMsgEvent.FAULT));
    Iterator i = aaProps.iterator();
    while (i.hasNext()) {
      AAProperty aa = (AAProperty)i.next();
      BuiltInProperty bi = new BuiltInProperty(aa, "message");
      mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, bi));
    }
    List fpProps = genFingerprintProps();
    Iterator fpIt = fpProps.iterator();
    while (fpIt.hasNext()) {
      InternalProperty ip = (InternalProperty)fpIt.next();
      BuiltInProperty bi = new BuiltInProperty(ip, "fingerprint", ip.getDataType(), BuiltInProperty.STORAGE_METADATA, true);
      mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, bi));
    }
    
    List triggerProps = genTriggerProps();
    Iterator triggerIt = triggerProps.iterator();
    while (triggerIt.hasNext()) 
    {
      InternalProperty ip = (InternalProperty)triggerIt.next();
      BuiltInProperty bi = new BuiltInProperty(ip, "trigger", ip.getDataType(), BuiltInProperty.STORAGE_METADATA, true);
      mayBeReferenced.addAll(BuiltInProperty.removeExistingPropertyAndAddBuiltin(this.mPropertyDefs, propKeys, bi));
    }
    this.mMayBeRefererenced = mayBeReferenced;
    checkForDuplicateBuiltinsDebugging();
  }

  /**
   * Builds a new list on each call holding eleven internal properties. Arrival time is tied to the
   * request message, while the other ten use no message event; all eleven are marked as depending
   * on the message context.
   */
  public static List genFingerprintProps() {
    ArrayList fpProps = new ArrayList(11);
    InternalProperty arrTime = new InternalProperty();
    arrTime.setIsMsgCxtDependent(true);
    arrTime.setMessage(EnumMsgEvent.REQUEST);
    
    arrTime.setName("requestArrivalTime");
    arrTime.setPropKind(EnumInternalPropertyKind.ARRIVALTIME);
    arrTime.setDataType("long");
    
    fpProps.add(arrTime);
    
    InternalProperty outFP = new InternalProperty();
    outFP.setName("ap:outFingerprint");
    outFP.setDataType("string");
    outFP.setMessage(EnumMsgEvent.NONE);
    outFP.setIsMsgCxtDependent(true);
    outFP.setPropKind(EnumInternalPropertyKind.REQUEST_OUT_FINGERPRINT);
    fpProps.add(outFP);
    InternalProperty intId = new InternalProperty();
    intId.setName("interactionId");
    intId.setDataType("string");
    intId.setMessage(EnumMsgEvent.NONE);
    intId.setIsMsgCxtDependent(true);
    intId.setPropKind(EnumInternalPropertyKind.INTERACTIONID);
    fpProps.add(intId);

    InternalProperty targetService = new InternalProperty();
    targetService.setName("service");
    targetService.setDataType("string");
    targetService.setMessage(EnumMsgEvent.NONE);
    targetService.setIsMsgCxtDependent(true);
    targetService.setPropKind(EnumInternalPropertyKind.SERVICE);
    fpProps.add(targetService);

    InternalProperty targetServiceId = new InternalProperty();
    targetServiceId.setName("serviceId");
    targetServiceId.setDataType("string");
    targetServiceId.setMessage(EnumMsgEvent.NONE);
    targetServiceId.setIsMsgCxtDependent(true);
    targetServiceId.setPropKind(EnumInternalPropertyKind.SERVICEID);
    fpProps.add(targetServiceId);

    InternalProperty targetEP = new InternalProperty();
    targetEP.setName("endpoint");
    targetEP.setDataType("string");
    targetEP.setMessage(EnumMsgEvent.NONE);
    targetEP.setIsMsgCxtDependent(true);
    targetEP.setPropKind(EnumInternalPropertyKind.ENDPOINT);
    fpProps.add(targetEP);

    InternalProperty targetOP = new InternalProperty();
    targetOP.setName("operation");
    targetOP.setDataType("string");
    targetOP.setMessage(EnumMsgEvent.NONE);
    targetOP.setIsMsgCxtDependent(true);
    targetOP.setPropKind(EnumInternalPropertyKind.OPERATION);
    fpProps.add(targetOP);

    InternalProperty callerService = new InternalProperty();
    callerService.setName("callerService");
    callerService.setDataType("string");
    callerService.setMessage(EnumMsgEvent.NONE);
    callerService.setIsMsgCxtDependent(true);
    callerService.setPropKind(EnumInternalPropertyKind.CALLERSERVICE);
    fpProps.add(callerService);

    InternalProperty callerServiceId = new InternalProperty();
    callerServiceId.setName("callerServiceId");
    callerServiceId.setDataType("string");
    callerServiceId.setMessage(EnumMsgEvent.NONE);
    callerServiceId.setIsMsgCxtDependent(true);
    callerServiceId.setPropKind(EnumInternalPropertyKind.CALLERSERVICEID);
    fpProps.add(callerServiceId);

    InternalProperty callerEP = new InternalProperty();
    callerEP.setName("callerEndpoint");
    callerEP.setDataType("string");
    callerEP.setMessage(EnumMsgEvent.NONE);
    callerEP.setIsMsgCxtDependent(true);
    callerEP.setPropKind(EnumInternalPropertyKind.CALLERENDPOINT);
    fpProps.add(callerEP);

    InternalProperty callerOP = new InternalProperty();
    callerOP.setName("callerOperation");
    callerOP.setDataType("string");
    callerOP.setMessage(EnumMsgEvent.NONE);
    callerOP.setIsMsgCxtDependent(true);
    callerOP.setPropKind(EnumInternalPropertyKind.CALLEROPERATION);
    fpProps.add(callerOP);

    return fpProps;
  }
  
  /**
   * Builds a new list of seven internal properties on each call; as with the fingerprint list,
   * only arrival time is tied to the request message.
   */
  public static List genTriggerProps() 
  {
    ArrayList triggerProps = new ArrayList(7);
    InternalProperty arrTime = new InternalProperty();
    arrTime.setIsMsgCxtDependent(true);
    arrTime.setMessage(EnumMsgEvent.REQUEST);
    
    arrTime.setName("requestArrivalTime");
    arrTime.setPropKind(EnumInternalPropertyKind.ARRIVALTIME);
    arrTime.setDataType("long");
    
    triggerProps.add(arrTime);
    
    InternalProperty outFP = new InternalProperty();
    outFP.setName("txDefinitionId");
    outFP.setDataType("string");
    outFP.setMessage(EnumMsgEvent.NONE);
    outFP.setIsMsgCxtDependent(true);
    outFP.setPropKind(EnumInternalPropertyKind.TXDEFINITIONID);
    triggerProps.add(outFP);
    
    InternalProperty intId = new InternalProperty();
    intId.setName("interactionId");
    intId.setDataType("string");
    intId.setMessage(EnumMsgEvent.NONE);
    intId.setIsMsgCxtDependent(true);
    intId.setPropKind(EnumInternalPropertyKind.INTERACTIONID);
    triggerProps.add(intId);

    InternalProperty condName = new InternalProperty();
    condName.setName("exceptionType");
    condName.setDataType("string");
    condName.setMessage(EnumMsgEvent.NONE);
    condName.setIsMsgCxtDependent(true);
    condName.setPropKind(EnumInternalPropertyKind.EXCEPTIONTYPE);
    triggerProps.add(condName);

    InternalProperty phase = new InternalProperty();
    phase.setName("phase");
    phase.setDataType("string");
    phase.setMessage(EnumMsgEvent.NONE);
    phase.setIsMsgCxtDependent(true);
    phase.setPropKind(EnumInternalPropertyKind.PHASE);
    triggerProps.add(phase);

    InternalProperty ep = new InternalProperty();
    ep.setName("endpoint");
    ep.setDataType("string");
    ep.setMessage(EnumMsgEvent.NONE);
    ep.setIsMsgCxtDependent(true);
    ep.setPropKind(EnumInternalPropertyKind.ENDPOINT);
    triggerProps.add(ep);

    InternalProperty monitorId = new InternalProperty();
    monitorId.setName("monitorId");
    monitorId.setDataType("string");
    monitorId.setMessage(EnumMsgEvent.NONE);
    monitorId.setIsMsgCxtDependent(true);
    monitorId.setPropKind(EnumInternalPropertyKind.MONITORID);
    triggerProps.add(monitorId);

    return triggerProps;
  }

  /**
   * Groups map keys by record type concatenated with name, keeping definitions whose record type
   * equals the requested one or when either side is "*". A map key appears once per qualifying
   * definition in its list.
   */
  private HashMap getPropKeysByName(String recordType, HashMap defs) {
    HashMap ret = new HashMap();
    Iterator i = defs.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry e = (Map.Entry)i.next();
      Object key = e.getKey();
      List propList = (List)e.getValue();
      Iterator j = propList.iterator();
      while (j.hasNext()) {
        PropertyDefImpl prop = (PropertyDefImpl)j.next();
        if ((!(prop.getRecordType().equals(recordType))) && (!(prop.getRecordType().equals("*"))) && (!(recordType.equals("*"))))
          continue;
        String listKey = prop.getRecordType(null) + prop.getName();
        List keyList = (List)ret.get(listKey);
        if (keyList == null) {
          keyList = new ArrayList();
          ret.put(listKey, keyList);
        }
        keyList.add(key);
      }
    }

    return ret;
  }

  /**
   * Only element children are examined. propertyReference names are queued for later resolution,
   * logProperty elements become definitions for the given destination, and other elements are
   * logged and skipped. A root that is not the amf properties element throws.
   */
  protected void loadPropertyDefintions(Node n, String destination, HashMap defs)
    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
  {
    if (DOM.isNodeNamed(n, "http://namespace.raldevik.com/amf", "properties"))
    {
      NodeList props = n.getChildNodes();
      int propCount = props.getLength();
      for (int i = 0; i < propCount; i++) {
        Node propnode = props.item(i);
        if (propnode.getNodeType() == 1)
        {
          if (propnode.getLocalName().equals("propertyReference")) {
            Element propElement = (Element)propnode;
            String refName = propElement.getAttribute("ref");
            if (refName == null) {
              sLogger.warning("property reference has a NULL ref attribute...skipping");
            } else {
              if (this.mPropertyRefs == null) {
                this.mPropertyRefs = new ArrayList();
              }
              this.mPropertyRefs.add(refName);
            }
            
          }
          else
          {
            if (!(DOM.isNodeNamed(propnode, "http://namespace.raldevik.com/amf", "logProperty")))
            {
              sLogger.warning("property manager found an unknown node while trying to parse.  skipping. node: " + DocumentPrettyPrinter.SimplePrint(propnode));
              continue;

            }

            PropertyDefImpl pdi = new PropertyDefImpl(propnode, destination);
            String key = getPropKey(pdi);
            if (pdi.requiresPropertyNumbers()) {
              this.mRequirePropertyNumbers = true;
            }
            addProperty(key, pdi);
          }
        }
      }
      return;
    }

    throw new RuntimeException("unexpected tag:" + n.getNodeName());
  }

  /**
   * Resolves each queued name for this destination and adds the result. Each resolved name is
   * removed from the queue, so if a later name fails and throws, a retry handles only what
   * remains. Keys and table sets are recomputed at the end; built-ins are not added here.
   */
  public void resolvePropertyReferences(IPropertyReferenceResolver resolver)
    throws SerializationException
  {
    if (this.mPropertyRefs == null) {
      return;
    }
    Iterator i = this.mPropertyRefs.iterator();
    while (i.hasNext()) {
      String refName = (String)i.next();
      PropertyDefImpl pdi = resolver.resolve(refName, this.mDestination);
      if (pdi == null) {
        throw new RuntimeException("unable to resolve property reference " + refName);
      }

      String key = getPropKey(pdi);
      pdi.initOnlySetPropKey(pdi, key);
      if (pdi.requiresPropertyNumbers()) {
        this.mRequirePropertyNumbers = true;
      }
      addProperty(key, pdi);


      i.remove();
    }

    if (this.mPropertyRefs.size() > 0) {
      throw new RuntimeException("unresolved property references remain: " + this.mPropertyRefs);
    }

    setPropKeysAndComputeHavePropertyMaps();
  }

  /**
   * Wildcards for endpoint, operation and phase make getPropKey return just destination, record
   * type and name.
   */
  public static String getSummaryPropKey(PropertyDefImpl pd)
  {
    return getPropKey(pd.getDestination(), pd.getRecordType(), pd.getName(), "*", "*", "*");
  }

  /**
   * A stored full key takes precedence over one rebuilt from the definition's current fields.
   */
  public static String getPropKey(PropertyDefImpl pd) {
    String key = pd.getFullPropKey();
    if (key != null) {
      return key;
    }
    return getPropKey(pd.getDestination(), pd.getRecordType(), pd.getName(), pd.getMsgEndpoint(null), pd.getMsgOperation(null), pd.getMsgPhase(null));
  }

  /**
   * Joins destination, record type and name with dots, then appends each of endpoint, operation
   * and phase that is not a wildcard. For example "orders", "message", "total" with wildcard
   * endpoint, operation "submit" and phase "request" give "orders.message.total.submit.request".
   */
  public static String getPropKey(String dest, String rt, String name, String ep, String op, String ph) {
    StringBuffer sb = new StringBuffer(50);
    sb.append(dest);
    sb.append(".");
    sb.append(rt);
    sb.append(".");
    sb.append(name);
    if (!(PropertyDefImpl.isWildcard(ep))) {
      sb.append(".");
      sb.append(ep);
    }
    if (!(PropertyDefImpl.isWildcard(op))) {
      sb.append(".");
      sb.append(op);
    }
    if (!(PropertyDefImpl.isWildcard(ph))) {
      sb.append(".");
      sb.append(ph);
    }
    return sb.toString();
  }

  /**
   * Returns null when nothing matches, and throws if the matches carry different names.
   */
  public PropertyDefImpl getPropertyForQuery(PropertyName pn)
  {
    List props = findPropertyDefintions(pn);
    return findPropWithHighestGUIDSameName(props);
  }

  /**
   * Among definitions with the same name the highest key wins; for keys 3 and 7 the one with 7 is
   * returned. A second distinct name throws, and an empty list returns null.
   */
  private PropertyDefImpl findPropWithHighestGUIDSameName(List props)
  {
    PropertyDefImpl pdi = null;
    Iterator i = props.iterator();
    while (i.hasNext()) {
      PropertyDefImpl tmp = (PropertyDefImpl)i.next();
      if (pdi != null)
      {
        if (pdi.getName().equals(tmp.getName()))
        {
          if (tmp.getKey() > pdi.getKey())
            pdi = tmp;
          continue;
        }
        throw new RuntimeException("more than one propdef found for a fully qualified property");
      }
      pdi = tmp;
    }
    return pdi;
  }

  /**
   * If the number index was never built, forces a full load through the shared runtime instance.
   * Lookup tries the given destination and then "ANY", and logs and returns null when both miss.
   */
  public synchronized PropertyDefImpl getPropertyByKey(long propno, String destination)
  {
    if (this.mPropsByPropNumber == null) {
      this.mPropertyNumbersLoaded = false;
      this.mRequirePropertyNumbers = true;
      loadPropertyNumbers(MessageLogRuntime.getInstance());
    }
    PropertyDefImpl ret = (PropertyDefImpl)this.mPropsByPropNumber.get(destination + propno);
    if (ret == null) {
      ret = (PropertyDefImpl)this.mPropsByPropNumber.get("ANY" + propno);
    }
    if (ret == null) {
      sLogger.info(" property " + destination + propno + " not found");
    }
    return ret;
  }

  /**
   * Writes every definition under a new properties element in map iteration order and returns the
   * pretty-printed text.
   */
  String toXML() throws SerializationException {
    Document d = DocumentInstanceFactory.newDocument();
    Element top = d.createElement("properties");
    Iterator i = this.mPropertyDefs.keySet().iterator();
    while (i.hasNext()) {
      String key = (String)i.next();
      List propList = (List)this.mPropertyDefs.get(key);
      Iterator j = propList.iterator();
      while (j.hasNext()) {
        PropertyDefImpl pdi = (PropertyDefImpl)j.next();
        pdi.toXML(top);
      }
    }
    d.appendChild(top);
    return DocumentPrettyPrinter.SimplePrint(d);
  }

  /**
   * The definition is stored under the key getPropKey computes from the definition itself.
   */
  public synchronized void addProperty(String key, PropertyDefImpl pi)
  {
    addProperty(this.mPropertyDefs, pi);
  }

  /**
   * A definition whose storage type is already in the list for its key is dropped without notice,
   * yet the list is still put back and the definition still receives its key.
   */
  public static void addProperty(Map propmap, PropertyDefImpl pi) {
    String key = getPropKey(pi);
    List propList = (List)propmap.get(key);
    if (propList == null)
      propList = new ArrayList(1);
    if (!(hasPropertyOfSameType(pi, propList))) {
      propList.add(pi);
    }
    propmap.put(key, propList);
    pi.initOnlySetPropKey(pi, getPropKey(pi));
  }

  private static boolean hasPropertyOfSameType(PropertyDefImpl pi, List propList) {
    Iterator i = propList.iterator();
    while (i.hasNext()) {
      PropertyDefImpl tmp = (PropertyDefImpl)i.next();
      if (tmp.getStorageType().equals(pi.getStorageType()))
        return true;
    }
    return false;
  }

  /**
   * For each numbered definition, builds a name-less PropertyName from its destination, record
   * type, endpoint, operation and phase, and checks each such key once. It skips built-ins
   * numbered -100, definitions numbered -1, and message or wildcard record types with any wildcard
   * endpoint, operation or phase. All definitions matching that name are then tested for a shared
   * storage slot.
   */
  public synchronized void validate()
  {
    HashSet s = new HashSet();
    Iterator i = this.mPropertyDefs.values().iterator();
    while (i.hasNext()) {
      List propList = (List)i.next();
      Iterator j = propList.iterator();
      while (j.hasNext())
      {
        PropertyDefImpl pdi = (PropertyDefImpl)j.next();
        if ((pdi.getIsBuiltIn()) && (pdi.getTypePropertyNumber() == -100L)) {
          continue;
        }
        PropertyName pn = new PropertyName(pdi.getDestination(), pdi.getRecordType(), null, pdi.getMsgEndpoint(null), pdi.getMsgOperation(null), pdi.getMsgPhase(null));

        String key = pn.getPropKey();

        if ((s.contains(key)) || ((pdi.getIsBuiltIn()) && (pdi.getTypePropertyNumber() == -100L)) || (pdi.getTypePropertyNumber() == -1L)
            || (((PropertyDefImpl.isWildcard(pdi.getRecordType())) || ("message".equals(pdi.getRecordType())))
                && ((PropertyDefImpl.isWildcard(pdi.getMsgEndpoint(null))) || (PropertyDefImpl.isWildcard(pdi.getMsgOperation(null))) || (PropertyDefImpl.isWildcard(pdi.getMsgPhase(null))))))
          continue;

        List defs = findPropertyDefintions(pn);
        if (hasConflict(defs)) {
          throw new RuntimeException("conflict in property numbers");
        }

        s.add(key);
      }
    }
  }

  /**
   * Two definitions conflict when they share destination, storage type, fragment id and column id;
   * on a conflict the whole list is printed to standard output. Definitions skipped by validate's
   * number rules are skipped here too.
   */
  private boolean hasConflict(List defs) {
    HashSet s = new HashSet();
    Iterator i = defs.iterator();
    while (i.hasNext()) {
      PropertyDefImpl pdi = (PropertyDefImpl)i.next();
      if (((pdi.getIsBuiltIn()) && (pdi.getTypePropertyNumber() == -100L)) || (pdi.getTypePropertyNumber() == -1L))
      {
        continue;
      }
      String key = pdi.getDestination(null) + pdi.getStorageType() + pdi.getFragmentId(5) + pdi.getColumnId(5);

      if (s.contains(key)) {
        System.out.println("definitions: " + defs);
        return true;
      }
      s.add(key);
    }

    return false;
  }

  public synchronized void setPropertyNumbersLoaded(boolean b) {
    this.mPropertyNumbersLoaded = b;
  }
  
  
  /**
   * Moves definitions from oldEP to newEP and replaces oldDest with newDest in aggregate
   * expressions and group-by names; the destination field of each definition is left as it is.
   * Keys are recomputed and the map is rebuilt, so colliding definitions with the same storage
   * type keep only the first. The cache is cleared because the map is new.
   */
  public synchronized void replaceDestination(String oldDest, String newDest, String oldEP, String newEP)
  {
    HashMap newProps = new HashMap();
    Iterator i = this.mPropertyDefs.values().iterator();
    while (i.hasNext()) {
      List propList = (List)i.next();
      Iterator j = propList.iterator();
      while (j.hasNext()) {
        PropertyDefImpl pdi = (PropertyDefImpl)j.next();
        if (oldEP.equals(pdi.getMsgEndpoint(null)))
          pdi.setMsgEndpoint(newEP);
        if ((pdi.getMsgProperty() instanceof AggregateProperty)) {
          AggregateProperty aggregate = (AggregateProperty)pdi.getMsgProperty();
          aggregate.setValue(StringUtil.replaceString(aggregate.getValue(), oldDest, newDest));
          if (aggregate.getGroupBy() != null) {
            Iterator groupByIt = aggregate.getGroupBy().iterator();
            while (groupByIt.hasNext()) {
              IGroupByExpr gbe = (IGroupByExpr)groupByIt.next();
              gbe.setPropertyName(StringUtil.replaceString(gbe.getPropertyName(), oldDest, newDest));
            }
          }
        }

        pdi.initOnlySetPropKey(pdi, getPropKey(pdi.getDestination(), pdi.getRecordType(), pdi.getName(), pdi.getMsgEndpoint(null), pdi.getMsgOperation(null), pdi.getMsgPhase(null)));
        addProperty(newProps, pdi);
      }
    }
    this.mPropertyDefs = newProps;
    this.mFilterCache.clear();
  }

  /**
   * A null destination returns every aggregate. Results are cached per destination string, so null
   * is cached under "aggPropsnull".
   */
  public synchronized List findAggregates(String destName) {
    String key = "aggProps" + destName;
    List ret = (List)this.mFilterCache.get(key);
    if (ret != null) {
      return ret;
    }
    ret = new ArrayList();
    Iterator i = this.mPropertyDefs.values().iterator();
    while (i.hasNext()) {
      List propList = (List)i.next();
      Iterator j = propList.iterator();
      while (j.hasNext()) {
        PropertyDefImpl pdi = (PropertyDefImpl)j.next();
        if ((!(pdi.isAggregate())) || ((destName != null) && (!(pdi.getDestination().equals(destName)))))
          continue;
        ret.add(pdi);
      }
    }

    this.mFilterCache.put(key, ret);
    return ret;
  }

  /**
   * Parses the key string back into a PropertyName and converts its destination part into a QName.
   */
  public static QName summaryPropKeyGetDestination(String windowmetadatakey) {
    PropertyName pn = new PropertyName(windowmetadatakey, false);

    return SQLGeneratorUtils.parseQname(pn.getDestination());
  }

  public synchronized long getPropertyLoadTime()
  {
    return this.mPropertyLoadTime;
  }

  /**
   * True as soon as any message-record definition for the destination has a message property that
   * does not depend on the message context; the answer is cached per destination.
   */
  public synchronized boolean hasOOBProps(String dest)
  {
    String key = "OOBProps" + dest;
    Boolean b = (Boolean)this.mFilterCache.get(key);
    if (b != null) {
      return b.booleanValue();
    }
    List props = findPropertyDefintions(new PropertyName(dest, "message", "*"));
    if (props != null) {
      Iterator i = props.iterator();
      while (i.hasNext()) {
        PropertyDefImpl pdi = (PropertyDefImpl)i.next();
        if (pdi.getMsgProperty().getIsMsgCxtDependent())
          continue;
        this.mFilterCache.put(key, Boolean.TRUE);
        return true;
      }
    }

    this.mFilterCache.put(key, Boolean.FALSE);
    return false;
  }

  /**
   * Returns null for a missing entry, a missing value or text that does not parse; "42" gives 42,
   * while "4.2" gives null without logging.
   */
  public static Long getPropertyValueAsLong(Map extractedProps, String prop)
  {
    PropertyInstance value = (PropertyInstance)extractedProps.get(prop);
    if ((value != null) && (value.getValue() != null))
    {
      String s = value.getValue().getValue();
      try {
        return new Long(s);
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Requires a full key, since extracted values are stored under that key; without one it throws.
   */
  public static String getPropertyValueAsString(Map extractedProps, PropertyDefImpl prop) {
    if (prop.getFullPropKey() == null)
      throw new RuntimeException("property doesn't have key");
    return getPropertyValueAsString(extractedProps, prop.getFullPropKey());
  }

  public static String getPropertyValueAsString(Map extractedProps, String key) {
    PropertyInstance pi = (PropertyInstance)extractedProps.get(key);
    if (pi != null) {
      IDataValue dv = pi.getValue();
      if (dv != null)
        return dv.getValue();
    }
    return null;
  }

  /**
   * Unlike the String-keyed overload, a parse failure is logged at info level before null is
   * returned.
   */
  public static Long getPropertyValueAsLong(Map extractedProps, PropertyDefImpl property) {
    String value = getPropertyValueAsString(extractedProps, property);
    if (value != null)
    {
      try {
        Long l = new Long(value);

        return l; } catch (Exception e) {
      }
      sLogger.info("error parsing long: " + value);
    }

    return null;
  }

  /**
   * Destinations, possibly "ANY", that have definitions in the numeric or string property table;
   * filled by setPropKeysAndComputeHavePropertyMaps and only ever added to.
   */
  private HashSet mHaveNumericProps = new HashSet();
  private HashSet mHaveStringProps = new HashSet();
  /**
   * What the most recent addBuiltIns call collected from its replacement calls.
   */
  private List mMayBeRefererenced;

  /**
   * An "ANY" entry makes every destination answer true.
   */
  public synchronized boolean haveNumericTableProperties(String destName)
  {
    return (this.mHaveNumericProps.contains(destName)) || (this.mHaveNumericProps.contains("ANY"));
  }

  public synchronized boolean haveStringTableProperties(String destName) {
    return (this.mHaveStringProps.contains(destName)) || (this.mHaveStringProps.contains("ANY"));
  }
  
  
  
  /**
   * Exact-key lookup that returns null when the key is absent or its list is empty, and throws
   * when more than one definition shares the key.
   */
  public PropertyDefImpl getMeasurementProperty(String propKey)
  {
    List propList = (List)this.mPropertyDefs.get(propKey);
    PropertyDefImpl pdi = null;
    if (propList != null) {
      if (propList.size() > 1) {
        throw new RuntimeException("expected to find 1 prop def for key " + propKey + ", found " + propList.size());
      }

      if (propList.size() == 1)
        pdi = (PropertyDefImpl)propList.get(0);
    }
    return pdi;
  }
}
