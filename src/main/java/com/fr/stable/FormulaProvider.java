/*
 * Reads and writes text content. The tests read formula text from it.
 */
package com.fr.stable;

public interface FormulaProvider {
    void setContent(String content);

    String getContent();
}
