/*
 * Checks how MessageLogConverterConfig reads its XML. A root element passed in is searched for the
 * namespaced msglogConverterConfig element. Bad or absent attributes fall back to defaults.
 * Extension properties and a symmetric key store element end up in the reader's property map.
 */
package com.raldevik.msglog.cvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Element;

import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

public class MessageLogConverterConfigTest {

    /**
     * Parses the XML without validation and hands the document's root to the config. In the first
     * test, that root is the wrapping outer element.
     */
    private static MessageLogConverterConfig parse(String xml) throws Exception {
        Element root = DocumentInstanceFactory.create(xml, false).getDOM().getDocumentElement();
        return new MessageLogConverterConfig(root);
    }

    @Test
    public void nestedElementAndExtensionProperties() throws Exception {
        MessageLogConverterConfig cfg = parse(
            "<outer xmlns:a='http://namespace.raldevik.com/amf'><a:msglogConverterConfig>"
            + "<a:messageLogReader logName='Src' logReaderWaitMillis='x' startReadingAt='present'>"
            + "<a:extensionProps><a:property name='MaxMessageSize' value='10'/><a:property value='lost'/></a:extensionProps>"
            + "<a:symmetricKeyStore type='JCEKS'/></a:messageLogReader>"
            + "<a:messageLogWriter syncEverySoManyEntries='5'/></a:msglogConverterConfig></outer>");
        assertEquals("msglogConverterConfig", cfg.getCfgElem().getLocalName());
        // logReaderWaitMillis='x' is not a number and comes back as -1, unlike the 1000 used when
        // the attribute is missing.
        assertEquals(-1, cfg.getReaderWaitMillis());
        assertEquals("present", cfg.getReaderStartAt());
        Map rdrProps = cfg.getMsgLogReaderConfig().getExtentionLogProps();
        assertEquals("10", rdrProps.get("MaxMessageSize"));
        // Only two entries are present: MaxMessageSize and the key store element. The property
        // with no name attribute adds nothing.
        assertEquals(2, rdrProps.size());
        // The symmetricKeyStore element itself is kept as a DOM Element under its own key, not as
        // text.
        assertTrue(rdrProps.get("SYM_KEYSTORE_CONFIG_PROPERTY") instanceof Element);
        assertEquals(5, cfg.getMsgLogWriterConfig().getSyncEverySoManyEntries());
        assertEquals("Src", cfg.getMsgLogReaderConfig().getLogName());
    }

    @Test
    public void missingElementsTakeTheDefaults() throws Exception {
        // An empty root in the right namespace yields every default. These are a 1000 ms wait,
        // starting at the bookmark, the traffic log reader and writer classes, log name DefaultLog
        // under ./raldevik/MessageLogs, and no periodic sync (-1).
        MessageLogConverterConfig cfg = parse("<msglogConverterConfig xmlns='http://namespace.raldevik.com/amf'/>");
        assertEquals(1000, cfg.getReaderWaitMillis());
        assertEquals("bookmark", cfg.getReaderStartAt());
        assertEquals("com.raldevik.msglog.MsgTrafficLogReader", cfg.getMsgLogReaderConfig().getImplClass());
        assertEquals("com.raldevik.msglog.MsgTrafficLogWriter", cfg.getMsgLogWriterConfig().getImplClass());
        assertEquals("DefaultLog", cfg.getMsgLogWriterConfig().getLogName());
        assertEquals("./raldevik/MessageLogs/DefaultLog", cfg.getMsgLogReaderConfig().getLogLocation());
        assertEquals(-1, cfg.getMsgLogWriterConfig().getSyncEverySoManyEntries());
    }
}
