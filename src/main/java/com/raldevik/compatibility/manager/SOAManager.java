package com.raldevik.compatibility.manager;

import java.util.Map;

/**
 * Manager of the compatibility namespace, which the generated namespaces import.
 */
public class SOAManager {

    /**
     * The compatibility namespace defines no types, so it adds no manager to the imports.
     */
    public static void addSelf(String topNS, Map importedManagers) {
    }
}
