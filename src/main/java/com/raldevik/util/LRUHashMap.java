package com.raldevik.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its least recently used entry when it grows past its maximum size.
 */
public class LRUHashMap extends LinkedHashMap {

    private final int mMaxSize;

    public LRUHashMap(int initialSize, int maxSize) {
        super(initialSize, 0.75f, true);
        mMaxSize = maxSize;
    }

    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > mMaxSize;
    }
}
