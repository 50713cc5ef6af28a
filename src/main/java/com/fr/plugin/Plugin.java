/*
 * Declares an empty class that has no fields or methods.
 */
package com.fr.plugin;

public class Plugin {
}
