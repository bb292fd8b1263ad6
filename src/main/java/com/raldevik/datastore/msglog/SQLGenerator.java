package com.raldevik.datastore.msglog;

import com.raldevik.datastore.broker.dbms.DBMSTypeConverter;
import com.raldevik.datastore.definition.Definition;
import com.raldevik.datastore.store.dbms.DBMSConfig;
import com.raldevik.datastore.store.dbms.SchemaManager;
import com.raldevik.datastore.store.dbms.SchemaStatus;

/**
 * Base of the SQL generators of one DBMS type: the schema of the definition, the status that
 * creates all of it, the symbol table of the query being built and the type converter.
 */
public abstract class SQLGenerator {

    protected int mDbmsType;
    protected SymbolTable mSymbolTable;
    protected DBMSTypeConverter mTypeConverter;
    protected SchemaManager.Schema mDbSchema;
    protected SchemaStatus mSchemaStatus;

    public SQLGenerator(DBMSConfig config, Definition def, SymbolTable symbolTable) {
        mDbmsType = config.getDbmsType();
        mSymbolTable = symbolTable;
        mTypeConverter = new DBMSTypeConverter(mDbmsType);
        mDbSchema = new SchemaManager.Schema(def);
        mSchemaStatus = SchemaStatus.createAll(mDbSchema, config, def);
    }

    public static boolean useDelimitedIDs(int dbms) {
        return false;
    }

    protected abstract String objectGetTableRefKey(Object prop);

    protected abstract String objectGetTableName(Object prop);

    /**
     * References the table that holds the property and returns its correlation name.
     */
    public String generateTableRef(Object prop, String extra) {
        return mSymbolTable.addNewTableAndReference(objectGetTableRefKey(prop),
                                                    objectGetTableName(prop), extra);
    }
}
