package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * SQL text written as it is.
 */
public class LiteralExpr extends SQLGeneratorExpr {

    private String mText;

    public LiteralExpr(String text) {
        mText = text;
    }

    public String toSQL(int dbms, List params) {
        return mText;
    }
}
