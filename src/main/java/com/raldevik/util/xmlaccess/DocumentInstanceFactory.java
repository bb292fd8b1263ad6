/*
 * Parses XML into DocumentInstance objects. Stream and string inputs are first turned into byte
 * arrays and passed to the byte-array create. That method parses with a newly configured
 * namespace-aware builder and records the source bytes and the encoding. newDocument gives an
 * empty document from a builder with the same settings.
 */
package com.raldevik.util.xmlaccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.raldevik.util.StringUtil;

/**
 * Parses XML documents, namespace-aware (JAXP). No schema is applied.
 */
public final class DocumentInstanceFactory {

    private DocumentInstanceFactory() {
    }

    public static DocumentInstance create(InputStream in, boolean useSchema) throws IOException, SAXException {
        return create(in, useSchema, null);
    }

    public static DocumentInstance create(InputStream in, boolean useSchema, ParserFeatures features)
        throws IOException, SAXException {
        try {
            // Reads the whole stream into memory first, because the DocumentInstance keeps the
            // source bytes. read returns -1 at end of stream, which ends the loop.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                bos.write(buf, 0, n);
            }
            return create(bos.toByteArray(), null, useSchema, features);
        } finally {
            // The stream is closed even when reading or parsing fails, so callers must not reuse
            // it.
            in.close();
        }
    }

    public static DocumentInstance create(String xml, boolean useSchema) throws IOException, SAXException {
        // The string is encoded as UTF-8 and the encoding is set to UTF-8, which overrides any
        // encoding named in the string's XML declaration.
        return create(StringUtil.getUTF8Bytes(xml), "UTF-8", useSchema, null);
    }

    /**
     * Parses the bytes; a null encoding lets the parser read it from the document.
     */
    public static DocumentInstance create(byte[] source, String encoding, boolean useSchema, ParserFeatures features)
        throws IOException, SAXException {
        InputSource is = new InputSource(new ByteArrayInputStream(source));
        if (encoding != null) {
            is.setEncoding(encoding);
        }
        Document doc = newBuilder().parse(is);
        // Records the encoding that was given, else the one the parser detected, else UTF-8 when
        // neither is known.
        String enc = encoding != null ? encoding : doc.getInputEncoding();
        return new DocumentInstance(doc, source, enc != null ? enc : "UTF-8");
    }

    public static Document newDocument() {
        return newBuilder().newDocument();
    }

    /**
     * Each call creates a new factory and builder, so no parser state is shared between parses.
     */
    private static DocumentBuilder newBuilder() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed because DOM getLocalName returns null on nodes from a
            // parser that is not namespace-aware.
            dbf.setNamespaceAware(true);
            // With these settings, external entities, external DTDs and XInclude references are
            // not fetched during parsing.
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            return dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // If the parser rejects any of these features, every parse fails with
            // IllegalStateException instead of going ahead without it.
            throw new IllegalStateException(e.toString());
        }
    }
}
