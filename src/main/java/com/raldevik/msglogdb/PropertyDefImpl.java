/*
 * Holds one message-log property definition, built either from explicit arguments or from an
 * AP-namespace logProperty XML element. The definition filters messages by endpoint, operation and
 * phase, where "*" matches anything. It stores a declared type and, optionally, an attached
 * IMsgProperty that does the real evaluation and aggregation. Evaluated string values are cut to a
 * length chosen by internal property kind. Key and property numbers stay at UNASSIGNED_KEY until
 * the setters run, and getFragmentId and getColumnId need the type property number set first.
 * Static state holds the element-name-to-class table, the namespace maps and a lazily fetched
 * deserializer.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.cdo.IAggregateProperty;
import com.raldevik.cdo.IInternalProperty;
import com.raldevik.cdo.IMsgContextInfo;
import com.raldevik.cdo.IMsgProperty;
import com.raldevik.cdo.IRuntimeProperty;
import com.raldevik.cdo.IXpathProperty;
import com.raldevik.cdo.impl.AggregateProperty;
import com.raldevik.cdo.impl.XpathProperty;
import com.raldevik.cdo.manager.SOAManager;
import com.raldevik.datastore.types.msglog.impl.PropertyDef;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentMap;
import com.raldevik.util.xmlaccess.NamespaceMap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluation, aggregation, group-by and serialization are delegated to mCDOProp when one is
 * attached; without it, most of those calls return null or false.
 */
public class PropertyDefImpl extends PropertyDef implements IRuntimeProperty {

    /**
     * Starts at UNASSIGNED_KEY (-100); getHavePropertyNumbers is true only once setKey stores a
     * larger value.
     */
    protected long                   mKey;

    protected long                   mPropertyNo;                                // mapping from name to property number in Property table

    /**
     * Treated as 1-based by getFragmentId and getColumnId, which split it into a slot and a
     * column.
     */
    protected long                   mTypePropertyNo;                            // property number restricted to combination of destination/type

    /**
     * Derived from mTypeAsStr by typeNameToClass; decides getStorageType and isNumericProperty.
     */
    protected Class                  mType;

    protected String                 mTypeAsStr;

    // if this property is bound to the band or not
    protected boolean                mIsInBand;

    /**
     * Defaults to "*" through commonInit; the getMsg* methods treat "*" as a wildcard.
     */
    protected String                 MsgEndpoint;

    protected String                 MsgOperation;

    protected String                 MsgPhase;

    /**
     * When null, evaluate returns null, isGroupBy and isAggregate return false, and
     * isPropertyFromDB returns true.
     */
    protected volatile IMsgProperty  mCDOProp;                                   // cdo
                                                                                  // prop,
                                                                                  // not
                                                                                  // persistent
    protected volatile String         mPropKey;
    
    /**
     * Filled only by initOnlySetPropKey, from genExtractedValueKey.
     */
    protected volatile String         mExtractedValueKey;

    public static final String       REQUEST_PHASE    = "request";

    public static final String       TOP_TAG          = "Properties";

    public static final String       LOGPROPERTY      = "logProperty";

    public static final String       ANY              = "*";

    public static final String       DEST_ANY         = "ANY";

    /**
     * Sentinel for mKey, mPropertyNo and mTypePropertyNo; getFragmentId and getColumnId throw
     * while mTypePropertyNo holds it.
     */
    public static final int          UNASSIGNED_KEY   = -100;

    private static final String      INBAND           = "inBand";

    private static final String      RECORDTYPE       = "recordType";

    /**
     * Maps namespace URI to prefix; it feeds sNsGen, which toXML uses to serialize the CDO
     * property.
     */
    private static HashMap           sNsMap;

    /**
     * Maps prefix to URI, the reverse of sNsMap; the static block reassigns it.
     */
    private static NamespaceMap      sNsm             = new NamespaceMap();

    public static NamespaceGenerator sNsGen           = null;

    /**
     * Cached by getDeserializer and cleared by cleanup.
     */
    private static Deserializer      sDeser           = null;

