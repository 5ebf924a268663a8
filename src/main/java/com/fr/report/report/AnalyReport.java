/*
 * A result element case report that can be recalculated from an object and a parameter map, and
 * can write one sheet as HTML.
 */
package com.fr.report.report;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import java.util.Map;

public interface AnalyReport extends ResultECReport {

    void recalculate(Object object, Map<String,Object> map);

    void writeHtml(Tag tag, HTMLWriter htmlWriter, CellHtmlWriter cellHtmlWriter, int sheetIndex, Repository repository);
}
