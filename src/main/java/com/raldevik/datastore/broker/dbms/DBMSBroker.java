/*
 * Maps a definition's object types to database tables and runs inserts, updates, deletes and
 * queries for them over JDBC. initialize must run first: it builds the per-database URL, opens the
 * store channel and the holder factory, creates missing tables, and keeps one connection checked
 * out until close. Every operation goes through Work, which uses the calling thread's transaction
 * from the ThreadLocal that begin sets. Without one, Work checks out its own transactional unit
 * and commits or releases it when done. Child lists are rows of the child type whose ref field
 * holds the parent's key, read back at depth 2.
 */
package com.raldevik.datastore.broker.dbms;

import com.raldevik.datastore.DataStoreException;
import com.raldevik.datastore.data.DataHolder;
import com.raldevik.datastore.data.DataHolderClass;
import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.datastore.definition.Category;
import com.raldevik.datastore.definition.Field;
import com.raldevik.datastore.definition.impl.SOADefinition;
import com.raldevik.datastore.store.StoreChannel;
import com.raldevik.datastore.store.StoreChannelUnit;
import com.raldevik.datastore.store.dbms.DBMSConfig;
import com.raldevik.datastore.store.dbms.SchemaManager;
import com.raldevik.datastore.types.query.IOrderBy;
import com.raldevik.datastore.types.query.impl.Criterion;
import com.raldevik.datastore.types.query.impl.DataProperty;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.datastore.types.query.impl.MaxValue;
import com.raldevik.datastore.types.query.impl.OrderByDesc;
import com.raldevik.datastore.types.query.impl.Query;
import com.raldevik.util.TypedList;
import com.raldevik.util.UUID;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.RaldeVikServiceInfo;
import com.raldevik.util.soa.utils.ServiceFaultRuntimeException;
import com.raldevik.util.tracelogging.APLogManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Keeps the data classes of a definition in a database over JDBC: one table per object type,
 * one column per field, built from the definition when the database lacks them. A child list
 * (a field whose type is another object type) is kept in the child's table, whose "ref" key field
 * holds the parent's key. Each thread has its own transaction. Failures are thrown as a
 * ServiceFaultRuntimeException carrying a DataStoreException.
 */
public class DBMSBroker {

    private static Logger sLogger = APLogManager.getLogger("com.raldevik.datastore.broker.dbms");

    /** Counts the statements the units of this broker run as plain SQL. */
    public AtomicLong statNonPreparedOps = new AtomicLong();

    private SOADefinition mDef;
    private DBMSConfig mBaseConfig;
    private RaldeVikServiceInfo mSvc;
    /**
     * The config actually in use: the base config with the database name added to the URL for
     * HSQLDB; null until initialize.
     */
    private DBMSConfig mConfig;
    private StoreChannel mChannel;
    private DataHolderFactory mFactory;
    /**
     * The non-transactional unit checked out in initialize and held until close; updateStatus
     * replaces it when its connection is no longer valid.
     */
    private StoreChannelUnit mKeepOpen;
    /**
     * Holds the StoreChannelUnit of the calling thread's open transaction, or null; set only by
     * begin and cleared by commit and rollback.
     */
    private ThreadLocal mTxn = new ThreadLocal();
    /**
     * Fetch size given to every query statement; 0 until setCacheLimit is called, which JDBC
     * treats as no hint.
     */
    private int mCacheLimit;

    public DBMSBroker(SOADefinition def, DBMSConfig config, RaldeVikServiceInfo svc) {
        mDef = def;
        mBaseConfig = config;
        mSvc = svc;
    }

