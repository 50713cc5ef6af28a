/*
 * Names the fr_printrecord table for one shared record kind; the rest of its behavior is inherited
 * from NTRecord.
 */
package com.fr.record;

/**
 * 打印日志.
 */
public class PrintRecord extends NTRecord {
    public final static String TABLE_NAME = "fr_printrecord";

    private static PrintRecord INSTANCE = new PrintRecord();

    /**
     * Private, so the object from getInstance is the only one.
     */
    private PrintRecord() {
    }

    public static PrintRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return PrintRecord.TABLE_NAME;
    }
}
