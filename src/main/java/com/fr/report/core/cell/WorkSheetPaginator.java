/*
 * Splits one run of rows or columns of a result sheet into pages of pageSize units and lays the
 * pages side by side along the opposite axis, so one long block becomes several shorter blocks set
 * next to each other. The five-argument paginate converts the bounds and drops zero-sized units
 * via copyVisibleCells. Then repeatPages widens the opposite size list and routes each cell by its
 * start index to placeBeforeStart, placeInside or placeAfterEnd. Cells gathered in extraCells and
 * blankCells are split across the page copies afterwards by placeGrouped. The four-argument
 * paginate takes a simpler path through buildPageRange and placeRange, and the static initializer
 * runs two checks that throw on failure, which stops the class from loading.
 */
package com.fr.report.core.cell;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkSheetPaginator {
    /**
     * True when the attribute direction is 0; the paged axis is then rows and the opposite axis
     * columns, and the reverse when false, as copyVisibleCells maps them.
     */
    private boolean horizontal;
    /**
     * Inclusive bounds of the paged range, read from the attribute and converted by
     * sheetSizes.indexOf; repeatPages later lowers endIndex by the number of hidden units.
     */
    private int startIndex;
    private int endIndex;
    /**
     * Inclusive bounds on the opposite axis; each page copy takes oppoSpan units, starting right
     * after the previous copy.
     */
    private int oppoStartIndex;
    private int oppoEndIndex;
    /**
     * Set by hasSpanningExpand; when true, cells inside the opposite range are positioned through
     * StepIndex offsets instead of simple page shifts.
     */
    private boolean hasExpandCells;
    /**
     * Indexed by original row or column: 0 marks a unit dropped by computeFlags, 1 a kept one.
     */
    private int[] rowFlags;
    private int[] columnFlags;
    /**
     * Units per page; a value of 0 or less makes paginate return the sheet without paging.
     */
    private int pageSize;
    /**
     * Set in repeatPages as (endIndex - startIndex) / pageSize + 1; with start 2, end 11 and
     * pageSize 4 this gives 3.
     */
    private int pageCount;
    private int oppoSpan;
    /**
     * Units on the last page, (endIndex - startIndex + 1) % pageSize; 0 means the last page is
     * full. For the numbers above, 10 % 4 = 2.
     */
    private int remainder;
    /**
     * Number of dropped units per axis, used to pull endIndex and oppoEndIndex back onto the
     * compacted sheet.
     */
    private int hiddenRowCount;
    private int hiddenColumnCount;
    /**
     * Cells held back during the main pass so placeGrouped can spread them across all page copies
     * once pageCount is known.
     */
    private List<CellElement> extraCells = new ArrayList<CellElement>();
    private List<CellElement> blankCells = new ArrayList<CellElement>();

    static {
        // Both checks run once when the class loads; an exception from either makes the class
        // unusable.
        checkFineAssist();
        checkLicense();
    }

    /**
     * Runs the steps in a fixed order because each one reads fields set by the one before: bounds,
     * expand detection, page size, compaction, hidden counts, then repeatPages. It returns the
     * input sheet when the range collapses to one index, and the compacted sheet without paging
     * when no page size is set.
     */
    public PageRWorkSheet paginate(PageRWorkSheet sheet, WorkSheetAttr attr, ReportContext2.ReportData data, ReportContext2.LeadHelperBase helpers, TemplateElementCase tec) {
        CellOrientation sheetSizes = helpers.getMode();
        byte direction = attr.getDirection();
        horizontal = direction == 0;

        // The copy list is always built from row sizes, whatever the direction.
        IntList list = copyIndexes(attr, sheetSizes.getRowSizes(data));
        startIndex = attr.getStartIndex();
        endIndex = attr.getEndIndex();
        oppoStartIndex = attr.getOppoStartIndex();
        oppoEndIndex = attr.getOppoEndIndex();

        // Runs before the opposite bounds are converted by offsetOf, so it compares template cells
        // against the raw attribute bounds; it also reads horizontal, which must already be set.
        hasExpandCells = hasSpanningExpand(tec, direction);
        startIndex = sheetSizes.indexOf(data, startIndex, true);
        endIndex = sheetSizes.indexOf(data, endIndex, false);
        // Start and end mapping to the same index leaves nothing to split, so the sheet comes back
        // untouched.
        if (startIndex == endIndex) {
            return sheet;
        }

        oppoStartIndex = sheetSizes.offsetOf(data, oppoStartIndex, true);
        oppoEndIndex = sheetSizes.offsetOf(data, oppoEndIndex, false);
        // Needs the converted startIndex and endIndex, because the count-based formula uses their
        // difference.
        pageSize = computePageSize(attr);

        // Also fills rowFlags and columnFlags, which countZeros reads right after.
        PageRWorkSheet visible = copyVisibleCells(sheet, helpers.getCellHelper());

        if (pageSize <= 0) {
            return visible;
        }

        // The counts are taken after the early return, so they only matter when paging goes ahead.
        hiddenRowCount = countZeros(rowFlags);
        hiddenColumnCount = countZeros(columnFlags);

        return repeatPages(visible, data, list, attr, helpers);
    }

    /**
     * Counts the units marked 0, meaning the units that copyVisibleCells dropped.
     */
    private int countZeros(int[] flags) {
        int count = 0;
        for (int index = 0; index < flags.length; index++) {
            if (flags[index] == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a cell-less clone, removes the zero-sized units inside the bounds from its size
     * lists, then copies each cloned cell whose row and column both survive. Each kept cell is
     * shifted back by the dropped units before it; with rowFlags {1,0,0,1}, a cell on row 3 moves
     * to row 3 - 2 = 1. Cells in dropped units are left out, and a cell whose clone fails is
     * logged and skipped.
     */
    private PageRWorkSheet copyVisibleCells(PageRWorkSheet sheet, CellHelper helper) {
        PageRWorkSheet result = cloneEmpty(sheet);
        Iterator iterator = sheet.cellIterator();
        int rowFrom = startIndex;
        int rowTo = endIndex;
        int colFrom = oppoStartIndex;
        int colTo = oppoEndIndex;
        // When paging columns, the paged bounds apply to columns and the opposite bounds to rows.
        if (!horizontal) {
            rowFrom = oppoStartIndex;
            rowTo = oppoEndIndex;
            colFrom = startIndex;
            colTo = endIndex;
        }
        // The removal acts on the clone's size lists, so the source sheet keeps all its units.
        rowFlags = computeFlags(result.getRowHeightList_DEC(), sheet.getRowCount(), rowFrom, rowTo);
        columnFlags = computeFlags(result.getColumnWidthList_DEC(), sheet.getColumnCount(), colFrom, colTo);
        while (iterator.hasNext()) {
            ResultCellElement element = null;
            try {
                element = (ResultCellElement) ((ResultCellElement) iterator.next()).clone();
            } catch (CloneNotSupportedException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            if (element != null) {
                int row = element.getRow();
                int column = element.getColumn();
                if (rowFlags[row] != 0 && columnFlags[column] != 0) {
                    int newRow = row - countZerosUpTo(rowFlags, row);
                    int newColumn = column - countZerosUpTo(columnFlags, column);
                    element.setRow(newRow);
                    element.setColumn(newColumn);
                    result.addCellElement(element);
                }
            }
        }
        return result;
    }

    /**
     * Returns one flag per unit and deletes the flagged units from list. Sizes are read in the
     * first loop before anything is removed, so the indexes are original ones. Deletion runs from
     * the highest index down, so earlier removals do not shift later ones: with removed {2,5},
     * taking 5 first leaves 2 in place, while taking 2 first would move 5 to 4.
     */
    private int[] computeFlags(DynamicUnitList list, int count, int from, int to) {
        int[] flags = new int[count];
        IntList removed = new IntList();
        for (int index = 0; index < count; index++) {
            if (isZeroInRange(from, to, index, list.get(index).equal_zero())) {
                flags[index] = 0;
                removed.add(index);
            } else {
                flags[index] = 1;
            }
        }
        for (int index = removed.size() - 1; index >= 0; index--) {
            list.remove(removed.get(index));
        }
        return flags;
    }

    /**
     * Only zero-sized units inside the inclusive range are hidden; zero-sized units outside it are
     * kept.
     */
    private boolean isZeroInRange(int from, int to, int index, boolean zero) {
        return zero && index >= from && index <= to;
    }

    /**
     * Counts dropped units strictly before end, which is the amount a kept unit at end moves back.
     */
    private int countZerosUpTo(int[] flags, int end) {
        int count = 0;
        for (int index = 0; index < end; index++) {
            if (flags[index] == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * maxCount wins when positive and is the page size itself. Otherwise count is treated as the
     * number of pages: start 0, end 9 and count 3 give 9 / 3 + 1 = 4 units per page. Returns -1
     * when neither is positive.
     */
    private int computePageSize(WorkSheetAttr attr) {
        if (attr.getMaxCount() > 0) {
            return attr.getMaxCount();
        }
        if (attr.getCount() > 0) {
            return (endIndex - startIndex) / attr.getCount() + 1;
        }
        return -1;
    }

    /**
     * Lays out the compacted sheet as pageCount copies along the opposite axis. With start 2, end
     * 11 and pageSize 4, there are 3 pages of 4, 4 and 2 units, so remainder is 2. It returns the
     * sheet unchanged when everything fits on one page.
     */
    private PageRWorkSheet repeatPages(PageRWorkSheet sheet, ReportContext2.ReportData data, IntList list, WorkSheetAttr attr, ReportContext2.LeadHelperBase helpers) {
        CellElementCaseHelper helper = helpers.getElementCaseHelper();
        CellHelper cellHelper = helpers.getCellHelper();
        CellOrientation sheetSizes = helpers.getMode();
        // The compacted sheet has fewer units, so the end bounds move back by the hidden counts of
        // their axis before any page math.
        endIndex -= horizontal ? hiddenRowCount : hiddenColumnCount;
        oppoEndIndex -= horizontal ? hiddenColumnCount : hiddenRowCount;
        pageCount = (endIndex - startIndex) / pageSize + 1;

        if (pageCount == 1) {
            return sheet;
        }

        oppoSpan = oppoEndIndex - oppoStartIndex + 1;
        remainder = (endIndex - startIndex + 1) % pageSize;
        PageRWorkSheet result = cloneEmpty(sheet);
        // A default StepIndex is used when no spanning expand cell exists; its values are then
        // read only by code paths guarded by hasExpandCells.
        StepIndex step = hasExpandCells ? buildStepIndex(sheetSizes, data) : new StepIndex();
        DynamicUnitList sizeList = helper.getSizeList(sheet);
        DynamicUnitList targetSizeList = helper.getSizeList(result);

        // Copies the size of each opposite unit to its place in every later page copy: unit oppo
        // goes to oppo + page * oppoSpan, so copy 1 begins at oppoEndIndex + 1. Copy 0 keeps the
        // sizes the clone already has.
        for (int page = 1; page < pageCount; page++) {
            for (int oppo = oppoStartIndex; oppo < oppoSpan + oppoStartIndex; oppo++) {
                targetSizeList.set(oppo + page * oppoSpan, sizeList.get(oppo));
            }
        }

        Iterator iterator = sheet.cellIterator();
        while (iterator.hasNext()) {
            placeElement(cellHelper, result, list, sheet, (ResultCellElement) iterator.next(), step);
        }

        // Blank filler is only needed when the last page is short and the attribute asks for it.
        if (remainder != 0 && attr.isShowBlank()) {
            addBlankCells(helpers, sheet, result, cellHelper, step);
        }

        // Runs after every cell is placed, so the grouped cells get their final spans from the
        // final pageCount.
        placeGrouped(cellHelper, result, extraCells);
        placeGrouped(cellHelper, result, blankCells);

        return result;
    }

    /**
     * Groups the held-back cells by their paged-axis index, so cells on the same line are spread
     * together, and keeps list order within each group. Groups do not depend on each other, so the
     * HashMap iteration order does not matter.
     */
    private void placeGrouped(CellHelper helper, PageRWorkSheet sheet, List<CellElement> list) {
        HashMap map = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            CellElement element = list.get(i);
            int index = helper.getIndex(element);
            if (map.containsKey(index)) {
                ((List) map.get(index)).add(element);
            } else {
                List group = new ArrayList();
                group.add(element);
                map.put(index, group);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            placeGroup(helper, sheet, (List) entry.getValue());
        }
    }

    /**
     * Stretches one line of cells so that together they cover every page copy of the opposite
     * range, plus any overhang. The first entry is taken as the leftmost and the last as the
     * rightmost. With pageCount 3, oppoSpan 4 and cells of span 1 and 3 that fill the range
     * exactly, both offsets are 0, total is 12 and totalSpan is 4.
     */
    private void placeGroup(CellHelper helper, PageRWorkSheet sheet, List<CellElement> list) {
        int totalSpan = 0;
        int firstOffset = 0;
        int lastOffset = 0;
        int size = list.size();
        for (int index = 0; index < size; index++) {
            CellElement element = list.get(index);
            int oppositeSpan = helper.getOppositeSpan(element);
            if (index == 0) {
                firstOffset = helper.getOppositeIndex(element) - oppoStartIndex;
            }
            if (index == size - 1) {
                lastOffset = helper.getOppositeIndex(element) + oppositeSpan - 1 - oppoEndIndex;
            }
            totalSpan += oppositeSpan;
        }
        // firstOffset is how far the first cell starts past oppoStartIndex, and lastOffset how far
        // the last cell ends past oppoEndIndex, so the new total keeps those margins.
        int total = pageCount * oppoSpan - firstOffset + lastOffset;
        int placedSpan = 0;
        int shift = 0;
        for (int index = 0; index < list.size(); index++) {
            CellElement element = list.get(index);
            int oppositeSpan = helper.getOppositeSpan(element);
            int newSpan = addSplitElement(element, helper, sheet, index, size, total, placedSpan, totalSpan, shift);
            placedSpan += newSpan;
            // shift adds up the widening of the earlier cells, so each cell starts where the
            // previous one now ends; in the example, the second cell moves by 3 - 1 = 2.
            shift += newSpan - oppositeSpan;
        }
    }

    /**
     * Gives a cell its proportional share of total, rounded down, and gives the last cell whatever
     * is left so the pieces add up exactly. In the example, the span-1 cell gets (int)(12 * 1 /
     * 4.0) = 3 and the last cell gets 12 - 3 = 9. It returns the new span so the caller can add it
     * to placed and shift.
     */
    private int addSplitElement(CellElement element, CellHelper helper, PageRWorkSheet sheet, int index, int count, int total, int placed, int totalSpan, int shift) {
        int elementIndex = helper.getIndex(element);
        int oppositeIndex = helper.getOppositeIndex(element);
        int span = helper.getSpan(element);
        int oppositeSpan = helper.getOppositeSpan(element);
        int newOppoSpan = index == count - 1 ? total - placed : (int) (total * oppositeSpan / (totalSpan * 1.0));
        sheet.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex + shift, elementIndex, newOppoSpan, span));
        return newOppoSpan;
    }

    /**
     * Picks a branch only by the cell's starting index along the paged axis, so a cell that
     * crosses a bound is handled by the branch of its start.
     */
    private void placeElement(CellHelper helper, PageRWorkSheet target, IntList list, PageRWorkSheet source, ResultCellElement element, StepIndex step) {
        boolean expandable = isExpandable((CellElement) element);
        int index = helper.getIndex(element);
        int oppositeIndex = helper.getOppositeIndex(element);
        int span = helper.getSpan(element);
        int oppositeSpan = helper.getOppositeSpan(element);
        if (index < startIndex) {
            placeBeforeStart(list, index, oppositeIndex, helper, element, span, oppositeSpan, expandable, target, step);
        } else if (index >= startIndex && index <= endIndex) {
            placeInside(index, oppositeIndex, helper, span, oppositeSpan, step, source, target, element);
        } else if (index > endIndex) {
            placeAfterEnd(list, index, oppositeIndex, helper, element, span, oppositeSpan, target, expandable);
        }
    }

    /**
     * Reads the extendable flag for the axis named by the paging direction; a cell without an
     * expand attribute counts as not expandable.
     */
    private boolean isExpandable(CellElement element) {
        CellExpandAttr cellExpandAttr = element.getCellExpandAttr();
        if (cellExpandAttr != null) {
            if (horizontal) {
                return CellExpandAttr.horizontalExtendable(cellExpandAttr.getExtendable());
            }
            return CellExpandAttr.verticalExtendable(cellExpandAttr.getExtendable());
        }
        return false;
    }

    /**
     * For each opposite unit, uses the result cell at (endIndex, unit) as a style template with
     * its value cleared and spans set to 1. It fills the last page from position remainder up to
     * pageSize - 1; with pageSize 4 and remainder 2 that means startIndex + 2 and startIndex + 3.
     * Units with no cell are skipped, and a failed clone falls back to a new
     * DefaultPageCellElement.
     */
    private void addBlankCells(ReportContext2.LeadHelperBase helpers, PageRWorkSheet sheet, PageRWorkSheet target, CellHelper helper, StepIndex step) {
        for (int i = 0; i < oppoSpan; i++) {
            ResultCellElement element;
            try {
                ResultCellElement original = helpers.getResultCell(sheet, endIndex, i + oppoStartIndex);
                if (original == null) {
                    continue;
                }
                element = (ResultCellElement) original.clone();
                element.setValue(null);
                element.setRowSpan(1);
                element.setColumnSpan(1);
            } catch (CloneNotSupportedException e) {
                element = new DefaultPageCellElement();
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            // The StepIndex-based shift applies only when expand cells exist and is 0 otherwise.
            int offset = hasExpandCells ? (oppoSpan - i - 1) / step.getStep() * step.getStart() : 0;
            for (int index = remainder; index < pageSize; index++) {
                target.addCellElement((ResultCellElement) helper.derive(element, oppoStartIndex + i + (pageCount - 1) * oppoSpan - offset, index + startIndex));
            }
        }
    }

    /**
     * Counts how many opposite units inside the range share each size value from getColSizes. With
     * sizes {2,2,3} in range, the map is {2:2, 3:1}, so there are 2 distinct values, maxRun is 2
     * and the first argument is 2 * (pageCount - 1).
     */
    private StepIndex buildStepIndex(CellOrientation sheetSizes, ReportContext2.ReportData data) {
        int[] sizes = sheetSizes.getColSizes(data);
        int maxRun = -1;
        HashMap map = new HashMap();
        for (int index = 0; index < sizes.length; index++) {
            if (index >= oppoStartIndex && index <= oppoEndIndex) {
                Integer key = new Integer(sizes[index]);
                int count = 1;
                if (map.containsKey(key)) {
                    count = (Integer) map.get(key);
                    count++;
                }
                map.put(key, new Integer(count));
                maxRun = Math.max(maxRun, count);
            }
        }
        return new StepIndex(map.size() * (pageCount - 1), map.size(), sizes, oppoStartIndex, oppoEndIndex, maxRun);
    }

    /**
     * A cell is repeated in every page copy only if its index is in the copy list and its opposite
     * index lies inside the opposite range.
     */
    private boolean isCopiedIndex(IntList list, int index, int oppositeIndex) {
        return list.contain(index) && oppositeIndex >= oppoStartIndex && oppositeIndex <= oppoEndIndex;
    }

    /**
     * Handles cells that start before the paged range. Copied cells are repeated per page. Cells
     * left of the opposite range stay in place. Cells right of it move past all added copies.
     * Cells inside it go to deriveInside.
     */
    private void placeBeforeStart(IntList list, int index, int oppositeIndex, CellHelper helper, ResultCellElement element,
        int span, int oppositeSpan, boolean expandable, PageRWorkSheet sheet, StepIndex step) {
        ResultCellElement empty = null;
        if (isCopiedIndex(list, index, oppositeIndex)) {
            repeatElement(element, helper, empty, index, oppositeIndex, span, oppositeSpan, sheet);
            return;
        }
        ResultCellElement derived = null;
        if (oppositeIndex < oppoStartIndex) {
            // The right edge reaches at least oppoEndIndex, so an expandable cell there covers the
            // whole range and is widened by (pageCount - 1) * oppoSpan to cover every copy.
            if (oppositeIndex + oppositeSpan >= oppoStartIndex + oppoSpan && expandable) {
                derived = (ResultCellElement) helper.derive(element, oppositeIndex, index, oppositeSpan + (pageCount * oppoSpan - oppoSpan), span);
            } else {
                derived = (ResultCellElement) helper.derive(element, oppositeIndex, index, oppositeSpan, lastPageSpan(span));
            }
        } else if (oppositeIndex > oppoEndIndex) {
            int newSpan = lastPageSpan(span);
            derived = (ResultCellElement) helper.derive(element, oppositeIndex + (pageCount * oppoSpan - oppoSpan), index, oppositeSpan, newSpan);
        } else {
            derived = deriveInside(list, index, oppositeIndex, helper, element, span, oppositeSpan, expandable, sheet, step);
        }
        sheet.addCellElement(derived);
    }

    /**
     * Shortens a span that reaches past the full pages so it ends on the shorter last page. With
     * pageSize 4, pageCount 3 and remainder 2, fullPages is 8: span 11 gives 11 - 8 + 4 - 2 = 5,
     * while span 6 stays 6.
     */
    private int lastPageSpan(int span) {
        int fullPages = pageSize * (pageCount - 1);
        if (span <= fullPages) {
            return span;
        }
        int result = span - fullPages;
        return remainder == 0 ? result : result + pageSize - remainder;
    }

    /**
     * Treats expand direction 2 the same as having no expand attribute; hasSpanningExpand excludes
     * the same value.
     */
    private boolean isFixed(ResultCellElement element) {
        return element.getCellExpandAttr() == null || element.getCellExpandAttr().getDirection() == 2;
    }

    /**
     * Places a cell that lies before the paged range but inside the opposite range. A full-width
     * expandable cell is widened across all copies. With expand cells, a fixed cell is repeated
     * per page, and others are moved by step.indexOf times step.getStart with a widened span.
     * Without expand cells, the cell keeps its position and is also held in extraCells for
     * placeGrouped.
     */
    private ResultCellElement deriveInside(IntList list, int index, int oppositeIndex, CellHelper helper, ResultCellElement element,
        int span, int oppositeSpan, boolean expandable, PageRWorkSheet sheet, StepIndex step) {
        ResultCellElement empty = null;

        if (oppositeSpan >= oppoSpan && expandable) {
            return (ResultCellElement) helper.derive(element, oppositeIndex, index, oppositeSpan + (pageCount * oppoSpan - oppoSpan), span);
        }

        boolean fixed = isFixed(element);
        if (hasExpandCells) {
            if (fixed) {
                repeatElement(element, helper, empty, index, oppositeIndex, span, oppositeSpan, sheet);
                return empty;
            }
            int newOppositeIndex = oppositeIndex + step.indexOf(oppositeIndex) * step.getStart();
            if (oppositeSpan > oppoSpan / step.getCount()) {
                return (ResultCellElement) helper.derive(element, newOppositeIndex, index, oppositeSpan / step.getStep() * (pageCount * step.getStep()), span);
            }
            return (ResultCellElement) helper.derive(element, newOppositeIndex, index, oppositeSpan + step.getStart(), span);
        }

        ResultCellElement derived = (ResultCellElement) helper.derive(element, oppositeIndex, index, oppositeSpan, span);
        extraCells.add(derived);
        return derived;
    }

    /**
     * The loop's two updates add oppoSpan - 1 and then 1, so the offset steps by oppoSpan; with
     * oppoSpan 4 and pageCount 3, copies land at offsets 0, 4 and 8.
     */
    private void repeatElement(ResultCellElement element, CellHelper helper, ResultCellElement ignored, int index, int oppositeIndex, int span, int oppositeSpan, PageRWorkSheet sheet) {
        for (int offset = 0; offset < pageCount * oppoSpan; offset += oppoSpan - 1, offset++) {
            sheet.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex + offset, index, oppositeSpan, span));
        }
    }

    /**
     * Only called with index >= startIndex, so this matches a cell starting exactly at startIndex
     * and reaching endIndex; such a cell spans the whole range and is cut to one page. With start
     * 2, end 11 and span 10, the result is 4.
     */
    private int clampSpan(int index, int span) {
        if (index <= startIndex && index + span >= endIndex) {
            return pageSize;
        }
        return span;
    }

    /**
     * Places a cell that starts inside the paged range. Left of the opposite range it stays, with
     * its span clamped. Inside it, the cell moves to its page copy. Right of it, the cell moves
     * past all copies: a single-unit cell is repeated down to the end of the first page, and a
     * taller one gets a span of pageSize.
     */
    private void placeInside(int index, int oppositeIndex, CellHelper helper, int span, int oppositeSpan, StepIndex step, PageRWorkSheet source, PageRWorkSheet target,
        ResultCellElement element) {
        if (oppositeIndex < oppoStartIndex) {
            target.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex, index, oppositeSpan, clampSpan(index, span)));
        } else if (oppositeIndex >= oppoStartIndex && oppositeIndex <= oppoEndIndex) {
            if (hasExpandCells) {
                int stepIndex = step.indexOf(oppositeIndex);
                // The page is (index - startIndex) / pageSize and the new position is the
                // remainder: with start 2, pageSize 4 and index 9, that is page 1 at position 2 +
                // 3 = 5. page * oppoSpan is multiplied before the integer division by getCount.
                int page = (index - startIndex) / pageSize;
                target.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex + stepIndex * step.getStart() + page * oppoSpan / step.getCount(), startIndex + (index - startIndex) % pageSize));
            } else {
                placeWrapped(index, oppositeIndex, helper, span, oppositeSpan, step, source, target, element);
            }
        } else if (oppositeIndex > oppoEndIndex) {
            int newOppositeIndex = oppositeIndex + (pageCount - 1) * oppoSpan;
            if (span <= 1) {
                for (int offset = 0; offset < pageSize; offset++) {
                    // With start 2, pageSize 4 and index 3, copies go to positions 3, 4 and 5,
                    // stopping at the first page's last unit.
                    if (index + offset <= startIndex + pageSize - 1) {
                        target.addCellElement((ResultCellElement) helper.derive(element, newOppositeIndex, index + offset, oppositeSpan, span));
                    }
                }
            } else {
                target.addCellElement((ResultCellElement) helper.derive(element, newOppositeIndex, index, oppositeSpan, pageSize));
            }
        }
    }

    /**
     * Moves a cell to the page copy of its first unit. If it stays on one page, the target size
     * becomes the larger of the target's current size and the source size, so the biggest cell
     * landing there decides. Otherwise it is cut into one piece per page.
     */
    private void placeWrapped(int index, int oppositeIndex, CellHelper helper, int span, int oppositeSpan, StepIndex step, PageRWorkSheet source, PageRWorkSheet target,
        ResultCellElement element) {
        int startCell = (index - startIndex) / pageSize;
        int endCell = (index + span - 1 - startIndex) / pageSize;
        if (startCell >= endCell) {
            int newOppositeIndex = oppositeIndex + startCell * oppoSpan;
            int newIndex = startIndex + (index - startIndex) % pageSize;
            ResultCellElement derived = (ResultCellElement) helper.derive(element, newOppositeIndex, newIndex);
            if (horizontal) {
                long max = Math.max(target.getRowHeight(newIndex).toFU(), source.getRowHeight(element.getRow()).toFU());
                target.getRowHeightList_DEC().setToFU(newIndex, max);
            } else {
                long max = Math.max(target.getColumnWidth(newIndex).toFU(), source.getColumnWidth(element.getColumn()).toFU());
                target.getColumnWidthList_DEC().setToFU(newIndex, max);
            }
            target.addCellElement(derived);
        } else {
            int cur = index;
            int remaining = span;
            for (int cell = startCell; cell <= endCell; cell++) {
                if (cur + span > startIndex + (cell + 1) * pageSize) {
                    int newOppositeIndex = oppositeIndex + cell * oppoSpan;
                    int newIndex = startIndex + (cur - startIndex) % pageSize;
                    // Trace with start 0, pageSize 4, index 2 and span 5: page 0 gets a piece of 2
                    // at position 2, leaving remaining 3. On page 1, pad is 4 - 3 = 1, so the
                    // piece is 4 - 0 - 1 = 3 at position 0, and the pieces add up to the span.
                    int pad = (span > pageSize && remaining > 0 && remaining < pageSize) ? pageSize - remaining : 0;
                    int piece = pageSize - (cur - startIndex) % pageSize - pad;
                    target.addCellElement((ResultCellElement) helper.derive(element, newOppositeIndex, newIndex, oppositeSpan, piece));
                    cur = startIndex + (cell + 1) * pageSize;
                    remaining -= piece;
                } else {
                    target.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex + cell * oppoSpan, startIndex + (cur - startIndex) % pageSize, oppositeSpan, index + span - cur));
                }
            }
        }
    }

    /**
     * Moves a cell that starts after the range up so it sits right below the first page: with
     * start 2, pageSize 4 and end 11, index 12 goes to 2 + 4 + 0 = 6. Copied cells are repeated on
     * each page, and cells inside the opposite range with no expand cells are held in blankCells
     * for placeGrouped.
     */
    private void placeAfterEnd(IntList list, int index, int oppositeIndex, CellHelper helper, ResultCellElement element,
        int span, int oppositeSpan, PageRWorkSheet sheet, boolean expandable) {

        if (isCopiedIndex(list, index, oppositeIndex)) {
            Object unused = null;
            for (int page = 0; page < pageCount; page++) {
                sheet.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex + page * oppoSpan, startIndex + pageSize + (index - endIndex - 1), oppositeSpan, span));
            }
        } else {
            Object unused = null;
            ResultCellElement derived;
            // 情况1、如果element位于pageRange的左面。分是否满足element的父扩展情况
            if (oppositeIndex < oppoStartIndex) {
                //element的父满足扩展到pageRange右边
                if (oppositeIndex + oppositeSpan >= oppoStartIndex + oppoSpan && expandable) {
                    derived = (ResultCellElement) helper.derive(element, oppositeIndex, index - endIndex - 1 + startIndex + pageSize, oppositeSpan + (pageCount * oppoSpan - oppoSpan), span);
                } else {
                    derived = (ResultCellElement) helper.derive(element, oppositeIndex, index - endIndex - 1 + startIndex + pageSize, oppositeSpan, span);
                }
            }
            //情况2、如果element位于pageRange的右面。
            else if (oppositeIndex > oppoEndIndex) {
                // index - (endIndex - startIndex + 1) + pageSize equals the index used by the
                // other branches; only the opposite index moves past the copies.
                derived = (ResultCellElement) helper.derive(element, oppositeIndex + (pageCount * oppoSpan - oppoSpan), index - (endIndex - startIndex + 1) + pageSize, oppositeSpan, span);
            }
            //情况3、如果element位于pageRange中。
            else {
                //可扩展且跨满pageRange的element，拉伸到所有页
                if (oppositeSpan >= oppoSpan && expandable) {
                    derived = (ResultCellElement) helper.derive(element, oppositeIndex, startIndex + pageSize + (index - endIndex - 1), oppositeSpan + (pageCount * oppoSpan - oppoSpan), span);
                } else if (hasExpandCells) {
                    derived = (ResultCellElement) helper.derive(element, oppositeIndex, startIndex + pageSize + (index - endIndex - 1), oppositeSpan, span);
                } else {
                    derived = (ResultCellElement) helper.derive(element, oppositeIndex, startIndex + pageSize + (index - endIndex - 1), oppositeSpan, span);
                    blankCells.add(derived);
                }
            }

            sheet.addCellElement(derived);
        }
    }

    /**
     * Looks for a template cell with an expand attribute whose direction is neither 2 nor the
     * paging direction and whose opposite-axis extent is exactly oppoStartIndex to oppoEndIndex,
     * using columns when horizontal and rows otherwise. It returns on the first match.
     */
    private boolean hasSpanningExpand(TemplateElementCase tec, byte direction) {
        Iterator iterator = tec.cellIterator();
        while (iterator.hasNext()) {
            TemplateCellElement element = (TemplateCellElement) iterator.next();
            if (element.getCellExpandAttr() != null &&
                    element.getCellExpandAttr().getDirection() != 2 &&
                    element.getCellExpandAttr().getDirection() != direction) {
                if (horizontal) {
                    if (element.getColumn() != oppoStartIndex || element.getColumn() + element.getColumnSpan() - 1 != oppoEndIndex) {
                        continue;
                    }
                    return true;
                } else if (element.getRow() == oppoStartIndex && element.getRow() + element.getRowSpan() - 1 == oppoEndIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses the comma-separated copy setting and, for each positive value v, collects every index
     * from v - 1 on whose entry in flags equals v - 1. An empty setting gives an empty list,
     * values of 0 or less are ignored, and a repeated value adds the same index again.
     */
    private IntList copyIndexes(WorkSheetAttr attr, int[] flags) {
        IntList list = new IntList();
        if (attr.getIndexsToCopy().length() == 0) {
            return list;
        }
        IntList wanted = IntList.toIntListDecimal(attr.getIndexsToCopy(), ',');
        for (int i = 0; i < wanted.size(); i++) {
            if (wanted.get(i) > 0) {
                int index = wanted.get(i) - 1;

                for (int length = flags.length; index < length; index++) {
                    if (flags[index] == wanted.get(i) - 1) {
                        list.add(index);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Negative start or end means unset: start defaults to 0 and end to the last unit of the
     * sheet. count follows the rules of computePageSize but is 0 instead of -1 when neither
     * setting is positive.
     */
    private PageRange buildPageRange(WorkSheetAttr attr, ReportContext2.LeadHelperBase helpers, ReportContext2.ReportData data, PageRWorkSheet sheet) {
        int count = 0;
        CellOrientation sheetSizes = helpers.getMode();
        CellElementCaseHelper helper = helpers.getElementCaseHelper();
        int start = attr.getStartIndex() > -1 ? sheetSizes.indexOf(data, attr.getStartIndex(), true) : 0;
        int end = attr.getEndIndex() > -1 ? sheetSizes.indexOf(data, attr.getEndIndex(), false) : helper.getUnitSize(sheet) - 1;

        if (attr.getMaxCount() > 0) {
            count = attr.getMaxCount();
        } else if (attr.getCount() > 0) {
            count = (end - start) / attr.getCount() + 1;
        }

        return new PageRange(start, end, count);
    }

    /**
     * Repeats a copied cell once per page, shifted by oppoUnitSize each time, with no
     * opposite-range test; any other cell is added as it is.
     */
    private void addCopied(IntList list, int index, CellHelper helper, int oppoUnitSize, int pageTotal, PageRWorkSheet sheet, int oppositeIndex, ResultCellElement element) {
        if (list.contain(index)) {
            for (int page = 0; page < pageTotal; page++) {
                sheet.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex + page * oppoUnitSize, index));
            }
        } else {
            sheet.addCellElement(element);
        }
    }

    /*
            把扩展列表跨区的列拆分切割放入sheet
        */
    private void placeSpanned(int index, CellHelper helper, int oppoUnitSize, int count, PageRWorkSheet sheet, int oppositeIndex, ResultCellElement element,
                              int start, int span, int oppositeSpan, boolean horizontal, PageRWorkSheet source) {
        // Works like placeWrapped but has no padding, and it tests index + span rather than cur +
        // span. With start 0, count 4, index 2 and span 5, page 0 gets a piece of 2 at position 2
        // and page 1 gets 7 - 4 = 3 at position 0.
        int startPage = (index - start) / count;
        int endPage = (index + span - 1 - start) / count;
        if (startPage >= endPage) {
            int newOppositeIndex = oppositeIndex + startPage * oppoUnitSize;
            int newIndex = start + (index - start) % count;
            ResultCellElement derived = (ResultCellElement) helper.derive(element, newOppositeIndex, newIndex);
            if (horizontal) {
                long max = Math.max(sheet.getRowHeight(newIndex).toFU(), source.getRowHeight(element.getRow()).toFU());
                sheet.getRowHeightList_DEC().setToFU(newIndex, max);
            } else {
                long max = Math.max(sheet.getColumnWidth(newIndex).toFU(), source.getColumnWidth(element.getColumn()).toFU());
                sheet.getColumnWidthList_DEC().setToFU(newIndex, max);
            }
            sheet.addCellElement(derived);
        } else {
            int cur = index;
            for (int page = startPage; page <= endPage; page++) {
                if (index + span > start + (page + 1) * count) {
                    sheet.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex + page * oppoUnitSize, start + (cur - start) % count, oppositeSpan, count - (cur - start) % count));
                    cur = start + (page + 1) * count;
                } else {
                    sheet.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex + page * oppoUnitSize, start + (cur - start) % count, oppositeSpan, index + span - cur));
                }
            }
        }
    }

    /**
     * Moves cells after end up to follow the first page at index - end - 1 + start + count; copied
     * indexes are repeated once per page.
     */
    private void addTail(int index, CellHelper helper, int oppoUnitSize, int count, PageRWorkSheet sheet, int oppositeIndex, ResultCellElement element, int start, int pageTotal, int end, IntList list) {
        if (list.contain(index)) {
            for (int page = 0; page < pageTotal; page++) {
                sheet.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex + page * oppoUnitSize, index - end - 1 + start + count));
            }
        } else {
            sheet.addCellElement((ResultCellElement) helper.derive(element, oppositeIndex, index - end - 1 + start + count));
        }
    }

    /**
     * Keeps the sheet's structure but gives it a fresh empty cell case. If cloning fails, a new
     * empty sheet is used instead, losing the sizes, and the error is logged.
     */
    private PageRWorkSheet cloneEmpty(PageRWorkSheet sheet) {
        PageRWorkSheet result;
        try {
            result = sheet.cloneWithoutCell();
            result.setCellCase(new DefaultCellCase());
        } catch (CloneNotSupportedException e) {
            result = new PageRWorkSheet();
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * The three index tests exclude each other, so each cell goes to exactly one of addCopied,
     * placeSpanned or addTail.
     */
    private void placeRange(CellHelper helper, int oppoUnitSize, int count, int pageTotal, PageRWorkSheet sheet, int start, int end, IntList list, boolean horizontal,
                            PageRWorkSheet source) {
        Iterator iterator = source.cellIterator();
        while (iterator.hasNext()) {
            ResultCellElement element = (ResultCellElement) iterator.next();
            int index = helper.getIndex(element);
            int oppositeIndex = helper.getOppositeIndex(element);
            int span = helper.getSpan(element);
            int oppositeSpan = helper.getOppositeSpan(element);

            if (index < start) {
                addCopied(list, index, helper, oppoUnitSize, pageTotal, sheet, oppositeIndex, element);
            }

            if (index >= start && index <= end) {
                placeSpanned(index, helper, oppoUnitSize, count, sheet, oppositeIndex, element, start, span, oppositeSpan, horizontal, source);
            }

            if (index > end) {
                addTail(index, helper, oppoUnitSize, count, sheet, oppositeIndex, element, start, pageTotal, end, list);
            }
        }
    }

    /**
     * Computes base to the exponent modulo modulus by recursion: an even exponent squares the
     * reduced base and halves the exponent, and an odd one peels off one factor. modPow(3, 4, 5)
     * goes to (4, 2), then (1, 1), giving 1, which matches 81 % 5. The final return is reached
     * only for a negative odd exponent.
     */
    private static long modPow(long base, long exponent, long modulus) {
        long reduced = base % modulus;
        if (exponent == 0) {
            return 1;
        }

        if (exponent == 1) {
            return reduced;
        }

        if (exponent % 2 == 0) {
            return modPow(reduced * reduced % modulus, exponent / 2, modulus) % modulus;
        }

        if (exponent % 2 == 1) {
            return (reduced * modPow(reduced, exponent - 1, modulus)) % modulus;
        }

        return 0;
    }

    /**
     * Throws unless the current license object's class is one of the two classes loaded through
     * FineAssist's class loader. It also throws unless modPow of its signature equals the current
     * Unix seconds modulo 20000000, so the result depends on the second in which the check runs.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // a class that cannot be loaded stays null and never matches
        }
        // A class that failed to load is null here, so comparing against it never succeeds.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();

        // the signature must match a code derived from the current time
        long code = modPow(signature, 4922443, 27578387);
        if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Throws unless FineAssist declares signature as a native method and modPow of its value
     * equals the current time in ten-second steps modulo 10000. A missing method is rethrown
     * wrapped in a RuntimeException.
     */
    private static void checkFineAssist() {
        boolean flag;
        try {
            Method signature = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            flag = (signature.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException err) {
            throw new RuntimeException(err);
        }

        long time = (System.currentTimeMillis() / 10000) % 10000;

        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435, 26693207);
        if (flag && time == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
    }

    /**
     * A simpler paging path with no hidden-unit removal and no expand handling, in which the
     * opposite axis is the whole sheet width oppoUnitSize. When count is 0 or less, the sheet
     * comes back unchanged.
     */
    public PageRWorkSheet paginate(PageRWorkSheet sheet,
                                   WorkSheetAttr attr,
                                   ReportContext2.ReportData data,
                                   ReportContext2.LeadHelperBase helpers) {
        CellOrientation sheetSizes = helpers.getMode();
        CellElementCaseHelper helper = helpers.getElementCaseHelper();
        CellHelper cellHelper = helpers.getCellHelper();
        boolean horizontal = attr.getDirection() == 0;
        IntList list = copyIndexes(attr, sheetSizes.getRowSizes(data));
        PageRange range = buildPageRange(attr, helpers, data, sheet);

        int start = range.start;
        int end = range.end;
        int count = range.count;

        if (count > 0) {
            // With start 0, end 9 and count 4, pageTotal is 9 / 4 + 1 = 3.
            int pageTotal = (end - start) / count + 1;
            int oppoUnitSize = helper.getOppoUnitSize(sheet);
            PageRWorkSheet result = cloneEmpty(sheet);
            result.setCellCase(new DefaultCellCase());
            DynamicUnitList sizeList = helper.getSizeList(sheet);
            DynamicUnitList targetSizeList = helper.getSizeList(result);

            for (int page = 1; page < pageTotal; page++) {
                for (int oppo = 0; oppo < oppoUnitSize; oppo++) {
                    targetSizeList.set(oppo + page * oppoUnitSize, sizeList.get(oppo));
                }
            }

            placeRange(cellHelper, oppoUnitSize, count, pageTotal, result, start, end, list, horizontal, sheet);


            // Here 10 % 4 = 2, so positions 2 and 3 of the last page get blank cells.
            if ((end - start + 1) % count != 0 && attr.isShowBlank()) {
                addTrailingBlankCells(oppoUnitSize, helpers, sheet, end, start, count, cellHelper, result, pageTotal);
            }

            sheet = result;
        }

        return sheet;
    }

    /**
     * Same filler as addBlankCells, but over every opposite unit from 0 and with no step offset;
     * units with no cell at end are skipped.
     */
    private void addTrailingBlankCells(int oppoUnitSize, ReportContext2.LeadHelperBase helpers, PageRWorkSheet sheet, int end, int start, int count,
                                       CellHelper helper, PageRWorkSheet target, int pageTotal) {
        for (int oppo = 0; oppo < oppoUnitSize; oppo++) {
            ResultCellElement element;
            try {
                ResultCellElement original = helpers.getResultCell(sheet, end, oppo);
                if (original == null) {
                    continue;
                }
                element = (ResultCellElement) original.clone();
                element.setValue(null);
                element.setRowSpan(1);
                element.setColumnSpan(1);
            } catch (CloneNotSupportedException e) {
                element = new DefaultPageCellElement();
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            for (int index = (end - start + 1) % count; index < count; index++) {
                target.addCellElement((ResultCellElement) helper.derive(element, oppo + (pageTotal - 1) * oppoUnitSize, index + start));
            }
        }
    }

    /**
     * Holds the inclusive start and end and the units per page built by buildPageRange; the
     * four-argument paginate reads the fields directly.
     */
    private class PageRange {
        int start;
        int end;
        int count;

        public PageRange() {
        }

        public PageRange(int start, int end, int count) {
            this.start = start;
            this.end = end;
            this.count = count;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
