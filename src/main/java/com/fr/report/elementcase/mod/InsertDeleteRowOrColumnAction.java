package com.fr.report.elementcase.mod;
import com.fr.general.data.MOD_COLUMN_ROW;

import com.fr.page.ReportPageAttrProvider;

public abstract class InsertDeleteRowOrColumnAction extends MOD_COLUMN_ROW {

    public Object mod_pageAttr(ReportPageAttrProvider reportPageAttrProvider) {
        return null;
    }
}
