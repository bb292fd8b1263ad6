/*
 * Drives the SQL generator statement classes against an in-memory HSQLDB table, which is created
 * before each test and dropped after it. Each test checks both the rendered SQL text and the rows
 * the SQLExecutor returns. The insert helper builds one insert-values statement per row. The
 * select helper builds a like-prefix and positive-guid query ordered by guid descending, asserts
 * its literal text and returns the rows as name=guid strings. The tests cover quote escaping, an
 * update whose where value is bound by position, a delete, top-k limiting and inserting a null.
 */
package com.raldevik.datastore.msglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.svrcore.types.setupdata.impl.DatabaseConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SQLGeneratorStmtTest {

    /**
     * Code passed to toSQL and prepareQuery as the target DBMS; the expected strings below are
     * what each statement renders for it.
     */
    private static final int HSQL = 905;

    private SQLExecutor mExecutor;

    @Before
    public void open() {
        // A fresh executor per test on the named in-memory database; the table made here is
        // dropped in close, so one test's rows do not reach the next.
        mExecutor = new SQLExecutor(DatabaseConnection.HSQL_DRIVER, "jdbc:hsqldb:mem:stmttest", "SA", "", 1, false);
        mExecutor.executeNonQuery("create table AmbPt_prop_guid (destination_name varchar(100), guid bigint)");
    }

    @After
    public void close() {
        mExecutor.executeNonQuery("drop table AmbPt_prop_guid");
        mExecutor.close(false);
    }

    private void insert(String name, long guid) {
        SQLGeneratorInsertValuesStmt i = new SQLGeneratorInsertValuesStmt();
        i.setTable("AmbPt_prop_guid");
        i.addValue("destination_name", name, "text");
        i.addValue("guid", new Long(guid), "long");
        mExecutor.executeNonQuery(i);
    }

    private List select(String namePrefix) {
        List cols = new ArrayList(Arrays.asList(new SQLGeneratorColumn[] {
            new SQLGeneratorColumn("destination_name", "g"), new SQLGeneratorColumn("guid", "g") }));
        List from = new ArrayList();
        from.add(new SQLGeneratorFromEntry("AmbPt_prop_guid", "g"));
        SQLGeneratorExpr where = new SQLGeneratorOP(
            SQLGeneratorUtils.genQual("g", "destination_name", namePrefix + "%", "like", "name", false),
            "AND", SQLGeneratorUtils.genQual("g", "guid", new Long(0), ">", null, false));
        List order = new ArrayList();
        order.add(new SQLGeneratorColumn("guid", "g", "long", SQLGeneratorColumn.DESC));
        SQLGeneratorSelectStmt s = new SQLGeneratorSelectStmt(cols, from, where, null, null, order);
        // Single quotes in the prefix are doubled in the rendered literal, so the prefix it's
        // appears as 'it''s%'.
        assertEquals("select g.destination_name, g.guid from AmbPt_prop_guid g where g.destination_name like '" + namePrefix.replace("'", "''")
                     + "%' AND g.guid > 0 order by g.guid desc", s.toSQL(HSQL, true));
        List rows = new ArrayList();
        QueryResult qr = mExecutor.runSelect(s);
        // Columns are read by 1-based position, in the order given in cols.
        while (qr.next()) {
            rows.add(qr.getString(1) + "=" + qr.getLong(2));
        }
        mExecutor.releaseQueryResult(qr);
        return rows;
    }

    @Test
    public void selectInsertUpdateDeleteBindTheirValues() {
        insert("it's", 1);
        insert("it's too", 2);
        insert("other", 3);
        // The row other fails the prefix match, and the order is guid descending, so it's too=2
        // comes before it's=1.
        assertEquals(Arrays.asList(new String[] { "it's too=2", "it's=1" }), select("it's"));

        SQLGeneratorUpdateStmt u = new SQLGeneratorUpdateStmt();
        u.setTable("AmbPt_prop_guid");
        u.addColumn("guid", "long");
        // The value is an expression rendered as guid + 10, not a literal, so each matched row is
        // raised from its own current value.
        u.addValue("guid", new SQLGeneratorPred("guid", "+", new Long(10), null, true));
        // A null value leaves a ? marker, filled at position 1 by addWhereClauseValue. The
        // prepared SQL keeps the marker, while toSQL inlines the escaped literal.
        u.setWhere(SQLGeneratorUtils.genQual(null, "destination_name", null, "=", "name", false));
        u.addWhereClauseValue(1, "it's", "text");
        u.prepareQuery(HSQL, mExecutor);
        assertEquals("update AmbPt_prop_guid set guid = guid + 10 where destination_name = ?", u.getPreparedQuery().getSQL());
        assertEquals("update AmbPt_prop_guid set guid = guid + 10 where destination_name = 'it''s'", u.toSQL(HSQL, true));
        // Only the row named it's matches, so exactly one row changes: guid 1 becomes 11.
        assertEquals(1, mExecutor.executeUpdate(u));

        SQLGeneratorDeleteStmt d = new SQLGeneratorDeleteStmt(new SQLGeneratorFromEntry("AmbPt_prop_guid", null),
            SQLGeneratorUtils.genQual(null, "guid", new Long(2), "=", null, false));
        assertEquals("delete from AmbPt_prop_guid where guid = 2", d.toSQL(HSQL, true));
        assertEquals(1, mExecutor.executeUpdate(d));
        // After guid 2 is deleted and guid 1 is raised to 11, only it's=11 still matches the
        // prefix.
        assertEquals(Arrays.asList(new String[] { "it's=11" }), select("it's"));
    }

    @Test
    public void topKKeepsTheFirstRowsOfTheOrder() {
        insert("a", 1);
        insert("a", 3);
        insert("a", 2);
        List cols = new ArrayList(Arrays.asList(new SQLGeneratorColumn[] { new SQLGeneratorColumn("guid", "g") }));
        List from = new ArrayList(Arrays.asList(new SQLGeneratorFromEntry[] { new SQLGeneratorFromEntry("AmbPt_prop_guid", "g") }));
        List order = new ArrayList(Arrays.asList(new SQLGeneratorColumn[] { new SQLGeneratorColumn("guid", "g", "long", SQLGeneratorColumn.DESC) }));
        SQLGeneratorSelectStmt s = new SQLGeneratorSelectStmt(cols, from, null, null, null, order);
        // With guids 1, 3 and 2 ordered descending, a top-k of 2 keeps 3 and then 2.
        s.setTopKForAllQueries(2);
        QueryResult qr = mExecutor.runSelect(s.toSQL(HSQL, true));
        List rows = new ArrayList();
        while (qr.next()) {
            rows.add(new Long(qr.getLong(1)));
        }
        qr.release();
        assertEquals(Arrays.asList(new Long[] { new Long(3), new Long(2) }), rows);
    }

    @Test
    public void insertAndSelectTextCarryTheirValuesAsLiterals() {
        SQLGeneratorInsertValuesStmt i = new SQLGeneratorInsertValuesStmt();
        i.setTable("AmbPt_prop_guid");
        i.addValue("destination_name", "o'k", "text");
        // A null value renders as the bare keyword null. When it is read back, wasNull after
        // getLong tells the stored null apart from a number.
        i.addValue("guid", null, "long");
        String sql = i.toSQL(HSQL);
        assertEquals("insert into AmbPt_prop_guid (destination_name, guid) values ('o''k', null)", sql);
        mExecutor.executeUpdate(sql);
        QueryResult qr = mExecutor.runSelect("select guid from AmbPt_prop_guid where destination_name = 'o''k'");
        assertTrue(qr.next());
        qr.getLong(1);
        assertTrue(qr.wasNull());
        assertFalse(qr.next());
        qr.release();
    }
}
