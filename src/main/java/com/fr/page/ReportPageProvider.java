package com.fr.page;
import java.awt.Image;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import java.io.PrintWriter;

public interface ReportPageProvider {

    void writePageIndex(JSONObject jSONObject);

    ReportSettingsProvider getReportSettings();

    int getWebPageWidth();

    int getWebPageHeight();

    int getMarginTop();

    int getMarginLeft();

    int getMarginBottom();

    int getMarginRight();

    ReportHFProvider getHeader();

    ReportHFProvider getFooter();

    ClippedPageProvider[] getPages();

    ReportPageAttrProvider getReportPageAttr();

    int getContentWidth();

    int getContentHeight();

    Object getCurrentPageNumber();

    int getTotalPages();

    Object getFirstPage();

    JSONJSONObject toJSONObject(Repository repository);

    Image toImage(boolean b, boolean b2);

    ReportPageProvider deriveResolution(int i);

    void writeScriptForWebPage(PrintWriter printWriter);

    void setCurrentPageNumber(int i);

    void setTotalPages(int i);

    void addClippedPage(ClippedPageProvider clippedPageProvider);

    Image toImage();

    float getPaperWidth();

    float getPaperHeight();

    ReportHFProvider getHeader(int i);

    ReportHFProvider getFooter(int i);

    Object getXY();

    public static class JSONJSONObject {
    }

    Object clone();

    ReportPageProvider getPage(int i);
}