    /**
     * Opens the database of the given name and creates the tables it lacks. For HSQLDB the
     * configured URL names the folder (or memory space) the database lives in; other DBMSs keep
     * every name in the configured database. The options are 0 (no other choice exists).
     */
    public void initialize(int options, String dbName) {
        String url = mBaseConfig.getUrl();
        if (mBaseConfig.databaseType().equals("hsql"))
            url = url + (url.endsWith("/") ? "" : "/") + dbName + ";shutdown=true";
        mConfig = new DBMSConfig(mBaseConfig.getDbmsType(), url);
        mChannel = mConfig.openStoreChannel();
        mFactory = new DataHolderFactory(mDef);
        // Non-transactional unit used for the schema work; on success it becomes mKeepOpen instead
        // of being released.
        StoreChannelUnit unit = mChannel.checkOut(false);
        try {
            SchemaManager.Schema schema = new SchemaManager.Schema(mDef);
            for (Iterator i = mDef.getObjectTypes().iterator(); i.hasNext();) {
                Category type = (Category) i.next();
                SchemaManager.Table t = schema.getTable(type.getTag("sqlName"));
                // Each type's holder class gets its table mapping here, before any object
                // operation can use it.
                mFactory.getObjectDefinition(type.getName()).setSchemaMapping(t);
                // Null catalog and schema patterns search all of them; the table name is
                // upper-cased first, so the match depends on how the database stores names.
                ResultSet rs = unit.getConnection().getMetaData().getTables(null, null, t.getSQLName().toUpperCase(), null);
                boolean exists = rs.next();
                rs.close();
                if (!exists) {
                    // Each statement of the list is run in order on the same unit.
                    List ddl = SchemaManager.buildDDL(t, 0, mConfig, mDef, false);
                    for (Iterator d = ddl.iterator(); d.hasNext();)
                        unit.executeUpdate((String) d.next());
                }
            }
        } catch (SQLException e) {
            // Failed schema work releases the unit, so no keep-open connection is set.
            unit.release();
            throw new DataStoreException(e.getMessage(), e);
        } catch (RuntimeException e) {
            unit.release();
            throw e;
        }
        // This connection keeps the database open until close().
        mKeepOpen = unit;
        sLogger.fine("Opened " + dbName + " for " + mSvc.getReplicateUUID());
    }

    /**
     * How many rows a query fetches from the database at a time.
     */
    public void setCacheLimit(int limit) {
        mCacheLimit = limit;
    }

    public DBMSConfig getStoreChannelConfig() {
        return mConfig;
    }

    public DataHolderFactory getDataHolderFactory() {
        return mFactory;
    }

    // ---- transactions

    public void begin() {
        begin(false, false);
    }

    /**
     * Starts the thread's transaction; serializable runs it at that isolation level, readOnly
     * lets it only read.
     */
    public void begin(boolean serializable, boolean readOnly) {
        // A thread holds at most one transaction: one still open is rolled back before the new one
        // starts.
        if (hasTransaction())
            rollback();
        // Checked out as transactional; the unit stays out until commit or rollback.
        StoreChannelUnit unit = mChannel.checkOut(true);
        try {
            if (serializable)
                unit.getConnection().setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            // Read-only is set explicitly on each begin, whereas isolation is changed only when
            // serializable is asked for.
            unit.getConnection().setReadOnly(readOnly);
        } catch (SQLException e) {
            unit.release();
            throw fault(e);
        }
        // Stored only after the connection is set up; on failure the unit is released and the
        // thread has no transaction.
        mTxn.set(unit);
    }

    public boolean hasTransaction() {
        return mTxn.get() != null;
    }

    public void commit() {
        StoreChannelUnit unit = (StoreChannelUnit) mTxn.get();
        // Precondition: begin was called on this thread. Cleared before committing, so even a
        // failed commit leaves the thread without a transaction, and the unit is released in every
        // case.
        mTxn.set(null);
        try {
            unit.commit(null);
        } catch (DataStoreException e) {
            // A DataStoreException from the commit is wrapped as a service fault, like the other
            // operations.
            throw new ServiceFaultRuntimeException(e);
        } finally {
            unit.release();
        }
    }

    public void rollback() {
        StoreChannelUnit unit = (StoreChannelUnit) mTxn.get();
        mTxn.set(null);
        // No-op when the thread has no transaction, so close can call it unconditionally.
        if (unit != null)
            unit.release();
    }

