/*
 * Describes a page header or footer: the items of its left, centre and right parts, a background,
 * drawing itself into a band of the page, and writing itself as XML.
 */
package com.fr.page;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import com.fr.general.Background;

public interface ReportHFProvider {

    List getLeftList();

    List getCenterList();

    List getRightList();

    Background getBackground();


    void paint(Graphics2D g2d, Rectangle2D tableWidthLevel, int paperWidth, int firstColumnWidth, int x, int y, boolean isRevise, int isPaintPagination);

    void writeXML(XMLPrintWriter writer, boolean isExport, int index);
}
