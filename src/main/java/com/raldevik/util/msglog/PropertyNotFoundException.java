package com.raldevik.util.msglog;

import com.raldevik.util.soa.utils.SerializationException;

/**
 * A property that a query names is not defined. Checked, as getSummaryRecords declares it; its
 * catch of RuntimeException lets it through.
 */
public class PropertyNotFoundException extends SerializationException {

    public PropertyNotFoundException(String message) {
        super(message);
    }
}
