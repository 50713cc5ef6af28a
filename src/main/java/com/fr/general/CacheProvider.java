package com.fr.general;

import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DB data models that shared data sets use, one for each database, SQL and row limit.
 */
public class CacheProvider {
    /**
     * The key is the list of database, SQL and boxed row limit, compared element by element.
     */
    private final Map<List<Object>, DataModel> models = new HashMap<List<Object>, DataModel>();

    public synchronized DataModel get(Connection database, String sql, int maxMemRowCount) {
        List<Object> key = Arrays.<Object>asList(database, sql, maxMemRowCount);
        DataModel model = models.get(key);
        if (model == null) {
            // One model for each key, so every caller sharing that data set runs the query once.
            // Access is synchronized because the map is a HashMap.
            model = DBTableData.createCacheableDBResultSet(database, sql, maxMemRowCount);
            models.put(key, model);
        }
        return model;
    }
}
