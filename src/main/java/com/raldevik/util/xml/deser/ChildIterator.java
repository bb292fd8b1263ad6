package com.raldevik.util.xml.deser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks the child elements of an element in document order: get() gives the current child
 * (null past the last one), consume() moves to the next.
 */
public class ChildIterator {

    private Node mCurrent;

    public ChildIterator(Element parent) {
        mCurrent = skipToElement(parent.getFirstChild());
    }

    public Element get() {
        return (Element) mCurrent;
    }

    public void consume() {
        if (mCurrent != null) {
            mCurrent = skipToElement(mCurrent.getNextSibling());
        }
    }

    private static Node skipToElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return n;
    }
}
