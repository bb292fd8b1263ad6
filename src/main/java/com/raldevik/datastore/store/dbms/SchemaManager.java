/*
 * Turns a definition's object types into table models and writes their create table, create index
 * and add column statements for a DBMS code. Schema builds one Table per Category. Each Table
 * reads its fields' tags once, in its constructor, into Column, primary-key and Index entries, and
 * buildDDL only reads that state. Columns follow the field order, while key and index columns are
 * sorted by their tag numbers through TreeMaps. sqlType maps field types and sqlType tags to each
 * DBMS's column type.
 */
package com.raldevik.datastore.store.dbms;

import com.raldevik.datastore.definition.Category;
import com.raldevik.datastore.definition.Definition;
import com.raldevik.datastore.definition.Field;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tables of a definition and their DDL. Each object type (Category) is a table named by its
 * sqlName tag; each Field of a simple type is a column (sqlName, sqlType, nullable, defaultValue). Key fields
 * ("n.oid") that are not optional form the primary key, or a unique index when they name one (indexName, or the table's
 * dbPkIndex); fields tagged index form the named indexes ("true.n" gives the position).
 */
public class SchemaManager {

    /**
     * Keeps the name, field type, sqlType tag, mandatory flag and default; toDDL derives the
     * column type from these on each call.
     */
    public static class Column {
        private String mName;
        private String mType;
        private String mSqlType;
        private boolean mMandatory;
        private String mDefault;

        public Column(String name, String type, String sqlType, boolean mandatory, Object length,
                      boolean unique, boolean encodeHex, boolean delimited, boolean external,
                      String defaultValue) {
            mName = name;
            mType = type;
            mSqlType = sqlType;
            mMandatory = mandatory;
            mDefault = defaultValue;
        }

        public String getName() {
            return mName;
        }

        String toDDL(int dbms) {
            // A column that is not mandatory allows nulls.
            return toDDL(dbms, !mMandatory);
        }

        /**
         * "name type [default value] [not null]".
         */
        public String toDDL(int dbms, boolean allowNulls) {
            String ddl = mName + " " + sqlType(mType, mSqlType, dbms);
            if (mDefault != null) {
                // String and boolean defaults are quoted, and a boolean default is stored as 't'
                // only for "true". A boolean default "true" on a mandatory column gives flag
                // char(1) default 't' not null, while a numeric default is written bare.
                boolean text = "string".equals(mType) || "boolean".equals(mType);
                String v = "boolean".equals(mType) ? ("true".equals(mDefault) ? "t" : "f") : mDefault;
                ddl += " default " + (text ? "'" + v + "'" : v);
            }
            return allowNulls ? ddl : ddl + " not null";
        }
    }

    public static class Index {
        private String mName;
        private boolean mUnique;
        /**
         * Keyed by column position, so the TreeMap lists the columns in that order.
         */
        private Map mColumns = new TreeMap();

        Index(String name, boolean unique) {
            mName = name;
            mUnique = unique;
        }

        public String getName() {
            return mName;
        }
    }

    public static class Table {
        private String mName;
        private List mColumns = new ArrayList();
        private List mIndexes = new ArrayList();
        /**
         * Maps key number to column name; the TreeMap orders the primary key columns by that
         * number.
         */
        private Map mPrimaryKey = new TreeMap();

        Table(Category c) {
            mName = c.getTag("sqlName");
            // Maps index name to Index in the order names are first met, which becomes the order
            // of the create index statements.
            Map indexes = new LinkedHashMap();
            int pos = 0;
            // pos advances in the loop header, so skipped child fields still count toward later
            // positions.
            for (Iterator i = c.getFields().iterator(); i.hasNext(); pos++) {
                Field f = (Field) i.next();
                if (f.getType().indexOf('.') != -1) {
                    continue; // a child type: rows of its own table
                }
                String col = (f.getTag("sqlName") != null) ? f.getTag("sqlName") : f.getName();
                // an optional key field (dbPK) is left to the inserts, which mostly give no value
                String key = f.isOptional() ? null : f.getTag("key");
                if (key != null && !Character.isDigit(key.charAt(0)))
                    key = null;  // "ref" points at the parent's row: no part of this table's key
                String index = f.getTag("index");
                String indexName = f.getTag("indexName");
                // Key fields are always not null, whatever their nullable tag says.
                boolean mandatory = "false".equals(f.getTag("nullable")) || key != null;
                mColumns.add(new Column(col, f.getType(), f.getTag("sqlType"), mandatory, null,
                                        false, false, false, false, f.getTag("defaultValue")));
                Integer order = new Integer(pos);
                if (key != null) {
                    // The number before the first dot orders the key columns: "2.oid" gives 2.
                    order = Integer.valueOf(key.split("\\.")[0]);
                    // Without an indexName tag, the table's dbPkIndex tag turns the key into a
                    // unique index of that name instead of the primary key.
                    if (indexName == null) {
                        indexName = c.getTag("dbPkIndex");
                    }
                    if (indexName == null) {
                        mPrimaryKey.put(order, col);
                        continue;
                    }
                } else if (index == null) {
                    // Fields that are neither key nor index tagged are plain columns.
                    continue;
                } else if (index.startsWith("true.")) {
                    // An index tag "true.n" orders the column at n; any other index tag, such as
                    // "unique", leaves it at the field's position.
                    order = Integer.valueOf(index.substring(5));
                }
                if (indexName == null) {
                    // The default name is table_column, so an index tag without indexName gives a
                    // one-column index of its own.
                    indexName = mName + "_" + col;
                }
                Index idx = (Index) indexes.get(indexName);
                if (idx == null) {
                    // The first field that creates an index fixes its uniqueness; later fields
                    // with the same name only add columns.
                    idx = new Index(indexName, key != null || "unique".equals(index));
                    indexes.put(indexName, idx);
                }
                idx.mColumns.put(order, col);
            }
            mIndexes.addAll(indexes.values());
        }

