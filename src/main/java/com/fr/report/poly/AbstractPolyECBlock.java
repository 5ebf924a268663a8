/*
 * Base for element-case blocks placed on a poly worksheet: a grid of cells plus a rectangle
 * (bounds) that gives the block's position and size on the sheet. Row and column edits keep the
 * rectangle in step with the grid. Every change to the rectangle goes through setBounds, which
 * clamps it, hands the old and new rectangles and the worksheet to BlockShiftAction, stores the
 * new one and notifies listeners. For execution, createExecutor clones the block, zeroes the rows
 * and columns that fall outside the rectangle, and passes the clone to the subclass's
 * createSheetExecutor. Name, bounds and attributes are also written to and read from XML, and
 * carried over by the clone and copy methods.
 */
package com.fr.report.poly;

import com.fr.general.ComparatorUtils;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.core.PropertyChangeAdapter;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 组RPT中block报表的基类
 */
@SuppressWarnings("ALL")
public abstract class AbstractPolyECBlock extends AbstractElementCase implements TemplateBlock, TemplateElementCase {
	private String blockName;

	/**
	 * Position and size in FU. It stays null until set, and getBounds returns a copy, so any edits
	 * must be written back through setBounds.
	 */
	private UnitRectangle bounds;
	private PolyBlockAttr blockAttr;

	/**
	 * Listeners told of each setBounds call; clone gives the copy an empty list of its own.
	 */
	private List createListeners = new ArrayList();

	/**
	 * Sheet handed to BlockShiftAction whenever bounds change; null until setWorksheet is called.
	 */
	private PolyWorkSheet worksheet;

	public String getBlockName() {
		return this.blockName;
	}

	public void setBlockName(String attr) {
		this.blockName = attr;
	}

	/**
	 * Always true, which is what lets AbstractPolyReport.iteratorOfElementCase include this block.
	 */
	public boolean isCells() {
		return true;
	}

	public PolyBlockAttr getBlockAttr() {
		// Created on first access, so this getter never returns null, though the field stays null
		// until then and writeXML reads the field directly.
		if (blockAttr == null) {
			blockAttr = new PolyBlockAttr();
		}
		return blockAttr;
	}

	public void setBlockAttr(PolyBlockAttr blockAttr) {
		this.blockAttr = blockAttr;
	}

	/**
	 * 设置布局单元高度
	 * @param row int
	 * @param rowHeight UNIT
	 */
	public void setRowHeight(int row, UNIT rowHeight) {
		// The old height is read before the grid changes, and the difference is added to the
		// block. For example, going from 20 to 30 turns a 60-high block into 70, which
		// reCalculateBlockSize then snaps to whole rows.
		FU oldHeight = getRowHeight(row);
		super.setRowHeight(row, rowHeight);
		//各个砖块的位置不变，改变砖块的大小以适应布局单元格
		//即布局单元格变化了，则块大小也要变
		FU offset = rowHeight.subtract(oldHeight);
		UnitRectangle bounds = getBounds();
		bounds.height = bounds.height.add(offset);
		setBounds(bounds);

		reCalculateBlockSize();
	}

	/**
	 * 设置布局单元格的宽度
	 * @param col int
	 * @param width UNIT
	 */
	public void setColumnWidth(int col, UNIT width) {
		// Same as setRowHeight but for width: the old width is taken first, so the block grows or
		// shrinks by exactly the change before snapping.
		FU oldWidth = getColumnWidth(col);
		super.setColumnWidth(col, width);
		//各个砖块的位置不变，改变砖块的大小以适应布局单元格
		//即布局单元格变化了，则块大小也要变
		FU offset = width.subtract(oldWidth);
		UnitRectangle bounds = getBounds();
		bounds.width = bounds.width.add(offset);
		setBounds(bounds);

		reCalculateBlockSize();
	}

	public PolyWorkSheet getWorksheet() {
		return worksheet;
	}

	public void setWorksheet(PolyWorkSheet worksheet) {
		this.worksheet = worksheet;
	}

	/**
	 * 行插入时增加高度
	 * @param row int
	 */
	public void insertRow(int row) {
		super.insertRow(row);

		//这里假设新行的行高为标准高度
		UnitRectangle bounds = getBounds();
		// Unlike setRowHeight, no reCalculateBlockSize follows, so the block is not snapped to row
		// edges here.
		bounds.height = bounds.height.add(UNITConstants.DEFAULT_ROW_HEIGHT);
		setBounds(bounds);
	}

