/*
 * An OrderBy whose text form adds a descending marker after the property name.
 */
package com.raldevik.datastore.types.query.impl;

/**
 * Order by a property, descending.
 */
public class OrderByDesc extends OrderBy {

    public OrderByDesc(String propertyName) {
        super(propertyName);
    }

    /**
     * For property "price" this gives "price desc".
     */
    public String toString() {
        return getPropertyName() + " desc";
    }
}
