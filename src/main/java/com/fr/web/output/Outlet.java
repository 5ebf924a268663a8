package com.fr.web.output;

import com.fr.base.Painter;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.core.NodeVisitor;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 * Writes a report page out in one form (HTML tags, JSON, XML): its header, content, footer,
 * clipped pages and charts.
 */
public interface Outlet<T> {

    /** The whole page. */
    T out() throws Exception;

    /**
     * The whole page, written into the given buffer.
     */
    T out(T writeBuffer) throws Exception;

    /**
     * The header area at x, y, with width w and height h.
     */
    T headerOutput(ReportSettingsProvider rs, int x, int y, int w, int h) throws Exception;

    T pageContentOutput(Rectangle2D clip) throws Exception;

    /**
     * Like the header, plus the page count.
     */
    T footerOutput(ReportSettingsProvider rs, int x, int y, int w, int h, int pageCount) throws Exception;

    T clippedPageOutput(ClippedPageProvider page, T writ, String sf, NodeVisitor nv) throws Exception;

    T chartOutput(ClippedPageProvider page, T writ, Painter tp, Dimension dim, NodeVisitor nv) throws Exception;
}
