/*
 * Extends the session-aware row with execution details taken from an ExecuteInfo: elapsed time,
 * SQL text and memory, plus the session's browser value.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.general.ExecuteInfo;

import java.sql.Types;

public abstract class NTTRecord extends NTRecord {


    public final static String TIME_COLUMNNAME = "time";
    public final static int TIME_COLUMNTYPE = Types.INTEGER;
    public final static String SQL_COLUMNNAME = "sql";
    public final static int SQL_COLUMNTYPE = Types.VARCHAR;
    public final static String BROWSER_COLUMNNAME = "browser";
    public final static int BROWSER_COLUMNTYPE = Types.VARCHAR;
    public final static String MEMORY_COLUMNNAME = "memory";
    public final static int MEMORY_COLUMNTYPE = Types.NUMERIC;

    /**
     * 创建插入.
     * @param tname     表名
     * @param type      类型
     * @param info      执行信息
     * @return 插入
     */
    public Insert createInsert(String tname, short type, ExecuteInfo info) {
        // The parameter map string fills the param column; when a blank tname makes the base
        // return null, the extra columns are skipped and null is returned.
        Insert ins = super.createInsert(tname, type, info.getParameterMapString());
        if (ins != null) {
            ins.addColumn(NTTRecord.TIME_COLUMNNAME, NTTRecord.TIME_COLUMNTYPE, new Long(info.getExecuteTime()));
            ins.addColumn(NTTRecord.SQL_COLUMNNAME, NTTRecord.SQL_COLUMNTYPE, info.getSqlInfo());
            ins.addColumn(NTTRecord.MEMORY_COLUMNNAME, NTTRecord.MEMORY_COLUMNTYPE, info.getMemory());
            // Fetches the session map a second time; without a session, or without a browser key,
            // that column is left out.
            insertFromMapSource(getDurationParaMap(), BROWSER_COLUMNNAME, BROWSER_COLUMNTYPE, ins);
        }
        return ins;
    }

}
