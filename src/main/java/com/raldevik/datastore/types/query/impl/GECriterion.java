package com.raldevik.datastore.types.query.impl;

/**
 * The property is at least the value (code 7).
 */
public class GECriterion extends Criterion {

    public GECriterion(String property, Object value) {
        super(property, 7, value);
    }

    public GECriterion(String property, long value) {
        super(property, 7, new Long(value));
    }
}
