/*
 * Models the execution context id of one exchange phase as a property whose value comes from the
 * protocol headers of that phase's message, not from the message body. getAAProperties builds one
 * preset instance per phase. Deserialization fills an instance made with the map constructor from
 * child elements instead. Evaluation looks up the phase's header map through IMsgContextInfo and
 * returns the header's text.
 */
package com.raldevik.cdo.impl;

import com.raldevik.cdo.EnumMsgEvent;
import com.raldevik.cdo.IMsgContextInfo;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.msglog.MessageLogConstants;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.xmlaccess.DocumentMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The execution context id a message carries in its protocol headers (the ECID header under
 * MessageLogConstants.AAPROPERTY_PREFIX), one property per phase ("requestECID", "responseECID",
 * "faultECID"). XML children besides name and dataType: phase,
 * aaPropertyNumber, aaPropertyVisibility.
 */
public class AAProperty extends MsgPropertyBase {

    /**
     * The single header key read in every phase: the prefix constant followed by the ECID header
     * name.
     */
    private static final String HEADER = MessageLogConstants.AAPROPERTY_PREFIX + MessageLogConstants.MSG_PROP_ORACLE_ECID;

    private String  mPhase;
    private int     mAaPropertyNumber;
    private boolean mAaPropertyVisibility;

    /**
     * Leaves every field at its Java default (null phase, number 0, visibility false, not
     * context-dependent) until deserialize sets the fields present in the XML.
     */
    public AAProperty(Map valuesMap) {
    }

    private AAProperty(EnumMsgEvent phase, int number) {
        // The name is the phase name plus "ECID", so REQUEST gives "requestECID".
        mName = phase + "ECID";
        mDataType = "string";
        mPhase = phase.toString();
        mAaPropertyNumber = number;
        mAaPropertyVisibility = true;
        mIsMsgCxtDependent = true;
    }

    /**
     * New instances on each call; numbers 1, 2 and 3 for request, response and fault.
     */
    public static List getAAProperties(EnumMsgEvent phase) {
        // Any event other than REQUEST, RESPONSE or FAULT, including NONE, ALL or null, yields an
        // empty list.
        List ret = new ArrayList(1);
        if (phase == EnumMsgEvent.REQUEST)
            ret.add(new AAProperty(phase, 1));
        else if (phase == EnumMsgEvent.RESPONSE)
            ret.add(new AAProperty(phase, 2));
        else if (phase == EnumMsgEvent.FAULT)
            ret.add(new AAProperty(phase, 3));
        return ret;
    }

    public String getPhase() {
        return mPhase;
    }

    public int getAaPropertyNumber() {
        return mAaPropertyNumber;
    }

    public boolean getAaPropertyVisibility() {
        return mAaPropertyVisibility;
    }

    /**
     * The header value of the phase's message; null without one.
     */
    public DataValue evaluate(DocumentMap msgCxt, IMsgContextInfo msgCxtInfo, String phase) {
        // Uses the phase argument, not mPhase, to choose which message's headers to read. A null
        // context info gives no value.
        Map headers = msgCxtInfo == null ? null : msgCxtInfo.getProtocolHeaders(EnumMsgEvent.getInstance(phase));
        Object v = headers == null ? null : headers.get(HEADER);
        // A header value of any type is stored as its toString() text.
        return v == null ? null : new DataValue(v.toString());
    }

    protected void serializeContents(Element e, NamespaceGenerator nsgen, String ns) {
        addText(e, nsgen, ns, "phase", mPhase);
        // The number is written as decimal text because deserializeChild reads it back with
        // Integer.parseInt, which throws on any other text.
        addText(e, nsgen, ns, "aaPropertyNumber", new Integer(mAaPropertyNumber));
        addText(e, nsgen, ns, "aaPropertyVisibility", Boolean.valueOf(mAaPropertyVisibility));
    }

    protected void deserializeChild(Deserializer deser, Element child, String name, String text) {
        // Boolean.valueOf gives true only for "true" in any letter case; any other text reads as
        // false.
        if (name.equals("phase"))
            mPhase = text;
        else if (name.equals("aaPropertyNumber"))
            mAaPropertyNumber = Integer.parseInt(text);
        else if (name.equals("aaPropertyVisibility"))
            mAaPropertyVisibility = Boolean.valueOf(text).booleanValue();
    }
}
