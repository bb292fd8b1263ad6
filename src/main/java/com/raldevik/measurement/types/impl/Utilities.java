package com.raldevik.measurement.types.impl;

/**
 * Steps a measurement interval (in minutes) along the ladder of intervals a source can aggregate
 * over.
 */
public final class Utilities {

    private static final int[] INTERVALS = { 1, 5, 10, 15, 30, 60 };

    private Utilities() {
    }

    /**
     * The next interval of the ladder above the given one; the largest stays as it is.
     */
    public static int increaseMeasurementInterval(int minutes) {
        for (int i = 0; i < INTERVALS.length; i++) {
            if (INTERVALS[i] > minutes)
                return INTERVALS[i];
        }
        return INTERVALS[INTERVALS.length - 1];
    }

    /**
     * The next interval of the ladder below the given one; the smallest stays as it is.
     */
    public static int decreaseMeasurementInterval(int minutes) {
        for (int i = INTERVALS.length - 1; i >= 0; i--) {
            if (INTERVALS[i] < minutes)
                return INTERVALS[i];
        }
        return INTERVALS[0];
    }
}
