package com.raldevik.msglogdb;

import com.raldevik.util.Assert;

/**
 * A representation of a property name. Usually in the form of:<br>
 * dest.<destination_name>.<message_type>.<property_name>
 * otherwise:<br>
 * dest.MessageEndpoint.MessageOperation.<request/response>.<property_name>
 * Asterisk does mean that this property is valid for all possible values, lack of asterisk does not mean
 * it is only valid for a specivic value - see isFullySpecified
 *
 */
public class PropertyName {

    private String mDestination;
    private String mRecordType;
    private String mName, MsgEndpoint, MsgOperation, MsgPhase;
    private String mAttribute;
    private int mArrayIndex;
    private String mKey;
    private boolean mDestinationOnly;

    /**
     * Constructor to create property name from a string representation.
     * Usually in the form of:<br>
     * dest.<destination_name>.<message_type>.<property_name>
     * otherwise:<br>
     * dest.MessageEndpoint.MessageOperation.<request/response>.<property_name>
     *
     * @param name
     */
    public PropertyName(String name, boolean isMsgName) {
        // Message parts default to "*" so a name parsed without message information matches any
        // endpoint, operation and phase.
        MsgEndpoint = "*";
        MsgOperation = "*";
        MsgPhase = "*";

        String nspart = "";
        // Only text after the last '}' is split on dots, so dots inside a namespace such as
        // "{urn:a.b}" stay intact. With no '}' the index is -1 and namePart is the whole name. A
        // '}' at index 0 gives an empty namespace part but is still cut from namePart.
        int endOfNs = name.lastIndexOf('}');
        if (endOfNs > 0) { // this name contains namespace information
            nspart = name.substring(0, endOfNs+1);
        }
        String namePart = name.substring(endOfNs+1);

        // String.split drops trailing empty entries, so "a.b." yields two entries.
        String[] names = namePart.split("[.]");
        if (isMsgName) {
            /* Names may look like
             * <endpoint>.<operation parts>.<request|response|fault>.somename
             * We search for <request|response|fault> backwards from the second-to-last entry down to entry 2
             */
            MsgOperation = null;
            int phaseInd = -1;
            // The scan stops above index 1 and starts below the last entry. Entry 0 is therefore
            // always the endpoint, at least entry 1 is operation, and the last entry is always in
            // the name. The rightmost phase-like token wins. For example, "Ep.op.sub.request.size"
            // gives phase index 3, operation "op.sub" and name "size".
            for (int i = names.length - 2; i > 1; i--) {
                if (names[i].equals("request") || names[i].equals("response") ||
                    names[i].equals("fault") || names[i].equals("*")) {
                    phaseInd = i;
                    break;
                }
            }
            // Names with fewer than four entries, or with no phase token in range, fail here.
            Assert.check(phaseInd != -1, "unheard of phase for property "+namePart);
            MsgPhase = names[phaseInd];
            // Rejoins entries 1 to phaseInd-1 with dots, so an operation name may itself contain
            // dots.
            for (int i = phaseInd-1; i > 0; i--) {
                if (MsgOperation == null) {
                    MsgOperation = names[i];
                } else {
                    MsgOperation = names[i]+"."+MsgOperation;
                }
            }
            // Everything after the phase is joined back into the name, so message property names
            // may contain dots.
            for (int i = phaseInd + 1; i < names.length; i++) {
                if (mName == null) {
                    mName = names[i];
                } else {
                    mName += "." + names[i];
                }
            }

            /* Look up destination name - the first entry in the propery
             */
            mDestination = MessageLogRuntime.mapEndpointToDest(names[0]);
            MsgEndpoint = "*".equals(names[0]) ? "*" : names[0];
            mRecordType = MessageLogRuntime.mapPhaseToRecordType(MsgPhase);
            mAttribute = null;
            mArrayIndex = -1;
        } else {
            // The namespace part belongs to the destination only, since it precedes the first
            // dotted entry.
            mDestination = nspart + names[0];
            mDestinationOnly = true;
            // A name without a second entry throws ArrayIndexOutOfBoundsException here. Entries
            // after index 3 are ignored.
            mRecordType = names[1];
            if (names.length > 2) {
                mName = names[2];
            }
            if (names.length > 3) {
                mAttribute = names[3];
                mArrayIndex = -1;
                int idx;
                // "items[2]" gives index 2 and attribute "items". The last character is taken to
                // close the bracket, and a non-numeric index throws NumberFormatException. A '['
                // at position 0 is not parsed.
                if ((idx = mAttribute.indexOf("[")) > 0) {
                    mArrayIndex = Integer.parseInt(mAttribute.substring(idx + 1, mAttribute.length() - 1));
                    mAttribute = mAttribute.substring(0, idx);
                }
            }
        }
    }

