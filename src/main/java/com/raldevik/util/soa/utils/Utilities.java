/*
 * Serializes generated data classes into three targets (a DOM tree, XML text through XMLCreator,
 * and FastInfoset) from each class's array of property descriptors. It also holds small helpers
 * for unboxing, text conversion and error reporting. Each target has a fragment method that writes
 * one element and a contents method that writes that element's properties as children. List items
 * call back into the fragment methods through DataClass, so nesting recurses. At the outermost
 * element, collectNamespaces first walks the whole tree so that every prefix can be declared once
 * on that element before any child uses it.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static helpers of the generated data classes: property access checks and the XML and
 * FastInfoset forms, driven by each class's property descriptors. Properties are written as child
 * elements in descriptor order; null values, version separators and expunged properties are left
 * out.
 */
public final class Utilities {

    /**
     * Used only by expungedPropertySet, at fine level.
     */
    private static final Logger logger = APLogManager.getLogger("com.raldevik.util.soa.utils");

    /**
     * The namespace that the XML namespaces standard reserves for xmlns attributes; setAttributeNS
     * needs it to declare a prefix on the DOM root.
     */
    private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

    private Utilities() {
    }

    /**
     * Returns the shared immutable empty map from Collections, so callers cannot add entries to
     * the result.
     */
    public static Map emptyMap() {
        return Collections.EMPTY_MAP;
    }

    /**
     * Always throws IllegalArgumentException naming the index and the interface, for an index the
     * interface does not define.
     */
    public static void unknownProperty(int index, Class iface) {
        throw new IllegalArgumentException("Unknown property " + index + " of " + iface.getName());
    }

    /**
     * Casts through Number, so any boxed numeric type is narrowed; for example, a Long 5000000000
     * gives int 705032704 by truncation. A null value throws NullPointerException and a non-number
     * throws ClassCastException.
     */
    public static int unboxIntVal(Object value) {
        return ((Number) value).intValue();
    }

    /**
     * Also goes through Number; a Double 2.9 gives 2, because longValue truncates.
     */
    public static long unboxLongVal(Object value) {
        return ((Number) value).longValue();
    }

    public static double unboxDoubleVal(Object value) {
        return ((Number) value).doubleValue();
    }

    /**
     * Only a Boolean is accepted; any other type throws ClassCastException.
     */
    public static boolean unboxBoolVal(Object value) {
        return ((Boolean) value).booleanValue();
    }

    /**
     * Always throws SerializationException; the message carries the type that has neither an
     * element name nor a global element.
     */
    public static void noGlobalElementForType(QName type) throws SerializationException {
        throw new SerializationException("No element name given and no global element for type " + type);
    }

    /**
     * Does not throw: a value set on an expunged property is dropped and only logged.
     */
    public static void expungedPropertySet(String propName, QName type) {
        logger.fine("Value of removed property " + propName + " of " + type + " dropped");
    }

    /**
     * Builds a new instance of like's concrete class through its public constructor that takes a
     * Map. Any reflective failure is wrapped in SerializationException, including a missing
     * constructor or an exception thrown inside the constructor.
     */
    public static DataClass newInstance(DataClass like, Map valuesMap) throws SerializationException {
        try {
            return (DataClass) like.getClass().getConstructor(new Class[] {Map.class}).newInstance(new Object[] {valuesMap});
        } catch (Exception e) {
            throw new SerializationException("Cannot create " + like.getClass().getName(), e);
        }
    }

    /**
     * True for the descriptors of properties that are read and written.
     */
    public static boolean isProperty(SOAPropertyDescriptor desc) {
        // A descriptor with a null propName, or with the expunged flag set, is skipped by all
        // three contents methods and by collectNamespaces.
        return desc.propName != null && (desc.flags & SOAPropertyDescriptor.FLAG_EXPUNGED) == 0;
    }

    /**
     * The property's value, primitives boxed.
     */
    public static Object getValue(DataClass dc, SOAPropertyDescriptor desc, Class iface) {
        // The final true is what asks getSOAProperty for the boxed value; a new PropertyDataHolder
        // is passed on each call.
        return dc.getSOAProperty(desc.index, iface, new PropertyDataHolder(), true);
    }

    /**
     * Dates become ISO-8601 UTC text through Instant.toString, which the TYPE_DATE branch of
     * fromText reads back with Instant.parse. Other values use their own toString. The callers
     * here only pass non-null values.
     */
    public static String toText(Object value) {
        return value instanceof Date ? ((Date) value).toInstant().toString() : value.toString();
    }

