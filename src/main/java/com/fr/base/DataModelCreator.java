/*
 * Declares an empty interface that has no methods to implement.
 */
package com.fr.base;

public interface DataModelCreator {
}
