package com.raldevik.msglog.cvt;

import com.raldevik.msglog.MessageLogReaderConfig;
import com.raldevik.msglog.MessageLogWriterConfig;
import com.raldevik.util.Extension;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds configuration information for Message Log Converter, including the
 * configuration of the Reader and Writer Threads, the settings for the
 * Source and Destination Message Logs, and their respective "extention
 * property" settings.
 */
public class MessageLogConverterConfig {
    /**
     * Line separator that ends every line written by formatRdr and formatWtr.
     */
    protected static final String NL = System.getProperty("line.separator");

    // constants to retrieve default configuration file name from Extension/.rules
    private static final String MSGLOG_COMPONENT = "com.raldevik.msglog";
    /**
     * Key under which Extension is asked for the configuration file path; if it has no value,
     * msglogConverterConfig.xml in the current working directory is used.
     */
    private static final String CFG_FILE_PROP = "cfg.file.location";
    private static final String DEFAULT_CFG_FILE =
        "." + System.getProperty("file.separator") + "msglogConverterConfig.xml";

    // Configuration document namespace
    private static final String AMF_NS = "http://namespace.raldevik.com/amf";

    // Configuration document element and attribute names
    private static final String MSGLOG_CVT_CONFIG = "msglogConverterConfig";
    private static final String MSG_LOG_READER = "messageLogReader";
    private static final String MSG_LOG_WRITER = "messageLogWriter";
    private static final String EXT_PROPS = "extensionProps";
    private static final String PROP = "property";
    private static final String SSL_CONFIG = "sslConfiguration";
    private static final String SYMMETRIC_KEY_STORE = "symmetricKeyStore";
    private static final String LOG_READER_CLASS = "logReaderImplClass";
    private static final String LOG_READER_WAIT = "logReaderWaitMillis";
    private static final String LOG_READER_START_AT = "startReadingAt";
    private static final String LOG_WRITER_CLASS = "logWriterImplClass";
    private static final String SYNC_LOG_EVERY = "syncEverySoManyEntries";
    private static final String LOG_NAME = "logName";
    private static final String LOG_LOC = "logLocation";
    private static final String NAME = "name";
    private static final String VALUE = "value";

    // Extention property keys
    private static final String SSL_CONFIG_PROPERTY = "SSL_CONFIG_PROPERTY";
    private static final String SYM_KEYSTORE_CONFIG_PROPERTY = "SYM_KEYSTORE_CONFIG_PROPERTY";

    // misc
    private static final String _DEFAULT_ = "(Default)";
    private static final String _NOSYNC_ENTS_ = "(No syncs due to number of entries)";
    private static final String _FOREVER_ = "(Waits forever)";
    private static final String _NO_WAIT_ = "(Does not wait)";
    private static final String Q = "\"";
    private static final String SEP = "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";

    /**
     * The msglogConverterConfig element actually used, which may be nested below the element
     * passed in; it is null until initFromDOM finds one.
     */
    private Element cfgElem;

    /**
     * Defaults are set at the start of initFromDOM: 1000 milliseconds and "bookmark".
     */
    private int readerWaitMillis;
    private String readerStartAt;

    private MessageLogReaderConfig readerCfg;
    private MessageLogWriterConfig writerCfg;   

    /**
     * Construct a config object using the default configuration
     * document.
     */
    public MessageLogConverterConfig() {
        String cfgFileName = Extension.getProperty(
            MSGLOG_COMPONENT, CFG_FILE_PROP, DEFAULT_CFG_FILE, getClass()
        );
        initFromFile(new File(cfgFileName));
    }

    /**
     * Construct a config object using the specified configuration
     * document.
     *
     * @param cfgFile Configuration document.
     */
    public MessageLogConverterConfig(File cfgFile) {
        initFromFile(cfgFile);
    }

    /**
     * Construct a config object using the specified DOM Element, which is
     * expected to be a "msglogConverterConfig" element.
     *
     * @param elem Configuration Element, expected to be a "msglogConverterConfig".
     */
    public MessageLogConverterConfig(Element elem) {
        initFromDOM(elem);
    }

