package com.fr.script;

import java.util.HashMap;
import java.util.Map;

/**
 * A report calculation's context: what the calculation puts in, by key, for the code it calls.
 */
public class Calculator {
    /**
     * Keys match by equals, so Class objects and strings both serve. A missing key gives null.
     */
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }
}
