package com.raldevik.util.tracelogging;

import java.util.logging.Logger;

/**
 * Hands out the loggers (java.util.logging) of the product.
 */
public final class APLogManager {

    private APLogManager() {
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