    /**
     * Reverses toText by descriptor type. Typed text is trimmed first, so " 42 " with TYPE_INT
     * gives Integer 42. Boolean.valueOf gives false for anything other than "true" in any case.
     * Any other type returns the text untrimmed.
     */
    public static Object fromText(String text, int javaType) {
        switch (javaType) {
            case SOAPropertyDescriptor.TYPE_INT: return Integer.valueOf(text.trim());
            case SOAPropertyDescriptor.TYPE_LONG: return Long.valueOf(text.trim());
            case SOAPropertyDescriptor.TYPE_DOUBLE: return Double.valueOf(text.trim());
            case SOAPropertyDescriptor.TYPE_BOOLEAN: return Boolean.valueOf(text.trim());
            case SOAPropertyDescriptor.TYPE_DATE: return Date.from(Instant.parse(text.trim()));
            default: return text;
        }
    }

    public static Element serializeFragment(DataClass dc, Node parent, NamespaceGenerator ns, String uri, String name)
            throws SerializationException {
        // A parent that is not an element, such as a Document, marks the outermost element; only
        // there are namespaces collected and declared.
        boolean root = parent.getNodeType() != Node.ELEMENT_NODE;
        if (root) {
            dc.collectNamespaces(ns);
        }
        // A Document has no owner document, so a Document parent is used directly and any other
        // parent supplies its owner.
        Document doc = root && parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
        Element e = doc.createElementNS(uri, ns.getPrefix(uri) + ":" + name);
        if (root) {
            // The map runs from namespace URI to prefix: the value becomes the name in
            // xmlns:prefix and the key becomes the attribute value.
            for (Iterator i = ns.getPrefixes().entrySet().iterator(); i.hasNext();) {
                Map.Entry en = (Map.Entry) i.next();
                e.setAttributeNS(XMLNS_URI, "xmlns:" + en.getValue(), (String) en.getKey());
            }
        }
        parent.appendChild(e);
        // The data class writes its own children with its own descriptors, which are not passed in
        // here.
        dc.serializeContents(e, ns);
        return e;
    }

    /**
     * Writes one child per non-null scalar property, in descriptor order, with its text from
     * toText. A List value writes each item, which must be a DataClass, as its own fragment under
     * the descriptor's name, so an empty list writes nothing.
     */
    public static void serializeContents(DataClass dc, Element e, NamespaceGenerator ns, SOAPropertyDescriptor[] descs,
            String uri, String versionName, Class iface) throws SerializationException {
        Document doc = e.getOwnerDocument();
        for (int i = 0; i < descs.length; i++) {
            SOAPropertyDescriptor desc = descs[i];
            // Non-property descriptors give null and are skipped just like null values.
            Object value = isProperty(desc) ? getValue(dc, desc, iface) : null;
            if (value instanceof List) {
                for (Iterator it = ((List) value).iterator(); it.hasNext();) {
                    ((DataClass) it.next()).serializeFragment(e, ns, desc.xmlNs, desc.xmlName);
                }
            } else if (value != null) {
                // A scalar child takes the descriptor's namespace and name, not the parent's uri.
                Element child = doc.createElementNS(desc.xmlNs, ns.getPrefix(desc.xmlNs) + ":" + desc.xmlName);
                child.appendChild(doc.createTextNode(toText(value)));
                e.appendChild(child);
            }
        }
    }

    public static void serializeFragmentToString(DataClass dc, XMLCreator xc, NamespaceGenerator ns, String uri, String name,
            String typeName) throws SerializationException {
        // An XMLCreator with no open element means this is the outermost element.
        boolean root = xc.getDepth() == 0;
        if (root) {
            dc.collectNamespaces(ns);
        }
        // Order matters here: XMLCreator keeps the start tag open only until content begins. The
        // xmlns declarations and the attribute pass must therefore come before the contents pass.
        xc.beginElement(ns.getPrefix(uri) + ":" + name);
        if (root) {
            for (Iterator i = ns.getPrefixes().entrySet().iterator(); i.hasNext();) {
                Map.Entry en = (Map.Entry) i.next();
                xc.addAttr("xmlns:" + en.getValue(), (String) en.getKey());
            }
        }
        dc.serializeAttributesToString(xc, ns);
        dc.serializeContentsToString(xc, ns);
        // If nothing was written inside, XMLCreator closes the element as a self-closing tag.
        xc.endElement();
    }

