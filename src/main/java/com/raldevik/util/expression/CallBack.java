package com.raldevik.util.expression;

import java.util.ArrayList;

/**
 * Supplies the variables and functions an Expression refers to.
 */
public interface CallBack {

    /**
     * @param t the variable token; getAsString() is the variable's name
     * @return the variable's value
     */
    OperandToken varValue(OperandToken t) throws ExEval, ExSyntax;

    /**
     * @param t the function token; getAsString() is the function's name followed by "("
     * @param args the evaluated arguments, one OperandToken each, in order
     * @return the function's value
     */
    OperandToken funcValue(OperandToken t, ArrayList args) throws ExEval, ExSyntax;

    /** @return whether a variable of this name is set */
    boolean varExists(String name) throws ExEval, ExSyntax;

    /** @return whether a function of this name (without "(") can be called */
    boolean funcExists(String name) throws ExEval, ExSyntax;
}