    /**
     * Get the DOM Element used to configure the object, which is the
     * "msglogConverterConfig" element.
     */
    public Element getCfgElem() {
        return cfgElem;
    }

    /**
     * Get the configuration for the Destination Log Writer.
     *
     * @return An MessageLogWriterConfig instance with its configuration
     *         initialized from values parsed from the configuration
     *         document.
     */
    public MessageLogWriterConfig getMsgLogWriterConfig() {
        return writerCfg;
    }

    /**
     * Get the configuration for the Source Log Reader.
     *
     * @return An MessageLogReaderConfig instance with its configuration
     *         initialized from values parsed from the configuration
     *         document.
     */
    public MessageLogReaderConfig getMsgLogReaderConfig() {
        return readerCfg;
    }

    /**
     * Get the maximum number of milliseconds that the Reader will
     * wait for the next entry from the Source Log before giving up
     * and returning <code>null</code> (no entry) to its caller. A
     * value less than or equal to zero means to never give up and
     * return <code>null</code>. If not specified in the configuration,
     * the value is one thousand (1,000).
     *
     * @return Number of milliseconds the Reader will wait for the
     *         next entry before giving up and returning
     *         <code>null</code>.
     */
    public int getReaderWaitMillis() {
        return readerWaitMillis;
    }

    /**
     * Get a value describing where, in the Source Log, the Log Reader
     * is to start.
     *
     * @return The value of <code>readerStartAt</code>, which is either
     *         &quot;bookmark&quot;, &quot;beginning&quot;, &quot;present&quot;,
     *         or a specific &quot;time-stamp&quot;.
     */
    public String getReaderStartAt() {
        return readerStartAt;
    }

    // Insure string is neither null nor zero length.
    private static boolean nullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Formats a reader's configuration block.
     * 
     * @param sb A StringBuffer instance to which the configuration
     *           block is to be appended, or <code>null</code> to have
     *           one created.
     * @param linePrefix A prefix for each line (such as a time stamp);
     *                   if no value is to be used, specify the empty string
     *                   or <code>null</code>.
     * 
     * @return The StringBuffer created, or <code>sb</code>.
     */
    public StringBuffer formatRdr(StringBuffer sb, String linePrefix) {
        if (sb == null) {
            sb = new StringBuffer();
        }

        if (linePrefix == null) {
            linePrefix = "";
        }
        sb.append(linePrefix).append(SEP).append(NL);
        String v = null;
        v = (readerCfg.getImplClass() == null)
            ? _DEFAULT_ : Q + readerCfg.getImplClass() + Q;
        sb.append(linePrefix).append("  Source Msg Log Writer impl class = ").append(v).append(NL);
        v = (readerCfg.getLogName() == null)
            ? _DEFAULT_ : Q + readerCfg.getLogName() + Q;
        sb.append(linePrefix).append("               Source Msg Log Name = ").append(v).append(NL);
        v = (readerCfg.getLogLocation() == null)
            ? _DEFAULT_ : Q + readerCfg.getLogLocation() + Q;
        sb.append(linePrefix).append("           Source Msg Log Location = ").append(v).append(NL);
        // A value of zero or less prints "(Waits forever)", matching getReaderWaitMillis; for
        // example, 250 prints "250 milliseconds".
        int rwm = readerWaitMillis;
        if (rwm <= 0) {
            v = _FOREVER_;
        } else if (rwm == 0) {
            v = _NO_WAIT_;
        } else {
            v = String.valueOf(rwm) + " milliseconds";
        }
        sb.append(linePrefix).append("            Source Log Reader Wait = ").append(v).append(NL);
        v = (readerStartAt == null) ? _DEFAULT_ : Q + readerStartAt + Q;
        sb.append(linePrefix).append("      Source Log Reading Starts At = ").append(v).append(NL);

        // Non-String values, such as the sslConfiguration and symmetricKeyStore Elements stored by
        // initFromDOM, are printed by class name rather than content. HashMap gives the property
        // lines no fixed order.
        Map extProps = readerCfg.getExtentionLogProps();
        Set extPropNames = extProps.keySet();
        int numExtProps = extPropNames.size();
        if (numExtProps > 0) {
            sb.append(linePrefix).append("  Source Msg Log Writer Extention Props:").append(NL);
            Iterator iter = extPropNames.iterator();
            String p;
            Object o;
            while (iter.hasNext()) {
                p = (String) iter.next();
                o = extProps.get(p);
                if (o instanceof String) {
                    v = Q + o + Q;
                } else {
                    String data = (o == null) ? "null" : o.getClass().getName();
                    v = Q + data + Q;
                }
                sb.append(linePrefix).append("                      ")
                  .append(p).append(" = ").append(v).append(NL);
            }
        }

        sb.append(linePrefix).append(SEP).append(NL);
        return sb;
    }

