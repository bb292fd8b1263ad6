package com.raldevik.cdo;

/**
 * A property definition as the runtime uses it.
 */
public interface IRuntimeProperty {
}
