package com.raldevik.util;

/**
 * Checks of conditions the code relies on.
 */
public final class Assert {

    private Assert() {
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
