/*
 * Maps prefixes to namespace URIs and serves as an XPath NamespaceContext. Lookups by URI scan
 * every entry, so one URI may be bound to several prefixes.
 */
package com.raldevik.util.xmlaccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Prefix to namespace bindings, the namespace context of XPath expressions.
 */
public class NamespaceMap implements NamespaceContext {

    /**
     * Keyed by prefix, so adding the same prefix again replaces its URI.
     */
    private HashMap mNamespaces = new HashMap();

    public void add(String prefix, String ns) {
        mNamespaces.put(prefix, ns);
    }

    public Map getNamespaces() {
        return mNamespaces;
    }

    public String getNamespaceURI(String prefix) {
        String ns = (String) mNamespaces.get(prefix);
        // An unbound prefix gives the empty null-namespace URI, not null.
        return ns == null ? XMLConstants.NULL_NS_URI : ns;
    }

    public String getPrefix(String ns) {
        Iterator i = getPrefixes(ns);
        // When several prefixes share the URI, the one returned depends on HashMap iteration
        // order, not on insertion order.
        return i.hasNext() ? (String) i.next() : null;
    }

    public Iterator getPrefixes(String ns) {
        ArrayList ret = new ArrayList();
        Iterator i = mNamespaces.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            // A null ns matches no entry, so the result is then empty.
            if (e.getValue().equals(ns))
                ret.add(e.getKey());
        }
        return ret.iterator();
    }
}
