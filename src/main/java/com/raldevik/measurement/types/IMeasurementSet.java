package com.raldevik.measurement.types;

import com.raldevik.util.TypedList;

/**
 * A page of measurements, and whether more are waiting.
 */
public interface IMeasurementSet {

    boolean getHaveMore();

    void setHaveMore(boolean haveMore);

    TypedList getMeasurements();

    void setMeasurements(TypedList measurements);
}
