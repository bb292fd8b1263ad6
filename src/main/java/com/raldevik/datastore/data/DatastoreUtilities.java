/*
 * Fills and copies generated data classes by walking their SOAPropertyDescriptor arrays.
 * deserializeContents matches each child XML element to a descriptor by namespace and local name,
 * then sets or appends the value. copyFrom reads each property of one object and writes it into
 * another. List properties of data classes are handled item by item, and scalars go through
 * setSOAProperty with one PropertyDataHolder reused across the loop.
 */
package com.raldevik.datastore.data;

import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.Utilities;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Reads data classes from their XML form and copies them, driven by their property descriptors.
 */
public final class DatastoreUtilities {

    private DatastoreUtilities() {
    }

    /**
     * Sets the property of each child element; elements of no known property are skipped.
     */
    public static void deserializeContents(DataClass obj, Deserializer deser, ChildIterator children, Map valuesMap,
            DeserializationContext ctx, SOAPropertyDescriptor[] descs, String uri, String versionName, Object unused,
            Class iface) throws DeserializationException {
        PropertyDataHolder pdh = new PropertyDataHolder();
        while (children.hasNext()) {
            Element child = (Element) children.next();
            SOAPropertyDescriptor desc = find(descs, child.getNamespaceURI(), child.getLocalName());
            // Elements of no known property are dropped without error.
            if (desc == null) {
                continue;
            }
            if (desc.javaType == SOAPropertyDescriptor.TYPE_DATACLASS_LIST) {
                // Each element of a list property yields one new item, built from the element's
                // own children and appended, so repeated elements build up the list.
                DataClass item = (DataClass) deser.newInstance(desc.itemType, valuesMap);
                item.deserializeContents(deser, new ChildIterator(child), valuesMap, ctx);
                item.deserializationComplete();
                obj.addSOAProperty(desc.index, iface, item);
            } else {
                // The element's text is converted to the descriptor's Java type before it is set.
                obj.setSOAProperty(desc.index, iface, pdh, Utilities.fromText(child.getTextContent(), desc.javaType), true);
            }
        }
    }

    private static SOAPropertyDescriptor find(SOAPropertyDescriptor[] descs, String ns, String name) {
        for (int i = 0; i < descs.length; i++) {
            // Descriptors with no property name never match, and an element without a namespace
            // has a null URI, which no xmlNs equals.
            if (descs[i].propName != null && descs[i].xmlName.equals(name) && descs[i].xmlNs.equals(ns)) {
                return descs[i];
            }
        }
        return null;
    }

    /**
     * Copies every property of src to dst; list items are cloned in the given state.
     */
    public static void copyFrom(DataClass src, DataClass dst, Deserializer deser, SOAPropertyDescriptor[] descs, Map valuesMap,
            int state, Object unused, Class iface) throws SerializationException {
        PropertyDataHolder pdh = new PropertyDataHolder();
        for (int i = 0; i < descs.length; i++) {
            SOAPropertyDescriptor desc = descs[i];
            if (!Utilities.isProperty(desc)) {
                continue;
            }
            Object value = Utilities.getValue(src, desc, iface);
            if (desc.javaType == SOAPropertyDescriptor.TYPE_DATACLASS_LIST) {
                // A null list adds nothing; otherwise each item is cloned in the given state, so
                // src and dst never share list items.
                for (Iterator it = value == null ? null : ((List) value).iterator(); it != null && it.hasNext();) {
                    dst.addSOAProperty(desc.index, iface, ((DataClass) it.next()).clone(deser, valuesMap, state));
                }
            } else {
                // A Date gets a fresh copy so that changing dst's date leaves src's alone; other
                // values are set as they are.
                dst.setSOAProperty(desc.index, iface, pdh, value instanceof Date ? new Date(((Date) value).getTime()) : value, true);
            }
        }
    }
}
