package com.raldevik.datastore.types.query.impl;

/**
 * The property is at most the value (code 6).
 */
public class LECriterion extends Criterion {

    public LECriterion(String property, Object value) {
        super(property, 6, value);
    }

    public LECriterion(String property, long value) {
        super(property, 6, new Long(value));
    }
}
