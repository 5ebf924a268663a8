/*
 * Writes page papers and page images as XML for the print applet.
 */
package com.fr.page;

import java.io.OutputStream;

public interface PageXmlProvider {

    void xmlizable4SinglePage(BaseSinglePagePrintable[] baseSinglePagePrintables, OutputStream outputStream);

    void xmlizable(ReportPageProvider reportPageProvider, OutputStream outputStream, boolean readSettings);
}
