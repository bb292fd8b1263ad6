package com.raldevik.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Object and runtime helpers.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    /**
     * False: this runs on a JVM.
     */
    public static boolean isDotNet() {
        return false;
    }

    public static int hashCode(long value, int seed) {
        return 31 * seed + (int) (value ^ (value >>> 32));
    }

    /**
     * A time in milliseconds as readable text.
     */
    public static String timeof(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
    }

    public static String getMessage(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    public static String getMessageWithCause(Throwable t) {
        return Utils.getDetailedErrorMessage(t);
    }
}
