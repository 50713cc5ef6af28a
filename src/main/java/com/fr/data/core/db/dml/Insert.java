/*
 * Builds a parameterized INSERT for one table. Each addColumn appends the column name, a matching
 * ? mark and a {value, SQL type} pair, so getSQL and getParameters stay in the same order.
 */
package com.fr.data.core.db.dml;

import java.util.ArrayList;
import java.util.List;

public class Insert {
    private final Table table;
    private final StringBuilder columns = new StringBuilder();
    private final StringBuilder marks = new StringBuilder();
    private final List<Object[]> parameters = new ArrayList<Object[]>();

    public Insert(Table table) {
        this.table = table;
    }

    /**
     * A null value sets SQL NULL.
     */
    public void addColumn(String column, int sqlType, Object value) {
        // The first column gets no comma: adding a, then b, gives columns "a, b" and marks "?, ?".
        String separator = columns.length() == 0 ? "" : ", ";
        columns.append(separator).append(column);
        marks.append(separator).append('?');
        parameters.add(new Object[]{value, sqlType});
    }

    public String getSQL() {
        return "INSERT INTO " + table.getName() + " (" + columns + ") VALUES (" + marks + ")";
    }

    /**
     * The values in the order of their "?", each as {value, SQL type}.
     */
    public List<Object[]> getParameters() {
        return parameters;
    }
}