        public String getName() {
            return mName;
        }

        public String getSQLName() {
            return mName;
        }

        public List getIndexes() {
            return mIndexes;
        }

        public List getColumns() {
            return mColumns;
        }
    }

    /**
     * The tables of a definition, in the definition's order.
     */
    public static class Schema {
        private List mTables = new ArrayList();

        public Schema(Definition def) {
            for (Iterator i = def.getObjectTypes().iterator(); i.hasNext(); ) {
                mTables.add(new Table((Category) i.next()));
            }
        }

        public Iterator iterator() {
            return mTables.iterator();
        }

        public Table getTable(String name) {
            for (Iterator i = mTables.iterator(); i.hasNext(); ) {
                Table t = (Table) i.next();
                // Matches without regard to case and returns the first such table, or null when
                // none matches.
                if (t.getName().equalsIgnoreCase(name)) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * The SQL type of a column for the DBMS: the sqlType tag, or one that fits the field type.
     */
    static String sqlType(String type, String sqlType, int dbms) {
        // Only an absent tag is derived from the field type. int, boolean and dateTime return at
        // once, while long, double and the default text255 fall through to the DBMS mapping below.
        if (sqlType == null) {
            if ("long".equals(type)) {
                sqlType = "long";
            } else if ("int".equals(type)) {
                return "integer";
            } else if ("boolean".equals(type)) {
                return "char(1)";
            } else if ("double".equals(type)) {
                sqlType = "double precision";
            } else if ("dateTime".equals(type)) {
                return "timestamp";
            } else {
                sqlType = "text255";
            }
        }
        if (sqlType.equals("long")) {
            // long gives number(19) on 900, numeric(19) on 903 and bigint elsewhere.
            return (dbms == 900) ? "number(19)" : (dbms == 903) ? "numeric(19)" : "bigint";
        }
        if (sqlType.equals("text255")) {
            sqlType = "varchar(255)";
        } else if (sqlType.equals("texturl")) {
            sqlType = "varchar(1024)";
        } else if (sqlType.equals("clob")) {
            return (dbms == 903) ? "text" : (dbms == 908) ? "blob sub_type text" : "clob";
        } else if (sqlType.equals("double precision") && dbms == 903) {
            return "float";
        }
        // 900 takes varchar2 with the same length, so varchar(255) becomes varchar2(255).
        if (dbms == 900 && sqlType.startsWith("varchar(")) {
            return "varchar2" + sqlType.substring(7);
        }
        return sqlType;
    }

    private static String join(Iterator names) {
        StringBuffer sb = new StringBuffer();
        while (names.hasNext()) {
            sb.append(names.next());
            if (names.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * The create table statement of the table followed by its create index statements.
     */
    public static List buildDDL(Table t, int what, DBMSConfig config, Definition def,
                                boolean unused) {
        int dbms = config.getDbmsType();
        List ddl = new ArrayList();
        StringBuffer sb = new StringBuffer("create table ").append(t.getName()).append(" (");
        for (Iterator i = t.mColumns.iterator(); i.hasNext(); ) {
            sb.append(((Column) i.next()).toDDL(dbms));
            if (i.hasNext()) {
                sb.append(", ");
            }
        }
        // Primary key columns come out in key-number order; a table with no such columns gets no
        // primary key clause.
        if (!t.mPrimaryKey.isEmpty()) {
            sb.append(", primary key (").append(join(t.mPrimaryKey.values().iterator())).append(')');
        }
        ddl.add(sb.append(')').toString());
        for (Iterator i = t.mIndexes.iterator(); i.hasNext(); ) {
            Index idx = (Index) i.next();
            // Each Index becomes one create index statement after the create table, with its
            // columns in position order.
            ddl.add("create " + (idx.mUnique ? "unique " : "") + "index " + idx.mName + " on "
                    + t.getName() + " (" + join(idx.mColumns.values().iterator()) + ")");
        }
        return ddl;
    }

    /**
     * Adds a column to an existing table.
     */
    static String buildAddColumnDDL(Table t, Column c, int dbms) {
        // A mandatory column is declared not null only when it also has a default; without one it
        // is added allowing nulls.
        String col = c.toDDL(dbms, !c.mMandatory || c.mDefault == null);
        // 900 wraps the column definition in parentheses after add.
        return "alter table " + t.getName() + ((dbms == 900) ? " add (" + col + ")" : " add " + col);
    }
}
