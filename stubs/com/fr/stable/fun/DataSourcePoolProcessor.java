// Stand-in for the maker's stable library (com.fr.stable.fun.DataSourcePoolProcessor): written from this project's callers.
package com.fr.stable.fun;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/** Loads the data sets of a calculation ahead, in parallel, and hands out the loaded ones. */
public interface DataSourcePoolProcessor {

    void parallelLoad(Calculator calculator, boolean report);

    DataModel getLoadedDataModel(Calculator calculator, String tableName);

    void clear();
}
