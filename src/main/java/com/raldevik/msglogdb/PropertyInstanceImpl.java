/*
 * Wraps a data value with its property definition, records the given sensitivity flag and, for a
 * NonIndexedDataValue, copies whether the value came from a header.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.msglog.NonIndexedDataValue;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.DataValue;

public class PropertyInstanceImpl extends PropertyInstance {

    public PropertyInstanceImpl(PropertyDefImpl pd, DataValue dv, boolean isSensitive) {
        super(pd, dv);
        setIsSensitive(isSensitive);
        if (dv instanceof NonIndexedDataValue) {
            NonIndexedDataValue nidv = (NonIndexedDataValue)dv;
            setIsHeader(nidv.isHeader());
        }
    }

}
