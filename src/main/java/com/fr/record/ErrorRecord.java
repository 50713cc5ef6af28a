/*
 * Builds Insert statements for rows of the error log table and holds the names and SQL types of
 * its columns. DBRecordManager writes errors through the singleton and uses the same column
 * constants for its weekly trace cleanup.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;

/**
 * 错误日志的相关信息.
 */
public class ErrorRecord implements Record {
    /** 表名. */
    public final static String TABLE_NAME = "fr_errrecord";
    /** 字段名：tname. */
    public final static String TNAME_COLUMNNAME = "tname";
    /** 字段类型：tname. */
    public final static int TNAME_COLUMNTYPE = Types.VARCHAR;
    /**
     * These names and java.sql.Types codes are shared with DBRecordManager's cleanup update.
     */
    public final static String TYPE_COLUMNNAME = "type";
    public final static int TYPE_COLUMNTYPE = Types.TINYINT;
    public final static String SINFO_COLUMNNAME = "sinfo";
    public final static int SINFO_COLUMNTYPE = Types.VARCHAR;
    public final static String MSG_COLUMNNAME = "msg";
    public final static int MSG_COLUMNTYPE = Types.VARCHAR;
    public final static String TRACE_COLUMNNAME = "trace";
    public final static int TRACE_COLUMNTYPE = Types.LONGVARCHAR;
    public final static String LOGTIME_COLUMNNAME = "logtime";
    public final static int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    /**
     * Eagerly created single instance; the constructor is protected for ScheduleRecord, which extends it.
     */
    private static ErrorRecord INSTANCE = new ErrorRecord();

    protected ErrorRecord() {
    }

    // 单态模式.
    public static ErrorRecord getInstance() {
        return INSTANCE;
    }

    /**
     * 创建插入.
     * @param tname 表名
     * @param type 类型
     * @param sinfo 异常信息
     * @param msg 错误信息
     * @param trace 堆栈
     * @param date 时间
     * @return 插入
     */
    public Insert createInsert(String tname, short type, String sinfo, String msg, String trace, Date date) {
        // A null date yields null, which DBRecordManager.executeInsert treats as nothing to write.
        if (date == null) {
            return null;
        }
        // The table comes from getTableName rather than the constant, so a subclass that overrides
        // it writes these columns into its own table.
        Insert ins = new Insert(new Table(this.getTableName()));
        ins.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, tname);
        ins.addColumn(TYPE_COLUMNNAME, TYPE_COLUMNTYPE, new Short(type));
        // sinfo, msg and trace are added only when non-null, so a missing value is left out of the
        // statement instead of being bound as null.
        if (sinfo != null) {
            ins.addColumn(SINFO_COLUMNNAME, SINFO_COLUMNTYPE, sinfo);
        }
        if (msg != null) {
            ins.addColumn(MSG_COLUMNNAME, MSG_COLUMNTYPE, msg);
        }
        if (trace != null) {
            ins.addColumn(TRACE_COLUMNNAME, TRACE_COLUMNTYPE, trace);
        }
        ins.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, date);
        return ins;
    }

    /**
     * 取表名.
     * @return 表名
     */
    public String getTableName() {
        return ErrorRecord.TABLE_NAME;
    }
}
