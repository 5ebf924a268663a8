package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Point;

/**
 * Sizes of element cases: copies of their row heights and column widths, the cells a float
 * element covers, and the totals of a block.
 */
public class ReportHelper {

    private ReportHelper() {
    }

    /**
     * A copy of the column widths, so a caller may change it without touching the element case.
     */
    public static DynamicUnitList createColumnWidthList(ElementGetter getter) {
        if (getter instanceof AbstractElementCase) {
            // Cloning keeps every stored size, including ones beyond getColumnCount.
            return copy(((ElementCase) getter).getColumnWidthList_DEC());
        }
        // Other grids (pages, web cases, and the reports over a page, which build their lists
        // here) only give their sizes one column at a time.
        DynamicUnitList list = new DynamicUnitList(FU.getInstance(0));
        for (int i = 0, len = getter.getColumnCount(); i < len; i++) {
            list.set(i, getter.getColumnWidth(i));
        }
        return list;
    }

    public static DynamicUnitList createRowHeightList(ElementGetter getter) {
        if (getter instanceof AbstractElementCase) {
            return copy(((ElementCase) getter).getRowHeightList_DEC());
        }
        DynamicUnitList list = new DynamicUnitList(FU.getInstance(0));
        for (int i = 0, len = getter.getRowCount(); i < len; i++) {
            list.set(i, getter.getRowHeight(i));
        }
        return list;
    }

    /**
     * The element case's own column widths (not a copy).
     */
    public static DynamicUnitList getColumnWidthList(ElementCase elementCase) {
        return elementCase.getColumnWidthList_DEC();
    }

    public static DynamicUnitList getRowHeightList(ElementCase elementCase) {
        return elementCase.getRowHeightList_DEC();
    }

    private static DynamicUnitList copy(DynamicUnitList list) {
        try {
            return (DynamicUnitList) list.clone();
        } catch (CloneNotSupportedException e) {
            // A clone failure becomes an unchecked exception, so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The column (x) and row (y) the float element's top left corner lies in.
     */
    public static Point calculateStartColumnAndRowOfFloatElement(DynamicUnitList columnWidthList, DynamicUnitList rowHeightList, FloatElement floatElement) {
        // Distances are compared in FU, the unit the sizes are read in.
        return new Point(indexAt(columnWidthList, floatElement.getLeftDistance().toFU()),
                indexAt(rowHeightList, floatElement.getTopDistance().toFU()));
    }

    public static Point calculateStartColumnAndRowOfFloatElement(ElementCase elementCase, FloatElement floatElement) {
        return calculateStartColumnAndRowOfFloatElement(elementCase.getColumnWidthList_DEC(), elementCase.getRowHeightList_DEC(), floatElement);
    }

    /**
     * The column (x) and row (y) the float element's bottom right corner lies in, then its width
     * and height.
     */
    public static Object[] calculateLastColumnAndRowOfFloatElement(ElementCase elementCase, FloatElement floatElement) {
        // The right and bottom edges are exclusive, hence the minus 1. With columns of 100 FU, an
        // element at left 0 with width 100 ends in column 0, not column 1. The max keeps a
        // zero-size element at distance 0 from going negative.
        long right = floatElement.getLeftDistance().toFU() + floatElement.getWidth().toFU();
        long bottom = floatElement.getTopDistance().toFU() + floatElement.getHeight().toFU();
        Point last = new Point(indexAt(elementCase.getColumnWidthList_DEC(), Math.max(right - 1, 0)),
                indexAt(elementCase.getRowHeightList_DEC(), Math.max(bottom - 1, 0)));
        // Index 0 is the Point; indexes 1 and 2 are the element's own width and height.
        return new Object[]{last, floatElement.getWidth(), floatElement.getHeight()};
    }

    /**
     * The index of the line (column or row) that the distance from the start falls in.
     */
    private static int indexAt(DynamicUnitList sizes, long distance) {
        long sum = 0;
        int i = 0;
        while (true) {
            long size = sizes.get(i).toFU();
            // A zero size never makes sum + size exceed the distance. Past index 100000 a
            // zero-size line therefore ends the walk, or a long run of zero sizes would never
            // stop.
            if (sum + size > distance || (size == 0 && i > 100000)) {
                return i;
            }
            sum += size;
            i++;
        }
    }

    /**
     * Forgets the results of the formulas in the cells, so they are evaluated again.
     */
    public static void clearFormulaResult(ElementCase elementCase) {
        java.util.Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            Object cell = it.next();
            // Items that are not CellElement are skipped.
            Object value = cell instanceof com.fr.report.cell.CellElement ? ((com.fr.report.cell.CellElement) cell).getValue() : null;
            if (value instanceof com.fr.base.BaseFormula) {
                ((com.fr.base.BaseFormula) value).setResult(null);
            }
        }
    }

    public static UNIT getTotalColumnWidth(ElementCase elementCase) {
        return elementCase.getColumnWidthList_DEC().getRangeValueFromZero(elementCase.getColumnCount());
    }

    public static UNIT getTotalRowHeight(ElementCase elementCase) {
        return elementCase.getRowHeightList_DEC().getRangeValueFromZero(elementCase.getRowCount());
    }

    /**
     * The printable width and height of the paper: its size less the margins, turned when the
     * paper lies in landscape (orientation 1), and less the header and footer heights.
     */
    public static UNIT[] getPaperPaintWidthAndHeight(PaperSettingProvider paperSetting, ReportSettingsProvider settings) {
        long width = paperSetting.getPaperSize().getWidth().toFU();
        long height = paperSetting.getPaperSize().getHeight().toFU();
        // Width and height are swapped before the margins come off, so the left and right margins
        // reduce the landscape width. For example, a paper 2 wide and 3 high gives 3 before
        // margins.
        if (paperSetting.getOrientation() == 1) {
            long t = width;
            width = height;
            height = t;
        }
        com.fr.base.Margin margin = paperSetting.getMargin();
        if (margin != null) {
            width -= margin.getLeft().toFU() + margin.getRight().toFU();
            height -= margin.getTop().toFU() + margin.getBottom().toFU();
        }
        if (settings != null) {
            // Header and footer reduce only the height.
            height -= settings.getHeaderHeight().toFU() + settings.getFooterHeight().toFU();
        }
        return new UNIT[]{FU.getInstance(width), FU.getInstance(height)};
    }

    /**
     * How much a page must shrink to fit its paper width (1 when it fits).
     */
    public static double getFitPaperScaleFactor(ReportPageProvider page) {
        // Content widths are screen pixels (96 dpi).
        float paper = page.getPaperWidth().toPixF(96);
        int content = page.getContentWidth();
        // Content of zero or less gives 1, which also avoids dividing by zero. For example, paper
        // of 600 px and content of 800 px give 0.75.
        return content <= 0 || content <= paper ? 1 : paper / content;
    }
}
