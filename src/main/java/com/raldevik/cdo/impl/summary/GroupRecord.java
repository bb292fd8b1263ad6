package com.raldevik.cdo.impl.summary;

import java.util.List;

/**
 * The values of the group-by properties that make one group; equal when the values are.
 */
public class GroupRecord {

    private List mGroupKeys;

    GroupRecord(List groupKeys) {
        mGroupKeys = groupKeys;
    }

    /**
     * The String values, in group-by order.
     */
    public List getGroupKeys() {
        return mGroupKeys;
    }

    public boolean equals(Object o) {
        return (o instanceof GroupRecord) && ((GroupRecord) o).mGroupKeys.equals(mGroupKeys);
    }

    public int hashCode() {
        return mGroupKeys.hashCode();
    }

    public String toString() {
        return mGroupKeys.toString();
    }
}
