/*
 * Holds shared java.util.logging loggers, obtained once through APLogManager when the class loads.
 */
package com.raldevik.util.soa;

import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Logger;

/**
 * The loggers of the services.
 */
public final class SvcLgrs {

    public static final Logger measureSourceLogger = APLogManager.getLogger("com.raldevik.measurement.source");

    private SvcLgrs() {
    }
}
