/*
 * Splits a connection string into its four parts and holds them for reading.
 */
package com.raldevik.datastore.msglog;

/**
 * A connection string "user,password,driver,url".
 */
public class ConnectionInfo {

    private String mUser;
    private String mPassword;
    private String mDriver;
    private String mUrl;

    private ConnectionInfo(String user, String password, String driver, String url) {
        mUser = user;
        mPassword = password;
        mDriver = driver;
        mUrl = url;
    }

    public static ConnectionInfo parseConnectionString(String s) {
        // The limit of 4 keeps commas after the third one in the URL: "u,p,d,jdbc:x;a=1,b=2" gives
        // the URL "jdbc:x;a=1,b=2". Empty parts stay, so "u,,d,url" gives an empty password.
        String[] parts = s.split(",", 4);
        // Fewer than three commas gives fewer than four parts and throws.
        if (parts.length != 4) {
            throw new IllegalArgumentException("connection string is not user,password,driver,url: " + s);
        }
        return new ConnectionInfo(parts[0], parts[1], parts[2], parts[3]);
    }

    public String getUser() {
        return mUser;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getDriver() {
        return mDriver;
    }

    public String getUrl() {
        return mUrl;
    }
}
