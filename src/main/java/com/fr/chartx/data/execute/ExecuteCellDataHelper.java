/*
 * Turns report-cell based chart fields into value lists. Each field name is evaluated, with
 * formulas starting with "=" going through the calculator. Results drawn from one source cell are
 * grouped into CellDataChain objects by parent and child relation, and other results are widened
 * by their cell spans. Every chain then fills its fields, and shorter chains are padded to the
 * longest. The three-argument execute repeats this once per series and value pair and concatenates
 * the common fields' values across the runs.
 */
package com.fr.chartx.data.execute;

import com.fr.base.BaseFormula;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.calculate.cell.CellProvider;
import com.fr.chartx.data.field.ColumnField;
import com.fr.chartx.data.field.SeriesValueField;
import com.fr.general.FArray;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecuteCellDataHelper {

    /**
     * 执行网格类的数据时将使用这个方法,数据是可以从多个区域的单元格取的.
     */
    public static void execute(CalculatorProvider cal, List<ColumnField> fields) {
        // mergeResult holds chains of same-cell results that may be parents or children of one
        // another; sonResult holds span-expanded other results, one chain each, appended after
        // them.
        List<CellDataChain> mergeResult = new ArrayList<>();
        List<CellDataChain> sonResult = new ArrayList<>();
        for (ColumnField field : fields) {
            Object[] result = calculateTheField(cal, field);
            if (isFromSameCell(result)) {
                boolean isFirst = true;
                for (CellDataChain series : mergeResult) {
                    Object[] seriesResult = series.getOriginSonResult();
                    // If the chain's son is a parent of this result, the result is deeper and
                    // becomes the new son; if this result is a parent of the son, it only joins.
                    // The first matching chain wins, and a result matching none starts a new
                    // chain.
                    if (formerIsFather(seriesResult, result)) {
                        series.addOriginResultWithField(field, result);
                        series.setOriginSonResult(result);
                        isFirst = false;
                        break;
                    }
                    if (formerIsFather(result, seriesResult)) {
                        series.addOriginResultWithField(field, result);
                        isFirst = false;
                        break;
                    }
                }
                if (isFirst) {
                    mergeResult.add(new CellDataChain(field, result));
                }
            } else {
                result = spanResult(result);
                sonResult.add(new CellDataChain(field, result));
            }
        }
        mergeResult.addAll(sonResult);
        // firstSize ends as the longest son length over all chains; filling in the same pass is
        // possible because it does not use firstSize.
        int firstSize = 0;
        for (CellDataChain series : mergeResult) {
            firstSize = Math.max(firstSize, series.getOriginSonResult().length);
            series.completeEachResult();
        }
        for (CellDataChain series : mergeResult) {
            for (ColumnField field: series.getFieldResultMap().keySet()) {
                // Shorter chains are padded to firstSize: a single value repeats, anything else
                // gets Primitive.NULL. With firstSize 4, [x] becomes [x, x, x, x] and [a, b]
                // becomes [a, b, NULL, NULL].
                if (series.getOriginSonResult().length < firstSize) {
                    Object repeat = field.getValues().size() == 1? field.getValues().get(0) : Primitive.NULL;
                    do{
                        field.getValues().add(repeat);
                    }while (field.getValues().size() < firstSize);
                }
            }
        }
    }

    /**
     * True when both arrays are non-empty cell results and former's first cell lies in the parent
     * chain of latter's first cell; that chain starts with the cell itself, so equal first cells
     * also count.
     */
    private static boolean formerIsFather(Object[] former, Object[] latter) {
        boolean formerValid = former != null && former.length > 0;
        boolean latterValid = latter != null && latter.length > 0;
        if (formerValid && latterValid) {
            boolean formerBox = former[0] instanceof BoxCEProvider;
            boolean latterBox = latter[0] instanceof BoxCEProvider;
            if (formerBox && latterBox) {
                List<BoxCEProvider> listLatter = getBoxCEChainList((BoxCEProvider) latter[0]);
                return listLatter.contains(former[0]);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static Object[] calculateTheField(CalculatorProvider cal, ColumnField value) {
        String fieldName = value.getFieldName();
        if (fieldName != null) {
            return calculateFieldName(fieldName, cal);
        } else {
            return new Object[0];
        }
    }

    private static Object[] calculateFieldName(String fieldName, CalculatorProvider calculator) {
        // Names without "=" are returned as a one-element array holding the text itself.
        if (fieldName.startsWith("=")) {
            fieldName = fieldName.substring(1);
            final BaseFormula formula = BaseFormula.createFormulaBuilder().build(fieldName);
            Object result;
            try {
                result = calculator.eval(formula.getContent());
            } catch (UtilEvalError e) {
                result = new Object();
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            // FArray results are flattened one level, Lists become arrays, and any other value,
            // null included, becomes a one-element array.
            if (result instanceof FArray) {
                return collectAsObjectArray((FArray) result);
            } else if (result instanceof List) {
                return ((List) result).toArray(new Object[((List) result).size()]);
            } else {
                return new Object[]{result};
            }
        } else {
            return new Object[]{fieldName};
        }
    }

    /**
     * Null or empty gives an empty array; List elements are expanded in place, so [1, [2, 3]]
     * becomes [1, 2, 3].
     */
    private static Object[] collectAsObjectArray(FArray array) {
        if (array == null || array.length() == 0) {
            return new Object[0];
        }
        List<Object> targets = new ArrayList<>();
        for (int i = 0, len = array.length(); i < len; i++) {
            if (array.elementAt(i) instanceof List) {
                targets.addAll((List) array.elementAt(i));
            } else {
                targets.add(array.elementAt(i));
            }
        }
        return targets.toArray(new Object[targets.size()]);
    }

    /**
     * 从字段结果中找到origin的基石关系
     *
     * @param result 字段的全部结果数据
     * @return 基石关系(每个result中的ce都有自己的一条关系柱)
     */
    public static List<List<BoxCEProvider>> getBoxCEChainListsOfTheField(Object[] result) {
        List<List<BoxCEProvider>> boxCEChainLists = new ArrayList<>();
        if (result != null && result.length > 0 && result[0] instanceof BoxCEProvider) {
            for (Object ce : result) {
                boxCEChainLists.add(getBoxCEChainList((BoxCEProvider) ce));
            }
        }
        return boxCEChainLists;
    }

    /**
     * 单元格关系依托于网格来确定
     * （先左移再上移）
     *
     * @param boxCE 不为null
     * @return 单元格及其所有左父格、上父格组成的链
     */
    private static List<BoxCEProvider> getBoxCEChainList(BoxCEProvider boxCE) {
        List<BoxCEProvider> boxCEChain = new ArrayList<>();
        getBoxCEChainList(boxCE, boxCEChain);
        return boxCEChain;
    }

    /**
     * Depth-first: the cell, then its left-parent line, then its upper parent's lines; nothing is
     * deduplicated, so a cell reached by both paths appears more than once.
     */
    private static void getBoxCEChainList(BoxCEProvider boxCE, List<BoxCEProvider> chain) {
        if (boxCE == null) {
            return;
        }
        chain.add(boxCE);
        getBoxCEChainList((BoxCEProvider) boxCE.getLeftPE(), chain);
        getBoxCEChainList((BoxCEProvider) boxCE.getUpPE(), chain);
    }

    /**
     * 判断字段结果是否来自于同一个单元格.
     */
    public static boolean isFromSameCell(Object[] result) {
        // All elements must share one source cell object, compared by reference; the first element
        // decides whether the array counts as cells.
        if (result == null || result.length == 0 || !(result[0] instanceof BoxCEProvider)) {
            return false;
        }
        CellProvider ce_fr = ((BoxCEProvider) result[0]).getBeFrom().get_ce_from();
        for (Object ce : result) {
            if (ce_fr != ((BoxCEProvider) ce).getBeFrom().get_ce_from()) {
                return false;
            }
        }
        return true;
    }

    public static Object[] spanResult(Object[] result) {
        if (result == null || result.length == 0) {
            return new Object[0];
        }
        List<Object> spanResult = new ArrayList<>();
        // The first two cells set the direction: same column means each cell repeats by its row
        // span, otherwise by its column span. Example: [A with row span 2, B with row span 1] in
        // one column gives [A, A, B]. One cell or non-cell values return unchanged.
        if (result[0] instanceof BoxCEProvider && result.length > 1) {
            boolean isColumn = ((BoxCEProvider) result[1]).getColumn() == ((BoxCEProvider) result[0]).getColumn();
            for (Object ce : result) {
                int size = isColumn ? ((BoxCEProvider) ce).getRowSpan() : ((BoxCEProvider) ce).getColumnSpan();
                for (int i = 0; i < size; i++) {
                    spanResult.add(ce);
                }
            }
            return spanResult.toArray();
        }
        return result;
    }


    /**
     * 执行网格类型的数据时将使用这个方法
     */
    public static void execute(CalculatorProvider cal,
                               List<ColumnField> commonFields,
                               List<SeriesValueField> seriesFields) {
        Map<ColumnField, List> result = new HashMap<>();
        for (SeriesValueField vs : seriesFields) {
            ColumnField series = vs.getSeries();
            ColumnField value = vs.getValue();
            List<ColumnField> temp = new ArrayList<>();
            // Common fields get fresh empty lists before each run so values do not carry over, and
            // they come ahead of the series and value fields.
            for (ColumnField common : commonFields) {
                common.setValues(new ArrayList());
                temp.add(common);
            }
            temp.add(series);
            temp.add(value);
            execute(cal, temp);
            // Example: two pairs each giving a common field [a, b] leave it with [a, b, a, b]
            // after the final loop.
            for (ColumnField field : commonFields) {
                if (result.get(field) == null) {
                    result.put(field, field.getValues());
                } else {
                    result.get(field).addAll(field.getValues());
                }
            }
        }
        // Only common fields are written back; series and value fields keep what their own run
        // set.
        for (Map.Entry<ColumnField, List> entry : result.entrySet()) {
            entry.getKey().setValues(entry.getValue());
        }
    }
}
