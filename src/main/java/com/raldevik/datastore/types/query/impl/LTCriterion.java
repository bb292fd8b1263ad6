package com.raldevik.datastore.types.query.impl;

/**
 * The property is less than the value (code 2).
 */
public class LTCriterion extends Criterion {

    public LTCriterion(String property, Object value) {
        super(property, 2, value);
    }

    public LTCriterion(String property, long value) {
        super(property, 2, new Long(value));
    }
}
