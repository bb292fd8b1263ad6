package com.raldevik.datastore.types.msglog;

/**
 * Looks up a fingerprint (or interaction id) among a destination's messages of a time range.
 */
public interface IFetchFingerPrintRecords {

    String getDest();

    String getQueryKey();

    long getStartTime();

    long getEndTime();

    boolean getIsInbound();
}
