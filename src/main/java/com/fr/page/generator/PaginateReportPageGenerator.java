/*
 * Splits a computed report into pages along columns and rows. It measures each line's size in FU
 * against the paper width and height and stores the line index each page starts at in
 * pageColumnIndexList and pageRowIndexList. calcPageCount gets forced-break and no-break positions
 * from collectBreaks, then runs a column pass followed by a row pass. It uses the plain passes
 * when the report has no page attribute or the attribute is unused; otherwise it uses
 * paginate_according_to_repeat, which also reserves room on each page for repeated header and
 * footer lines. Each pass brackets its boundaries with 0 and the line count, shifts float elements
 * so their offsets are relative to their own page, and throws when a line cannot be placed.
 * get_page_column_ft_LL and get_page_row_ft_LL then turn the boundary lists that calcPageCount
 * filled into per-page FT ranges.
 */
package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.locale.InterProviderFactory;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ResultECReport;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PaginateReportPageGenerator extends PageGenerator {

    /**
     * Column page boundaries as IdxHeaderFooter entries: 0 first, one entry per break, and the
     * column count last, so n pages give n + 1 entries; nothing in this class clears it.
     */
    private List pageColumnIndexList = new ArrayList();
    /**
     * Row page boundaries, built the same way as pageColumnIndexList.
     */
    private List pageRowIndexList = new ArrayList();

    public PaginateReportPageGenerator(ResultECReport report, PaperSettingProvider pageProvider) {
        super(report, pageProvider);
    }

    /**
     * Runs both passes over the first currentCalCol columns and currentCalRow rows, column pass
     * first, then derives pageCount from the two boundary lists; each pass also adjusts float
     * elements along its own axis.
     */
    protected void calcPageCount(int currentCalRow, int currentCalCol, UNIT paperHeight, UNIT paperWidth) {

        IntList rowPageBreakList = new IntList();
        IntList rowNoPageBreaklist = new IntList();
        IntList colPageBreakList = new IntList();
        IntList colNoPageBreaklist = new IntList();


        // collectBreaks fills the four lists in argument order: row forced, row no-break, column
        // forced, column no-break. The column pass below takes rowPageBreakList as its forced
        // breaks and the row pass takes colPageBreakList, so swapping arguments moves where pages
        // split.
        collectBreaks(rowPageBreakList, rowNoPageBreaklist, colPageBreakList, colNoPageBreaklist);

        ReportPageAttrProvider reportAttr = showReport.getReportPageAttr();
        // Both limits are in FU, the same unit the passes read from columnWidthList and
        // rowHeightList, so running sums compare directly with them.
        long pageAvailableWidth = paperWidth.toFU();
        long pageAvailableHeight = paperHeight.toFU();

        // With no page attribute, or one marked unused, the plain passes are used and repeat
        // ranges are ignored; the else branch reads the repeat ranges from the same attribute
        // inside paginate_according_to_repeat.
        if (reportAttr == null || reportAttr.isUnUsed()) {

            // 按数据行的分页线分。
            dealWithColumnBreak(
                    currentCalCol,
                    colNoPageBreaklist,
                    pageAvailableWidth,
                    rowPageBreakList);

            dealWithRowBreak(
                    currentCalRow,
                    colPageBreakList,
                    pageAvailableHeight,
                    rowNoPageBreaklist);
        } else {

            // Each pass takes its forced breaks, then its no-break set, as collectBreaks filled them
            // and as dealWithColumnBreak and dealWithRowBreak take them.
            paginate_according_to_repeat(currentCalCol, paperWidth, rowPageBreakList, colNoPageBreaklist, true);
            paginate_according_to_repeat(currentCalRow, paperHeight, colPageBreakList, rowNoPageBreaklist, false);
        }

        // Each boundary list's size minus one is the page count on that axis. For example, column
        // boundaries [0, 5, 10] and row boundaries [0, 20, 40, 50] give 2 × 3 = 6 pages.
        pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }

    /**
     * Walks the columns left to right, summing widths in FU, and appends a boundary wherever a new
     * page must start; the running sum then restarts at the width of the column that opens the new
     * page. Example with page width 100 and widths 40, 40, 40: the sums are 40 and 80, column 2
     * pushes the sum to 120, so a boundary at 2 is added, the sum restarts at 40, and the list
     * ends as [0, 2, 3].
     */
    private void dealWithColumnBreak(
            int currentCalCol,
            IntList colNoPageBreaklist,
            long pageAvailableWidth,
            IntList rowPageBreakList
    ) {

        long currentWidthSum = 0;
        long pageNumWidthSum = 0;

        // Every page pass starts with column 0; calc_FT_each_page pairs each entry with the one
        // after it.
        pageColumnIndexList.add(new IdxHeaderFooter(0));
        // Collects the last column of each finished page, that is boundary minus one, for
        // dealWithFloatElement.
        ArrayList dealWith_colNoBreakIdxList = new ArrayList();
        for (int col = 0; col < currentCalCol; col++) {
            //对每一列 进行判断
            long colWidth = columnWidthList.get(col).toFU();
            currentWidthSum += colWidth; //最新一列加上之后的长度即可判断  下一页第一列的位置
            // No boundary is ever placed before a no-break column, but its width still counts
            // toward the page.
            if (colNoPageBreaklist.contain(col)) {
                continue; // 不分页
            } else {
                //不是插入分页线的地方. 判断这个位置，是否会将 整个 totalPageRow>1 才能放下的单元格 分段。
                if (colNoPageBreaklist.contain(col + 1) && col < currentCalCol - 1) {
                    if ((currentWidthSum + getNextCannotBreak(col, colNoPageBreaklist, columnWidthList)) > pageAvailableWidth) {
                        // 下一列 开始  就 放不下啦
                        pageColumnIndexList.add(new IdxHeaderFooter(col));
                        // The column pass records col - 1, the last column of the previous page,
                        // for float adjustment, as the row pass records row - 1.
                        dealWith_colNoBreakIdxList.add(new Integer(col - 1));
                        // 如果当前单元格无法放在此页,那么应往下一页放,故累加
                        currentWidthSum = colWidth;
                        continue;  //continue 所有剩下列的长度是 不超过的。
                    }
                }


                // Otherwise a boundary goes before col when col overflows the page or col is a
                // forced break. The break is refused with DeathCycleException in two cases: when
                // the last boundary is already col, since that would make an empty page, and when
                // col alone is wider than the page, since it would overflow on any page.
                if (currentWidthSum > pageAvailableWidth || rowPageBreakList.contain(col)) {
                    //超过分页长度 或 本列前就分页了。//这个分页应在列前分页
                    // 添加分页线
                    if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == col || colWidth > pageAvailableWidth) { // 如果当列的是第一列， 或者 本列 放不下 就  死循环了。
                        // TODO PageNum 该取id 还是 name
                        throw new DeathCycleException(calculator,
                                Inter.getLocText("Fine-Engine_Report_NS_Exception_Ps") + " " + Inter.getLocText("Fine-Engine_Report_Column") + (col + 1), //需要将col 转为 A,B,C... 的名字
                                InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Report_NS_Exception_Ps") + " " + InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Report_Column") + (col + 1)
                        );
                    }

                    pageColumnIndexList.add(new IdxHeaderFooter(col));
                    dealWith_colNoBreakIdxList.add(new Integer(col - 1));
                    // 如果当前单元格无法放在此页,那么应往下一页放,故累加
                    currentWidthSum = colWidth;
                }
            }
        }

        // Floats are shifted before the closing boundary is added, so the list holds only real
        // page ends. The closing entry at currentCalCol makes the last page end at the column
        // count.
        dealWithFloatElement(dealWith_colNoBreakIdxList, false);

        pageColumnIndexList.add(new IdxHeaderFooter(currentCalCol));
    }


    /**
     * Rewrites each float element's clipped offset so it is measured from the start of its page.
     * It finds a line index from the element's top or left edge in pixels, picks the recorded page
     * end at or below that index, and passes it to updateDistanceInClip. isRow selects rows and
     * top distances; otherwise it uses columns and left distances. When no page end was recorded,
     * the while condition skips every element.
     */
    private void dealWithFloatElement(ArrayList dealWith_IdxList, boolean isRow) {
        // Ascending order is required by the first/last lookup and the interval search below.
        Collections.sort(dealWith_IdxList);
        // Every pixel conversion in this method uses this same argument, so element offsets, line
        // sizes and the default line size are compared on one scale.
        int dis_inner = 96;
        long pageStartXY = 0;
        DynamicUnitList colWidthList = isRow ? ReportHelper.createRowHeightList(showReport) : ReportHelper.createColumnWidthList(showReport);
        Iterator it = (showReport.floatIterator());
        while (it.hasNext() && dealWith_IdxList.size() > 0) {
            FloatElement el = (FloatElement) it.next();

            long floatXY = isRow ? el.getTopDistance().toPixI(dis_inner) : el.getLeftDistance().toPixI(dis_inner);

            double columnWLong;
            int beyondColIndex = 0;
            long widthSum = 0;
            int outer_width = colWidthList.size();
            // Takes the first index i for which the cumulative size through line i, plus one
            // default line size, exceeds the element's offset.
            for (int i = 0; i < outer_width; i++) {
                widthSum += colWidthList.get(i).toPixI(dis_inner);
                columnWLong = isRow ? UNITConstants.DEFAULT_ROW_HEIGHT.toPixD(dis_inner) : UNITConstants.DEFAULT_COL_WIDTH.toPixD(dis_inner);
                if (floatXY - widthSum < columnWLong) {
                    beyondColIndex = i;
                    break;
                } else if (i == outer_width - 1 && widthSum < floatXY) {
                    beyondColIndex = i + (int) ((floatXY - widthSum) / columnWLong);
                }
            }
            int startIndex, endIndex;
            //startIndex >=0 && endIndex>=0;
            startIndex = Integer.parseInt(dealWith_IdxList.get(0).toString());
            endIndex = Integer.parseInt(dealWith_IdxList.get(dealWith_IdxList.size() - 1).toString());
            int dealWithIndex = -1;
            // An index at or past the last page end maps to that end, and one between two ends
            // maps to the lower end. One before the first end leaves dealWithIndex at -1. Example:
            // ends [4, 9] and index 6 give 4.
            if (beyondColIndex >= endIndex) {
                dealWithIndex = endIndex;
            } else if (beyondColIndex >= startIndex) {
                for (int i = 0, len = dealWith_IdxList.size(); i < len; i++) {
                    int current = Integer.parseInt(dealWith_IdxList.get(i).toString());
                    int next = Integer.parseInt(dealWith_IdxList.get(i + 1).toString());
                    if (beyondColIndex >= current && beyondColIndex < next) {
                        dealWithIndex = current;
                        break;
                    }
                }
            }

            // Every element that reaches this line is updated, including those whose dealWithIndex
            // is -1.
            updateDistanceInClip(isRow, el, colWidthList, dealWithIndex);
        }
    }

    /**
     * Sets the element's clipped distance on one axis by comparing its full distance with the
     * total size of the lines from 0 to dealWithIndex + 1, both in FU. VerticalFloatEl and
     * HorizontalFloatEl choose between top and left.
     */
    private void updateDistanceInClip(boolean isRow, FloatElement el, DynamicUnitList colWidthList, int dealWithIndex) {
        FloatElementDirHelper helper = isRow ? new VerticalFloatEl(el) : (FloatElementDirHelper) new HorizontalFloatEl(el);
        //通过加到对应的列来判断，起位置是否和原有的相同。
        long dealWith_colheight = (colWidthList.getRangeValue(0, dealWithIndex + 1).toFU());
        long dis = (helper.getDistance().toFU());
        // If those lines are longer than the distance, the full distance is kept. Otherwise the
        // line total is subtracted; for example, a distance of 500 with 300 of lines gives 200.
        if (dealWith_colheight > dis) {
            //不足重新
            helper.setDistanceInClip(helper.getDistance());
        } else {
            //这里减Distance之前的位置
            helper.setDistanceInClip(FU.getInstance(dis - dealWith_colheight));
        }
    }

    /**
     * Same walk as dealWithColumnBreak, over row heights. colPageBreakList supplies the forced
     * breaks and rowNoPageBreaklist the rows that no page may start at; the page ends recorded
     * here adjust float elements vertically.
     */
    private void dealWithRowBreak(
            int currentCalRow,
            IntList colPageBreakList,
            long pageAvailableHeight,
            IntList rowNoPageBreaklist
    ) {

        long currentWidthSum = 0;
        long pageNumWidthSum = 0;

        pageRowIndexList.add(new IdxHeaderFooter(0));
        ArrayList dealWith_rowNoBreakIdxList = new ArrayList();

        for (int row = 0; row < currentCalRow; row++) {
            //对每一行 进行判断
            long rowHeight = rowHeightList.get(row).toFU();
            currentWidthSum += rowHeight;
            if (rowNoPageBreaklist.contain(row)) {
                continue; // 不分页
            } else {
                //不是插入分页线的地方. 判断这个位置，是否会将 整个 totalPageRow>1 才能放下的单元格 分段。
                if (rowNoPageBreaklist.contain(row + 1) && row < currentCalRow - 1) {
                    // The lookahead sums the no-break rows that follow row, so a block of rows
                    // that must stay together moves to the next page as a whole.
                    if ((currentWidthSum + getNextCannotBreak(row, rowNoPageBreaklist, rowHeightList)) > pageAvailableHeight) {
                        // 下一行 开始  就 放不下啦
                        pageRowIndexList.add(new IdxHeaderFooter(row));
                        dealWith_rowNoBreakIdxList.add(new Integer(row - 1));
                        // 如果当前单元格无法放在此页,那么应往下一页放,故累加
                        currentWidthSum = rowHeight;
                        continue;  //continue 所有剩下行的长度是 不超过的。
                    }
                }


                // Overflow or a forced break puts a boundary before row. The same refusal applies
                // when the last boundary is already row or the row alone is taller than the page.
                if (currentWidthSum > pageAvailableHeight || colPageBreakList.contain(row)) {
                    //超过分页长度 或 本行前就分页了。//这个分页应在行前分页
                    // 添加分页线
                    if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == row || rowHeight > pageAvailableHeight) { // 如果当行的是第一行， 或者 本行 放不下 就  死循环了。
                        // TODO PageNum 该取id 还是 name
                        throw new DeathCycleException(calculator,
                                Inter.getLocText("Fine-Engine_Report_NS_Exception_Ps") + " " + Inter.getLocText("Fine-Engine_Report_Row") + (row + 1),
                                InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Report_NS_Exception_Ps") + " " + InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Report_Row") + (row + 1)
                        );
                    }

                    pageRowIndexList.add(new IdxHeaderFooter(row));
                    dealWith_rowNoBreakIdxList.add(new Integer(row - 1));
                    // 如果当前单元格无法放在此页,那么应往下一页放,故累加
                    currentWidthSum = rowHeight;
                }
            }
        }

        dealWithFloatElement(dealWith_rowNoBreakIdxList, true);
        pageRowIndexList.add(new IdxHeaderFooter(currentCalRow));
    }

    /**
     * 看一下 从 第一个不可分割 的长度到最后
     */
    private long getNextCannotBreak(int col, IntList colNoPageBreaklist, DynamicUnitList columnWidthList) {
        // Returns the total size, in FU, of the no-break run directly after col.
        // calCannotBreakLength gives its length n, and the sizes of col + 1 through col + n are
        // added.
        long nextCannotBreakWidth = 0;
        int nextCannotLength = calCannotBreakLength(col, colNoPageBreaklist);
        for (int i = 1; i <= nextCannotLength; i++) {
            nextCannotBreakWidth += columnWidthList.get(col + i).toFU();
        }
        return nextCannotBreakWidth;
    }

    /**
     * Counts the list entries that continue one by one from col (col + 1, col + 2 and so on),
     * reading the list in order and stopping at the first gap. Example: col 3 with list [1, 4, 5,
     * 6, 9] skips 1, counts 4, 5 and 6, stops at 9, and returns 3. The entries must be ascending
     * for a run to be found in full.
     */
    private int calCannotBreakLength(int col, IntList colNoPageBreaklist) {
        if (col == 0) {
            return col;
        }
        int prev = col;
        int length = 0;
        for (int index = 0; index < colNoPageBreaklist.size(); index++) {
            int cur = colNoPageBreaklist.get(index);
            if (cur < col) {
                continue;
            }
            if (cur - prev == 1) {
                length++;
                prev = cur;
            } else {
                // pick up the continuous length
                break;
            }
        }
        return length;
    }


    /**
     * Paginates one axis while reserving room for repeated lines; byCol selects columns, otherwise
     * rows, and the parameter names read as columns either way. Each boundary stores the real
     * indices of header lines repeated at the top of the page that starts there and footer lines
     * repeated at its end, and each new page's sum starts with their sizes. Repeat ranges are
     * given as mapping values and are matched to real lines through the mapping array. Throws
     * RuntimeException with the axis message when the repeats plus the first body line cannot fit.
     */
    private void paginate_according_to_repeat(int currentCalCol, UNIT paperWidth, IntList rowPageBreakList, IntList colNoPageBreaklist, boolean byCol) {

        ReportPageAttrProvider reportAttr = showReport.getReportPageAttr();

        List indexList;
        int[] mappingArray;
        DynamicUnitList lineSizeList;
        int repeatHeaderFrom;
        int repeatHeaderTo;
        int repeatFooterFrom;
        int repeatFooterTo;
        String colMessage;


        // Only the boundary list, mapping array, sizes, repeat ranges and message differ between
        // the axes; the loop below is shared.
        if (byCol) {
            indexList = pageColumnIndexList;
            mappingArray = showReport.getColumnMappingArray();
            lineSizeList = columnWidthList;
            repeatHeaderFrom = reportAttr.getRepeatHeaderColumnFrom();
            repeatHeaderTo = reportAttr.getRepeatHeaderColumnTo();
            repeatFooterFrom = reportAttr.getRepeatFooterColumnFrom();
            repeatFooterTo = reportAttr.getRepeatFooterColumnTo();
            colMessage = Inter.getLocText("Fine-Engine_NS_Exception_Ps_Column");
        } else {
            indexList = pageRowIndexList;
            mappingArray = showReport.getRowMappingArray();
            lineSizeList = rowHeightList;
            repeatHeaderFrom = reportAttr.getRepeatHeaderRowFrom();
            repeatHeaderTo = reportAttr.getRepeatHeaderRowTo();
            repeatFooterFrom = reportAttr.getRepeatFooterRowFrom();
            repeatFooterTo = reportAttr.getRepeatFooterRowTo();
            colMessage = Inter.getLocText("Fine-Engine_NS_Exception_Ps_Row");
        }

        // Both lists hold mapping values. repeatHeaderColList holds header values already present
        // at the start of the current page; repeatFooterColList holds the footer values counted
        // for that page.
        IntList repeatHeaderColList = new IntList();//临时的重复表头索引
        IntList repeatFooterColList = new IntList();//临时的重复表尾索引


        long currentWidthSum = 0;
        long pageNumWidthSum = 0;
        long paperWidthFU = paperWidth.toFU();

        /*重复表尾，如果在第一页已经超过页面的宽度很显然Excel是会有那种错误的**/
        IntList initFooter = new IntList();
        // The first page gets its footer in advance. For each footer value, the first run of
        // consecutive real lines with that value is added, so the first page's budget already
        // includes it.
        currentWidthSum = plusRepeatFooter(
                repeatFooterFrom, repeatFooterTo,
                currentCalCol, mappingArray, currentWidthSum,
                lineSizeList, initFooter,
                repeatFooterColList);
        // initFooter holds real indices. As the entry at 0, it supplies the first page's footer
        // ranges in calc_FT_each_page, and the null header means the first page repeats no header.
        indexList.add(new IdxHeaderFooter(0, null, initFooter));

        // If the footers alone exceed the paper size, no body line could ever fit.
        if (currentWidthSum > paperWidthFU) {//如果初始自带表尾的宽度已经大于纸张的宽度，那行列就会有问题。
            throw new RuntimeException(colMessage);
        }

        ArrayList dealWith_colNoBreakIdxList = new ArrayList();

        // Built once and searched for every page. Each helper names one real line whose mapping
        // value lies in the repeat range.
        RepeatRowHelper[] headerHelperArray = buildRepeatHelper(repeatHeaderFrom, repeatHeaderTo, mappingArray, lineSizeList);
        RepeatRowHelper[] footerHelperArray = buildRepeatHelper(repeatFooterFrom, repeatFooterTo, mappingArray, lineSizeList);

        for (int colIDX = 0; colIDX < currentCalCol; colIDX++) {
            // A line whose value is already a footer of the current page has its size counted, so
            // it is skipped. isExistInRepeatFooter also removes it from that page's footer list so
            // it is not listed twice. No-break lines are never skipped this way.
            if (isExistInRepeatFooter(repeatFooterColList, mappingArray, colNoPageBreaklist, colIDX, indexList)) {
                //上一页的重复表尾中已经包含了此列，不用再往后分页了。
                continue;
            }
            //对每一列 进行判断
            long colWidth = lineSizeList.get(colIDX).toFU();
            currentWidthSum += colWidth;
            if (colNoPageBreaklist.contain(colIDX)) {
                // 当前列不可分页
                continue; // 循环整体结构不改的话，就不能break了，因为有可能重复列的索引已经顺序。
                // 只能加整体一层 if-else 了。
            } else {
                boolean alreadyJudgePageNum = false;
                // Unlike the plain pass, this lookahead only zeroes the sum and sets
                // alreadyJudgePageNum. That sends control to the break code below without the
                // overflow and repeat-boundary checks; the sum is rebuilt there.
                if (colNoPageBreaklist.contain(colIDX + 1) && colIDX < currentCalCol - 1) {
                    //不是插入分页线的地方. 判断这个位置，是否会将 整个 totalPageRow>1 才能放下的单元格 分段。
                    //这时：1.需要判断不可分裂区域的距离加上本页以前的距离是否超过纸张的宽度。
                    //2.该单元格后的单元格是否在重复列里面
                    DynamicUnitList colList = byCol ? this.columnWidthList : this.rowHeightList;
                    if ((currentWidthSum + getNextCannotBreak(colIDX, colNoPageBreaklist, colList)) > paperWidthFU) {
                        // 下一列 开始  就 放不下啦
                        currentWidthSum = 0;
                        alreadyJudgePageNum = true;
                    }
                }


                // Past this if/else a page always starts at colIDX, because of the lookahead, an
                // overflow or a forced break. The only refusal here is a last boundary already at
                // colIDX. A single line wider than the paper is caught by the size checks after
                // the new page is assembled.
                if (!alreadyJudgePageNum && (currentWidthSum > paperWidthFU || rowPageBreakList.contain(colIDX))) {//本列前就分页。这个分页应在列前分页
                    //判断死循环的判断仍然有效：
                    // 如果该列是最后一列就不用再分页了(死循环):应该在重复表尾添加的时候判断
                    // 如果单个已经超过纸张的宽度，这种情况其实原来也判断过：因为重复表尾即使超过纸张也不报错
                    if (((IdxHeaderFooter) indexList.get(indexList.size() - 1)).getIndex() == colIDX) {
                        // 该列的索引是上一列的索引
                        // TODO PageNum 该取id 还是 name
                        throw new DeathCycleException(calculator,
                                Inter.getLocText("Fine-Engine_Report_NS_Exception_Ps") + " " + Inter.getLocText("Fine-Engine_HF_The_Page_Number") + (colIDX + 1), //需要将col 转为 A,B,C... 的名字
                                InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Report_NS_Exception_Ps") + " " + InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_HF_The_Page_Number") + (colIDX + 1)
                        );
                    }
                } else if (!alreadyJudgePageNum) {
                    continue;//将后面  else改为 if后 增加的 continue，为整体结构做的妥协
                }


                //判断是否能够不再分页的函数
                if (shouldOmitPaginatet(colIDX, currentCalCol, repeatFooterColList, mappingArray, indexList)) {
                    // When every remaining line is already a footer of the current page, further
                    // splitting adds nothing new. Pagination stops, and the closing boundary ends
                    // the current page. shouldOmitPaginatet has already removed those lines from
                    // the footer list.
                    break;
                }

                //超过分页长度 或 本列前就分页了。//这个分页应在列前分页
                //先添加重复表尾到indexList里面。
                // 添加分页线
                //清空
                repeatHeaderColList.clear();
                // The new page starts with an empty sum and empty repeat lists, and its footer
                // values are collected afresh.
                repeatFooterColList.clear();
                currentWidthSum = 0;
                // realDealWithIdx keeps the line the page starts at, because colIDX is advanced
                // below past any leading header lines.
                int realDealWithIdx = colIDX;
                IntList tempRepeatHeaderIdxList = new IntList();//重复表头的索引
                IntList tempRepeatFooterIdxList = new IntList();//重复表尾的索引
                //获取表头的宽度以及需要重复表头的名字
                while (colIDX < currentCalCol && repeatHeaderFrom <= mappingArray[colIDX] &&
                        mappingArray[colIDX] <= repeatHeaderTo) {
                    // Header lines that open the page belong to its body, so each is counted once
                    // here. Its mapping value is recorded so that plusRepeatHeader4NextPage adds
                    // no copy of it.
                    currentWidthSum += lineSizeList.get(colIDX).toFU();
                    repeatHeaderColList.add(mappingArray[colIDX]);
                    colIDX++;
                }

                // If only header lines remain, the page is closed without repeats, its last line
                // is recorded for float adjustment, and the loop ends.
                if (colIDX >= currentCalCol) {//已计算到最后一列还有重复表头
                    if (currentWidthSum > paperWidthFU) { //最后一页有重复表头并超过了纸张的宽度很显然那就是报错
                        throw new RuntimeException(colMessage);
                    }
                    indexList.add(new IdxHeaderFooter(realDealWithIdx, tempRepeatHeaderIdxList, tempRepeatFooterIdxList));
                    dealWith_colNoBreakIdxList.add(new Integer(colIDX - 1));
                    break;
                }
                // Starting from the width of the leading header lines, this adds, for each header
                // value not yet present, the last run of real lines with that value before
                // realDealWithIdx.
                long pageWidth = plusRepeatHeader4NextPage(
                        headerHelperArray, repeatHeaderFrom, repeatHeaderTo,
                        realDealWithIdx,
                        mappingArray,
                        repeatHeaderColList,
                        currentWidthSum,//从已有表头的宽度开始
                        lineSizeList,
                        tempRepeatHeaderIdxList
                );

                // Footers are taken from lines after colIDX, the page's first non-header line.
                // Their values refill repeatFooterColList so that later lines with those values
                // are skipped.
                pageWidth = plusRepeatFooter4NextPage(
                        footerHelperArray, repeatFooterFrom, repeatFooterTo,
                        colIDX,//循环跳到不是重复表头的列。即正匹配。
                        repeatFooterColList,
                        pageWidth,
                        tempRepeatFooterIdxList
                );

                //此时colIDX为下一页的索引
                indexList.add(new IdxHeaderFooter(realDealWithIdx, tempRepeatHeaderIdxList, tempRepeatFooterIdxList));

                // The first body line, colIDX, is charged to the new page here. The for loop's
                // increment then moves on to colIDX + 1, so this line is not counted twice.
                pageWidth += lineSizeList.get(colIDX).toFU();//本列的索引在下一页增加
                currentWidthSum = pageWidth;
                if (currentWidthSum > paperWidthFU) {
                    // TODO PageNum 改为打印的时候出错
                    throw new RuntimeException(colMessage);
                }
                // Records the line before colIDX as a page end for float adjustment. When leading
                // header lines were skipped, this is the last of them rather than realDealWithIdx
                // - 1.
                dealWith_colNoBreakIdxList.add(new Integer(colIDX - 1));
            }
        }
        // dealWithFloatElement reads its flag as isRow, so byCol being true adjusts left
        // distances.
        dealWithFloatElement(dealWith_colNoBreakIdxList, !byCol);
        // The closing boundary sits at the line count and has no repeat lists.
        indexList.add(new IdxHeaderFooter(currentCalCol));
    }


    /**
     * Builds one helper per real line whose mapping value lies in from..to, ordered by value and
     * then by real index, and stores each line's size in FU. With both ends negative or from
     * greater than to, the array is empty.
     */
    private static RepeatRowHelper[] buildRepeatHelper(int from, int to, int[] mappingArray, DynamicUnitList lineSizeList) {
        List repeatHelpers = new ArrayList();
        if (from >= 0 || to >= 0) {
            for (int i = from; i <= to; i++) {
                int len = mappingArray.length;
                for (int j = 0; j < len; j++) {
                    if (mappingArray[j] == i) {
                        repeatHelpers.add(new RepeatRowHelper(j, i, lineSizeList.get(j).toFU()));
                    }
                }
            }
        }

        return (RepeatRowHelper[]) repeatHelpers.toArray(new RepeatRowHelper[repeatHelpers.size()]);
    }


    /**
     * 重复表尾 获取  repeatFooterList 在mappingArray 中以及 lineSizeList中的信息
     */
    private long plusRepeatFooter(
            int repeatFooterFrom, int repeatFooterTo,
            int currentCalCol,
            int[] mappingArray, long currentWidthSum, DynamicUnitList lineSizeList,
            IntList repeatRealColIndexList, IntList repeatFooterIndexList
    ) {
        if (repeatFooterFrom >= 0 || repeatFooterTo >= 0) {
            for (int repeatMappingColIDX = repeatFooterFrom; repeatMappingColIDX <= repeatFooterTo; repeatMappingColIDX++) {
                for (int realColIDX = 0; realColIDX < currentCalCol; realColIDX++) {
                    if (mappingArray.length <= realColIDX) {
                        continue;
                    }
                    if (mappingArray[realColIDX] == repeatMappingColIDX) {
                        //因为mappingArray不能保证完全顺序（暂时没遇到）。所以只好遍历一遍了（mappingArray.length）应该比lineSizeList.length小。
                        currentWidthSum += lineSizeList.get(realColIDX).toFU();
                        repeatRealColIndexList.add(realColIDX);
                        repeatFooterIndexList.add(repeatMappingColIDX);
                        if (realColIDX + 1 < mappingArray.length && mappingArray[realColIDX + 1] == repeatMappingColIDX) {
                            continue;//跨行都要加
                        } else {
                            //不跨行即可退出
                            break;
                        }
                    } else {
                        continue;
                    }
                }
            }
        }
        return currentWidthSum;
    }

    /**
     * Adds the footer lines for the page that starts at realNextIdx. For each footer value, it
     * takes the first helper with that value past realNextIdx and the helpers right after it whose
     * real indices step by one. Real indices go to tempRepeatFooterIdxList and values to
     * repeatFooterIndexList, and the grown size is returned.
     */
    private long plusRepeatFooter4NextPage(
            RepeatRowHelper[] footerHelperArray,
            int repeatFooterFrom, int repeatFooterTo,
            int realNextIdx,
            IntList repeatFooterIndexList,
            long pageWidth,
            IntList tempRepeatFooterIdxList //重复表尾的索引
    ) {
        if (repeatFooterFrom >= 0 || repeatFooterTo >= 0) {
            for (int idx = repeatFooterFrom; idx <= repeatFooterTo; idx++) {
                for (int idx_mapping = 0; idx_mapping < footerHelperArray.length; idx_mapping++) {//footer循环层迭代元素need 单独开 循环
                    RepeatRowHelper repeatFooterHelper = footerHelperArray[idx_mapping];
                    //只有在下一页的表尾才重复
                    if (repeatFooterHelper.getRow() <= realNextIdx || repeatFooterHelper.getRepeatRow() != idx) {
                        continue;
                    }
                    pageWidth += repeatFooterHelper.getHeight();
                    tempRepeatFooterIdxList.add(repeatFooterHelper.getRow());
                    repeatFooterIndexList.add(idx);
                    if (idx_mapping + 1 >= footerHelperArray.length//mappingArray.length 可能会小于 lineSizeList.length
                            || footerHelperArray[idx_mapping + 1].getRow() == repeatFooterHelper.getRow() + 1) {
                        continue;
                    } else {
                        break;//不跨行退出
                    }
                }
            }
        }
        return pageWidth;
    }

    private long plusRepeatHeader4NextPage(
            RepeatRowHelper[] headerHelperArray,
            int repeatHeaderFrom, int repeatHeaderTo,
            int beyondIdx,
            int[] mappingArray,
            IntList repeatHeaderColList,
            long pageWidth,
            DynamicUnitList lineSizeList,
            IntList tempRepeatHeaderIdxList
    ) {
        if (repeatHeaderFrom >= 0 || repeatHeaderTo >= 0) {
            // 获取表头的宽度以及需要重复表头的名字
            // 保证表头的大小  1. 判断是否超过纸张的宽度 2. 在超过纸张宽度之前 还需要重复表头
            for (int idx = repeatHeaderFrom; idx <= repeatHeaderTo; idx++) {//循环第一页的 mapping，
                //表尾中的顺序考虑的是重复顺序，而表头考虑的却是原来的顺序。所以表头需要提前计算放入的顺序，再引入mapping循环元素
                if (!repeatHeaderColList.contain(idx)) {
                    int tempRepeatHeaderIdx = headerHelperArray.length;
                    IntList reverse = new IntList();//在下面的遍历中，因为下面重复表尾排序的需求，需要单独有一个临时的list存放尾部逆序。
                    for (int idx_mapping = tempRepeatHeaderIdx - 1; idx_mapping >= 0; idx_mapping--) {//header循环层迭代元素,need 单独开 循环
                        RepeatRowHelper repeatHeaderHelper = headerHelperArray[idx_mapping];
                        if (repeatHeaderHelper.getRow() >= beyondIdx || repeatHeaderHelper.getRepeatRow() != idx) {
                            continue;
                        }
                        pageWidth += repeatHeaderHelper.getHeight();
                        reverse.add(repeatHeaderHelper.getRow());
                        if (idx_mapping - 1 >= 0 && headerHelperArray[idx_mapping - 1].getRow() == repeatHeaderHelper.getRow() - 1) {
                            continue;//跨行继续加
                        } else {
                            break;//不跨行退出
                        }
                    }
                    // The reverse list collected lines from the bottom up. Reversing it gives
                    // ascending order, so calc_FT_each_page can merge consecutive indices into one
                    // range.
                    tempRepeatHeaderIdxList.addAll(IntList.reverse(reverse));//利用顺序重上往下遍历的排序对重复表头排序，否则可能出现跨行简直值在一栈（重复表尾也需要）
                }
            }
        }
        return pageWidth;
    }


    /**
     * repeatFooterColList 重复表尾 ； mappingArray重复元素的索引；colNoPageBreaklist 不可分裂的列；col本列的索引；indexList页面表头表尾列索引信息
     * 1.重复表尾中是否已经有此列；
     * 2.上一页是否本就不用分页
     * 其中的1.为主要情况，2.则为上一页单元格有焊接状态的情况
     */
    private boolean isExistInRepeatFooter(IntList repeatFooterColList, int[] mappingArray, IntList colNoPageBreaklist, int col, List indexList) {
        // Returns true when line col's value is already one of the page's footer values and col is
        // not a no-break line. Before returning true, it removes col from the footer list of the
        // last boundary, the page being built, because that page's body range already covers col.
        if (mappingArray.length > col && repeatFooterColList.contain(mappingArray[col]) && !colNoPageBreaklist.contain(col)) {
            IntList tempList = ((IdxHeaderFooter) indexList.get(indexList.size() - 1)).getFooterRepeatList();
            //将上一页的异常表尾删除
            if (tempList != null) {
                int realIdx = tempList.indexOf(col);
                if (realIdx != -1) {
                    tempList.remove(realIdx);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断 上一页的重复表尾是否已经包含了该列到最后一列，如果包含了，你还分页或继续比较的话，什么都没有，也就死循环了。
     */
    private boolean shouldOmitPaginatet(int from, int currentCalCol, IntList repeatFooterColList, int[] mappingArray, List indexList) {
        // Returns true when every line from from to currentCalCol that has a mapping value is
        // among the current page's footer values; lines past the end of the mapping array do not
        // prevent this. On true, each of those indices is removed from the last boundary's footer
        // list, because the current page's body then runs to currentCalCol and includes them.
        boolean shouldOmitPage = true;
        for (int i = from; i < currentCalCol; i++) {
            // can not find in the head, then have to come out
            if (mappingArray.length > i && !repeatFooterColList.contain(mappingArray[i])) {
                shouldOmitPage = false;
                break;
            }
        }

        if (shouldOmitPage && indexList.size() > 0) {
            for (int i = from; i < currentCalCol; i++) {
                IntList tempList = ((IdxHeaderFooter) indexList.get(indexList.size() - 1)).getFooterRepeatList();
                //将上一页的异常表尾删除
                if (tempList != null) {
                    int realIdx = tempList.indexOf(i);
                    if (realIdx != -1) {
                        tempList.remove(realIdx);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns the column boundaries into one list of FT ranges for each column page.
     */
    protected List get_page_column_ft_LL() {
        return calc_FT_each_page(pageColumnIndexList);

    }

    /**
     * Turns the row boundaries into one list of FT ranges for each row page.
     */
    protected List get_page_row_ft_LL() {
        return calc_FT_each_page(pageRowIndexList);
    }

    //普通分页（不是分隔分页）
    private static List calc_FT_each_page(List indexList) {
        // For each pair of neighbouring boundaries, builds the page's ranges in order: header
        // repeats, then the body from the earlier boundary to the later one, then footer repeats.
        // The repeat lists are read from the earlier boundary, and each run of consecutive indices
        // becomes one FT(start, start + count).
        List pageFT_LL = new ArrayList();
        int len = indexList.size();
        for (int idx = 1; idx < len; idx++) {
            int beg, end;
            beg = ((IdxHeaderFooter) indexList.get(idx - 1)).getIndex(); //前一页的索引开始
            end = ((IdxHeaderFooter) indexList.get(idx)).getIndex();//当前页的索引终止
            List columnFT_L = new ArrayList();

            pageFT_LL.add(columnFT_L);

            // 先算前一页重复表头
            if (((IdxHeaderFooter) indexList.get(idx - 1)).getHeadRepeatList() != null) {
                // Example: the header list [1, 2, 3, 7] gives FT(1, 4), then FT(7, 8); the FT
                // added after the loop closes the last run.
                IntList headRepeatList = ((IdxHeaderFooter) indexList.get(idx - 1)).getHeadRepeatList();

                //将连续的FT写成一个,可能出现123,189,145的可能
                int colRepeatNum = 0;
                int colRepeatStartIndex = -1;
                int hL = headRepeatList.size();
                for (int row = 0; row < hL; row++) {
                    if (row == 0) {
                        //第一行的例外处理
                        colRepeatStartIndex = headRepeatList.get(row);
                        colRepeatNum++;
                    } else if (headRepeatList.get(row) == colRepeatStartIndex + colRepeatNum) {
                        colRepeatNum++;
                    } else {
                        columnFT_L.add(new FT(colRepeatStartIndex, colRepeatStartIndex + colRepeatNum));
                        colRepeatStartIndex = headRepeatList.get(row);
                        colRepeatNum = 1;
                    }
                }
                if (colRepeatStartIndex != -1 && colRepeatNum > 0) {
                    columnFT_L.add(new FT(colRepeatStartIndex, colRepeatStartIndex + colRepeatNum));
                }
            }

            // When two boundaries coincide, the page gets no body range and holds only its
            // repeats.
            if (end > beg) {//页面的有效值判断
                columnFT_L.add(new FT(beg, end));
            }

            // Footers merge the same way; for example, [5, 6, 9] gives FT(5, 7) and FT(9, 10).
            if (((IdxHeaderFooter) indexList.get(idx - 1)).getFooterRepeatList() != null) {
                IntList footerRepeatList = ((IdxHeaderFooter) indexList.get(idx - 1)).getFooterRepeatList();

                int currentNum = 0;
                int currentIndex = -1;
                int footerSize = footerRepeatList.size();
                for (int i = 0; i < footerSize; i++) {
                    if (i == 0) {
                        currentIndex = footerRepeatList.get(i);
                        currentNum++;
                    } else if (footerRepeatList.get(i) == currentIndex + currentNum) {
                        currentNum++;
                    } else {
                        columnFT_L.add(new FT(currentIndex, currentIndex + currentNum));
                        currentIndex = footerRepeatList.get(i);
                        currentNum = 1;
                    }
                }
                if (currentIndex != -1 && currentNum > 0) {
                    columnFT_L.add(new FT(currentIndex, currentIndex + currentNum));
                }
            }
        }
        return pageFT_LL;
    }

    /**
     * Pairs a real line index (row) with its mapping value (repeatRow) and its size in FU, stored
     * as a float. It serves both axes despite the names.
     */
    private static class RepeatRowHelper {
        private int row;
        private int repeatRow;
        private float height;

        public RepeatRowHelper(int row, int repeatRow, float height) {
            this.row = row;
            this.repeatRow = repeatRow;
            this.height = height;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getRepeatRow() {
            return repeatRow;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

    }

    /**
     * Lets updateDistanceInClip read and set one axis of a float element without branching on
     * direction.
     */
    private interface FloatElementDirHelper {
        FU getDistance();

        void setDistanceInClip(FU dis);
    }

    /**
     * Vertical axis: reads the top distance and sets the clipped top distance.
     */
    private static class VerticalFloatEl implements FloatElementDirHelper {
        private FloatElement el;

        public VerticalFloatEl(FloatElement el) {
            this.el = el;
        }

        public FU getDistance() {
            return el.getTopDistance();
        }

        public void setDistanceInClip(FU dis) {
            el.setTopDistance_inClippedPage(dis);
        }
    }

    /**
     * Horizontal axis: reads the left distance and sets the clipped left distance.
     */
    private static class HorizontalFloatEl implements FloatElementDirHelper {
        private FloatElement el;

        public HorizontalFloatEl(FloatElement el) {
            this.el = el;
        }

        public FU getDistance() {
            return el.getLeftDistance();
        }

        public void setDistanceInClip(FU dis) {
            el.setLeftDistance_inClippedPage(dis);
        }
    }
    /**
     * A page boundary: the line the page starts at, plus the real indices of the header and footer
     * lines repeated on that page. calc_FT_each_page reads the lists from the earlier boundary of
     * each pair, and a null list means no repeats.
     */
    private static class IdxHeaderFooter {
        private int idx;//分页对应的索引
        private IntList headerRepeatList;//重复表头元素
        private IntList footerRepeatList;//重复表尾的元素

        public IdxHeaderFooter(int idx) {
            this(idx, null, null);
        }

        public IdxHeaderFooter(int idx, IntList headerRepeatList, IntList footerRepeatList) {
            this.idx = idx;
            this.headerRepeatList = headerRepeatList;
            this.footerRepeatList = footerRepeatList;
        }

        public int getIndex() {
            return idx;
        }

        public IntList getHeadRepeatList() {
            return headerRepeatList;
        }

        public IntList getFooterRepeatList() {
            return footerRepeatList;
        }
    }
}
