package com.raldevik.cdo;

/**
 * A property summed up over time windows from the values of another property.
 */
public interface IAggregateProperty extends IMsgProperty {
}
