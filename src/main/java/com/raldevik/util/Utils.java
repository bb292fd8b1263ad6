package com.raldevik.util;

/**
 * Error text helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The message of the exception followed by those of its causes.
     */
    public static String getDetailedErrorMessage(Throwable t) {
        StringBuffer sb = new StringBuffer();
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c != t) {
                sb.append(" Caused by: ");
            }
            sb.append(c.toString());
            if (c.getCause() == c) {
                break;
            }
        }
        return sb.toString();
    }

    public static String getErrorStackTrace(Throwable t) {
        return StackTrace.getStackTrace(t);
    }
}
