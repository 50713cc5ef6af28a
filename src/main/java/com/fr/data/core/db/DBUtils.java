package com.fr.data.core.db;

import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.SQLException;

public class DBUtils {
    /**
     * Closes the connection, if any; a failure to close is ignored.
     */
    public static void closeConnection(Connection conn) {
        // A null connection is allowed, so a finally block can call this whether or not opening
        // the connection succeeded.
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                // nothing more can be done with it
            }
        }
    }

    /**
     * The embedded HSQLDB file database of that name, in the folder of that name in the working
     * directory; n is the size in MB its log file may reach before HSQLDB checkpoints it.
     */
    public static JDBCDatabaseConnection getEmbeddedDB(String name, int n) {
        // For example, name "logdb" and n 5 give "jdbc:hsqldb:file:logdb/logdb;hsqldb.log_size=5".
        return new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                "jdbc:hsqldb:file:" + name + "/" + name + ";hsqldb.log_size=" + n, "sa", "");
    }
}
