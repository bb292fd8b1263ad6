package com.raldevik.datastore.msglog;

import com.raldevik.datastore.broker.dbms.NullType;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.xml.QName;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Builders of qualifications and the literal and identifier forms of values and names.
 */
public class SQLGeneratorUtils {

    /** Marks a log address that holds a destination name. */
    public static final String LOG_DEST_PREFIX = "{";

    /**
     * "corr.col op value". A literal value is written into the text (strings quoted); otherwise it
     * is bound, found again by its position or by paramName.
     */
    public static SQLGeneratorPred genQual(String corr, String col, Object value, String op,
                                           String paramName, boolean literal, boolean delim) {
        String lhs = constructIdentifier(col, delim);
        if (corr != null) {
            lhs = corr + "." + lhs;
        }
        Object rhs = literal ? toLiteral(toBindValue(value)) : value;
        return new SQLGeneratorPred(lhs, op, rhs, paramName, literal);
    }

    public static SQLGeneratorPred genQual(String corr, String col, Object value, String op,
                                           String paramName, boolean delim) {
        return genQual(corr, col, value, op, paramName, false, delim);
    }

    /**
     * "corr1.col1 = corr2.col2" (type 100, an equi-join).
     */
    public static SQLGeneratorPred genJoinQual(String corr1, String col1, String corr2, String col2,
                                               int type) {
        return new SQLGeneratorPred(corr1 + "." + col1, "=", corr2 + "." + col2, null, true);
    }

    /**
     * Joins the expressions with op, or returns null for an empty list.
     */
    public static SQLGeneratorExpr exprListToOpExpr(List exprs, String op, boolean flat) {
        SQLGeneratorExpr ret = null;
        for (Iterator i = exprs.iterator(); i.hasNext(); ) {
            SQLGeneratorExpr e = (SQLGeneratorExpr) i.next();
            ret = (ret == null) ? e : new SQLGeneratorOP(ret, op, e);
            ret.setFlat(flat);
        }
        return ret;
    }

    /**
     * "{namespace}local".
     */
    public static String QNameToString(QName name) {
        return "{" + name.getNamespaceURI() + "}" + name.getLocalPart();
    }

    /**
     * Parses "{namespace}local", or a local name without namespace.
     */
    public static QName parseQname(String s) {
        if (s.startsWith("{") && s.indexOf('}') > 0) {
            int end = s.indexOf('}');
            return new QName(s.substring(1, end), s.substring(end + 1));
        }
        return new QName("", s);
    }

    public static boolean isTypeQuoted(Class c) {
        return c == String.class || c == Date.class;
    }

    public static String removeQuotedIdentifier(String id) {
        id = id.trim();
        if (id.startsWith("\"") && id.endsWith("\"")) {
            return id.substring(1, id.length() - 1);
        }
        return id;
    }

    public static String constructIdentifier(String id, boolean quote) {
        return quote ? "\"" + id + "\"" : id;
    }

    /**
     * The value to bind for a query value: the data of a DataValue, the number of an
     * ExactNumeric, 't'/'f' for a Boolean (stored as char(1)), or the value itself.
     */
    static Object toBindValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "t" : "f";
        }
        if (value instanceof DataValue) {
            return ((DataValue) value).getDataValue();
        }
        if (value instanceof ExactNumeric) {
            return ((ExactNumeric) value).getValue();
        }
        return value;
    }

    /**
     * The SQL literal of a value: null, a number, or a quoted string with quotes doubled.
     */
    static String toLiteral(Object value) {
        value = toBindValue(value);
        if (value == null || value instanceof NullType) {
            return "null";
        }
        if (value instanceof Number) {
            return (value instanceof java.math.BigDecimal)
                   ? ((java.math.BigDecimal) value).toPlainString() : value.toString();
        }
        if (value instanceof Date) {
            value = new java.sql.Timestamp(((Date) value).getTime()).toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
