/*
 * Gathers static factories for the five record interfaces in this package. Each factory asks an
 * InstanceCreator for an implementation of that interface and casts the result. Every type has two
 * overloads, one without context and one that forwards an unmarshalling context map to the
 * creator, so callers during deserialization can pass their shared state along.
 */
package com.raldevik.monitorgroupdb.types;

import com.raldevik.util.soa.utils.InstanceCreator;

import java.util.Map;

public final class LogEntryCreator {
    /**
     * The constructor is private, so this class, which is also final, cannot be instantiated or
     * subclassed and only holds static methods.
     */
    private LogEntryCreator() {
    }
    
    public static ILEProperty newLEProperty(InstanceCreator creator)
      throws com.raldevik.util.soa.utils.DeserializationException {
        // The cast relies on the creator returning an object of the requested interface; if it
        // does not, a ClassCastException is thrown here rather than a DeserializationException.
        return (ILEProperty) creator.newInstance(ILEProperty.class);
    }
    
    public static ILEProperty newLEProperty(InstanceCreator creator, Map unmarshalContext)
      throws com.raldevik.util.soa.utils.DeserializationException {
        // The map is handed to the creator as the same reference, so any state it holds is shared
        // with that call.
        return (ILEProperty) creator.newInstance(ILEProperty.class, unmarshalContext);
    }
    
    public static ILogEntry newLogEntry(InstanceCreator creator)
      throws com.raldevik.util.soa.utils.DeserializationException {
        return (ILogEntry) creator.newInstance(ILogEntry.class);
    }
    
    public static ILogEntry newLogEntry(InstanceCreator creator, Map unmarshalContext)
      throws com.raldevik.util.soa.utils.DeserializationException {
        return (ILogEntry) creator.newInstance(ILogEntry.class, unmarshalContext);
    }
    
    public static IMTOMsgExchange newMTOMsgExchange(InstanceCreator creator)
      throws com.raldevik.util.soa.utils.DeserializationException {
        return (IMTOMsgExchange) creator.newInstance(IMTOMsgExchange.class);
    }
    
    public static IMTOMsgExchange newMTOMsgExchange(InstanceCreator creator, Map unmarshalContext)
      throws com.raldevik.util.soa.utils.DeserializationException {
        return (IMTOMsgExchange) creator.newInstance(IMTOMsgExchange.class, unmarshalContext);
    }
    
    public static IMeasurementData newMeasurementData(InstanceCreator creator)
      throws com.raldevik.util.soa.utils.DeserializationException {
        return (IMeasurementData) creator.newInstance(IMeasurementData.class);
    }
    
    public static IMeasurementData newMeasurementData(InstanceCreator creator, Map unmarshalContext)
      throws com.raldevik.util.soa.utils.DeserializationException {
        return (IMeasurementData) creator.newInstance(IMeasurementData.class, unmarshalContext);
    }
    
    public static IThrottlingControl newThrottlingControl(InstanceCreator creator)
      throws com.raldevik.util.soa.utils.DeserializationException {
        return (IThrottlingControl) creator.newInstance(IThrottlingControl.class);
    }
    
    public static IThrottlingControl newThrottlingControl(InstanceCreator creator, Map unmarshalContext)
      throws com.raldevik.util.soa.utils.DeserializationException {
        return (IThrottlingControl) creator.newInstance(IThrottlingControl.class, unmarshalContext);
    }
}