    /**
     * Constructor allowing creation of artificial property names not in the
     * dest.<destination_name>.<message_type>.<property_name> form.
     * @param destination - destination name
     * @param recordType - message type
     * @param name - name of the property
     */
    public PropertyName(String destination, String recordType, String name) {
        mDestination = destination;
        mRecordType = recordType;
        mName = name;
        mAttribute = null;
        mArrayIndex = -1;
        MsgEndpoint = "*";
        MsgOperation = "*";
        MsgPhase = "*";
        // Marks a name in destination-only notation, so isFullySpecified does not require
        // endpoint, operation or phase.
        mDestinationOnly = true;
    }

    /**
     * Another constructor with all fields specified.
     * @param dest
     * @param recordType
     * @param name
     * @param endpoint
     * @param operation
     * @param phase
     */
    public PropertyName(String dest, String recordType, String name, String endpoint, String operation, String phase) {
        mDestination = dest;
        mRecordType = recordType;
        mName = name;
        MsgEndpoint = endpoint;
        MsgOperation = operation;
        MsgPhase = phase;
        // A message name, so isFullySpecified also requires endpoint, operation and phase.
        mDestinationOnly = false;
    }

    public String getMsgEndpoint() {
        return MsgEndpoint;
    }

    public String getMsgOperation() {
		return MsgOperation;
	}

	public String getMsgPhase() {
		return MsgPhase;
	}

	public String getDestination() {
        return mDestination;
    }

    public String getRecordType() {
        return mRecordType;
    }

    public String getName() {
        return mName;
    }

    public String getAttribute() {
        return mAttribute;
    }

    public int getArrayIndex() {
        return mArrayIndex;
    }

    /**
     * A name is fully specified when it names a concrete destination (not ANY),
     * a record type other than '*' and a property name; message properties
     * additionally need endpoint, operation and phase other than '*'.
     */
    public boolean isFullySpecified() {
        // "ANY" is the wildcard destination, the same one getANYDestPropKey builds keys for.
        boolean destSpecified = (mName != null
                                 && mRecordType != null
                                 && mDestination != null
                                 && !"ANY".equals(mDestination)
                                 && !"*".equals(mRecordType));
        /* Property comes in the system notation - fully specified is just destination, no need for wildcard
         */
        if (mDestinationOnly && destSpecified) {
            return true;
        }
        // and for actual message properties there needs to be endpoint/operation/phase
        return destSpecified
                   && !"*".equals(MsgEndpoint) && !"*".equals(MsgOperation) && !"*".equals(MsgPhase);
    }
    /**
     * @return - unique representation of this property key
     */
    synchronized public String getPropKey() {
        // The key is computed once and cached. Attribute and array index are not part of it.
        if (mKey == null) {
            mKey = PropertyManager.getPropKey(mDestination, mRecordType, mName, MsgEndpoint, MsgOperation, MsgPhase);
        }
        return mKey;
    }

    public String toString() {
        // Endpoint, operation and phase are not shown, so two names that differ only in those
        // print the same.
        return mDestination + "." + mRecordType +
                (mName != null ? "." + mName : "") +
                (mAttribute != null ? "." + mAttribute : "") +
                (mArrayIndex >= 0 ? "[" + mArrayIndex + "]" : "");
    }

    /**
     * Equality and hashCode both go through the property key. Names that differ only in attribute
     * or array index are therefore equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PropertyName))return false;
        PropertyName other = (PropertyName)o;
        return other.getPropKey().equals(getPropKey());
    }

    public int hashCode() {
        return getPropKey().hashCode();
    }

    public String getANYDestPropKey() {
        // Same key as getPropKey but with the wildcard destination, for properties defined across
        // all destinations.
        return PropertyManager.getPropKey("ANY", mRecordType, mName, MsgEndpoint, MsgOperation, MsgPhase);
    }

    public String getBuiltInPropKey() {
        return BuiltInProperty.getBuiltinPropKey(getName(), MsgPhase, getRecordType());
    }
}