    /**
     * Locks the type's table for the thread's transaction, waiting for other holders; false if
     * the lock could not be had.
     */
    public boolean lockType(String type) {
        try {
            ((StoreChannelUnit) mTxn.get()).executeUpdate("lock table " + table(type) + " write");
            return true;
        } catch (DataStoreException e) {
            sLogger.info("No lock on " + type + ": " + e.getMessage());
            return false;
        }
    }

    public StoreChannelUnit checkOutConnection(boolean transactional) {
        // The caller owns the unit and hands it back through releaseUnit.
        return mChannel.checkOut(transactional);
    }

    public void releaseUnit(StoreChannelUnit unit, boolean commit) {
        // The unit is released even when the commit throws; the commit's exception still
        // propagates.
        try {
            if (commit)
                unit.commit(null);
        } finally {
            unit.release();
        }
    }

    // ---- objects

    /**
     * Inserts an object (with its child lists) or each object of a list.
     */
    public void store(Object obj) {
        // A single object is wrapped in a one-element list so both cases run through one loop
        // inside one Work.
        List objs = (obj instanceof List) ? (List) obj : java.util.Collections.singletonList(obj);
        Work w = new Work();
        try {
            for (Iterator i = objs.iterator(); i.hasNext();)
                insert(w.con, (DataClass) i.next(), null, null);
            // With its own unit, Work commits only after every insert succeeded; inside a thread
            // transaction done does nothing and the caller decides.
            w.done(true);
        } catch (SQLException e) {
            w.done(false);
            throw fault(e);
        } catch (RuntimeException e) {
            w.done(false);
            throw e;
        }
    }

    /**
     * Inserts one row for obj and then, recursively, one row per child-list item; refField and
     * refValue are null at the top level and name the child's ref field and the parent's key below
     * it.
     */
    private void insert(Connection con, DataClass obj, Field refField, Object refValue) throws SQLException {
        Category type = category(obj.getClass().getName());
        List cols = new ArrayList();
        List values = new ArrayList();
        List children = new ArrayList();
        PropertyDataHolder pdh = new PropertyDataHolder();
        for (Iterator i = type.getFields().iterator(); i.hasNext();) {
            Field f = (Field) i.next();
            // Child-list fields have no column in this table; they are collected and written after
            // the parent row.
            if (isChild(f)) {
                children.add(f);
                continue;
            }
            Object v = obj.getSOAProperty(f.getPropertyIndex(), f.getDefiningClass(), pdh, true);
            // The ref field always takes the parent's key, replacing whatever the child held, and
            // the object is updated to match the row.
            if (f == refField) {
                v = refValue;
                obj.setSOAProperty(f.getPropertyIndex(), f.getDefiningClass(), pdh, v, true);
            } else if (v == null && isKey(f) && f.getType().equals("string")) {
                v = new UUID().toString();
                obj.setSOAProperty(f.getPropertyIndex(), f.getDefiningClass(), pdh, v, true);
            }
            cols.add(column(f));
            values.add(v);
        }
        // Example: sqlName ORDERS with columns ID and NAME gives insert into ORDERS (ID, NAME)
        // values (?, ?).
        StringBuffer sql = new StringBuffer("insert into ").append(type.getTag("sqlName")).append(" (");
        StringBuffer marks = new StringBuffer();
        for (int i = 0; i < cols.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(cols.get(i));
            marks.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") values (").append(marks).append(')');
        execute(con, sql.toString(), values);

        // Read after the insert so children reference any UUID assigned above; only looked up when
        // there are children, since keyField throws for a type without a key.
        Object key = children.isEmpty() ? null : keyValue(type, obj);
        for (Iterator i = children.iterator(); i.hasNext();) {
            Field f = (Field) i.next();
            List items = (List) obj.getSOAProperty(f.getPropertyIndex(), f.getDefiningClass(), pdh, true);
            // A child type without a ref field makes the insert fail with a service fault.
            Field ref = refField(category(f.getType()));
            // A null list inserts no children.
            for (Iterator c = (items == null) ? null : items.iterator(); c != null && c.hasNext();)
                insert(con, (DataClass) c.next(), ref, key);
        }
    }

