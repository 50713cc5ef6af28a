/*
 * A checked exception for data set failures that keeps its cause.
 */
package com.fr.general.data;

public class TableDataException extends Exception {
    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
