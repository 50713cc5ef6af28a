/*
 * Writes log rows for errors, schedule runs, FS events, executions, exports and prints into one
 * shared log database, and clears old error stack traces once a week. The static connection is
 * built on first use by getDB, from a plugin-supplied processor when one is registered and from
 * the embedded database otherwise. An environment change or shutdownDB drops it. Each record
 * method takes the instance lock and returns at once while the state is OFF or ERROR. Otherwise it
 * runs init if this instance has not yet prepared the current connection, builds an Insert through
 * a record singleton and executes it with the JdbcTemplate.
 */
package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.RecordManager;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.fun.LogDBRecordProcessor;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 数据库日志控制类.
 */
public class DBRecordManager implements RecordManager {
    /**
     * 默认的删除轨迹日志的Timer.
     */
    public static Timer DB_RECORD_MANAGER_TIMER = null;
    /**
     * Shared by every instance; cleared by the environment listener and by shutdownDB, and rebuilt
     * lazily by getDB on next use; each manager then inits again (see isInitedOnCurrentDB).
     */
    private static JDBCDatabaseConnection databaseConnection = null;
    /**
     * Built by init over the connection that is current at that moment and null before the first
     * init; isInitedOnCurrentDB compares its database with the shared field to detect a replaced
     * connection.
     */
    private JdbcTemplate jdbcTemplate;
    private static final int STATE_ERROR = -2;
    private static final int STATE_OFF = -1;
    private static final int STATE_ON = 1;
    /**
     * Record methods write only while the state is ON; OFF is held during init and during each
     * insert, and no shown method moves an instance out of ERROR.
     */
    private int state = STATE_OFF; // 状态值 为-1时不响应 为-2时出错不响应
    private boolean inited = false; // 是否已初始化
    /**
     * Span factors: 7*24*3600*1000 = 604,800,000 ms per week and 30*24*3600*1000 = 2,592,000,000
     * ms per 30 days; the second exceeds the int range, which is why every product casts its first
     * factor to long.
     */
    private int dayofweek = 7;
    private int dayofmonth = 30;
    private int hourofday = 24;
    private int secondofhour = 3600;
    private int millisofsecond = 1000;

