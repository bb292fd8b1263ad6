package com.raldevik.datastore.types.query.impl;

/**
 * Base of the query conditions.
 */
public abstract class ObjectQuery {
}