	/**
	 * 删除一行时同时调整高度
	 * @param row int
	 */
	public void removeRow(int row) {
		// The height must be read while the row still exists to know how much to take off the
		// block.
		FU rowHeight = getRowHeight(row);
		super.removeRow(row);

		UnitRectangle bounds = getBounds();
		bounds.height = bounds.height.subtract(rowHeight);
		setBounds(bounds);
	}

	/**
	 * 增加一列时增加宽度
	 * @param col int
	 */
	public void insertColumn(int col) {
		super.insertColumn(col);

		UnitRectangle bounds = getBounds();
		// Grows by the default column width, with no snapping afterwards.
		bounds.width = bounds.width.add(UNITConstants.DEFAULT_COL_WIDTH);
		setBounds(bounds);
	}

	/**
	 * 删除一列，同时调整宽度
	 * @param col int
	 */
	public void removeColumn(int col) {
		// The width is taken before removal for the same reason as in removeRow.
		FU width = getColumnWidth(col);
		super.removeColumn(col);

		UnitRectangle bounds = getBounds();
		bounds.width = bounds.width.subtract(width);
		setBounds(bounds);
	}

	public UnitRectangle getBounds() {
		// A new rectangle built from the stored one, so changing it does not move or resize the
		// block.
		return bounds == null ? null : new UnitRectangle(bounds);
	}

	public void setBounds(UnitRectangle bounds) {
		setBounds(bounds, worksheet);
	}

	/**
	 * Clamps the given rectangle in place and then keeps that same object, so the caller should
	 * not go on changing it.
	 */
	public void setBounds(UnitRectangle bounds, PolyWorkSheet worksheet){
		// A rectangle with zero width and zero height marks a hidden block and skips clamping, so
		// it stays 0 by 0 instead of being stretched to the grid.
		if (!isHideBlock(bounds)) {
			makeSureMoreThanZero(bounds);
			makeSureBiggerThanReport(bounds);
		}

		// Runs while this.bounds still holds the old rectangle, so the shift sees both old and
		// new; assigning first would pass the same rectangle twice.
		new BlockShiftAction().shift(bounds, worksheet, this.bounds);

		this.bounds = bounds;

		// Fires on every call, even when the rectangle did not change.
		firePropertyChange();
	}

	//确保Block的宽,高要比Report剪切出来的大
	private void makeSureBiggerThanReport(UnitRectangle bounds){
		// Raises the width and height to at least the grid's totals; for example, a 50-wide
		// rectangle over columns totalling 80 becomes 80 wide.
		UNIT colWidth = ReportHelper.getTotalColumnWidth(this);
		if(bounds.width.subtract(colWidth).less_than_zero()){
			bounds.width = colWidth;
		}

		UNIT rowHeight = ReportHelper.getTotalRowHeight(this);
		if(bounds.height.subtract(rowHeight).less_than_zero()){
			bounds.height = rowHeight;
		}

	}

	private void makeSureMoreThanZero(UnitRectangle bounds) {
		// Negative coordinates are moved to zero; width and height are handled by
		// makeSureBiggerThanReport.
		if(bounds.x.less_than_zero()){
			bounds.x = UNIT.ZERO;
		}

		if(bounds.y.less_than_zero()){
			bounds.y = UNIT.ZERO;
		}
	}

	private boolean isHideBlock(UnitRectangle bounds) {
		// Both must be zero; a zero width alone is still clamped.
		return bounds.width.equal_zero() && bounds.height.equal_zero();
	}

	/**
	 * 重新计算砖块的大小.一般是由于布局表的大小发生了变化后需要调整砖块的大小。
	 */
	public void reCalculateBlockSize() {
		// 得到改变后砖块高度
		UNIT height = UNIT.ZERO;
		// Adds rows while at least half of the next row still fits, so the height rounds to the
		// nearest row edge, with ties going up. For example, a height of 50 over 20-high rows
		// keeps rows 0 to 2 (remainders 50, 30 and 10, each at least 10) and stops at 60, where
		// the remainder of -10 is below 10. Needs bounds to be set beforehand.
		for (int row = 0; ; row++) {
			FU rowHeight = getRowHeight(row);

			// row行超出值超过row行高/2，则就不属于row行了
			if (bounds.height.toFU() - height.toFU() < rowHeight.toFU() / 2) {
				break;
			}

			height = height.add(rowHeight);
		}

		// 得到改变后砖块的宽度
		UNIT width = UNIT.ZERO;
		// Same rounding for width; for example, a width of 100 over 40-wide columns gives 120
		// (remainders 100, 60 and 20, then -20 stops).
		for (int col = 0; ; col++) {
			FU colWidth = getColumnWidth(col);

			if (bounds.width.toFU() - width.toFU() < colWidth.toFU() / 2) {
				break;
			}

			width = width.add(colWidth);
		}

		UnitRectangle rectangle = new UnitRectangle(bounds.x, bounds.y, width, height);
		// Keeps x and y; setBounds then clamps again and fires the listeners.
		setBounds(rectangle);
	}

