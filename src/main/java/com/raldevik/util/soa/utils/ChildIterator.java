/*
 * Iterates over the element children of a DOM element, skipping text, comment and other
 * non-element nodes.
 */
package com.raldevik.util.soa.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks the child elements of an element.
 */
public class ChildIterator implements Iterator {

    /**
     * The element that next() will return, or null once the children are exhausted; the
     * constructor and next() keep it past any non-element nodes.
     */
    private Node next;

    public ChildIterator(Element parent) {
        next = skip(parent.getFirstChild());
    }

    private static Node skip(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return n;
    }

    public boolean hasNext() {
        return next != null;
    }

    public Object next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        Node n = next;
        next = skip(n.getNextSibling());
        return n;
    }
}
