/*
 * Executes Insert and Update objects against one JDBC database definition. Each becomes SQL text
 * plus {value, SQL type} pairs, which the private execute binds in order to a PreparedStatement on
 * a fresh connection.
 */
package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Update;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

/**
 * Runs each statement on a connection of its own.
 */
public class JdbcTemplate {
    private final JDBCDatabaseConnection database;

    public JdbcTemplate(JDBCDatabaseConnection database) {
        this.database = database;
    }

    public JDBCDatabaseConnection getDatabase() {
        return database;
    }

    public int execute(Insert insert) throws Exception {
        return execute(insert.getSQL(), insert.getParameters());
    }

    public int execute(Update update) throws Exception {
        return execute(update.getSQL(), update.getParameters());
    }

    private int execute(String sql, List<Object[]> parameters) throws Exception {
        Connection conn = database.createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            for (int i = 0; i < parameters.size(); i++) {
                Object value = parameters.get(i)[0];
                // The cast relies on each pair holding the SQL type as a boxed int at index 1, as
                // Insert, Update and Where store it.
                int sqlType = (Integer) parameters.get(i)[1];
                if (value == null) {
                    // A null value is bound through setNull with the declared type, so a typed SQL
                    // NULL is sent.
                    ps.setNull(i + 1, sqlType);
                } else {
                    ps.setObject(i + 1, value, sqlType);
                }
            }
            // Returns the driver's count of changed rows. The connection closes in finally whether
            // this succeeds or throws.
            return ps.executeUpdate();
        } finally {
            DBUtils.closeConnection(conn);
        }
    }
}
