package com.raldevik.datastore.data;

import com.raldevik.datastore.definition.Category;

/**
 * The stored form of one data class: its definition and the schema object the store maps it to.
 */
public class DataHolderClass {

    private final Category category;
    private Object schemaMapping;

    public DataHolderClass(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    public Object getSchemaMapping() {
        return schemaMapping;
    }

    public void setSchemaMapping(Object schemaMapping) {
        this.schemaMapping = schemaMapping;
    }
}
