/*
 * Rebuilds a result workbook as a template through TemplateBookAdapter and writes it as XML. Each
 * ResultECReport becomes a child report of the same name. Each cell is copied with its position,
 * spans and value, plus its style when it has one. Other report types are skipped.
 */
package com.fr.io.exporter;

import com.fr.io.importer.TemplateBookAdapter;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * 导出成模板(cpt): 结果的每个格子成为模板中同位置的格子, 保留值和样式.
 */
public class CPTExporter extends AbstractAppExporter<Boolean> {

    @Override
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        TemplateBookAdapter adapter = new TemplateBookAdapter();
        FineBook template = adapter.getBookInstance();
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = book.getReport(i);
            if (!(report instanceof ResultECReport)) {
                continue;
            }
            ECReport target = adapter.getChildReportInstance(book.getReportName(i));
            Iterator it = ((ResultECReport) report).cellIterator();
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                CellElement copy = adapter.addNewCellElement(target, ce.getColumn(), ce.getRow(),
                        ce.getColumnSpan(), ce.getRowSpan(), ce.getValue());
                // The copy is cast to TemplateCellElement to take the style; a null style is
                // simply not copied.
                if (ce.getStyle() != null) {
                    ((TemplateCellElement) copy).setStyle(ce.getStyle());
                }
            }
        }
        // The writer is flushed, not closed, leaving the output stream to the caller.
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        ((XMLable) template).writeXML(writer);
        writer.flush();
    }

    /**
     * 模板不分页, 分好的页不能导出成模板
     */
    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        throw new UnsupportedOperationException("A paged result can not be exported as a template.");
    }
}
