package com.raldevik.datastore.types.query.impl;

/**
 * The property is not equal to the value (code 5).
 */
public class NECriterion extends Criterion {

    public NECriterion(String property, Object value) {
        super(property, 5, value);
    }

    public NECriterion(String property, long value) {
        super(property, 5, new Long(value));
    }
}