    /**
     * Formats a writer's configuration block.
     * 
     * @param sb A StringBuffer instance to which the configuration
     *           block is to be appended, or <code>null</code> to have
     *           one created.
     * @param linePrefix A prefix for each line (such as a time stamp);
     *                   if no value is to be used, specify the empty string
     *                   or <code>null</code>.
     * 
     * @return The StringBuffer created, or <code>sb</code>.
     */
    public StringBuffer formatWtr(StringBuffer sb, String linePrefix) {
        if (sb == null) {
            sb = new StringBuffer();
        }

        if (linePrefix == null) {
            linePrefix = "";
        }
        sb.append(linePrefix).append(SEP).append(NL);
        String v = null;
        v = (writerCfg.getImplClass() == null)
            ? _DEFAULT_ : Q + writerCfg.getImplClass() + Q;
        sb.append(linePrefix).append("  Destination Msg Log Writer impl class = ").append(v).append(NL);
        v = (writerCfg.getLogName() == null) ? _DEFAULT_ : Q + writerCfg.getLogName() + Q;
        sb.append(linePrefix).append("               Destination Msg Log Name = ").append(v).append(NL);
        v = (writerCfg.getLogLocation() == null)
            ? _DEFAULT_ : Q + writerCfg.getLogLocation() + Q;
        sb.append(linePrefix).append("           Destination Msg Log Location = ").append(v).append(NL);
        // For example, 1 prints "1 entry" and 5 prints "5 entries"; zero or a negative value
        // prints the no-sync label.
        int ne = writerCfg.getSyncEverySoManyEntries();
        if (ne <= 0) {
            v = _NOSYNC_ENTS_;
        } else {
            v = String.valueOf(ne) + ((ne == 1) ? " entry" : " entries");
        }
        sb.append(linePrefix).append("             Sync Destination Log Every = ").append(v).append(NL);

        // Printed the same way as the reader's extension properties: strings quoted, other objects
        // by class name.
        Map extProps = writerCfg.getExtentionLogProps();
        Set extPropNames = extProps.keySet();
        int numExtProps = extPropNames.size();
        if (numExtProps > 0) {
            sb.append(linePrefix).append("  Destination Msg Log Writer Extention Props:").append(NL);
            Iterator iter = extPropNames.iterator();
            String p;
            Object o;
            while (iter.hasNext()) {
                p = (String) iter.next();
                o = extProps.get(p);
                if (o instanceof String) {
                    v = Q + o + Q;
                } else {
                    String data = (o == null) ? "null" : o.getClass().getName();
                    v = Q + data + Q;
                }
                sb.append(linePrefix).append("                      ")
                  .append(p).append(" = ").append(v).append(NL);
            }
        }

        sb.append(linePrefix).append(SEP).append(NL);
        return sb;
    }

