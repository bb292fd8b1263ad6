package com.raldevik.msglog;

import com.raldevik.msglog.agentqueueimpl.AgentQueueLogEntry;
import com.raldevik.msglog.socketimpl.SocketLogEntry;
import com.raldevik.util.soap.SOAPCreator;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * MsgTrafficLogUtilities : Utility methods for message logging.
 */
final public class MsgTrafficLogUtilities {
    private static final Logger logger = APLogManager.getLogger(MsgTrafficLogUtilities.class.getName());

    private MsgTrafficLogUtilities() {
    }

    /**
     * Returns true only when extProps is non-empty and its "MaxMessageSize" parses to the
     * configured value. A missing key counts as 0, so it matches a config without that property. A
     * null or empty map, or a value that is not a number, gives false.
     */
    public static boolean isMessageSizeSame(MessageLogReaderConfig config, Map extProps){
        boolean retval = false; // assume not the same
        try {
            int oldMsgSize = config.getIntProp( "MaxMessageSize", 0 );
            if( extProps != null && !extProps.isEmpty() ){
                int newMsgSize = 0;
                Object o = extProps.get("MaxMessageSize");
                if( o != null )
                    newMsgSize = Integer.parseInt(o.toString());
                if( oldMsgSize == newMsgSize )
                    retval = true; // same
            }
        } catch (Exception e){
            // unparsable size: treat as not the same
        }
        return retval;
    }

