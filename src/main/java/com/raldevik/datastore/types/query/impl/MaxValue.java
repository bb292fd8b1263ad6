package com.raldevik.datastore.types.query.impl;

/**
 * The greatest value of the compared property among the rows that meet a condition: used as the
 * value of a criterion, it is a subquery.
 */
public class MaxValue {

    private Criterion mCriterion;

    public void setCriterion(Criterion criterion) {
        mCriterion = criterion;
    }

    public Criterion getCriterion() {
        return mCriterion;
    }
}
