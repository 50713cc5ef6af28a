package com.fr.data;

import com.fr.base.TableData;

/**
 * Holds a report's own data sets.
 */
public interface TableDataSource {
    /**
     * The data set of that name, null when there is none.
     */
    TableData getTableData(String name);
}
