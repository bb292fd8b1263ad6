package com.raldevik.util.xmlaccess;

/**
 * Options of the XML parser.
 */
public class ParserFeatures {

    /**
     * Parse as the input comes; the JAXP parser here reads the whole input either way.
     */
    public static final ParserFeatures AP_INCREMENTAL = new ParserFeatures();
}
