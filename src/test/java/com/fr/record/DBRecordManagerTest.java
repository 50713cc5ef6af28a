/*
 * Tests DBRecordManager writing each kind of log into its own table, either in the embedded
 * database or in a plugin's database. Before each test the plugin processor is cleared, an
 * environment change is fired, and RecordTables creates any missing tables on a new connection.
 * After each test the log session is cleared, any timer is cancelled and the connection is closed.
 * Every row carries a tname unique to the test, so rows left by other tests are never matched. The
 * cases cover column mapping, blank and missing values, a failed start, switching to a plugin
 * database and shutting it down, and the weekly trace cleanup.
 */
package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralContext;
import com.fr.general.LogDuration;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.LogDBRecordProcessor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class DBRecordManagerTest {
    /**
     * Type code 2, expected back in the type column of the execute and print rows.
     */
    private static final DeclareRecordType TYPE = new DeclareRecordType((short) 2);
    /**
     * nanoTime makes the name unique per test, because every test writes into the same database.
     */
    private final String tname = "/t" + System.nanoTime() + ".cpt";
    private Connection conn;

    @Before
    public void embeddedDatabase() throws Exception {
        ExtraClassManager.getInstance().setLogRecordProcessor(null);
        // The plugin test shows that an environment change makes getDB return a new database
        // object, so this picks up the cleared processor.
        GeneralContext.fireEnvChanged();
        conn = DBRecordManager.getDB().createConnection();
        // Creates only missing tables, so it does nothing once an earlier test has made them.
        new RecordTables().generatorModuleTables(conn);
    }

    @After
    public void stop() throws Exception {
        FRLogManager.setSession(null);
        // The timer is static and is checked for null because it may never have been created.
        if (DBRecordManager.DB_RECORD_MANAGER_TIMER != null) {
            DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
        }
        conn.close();
    }

    private Map<String, Object> row(Connection conn, String table) throws Exception {
        // Rows are filtered by this test's tname. The map is empty when nothing matches, and a
        // second matching row fails the assertion.
        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM " + table + " WHERE tname = '" + tname + "'");
        Map<String, Object> row = new HashMap<String, Object>();
        if (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // Lower-cased keys let the assertions use lower-case column names whatever case
                // the database reports.
                row.put(rs.getMetaData().getColumnName(i).toLowerCase(), rs.getObject(i));
            }
            assertFalse(rs.next());
        }
        return row;
    }

    private void recordEveryKind(DBRecordManager manager, String tname) throws Exception {
        manager.recordErrorInfo(tname, (short) 1, "sinfo", "msg", "trace");
        // A null trace is stored as SQL NULL, which reads back as the text "null" in the joined
        // string.
        manager.recordScheduleInfo(tname, (short) 3, "ssinfo", "smsg", null, "sinfo2");
        manager.recordFSInfo(tname, "fsparam", "fsinfo");
        manager.recordExecuteInfo(tname, TYPE, new ExecuteInfo("SELECT 1", 42, "a=1"));
        manager.recordAccessNoExecuteInfo(tname, TYPE, new ExecuteInfo("SELECT 2", 7, "b=2"));
        manager.recordExportInfo(tname, "SELECT 3", TYPE, 9, "c=3");
        manager.recordPrintInfo(tname, "pparam", TYPE);
    }

    @Test
    public void recordsEveryKindIntoItsTable() throws Exception {
        Map<String, Object> session = new HashMap<String, Object>();
        session.put("ip", "127.0.0.1");
        session.put("username", "anna");
        session.put("userrole", "admin");
        session.put("browser", "firefox");
        // The session's duration parameters supply ip, username, userrole and browser to the rows
        // that record them.
        FRLogManager.setSession(new LogDuration() {
            public Map durationParameters() {
                return session;
            }
        });
        DBRecordManager manager = new DBRecordManager();
        recordEveryKind(manager, tname);
        assertTrue(manager.isOK());

        Map<String, Object> error = row(conn, "fr_errrecord");
        assertEquals("sinfo msg trace 1", error.get("sinfo") + " " + error.get("msg") + " " + error.get("trace") + " " + error.get("type"));
        assertNotNull(error.get("logtime"));
        Map<String, Object> schedule = row(conn, "fr_schedulerecord");
        assertEquals("ssinfo smsg null sinfo2 3", schedule.get("sinfo") + " " + schedule.get("msg") + " "
                + schedule.get("trace") + " " + schedule.get("info") + " " + schedule.get("type"));
        Map<String, Object> fs = row(conn, "fr_fsrecord");
        assertEquals("fsparam fsinfo", fs.get("param") + " " + fs.get("info"));
        // Both the executed and the not-executed access land in fr_executerecord. Sorting by time
        // puts the 7 entry before the 42 one.
        ResultSet rs = conn.createStatement().executeQuery("SELECT sql, time, param, ip, username, userrole, browser, type"
                + " FROM fr_executerecord WHERE tname = '" + tname + "' ORDER BY time");
        assertTrue(rs.next());
        assertEquals("SELECT 2 7 b=2 127.0.0.1 anna admin firefox", rs.getString(1) + " " + rs.getInt(2) + " "
                + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5) + " " + rs.getString(6) + " " + rs.getString(7));
        assertTrue(rs.next());
        assertEquals("SELECT 1 42 a=1 2", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getInt(8));
        Map<String, Object> export = row(conn, "fr_exportrecord");
        assertEquals("SELECT 3 9 c=3 anna", export.get("sql") + " " + export.get("time") + " " + export.get("param") + " " + export.get("username"));
        // Export rows also record a memory figure, checked only to be positive.
        assertTrue(((Number) export.get("memory")).longValue() > 0);
        Map<String, Object> print = row(conn, "fr_printrecord");
        assertEquals("pparam 2 admin", print.get("param") + " " + print.get("type") + " " + print.get("userrole"));

        // The lookup uses the upper-case table name HSQLDB stores. The index name is the table
        // plus logtime, as RecordTables builds it.
        ResultSet index = conn.getMetaData().getIndexInfo(null, null, "FR_PRINTRECORD", false, false);
        boolean found = false;
        while (index.next()) {
            found |= "FR_PRINTRECORD_LOGTIME".equals(index.getString("INDEX_NAME"));
        }
        assertTrue(found);
    }

    @Test
    public void leavesOutWhatItIsNotGiven() throws Exception {
        DBRecordManager manager = new DBRecordManager();
        manager.recordPrintInfo(tname, null, TYPE);
        Map<String, Object> print = row(conn, "fr_printrecord");
        assertEquals(tname, print.get("tname"));
        // With no session set, ip stays null. A null param also stays null rather than being
        // written as text.
        assertNull(print.get("ip"));
        assertNull(print.get("param"));
        // With null sinfo, msg and trace, createInsert builds no insert at all and returns null.
        assertNull(ErrorRecord.getInstance().createInsert(tname, (short) 1, null, null, null, null));

        String blank = " ";
        // A tname of one space causes the fs, execute, export and print records to be skipped, so
        // their counts sum to 0 while isOK stays true.
        recordEveryKind(manager, blank);
        assertTrue(manager.isOK());
        // FROM (VALUES(0)) gives HSQLDB the one-row source it needs to select the sum of the
        // subqueries.
        ResultSet rs = conn.createStatement().executeQuery("SELECT (SELECT COUNT(*) FROM fr_fsrecord WHERE tname = '" + blank
                + "') + (SELECT COUNT(*) FROM fr_executerecord WHERE tname = '" + blank
                + "') + (SELECT COUNT(*) FROM fr_exportrecord WHERE tname = '" + blank
                + "') + (SELECT COUNT(*) FROM fr_printrecord WHERE tname = '" + blank + "') FROM (VALUES(0))");
        rs.next();
        assertEquals(0, rs.getInt(1));
    }

    @Test
    public void staysSilentAfterAFailedStart() throws Exception {
        // No registered driver accepts this URL, so the first record throws and isOK turns false.
        ExtraClassManager.getInstance().setLogRecordProcessor(new Processor("jdbc:none:logdb"));
        GeneralContext.fireEnvChanged();
        DBRecordManager manager = new DBRecordManager();
        try {
            manager.recordErrorInfo(tname, (short) 1, "sinfo", "msg", "trace");
            fail();
        } catch (Exception e) {
            assertFalse(manager.isOK());
        }
        // Even once the embedded database is back, the manager that failed writes nothing, so no
        // row appears for this tname.
        ExtraClassManager.getInstance().setLogRecordProcessor(null);
        GeneralContext.fireEnvChanged();
        manager.recordErrorInfo(tname, (short) 1, "sinfo", "msg", "trace");
        assertTrue(row(conn, "fr_errrecord").isEmpty());
    }

    @Test
    public void writesToAPluginDatabaseAndClosesIt() throws Exception {
        Processor processor = new Processor("jdbc:hsqldb:mem:pluginlog");
        ExtraClassManager.getInstance().setLogRecordProcessor(processor);
        GeneralContext.fireEnvChanged();
        DBRecordManager manager = new DBRecordManager();
        manager.recordFSInfo(tname, "param", "info");
        // Opening the same named in-memory URL shows the plugin's rows. The embedded database gets
        // none.
        Connection plugin = DriverManager.getConnection("jdbc:hsqldb:mem:pluginlog", "sa", "");
        assertEquals("param", row(plugin, "fr_fsrecord").get("param"));
        assertTrue(row(conn, "fr_fsrecord").isEmpty());
        // shutdownDB calls the processor's showdown, which runs SHUTDOWN, so the plugin connection
        // opened above then reports being closed.
        DBRecordManager.shutdownDB();
        assertTrue(processor.closed);
        assertShutDown(plugin);

        ExtraClassManager.getInstance().setLogRecordProcessor(null);
        // After the shutdown, with the processor cleared, records reach the embedded database
        // again without an environment change being fired.
        manager.recordFSInfo(tname, "param2", "info");
        assertEquals("param2", row(conn, "fr_fsrecord").get("param"));
        Object embedded = DBRecordManager.getDB();
        // getDB keeps returning the same object until an environment change makes it build a new
        // one.
        assertSame(embedded, DBRecordManager.getDB());
        GeneralContext.fireEnvChanged();
        assertNotSame(embedded, DBRecordManager.getDB());
        DBRecordManager.shutdownDB();
        assertShutDown(conn);
        // The embedded database was just shut down, so a new connection is opened for stop() to
        // close.
        conn = DBRecordManager.getDB().createConnection();
    }

    private static void assertShutDown(Connection conn) {
        try {
            // Any query on a shut-down database must fail with a message that mentions "closed".
            conn.createStatement().executeQuery("SELECT 1 FROM (VALUES(0))");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("closed"));
        }
    }

    @Test
    public void weeklyTaskClearsTracesFromThirtyToSevenDaysOld() throws Exception {
        DBRecordManager manager = new DBRecordManager();
        manager.recordErrorInfo(tname, (short) 1, "new", "m", "trace");
        // A day is 24 × 3600 × 1000 = 86,400,000 ms, held as a long. So 40 days (3,456,000,000 ms,
        // past the int range) does not overflow.
        long day = 24L * 3600 * 1000;
        for (int daysAgo : new int[]{10, 40}) {
            // These rows go in directly, not through the manager, so their logtime can be set 10
            // and 40 days back.
            new JdbcTemplate(DBRecordManager.getDB()).execute(ErrorRecord.getInstance().createInsert(
                    tname, (short) 1, "old" + daysAgo, "m", "trace", new Date(System.currentTimeMillis() - daysAgo * day)));
        }
        // Built by reflection with setAccessible, and given the manager as its enclosing instance.
        // It is then run at once rather than waiting for the timer.
        java.lang.reflect.Constructor<?> task = Class.forName("com.fr.record.DBRecordManager$DelTimerTask")
                .getDeclaredConstructor(DBRecordManager.class);
        task.setAccessible(true);
        ((TimerTask) task.newInstance(manager)).run();

        ResultSet rs = conn.createStatement().executeQuery(
                "SELECT sinfo, msg, trace FROM fr_errrecord WHERE tname = '" + tname + "' ORDER BY sinfo");
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append(';');
        }
        // Only the 10-day row loses its trace. The new row is under 7 days old and the 40-day row
        // is past 30. Ordering by sinfo keeps the expected string fixed.
        assertEquals("new m trace;old10 m null;old40 m trace;", rows.toString());
    }

    /**
     * Points the manager at an HSQLDB URL. closed records that showdown was called.
     */
    private static class Processor implements LogDBRecordProcessor {
        private final String url;
        private boolean closed;

        Processor(String url) {
            this.url = url;
        }

        public String driver() {
            return "org.hsqldb.jdbc.JDBCDriver";
        }

        public String url() {
            return url;
        }

        public String username() {
            return "sa";
        }

        public String password() {
            return "";
        }

        public String originalCharset() {
            return "GBK";
        }

        public String newCharset() {
            return "UTF-8";
        }

        public void showdown(Connection con) throws Exception {
            // SHUTDOWN closes the whole HSQLDB database, not just this connection, which is why
            // the separate test connection also reports being closed.
            con.createStatement().execute("SHUTDOWN");
            closed = true;
        }
    }
}
