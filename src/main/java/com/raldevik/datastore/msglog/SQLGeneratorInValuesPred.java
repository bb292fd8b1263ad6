/*
 * Builds "col in (...)" or "col not in (...)" over one column, writing each value either as a
 * literal or as an unnamed bound parameter.
 */
package com.raldevik.datastore.msglog;

import java.util.Iterator;
import java.util.List;

/**
 * "col in (v1, v2, ...)", or "not in"; each value is bound as a parameter.
 */
public class SQLGeneratorInValuesPred extends SQLGeneratorExpr {

    private SQLGeneratorColumn mColumn;
    private List mValues;
    private boolean mQuote;
    private boolean mNotIn;

    public SQLGeneratorInValuesPred(SQLGeneratorColumn column, List values, boolean quote) {
        mColumn = column;
        mValues = values;
        mQuote = quote;
    }

    public void setNotIn(boolean notIn) {
        mNotIn = notIn;
    }

    public String toSQL(int dbms, List params) {
        StringBuffer sb = new StringBuffer();
        sb.append(mColumn.toSQL(dbms, 2)).append(mNotIn ? " not in (" : " in (");
        for (Iterator i = mValues.iterator(); i.hasNext(); ) {
            Object v = SQLGeneratorUtils.toBindValue(i.next());
            // With quote off, a string value is replaced by the value ExactNumeric makes from it,
            // before it is bound or written.
            if (!mQuote && v instanceof String) {
                v = new ExactNumeric((String) v).getValue();
            }
            // With null params the values are written inline; otherwise each value adds one
            // parameter in list order, matching its "?", so two values give "c in (?, ?)".
            if (params == null) {
                sb.append(SQLGeneratorUtils.toLiteral(v));
            } else {
                params.add(new SQLGeneratorParameter(null, v));
                sb.append('?');
            }
            if (i.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append(')').toString();
    }
}
