package com.fr.data.impl;

/**
 * A database connection definition.
 */
public interface Connection {
    /**
     * Callers close the returned connection, as load and creatDataModel do in their finally
     * blocks.
     */
    java.sql.Connection createConnection() throws Exception;
}
