/*
 * Wraps one column in an aggregate function, picked from FUNCTIONS by the function index given at
 * construction.
 */
package com.raldevik.datastore.msglog;

/**
 * An aggregate in a select list: 1 count, 3 min, 4 max.
 */
public class SQLGeneratorAggColumn extends SQLGeneratorColumn {

    private static final String[] FUNCTIONS = { null, "count", null, "min", "max" };

    private int mFunction;

    public SQLGeneratorAggColumn(int function, String name, String corr) {
        super(name, corr, "long");
        mFunction = function;
    }

    public String toSQL(int dbms, int mode) {
        // A name of "*" skips qualification, so (1, "*", "t0") yields "count(*)" rather than
        // "count(t0.*)".
        String col = "*".equals(getName()) ? "*" : super.toSQL(dbms, mode);
        return FUNCTIONS[mFunction] + "(" + col + ")";
    }
}
