/*
 * Opens JDBC connections from a driver class name, URL, user and password. Each createConnection
 * call returns a new connection that the caller must close.
 */
package com.fr.data.impl;

import com.fr.general.GeneralUtils;

import java.sql.DriverManager;

public class JDBCDatabaseConnection implements Connection {
    private final String driver;
    private final String url;
    private final String user;
    private final String password;
    private String originalCharsetName;
    private String newCharsetName;

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    /**
     * Loads the driver class and opens a new connection.
     */
    public java.sql.Connection createConnection() throws Exception {
        // Loading the driver by name through the context class loader lets it register with
        // DriverManager before getConnection looks for it.
        GeneralUtils.classForName(driver);
        return DriverManager.getConnection(url, user, password);
    }
}
