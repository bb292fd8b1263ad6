/*
 * Covers PropertyManager reading property definitions from XML files, printing them through its
 * main entry point in "-file" and "-xml" modes, taking an XPath price from a request document,
 * keeping every digit of a numeric value, and refusing a logProperty without inBand. file writes a
 * temporary definitions file and properties wraps bodies in the namespaced root element. runMain
 * captures what main prints so the output can be parsed back as XML.
 */
package com.raldevik.msglogdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.DocumentMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PropertyManagerTest {

    /**
     * Namespace of the properties root; the printed elements are looked up in it.
     */
    private static final String AMF = "http://namespace.raldevik.com/amf";

    /**
     * One in-band message property, price, typed number, read by /a:getQuote/a:price with prefix a
     * bound to urn:t.
     */
    private static final String PRICE = "<logProperty inBand=\"true\" recordType=\"message\"><xpath xmlns:a=\"urn:t\">"
        + "<name>price</name><dataType>number</dataType><expression>/a:getQuote/a:price</expression></xpath></logProperty>";

    private static String file(String text) throws Exception {
        File f = File.createTempFile("propdefs", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    private static String properties(String body) {
        return "<properties xmlns=\"" + AMF + "\">" + body + "</properties>";
    }

    /**
     * System.out is restored in the finally block even if main throws; the buffer is decoded as
     * UTF-8, matching the capturing stream.
     */
    private static String runMain(String mode, String path) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            PropertyManager.main(new String[] {mode, path});
        } finally {
            System.setOut(out);
        }
        return buf.toString("UTF-8");
    }

    @Test
    public void printsOneLogPropertyPerDefinitionAndBuiltIn() throws Exception {
        String path = new File("examples/propertyDefs.xml").getPath();
        PropertyManager pm = PropertyManager.create(path, "mydest");
        int defs = 0;
        // Counts definitions across every list of mPropertyDefs, which the printed logProperty
        // elements must equal.
        for (Iterator i = pm.mPropertyDefs.values().iterator(); i.hasNext();)
            defs += ((List) i.next()).size();

        Document d = DocumentInstanceFactory.create(runMain("-file", path), false).getDOM();
        assertEquals("properties", d.getDocumentElement().getNodeName());
        NodeList lps = d.getElementsByTagName("logProperty");
        assertEquals(defs, lps.getLength());
        // The output needs at least one element of each kind in the namespace.
        String[] kinds = {"expression", "propKind", "value"};
        for (int k = 0; k < kinds.length; k++)
            assertTrue(kinds[k], d.getElementsByTagNameNS(AMF, kinds[k]).getLength() > 0);
        for (int i = 0; i < lps.getLength(); i++) {
            Element lp = (Element) lps.item(i);
            assertTrue(lp.hasAttribute("inBand") && lp.hasAttribute("recordType"));
        }
        assertEquals("/a:getQuote/a:price", d.getElementsByTagNameNS(AMF, "expression").item(0).getTextContent());

        // Two properties elements in one file must print as two; split with -1 keeps trailing
        // pieces, so pieces minus one counts the occurrences.
        String two = runMain("-xml", file("<defs>" + properties(PRICE) + properties(PRICE) + "</defs>"));
        assertEquals(2, two.split("<properties", -1).length - 1);
    }

    @Test
    public void extractsXpathValueOfRequest() throws Exception {
        PropertyManager pm = PropertyManager.create(file(properties(PRICE)), "mydest");
        List props = pm.findPropertyDefintions(new PropertyName("mydest", "message", "price"));
        assertEquals(1, props.size());
        DocumentMap dm = new DocumentMap();
        // The document is stored under "request", the phase passed to the extraction.
        dm.put("request", DocumentInstanceFactory.create("<a:getQuote xmlns:a=\"urn:t\"><a:price>12.5</a:price></a:getQuote>", false));
        HashMap values = pm.extractInbandMsgPropertyValues(dm, null, "ep", "getQuote", "request", props);
        assertEquals("12.5", values.get(PropertyManager.getPropKey((PropertyDefImpl) props.get(0))));
        // The value is reachable both by the definition's key and by destination.recordType.name.
        assertEquals("12.5", values.get("mydest.message.price"));
    }

    @Test
    public void numericValueKeepsAllItsDigits() throws Exception {
        // Switches the data type to numeric; 12345678.9 must come back with all nine digits.
        PropertyManager pm = PropertyManager.create(file(properties(PRICE.replace(">number<", ">numeric<"))), "mydest");
        List props = pm.findPropertyDefintions(new PropertyName("mydest", "message", "price"));
        DocumentMap dm = new DocumentMap();
        dm.put("request", DocumentInstanceFactory.create("<a:getQuote xmlns:a=\"urn:t\"><a:price>12345678.9</a:price></a:getQuote>", false));
        HashMap values = pm.extractInbandMsgPropertyValues(dm, null, "ep", "getQuote", "request", props);
        HashMap ret = pm.extractOutOfBandMsgPropertyValues(null, null, "ep", "getQuote", "request", values, props, false);
        assertEquals("12345678.9", ((PropertyInstance) ret.get("price")).getValue().getValue());
    }

    @Test
    public void refusesLogPropertyWithoutInBand() throws Exception {
        try {
            PropertyManager.create(file(properties("<logProperty recordType=\"message\"/>")), "mydest");
            fail();
        } catch (RuntimeException e) {
            // The reason is carried by the cause, not by the exception that create throws.
            assertEquals("property defintion must speify inBand", e.getCause().getMessage());
        }
    }
}
