// Stand-in for the maker's rows data model: a data model together with the subset of its rows
// that is in use.
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.script.CalculatorKey;

/**
 * Reads through to the whole model; getRows tells which of its rows are in use.
 */
public class RowsDataModel extends AbstractDataModel {

    /**
     * Calculator attribute: the RowsDataModel that limits a data set to some rows.
     */
    public static final CalculatorKey KEY = CalculatorKey.createKey("$ROWS_DATA_MODEL");

    private final DataModel dataModel;
    private final int[] rows;

    public RowsDataModel(DataModel dataModel, int[] rows) {
        this.dataModel = dataModel;
        this.rows = rows;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public int[] getRows() {
        return rows;
    }

    public int getColumnCount() throws TableDataException {
        return dataModel.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return dataModel.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return dataModel.getValueAt(rowIndex, columnIndex);
    }
}
