/*
 * Keeps a result book's reports in two lists kept in step, links each ResultReport back to the
 * book, and holds the parameter map the book ran with. generateReportPageSet asks each result
 * report in a range for its page set on the chosen paper and joins the sets in a PageSetChain. The
 * chain maps a book-wide page index to one report's page by subtracting the sizes of the sets
 * before it. XML reading and writing cover only the attribute marks.
 */
package com.fr.main.workbook;

import com.fr.cache.list.IntList;
import com.fr.main.FineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The common part of result books: reports by name, table data and attributes copied from the
 * template, and the chain of the reports' page sets.
 */
public abstract class AbstractResWorkBook extends AbstractReportBook implements ResultWorkBook {

    /**
     * Set once by the constructor and stored as given. It is null when the no-argument constructor
     * is used.
     */
    private final Map parameterMap;
    /**
     * Names and reports share indices, since addReport appends to both.
     */
    private List<String> reportNames = new ArrayList<String>();
    private List<Report> reports = new ArrayList<Report>();
    private boolean cumulatePageNumber = false;

    protected AbstractResWorkBook() {
        this(null);
    }

    /**
     * @param parameterMap the parameters the book was executed with
     */
    protected AbstractResWorkBook(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public Map getParameterMap() {
        return parameterMap;
    }

    public int getReportCount() {
        return reports.size();
    }

    public String getReportName(int index) {
        return reportNames.get(index);
    }

    public void setReportName(int index, String reportName) {
        reportNames.set(index, reportName);
    }

    public Report getReport(int index) {
        // An index out of range gives null instead of throwing.
        return index < 0 || index >= reports.size() ? null : reports.get(index);
    }

    public ResultReport getResultReport(int index) {
        Report report = getReport(index);
        return report instanceof ResultReport ? (ResultReport) report : null;
    }

    public ECReport getElementCaseReport(int index) {
        Report report = getReport(index);
        return report instanceof ECReport ? (ECReport) report : null;
    }

    public boolean isElementCaseBook() {
        // A book with no reports gives true.
        for (Report report : reports) {
            if (!report.isElementCaseReport()) {
                return false;
            }
        }
        return true;
    }

    public void addReport(String reportName, Report report) {
        reportNames.add(reportName);
        reports.add(report);
        // Only a ResultReport is linked back to this book; other reports are added without a link.
        if (report instanceof ResultReport) {
            ((ResultReport) report).setResultWorkBook(this);
        }
    }

    /**
     * Whether page numbers run on across the reports instead of starting again in each.
     */
    public boolean isCumulatePageNumber() {
        return cumulatePageNumber;
    }

    public void setCumulatePageNumber(boolean cumulatePageNumber) {
        this.cumulatePageNumber = cumulatePageNumber;
    }

    public PageSetChainProvider generateReportPageSet(List paperSettings) {
        // Covers every report from index 0 to the last. An empty book gives end -1, so the chain
        // is empty.
        return generateReportPageSet(paperSettings, 0, getReportCount() - 1);
    }

    public PageSetChainProvider generateReportPageSet(List paperSettings, int start, int end) {
        final List<PageSetProvider> sets = new ArrayList<PageSetProvider>();
        // start is raised to 0 and end is held to the last report. For example, start -2 and end
        // 10 with 3 reports visit indices 0 to 2.
        for (int i = Math.max(start, 0); i <= end && i < getReportCount(); i++) {
            ResultReport report = getResultReport(i);
            // Skipped reports add no set, so indices into the chain count sets, not report
            // positions. For example, with start 1, getReportPageSet(0) gives report 1's pages.
            if (report == null) {
                continue;
            }
            // The paper list is indexed by report index. A null list, a short list or a null entry
            // falls back to the report's own paper setting, and that can still be null.
            PaperSettingProvider paper = paperSettings != null && i < paperSettings.size()
                    ? (PaperSettingProvider) paperSettings.get(i) : null;
            if (paper == null && report.getReportSettings() != null) {
                paper = report.getReportSettings().getPaperSetting();
            }
            sets.add(report.generateReportPageSet(paper));
        }
        return new PageSetChain(sets);
    }

    /**
     * The page sets of the reports one after the other.
     */
    private static class PageSetChain implements PageSetChainProvider {

        private final List<PageSetProvider> sets;
        private boolean released = false;

        PageSetChain(List<PageSetProvider> sets) {
            this.sets = sets;
        }

        public int size() {
            // Sizes are summed again on every call, with nothing cached.
            int size = 0;
            for (PageSetProvider set : sets) {
                size += set.size();
            }
            return size;
        }

        public boolean isSizePredictable() {
            for (PageSetProvider set : sets) {
                if (!set.isSizePredictable()) {
                    return false;
                }
            }
            return true;
        }

        public ReportPageProvider getPage(int index) {
            // For sets of sizes 3 and 5, index 4 is not below 3, so rest becomes 1 and page 1 of
            // the second set is returned. Index 8 passes both sets and throws.
            int rest = index;
            for (PageSetProvider set : sets) {
                if (rest < set.size()) {
                    return set.getPage(rest);
                }
                rest -= set.size();
            }
            throw new IndexOutOfBoundsException("no page " + index);
        }

        public PageSetProvider getReportPageSet(int reportIndex) {
            return sets.get(reportIndex);
        }

        public IntList getChainPageInfo() {
            // One size per set in chain order. For sets of sizes 3 and 5 this gives [3, 5].
            IntList info = new IntList();
            for (PageSetProvider set : sets) {
                info.add(set.size());
            }
            return info;
        }

        public PageSetProvider traverse4Export() {
            // Presents the whole chain as one page set. Page lookups, the size and release go back
            // to the chain, and traverse4Export returns the same view.
            return new PageSetProvider() {
                public ReportPageProvider getPage(int index) {
                    return PageSetChain.this.getPage(index);
                }

                public int size() {
                    return PageSetChain.this.size();
                }

                public boolean isSizePredictable() {
                    return PageSetChain.this.isSizePredictable();
                }

                public boolean isPageCached() {
                    for (PageSetProvider set : sets) {
                        if (!set.isPageCached()) {
                            return false;
                        }
                    }
                    return true;
                }

                public PageSetProvider traverse4Export() {
                    return this;
                }

                public Printable getPrintable(int pageIndex) {
                    // Uses the same offset walk as getPage, here for printables.
                    int rest = pageIndex;
                    for (PageSetProvider set : sets) {
                        if (rest < set.size()) {
                            return set.getPrintable(rest);
                        }
                        rest -= set.size();
                    }
                    throw new IndexOutOfBoundsException("no page " + pageIndex);
                }

                public void release() {
                    PageSetChain.this.release();
                }
            };
        }

        public void release() {
            // Releases every set before marking the chain as released.
            for (PageSetProvider set : sets) {
                set.release();
            }
            released = true;
        }

        public boolean isReleased() {
            return released;
        }
    }

    public void readXML(XMLableReader reader) {
        // Only attribute marks are read. Reports, names and the parameter map are not restored
        // from XML.
        readAttrMark(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        writeAttrMarks(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractResWorkBook c = (AbstractResWorkBook) super.clone();
        c.reportNames = new ArrayList<String>(reportNames);
        // The lists are new, but the report objects are the same ones, and they stay linked to the
        // original book.
        c.reports = new ArrayList<Report>(reports);
        return c;
    }
}
