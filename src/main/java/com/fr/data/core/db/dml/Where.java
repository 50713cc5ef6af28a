package com.fr.data.core.db.dml;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND, each comparing a column with a parameter.
 */
public class Where {
    /**
     * The index of each operator is the op value that addColumn takes.
     */
    private static final String[] OPERATORS = {"=", "<>", ">", ">=", "<", "<="};
    private final StringBuilder sql = new StringBuilder();
    private final List<Object[]> parameters = new ArrayList<Object[]>();

    /**
     * @param op the comparison: 0 "=", 1 "<>", 2 ">", 3 ">=", 4 "<", 5 "<="
     */
    public void addColumn(String column, int sqlType, int op, Object value) {
        // The leading space lets the text follow the SET list directly. An op outside 0 to 5
        // throws ArrayIndexOutOfBoundsException.
        sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(column).append(' ')
                .append(OPERATORS[op]).append(" ?");
        parameters.add(new Object[]{value, sqlType});
    }

    public String getSQL() {
        // With no conditions this is empty, so an Update built with it has no WHERE and changes
        // every row.
        return sql.toString();
    }

    /**
     * The values in the order of their "?", each as {value, SQL type}.
     */
    public List<Object[]> getParameters() {
        return parameters;
    }
}
