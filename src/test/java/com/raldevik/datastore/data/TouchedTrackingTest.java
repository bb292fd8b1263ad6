package com.raldevik.datastore.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.monitorgroupdb.types.ILEProperty;
import com.raldevik.monitorgroupdb.types.impl.LEProperty;

import java.util.HashMap;

import org.junit.Test;

/**
 * Setters mark their property touched unless changes are ignored; dhClone keeps the touched set, a
 * plain clone starts afresh.
 */
public class TouchedTrackingTest {

    @Test
    public void settersMarkTouchedUnlessIgnored() throws Exception {
        LEProperty p = new LEProperty();
        p.dhSetIgnoreChanges(true);
        p.setValue("v");
        p.dhSetIgnoreChanges(false);
        assertFalse(p.dhIsTouched("value"));
        p.setName("n");
        assertTrue(p.dhIsTouched("name"));
        assertFalse(p.dhIsTouched("value"));

        assertTrue(p.dhClone().dhIsTouched("name"));
        assertFalse(((ILEProperty) p.clone(null, new HashMap())).dhIsTouched("name"));
    }
}
