package com.raldevik.datastore.types.query;

/**
 * A value of a query or a property.
 */
public interface IDataValue {

    String getValue();
}
