package com.raldevik.datastore.msglog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables a query references, each under a key with its own correlation name (t0, t1, ...).
 * mSymbolTable holds whatever else a subclass keeps per query.
 */
public class SymbolTable {

    protected Map mSymbolTable = new HashMap();
    private Map mTableRefs = new LinkedHashMap();

    public void clear() {
        mSymbolTable.clear();
        mTableRefs.clear();
    }

    /**
     * Adds a new reference to the table and returns its correlation name.
     */
    public String addReferencedTable(String table, String extra) {
        String corr = "t" + mTableRefs.size();
        mTableRefs.put(corr, new SQLGeneratorSymbolTableEntry(table, corr, extra));
        return corr;
    }

    /**
     * Adds a reference under key, creating the table entry on first use; returns the correlation
     * name.
     */
    public String addNewTableAndReference(String key, String table, String extra) {
        SQLGeneratorSymbolTableEntry e = (SQLGeneratorSymbolTableEntry) mTableRefs.get(key);
        if (e == null) {
            e = new SQLGeneratorSymbolTableEntry(table, "t" + mTableRefs.size(), extra);
            mTableRefs.put(key, e);
        } else {
            e.incRefCnt();
        }
        return e.getCorrelationName();
    }

    /**
     * The entries that are still referenced, in the order they were added.
     */
    public Iterator getReferencedTableIterator() {
        List l = new ArrayList();
        for (Iterator i = mTableRefs.values().iterator(); i.hasNext(); ) {
            SQLGeneratorSymbolTableEntry e = (SQLGeneratorSymbolTableEntry) i.next();
            if (e.getRefCount() > 0) {
                l.add(e);
            }
        }
        return l.iterator();
    }

    public Object getTableRef(String key) {
        return mTableRefs.get(key);
    }

    public SQLGeneratorSymbolTableEntry tableRefGetTableEntry(Object ref) {
        return (SQLGeneratorSymbolTableEntry) ref;
    }

    public SQLGeneratorSymbolTableEntry tableRefKeyGetTableEntry(String key) {
        return (SQLGeneratorSymbolTableEntry) mTableRefs.get(key);
    }

    public String tableRefKeyGetCorrelationName(String key) {
        SQLGeneratorSymbolTableEntry e = tableRefKeyGetTableEntry(key);
        return (e == null) ? null : e.getCorrelationName();
    }

    public String tableEntryGetTableName(SQLGeneratorSymbolTableEntry e) {
        return e.getTableName();
    }

    public String tableEntryGetCorrelationName(SQLGeneratorSymbolTableEntry e) {
        return e.getCorrelationName();
    }

    public String tableEntryGetExtraInfo(SQLGeneratorSymbolTableEntry e) {
        return e.getExtraInfo();
    }
}
