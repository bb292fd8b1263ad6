/*
 * Plain data holder with no logic. The default constructor leaves every string null and both
 * timestamps 0, and each field changes only through its own setter.
 */
package com.raldevik.datastore.types.msglog.impl;

/**
 * A message fingerprint and the exchange it was found in.
 */
public class Fingerprint {

    /**
     * Both times are plain longs taken as given, with no conversion here; only the message time
     * has a getter.
     */
    private long mMsgTimestamp;
    private long mEntryTimestamp;
    private String mValue;
    private String mInteractionId;
    /**
     * The four target fields and the four caller fields mirror each other (endpoint, operation,
     * service, service id), so code that fills or copies one side can follow the same pattern for
     * the other.
     */
    private String mTargetEndpoint;
    private String mTargetOperation;
    private String mTargetService;
    private String mTargetServiceId;
    private String mCallerEndpoint;
    private String mCallerOperation;
    private String mCallerService;
    private String mCallerServiceId;

    public long getMsgTimestamp() {
        return mMsgTimestamp;
    }

    public void setMsgTimestamp(long t) {
        mMsgTimestamp = t;
    }

    public void setEntryTimestamp(long t) {
        mEntryTimestamp = t;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String v) {
        mValue = v;
    }

    /**
     * The interaction id sits next to the fingerprint value, and a lookup request may use either
     * one as its query key.
     */
    public String getInteractionId() {
        return mInteractionId;
    }

    public void setInteractionId(String v) {
        mInteractionId = v;
    }

    public String getTargetEndpoint() {
        return mTargetEndpoint;
    }

    public void setTargetEndpoint(String v) {
        mTargetEndpoint = v;
    }

    public String getTargetOperation() {
        return mTargetOperation;
    }

    public void setTargetOperation(String v) {
        mTargetOperation = v;
    }

    public String getTargetService() {
        return mTargetService;
    }

    public void setTargetService(String v) {
        mTargetService = v;
    }

    public void setTargetServiceId(String v) {
        mTargetServiceId = v;
    }

    public String getCallerEndpoint() {
        return mCallerEndpoint;
    }

    public void setCallerEndpoint(String v) {
        mCallerEndpoint = v;
    }

    public String getCallerOperation() {
        return mCallerOperation;
    }

    public void setCallerOperation(String v) {
        mCallerOperation = v;
    }

    public String getCallerService() {
        return mCallerService;
    }

    public void setCallerService(String v) {
        mCallerService = v;
    }

    public String getCallerServiceId() {
        return mCallerServiceId;
    }

    public void setCallerServiceId(String v) {
        mCallerServiceId = v;
    }
}