    static {
        // Once the field is null, the next getDB builds a new connection object, and the identity
        // check in isInitedOnCurrentDB then fails, so each manager re-runs init against it.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                databaseConnection = null;
            }
        });
    }

    /**
     * A new manager is ON but not inited, so its first record call runs init.
     */
    public DBRecordManager() {
        this.state = STATE_ON;
    }

    /**
     * 初始化
     * 
     * @throws Exception
     */
    private void init() throws Exception {
        // inited is set before any work, so a failed init is not retried; the ERROR state set in
        // the catch stops later records instead.
        this.inited = true;
        this.state = STATE_OFF;
        Connection conn = null;
        try {
            // getDB may build the shared connection here; this JDBC connection serves only table
            // and index creation and is closed in finally.
            conn = getDB().createConnection();
            RecordTables rts = new RecordTables();
            rts.generatorModuleTables(conn);
            rts.generateIndexs(conn);
            // The template keeps the shared connection object itself, which isInitedOnCurrentDB
            // later compares by identity.
            this.jdbcTemplate = new JdbcTemplate(getDB());
            // Each init run creates a new Timer and stores it in the static field before
            // scheduling the cleanup.
            this.initDelTraceTimer();
        } catch (Exception ex) {
            // ERROR is set before rethrowing, so every later record call returns early and isOK
            // reports false.
            this.state = STATE_ERROR;
            throw ex;
        } finally {
            DBUtils.closeConnection(conn);
        }
        // Reached only when every step succeeded.
        this.state = STATE_ON;
    }

    /**
     * Whether init has run on the current log connection; false again once the environment
     * listener or shutdownDB has replaced or cleared that connection.
     */
    private boolean isInitedOnCurrentDB() {
        // inited is tested first, so the null template before the first init is never
        // dereferenced.
        return inited && this.jdbcTemplate.getDatabase() == databaseConnection;
    }

    /**
     * 方法是否可用.
     * 
     * @return 可用时为true
     */
    @Override
    public boolean isOK() {
        boolean isOk;
        synchronized (this) {
            // Only ERROR gives false; an instance that is OFF during a write or an init still
            // reports usable.
            isOk = (this.state != STATE_ERROR);
        }
        return isOk;
    }

    /**
     * 取得相关数据库连接.
     * 
     * @return 数据库连接
     */
    public synchronized static JDBCDatabaseConnection getDB() {
        if (databaseConnection == null) {
            DBRecordManager.initLogDBConnection();
            // Registers a shutdown hook only when a connection is built, not on every call.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    try {
                        // Locks the same class monitor that the static synchronized getDB and
                        // shutdownDB use, so the hook cannot interleave with them.
                        synchronized (DBRecordManager.class) {
                            if (databaseConnection != null) {
                                try {
                                    // The field is cleared in finally even when the shutdown
                                    // statement fails, and any exception is ignored by the outer
                                    // catch.
                                    databaseConnection.createConnection().createStatement().execute("shutdown");
                                } finally {
                                    databaseConnection = null;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            });
        }
        return databaseConnection;
    }

    /**
     * 生成数据库连接.
     */
    private static void initLogDBConnection() {
        if (databaseConnection == null) {
            // With no registered processor, the embedded database named logdb is used; otherwise
            // the processor describes the connection.
            LogDBRecordProcessor processor = ExtraClassManager.getInstance().getLogRecordProcessor();
            if (processor == null) {
                databaseConnection = DBUtils.getEmbeddedDB("logdb", 5);
            } else {
                databaseConnection = DBRecordManager.getLogDBConnection(processor);
            }
        }
    }

    private static JDBCDatabaseConnection getLogDBConnection(LogDBRecordProcessor processor) {
        // Copies driver, URL, credentials and both charset names from the processor into a new
        // connection description; nothing is opened here.
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection(processor.driver(), processor.url(),
                processor.username(), processor.password());

        connection.setOriginalCharsetName(processor.originalCharset());
        connection.setNewCharsetName(processor.newCharset());
        return connection;
    }

    /**
     * 关闭数据库.
     * @throws Exception 
     */
    public synchronized static void shutdownDB() throws Exception {
        if (databaseConnection != null) {
            try {
                // The embedded database is stopped with its own shutdown statement, while a
                // processor-backed database is handed to the processor's showdown method.
                Connection con = databaseConnection.createConnection();
                LogDBRecordProcessor processor = ExtraClassManager.getInstance().getLogRecordProcessor();
                if (processor == null) {
                    con.createStatement().execute("shutdown");
                } else {
                    processor.showdown(con);
                }
            } finally {
                // Cleared even if the shutdown throws, so the next getDB builds a new connection
                // and every manager re-inits.
                databaseConnection = null;
            }
        }
    }

    /**
     * 记录错误信息.
     * @param tname 表名
     * @param type 类型
     * @param sinfo 异常信息
     * @param msg 错误信息
     * @param trace 错误堆栈
     * @throws Exception 操作数据库产生的异常
     */
    @Override
    public void recordErrorInfo(String tname, short type, String sinfo, String msg, String trace) throws Exception {
        // Every record method follows this pattern: skip while OFF or ERROR, init if needed, hold
        // OFF for the insert, and restore ON in finally even when the insert throws.
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                // OFF或ERROR时不响应
                return;
            }
            if (!isInitedOnCurrentDB()) {
                // If init throws, the exception reaches the caller and the instance stays in
                // ERROR.
                init();
            }
            this.state = STATE_OFF; // 关闭 等当前执行完毕后再开启
            try {
                // The date is never null here, so ErrorRecord always returns an Insert.
                Insert ins = ErrorRecord.getInstance().createInsert(tname, type, sinfo, msg, trace, new Date());
                this.executeInsert(ins);
            } finally {
                // Restoring ON after a failed insert means one bad write does not stop later
                // logging.
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 记录计划任务日志信息.
     * @param tname 表名
     * @param type 类型
     * @param sinfo 异常信息
     * @param msg 错误信息
     * @param trace 错误堆栈 
     * @param info 扩展信息
     * @throws Exception 操作数据产生的异常
     */
    @Override
    public void recordScheduleInfo(String tname, short type, String sinfo, String msg, String trace, String info)
            throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                // OFF或ERROR时不响应
                return;
            }
            if (!isInitedOnCurrentDB()) {
                init();
            }
            this.state = STATE_OFF; // 关闭 等当前执行完毕后再开启
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss");
                String dateString = formatter.format(new Date());
                Date date = formatter.parse(dateString);
                Insert ins = ScheduleRecord.getInstance().createInsert(tname, type, sinfo, msg, trace, date, info);
                this.executeInsert(ins);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 记录FS相关日志.
     * @param tname 表名
     * @param param 参数
     * @param info 信息
     * @throws Exception 操作数据库产生的异常
     */
    @Override
    public void recordFSInfo(String tname, String param, String info) throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                // OFF或ERROR时不响应
                return;
            }
            if (!isInitedOnCurrentDB()) {
                init();
            }
            this.state = STATE_OFF; // 关闭 等当前执行完毕后再开启
            try {
                Insert ins = FSRecord.getInstance().createInsert(tname, param, info);
                this.executeInsert(ins);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 记录执行信息.
     * @param tname 表名
     * @param type 类型
     * @param info 信息
     * @throws Exception 操作数据产生的异常
     */
    @Override
    public void recordExecuteInfo(String tname, DeclareRecordType type, ExecuteInfo info) throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                // OFF或ERROR时不响应
                return;
            }
            if (!isInitedOnCurrentDB()) {
                init();
            }
            this.state = STATE_OFF; // 关闭 等当前执行完毕后再开启
            try {
                // The DeclareRecordType is reduced to its type mark before the row is built.
                Insert ins = ExecuteRecord.getInstance().createInsert(tname, type.getTypeMark(), info);
                this.executeInsert(ins);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 记录非执行信息.
     * @param tname 表名
     * @param type 类型
     * @param info 信息
     * @throws Exception 操作数据产生的异常
     */
    @Override
    public void recordAccessNoExecuteInfo(String tname, DeclareRecordType type, ExecuteInfo info) throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                // OFF或ERROR时不响应
                return;
            }
            if (!isInitedOnCurrentDB()) {
                init();
            }
            this.state = STATE_OFF; // 关闭 等当前执行完毕后再开启
            try {
                // Uses the same ExecuteRecord builder as recordExecuteInfo, so only the table name
                // and type mark passed by the caller tell these rows apart.
                Insert ins = ExecuteRecord.getInstance().createInsert(tname, type.getTypeMark(), info);
                this.executeInsert(ins);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 记录导出信息.
     * @param tname 表名
     * @param sql SQL
     * @param type 类型
     * @param executeTime 执行时间
     * @param parameterDescription 参数描述
     * @throws Exception 操作数据库产生的异常
     */
    @Override
    public void recordExportInfo(String tname, String sql, DeclareRecordType type, long executeTime,
            String parameterDescription) throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                // OFF或ERROR时不响应
                return;
            }
            if (!isInitedOnCurrentDB()) {
                init();
            }
            this.state = STATE_OFF; // 关闭 等当前执行完毕后再开启
            try {
                // The separate sql, time and parameter arguments are wrapped into the ExecuteInfo
                // form that the export builder takes.
                ExecuteInfo info = new ExecuteInfo(sql, executeTime, parameterDescription);
                Insert ins = ExportRecord.getInstance().createInsert(tname, type.getTypeMark(), info);
                this.executeInsert(ins);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 记录打印信息.
     * @param tname 表名
     * @param param 参数
     * @param type 类型
     * @throws Exception 操作数据产生的异常
     */
    @Override
    public void recordPrintInfo(String tname, String param, DeclareRecordType type) throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                // OFF或ERROR时不响应
                return;
            }
            if (!isInitedOnCurrentDB()) {
                init();
            }
            this.state = STATE_OFF; // 关闭 等当前执行完毕后再开启
            try {
                Insert ins = PrintRecord.getInstance().createInsert(tname, type.getTypeMark(), param);
                this.executeInsert(ins);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 执行插入操作.
     * @param ins 插入
     * @throws Exception 执行产生的异常
     */
    private void executeInsert(Insert ins) throws Exception {
        // Builders may return null for input they reject, such as a null date in ErrorRecord or a
        // blank tname in NTRecord; such records are dropped with no error.
        if (ins != null) {
            this.jdbcTemplate.execute(ins);
        }
    }

    /**
     * 启动每周执行一次的错误堆栈清理任务.
     */
    private void initDelTraceTimer() {
        DB_RECORD_MANAGER_TIMER = new Timer();
        // 第一次执行时间为下一个整周的起点
        long currTime = System.currentTimeMillis();
        // oneWeek = 7*24*3600*1000 = 604,800,000 ms.
        long oneWeek = (long) dayofweek * hourofday * secondofhour * millisofsecond;
        currTime = (currTime / oneWeek + 1) * oneWeek; // 整除一周 再加一周得到下一个整周的起点
        // Example: at 1,000,000,000 ms, 1,000,000,000 / 604,800,000 = 1, so the first run is at 2
        // * 604,800,000 = 1,209,600,000 ms. Because the weeks count from the epoch, these
        // boundaries fall on Thursday 00:00 UTC. The periodic schedule repeats with fixed delay
        // after each run.
        DB_RECORD_MANAGER_TIMER.schedule(new DelTimerTask(), new Date(currTime), oneWeek);
    }

    /**
     * 清除一周前至三十天内的错误日志堆栈.
     */

    @SuppressWarnings("deprecation")
    private class DelTimerTask extends TimerTask {

        @Override
        public void run() {
            // Both time bounds are computed from the clock on each run, so the window moves with
            // every weekly execution.
            Where cond = new Where();
            // weekAgo is now minus 604,800,000 ms and monthAgo is now minus 2,592,000,000 ms.
            Date weekAgo = new Date(System.currentTimeMillis() - (long) dayofweek * hourofday * secondofhour * millisofsecond);
            Date monthAgo = new Date(System.currentTimeMillis() - (long) dayofmonth * hourofday * secondofhour * millisofsecond);
            cond.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, 4, weekAgo);
            cond.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, 2, monthAgo);
            cond.addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, 1, "");
            Update upd = new Update(new Table(ErrorRecord.TABLE_NAME), cond, new HSQLDialect());
            // Only the trace column is set to null; every other field of the matched error rows is
            // kept.
            upd.addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, null);
            try {
                // Uses the template of the manager that started this timer. Failures are logged
                // and run returns normally, so the timer keeps its schedule.
                jdbcTemplate.execute(upd);
            } catch (Exception ex) {
                FRLogger.getLogger().error("Log_DelTimerTask action failed! : " + ex.getMessage(), ex);
            }
        }

    }

}
