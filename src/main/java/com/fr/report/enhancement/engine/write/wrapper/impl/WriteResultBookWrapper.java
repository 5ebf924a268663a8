/*
 * Builds the front-end view of each sheet lazily from the book the session currently shows, and
 * caches the views by sheet index under this object's lock. Each view walks the sheet's cells once
 * per refresh. It converts column widths and row heights to pixels, places each cell in a block by
 * the write freeze cell, and records each cell's value for later change checks. The recalculate
 * methods drop cached views so that the next build reads the sheet again.
 */
package com.fr.report.enhancement.engine.write.wrapper.impl;

import com.fr.base.DynamicUnitList;
import com.fr.base.Style;
import com.fr.form.ui.Widget;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.border.WriteBorder;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.collections.map.IntMap;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.main.WriteRWorkBook;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话中的填报结果按新填报前端的需要包装: 每个sheet按格子给出位置, 边框, 值和控件.
 * sheet没有冻结时整个sheet是一个主体块; 有填报冻结格时分成左上角, 上方, 左侧和主体四块.
 */
public class WriteResultBookWrapper implements WriteResultBookDataProvider {

    /**
     * Dots per inch passed to every toPixI conversion here, so all cell and block rectangles share
     * one pixel scale.
     */
    private static final int RESOLUTION = 96;

    private final ReportSessionIDInfor sessionIDInfor;
    private final IntMap reports = new IntMap();

    public WriteResultBookWrapper(ReportSessionIDInfor sessionIDInfor) {
        this.sessionIDInfor = sessionIDInfor;
    }

    /**
     * Read on every call, so a book replaced in the session is picked up by the next lookup; views
     * already cached keep the report they were built from.
     */
    private FineBook book() {
        return sessionIDInfor.getWorkBook2Show();
    }

    @Override
    public synchronized WriteResultReportDataProvider getReport(int reportIndex, ReportRepositoryDeal deal) {
        FineBook book = book();
        // A missing book, or an index outside 0 to getReportCount minus one, gives null.
        if (book == null || reportIndex < 0 || reportIndex >= book.getReportCount()) {
            return null;
        }
        ReportWrapper wrapper = (ReportWrapper) reports.get(reportIndex);
        if (wrapper == null) {
            Report report = book.getReport(reportIndex);
            // A sheet of any other report type gives null and is not cached, so it is checked
            // again on every call.
            if (!(report instanceof ResultECReport)) {
                return null;
            }
            wrapper = new ReportWrapper((ResultECReport) report);
            reports.put(reportIndex, wrapper);
        }
        return wrapper;
    }

    @Override
    public synchronized IntMap getReports(ReportRepositoryDeal deal) {
        FineBook book = book();
        for (int i = 0; book != null && i < book.getReportCount(); i++) {
            getReport(i, deal);
        }
        // Returns the cache itself, not a copy, so the caller sees later clears and rebuilds.
        return reports;
    }

    @Override
    public synchronized void reCalculateAllSheets(ReportRepositoryDeal deal) {
        // Clearing first forces a new view for every sheet, and with it a fresh refresh and fresh
        // initial values.
        reports.clear();
        getReports(deal);
    }

    @Override
    public synchronized void reCalculateSheet(ReportRepositoryDeal deal, int reportIndex) {
        // Removing the entry makes getReport build a new view, which also resets the change
        // baseline of every cell in that sheet.
        reports.remove(reportIndex);
        getReport(reportIndex, deal);
    }

    private static class Block implements WriteResultBlockDataProvider {
        private final BlockType type;
        private final WriteDimension dimension;

        Block(BlockType type, WriteDimension dimension) {
            this.type = type;
            this.dimension = dimension;
        }

        @Override
        public BlockType getType() {
            return type;
        }

        @Override
        public WriteDimension getDimension() {
            return dimension;
        }
    }

    private static class ReportWrapper implements WriteResultReportDataProvider {
        private final ResultECReport report;
        /**
         * Keyed by CellInfo.id of each cell's own column and row; iteration order follows the
         * sheet's cell iterator.
         */
        private final Map<Long, CellInfo> cells = new LinkedHashMap<Long, CellInfo>();
        private final Map<BlockType, WriteResultBlockDataProvider> blocks = new EnumMap<BlockType, WriteResultBlockDataProvider>(BlockType.class);

        ReportWrapper(ResultECReport report) {
            this.report = report;
            refresh();
        }

