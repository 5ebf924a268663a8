/*
 * Writes every table as comma-separated rows ended by CRLF, one after another with no separator
 * between sheets or pages; the table name and index are not written.
 */
package com.fr.io.exporter;

import com.fr.report.cell.CellElement;

import java.io.Writer;
import java.util.List;

/**
 * 导出CSV: 逗号分隔, 含逗号, 引号或换行的值加引号.
 */
public class CSVExporter extends AbstractCellTableExporter {

    /**
     * begin runs once per export, so the mark appears only at the start of the file.
     */
    @Override
    protected void begin(Writer writer) throws Exception {
        // BOM, Excel据此按UTF-8打开
        writer.write('\ufeff');
    }

    @Override
    protected void writeTable(Writer writer, String name, List<List<CellElement>> rows, int index) throws Exception {
        for (List<CellElement> row : rows) {
            for (int c = 0; c < row.size(); c++) {
                if (c > 0) {
                    writer.write(',');
                }
                writer.write(quote(text(row.get(c))));
            }
            writer.write("\r\n");
        }
    }

    /**
     * Values containing a comma, quote, CR or LF are wrapped in quotes with inner quotes doubled;
     * e.g. a"b becomes "a""b", while plain text passes unchanged.
     */
    static String quote(String value) {
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
            return value;
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
