/*
 * AND of two conditions, passing code 0 to Criterion; the getters narrow both sides to
 * ObjectQuery, which every Criterion is.
 */
package com.raldevik.datastore.types.query.impl;

/**
 * Both conditions (code 0).
 */
public class ANDCriterion extends Criterion {

    public ANDCriterion(Criterion left, Criterion right) {
        super(left, 0, right);
    }

    public ObjectQuery getLeft() {
        return (ObjectQuery) super.getLeft();
    }

    public ObjectQuery getRight() {
        return (ObjectQuery) super.getRight();
    }
}
