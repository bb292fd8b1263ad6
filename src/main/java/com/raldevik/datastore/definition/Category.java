package com.raldevik.datastore.definition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object type of a definition (a table): its tags (className, qname, sqlName, ...) and fields.
 */
public class Category {

    private final String name;
    private final Map tags = new HashMap();
    private final List fields = new ArrayList();

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void tag(String name, String value) {
        tags.put(name, value);
    }

    public String getTag(String name) {
        return (String) tags.get(name);
    }

    /**
     * Adds a field of the given type, read through the property of that index of the interface.
     */
    public Field add(String name, String type, Class definingClass, int propertyIndex, int optional) {
        Field field = new Field(name, type, definingClass, propertyIndex, optional);
        fields.add(field);
        return field;
    }

    /**
     * The fields (Field), in the order they were added.
     */
    public List getFields() {
        return fields;
    }
}
