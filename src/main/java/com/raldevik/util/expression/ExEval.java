package com.raldevik.util.expression;

/**
 * An expression that is well formed but cannot be evaluated: it is empty, names an unknown
 * variable, or a value cannot be read as the type asked for.
 */
public class ExEval extends Exception {

    public ExEval(String message) {
        super(message);
    }
}
