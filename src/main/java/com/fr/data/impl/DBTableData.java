package com.fr.data.impl;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * A data set that is a query on a database.
 */
public class DBTableData implements TableData {
    /**
     * This is the connection definition; the query runs on a new JDBC connection opened from it.
     */
    private final Connection database;
    private final String query;
    private final boolean shareTableData;
    private final int maxMemRowCount;

    /**
     * @param maxMemRowCount the most rows kept in memory, -1 for all
     */
    public DBTableData(Connection database, String query, boolean shareTableData, int maxMemRowCount) {
        this.database = database;
        this.query = query;
        this.shareTableData = shareTableData;
        this.maxMemRowCount = maxMemRowCount;
    }

    public Connection getDatabase() {
        return database;
    }

    public boolean isShareTableData() {
        return shareTableData;
    }

    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }

    public DataModel createDataModel(Calculator calculator) {
        // The calculator is not passed on; only this data set and its query are.
        return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, query);
    }

    /**
     * A model whose query runs at its first count read, keeping at most maxMemRowCount rows.
     */
    public static AbstractDBDataModel createCacheableDBResultSet(Connection database, String sql, int maxMemRowCount) {
        // AbstractDBDataModel is abstract but has no abstract methods, so the empty body is enough
        // to make an instance. Nothing runs until a count is read.
        return new AbstractDBDataModel(database, sql, maxMemRowCount) {
        };
    }
}
