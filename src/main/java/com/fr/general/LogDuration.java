package com.fr.general;

import java.util.Map;

/**
 * A web session's log parameters; the web layer implements it.
 */
public interface LogDuration {
    /**
     * The session's ip, username, userrole and browser, under those keys, as far as it has them.
     */
    Map durationParameters();
}
