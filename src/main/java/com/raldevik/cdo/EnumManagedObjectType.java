package com.raldevik.cdo;

import java.util.HashMap;

/**
 * The type of a managed object that is the source of a measurement; one instance per type name.
 */
public class EnumManagedObjectType {

    private static final HashMap sInstances = new HashMap();

    private final String mName;

    private EnumManagedObjectType(String name) {
        mName = name;
    }

    /**
     * The instance of that type name; null for a null name.
     */
    public static synchronized EnumManagedObjectType getInstance(String name) {
        if (name == null)
            return null;
        EnumManagedObjectType t = (EnumManagedObjectType) sInstances.get(name);
        if (t == null) {
            t = new EnumManagedObjectType(name);
            sInstances.put(name, t);
        }
        return t;
    }

    public String toString() {
        return mName;
    }
}
