/*
 * A single piece of a page: its shown rows and columns with their sizes, its cells and float
 * elements, its place on the sheet and its output through an outlet. ClippedPage adds the offsets,
 * and ClippedECPage fills in the rest.
 */
package com.fr.page;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.UNIT;
import com.fr.base.DynamicNumberList;

import com.fr.report.cell.FloatElement;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.web.output.Outlet;
import java.util.Iterator;

public interface ClippedPageProvider extends ReportPageProvider, ElementGetter, CellElementCaseGetter {

    Object output(Outlet outlet, Object object, Repository repository, String string, NodeVisitor nodeVisitor);

    Iterator<FloatElement> floatIterator();

    int getRowCount();

    DynamicNumberList getRowHeightDynamicPixList();

    DynamicNumberList getColumnWidthDynamicPixList();

    int getColumnCount();

    /**
     * Cells starting in the given page row.
     */
    Iterator getRow(int row);

    /**
     * Where the piece is placed on the sheet it is shown on.
     */
    UNIT getOffsetX();

    UNIT getOffsetY();

    UNIT getActualWidth();

    UNIT getActualHeight();

    int getContentWidth();

    int getContentHeight();

    /**
     * One value per page column, in pixels.
     */
    int[] getMinColWidths();

    Iterator cellIterator();


}
