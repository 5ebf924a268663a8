package com.fr.report.fun;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

/**
 * Makes the cell tags of heavy table cells, a plug-in (found by the mark "ReportHeavyTDProcessor").
 */
public interface ReportHeavyTDProcessor {

    /**
     * Gets the cell's tag with its style, the cell, the height of the value wrapper and the cell
     * width, and returns the tag to write.
     */
    Tag createTDWrapper(Tag tag, Style style, CellElement cellElement, int heightOfValueWrapper, int cellWidth, Repository repository, CellHtmlWriter cellHtmlWriter);

    /**
     * There are two overloads so the choice can be made from either kind of session.
     */
    boolean shouldUseLightHeavyTD(ReportSessionIDInfor reportSessionIDInfor);

    boolean shouldUseLightHeavyTD(TemplateSessionIDInfo templateSessionIDInfo);
}
