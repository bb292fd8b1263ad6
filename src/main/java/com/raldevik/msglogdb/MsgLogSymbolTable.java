/*
 * Collects the constraints of one message-log query as it is built, and rejects queries that span
 * more than one destination, record type, endpoint, response phase or operation (operations only
 * when multiple are not allowed). Most string fields start at "*" to mean unset. Their setters
 * take the first concrete value and throw a RuntimeException on a conflicting one. The
 * needToGenerate methods are one-shot checks that return true once and then false until clear()
 * resets them. getRuntimeMsgPropKey joins the stored endpoint, operation and phase with a property
 * name into a dotted key.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.msglog.SymbolTable;

import java.util.ArrayList;
import java.util.List;

public class MsgLogSymbolTable extends SymbolTable {

    public MsgLogSymbolTable() {
    	// The constructor and a reset share this path, so every field starts in the same unset
    	// state.
    	clear();
    }

    public void clear() {
        mDestination = "*";
        mRecordType = "*";
        mEndpoint = "*";
        mOperationList = null;
        mRequestPhase = "*";
        mResponsePhase = "*";
        mMMQualsGenerated = false;
        mRequestPhaseGenerated = false;
        mResponsePhaseGenerated = false;
        mHaveResponseTimePredicate = false;
        super.clear();
    }
    
    public boolean needToGenerateMMQuals() {
        // The first call sets the flag and returns true, and later calls return false until
        // clear().
        if (!mMMQualsGenerated) {
            mMMQualsGenerated = true;
            return true;
        }
        return false;
    }
    
    public boolean needToGenerateRequestPhase(PropertyDefImpl propertyDef, String phase) {
	    // Returns true at most once per clear(), and only after the request phase holds a
	    // non-wildcard value.
	    if (!mRequestPhaseGenerated && !PropertyDefImpl.isWildcard(mRequestPhase)) {
            mRequestPhaseGenerated = true;
            return true;
        }
        return false;
    }

    public boolean needToGenerateResponsePhase(PropertyDefImpl propertyDef, String phase) {
        // no phase key is generated for "responseorfault"
        if (!mResponsePhaseGenerated && !"responseorfault".equals(mResponsePhase) &&
            !PropertyDefImpl.isWildcard(mResponsePhase)) {
            mResponsePhaseGenerated = true;
            return true;
        }
        return false;
    }
    
    public boolean needToGenerateFragmentQuals(String corr) {
        // corr is part of the key so each correlation gets its own flag
        String key = "genfragmentquals"+corr;
        // Only whether the key is present matters here, not the stored Boolean. For example, "a"
        // returns true and then false, while "b" still returns true once.
        boolean needtogen = (mSymbolTable.get(key) == null);
        if (needtogen) {
            mSymbolTable.put(key, new Boolean(false));
        }
        return needtogen;
    }
    
    public String getDestination() {
        return mDestination;
    }

    public String getRecordType() {
        return mRecordType;
    }

    // a wildcard endpoint takes the first one set; a wildcard argument matches any
    public void setEndpoint(String endpoint) {
        // Trace: from "*", setEndpoint("x") stores "x". A wildcard argument then leaves "x" in
        // place, and setEndpoint("y") throws.
        if (PropertyDefImpl.isWildcard(mEndpoint)) {
            mEndpoint = endpoint;
        } else if (!PropertyDefImpl.isWildcard(endpoint) && !mEndpoint.equals(endpoint)) {
            throw new RuntimeException("queries cannot cross endpoints");
	    }
    }

    public void setOperation(String op, boolean allowMulti) {
        // The first concrete operation creates the list. Wildcard operations are ignored, and a
        // repeated operation is not added twice.
        if (mOperationList == null && !PropertyDefImpl.isWildcard(op)) {
            mOperationList = new ArrayList();
            mOperationList.add(op);
        } else if (!PropertyDefImpl.isWildcard(op) && !mOperationList.contains(op)) {
            if (!allowMulti) {
                throw new RuntimeException("queries cannot cross operations");
            }
            mOperationList.add(op);
        }
    }

    public void setPhase(String phase) {
        // Any value other than "request", including null, takes the response path.
        if ("request".equals(phase)) {
            setRequestPhase(phase);
        } else {
            setResponsePhase(phase);
        }
    }    


    public void setRequestPhase(String phase) {
        // Unlike the response phase, the request phase is simply overwritten and never checked for
        // a conflict.
        mRequestPhase = phase;
    }

    // a wildcard or "responseorfault" phase may be replaced; otherwise phases must agree
    public void setResponsePhase(String phase) {
        // Trace: "*" followed by "fault" stores "fault". A later "response" then throws, with both
        // phases formatted into the message.
        if (mResponsePhase.equals("*") ||
            mResponsePhase.equals("responseorfault")) {
            mResponsePhase = phase;
        }
        else if (!PropertyDefImpl.isWildcard(phase) && !mResponsePhase.equals(phase)) {
            throw new RuntimeException(com.raldevik.msglogdb.Package.messages.getFormatted("multi-phase-message", new Object[] { phase, mResponsePhase }));
        }
    }
    
    public String getEndpoint() {
        return mEndpoint;
    }

    public List getOperationList() {
        return mOperationList;
    }

    public String getRequestPhase() {
        return mRequestPhase;
    }

    public String getResponsePhase() {
        return mResponsePhase;
    }

    public void setDestination(String destination) {
	    // Unlike setEndpoint, passing "*" after a destination is set counts as a conflict and
	    // throws.
	    if (mDestination.equals("*")) {
            mDestination = destination;
        } else if (!mDestination.equals(destination)) {
            throw new RuntimeException("queries cannot cross destinations");
	    }
    }
    
    public void setRecordType(String recordType) {
	    if (mRecordType.equals("*")) {
            mRecordType = recordType;
       	} else if (!mRecordType.equals(recordType)) {
            throw new RuntimeException("queries cannot cross record types");
	    }
    }

    public void haveTimePredicate(String msgPhase) {
        // The flag stays true until clear(), even if later calls pass other phases.
        if ("response".equals(msgPhase) ||
            "fault".equals(msgPhase)) {
            mHaveResponseTimePredicate = true;
        }
    }

    public boolean hasResponseOrFaultTimePredicate() {
        return mHaveResponseTimePredicate;
    }

    public String getRuntimeMsgPropKey(PropertyDefImpl propertyDef, boolean isRequest) {
        String operation = null;

        // A null or empty operation list passes null to getMsgOperation.
        if (getOperationList() == null || getOperationList().size() == 0) {
            operation = null;
        } else if (getOperationList().size() == 1) {
            operation = (String)getOperationList().get(0);
        } else {
            // relies on toString() for List in order to compute a structurally unique string for the propdef
            operation = "" + getOperationList();
        }
        
        // For endpoint E, operations ["a","b"] and isRequest false, the operation part is built
        // from the string "[a, b]", and the phase part uses the response phase.
        return propertyDef.getMsgEndpoint(getEndpoint()) + "." + 
               propertyDef.getMsgOperation(operation) + "." + 
               propertyDef.getMsgPhase(isRequest ? getRequestPhase() : getResponsePhase()) + "." + 
               propertyDef.getName();
    }


    private String mDestination;
    private String mRecordType;
    private String mEndpoint;
    private String mRequestPhase;
    private String mResponsePhase;
    private boolean mMMQualsGenerated;
    private boolean mRequestPhaseGenerated;
    private boolean mResponsePhaseGenerated;
    private boolean mHaveResponseTimePredicate = false;
    /**
     * Null until the first non-wildcard operation, then it holds the distinct operations in the
     * order they were added.
     */
    private ArrayList mOperationList;
}
