/*
 * Wraps one value as a Java object. The typed constructor parses text into a number, a string or a
 * date, and getValueAsString turns the value back into text, using the converter only for dates.
 */
package com.raldevik.datastore.types.query.impl;

import com.raldevik.datastore.TypeConverter;
import com.raldevik.datastore.types.query.IDataValue;

import java.util.Date;

/**
 * A value and its Java type. The text form of a date comes from the converter.
 */
public class DataValue implements IDataValue {

    private Object mValue;
    /**
     * Field initializers run before any constructor body, so the typed constructor always parses
     * dates with this default converter; setConverter affects only later string output.
     */
    private TypeConverter mConverter = new TypeConverter();

    public DataValue(Object value) {
        mValue = value;
    }

    public DataValue(String value) {
        mValue = value;
    }

    public DataValue(long value) {
        mValue = new Long(value);
    }

    public DataValue(double value) {
        mValue = new Double(value);
    }

    /**
     * The value of the text for a property type name (string, integer, long, number, double,
     * numeric, float, boolean, date).
     */
    public DataValue(String type, String value) {
        // A null value stays null for every type, and strings and booleans are kept as text
        // without trimming.
        if (value == null || type.equalsIgnoreCase("string") || type.equalsIgnoreCase("boolean")) {
            mValue = value;
        } else if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer")) {
            mValue = Integer.valueOf(value.trim());
        } else if (type.equalsIgnoreCase("long")) {
            mValue = Long.valueOf(value.trim());
        } else if (type.equalsIgnoreCase("numeric")) {
            mValue = new java.math.BigDecimal(value.trim());
        } else if (type.equalsIgnoreCase("float")) {
            mValue = Float.valueOf(value.trim());
        } else if (type.equalsIgnoreCase("date")) {
            // Dates are handed to the converter untrimmed, unlike the numeric types.
            mValue = mConverter.convertToDate(value);
        } else {
            // Any other type name, including "number", "double" and unknown names, parses as a
            // Double. So ("integer", " 42 ") gives Integer 42, but ("number", "42") gives Double
            // 42.0. Text that does not parse throws NumberFormatException.
            mValue = Double.valueOf(value.trim());
        }
    }

    public void setConverter(TypeConverter converter) {
        mConverter = converter;
    }

    public Object getDataValue() {
        return mValue;
    }

    public Class getDataValueType() {
        return (mValue == null) ? null : mValue.getClass();
    }

    public String getValue() {
        return getValueAsString();
    }

    public String getValueAsString() {
        return (mValue instanceof Date) ? mConverter.convertToString(mValue)
               : (mValue == null) ? null : mValue.toString();
    }

    public String toString() {
        return getValueAsString();
    }
}
