/*
 * Builds SQL for querying logged message exchanges, and DDL for creating, dropping and upgrading
 * the log schema, on top of the inherited SQLGenerator. Query building runs in two passes. First,
 * gatherSymbolTableInfo and gatherOrderBySymbolTableInfo walk the criteria and order-by list and
 * register table references in the alias symbol table. Then getLogaddrPredicates,
 * generateOrderByList, generateQuerySelectList and getFromClause read those references back to
 * produce join predicates, sort columns, select columns and the FROM list. The gather pass must
 * run first, because the later methods look up correlation names that exist only once their tables
 * are referenced. The DDL methods draw on the inherited schema, schema status and DBMS type
 * fields.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.datastore.definition.Definition;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.datastore.msglog.SQLGenerator;
import com.raldevik.datastore.msglog.SQLGeneratorColumn;
import com.raldevik.datastore.msglog.SQLGeneratorConstant;
import com.raldevik.datastore.msglog.SQLGeneratorConstantColumn;
import com.raldevik.datastore.msglog.SQLGeneratorDropIndexStmt;
import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.datastore.msglog.SQLGeneratorFromEntry;
import com.raldevik.datastore.msglog.SQLGeneratorSymbolTableEntry;
import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.datastore.store.dbms.DBMSConfig;
import com.raldevik.datastore.store.dbms.SchemaManager;
import com.raldevik.datastore.store.dbms.SchemaStatus;
import com.raldevik.datastore.types.query.impl.ANDCriterion;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.datastore.types.query.impl.DataSet;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.datastore.types.query.impl.ORCriterion;
import com.raldevik.datastore.types.query.impl.OrderBy;
import com.raldevik.datastore.types.query.impl.OrderByDesc;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgLogSQLGenerator extends SQLGenerator {

    /**
     * Resolves property names from criteria and order-by entries into property definitions that
     * say which table and column hold each value.
     */
    private PropertyManager mProperties;

    /**
     * Symbol table queried with the exchange and metadata table keys for correlation names; a
     * lookup returns null when the gather pass registered no such table.
     */
    private MsgLogSymbolTable mMsgLogSymbolTableAlias;

    /**
     * Supplies the upgrade schema status used by getUpgradeDDL.
     */
    private SQLExecutor mSQLExecutor;
    
    /**
     * When true, generateDropTable wraps the table name in double quotes.
     */
    private boolean useDelimitedIDs;

    /**
     * Passed with mConfig to the executor when computing the upgrade schema.
     */
    private Definition mDef;

    private DBMSConfig mConfig;
    
    /**
     * When set, getDataTableName maps names through this fragment; when null, names pass through
     * unchanged.
     */
    private TableSetFragment mCurrentTable;

    // Converts a list of orderby criteria into a list
    // of sql generator columns representing the column names
    // and orderby direction that are needed
    private List generateOrderByList(List orderbycrit, boolean needsTranslation,
                                     long queryVersion) {
        List ret = new ArrayList();
        for (int i = 0; i < orderbycrit.size(); i++) {
            OrderBy orderBy = (OrderBy) orderbycrit.get(i);
            PropertyName pn = new PropertyName(orderBy.getPropertyName(), needsTranslation);
            PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

            String corrName = null;

            // Metadata properties sort on whichever metadata table is referenced, with the
            // request-side reference tried first; if neither was registered, the sort column
            // cannot be qualified and generation stops.
            if (pi.isPropertyInMetadataTable()) {
                corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
                if (corrName == null) {
                    corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");
                }
                if (corrName == null) {
                    throw new RuntimeException("cannot find metadata reference for order by ");
                }
            } else if (pi.isPropertyInExchangeTable()) {
                corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
            } else {
                // Any other property lives in a data table, found through the table key derived
                // from its definition.
                corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName(getTableKey(pi));
            }

            // The direction code is 1001 for an OrderByDesc entry and 1000 for any other OrderBy.
            ret.add(new SQLGeneratorColumn(getColumnName(pi),
                                           corrName,
                                           null,
                                           (orderBy instanceof OrderByDesc ? 1001 : 1000)));
        }
        return ret;
    }

    /**
     * Maps a property to its column. Data-table properties use val followed by whatever
     * getColumnId(5) returns. The arrival-time internal property uses the time column, and any
     * other metadata or exchange property uses its own name.
     */
    private String getColumnName(PropertyDefImpl pi) {
        if (!pi.isPropertyInMetadataTable() && !pi.isPropertyInExchangeTable()) {
            return "val" + pi.getColumnId(5);
        } else {
            if (pi.isInternalProperty() &&
                pi.getInternalPropertyKind() == EnumInternalPropertyKind.ARRIVALTIME) {
                return "time";
            } else {
                return pi.getName();
            }
        }
    }

    /**
     * For each order-by property, builds the qualifiers that restrict its table to the property's
     * destination, record type, endpoint, operation and phase. It skips properties that yield no
     * qualifier and ANDs the rest through exprListToOpExpr.
     */
    private SQLGeneratorExpr generateOrderByPredicates(List orderby,
                                                       boolean needsTranslation,
                                                       long queryVersion) {
        List preds = new ArrayList();
        SQLGeneratorExpr e = null;
        for (int i = 0; i < orderby.size(); i++) {
            OrderBy ob = (OrderBy) orderby.get(i);
            PropertyName pn = new PropertyName(ob.getPropertyName(), needsTranslation);
            PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

            e = generatePropertyQuals(pi,
                                      pn.getDestination(),
                                      pn.getRecordType(),
                                      pn.getMsgEndpoint(),
                                      pn.getMsgOperation(),
                                      pn.getMsgPhase());

            if (e != null) {
                preds.add(e);
            }

        }
        return SQLGeneratorUtils.exprListToOpExpr(preds, "AND", true);
    }

    /**
     * Builds the fixed select list of exchange columns. Correlation names stay null unless the
     * caller asks for the exchange table's alias from the symbol table. Both branches yield ten
     * entries, so the column positions are the same for every query version.
     */
    private List generateQuerySelectList(long queryVersion, boolean useCorrNameFromSymbolTable) {
        String corrName = null;
        
        if(useCorrNameFromSymbolTable) {
            corrName = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
        }
        
        List ret = new ArrayList();
        ret.add(new SQLGeneratorColumn("request_logaddr", corrName, "text"));
        ret.add(new SQLGeneratorColumn("request_arrtime", corrName, "long"));
        ret.add(new SQLGeneratorColumn("response_logaddr", corrName, "text"));
        ret.add(new SQLGeneratorColumn("response_arrtime", corrName, "long"));
        ret.add(new SQLGeneratorColumn("response_phase", corrName, "long"));
        // Fault columns and responseTime are selected only when hasColumns reports that the query
        // version has the columns introduced at level 10.
        if (TableSetFragment.hasColumns(queryVersion, 10L)) {
            ret.add(new SQLGeneratorColumn("faultactor",
                                           corrName,
                                           "text"));
            ret.add(new SQLGeneratorColumn("faultcode",
                                           corrName,
                                           "text"));
            ret.add(new SQLGeneratorColumn("faultdetail",
                                           corrName,
                                           "text"));
            ret.add(new SQLGeneratorColumn("faultstring",
                                           corrName,
                                           "text"));
            ret.add(new SQLGeneratorColumn("responseTime",
                                           corrName,
                                           "long"));
        } else {
            //if we're not running this one, we can't select it, but since we need a 
            //column to replace it i'll use a constant
            //select stmt with a null column
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
            ret.add(new SQLGeneratorConstantColumn(new SQLGeneratorConstant(null)));
        }
        return ret;
    }

    /**
     * Turns every table referenced in the inherited symbol table into a FROM entry, keeping its
     * correlation name. Each base name passes through getQueryTableName, so a query fragment's
     * table-set naming applies.
     */
    public List getFromClause() {
        List from_list = new ArrayList();
        for (Iterator i = mSymbolTable.getReferencedTableIterator();
             i.hasNext();) {
            SQLGeneratorSymbolTableEntry val = (SQLGeneratorSymbolTableEntry) i.next();

            from_list.add(new SQLGeneratorFromEntry(this.getQueryTableName(mSymbolTable.tableEntryGetTableName(val)),
                                                    mSymbolTable.tableEntryGetCorrelationName(val)));
        }
        return from_list;
    }
    
    /**
     * Resolves a data table name through mCurrentTable when one is set, otherwise returns the name
     * as given.
     */
    private String getDataTableName(String name){
    	if(mCurrentTable!=null)
    		return mCurrentTable.getDataTableName(name);
    	else
    		return name;
    }

    /**
     * Returns the table name to use in a query.  Without a query fragment
     * the base table name is returned unchanged; otherwise it is resolved
     * against the fragment's table set.
     * 
     * @param baseTableName the base unqualified table name
     * @return the table name to query
     */
    String getQueryTableName(String baseTableName) {
    	TableSetFragment queryFragment = getQueryFragment();
    	if(queryFragment == null) {
    		return baseTableName;
    	}
        // The fragment's referenced table set, fragment number and table-set id all feed into the
        // resolved name.
        return TableSetMetadata.getQueryTableName(baseTableName, 
                queryFragment.getReferencesTableset(),
                queryFragment.getFragmentNumber(),
                queryFragment.getTableSetId());
    }

    /**
     * Appends join predicates to joinQuals and then ANDs the whole list, including any entries the
     * caller already placed there. The exchange table joins one metadata table on both log address
     * and arrival time, with request metadata taking precedence over response metadata. Each data
     * table then joins the exchange table on log address.
     */
    private SQLGeneratorExpr getLogaddrPredicates(List joinQuals, long queryVersion) {

        String exchangeTableCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101AmbPt_exchange");
        String requestMetadataCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101requestAmbPt_log_metadata");
        String responseMetadataCorr = mMsgLogSymbolTableAlias.tableRefKeyGetCorrelationName("101responseAmbPt_log_metadata");

        // Without an exchange reference no metadata join is made, and any data table reference
        // then fails in the loop below.
        if (exchangeTableCorr != null) {
            if(requestMetadataCorr != null) {
                joinQuals.add(SQLGeneratorUtils.genJoinQual(exchangeTableCorr,
                                    "request_logaddr",
                                    requestMetadataCorr,
                                    "log_address",
                                    100));
                joinQuals.add(SQLGeneratorUtils.genJoinQual(exchangeTableCorr,
                                    "request_arrtime",
                                    requestMetadataCorr,
                                    "time",
                                    100));
            }
            if(requestMetadataCorr == null) {
                if(responseMetadataCorr!=null) {
                    // no request metadata, only join the response metadata
                    joinQuals.add(SQLGeneratorUtils.genJoinQual(exchangeTableCorr,
                                        "response_logaddr",
                                        responseMetadataCorr,
                                        "log_address",
                                        100));
                    joinQuals.add(SQLGeneratorUtils.genJoinQual(exchangeTableCorr,
                                        "response_arrtime",
                                        responseMetadataCorr,
                                        "time",
                                        100));
                }
            } else {
                // request metadata is joined, so the response metadata is dropped
                responseMetadataCorr = null;
            }
        }
        // Second pass over every referenced table. Metadata and exchange entries are skipped here,
        // and each data table gets a join to the exchange table.
        for (Iterator i = mSymbolTable.getReferencedTableIterator();
             i.hasNext();) {
            SQLGeneratorSymbolTableEntry val = (SQLGeneratorSymbolTableEntry) i.next();
            String corrName = null;

            // avoids a case where response metadata is not used but the symbol table
            // tries to join anyway, generating a cross product
            if (responseMetadataCorr == null && val == mMsgLogSymbolTableAlias.tableRefKeyGetTableEntry("101responseAmbPt_log_metadata")) {
                // The response metadata entry's reference count is decremented all the way to zero
                // before the entry is skipped.
                int refc = val.getRefCount();
                while(refc-->0) {
                   val.decRefCnt(); 
                }
                continue;
            }
            String tableName = mSymbolTable.tableEntryGetTableName(val);
            if (tableName.equals("AmbPt_log_metadata") ||
                tableName.equals("AmbPt_exchange")) {
                // metadata and exchange tables are joined above
            } else {
                corrName = mSymbolTable.tableEntryGetCorrelationName(val);
                // The entry's extra info holds the phase it was registered under. A request-phase
                // table joins on request_logaddr, and every other phase joins on response_logaddr.
                String phase = mSymbolTable.tableEntryGetExtraInfo(val);
                String exchangeLogColumn = null;
                if ("request".equals(phase)) {
                    if (exchangeTableCorr != null) {
                        exchangeLogColumn = "request_logaddr";
                    } else {
                        exchangeLogColumn = null;
                    }
                } else {
                    if (exchangeTableCorr != null) {
                        exchangeLogColumn = "response_logaddr";
                    } else {
                        exchangeLogColumn = null;
                    }
                }
                if( exchangeTableCorr !=null && exchangeLogColumn !=null) {
                    joinQuals.add(SQLGeneratorUtils.genJoinQual(corrName,
                                        "log_address",
                                        exchangeTableCorr,
                                        exchangeLogColumn,
                                        100));
                } else {
                    // A data table with no exchange reference to join against stops generation
                    // with a runtime error.
                    throw new RuntimeException("error in query generation");
                }
            }
        }
        return SQLGeneratorUtils.exprListToOpExpr(joinQuals, "AND", true);
    }

    /**
     * Registers the tables each order-by property needs. The symbol table's phase is set to the
     * property's phase before each getOrGenerateTableNameForSelect call.
     * generateMetadataReferences then runs last, after all order-by references are recorded,
     * before generateOrderByList resolves metadata correlation names.
     */
    private void gatherOrderBySymbolTableInfo(List orderby, 
                                              boolean needsTranslation,
                                              long queryVersion) {
        for (int i = 0; i < orderby.size(); i++) {
            OrderBy o = (OrderBy) orderby.get(i);
            PropertyName pn = new PropertyName(o.getPropertyName(), needsTranslation);
            PropertyDefImpl pi = mProperties.getPropertyForQuery(pn);

            mMsgLogSymbolTableAlias.setPhase(pi.getMsgPhase(pn.getMsgPhase()));
            getOrGenerateTableNameForSelect(pn, pi.getType());
        }
        generateMetadataReferences();
    }


    /**
     * Walks the criterion tree depth first, left side before right. For each leaf holding a single
     * value or a value set, it sets the symbol table's destination, record type, endpoint,
     * operation and, for non-exchange properties, the phase, and only then registers the table
     * reference. The reference is therefore recorded under that leaf's context.
     */
    private void gatherSymbolTableInfo(Criterion query_criterion, boolean needsTranslation, long queryVersion) {
        if (!(query_criterion instanceof ANDCriterion) &&
            !(query_criterion instanceof ORCriterion)) {
            /*
             * Non-recursive handler: record the table references
             * for this prop=value criterion.
             */
            DataProperty dp = getDataProperty(query_criterion);
            DataValue dv = getDataValue(query_criterion);

            DataSet ds = getDataSet(query_criterion);

            // A leaf needs a property plus either a single value or a value set; anything else is
            // rejected with the criterion's text.
            if (dp == null || 
                (dv == null && ds == null)) {
                throw new RuntimeException("SQL Generation error: non-AND/OR criterion does not follow prop=value:" +
                                           query_criterion.toString());

            }
            PropertyName pn = new PropertyName(dp.getPropertyName(), needsTranslation);
            PropertyDefImpl pdi = mProperties.getPropertyForQuery(pn);
            // destination
            mMsgLogSymbolTableAlias.setDestination(pn.getDestination());
            // record type
            mMsgLogSymbolTableAlias.setRecordType(pn.getRecordType());
            // endpoint
            mMsgLogSymbolTableAlias.setEndpoint(pn.getMsgEndpoint());
            // operation
            mMsgLogSymbolTableAlias.setOperation(pn.getMsgOperation(), allowMulti(pn));

            // For exchange-table properties the phase is not updated, so whatever phase the symbol
            // table already held stays in effect.
            if (pdi != null && !pdi.isPropertyInExchangeTable()) {
                // phase 
                mMsgLogSymbolTableAlias.setPhase(pn.getMsgPhase());
            }

            /* if we have a time criterion, we need to note this
             * for the exchange table
             */
            if (pn.getName().equals(EnumInternalPropertyKind.ARRIVALTIME.toString())) {
                // Arrival-time criteria are noted with their phase so that the exchange table
                // reference records a time predicate for that phase.
                mMsgLogSymbolTableAlias.haveTimePredicate(pn.getMsgPhase());
            }
            // For a value set, only the first value's type selects the table, so every value in
            // the set is looked up through that one type; an empty set fails at get(0).
            if (dv != null) {
                getOrGenerateTableNameForSelect(pn, dv.getDataValueType());
            } else {
                // data set
				dv = (DataValue)ds.getDataValues().get(0);
				getOrGenerateTableNameForSelect(pn, dv.getDataValueType());
            }
        } else {
            /* we have an and/or condition */
            gatherSymbolTableInfo((Criterion) query_criterion.getLeft(), needsTranslation, queryVersion);
            gatherSymbolTableInfo((Criterion) query_criterion.getRight(), needsTranslation, queryVersion);
        }
    }
    
    /**
     * Returns true only for the bundle, arrival and insert time property names; every other
     * property passes false to setOperation.
     */
    private boolean allowMulti(PropertyName pn){
    	String name = pn.getName();
    	return EnumInternalPropertyKind.BUNDLETIME.toString().equals(name) ||
    		   EnumInternalPropertyKind.ARRIVALTIME.toString().equals(name) ||
    		   EnumInternalPropertyKind.INSERTTIME.toString().equals(name);
    }
    
    /**
     * Adds to sql the statements that create or drop a sequence and a before-insert trigger
     * filling the resultnum column of table cursorname. The sequence takes its name from
     * getAutoNumberObjectName and the trigger adds an _t suffix. DBMS types other than 900 and 908
     * add nothing.
     */
    public void generateAutonumberObject(List sql, String cursorname, boolean isCreate) {
        StringBuffer s= null;
    	String name = SQLGeneratorColumn.getAutoNumberObjectName(cursorname);
        
        switch (this.mDbmsType) {
        // For DBMS type 900, the sequence starts at 1 with a cache of 10000 values, and the row
        // trigger selects its nextval into the new row's resultnum.
        case 900:
            if(isCreate) {
                s = new StringBuffer();
                s.append("create sequence ").append(name).append(" start with 1 cache 10000");
                sql.add(s.toString());
                s = new StringBuffer();
                s.append("create trigger ").append(name).append("_t before insert on ").append(cursorname)
                .append(" for each row begin select ");
                s.append(" ").append(name).append(".nextval into :new.")
                .append("resultnum").append(" from dual; end;");
                sql.add(s.toString());
            } else {
                // The trigger is dropped before the sequence it reads from.
                sql.add("drop trigger "+name+"_t");
                sql.add("drop sequence "+name);
            }
            break;
        // For DBMS type 908, the statements are bracketed by commits and the table and column
        // names are quoted. The trigger assigns gen_id of the sequence with an increment of 1.
        case 908:
        	if(isCreate) {
        		String sequenceName = name;
        		sql.add("commit");
        		sql.add("create sequence "+sequenceName);
        		StringBuffer createTrigger = new StringBuffer();
        		createTrigger.append("create trigger ").append(name).append("_t").append(" for \"")
        		             .append(cursorname).append("\" active before insert position 0 ");
        		createTrigger.append(" as begin ").append("new.\"").append("resultnum")
        		             .append("\" = gen_id(").append(sequenceName).append(",").append(" 1); end");
        		sql.add(createTrigger.toString());
        		sql.add("commit");
        	}
        	else {
        		sql.add("commit");
        		sql.add("drop trigger "+name+"_t");
        		sql.add("drop sequence "+name);
        		sql.add("commit");
        	}
       	
        break;
        }
    }
    
    /**
     * For every table in the inherited schema, adds a drop statement for each of its indexes,
     * rendered for the current DBMS type, followed by the table drop.
     */
    public List getDropAllTablesDDL() {
    	List sql = new ArrayList();
        
        // drop each table's indexes, then the table
        for(Iterator i=mDbSchema.iterator(); i.hasNext(); ) {
        	SchemaManager.Table t = (SchemaManager.Table)i.next();
        	List idx = t.getIndexes();
            Iterator idxiter = idx.iterator();
            while(idxiter.hasNext()) {
        		SchemaManager.Index tmp = (SchemaManager.Index)idxiter.next();
        		sql.add(new SQLGeneratorDropIndexStmt(t.getName(), tmp.getName()).toSQL(mDbmsType));
        	}
          	sql.add(generateDropTable(t.getName()));
        }
        return sql;
    }
    
    /**
     * Quotes the name only when delimited identifiers are on. For a table named T this yields drop
     * table "T", otherwise drop table T.
     */
    public String generateDropTable(String name) {
    	if(useDelimitedIDs) {
    		return "drop table \""+name+"\"";
    	} else {
    		return "drop table "+name;
    	}
    }
    
    /**
     * Starts from the schema status DDL and, for DBMS type 900 only, appends an alter table
     * monitoring statement for each table to be created. These statements go into the same list
     * object that getCreateAllDDL returned.
     */
    public List getCreateAllTablesDDL() {
        List sql = mSchemaStatus.getCreateAllDDL();
        if(mDbmsType==900) {
        	Iterator i = mSchemaStatus.getTablesToCreate().iterator();
        	while(i.hasNext()) {
        		SchemaManager.Table t = (SchemaManager.Table)i.next();
        		sql.add("alter table " + t.getName() + " monitoring");
        	}
        }
        return sql;
    }
    
    /**
     * Asks the executor for the upgrade schema against mConfig and mDef. A status of -1 raises a
     * runtime error carrying the status text, and any other status is converted to DDL.
     */
    public List getUpgradeDDL() {
    	SchemaStatus s = mSQLExecutor.getUpgradeSchema(mConfig, mDef);
    	if(s.getStatus() == -1) {
    		throw new RuntimeException(s.toString());
    	} else {
    		return s.toDDL();
    	}
    }
}
