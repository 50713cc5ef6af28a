package com.fr.record;

/**
 * 导出日志.
 */
public class ExportRecord extends NTTRecord {
    public final static String TABLE_NAME = "fr_exportrecord";

    private static ExportRecord SC = new ExportRecord();

    private ExportRecord() {
    }

    public static ExportRecord getInstance() {
        return SC;
    }

    public String getTableName() {
        return ExportRecord.TABLE_NAME;
    }
}
