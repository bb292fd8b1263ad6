/*
 * Renders a throwable's printed stack trace, or the current thread's stack, into a String.
 */
package com.raldevik.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces as text.
 */
public final class StackTrace {

    private StackTrace() {
    }

    /**
     * The stack of the calling thread.
     */
    public static String getStackTrace() {
        // A new Throwable captures the current stack, so the text begins with its "stack trace"
        // message and includes this method's frame.
        return getStackTrace(new Throwable("stack trace"));
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        // Flushes so any text held by the PrintWriter reaches the StringWriter before it is read.
        pw.flush();
        return sw.toString();
    }
}
