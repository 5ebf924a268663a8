package com.fr.report.cell;
import com.fr.general.data.TableDataColumn;
import java.util.Iterator;
import com.fr.report.cell.cellattr.CellExpandAttr;

import com.fr.report.cell.cellattr.CellGUIAttr;

public interface ResultCellElement extends CellElement {

    int getColumn();

    int getRow();

    int getColumnSpan();

    int getRowSpan();

    CellGUIAttr getCellGUIAttr();

    Object getValue();

    void setRow(int i);

    void setColumn(int i);

    void setValue(Object object);

    void setRowSpan(int i);

    void setColumnSpan(int i);

    CellExpandAttr getCellExpandAttr();
}
