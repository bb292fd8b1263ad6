/*
 * Renders a named function applied to a single argument, which can be a column or an expression.
 */
package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * "fn(arg)" of an expression or a column.
 */
public class SQLGeneratorFunctionExpr extends SQLGeneratorExpr {

    private String mFunction;
    private Object mArg;

    public SQLGeneratorFunctionExpr(String function, Object arg) {
        mFunction = function;
        mArg = arg;
    }

    public String toSQL(int dbms, List params) {
        // A column renders in mode 2 and binds nothing; any other argument is cast to
        // SQLGeneratorExpr, and the values it binds go into params.
        String arg = (mArg instanceof SQLGeneratorColumn) ? ((SQLGeneratorColumn) mArg).toSQL(dbms, 2)
                     : ((SQLGeneratorExpr) mArg).toSQL(dbms, params);
        return mFunction + "(" + arg + ")";
    }
}
