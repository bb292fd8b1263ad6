package com.raldevik.util.soa.utils;

/**
 * Carries a primitive property value without boxing it.
 */
public class PropertyDataHolder {

    public int intValue;
    public long longValue;
    public boolean booleanValue;
    public double doubleValue;
}
