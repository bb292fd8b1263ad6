/*
 * Wraps a list of values as given; toString uses String.valueOf, so a null list prints "null".
 */
package com.raldevik.datastore.types.query.impl;

import java.util.List;

/**
 * A set of values, for "in".
 */
public class DataSet {

    private List mValues;

    public DataSet(List values) {
        mValues = values;
    }

    public List getDataValues() {
        return mValues;
    }

    public String toString() {
        return String.valueOf(mValues);
    }
}
