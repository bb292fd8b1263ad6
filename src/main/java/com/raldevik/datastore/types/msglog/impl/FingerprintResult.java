package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.util.TypedList;

/**
 * The fingerprints a fingerprint query found.
 */
public class FingerprintResult {

    private TypedList mMatches;

    public TypedList getMatches() {
        return mMatches;
    }

    public void setMatches(TypedList matches) {
        mMatches = matches;
    }
}
