package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * Makes the data model of a database data set for a query, in the running calculation.
 */
public interface DataModelCreator {

    /**
     * Each call makes a model for the given data set and query text.
     */
    DataModel createDBDataModel(DBTableData dbTableData, String sql);
}
