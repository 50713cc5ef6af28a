/*
 * Keeps one process-wide registry of named data sets and named stored procedures in two concurrent
 * maps, reached through getInstance. A put replaces any earlier entry of the same name. A null
 * name or value throws, because ConcurrentHashMap allows neither.
 */
package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.impl.storeproc.StoreProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's global data sets and stored procedures.
 */
public class DatasourceManager {
    private static final DatasourceManager INSTANCE = new DatasourceManager();
    private final Map<String, TableData> tableDatas = new ConcurrentHashMap<String, TableData>();
    private final Map<String, StoreProcedure> procedures = new ConcurrentHashMap<String, StoreProcedure>();

    public static DatasourceManager getInstance() {
        return INSTANCE;
    }

    public void putTableData(String name, TableData tableData) {
        tableDatas.put(name, tableData);
    }

    public void putProcedure(String name, StoreProcedure procedure) {
        procedures.put(name, procedure);
    }

    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public StoreProcedure getProcedure(String name) {
        return procedures.get(name);
    }

    public List<String> getProcedureNames() {
        // Returns a copy, so changing it leaves the registry untouched.
        return new ArrayList<String>(procedures.keySet());
    }

    public boolean isProcedureName(String name) {
        return procedures.containsKey(name);
    }

    /**
     * The procedure whose name followed by "_" begins dsName, null when none.
     */
    public StoreProcedure getProcedureBy_dsName(String dsName) {
        // For dsName "sales_Table2", a procedure named sales matches. If several names match, the
        // map's iteration order decides which one is returned.
        for (Map.Entry<String, StoreProcedure> entry : procedures.entrySet()) {
            if (dsName.startsWith(entry.getKey() + "_")) {
                return entry.getValue();
            }
        }
        return null;
    }
}
