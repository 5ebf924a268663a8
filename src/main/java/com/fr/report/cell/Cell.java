package com.fr.report.cell;

import com.fr.calculate.cell.CellProvider;

/**
 * A cell's place in its grid: column, row and the spans it covers, and its value.
 */
public interface Cell extends CellProvider {

    void setColumn(int column);

    void setRow(int row);

    /**
     * AbstractCellElement raises spans below 1 to 1.
     */
    void setColumnSpan(int columnSpan);

    void setRowSpan(int rowSpan);

    void setValue(Object value);
}
