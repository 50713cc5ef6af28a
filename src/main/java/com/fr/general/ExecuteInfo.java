package com.fr.general;

/**
 * What one execution ran: its SQL, its time, its parameters, and the memory the JVM used then.
 */
public class ExecuteInfo {
    private final String sqlInfo;
    private final long executeTime;
    private final String parameterMapString;
    private final long memory;

    public ExecuteInfo(String sql, long executeTime, String parameterDescription) {
        this.sqlInfo = sql;
        this.executeTime = executeTime;
        this.parameterMapString = parameterDescription;
        // Measured when this object is built, not when the SQL ran. For example, 512 MB total and
        // 200 MB free give 312 MB.
        this.memory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public String getSqlInfo() {
        return sqlInfo;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public String getParameterMapString() {
        return parameterMapString;
    }

    public long getMemory() {
        return memory;
    }
}
