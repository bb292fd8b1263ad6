/*
 * Mutable description of a message property, filled entirely through setters after the default
 * constructor; its text form joins destination, record type and name.
 */
package com.raldevik.datastore.types.msglog.impl;

/**
 * The definition of a message property: its name, record type and destination, and whether it is
 * built in and shown to users.
 */
public class PropertyDef {

    private String mName;
    private String mRecordType;
    private String mDestination;
    private boolean mIsBuiltIn;
    /**
     * User visibility defaults to true, while the built-in flag and the other visibility flag
     * default to false.
     */
    private boolean mIsUserVisible = true;
    private boolean mAaPropertyVisibility;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getRecordType() {
        return mRecordType;
    }

    public void setRecordType(String recordType) {
        mRecordType = recordType;
    }

    public String getDestination() {
        return mDestination;
    }

    public void setDestination(String destination) {
        mDestination = destination;
    }

    public boolean getIsBuiltIn() {
        return mIsBuiltIn;
    }

    public void setIsBuiltIn(boolean b) {
        mIsBuiltIn = b;
    }

    public void setIsUserVisible(boolean b) {
        mIsUserVisible = b;
    }

    public void setAaPropertyVisibility(boolean b) {
        mAaPropertyVisibility = b;
    }

    public String toString() {
        // For destination "d", record type "t" and name "n" this gives "d.t.n"; an unset part
        // prints as "null".
        return mDestination + "." + mRecordType + "." + mName;
    }
}
