/*
 * Holds a parsed DOM Document together with the exact bytes it was parsed from and the encoding
 * name. The constructor is package-private, so instances are created within this package and are
 * read-only afterwards.
 */
package com.raldevik.util.xmlaccess;

import org.w3c.dom.Document;

/**
 * A parsed XML document with the bytes it was parsed from.
 */
public class DocumentInstance {

    private final Document mDOM;
    private final byte[] mSource;
    private final String mEncoding;

    DocumentInstance(Document dom, byte[] source, String encoding) {
        mDOM = dom;
        mSource = source;
        mEncoding = encoding;
    }

    public Document getDOM() {
        return mDOM;
    }

    public byte[] getSource() {
        return mSource;
    }

    public String getEncoding() {
        return mEncoding;
    }
}
