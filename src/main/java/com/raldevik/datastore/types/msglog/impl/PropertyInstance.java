/*
 * Pairs a property definition with its value. The name comes from the definition, and the value is
 * returned through IDataValue, which LogRecordDescriptor.findPropertyValue reads.
 */
package com.raldevik.datastore.types.msglog.impl;

import com.raldevik.datastore.types.msglog.IPropertyInstance;
import com.raldevik.datastore.types.query.IDataValue;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.TypedList;

/**
 * The value of a property of a message, with its sub-elements, occurrence count and flags.
 */
public class PropertyInstance implements IPropertyInstance {

    private PropertyDef mPropertyDef;
    private TypedList mSubelements;
    private DataValue mValue;
    private boolean mIsHeader;
    private boolean mIsSensitive;
    /**
     * Boxed, so the count is null until setCount runs; the header and sensitivity flags start
     * false.
     */
    private Integer mCount;

    public PropertyInstance(PropertyDef def, DataValue value) {
        mPropertyDef = def;
        mValue = value;
    }

    /**
     * Chains to the two-argument constructor, then adds the sub-elements; when that constructor is
     * used alone, mSubelements stays null.
     */
    public PropertyInstance(PropertyDef def, TypedList subelements, DataValue value) {
        this(def, value);
        mSubelements = subelements;
    }

    public PropertyDef getPropertyDef() {
        return mPropertyDef;
    }

    public String getName() {
        // Delegates to the definition, so a null definition makes both this method and toString
        // throw.
        return mPropertyDef.getName();
    }

    public IDataValue getValue() {
        return mValue;
    }

    public void setIsHeader(boolean b) {
        mIsHeader = b;
    }

    public void setIsSensitive(boolean b) {
        mIsSensitive = b;
    }

    public boolean getIsSensitive() {
        return mIsSensitive;
    }

    public void setCount(Integer count) {
        mCount = count;
    }

    public Integer getCount() {
        return mCount;
    }

    public String toString() {
        return getName() + "=" + mValue;
    }
}
