/*
 * Holds one page of measurements in a TypedList together with a flag telling the caller whether
 * another page can be fetched.
 */
package com.raldevik.measurement.types.impl;

import com.raldevik.measurement.types.IMeasurementSet;
import com.raldevik.util.TypedList;

/**
 * A page of measurements, and whether more are waiting.
 */
public class MeasurementSet implements IMeasurementSet {

    /**
     * False until setHaveMore(true) is called.
     */
    private boolean haveMore;
    /**
     * Null until set; the list reference is stored as given, so changes made by the caller show
     * through getMeasurements.
     */
    private TypedList measurements;

    public boolean getHaveMore() {
        return haveMore;
    }

    public void setHaveMore(boolean haveMore) {
        this.haveMore = haveMore;
    }

    public TypedList getMeasurements() {
        return measurements;
    }

    public void setMeasurements(TypedList measurements) {
        this.measurements = measurements;
    }
}
