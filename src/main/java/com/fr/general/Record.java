package com.fr.general;

/**
 * A kind of log record, kept in its own table.
 */
public interface Record {
    /**
     * The name of the table that this kind of record is written to.
     */
    String getTableName();
}
