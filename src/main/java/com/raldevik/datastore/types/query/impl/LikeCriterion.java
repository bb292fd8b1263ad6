package com.raldevik.datastore.types.query.impl;

/**
 * The property is like the value (code 8).
 */
public class LikeCriterion extends Criterion {

    public LikeCriterion(String property, Object value) {
        super(property, 8, value);
    }

    public LikeCriterion(String property, long value) {
        super(property, 8, new Long(value));
    }
}
