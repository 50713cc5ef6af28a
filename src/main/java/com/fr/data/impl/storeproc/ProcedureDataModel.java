/*
 * Holds one stored-procedure result set fully in memory, with its name and column count, all read
 * in the constructor.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.impl.AbstractDBDataModel;
import com.fr.general.data.DataModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * One result set of a stored procedure's call, read into memory.
 */
public class ProcedureDataModel implements DataModel {
    private final String name;
    private final int columnCount;
    private final List<Object[]> rows;

    public ProcedureDataModel(String name, ResultSet rs) throws SQLException {
        this.name = name;
        this.columnCount = rs.getMetaData().getColumnCount();
        // Passing -1 reads every row now, consuming the result set before the statement moves on
        // to its next result and closes this one.
        this.rows = AbstractDBDataModel.readRows(rs, -1);
    }

    public String getName() {
        return name;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rows.size();
    }
}
