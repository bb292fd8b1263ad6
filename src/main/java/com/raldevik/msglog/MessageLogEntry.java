/*
 * Exposes one log entry through getters and predicates only: its id and exchange id, its type and
 * tests on that type, a property map with single-property lookups (one with a fallback value), raw
 * data bytes, and comparison against another id.
 */
package com.raldevik.msglog;

import java.util.Map;

/** @persistent */
public interface MessageLogEntry
{
    String getId();

    String getExchangeId();

    String getType();

    boolean isExchange();

    boolean isRequest();
    
    boolean isOnewayRequest();

    boolean isResponse();

    boolean isEpDiscovery();

    boolean isContainerDiscovery();

    boolean isObserverDiscovery();
    
    public boolean isMeasurement();

    boolean isExtensionMessage();

    boolean isError();

    Map getProps();

    String getProp(String name);

    String getProp(String name, String defaultValue);

    byte[] getData();

    int compareId(String id);
}
