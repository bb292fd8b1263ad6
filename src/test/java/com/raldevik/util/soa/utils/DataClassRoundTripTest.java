/*
 * Uses reflection to find each static two-argument factory on a Creator class and build an
 * instance through the package's default deserializer. fill gives every setter a distinct value,
 * then walk serializes the object to DOM, to XML text and to FastInfoset. walk reads each form
 * back through read and compares it with same, then does the same for clone and dhClone. Because
 * counter is shared, no two properties get the same value.
 */
package com.raldevik.util.soa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.datastore.data.DataHolder;
import com.raldevik.monitorgroupdb.types.ILEProperty;
import com.raldevik.monitorgroupdb.types.LogEntryCreator;
import com.raldevik.msglogdb.types.MsglogdbCreator;
import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.xml.XMLCreator;

import com.sun.xml.fastinfoset.dom.DOMDocumentParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Every msglogdb and monitorgroupdb type, created by interface through its package's default
 * deserializer and Creator, goes through DOM, XML text, FastInfoset and the two clones unchanged.
 */
public class DataClassRoundTripTest {

    /**
     * Advances once per setter, across all types and nested list items, so every value differs
     * from the others.
     */
    private int counter;

    @Test
    public void allTypesRoundTrip() throws Exception {
        // The total counts the factory methods visited on both Creator classes.
        int types = walk(MsglogdbCreator.class, com.raldevik.msglogdb.types.manager.SOAManager.getDefaultDeserializer())
                + walk(LogEntryCreator.class, com.raldevik.monitorgroupdb.types.manager.SOAManager.getDefaultDeserializer());
        assertEquals(36, types);
    }

    private int walk(Class creator, Deserializer deser) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets parsed elements report the namespace URIs that the child check
        // and the deserializer compare.
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        int types = 0;
        Method[] methods = creator.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            // Only static two-parameter methods count, the (Deserializer, Map) factories; the
            // one-argument InstanceCreator overload is checked on the next lines.
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 2) {
                continue;
            }
            // The factory's declared return type is taken as the data interface for filling,
            // reading and comparing.
            Class iface = m.getReturnType();
            DataClass obj = (DataClass) m.invoke(null, new Object[] {deser, new HashMap()});
            assertTrue(iface.isInstance(obj));
            assertTrue(iface.isInstance(creator.getMethod(m.getName(), new Class[] {InstanceCreator.class}).invoke(null, new Object[] {deser})));
            fill(obj, iface, deser);
            String ns = obj.getSchemaType().getNamespaceURI();
            String name = obj.getSchemaType().getLocalPart();

            Document doc = db.newDocument();
            // The root element is named from the object's own schema type.
            Element e = obj.serializeFragment(doc, new NamespaceGenerator(new HashMap()), ns, name);
            // Every child of the serialized element must use the type's namespace; the type's
            // local name is the failure message.
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                assertEquals(name, ns, c.getNamespaceURI());
            }
            same(obj, read(deser, iface, e));

            XMLCreator xc = new XMLCreator();
            obj.serializeFragmentToString(xc, new NamespaceGenerator(new HashMap()), ns, name, null);
            same(obj, read(deser, iface, db.parse(new InputSource(new StringReader(xc.toString()))).getDocumentElement()));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            obj.serializeFragmentToFI(new FastInfosetSerializer(out), new NamespaceGenerator(new HashMap()), ns, name, null);
            Document fi = db.newDocument();
            // The FastInfoset bytes are parsed back into a DOM so the same read path can be used.
            new DOMDocumentParser().parse(fi, new ByteArrayInputStream(out.toByteArray()));
            same(obj, read(deser, iface, fi.getDocumentElement()));

            // Both clone routes must keep every property.
            same(obj, obj.clone(deser, new HashMap()));
            same(obj, ((DataHolder) obj).dhClone());
            types++;
        }
        return types;
    }

    /**
     * Creates an empty instance by interface, deserializes the element's children into it, and
     * calls deserializationComplete last.
     */
    private static DataClass read(Deserializer deser, Class iface, Element e) throws Exception {
        DataClass dc = (DataClass) deser.newInstance(iface);
        dc.deserializeContents(deser, new ChildIterator(e), new HashMap(), null);
        dc.deserializationComplete();
        return dc;
    }

    /**
     * Sets every property of the interface to a value of its own, unlike any default.
     */
    private void fill(Object obj, Class iface, Deserializer deser) throws Exception {
        Method[] methods = iface.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            // Only one-argument setters are filled; other methods are skipped.
            if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1) {
                continue;
            }
            Class t = m.getParameterTypes()[0];
            // For n = 3: a String becomes the setter name plus "3", an int becomes 3, a long
            // becomes 3 × 1000000007 = 3000000021, a double becomes 3.25, and a Date becomes
            // 1700000000126 ms. The L suffix keeps the product in long arithmetic.
            int n = ++counter;
            Object v;
            if (t == String.class) {
                v = m.getName() + n;
            } else if (t == int.class) {
                v = Integer.valueOf(n);
            } else if (t == long.class || t == Long.class) {
                v = Long.valueOf(n * 1000000007L);
            } else if (t == double.class) {
                v = Double.valueOf(n + 0.25);
            } else if (t == boolean.class) {
                v = Boolean.TRUE;
            } else if (t == Date.class) {
                v = new Date(1700000000123L + n);
            } else if (t == TypedList.class) {
                // A TypedList gets two ILEProperty items, each filled recursively, which advances
                // counter further.
                TypedList list = new TypedList(ILEProperty.class);
                for (int k = 0; k < 2; k++) {
                    Object item = deser.newInstance(ILEProperty.class);
                    fill(item, ILEProperty.class, deser);
                    list.add(item);
                }
                v = list;
            } else {
                // A setter type with no branch here fails the test instead of being left unset.
                throw new AssertionError("No value for " + t);
            }
            m.invoke(obj, new Object[] {v});
        }
    }

    /**
     * Compares every property the interface can read; data class lists item by item.
     */
    private static void same(Object a, Object b) throws Exception {
        // Lists must have equal sizes and are compared item by item.
        if (a instanceof List) {
            List la = (List) a, lb = (List) b;
            assertEquals(la.size(), lb.size());
            for (int i = 0; i < la.size(); i++) {
                same(la.get(i), lb.get(i));
            }
            return;
        }
        // Values that are neither lists nor data classes must be equal.
        if (!(a instanceof DataClass)) {
            assertEquals(a, b);
            return;
        }
        // The getters come from the first interface that the runtime class implements.
        Method[] methods = a.getClass().getInterfaces()[0].getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            // Only no-argument get and is methods are compared. Nested lists and data classes are
            // compared recursively, and any other mismatch names the class and the getter.
            if ((m.getName().startsWith("get") || m.getName().startsWith("is")) && m.getParameterTypes().length == 0) {
                Object va = m.invoke(a, new Object[0]);
                Object vb = m.invoke(b, new Object[0]);
                if (va instanceof List || va instanceof DataClass) {
                    same(va, vb);
                } else {
                    assertEquals(a.getClass().getName() + "." + m.getName(), va, vb);
                }
            }
        }
    }
}
