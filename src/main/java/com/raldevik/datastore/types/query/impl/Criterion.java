package com.raldevik.datastore.types.query.impl;

import com.raldevik.datastore.types.query.ICriterion;

/**
 * "left op right": a property compared with a value or a set of values, or two conditions
 * joined by AND or OR. Operation codes: 0 AND, 1 OR, 2 &lt;, 3 &gt;, 4 =, 5 &lt;&gt;, 6 &lt;=,
 * 7 &gt;=, 8 like.
 */
public class Criterion extends ObjectQuery implements ICriterion {

    private static final String[] OPS = { "AND", "OR", "<", ">", "=", "<>", "<=", ">=", "like" };

    private Object mLeft;
    private Object mRight;
    private int mOperation;

    protected Criterion(Object left, int operation, Object right) {
        mLeft = left;
        mOperation = operation;
        mRight = right;
    }

    protected Criterion(String property, int operation, Object value) {
        this(new DataProperty(property), operation,
             (value instanceof DataSet || value instanceof DataValue) ? value : new DataValue(value));
    }

    public Object getLeft() {
        return mLeft;
    }

    public Object getRight() {
        return mRight;
    }

    public int getOperation() {
        return mOperation;
    }

    public static String SQLOpToString(int op) {
        return OPS[op];
    }

    public String toString() {
        return mLeft + " " + OPS[mOperation] + " " + mRight;
    }
}
