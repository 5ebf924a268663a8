/*
 * Template cell type whose only addition is a getCellIndex string.
 */
package com.fr.report.cell;

public interface ADHOCFilterAndGroupResultCellElement extends TemplateCellElement {

    String getCellIndex();
}
