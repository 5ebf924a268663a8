/*
 * Builds a template book from imported Excel content. One WorkBook is created lazily and shared by
 * all calls, a new WorkSheet is added to it for each sheet, and template cells are added to those
 * reports.
 */
package com.fr.io.importer;

import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.worksheet.WorkSheet;

/**
 * 把Excel导入成模板: 一个工作簿, 每个sheet一张报表, 每个格子一个模板格子.
 */
public class TemplateBookAdapter {

    private WorkBook book;

    public FineBook getBookInstance() {
        // Created on first use; later calls return the same book.
        if (book == null) {
            book = new WorkBook();
        }
        return book;
    }

    /**
     * 新建一张报表加进工作簿
     */
    public ECReport getChildReportInstance(String sheetName) {
        WorkSheet sheet = new WorkSheet();
        ((WorkBook) getBookInstance()).addReport(sheetName, sheet);
        return sheet;
    }

    public CellElement addNewCellElement(ECReport report, int column, int row, int columnSpan, int rowSpan, Object value) {
        // The report is cast to TemplateElementCase, so any other report type fails with a
        // ClassCastException.
        TemplateCellElement cellElement = new DefaultTemplateCellElement(column, row, columnSpan, rowSpan, value);
        ((TemplateElementCase) report).addCellElement(cellElement);
        return cellElement;
    }
}
