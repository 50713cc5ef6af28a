/*
 * Wraps the java.util.logging logger named com.fr in one shared instance. The error methods log at
 * SEVERE and info logs at INFO, while log and isLoggable pass the given level through.
 */
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's logger, over java.util.logging.
 */
public class FRLogger {
    private static final FRLogger LOGGER = new FRLogger();
    /**
     * Logger.getLogger returns the same logger for the same name, so settings made elsewhere on
     * com.fr apply here.
     */
    private final Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void error(String msg) {
        logger.log(Level.SEVERE, msg);
    }

    public void error(String msg, Throwable e) {
        logger.log(Level.SEVERE, msg, e);
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    public void log(Level level, String msg) {
        logger.log(level, msg);
    }
}
