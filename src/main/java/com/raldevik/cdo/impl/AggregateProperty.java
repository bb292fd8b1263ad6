/*
 * Holds the definition of an aggregate, a function applied to one property, optionally split by
 * group-by properties, and drives the summary state classes. newAggregateInstance returns an
 * AggregateBase or a GroupBy depending on whether group-bys exist. The caller keeps that state
 * object and passes it back to each addAggregateValue call and then to computeAggregate. Those
 * methods dispatch on the state's class, so a state must come from the same property's
 * newAggregateInstance.
 */
package com.raldevik.cdo.impl;

import com.raldevik.cdo.IAggregateProperty;
import com.raldevik.cdo.IGroupByExpr;
import com.raldevik.cdo.impl.summary.AggregateBase;
import com.raldevik.cdo.impl.summary.GroupBy;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A property summed up per time window from the values of another property. The value is
 * "function(property)", function one of count, sum, avg, min, max; the property's value is found
 * under prefix + property in the extracted values, as are the values of the group-by properties.
 * XML children besides name and dataType: value, groupBy (any number, each holding propertyName),
 * windowSize and retainSummariesInterval (milliseconds).
 */
public class AggregateProperty extends MsgPropertyBase implements IAggregateProperty {

    private String mValue;
    /**
     * Filled by deserialize in document order. That order fixes the order of the group key values
     * built in addAggregateValue.
     */
    private List   mGroupBy = new ArrayList();
    /**
     * Read from and written to XML only. newAggregateInstance uses the window size passed to it,
     * not this field.
     */
    private long   mWindowSize;
    private long   mRetainSummariesInterval;

    public AggregateProperty(Map valuesMap) {
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    /**
     * The IGroupByExpr list.
     */
    public List getGroupBy() {
        return mGroupBy;
    }

    public long getWindowSize() {
        return mWindowSize;
    }

    public long getRetainSummariesInterval() {
        return mRetainSummariesInterval;
    }

    public boolean isAggregate() {
        return true;
    }

    public boolean isGroupBy() {
        return mGroupBy.size() > 0;
    }

    /**
     * Requires mValue to contain '('. For example, " Sum (responseTime)" gives "sum".
     */
    private String getFunction() {
        return mValue.substring(0, mValue.indexOf('(')).trim().toLowerCase();
    }

    private String getPropertyName() {
        // Takes the text between the first '(' and the last ')', trimmed, so "avg( responseTime )"
        // gives "responseTime".
        return mValue.substring(mValue.indexOf('(') + 1, mValue.lastIndexOf(')')).trim();
    }

    /**
     * Group-bys present means a GroupBy state; otherwise an AggregateBase. The chosen class
     * decides the branch that addAggregateValue and computeAggregate take later.
     */
    public Object newAggregateInstance(long windowSize) {
        if (isGroupBy())
            return new GroupBy(getFunction(), windowSize);
        return new AggregateBase(getFunction(), windowSize);
    }

    /**
     * A message without a value of the property adds nothing.
     */
    public void addAggregateValue(Object state, Map propertyValues, long arrivalTime, LogEntryId bundleId,
        String extractedPhase, String prefix) {
        // The value is looked up under prefix + property name, the same key form used for the
        // group-by values below.
        String v = getString(propertyValues.get(prefix + getPropertyName()));
        if (v == null)
            return;
        // For count each message adds 1, so a non-numeric value still counts. Any other function
        // parses the text, and non-numeric text throws NumberFormatException.
        double d = "count".equals(getFunction()) ? 1 : Double.parseDouble(v);
        // Each group key is the group-by property's value as text. A message without that value
        // contributes a null key rather than being skipped.
        if (state instanceof GroupBy) {
            List keys = new ArrayList();
            Iterator i = mGroupBy.iterator();
            while (i.hasNext())
                keys.add(getString(propertyValues.get(prefix + ((IGroupByExpr) i.next()).getPropertyName())));
            ((GroupBy) state).add(keys, arrivalTime, d, bundleId);
        } else {
            ((AggregateBase) state).add(arrivalTime, d, bundleId);
        }
    }

    /**
     * Unwraps a PropertyInstance to the text of its value. Any other object gives its toString(),
     * and null gives null.
     */
    private static String getString(Object o) {
        if (o instanceof PropertyInstance)
            return ((PropertyInstance) o).getValue() == null ? null : ((PropertyInstance) o).getValue().getValue();
        return o == null ? null : o.toString();
    }

    public List computeAggregate(Object state) {
        // Both state classes empty themselves in compute(), so a second call without new values
        // returns null.
        List ret = (state instanceof GroupBy) ? ((GroupBy) state).compute() : ((AggregateBase) state).compute();
        return ret.size() == 0 ? null : ret;
    }

    protected void serializeContents(Element e, NamespaceGenerator nsgen, String ns) {
        addText(e, nsgen, ns, "value", mValue);
        Iterator i = mGroupBy.iterator();
        while (i.hasNext())
            ((GroupByExpr) i.next()).serialize(e, nsgen, ns);
        addText(e, nsgen, ns, "windowSize", new Long(mWindowSize));
        addText(e, nsgen, ns, "retainSummariesInterval", new Long(mRetainSummariesInterval));
    }

    protected void deserializeChild(Deserializer deser, Element child, String name, String text) {
        if (name.equals("value")) {
            mValue = text;
        } else if (name.equals("groupBy")) {
            // Relies on the deserializer creating a GroupByExpr for IGroupByExpr, since the
            // package-private deserialize is called on it.
            GroupByExpr g = (GroupByExpr) deser.newInstance(IGroupByExpr.class);
            g.deserialize(child);
            mGroupBy.add(g);
        } else if (name.equals("windowSize")) {
            // Parsed as a long; non-numeric text throws NumberFormatException. The same holds for
            // retainSummariesInterval below.
            mWindowSize = Long.parseLong(text);
        } else if (name.equals("retainSummariesInterval")) {
            mRetainSummariesInterval = Long.parseLong(text);
        }
    }
}
