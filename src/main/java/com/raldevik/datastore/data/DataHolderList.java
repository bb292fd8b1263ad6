package com.raldevik.datastore.data;

import com.raldevik.util.TypedList;

/**
 * A list property of a data holder.
 */
public class DataHolderList extends TypedList {

    public DataHolderList(DataHolder owner, Class elementType) {
        super(elementType);
    }
}
