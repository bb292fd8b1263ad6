package com.raldevik.datastore.types.query;

/**
 * One property to order by.
 */
public interface IOrderBy {

    String getPropertyName();

    void setPropertyName(String name);
}
