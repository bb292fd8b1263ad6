/*
 * Loads both persistence definitions and walks every object type each declares, checking the type
 * count, the DBMS major version, that each type's className tag equals its name, and that its
 * sqlName starts with AmbPt_. Each type class is built reflectively through its Map constructor,
 * so that every field's property can be fetched by index and defining class. The log-entry
 * definition's partition config is set before use. The test then reads it back as the
 * partitionConfig tag of MeasurementData through a DataHolderFactory.
 */
package com.raldevik.datastore.definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raldevik.datastore.data.DataHolderFactory;
import com.raldevik.monitorgroupdb.types.LogEntryPersistenceDefinition;
import com.raldevik.msglogdb.types.MsglogdbPersistenceDefinition;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.PropertyDataHolder;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/**
 * Both persistence definitions load on first use: every object type has its table, every field its
 * column and a property of the type to be read through.
 */
public class PersistenceDefinitionTest {

    @Test
    public void definitionsLoad() throws Exception {
        LogEntryPersistenceDefinition lepd = new LogEntryPersistenceDefinition();
        // This exact string is expected back unchanged as the partitionConfig tag asserted below.
        lepd.MEASUREMENTDATA_PARTITION_CONFIG = "insertTime:60000";
        check(new MsglogdbPersistenceDefinition(), 31, "10");
        check(lepd, 5, "20");
        Category md = new DataHolderFactory(lepd).getObjectDefinition("MeasurementData").getCategory();
        assertEquals("insertTime:60000", md.getTag("partitionConfig"));
        assertEquals("AmbPt_MeasurementData", md.getTag("sqlName"));
    }

    private static void check(Definition def, int types, String version) throws Exception {
        assertEquals(types, def.getObjectTypes().size());
        assertEquals(version, def.getDbmsMajorVersion());
        for (Iterator i = def.getObjectTypes().iterator(); i.hasNext();) {
            Category type = (Category) i.next();
            assertEquals(type.getName(), type.getTag("className"));
            assertTrue(type.getTag("sqlName").startsWith("AmbPt_"));
            // Built with an empty map; a type class without a public Map constructor fails the
            // test with a reflection exception.
            DataClass dc = (DataClass) Class.forName(type.getName()).getConstructor(new Class[] {Map.class})
                    .newInstance(new Object[] {new java.util.HashMap()});
            for (Iterator f = type.getFields().iterator(); f.hasNext();) {
                Field field = (Field) f.next();
                assertNotNull(type.getName() + "." + field.getName(), field.getTag("sqlName"));
                // Fetching each field by index and defining class exercises the read path; only a
                // thrown exception fails the test, since the result is not checked.
                dc.getSOAProperty(field.getPropertyIndex(), field.getDefiningClass(), new PropertyDataHolder(), true);
            }
        }
    }
}
