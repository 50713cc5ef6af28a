/*
 * Declares an empty checked exception type with no constructors of its own.
 */
package com.fr.json;

public class JSONException extends Exception {
}
