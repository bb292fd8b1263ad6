package com.raldevik.datastore.data;

import java.util.HashSet;
import java.util.Set;

/**
 * The datastore state of one data holder: its touched properties and whether changes are ignored.
 */
public class CommonDataHolder {

    public static final int STATE_NEW = 1;
    public static final int STATE_SAME_IDENTITY = 2;

    Set touched = new HashSet();
    boolean ignoreChanges;

    public DataHolderClass dhGetDataHolderClass(DataHolderFactory factory, String implClassName) {
        return factory.getObjectDefinition(implClassName);
    }

    /**
     * Gives a copy the state of its original: a new object (state 1) keeps its own, a copy of the
     * same stored object (state 2) takes the original's touched properties.
     */
    public static void dhCopyStateFrom(int state, DataHolder dst, DataHolder src) {
        if (state == STATE_SAME_IDENTITY) {
            ((PersistentDataClassBase) dst)._cdh.touched = new HashSet(((PersistentDataClassBase) src)._cdh.touched);
        }
    }
}
