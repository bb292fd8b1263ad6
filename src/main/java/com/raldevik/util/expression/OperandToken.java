package com.raldevik.util.expression;

/**
 * A value of an expression, or the name of a variable or function it refers to.
 */
public class OperandToken {
    /** text: a literal of the expression, or any value handed over as text; read with toString() */
    static final int STRING = 1;
    /** a variable's name, given to CallBack.varValue */
    static final int VARIABLE = 2;
    /** a function's name followed by "(", given to CallBack.funcValue */
    static final int FUNCTION = 4;
    /** any object, such as a function's result */
    static final int OBJECT = 8;

    /** where the token starts in the expression text (0-based) */
    final int mPos;
    final int mType;
    private Object mValue;

    /**
     * @param pos where the token starts in the expression text
     * @param type one of STRING (1), VARIABLE (2), FUNCTION (4), OBJECT (8)
     * @param value the text or object
     */
    public OperandToken(int pos, int type, Object value) {
        mPos = pos;
        mType = type;
        mValue = value;
    }

    public Object getAsObject() {
        return mValue;
    }

    /** @return the value's toString(), or null for a null value */
    public String getAsString() {
        return mValue == null ? null : mValue.toString();
    }

    /** @throws ExEval when the value's text is not a whole number */
    public int getAsInteger() throws ExEval {
        String s = getAsString();
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new ExEval("not an integer: " + s);
        }
    }

    /** @throws ExEval when the value's text is neither true nor false (in any case) */
    public boolean getAsBoolean() throws ExEval {
        String s = getAsString();
        if ("true".equalsIgnoreCase(s))
            return true;
        if ("false".equalsIgnoreCase(s))
            return false;
        throw new ExEval("not a boolean: " + s);
    }
}
