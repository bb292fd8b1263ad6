package com.raldevik.util;

/**
 * The product's settings lookup: a setting is the Java system property named
 * <code>component + "." + key</code>; without one the default is used.
 */
public final class Extension {

    private Extension() {
    }

    public static String getProperty(String component, String key, String dflt, Class caller) {
        return System.getProperty(component + "." + key, dflt);
    }

    /**
     * An integer setting; a value that is not a number or lies outside min..max gives the default.
     */
    public static int getIntegerProperty(String component, String key, int min, int max, int dflt,
                                         String description, Class caller) {
        String value = getProperty(component, key, null, caller);
        if (value == null) {
            return dflt;
        }
        try {
            int i = Integer.parseInt(value.trim());
            return (i < min || i > max) ? dflt : i;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
