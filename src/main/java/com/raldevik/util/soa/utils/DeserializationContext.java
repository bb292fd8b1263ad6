package com.raldevik.util.soa.utils;

/**
 * State handed through a deserialization run.
 */
public class DeserializationContext {
}
