/*
 * Declares an empty class that has no fields or methods.
 */
package com.fr.base;

public class StoreProcedureParameter {
}
