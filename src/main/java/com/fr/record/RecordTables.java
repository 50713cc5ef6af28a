/*
 * Creates each log record's table, and an index on its logtime column, when the database's JDBC
 * metadata shows they are missing. Both public methods walk the same fixed list of six records.
 * Table creation builds its column list by reflection over each record class's public constants.
 * Index creation runs CREATE INDEX on the table, so generatorModuleTables must run first.
 * storedName puts a name into the database's identifier case before each metadata lookup, and
 * contains scans and closes every metadata result it is given.
 */
package com.fr.record;

import com.fr.general.Record;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Creates the record tables, and the index on each one's logtime, where they are missing.
 */
public class RecordTables {
    /**
     * Both methods walk this fixed list. A record added here gets its table and index only if its
     * class declares matching *_COLUMNNAME and *_COLUMNTYPE public static constants.
     */
    private static final Record[] RECORDS = {ErrorRecord.getInstance(), ScheduleRecord.getInstance(),
            FSRecord.getInstance(), ExecuteRecord.getInstance(), ExportRecord.getInstance(),
            PrintRecord.getInstance()};

    /**
     * Each record's table has the columns of its *_COLUMNNAME constants, of the SQL types of the
     * matching *_COLUMNTYPE ones.
     */
    public void generatorModuleTables(Connection conn) throws Exception {
        DatabaseMetaData meta = conn.getMetaData();
        for (Record record : RECORDS) {
            String table = record.getTableName();
            // Metadata lookups match names in the case the database stores them, so the name is
            // converted first. contains then compares ignoring case.
            if (!contains(meta.getTables(null, null, storedName(meta, table), null), "TABLE_NAME", table)) {
                StringBuilder columns = new StringBuilder();
                // getFields also returns inherited public fields, so ScheduleRecord gets its
                // parent's columns plus info. Reflection returns them in no guaranteed order.
                for (Field field : record.getClass().getFields()) {
                    String name = field.getName();
                    if (name.endsWith("_COLUMNNAME")) {
                        // For INFO_COLUMNNAME this reads INFO_COLUMNTYPE, whose value here is
                        // Types.VARCHAR. A name with no partner constant makes getField throw
                        // NoSuchFieldException, which leaves the method.
                        int type = record.getClass().getField(name.replace("_COLUMNNAME", "_COLUMNTYPE")).getInt(null);
                        // The int code becomes a JDBCType, whose name is the SQL type. The first
                        // column gets no leading comma, so the list reads like "info VARCHAR,
                        // ...".
                        columns.append(columns.length() == 0 ? "" : ", ").append(field.get(null)).append(' ')
                                .append(JDBCType.valueOf(type).getName());
                    }
                }
                conn.createStatement().execute("CREATE TABLE " + table + " (" + columns + ")");
            }
        }
    }

    public void generateIndexs(Connection conn) throws Exception {
        DatabaseMetaData meta = conn.getMetaData();
        for (Record record : RECORDS) {
            String table = record.getTableName();
            // The index name is the table name, an underscore and the logtime column. The test
            // later finds it as FR_PRINTRECORD_LOGTIME in the upper case HSQLDB stores.
            String index = table + "_" + ErrorRecord.LOGTIME_COLUMNNAME;
            // unique=false lists every index of the table, not only unique ones.
            if (!contains(meta.getIndexInfo(null, null, storedName(meta, table), false, false), "INDEX_NAME", index)) {
                conn.createStatement().execute(
                        "CREATE INDEX " + index + " ON " + table + " (" + ErrorRecord.LOGTIME_COLUMNNAME + ")");
            }
        }
    }

    private static String storedName(DatabaseMetaData meta, String name) throws SQLException {
        // Upper case is checked first, then lower case. A database that reports neither gets the
        // name unchanged.
        if (meta.storesUpperCaseIdentifiers()) {
            return name.toUpperCase();
        }
        return meta.storesLowerCaseIdentifiers() ? name.toLowerCase() : name;
    }

    /**
     * Returns at the first case-insensitive match. A null column value never matches. The finally
     * closes the result set on every path, including a thrown SQLException.
     */
    private static boolean contains(ResultSet rs, String column, String name) throws SQLException {
        try {
            while (rs.next()) {
                if (name.equalsIgnoreCase(rs.getString(column))) {
                    return true;
                }
            }
            return false;
        } finally {
            rs.close();
        }
    }
}
