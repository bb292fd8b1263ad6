/*
 * Builds a SOAP envelope in an in-memory buffer and turns it into UTF-8 bytes. The calls must come
 * in this order: soapHeader, then any addAttr or addSOAPEncoding, then writeRaw any number of
 * times, then soapTrailer, then toBytes. The envelope start tag stays open after soapHeader; the
 * first writeRaw or soapTrailer closes it and opens the Body. The Version object only chooses the
 * envelope and encoding namespace URIs.
 */
package com.raldevik.util.soap;

import java.io.IOException;

import com.raldevik.util.StringUtil;

/**
 * Writes a SOAP envelope as text: header, attributes of the envelope, the body text as it is,
 * and the trailer.
 */
public class SOAPCreator {

    /**
     * A SOAP version: 1.1, or 1.2 for the application protocol "SOAP12" (or "SOAP1.2").
     */
    public static class Version {

        /**
         * The SOAP 1.1 envelope and encoding namespaces, used for any protocol string that does
         * not select 1.2.
         */
        public static final Version SOAP11 = new Version("http://schemas.xmlsoap.org/soap/envelope/",
                                                         "http://schemas.xmlsoap.org/soap/encoding/");
        public static final Version SOAP12 = new Version("http://www.w3.org/2003/05/soap-envelope",
                                                         "http://www.w3.org/2003/05/soap-encoding");

        private final String mEnvelopeNS;
        private final String mEncodingNS;

        private Version(String envelopeNS, String encodingNS) {
            mEnvelopeNS = envelopeNS;
            mEncodingNS = encodingNS;
        }

        public static Version getInstance(String appProtocol) {
            // Case is ignored and null counts as empty. So "soap1.2" gives SOAP12, while null,
            // "SOAP" or "SOAP1.1" give SOAP11.
            String p = appProtocol == null ? "" : appProtocol.toUpperCase();
            return p.equals("SOAP12") || p.equals("SOAP1.2") ? SOAP12 : SOAP11;
        }
    }

    private final Version mVersion;
    private final StringBuffer mText = new StringBuffer();
    /**
     * True from soapHeader until the first body write; while it is set, attributes are appended to
     * the open start tag.
     */
    private boolean mEnvelopeOpen;

    private SOAPCreator(Version version) {
        mVersion = version;
    }

    public static SOAPCreator getInstance(Version version) {
        return new SOAPCreator(version);
    }

    /**
     * Opens the envelope; attributes may be added until the body starts.
     */
    public void soapHeader() throws IOException {
        mText.append("<soapenv:Envelope xmlns:soapenv=\"").append(mVersion.mEnvelopeNS).append('"');
        mEnvelopeOpen = true;
    }

    public void addSOAPEncoding() throws IOException {
        // Like addAttr, this throws once the body has started.
        addAttr("soapenv:encodingStyle", mVersion.mEncodingNS);
    }

    public void addAttr(String qname, String value) throws IOException {
        // The flag is also false before soapHeader, so an attribute added then throws as well.
        if (!mEnvelopeOpen) {
            throw new IOException("attribute " + qname + " after the envelope start tag");
        }
        mText.append(' ').append(qname).append("=\"").append(escape(value)).append('"');
    }

    /**
     * Puts the text into the body as it is, without escaping.
     */
    public void writeRaw(String text) throws IOException {
        // startBody does nothing after its first call, so repeated writes append to the same Body.
        startBody();
        mText.append(text);
    }

    public void soapTrailer() throws IOException {
        // A trailer with no writeRaw before it still emits an empty Body:
        // ><soapenv:Body></soapenv:Body></soapenv:Envelope>.
        startBody();
        mText.append("</soapenv:Body></soapenv:Envelope>");
    }

    public byte[] toBytes() {
        return StringUtil.getUTF8Bytes(mText.toString());
    }

    private void startBody() {
        if (mEnvelopeOpen) {
            mText.append("><soapenv:Body>");
            mEnvelopeOpen = false;
        }
    }

    private static String escape(String s) {
        // The & is replaced first so that the ampersands of the later entities are not escaped
        // again; for example, a"b becomes a&quot;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
