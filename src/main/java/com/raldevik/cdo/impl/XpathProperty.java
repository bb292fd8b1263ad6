package com.raldevik.cdo.impl;

import com.raldevik.cdo.IMsgContextInfo;
import com.raldevik.cdo.IXpathProperty;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentMap;
import com.raldevik.util.xmlaccess.NamespaceMap;

import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A property read from the message by an XPath 1.0 expression. XML children besides name and
 * dataType: expression and isSensitive. The expression's prefixes are those declared where the
 * expression element stands; they are written back as declarations on the property element.
 */
public class XpathProperty extends MsgPropertyBase implements IXpathProperty {

    private String       mExpression;
    private boolean      mIsSensitive;
    private NamespaceMap mNamespaces = new NamespaceMap();

    public XpathProperty(Map valuesMap) {
    }

    public boolean getIsSensitive() {
        return mIsSensitive;
    }

    /**
     * A number or double property gives a Double (NaN when the expression finds no number);
     * other types give the string value in the property's type, and null when it is empty.
     */
    public DataValue evaluate(DocumentInstance di) {
        XPath xp = XPathFactory.newInstance().newXPath();
        xp.setNamespaceContext(mNamespaces);
        try {
            if ("number".equalsIgnoreCase(mDataType) || "double".equalsIgnoreCase(mDataType))
                return new DataValue(xp.evaluate(mExpression, di.getDOM(), XPathConstants.NUMBER));
            String s = xp.evaluate(mExpression, di.getDOM());
            return s.length() == 0 ? null : new DataValue(mDataType, s);
        } catch (XPathExpressionException e) {
            throw new RuntimeException("cannot evaluate xpath " + mExpression + " of property " + mName, e);
        }
    }

    /**
     * Evaluates the phase's message; null when the exchange has none.
     */
    public DataValue evaluate(DocumentMap msgCxt, IMsgContextInfo msgCxtInfo, String phase) {
        DocumentInstance di = msgCxt == null ? null : msgCxt.get(phase);
        return di == null ? null : evaluate(di);
    }

    protected void serializeContents(Element e, NamespaceGenerator nsgen, String ns) {
        Iterator i = mNamespaces.getNamespaces().entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry en = (Map.Entry) i.next();
            e.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + en.getKey(), (String) en.getValue());
        }
        addText(e, nsgen, ns, "expression", mExpression);
        addText(e, nsgen, ns, "isSensitive", Boolean.valueOf(mIsSensitive));
    }

    protected void deserializeChild(Deserializer deser, Element child, String name, String text) {
        if (name.equals("expression")) {
            mExpression = text;
            // the nearest declaration of a prefix wins
            for (Node n = child; n instanceof Element; n = n.getParentNode()) {
                NamedNodeMap attrs = n.getAttributes();
                for (int j = 0; j < attrs.getLength(); j++) {
                    Attr a = (Attr) attrs.item(j);
                    if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()) && "xmlns".equals(a.getPrefix())
                        && !mNamespaces.getNamespaces().containsKey(a.getLocalName()))
                        mNamespaces.add(a.getLocalName(), a.getValue());
                }
            }
        } else if (name.equals("isSensitive")) {
            mIsSensitive = Boolean.valueOf(text).booleanValue();
        }
    }
}
