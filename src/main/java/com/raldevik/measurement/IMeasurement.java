package com.raldevik.measurement;

/**
 * One measurement of a source over a time interval, as handed to a collector.
 */
public interface IMeasurement {
}
