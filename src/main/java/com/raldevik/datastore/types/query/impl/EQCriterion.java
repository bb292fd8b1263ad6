package com.raldevik.datastore.types.query.impl;

/**
 * The property is equal to the value (code 4).
 */
public class EQCriterion extends Criterion {

    public EQCriterion(String property, Object value) {
        super(property, 4, value);
    }

    public EQCriterion(String property, long value) {
        super(property, 4, new Long(value));
    }
}
