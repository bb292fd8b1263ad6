/*
 * Starts MessageLogRuntime on an embedded HSQL file database, checks that every table of the
 * persistence definition exists and that the guid marker rows and an inserted exchange row survive
 * a shutdown and restart, then drops every table. A second case shows that an unknown JDBC URL
 * fails with the initialization message. connection builds the settings, start sets the
 * embedded-shutdown flag before each getInstance, and stop shuts the runtime down after every test
 * so the next start opens a new instance.
 */
package com.raldevik.msglogdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.datastore.broker.query.QueryResult;
import com.raldevik.datastore.definition.Category;
import com.raldevik.datastore.msglog.SQLExecutor;
import com.raldevik.msglogdb.types.MsglogdbPersistenceDefinition;
import com.raldevik.svrcore.types.setupdata.impl.DatabaseConnection;

import java.io.File;
import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

public class MessageLogRuntimeDatabaseTest {

    /**
     * The pool size is registered for these settings before getInstance uses them.
     */
    private static DatabaseConnection connection(String url) {
        DatabaseConnection c = new DatabaseConnection();
        c.setDriver(DatabaseConnection.HSQL_DRIVER);
        c.setConnection(url);
        c.setUser("SA");
        c.setPassword("");
        MessageLogRuntime.setPoolSize(c, 2);
        return c;
    }

    /**
     * Renders each row as column1=column2; and releases the result once every row is read.
     */
    private static String rows(SQLExecutor e, String sql) {
        StringBuffer sb = new StringBuffer();
        QueryResult qr = e.runSelect(sql);
        while (qr.next()) {
            sb.append(qr.getString(1)).append('=').append(qr.getLong(2)).append(';');
        }
        qr.release();
        return sb.toString();
    }

    private static MessageLogRuntime start(DatabaseConnection c) {
        // Set before every getInstance, including the restart inside createReopenAndDrop.
        MessageLogRuntime.setShutdownEmbeddedOnClose(true);
        return MessageLogRuntime.getInstance(c);
    }

    @After
    public void stop() {
        MessageLogRuntime.shutdown();
    }

    @Test
    public void createReopenAndDrop() {
        // Deleting the old files makes the first start create the database instead of reopening
        // one.
        File dir = new File("target/msglogdb-test");
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        DatabaseConnection c = connection("jdbc:hsqldb:file:target/msglogdb-test/db");
        MessageLogRuntime mlr = start(c);
        SQLExecutor e = mlr.testOnlyGetSQLExecutor();
        // Each object type's sqlName tag names a table the first start must have created.
        for (Iterator i = new MsglogdbPersistenceDefinition().getObjectTypes().iterator(); i.hasNext(); ) {
            String table = ((Category) i.next()).getTag("sqlName");
            assertTrue(table, e.tableExists(table));
        }
        String markers = "select destination_name, guid from AmbPt_prop_guid order by destination_name";
        // The restart must find the same marker rows, so reopening does not reinitialize them.
        assertEquals("audileasetable=1;dbexists=0;dbversion=177395;", rows(e, markers));
        // A row inserted before the restart, to show data persists across it.
        e.executeUpdate("insert into AmbPt_exchange (request_arrtime, request_logaddr) values (1, 'msg1')");
        MessageLogRuntime.releaseInstance(mlr);
        MessageLogRuntime.shutdown();

        mlr = start(c);
        e = mlr.testOnlyGetSQLExecutor();
        assertEquals("audileasetable=1;dbexists=0;dbversion=177395;", rows(e, markers));
        assertEquals("msg1=1;", rows(e, "select request_logaddr, request_arrtime from AmbPt_exchange"));
        mlr.dropDBMS();
        assertFalse(e.tableExists("AmbPt_exchange"));
        assertFalse(e.tableExists("AmbPt_log_metadata"));
        // HSQL stores unquoted names in upper case, hence the upper-case pattern.
        assertTrue(e.getTablesMatchingPattern("AMBPT%").isEmpty());
        MessageLogRuntime.releaseInstance(mlr);
    }

    @Test
    public void badUrlGivesTheInitFailureMessage() {
        try {
            start(connection("jdbc:nosuchdbms:target/none"));
            // fail() raises an AssertionError, which the RuntimeException catch does not take, so
            // a successful start fails the test.
            fail();
        } catch (RuntimeException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("The message log database could not be initialized: "));
        }
    }
}
