package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * "left op right" for AND, OR and the other binary operators. A side that is another operator is
 * put in parentheses unless it is flat and has the same operator.
 */
public class SQLGeneratorOP extends SQLGeneratorExpr {

    private SQLGeneratorExpr mLeft;
    private String mOp;
    private SQLGeneratorExpr mRight;

    public SQLGeneratorOP(SQLGeneratorExpr left, String op, SQLGeneratorExpr right) {
        mLeft = left;
        mOp = op;
        mRight = right;
    }

    private String side(SQLGeneratorExpr e, int dbms, List params) {
        String s = e.toSQL(dbms, params);
        if (e instanceof SQLGeneratorOP
            && (!e.isFlat() || !((SQLGeneratorOP) e).mOp.equalsIgnoreCase(mOp))) {
            return "(" + s + ")";
        }
        return s;
    }

    public String toSQL(int dbms, List params) {
        String l = side(mLeft, dbms, params);
        return l + " " + mOp + " " + side(mRight, dbms, params);
    }
}
