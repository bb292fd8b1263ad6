package com.raldevik.msglogdb;

import com.raldevik.util.text.TextManager;

/**
 *
 * Class to hold Message Log package constants
 *
 *
 */
public final class Package {

    /**
     * Fully-qualified package name.
     */
    public static final String NAME = "com.raldevik.msglogdb";

    /**
     * The TextManager for this package.
     */
    public static final TextManager messages;
    /**
     * Constants holder only, so it cannot be instantiated.
     */
    private Package() {}

    static {
        // Resolved once when the class is initialized and shared by the whole package.
        messages = TextManager.getTextManager(NAME, "Error", null, Package.class);
    }
}
