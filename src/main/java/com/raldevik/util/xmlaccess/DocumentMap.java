package com.raldevik.util.xmlaccess;

import java.util.HashMap;

/**
 * The documents of one message exchange, keyed by phase ("request", "response", "fault").
 */
public class DocumentMap {

    private HashMap mDocuments = new HashMap();

    public void put(String phase, DocumentInstance di) {
        mDocuments.put(phase, di);
    }

    /**
     * Null when the exchange holds no document for the phase.
     */
    public DocumentInstance get(String phase) {
        return (DocumentInstance) mDocuments.get(phase);
    }
}
