/*
 * Names the fr_executerecord table for one shared record kind; the rest of its behavior is
 * inherited from NTTRecord.
 */
package com.fr.record;

/**
 * 执行日志.
 */
public class ExecuteRecord extends NTTRecord {
    public final static String TABLE_NAME = "fr_executerecord";

    private static ExecuteRecord INSTANCE = new ExecuteRecord();

    /**
     * Private, so the object from getInstance is the only one.
     */
    private ExecuteRecord() {
    }

    public static ExecuteRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return ExecuteRecord.TABLE_NAME;
    }
}
