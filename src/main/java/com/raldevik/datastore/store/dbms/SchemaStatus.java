package com.raldevik.datastore.store.dbms;

import com.raldevik.datastore.definition.Definition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What a database lacks of a definition: the tables to create and the other statements to run.
 * Status 0 means nothing, 1 that there is DDL to run, -1 that the database could not be read.
 */
public class SchemaStatus {

    private int mStatus;
    private String mMessage;
    private ArrayList mTablesToCreate = new ArrayList();
    private List mOtherDDL = new ArrayList();
    private DBMSConfig mConfig;
    private Definition mDef;

    public SchemaStatus(DBMSConfig config, Definition def) {
        mConfig = config;
        mDef = def;
    }

    /**
     * The status that creates every table of the schema.
     */
    public static SchemaStatus createAll(SchemaManager.Schema schema, DBMSConfig config,
                                         Definition def) {
        SchemaStatus s = new SchemaStatus(config, def);
        for (Iterator i = schema.iterator(); i.hasNext(); ) {
            s.addTableToCreate((SchemaManager.Table) i.next());
        }
        return s;
    }

    public void addTableToCreate(SchemaManager.Table t) {
        mTablesToCreate.add(t);
        mStatus = 1;
    }

    public void addColumn(SchemaManager.Table t, SchemaManager.Column c) {
        mOtherDDL.add(SchemaManager.buildAddColumnDDL(t, c, mConfig.getDbmsType()));
        mStatus = 1;
    }

    public void setError(String message) {
        mStatus = -1;
        mMessage = message;
    }

    public int getStatus() {
        return mStatus;
    }

    public ArrayList getTablesToCreate() {
        return mTablesToCreate;
    }

    /**
     * The DDL of the tables to create, in a new list.
     */
    public List getCreateAllDDL() {
        List ddl = new ArrayList();
        for (Iterator i = mTablesToCreate.iterator(); i.hasNext(); ) {
            ddl.addAll(SchemaManager.buildDDL((SchemaManager.Table) i.next(), 1, mConfig, mDef, false));
        }
        return ddl;
    }

    public List toDDL() {
        List ddl = getCreateAllDDL();
        ddl.addAll(mOtherDDL);
        return ddl;
    }

    public String toString() {
        return (mStatus == -1) ? "schema status error: " + mMessage
                               : "schema status " + mStatus + ": " + toDDL();
    }
}
