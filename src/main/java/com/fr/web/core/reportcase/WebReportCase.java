package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.html.Tag;

/**
 * A report block as the HTML writers see it: the cells, rows and columns of the block it wraps,
 * with their pixel sizes.
 */
public interface WebReportCase extends ElementGetter {

    /**
     * The wrapped block whose cells this case serves.
     */
    ElementGetter getPackee();

    int getColumnPixWidth(int column);

    int getRowPixHeight(int row);

    int getColumnWidth(int column, int idx);

    int getRowPixHeight(int row, int idx);

    int[] getMinColWidths();

    int getColWidth();

    int getRowHeight();

    int getRowByIdx(int idx);

    int getIdxByRow(int row);

    DynamicNumberList getColumnWidthDynamicPixList();

    DynamicNumberList getRowHeightDynamicPixList();

    boolean isShowWidgets();

    void setShowWidgets(boolean showWidgets);

    void setFirstSelectedFlag(Tag tag);
}