    /**
     * Reads and parses the file, then hands its document element to initFromDOM. A missing file is
     * a FileNotFoundException, which is an IOException, so it and unparsable XML both print the
     * cause and exit the JVM with status 1.
     */
    private void initFromFile(File cfgFile) {
        Exception ex = null;

        DocumentInstance docInst = null;
        try {
            docInst = DocumentInstanceFactory.create(
                new FileInputStream(cfgFile), false
            );
        } catch (IOException e) {
            ex = e;
        } catch (SAXException e) {
            ex = e;
        }
        if (docInst == null) {
            System.err.println(
                "Could not read Message Log Converter configuration from file '"
                + cfgFile + "'"
            );
            if (ex != null) {
                System.err.println("Exception:  " + ex);
                System.exit(1);
            }
        } else {
            initFromDOM(docInst.getDOM().getDocumentElement());
        }
    }

    /**
     * Resets every field first, so an attribute absent from the document leaves its default in
     * place. If a msglogConverterConfig element is found, new writer and reader configs are always
     * created, so both getters return non-null afterwards.
     */
    private void initFromDOM(Element topElem) {
        cfgElem = null;
        readerWaitMillis = 1000;
        readerStartAt = "bookmark";
        readerCfg = null;
        writerCfg = null;

        // Find the "msglogConverterConfig" element: either the top level element
        // itself, or the first such element nested inside it.
        if (! DOM.isNodeNamed(topElem, AMF_NS, MSGLOG_CVT_CONFIG)) {
            // getElementsByTagNameNS searches all descendants in document order, so the first
            // match at any depth is used and any later ones are ignored.
            NodeList nodeList = topElem.getElementsByTagNameNS(
                AMF_NS, MSGLOG_CVT_CONFIG
            );
            for (int i=0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    cfgElem = (Element) n;
                    break;
                }
            }
        } else {
            cfgElem = topElem;
        }

        if (cfgElem == null) {
            System.err.println(
              "Error!  There is no <" + AMF_NS + ":"
              + MSGLOG_CVT_CONFIG + "> Element in the configuration document."
            );
            // Exit status 2 tells a missing configuration element apart from an unreadable file,
            // which exits with 1.
            System.exit(2);
        }

        writerCfg = new MessageLogWriterConfig();
        Element logWriterElem = DOM.getChildElement(
            cfgElem, AMF_NS, MSG_LOG_WRITER
        );
        if (logWriterElem != null) {
            String s = logWriterElem.getAttribute(LOG_WRITER_CLASS);
            // getAttribute returns "" for an absent attribute, so an empty or missing attribute
            // leaves the writer config's own default.
            if (! nullOrEmpty(s)) {
                writerCfg.setImplClass(s);
            }

            s = logWriterElem.getAttribute(LOG_NAME);
            if (! nullOrEmpty(s)) {
                writerCfg.setLogName(s);
            }

            s = logWriterElem.getAttribute(LOG_LOC);
            if (! nullOrEmpty(s)) {
                writerCfg.setLogLocation(s);
            }

            s = logWriterElem.getAttribute(SYNC_LOG_EVERY);
            if (! nullOrEmpty(s)) {
                try {
                    // A non-numeric value is ignored without any message.
                    int s2 = Integer.parseInt(s);
                    writerCfg.setSyncEverySoManyEntries(s2);
                } catch (NumberFormatException nfex) {
                    // invalid value: keep the writer's default
                }
            }

            Map extProps = parseExtProps(logWriterElem);

            // Parse the sslConfiguration element for the Log Writer, and add any
            // ssl props to the Extention Properties map. 
            Element sslConfigWtr = DOM.getChildElement(
                logWriterElem, AMF_NS, SSL_CONFIG
            );
            // Put after parseExtProps, so this Element replaces any plain property named
            // SSL_CONFIG_PROPERTY.
            if (sslConfigWtr != null) {
                extProps.put(SSL_CONFIG_PROPERTY, sslConfigWtr);
            }

            // Parse the symmetricKeyStore element for the Log Writer, and add any
            // keystore props to the Extention Properties map.
            Element keyStoreConfigWtr = DOM.getChildElement(
                logWriterElem, AMF_NS, SYMMETRIC_KEY_STORE
            );
            if (keyStoreConfigWtr != null) {
                // Likewise replaces any plain property named SYM_KEYSTORE_CONFIG_PROPERTY.
                extProps.put(SYM_KEYSTORE_CONFIG_PROPERTY, keyStoreConfigWtr);
            }

            // parseExtProps never returns null, so the writer's extension map is always replaced,
            // even by an empty one.
            if (extProps != null) {
                writerCfg.setExtentionLogProps(extProps);
            }
        }

