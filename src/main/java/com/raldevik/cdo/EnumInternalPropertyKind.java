/*
 * Defines the fixed set of internal property kinds as named constants, each registered under its
 * property name in the map shared with the base class. The constructor runs the base constructor,
 * which stores each instance in that map, so the lookups below find every constant and also the
 * one the base class defines. Calling either static method first initialises this class and its
 * base, so all constants are registered before the lookup runs.
 */
package com.raldevik.cdo;

/**
 * The internal (non-XPath) properties of a message; toString() is the property name.
 */
public class EnumInternalPropertyKind extends EnumInternalPropertyKind_Base {

    /**
     * Package-private, so only code in this package can add a kind. Each new instance replaces any
     * earlier instance registered under the same name.
     */
    EnumInternalPropertyKind(String name) {
        super(name);
    }

    /**
     * The string passed to each constructor is the lookup key and the toString() value. It is
     * case-sensitive, so getInstance("arrivaltime") finds nothing.
     */
    public static final EnumInternalPropertyKind ARRIVALTIME = new EnumInternalPropertyKind("arrivalTime");
    public static final EnumInternalPropertyKind SENDER = new EnumInternalPropertyKind("sender");
    public static final EnumInternalPropertyKind EXISTS = new EnumInternalPropertyKind("exists");
    public static final EnumInternalPropertyKind RESPONSETIME = new EnumInternalPropertyKind("responseTime");
    public static final EnumInternalPropertyKind ENDPOINT = new EnumInternalPropertyKind("endpoint");
    public static final EnumInternalPropertyKind OPERATION = new EnumInternalPropertyKind("operation");
    public static final EnumInternalPropertyKind PHASE = new EnumInternalPropertyKind("phase");
    public static final EnumInternalPropertyKind REQUEST_OUT_FINGERPRINT = new EnumInternalPropertyKind("outFingerprint");
    public static final EnumInternalPropertyKind INTERACTIONID = new EnumInternalPropertyKind("interactionId");
    public static final EnumInternalPropertyKind SERVICE = new EnumInternalPropertyKind("service");
    public static final EnumInternalPropertyKind SERVICEID = new EnumInternalPropertyKind("serviceId");
    public static final EnumInternalPropertyKind CALLERSERVICE = new EnumInternalPropertyKind("callerService");
    public static final EnumInternalPropertyKind CALLERSERVICEID = new EnumInternalPropertyKind("callerServiceId");
    public static final EnumInternalPropertyKind CALLERENDPOINT = new EnumInternalPropertyKind("callerEndpoint");
    public static final EnumInternalPropertyKind CALLEROPERATION = new EnumInternalPropertyKind("callerOperation");
    public static final EnumInternalPropertyKind TXDEFINITIONID = new EnumInternalPropertyKind("txDefinitionId");
    public static final EnumInternalPropertyKind EXCEPTIONTYPE = new EnumInternalPropertyKind("exceptionType");
    public static final EnumInternalPropertyKind MONITORID = new EnumInternalPropertyKind("monitorId");
    /**
     * The registered name is "fingerprint", not the field name, so a lookup by "loggedFingerprint"
     * returns null.
     */
    public static final EnumInternalPropertyKind LOGGED_FINGERPRINT = new EnumInternalPropertyKind("fingerprint");
    public static final EnumInternalPropertyKind MESSAGE_ID = new EnumInternalPropertyKind("messageId");
    /**
     * Registered as "haveContent". This is the text that appears in serialized properties.
     */
    public static final EnumInternalPropertyKind CONTENTLOGGING = new EnumInternalPropertyKind("haveContent");
    public static final EnumInternalPropertyKind HAVENUMERICPROPS = new EnumInternalPropertyKind("haveNumericProps");
    public static final EnumInternalPropertyKind HAVESTRINGPROPS = new EnumInternalPropertyKind("haveStringProps");
    public static final EnumInternalPropertyKind INSTANCETRACING = new EnumInternalPropertyKind("instanceTracing");
    public static final EnumInternalPropertyKind FAULTCODE = new EnumInternalPropertyKind("faultcode");
    public static final EnumInternalPropertyKind FAULTDETAIL = new EnumInternalPropertyKind("faultdetail");
    public static final EnumInternalPropertyKind FAULTSTRING = new EnumInternalPropertyKind("faultstring");
    public static final EnumInternalPropertyKind IPADDRESS = new EnumInternalPropertyKind("ipAddress");
    public static final EnumInternalPropertyKind USERID = new EnumInternalPropertyKind("userId");
    public static final EnumInternalPropertyKind INSERTTIME = new EnumInternalPropertyKind("insertTime");
    public static final EnumInternalPropertyKind BUNDLETIME = new EnumInternalPropertyKind("bundleTime");

    /**
     * True when the name is the name of a kind.
     */
    public static boolean isPredefined(String name) {
        // Checks the map shared with the base class, so "faultactor" also counts even though that
        // constant is declared there.
        return sInstances.containsKey(name);
    }

    /**
     * The kind of that name, or null.
     */
    public static EnumInternalPropertyKind getInstance(String name) {
        // The cast holds for entries put there by these constants. An unknown name, or null, gives
        // null because HashMap just finds no entry for it.
        return (EnumInternalPropertyKind) sInstances.get(name);
    }
}
