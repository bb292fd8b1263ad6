package com.raldevik.util.xml.deser;

import com.raldevik.util.xml.DOM;

import org.w3c.dom.Element;

/**
 * Tests used while reading objects from XML.
 */
public final class DeserializationUtilities {

    private DeserializationUtilities() {
    }

    /**
     * Whether the element has the local name and namespace given; with anyNamespace the
     * namespace is not compared.
     */
    public static boolean isExpected(Element element, String ns, String localName, boolean anyNamespace) {
        return anyNamespace ? localName.equals(element.getLocalName()) : DOM.isNodeNamed(element, ns, localName);
    }
}
