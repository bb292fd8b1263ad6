package com.raldevik.cdo;

/**
 * A property whose values split an aggregate into groups.
 */
public interface IGroupByExpr {

    public String getPropertyName();

    public void setPropertyName(String name);
}
