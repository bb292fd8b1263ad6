package com.raldevik.datastore.msglog;

import java.util.List;

/**
 * A SQL expression. toSQL appends the values it binds to params and writes "?" for them; with
 * params null the values are written as literals.
 */
public abstract class SQLGeneratorExpr {

    private boolean mFlat = true;

    public void setFlat(boolean flat) {
        mFlat = flat;
    }

    public boolean isFlat() {
        return mFlat;
    }

    public abstract String toSQL(int dbms, List params);

    public String toString() {
        return toSQL(0, null);
    }
}
