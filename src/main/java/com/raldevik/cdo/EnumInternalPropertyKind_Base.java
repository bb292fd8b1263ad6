package com.raldevik.cdo;

import java.util.HashMap;

/**
 * Base of the internal property kinds: each kind is one instance, named by the property name it
 * stands for and found again by that name.
 */
public class EnumInternalPropertyKind_Base {

    protected static final HashMap sInstances = new HashMap();

    private final String mName;

    protected EnumInternalPropertyKind_Base(String name) {
        mName = name;
        sInstances.put(name, this);
    }

    public static final EnumInternalPropertyKind FAULTACTOR = new EnumInternalPropertyKind("faultactor");

    public String toString() {
        return mName;
    }
}
