package com.fr.stable.fun;

import java.sql.Connection;

/**
 * A plugin's own log database, used instead of the embedded one.
 */
public interface LogDBRecordProcessor {
    /**
     * The four JDBC connection settings; the tests return an HSQLDB driver, url and credentials.
     */
    String driver();

    String url();

    String username();

    String password();

    String originalCharset();

    String newCharset();

    /**
     * Closes the plugin's database.
     */
    void showdown(Connection con) throws Exception;
}