	private AbstractPolyECBlock getAbstractPolyECBlock2Show() throws CloneNotSupportedException {
		// Works on a clone so the template block keeps its rows and columns unchanged.
		AbstractPolyECBlock ecBlock = (AbstractPolyECBlock)this.clone();

		int col = 0;
		UNIT width = UNIT.ZERO;
		if (ecBlock.bounds != null) {
			// Counts the columns the rectangle covers by the same half-width rule as
			// reCalculateBlockSize; with no bounds, col stays 0 and every column is zeroed.
			FU colWidth = getColumnWidth(col);
			while (ecBlock.bounds.width.toFU() - width.toFU() >= colWidth.toFU() / 2) {
				width = width.add(colWidth);
				col++;
				colWidth = getColumnWidth(col);
			}
		}

		for (; col < ecBlock.getColumnCount(); ++col) {
			// Goes through the overridden setColumnWidth, so the clone's bounds shrink and are
			// recalculated with each zeroed column.
			ecBlock.setColumnWidth(col, UNIT.ZERO);
		}

		int row = 0;
		UNIT height = UNIT.ZERO;
		// Uses this block's rectangle, which the column loop above, working on the clone, does not
		// change.
		if (bounds != null) {
			FU rowHeight = getRowHeight(row);
			while (bounds.height.toFU() - height.toFU() >= rowHeight.toFU() / 2) {
				height = height.add(rowHeight);
				row++;
				rowHeight = getRowHeight(row);
			}
		}

		for (; row < ecBlock.getRowCount(); ++row) {
			ecBlock.setRowHeight(row, UNIT.ZERO);
		}

		return ecBlock;
	}