    public static final String       WSIL_NAMESPACE   = "http://schemas.xmlsoap.org/ws/2001/10/inspection/";

    public static final String       AP_PREFIX        = "ap";

    public static final String       AP               = "http://namespace.raldevik.com/amf";

    public static final String       SOAP_11_ENV_PREFIX = "soapenv";
    public static final String       SOAP_11_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    
    public static final String       SOAP_ENV_PREFIX = "soapenv";
    public static final String       SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static final String       WSDL_NAMESPACE   = "http://schemas.xmlsoap.org/wsdl/";

    public static final String       BPELEXT_NAMESPACE   = "http://namespace.raldevik.com/bpelext/";

    private static final String      CDOPROP          = "cdoprop";

    /**
     * Maps the local name of a property element to the interface fromXML asks the deserializer to
     * instantiate.
     */
    private static HashMap           sClassMap        = null;

    private static final String      INTERNALPROP_TAG = "internal";

    private static final String      XPATHPROP_TAG    = "xpath";

    public static final String      AGGREGATEPROP_TAG    = "aggregate";

    public static final String      SUMMARY_PHASE    = "summary";
    
    private static final String      WHEN_CLAUSE      = "when";

    private static final String      ENDPOINT         = "endpoint";

    public static final String       OPERATION        = "operation";

    private static final String      PHASE            = "phase";

    protected EnumInternalPropertyKind mInternalPropertyKind;

    static {
        // add a class for each internal property when we add that support
        sClassMap = new HashMap();
        // Only these three local names are accepted inside a logProperty; any other element makes
        // fromXML throw.
        sClassMap.put(XPATHPROP_TAG, IXpathProperty.class);
        sClassMap.put(INTERNALPROP_TAG, IInternalProperty.class);
        sClassMap.put(AGGREGATEPROP_TAG, IAggregateProperty.class);
        
        sNsMap = new HashMap();

        sNsMap.put(AP, AP_PREFIX);

        sNsMap.put(SOAP_11_ENV, SOAP_11_ENV_PREFIX);

        sNsMap.put(WSIL_NAMESPACE, "wsil");
        sNsMap.put(WSDL_NAMESPACE, "wsdl");

        sNsm = new NamespaceMap();
        sNsm.add(AP_PREFIX, AP);

        sNsm.add(SOAP_11_ENV_PREFIX, SOAP_11_ENV);

        sNsm.add("wsil", WSIL_NAMESPACE);
        sNsm.add("wsdl", WSDL_NAMESPACE);

        // Built last, after sNsMap is filled.
        sNsGen = new NamespaceGenerator(sNsMap);
    }

    public PropertyDefImpl(String destination, String recordtype, String name, 
        String type, String ep, String op, String ph) {
        // commonInit runs first so the defaults it sets are then replaced by the arguments.
        // setObjectForInternalProperty must follow setName because it reads the name. An unknown
        // type string makes typeNameToClass throw.
        commonInit();
        setDestination(destination);
        setRecordType(recordtype);
        setName(name);
        setMsgEndpoint(ep);
        setMsgOperation(op);
        setMsgPhase(ph);
        setObjectForInternalProperty();
        mTypeAsStr = getDataValueTypeName(type);
        mType = typeNameToClass(mTypeAsStr);
    }
    
    // xform types that CDO allows that we don't allow
    String getDataValueTypeName(String type) {
        // Example: "int" becomes "integer", which typeNameToClass maps to Integer.class; any other
        // string passes through unchanged.
        if ("int".equals(type)) {
            return "integer";
        }
        return type;
    }

    private void setObjectForInternalProperty() {
        String name = getName();
        // Names that are not predefined leave mInternalPropertyKind null, so isInternalProperty
        // returns false.
        if (EnumInternalPropertyKind.isPredefined(name))
            mInternalPropertyKind = EnumInternalPropertyKind.getInstance(name);
    }

    public boolean isInBand() {
        return mIsInBand;
    }

    public void setIsInBand(boolean value) {
        mIsInBand = value;
    }

