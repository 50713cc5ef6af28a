/*
 * Runs one SQL query lazily. The first getColumnCount or getRowCount calls load, which opens a
 * connection from the database definition, keeps up to maxMemRowCount rows in memory and closes
 * the connection. Later calls reuse the stored rows. A failed load leaves rows null, so the next
 * call runs the query again. ProcedureDataModel also uses the static readRows.
 */
package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query, run at the first count read and kept in memory.
 */
public abstract class AbstractDBDataModel implements DataModel {
    private final Connection database;
    private final String sql;
    private final int maxMemRowCount;
    private final List<SharedDBDataModel> sharers = new ArrayList<SharedDBDataModel>();
    private int columnCount;
    private List<Object[]> rows;

    protected AbstractDBDataModel(Connection database, String sql, int maxMemRowCount) {
        this.database = database;
        this.sql = sql;
        this.maxMemRowCount = maxMemRowCount;
    }

    /**
     * Keeps a wrapper that shares this model.
     */
    public synchronized void register(SharedDBDataModel sharer) {
        sharers.add(sharer);
    }

    public int getColumnCount() throws TableDataException {
        load();
        return columnCount;
    }

    public int getRowCount() throws TableDataException {
        load();
        return rows.size();
    }

    /**
     * Synchronized, so concurrent first reads run the query once. Because every reader passes
     * through this lock first, the lock also makes columnCount and rows visible to each thread.
     */
    private synchronized void load() throws TableDataException {
        if (rows != null) {
            return;
        }
        java.sql.Connection conn = null;
        try {
            conn = database.createConnection();
            ResultSet rs = conn.createStatement().executeQuery(sql);
            // columnCount is written before readRows, so a read failure leaves it set while rows
            // stays null, and the query reruns next time.
            columnCount = rs.getMetaData().getColumnCount();
            rows = readRows(rs, maxMemRowCount);
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * The rows of the result set, at most maxRowCount of them (-1: all).
     */
    public static List<Object[]> readRows(ResultSet rs, int maxRowCount) throws SQLException {
        int columnCount = rs.getMetaData().getColumnCount();
        List<Object[]> rows = new ArrayList<Object[]>();
        // The limit is tested before rs.next, so the cursor never moves past the last kept row.
        // With 2 and five rows, two come back; 0 gives an empty list.
        while ((maxRowCount < 0 || rows.size() < maxRowCount) && rs.next()) {
            Object[] row = new Object[columnCount];
            for (int i = 0; i < columnCount; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
        return rows;
    }
}
