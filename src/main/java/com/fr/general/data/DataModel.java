package com.fr.general.data;

/**
 * The data of one data set.
 */
public interface DataModel {
    /** No columns, no rows. */
    DataModel EMPTY_DATAMODEL = new DataModel() {
        // Shared by every empty data set and never changes.
        public int getColumnCount() {
            return 0;
        }

        public int getRowCount() {
            return 0;
        }
    };

    int getColumnCount() throws TableDataException;

    int getRowCount() throws TableDataException;
}
