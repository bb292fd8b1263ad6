package com.raldevik.cdo.impl;

import com.raldevik.cdo.EnumInternalPropertyKind;
import com.raldevik.cdo.EnumMsgEvent;
import com.raldevik.cdo.IInternalProperty;
import com.raldevik.cdo.IMsgContextInfo;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.xmlaccess.DocumentMap;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A property the runtime supplies. XML children besides name and dataType: propKind (the kind's
 * name) and message (request, response, fault, none or all).
 */
public class InternalProperty extends MsgPropertyBase implements IInternalProperty {

    private EnumMsgEvent             mMessage;
    private EnumInternalPropertyKind mPropKind;

    public InternalProperty() {
    }

    /**
     * For the deserializer; an internal property depends on the message context.
     */
    public InternalProperty(Map valuesMap) {
        mIsMsgCxtDependent = true;
    }

    /**
     * Named after the kind.
     */
    public InternalProperty(EnumMsgEvent message, EnumInternalPropertyKind kind, boolean isMsgCxtDependent) {
        mMessage = message;
        mPropKind = kind;
        mName = kind.toString();
        mIsMsgCxtDependent = isMsgCxtDependent;
    }

    public EnumMsgEvent getMessage() {
        return mMessage;
    }

    public void setMessage(EnumMsgEvent message) {
        mMessage = message;
    }

    public EnumInternalPropertyKind getPropKind() {
        return mPropKind;
    }

    public void setPropKind(EnumInternalPropertyKind kind) {
        mPropKind = kind;
    }

    /**
     * The arrival time is the time of evaluation; the runtime supplies the values of the other
     * kinds.
     */
    public DataValue evaluate(DocumentMap msgCxt, IMsgContextInfo msgCxtInfo, String phase) {
        if (mPropKind == EnumInternalPropertyKind.ARRIVALTIME)
            return new DataValue(System.currentTimeMillis());
        return null;
    }

    protected void serializeContents(Element e, NamespaceGenerator nsgen, String ns) {
        addText(e, nsgen, ns, "propKind", mPropKind);
        addText(e, nsgen, ns, "message", mMessage);
    }

    protected void deserializeChild(Deserializer deser, Element child, String name, String text) {
        if (name.equals("propKind"))
            mPropKind = EnumInternalPropertyKind.getInstance(text);
        else if (name.equals("message"))
            mMessage = EnumMsgEvent.getInstance(text);
    }
}
