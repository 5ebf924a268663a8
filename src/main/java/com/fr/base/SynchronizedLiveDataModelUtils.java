package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;

import java.util.Map;

/**
 * The data models a running execution has opened (by data set name), and the executor of the
 * current thread that makes database data models.
 */
public class SynchronizedLiveDataModelUtils {

    /**
     * Calculator attribute: the map of live data models (name to model) of the execution.
     */
    public static final CalculatorKey CUR_LIVE_RS = CalculatorKey.createKey("$CUR_LIVE_RS");

    /**
     * Per thread: a thread that later runs other work keeps the creator until put(null) is called.
     */
    private static final ThreadLocal<DataModelCreator> CURRENT = new ThreadLocal<DataModelCreator>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * Sets (or, with null, clears) the executor of this thread.
     */
    public static void put(DataModelCreator creator) {
        if (creator == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(creator);
        }
    }

    public static DataModelCreator getCurrent() {
        return CURRENT.get();
    }

    /**
     * The model of the named data set: the one already open in the map, else a new one from the
     * calculation's table data source (kept in the map). Null when no data set has the name.
     */
    public static DataModel getLiveDataModel(Map<String, DataModel> map, Calculator calculator, String name) {
        // A null name returns before locking; a null map fails at the synchronized block.
        if (name == null) {
            return null;
        }
        // Locking the map means two threads asking for the same name get one shared model.
        // Creation runs under the lock, so a slow data set blocks every lookup on this map.
        synchronized (map) {
            DataModel model = map.get(name);
            if (model != null) {
                return model;
            }
            TableData tableData = findTableData(calculator, name);
            if (tableData == null) {
                return null;
            }
            model = tableData.createDataModel(calculator);
            // A null model is not stored, so the next call tries to create it again.
            if (model != null) {
                map.put(name, model);
            }
            return model;
        }
    }

    /**
     * A model of the named data set already open in the calculation's live map, or null.
     */
    public static DataModel getSELiveDataModel4Share(Calculator calculator, String name) {
        // Only looks; it never creates a model. It is null when the attribute is missing or not a
        // Map.
        Object map = calculator == null ? null : calculator.getAttribute(CUR_LIVE_RS);
        if (map instanceof Map) {
            Object model = ((Map) map).get(name);
            return model instanceof DataModel ? (DataModel) model : null;
        }
        return null;
    }

    /**
     * The model of a database data set for the query.
     */
    public static DataModel createDefaultDBDataModel(DBTableData dbTableData, String sql) {
        // A new data set on the same connection with the given query. The new calculator does not
        // see the current calculation's parameters.
        DBTableData td = new DBTableData(dbTableData.getDatabase(), sql);
        return td.createDataModel(Calculator.createCalculator());
    }

    private static TableData findTableData(Calculator calculator, String name) {
        if (calculator == null) {
            return null;
        }
        Object source = calculator.getAttribute(TableDataSource.KEY);
        if (source instanceof TableDataSource) {
            return ((TableDataSource) source).getTableData(name);
        }
        return null;
    }
}
