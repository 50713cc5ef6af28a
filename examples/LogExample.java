/*
 * Writes one error entry and one execution entry through a new DBRecordManager. It then reads the
 * embedded HSQLDB log database back over plain JDBC and prints every row of fr_errrecord and
 * fr_executerecord as lowercase column=value pairs. The JDBC connection is closed before the
 * manager's timer is cancelled and the database is shut down.
 */
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.record.DBRecordManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Records an error and an execution into the embedded log database (logdb/ in the working
 * directory), then prints the rows read back with plain JDBC.
 */
public class LogExample {
    public static void main(String[] args) throws Exception {
        DBRecordManager manager = new DBRecordManager();
        manager.recordErrorInfo("/demo.cpt", (short) 1, "java.lang.ArithmeticException", "/ by zero",
                "at Demo.run(Demo.java:12)");
        manager.recordExecuteInfo("/demo.cpt", new DeclareRecordType((short) 0),
                new ExecuteInfo("SELECT * FROM sales", 35, "{area=north}"));
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:file:logdb/logdb", "sa", "");
        try {
            // A table name can't be bound as a ? parameter, so each fixed name is joined into the
            // query text.
            for (String table : new String[]{"fr_errrecord", "fr_executerecord"}) {
                ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM " + table);
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    StringBuilder row = new StringBuilder(table).append(':');
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // JDBC columns count from 1, and HSQLDB reports unquoted names in upper
                        // case, hence toLowerCase.
                        row.append(' ').append(meta.getColumnName(i).toLowerCase()).append('=').append(rs.getObject(i));
                    }
                    System.out.println(row);
                }
            }
        } finally {
            conn.close();
        }
        DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
        DBRecordManager.shutdownDB();
    }
}
