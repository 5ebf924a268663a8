/*
 * Template cell that also returns its cell index as a string.
 */
package com.fr.report.cell;

public interface ADHOCCellElement extends TemplateCellElement {

    String getCellIndex();
}
