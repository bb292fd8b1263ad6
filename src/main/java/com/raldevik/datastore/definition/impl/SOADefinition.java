/*
 * Lets a loadDefinition implementation register object types by implementation class name and set
 * the schema version.
 */
package com.raldevik.datastore.definition.impl;

import com.raldevik.datastore.definition.Category;
import com.raldevik.datastore.definition.Definition;

/**
 * A definition whose object types are generated data classes.
 */
public abstract class SOADefinition extends Definition {

    public Category addObjectType(String implClassName) {
        // Types keep the order of these calls; DataHolderFactory keys each one by this name and by
        // its short form.
        Category type = new Category(implClassName);
        objectTypes.add(type);
        return type;
    }

    public void addDbmsVersion(String major, String minor) {
        dbmsMajorVersion = major;
        dbmsMinorVersion = minor;
    }
}
