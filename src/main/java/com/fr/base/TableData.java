package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * A data set definition, which makes its DataModel for a calculation.
 */
public interface TableData {
    /**
     * Ignores the calculator and always gives the shared empty model.
     */
    TableData EMPTY_TABLEDATA = new TableData() {
        public DataModel createDataModel(Calculator calculator) {
            return DataModel.EMPTY_DATAMODEL;
        }
    };

    DataModel createDataModel(Calculator calculator);
}
