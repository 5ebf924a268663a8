/*
 * Template cell that also returns a column name as a string.
 */
package com.fr.report.cell;

public interface ADHOCCalCellElement extends TemplateCellElement {

    String getColName();
}
