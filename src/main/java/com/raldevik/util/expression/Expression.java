package com.raldevik.util.expression;

import java.util.ArrayList;

/**
 * A one-line expression of function calls, literals and variables:
 * <pre>
 *   expr := STRING | NUMBER | null | true | false | NAME | NAME "(" [ expr { "," expr } ] ")"
 * </pre>
 * STRING is double-quoted; a backslash escapes a double quote or a backslash and is kept before
 * any other character. NUMBER is an integer or decimal, optionally negative. Literals are kept as
 * their text (OperandToken type 1), so 0 is "0" and null is "null". A NAME followed by "(" is a
 * function, checked with CallBack.funcExists when compiled and called with CallBack.funcValue
 * when evaluated, after its arguments; any other NAME is a variable, looked up with
 * CallBack.varExists and varValue when evaluated.
 */
public class Expression {
    private String mText;
    private CallBack mCallBack;
    /** the parse position during compile() */
    private int mPos;
    /** the compiled expression; null when the text is empty */
    private Node mRoot;
    private boolean mCompiled = false;

    /** A token, with the argument expressions when it is a function. */
    private static class Node {
        OperandToken mToken;
        ArrayList mArgs;

        Node(OperandToken token, ArrayList args) {
            mToken = token;
            mArgs = args;
        }
    }

    public Expression(String text, CallBack callBack) {
        mText = text == null ? "" : text;
        mCallBack = callBack;
    }

    /**
     * Parses the text.
     * @throws ExSyntax when the text breaks a rule of the language or names an unknown function
     */
    public void compile() throws ExSyntax, ExEval {
        mPos = 0;
        mRoot = null;
        skipSpace();
        if (mPos < mText.length()) {
            mRoot = parseExpr();
            skipSpace();
            if (mPos < mText.length())
                throw syntax("unexpected text after the expression", mPos);
        }
        mCompiled = true;
    }

    /**
     * Evaluates the compiled expression (compiling it first if needed).
     * @throws ExEval "Empty Expression" when the text holds no expression
     */
    public OperandToken evaluate() throws ExEval, ExSyntax {
        if (!mCompiled)
            compile();
        if (mRoot == null)
            throw new ExEval("Empty Expression");
        return eval(mRoot);
    }

    private OperandToken eval(Node n) throws ExEval, ExSyntax {
        OperandToken t = n.mToken;
        if (t.mType == OperandToken.VARIABLE) {
            if (!mCallBack.varExists(t.getAsString()))
                throw new ExEval("unknown variable " + t.getAsString() + " at column " + (t.mPos + 1)
                    + " of: " + mText);
            return mCallBack.varValue(t);
        }
        if (t.mType == OperandToken.FUNCTION) {
            ArrayList values = new ArrayList();
            for (int i = 0; i < n.mArgs.size(); i++)
                values.add(eval((Node)n.mArgs.get(i)));
            return mCallBack.funcValue(t, values);
        }
        return t;
    }

    private Node parseExpr() throws ExSyntax, ExEval {
        skipSpace();
        int start = mPos;
        if (start >= mText.length())
            throw syntax("expression expected", start);
        char c = mText.charAt(start);
        if (c == '"')
            return new Node(new OperandToken(start, OperandToken.STRING, readString()), null);
        if (c == '-' || Character.isDigit(c))
            return new Node(new OperandToken(start, OperandToken.STRING, readNumber()), null);
        if (!isNameChar(c) || Character.isDigit(c))
            throw syntax("unexpected character '" + c + "'", start);
        while (mPos < mText.length() && isNameChar(mText.charAt(mPos)))
            mPos++;
        String name = mText.substring(start, mPos);
        skipSpace();
        if (mPos < mText.length() && mText.charAt(mPos) == '(') {
            mPos++;
            if (!mCallBack.funcExists(name))
                throw syntax("unknown function " + name, start);
            ArrayList args = new ArrayList();
            skipSpace();
            if (mPos < mText.length() && mText.charAt(mPos) == ')') {
                mPos++;
            } else {
                while (true) {
                    args.add(parseExpr());
                    skipSpace();
                    if (mPos >= mText.length())
                        throw syntax("missing ')' to close " + name + "(", start);
                    char d = mText.charAt(mPos++);
                    if (d == ')')
                        break;
                    if (d != ',')
                        throw syntax("',' or ')' expected in the arguments of " + name + "(", mPos - 1);
                }
            }
            return new Node(new OperandToken(start, OperandToken.FUNCTION, name + "("), args);
        }
        if (name.equals("null") || name.equals("true") || name.equals("false"))
            return new Node(new OperandToken(start, OperandToken.STRING, name), null);
        return new Node(new OperandToken(start, OperandToken.VARIABLE, name), null);
    }

    /** Reads a double-quoted string starting at mPos and returns its content. */
    private String readString() throws ExSyntax {
        int start = mPos++;
        StringBuffer sb = new StringBuffer();
        while (mPos < mText.length()) {
            char c = mText.charAt(mPos++);
            if (c == '"')
                return sb.toString();
            if (c == '\\' && mPos < mText.length()
                && (mText.charAt(mPos) == '"' || mText.charAt(mPos) == '\\'))
                c = mText.charAt(mPos++);
            sb.append(c);
        }
        throw syntax("unterminated string", start);
    }

    /** Reads an integer or decimal starting at mPos and returns its text. */
    private String readNumber() throws ExSyntax {
        int start = mPos;
        if (mText.charAt(mPos) == '-')
            mPos++;
        int digits = skipDigits();
        if (digits > 0 && mPos < mText.length() && mText.charAt(mPos) == '.') {
            mPos++;
            digits = skipDigits();
        }
        if (digits == 0 || (mPos < mText.length() && isNameChar(mText.charAt(mPos))))
            throw syntax("malformed number", start);
        return mText.substring(start, mPos);
    }

    private int skipDigits() {
        int start = mPos;
        while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos)))
            mPos++;
        return mPos - start;
    }

    private void skipSpace() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
            mPos++;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private ExSyntax syntax(String message, int pos) {
        return new ExSyntax(message + " at column " + (pos + 1) + " of: " + mText);
    }
}
