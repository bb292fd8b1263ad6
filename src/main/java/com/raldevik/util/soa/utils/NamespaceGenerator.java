package com.raldevik.util.soa.utils;

import java.util.Map;

/**
 * Hands out the prefixes of the namespaces a document uses (namespace URI to prefix).
 */
public class NamespaceGenerator {

    private final Map prefixes;

    public NamespaceGenerator(Map prefixes) {
        this.prefixes = prefixes;
    }

    /**
     * The prefix of the namespace, a new one the first time it is asked for.
     */
    public String getPrefix(String ns) {
        String prefix = (String) prefixes.get(ns);
        if (prefix == null) {
            prefix = "ns" + prefixes.size();
            prefixes.put(ns, prefix);
        }
        return prefix;
    }

    public Map getPrefixes() {
        return prefixes;
    }
}
