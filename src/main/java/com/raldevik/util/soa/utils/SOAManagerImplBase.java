/*
 * Builds, once per manager, the Deserializer that maps data class interfaces to implementation
 * class names for a namespace. Subclasses supply the namespace's mappings through getDefaultTypes
 * and its imported managers through addImportedManagers. getDeserializer merges these with the
 * mappings of any extra manager classes and caches the result.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the generated manager implementations: builds the deserializer from the types of the
 * namespace, of the namespaces it imports and of the managers added to it.
 */
public abstract class SOAManagerImplBase {

    /**
     * Manager classes to be instantiated by their public no-argument constructor and cast to
     * SOAManagerBase; null means none.
     */
    private final Class[] managersToAdd;
    /**
     * When set, the types of imported namespaces are not merged in, only this manager's own types
     * and those of the added managers.
     */
    private final boolean isImported;
    private Deserializer deserializer;

    public SOAManagerImplBase(boolean isImported) {
        this(null, isImported);
    }

    public SOAManagerImplBase(Class[] managersToAdd, boolean isImported) {
        this.managersToAdd = managersToAdd;
        this.isImported = isImported;
    }

    public abstract String getTargetNamespace();

    protected abstract GlobalElementDef[] getGlobalElements();

    protected abstract FaultClassDef[] getFaultClasses();

    protected abstract MappingDef[] getDefaultTypes();

    protected abstract SchemaTypeMapDef[] getSchemaMappings();

    protected abstract void addImportedManagers(Map importedManagers, String topNS);

    /**
     * Synchronized so that concurrent first calls build the map once; later calls return the same
     * Deserializer, whose map is shared by all its users.
     */
    public synchronized Deserializer getDeserializer() {
        if (deserializer == null) {
            Map types = new HashMap();
            addTypes(types, this);
            if (!isImported) {
                Map imported = new HashMap();
                addImportedManagers(imported, getTargetNamespace());
                for (Iterator i = imported.values().iterator(); i.hasNext();) {
                    addTypes(types, (SOAManagerImplBase) i.next());
                }
            }
            // Added managers go in last with putAll, so their mapping wins when an interface is
            // also mapped by this namespace or an imported one.
            for (int i = 0; managersToAdd != null && i < managersToAdd.length; i++) {
                try {
                    SOAManagerBase added = (SOAManagerBase) managersToAdd[i].getConstructor(new Class[0]).newInstance(new Object[0]);
                    types.putAll(added.getDeserializer().types);
                } catch (Exception e) {
                    // Any failure to build or query an added manager aborts the build and leaves
                    // deserializer null, so the next call tries again.
                    throw new IllegalArgumentException("Cannot add manager " + managersToAdd[i].getName(), e);
                }
            }
            deserializer = new Deserializer(types);
        }
        return deserializer;
    }

    private static void addTypes(Map types, SOAManagerImplBase impl) {
        MappingDef[] defs = impl.getDefaultTypes();
        // A later definition of the same interface overwrites an earlier one in the map.
        for (int i = 0; i < defs.length; i++) {
            types.put(defs[i].iface, defs[i].implClassName);
        }
    }

    /**
     * An interface and the name of its implementation class.
     */
    public static class MappingDef {

        public final Class iface;
        public final String implClassName;

        public MappingDef(Class iface, String implClassName) {
            this.iface = iface;
            this.implClassName = implClassName;
        }
    }

    /**
     * A schema type and the interface that stands for it.
     */
    public static class SchemaTypeMapDef {

        public final QName schemaType;
        public final Class iface;

        public SchemaTypeMapDef(QName schemaType, Class iface) {
            this.schemaType = schemaType;
            this.iface = iface;
        }
    }

    /**
     * A global element of the namespace.
     */
    public static class GlobalElementDef {
    }

    /**
     * A fault class of the namespace.
     */
    public static class FaultClassDef {
    }
}
