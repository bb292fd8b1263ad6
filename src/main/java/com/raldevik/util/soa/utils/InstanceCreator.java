package com.raldevik.util.soa.utils;

import java.util.Map;

/**
 * Creates data class instances by interface.
 */
public interface InstanceCreator {

    Object newInstance(Class iface) throws DeserializationException;

    Object newInstance(Class iface, Map valuesMap) throws DeserializationException;
}