        @Override
        public synchronized void refresh() {
            cells.clear();
            blocks.clear();
            ElementCase elementCase = (ElementCase) report;
            DynamicUnitList columnWidths = ReportHelper.createColumnWidthList(elementCase);
            DynamicUnitList rowHeights = ReportHelper.createRowHeightList(elementCase);
            ColumnRow frozen = frozenColumnRow();
            // No freeze cell gives 0, and a negative column or row is clamped to 0, which means
            // nothing is frozen on that axis.
            int frozenColumn = frozen == null ? 0 : Math.max(0, frozen.getColumn());
            int frozenRow = frozen == null ? 0 : Math.max(0, frozen.getRow());
            Iterator it = report.cellIterator();
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                // The left edge is the range from column 0 up to the cell's column, so a cell in
                // column 0 takes the range 0 to 0.
                int left = columnWidths.getRangeValue(0, ce.getColumn()).toPixI(RESOLUTION);
                int top = rowHeights.getRangeValue(0, ce.getRow()).toPixI(RESOLUTION);
                // A span of 0 or less still counts as one: a cell at column 2 with span 0 takes
                // the range 2 to 3, and with span 3 it takes the range 2 to 5.
                int width = columnWidths.getRangeValue(ce.getColumn(), ce.getColumn() + Math.max(1, ce.getColumnSpan())).toPixI(RESOLUTION);
                int height = rowHeights.getRangeValue(ce.getRow(), ce.getRow() + Math.max(1, ce.getRowSpan())).toPixI(RESOLUTION);
                // Only the cell's start column and row decide its block. With the freeze at column
                // 2, row 1, a cell at column 1, row 0 is CORNER; at column 3, row 0 it is NORTH;
                // at column 1, row 5 it is WEST; at column 3, row 5 it is CENTER.
                BlockType type = blockType(ce.getColumn() < frozenColumn, ce.getRow() < frozenRow);
                CellInfo info = new CellInfo(ce, type, new WriteDimension(left, top, width, height));
                // A second cell with the same column and row replaces the first entry.
                cells.put(info.getCeId(), info);
            }
            int totalWidth = columnWidths.getRangeValue(0, elementCase.getColumnCount()).toPixI(RESOLUTION);
            int totalHeight = rowHeights.getRangeValue(0, elementCase.getRowCount()).toPixI(RESOLUTION);
            int frozenWidth = columnWidths.getRangeValue(0, frozenColumn).toPixI(RESOLUTION);
            int frozenHeight = rowHeights.getRangeValue(0, frozenRow).toPixI(RESOLUTION);
            // CORNER needs both axes frozen. NORTH needs only frozen rows and WEST only frozen
            // columns, and each spans the rest of the other axis. CENTER is always added and
            // covers what lies past both.
            if (frozenColumn > 0 && frozenRow > 0) {
                blocks.put(BlockType.CORNER, new Block(BlockType.CORNER, new WriteDimension(0, 0, frozenWidth, frozenHeight)));
            }
            if (frozenRow > 0) {
                blocks.put(BlockType.NORTH, new Block(BlockType.NORTH, new WriteDimension(frozenWidth, 0, totalWidth - frozenWidth, frozenHeight)));
            }
            if (frozenColumn > 0) {
                blocks.put(BlockType.WEST, new Block(BlockType.WEST, new WriteDimension(0, frozenHeight, frozenWidth, totalHeight - frozenHeight)));
            }
            // With nothing frozen, the offsets are the ranges from 0 to 0 and CENTER is the only
            // block.
            blocks.put(BlockType.CENTER, new Block(BlockType.CENTER,
                    new WriteDimension(frozenWidth, frozenHeight, totalWidth - frozenWidth, totalHeight - frozenHeight)));
        }

        /**
         * 填报冻结格: 新版本模板存的是模板坐标, 要换成扩展后结果sheet中的坐标
         */
        private ColumnRow frozenColumnRow() {
            if (report.getReportSettings() == null) {
                return null;
            }
            ColumnRow frozen = report.getReportSettings().getWriteFrozenColumnRow();
            // A freeze cell from a report that is not a write report, or whose book is not a write
            // book, is used as stored.
            if (frozen == null || !(report instanceof WriteECReport) || !(report.getBook() instanceof WriteRWorkBook)) {
                return frozen;
            }
            WriteRWorkBook book = (WriteRWorkBook) report.getBook();
            if (book.getXmlVersion() != null && book.getXmlVersion().isAfterWRITE_FROZEN_COLUMN_ROW()) {
                return ((WriteECReport) report).getResultColumnRow(ColumnRow.valueOf(frozen.column, frozen.row));
            }
            return frozen;
        }

