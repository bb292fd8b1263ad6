/*
 * Prints a DOM node as indented text through a JAXP identity transformer, creating a new
 * transformer on each call.
 */
package com.raldevik.util.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes DOM nodes as indented XML text.
 */
public final class DocumentPrettyPrinter {

    private DocumentPrettyPrinter() {
    }

    /**
     * The node and its subtree as text, without an XML declaration.
     */
    public static String SimplePrint(Node n) {
        try {
            // newTransformer with no stylesheet gives an identity copy of the source.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // A processor-specific output property that sets the indent to two spaces; INDENT on
            // its own leaves the amount to the processor.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(n), new StreamResult(w));
            return w.toString();
        } catch (TransformerException e) {
            // Transformer failures become unchecked exceptions that name the node.
            throw new RuntimeException("cannot print node " + n.getNodeName(), e);
        }
    }
}
