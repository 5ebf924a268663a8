package com.fr.report.fun;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

public class ReportHeavyTDProcessor {

    public Tag createTDWrapper(Tag tag, Style style, CellElement cellElement, int i, int i2, Repository repository, CellHtmlWriter cellHtmlWriter) {
        return null;
    }

    public boolean shouldUseLightHeavyTD(ReportSessionIDInfor reportSessionIDInfor) {
        return false;
    }

    public boolean shouldUseLightHeavyTD(TemplateSessionIDInfo templateSessionIDInfo) {
        return false;
    }
}
