package com.raldevik.datastore.types.query.impl;

/**
 * The property is greater than the value (code 3).
 */
public class GTCriterion extends Criterion {

    public GTCriterion(String property, Object value) {
        super(property, 3, value);
    }

    public GTCriterion(String property, long value) {
        super(property, 3, new Long(value));
    }
}
