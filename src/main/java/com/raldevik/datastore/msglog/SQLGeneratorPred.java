package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * "lhs op rhs". A literal right side is written into the text as it is; otherwise it is bound
 * as a parameter.
 */
public class SQLGeneratorPred extends SQLGeneratorExpr {

    private String mLhs;
    private String mOp;
    private SQLGeneratorParameter mParam;
    private boolean mLiteral;

    public SQLGeneratorPred(String lhs, String op, Object rhs, String paramName, boolean literal) {
        mLhs = lhs;
        mOp = op;
        mParam = new SQLGeneratorParameter(paramName, rhs);
        mLiteral = literal;
    }

    public String toSQL(int dbms, List params) {
        Object rhs = mParam.getValue();
        String r;
        if (rhs instanceof SQLGeneratorExpr) {
            r = ((SQLGeneratorExpr) rhs).toSQL(dbms, params);
        } else if (mLiteral) {
            r = String.valueOf(rhs);
        } else if (params == null) {
            r = SQLGeneratorUtils.toLiteral(rhs);
        } else {
            params.add(mParam);
            r = "?";
        }
        return mLhs + " " + mOp + " " + r;
    }
}
