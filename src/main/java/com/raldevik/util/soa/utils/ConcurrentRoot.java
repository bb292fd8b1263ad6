package com.raldevik.util.soa.utils;

/**
 * Marks a data class whose stored rows carry an owner and a version for concurrent updates.
 */
public interface ConcurrentRoot {
}
