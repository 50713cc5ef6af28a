package com.fr.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * The index over a data model that a calculation reads through.
 */
public class DefaultIndexDataModel implements DataModel {
    private final DataModel dataModel;

    public DefaultIndexDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Counts pass straight through, so a lazy model loads here and its TableDataException reaches
     * the caller.
     */
    public int getColumnCount() throws TableDataException {
        return dataModel.getColumnCount();
    }

    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }
}
