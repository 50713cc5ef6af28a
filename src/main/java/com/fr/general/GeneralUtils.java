package com.fr.general;

public class GeneralUtils {
    /**
     * Loads the class through the current thread's class loader, which in a web application is
     * the application's own.
     */
    public static Class classForName(String name) throws ClassNotFoundException {
        // Passing true runs the class's static initializers.
        return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
    }
}
