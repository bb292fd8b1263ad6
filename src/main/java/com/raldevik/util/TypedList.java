/*
 * An ArrayList that checks each element on the way in against a class fixed at construction; add,
 * set and addAll go through the check, and nulls are allowed.
 */
package com.raldevik.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that takes only elements of one type.
 */
public class TypedList extends ArrayList {

    /**
     * Instances of this class or of any subclass pass the check.
     */
    private final Class mElementType;

    public TypedList(Class elementType) {
        mElementType = elementType;
    }

    /**
     * Rejects with a message naming both classes, e.g. "java.lang.Integer is not a
     * java.lang.String".
     */
    private Object checked(Object o) {
        if (o != null && !mElementType.isInstance(o)) {
            throw new ClassCastException(o.getClass().getName() + " is not a " + mElementType.getName());
        }
        return o;
    }

    public boolean add(Object o) {
        return super.add(checked(o));
    }

    public void add(int index, Object o) {
        super.add(index, checked(o));
    }

    public Object set(int index, Object o) {
        return super.set(index, checked(o));
    }

    /**
     * Checks every element before adding any, so a rejected collection leaves the list unchanged.
     */
    public boolean addAll(Collection c) {
        for (Object o : c) {
            checked(o);
        }
        return super.addAll(c);
    }

    public boolean addAll(int index, Collection c) {
        for (Object o : c) {
            checked(o);
        }
        return super.addAll(index, c);
    }
}
