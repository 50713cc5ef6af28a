/*
 * Base builder for log rows keyed by table name and type that also carry the current session's IP,
 * user name and role. createInsert fills the fixed columns and copies those session values from
 * the active LogDuration's parameter map when present. It then stamps the build time, and
 * subclasses supply the target table through getTableName.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogManager;
import com.fr.general.LogDuration;
import com.fr.general.Record;
import com.fr.stable.StringUtils;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class NTRecord implements Record {

    public final static String TNAME_COLUMNNAME = "tname";
    public final static int TNAME_COLUMNTYPE = Types.VARCHAR;
    public final static String TYPE_COLUMNNAME = "type";
    public final static int TYPE_COLUMNTYPE = Types.TINYINT;
    public final static String PARAM_COLUMNNAME = "param";
    public final static int PARAM_COLUMNTYPE = Types.VARCHAR;
    public final static String LOGTIME_COLUMNNAME = "logtime";
    public final static int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;
    public final static String IP_COLUMNNAME = "ip";
    public final static int IP_COLUMNTYPE = Types.VARCHAR;
    public final static String USERNAME_COLUMNNAME = "username";
    public final static int USERNAME_COLUMNTYPE = Types.VARCHAR;
    public final static String USERROLE_COLUMNNAME = "userrole";
    public final static int USERROLE_COLUMNTYPE = Types.VARCHAR;

    /**
     * 创建插入.
     * @param tname  表名
     * @param type 类型
     * @param param 参数
     * @return 插入
     */
    public Insert createInsert(String tname, short type, String param) {
        // A blank tname yields null, so the caller writes no row.
        if (StringUtils.isBlank(tname)) {
            return null;
        }
        // Read once here; NTTRecord reads the session map again for the browser column.
        Map paraMap = getDurationParaMap();
        Insert ins = new Insert(new Table(getTableName()));
        ins.addColumn(NTRecord.TNAME_COLUMNNAME, NTRecord.TNAME_COLUMNTYPE, tname);
        ins.addColumn(NTRecord.TYPE_COLUMNNAME, NTRecord.TYPE_COLUMNTYPE, new Short(type));
        if (param != null) {
            ins.addColumn(NTRecord.PARAM_COLUMNNAME, NTRecord.PARAM_COLUMNTYPE, param);
        }
        insertFromMapSource(paraMap, IP_COLUMNNAME, IP_COLUMNTYPE, ins);
        insertFromMapSource(paraMap, USERNAME_COLUMNNAME, USERNAME_COLUMNTYPE, ins);
        insertFromMapSource(paraMap, USERROLE_COLUMNNAME, USERROLE_COLUMNTYPE, ins);
        // The timestamp is taken when the Insert is built, not supplied by the caller.
        ins.addColumn(NTRecord.LOGTIME_COLUMNNAME, NTRecord.LOGTIME_COLUMNTYPE, new Date());
        return ins;
    }

    // 取当前会话的参数, 无会话时为空表
    protected Map getDurationParaMap() {
        // Without an active session the empty map makes every insertFromMapSource call a no-op.
        LogDuration logduration = FRLogManager.getSession();
        Map paraMap = new HashMap();
        if (logduration != null) {
            paraMap = logduration.durationParameters();
        }
        return paraMap;
    }

    /**
     * The map key doubles as the column name; a key mapped to null is still added, with a null
     * value.
     */
    protected void insertFromMapSource(Map map, String key, int sqlType, Insert ins) {
        if (map.containsKey(key)) {
            ins.addColumn(key, sqlType, map.get(key));
        }
    }

}