    private static Deserializer getDeserializer() {
        // Fetched from SOAManager on first use and reused; after cleanup, the next call fetches it
        // again.
        if (sDeser == null)
            sDeser = SOAManager.getDefaultDeserializer();
        return sDeser;
    }

    public static void cleanup() {
        sDeser = null;
    }

    public PropertyDefImpl() {
        commonInit();
    }

    public static com.raldevik.msglogdb.PropertyName parsePropertyName(
        String s, boolean isMessageType) {
        return new PropertyName(s, isMessageType);
    }

    public PropertyDefImpl(Node n, String destination) {
        commonInit();

        fromXML(n, destination);
        // The internal kind comes from the deserialized property only when that property is an
        // IInternalProperty; the name is not checked against the predefined list here.
        if (mCDOProp != null && mCDOProp instanceof IInternalProperty)
            mInternalPropertyKind = 
                ((IInternalProperty) mCDOProp).getPropKind();
    }

    void commonInit() {
        // Resets only the numbers and filters; the type, the CDO property, the in-band flag and
        // the keys are left untouched.
        mKey = UNASSIGNED_KEY;
        mPropertyNo = UNASSIGNED_KEY;
        mTypePropertyNo = UNASSIGNED_KEY;
        MsgEndpoint = ANY;
        MsgOperation = ANY;
        MsgPhase = ANY;
    }

    public DataValue evaluate(DocumentInstance di) {
        DataValue ret = null;
        if (mCDOProp == null)
            return null;
        // The CDO result goes through truncatePropertyValue, so only string values longer than
        // calcMaxLength are shortened.
        ret = truncatePropertyValue(mCDOProp.evaluate(di), 
            calcMaxLength());                                                                                                 
        return ret;
    }

    public DataValue evaluate(DocumentMap msgCxt, IMsgContextInfo msgCxtInfo, 
            String phase) {
        if (mCDOProp == null)
            return null;
        // Same truncation rule as the DocumentInstance overload, applied to the phase-aware
        // evaluation.
        int maxlen = calcMaxLength();
        return truncatePropertyValue(mCDOProp.evaluate(msgCxt, msgCxtInfo, 
            phase), 
            maxlen);
    }

    int calcMaxLength() {
        return calcMaxLength(getInternalPropertyKind());
    }

    public static int calcMaxLength(EnumInternalPropertyKind kind) {
        // Only the OPERATION kind gets the operation limit; every other kind, including a null
        // kind for non-internal properties, gets MAXSTRINGLENGTH.
        if (kind == EnumInternalPropertyKind.OPERATION)
            return MsgLogSQLGenerator.MAXOPERATIONLENGTH;
        return MsgLogSQLGenerator.MAXSTRINGLENGTH;
    }

    public static String truncatePropertyValue(String s, int len) {
        if (s == null)
            return null;
        // Example: "abcdef" with len 4 gives "abcd"; a string of length 4 or less comes back as
        // the same instance.
        if (s.length() <= len)
            return s;
        return s.substring(0, len);
    }

    public static DataValue truncatePropertyValue(DataValue ret, int maxlen) {
        // Non-string values and null pass through unchanged.
        if (ret != null && ret.getDataValueType() == String.class) {
            String val = (String) ret.getValue();
            boolean valchanged = false;
            String newval = truncatePropertyValue(val, maxlen);
            // The reference comparison works because the String overload returns the same instance
            // when nothing was cut, so a new DataValue is made only after truncation.
            if (val != newval) {
                ret = new DataValue(newval);
            }
        }
        return ret;
    }

    public boolean isGroupBy() {
        if (mCDOProp == null) { return false; }
        return mCDOProp.isGroupBy();
    }

    public boolean isAggregate() {
        if (mCDOProp == null) { return false; }
        return mCDOProp.isAggregate();
    }

     public List computeAggregate(Object state) {
        if (mCDOProp == null) { return null; }
        return mCDOProp.computeAggregate(state);
    }

