package com.fr.general;

public class FRLogManager {
    /**
     * The value stays on the thread until it is replaced, so a pooled thread keeps its previous
     * session unless this is set again.
     */
    private static final ThreadLocal<LogDuration> SESSION = new ThreadLocal<LogDuration>();

    /**
     * The session of the request that the current thread serves, null when none.
     */
    public static LogDuration getSession() {
        return SESSION.get();
    }

    public static void setSession(LogDuration session) {
        SESSION.set(session);
    }
}