    /**
     * Writes the changed (touched) properties of a stored object.
     */
    public void update(DataHolder dh) {
        DataClass obj = (DataClass) dh;
        Category type = category(obj.getClass().getName());
        Field keyField = keyField(type);
        StringBuffer sql = new StringBuffer("update ").append(type.getTag("sqlName")).append(" set ");
        List values = new ArrayList();
        PropertyDataHolder pdh = new PropertyDataHolder();
        for (Iterator i = type.getFields().iterator(); i.hasNext();) {
            Field f = (Field) i.next();
            // Child lists, the key and untouched fields are skipped, so child lists are never
            // changed by update.
            if (isChild(f) || f == keyField || !dh.dhIsTouched(f.getName()))
                continue;
            sql.append(values.isEmpty() ? "" : ", ").append(column(f)).append(" = ?");
            values.add(obj.getSOAProperty(f.getPropertyIndex(), f.getDefiningClass(), pdh, true));
        }
        // Nothing touched means no statement is run and no connection is checked out.
        if (values.isEmpty())
            return;
        sql.append(" where ").append(column(keyField)).append(" = ?");
        // The key is the last parameter, matching the where clause appended after all set clauses.
        values.add(keyValue(type, obj));
        Work w = new Work();
        try {
            execute(w.con, sql.toString(), values);
            w.done(true);
        } catch (SQLException e) {
            w.done(false);
            throw fault(e);
        }
    }

    /**
     * Deletes a stored object and its child lists.
     */
    public void remove(DataHolder dh) {
        DataClass obj = (DataClass) dh;
        Category type = category(obj.getClass().getName());
        List key = new ArrayList();
        key.add(keyValue(type, obj));
        Work w = new Work();
        try {
            for (Iterator i = type.getFields().iterator(); i.hasNext();) {
                Field f = (Field) i.next();
                if (isChild(f)) {
                    Category child = category(f.getType());
                    // Child rows go first, matched on the child's ref column against this object's
                    // key.
                    execute(w.con, "delete from " + child.getTag("sqlName") + " where " + column(refField(child)) + " = ?", key);
                }
            }
            // The same one-element key list is bound for every delete.
            execute(w.con, "delete from " + type.getTag("sqlName") + " where " + column(keyField(type)) + " = ?", key);
            w.done(true);
        } catch (SQLException e) {
            w.done(false);
            throw fault(e);
        }
    }

