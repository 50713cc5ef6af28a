package com.fr.base;

import com.fr.stable.FormulaProvider;

/**
 * The text of a cell formula.
 */
public class Formula implements FormulaProvider {
    /**
     * Null until setContent is called.
     */
    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
