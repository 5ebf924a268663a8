package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cuts a result sheet into pages for a paper. A subclass decides where the pages break
 * (calcPageCount) and gives, for columns and for rows, the ranges each page shows; this class
 * collects the breaks the cells ask for and puts the pages together in the report's page order.
 */
public abstract class PageGenerator implements PageGeneratorProvider {

    protected final ResultECReport showReport;
    protected final PaperSettingProvider paperSetting;
    protected final Calculator calculator;
    protected DynamicUnitList columnWidthList;
    protected DynamicUnitList rowHeightList;
    /**
     * A value of -1 means the breaks are not found yet. calcPageCount must set it to 0 or more, or
     * every getPageCount call runs the search again.
     */
    protected int pageCount = -1;

    public PageGenerator(ResultECReport report, PaperSettingProvider paperSetting) {
        this.showReport = report;
        this.paperSetting = paperSetting;
        this.calculator = Calculator.createCalculator();
        // The calculator carries the report under Report.KEY.
        this.calculator.setAttribute(Report.KEY, report);
        this.columnWidthList = ReportHelper.createColumnWidthList(report);
        this.rowHeightList = ReportHelper.createRowHeightList(report);
    }

    /**
     * Finds the page breaks of rowCount rows and columnCount columns on paper of the given
     * printable height and width, and sets pageCount.
     */
    protected abstract void calcPageCount(int rowCount, int columnCount, UNIT paperHeight, UNIT paperWidth);

    /**
     * For each page column, the column ranges (repeated ones included) it shows.
     */
    protected abstract List get_page_column_ft_LL();

    /**
     * For each page row, the row ranges (repeated ones included) it shows.
     */
    protected abstract List get_page_row_ft_LL();

    /**
     * The breaks the cells ask for, each list sorted without repeats. A cell that breaks the page
     * before or after its columns puts a column into columnBreaks; before or after its rows, a
     * row into rowBreaks. A cell that may not be cut puts the columns inside it into
     * columnNoBreaks and the rows inside it into rowNoBreaks (no page may start there).
     */
    protected void collectBreaks(IntList columnBreaks, IntList rowNoBreaks, IntList rowBreaks, IntList columnNoBreaks) {
        // The parameter order mixes rows and columns, so callers must keep it. The lists are only
        // added to, so repeated calls accumulate.
        Iterator it = showReport.cellIterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Objects that are not CellElements, and cells without page attributes, ask for no
            // breaks.
            if (!(next instanceof CellElement)) {
                continue;
            }
            CellElement cell = (CellElement) next;
            CellPageAttr attr = cell.getCellPageAttr();
            if (attr == null) {
                continue;
            }
            if (attr.isPageBeforeColumn()) {
                addSorted(columnBreaks, cell.getColumn());
            }
            if (attr.isPageAfterColumn()) {
                // The break goes one past the last column. A cell at column 2 spanning 3 columns
                // puts 5.
                addSorted(columnBreaks, cell.getColumn() + cell.getColumnSpan());
            }
            if (attr.isPageBeforeRow()) {
                addSorted(rowBreaks, cell.getRow());
            }
            if (attr.isPageAfterRow()) {
                addSorted(rowBreaks, cell.getRow() + cell.getRowSpan());
            }
            if (!attr.isCanBreakOnPaginate()) {
                // Only the inner rows are marked. A cell at row 4 spanning 3 rows puts 5 and 6,
                // and row 4 may still start a page. A span of 1 puts nothing.
                for (int r = cell.getRow() + 1; r < cell.getRow() + cell.getRowSpan(); r++) {
                    addSorted(rowNoBreaks, r);
                }
                for (int c = cell.getColumn() + 1; c < cell.getColumn() + cell.getColumnSpan(); c++) {
                    addSorted(columnNoBreaks, c);
                }
            }
        }
    }

    /**
     * Linear insertion keeps the list ascending and drops duplicates, at a cost of O(n) per value.
     */
    private static void addSorted(IntList list, int value) {
        int i = 0;
        while (i < list.size() && list.get(i) < value) {
            i++;
        }
        if (i == list.size() || list.get(i) != value) {
            list.add(i, value);
        }
    }

    /**
     * The number of pages; the breaks are found on the first call.
     */
    public int getPageCount() {
        if (pageCount < 0) {
            ReportSettingsProvider settings = showReport.getReportSettings();
            // Falls back to the default settings when the report has none. paper[0] is the width
            // and paper[1] the height.
            UNIT[] paper = ReportHelper.getPaperPaintWidthAndHeight(paperSetting, settings == null ? ReportSettings.DEFAULTSETTINGS : settings);
            calcPageCount(showReport.getRowCount(), showReport.getColumnCount(), paper[1], paper[0]);
        }
        return pageCount;
    }

    /**
     * The pages in the report's page order (down first unless the settings say across first),
     * each as its column ranges and its row ranges: a List of FT[][] {columns, rows}.
     */
    public Object getReportPages() {
        // Makes sure calcPageCount has run before the subclass lists are read.
        getPageCount();
        List columnPages = get_page_column_ft_LL();
        List rowPages = get_page_row_ft_LL();
        ReportSettingsProvider settings = showReport.getReportSettings();
        // Null settings mean down first.
        boolean acrossFirst = settings != null && settings.getPageOrder() == ReportSettings.PAGE_ORDER_LEFT_TO_RIGHT;
        List<FT[][]> pages = new ArrayList<FT[][]>();
        // With 2 column pages and 3 row pages, down first gives column page 0 with rows 0, 1 and
        // 2, then column page 1. Either order gives 6 pages.
        int outer = acrossFirst ? rowPages.size() : columnPages.size();
        int inner = acrossFirst ? columnPages.size() : rowPages.size();
        for (int i = 0; i < outer; i++) {
            for (int j = 0; j < inner; j++) {
                List columns = (List) columnPages.get(acrossFirst ? j : i);
                List rows = (List) rowPages.get(acrossFirst ? i : j);
                // The inner lists must hold only FT, or toArray throws ArrayStoreException.
                pages.add(new FT[][]{(FT[]) columns.toArray(new FT[columns.size()]), (FT[]) rows.toArray(new FT[rows.size()])});
            }
        }
        return pages;
    }
}