    /**
     * The object of the type with that key, or null; withChildren reads its child lists too.
     */
    public Object readById(String type, String id, boolean withChildren) {
        Category c = category(type);
        List params = new ArrayList();
        params.add(id);
        List found = new SQLQuery(this, c, "select * from " + c.getTag("sqlName") + " where "
                                  + column(keyField(c)) + " = ?", params).read(0, 1, withChildren ? 2 : 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Counts the rows of the type; a fraction below 1 counts that share of them and scales up.
     */
    public long sampledCount(String type, double fraction) {
        // rand() is evaluated per row, so about that fraction of rows pass; a fraction of 1 or
        // more counts all rows exactly.
        String sql = "select count(*) from " + table(type) + ((fraction < 1) ? " where rand() < ?" : "");
        Work w = new Work();
        try {
            PreparedStatement ps = w.con.prepareStatement(sql);
            if (fraction < 1)
                ps.setDouble(1, fraction);
            ResultSet rs = ps.executeQuery();
            // count(*) always returns one row, so the result of next is not checked.
            rs.next();
            long n = rs.getLong(1);
            ps.close();
            w.done(true);
            // Example: fraction 0.1 with 50 rows passing gives 500; the cast truncates the
            // estimate toward zero.
            return (fraction < 1) ? (long) (n / fraction) : n;
        } catch (SQLException e) {
            w.done(false);
            throw fault(e);
        }
    }

    // ---- queries

    public SQLQuery buildQuery(String type, Criterion crit) {
        return buildQuery(type, crit, null);
    }

    public SQLQuery buildQuery(String type, Query q) {
        // The query's criterion is cast, so it must be the Criterion implementation.
        return buildQuery(type, (Criterion) q.getCriterion(), q.getOrderBy());
    }

    public SQLQuery buildQuery(String type, Criterion crit, TypedList orderBy) {
        Category c = category(type);
        List params = new ArrayList();
        StringBuffer sql = new StringBuffer("select * from ").append(c.getTag("sqlName"))
            .append(" where ").append(where(c, crit, params));
        // A null orderBy adds nothing.
        for (Iterator i = (orderBy == null) ? null : orderBy.iterator(); i != null && i.hasNext();) {
            IOrderBy ob = (IOrderBy) i.next();
            // The first entry adds order by and each later one a comma; example: name ascending
            // then date descending gives order by NAME, DATE desc.
            sql.append(sql.indexOf(" order by ") < 0 ? " order by " : ", ")
                .append(column(field(c, ob.getPropertyName()))).append(ob instanceof OrderByDesc ? " desc" : "");
        }
        return new SQLQuery(this, c, sql.toString(), params);
    }

    public DeleteConstraint buildDeleteConstraint(String type, Criterion crit) {
        Category c = category(type);
        List params = new ArrayList();
        String sql = "delete from " + c.getTag("sqlName") + " where " + where(c, crit, params);
        return new DeleteConstraint(sql, params);
    }

    /**
     * The delete of a partitioned type. The type is kept in one table, so it deletes from that
     * table.
     */
    public PartitionedDeleteConstraint buildPartitionedDeleteConstraint(String type, Criterion crit) {
        Category c = category(type);
        List params = new ArrayList();
        String sql = "delete from " + c.getTag("sqlName") + " where " + where(c, crit, params);
        return new PartitionedDeleteConstraint(sql, params);
    }

    /**
     * Builds the SQL text recursively and appends each bound value to params in the same
     * left-to-right order as its ? mark.
     */
    private String where(Category c, Criterion crit, List params) {
        int op = crit.getOperation();
        // Operations 0 and 1 join two sub-criteria, each wrapped in parentheses; any other
        // operation compares a property on the left with a value on the right.
        if (op <= 1)
            return "(" + where(c, (Criterion) crit.getLeft(), params) + " " + Criterion.SQLOpToString(op) + " "
                   + where(c, (Criterion) crit.getRight(), params) + ")";
        String col = column(field(c, ((DataProperty) crit.getLeft()).getName()));
        Object v = ((DataValue) crit.getRight()).getDataValue();
        // A MaxValue compares with the largest value of the same column among rows matching its
        // own criterion; the sub-select's parameters are appended at this point in the order.
        if (v instanceof MaxValue) {
            return col + " " + Criterion.SQLOpToString(op) + " (select max(" + col + ") from " + c.getTag("sqlName")
                   + " where " + where(c, ((MaxValue) v).getCriterion(), params) + ")";
        }
        params.add(v);
        return col + " " + Criterion.SQLOpToString(op) + " ?";
    }

    // ---- reading rows

    /**
     * Builds the objects of the rows; depth 2 or more reads their child lists too.
     */
    List readObjects(Category type, String sql, List params, int first, int max, int depth) {
        Work w = new Work();
        PreparedStatement ps = null;
        try {
            ps = w.con.prepareStatement(sql);
            bind(ps, params);
            // mCacheLimit is only a fetch-size hint.
            ps.setFetchSize(mCacheLimit);
            // Skipping happens in Java, so the cap is first + max; example: first 20 and max 10
            // fetch up to 30 rows and keep rows 20 to 29. A max of 0 means no cap.
            if (max > 0)
                ps.setMaxRows(first + max);
            ResultSet rs = ps.executeQuery();
            List result = new ArrayList();
            // Rows before first are read and thrown away.
            for (int row = 0; rs.next(); row++) {
                if (row >= first)
                    result.add(toObject(type, rs));
            }
            ps.close();
            // Child lists are read after the statement is closed, on the same connection, for each
            // built object.
            for (Iterator i = result.iterator(); depth > 1 && i.hasNext();)
                readChildren(w.con, type, (DataClass) i.next());
            w.done(true);
            return result;
        } catch (Exception e) {
            try {
                if (ps != null)
                    ps.close();
            } catch (SQLException ignored) {
            }
            w.done(false);
            throw fault(e);
        }
    }

    private DataClass toObject(Category type, ResultSet rs) throws Exception {
        // The className tag must name a class with a public no-argument constructor; change
        // tracking is off while columns are copied, so the new object starts with nothing touched.
        DataClass obj = (DataClass) Class.forName(type.getTag("className")).getConstructor().newInstance();
        ((DataHolder) obj).dhSetIgnoreChanges(true);
        PropertyDataHolder pdh = new PropertyDataHolder();
        for (Iterator i = type.getFields().iterator(); i.hasNext();) {
            Field f = (Field) i.next();
            if (isChild(f))
                continue;
            String col = column(f);
            String t = f.getType();
            // Numeric and dateTime fields use typed getters; every other type, boolean included,
            // is read as a string.
            Object v = t.equals("long") ? (Object) new Long(rs.getLong(col))
                     : t.equals("int") ? (Object) new Integer(rs.getInt(col))
                     : t.equals("double") ? (Object) new Double(rs.getDouble(col))
                     : t.equals("dateTime") ? (Object) rs.getTimestamp(col)
                     : rs.getString(col);
            // wasNull refers to the getter just called; a null column leaves the property at its
            // default instead of setting 0.
            if (rs.wasNull())
                continue;
            // Booleans are stored as t or f, so any other string reads as false; Timestamps become
            // plain Dates.
            if (t.equals("boolean"))
                v = Boolean.valueOf("t".equals(v));
            else if (v instanceof Timestamp)
                v = new Date(((Timestamp) v).getTime());
            obj.setSOAProperty(f.getPropertyIndex(), f.getDefiningClass(), pdh, v, true);
        }
        ((DataHolder) obj).dhSetIgnoreChanges(false);
        return obj;
    }

    private void readChildren(Connection con, Category type, DataClass obj) throws Exception {
        PropertyDataHolder pdh = new PropertyDataHolder();
        for (Iterator i = type.getFields().iterator(); i.hasNext();) {
            Field f = (Field) i.next();
            if (!isChild(f))
                continue;
            Category child = category(f.getType());
            // One query per child-list field, selecting the child rows whose ref column equals
            // this object's key.
            PreparedStatement ps = con.prepareStatement("select * from " + child.getTag("sqlName") + " where "
                                                        + column(refField(child)) + " = ?");
            List key = new ArrayList();
            key.add(keyValue(type, obj));
            bind(ps, key);
            ResultSet rs = ps.executeQuery();
            // Typed with the child's class; an empty list, not null, is set when no child rows
            // exist.
            TypedList items = new TypedList(Class.forName(child.getTag("className")));
            while (rs.next())
                items.add(toObject(child, rs));
            ps.close();
            ((DataHolder) obj).dhSetIgnoreChanges(true);
            obj.setSOAProperty(f.getPropertyIndex(), f.getDefiningClass(), pdh, items, true);
            ((DataHolder) obj).dhSetIgnoreChanges(false);
        }
    }

    // ---- helpers

    /**
     * The connection of the thread's transaction, or a connection of its own committed when done.
     */
    private class Work {
        /**
         * Fields are set when Work is constructed: one built inside a thread's transaction joins
         * it, one built outside checks out a fresh transactional unit.
         */
        StoreChannelUnit txn = (StoreChannelUnit) mTxn.get();
        StoreChannelUnit own = (txn == null) ? mChannel.checkOut(true) : null;
        Connection con = (txn != null ? txn : own).getConnection();

        /**
         * Call once on every path; with its own unit, true commits before release and false only
         * releases.
         */
        void done(boolean ok) {
            if (own != null)
                releaseUnit(own, ok);
        }
    }

    static void bind(PreparedStatement ps, List params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            // Dates are bound as Timestamps and Booleans as t/f strings, the forms toObject reads
            // back; JDBC parameters are 1-based, hence i + 1.
            if (v instanceof Date)
                v = new Timestamp(((Date) v).getTime());
            else if (v instanceof Boolean)
                v = ((Boolean) v).booleanValue() ? "t" : "f";
            ps.setObject(i + 1, v);
        }
    }

    private static int execute(Connection con, String sql, List params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            bind(ps, params);
            return ps.executeUpdate();
        } finally {
            // The statement is closed even when binding or executing fails.
            ps.close();
        }
    }

