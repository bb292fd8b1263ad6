package com.raldevik.util.soa.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates data classes by interface, from the interface to implementation mapping of the managers.
 */
public class Deserializer implements InstanceCreator {

    /** Interface to implementation class name. */
    final Map types;

    Deserializer(Map types) {
        this.types = types;
    }

    public Object newInstance(Class iface) throws DeserializationException {
        return newInstance(iface, Utilities.emptyMap());
    }

    public Object newInstance(Class iface, Map valuesMap) throws DeserializationException {
        String implName = (String) types.get(iface);
        if (implName == null) {
            throw new TypeNotFoundException("No implementation for " + iface.getName());
        }
        try {
            return Class.forName(implName).getConstructor(new Class[] {Map.class}).newInstance(new Object[] {valuesMap});
        } catch (Exception e) {
            throw new TypeNotFoundException("Cannot create " + implName, e);
        }
    }

    /**
     * A deserializer of its own for the caller, with the same mapping.
     */
    public Deserializer getMutableDeserializer() {
        return new Deserializer(new HashMap(types));
    }
}
