/*
 * Tests Expression parsing and evaluation, with the test itself acting as the CallBack that
 * supplies variables and functions. varExists and funcExists answer name lookups, and varValue
 * reads mVars when the expression is evaluated, not when it is compiled. funcValue records each
 * call in mCalls, so tests can check the order in which nested calls run. Other tests check
 * literal handling, empty input and syntax messages with their 1-based columns.
 */
package com.raldevik.util.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class ExpressionTest implements CallBack {
    /**
     * Variable values, read on every evaluate, so changing them between evaluations changes the
     * result.
     */
    private HashMap mVars = new HashMap();
    /**
     * Names of the function calls in the order funcValue received them, each including its "(".
     */
    private ArrayList mCalls = new ArrayList();

    public OperandToken varValue(OperandToken t) throws ExEval, ExSyntax {
        return new OperandToken(0, 1, mVars.get(t.getAsString()));
    }

    // list( returns its argument values as an ArrayList; add( sums integers
    public OperandToken funcValue(OperandToken t, ArrayList args) throws ExEval, ExSyntax {
        // Here the name arrives with its "(" attached ("add("), while funcExists receives the bare
        // name.
        mCalls.add(t.getAsString());
        if (t.getAsString().equals("add(")) {
            int sum = 0;
            for (int i = 0; i < args.size(); i++)
                sum += ((OperandToken)args.get(i)).getAsInteger();
            return new OperandToken(0, 8, new Integer(sum));
        }
        ArrayList values = new ArrayList();
        for (int i = 0; i < args.size(); i++)
            values.add(((OperandToken)args.get(i)).getAsObject());
        return new OperandToken(0, 8, values);
    }

    public boolean varExists(String name) throws ExEval, ExSyntax {
        return mVars.containsKey(name);
    }

    public boolean funcExists(String name) throws ExEval, ExSyntax {
        return name.equals("list") || name.equals("add");
    }

    /**
     * Compiles, evaluates once, and unwraps the result's value.
     */
    private Object eval(String s) throws Exception {
        Expression e = new Expression(s, this);
        e.compile();
        return e.evaluate().getAsObject();
    }

    @Test
    public void nestedCallsRunInnermostFirst() throws Exception {
        // add(2, 3) = 5 runs first, then add(1, 5) = 6, then the two inner lists, and the outer
        // list last. This shows arguments are evaluated before their call. A space between "list"
        // and "(" is still accepted.
        Object v = eval(" list( add(1, add(2, 3)), list(), list ( \"x\" ) ) ");
        assertEquals("[6, [], [x]]", v.toString());
        assertEquals("[add(, add(, list(, list(, list(]", mCalls.toString());
    }

    @Test
    public void literalsKeepTheirText() throws Exception {
        // \" and \\ are unescaped while \d is kept as written; commas and parentheses inside the
        // string do not split it, and 3.50 keeps its text.
        Object v = eval("list(\"a \\\"q\\\" \\\\ c:\\dir, (x)\", 0, -12, 3.50, null, true, false)");
        assertEquals("[a \"q\" \\ c:\\dir, (x), 0, -12, 3.50, null, true, false]", v.toString());
    }

    @Test
    public void variablesAreReadWhenEvaluated() throws Exception {
        // Compiled once and evaluated three times: n = 4 gives 5, n = "9" gives 10, and with no n
        // left evaluation fails.
        Expression e = new Expression("add(n, 1)", this);
        e.compile();
        mVars.put("n", new Long(4));
        assertEquals(new Integer(5), e.evaluate().getAsObject());
        mVars.put("n", "9");
        assertEquals(new Integer(10), e.evaluate().getAsObject());
        mVars.clear();
        try {
            e.evaluate();
            fail();
        } catch (ExEval ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("unknown variable n"));
        }
    }

    @Test
    public void emptyTextIsAnEmptyExpression() throws Exception {
        try {
            // Whitespace-only text is reported as ExEval, not ExSyntax.
            eval("  ");
            fail();
        } catch (ExEval ex) {
            assertEquals("Empty Expression", ex.getMessage());
        }
    }

    @Test
    public void syntaxErrorsAreReported() throws Exception {
        // Columns are 1-based: in "list(1 2)" the 2 is column 8, and in "list(1) )" the stray ")"
        // is column 9. Each message ends with " of: " and the source text.
        String[][] cases = {
            {"list(1, add(2)", "missing ')' to close list( at column 1"},
            {"list(1 2)", "',' or ')' expected in the arguments of list( at column 8"},
            {"list(\"a)", "unterminated string at column 6"},
            {"list(1) )", "unexpected text after the expression at column 9"},
            {"list(,)", "unexpected character ',' at column 6"},
            {"list(1x)", "malformed number at column 6"},
            {"nolist(1)", "unknown function nolist at column 1"},
        };
        for (int i = 0; i < cases.length; i++) {
            try {
                new Expression(cases[i][0], this).compile();
                fail(cases[i][0]);
            } catch (ExSyntax ex) {
                assertEquals(cases[i][1] + " of: " + cases[i][0], ex.getMessage());
            }
        }
    }
}
