package com.raldevik.msglog.agentqueueimpl;

import com.raldevik.msglog.MessageLogEntry;

import java.util.Map;

/**
* The Runtime agent MessageLogEntry implementation. This just wraps an object from MemQueue into the
* MessageLogEntry interface
*/
public class AgentQueueLogEntry implements MessageLogEntry
{
    /**
     * Left null when the reader found the message larger than the configured size limit, so
     * getData can return null.
     */
    protected byte[] m_data;
    protected String m_id;
    protected String m_type;
    protected Map m_entryProps;



    /**
    * Construct an object
    *
    * @param type entry type
    * @param id entry ID
    * @param entryProps properties
    * @param data payload data
    */
    public AgentQueueLogEntry(String type, String id, Map entryProps, byte[] data)
    {
        m_data = data;
        m_id = id;
        m_type = type;
        m_entryProps = entryProps;
    }



    /**
     * get the entry's ID or sequence number; may return null
     *
     * @return a string which uniquely identifiers this entry among the log's entries
     */
    public String getId()
    {
        return m_id;
    }



    /**
     * If this is a request, return the request ID. If this is a response, return the ID of the
     * request. Return null if this is not a request nor a response.
     *
     * @return exchange ID, as described above
     */
    public String getExchangeId()
    {
        // These type checks call equals on m_type, so a null type throws NullPointerException. The
        // property lookups need a non-null m_entryProps.
        if (isRequest())
        {
            // A request with no ap:requestID property falls back to its own entry ID. A response
            // has no such fallback and returns null without the property.
            String exchangeId = (String) m_entryProps.get("ap:requestID");

            if (exchangeId == null)
                exchangeId = m_id;

            return exchangeId;
        }
        else if (isResponse())
            return (String) m_entryProps.get("ap:requestID");
        else
            return null;
    }



    /**
     * get the entry's type
     *
     * @return type
     */
    public String getType()
    {
        return m_type;
    }



    /**
     * is the entry's type EXCHANGE? request/response exchanges
     *
     * @return boolean
     */
    public boolean isExchange()
    {
        return m_type.equals("EXCHANGE");
    }



    /**
     * is the entry's type REQUEST or ONEWAY?
     *
     * @return boolean
     */
    public boolean isRequest()
    {
        // ONEWAY counts as a request, so isOnewayRequest only narrows isRequest and never matches
        // outside it.
        return m_type.equals("REQUEST") || m_type.equals("ONEWAY");
    }



    /**
     * is the entry's type ONEWAY ? one-way request. (should get only if the
     * isRequest is true )
     *
     * @return boolean
     */
    public boolean isOnewayRequest()
    {
        return m_type.equals("ONEWAY");
    }



    /**
     * is the entry's type RESPONSE or FAULT , is response?
     *
     * @return boolean
     */
    public boolean isResponse()
    {
        return m_type.equals("RESPONSE") || m_type.equals("FAULT");
    }



    /**
     * is the entry's type ENDPOINT_DISCOVERY , is endpoint discovery log entry?
     *
     * @return boolean
     */
    public boolean isEpDiscovery()
    {
        return m_type.equals("ENDPOINT_DISCOVERY");
    }

    public boolean isContainerDiscovery()
    {
        return m_type.equals("CONTAINER_DISCOVERY");
    }
    
    public boolean isObserverDiscovery()
    {
    	return m_type.equals("OBSERVER_DISCOVERY");
    }

    
    /**
     * is the entry measurement event, such as outbound or inbound 
     *
     * @return boolean
     */
    public boolean isMeasurement()
    {
    	return m_type.equals("OUTBOUND_MEASUREMENT") || m_type.equals("INBOUND_MEASUREMENT");
    }

    
    public boolean isExtensionMessage()
    {
        // A discovery or measurement type counts as an extension message only if its check is
        // listed here.
        return isEpDiscovery() || isContainerDiscovery() || isObserverDiscovery() || isMeasurement();
    }



    /**
     * is the entry's type LOGGING_ERROR , is a logging error message?
     *
     * @return boolean
     */
    public boolean isError()
    {
        return m_type.equals("LOGGING_ERROR");
    }



    /**
     * get the Map that contains all message properties
     *
     * @return properties
     */
    public Map getProps()
    {
        return m_entryProps;
    }



    /**
     * get the property with the specified name
     *
     * @param name name
     * @return value, or null if no property with the specified name exists
     */
    public String getProp(String name)
    {
        // Values are cast to String, so a property stored as another type throws
        // ClassCastException.
        return (String) m_entryProps.get(name);
    }



    /**
     * get the property with the specified name
     *
     * @param name name
     * @param defaultValue default value
     * @return value, or defaultValue if the property does not exist
     */
    public String getProp(String name, String defaultValue)
    {
        String val = (String) m_entryProps.get(name);

        if (val == null)
            val = defaultValue;

        return val;
    }



    /** 
     * Compare the given ID with this entry's ID. This implementation does not order IDs.
     *
     * @param otherId The ID of the other entry to compare with.
     * @return always 0, meaning the IDs do not need comparison.
     */
    public int compareId(String otherId)
    {
        // Every pair of IDs compares as equal, so no ordering can be derived from entries of this
        // type.
        return 0;
    }



    /**
     * get the data without having specify the data as a string
     *
     * @return entry body
     */
    public byte[] getData()
    {
        return m_data;
       
    }
}