        readerCfg = new MessageLogReaderConfig();
        Element logReaderElem = DOM.getChildElement(
            cfgElem, AMF_NS, MSG_LOG_READER
        );
        if (logReaderElem != null) {
            String s = logReaderElem.getAttribute(LOG_READER_CLASS);
            if (! nullOrEmpty(s)) {
                readerCfg.setImplClass(s);
            }

            s = logReaderElem.getAttribute(LOG_NAME);
            if (! nullOrEmpty(s)) {
                readerCfg.setLogName(s);
            }

            s = logReaderElem.getAttribute(LOG_LOC);
            if (! nullOrEmpty(s)) {
                readerCfg.setLogLocation(s);
            }

            s = logReaderElem.getAttribute(LOG_READER_WAIT);
            if (! nullOrEmpty(s)) {
                try {
                    readerWaitMillis = Integer.parseInt(s);
                } catch (NumberFormatException nfex) {
                    // An unparsable wait becomes -1, which means wait forever, not the 1000
                    // millisecond default.
                    readerWaitMillis = -1;
                }
            }

            s = logReaderElem.getAttribute(LOG_READER_START_AT);
            if (! nullOrEmpty(s)) {
                // Stored verbatim. The reader compares it case-insensitively with bookmark,
                // beginning and present, and otherwise treats it as an entry id.
                readerStartAt = s;
            }

            Map extProps = parseExtProps(logReaderElem);

            // Parse the sslConfiguration element for the Log Reader, and add any
            // ssl props to the Extention Properties map. 

            Element sslConfigRdr = DOM.getChildElement(
                logReaderElem, AMF_NS, SSL_CONFIG
            );
            if (sslConfigRdr != null) {
                extProps.put(SSL_CONFIG_PROPERTY, sslConfigRdr);
            }

            // Parse the symmetricKeyStore element for the Log Reader, and add any
            // keystore props to the Extention Properties map.

            Element keyStoreConfigRdr = DOM.getChildElement(
                logReaderElem, AMF_NS, SYMMETRIC_KEY_STORE
            );
            if (keyStoreConfigRdr != null) {
                extProps.put(SYM_KEYSTORE_CONFIG_PROPERTY, keyStoreConfigRdr);
            }

            // Unlike the writer, an empty map leaves the reader config's existing extension
            // properties in place.
            if (extProps != null && ! extProps.isEmpty()) {
                readerCfg.setExtentionLogProps(extProps);
            }
        }
    }

    /**
     * Gathers the name and value attributes of the property children of extensionProps. It returns
     * a new, mutable, never-null map because callers put into it directly.
     */
    private static Map parseExtProps(Element parentElem) {
        Map extProps = new HashMap();
        Element extPropsElem = DOM.getChildElement(
            parentElem, AMF_NS, EXT_PROPS
        );
        if (extPropsElem != null) {
            Element propElem;
            String p, v;
            Node[] nray = DOM.getChildren(
                extPropsElem, AMF_NS, PROP
            );
            if (nray != null && nray.length > 0) {
                for (int i=0; i < nray.length; i++) {
                    propElem = (Element) nray[i];
                    p = propElem.getAttribute(NAME);
                    v = propElem.getAttribute(VALUE);
                    // Properties without a name are dropped. A missing value is stored as "", and
                    // a repeated name keeps the last value.
                    if (! nullOrEmpty(p)) {
                        extProps.put(p, v);
                    }
                }
            }
        }
        return extProps;
    }
}
