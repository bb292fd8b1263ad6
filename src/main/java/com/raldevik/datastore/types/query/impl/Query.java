package com.raldevik.datastore.types.query.impl;

import com.raldevik.datastore.types.query.ICriterion;
import com.raldevik.util.TypedList;

/**
 * A condition and the properties (IOrderBy) to order its results by.
 */
public class Query {

    private ICriterion mCriterion;
    private TypedList mOrderBy;

    public Query(ICriterion criterion, TypedList orderBy) {
        mCriterion = criterion;
        mOrderBy = orderBy;
    }

    public ICriterion getCriterion() {
        return mCriterion;
    }

    public TypedList getOrderBy() {
        return mOrderBy;
    }
}
