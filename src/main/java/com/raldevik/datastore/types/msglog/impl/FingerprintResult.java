/*
 * Mutable holder for the matches found. Only the default constructor exists, so getMatches returns
 * null until setMatches is called, and the interface does not declare setMatches.
 */
package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.IFingerprintResult;
import com.raldevik.util.TypedList;

/**
 * The fingerprints a fingerprint query found.
 */
public class FingerprintResult implements IFingerprintResult {

    private TypedList mMatches;

    public TypedList getMatches() {
        return mMatches;
    }

    public void setMatches(TypedList matches) {
        mMatches = matches;
    }
}
