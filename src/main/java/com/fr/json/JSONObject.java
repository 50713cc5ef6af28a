/*
 * Declares an empty class that has no fields or methods.
 */
package com.fr.json;

public class JSONObject {
}
