/*
 * One report page as the output code sees it: its paper, margins, header and footer, clipped
 * pieces, content size and page numbering, with output as JSON, as a script, as an image or as a
 * copy at another resolution.
 */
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

    /**
     * In ReportPage, transparent leaves the undrawn paper clear and withHeaderFooter draws the
     * header and footer bands.
     */
    Image toImage(boolean transparent, boolean withHeaderFooter);

    /**
     * In ReportPage, gives a copy whose pieces are derived as well, while the original keeps its
     * resolution.
     */
    ReportPageProvider deriveResolution(int resolution);

    void writeScriptForWebPage(PrintWriter printWriter);

    void setCurrentPageNumber(int currentPageNumber);

    void setTotalPages(int totalPages);

    void addClippedPage(ClippedPageProvider clippedPageProvider);

    Image toImage();

    UNIT getPaperWidth();

    UNIT getPaperHeight();

    ReportHFProvider getHeader(int type);

    ReportHFProvider getFooter(int type);

    int[] getXY();


    Object clone() throws CloneNotSupportedException;

    /**
     * In ReportPage, gives the piece at that index, or null when the index is out of range.
     */
    ReportPageProvider getPage(int index);
}
