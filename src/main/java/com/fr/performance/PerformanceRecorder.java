/*
 * Logs data source timing and size figures at INFO through FRLogger, each as "Data source <name>
 * <figure>". Begin and end calls pair up by name within one thread to give the elapsed time.
 */
package com.fr.performance;

import com.fr.general.FRLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Writes a calculation's data source figures to the log.
 */
public class PerformanceRecorder {
    /** Each thread's calculation times its own data sources. */
    private final ThreadLocal<Map<String, Long>> beginTimes = ThreadLocal.withInitial(HashMap::new);

    public void beginDataSourceRecord(String name) {
        beginTimes.get().put(name, System.nanoTime());
        record(name, "begin");
    }

    public void endDataSourceRecord(String name) {
        // Needs an earlier begin of the same name on this thread: a begin at 1000 ns and an end at
        // 4500 ns logs 3500. remove clears the entry, so a later end of that name needs a fresh
        // begin.
        record(name, "end, ns since begin: " + (System.nanoTime() - beginTimes.get().remove(name)));
    }

    public void recordSqlExecuteTime(String name, long time) {
        record(name, "SQL execute time ns: " + time);
    }

    public void recordDataModelColCount(String name, int count) {
        record(name, "column count: " + count);
    }

    public void recordDataModelRowCount(String name, int count) {
        record(name, "row count: " + count);
    }

    private void record(String name, String figure) {
        FRLogger.getLogger().log(Level.INFO, "Data source " + name + " " + figure);
    }
}
