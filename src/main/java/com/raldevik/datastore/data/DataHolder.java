package com.raldevik.datastore.data;

import com.raldevik.util.soa.utils.SerializationException;

/**
 * An object the datastore keeps: it records which properties were changed.
 */
public interface DataHolder {

    void dhSetIgnoreChanges(boolean ignore);

    boolean dhIsTouched(String propName);

    DataHolderClass dhGetDataHolderClass(DataHolderFactory factory);

    DataHolder dhClone() throws SerializationException;
}
