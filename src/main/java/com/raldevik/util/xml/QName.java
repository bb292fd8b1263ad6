/*
 * A namespace-qualified XML name that adds nothing to javax.xml.namespace.QName.
 */
package com.raldevik.util.xml;

/**
 * A namespace-qualified XML name.
 */
public class QName extends javax.xml.namespace.QName {

    public QName(String namespaceURI, String localPart) {
        super(namespaceURI, localPart);
    }
}