    /**
     * Avoids double wrapping: service faults pass through, data-store exceptions are wrapped once,
     * anything else is first wrapped in a DataStoreException.
     */
    static ServiceFaultRuntimeException fault(Exception e) {
        if (e instanceof ServiceFaultRuntimeException)
            return (ServiceFaultRuntimeException) e;
        if (e instanceof DataStoreException)
            return new ServiceFaultRuntimeException(e);
        return new ServiceFaultRuntimeException(new DataStoreException(e.getMessage(), e));
    }

    private Category category(String type) {
        DataHolderClass dhc = mFactory.getObjectDefinition(type);
        // An unknown type fails here with a service fault rather than returning a null category.
        if (dhc == null)
            throw new ServiceFaultRuntimeException(new DataStoreException("No object type " + type));
        return dhc.getCategory();
    }

    private String table(String type) {
        return category(type).getTag("sqlName");
    }

    private boolean isChild(Field f) {
        // A field is a child list exactly when its type names an object type of the definition.
        return mFactory.getObjectDefinition(f.getType()) != null;
    }

    private static boolean isKey(Field f) {
        String key = f.getTag("key");
        // A key field carries a key tag starting with a digit; the parent reference uses the same
        // tag with the value ref.
        return key != null && Character.isDigit(key.charAt(0));
    }

