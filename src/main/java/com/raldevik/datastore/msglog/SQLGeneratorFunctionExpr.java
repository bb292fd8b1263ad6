package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * "fn(expr)".
 */
public class SQLGeneratorFunctionExpr extends SQLGeneratorExpr {

    private String mFunction;
    private SQLGeneratorExpr mArg;

    public SQLGeneratorFunctionExpr(String function, SQLGeneratorExpr arg) {
        mFunction = function;
        mArg = arg;
    }

    public String toSQL(int dbms, List params) {
        return mFunction + "(" + mArg.toSQL(dbms, params) + ")";
    }
}
