package com.raldevik.cdo;

import java.util.Map;

/**
 * What the transport knew about the messages of an exchange.
 */
public interface IMsgContextInfo {

    /**
     * The protocol headers of the event's message, name to value; may be null.
     */
    public Map getProtocolHeaders(EnumMsgEvent event);
}