    public void addAggregateValue(Object state, Map propertyValues, 
        long arrivalTime, LogEntryId bundleId, 
        String extractedPhase, String prefix) {
        if (mCDOProp == null)
            return;
        // Without a caller prefix, the prefix is the full property key up to and including its
        // last dot. Example: "ep.op.ph.name" gives "ep.op.ph.", and a key with no dot gives "".
        // initOnlySetPropKey must have set the key, or substring is called on null.
        if (prefix == null) {
            prefix = getFullPropKey();
            prefix = prefix.substring(0, prefix.lastIndexOf('.')+1);
        }
        mCDOProp.addAggregateValue(state, propertyValues, arrivalTime, bundleId, extractedPhase, prefix);
    }

    public Object newAggregateInstance(long windowSize) {
        if (mCDOProp == null)
            return null;
        return mCDOProp.newAggregateInstance(windowSize);
    }

    public long getWindowSize() {
        // Has no null check, so it needs an attached CDO property.
        return mCDOProp.getWindowSize();
    }

    // there can be default properties
    boolean getHavePropertyNumbers() {
        // Default properties keep the sentinel key and report false here.
        return mKey > UNASSIGNED_KEY;
    }

    boolean isPropertyFromDB() {
        return mCDOProp == null;
    }

    protected Class typeNameToClass(String type) {
        // Matching ignores case. "boolean" maps to String.class, "number" and "double" to Double,
        // and "numeric" and "float" to Float. A null type throws NullPointerException from the
        // first comparison.
        if (type.equalsIgnoreCase("string"))
            return String.class;
        // we use number for double
        if (type.equalsIgnoreCase("number"))
            return Double.class;
        if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer"))
            return Integer.class;
        if (type.equalsIgnoreCase("long"))
            return Long.class;
        if (type.equalsIgnoreCase("numeric"))
            return Float.class;
        if (type.equalsIgnoreCase("boolean"))
            return String.class;
        if (type.equalsIgnoreCase("double"))
            return Double.class;
        if (type.equalsIgnoreCase("float"))
            return Float.class;
        if (type.equalsIgnoreCase("date"))
            return Date.class;

        throw new RuntimeException("unknown property type: " + type);
    }

    // storage type may be different from java type, because of the way we
    // serialize
    public String getStorageType() {
        // typeNameToClass never yields Boolean, so boolean properties already arrive as
        // String.class. Date and every numeric class store as "number".
        if (mType == String.class || mType == Boolean.class)
            return "string";
        else
            return "number";
    }

    public String getTypeNameStr() {
        return mTypeAsStr;
    }

    public long getKey() {
        return mKey;
    }

    public void setKey(long i) {
        mKey = i;
    }

    public long getMessagePropertyNumber() {
        return mPropertyNo;
    }

    public void setMessagePropertyNumber(long i) {
        mPropertyNo = i;
    }

    public long getTypePropertyNumber() {
        return mTypePropertyNo;
    }

    public void setTypePropertyNumber(long i) {
        mTypePropertyNo = i;
    }

    public int getFragmentId(int k) {
        // Needs setTypePropertyNumber to have stored a real number first.
        if (mTypePropertyNo == UNASSIGNED_KEY)
            throw new RuntimeException("property numbers not loaded");
        long num = mTypePropertyNo;
        // Example: k=10 and type number 25 give slot (25-1)/10 = 2. A wildcard or built-in
        // property gets -(2+1000) = -1002, keeping those fragment ids apart from ordinary ones.
        int slot = (int) ( (num - 1) / k);
        // wildcard and built-in properties get negative fragment ids
        if (containsWildcards() || getIsBuiltIn()) {
            return -(slot + 1000);
        } else {
            return slot;
        }
    }
    
    private boolean containsWildcards() {
      // Passing null returns each stored value unchanged, so only a literal "*" counts as a
      // wildcard; the destination is not checked.
      return isWildcard(getRecordType())
        || isWildcard(getMsgEndpoint(null))
        || isWildcard(getMsgOperation(null))
        || isWildcard(getMsgPhase(null)); 
    }

