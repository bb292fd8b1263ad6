package com.raldevik.datastore.types.msglog;

import java.util.List;

/**
 * A logged exchange: the request and response addresses and their properties.
 */
public interface ILogRecordDescriptor {

    Boolean getIsOneWay();

    String getRequestLogaddr();

    String getResponseLogaddr();

    List getRequestProperties();

    List getResponseProperties();

    String findPropertyValue(String phase, String name);
}
