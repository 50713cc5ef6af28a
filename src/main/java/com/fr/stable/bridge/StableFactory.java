package com.fr.stable.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes objects of the types that higher layers register by name.
 */
public class StableFactory {
    /**
     * Concurrent map: registering and creating may happen on different threads. Re-registering a
     * name replaces the type, and a null name or type throws.
     */
    private static final Map<String, Class> XML_OBJECTS = new ConcurrentHashMap<String, Class>();

    public static void registerXmlObject(String name, Class type) {
        XML_OBJECTS.put(name, type);
    }

    /**
     * A new object of the type registered under name, null when none is.
     */
    public static Object createXmlObject(String name) {
        Class type = XML_OBJECTS.get(name);
        if (type == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. A missing, inaccessible or throwing one
            // surfaces as IllegalStateException.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
