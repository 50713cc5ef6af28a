/*
 * Declares an empty interface that has no methods to implement.
 */
package com.fr.general;

public interface EnvProvider {
}
