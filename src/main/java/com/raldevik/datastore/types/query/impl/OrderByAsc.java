package com.raldevik.datastore.types.query.impl;

/**
 * Order by a property, ascending.
 */
public class OrderByAsc extends OrderBy {

    public OrderByAsc(String propertyName) {
        super(propertyName);
    }
}