    /**
     * The attribute pass writes nothing: no property is an attribute.
     */
    public static void serializeContentsToString(boolean attributes, DataClass dc, XMLCreator xc, NamespaceGenerator ns,
            SOAPropertyDescriptor[] descs, String uri, String versionName, Class iface) throws SerializationException {
        // With attributes true the loop condition fails at once, so nothing is written. Otherwise
        // this mirrors the DOM version, and each list item becomes a nested fragment with a null
        // type name.
        for (int i = 0; !attributes && i < descs.length; i++) {
            SOAPropertyDescriptor desc = descs[i];
            Object value = isProperty(desc) ? getValue(dc, desc, iface) : null;
            if (value instanceof List) {
                for (Iterator it = ((List) value).iterator(); it.hasNext();) {
                    ((DataClass) it.next()).serializeFragmentToString(xc, ns, desc.xmlNs, desc.xmlName, null);
                }
            } else if (value != null) {
                // Writes <p:name>text</p:name> with the text escaped. Empty text still gives
                // <p:name></p:name>, because addText closes the start tag.
                xc.beginElement(ns.getPrefix(desc.xmlNs) + ":" + desc.xmlName);
                xc.addText(toText(value));
                xc.endElement();
            }
        }
    }

    public static void serializeFragmentToFI(DataClass dc, FastInfosetSerializer fis, NamespaceGenerator ns, String uri,
            String name, String typeName) throws SerializationException, IOException {
        // Depth 0 in the serializer marks the outermost element, as in the text version.
        boolean root = fis.getDepth() == 0;
        if (root) {
            dc.collectNamespaces(ns);
        }
        // FastInfoset takes the prefix, local name and URI separately. Declarations are added with
        // addNamespace(prefix, uri) after beginElement and before the attribute pass.
        fis.beginElement(ns.getPrefix(uri), name, uri);
        if (root) {
            for (Iterator i = ns.getPrefixes().entrySet().iterator(); i.hasNext();) {
                Map.Entry en = (Map.Entry) i.next();
                fis.addNamespace((String) en.getValue(), (String) en.getKey());
            }
        }
        dc.serializeAttributesToFI(fis, ns);
        dc.serializeContentsToFI(fis, ns);
        fis.endElement();
    }

    /**
     * The attribute pass writes nothing: no property is an attribute.
     */
    public static void serializeContentsToFI(boolean attributes, DataClass dc, FastInfosetSerializer fis, NamespaceGenerator ns,
            SOAPropertyDescriptor[] descs, String uri, String versionName, Class iface) throws SerializationException, IOException {
        // Same skip rule as the text version: the attribute pass writes nothing.
        for (int i = 0; !attributes && i < descs.length; i++) {
            SOAPropertyDescriptor desc = descs[i];
            Object value = isProperty(desc) ? getValue(dc, desc, iface) : null;
            if (value instanceof List) {
                for (Iterator it = ((List) value).iterator(); it.hasNext();) {
                    ((DataClass) it.next()).serializeFragmentToFI(fis, ns, desc.xmlNs, desc.xmlName, null);
                }
            } else if (value != null) {
                fis.beginElement(ns.getPrefix(desc.xmlNs), desc.xmlName, desc.xmlNs);
                fis.addText(toText(value));
                fis.endElement();
            }
        }
    }

    /**
     * Registers every namespace the tree uses by calling getPrefix and discarding the result: the
     * element's own uri, each property's namespace, and, recursively, the namespaces of list
     * items.
     */
    public static void collectNamespaces(DataClass dc, NamespaceGenerator ns, SOAPropertyDescriptor[] descs, String uri, Class iface) {
        ns.getPrefix(uri);
        for (int i = 0; i < descs.length; i++) {
            SOAPropertyDescriptor desc = descs[i];
            if (!isProperty(desc)) {
                continue;
            }
            ns.getPrefix(desc.xmlNs);
            // Only TYPE_DATACLASS_LIST descriptors recurse; a scalar property needs just its own
            // namespace, registered above.
            if (desc.javaType == SOAPropertyDescriptor.TYPE_DATACLASS_LIST) {
                List items = (List) getValue(dc, desc, iface);
                // A null list is walked as an empty one, so it adds nothing and raises no error.
                for (Iterator it = items == null ? Collections.EMPTY_LIST.iterator() : items.iterator(); it.hasNext();) {
                    ((DataClass) it.next()).collectNamespaces(ns);
                }
            }
        }
    }
}
