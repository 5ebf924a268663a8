package com.fr.report.core.cell;

import com.fr.base.DynamicUnitList;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.result.WebChartType;
import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.TableDataSource;
import com.fr.general.GeneralUtils;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.log.FineLoggerFactory;
import com.fr.report.ReportHelper;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import java.awt.Point;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 建立报表的结果
 *
 */
public class ReportContext2 extends SheetExecutor {
	//主模板报表
	private TemplateReport templateReport;

	private TemplateElementCase elementCase;
	private int currentIndex;

	private ExTool exTool = new CellRangeTool(this);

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
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			BoxKey boxKey = (BoxKey) o;
			// Keys are equal only for the same provider and element instances. The hash is derived
			// from those same two fields, so equal keys hash alike.
			return provider == boxKey.provider && element == boxKey.element;
		}

		@Override
		public int hashCode() {
			int result = provider != null ? provider.hashCode() : 0;
			result = 31 * result + (element != null ? element.hashCode() : 0);
			return result;
		}
	}

	/**
	 * 报表的逻辑格，逻辑格是跟上下文相关的
	 *
	 */
	public final class ReportCellCase implements SheetExecutorCellCase {

		int[] rowHeights;
		int[] columnOrder;
		/**
		 * 逻辑格,从零开始
		 */
		private ResultCellElement2 cells[][];

		private class ColumnCellIterator implements Iterator {
			int column;
			private int row;
			int nextColumn = 0;
			CellElement nextElement;

			public ColumnCellIterator(int row) {
				column = -1;
				this.row = row;
				advance();
			}

			@Override
            public boolean hasNext() {
				return nextElement != null;
			}

			@Override
            public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException("At last element");
				}
				CellElement last = nextElement;
				advance();
				return last;
			}

			@Override
            public void remove() {
				removeCell(column, row);
			}

			private void advance() {
				// A row outside the grid gives an empty iterator instead of an exception.
				if (row < 0 || row >= cells.length) {
					nextElement = null;
					return;
				}
				while (nextColumn < cells[row].length) {
					ResultCellElement2 cell = cells[row][nextColumn];
					column = nextColumn;
					nextColumn++;
					// A merged cell sits in every slot it covers, so only the slot matching the
					// cell's own row and column counts; each cell is then returned once.
					if (cell != null && cell.getColumn() == column && cell.getRow() == row) {
						nextElement = cell;
						return;
					}
				}
				nextElement = null;
			}
		}

		/**
		 * 列单元格遍历器，从第一行到最后一行
		 */
		private class ColumnCellIterator2 implements Iterator {
			private int row = -1;
			private int column;
			private int nextRow = 0;
			private CellElement nextElement;

			ColumnCellIterator2(int column) {
				this.column = column;
				advance();
			}

			@Override
            public boolean hasNext() {
				return nextElement != null;
			}

			@Override
            public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException("At last element");
				}
				CellElement last = nextElement;
				advance();
				return last;
			}

			@Override
            public void remove() {
				removeCell(column, row);
			}

			private void advance() {
				while (nextRow < cells.length) {
					ResultCellElement2 cell = cells[nextRow][column];
					row = nextRow;
					nextRow++;
					// As in the row iterator, only the slot at the cell's own row and column
					// yields it, so a cell spanning several rows appears once.
					if (cell != null && cell.getColumn() == column && cell.getRow() == row) {
						nextElement = cell;
						return;
					}
				}
				nextElement = null;
			}
		}

		private class AllCellIterator extends CellIteratorBase {
			public AllCellIterator() {
				super();
				advance();
			}

			@Override
			protected void advance() {
				int nC = column + 1;
				for (int nR = row; nR < cells.length; nR++) {
					while (nC < cells[nR].length) {
						ResultCellElement2 cell = cells[nR][nC];
						// Resumes one column after the last hit in the same row, then restarts at
						// column 0 on later rows; the anchor check skips the extra slots of merged
						// cells.
						if (cell != null && cell.getColumn() == nC && cell.getRow() == nR) {
							row = nR;
							column = nC;
							nextElement = cell;
							return;
						}
						nC++;
					}
					nC = 0;
				}
				nextElement = null;
			}

		}

		public AbstractResECWorkSheet calculateWorkSheet(AbstractResECWorkSheet rsheet, WorkSheet wsheet,
				Actor operator, boolean onlyGetRC) {
			// Order matters: the cell case is attached before preparation, cells are computed
			// before freeze and float positions are converted, and charts are painted only after
			// their sizes are collected.
			rsheet.setCellCase(this);
			NameSpace space = prepareResultCase(rsheet, elementCase, operator);
			calculator.setAttribute(ElementCase.KEY, rsheet);
			calculator.setAttribute(Report.KEY, rsheet);
			calculator.setAttribute(TableDataSource.KEY, wsheet.getTableDataSource());
			prepareCellCase(rsheet, false);
			calculateCells(rsheet, operator, onlyGetRC);
			convertFreezePosition(rsheet);
			// The row and column lists come from the template sheet, so float offsets can be
			// compared between template and result.
			adjustFloatElements(rsheet, ReportHelper.createRowHeightList(wsheet), ReportHelper.createColumnWidthList(wsheet));
			collectChartSizes(rsheet);
			paintSheetCharts(WebChartType.CPT_CELL_CHART);
			ElementScriptRunner.runFloatElementScripts(rsheet, calculator);
			// May return a different sheet object. Recalculation and the mapping arrays must use
			// the returned one.
			rsheet = wrapWithPageAttr(rsheet, wsheet);
			rsheet.recalculateCellCase();
			int[][] rc = computeMappingArrays(rsheet);
			calculator.removeNameSpace(space);
			rsheet.setRowMappingArray(rc[0]);
			rsheet.setColumnMappingArray(rc[1]);
			return rsheet;
		}

		private AbstractResECWorkSheet wrapWithPageAttr(AbstractResECWorkSheet rswsheet, WorkSheet ws) {
			// Wrapping happens only for a paged result whose template report is a WorkSheet with
			// an attribute whose direction is not 2; otherwise the sheet is returned as is.
			if (rswsheet instanceof PageRWorkSheet && ws.getTemplateReport() instanceof WorkSheet) {
				WorkSheet sws = ws;
				if (sws.getWorkSheetAttr() != null && sws.getWorkSheetAttr().getDirection() != 2) {
					PageRWorkSheet rws = (PageRWorkSheet) rswsheet;
					rswsheet = wrapPageRWorkSheet(rws, sws.getWorkSheetAttr());
				}
			}
			return rswsheet;
		}

		public AbstractResECWorkSheet calculateFormElementCase(AbstractResECWorkSheet frwsheet, FormElementCase felementCase,
				Actor operator) {
			frwsheet.setCellCase(this);
			NameSpace space = prepareResultCase(frwsheet, elementCase, operator);
			calculator.setAttribute(ElementCase.KEY, frwsheet);
			calculator.setAttribute(Report.KEY, frwsheet);
			// A table data source already set on the calculator is kept; the form's own source is
			// only a fallback.
			if (calculator.getAttribute(TableDataSource.KEY) == null) {
				calculator.setAttribute(TableDataSource.KEY, felementCase.getTableDataSource());
			}
			calculateCells(frwsheet, operator, false);
			convertFreezePosition(frwsheet);
			collectChartSizes(frwsheet);
			paintSheetCharts(WebChartType.FORM_EC_CELL_CHART);
			ElementScriptRunner.runFloatElementScripts(frwsheet, calculator);
			// elementCase must be a FormElementCase here, or the cast throws ClassCastException.
			AbstractResECWorkSheet tmp = wrapPageRWorkSheet((PageRWorkSheet) frwsheet,
					((FormElementCase) elementCase).getWorkSheetAttr());
			tmp.recalculateCellCase();
			int[][] rc = computeMappingArrays(tmp);
			calculator.removeNameSpace(space);
			tmp.setRowMappingArray(rc[0]);
			tmp.setColumnMappingArray(rc[1]);
			return tmp;
		}

		private NameSpace prepareResultCase(ResultElementCase rElementCase, ElementCase templateECase, Actor operator) {
			calculator.setAttribute(ExTool.TAG, exTool);
			//先创建名字空间, 并压入堆栈
			NameSpace space = ToolHolder.createNameSpace(ReportContext2.this);
			calculator.pushNameSpace(space);

			// 处理普通单元格的应用信息
			int rl = cells.length;
			for (int i = 0; i < rl; i++) {
				ResultCellElement2 rowE[] = cells[i];
				for (int j = 0, jl = rowE.length; j < jl; j++) {
					if (rowE[j] != null && rowE[j].getRow() == i && rowE[j].getColumn() == j) {
						prepareCell(rowE[j], operator);
					}
				}
			}
			// 计算浮动元素的值
			evalFloatElements(rElementCase);

			int rlength = rowHeights.length;
			for (int i = 0; i < rlength; i++) {
				// Each entry is used as a template row index, so result row i takes the height of
				// the template row it came from.
				rElementCase.setRowHeight(i, templateECase.getRowHeight(rowHeights[i]));
			}

			int clength = columnOrder.length;
			for (int j = 0; j < clength; j++) {
				// Each entry is used as a template column index, so result column j takes that
				// template column's width.
				rElementCase.setColumnWidth(j, templateECase.getColumnWidth(columnOrder[j]));
			}

			return space;
		}

		private void evalFloatElements(ResultElementCase rec) {
			//先对浮动元素进行预处理，执行浮动元素的公式
			Iterator fiterator = rec.floatIterator();
			while (fiterator.hasNext()) {
				FloatElement element = (FloatElement) fiterator.next();
				Object value = element.getValue();
				if (value instanceof BaseChartCollection) {
					// Charts are not drawn here. They are queued with their pixel size at 96 dpi
					// and painted later by paintSheetCharts.
					addPendingChart(null, element, element.getWidth().toPixI(96), element.getHeight().toPixI(96));
				} else if (value instanceof FormulaProvider) {
					try {
						element.setValue(((FormulaProvider) value).evalValue(calculator));
					} catch (UtilEvalError e) {
						// On an evaluation error the element keeps its formula object as its
						// value.
						FineLoggerFactory.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}

		private void adjustFloatElements(ResultElementCase rec, DynamicUnitList rhlist, DynamicUnitList cwlist) {
			DynamicUnitList destCWList = ReportHelper.createColumnWidthList(rec);
			DynamicUnitList destRHList = ReportHelper.createRowHeightList(rec);

			Iterator frows = rec.floatIterator();
			while (frows.hasNext()) {
				FloatElement fd = (FloatElement) frows.next();
				adjustFloatElementDistance(destCWList, destRHList, fd, rhlist, cwlist);
			}
		}

		private void convertFreezePosition(ResultElementCase rec) {
			ColumnRow cr = rec.getReportPageAttr().getFreezeColumnRow();
			if (cr == null) {
				return;
			}
			// The freeze position is stored in template indices and is converted to the matching
			// result row and column.
			int row = toRowIndex(cr.row, true);
			int column = toColumnIndex(cr.column, true);
			rec.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(column, row));
		}

		/**
		 * 调整浮动元素的位置，使其相对于左上角单元格的位置与模板中一致
		 *
		 * @param destCWList 结果中的列宽
		 * @param destRHList 结果中的行高
		 * @param fd         浮动元素
		 * @param rhlist     模板中的行高
		 * @param cwlist     模板中的列宽
		 */
		private void adjustFloatElementDistance(DynamicUnitList destCWList, DynamicUnitList destRHList,
				FloatElement fd, DynamicUnitList rhlist,
				DynamicUnitList cwlist) {
			Point leftTopCell = ReportHelper.calculateStartColumnAndRowOfFloatElement(cwlist, rhlist, fd);
			// 原始左上角单元格
			int x = leftTopCell.x;
			int y = leftTopCell.y;

			int destCol = toColumnIndex(leftTopCell.x, true);
			int destRow = toRowIndex(leftTopCell.y, true);

			// 左上角单元格之前的行高和列宽的变化量
			long rowDelta = destRHList.getRangeValue(0, destRow).toFU() - rhlist.getRangeValue(0, y).toFU();
			long colDelta = destCWList.getRangeValue(0, destCol).toFU() - cwlist.getRangeValue(0, x).toFU();
			fd.setLeftDistance(FU.getInstance(fd.getLeftDistance().toFU() + colDelta));
			fd.setTopDistance(FU.getInstance(fd.getTopDistance().toFU() + rowDelta));
		}

		/**
		 * 计算普通单元格
		 */
		public void calculateCells(ElementCase ec, Actor operator) {
			calculateCells(ec, operator, false);
		}

		private void calculateCells(ElementCase ec, Actor operator, boolean onlyGetRC) {

			int shrinkToFitMode = ReportUtils.getReportSettings(templateReport).getShrinkToFitMode();

			// Cell scripts run first, then every present's value pretreatment, then per-cell
			// presentation. shrinkToFitPaper runs only after all cell sizes are settled.
			applyAllCells(operator);

			evalPresentPretreatment();

			processCells(ec, operator, onlyGetRC, shrinkToFitMode);

			ec.shrinkToFitPaper(calculator);
		}

		private void updateLocator(ResultCellElement2 resultCell) {
			ColumnRow newColumnRow = ColumnRow.valueOf(resultCell.getColumn(), resultCell.getRow());
			calculator.getLocator().updateOriginal(resultCell.getColumnRowFrom());
			calculator.getLocator().update(newColumnRow);
		}

		private void resetLocator() {
			calculator.getLocator().reset();
			calculator.getLocator().resetOriginal();
		}

		private void processCells(ElementCase ec, Actor operator, boolean onlyGetRC, int shrinkToFitMode) {
			int rl = cells.length;
			for (int i = 0; i < rl; i++) {
				ResultCellElement2 rowE[] = cells[i];
				for (int j = 0, jl = rowE.length; j < jl; j++) {
					if (rowE[j] != null && rowE[j].getRow() == i && rowE[j].getColumn() == j) {
						ResultCellElement2 cell = rowE[j];
						// Each per-cell step sets the locator to this cell and resets it
						// afterwards, so later formulas do not see a stale position.
						updateLocator(cell);
						// In onlyGetRC mode tooltips, watermarks, presents and shrinking are
						// skipped, but every cell is still visited.
						if (!onlyGetRC) {
							formatTooltipAndFileName(cell);

							applyWaterMark(cell);

							getOperator().dealWithPresent(cell, operator, exTool);

							shrinkCellSize(cell, ec, shrinkToFitMode);
						}
						resetLocator();
					}
				}
			}
		}

		private void evalPresentPretreatment() {
			int rl = cells.length;
			for (int i = 0; i < rl; i++) {
				ResultCellElement2 rowE[] = cells[i];
				for (int j = 0, jl = rowE.length; j < jl; j++) {
					if (rowE[j] != null && rowE[j].getRow() == i && rowE[j].getColumn() == j) {
						ResultCellElement2 cell = rowE[j];
						Present present = getCellPresent(cell);
						if (present != null) {
							updateLocator(cell);
							present.valuePretreatment(cell.getValue(), calculator);
							resetLocator();
						}
					}
				}
			}
		}

		private void applyAllCells(Actor operator) {
			int rl = cells.length;
			for (int i = 0; i < rl; i++) {
				ResultCellElement2 rowE[] = cells[i];
				for (int j = 0, jl = rowE.length; j < jl; j++) {
					if (rowE[j] != null && rowE[j].getRow() == i && rowE[j].getColumn() == j) {
						ResultCellElement2 cell = rowE[j];

						updateLocator(cell);
						applyCellPresent(cell, operator);
						resetLocator();
					}
				}
			}
		}

		private void formatTooltipAndFileName(ResultCellElement2 cell) {
			// Runs only when the template cell has a GUI attribute. Tooltip and file name are
			// replaced with their evaluated text.
			if (cell.getBeFrom().get_ce_from().getCellGUIAttr() != null) {
				Object currentValue = cell.getValue();
				CellGUIAttr cellAttr = cell.getCellGUIAttr();
				if (StringUtils.isNotEmpty(cellAttr.getTooltipText())) {
					String tooltipFormula = cellAttr.getTooltipText();
					Object tooltipValue = evalWaterMark(tooltipFormula, currentValue);
					cellAttr.setTooltipText(GeneralUtils.objectToString(tooltipValue));
				}

				String fileNameFormula = cellAttr.getFileName();
				if (StringUtils.isNotEmpty(fileNameFormula)) {
					Object fileNameValue = evalWaterMark(fileNameFormula, currentValue);
					cellAttr.setFileName(GeneralUtils.objectToString(fileNameValue));
				}
			}
		}

		private Object evalFormulaText(String tooltipFormula, Object currentValue, ColumnRow newColumnRow) {
			// Only text starting with "=" is evaluated; other text, including null, is returned
			// unchanged.
			if (tooltipFormula != null && tooltipFormula.startsWith("=")) {
				// The current-value namespace is removed in the finally block, so the stack stays
				// balanced even when evaluation fails.
				CurrentValueNameSpace currentSpace = new CurrentValueNameSpace(currentValue);
				calculator.pushNameSpace(currentSpace);
				String formulaBody = tooltipFormula.substring(1);
				calculator.getLocator().update(newColumnRow);
				try {
					Object o = calculator.evalValue(formulaBody);
					return o;
				} catch (PageCalRelationRuntimeException e) {
					// A page-calculation dependency error yields the error value's text. Other
					// evaluation errors are logged and the raw formula text is returned.
					return Primitive.ERROR_VALUE.toString();
				} catch (UtilEvalError e) {
					FineLoggerFactory.getLogger().error("Tooltip/FileName Formula Error, " + tooltipFormula + " : " + e.getMessage(), e);
					return tooltipFormula;
				} finally {
					calculator.removeNameSpace(currentSpace);
				}
			}

			return tooltipFormula;
		}

		private void shrinkCellSize(ResultCellElement2 cell, ElementCase templateECase, int shrinkToFitMode) {
			// A deleted write cell collapses every column or row it spans to zero width or height,
			// depending on isColDel.
			if (cell.isWrite() && ((WriteCellElement) cell).isDel()) {
				if (((WriteCellElement) cell).isColDel()) {
					int col1 = cell.getColumnSpan();
					for (int k = 0; k < col1; k++) {
						templateECase.setColumnWidth(cell.getColumn() + k, UNIT.ZERO);
                    }
                } else {
					int row1 = cell.getRowSpan();
					for (int k = 0; k < row1; k++) {
						templateECase.setRowHeight(cell.getRow() + k, UNIT.ZERO);
                    }
                }
            }

			//自动缩放
			CellGUIAttr guiAttr = cell.getCellGUIAttr();
			if (guiAttr == null) {
				// Without a GUI attribute the sheet-wide shrink mode decides: 1 and 2 pick the
				// shrink direction, other values do nothing.
				if (shrinkToFitMode == 1) {
					templateECase.prepare2ShrinkRealWidthOrHeight4Cell(cell, 1);
				} else if (shrinkToFitMode == 2) {
					templateECase.prepare2ShrinkRealWidthOrHeight4Cell(cell, 2);
				}
				return;
			}

			if (guiAttr.isPreviewContent() && guiAttr.isPrintContent()) {
				// && binds tighter than ||. Adjust mode 1 or 2 applies regardless of the sheet
				// mode, while adjust mode 3 follows the sheet mode. Nothing shrinks unless both
				// preview and print content are enabled.
				if (shrinkToFitMode == 1 && guiAttr.getAdjustMode() == 3
						|| guiAttr.getAdjustMode() == 1) {
					templateECase.prepare2ShrinkRealWidthOrHeight4Cell(cell, 1);
				} else if (shrinkToFitMode == 2 && guiAttr.getAdjustMode() == 3
						|| guiAttr.getAdjustMode() == 2) {
					templateECase.prepare2ShrinkRealWidthOrHeight4Cell(cell, 2);
				}
			}

		}

		private void applyCellPresent(ResultCellElement2 cell, Actor operator) {
			initCellContext(cell);

			ElementScriptRunner.runCellElementScripts(cell, calculator, operator);
		}

		private Present getCellPresent(ResultCellElement2 cell) {
			// Falls back to the template cell's present when the result cell has none.
			return cell.getPresent() != null ? cell.getPresent() : cell.getBeFrom().get_ce_from().getPresent();
		}

		private void presentCell(ResultCellElement2 cell, Actor operator) {
			Present present = getCellPresent(cell);
			if (present == null) {
				return;
			}
			ColumnRow newColumnRow = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
			present.analyzeCorrelative(calculator, exTool, newColumnRow);
			// The style is applied before the value, and both use the value before presentation.
			operator.present(cell, present, present.modifyCellStyle(cell.getStyle(), cell.getValue()));
			operator.present(cell, present, present.present(cell.getValue(), calculator, newColumnRow));
		}

		/**
		 * 计算所有的行映射和列映射。
		 */
		private int[][] computeMappingArrays(ElementCase ec) {
			int[][] re = new int[2][];
			// 计算浮动元素， 以确定欲生成的单元格表的范围
			int max_c = 0;
			int max_r = 0;
			// 取浮动元素所在的最大行列
			Iterator fb = ec.floatIterator();
			while (fb.hasNext()) {
				FloatElement fd = (FloatElement) fb.next();
				Object result[] = ReportHelper.calculateLastColumnAndRowOfFloatElement(ec, fd);
				// The index of the last covered column or row plus one gives a count. A float
				// element ending at column 7 needs at least 8 mapped columns.
				max_c = Math.max(max_c, ((Point) result[0]).x + 1);
				max_r = Math.max(max_r, ((Point) result[0]).y + 1);
			}

			max_c = Math.max(columnOrder.length, max_c);
			max_r = Math.max(rowHeights.length, max_r);

			fillRowMapping(re, max_r);
			fillColumnMapping(re, max_c);

			return re;
		}

		private void fillRowMapping(int[][] re, int max_r) {
			// When no float element reaches past the rows, the mapping is this same array, not a
			// copy.
			if (rowHeights.length >= max_r) {
				re[0] = rowHeights;
            } else {
				re[0] = new int[max_r];
				System.arraycopy(rowHeights, 0, re[0], 0, rowHeights.length);
				int k = -1;
				if (rowHeights.length > 0) {
                    k = rowHeights[rowHeights.length - 1];
                }
                // 对没有被使用的行，构建一个从 k + 1 开始的连续映射
				for (int c = rowHeights.length; c < max_r; c++) {
                    re[0][c] = k + 1 + c - rowHeights.length;
                }
            }
		}

		private void fillColumnMapping(int[][] re, int max_c) {
			if (columnOrder.length >= max_c) {
                re[1] = columnOrder;
            } else {
				re[1] = new int[max_c];
				System.arraycopy(columnOrder, 0, re[1], 0, columnOrder.length);
				int k = -1;
				if (columnOrder.length > 0) {
                    k = columnOrder[columnOrder.length - 1];
                }
                // 对没有被使用的列，构建一个从 k + 1 开始的连续映射
				for (int c = columnOrder.length; c < max_c; c++) {
                    re[1][c] = k + 1 + c - columnOrder.length;
                }
            }
		}

		@Override
        public Cell get(int row, int col) {
			if (isOutOfRange(row, col)) {
                return null;
            } else {
                return cells[col][row];
            }
		}

		private boolean isOutOfRange(int row, int col) {
			return row < 0 || row >= columnOrder.length || col < 0 || col >= rowHeights.length;
		}

		// 把该单元格占据的位置都放上一个cell
		private void putCell(ResultCellElement2 cell) {
			// Every covered slot gets the same instance; clearCellSlots relies on that identity. A
			// span past the grid throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < cell.getRowSpan(); i++) {
				for (int j = 0; j < cell.getColumnSpan(); j++) {
					cells[cell.getRow() + i][cell.getColumn() + j] = cell;
				}
			}
		}

		@Override
        public void add(Cell cell, boolean clear) {

			if (cell == null) {
                return;
            }
            if (!(cell instanceof ResultCellElement2)) {
				throw new UnsupportedOperationException();
			}

			ResultCellElement2 ncell = (ResultCellElement2) cell;

			int row = ncell.getRow();
			int crow = ncell.getRowSpan();
			int column = ncell.getColumn();
			int ccolumn = ncell.getColumnSpan();

			// Negative positions or non-positive spans are ignored without error.
			if (isInvalidSpan(row, crow, column, ccolumn)) {
                return;
            }

			// With clear set, cells already in the target area are removed first, including their
			// slots outside this area.
			if (clear) {
				for (int i = 0; i < crow; i++) {
					for (int j = 0; j < ccolumn; j++) {
						removeCell(column + j, row + i);
					}
				}
			}

			putCell(ncell);
		}

		private boolean isInvalidSpan(int row, int crow, int column, int ccolumn) {
			return row < 0 || crow <= 0 || column < 0 || ccolumn <= 0;
		}

		@Override
        public Cell removeCell(int row, int col) {
			ResultCellElement2 ce = getCell(col, row);
			if (ce == null) {
                return null;
            }
			// 清除该单元格占据的所有格子
			clearCellSlots(ce);
			return ce;
		}

		private void clearCellSlots(ResultCellElement2 ce) {
			int neBottomEdge = getBottomEdge(ce);
			int neRightEdge = getRightEdge(ce);
			for (int i = ce.getRow(); i < neBottomEdge; i++) {
				for (int j = ce.getColumn(); j < neRightEdge; j++) {
					// Only slots still holding this instance are cleared, so a cell placed over
					// part of its area later is left in place.
					if (cells[i][j] == ce) {
						cells[i][j] = null;
                    }
                }
            }
		}

		@Override
        public void clear() {
			// 不允许进行本操作
			throw new UnsupportedOperationException();
		}

		@Override
        public void insertRow(int rowToInsert) {
			throw new UnsupportedOperationException();
		}

		@Override
        public int removeRow(int rowToRemove) {
			throw new UnsupportedOperationException();
		}

		@Override
        public void insertColumn(int column) {
			throw new UnsupportedOperationException();
		}

		@Override
        public Iterator cellIterator() {
			return new AllCellIterator();
		}

		@Override
        public Iterator intersect(int firstColumn, int firstRow, int lastColumn, int lastRow) {
			return new RectCellIterator(firstColumn, firstRow, lastColumn, lastRow);
		}

		@Override
        public Iterator getColumn(int colNum) {
			return new ColumnCellIterator2(colNum);
		}

		@Override
        public Iterator getRow(int rowNum) {
			return new ColumnCellIterator(rowNum);
		}

		@Override
        public int[] getRows() {
			return rowHeights;
		}

		@Override
        public int getIndexRow(int row) {
			return getRowIndex(row);
		}

		@Override
        public int[] getColumns() {
			return columnOrder;
		}

		@Override
        public int getIndexColumn(int column) {
			return getColumnIndex2(column);
		}

		@Override
        public int getColumnCount() {
			return columnOrder.length;
		}

		@Override
        public int getRowCount() {
			return rowHeights.length;
		}

		/**
		 * 获取所有行的下标
		 */
		public int[] getRowIndexes() {
			return rowHeights;
		}

		/**
		 * 获取所有Column的下标
		 */
		public int[] getColumnIndexes() {
			return columnOrder;
		}

		/**
		 * 得到某一行
		 */
		public int getRowIndex(int row) {
			// Out-of-range indices give -1 instead of throwing.
			if (row >= rowHeights.length || row < 0) {
                return -1;
            } else {
                return rowHeights[row];
            }
		}

		/**
		 * 得到某一列
		 */
		public int getColumnIndex2(int column) {
			// Out-of-range indices give -1 instead of throwing.
			if (column >= columnOrder.length || column < 0) {
                return -1;
            } else {
                return columnOrder[column];
            }
		}

		@Override
        public void recalculate() {
			// 没有做任何事情
		}

		@Override
        public Object clone() throws CloneNotSupportedException {
			ReportCellCase sc = (ReportCellCase) super.clone();
			// The copy is sized rowHeights.length by columnOrder.length, and each slot is cloned
			// separately, so the slots of a merged cell no longer share one instance.
			sc.cells = new ResultCellElement2[rowHeights.length][columnOrder.length];
			for (int i = 0; i < sc.cells.length; i++) {
				for (int j = 0; j < sc.cells[i].length; j++) {
					if (cells[i][j] != null) {
                        sc.cells[i][j] = (ResultCellElement2) cells[i][j].clone();
                    }
                }
            }
			return sc;
		}

	}
}
