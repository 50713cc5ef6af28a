/*
 * Describes the columns and SQL types of the fr_fsrecord table. It builds the INSERT for one entry
 * from a tname, an optional param and optional info, stamped with the current time. One stateless
 * instance serves all callers.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;
import com.fr.stable.StringUtils;

import java.sql.Types;
import java.util.Date;

/**
 * FS相关日志.
 */
public class FSRecord implements Record {
    public final static String TABLE_NAME = "fr_fsrecord";
    public final static String TNAME_COLUMNNAME = "tname";
    public final static int TNAME_COLUMNTYPE = Types.VARCHAR;
    public final static String PARAM_COLUMNNAME = "param";
    public final static int PARAM_COLUMNTYPE = Types.VARCHAR;
    public final static String INFO_COLUMNNAME = "info";
    public final static int INFO_COLUMNTYPE = Types.VARCHAR;
    public final static String LOGTIME_COLUMNNAME = "logtime";
    public final static int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    private static FSRecord INSTANCE = new FSRecord();

    private FSRecord() {
    }

    public static FSRecord getInstance() {
        return INSTANCE;
    }

    /**
     * A blank tname gives null, and nothing is recorded; null param or info are left out.
     */
    public Insert createInsert(String tname, String param, String info) {
        // Callers must check for null, which a null or blank tname gives.
        if (StringUtils.isBlank(tname)) {
            return null;
        }
        Insert ins = new Insert(new Table(getTableName()));
        ins.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, tname);
        // Null values are left out of the statement: with param null, the SQL is INSERT INTO
        // fr_fsrecord (tname, info, logtime) VALUES (?, ?, ?).
        if (param != null) {
            ins.addColumn(PARAM_COLUMNNAME, PARAM_COLUMNTYPE, param);
        }
        if (info != null) {
            ins.addColumn(INFO_COLUMNNAME, INFO_COLUMNTYPE, info);
        }
        // logtime is the time the insert is built, not the time it runs.
        ins.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, new Date());
        return ins;
    }

    public String getTableName() {
        return FSRecord.TABLE_NAME;
    }
}
