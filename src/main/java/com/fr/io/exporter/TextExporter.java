/*
 * Writes each report's cell rows as tab-separated lines ending in CRLF, with a blank line before
 * every report after the first.
 */
package com.fr.io.exporter;

import com.fr.report.cell.CellElement;

import java.io.Writer;
import java.util.List;

/**
 * 导出文本: 每行格子用制表符分隔, 报表之间空一行.
 */
public class TextExporter extends AbstractCellTableExporter {

    @Override
    protected void writeTable(Writer writer, String name, List<List<CellElement>> rows, int index) throws Exception {
        if (index > 0) {
            writer.write("\r\n");
        }
        for (List<CellElement> row : rows) {
            for (int c = 0; c < row.size(); c++) {
                if (c > 0) {
                    writer.write('\t');
                }
                // Tabs and line feeds become spaces and carriage returns are dropped, so cell text
                // cannot break the row or column layout.
                writer.write(text(row.get(c)).replace('\t', ' ').replace("\r", "").replace('\n', ' '));
            }
            writer.write("\r\n");
        }
    }
}
