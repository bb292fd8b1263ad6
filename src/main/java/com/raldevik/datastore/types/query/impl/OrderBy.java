/*
 * Holds the name of one property to order results by; toString gives the bare name, which
 * OrderByDesc extends with a direction.
 */
package com.raldevik.datastore.types.query.impl;

import com.raldevik.datastore.types.query.IOrderBy;

/**
 * Order by a property, ascending.
 */
public class OrderBy implements IOrderBy {

    private String mPropertyName;

    /**
     * Leaves the name null until setPropertyName is called, so toString returns null until then.
     */
    public OrderBy() {
    }

    public OrderBy(String propertyName) {
        mPropertyName = propertyName;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String name) {
        mPropertyName = name;
    }

    public String toString() {
        return mPropertyName;
    }
}
