package com.fr.report.core.cell;

import com.fr.base.BaseFormula;
import com.fr.base.TemplateUtils;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalObj;
import com.fr.js.NameJavaScriptGroup;
import com.fr.log.FineLoggerFactory;
import com.fr.main.impl.WorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.ExTool;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class ElementCaseSheetExecutor extends SheetExecutor {
	private TemplateElementCase elementCase;
	private int rowCount;

	private int colStart;
	private int rowEnd;

	private int currentIndex;

	private CellNode[][] cellGrid2;
	private BoxElementBlock[][] cellGrid;
	private Set<ColumnRow> columnRowSet = new HashSet<ColumnRow>();


	private BaseElementFactory boxFactory;

	private BlockSequenceExecutor blockSequence;




	private LongMap cellIndexMap = new LongMap();

	private ExTool exTool = new ExecutorExTool(this);

	final LeadHelperBase ROW_HELPER = new RowLeadHelper(this, CellHelper.ROW_LEAD_Helper, CellElementCaseHelper.ROW_LEAD_HELPER,
			CellComparator.ROW, LeadDirection.ROW, true);

	private final LeadHelperBase cellHelper = new ColumnLeadHelper(this, CellHelper.COL_LEAD_HELPER, CellElementCaseHelper.COL_LEAD_HELPER,
			CellComparator.COLUMN, LeadDirection.COLUMN, false);

	public final class ReportData implements SheetExecutorCellCase {
		int[] rowHeights;

		int[] columnOrder;

		private ResultCellElement2[][] cells;



		private void processReportHF(Report report, boolean isReRun) {
			if (report == null) {
				return;
			}

			for (int type = 0; type <= 4; type++) {
				processHFProvider(report.getHeader(type), isReRun);
				processHFProvider(report.getFooter(type), isReRun);
			}
		}

		private void processHFProvider(ReportHFProvider hfProvider, boolean isReRun) {
			if (hfProvider == null) {
				return;
			}

			HFElement element;
			int i;
			for (i = 0; i < hfProvider.getLeftList().size(); i++) {
				element = (HFElement)hfProvider.getLeftList().get(i);
				if (element instanceof FormulaHFElement) {
					hfProvider.getLeftList().set(i, evalFormulaElement((FormulaHFElement)element, isReRun));
				}
			}

			for (i = 0; i < hfProvider.getCenterList().size(); i++) {
				element = (HFElement)hfProvider.getCenterList().get(i);
				if (element instanceof FormulaHFElement) {
					hfProvider.getCenterList().set(i, evalFormulaElement((FormulaHFElement)element, isReRun));
				}
			}

			for (i = 0; i < hfProvider.getRightList().size(); i++) {
				element = (HFElement)hfProvider.getRightList().get(i);
				if (element instanceof FormulaHFElement) {
					hfProvider.getRightList().set(i, evalFormulaElement((FormulaHFElement)element, isReRun));
				}
			}
		}

		private HFElement evalFormulaElement(FormulaHFElement element, boolean isReRun) {
			if (element == null) {
				return null;
			} else {
				Object obj = "";
				String text = BaseFormula.getPureFormulaContent(element.getFormulaContent());
				Calculator temCal = null;
				// A rerun evaluates against a fresh calculator holding only the parameter map and
				// the workbook attribute. Otherwise the sheet's shared calculator is used.
				if (isReRun) {
					temCal = Calculator.createCalculator();
					temCal.pushNameSpace(ExecuteParameterMapNameSpace.create(ElementCaseSheetExecutor.this.parameterMap));
					temCal.setAttribute(WorkBook.KEY, ElementCaseSheetExecutor.this.calculator.getAttribute(WorkBook.KEY));
				} else {
					temCal = ElementCaseSheetExecutor.this.calculator;
				}

				try {
					obj = temCal.evalValue(text);
				} catch (UtilEvalError e) {
					// A failed formula leaves an empty text and is logged; the header or footer is
					// still produced.
					obj = "";
					String errorString = "error happens at calculating Report Header" + "\nformula expression is " + text + "\nerror message is " + e.getMessage();
					FineLoggerFactory.getLogger().error(errorString, e);
				}

				// An image result replaces the element in its list. Any other value is written as
				// text into the existing element.
				if (obj instanceof Image) {
					return new ImageHFElement((Image)obj);
				} else {
					element.setText(obj.toString());
					return element;
				}
			}
		}

		private PageRWorkSheet paginateSheet(PageRWorkSheet sheet, WorkSheetAttr attr) {
			// Direction 0 paginates by rows, 1 by columns; any other value returns the sheet
			// unpaginated.
			return attr.getDirection() == 0 ? ElementCaseSheetExecutor.this.ROW_HELPER.paginate(sheet, attr, this) : (attr.getDirection() == 1 ? ElementCaseSheetExecutor.this.cellHelper.paginate(sheet, attr, this) : sheet);

		}

		// Finds the result index whose template index equals the given one; with greaterThan the first match wins, else the last.
		private int mapIndex(int index, boolean greaterThan, int[] r, int ri, int re) {
			if (index < 0) {
				return index;
			}
				int rindex = index;

			// Expansion only adds slots, so a template index never maps to a smaller result index
			// and the scan can start at index. With no match, index is returned unchanged.
			for (int k = index; k < r.length; ++k) {
				if (r[k] == index) {
					rindex = k;
					if (greaterThan) {
						break;
					}
				}
			}

			// Template indexes at or after ri lie past the last mapped entry. They count on from
			// r[last], one result slot each. Example: r.length 10, r[9] = 7 and ri = 8 put
			// template index 8 at result index 10 and 9 at 11.
			if (r.length > 0 && index >= ri) {
				int num = r[r.length - 1];

				for (int i = 0; i < re - ri; ++i) {
					if (++num == index) {
						rindex = r.length + i;
						if (greaterThan) {
							break;
						}
					}
				}
			}

			return rindex;
		}

		int mapRow(int row, boolean greaterThan) {
			return this.mapIndex(row, greaterThan, this.rowHeights, ElementCaseSheetExecutor.this.rowCount, ElementCaseSheetExecutor.this.rowEnd);

		}

		int mapColumn(int column, boolean greaterThan) {
			return this.mapIndex(column, greaterThan, this.columnOrder, ElementCaseSheetExecutor.this.colStart, ElementCaseSheetExecutor.this.currentIndex);

		}

		private void expandCell(ResultCellElement2 resultCell, Actor actor) {
			TemplateCellElement cellElement = resultCell.getBeFrom().get_ce_from();
			int rowSpan = cellElement.getRowSpan();
			int colSpan = cellElement.getColumnSpan();

			// rowHeights and columnOrder give the template index of each result row and column.
			// The template span is measured from there, so countFreeSpan limits growth to slots
			// still inside it.
			int startRow = this.rowHeights[resultCell.getRow()];
			int endRow = startRow + rowSpan - 1;

			int startColumn = this.columnOrder[resultCell.getColumn()];
			int endColumn = startColumn + colSpan - 1;




			byte extendable = cellElement.getCellExpandAttr().getExtendable();
			if (CellExpandAttr.verticalExtendable(extendable)) {
				rowSpan = ElementCaseSheetExecutor.this.ROW_HELPER.countFreeSpan(resultCell, this, startRow, endRow);
			}

			if (CellExpandAttr.horizontalExtendable(extendable)) {
				colSpan = ElementCaseSheetExecutor.this.cellHelper.countFreeSpan(resultCell, this, startColumn, endColumn);
			}

			resultCell.setColumnSpan(colSpan);
			resultCell.setRowSpan(rowSpan);

			// When the cell is extendable, countFreeSpan has already written the first column
			// (vertical) or first row (horizontal) of the span. This loop fills only slots below
			// and right of both.
			int i;
			for (i = 1; i < rowSpan; ++i) {
				for (int j = 1; j < colSpan; ++j) {
					this.cells[i + resultCell.getRow()][j + resultCell.getColumn()] = resultCell;
				}
			}

			resultCell.setStyle(cellElement.getStyle());
			if (cellElement instanceof AbstractCellElement) {
				this.applyOptionalAttributes((AbstractCellElement)cellElement, resultCell, actor);
			}

			ElementCaseSheetExecutor.this.getOperator().box2CellElement(resultCell, actor, ElementCaseSheetExecutor.this.exTool);

		}

		private void applyOptionalAttributes(AbstractCellElement cellElement, ResultCellElement2 resultCell, Actor actor) {

			OptionalAttribute oriAttr = cellElement.getOptionalAttributes();
			// Identity check: cells without optional attributes keep their defaults and skip all
			// cloning.
			if (oriAttr == SharedOptionalAttribute.EMPTY_ATTR) {
				return;
			}
			try {
				OptionalAttribute attr = actor.cloneOptionalAttribute(oriAttr);
				CellElementAttribute linkKey = actor.createHyperCellAttr();
				CellElementAttribute cellGUIKey = actor.createCellGUIAttr();
				CellElementAttribute widgetKey = actor.createWidgetAttr();
				if (widgetKey != null) {
					Widget widget = (Widget)attr.get(widgetKey);
					if (widget != null) {
						attr = this.copyAttribute(attr);
						attr.put(widgetKey, widget.clone());
					}
				}

				NameJavaScriptGroup group = (NameJavaScriptGroup)attr.get(linkKey);
				if (group != null) {
					attr = this.copyAttribute(attr);
					// The hyperlink group is cloned before analyzeCorrelative binds it to this
					// cell's position, so the template's group stays unbound.
					group = (NameJavaScriptGroup)group.clone();
					group.analyzeCorrelative(ElementCaseSheetExecutor.this.calculator, ElementCaseSheetExecutor.this.exTool, ColumnRow.valueOf(resultCell.getColumn(), resultCell.getRow()));
					attr.put(linkKey, group);
				}

				CellGUIAttr guiAttr = (CellGUIAttr)attr.get(cellGUIKey);
				if (hasTooltipOrFile(guiAttr)) {
					attr = this.copyAttribute(attr);
					guiAttr = (CellGUIAttr)guiAttr.clone();
					if (StringUtils.isNotEmpty(guiAttr.getTooltipText())) {
						guiAttr.setTooltipText(TemplateUtils.renderTpl(ElementCaseSheetExecutor.this.calculator, guiAttr.getTooltipText()));
					}

					attr.put(cellGUIKey, guiAttr);
				}

				((AbstractCellElement)resultCell).setOptionalAttributes(attr);
			} catch (CloneNotSupportedException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}

		}

		private boolean hasTooltipOrFile(CellGUIAttr guiAttr) {
			return guiAttr != null && (StringUtils.isNotEmpty(guiAttr.getTooltipText()) || StringUtils.isNotEmpty(guiAttr.getFileName()));
		}

		/**
		 * Only a SharedOptionalAttribute is copied before put, so the instance shared with other
		 * cells is left as it is. Any other attribute is already this cell's own.
		 */
		private OptionalAttribute copyAttribute(OptionalAttribute copied) {
			return copied instanceof SharedOptionalAttribute ? ((SharedOptionalAttribute)copied).copyToNewOptionalAttribute() :
					copied;
		}

		private PageCalObj createPageCalObj(int column, int row, String formula) {
			// The first character of the formula is dropped, so an empty formula throws
			// StringIndexOutOfBoundsException.
			return new PageCalObj(ElementCaseSheetExecutor.this.calculator.exStatement(ColumnRow.valueOf(column, row), formula.substring(1)));
		}

		private void applyHighlight(ResultCellElement2 resultCell) {
			HighlightGroup group = resultCell.getBeFrom().get_ce_from().getHighlightGroup();
			if (group != null) {
				ColumnRow cr = ColumnRow.valueOf(resultCell.getColumn(), resultCell.getRow());
				// The pop sits in finally so the calculator's cell stack stays balanced if the
				// highlight throws.
				CellScriptExecutor.pushCellElement(resultCell, ElementCaseSheetExecutor.this.calculator);

				try {
					ElementCaseSheetExecutor.this.calculator.getLocator().update(cr);
					group.execute(resultCell, ElementCaseSheetExecutor.this.calculator);
				} finally {
					CellScriptExecutor.popCellElement(ElementCaseSheetExecutor.this.calculator);
				}

			}
		}

		/**
		 * readObject reads the fields back in this same order.
		 */
		private void writeObject(ObjectOutputStream stream) throws IOException {
			stream.writeObject(this.rowHeights);
			stream.writeObject(this.columnOrder);
			stream.writeObject(this.cells);
		}

		private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
			this.rowHeights = (int[])stream.readObject();
			this.columnOrder = (int[])stream.readObject();
			this.cells = (ResultCellElement2[][])stream.readObject();
		}

		@Override
		public void releaseCache() {
		}

		@Override
		public void toCache(int column, int row, boolean forceWrite) {
		}

		@Override
		public int removeColumn(int column) {
			// Result data is fixed once laid out; columns cannot be removed.
			throw new UnsupportedOperationException();
		}

		@Override
		public BoxCEProvider getBox(int column, int row) {
			return getCell(column, row);
		}

		private class AllCellIterator extends CellIteratorBase {
			public AllCellIterator() {
				super();
				this.advance();
			}

			@Override
			protected void advance() {
				int ci = this.column + 1;

				// A spanned cell fills every slot it covers. It is reported only at its own origin
				// slot, so each cell is yielded once.
				for (int r = this.row; r < ReportData.this.cells.length; ++r) {
					while (ci < ReportData.this.cells[r].length) {
						ResultCellElement2 cell = ReportData.this.cells[r][ci];
						if (cell != null &&

							cell.getColumn() == ci && cell.getRow() == r) {
							this.row = r;
							this.column = ci;
							this.nextElement = cell;
							return;
						}

						++ci;
					}

					ci = 0;
				}

				this.nextElement = null;
			}
		}

		private class RectCellIterator extends CellIteratorBase {
			private int startColumn;
			private int endColumn;
			private int startRow;
			private int endRow;

			private RectCellIterator(int startColumn, int startRow, int colSpan, int rowSpan) {
				super();
				// Bounds are clipped to the result grid; end bounds are inclusive.
				this.startColumn = Math.max(startColumn, 0);
				this.endColumn = Math.min(startColumn + colSpan - 1, ReportData.this.columnOrder.length - 1);
				this.startRow = Math.max(startRow, 0);
				this.endRow = Math.min(startRow + rowSpan - 1, ReportData.this.rowHeights.length - 1);
				this.lastRow = -1;
				this.lastColumn = -1;
				this.row = this.startRow;
				this.column = this.startColumn - 1;
				this.advance();
			}

			@Override
			protected void advance() {
				int ci = this.column + 1;

				for (int r = this.row; r <= this.endRow && ReportData.this.cells.length > r; ++r) {
					while (ci <= this.endColumn) {
						ResultCellElement2 cell = ReportData.this.cells[r][ci];
						if (cell != null) {



							// A cell is reported at the top-left slot of its overlap with the
							// rectangle. A merged cell starting outside the rectangle is therefore
							// still yielded once. Example: a cell at column 2 with span 3 and a
							// rectangle from column 3 is yielded when ci is 3.
							int istartColumn = Math.max(cell.getColumn(), this.startColumn);
							int istartRow = Math.max(cell.getRow(), this.startRow);
							int iendColumn = Math.min(cell.getColumn() + cell.getColumnSpan(), this.endColumn + 1);
							int iendRow = Math.min(cell.getRow() + cell.getRowSpan(), this.endRow + 1);
							if (iendColumn > istartColumn && iendRow > istartRow && istartColumn == ci && istartRow == r) {
								this.row = r;
								this.column = ci;
								this.nextElement = cell;
								return;
							}
						}

						++ci;
					}

					ci = this.startColumn;
				}

				this.nextElement = null;
			}
		}

		private class ColumnCellIterator2 implements Iterator {
			private int column;
			private int row = -1;
			private int nextRow = 0;

			private CellElement nextElement;

			ColumnCellIterator2(int column) {
				this.column = column;
				this.advance();
			}

			@Override
			public boolean hasNext() {
				return this.nextElement != null;
			}

			@Override
			public Object next() {
				if (!this.hasNext()) {
					throw new NoSuchElementException("At last element");
				} else {
					CellElement old = this.nextElement;
					this.advance();
					return old;
				}
			}

			@Override
			public void remove() {
				ReportData.this.removeCell(this.column, this.row);
			}

			private void advance() {
				while (this.nextRow < ReportData.this.cells.length) {
					ResultCellElement2 cell = ReportData.this.cells[this.nextRow][this.column];
					this.row = this.nextRow++;
					if (cell != null &&

						cell.getColumn() == this.column && cell.getRow() == this.row) {
						this.nextElement = cell;
						return;
					}
				}

				this.nextElement = null;
			}
		}

		private class ColumnCellIterator implements Iterator {
			private int row;
			int column = -1;
			int nextColumn = 0;
			CellElement nextElement;

			public ColumnCellIterator(int row) {
				this.row = row;
				this.advance();
			}

			@Override
			public boolean hasNext() {
				return this.nextElement != null;
			}

			@Override
			public Object next() {
				if (!this.hasNext()) {
					throw new NoSuchElementException("At last element");
				} else {
					CellElement old = this.nextElement;
					this.advance();
					return old;
				}
			}

			@Override
			public void remove() {
				ReportData.this.removeCell(this.column, this.row);
			}

			private void advance() {
				if (this.row >= 0 && this.row < ReportData.this.cells.length) {
					while (this.nextColumn < ReportData.this.cells[this.row].length) {
						ResultCellElement2 cell = ReportData.this.cells[this.row][this.nextColumn];
						this.column = this.nextColumn++;
						if (cell != null &&

							cell.getColumn() == this.column && cell.getRow() == this.row) {
							this.nextElement = cell;
							return;
						}
					}

					this.nextElement = null;
				} else {
					this.nextElement = null;
				}
			}
		}

		/**
		 * lastRow and lastColumn remember the element last returned by next, because row and
		 * column already point at the lookahead after advance.
		 */
		private abstract class CellIteratorBase implements Iterator {
			int lastRow = -1;
			int lastColumn = -1;
			int row = 0;
			int column = -1;
			CellElement nextElement = null;

			protected abstract void advance();

			@Override
			public boolean hasNext() {
				return this.nextElement != null;
			}

			@Override
			public Object next() {
				if (!this.hasNext()) {
					throw new NoSuchElementException("At last element");
				} else {
					CellElement old = this.nextElement;
					this.lastColumn = this.column;
					this.lastRow = this.row;
					this.advance();
					return old;
				}
			}

			@Override
			public void remove() {
				ReportData.this.removeCell(this.lastColumn, this.lastRow);
			}
		}
	}

	private class BoxKey {
		BoxCEProvider provider;
		TemplateCellElement element;

		public BoxKey(BoxCEProvider provider, TemplateCellElement element) {
			this.provider = provider;
			this.element = element;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			} else if (o != null && this.getClass() == o.getClass()) {
				BoxKey d = (BoxKey)o;
				// Both parts compare by identity, so two keys match only for the same provider and
				// element objects.
				return this.provider == d.provider && this.element == d.element;
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			int result = this.provider != null ? this.provider.hashCode() : 0;
			result = 31 * result + (this.element != null ? this.element.hashCode() : 0);
			return result;
		}
	}

	// Lays out expanded cells along one lead direction (rows or columns).
	abstract class LeadHelperBase {
		private CellHelper cellHelper;
		private CellElementCaseHelper elementCaseHelper;
		private CellComparator comparator;
		private LeadDirection mode;
		private boolean leftFirst;

		LeadHelperBase(CellHelper cellHelper, CellElementCaseHelper elementCaseHelper, CellComparator comparator, LeadDirection mode, boolean leftFirst) {
			this.cellHelper = cellHelper;
			this.elementCaseHelper = elementCaseHelper;
			this.comparator = comparator;
			this.mode = mode;
			this.leftFirst = leftFirst;
		}

		public CellHelper getCellHelper() {
			return this.cellHelper;
		}

		public CellElementCaseHelper getElementCaseHelper() {
			return this.elementCaseHelper;
		}

		public LeadDirection getMode() {
			return this.mode;
		}

		protected abstract ResultCellElement2 createCellElement(CellBoxElement box);

		protected abstract ResultCellElement createResultCell(PageRWorkSheet sheet, int index, int oppositeIndex);

		private void layoutCells(List groups, ReportData data) {
			// collectRuns calls iterator.next() before any hasNext check, so an empty list must
			// return here.
			if (groups.size() == 0) {
				return;
			}

			Collections.sort(groups, this.comparator.getComparator());
			int firstOffset = 0;
			ArrayList<int[]> slicing = new ArrayList<>();
			List<ResultCellElement2> dummy = new LinkedList<>();
			this.collectRuns(firstOffset, slicing, dummy, groups.iterator(), null);
			this.mode.addAll(data, slicing);

			for (CellGroup group : (List<CellGroup>)groups) {
				int size = group.cells.size();
				for (int i = 0; i < size; ++i) {
					data.cells[group.cells.get(i).getRow()][group.cells.get(i).getColumn()] = group.cells.get(i);
				}
			}

			// Placeholders are written after the group cells, so a placeholder wins if both land
			// on the same slot.
			for (ResultCellElement2 de : dummy) {
				data.cells[de.getRow()][de.getColumn()] = de;
			}

		}

		// Splits the sorted groups into runs of overlapping ranges and expands each run.
		private void collectRuns(int firstOffset, List slicing, List dummy, Iterator<CellGroup> iterator, CellGroup firstGroup) {
			// A run grows while the next sorted group starts at or before the largest second key
			// seen so far. The group that breaks the run is kept in firstGroup and opens the next
			// run. Example: [0,2], [1,3], [5,5] give runs {[0,2],[1,3]} and {[5,5]}. firstOffset
			// grows by each run's added slots, so later runs are shifted past earlier copies.
			while (true) {
				List<CellGroup> groups = new LinkedList<>();
				if (firstGroup == null) {
					firstGroup = iterator.next();
				}

				int firstKey = this.comparator.getSecondKey(firstGroup);
				for (; this.comparator.getFirstKey(firstGroup) <= firstKey; firstGroup = iterator.next()) {
					firstKey = Math.max(firstKey, this.comparator.getSecondKey(firstGroup));
					groups.add(firstGroup);

					if (!iterator.hasNext()) {
						this.expandGroup(groups, firstOffset, slicing, dummy);
						return;
					}
				}

				firstOffset += this.expandGroup(groups, firstOffset, slicing, dummy);
			}
		}

		/**
		 * A run whose largest group holds n > 1 cells is repeated n times, adding height * (n - 1)
		 * slots. Example: keys 3..4 with a largest group of 3 cells give height 2, range 4 and
		 * slicing entry {5, 3, 4, 2}.
		 */
		private int expandGroup(List groups, int firstOffset, List slicing, List dummy) {
			int largestSize = 0;
			int range = 0;
			int firstKey = Integer.MAX_VALUE;
			int secondKey = Integer.MIN_VALUE;

			for (CellGroup group : (List<CellGroup>)groups) {
				largestSize = Math.max(largestSize, group.cells.size());
				firstKey = Math.min(firstKey, this.comparator.getFirstKey(group));
				secondKey = Math.max(secondKey, this.comparator.getSecondKey(group));
			}

			int height = secondKey - firstKey + 1;
			if (largestSize > 1) {
				range = (secondKey - firstKey + 1) * (largestSize - 1);
				slicing.add(new int[]{secondKey + 1, firstKey, secondKey, largestSize - 1});
			}

			int secondOffset = 0;

			for (int index = 0; index < largestSize; ++index) {
				secondOffset = this.fillColumn(groups, firstOffset, dummy, height, secondOffset, index);
			}

			return range;
		}

		private int fillColumn(List groups, int firstOffset, List dummy, int height, int secondOffset, int index) {
			for (CellGroup g : (List<CellGroup>)groups) {
				ResultCellElement2 cell = null;
				// A group with fewer cells than the largest one gets a placeholder holding
				// Primitive.NULL, built from the template of its first cell. It is registered with
				// insert_more_ce and given child placeholders so its dependents exist in every
				// copy. A group with no cells gets nothing.
				if (g.cells.size() > index) {
					cell = g.cells.get(index);
				} else if (g.cells.size() > 0) {
					ResultCellElement2 c0 = g.cells.get(0);
					if (c0 != null) {
						CellBoxElement template = c0.getBeFrom();
						cell = ElementCaseSheetExecutor.this.boxFactory.createBoxCE(Primitive.NULL, template);
						dummy.add(cell);
						template.insert_more_ce(cell);
						this.buildChildren(template, cell);
					}
				}

				int offset = this.comparator.getSecondOffset(g, firstOffset, secondOffset);
				int v = this.comparator.getFirstOffset(g, firstOffset, secondOffset);
				if (cell != null) {
					cell.setRow(offset);
					cell.setColumn(v);
				}
			}

			// Each copy of the run moves down by the run's full height.
			secondOffset += height;
			return secondOffset;
		}

		private void buildChildren(CellBoxElement parent, ResultCellElement2 c) {
			CellElement from = parent.get_ce_from();
			List childrenNodes = ElementCaseSheetExecutor.this.cellGrid2[from.getRow()][from.getColumn()].children;
			if (childrenNodes != null) {
				for (CellNode n : (List<CellNode>)childrenNodes) {
					Object childCE = null;
					CellBoxElement child;
					// ROW_HELPER passes true here and the column helper false. That decides which
					// createBE argument receives the new cell.
					if (this.leftFirst) {
						child = ElementCaseSheetExecutor.this.boxFactory.createBE(c, null);
					} else {
						child = ElementCaseSheetExecutor.this.boxFactory.createBE(null, c);
					}

					// Only children with an existing grid block get a placeholder. The recursion
					// follows the child tree down to its leaves.
					BoxElementBlock gridChild = ElementCaseSheetExecutor.this.getGridAt(n.element.getColumn(), n.element.getRow(), true);
					if (gridChild != null) {
						ResultCellElement2 cc = ElementCaseSheetExecutor.this.boxFactory.createBoxCE(Primitive.NULL, child);
						child.insert_more_ce(cc);
						child.boxBE = gridChild;
						child.boxBE.addBoxElement(child);
						this.buildChildren(child, cc);
					}
				}
			}

		}

		public int findRowOffset(CellBoxElement parent, int pageRow, ReportData reportData) {
			int oRow = pageRow;
			ResultCellElement2 operateCell = this.createCellElement(parent);
			int[] rowHeights = this.mode.getRowSizes(reportData);
			// With no operating cell, the first result slot mapping to pageRow is used.
			if (operateCell == null) {
				for (int i = pageRow; i < rowHeights.length; ++i) {
					if (rowHeights[i] == pageRow) {
						oRow = i;
						break;
					}
				}

				return oRow;
			} else {
				int pRow = this.cellHelper.getIndex(operateCell);
				int operateCellRow = rowHeights[pRow];
				if (pageRow == operateCellRow) {
					oRow = pRow;
				} else if (pageRow > operateCellRow) {
					// The search starts as many slots away as the template rows lie apart. That is
					// the nearest the target can be if each template row takes at least one result
					// slot. If nothing matches, pageRow is returned as it was.
					for (int i = pRow + (pageRow - operateCellRow); i < rowHeights.length; ++i) {
						if (rowHeights[i] == pageRow) {
							oRow = i;
							break;
						}
					}

					return oRow;
				} else {
					if (pageRow < operateCellRow) {
						for (int i = pRow - (operateCellRow - pageRow); i >= 0; --i) {
							if (rowHeights[i] == pageRow) {
								oRow = i;
								break;
							}
						}
					}

					return oRow;
				}
				return oRow;
			}
		}

		public PageRWorkSheet paginate(PageRWorkSheet pageSheet, WorkSheetAttr sheetAttr, ReportData d) {
			// The element case is passed to the paginator only when both opposite indexes are set.
			return sheetAttr.getOppoStartIndex() != -1 && sheetAttr.getOppoEndIndex() != -1 ? (new WorkSheetPaginator()).paginate(pageSheet, sheetAttr,

					d, this, ElementCaseSheetExecutor.this.elementCase) : (new WorkSheetPaginator()).paginate(pageSheet, sheetAttr, d, this);

		}

		// Extends the cell over the following free slots that still map into [start, end].
		public int countFreeSpan(ResultCellElement2 resultCell, ReportData reportData, int start, int end) {
			CellHelper helper = this.cellHelper;
			int counter = 1;
			int[] r = this.mode.getRowSizes(reportData);
			int ci = helper.getOppositeIndex(resultCell);
			ResultCellElement2[][] cells = reportData.cells;
			// counter starts at 1 for the cell's own slot. Slots already holding this cell are
			// counted without rewriting. The walk stops at the first slot held by another cell or
			// mapping outside [start, end]. Example: start 3, end 4 and following slots mapping to
			// 4, 4, 5 claim two slots and return 3.
			int k = helper.getIndex(resultCell) + 1;

			for (int length = r.length; k < length; ++k) {
				if (this.mode.getElement(cells, k, ci) == resultCell) {
					++counter;
				} else {
					if (this.mode.getElement(cells, k, ci) != null || r[k] > end || r[k] < start) {
						break;
					}

					this.mode.setElement(cells, k, ci, resultCell);
					++counter;
				}
			}

			return counter;
		}
	}

}
