package com.raldevik.datastore.definition;

import java.util.HashMap;
import java.util.Map;

/**
 * One field of an object type (a column): its type, the property it is read through, and its tags
 * (sqlName, sqlType, key, index, ...).
 */
public class Field {

    private final String name;
    private final String type;
    private final Class definingClass;
    private final int propertyIndex;
    private final int optional;
    private final Map tags = new HashMap();

    public Field(String name, String type, Class definingClass, int propertyIndex, int optional) {
        this.name = name;
        this.type = type;
        this.definingClass = definingClass;
        this.propertyIndex = propertyIndex;
        this.optional = optional;
    }

    public String getName() {
        return name;
    }

    /**
     * long, int, string, boolean, double, dateTime, or the implementation class of a child type.
     */
    public String getType() {
        return type;
    }

    public Class getDefiningClass() {
        return definingClass;
    }

    public int getPropertyIndex() {
        return propertyIndex;
    }

    public boolean isOptional() {
        return optional != 0;
    }

    public void tag(String name, String value) {
        tags.put(name, value);
    }

    public String getTag(String name) {
        return (String) tags.get(name);
    }
}
