/*
 * Supplies the shared fields and XML form of message properties, plus default answers for a plain,
 * non-aggregate property with no value. serialize writes name and dataType, then calls
 * serializeContents. deserialize reads name and dataType itself and hands every other child
 * element to deserializeChild. Subclasses therefore implement only these two hooks for their own
 * fields and override the evaluation or aggregate methods they need.
 */
package com.raldevik.cdo.impl;

import com.raldevik.cdo.IMsgContextInfo;
import com.raldevik.cdo.IMsgProperty;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentMap;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Common part of the CDO properties: name, data type, the XML form (child elements name,
 * dataType and those of the subclass) and the answers of a property that is no aggregate.
 */
public abstract class MsgPropertyBase implements IMsgProperty {

    /**
     * Set by subclass constructors, setName or deserialize. Written as the name child.
     */
    protected String  mName;
    protected String  mDataType;
    /**
     * Not part of the XML form, so it keeps whatever the constructor or setter gave it.
     */
    protected boolean mIsMsgCxtDependent;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public boolean getIsMsgCxtDependent() {
        return mIsMsgCxtDependent;
    }

    public void setIsMsgCxtDependent(boolean b) {
        mIsMsgCxtDependent = b;
    }

    /**
     * Null means the message has no value for this property.
     */
    public DataValue evaluate(DocumentInstance di) {
        return null;
    }

    public DataValue evaluate(DocumentMap msgCxt, IMsgContextInfo msgCxtInfo, String phase) {
        return null;
    }

    public boolean isGroupBy() {
        return false;
    }

    public boolean isAggregate() {
        return false;
    }

    /**
     * Null is the "nothing to report" answer, which is always the case for a property that is not
     * an aggregate.
     */
    public List computeAggregate(Object state) {
        return null;
    }

    public void addAggregateValue(Object state, Map propertyValues, long arrivalTime, LogEntryId bundleId,
        String extractedPhase, String prefix) {
    }

    /**
     * No state object, because a property that is not an aggregate keeps none.
     */
    public Object newAggregateInstance(long windowSize) {
        return null;
    }

    public long getWindowSize() {
        return 0;
    }

    public void serialize(Element parent, NamespaceGenerator nsgen, String ns, String name) throws SerializationException {
        // The element takes the given namespace's generated prefix, for example prefix "p" and
        // name "property" give p:property.
        Element e = parent.getOwnerDocument().createElementNS(ns, nsgen.getPrefix(ns) + ":" + name);
        parent.appendChild(e);
        addText(e, nsgen, ns, "name", mName);
        addText(e, nsgen, ns, "dataType", mDataType);
        // The subclass's children follow name and dataType. deserialize does not depend on that
        // order.
        serializeContents(e, nsgen, ns);
    }

    /**
     * Writes the subclass's child elements.
     */
    protected abstract void serializeContents(Element e, NamespaceGenerator nsgen, String ns) throws SerializationException;

    /**
     * Elements of no property of the class are skipped.
     */
    public void deserialize(Deserializer deser, Element e, Object ctx) {
        ChildIterator i = new ChildIterator(e);
        while (i.hasNext()) {
            Element child = (Element) i.next();
            // Text is trimmed before any field sees it, so indented XML still parses into exact
            // values.
            String text = child.getTextContent().trim();
            // Name and dataType are consumed here and never reach deserializeChild.
            if (child.getLocalName().equals("name"))
                mName = text;
            else if (child.getLocalName().equals("dataType"))
                mDataType = text;
            else
                deserializeChild(deser, child, child.getLocalName(), text);
        }
    }

    protected abstract void deserializeChild(Deserializer deser, Element child, String name, String text);

    /**
     * Appends {ns}name holding the value's text; a null value writes nothing.
     */
    static void addText(Element parent, NamespaceGenerator nsgen, String ns, String name, Object value) {
        // A null value writes no element, so deserialize later leaves that field at its default.
        if (value == null)
            return;
        Element e = parent.getOwnerDocument().createElementNS(ns, nsgen.getPrefix(ns) + ":" + name);
        e.appendChild(parent.getOwnerDocument().createTextNode(value.toString()));
        parent.appendChild(e);
    }
}
