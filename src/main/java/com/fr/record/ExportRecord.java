/*
 * Names the fr_exportrecord table for one shared record kind; the rest of its behavior is
 * inherited from NTTRecord.
 */
package com.fr.record;

/**
 * 导出日志.
 */
public class ExportRecord extends NTTRecord {
    public final static String TABLE_NAME = "fr_exportrecord";

    private static ExportRecord INSTANCE = new ExportRecord();

    /**
     * Private, so the object from getInstance is the only one.
     */
    private ExportRecord() {
    }

    public static ExportRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return ExportRecord.TABLE_NAME;
    }
}