        private static BlockType blockType(boolean frozenColumn, boolean frozenRow) {
            if (frozenColumn && frozenRow) {
                return BlockType.CORNER;
            }
            return frozenRow ? BlockType.NORTH : frozenColumn ? BlockType.WEST : BlockType.CENTER;
        }

        @Override
        public Map<BlockType, WriteResultBlockDataProvider> getBlocks() {
            return blocks;
        }

        @Override
        public WriteResultBlockDataProvider getBlock(BlockType type) {
            return blocks.get(type);
        }

        @Override
        public Background getSheetBackground() {
            return report.getReportSettings() == null ? null : report.getReportSettings().getBackground();
        }

        @Override
        public WriteCellElementInfo getCeInfo(int column, int row) {
            // Only a cell's own top-left position matches; a position inside a merged cell, or one
            // with no cell, gives null.
            return cells.get(CellInfo.id(column, row));
        }

        @Override
        public List<WriteCellElementInfo> getCEInfoByWidgetName(String widgetName) {
            List<WriteCellElementInfo> list = new ArrayList<WriteCellElementInfo>();
            for (CellInfo info : cells.values()) {
                Widget widget = info.getWidget();
                // Names match ignoring case, and a null widgetName never matches, which gives an
                // empty list.
                if (widget != null && widget.getWidgetName() != null && widget.getWidgetName().equalsIgnoreCase(widgetName)) {
                    list.add(info);
                }
            }
            return list;
        }

        @Override
        public List<WriteCellElementInfo> getEditorCEInfo() {
            List<WriteCellElementInfo> list = new ArrayList<WriteCellElementInfo>();
            for (CellInfo info : cells.values()) {
                if (info.getWidget() != null && info.getWidget().isEditor()) {
                    list.add(info);
                }
            }
            return list;
        }

        @Override
        public List<WriteCellElementInfo> getSelectableEditorCEInfo() {
            List<WriteCellElementInfo> list = new ArrayList<WriteCellElementInfo>();
            for (CellInfo info : cells.values()) {
                // Selectable means a widget that is both visible and enabled; isEditor is not
                // checked here.
                if (info.getWidget() != null && info.getWidget().isVisible() && info.getWidget().isEnabled()) {
                    list.add(info);
                }
            }
            return list;
        }
    }

    private static class CellInfo implements WriteCellElementInfo {
        private final CellElement ce;
        private final BlockType blockType;
        private final WriteDimension dimension;
        /**
         * Captured when the view is built; updated compares against it until the next refresh
         * creates new CellInfo objects.
         */
        private final Object initialValue;
        private boolean forceReload = false;

        CellInfo(CellElement ce, BlockType blockType, WriteDimension dimension) {
            this.ce = ce;
            this.blockType = blockType;
            this.dimension = dimension;
            this.initialValue = ce.getValue();
        }

        static long id(int column, int row) {
            // The row goes into the high 32 bits and the column into the low 32 bits; masking the
            // column keeps a negative value from filling the row bits. Column 3, row 2 gives (2 <<
            // 32) | 3 = 8589934595.
            return ((long) row << 32) | (column & 0xffffffffL);
        }

        @Override
        public long getCeId() {
            // Computed from the cell's position at each call, so it equals the map key only while
            // the cell keeps the position it had at refresh.
            return id(ce.getColumn(), ce.getRow());
        }

        @Override
        public CellElement getCE() {
            return ce;
        }

        @Override
        public int getColumn() {
            return ce.getColumn();
        }

        @Override
        public int getRow() {
            return ce.getRow();
        }

        @Override
        public BlockType getBlockType() {
            return blockType;
        }

        @Override
        public WriteDimension getDimension() {
            return dimension;
        }

        @Override
        public WriteBorder getBorder() {
            Style style = ce.getStyle();
            return new WriteBorder(style);
        }

        @Override
        public Widget getWidget() {
            return ce instanceof WriteCellElement ? ((WriteCellElement) ce).getWidget() : null;
        }

        @Override
        public WriteCEValueInfo getValueInfo(Calculator calculator, Repository repository) {
            // Built afresh on each call, so it shows the cell's current value rather than the
            // value at refresh.
            return new WriteCEValueInfo(ce);
        }

        @Override
        public boolean updated() {
            // This changes state as well as answering: any difference found sets forceReload,
            // which stays set even if the value later changes back.
            boolean changed = !ComparatorUtils.equals(initialValue, ce.getValue());
            if (changed) {
                forceReload = true;
            }
            return changed;
        }

        @Override
        public boolean needForceReload() {
            return forceReload;
        }

        @Override
        public void resetForceReloadState() {
            forceReload = false;
        }
    }
}
