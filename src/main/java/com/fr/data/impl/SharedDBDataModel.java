package com.fr.data.impl;

import com.fr.data.index.DefaultIndexDataModel;

/**
 * One caller's view of a DB data model that several callers share: its counts are the shared
 * model's.
 */
public class SharedDBDataModel extends DefaultIndexDataModel {
    /**
     * Counts go straight to the shared model, so every wrapper sees its single load.
     */
    public SharedDBDataModel(AbstractDBDataModel shared) {
        super(shared);
    }
}
