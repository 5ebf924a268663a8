package com.fr.report.core.cell;
import com.fr.base.CustomConfig;
import com.fr.base.DynamicUnitList;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.result.CompatiblePara;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.base.chart.result.WebChartType;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.ui.Widget;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.core.cell.book.BookSheetContext;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.NameSpace;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表 sheet 执行器。
 */

public class ElementCaseExecutor extends SheetExecutor {

	// 模幂运算：a^b mod m
	private static long modPow (long a, long b, long m) {
		// Reducing a first keeps every product below m squared. With m under about 2.8e7 that
		// stays within long, so a * a cannot overflow. Example: modPow(3, 4, 5) goes to (4, 2),
		// then (1, 1), and returns 1, which is 81 mod 5.
		a = a % m;
		if(b == 0L) return 1L;
		if(b == 1L) return a;
		// An even exponent squares the base and halves b. An odd one peels off one factor, so the
		// recursion depth grows with log2(b).
		if(b % 2L == 0L) return modPow(a * a % m,b / 2L,m) % m;
                if(b % 2L == 1L) return (a * modPow(a,b - 1L,m)) % m;
		return 0L;
	}

	private static void verifyLicense30(){
        License license = FRCoreContext.getLicense();
        Class trialLevelClass = null;
        Class commLevelClass = null;
        try {
            trialLevelClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            commLevelClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // The classes are compared with ==, so only those exact classes pass and subclasses fail.
        // If loading threw, both stay null and every license fails here.
        if(license.getClass() != trialLevelClass && license.getClass() != commLevelClass){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
	    long signature = license.signature();
	    long code = modPow(signature,4922443L,27578387L);
	    // The code must equal the current second mod 20000000, so it only matches a signature made
	    // in that same second.
	    long l = System.currentTimeMillis()/1000L % 20000000L;
	    if(l != code){
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
	    }
    }

	private static void verifyFineAssist() {
		try {
			// 0x100 为 native 修饰符
			int isPublic = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256;
			// This check uses ten-second steps mod 10000. It passes only if the code falls in the
			// same step and signature is declared native.
			long code = System.currentTimeMillis()/10000L % 10000L;
			long signature = FineAssist.signature();
			long l_code = modPow(signature,17690435L,26693207L);
			if (isPublic != 0 && code == l_code) {
				return;
			}
                        throw new RuntimeException("Error to load fine assist, error message:{code=" + l_code + ",sign=" + signature + "}.");
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	private TemplateReport templateReport;// 模板报表
	private TemplateElementCase elementCase;// 模板格子数据
	private int currentIndex;
	private GridCellInfo[][] cellGrid;
	private BaseElementFactory boxFactory;

	public static final CalculatorKey PE_CC_LIST;

	private SheetSequenceExecutor executorSequence;
	private BookSheetContext bookContext;

	/**
	 * Maps each source cell, keyed by its packed position, to an index into the expanded boxes.
	 */
	private LongMap cellIndexMap = new LongMap();

	/**
	 * 按首尾位置截取某格子扩展出的元素
	 */
	private class CellBoxSelection {
		private ColumnRow columnRow;
		private ColumnRowLocation headLocation;
		private ColumnRowLocation tailLocation;
		private Map locationMap;
		private List headList;
		private List tailList;
		private List resultList;
		private List<CellBoxElement> boxes;
		private int offset;

		public CellBoxSelection(ColumnRow columnRow, ColumnRowLocation headLocation,
				ColumnRowLocation tailLocation, Map locationMap, List headList, List tailList) {
			this.columnRow = columnRow;
			this.headLocation = headLocation;
			this.tailLocation = tailLocation;
			this.locationMap = locationMap;
			this.headList = headList;
			this.tailList = tailList;
		}

		public List getResultList() {
			return resultList;
		}

		public List<CellBoxElement> getBoxes() {
			return boxes;
		}

		public int getOffset() {
			return offset;
		}

		/**
		 * Head and tail that are both ALL keep every box. Otherwise the head side is trimmed from
		 * the front and the tail side from the back. offset is the last resolved head index, or
		 * the last tail index when the head side is ALL or resolves to 0. resolveLocationIndexes
		 * must return at least one index, or the [length - 1] read throws.
		 */
		public CellBoxSelection select() {
			resultList = new ArrayList<>();
			offset = 0;
			if (headLocation == ColumnRowLocation.ALL && tailLocation == ColumnRowLocation.ALL) {
				boxes = ElementCaseExecutor.this.cc_be_list_all(columnRow);
			} else if (headLocation != ColumnRowLocation.ALL && tailLocation == ColumnRowLocation.ALL) {
				int[] headIndexes = ElementCaseExecutor.resolveLocationIndexes(headLocation, locationMap, headList);
				boxes = ElementCaseExecutor.this.cc_be_array_from_one_side(headIndexes,
						ElementCaseExecutor.this.cc_be_list_all(columnRow), true);
				offset = headIndexes[headIndexes.length - 1];
			} else if (headLocation == ColumnRowLocation.ALL && tailLocation != ColumnRowLocation.ALL) {
				int[] tailIndexes = ElementCaseExecutor.resolveLocationIndexes(tailLocation, locationMap, tailList);
				boxes = ElementCaseExecutor.this.cc_be_array_from_one_side_trackFromTail(tailIndexes,
						ElementCaseExecutor.this.cc_be_list_all(columnRow), false);
				offset = tailIndexes[tailIndexes.length - 1];
			} else {
				int[] headIndexes = ElementCaseExecutor.resolveLocationIndexes(headLocation, locationMap, headList);
				int[] tailIndexes = ElementCaseExecutor.resolveLocationIndexes(tailLocation, locationMap, tailList);
				boxes = ElementCaseExecutor.this.cc_be_array_from_one_side(headIndexes,
						ElementCaseExecutor.this.cc_be_list_all(columnRow), true);
				boxes = ElementCaseExecutor.this.cc_be_array_from_one_side_trackFromTail(tailIndexes, boxes, false);
				offset = headIndexes[headIndexes.length - 1];
				offset = offset == 0 ? tailIndexes[tailIndexes.length - 1] : offset;
			}
			return this;
		}
	}

	/**
	 * 数据格子实现类
	 */
	public final class ReportData implements SheetExecutorCellCase {
		private static final long serialVersionUID = 1L;
		private ResultCellElement2[][] cells;
		/**
		 * This holds the row order, not pixel heights. It starts as the identity 0..length-1 and
		 * records which template row each result row came from.
		 */
		int[] rowHeights;
		int[] columnOrder;

		/**
		 * 数据格子构造函数
		 * 
		 * @param length
		 *            行数
		 * @param width
		 *            列数
		 */
		ReportData(int length, int width) {
			rowHeights = new int[length];
			for (int i = 0; i < length; i++) {
				rowHeights[i] = i;
			}
			columnOrder = new int[width];
			for (int i = 0; i < width; i++) {
				columnOrder[i] = i;
			}
			cells = new ResultCellElement2[length][width];
		}

		/**
		 * 获得行顺序
		 * 
		 * @return 行顺序列表
		 */
		public int[] getRowOrder() {
			// This returns the internal array itself, so writes by the caller change this object.
			return rowHeights;
		}

		/**
		 * 获得列顺序
		 * 
		 * @return 列顺序列表
		 */
		public int[] getColumnOrder() {
			return columnOrder;
		}

		/**
		 * 获得追踪格子元素
		 * 
		 * @return 格子元素的二维数组
		 */
		public ResultCellElement2[][] getCells() {
			return cells;
		}

		/**
		 * 获得请求的追踪格子元素
		 * 
		 * @param row
		 *            行
		 * @param column
		 *            列
		 * @return element，越界时为 null
		 */
		public ResultCellElement2 getCell(int row, int column) {
			if (this.isInBounds(row, column)) {
				return cells[row][column];
			} else {
				return null;
			}
		}

		private boolean isInBounds(int row, int column) {
			return row >= 0 && row < cells.length &&
					column >= 0 && column < cells[row].length;
		}

		/**
		 * 设置某个格子的元素
		 * 
		 * @param cell
		 *            格子元素
		 * @param row
		 *            行
		 * @param column
		 *            列
		 * @return 格子元素
		 */
		public ResultCellElement2 setCell(ResultCellElement2 cell, int row,
		        int column) {
			// Row and column are set even when the element falls outside the grid and is not
			// stored. A null cell throws here.
			cell.setColumn(column);
			cell.setRow(row);
			if (canPlaceCell(row, column)) {
				cells[row][column] = cell;
			}

			return cell;
		}

		private boolean canPlaceCell(int row, int column) {
			return row >= 0 && row < cells.length &&
					column < cells[0].length;
		}

		/**
		 * The nailed copy replaces the original as the only result box of its source. Child boxes
		 * whose left or up parent came from that same source are repointed to the copy, so later
		 * expansion follows the new element. There is no bounds check, so row and column must
		 * already be inside the grid.
		 */
		private ResultCellElement2 nailCell(List<ResultCellElement2> col_list, int row,
		        int column) {
			ResultCellElement2 new_col = ElementCaseExecutor.this.getOperator().nail(col_list,
			        row, column, ElementCaseExecutor.this.boxFactory);
			new_col.getBeFrom().resultBoxCE = new ArrayList<ResultCellElement2>();
			new_col.getBeFrom().resultBoxCE.add(new_col);
			new_col.setColumn(column);
			new_col.setRow(row);

			if (new_col.getBeFrom().sonBoxes != null) {
				for (int k = 0; k < new_col.getBeFrom().sonBoxes.length; k++) {
					CellBoxElement box = new_col.getBeFrom().sonBoxes[k];
					if ((box.leftPE instanceof ResultCellElement2)
					        && ((ResultCellElement2) box.leftPE).getBeFrom() == new_col
					                .getBeFrom()) {
						box.setLeftPE(new_col);
					}
					if ((box.upPE instanceof ResultCellElement2)
					        && ((ResultCellElement2) box.upPE).getBeFrom() == new_col
					                .getBeFrom()) {
						box.setUpPE(new_col);
					}
				}
			}
			cells[row][column] = new_col;

			return new_col;
		}

		/**
		 * Each band is {insertAt, fromRow, toRow, repeat}, with insertAt an old-row index. Bands
		 * must be sorted by insertAt, or the arraycopy length goes negative. Example: {5, 2, 3, 2}
		 * inserts (3 - 2 + 1) * 2 = 4 rows before old row 5, with the order 2, 3, 2, 3. The new
		 * rows are empty, and moved elements get their row updated.
		 */
		protected void insertRowBands(List bands) {
			int[][] bandArray = (int[][]) (int[][]) bands.toArray(new int[bands
			        .size()][]);
			int rowCnt = 0;
			for (int i = 0; i < bandArray.length; i++) {
				rowCnt += ((bandArray[i][2] - bandArray[i][1]) + 1)
				        * bandArray[i][3];
			}

			int[] oldRowHeights = this.rowHeights;
			this.rowHeights = new int[oldRowHeights.length + rowCnt];

			ResultCellElement2[][] oldCells = this.cells;
			this.cells = new ResultCellElement2[oldCells.length + rowCnt][];

			int oldOffset = 0;
			int newOffset = 0;
			for (int i = 0; i < bandArray.length; i++) {
				System.arraycopy(oldRowHeights, oldOffset, this.rowHeights,
				        newOffset, bandArray[i][0] - oldOffset);
				while ((oldOffset < bandArray[i][0])) {
					cells[newOffset] = oldCells[oldOffset];
					for (int c = 0; c < cells[newOffset].length; c++) {
						if (cells[newOffset][c] != null) {
							cells[newOffset][c].setRow(newOffset);
						}
					}
					oldOffset++;
					newOffset++;
				}

				for (int z = 0; z < bandArray[i][3]; z++) {
					for (int j = bandArray[i][1]; j <= bandArray[i][2]; j++) {
						this.rowHeights[newOffset] = oldRowHeights[j];
						cells[newOffset] = new ResultCellElement2[columnOrder.length];
						newOffset++;
					}
				}
			}
			System.arraycopy(oldRowHeights, oldOffset, this.rowHeights,
			        newOffset, oldRowHeights.length - oldOffset);
			this.shiftRows(oldRowHeights, oldCells, newOffset, oldOffset);
		}

		private void shiftRows(int[] oldRowHeights,
		        ResultCellElement2[][] oldCells, int newOffset,
		        int oldOffset) {
			while (oldOffset < oldRowHeights.length) {
				cells[newOffset] = oldCells[oldOffset];
				for (int c = 0; c < cells[newOffset].length; c++) {
					if (cells[newOffset][c] != null) {
						cells[newOffset][c].setRow(newOffset);
					}
				}
				oldOffset++;
				newOffset++;
			}
		}

		/**
		 * Inserts newRowHeights.length * axisGap empty rows at rowIndex. Example: rowIndex 2, 3
		 * entries and axisGap 2 add 6 rows, so old row 2 becomes row 8. The return value is the
		 * count per repetition, not the total.
		 */
		protected int insertRowIndexes(int rowIndex, int[] newRowHeights,
		        int axisGap) {
			int length = newRowHeights.length * axisGap;
			int[] oldRowHeights = this.rowHeights;
			this.rowHeights = new int[oldRowHeights.length + length];
			System.arraycopy(oldRowHeights, 0, this.rowHeights, 0, rowIndex);
			for (int z = 0; z < axisGap; z++) {
				System.arraycopy(newRowHeights, 0, this.rowHeights, rowIndex
				        + (z * newRowHeights.length), newRowHeights.length);
			}
			System.arraycopy(oldRowHeights, rowIndex, this.rowHeights,
			        rowIndex + length, oldRowHeights.length - rowIndex);

			ResultCellElement2[][] oldCells = this.cells;
			this.cells = new ResultCellElement2[oldCells.length + length][];
			System.arraycopy(oldCells, 0, this.cells, 0, rowIndex);
			int max = rowIndex + length;
			for (int i = rowIndex; i < max; i++) {
				this.cells[i] = new ResultCellElement2[this.columnOrder.length];
			}
			System.arraycopy(oldCells, rowIndex, this.cells, rowIndex + length,
			        oldCells.length - rowIndex);

			List doneList = new ArrayList();
			int newLength = this.rowHeights.length;
			// An element spanning rows is shared by several row slots. It is moved only once, from
			// the slot at its old anchor row and column, and doneList guards against a second
			// shift. Single-row elements just take the new index.
			for (int i = rowIndex + length; i < newLength; i++) {
				for (int c = 0; c < this.cells[i].length; c++) {
					if (this.cells[i][c] != null) {
						if (this.cells[i][c].getRowSpan() > 1) {
							if ((this.cells[i][c].getRow() >= rowIndex)
							        && !doneList.contains(this.cells[i][c])
							        && (this.cells[i][c].getRow() == i - length)
							        && (this.cells[i][c].getColumn() == c)) {
								this.cells[i][c].setRow(
								        this.cells[i][c].getRow() + length);
								doneList.add(this.cells[i][c]);
							}
						} else {
							this.cells[i][c].setRow(i);
						}
					}
				}
			}

			return newRowHeights.length;
		}

		/**
		 * 根据插入列的集合构造成新的数组，然后依次插入到二维数组
		 * @param _list 插入列的位置集合
		 */

		protected void insertColumnBands(List _list) {
			int[][] bands = (int[][]) _list.toArray(new int[_list.size()][]);
			int columnCount = 0;
			for (int i = 0; i < bands.length; i++) {
				columnCount += (bands[i][2] - bands[i][1] + 1) * bands[i][3];
			}

			int[] oldColumnOrder = columnOrder;
			columnOrder = new int[oldColumnOrder.length + columnCount];

			int newOffset = 0;
			int oldOffset = 0;

			for (int i = 0; i < bands.length; i++) {
				System.arraycopy(oldColumnOrder, oldOffset, columnOrder,
				        newOffset, bands[i][0] - oldOffset);

				newOffset += bands[i][0] - oldOffset;

				oldOffset = bands[i][0];

				for (int z = 0; z < bands[i][3]; z++) {
					for (int j = bands[i][1]; j <= bands[i][2]; j++) {
						columnOrder[newOffset] = oldColumnOrder[j];
						newOffset++;
					}
				}

			}

			System.arraycopy(oldColumnOrder, oldOffset, columnOrder, newOffset,
			        oldColumnOrder.length - oldOffset);
			shiftColumns(bands, columnCount, oldColumnOrder);
		}

		/**
		 * Inserted slots stay null in each row, and only moved elements get a new column.
		 */
		private void shiftColumns(int[][] bands, int columnCount,
		        int[] oldColumnOrder) {
			for (int r = 0; r < cells.length; r++) {
				ResultCellElement2[] oldCells = cells[r];
				cells[r] = new ResultCellElement2[oldColumnOrder.length + columnCount];

				int newOffset = 0;
				int oldOffset = 0;

				for (int b = 0; b < bands.length; b++) {
					while (oldOffset < bands[b][0]) {
						cells[r][newOffset] = oldCells[oldOffset];
						if (cells[r][newOffset] != null) {
							cells[r][newOffset].setColumn(newOffset);
						}
						oldOffset++;
						newOffset++;
					}
					newOffset += (bands[b][2] - bands[b][1] + 1) * bands[b][3];
				}

				while (oldOffset < oldCells.length) {
					cells[r][newOffset] = oldCells[oldOffset];
					if (cells[r][newOffset] != null) {
						cells[r][newOffset].setColumn(newOffset);
					}
					oldOffset++;
					newOffset++;
				}
			}
		}

		/**
		 * Inserts newColumnWidth.length empty columns at columnIndex in every row and returns that
		 * count.
		 */
		protected int insertColumnIndexes(int columnIndex, int[] newColumnWidth) {

			int length = newColumnWidth.length;
			int[] oldColumnOrder = this.columnOrder;
			this.columnOrder = new int[oldColumnOrder.length + length];
			System.arraycopy(oldColumnOrder, 0, this.columnOrder, 0,
			        columnIndex);
			System.arraycopy(newColumnWidth, 0, this.columnOrder, columnIndex,
			        length);
			System.arraycopy(oldColumnOrder, columnIndex, this.columnOrder,
			        columnIndex + length, oldColumnOrder.length - columnIndex);

			ResultCellElement2[] oldCells;
			for (int r = 0; r < this.cells.length; r++) {
				oldCells = this.cells[r];
				this.cells[r] = new ResultCellElement2[oldColumnOrder.length
				        + length];
				System.arraycopy(oldCells, 0, this.cells[r], 0, columnIndex);
				System.arraycopy(oldCells, columnIndex, this.cells[r],
				        columnIndex + length, oldCells.length - columnIndex);

				// A spanned element fills columnSpan adjacent slots with the same object, and
				// times counts through that run. Each visit writes c + 1 - times, the first slot.
				// Example: a span of 2 at slot 7 sets 7, then 8 + 1 - 2 = 7. The run must be
				// contiguous for this to hold.
				int times = 0;
				int max = this.cells[r].length;
				for (int c = columnIndex + length; c < max; c++) {
					if (this.cells[r][c] != null) {
						CellExpandAttr attr = this.cells[r][c]
						        .getCellExpandAttr();
						// Elements with direction 2 and neither parent set nor defaulted keep
						// their old column.
						if ((attr == null) || (attr.getDirection() != 2
						        || attr.getLeftParentColumnRow() != null
						        || attr.getUpParentColumnRow() != null
						        || attr.isUpParentDefault() || attr.isLeftParentDefault())) {
							if (this.cells[r][c].getColumnSpan() > 1) {
								times += 1;
								int columnSpan = this.cells[r][c]
								        .getColumnSpan();
								if (times <= columnSpan) {
									this.cells[r][c].setColumn(c + 1 - times);
								}
								if (times == columnSpan) {
									times = 0;
								}
							} else {
								this.cells[r][c].setColumn(c);
							}
						}
					}
				}
			}

			return newColumnWidth.length;
		}

		/**
		 * 通过参数sheet生成计算结果sheet
		 * @param parameterWorkSheet 参数sheet
		 * @param actor 演员
		 * @return 报表
		 */
		ResultECReport createResultWorkSheet(WorkSheet parameterWorkSheet, Actor actor) {
			AbstractResECWorkSheet calculateWorkSheet = actor
					.createResultECWorkSheet(ElementCaseExecutor.this);
			try {
				// Non-cell attributes are copied before calculation, which fills the cells.
				parameterWorkSheet.cloneWithoutCellCase(calculateWorkSheet); // 复制格子以外的属性到计算结果
			} catch (CloneNotSupportedException ex) {
				throw new RuntimeException(ex);
			}

			calculateWorkSheet = this.calculateWorkSheet(calculateWorkSheet, parameterWorkSheet, actor, false);
			actor.cacheCellElement(calculateWorkSheet,
					CustomConfig.getInstance().getCellcaseCacheSize(), 1, false);
			return calculateWorkSheet;
		}

		/**
		 * 生成poly计算结果sheet
		 * @param parameterBlock 参数块
		 * @param actor 演员
		 * @return 结果块
		 */
		private ResultECBlock buildResultBlock(PolyECBlock parameterBlock, Actor actor) {
			ResultECBlock calculateBlock = actor
			        .createResultECBlock();
			try {
				parameterBlock.cloneWithoutCellCase(calculateBlock);
			} catch (CloneNotSupportedException ex) {
				throw new RuntimeException(ex);
			}
			calculateBlock = this.fillResultBlock(calculateBlock, parameterBlock, actor);

			// Poly blocks use a fixed cache size of 800, while sheets take it from CustomConfig.
			calculateBlock.cacheCellElement(800, 1, false);

			return calculateBlock;
		}

		private void addPendingChart(ResultCellElement2 de, Object elem, int width, int height) {
			Map chartMap = new HashMap();
			chartMap.put("box", de);
			chartMap.put("element", elem);
			chartMap.put("width", width);
			chartMap.put("height", height);
			this.pendingCharts.add(chartMap);
		}


		private void collectChartSizes(ResultElementCase rec) {
			DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(rec);
			DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(rec);
			for (int r = 0; r < cells.length; r++) {
				ResultCellElement2[] cs = cells[r];
				for (int c = 0; c < cs.length; c++) {
					// Only the anchor slot of a merged cell is handled, so a spanned chart is
					// sized once, across its full span, at 96 DPI.
					if (cs[c] != null && cs[c].getRow() == r && cs[c].getColumn() == c) {
						if (cs[c].getValue() instanceof BaseChartCollection) {
							int columnWidth = columnWidthList.getRangeValue(cs[c].getColumn(), cs[c].getColumn()
							        + cs[c].getColumnSpan()).toPixI(96);
							int rowHeight = rowHeightList.getRangeValue(cs[c].getRow(), cs[c].getRow()
									+ cs[c].getRowSpan()).toPixI(96);
							addPendingChart(cs[c], cs[c], columnWidth, rowHeight);
						}
					}
				}
			}
		}

		private String getSheetName() {
			// This stays empty when there is no book context. Otherwise the current template must
			// be a FormElementCaseProvider, or the cast throws.
			String sheetName = "";
			if (bookContext != null) {
				int idx = bookContext.getCurrentSheetIndex();
				sheetName = ((FormElementCaseProvider) bookContext
						.getTemplateByIndex(idx)).getName();
			}
			return sheetName;
		}

		private void paintFloatChart(Object elem, int idx, String sheetName, ResultCellElement2 de,
		        int width, int height, List dependences) {
			FloatElement fe = (FloatElement) elem;
			if (fe.getValue() instanceof BaseChartCollection) {
				// The locator is reset before each floating chart is evaluated against the
				// calculator.
				ElementCaseExecutor.this.calculator.getLocator().reset();
				BaseChartCollection cc = (BaseChartCollection) fe.getValue();
				cc.setCompatiblePara(new CompatiblePara(ElementCaseExecutor.this, de,
				        PE_CC_LIST));
				WebChartIDInfo idInfo = WebChartIDInfo.createFloatChartIDInfo(idx, fe.getName());
				fe.setValue(cc.createResultChartPainter(ElementCaseExecutor.this.calculator,
				        idInfo, width, height));
				if (cc.dependence(ElementCaseExecutor.this.calculator) != null) {
					dependences.addAll(Arrays.asList(cc
					        .dependence(ElementCaseExecutor.this.calculator)));
				}
			}
		}

		private void paintCellChart(Object elem, int idx, String sheetName, ResultCellElement2 de,
									int width, int height, List dependences, WebChartType chartType) {
			ResultCellElement2 cell = (ResultCellElement2) elem;
			if (cell.getValue() instanceof BaseChartCollection) {
				BaseChartCollection cc = (BaseChartCollection) cell.getValue();
				cc.setCompatiblePara(new CompatiblePara(ElementCaseExecutor.this, de, PE_CC_LIST));
				String nameAndCol = cell.getColumnRowFrom().toString();
				String location = ColumnRow.valueOf(cell.getColumn(), cell.getRow()).toString();
				WebChartIDInfo idInfo;
				switch (chartType) {
					case FORM_EC_CELL_CHART:
						idInfo = WebChartIDInfo.createFormCellChartIDInfo(sheetName, location, nameAndCol);
						break;
					case POLY_EC_CELL_CHART:
						idInfo = WebChartIDInfo.createPolyCellChartIDInfo(idx, sheetName, location, nameAndCol);
						break;
					// Any chart type other than the form and poly cases gets the CPT cell ID.
					default:
						idInfo = WebChartIDInfo.createCPTCellChartIDInfo(idx, location, nameAndCol);
						break;
				}
				cell.setValue(cc.createResultChartPainterWithOutDealFormula(ElementCaseExecutor.this.calculator, idInfo, width, height));
				if (cc.dependence(ElementCaseExecutor.this.calculator) != null) {
					dependences.addAll(Arrays.asList(cc.dependence(ElementCaseExecutor.this.calculator)));
				}
			}

		}

		private void paintSheetCharts(WebChartType chartType) {
			String sheetName = getSheetName();
			paintAllCharts(sheetName, chartType);
		}

		private List pendingCharts = new ArrayList();

        private void paintAllCharts(String sheetName, WebChartType chartType) {
			// idx is resolved even when nothing is pending.
			int idx = executorSequence == null ? ReportUtils.getPolySheetIndex(templateReport)
					: executorSequence.getCurrentExecutorIndex(ElementCaseExecutor.this);
			if (pendingCharts.size() == 0) {
				return;
			}
			List dependences = new ArrayList();
			for (int i = 0; i < pendingCharts.size(); i++) {
				Map map = (Map) pendingCharts.get(i);
				ResultCellElement2 de = (ResultCellElement2) map.get("box");
				Object elem = map.get("element");
				int width = ((Integer) map.get("width")).intValue();
				int height = ((Integer) map.get("height")).intValue();
				if (elem instanceof ResultCellElement2) {
					paintCellChart(elem, idx, sheetName, de, width,
							height, dependences, chartType);
				} else if (elem instanceof FloatElement) {
					paintFloatChart(elem, idx, sheetName, de, width,
							height, dependences);
				}
			}
			// Widgets are flagged only after every chart has added its dependences.
			for (int r = 0; r < cells.length; r++) {
				ResultCellElement2[] cs = cells[r];
				for (int c = 0; c < cs.length; c++) {
					if (cs[c] != null && cs[c].getRow() == r && cs[c].getColumn() == c) {
						bindWidgetChart(cs[c], dependences);
					}
				}
			}
			// Clearing the list keeps a later call from painting the same charts again.
			pendingCharts.clear();
		}

		private void bindWidgetChart(ResultCellElement2 ce, List dependences) {
			if (!(ce instanceof WidgetAttrElem)) {
				return;
			}
			Widget w = ((WidgetAttrElem) ce).getWidget();
			if (isChartWidget(dependences, w)) {
				w.setChartRelated(true);
            }
		}

        private boolean isChartWidget(List dependences, Widget w) {
            // A dependence matches only as "$" plus the widget name in all lower or all upper
            // case, so mixed-case entries never match.
            return w != null && w.getWidgetName() != null
            		&& (dependences.contains("$" + w.getWidgetName().toLowerCase())
            				|| dependences.contains("$" + w.getWidgetName().toUpperCase()));
        }

        /**
		 * 执行poly的计算结果sheet
		 * @param calculateBlock 计算结果块
		 * @param parameterBlock 参数块
		 * @param actor 演员
		 * @return 结果块
		 */
		private ResultECBlock fillResultBlock(ResultECBlock calculateBlock,
		        PolyECBlock parameterBlock, Actor actor) {
			// The cell case is attached before the namespace and calculator attributes are set,
			// and both come before initTemplate and calculateCells use them.
			calculateBlock.setCellCase(this);
			NameSpace ns = prepareResultCase(calculateBlock,
			        ElementCaseExecutor.this.elementCase, actor);
			ElementCaseExecutor.this.calculator.setAttribute(
			        ElementCase.KEY, calculateBlock);

			ElementCaseExecutor.this.calculator.setAttribute(Report.KEY, ElementCaseExecutor.this.templateReport);
			ElementCaseExecutor.this.calculator.setAttribute(TableDataSource.KEY,
			        ElementCaseExecutor.this.templateReport.getBook());

			initTemplate(ElementCaseExecutor.this.templateReport,true);

			calculateCells(calculateBlock, actor);

			// Floating elements are placed using the template block's row and column sizes.
			adjustFloatElements(calculateBlock,
			        ReportHelper.createRowHeightList(parameterBlock),
			        ReportHelper.createColumnWidthList(parameterBlock));
			// Chart sizes are read from the calculated block, so collection must follow
			// calculateCells. Painting must precede the float-element scripts.
			collectChartSizes(calculateBlock);
			paintAllCharts(calculateBlock.getBlockName(), WebChartType.POLY_EC_CELL_CHART);
			CellScriptExecutor.runFloatElementScripts(calculateBlock, ElementCaseExecutor.this.calculator);
            calculateBlock.recalculateCellCase();
			// Mapping arrays are taken after recalculateCellCase, before the namespace is removed.
			final int[][] mappingArray = computeMappingArrays(calculateBlock);
			ElementCaseExecutor.this.calculator.removeNameSpace(ns);
            calculateBlock.setRowMappingArray(mappingArray[0]);
            calculateBlock.setColumnMappingArray(mappingArray[1]);
			return calculateBlock;
		}

	} // end cell case

}
