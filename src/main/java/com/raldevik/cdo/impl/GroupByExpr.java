/*
 * Holds the name of one property whose value splits an aggregate into groups, and reads and writes
 * it as a groupBy element with a propertyName child. AggregateProperty calls both package-private
 * methods for each of its group-bys.
 */
package com.raldevik.cdo.impl;

import com.raldevik.cdo.IGroupByExpr;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.NamespaceGenerator;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A group-by of an aggregate; XML child propertyName.
 */
public class GroupByExpr implements IGroupByExpr {

    private String mPropertyName;

    public GroupByExpr(Map valuesMap) {
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String name) {
        mPropertyName = name;
    }

    void serialize(Element parent, NamespaceGenerator nsgen, String ns) {
        // Uses the parent's namespace and its generated prefix, matching the element form
        // MsgPropertyBase writes.
        Element e = parent.getOwnerDocument().createElementNS(ns, nsgen.getPrefix(ns) + ":groupBy");
        parent.appendChild(e);
        // A null name writes an empty groupBy element.
        MsgPropertyBase.addText(e, nsgen, ns, "propertyName", mPropertyName);
    }

    void deserialize(Element e) {
        ChildIterator i = new ChildIterator(e);
        while (i.hasNext()) {
            Element child = (Element) i.next();
            // Only propertyName children are read, with surrounding whitespace trimmed. If it
            // repeats, the last one wins.
            if (child.getLocalName().equals("propertyName"))
                mPropertyName = child.getTextContent().trim();
        }
    }
}
