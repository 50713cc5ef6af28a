/*
 * Declares an empty class that has no fields or methods.
 */
package com.fr.data.core.db;

public class TableProcedure {
}
