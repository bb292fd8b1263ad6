package com.raldevik.datastore.types.query;

/**
 * A condition of a query.
 */
public interface ICriterion {

    int getOperation();
}
