/*
 * Tests how SynchronizedLiveDataModelUtils finds and caches live data models for a calculation.
 * The data lives in an in-memory HSQLDB with tables T and S and a procedure P that returns two
 * result sets. Each test's calculator carries the shared cache map and a report TableDataSource
 * backed by reportData. A name is looked up in report data before global data, so "both" yields
 * T's two columns. Other tests cover names split into a procedure and its _TableN result set,
 * logged query figures, shared caching and row limits, the per-thread sheet executor, and main's
 * output.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.SharedDBDataModel;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class SynchronizedLiveDataModelUtilsTest {
    /**
     * A named in-memory database, so the connections each test opens all see the rows that
     * createDatabase loaded once.
     */
    private static final JDBCDatabaseConnection DB =
            new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:live", "sa", "");
    /**
     * Report data sets for this test, looked up by name through the TableDataSource set in
     * calculation().
     */
    private final Map<String, TableData> reportData = new HashMap<String, TableData>();
    /**
     * The cache the utility fills. Tests read procedure result sets back from it by name, such as
     * P_Table2.
     */
    private final Map<String, DataModel> liveModels = new HashMap<String, DataModel>();
    private final Calculator calculator = new Calculator();

    @BeforeClass
    public static void createDatabase() throws Exception {
        Connection conn = DB.createConnection();
        // P opens two cursors. c1 gives T's column a: 1 column and 3 rows. c2 gives a, b and a+b
        // where a > 1: 3 columns and 2 rows. The counts asserted later rest on these.
        for (String sql : new String[]{"CREATE TABLE T (a INT, b INT)", "INSERT INTO T VALUES (1, 2), (3, 4), (5, 6)",
                "CREATE TABLE S (a INT)", "INSERT INTO S VALUES (1), (2), (3)",
                "CREATE PROCEDURE P() READS SQL DATA DYNAMIC RESULT SETS 2 BEGIN ATOMIC"
                        + " DECLARE c1 CURSOR WITH RETURN FOR SELECT a FROM T;"
                        + " DECLARE c2 CURSOR WITH RETURN FOR SELECT a, b, a + b FROM T WHERE a > 1;"
                        + " OPEN c1; OPEN c2; END"}) {
            conn.createStatement().execute(sql);
        }
        conn.close();
        // glob and both are global data sets reading S's one column. both is also in report data,
        // to test which one wins.
        DatasourceManager.getInstance().putTableData("glob", new DBTableData(DB, "SELECT a FROM S", false, -1));
        DatasourceManager.getInstance().putTableData("both", new DBTableData(DB, "SELECT a FROM S", false, -1));
        DatasourceManager.getInstance().putProcedure("P", new StoreProcedure(DB, "CALL P()"));
    }

    @Before
    public void calculation() {
        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveModels);
        // The cast makes reportData::get the source's single method. HashMap.get returns null for
        // an unknown name.
        calculator.setAttribute(TableDataSource.class, (TableDataSource) reportData::get);
        // JUnit makes a fresh instance, with fresh maps, for each test, so these entries are added
        // every time.
        reportData.put("rep", new DBTableData(DB, "SELECT * FROM T", false, -1));
        reportData.put("both", new DBTableData(DB, "SELECT * FROM T", false, -1));
    }

    private DataModel live(String name) {
        return SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, name);
    }

    private static void assertCounts(int columns, int rows, DataModel model) throws TableDataException {
        assertEquals(columns, model.getColumnCount());
        assertEquals(rows, model.getRowCount());
    }

    @Test
    public void findsAndCachesDataSets() throws Exception {
        DataModel model = live("rep");
        assertTrue(model instanceof DefaultIndexDataModel);
        assertCounts(2, 3, model);
        // The second lookup returns the same object from liveModels instead of building a new one.
        assertSame(model, live("rep"));
        assertCounts(1, 3, live("glob"));
        // The report's SELECT * FROM T (2 columns) wins over the global S query (1 column).
        assertCounts(2, 3, live("both"));

        // A null calculator gives null. So does one with no cache, and one with a cache but no
        // TableDataSource.
        assertNull(SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(null, "rep"));
        assertNull(SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(new Calculator(), "rep"));
        Calculator noSource = new Calculator();
        noSource.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveModels);
        assertNull(SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(noSource, "rep"));
    }

    @Test
    public void takesOtherNamesAsProcedureResultSets() throws Exception {
        // P is registered as a procedure, so it runs as one and returns its first result set: 1
        // column, 3 rows. Each set is cached as P_Table1 and P_Table2.
        assertCounts(1, 3, live("P"));
        assertTrue(liveModels.get("P_Table1") instanceof ProcedureDataModel);
        assertCounts(3, 2, liveModels.get("P_Table2"));
        // The _Table2 suffix picks the second result set: 3 columns, 2 rows.
        assertCounts(3, 2, live("P_Table2"));

        reportData.put("rep_proc", new StoreProcedure(DB, "CALL P()"));
        // A procedure in report data is found the same way, with rep_proc before the suffix naming
        // the procedure.
        assertCounts(3, 2, live("rep_proc_Table2"));
        assertTrue(liveModels.get("rep_proc_Table1") instanceof ProcedureDataModel);
        // glob is a plain data set, not a procedure, so glob_x gives an empty model rather than
        // null.
        assertCounts(0, 0, live("glob_x"));

        // An unknown name and an out-of-range result set index both give an empty 0-by-0 model.
        assertCounts(0, 0, live("nothing"));
        assertCounts(0, 0, live("P_Table9"));
        // A call that fails gives an empty array rather than an exception.
        assertEquals(0, new StoreProcedure(DB, "CALL missing()").creatDataModel(calculator).length);
    }

    @Test
    public void recordsQueryFigures() throws Exception {
        final List<String> figures = new ArrayList<String>();
        // Collects java.util.logging messages from the com.fr logger in order, so the sequence of
        // figures can be checked.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                figures.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        StringWriter log4j = new StringWriter();
        // Uses the console appender's layout, so the captured text is laid out as console output
        // is. It must contain the page and report ids split from the data set name.
        WriterAppender appender = new WriterAppender(root.getAppender("console").getLayout(), log4j);
        Logger.getLogger("com.fr").addHandler(handler);
        root.addAppender(appender);
        try {
            // The parentheses wrap pageasda_report123. Begin and end messages use the full name,
            // while the SQL figures use only the inner part.
            reportData.put("测试(pageasda_report123)", new DBTableData(DB, "SELECT * FROM T", false, -1));
            live("测试(pageasda_report123)");
            live("P");
        } finally {
            Logger.getLogger("com.fr").removeHandler(handler);
            root.removeAppender(appender);
        }
        String begin = "Data source 测试(pageasda_report123) begin";
        assertTrue(figures.toString(), figures.contains(begin));
        // The column count and row count for T (2 and 3) must directly follow the SQL time
        // message, and the end message must come right after them.
        int sql = indexStartingWith(figures, "Data source pageasda_report123 SQL execute time ns: ");
        assertTrue(figures.indexOf(begin) < sql);
        assertEquals("Data source pageasda_report123 column count: 2", figures.get(sql + 1));
        assertEquals("Data source pageasda_report123 row count: 3", figures.get(sql + 2));
        assertTrue(figures.get(sql + 3).startsWith("Data source 测试(pageasda_report123) end"));
        assertTrue(figures.contains("Data source P begin"));
        // P runs as a procedure, so it logs a begin message but no SQL execute figure.
        assertEquals(-1, indexStartingWith(figures, "Data source P SQL"));
        assertTrue(log4j.toString(), log4j.toString().contains("[pageId=pageasda reportId=report123]"));
    }

    /**
     * Returns -1 when no line has the prefix, which makes the ordering assertions fail.
     */
    private static int indexStartingWith(List<String> lines, String prefix) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void sharesCachedQueriesAndLimitsRows() throws Exception {
        // The third argument turns sharing on. The last one caps rows: -1 here, while 2 further
        // down gives 2 of S's 3 rows.
        DBTableData shared = new DBTableData(DB, "SELECT a FROM S", true, -1);
        DataModel first = SynchronizedLiveDataModelUtils.createDefaultDBDataModel(shared, "SELECT a FROM S");
        assertTrue(first instanceof SharedDBDataModel);
        assertCounts(1, 3, first);
        Connection conn = DB.createConnection();
        conn.createStatement().execute("INSERT INTO S VALUES (4)");
        // The second model is a new object but still has 3 rows, so the row inserted in between is
        // not seen and the shared query result is reused.
        DataModel second = SynchronizedLiveDataModelUtils.createDefaultDBDataModel(shared, "SELECT a FROM S");
        assertNotSame(first, second);
        assertCounts(1, 3, second);
        // Removed again so that S keeps its three rows for the other tests on the same database.
        conn.createStatement().execute("DELETE FROM S WHERE a = 4");
        conn.close();

        DBTableData limited = new DBTableData(DB, "SELECT a FROM S", false, 2);
        assertCounts(1, 2, SynchronizedLiveDataModelUtils.createDefaultDBDataModel(limited, "SELECT a FROM S"));
        // Null table data gives null rather than an exception.
        assertNull(SynchronizedLiveDataModelUtils.createDefaultDBDataModel(null, "SELECT a FROM S"));

        reportData.put("broken", new DBTableData(DB, "SELECT * FROM missing", false, -1));
        // A bad query still gives a model. The error shows up at the first row count, and its
        // message names MISSING in HSQLDB's upper case.
        DataModel broken = live("broken");
        assertNotNull(broken);
        try {
            broken.getRowCount();
            fail();
        } catch (TableDataException e) {
            assertTrue(e.getMessage().contains("MISSING"));
        }
    }

    @Test
    public void keepsOneSheetExecutorPerThread() throws Exception {
        // An empty anonymous creator, used only to compare by identity.
        DataModelCreator mine = new DataModelCreator() {
        };
        SynchronizedLiveDataModelUtils.put(mine);
        final Object[] seen = new Object[2];
        // The other thread starts with no executor and then sees only the one it put, while this
        // thread keeps mine. So the value is held per thread.
        Thread other = new Thread() {
            public void run() {
                seen[0] = SynchronizedLiveDataModelUtils.getSheetExecutor();
                SynchronizedLiveDataModelUtils.put(new DataModelCreator() {
                });
                seen[1] = SynchronizedLiveDataModelUtils.getSheetExecutor();
            }
        };
        other.start();
        other.join();
        assertNull(seen[0]);
        assertNotNull(seen[1]);
        assertSame(mine, SynchronizedLiveDataModelUtils.getSheetExecutor());
    }

    @Test
    public void mainPrintsTheInnerName() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // System.out is swapped to capture the output and restored in finally. trim drops the
            // line breaks around the printed name.
            SynchronizedLiveDataModelUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("pageasda_report123", printed.toString().trim());
    }
}
