package com.raldevik.datastore.types.msglog;

import com.raldevik.util.TypedList;

/**
 * The fingerprints a fingerprint query found.
 */
public interface IFingerprintResult {

    TypedList getMatches();
}
