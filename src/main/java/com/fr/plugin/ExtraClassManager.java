package com.fr.plugin;

import com.fr.stable.fun.LogDBRecordProcessor;

/**
 * What the plugins give the server.
 */
public class ExtraClassManager {
    private static final ExtraClassManager INSTANCE = new ExtraClassManager();
    /**
     * Volatile, so a processor set by one thread is seen by others without locking.
     */
    private volatile LogDBRecordProcessor logRecordProcessor;

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * The plugin's log database, null when no plugin gives one.
     */
    public LogDBRecordProcessor getLogRecordProcessor() {
        return logRecordProcessor;
    }

    public void setLogRecordProcessor(LogDBRecordProcessor logRecordProcessor) {
        this.logRecordProcessor = logRecordProcessor;
    }
}
