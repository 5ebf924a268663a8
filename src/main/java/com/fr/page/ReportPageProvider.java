package com.fr.page;

import com.fr.stable.unit.UNIT;
import java.awt.Image;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import java.io.PrintWriter;

public interface ReportPageProvider {

    void writePageIndex(JSONObject jSONObject);

    ReportSettingsProvider getReportSettings();

    int getWebPageWidth();

    int getWebPageHeight();

    UNIT getMarginTop();

    UNIT getMarginLeft();

    UNIT getMarginBottom();

    UNIT getMarginRight();

    ReportHFProvider getHeader();

    ReportHFProvider getFooter();

    ClippedPageProvider[] getPages();

    ReportPageAttrProvider getReportPageAttr();

    int getContentWidth();

    int getContentHeight();

    int getCurrentPageNumber();

    int getTotalPages();

    int getFirstPage();

    JSONObject toJSONObject(Repository repository);

    Image toImage(boolean b, boolean b2);

    ReportPageProvider deriveResolution(int i);

    void writeScriptForWebPage(PrintWriter printWriter);

    void setCurrentPageNumber(int i);

    void setTotalPages(int i);

    void addClippedPage(ClippedPageProvider clippedPageProvider);

    Image toImage();

    UNIT getPaperWidth();

    UNIT getPaperHeight();

    ReportHFProvider getHeader(int i);

    ReportHFProvider getFooter(int i);

    int[] getXY();


    Object clone() throws CloneNotSupportedException;

    ReportPageProvider getPage(int i);
}
