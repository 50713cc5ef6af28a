/*
 * Gives out one shared PerformanceRecorder for the whole process.
 */
package com.fr.performance;

public class PerformanceManager {
    private static final PerformanceRecorder RECORDER = new PerformanceRecorder();

    public static PerformanceRecorder getRecorder() {
        return RECORDER;
    }
}
