package com.fr.report.elementcase;
import com.fr.report.cell.FloatElement;
import java.util.Map;

import com.fr.stable.unit.UNIT;

import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import java.util.Iterator;

public interface TemplateElementCase extends ElementCase {

    Iterator intersect(int i, int i2, int i3, int i4);

    CellElement getCellElement(int i, int i2);

    TemplateCellElement getTemplateCellElement(int i, int i2);

    int getRowCount();

    int getColumnCount();

    Iterator cellIterator();

    Iterator floatIterator();

    ColumnRowPrivilegeControl getColumnPrivilegeControl(int i);

    ColumnRowPrivilegeControl getRowPrivilegeControl(int i);

    FloatElement removeFloatElement(String string);

    Iterator getRow(int i);

    Iterator getColumn(int i);

    void addCellElement(TemplateCellElement templateCellElement, boolean b);

    void setColumnWidth(int i, UNIT uNIT);

    void setRowHeight(int i, UNIT uNIT);

    void convertCellElementDictionary(Map dic);

    void addCellElement(TemplateCellElement cellElement);

    boolean removeCellElement(TemplateCellElement cellElement);

    TemplateCellElement removeTemplateCellElement(int column, int row);
}
