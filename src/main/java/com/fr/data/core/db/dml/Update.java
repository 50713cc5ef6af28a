package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.HSQLDialect;

import java.util.ArrayList;
import java.util.List;

public class Update {
    private final Table table;
    private final Where where;
    private final StringBuilder columns = new StringBuilder();
    private final List<Object[]> parameters = new ArrayList<Object[]>();

    public Update(Table table, Where where, HSQLDialect dialect) {
        this.table = table;
        this.where = where;
    }

    /**
     * A null value sets SQL NULL.
     */
    public void addColumn(String column, int sqlType, Object value) {
        // Example: a then b give "UPDATE t SET a = ?, b = ?".
        columns.append(columns.length() == 0 ? "" : ", ").append(column).append(" = ?");
        parameters.add(new Object[]{value, sqlType});
    }

    public String getSQL() {
        return "UPDATE " + table.getName() + " SET " + columns + where.getSQL();
    }

    /**
     * The values of the set columns, then those of the conditions, each as {value, SQL type}.
     */
    public List<Object[]> getParameters() {
        // The SET values must come first because their "?" marks come before the WHERE marks in
        // getSQL.
        List<Object[]> all = new ArrayList<Object[]>(parameters);
        all.addAll(where.getParameters());
        return all;
    }
}