	/**
	 *
	 * @param tplReport TemplateReport
	 * @param reservedMap Map
	 * @param sequenEx BlockSequenceExecutor
	 * @return SheetExecutor
	 */
	public SheetExecutor createExecutor(
			TemplateReport tplReport, Map reservedMap, BlockSequenceExecutor sequenEx) {
		AbstractPolyECBlock ecBlock;
		try {
			// A clone failure is rethrown unchecked, so callers need not handle it.
			ecBlock = getAbstractPolyECBlock2Show();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		if (reservedMap == null) {
			// A null map becomes the immutable empty map, so subclasses always receive a map.
			reservedMap = Collections.EMPTY_MAP;
		}

		return createSheetExecutor(tplReport, ecBlock, reservedMap, sequenEx);
	}

	/**
	 * 得到结果的运行控制
	 * @param tplReport TemplateReport
	 * @param ecBlock AbstractPolyECBlock
	 * @param reservedMap Map
	 * @param sequenEx BlockSequenceExecutor
	 * @return SheetExecutor
	 */
	protected abstract SheetExecutor createSheetExecutor(
			TemplateReport tplReport, AbstractPolyECBlock ecBlock,
			Map reservedMap, BlockSequenceExecutor sequenEx);

	public void addCellElement(TemplateCellElement cellElement) {
		super.addCellElement(cellElement);
	}

	public void addCellElement(TemplateCellElement cellElement, boolean IsSupportMerge) {
		super.addCellElement(cellElement, IsSupportMerge);
	}

	/**
	 * 删除单元格
	 * @param cellElement TemplateCellElement
	 */
	public boolean removeCellElement(TemplateCellElement cellElement) {
		return super.removeCellElement(cellElement);
	}

	public TemplateCellElement getTemplateCellElement(int col, int row) {
		return (TemplateCellElement)super.getCellElement(col, row);
	}

	public TemplateCellElement removeTemplateCellElement(int col, int row) {
		return (TemplateCellElement)super.removeCellElement(col, row);
	}

	protected CellElement createDefaultCellElementCase() {
		return new DefaultTemplateCellElement();
	}

	public void firePropertyChange() {
		// Notifies from the last-added listener back to the first, casting each entry to
		// PropertyChangeAdapter.
		for (int i = createListeners.size() - 1; i >= 0; --i){
			((PropertyChangeAdapter)createListeners.get(i)).propertyChange();
		}
	}

	public void addPropertyListener(PropertyChangeListener l) {
		// A listener equal to one already present replaces it at the same position instead of
		// being added again, so none is stored twice.
		int oldIdx = createListeners.indexOf(l);
		if (oldIdx == -1) {
			createListeners.add(l);
		}
		else {
			createListeners.set(oldIdx, l);
		}
	}

	/**
	 * 读取xml
	 * @param reader xml读取流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("PECBAttr".equals(tagName)) {
				// Missing attributes default to an empty name and zeros; a 0 by 0 result counts as
				// hidden and is not clamped.
				setBlockName(reader.getAttrAsString("blockName", ""));

				// Goes through setBounds, so a non-hidden rectangle is clamped against the current
				// grid, shifted against the current worksheet, and announced to listeners.
				setBounds(new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)),
											FU.getInstance(reader.getAttrAsLong("y", 0)),
											FU.getInstance(reader.getAttrAsLong("width", 0)),
											FU.getInstance(reader.getAttrAsLong("height", 0))));
			}else if("PolyBlockAttr".equals(tagName)){
				setBlockAttr(ReportXMLUtils.readXMLPolyBlockAttr(reader));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// The PECBAttr tag is written even when both name and bounds are absent; readXML reads
		// back the same attribute names, with values in FU.
		writer.startTAG("PECBAttr");

		if (StringUtils.isNotEmpty(blockName)){
			writer.attr("blockName", blockName);
		}

		if (bounds != null){
			writer.attr("x", bounds.x.toFU()).
					attr("y", bounds.y.toFU()).
					attr("width", bounds.width.toFU()).
					attr("height", bounds.height.toFU());
		}

		writer.end();

		// Passes the field rather than getBlockAttr, so no attribute object is created just for
		// writing.
		ReportXMLUtils.writeXMLPloyBlockAttr(writer, blockAttr);
	}

	/**
	 *
	 * @param ecBlock ResultECBlock
	 */
	public void cloneWithoutCellCase(ResultECBlock ecBlock) throws CloneNotSupportedException {
		if (ecBlock == null) {
			return;
		}

		// Copies the name, a cloned rectangle and a cloned attribute onto the result block; bounds
		// must be set before calling, since it is cloned directly.
		super.cloneWithoutCellCase(ecBlock);
		ecBlock.blockName = this.blockName;
		ecBlock.bounds = (UnitRectangle)this.bounds.clone();
		if (blockAttr != null) {
			ecBlock.blockAttr = (PolyBlockAttr)blockAttr.clone();
		}
	}

	/**
	 * 把自己的值全部拷贝到参数block中
	 * @param block AbstractPolyECBlock
	 */
	public void copyTo(AbstractPolyECBlock block) {
		if (block == null) {
			return;
		}

		// Assigns references, so afterwards both blocks share the same attribute, rectangle and
		// cell case objects.
		block.blockName = this.blockName;
		block.blockAttr = this.blockAttr;
		block.bounds = this.bounds;
		block.cellcase = this.cellcase;
		block.setRowHeightList_DEC(getRowHeightList_DEC());
		block.setColumnWidthList_DEC(getColumnWidthList_DEC());
	}

	/**
	 * 克隆对象
	 */
	public Object clone() throws CloneNotSupportedException {
		AbstractPolyECBlock ecBlock = (AbstractPolyECBlock)super.clone();
		// A new empty listener list keeps the original's listeners from hearing about the copy's
		// changes.
		ecBlock.createListeners = new ArrayList();
		if (this.bounds != null){
			// The rectangle and attribute are cloned so edits on the copy do not reach the
			// original.
			ecBlock.bounds = (UnitRectangle)this.bounds.clone();
		}
		if (StringUtils.isNotEmpty(blockName)) {
			ecBlock.blockName = this.blockName;
		}

		if(blockAttr != null){
			ecBlock.blockAttr = (PolyBlockAttr)blockAttr.clone();
		}

		return ecBlock;
	}

	public boolean equals(Object obj) {
		// Adds name, bounds and attribute comparison on top of the superclass's equality check.
		return super.equals(obj) && obj instanceof AbstractPolyECBlock
			   && ComparatorUtils.equals(blockAttr, ((AbstractPolyECBlock)obj).blockAttr)
			   && ComparatorUtils.equals(blockName, ((AbstractPolyECBlock)obj).blockName)
			   && ComparatorUtils.equals(bounds, ((AbstractPolyECBlock)obj).bounds)
			   && ComparatorUtils.equals(createListeners.iterator(), ((AbstractPolyECBlock)obj).createListeners.iterator());
	}
}
