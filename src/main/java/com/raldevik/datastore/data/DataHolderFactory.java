/*
 * Registers a DataHolderClass for each object type of a definition, reachable by its full name and
 * by the part after the last dot.
 */
package com.raldevik.datastore.data;

import com.raldevik.datastore.definition.Category;
import com.raldevik.datastore.definition.Definition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The data holder classes of a definition, by implementation class name and by short type name.
 */
public class DataHolderFactory {

    private final Map classes = new HashMap();

    public DataHolderFactory(Definition def) {
        for (Iterator i = def.getObjectTypes().iterator(); i.hasNext();) {
            Category type = (Category) i.next();
            DataHolderClass dhc = new DataHolderClass(type);
            String name = type.getName();
            classes.put(name, dhc);
            // For "a.b.Order" the short key is "Order"; a name without a dot maps to itself twice.
            // When two types share a short name, the later one wins.
            classes.put(name.substring(name.lastIndexOf('.') + 1), dhc);
        }
    }

    /**
     * null for any name no type was registered under.
     */
    public DataHolderClass getObjectDefinition(String name) {
        return (DataHolderClass) classes.get(name);
    }
}