    /**
     * Maps an entry type name to its int code, and returns -1 for null or an unknown name. The
     * codes must stay in step with getEntryType(int) so a name survives the round trip.
     */
    public static int getEntryType(String reqTypeStr){
        int t = MessageLogConstants.ENTRY_TYPE_UNKNOWN_INT;
        if( "REQUEST".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_REQUEST_INT;
        // No match here leaves the REQUEST code of 1 in place, so "REQUEST" still maps to 1.
        if( "ONEWAY".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_ONEWAY_INT;
        else if( "RESPONSE".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_RESPONSE_INT;
        else if( "FAULT".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_FAULT_INT;
        else if( "STARTUP".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_STARTUP_INT;
        else if( "EXCHANGE".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_EXCHANGE_INT;
        else if( "SHUTDOWN".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_SHUTDOWN_INT;
        else if( "ENDPOINT_DISCOVERY".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_ENDPOINT_DISCOVERY_INT;
        else if( "CONTAINER_DISCOVERY".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_CONTAINER_DISCOVERY_INT;
        else if( "OBSERVER_DISCOVERY".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_OBSERVER_DISCOVERY_INT;
        else if( "LOGGING_ERROR".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_LOGGING_ERROR_INT;
        else if( "INBOUND_MEASUREMENT".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_INBOUND_MEASUREMENT_INT;
        else if( "OUTBOUND_MEASUREMENT".equals(reqTypeStr) )
            t = MessageLogConstants.ENTRY_TYPE_OUTBOUND_MEASUREMENT_INT;
        return t;
    }

    /**
     * Reverse of getEntryType(String). Codes with no name, including -1, give "UNKNOWN" rather
     * than null.
     */
    public static String getEntryType(int reqTypeInt){
        String s = null;
        switch (reqTypeInt){
            case MessageLogConstants.ENTRY_TYPE_ONEWAY_INT: s = "ONEWAY"; break;
            case MessageLogConstants.ENTRY_TYPE_REQUEST_INT: s = "REQUEST"; break;
            case MessageLogConstants.ENTRY_TYPE_RESPONSE_INT: s = "RESPONSE"; break;
            case MessageLogConstants.ENTRY_TYPE_FAULT_INT: s = "FAULT"; break;
            case MessageLogConstants.ENTRY_TYPE_EXCHANGE_INT: s = "EXCHANGE"; break;
            case MessageLogConstants.ENTRY_TYPE_STARTUP_INT: s = "STARTUP"; break;
            case MessageLogConstants.ENTRY_TYPE_SHUTDOWN_INT: s = "SHUTDOWN"; break;
            case MessageLogConstants.ENTRY_TYPE_ENDPOINT_DISCOVERY_INT: s = "ENDPOINT_DISCOVERY"; break;
            case MessageLogConstants.ENTRY_TYPE_LOGGING_ERROR_INT: s = "LOGGING_ERROR"; break;
            case MessageLogConstants.ENTRY_TYPE_CONTAINER_DISCOVERY_INT: s = "CONTAINER_DISCOVERY"; break;
            case MessageLogConstants.ENTRY_TYPE_OBSERVER_DISCOVERY_INT: s = "OBSERVER_DISCOVERY"; break;
            case MessageLogConstants.ENTRY_TYPE_INBOUND_MEASUREMENT_INT: s = "INBOUND_MEASUREMENT"; break;
            case MessageLogConstants.ENTRY_TYPE_OUTBOUND_MEASUREMENT_INT: s = "OUTBOUND_MEASUREMENT"; break;
            default:
            s = "UNKNOWN";
        }
        return s;
    }

    /**
     * Add headers and encode the SOAP contents.  This method will generate a new
     * SOAP wrapped entry from the original <code>ent</code> and return an entry of the same type
     * containing the newly soapified version.
     * @param ent The original <code>MessageLogEntry</code> to be soapified.
     * @return A new <code>MessageLogEntry</code> containing the soapified version of the <code>ent</code>
     * message would be populated with.
     */
    public static MessageLogEntry soapifyEntry(MessageLogEntry ent) throws IOException {
        MessageLogEntry soapEntry = null;
        // With no protocol property the entry is wrapped as plain SOAP.
        String appProtocol = ent.getProp("ap:applicationProtocol", "SOAP");
        SOAPCreator.Version version = SOAPCreator.Version.getInstance(appProtocol);
        SOAPCreator sc = SOAPCreator.getInstance(version);
        sc.soapHeader();
        sc.addSOAPEncoding();
        // The combined correlation attribute is added only in client/server detection mode.
        final boolean isClientServer = ent.getProp("ap:detectionMode", "server").equals("clientServer");
        // check for combined correlation id
        if (isClientServer){
            // create combined id and put it on the message if we have both - we may not
            final String cli = ent.getProp("ap:clientIntId");
            final String svr = ent.getProp("ap:interactionId");
            // Both ids are needed. The value is "client:server", for example "c7:s9".
            if (cli != null && svr != null) {
                sc.addAttr("xmlns:ap","http://namespace.raldevik.com/amf");  // corrHelper is in amf namespace
                sc.addAttr("ap:corrHelper", cli + ":" + svr);
            }
        }

        // Write the data raw, without further encoding.
        byte[] data = ent.getData();
        // The payload is decoded with the platform default charset and written without escaping. A
        // null payload gives an envelope with only header and trailer.
        if( data != null )
            sc.writeRaw(new String(data));

        sc.soapTrailer();
        // derive from the input instance to keep it simple - do not really want to have to create new constructors
        if ( ent instanceof MsgTrafficLogEntry )
            soapEntry = new MsgTrafficLogEntry(((MsgTrafficLogEntry)ent).getDelegate(), sc.toBytes());
        else if (ent instanceof SocketLogEntry )
            soapEntry = new SocketLogEntry(ent.getType(), ent.getId(), ent.getProps(), sc.toBytes());
        else if (ent instanceof AgentQueueLogEntry )
            soapEntry = new AgentQueueLogEntry(ent.getType(), ent.getId(), ent.getProps(), sc.toBytes());
        else
            throw new IllegalArgumentException("Expected MsgTrafficLogEntry or SocketLogEntry but got: "
                    + ent.getClass().getName());
        return soapEntry;
    }

    /**
     * Ensure that the specified data does not exceed <code>maxMessageSize</code>.  If <code>reqType</code>
     * is an exchange, the request and response data sizes are checked separately.
     * @param reqType This should map to one of the TYPE_* constants in MessageLogEntry or one of the int
     * integer constants in <code>MessageLogEntry</code>.
     * @param properties Message properties associated with <code>data</code>.  These will be changed if any
     * operations flush the message.
     * @param data Data passed to the log.
     * @param maxMessageSize The number of bytes to allow before message gets flushed.
     * @param id The id the entry would receive in the log.
     * @param caller The object that owns this log.
     * @return <code>true</code> if the log should flush the data.<p>
     * Set message "ap:monitorProcessingStatus" property to "messageSizeExceeded".<p>
     *
     */
    public static boolean checkSize(String reqType, Map properties, byte[] data, int maxMessageSize, String id,
                                                             Class caller){
        // Unknown type names become -1, which is not a data type, so such messages are never
        // flagged.
        return checkSize(getEntryType(reqType), properties, data, maxMessageSize,id,caller);
    }

    /**
     * Ensure that the specified data does not exceed <code>maxMessageSize</code>.  If <code>reqType</code>
     * is an exchange, the request and response data sizes are checked separately.
     * @param reqType This should be one of the int constants in <code>MessageLogEntry</code>.
     * @param properties Message properties associated with <code>data</code>.  These will be changed if any
     * operations flush the message.
     * @param data Data passed to the log.
     * @param maxMessageSize The number of bytes to allow before message gets flushed.
     * @param id The id the entry would receive in the log.
     * @param caller The object that owns this log.
     * @return <code>true</code> if the log should flush the data.<p>
     * Set message "ap:monitorProcessingStatus" property to "messageSizeExceeded".<p>
     *
     */
    public static boolean checkSize(int reqType, Map properties, byte[] data, int maxMessageSize, String id,
                                                             Class caller){
        // A maxMessageSize of 0 turns checking off. Only data types 0 to 4 with non-null data are
        // checked.
        boolean retVal = false;
        final String reason = "messageSizeExceeded";
        final String key = "ap:monitorProcessingStatus";
        if (maxMessageSize != 0 && isDataMessage(reqType) && data != null){
            // An exchange holds request bytes followed by response bytes, and the request length
            // is kept as a property. Example: limit 100, data 150, request size 120, so the
            // response is 30. Only the request is flagged. With a request size of 60 the response
            // is 90, and neither is flagged. Without the size property nothing is flagged. A size
            // that is not a number throws NumberFormatException.
            if (reqType == 4){
                String reqSizeStr = (String) properties.get(COMBINED_DATA_REQUEST_DATA_SIZE);
                if (reqSizeStr != null && reqSizeStr.trim().length() > 0 ){
                    int reqSize = Integer.parseInt(reqSizeStr);
                    int resSize = data.length - reqSize;
                    if( reqSize > maxMessageSize ){
                        retVal = true;
                        properties.put(key, reason);
                    }
                    if( resSize > maxMessageSize ){
                        retVal = true;
                        // The response flag carries the response prefix, so unpacking moves it
                        // onto the response entry.
                        properties.put(RESPONSE_PROPERTY_NAME_PREFIX+key, reason);
                    }
                }
            } else if (data.length > maxMessageSize){
                retVal = true;
                properties.put(key, reason);
            }
        }
        if (logger.isLoggable(java.util.logging.Level.FINE))
            logger.fine("Message flushed: Reason: " + reason +
                    " id: " + ((id == null) ? "(missing)" : id) +
                    "limit::size is " + maxMessageSize + "::" + ((data == null) ? 0 : data.length ) +
                    " on behalf of " + ((caller == null) ? "(missing)" : caller.getName()));
        return retVal;
    }

    /**
     * Is this type of interaction related to data?
     * @param rtInt The request type int.
     * @return <code>true</code> if the <code>rtInt</code> is one of the data related types.
     */
    private static boolean isDataMessage(int rtInt){
        return  rtInt == 1 ||
                rtInt == 0 ||
                rtInt == 3 ||
                rtInt == 4 ||
                rtInt == 2;
    }

    public static String RESPONSE_PROPERTY_NAME_PREFIX = "apResponse_";
    public static String COMBINED_DATA_REQUEST_DATA_SIZE = "RequestDataSizeInCombinedData";
    public static String COMBINED_DATA_REPONSE_ID = "ResponseIdInCombinedData";
    public static String MSG_ENTRY_TYPE = "ap:entryType";

    /**
     * Pack several request/response logs entry into a single SocketLogEntry.
     * @param request The request part
     * @param response The response part.
     * @return A SocketLogEntry containing the request and response as a single packed entry.
     */
    public static MessageLogEntry packRequestResponse(MessageLogEntry request, MessageLogEntry response){
        // Returns null unless both parts are present.
        MessageLogEntry exchange = null;
        if (request != null && response != null)
            exchange = packRequestResponse(request.getProps(), request.getData(), request.getId(),
                                    response.getProps(), response.getData(), response.getId());
        return exchange;
    }

    /**
     * Pack a request and response into a single SocketLogEntry.
     * @param reqProps The map of properties the request entry would receive
     * @param reqData The data of the request log entry.
     * @param reqId The id of the request log entry.
     * @param resProps The map of properties the response entry would receive
     * @param resData The data of the response log entry.
     * @param resId The id of the response log entry.
     * @return <code>SocketLogEntry</code> containing the request and response as a single packed entry.
     */
    public static MessageLogEntry packRequestResponse(Map reqProps, byte[] reqData, String reqId,
                                            Map resProps, byte[] resData, String resId){
        // reqProps, reqData and resData must be non-null. Response properties get the
        // "apResponse_" prefix so they can sit in one map with the request's properties without
        // clashing. A response key equal to an already-prefixed request key would overwrite it.
        MessageLogEntry exchange = null;
        Map combinedMap = new HashMap(reqProps); // start with a copy of the request props
        if( resProps != null ){
            Iterator iter = resProps.keySet().iterator();
            while(iter.hasNext()){
                String currKey = (String)iter.next();
                Object currValue = resProps.get(currKey);
                combinedMap.put(RESPONSE_PROPERTY_NAME_PREFIX + currKey, currValue);
            }
        }

        // Stored as a decimal string. unpackRequestResponse parses it back to split the data, for
        // example "10" for a 10-byte request.
        combinedMap.put(COMBINED_DATA_REQUEST_DATA_SIZE, new Integer(reqData.length).toString());
        if( resId != null && resId != "" )
            combinedMap.put(COMBINED_DATA_REPONSE_ID, resId);

        // The layout is the request bytes, then the response bytes. With 10 and 5 bytes, bytes 0
        // to 9 are the request and 10 to 14 the response.
        byte [] combinedData = new byte [reqData.length + resData.length];
        System.arraycopy(reqData, 0, combinedData, 0, reqData.length);
        System.arraycopy(resData, 0, combinedData, reqData.length, resData.length);

        combinedMap.put(MSG_ENTRY_TYPE, "EXCHANGE");

        // The exchange takes the request's id. The response id travels only as a property.
        exchange = new SocketLogEntry("EXCHANGE", reqId, combinedMap, combinedData);
        return exchange;
    }

    /**
     * Unpack a request-response entry into two seperate root level entries.
     * @param exchange The combined message entry.
     * @return An <code>ArrayList</code> containing zero or two <code>SocketLogEntry</code>s, each
     * containing unpacked request/response entries.  The list is empty if <code>exchange</code> is
     * null or its entry type is not an exchange.
     */
    public static ArrayList unpackRequestResponse(MessageLogEntry exchange){
        ArrayList retValue = new ArrayList();
        // The type check ignores case. Anything else gives an empty list.
        if (exchange != null && exchange.getType().equalsIgnoreCase("EXCHANGE")){
            Map combinedMap = exchange.getProps();
            Map requestMap = new HashMap();
            Map responseMap = new HashMap();
            int requestLength = 0;
            String responseId = "";
            Iterator iter = combinedMap.keySet().iterator();

            while(iter.hasNext()) {
                String currKey = (String)iter.next();
                Object currValue = combinedMap.get(currKey);
                // The bookkeeping keys are consumed here and do not reach either part's
                // properties.
                if( currKey.equals(COMBINED_DATA_REQUEST_DATA_SIZE) ){
                    requestLength = Integer.parseInt((String)currValue);
                    continue;
                }
                if (currKey.equals(COMBINED_DATA_REPONSE_ID)){
                    responseId = (String)currValue;
                    continue;
                }
                // Strips the prefix added when packing. Every other key goes to the request.
                if (currKey.startsWith(RESPONSE_PROPERTY_NAME_PREFIX)){
                    String responseKey =
                        currKey.substring(RESPONSE_PROPERTY_NAME_PREFIX.length(), currKey.length());
                    responseMap.put(responseKey, currValue);
                    continue;
                }
                requestMap.put(currKey, currValue);
            }
            byte[] exchangeData = exchange.getData(); // Combined data of req+res entries

            // Can be null or an empty byte array.
            byte[] requestData = null;
            byte[] responseData = null;
            // Assumes requestLength is no longer than the data. With 15 bytes and a length of 10,
            // the response gets the last 5 bytes.
            if (exchangeData != null && exchangeData.length > 0){
                requestData = new byte[requestLength];
                responseData = new byte[exchangeData.length - requestLength];
                System.arraycopy(exchangeData, 0, requestData, 0, requestLength);
                System.arraycopy(exchangeData, (requestLength), // response starts after the request.
                        responseData, 0, (exchangeData.length - requestLength));
            } else {
                requestData = new byte[0];
                responseData = new byte[0];
            }
            // Overrides the "EXCHANGE" type copied from the combined map and any type restored
            // from prefixed response keys.
            requestMap.put(MSG_ENTRY_TYPE, "REQUEST");
            requestMap.put("ap:unpacked_exchange", "y");

            responseMap.put(MSG_ENTRY_TYPE, "RESPONSE");
            responseMap.put("ap:unpacked_exchange", "y");

            retValue.add(new SocketLogEntry("REQUEST", exchange.getId(), requestMap, requestData));
            // If no response id was packed, the response gets "" as its id.
            retValue.add(new SocketLogEntry("RESPONSE", responseId, responseMap, responseData));
        }
        return retValue;
    }

    /**
     * Dump an entry to <code>String</code>.
     * @param curEntry The entry to dump.
     * @return A String representation of <code>curEntry</code> or a notice that <code>curEntry</code>
     * is <code>null</code>.
     */
    public static String dumpEntry(MessageLogEntry curEntry) {
        // Properties are listed in map iteration order. Data is decoded with the platform default
        // charset.
        String retStr = "";
        if (curEntry != null){
            Map pMap = curEntry.getProps();
            Iterator iter = pMap.keySet().iterator();
            retStr = "Properties: ";
            while(iter.hasNext()) {
                String currKey = (String)iter.next();
                Object currValue = pMap.get(currKey);
                retStr += "\n" + currKey + "=" + currValue;
            }
            byte[] data = curEntry.getData();
            String dataStr = (data == null) ? "" : new String(data);
            retStr += "\n\nData: " + dataStr;
        } else {
            retStr = "Null message entry.";
        }
        return retStr;
    }
}
