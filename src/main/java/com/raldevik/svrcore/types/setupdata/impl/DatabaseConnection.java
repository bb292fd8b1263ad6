/*
 * A bean holding a JDBC URL, driver class, user and password, with a static helper that fills
 * ${name} placeholders in a URL from system properties.
 */
package com.raldevik.svrcore.types.setupdata.impl;

import com.raldevik.svrcore.types.setupdata.IDatabaseConnection;

/**
 * A database connection setting.
 */
public class DatabaseConnection implements IDatabaseConnection {

    /** The driver of the embedded database. */
    public static final String HSQL_DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    private String mConnection;
    private String mDriver;
    private String mUser;
    private String mPassword;

    /**
     * All four fields stay null until their setters are called.
     */
    public DatabaseConnection() {
    }

    /**
     * Replaces each ${name} in the URL with the system property of that name.
     */
    public static String translateConnectionURL(String url) {
        int start;
        // Each pass searches from the start of the URL and replaces the first placeholder, so text
        // put in by one value is scanned again; a null url is returned as null.
        while (url != null && (start = url.indexOf("${")) != -1) {
            int end = url.indexOf('}', start);
            // An unclosed "${" stops the expansion and leaves the rest of the URL as it is.
            if (end == -1) {
                break;
            }
            // An unset property becomes empty text: "jdbc:hsqldb:${dir}/db" with dir unset gives
            // "jdbc:hsqldb:/db".
            String value = System.getProperty(url.substring(start + 2, end), "");
            url = url.substring(0, start) + value + url.substring(end + 1);
        }
        return url;
    }

    public String getConnection() {
        return mConnection;
    }

    public void setConnection(String connection) {
        mConnection = connection;
    }

    public String getDriver() {
        return mDriver;
    }

    public void setDriver(String driver) {
        mDriver = driver;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String user) {
        mUser = user;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
