package com.fr.report.core.cell;

import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.report.restriction.ReportRestrictionScene;
import com.fr.restriction.RestrictionDealer;
import com.fr.restriction.Restrictions;
import com.fr.restriction.dimension.Dimension;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Node;
import com.fr.web.core.SessionHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportContext2 extends SheetExecutor {
	private TemplateReport tpl;
	private TemplateElementCase elementCase;
	
	private int cellCount = 0;
	
	private int currentIndex;
	
	private CellNode[][] cellGrid2;
	
	private BoxElementBlock[][] cellGrid;
	
	private Set<ColumnRow> columnRowSet = new HashSet<ColumnRow>();
	
	private LongMap cellIndexMap = new LongMap();
	
	private static final CalculatorKey CURRENT_SE_KEY;
	
	public static final CalculatorKey PE_CC_LIST;
	
	private static final CalculatorKey BE_CC_SET_KEY;
	
	final LeadHelperBase ROW_HELPER = new LeftFirstExpandContext(this,CellHelper.ROW_LEAD_Helper,CellElementCaseHelper.ROW_LEAD_HELPER,LeadHelperType.ROW,ExpandOrder.rowMajor,true);
	
	private final LeadHelperBase cellHelper = new UpFirstExpandContext(this,CellHelper.COL_LEAD_HELPER,CellElementCaseHelper.COL_LEAD_HELPER,LeadHelperType.COLUMN,ExpandOrder.colMajor,false);
	
	void refresh_be_relation(CellBoxElement be,Map exCEMap){		
		// Entries are keyed by identity, so distinct boxes that compare equal still get their own
		// relation. be itself is seeded first, and expandSons adds further entries.
		Map clone_be = new IdentityHashMap();
		clone_be.put(be, new ResultBoxRelation(be.resultBoxCE));
		
		int beHeadCount = be.resultBoxCE.size();
		
		RestrictionDealer dealer = Restrictions.getRestriction(ReportRestrictionScene.CELL_COUNT);
		Dimension dimension = dealer.create(cellCount);
		for (int i = 1; i <= beHeadCount; i++) {
			//statistic cell count
			this.cellCount++;
			
			// The restriction and memory checks run once every 4096 counted cells rather than on
			// every increment. cellCount grows by one per result cell of be.
			if ((this.cellCount & 0xFFF) == 0) {
				SessionHelper.collectMessage(4096);
				
				dimension.setMetric(this.cellCount);
				dealer.check(dimension);
				
				checkMemoryAlarm();
			}
		}
		
		be.expandSons(clone_be, beHeadCount, exCEMap);
		
		Iterator iterator = clone_be.entrySet().iterator();
		
		int beCount = 1;
		
		while (iterator.hasNext()) {
			
			// The memory alarm is checked every 512 refreshed entries, first at the 512th.
			if ((beCount++ & 0x1FF) == 0) {
				checkMemoryAlarm();
			}
			
			Map.Entry entry = (Map.Entry) iterator.next();
			((BoxRelation) entry.getValue()).refresh((CellBoxElement) entry.getKey(),
					beHeadCount, this, (Map) clone_be);
		}		
	}

	/**
	 * Process template sheet.
	 * @param tplSheet
	 */
	private void processSheet(ReportData tplSheet,boolean memController) {
		//Group box block sorted by depth.
		List[] cellBoxList = groupByDepth(memController);
		//Set spanning information to template sheet.
		for (List list : cellBoxList) {
			this.processDirections(list,tplSheet);
		}	
	}
	
	/**
	 * Process Directions
	 */
	private void processDirections(List cellBoxList,ReportData tplSheet){
		List der0 = new LinkedList();
        List der1 = new LinkedList();
        List der2 = new LinkedList();

        int cL = cellBoxList.size();
        for (int i = 0; i < cL; i++) {
        	CellNode cellBox = (CellNode) cellBoxList.get(i);
        	TemplateCellElement se = cellBox.element;
        	
        	int direction = se.getCellExpandAttr().getDirection();
            // Direction 0 is laid out by the row helper and 1 by the column helper. Every other
            // value is written in place without expansion.
            switch (direction) {
                case 0:
                    der0.add(cellBox);
                    break;
                case 1:
                    der1.add(cellBox);
                    break;
                default:
                    der2.add(cellBox);
            }	
        }

        ROW_HELPER.layoutGroups(buildGroups(der0,tplSheet),tplSheet);
        
        cellHelper.layoutGroups(buildGroups(der1,tplSheet),tplSheet);
        
        flushGroups(buildGroups(der2,tplSheet),tplSheet);
	}

	/**
	 * Build span groups.
	 */
	private List buildGroups(List list,ReportData tplSheet) {
		List spanlist = new LinkedList();

        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
        	checkMemoryAlarm();
        	
        	CellNode cellBox = (CellNode) iterator.next();
        	
        	BoxElementBlock elementBlock = getGridAt(cellBox.element.getColumn(), cellBox.element.getRow(), false);
        	// A fresh location map per template cell means duplicate positions are detected only
        	// among the boxes of the same cell.
        	this.addCellEntries(tplSheet, spanlist, cellBox, elementBlock.getBoxElements(), new LongMap(),
                    cellBox.getArea());
        }
        
        return spanlist;
	}
	
	private void addCellEntries(ReportData tplSheet,List spanList,CellNode cellBox,List<CellBoxElement> cells,LongMap locationMap,
								CellBounds bound){
		int count = cells.size();
        for (int i = 0; i < count; i++) {
        	CellBoxElement be = (CellBoxElement) cells.get(i);
        	
        	//Current column and index
        	int col = cellHelper.toResultIndex(be, cellBox.element.getColumn(), tplSheet);
        	int rol = ROW_HELPER.toResultIndex(be, cellBox.element.getRow(), tplSheet);
        	
        	//Process location.
            long cachedLocation = ColumnRow.toLongValue(col, rol);
            CellSpanGroup spanGroup = (CellSpanGroup) locationMap.get(cachedLocation);
            if (spanGroup == null) {   
            	spanGroup = new CellSpanGroup(col, rol,
                        cellHelper.toResultIndex(be, bound.minX, tplSheet),
                        ROW_HELPER.toResultIndex(be, bound.minY, tplSheet),
                        cellHelper.toResultIndex(be, bound.maxX, tplSheet),
                        ROW_HELPER.toResultIndex(be, bound.maxY, tplSheet));      
                locationMap.put(cachedLocation, spanGroup);
                spanList.add(spanGroup);
            } else {
                FineLoggerFactory.getLogger().info("Warning: ex_cc_floor, " + "duplecate location:" + ColumnRow.valueOf(col, rol));
            }

            spanGroup.addCells(be.resultBoxCE);       	
        }
	}

	/**
	 * Group box block when set spanning information to template sheet.
	 * @param memController 
	 */
	private List[] groupByDepth(boolean memController) {
		List tempList = new ArrayList();
        Map tempMap = new HashMap();

        int rowCount = cellGrid2.length;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        	CellNode[] rowGrid = cellGrid2[rowIndex];
            for (CellNode cellBox : rowGrid) {
                if (cellBox != null) {
                	this.computeDepth(cellBox, tempMap, tempList,memController);
                }                
            }
        }

        return (List[]) tempList.toArray(new List[tempList.size()]);
	}
	

	//caches the area of a box.
	private CellBounds collectAttribute(CellNode box, Map tempMap) {
		 CellBounds cellBounds = box.getArea();
         tempMap.put(box, cellBounds);

         return cellBounds;
	}

	/**
	 * Computes the depth of a box from its left and up parents and stores the box by depth.
	 */
	private int computeDepth(CellNode box, Map tempMap, List tempList,boolean memController) {
		// Depths are memoized per box, so shared parents are computed only once.
		Integer depth = (Integer) tempMap.get(box);
		if (depth != null) {   
			return depth.intValue();
		}
		
		depth = Integer.valueOf(0);
		
        // With memController set, no parent is followed, every box gets depth 0, and all boxes
        // land in one group.
        if (!memController && box.left != null) {    
        	depth = Integer.valueOf(Math.max(depth, this.computeDepth(box.left, tempMap, tempList,false) + 1));
        }
        if (!memController && box.up != null) {
        	depth = Integer.valueOf(Math.max(depth, this.computeDepth(box.up, tempMap, tempList,false) + 1));
        }

        tempMap.put(box, depth);

        //Store by depth.
        while (tempList.size() <= depth) {
        	tempList.add(new ArrayList());
        }

        List list = (List) tempList.get(depth);
        list.add(box);

        return (int) depth;
	}
	
	public TemplateReport getTplReport(){
		return tpl;
	}
	

	private void flushGroups(List spanGroups,ReportData reportData) {
        Iterator iterator = spanGroups.iterator();
        while (iterator.hasNext()) {
        	CellSpanGroup group = (CellSpanGroup) iterator.next();
        	
            // A single cell is set directly, while several cells at one position are nailed
            // together.
            if (group.cells.size() == 1){ //Simple cell .    
            	reportData.setCell(group.cells.get(0), group.col,
                    group.row);
            }
            else{
            	reportData.nailCell(group.cells, group.col,
            			group.row);
            }       
        }
    }
	
	private void collectParameters(TemplateCellElement se, List<Parameter> list) {
        collectHighlightParameters(se.getHighlightGroup(), list);
        collectValueParameters(se.getValue(), list);
    }
	
	private void collectHighlightParameters(HighlightGroup hg, List<Parameter> list) {
        if (hg == null) {
            return;
        }
        
        int size = hg.size();
        
        for(int i = 0; i < size; i ++){
        	Highlight hl = hg.getHighlight(i);
        	if (hl instanceof AbstractHighlight) {
        		ParameterCollector.collect(((AbstractHighlight) hl).getCondition(), list);
        	}
        }
    }
	
	private void collectValueParameters(Object value, List<Parameter> list) {
        if (value instanceof DSColumn) {
            DSColumn dsco = (DSColumn) value;
            ParameterCollector.collect(dsco.getCondition(), list);
            if (list != null && dsco.getGrouper() instanceof CustomGrouper) {
            	ConditionGroup[] groups = ((CustomGrouper) dsco.getGrouper()).getConditionGroups();
            	if (groups != null){
               	   for (ConditionGroup g : groups) {    
                    ParameterCollector.collect(g.getCondition(), list);
                  }
            	}
            }
        }
    }
	
	/**
	 * 填充从cell中收集到的参数的值
	 * @param paramList
	 */
	private void fillParameters(List<Parameter> paramList) {
		Iterator it = paramList.iterator();
		while (it.hasNext()) {
			Parameter param = (Parameter) it.next();
			Object v = parameterMap.get(param.getName());
			
			// Only parameters with a non-null value in parameterMap are overwritten. The others
			// keep their current value.
			if (v != null) {
				param.setValue(v);
			}
		}
	}
	
	/**
	 * 获得be声明的数据行(由prowNum表示)段长,如果没有声明则从ds中取.
	 * @param be
	 * @param ds
	 * @return ints 表示数据行的段长,返回数组形式返回
	 */
	public static int[] cc_be_source(CellBoxElement be, DataModel ds) {
		if (ds == null) {
			return new int[0];
		}
		// A null result means the parent puts no constraint on the rows, unlike an empty array.
		// When neither parent constrains them, the full row range of ds is used.
		final int[] lrows = cc_ce_source((ExpandableCell)be.leftPE, ds);
		final int[] urows = cc_ce_source((ExpandableCell)be.upPE, ds);
		if (lrows == null && urows == null) {
			try {
				return IntList.getRangeFromCache(ds.getRowCount());
			}
			catch (TableDataException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				return new int[0];
			}
		}
		@SuppressWarnings("hiding")
        int[] rows = null;
		if (lrows == null) {
			rows = urows;
		}
		else if (urows == null) {
			rows = lrows;
		}
		else {
			// Both parents constrain the rows, so only rows present in both are kept.
			// intersectSortedIntArray expects both arrays sorted ascending.
			rows = intersectSorted(lrows, urows);
		}

		return rows;
	}

	private static int[] intersectIntArray(int[] lrows, int[] urows) {
		int[] short_one = lrows;
		int[] long_one = urows;
		if (lrows.length < urows.length) {
			short_one = lrows;
			long_one = urows;
		}
		else {
			short_one = urows;
			long_one = lrows;
		}
		// The shorter array is sorted in place, so the caller's array is reordered. The result
		// keeps the order of the longer array.
		Arrays.sort(short_one);
		IntList returnList = new IntList();
		int _size = long_one.length;
		for (int i = 0; i < _size; i++) {
			int currentRow = long_one[i];
			if (Arrays.binarySearch(short_one, currentRow) >= 0) {
				returnList.add(currentRow);
			}
		}
		
		return returnList.toArray();
	}

	private static int[] intersectSorted(int[] lrows, int[] urows) {
		return StableUtils.intersectSortedIntArray(lrows, urows);
	}
	
	public static int[] cc_ce_source(ExpandableCell ce, DataModel ds) {
		if (ce == null || ds == null) {
			return null;
		}
		// The rows are taken directly only when the box reads the very same DataModel object.
		// Otherwise the search continues up through that box's own parents.
		if (ce.getBeFrom().getSourceDataModel() == ds) {
			return ce.getRows();
		} else {
			return cc_be_source(ce.getBeFrom(), ds);
		}
	}

	public List<ExpandableCell> resolveIntervalLiteral(SequenceExecutor vc, Atom atom,
											String targetName) {
		if (vc==null) {
			return null;
		}
		
		int index = vc.getTargetIndexByTargetName(targetName);
		List<ExpandableCell> rv = null;
		
		// The target is resolved in one of three ways: from this context when it is the current
		// executor, from a live context while it is still executing, or otherwise from its
		// finished result.
		if (index > -1) {
			if (!((Object) atom instanceof ColumnRowRange)) {
				return null;
			} else if (index == vc.getCurrentExecutorIndex(this)) {
				ReportContext2 currentXC = this;
				rv = currentXC.resolveColumnRowRange((ColumnRowRange)(Object)atom);
			} else if (vc.isExecuting(index)) {
				ReportContext2 targetXC = (ReportContext2)vc.getExecutor(index);
				rv = targetXC.resolveColumnRowRange((ColumnRowRange)(Object)atom);
			} else { //读结果集
				int[] bounds = RangeUtils.rangeToBounds((ColumnRowRange)(Object)atom);
				// A first bound of Integer.MAX_VALUE is treated as an empty range.
				if (bounds[0] == Integer.MAX_VALUE) {
					return null;
				}

				TemplateElementCase tec = vc.getTemplateByIndex(index);
							
				ResultElementCase rec = vc.getResultByIndex(index);
				rv = collectResultCells(tec, rec,
						                bounds[0],
						                bounds[1],
							 		    bounds[2],
							 		    bounds[3]);
			}
		} else {
			return null;
		}
		
		return rv;
	}
	
	private List<ExpandableCell> collectResultCells(TemplateElementCase tec,
													ResultElementCase resEC,
												    int sc, int sr, int ec, int er) {
		Iterator iter = tec.intersect(sc, sr, ec, er);
		int[] rowArray = resEC == null ? null : resEC.getRowMappingArray();
		int[] colArray = resEC == null ? null : resEC.getColumnMappingArray();
		
		List cells = new ArrayList();
		while (iter.hasNext()) {
			CellElement ce = (CellElement) iter.next();
			if (ce == null) {
				continue;
			}
			int r = ce.getRow();
			int c = ce.getColumn();
			// All result rows and columns mapped back to this template cell are found by scanning
			// the whole mapping arrays. Their cross product gives the candidate result positions.
			IntList rows = new IntList(128), cols = new IntList(128);
			int rlen = rowArray == null ? 0 : rowArray.length;
			for (int i = 0; i < rlen; i++) {
				if (rowArray[i] == r) {
					rows.add(i);
				}
			}
			
			int clen = colArray == null ? 0 : colArray.length;
			for (int i = 0; i < clen; i++) {
				if (colArray[i] == c) {
					cols.add(i);
				}
			}
			
			int rowSize = rows.size();
			for (int rowIndex = 0; rowIndex < rowSize; rowIndex++) {
				int colSize = cols.size();
				for (int colIndex = 0; colIndex < colSize; colIndex++) {
					if (resEC == null) {
						throw new IllegalArgumentException("resEC cannot be null,please check the value!");
					}
					ce = resEC.getCellElement(cols.get(colIndex), rows.get(rowIndex));
					// Only the result cell anchored exactly at this position is taken. A merged
					// cell therefore appears once, at its origin, and not once for every position
					// it covers.
					if (ce == null || !((ce.getRow() == rows.get(rowIndex)) &&
							  (ce.getColumn() == cols.get(colIndex)))) {
						//过滤掉
						continue;
					}
					
					cells.add(ce);
				}				
			}			
		}
		return cells;
	}

	/**
	 * 获得由CC表达式书写的语义区间所跨越的ExpandableCell数组,包括左区间和右区间的元素
	 * @param columnRowRange 
	 * @return
	 */
	public List<ExpandableCell> resolveColumnRowRange(ColumnRowRange columnRowRange) {
		ColumnRowLiteral left = columnRowRange.getFrom();
		ColumnRowLiteral right = columnRowRange.getTo();
		
		// Without a right end the range is just the single literal.
		if (right == null) {
			return resolveLiteral(left);
		}
								
		ColumnRow leftTCR = left.getTargetColumnRow();
		ColumnRow rightTCR = right.getTargetColumnRow();
		
		//处理[PE]
		List<ExpandableCell> leftECs = resolveLiteral(left);
		List<ExpandableCell> rightECs = resolveLiteral(right);
		
		
		List<ExpandableCell> rv = new ArrayList<ExpandableCell>();
		if (ComparatorUtils.equals(leftTCR, rightTCR)) {
			// A range whose two ends name the same template cell is cut from that cell's
			// expansion. An empty list is returned when the grid has no block there.
			if (resolveSameRowRange(leftTCR, leftECs, rightECs, rv)) {
				return new ArrayList<ExpandableCell>();
			}
		} else {
			//获得矩形范围的矩形
			resolveRectRange(leftTCR, rightTCR, leftECs, rightECs, rv);
		}
		return rv;
	}

	private void resolveRectRange(ColumnRow leftTCR, ColumnRow rightTCR,
								  List<ExpandableCell> leftECs,
								  List<ExpandableCell> rightECs,
								  List rv) {
		int sC = Math.min(leftTCR.column, rightTCR.column);
		int eC = Math.max(leftTCR.column, rightTCR.column);
		int sR = Math.min(leftTCR.row, rightTCR.row);
		int eR = Math.max(leftTCR.row, rightTCR.row);
		//replace the [RESULT:leftPE, rightPE]
		//变成[RESULT:totalRange]
		Map columnRowLetMap = buildResultIndexMap();
		Set<CellElement> set = new HashSet<CellElement>();
		for (int i = sC; i <= eC; i++) {
			for (int j = sR; j <= eR; j++) {
				CellElement ce = this.elementCase.getCellElement(i, j);
				if (ce == null) {
					continue;
				}
				
				// A merged cell can be returned for several grid positions, so the set ensures it
				// is added only once.
				if (set.contains(ce)) {
					continue;
				}
				
				set.add(ce);
				// Endpoints reuse the already resolved lists, which honour their location and
				// condition. Interior cells are resolved with the default location.
				if (i == leftTCR.getColumn() && j == leftTCR.getRow()) { //当前的元素等于左端点的元素
					rv.addAll(leftECs);
				} else if (i == rightTCR.getColumn() && j == rightTCR.getRow()) {
					rv.addAll(rightECs);
				} else {
					//这个也得要处理
					List<ExpandableCell> insECs = resolveColumnRow(ColumnRow.valueOf(i, j), columnRowLetMap);
					rv.addAll(insECs);
				}
			}
		}		
	}

	private boolean resolveSameRowRange(ColumnRow currentTCR, List<ExpandableCell> leftECs, List<ExpandableCell> rightECs, List rv) {					
		Map<CellBoxElement, IntList>  boxIndexMap = new HashMap<CellBoxElement, IntList>();
		int sub = Integer.MAX_VALUE, eub = -1;
		for (int i = 0, size = leftECs.size(); i < size; i++) {
			CellBoxElement be = leftECs.get(i).getBeFrom();			
			sub = Math.min(sub, be.getIndexInBE());
			eub = Math.max(eub, be.getIndexInBE());
			if (boxIndexMap.containsKey(be)) {
				boxIndexMap.get(be).add(leftECs.get(i).get_result_index() - 1);				
			} else {
				IntList list = new IntList();
				boxIndexMap.put(be, list);
				list.add(leftECs.get(i).get_result_index() - 1);
			}
		}
		
		for (int i = 0, size = rightECs.size(); i < size; i++) {
			CellBoxElement be = rightECs.get(i).getBeFrom();
			sub = Math.min(sub, be.getIndexInBE());
			eub = Math.max(eub, be.getIndexInBE());
			if (boxIndexMap.containsKey(be)) {								
				boxIndexMap.get(be).add(rightECs.get(i).get_result_index() - 1);
			}  else {
				IntList list = new IntList();
				boxIndexMap.put(be, list);
				list.add(rightECs.get(i).get_result_index() - 1);
			}
		}
		
		BoxElementBlock el = getGridAt(currentTCR.getColumn(), currentTCR.getRow(), true);
		if (el == null) {
			return true;
		}
		
		return appendRangeCells(rv, boxIndexMap, sub, eub, el);	
	}

	/**
	 * Walks the boxes of the block from sub to eub. A box holding an endpoint adds only the span
	 * between its own lowest and highest endpoint index, while a box in between adds all its
	 * cells. For example, left cells in box 2 at result indices 2 and 5 add resultBoxCE 1..4 of
	 * that box. If both end lists are empty, sub stays Integer.MAX_VALUE and nothing is added.
	 */
	private boolean appendRangeCells(List rv, Map<CellBoxElement, IntList> boxIndexMap, int sub, 
			                         int eub, BoxElementBlock el) {
		List ins = el.getBoxElements();
		
		for (int i = sub; i <= eub; i++) {
			CellBoxElement be = (CellBoxElement) ins.get(i);
			if (boxIndexMap.containsKey(be)) {
				IntList list = boxIndexMap.get(be);
				int min = Integer.MAX_VALUE;
				int max = -1;
				for (int j = 0; j < list.size(); j++) {
					min = Math.min(min, list.get(j));
					max = Math.max(max, list.get(j));
				}
				for (int k = min; k <=max; k++) {
					rv.add(be.resultBoxCE.get(k));
				}
			}
			else {
				rv.addAll(be.resultBoxCE);
			}
		}
		return false;
	}

	private List<ExpandableCell> resolveLiteral(ColumnRowLiteral operand) {
		List<ExpandableCell> rv;
		if (operand.isPureColumnRow()) {
			// A plain reference first tries the result boxes related to the current cell. It falls
			// back to full resolution only when that yields null.
			rv = findResultBoxes(current_cc_PE(), operand.getTargetColumnRow());
			if (rv != null) {
				return rv;
			}
		}
		
		Map columnRowLetMap = buildResultIndexMap();
		rv = resolveCell(operand.getTargetColumnRow(), operand.getLeftLocation(), operand.getUpLocation(),
				operand.getCondition(), operand.getStart(), operand.getEnd(), columnRowLetMap);
		return rv;
	}

	public List<ExpandableCell> resolveColumnRowByDefaultLocation(ColumnRow targetTCR) {
		return resolveColumnRow(targetTCR, buildResultIndexMap());
	}

	/**
	 * 找到某个实际的ColumnRow所对应的那些ExpandableCell.
	 * @param cp 目标ColumnRowLiteral的地址,如[RESULT:A1]
	 * @param columnRowLetMap 类绑定变量
	 * @return
	 */
	List<ExpandableCell> resolveColumnRow(ColumnRow cp, Map columnRowLetMap) {
		return resolveCell(cp, null, null, null, null, null, columnRowLetMap);
	}
	
	private List<ExpandableCell> resolveCell(ColumnRow currentTCR,
			ColumnRowLocation leftLocation, ColumnRowLocation upLocation,
			Node cd, Node start, Node end, Map columnRowLetMap) {
        TemplateCellElement tc = this.elementCase.getTemplateCellElement(currentTCR.column, currentTCR.row);
        // A reference to an empty template position resolves to an empty list.
        if (tc == null) {
           return new ArrayList<ExpandableCell>();
        }

        ColumnRow tcr = ColumnRow.valueOf(tc.getColumn(), tc.getRow(), tc.getColumnSpan(), tc.getRowSpan());
                    
        //通过tcr来判断是否需要执行处理
        if (!columnRowSet.contains(tcr)) {
    	    executeCell(tc, false);	
        }
        
        final CellNode cellBox = this.cellGrid2[tc.getRow()][tc.getColumn()];
        // Each chain runs from the outermost parent down to the target, with the target last.
        List<ColumnRow> leftChild = collectLeftChain(tcr, cellBox);
        List<ColumnRow> upChild = collectUpChain(tcr, cellBox);
        checkNotTargetCell(tcr, leftLocation, upLocation);
        // When only one location is given, the other is derived from it. When both or neither are
        // given, they are passed on as they are.
        if (leftLocation != null && upLocation == null) {
        	//左边有指定就找左边的
        	upLocation = selectDimForRowInverse(tcr, leftLocation, upLocation);
        } else if (leftLocation == null && upLocation != null) {
        	//如果上面有指定就找上面的
        	leftLocation = selectDimForRow(tcr, leftLocation, upLocation);
        }
        
        return resolveCellWithContext(tcr, leftLocation, upLocation, cd,
				start, end, columnRowLetMap, leftChild, upChild);
	}

	private List<ExpandableCell> resolveCellWithContext(
			ColumnRow tcr, ColumnRowLocation leftLocation,
			ColumnRowLocation upLocation, Node cd, Node start, Node end,
			Map columnRowLetMap, List leftChild,
			List upChild) {
		RangeResolver rangeResolver = new RangeResolver(tcr, leftLocation, upLocation, columnRowLetMap, leftChild, upChild).resolve();
		List<ExpandableCell> cells = rangeResolver.getCells();
		List<CellBoxElement> boxSets = rangeResolver.getResolvedCells();
		int resultBoxIndex = rangeResolver.getResultIndex();
		//重新计算实际的range
		List tArray = (List) calculator.getAttribute(BE_CC_SET_KEY);
		
		LinkedList preCC_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
		ReportContext2 rc = (ReportContext2) calculator.getAttribute(CURRENT_SE_KEY);
		
		appendCcArray(cells, boxSets, resultBoxIndex, tArray, preCC_list, rc);
		
		// The condition filter runs before slicing, so start and end index into the filtered list.
		List<ExpandableCell> result = filterByCondition(cd, cells);
		result = sliceByFormula(start, end, result);
		return result;
	}

	/**
	 * 检查目前是否在执行PE本身
	 * @param currentTCR
	 * @param leftLocation
	 * @param upLocation
	 */
	private void checkNotTargetCell(ColumnRow currentTCR, ColumnRowLocation leftLocation, ColumnRowLocation upLocation) {
		if (hasLocation(leftLocation, upLocation)) {
			throw new RegistEditionException(VT4FR.AdvancedFormula, false, Inter.getLocText("Fine-Engine_The_Target_Cell_Is_At")+" "+currentTCR+".");
		}
	}

	/**
	 * 从CellBox开始收集上方的链
	 * @param cellBox
	 * @return
	 */
	private List collectUpChain(ColumnRow currentTCR, CellNode cellBox) {
		List upChild = new ArrayList();
		upChild.add(currentTCR);
		while (cellBox != null && cellBox.up != null) {
			cellBox = cellBox.up;
			TemplateCellElement ttc = cellBox.element;
			ColumnRow tccp = ColumnRow.valueOf(ttc.getColumn(), ttc.getRow(), ttc.getColumnSpan(), ttc.getRowSpan());
			upChild.add(tccp);
		}
		
		Collections.reverse(upChild);
		return upChild;
	}

	/**
	 * 从CellBox开始收集左边的链
	 * @param cellBox
	 * @return
	 */
	private List collectLeftChain(ColumnRow currentTCR, CellNode cellBox) {
		List leftChild = new ArrayList();
		leftChild.add(currentTCR);
		while (cellBox != null && cellBox.left != null) {
			cellBox = cellBox.left;
			TemplateCellElement ttc = cellBox.element;
			ColumnRow tccp = ColumnRow.valueOf(ttc.getColumn(), ttc.getRow(), ttc.getColumnSpan(), ttc.getRowSpan());
			leftChild.add(tccp);
		}
		Collections.reverse(leftChild);
		return leftChild;
	}
	


	/**
	 * 按start, end公式的值截取结果.
	 * @param start
	 * @param end
	 * @param rv
	 * @return
	 */
	private List<ExpandableCell> sliceByFormula(Node start, Node end, List<ExpandableCell> rv) {
		// The defaults 1 and -1 mean the whole list. A start on its own also sets the end, so
		// [start] picks a single element. Non-numeric values and evaluation errors leave the
		// defaults in place.
		int sub = 1;
		int eub = -1;
		if (start != null) {
			try {
				Object startValue = calculator.evalValue(start);
				if (startValue instanceof Number) {
					sub = ((Number)startValue).intValue();
					eub = ((Number)startValue).intValue();
				}
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		
		if (end != null) {
			try {
				Object endValue = calculator.evalValue(end);
				if (endValue instanceof Number) {
					eub = ((Number)endValue).intValue();
				}
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		
		List<ExpandableCell> each;
		// The list is returned unchanged only in the default case. Any explicit bound, even one
		// covering everything, produces a copy.
		if (sub == 1 && eub == -1) {
			each = rv;
		} else {
			//复制一部分
			each = sliceList(rv, sub, eub);
		}
		
		return each;
	}

	/**
	 * 切割sub, eub中间的元素
	 * @param rv
	 * @param sub
	 * @param eub
	 * @return
	 */
	private List sliceList(List rv, int sub, int eub) {
		if (sub < 0) {
			sub = rv.size() + sub;
		} else {
			sub -= 1;
		}
		int ssub = Math.max(sub, 0);
		
		if (eub < 0) {
			eub = rv.size() + eub;
		} else {
			eub -= 1;
		}

		int ns = Math.min(eub, rv.size() - 1);			
		List each = new ArrayList();
		for (int i = ssub; i <= ns; i++) {
			each.add(rv.get(i));
		}
		
		return each;
	}

	/**
	 * 计算这样的东东[RESULT:%5, A1 WHERE SUM(1) < 50] 
	 * @param cd 条件
	 * @param cells List of ExpandableCell objects
	 * @return
	 */
	private List filterByCondition(Node cd, List cells) {
		if (cd != null) {
			CellNameSpace result_ns = new CellNameSpace(
					buildResultIndexMap(), this);
			calculator.pushNameSpace(result_ns);
			List dataCells = new ArrayList();
			LinkedList preCC_list = (LinkedList) calculator
					.getAttribute(PE_CC_LIST);
			for (int i = 0, size = cells.size(); i < size; i++) {
				ExpandableCell ce = (ExpandableCell) cells.get(i);
				// 被访问的单元格入栈
				preCC_list.add(ce);
				try {
					// 计算条件是否成立
					Object b = calculator.evalValue(cd);
					// Only a Boolean TRUE keeps the cell. Any other value, including null, filters
					// it out.
					if (Boolean.TRUE.equals(b)) {
						dataCells.add(ce);
					}
				} catch (UtilEvalError ex) {
					String cdStr = "error happens at calculate formula\n" + "formula expression is "+cd+"\n"+"error message is "+ex.getMessage();
					FineLoggerFactory.getLogger().error(cdStr, ex);
				} finally {
					preCC_list.removeLast();
				}

			}
			cells = dataCells;
			calculator.removeNameSpace(result_ns);
		}
		return cells;
	}
	
	private void appendCcArray(List cc_array, List<CellBoxElement> boxSets, int resultBoxIndex, List tArray, LinkedList preCC_list, ReportContext2 rc) {
		for (int i = 0, size = boxSets.size(); i < size; i++) {
			CellBoxElement be = boxSets.get(i);				
			List rs = be.cc_ce_array(calculator, tArray, preCC_list, rc);
			// Index 0 takes all result cells of the box. A positive index is 1-based, and a
			// negative one counts from the end. With 3 cells, 2 gives rs[1] and -1 gives rs[2],
			// while 4 or -4 adds nothing from that box.
			if (resultBoxIndex == 0) { //当前为[RESULT:]结果框,需要加入所有的子结果格
				cc_array.addAll(rs);
			} else if (resultBoxIndex > 0 && resultBoxIndex <= rs.size()) {
				cc_array.add(rs.get(resultBoxIndex - 1));
			} else if (resultBoxIndex < 0 && resultBoxIndex + rs.size() >= 0) {
				cc_array.add(rs.get(resultBoxIndex + rs.size()));
			}
		}
	}
	
}
