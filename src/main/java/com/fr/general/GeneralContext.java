/*
 * Keeps a process-wide list of environment listeners and calls each one in turn on fireEnvChanged.
 */
package com.fr.general;

import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GeneralContext {
    private static final List<EnvChangedListener> LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();

    public static void addEnvChangedListener(EnvChangedListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * Tells each listener that the environment changed.
     */
    public static void fireEnvChanged() {
        // Iterates a snapshot, so a listener added meanwhile waits for the next fire. An exception
        // from one listener skips the rest.
        for (EnvChangedListener listener : LISTENERS) {
            listener.envChanged();
        }
    }
}
