package com.raldevik.util.soa.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the per-namespace managers that hand out deserializers.
 */
public abstract class SOAManagerBase {

    private static final Set managers = new HashSet();

    /**
     * Records a manager; it may not be fully built yet, so nothing is called on it.
     */
    protected static void registerManager(SOAManagerBase manager) {
        synchronized (managers) {
            managers.add(manager.getClass());
        }
    }

    public abstract Deserializer getDeserializer();

    public abstract String getTargetNamespace();

    public abstract void cleanup();
}
