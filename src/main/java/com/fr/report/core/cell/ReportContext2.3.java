package com.fr.report.core.cell;
import com.fr.cache.list.IntList;
import com.fr.calculate.cell.BEProvider;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.calculate.cell.CellProvider;
import com.fr.data.impl.RowsDataModel;
import com.fr.form.ui.TextEditor;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.sheet.FamilyMemberAction;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class ReportContext2 extends SheetExecutor {
    
    public static final CalculatorKey PE_CC_LIST;
    
    private int rowCount;
    private int colCount;
    private int count;
    private CellNode[][] cellGrid2;
    private BoxElementBlock[][] cellGrid;
    private ReportCellCase boxCase;
    
    private static boolean disabled;
    
    private SheetSequenceExecutor sequenceExecutor;
    private LongMap longMap = new LongMap();
    
    private Map<BoxKey, List> cellListMap = new HashMap<BoxKey, List>();
    
    /**
     * Cache key for cellListMap. Equality is by reference on both the provider and the element, so
     * equal-valued but distinct boxes get separate entries.
     */
    private class BoxKey{
        BoxCEProvider provider;
        TemplateCellElement element;
        public BoxKey(BoxCEProvider provider, TemplateCellElement element){
            this.provider = provider;
            this.element = element;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj){
                return true;
            }
            if(obj == null || getClass() != obj.getClass()){
                return false;
            }
            BoxKey d = (BoxKey)obj;
            return this.provider == d.provider && this.element == d.element;
        }

        @Override
        public int hashCode() {
            int result = this.provider != null? ((Object)provider).hashCode() : 0;
            result = 31 * result + (this.element != null? ((Object)element).hashCode() : 0);
            return result;
        }
    }

    /**
     * Narrows the result to the first dimension of cc_loc whose cell lies inside columnrow. If
     * none lies inside, or cc_loc is ALL, cc_loc_row is returned unchanged. cc_loc must not be
     * null.
     */
    private ColumnRowLocation selectDimForRow(ColumnRow columnrow, ColumnRowLocation cc_loc_row, ColumnRowLocation cc_loc) {
        if (cc_loc != ColumnRowLocation.ALL) {
            LocationDim[] dims2 = cc_loc.getDims();
            int length2 = dims2.length;
            for (int i = 0; i < length2; i++) {
                if (columnrow.contains(dims2[i].getColumnrow())) {
                    cc_loc_row = new ColumnRowLocation(new LocationDim[] { new LocationDim(dims2[i].getColumnrow(), dims2[i].getOp(), dims2[i].getIndex()) });
                    return cc_loc_row;
                }
            }
        } else {
            return cc_loc_row;
        }
        return cc_loc_row;
    }

    /**
     * Mirror of selectDimForRow with the roles of the two locations swapped.
     */
    private ColumnRowLocation selectDimForRowInverse(ColumnRow columnrow, ColumnRowLocation cc_loc_row, ColumnRowLocation cc_loc) {
        if (cc_loc_row != ColumnRowLocation.ALL) {
            LocationDim[] dims1 = cc_loc_row.getDims();
            int length1 = dims1.length;
            for (int i = 0; i < length1; i++) {
                if (columnrow.contains(dims1[i].getColumnrow())) {
                    cc_loc = new ColumnRowLocation(new LocationDim[] { new LocationDim(dims1[i].getColumnrow(), dims1[i].getOp(), dims1[i].getIndex()) });
                    return cc_loc;
                }
            }
        } else {
            return cc_loc;
        }
        return cc_loc;
    }

    private boolean hasLocation(ColumnRowLocation cc_loc_row, ColumnRowLocation cc_loc) {
    	// disabled is static, so setting it turns location handling off for every instance.
    	return (!disabled && (cc_loc_row != null || cc_loc != null));
    }

    protected Object resolveCRAddress(CRAddress cra) {
        ResultCellElement2 boxtemp = findCellByRow(cra.getTarget());
        // A cell that cannot be found resolves to index 0.
        if (boxtemp != null)
            return new Integer(boxtemp.get_result_index());
        else
        	return new Integer(0);
    }

    protected Object resolveCRValue(ColumnRow columnrow, CalculatorProvider h_provider) {   
        ResultCellElement2 boxtemp = findCellByRow(columnrow);
        if (boxtemp != null)
            return boxtemp.getValue();
        else
            return null;
    }

    /**
     * Groups only adjacent equal values. For example, values [a,a,b,a] with index [0,1,2,3] give
     * distinct values [a,b,a] and groups [[0,1],[2],[3]]. index must be at least as long as
     * colValue. Empty input yields an empty FArray and, if a box is given, an empty resultBoxCE.
     */
    public static Object fn_gmark_rebuild_result(Object[] colValue, int[] index,
                                                 CellBoxElement currentBox, BaseElementFactory factory) {
        List distinctValue = new ArrayList();
        List indexes = new ArrayList();
        Object currentValue = null;

        IntList indexSonList = new com.fr.cache.list.IntList();

        int countTemp = colValue.length;
        for (int i = 0; i < countTemp; i++) {
            Object value = colValue[i];
            if (i == 0) {
                currentValue = value;
                distinctValue.add(value);
                indexSonList.add(index[i]);
            } else {
                if (ComparatorUtils.equals(currentValue , value)) {
                    indexSonList.add(index[i]);
                } else {
                    indexes.add(indexSonList.toArray());
                    
                    currentValue = value;
                    distinctValue.add(value);
                    indexSonList.clear();
                    indexSonList.add(index[i]);
                }
            }
        }

        indexes.add(indexSonList.toArray());

        // Result boxes are created only on the first call for a box, and later calls leave
        // resultBoxCE as it is.
        if (currentBox != null && currentBox.resultBoxCE == null) {
            List currentBoxCE = new ArrayList();
            for (int i = 0, len = distinctValue.size(); i < len; i++) {
                currentBoxCE.add(factory.createBoxCEExtend(
                        (int[]) indexes.get(i), Primitive.NULL, currentBox));
            }
            currentBox.resultBoxCE = currentBoxCE;
        }

        return new FArray(distinctValue);

    }

    /**
     * Unlike the grouping variant, this creates one result box per row index and keeps every
     * value, duplicates included.
     */
    public static Object fn_smark_rebuild_result(Object[] colValue, int[] index,
                                                 CellBoxElement currentBox, BaseElementFactory factory) {
        List distinctValue = new ArrayList();
        for (Object aColValue : colValue) {
            distinctValue.add(aColValue);
        }

        if (currentBox != null && currentBox.resultBoxCE == null) {
            List currentBoxCE = new ArrayList();
            for (int i = 0, len = index.length; i < len; i++) {
                currentBoxCE.add(factory.createBoxCEExtend(new int[]{index[i]},
                        Primitive.NULL, currentBox));
            }
            currentBox.resultBoxCE = currentBoxCE;
        }
        return new FArray(distinctValue);
    }
    
    /*
     *  根据公式结果找出对应的列索引(基于0)
     *  如果无法对应返回Integer -2147483648
     */
    public static int fn_cc_column_index(Node columnIndex, DataModel model, Calculator calc) {
        // Integer.MIN_VALUE is what is returned for a null node, a null value, a name that matches
        // no column, or an evaluation error.
        int columns = Integer.MIN_VALUE;        
        try {
			if(columnIndex != null){
		        Object col = calc.evalValue(columnIndex);
		        if (col instanceof Number) {
		        	 /*索引应基于0*/
		            columns = ((Number) col).intValue() - 1;
		        } else if (col != null){
		            String colname = col.toString();
		            try {
						for (int i = 0, len = model.getColumnCount(); i < len; i++) {
							if(ComparatorUtils.tableDataColumnNameEquals(colname, model.getColumnName(i))){
								columns = i;
								break;
							}
						}
					} catch (TableDataException e) {
						FineLoggerFactory.getLogger().error(e.getMessage(), e);
					}
		            
		        }
			}
		} catch (UtilEvalError e1) {
			String error = "error happens at calculate formula\n" +
					"formula expression is " + columnIndex + "\n" +
					"error message is " + e1.getMessage();
			FineLoggerFactory.getLogger().error(error, e1);
		}
        return columns;
    }
      
    private ResultCellElement2 findCellByRow(ColumnRow columnrow) {
        // 得到精确的cc函数所在行。
        ResultCellElement2 boxtemp = null;

        // The box at the calculator's current cell takes priority over the top of the cc stack.
        if ((boxtemp = getCurrentBox()) != null) {
            boxtemp = findCellInChainByRow(boxtemp, columnrow);
        } else {
            CellBehavior current_cc_PE = current_cc_PE();
            if (current_cc_PE instanceof ResultCellElement2) {
                boxtemp = findCellInChainByRow((ResultCellElement2) current_cc_PE, columnrow);
            } else if (current_cc_PE instanceof CellBoxElement){
                boxtemp = findCellInBeByRow((CellBoxElement) current_cc_PE, columnrow);
            }
        }
        
        return boxtemp;
    }
    
    private static ResultCellElement2 findCellInBeByRow(CellBoxElement be, ColumnRow columnrow) {

        ResultCellElement2 box = findCellInChainByRow((ResultCellElement2)be.leftPE, columnrow);
        if (box != null)
            return box;
        else
        	return findCellInChainByRow((ResultCellElement2)be.upPE, columnrow);
    }

    /**
     * Matches only the top-left column and row, ignoring spans. The left parent chain is searched
     * fully before the up chain.
     */
    private static ResultCellElement2 findCellInChainByRow(ResultCellElement2 box, ColumnRow columnrow) {
        if(box == null){
            return null;
        }
        
        CellBoxElement be = box.getBeFrom();
        CellElement ce = be.get_ce_from();
        if (ce.getColumn() == columnrow.column && ce.getRow() == columnrow.row) {
            return box;
        }
        return findCellInBeByRow(be ,columnrow);

    }

    private Map buildResultIndexMap() {
        Map result = new HashMap();
        CellBehavior current_cc_PE = current_cc_PE();
        
        if (current_cc_PE instanceof ResultCellElement2) {
            fillMapFromBox((ResultCellElement2) current_cc_PE, result);
        } else if (current_cc_PE instanceof CellBoxElement) {
            fillMapFromBe((CellBoxElement) current_cc_PE, result);
        } else {
            ResultCellElement2 current = getCurrentBox();

            if (current != null) {
                fillMapFromBox(current, result);
            }
        }

        return result;
    }

    /**
     * 将BoxElement的左父格和上父格收集到Map中
     *
     * @param be     BoxElement
     * @param result Map
     */
    private void fillMapFromBe(CellBoxElement be, Map result) {
        fillMapFromBox((ResultCellElement2) be.leftPE, result);
        fillMapFromBox((ResultCellElement2) be.upPE, result);
    }

    /**
     * 将RCE收集到Map中
     *
     * @param box    RCE
     * @param result Map
     */
    private void fillMapFromBox(ResultCellElement2 box, Map result) {
        if (box == null) {
            return;
        }

        int index = box.get_result_index();

        // Nearer ancestors are recorded before farther ones. Keys carry the cell's span as well as
        // its position.
        if (box.getBeFrom() == null) return;

        CellElement ce = box.getBeFrom().get_ce_from();

        result.put(ColumnRow.valueOf(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan()), new Integer(index));

        fillMapFromBe(box.getBeFrom(), result);
    }
            
    private static int[] resolveIndexes(ColumnRowLocation loc, Map xindexMap, List rows) {
        LocationDim[] locDims = new LocationDim[0];
        if (loc != null) {
            locDims = loc.getDims();
        }
        int len = rows.size();
        int[] indexes = new int[len];
        for (int i = 0, count = len; i < count; i++) {
            indexes[i] = 0;
            ColumnRow row = (ColumnRow) rows.get(i);
            LocationDim locDim = null;
            
            for (int j = 0, jcount = locDims.length; j < jcount; j++) {
                if (row.contains(locDims[j].getColumnrow())) {
                    locDim = locDims[j];
                    break;
                }
            }
            
            // A row with neither a matching dimension nor a map entry keeps index 0. When several
            // dimensions lie inside a row, the first one wins.
            Integer integer = (Integer) xindexMap.get(row);
            if (locDim == null) {
                if (integer != null) {
                    indexes[i] = integer;
                }
                continue;
            }

            applyDimOffset(indexes, i, locDim, integer);
        }

        return indexes;
    }

    /**
     * Turns a location dimension into an absolute result index. Op 1 adds the offset to the
     * current index and op 2 subtracts it; any other op uses the dimension's index as an absolute
     * position, except that 0 keeps the current index. A missing current index counts as 0.
     */
    private static void applyDimOffset(int[] indexes, int position, LocationDim dim, Integer indexObj) {
        int index = indexObj == null ? 0 : indexObj;

        switch (dim.getOp()) {
            case 1:
                indexes[position] = index + dim.getIndex();
                break;
            case 2:
                indexes[position] = index - dim.getIndex();
                break;
            default:
                //索引为0时保持当前索引
                if (dim.getIndex() == 0) {
                    indexes[position] = index;
                } else {
                    indexes[position] = dim.getIndex();
                }
        }

        // A result of 0 would mean "every result box" to getChildBeList, so it becomes
        // Integer.MAX_VALUE, which is always past the end and matches nothing. For example,
        // current 3 with op 2 and offset 3 gives 0, so it matches no box instead of all of them.
        if (indexes[position] == 0) {
            indexes[position] = Integer.MAX_VALUE;
        }
    }
    
    List<CellBoxElement> cc_be_array_from_one_side(int[] indexes, List<CellBoxElement> currentBelist, boolean isLeft) {
        // When every index is 0, nothing is filtered and the input list itself is returned, not a
        // copy.
        boolean isOneMark = true;
        for (int i : indexes) {
        	if (i != 0) {
        		isOneMark = false;
        		break;
        	}
        }
        if (isOneMark) {
        	return currentBelist;
        }
        
        if(currentBelist.size() < 1) {
            return currentBelist;
        }
        
        CellNode[] parent = null;
        boolean isFit = false;
        List<CellBoxElement> beArray = new ArrayList<CellBoxElement>();

        for(int i = 0, len = currentBelist.size(); i < len ; i++) {
        	ResultCellElement2 parentBox = isLeft ? (ResultCellElement2)currentBelist.get(i).leftPE : (ResultCellElement2)currentBelist.get(i).upPE;
        	
        	isFit = true;
        	// This only checks that the ancestor chain is deep enough for every nonzero index. The
        	// indexes themselves are applied later, by walking down from the root of the first
        	// fitting element's path.
        	for (int j = indexes.length - 2; j >= 0 ; j--) {
        		if ((indexes[j] != 0 && parentBox == null)) {
        			isFit = false;
        			break;
        		}
        		if (parentBox != null) {
                    parentBox = isLeft ? (ResultCellElement2)parentBox.getBeFrom().leftPE : (ResultCellElement2)parentBox.getBeFrom().upPE;
        		}
        	}
        	
        	if (isFit) {
        		parent = getParentsPath(currentBelist.get(i), isLeft);
        		break;
        	}
        }
        
        // No element had a deep enough chain, so the result is empty.
        if (parent == null) {
        	return new ArrayList<CellBoxElement>();
        }
        
        beArray = getBeArrayFromPath(parent, indexes, isLeft);

        return beArray;

    }
    
    /**
     * 按照预设路径查找beArray
     * 
     * @param path 家族节点路径
     * @param indexes 固定索引 
     * @param isLeft 是否是左侧
     * @return beArray, 返回符合路径要求的cellBoxElement集合
     */
    List<CellBoxElement> getBeArrayFromPath(CellNode[] path, int[] indexes, boolean isLeft) {
        int j = 0;
        int[] result = new int[indexes.length];

        List<CellBoxElement> beArray = new ArrayList<CellBoxElement>();
        collectBeRecursive(path, result, indexes, beArray, j, isLeft);
        return beArray;
    }

    private void collectBeRecursive(CellNode[] path, int[] result, int[] indexes, List list, int pathIndex, boolean isLeft) {
        // Copies indexes[0..length-2] into result. The last slot stays 0 and is never read,
        // because the descent does not filter the final level.
        if (pathIndex < indexes.length - 1) {
            result[pathIndex] = indexes[pathIndex];
            collectBeRecursive(path, result, indexes, list, pathIndex + 1,isLeft);
        } else {
            list.addAll(getBeFromPathSpecific(path, result, isLeft));
        }
    }
    /**
     * 按照路径和每层的索引查找beList.
     * @param path 家族节点路径, 长度须与result相同
     * @param result 每层需要查找的元素索引
     * @param isLeft 是否是左侧
     * @return beList, 返回符合路径要求的cellBoxElement集合
     */
    List getBeFromPathSpecific(CellNode[] path, int[] result, boolean isLeft) {
        // The path depth must equal the number of indexes. A mismatch is reported as an
        // ArrayIndexOutOfBoundsException.
        if (path.length != result.length) {
            throw new ArrayIndexOutOfBoundsException("wrong length during searching be");
        }
        List<CellBoxElement> beList = getCellBes(path[0]);
        List returnList = new ArrayList();
        List beConditionList = descendBePath(beList, path, result, 0, isLeft);
        if (beConditionList != null){
        	returnList.addAll(beConditionList);
        }
        return returnList;
    }
    private List descendBePath(List beList, CellNode[] path, int[] result, int pathIndex, boolean isLeft) {
        if (pathIndex < path.length - 1) {
            int index = result[pathIndex];
            CellNode childPath = path[pathIndex + 1];

            List childList = getChildBeList(beList, childPath, index, isLeft);
            // If any level has no matching children, the whole search yields null, and
            // getBeFromPathSpecific turns that into an empty list.
            if (childList == null || childList.size() == 0) {
            	return null;
            }
            return descendBePath(childList, path, result, pathIndex + 1, isLeft);
        } else {
            // Copies the final level so callers never receive a list that may be held in
            // cellListMap.
            List childList = new java.util.LinkedList();
            childList.addAll(beList);
            return childList;
        }
    }

    List getChildBeList(List beList, CellNode childPath, int index, boolean isLeft) {
        if (beList == null || beList.size() == 0) {
			return null;
		}
    	if (beList.size() == 1) {
    		return getChildBeList((CellBoxElement)beList.get(0), childPath, index,isLeft);
    	}
    	
    	List targetList = new java.util.LinkedList();
    	for (Iterator it = beList.iterator(); it.hasNext();) {
    		List tempList = getChildBeList((CellBoxElement) it.next(), childPath, index, isLeft);
    		if(tempList != null) {
    			targetList.addAll(tempList);
    		}
    	}
    	return targetList;
    }
    
    /**
     * 根据index获取box下相应的孩子, 负索引从resultBoxCE尾部计算, 0表示所有resultBoxCE
     * @param currentBox 当前BoxElement
     * @param childPath 孩子所在的家族节点
     * @param index 固定索引 
     * @param isLeft 是否是左侧
     * @return beList, 若存在则返回相应孩子cellBoxElement集合
     */
    List getChildBeList(CellBoxElement currentBox,
			CellNode childPath, int index,boolean isLeft) {
	    // Index rules: positive values are 1-based, 0 means every result box, and negative values
	    // count from the tail. With 5 result boxes, -1 resolves to 5, -5 to 1, and -6 to 0, which
	    // returns null. A positive index above the size also returns null.
	    int resolvedIndex = index;
	    // 负索引转换
	    if (resolvedIndex < 0) {
	        resolvedIndex += currentBox.resultBoxCE.size() + 1;
	        if (resolvedIndex < 1) {
	            return null;
	        }
	    }  
	    // 索引越界处理
	    if (resolvedIndex < 0 || currentBox.resultBoxCE.size() < resolvedIndex) {
	        return null;
	    }	
	    // 索引为0时遍历所有结果格子
        if (index == 0) {
            List result = new LinkedList();
        	for (Iterator it = currentBox.resultBoxCE.iterator(); it.hasNext(); ) {
                ResultCellElement2 box = (ResultCellElement2)it.next();
                result.addAll(getCachedLeftSonBes(box, childPath, isLeft));
        	}
        	return result;
        }      
        // 索引从1开始
        return getCachedLeftSonBes(currentBox.resultBoxCE.get(resolvedIndex - 1), childPath, isLeft);
    }
    
    /**
     * Results are cached per result box and template element when ToolHolder.useSonCache() is on.
     * Empty lists are cached too. The returned list may be the cached instance, so callers must
     * not modify it.
     */
    private List getCachedLeftSonBes(ResultCellElement2 box, CellNode childPath, boolean isLeft) {
        // Only the left side is supported, and an up-side search always throws.
        if (!isLeft) {//目前只能以左侧为主
            throw new UnsupportedOperationException("isLeft must be true now");
        }
        if (ToolHolder.useSonCache()) {
	        BoxKey key = new BoxKey(box, childPath.element);
    	    List cachedList = cellListMap.get(key);
    	    if (cachedList != null) {
	    	    return cachedList;
	    	}  else {
	            List targetList = collectLeftSonBes(box, childPath);
	    	    cellListMap.put(key, targetList);
	    	    return targetList;
	    	}
        }  else {
            return collectLeftSonBes(box, childPath);
        }
    }

    private List collectLeftSonBes(ResultCellElement2 box, CellNode childPath) {
        List leftBes = box.getLeftSonBes();
        List targetList = new LinkedList();
        for (int i = 0; i < leftBes.size(); i++) {
            CellBoxElement be = (CellBoxElement) leftBes.get(i);
            if (be.boxBE.cellElement == childPath.element) {
                targetList.add(be);
            }
        }
        return targetList;
        
    }

    /** 
     * 根据be所在的格子找到对应的家族节点
     * 
     * @param be 格子的be
     * @return family, 返回相应的家族节点
     */
    CellNode getFamilyMember(BEProvider be) {
        CellProvider ce = be.get_ce_from();
        return getFamilyMember(ce.getRow(), ce.getColumn());

    }

    CellNode getFamilyMember(int row, int column) {
        // Both grids are indexed [row][column], whereas getGridAt takes (column, row).
        return cellGrid2[row][column];
    }
    
    private List<CellBoxElement> getCellBes(CellNode parent) {
        return cellGrid[parent.element.getRow()][parent.element.getColumn()].boxElements;
    }
    
    CellBoxElement getAncestor(CellBehavior cellBehavior, boolean isLeft) {
    	if (isLeft) {
    		if (cellBehavior.getLeftPE() != null) {
    		    return getAncestor(cellBehavior.getLeftPE(), isLeft);
    		}
    	} else {
    		if (cellBehavior.getUpPE() != null) {
    		    return getAncestor(cellBehavior.getUpPE(), isLeft);
    		}
    	}
    	
    	if (cellBehavior instanceof ResultCellElement2) {
    	    return ((ResultCellElement2)cellBehavior).getBeFrom();
    	} else if (cellBehavior instanceof CellBoxElement) {
                return (CellBoxElement)cellBehavior;
    	} 
    	// The root reached by the climb must be either a ResultCellElement2 or a CellBoxElement.
    	throw new ClassCastException("be");

    }

    /**根据某个初始BoxCE，返回从根开始到它的家族节点路径
     * 
     * @param cellBehavior 初始BoxCE
     * @param isLeft 是否是左侧
     * @return 家族节点数组
     */
    CellNode[] getParentsPath(CellBoxElement cellBehavior, boolean isLeft) {
    	return buildParentsPath(cellBehavior, isLeft, new ArrayList());
    }
    
    private CellNode[] buildParentsPath(CellBehavior cellBehavior, boolean isLeft, List jarray) {
        CellBoxElement parent = null;
        if (cellBehavior instanceof ResultCellElement2) {
            parent = ((ResultCellElement2)cellBehavior).getBeFrom();
        } else if (cellBehavior instanceof CellBoxElement) {
            parent = (CellBoxElement)cellBehavior;
        } 
        if (parent == null) {
            throw new ClassCastException(cellBehavior + " can't cast to BoxCE or BE");
        }
        jarray.add(getFamilyMember(parent));
        if (isLeft) {
            if (cellBehavior.getLeftPE() != null) {
                return buildParentsPath(cellBehavior.getLeftPE(), isLeft, jarray);
            }
        } else {
            if (cellBehavior.getUpPE() != null) {
                return buildParentsPath(cellBehavior.getUpPE(), isLeft, jarray);
            }
        }
        // The nodes are collected from the starting cell upwards and then reversed, so path[0] is
        // the root. A chain A, then B, then C gives [A,B,C].
        Collections.reverse(jarray);
        return (CellNode[])jarray.toArray(new CellNode[jarray.size()]);

    }

    @SuppressWarnings("unchecked")
    List<CellBoxElement> cc_be_array_from_one_side_trackFromTail(int[] indexes,
			List<CellBoxElement> currentBelist, boolean isLeft) {
        boolean isOneMark = true;
        for (int i : indexes) {
        	if (i != 0) {
        		isOneMark = false;
        		break;
        	}
        }
        if (isOneMark) {
        	return currentBelist;
        }
        
        boolean isFit = false;
        List<CellBoxElement> beArray = new ArrayList<CellBoxElement>();

        for(int i = 0, len = currentBelist.size(); i < len ; i++) {
        	ResultCellElement2 parentBox = isLeft ? (ResultCellElement2)currentBelist.get(i).leftPE : (ResultCellElement2)currentBelist.get(i).upPE;
        	
        	isFit = true;
        	// The last entry of indexes is the current level and is never checked here. Entries
        	// from length-2 down to 0 are matched against successively higher ancestors.
        	for(int j = indexes.length - 2; j >= 0 ; j--) {
        		// A parent fits when its 1-based result index equals the wanted index, or equals
        		// that index counted from the tail. With 4 result boxes, box 4 matches both 4 and
        		// -1. A wanted index of 0 accepts any parent, but a missing parent fails a nonzero
        		// index.
        		if (indexes[j] != 0 && (parentBox == null || (parentBox.get_result_index() != indexes[j] && parentBox.get_result_index() - parentBox.getBeFrom().resultBoxCE.size() - 1 != indexes[j]))) {
        			isFit = false;
        			break;
        		}
        		if (parentBox != null) {
                    parentBox = isLeft ? (ResultCellElement2)parentBox.getBeFrom().leftPE : (ResultCellElement2)parentBox.getBeFrom().upPE;
        		}
        	}
        	if (isFit) {
        		beArray.add(currentBelist.get(i));
        	}
        }
        
        return beArray;
	}
    
    List<CellBoxElement> cc_be_list_all(ColumnRow source) {
        return getGridByRow(source, false).getBoxElements();
    }

    public CellBehavior current_cc_PE() {
        //返回cc函数计算栈中的最后一个元素
        LinkedList currentCCPEList = (LinkedList)calculator.getAttribute(PE_CC_LIST);
        if (currentCCPEList != null && currentCCPEList.size() > 0) {
        	try {
                return (CellBehavior) currentCCPEList.getLast();
        	} catch(Exception ex) {;
        		return null;
        	}
        }
        return null;
    }
    
    public CellBoxElement last_cur_cc_BE() {
        // Requires PE_CC_LIST to be set. The search starts from the top, so the most recently
        // pushed CellBoxElement wins.
        LinkedList currentCCPEList = (LinkedList)calculator.getAttribute(PE_CC_LIST);
        for (int i = currentCCPEList.size() - 1; i >= 0; i--) {
        	if (currentCCPEList.get(i) instanceof CellBoxElement) {
        		return (CellBoxElement) currentCCPEList.get(i);
        	}
        }
        return null;

    }
    
    //返回当前正在计算的Box.
    private ResultCellElement2 getCurrentBox() {
        ColumnRow current = calculator.getLocator().getCurrent();
        if (current == null){
            return null;
        }
        
		return boxCase.getBoxAt(current.row, current.column);
    }

    protected Object resolveAnDSColumn(String dsColumnKey, TableDataColumn c) {
        DataModel model = __us_name2ResultSet(dsColumnKey);
        try {
	        if (model == null || model.getColumnCount() == 0 || model.getRowCount() == 0) {
				//数据列为null 和 数据源为空 处理为空
	            return null;
	        }
		} catch (TableDataException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
			return null;
		}
        int[] source = null;

        CellBehavior current_cc_PE = current_cc_PE();
        
        // Rows already selected through RowsDataModel take precedence, but only when they belong
        // to this same model.
        if (((RowsDataModel)calculator.getAttribute(RowsDataModel.KEY)) != null && 
                model == ((RowsDataModel)calculator.getAttribute(RowsDataModel.KEY)).getDataModel()) {
            source = ((RowsDataModel)calculator.getAttribute(RowsDataModel.KEY)).getRows();
        } else if (current_cc_PE instanceof ResultCellElement2) {
            source = cc_ce_source((ResultCellElement2)current_cc_PE, model);
        } else { 
            source = cc_be_source((CellBoxElement)current_cc_PE, model);
        }
        
        if (source == null) {
            return null;
        }
        
        int columnIndex = c.getColumnIndex(model, calculator);
        
        Object[] data = new Object[source.length];
        for (int i = 0, count = source.length; i < count; i++) {
            try {
				// A failed read is logged and leaves null in that slot, so one bad row does not
				// drop the others.
				data[i] = model.getValueAt(source[i], columnIndex);
			} catch (TableDataException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
        }
               
        if (data.length == 0){
            return null;
        }
        
        // A single value is returned unwrapped, and several values are returned as an FArray.
        if (data.length == 1) {
            return data[0];
        }
        
        return new FArray(data);
    }

 
    public List<ResultCellElement2> resolveBoxColumnRow(ColumnRow columnrow, ResultCellElement2 current) {
        Map xindexMap = new HashMap();
    	if(current != null) {
	        fillMapFromBox(current, xindexMap);
    	}
    	return resolveColumnRow(columnrow, xindexMap);
    }
    
    /**
     * 以某Box为开始，查找备选Box.
     */
    private static List<ResultCellElement2> findResultBoxes(CellBehavior currentBox, ColumnRow droprow) {
        if (isNullPE(currentBox, droprow)) {
            return null;
        }

        return findResultBoxesAt(currentBox, droprow);
    }

    private static boolean isNullPE(CellBehavior currentBox, ColumnRow droprow) {
        return currentBox == null || droprow == null;
    }

    /**
     * Searches depth-first, trying left parents before up parents, and returns null when no
     * ancestor comes from droprow.
     */
    private static List<ResultCellElement2> findResultBoxesAt(CellBehavior currentBox, ColumnRow droprow) {
        if (droprow.equals(currentBox.getColumnRowFrom())) {
            return currentBox.getResultBoxCE();
        }

        return findResultBoxesInParents(currentBox, droprow);
    }

    private static List<ResultCellElement2> findResultBoxesInParents(CellBehavior currentBox, ColumnRow droprow) {
        List iterator = null;
        if ((iterator = findResultBoxes(currentBox.getLeftPE(), droprow)) == null) {
            iterator = findResultBoxes(currentBox.getUpPE(), droprow);
        }
        return iterator;
    }
    
    @Override
    public void iterateFamilyMembers(BoxCEProvider parentBox, FamilyMemberAction action) {
        List familyBes = getFamilyMember(parentBox.getBeFrom()).children;
        final int size = familyBes == null ? 0 : familyBes.size();

        for (int i = 0; i < size; i++) {
            iterateFamilyMemberAt(parentBox, action, familyBes, i);
        }
    }

    private void iterateFamilyMemberAt(BoxCEProvider parentBox, FamilyMemberAction action, List familyBes, int i) {
        CellNode familyNode = (CellNode) familyBes.get(i);
        List<CellBoxElement> siblings = getGridAt(familyNode.element.getColumn(), familyNode.element.getRow(), false).getBoxElements();

        int length = siblings.size();
        for (int j = 0; j < length; j++) {
            runFamilyAction(parentBox, action, siblings, j);
        }
    }

    private void runFamilyAction(BoxCEProvider parentBox, FamilyMemberAction action, List<CellBoxElement> siblings, int j) {
        CellBoxElement sBe = siblings.get(j);
        // Only siblings whose direct left or up parent is this exact box are acted on, and
        // siblings without results are skipped.
        if (sBe.upPE != parentBox && sBe.leftPE != parentBox) {
            return;
        }

        List sResultBox = sBe.resultBoxCE;
        if (sResultBox == null) {
            return;
        }

        action.runArray(sResultBox);
    }

    private BoxElementBlock getGridByRow(ColumnRow source, boolean strict) {
        return getGridAt(source.column, source.row, strict);
    }

    private BoxElementBlock getGridAt(int column, int row, boolean strict) {
        BoxElementBlock boxElements = null;

        if (isInRange(column, row)) {
            boxElements = cellGrid[row][column];
        }

        // In non-strict mode an out-of-range or empty slot gives a fresh empty block, which is not
        // stored in the grid.
        if (boxElements == null && !strict) {
            boxElements = new BoxElementBlock(new ArrayList(), null);
        }

        return boxElements;
    }

    private boolean isInRange(int column, int row) {
		return row < rowCount && row >= 0 && column < colCount && column >= 0;
	}

    private void applyWaterMark(ResultCellElement2 minimumResultBox) {
        if (!(minimumResultBox instanceof AbstractCellElement)) {
            return;
        }

        Object waterMarkWidget = ((AbstractCellElement) minimumResultBox).getOptionalAttributes().get(WriteCellElementAttribute.WIDGET);
        if (null != waterMarkWidget && waterMarkWidget instanceof TextEditor) {
            TextEditor editor = (TextEditor) waterMarkWidget;
            // The editor's watermark text is replaced with the evaluated result.
            editor.setWaterMark(GeneralUtils.objectToString(evalWaterMark(editor.getWaterMark(), minimumResultBox.getValue())));
        }
    }

    /**
     * 计算水印公式.
     * 在水印公式中可以引用当前的格子的值.
     *
     * @param formula 公式
     * @param value   当前格子值
     * @return 计算结果
     */
    private Object evalWaterMark(String formula, Object value) {
        if (!StableUtils.canBeFormula(formula)) {
            return formula;
        }
        CurrentValueNameSpace nameSpace = new CurrentValueNameSpace(value);
        // The current value is visible to the formula only while this namespace is pushed. The
        // finally block removes it even when evaluation fails.
        calculator.pushNameSpace(nameSpace);
        try {
            return calculator.evalValue(formula);
        } catch (PageCalRelationRuntimeException ex) {
            // A page-relation failure shows the error value, while other evaluation errors keep
            // the raw formula text.
            return Primitive.ERROR_VALUE.toString();
        } catch (UtilEvalError e) {
            FineLoggerFactory.getLogger().error("Calculate Formula Error, " + formula + " : " + e.getMessage(), e);
            return formula;
        } finally {
            calculator.removeNameSpace(nameSpace);
        }
    }
}
