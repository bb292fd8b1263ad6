/*
 * Gives generated data classes their change tracking. dhTouched, which subclasses call, records a
 * property name in the CommonDataHolder unless changes are ignored, and dhIsTouched reads it back.
 * The accessor methods here report an unknown property through Utilities.unknownProperty, and the
 * getters then return null.
 */
package com.raldevik.datastore.data;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyInfo;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;

/**
 * Base of the generated data classes the datastore keeps. Tracks touched properties; the property
 * accessors here are reached only for an interface no subclass defines.
 */
public abstract class PersistentDataClassBase implements DataClass, DataHolder {

    /**
     * Holds the touched set; CommonDataHolder.dhCopyStateFrom copies it between two instances,
     * casting both sides to this class.
     */
    protected CommonDataHolder _cdh = new CommonDataHolder();

    protected void dhTouched(String propName) {
        if (!_cdh.ignoreChanges) {
            // A set, so touching a property twice records it once.
            _cdh.touched.add(propName);
        }
    }

    public void dhSetIgnoreChanges(boolean ignore) {
        _cdh.ignoreChanges = ignore;
    }

    public boolean dhIsTouched(String propName) {
        return _cdh.touched.contains(propName);
    }

    public Object getSOAProperty(int index, Class iface, PropertyDataHolder pdh, boolean boxed) {
        Utilities.unknownProperty(index, iface);
        return null;
    }

    public void setSOAProperty(int index, Class iface, PropertyDataHolder pdh, Object value, boolean boxed) {
        Utilities.unknownProperty(index, iface);
    }

    public Object getSOAPropertyAsDataClass(int index, Class iface, PropertyDataHolder pdh, boolean preserveIdentity)
            throws TypeNotFoundException {
        Utilities.unknownProperty(index, iface);
        return null;
    }

    public void setSOAPropertyAsDataClass(int index, Class iface, PropertyDataHolder pdh, Object value, boolean preserveIdentity) {
        Utilities.unknownProperty(index, iface);
    }

    public void addSOAProperty(int index, Class iface, Object item) {
        Utilities.unknownProperty(index, iface);
    }

    protected void getSOAPropertyInfo(String propName, SOAPropertyInfo info) {
        // Index -1 for every name, since this base knows no properties.
        info.setIndex(-1);
    }
}
