package com.raldevik.util.xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Namespace-aware lookups in a DOM tree.
 */
public final class DOM {

    private DOM() {
    }

    public static boolean isNodeNamed(Node node, String ns, String localName) {
        if (node == null || localName == null || !localName.equals(node.getLocalName())) {
            return false;
        }
        String nodeNs = node.getNamespaceURI();
        return ns == null || ns.length() == 0 ? nodeNs == null || nodeNs.length() == 0 : ns.equals(nodeNs);
    }

    /**
     * The first child element of the given name, or null.
     */
    public static Element getChildElement(Element parent, String ns, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && isNodeNamed(n, ns, localName)) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * The child elements of the given name, or null when there are none.
     */
    public static Node[] getChildren(Element parent, String ns, String localName) {
        ArrayList list = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && isNodeNamed(n, ns, localName)) {
                list.add(n);
            }
        }
        return list.isEmpty() ? null : (Node[]) list.toArray(new Node[list.size()]);
    }
}
