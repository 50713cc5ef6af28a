/*
 * The schedule log record. It reuses the parent record's columns and insert, and adds an info
 * column and its own table name. One shared instance is reached through getInstance.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;

import java.sql.Types;
import java.util.Date;

/**
 * 计划任务日志: the columns and rules of the error log, and an info column.
 */
public class ScheduleRecord extends ErrorRecord {
    public final static String TABLE_NAME = "fr_schedulerecord";
    public final static String INFO_COLUMNNAME = "info";
    public final static int INFO_COLUMNTYPE = Types.VARCHAR;

    private static ScheduleRecord INSTANCE = new ScheduleRecord();

    private ScheduleRecord() {
    }

    public static ScheduleRecord getInstance() {
        return INSTANCE;
    }

    public Insert createInsert(String tname, short type, String sinfo, String msg, String trace, Date date,
            String info) {
        Insert ins = createInsert(tname, type, sinfo, msg, trace, date);
        // info is added only when the parent built an insert and info is non-null. A null insert
        // is passed back unchanged.
        if (ins != null && info != null) {
            ins.addColumn(INFO_COLUMNNAME, INFO_COLUMNTYPE, info);
        }
        return ins;
    }

    public String getTableName() {
        return ScheduleRecord.TABLE_NAME;
    }
}
