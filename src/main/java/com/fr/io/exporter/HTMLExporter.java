/*
 * Writes each report's rows of cells as one HTML table inside a single UTF-8 page, with begin and
 * end wrapping the tables. writeTable marks the grid positions hidden under a merged cell's span
 * so that they are skipped.
 */
package com.fr.io.exporter;

import com.fr.report.cell.CellElement;

import java.io.Writer;
import java.util.List;

/**
 * 导出HTML: 每张报表一个表格, 保留合并.
 */
public class HTMLExporter extends AbstractCellTableExporter {

    @Override
    protected void begin(Writer writer) throws Exception {
        writer.write("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>");
    }

    @Override
    protected void end(Writer writer) throws Exception {
        writer.write("</body></html>");
    }

    @Override
    protected void writeTable(Writer writer, String name, List<List<CellElement>> rows, int index) throws Exception {
        writer.write("<table border=\"1\" cellspacing=\"0\" data-name=\"" + escape(name) + "\">");
        // covered[r][c] is true for positions swallowed by a span that started earlier; each row
        // gets one slot more than its cell count.
        boolean[][] covered = new boolean[rows.size()][];
        for (int r = 0; r < rows.size(); r++) {
            covered[r] = new boolean[rows.get(r).size() + 1];
        }
        for (int r = 0; r < rows.size(); r++) {
            List<CellElement> row = rows.get(r);
            writer.write("<tr>");
            for (int c = 0; c < row.size(); c++) {
                // Covered positions are skipped, so a merged cell produces exactly one td.
                if (c < covered[r].length && covered[r][c]) {
                    continue;
                }
                CellElement ce = row.get(c);
                // A null cell, or a span below 1, counts as 1, so no span attribute is written for
                // it.
                int colSpan = ce == null ? 1 : Math.max(1, ce.getColumnSpan());
                int rowSpan = ce == null ? 1 : Math.max(1, ce.getRowSpan());
                // Rows past the table end are clipped; e.g. a cell at r=0, c=1 with rowSpan 2 and
                // colSpan 2 marks (0,2), (1,1) and (1,2).
                for (int rr = r; rr < Math.min(rows.size(), r + rowSpan); rr++) {
                    for (int cc = c; cc < c + colSpan; cc++) {
                        // The origin cell itself is not marked, and marks beyond a row's slots are
                        // dropped.
                        if ((rr != r || cc != c) && cc < covered[rr].length) {
                            covered[rr][cc] = true;
                        }
                    }
                }
                writer.write("<td");
                if (colSpan > 1) {
                    writer.write(" colspan=\"" + colSpan + "\"");
                }
                if (rowSpan > 1) {
                    writer.write(" rowspan=\"" + rowSpan + "\"");
                }
                // Cell text is escaped, so markup characters show literally.
                writer.write(">" + escape(text(ce)) + "</td>");
            }
            writer.write("</tr>");
        }
        writer.write("</table>");
    }

    /**
     * The ampersand is replaced first, so the entities added by the later replacements are not
     * escaped a second time.
     */
    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