    public int getColumnId(int k) {
        if (mTypePropertyNo == UNASSIGNED_KEY)
            throw new RuntimeException("property numbers not loaded");
        // Gives a column from 1 to k. Example: type number 25 with k=10 gives 24%10+1 = 5, which
        // pairs with fragment slot 2 from getFragmentId.
        return (int) ( (mTypePropertyNo - 1) % k + 1);
    }

    public static boolean isWildcard(String name) {
        // Compares against "*" only; DEST_ANY ("ANY") is the destination's separate wildcard.
        return ANY.equals(name);
    }

    public Class getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "(type=" + mType + ",name=" + getName() + ")";
    }

    public void toXML(Node parent) throws 
        SerializationException {
        
        // Writes inBand and recordType as attributes, then the CDO property, if one is attached,
        // as a child.
        Element top = parent.getOwnerDocument().createElement(LOGPROPERTY);
        // Endpoint, operation and phase are not written here; fromXML reads them from a when
        // child.
        top.setAttribute(INBAND, String.valueOf(mIsInBand));
        top.setAttribute(RECORDTYPE, getRecordType());

        if (mCDOProp != null)
            mCDOProp.serialize(top, sNsGen, AP, CDOPROP);

        parent.appendChild(top);
    }

    public String startTag(String gpropTag) {
        return "<" + gpropTag + ">";
    }

    public String endTag(String gpropTag) {
        return "</" + gpropTag + ">";
    }

    public void setMsgEndpoint(String msgEndpoint) {
        MsgEndpoint = msgEndpoint;
    }

    public void setMsgOperation(String msgOperation) {
        MsgOperation = msgOperation;
    }

    public void setMsgPhase(String msgPhase) {
        MsgPhase = msgPhase;
    }

    // here we do not check for extra children at the 2nd and subsequent level
    // so if throw a <junk> tag in we will not notice
    protected void fromXML(Node n, String destination) {

        // The root must be logProperty in the AP namespace; any other element throws before any
        // field is set.
        if (!DOM.isNodeNamed(n, PropertyDefImpl.AP, PropertyDefImpl.LOGPROPERTY)) {
            throw new RuntimeException("expected: " + PropertyDefImpl.LOGPROPERTY 
                + ", found:" + n.getNodeName());
        }

        Node n1 = null;
        NamedNodeMap nmap = n.getAttributes();

        n1 = nmap.getNamedItem(PropertyDefImpl.INBAND);
        if (n1 != null) {
            // Any value other than a case-insensitive "true" gives false; a missing attribute
            // throws.
            mIsInBand = n1.getNodeValue().equalsIgnoreCase("true");
        } else {
            throw new RuntimeException("property defintion must speify inBand");
        }

        n1 = nmap.getNamedItem(PropertyDefImpl.RECORDTYPE);
        if (n1 != null) {
            setRecordType(n1.getNodeValue());
        } else {
            throw new RuntimeException(
                "property defintion must have a record type");
        }

        // The destination comes from the caller, not from the XML.
        setDestination(destination);

        NodeList nl = n.getChildNodes();
        // Non-element children such as text and comments are skipped. Each when element replaces
        // all three filters, so with several, the last one wins.
        for (int i = 0; i < nl.getLength(); i++) {
            Node child = nl.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (DOM.isNodeNamed(child, PropertyDefImpl.AP,
                    PropertyDefImpl.WHEN_CLAUSE)) {

                    // An attribute missing from the when element falls back to "*", even if an
                    // earlier when set it.
                    String endpoint = ANY;
                    String operation = ANY;
                    String phase = ANY;
                    NamedNodeMap attrs = child.getAttributes();
                    Node tmp = null;
                    tmp = attrs.getNamedItem(PropertyDefImpl.ENDPOINT);
                    if (tmp != null) {
                        endpoint = tmp.getNodeValue();
                    }
                    tmp = attrs.getNamedItem(PropertyDefImpl.OPERATION);
                    if (tmp != null) {
                        operation = tmp.getNodeValue();
                    }
                    tmp = attrs.getNamedItem(PropertyDefImpl.PHASE);
                    if (tmp != null) {
                        phase = tmp.getNodeValue();
                    }

                    setMsgEndpoint(endpoint);
                    setMsgOperation(operation);
                    setMsgPhase(phase);
                } else {
                    // Any element that is not a when is treated as the property definition, and
                    // only one is allowed.
                    if (mCDOProp != null) { throw new RuntimeException(
                        "each log property section can only contain 1 property defintion"); }
                    Element propDef = (Element) child;
                    
                    // The lookup uses the local name only; the element's namespace is not checked.
                    Class c = (Class) sClassMap.get(propDef.getLocalName());
                    if (c == null) {throw new RuntimeException(
                        "unknown property class");  
                    }
                    mCDOProp = (IMsgProperty) getDeserializer().newInstance(c);
                    mCDOProp.deserialize(getDeserializer(), propDef, null);
                    // The name and type come from the deserialized property and go through the
                    // same "int" mapping and type lookup as the field constructor.
                    setName(mCDOProp.getName());
                    mTypeAsStr = getDataValueTypeName(mCDOProp.getDataType());
                    mType = typeNameToClass(mTypeAsStr);
                }
            }
        }
    }

    // these get*() methods replace wildcards with the given values
    public String getDestination(String rtval) {
        String dest = super.getDestination();
        // The destination wildcard is "ANY", not "*"; a null rtval returns the stored value.
        if (DEST_ANY.equals(dest) && rtval != null)
            return rtval;
        return dest;
    }

    public String getRecordType(String rtval) {
        String rt = super.getRecordType();
        // Record type and the three message filters use "*" as their wildcard.
        if (isWildcard(rt) && rtval != null)
            return rtval;
        return rt;
    }

    public String getMsgEndpoint(String aep) {
        if (isWildcard(MsgEndpoint) && aep != null)
            return aep;
        return MsgEndpoint;
    }

    public String getMsgOperation(String aop) {
        if (isWildcard(MsgOperation) && aop != null)
            return aop;
        return MsgOperation;
    }

    public String getMsgPhase(String aph) {
        if (isWildcard(MsgPhase) && aph != null)
            return aph;
        return MsgPhase;
    }
    
    public EnumInternalPropertyKind getInternalPropertyKind() {
        return mInternalPropertyKind;
    }

    public boolean isInternalProperty() {
        return (mInternalPropertyKind != null);
    }

    // returns true if mep,mop,mph is a subset of patterns defined by this filter
    // it is a subset if it does not violate any wild cards
    public boolean propertyMatchesMessageFilter(String mep, String mop,
        String mph) {
        // Any null argument means no match.
        if (mep == null || mop == null || mph == null)
            return false;

        // if nothing specified, then all values match
        if (MsgEndpoint == null && MsgOperation == null && MsgPhase == null)
            return true;

        // Each part matches when either side is "*" or both are equal. Example: a filter of
        // "*","get","request" matches ("svc","get","*") but not ("svc","put","request"). If only
        // some stored fields are null, equals fails for those parts.
        return (isWildcard(mep) || isWildcard(MsgEndpoint) || mep
            .equals(MsgEndpoint))
            && (isWildcard(mop) || isWildcard(MsgOperation) || mop
                .equals(MsgOperation))
            && (isWildcard(mph) || isWildcard(MsgPhase) || mph
                .equals(MsgPhase));
    }

    public static String[] parseMessageLocation(String loc) {
        // The split is on a literal dot, so "a.b.c" gives {"a","b","c"}; String.split drops
        // trailing empty strings.
        return loc.split("[.]");
    }

    /**
     * @return Returns the aggregateRetentionInterval.
     */
    public long getAggregateRetentionInterval() {
        // Returns 0 for any property that is not an AggregateProperty, including null.
        if (mCDOProp instanceof AggregateProperty)
            return ((AggregateProperty) mCDOProp).getRetainSummariesInterval();
           
        return 0;
    }
    
    public boolean isNumericProperty() {
        // Date also counts as numeric, which matches getStorageType returning "number".
        return mType != String.class && mType != Boolean.class;
    }
    
    public boolean getIsSensitive() {
       // Sensitivity comes from the property only for XpathProperty; every other case, null
       // included, is treated as sensitive.
       if (mCDOProp instanceof XpathProperty)
        return ((XpathProperty) mCDOProp).getIsSensitive();
       return true;
    }

    public void setMsgProperty(IMsgProperty ip) {
        mCDOProp = ip;
    }

    public IMsgProperty getMsgProperty() {
        return mCDOProp;
    }

    public String getFullPropKey() {
        return mPropKey;
    }

    public void initOnlySetPropKey(PropertyDefImpl pdi, String propKey) {
        // The extracted key is built from pdi, which may be a different definition from this one.
        mPropKey = propKey;
        mExtractedValueKey = genExtractedValueKey(pdi);
    }

    private String genUntranslatedPropKey(String propKey) {
        // Rebuilds the key as endpoint.operation.phase.name from the fields PropertyName parses.
        com.raldevik.msglogdb.PropertyName pn = new com.raldevik.msglogdb.PropertyName(propKey, false);
        return pn.getMsgEndpoint() + '.' + 
            pn.getMsgOperation() + '.' + 
            pn.getMsgPhase() + '.' + 
            pn.getName();
    }

    private String genExtractedValueKey(PropertyDefImpl pdi) {
        String key = pdi.getRecordType();
        // Operation and phase are added only when at least one of them is not "*". Example: record
        // type "msg", name "size" and both wildcards give "msg.size", while operation "get" gives
        // "msg.get.*.size".
        if (!pdi.getMsgOperation(null).equals(ANY)
                || !pdi.getMsgPhase(null).equals(ANY)) {
            key += '.' + pdi.getMsgOperation(null) + '.'
                    + pdi.getMsgPhase(null);
        }
        key += '.' + pdi.getName();
        return key;
    }

    public String getExtractedValueKey() {
        return mExtractedValueKey;
    }
    
    boolean requiresPropertyNumbers() {
        return true;
    }

    public void doCommonInit() {
        commonInit();
    }

    public void copyImplState(PropertyDefImpl mPropDef) {
        // Resets the numbers to UNASSIGNED_KEY, so they are never copied. The CDO property is
        // shared by reference, and destination, record type and name are left as they were.
        doCommonInit();
        setMsgEndpoint(mPropDef.getMsgEndpoint(null));
        setMsgOperation(mPropDef.getMsgOperation(null));
        setMsgPhase(mPropDef.getMsgPhase(null));
        mTypeAsStr = mPropDef.mTypeAsStr;
        mType = mPropDef.mType;
        mCDOProp = mPropDef.mCDOProp;
        mInternalPropertyKind = mPropDef.mInternalPropertyKind;
        mIsInBand = mPropDef.mIsInBand;
    }

    public boolean isPropertyInMetadataTable() {
        EnumInternalPropertyKind ipk;
        boolean retval = false;
        // Non-internal properties count only when named "ap_fingerprint".
        if (isInternalProperty()) {
            ipk = getInternalPropertyKind();
            retval = (ipk == EnumInternalPropertyKind.ENDPOINT ||
                ipk == EnumInternalPropertyKind.OPERATION ||
                ipk == EnumInternalPropertyKind.PHASE ||
                ipk == EnumInternalPropertyKind.ARRIVALTIME ||
                ipk == EnumInternalPropertyKind.INSERTTIME ||
                ipk == EnumInternalPropertyKind.BUNDLETIME ||
                ipk == EnumInternalPropertyKind.LOGGED_FINGERPRINT ||
                ipk == EnumInternalPropertyKind.INTERACTIONID);
        } else {
            retval = getName().equals("ap_fingerprint");
        }
        return retval;
    }

    public boolean isPropertyInExchangeTable() {
        // A null kind, as on a non-internal property, returns false.
        EnumInternalPropertyKind ipk = getInternalPropertyKind();
        return (ipk == EnumInternalPropertyKind.ARRIVALTIME ||
                ipk == EnumInternalPropertyKind.PHASE);
    }

}
