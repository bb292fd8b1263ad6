package com.raldevik.svrcore.types.setupdata;

/**
 * How to reach a database: JDBC URL (the connection), driver class, user and password.
 */
public interface IDatabaseConnection {

    String getConnection();

    void setConnection(String connection);

    String getDriver();

    void setDriver(String driver);

    String getUser();

    void setUser(String user);

    String getPassword();

    void setPassword(String password);
}
