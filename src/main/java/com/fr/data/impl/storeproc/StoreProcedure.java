package com.fr.data.impl.storeproc;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.sql.CallableStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure's call, whose result sets are data sets.
 */
public class StoreProcedure implements TableData {
    private final Connection database;
    private final String query;

    /**
     * @param query the text of the call, such as "CALL proc()"
     */
    public StoreProcedure(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    /**
     * A procedure has no single model; its result sets come from creatDataModel.
     */
    public DataModel createDataModel(Calculator calculator) {
        return DataModel.EMPTY_DATAMODEL;
    }

    /**
     * Runs the call: every result set it yields, in order, named Table1, Table2 and so on. A
     * failure is logged and gives an empty array.
     */
    public ProcedureDataModel[] creatDataModel(Calculator calculator) {
        List<ProcedureDataModel> models = new ArrayList<ProcedureDataModel>();
        java.sql.Connection conn = null;
        try {
            conn = database.createConnection();
            CallableStatement call = conn.prepareCall(query);
            // Update counts are stepped over but not kept. The results end only when the current
            // one is not a result set and getUpdateCount() is -1.
            for (boolean isResultSet = call.execute(); isResultSet || call.getUpdateCount() != -1;
                    isResultSet = call.getMoreResults()) {
                if (isResultSet) {
                    // Only result sets are counted, so the names stay Table1, Table2 and so on
                    // with no gaps left by update counts.
                    models.add(new ProcedureDataModel("Table" + (models.size() + 1), call.getResultSet()));
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // Clearing here means a failure part way through returns no models rather than some of
            // them.
            models.clear();
        } finally {
            DBUtils.closeConnection(conn);
        }
        return models.toArray(new ProcedureDataModel[models.size()]);
    }
}
