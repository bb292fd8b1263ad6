package com.raldevik.cdo;

import java.util.HashMap;

/**
 * The message of an exchange a property is read from; toString() is the phase name.
 */
public class EnumMsgEvent {

    private static final HashMap sInstances = new HashMap();

    public static final EnumMsgEvent REQUEST = new EnumMsgEvent("request");
    public static final EnumMsgEvent RESPONSE = new EnumMsgEvent("response");
    public static final EnumMsgEvent FAULT = new EnumMsgEvent("fault");
    /** Bound to no message. */
    public static final EnumMsgEvent NONE = new EnumMsgEvent("none");
    /** Bound to every message. */
    public static final EnumMsgEvent ALL = new EnumMsgEvent("all");

    private final String mName;

    private EnumMsgEvent(String name) {
        mName = name;
        sInstances.put(name, this);
    }

    /**
     * The event of that name, or null.
     */
    public static EnumMsgEvent getInstance(String name) {
        return (EnumMsgEvent) sInstances.get(name);
    }

    public String toString() {
        return mName;
    }
}
