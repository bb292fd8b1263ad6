/*
 * Combines two criteria under operator code 1 and returns each side back as an ObjectQuery.
 */
package com.raldevik.datastore.types.query.impl;

/**
 * Either condition (code 1).
 */
public class ORCriterion extends Criterion {

    public ORCriterion(Criterion left, Criterion right) {
        super(left, 1, right);
    }

    /**
     * The cast throws ClassCastException when the stored side is not an ObjectQuery.
     */
    public ObjectQuery getLeft() {
        return (ObjectQuery) super.getLeft();
    }

    public ObjectQuery getRight() {
        return (ObjectQuery) super.getRight();
    }
}
