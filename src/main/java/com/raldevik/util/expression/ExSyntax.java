package com.raldevik.util.expression;

/**
 * An expression that cannot be read: unbalanced parentheses, an unterminated string, an unknown
 * function or text that fits no rule of the language.
 */
public class ExSyntax extends Exception {

    public ExSyntax(String message) {
        super(message);
    }
}
