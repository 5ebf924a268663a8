/*
 * Narrows an element case to template cells: typed get and remove by position, add with and
 * without an override flag, and privilege controls for each column and each row.
 */
package com.fr.report.elementcase;

import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.TemplateCellElement;

/**
 * An element case of a template, whose cells are template cells.
 */
public interface TemplateElementCase extends ElementCase {

    TemplateCellElement getTemplateCellElement(int column, int row);

    TemplateCellElement removeTemplateCellElement(int column, int row);

    void addCellElement(TemplateCellElement cell);

    void addCellElement(TemplateCellElement cell, boolean override);

    boolean removeCellElement(TemplateCellElement cell);

    ColumnRowPrivilegeControl getColumnPrivilegeControl(int column);

    ColumnRowPrivilegeControl getRowPrivilegeControl(int row);
}
