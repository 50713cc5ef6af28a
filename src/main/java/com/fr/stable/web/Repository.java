/*
 * Declares no members, so it serves only as a type to implement.
 */
package com.fr.stable.web;

public interface Repository {
}