    /**
     * Returns the first key field in field order; any later one is ignored.
     */
    private static Field keyField(Category c) {
        for (Iterator i = c.getFields().iterator(); i.hasNext();) {
            Field f = (Field) i.next();
            if (isKey(f))
                return f;
        }
        throw new ServiceFaultRuntimeException(new DataStoreException("No key in " + c.getName()));
    }

    private static Field refField(Category c) {
        for (Iterator i = c.getFields().iterator(); i.hasNext();) {
            Field f = (Field) i.next();
            if ("ref".equals(f.getTag("key")))
                return f;
        }
        throw new ServiceFaultRuntimeException(new DataStoreException("No parent reference in " + c.getName()));
    }

    private static Object keyValue(Category c, DataClass obj) {
        Field f = keyField(c);
        return obj.getSOAProperty(f.getPropertyIndex(), f.getDefiningClass(), new PropertyDataHolder(), true);
    }

    private static Field field(Category c, String name) {
        for (Iterator i = c.getFields().iterator(); i.hasNext();) {
            Field f = (Field) i.next();
            if (f.getName().equals(name))
                return f;
        }
        throw new ServiceFaultRuntimeException(new DataStoreException("No field " + name + " in " + c.getName()));
    }

    private static String column(Field f) {
        // The sqlName tag, when set, overrides the field name as the column name.
        return (f.getTag("sqlName") != null) ? f.getTag("sqlName") : f.getName();
    }

    public void close() {
        // Rolls back only the calling thread's transaction; other threads' transactions are left
        // open.
        rollback();
        if (mKeepOpen != null)
            mKeepOpen.release();
        // Cleared so a second close does not release the unit again.
        mKeepOpen = null;
    }

    /**
     * Reopens the connection that keeps the database open if it was lost.
     */
    public void updateStatus() {
        try {
            // isValid waits up to 5 seconds for its check.
            if (mKeepOpen != null && !mKeepOpen.getConnection().isValid(5)) {
                StoreChannelUnit lost = mKeepOpen;
                // The replacement is checked out before the old unit is released, so the database
                // is never left without an open connection in between.
                mKeepOpen = mChannel.checkOut(false);
                try {
                    lost.release();
                } catch (DataStoreException e) {
                    // the lost connection cannot roll back; release has closed it
                }
            }
        } catch (SQLException e) {
            throw fault(e);
        }
    }
}
