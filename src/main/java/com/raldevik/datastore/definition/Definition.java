package com.raldevik.datastore.definition;

import java.util.ArrayList;
import java.util.List;

/**
 * What a datastore keeps: its object types (tables) with their fields (columns), and the schema
 * version. The subclass fills it in loadDefinition, which runs on first use.
 */
public abstract class Definition {

    protected final List objectTypes = new ArrayList();
    protected String dbmsMajorVersion;
    protected String dbmsMinorVersion;
    private boolean loaded;

    public abstract void loadDefinition();

    private synchronized void load() {
        if (!loaded) {
            loaded = true;
            loadDefinition();
        }
    }

    /**
     * The object types (Category), in the order they were added.
     */
    public List getObjectTypes() {
        load();
        return objectTypes;
    }

    public String getDbmsMajorVersion() {
        load();
        return dbmsMajorVersion;
    }

}
