package com.raldevik.datastore;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts values between their text form and Java types.
 */
public class TypeConverter {

    private static final String[] DATE_FORMATS = {
        "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ssX",
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
    };

    /**
     * Parses a date in one of the ISO-like forms, in the JVM time zone unless the text has one.
     */
    public Date convertToDate(String s) {
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            SimpleDateFormat f = new SimpleDateFormat(DATE_FORMATS[i]);
            f.setLenient(false);
            try {
                ParsePosition pos = new ParsePosition(0);
                Date d = f.parse(s, pos);
                if (d == null || pos.getIndex() != s.length()) {
                    throw new ParseException(s, pos.getIndex());
                }
                return d;
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new DataStoreException("not a date: " + s);
    }

    public String convertToString(Object o) {
        if (o instanceof Date) {
            return new SimpleDateFormat(DATE_FORMATS[0]).format((Date) o);
        }
        return (o == null) ? null : o.toString();
    }
}
