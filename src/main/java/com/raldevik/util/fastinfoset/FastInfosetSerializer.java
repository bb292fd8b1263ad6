/*
 * Writes XML to a FastInfoset stream through a StAX serializer and turns each XMLStreamException
 * into an IOException. The depth field ties the calls together: beginning an element at depth 0
 * first writes the document start, and the endElement that brings depth back to 0 writes the
 * document end and flushes. Calls must nest, with one endElement for each beginElement, and
 * namespaces or text go to the element begun most recently.
 */
package com.raldevik.util.fastinfoset;

import com.sun.xml.fastinfoset.stax.StAXDocumentSerializer;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

/**
 * Writes a FastInfoset document element by element. The document starts with its first element
 * and ends, flushed, with the end of that element.
 */
public class FastInfosetSerializer {

    private final StAXDocumentSerializer writer;
    /**
     * Is 0 before the first element and again after the outermost one ends, so another
     * beginElement then starts a new document on the same stream.
     */
    private int depth;

    public FastInfosetSerializer(OutputStream out) {
        writer = new StAXDocumentSerializer(out);
    }

    public void beginElement(String prefix, String localName, String ns) throws IOException {
        try {
            // The post-increment tests the old value, so only the outermost element writes the
            // document start.
            if (depth++ == 0) {
                writer.writeStartDocument();
            }
            writer.writeStartElement(prefix, localName, ns);
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    public void addNamespace(String prefix, String ns) throws IOException {
        try {
            writer.writeNamespace(prefix, ns);
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    public void addText(String text) throws IOException {
        try {
            writer.writeCharacters(text);
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    public void endElement() throws IOException {
        try {
            writer.writeEndElement();
            if (--depth == 0) {
                writer.writeEndDocument();
                writer.flush();
            }
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /**
     * The number of elements begun and not yet ended.
     */
    public int getDepth() {
        return depth;
    }
}
