package com.fr.page;

import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pages of a result element case sheet on a paper. The sheet is cut by the paginating page
 * generator when the pages are first asked for; each page is made when it is first asked for and
 * then kept, so a page that is changed (renumbered, given more pieces) stays changed.
 */
public class ECPageSet implements PageSetProvider {

    private final ResultECReport report;
    private final PaperSettingProvider paperSetting;
    // for each page its column ranges and its row ranges
    private List<FT[][]> ranges;
    // for each page its column and row among the report's pages
    private int[][] xy;
    private ReportPageProvider[] pages;

    /**
     * @param paperSetting the paper, or null for the one in the sheet's settings
     */
    public ECPageSet(ResultECReport report, PaperSettingProvider paperSetting) {
        this.report = report;
        if (paperSetting == null) {
            ReportSettingsProvider settings = report.getReportSettings();
            paperSetting = (settings == null ? ReportSettings.DEFAULTSETTINGS : settings).getPaperSetting();
        }
        this.paperSetting = paperSetting;
    }

    private List<FT[][]> ranges() {
        if (ranges == null) {
            // The result is taken as a list of pairs, each holding a page's column ranges and then
            // its row ranges.
            List<FT[][]> cut = (List<FT[][]>) new PaginateReportPageGenerator(report, paperSetting).getReportPages();
            List<FT[]> columns = new ArrayList<FT[]>();
            List<FT[]> rows = new ArrayList<FT[]>();
            // Pages with equal column ranges share a column. For example, column ranges A, A, B, B
            // with row ranges R1, R2, R1, R2 give xy (0,0), (0,1), (1,0), (1,1).
            xy = new int[cut.size()][];
            for (int i = 0; i < cut.size(); i++) {
                xy[i] = new int[]{indexOf(columns, cut.get(i)[0]), indexOf(rows, cut.get(i)[1])};
            }
            pages = new ReportPageProvider[cut.size()];
            // This is set last, after xy and pages, so a non-null ranges means both are filled.
            ranges = cut;
        }
        return ranges;
    }

    /**
     * The place of the ranges among those seen so far, adding them when new.
     */
    private static int indexOf(List<FT[]> seen, FT[] ranges) {
        for (int i = 0; i < seen.size(); i++) {
            if (Arrays.equals(seen.get(i), ranges)) {
                return i;
            }
        }
        seen.add(ranges);
        return seen.size() - 1;
    }

    public int size() {
        return ranges().size();
    }

    public boolean isSizePredictable() {
        return true;
    }

    public boolean isPageCached() {
        return true;
    }

    /**
     * The page at the index (from 0), null past the last page.
     */
    public ReportPageProvider getPage(int index) {
        List<FT[][]> all = ranges();
        if (index < 0 || index >= all.size()) {
            return null;
        }
        if (pages[index] == null) {
            FT[][] page = all.get(index);
            // The constructor takes the rows before the columns.
            ClippedECPage piece = new ClippedECPage(report, report, all.size(), paperSetting, page[1], page[0], xy[index][0], xy[index][1]);
            piece.setCurrentPageNumber(index + 1);
            // First page 0 means no pages run on from earlier reports.
            ReportPage reportPage = new ReportPage(report, index + 1, all.size(), 0);
            reportPage.addClippedPage(piece);
            pages[index] = reportPage;
        }
        return pages[index];
    }

    public PageSetProvider traverse4Export() {
        return this;
    }

    public Printable getPrintable(int pageIndex) {
        return ReportPage.printable(getPage(pageIndex));
    }

    /**
     * Forgets the cut and the pages made; they are made again when asked for.
     */
    public void release() {
        // Pages handed out before stay with whoever holds them. The next call cuts the sheet
        // again.
        ranges = null;
        xy = null;
        pages = null;
    }
}
