package com.fr.report.cell;


import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;
import com.fr.stable.xml.XMLable;

/**
 * A cell of a report with its style and attributes, read from and written to XML.
 */
public interface CellElement extends Cell, XMLable {

    Style getStyle();

    void setStyle(Style style);

    CellGUIAttr getCellGUIAttr();

    void setCellGUIAttr(CellGUIAttr cellGUIAttr);

    CellPageAttr getCellPageAttr();

    void setCellPageAttr(CellPageAttr cellPageAttr);

    /**
     * May be null; AbstractCellElement always returns null.
     */
    CellExpandAttr getCellExpandAttr();

    NameJavaScriptGroup getNameHyperlinkGroup();

    void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup);

    /**
     * The value as it is shown (the value itself unless the cell says otherwise).
     */
    Object getShowValue();

    /**
     * False for a cell that only stands for a removed one.
     */
    boolean isExist();

    Object clone() throws CloneNotSupportedException;

    /**
     * A copy at the given place with the given spans; the original keeps its own.
     */
    CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException;

    /**
     * Excel import into a fill-in report: spreads a merged imported cell over the expanded cells
     * below (up son) or to the right (left son) of this one.
     */
    void doExcelImportWithUpSon(ResultECReport report, CellElement cell, int column, int row, int span);

    void doExcelImportWithLeftSon(ResultECReport report, CellElement cell, int column, int row, int span);
}
