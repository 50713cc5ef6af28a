/*
 * Joins the two member-less XML interfaces into one type to implement.
 */
package com.fr.stable.xml;

public interface XMLable extends XMLReadable, XMLWriter {
}
