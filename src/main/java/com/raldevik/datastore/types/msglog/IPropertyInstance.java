package com.raldevik.datastore.types.msglog;

import com.raldevik.datastore.types.query.IDataValue;

/**
 * The value of one property of a logged message.
 */
public interface IPropertyInstance {

    String getName();

    IDataValue getValue();
}
