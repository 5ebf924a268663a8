/*
 * Template cell exposing a cell index string through getCellIndex.
 */
package com.fr.report.cell;

public interface ADHOCFilterAndGroupCellElement extends TemplateCellElement {

    String getCellIndex();
}
