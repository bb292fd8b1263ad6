package com.raldevik.cdo;

import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentMap;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A property of a message: how its value is found, its name and data type, and for aggregates
 * how values are summed up over time windows.
 */
public interface IMsgProperty {

    /** The request phase. */
    public static final String REQUEST = "request";

    /**
     * The value in a parsed message; null when it has none.
     */
    public DataValue evaluate(DocumentInstance di);

    /**
     * The value in the phase's message of an exchange; null when it has none.
     */
    public DataValue evaluate(DocumentMap msgCxt, IMsgContextInfo msgCxtInfo, String phase);

    public boolean isGroupBy();

    public boolean isAggregate();

    /**
     * The results of the windows held by the state (and the state is emptied); null when there is
     * nothing to report.
     */
    public List computeAggregate(Object state);

    public void addAggregateValue(Object state, Map propertyValues, long arrivalTime, LogEntryId bundleId,
        String extractedPhase, String prefix);

    public Object newAggregateInstance(long windowSize);

    public long getWindowSize();

    /**
     * Appends the property to parent as element {ns}name.
     */
    public void serialize(Element parent, NamespaceGenerator nsgen, String ns, String name) throws SerializationException;

    /**
     * Reads the property from the child elements of e.
     */
    public void deserialize(Deserializer deser, Element e, Object ctx);

    public String getName();

    public String getDataType();

    public boolean getIsMsgCxtDependent();
}
