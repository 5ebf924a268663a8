/*
 * Turns the results of fields drawn from one chain of parent and child report cells into each
 * field's value list. The constructor makes the first field's result the son result. Callers may
 * add more fields and swap in a deeper son, and then call completeEachResult once, which aligns
 * every field's result to the son cells and writes the values into each ColumnField.
 */
package com.fr.chartx.data.execute;

import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chartx.data.field.ColumnField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellDataChain {

    /**
     * 最原始的用于父子关系对比的数据(所有字段结果中最大的数据)。
     */
    private Object[] originSonResult;
    /**
     * 链上每个字段及其对应的原始结果.
     */
    private Map<ColumnField, Object[]> fieldResultMap = new HashMap<>();

    public Object[] getOriginSonResult() {
        return originSonResult;
    }

    public void setOriginSonResult(Object[] originSonResult) {
        this.originSonResult = originSonResult;
    }

    public Map<ColumnField, Object[]> getFieldResultMap() {
        return fieldResultMap;
    }

    /**
     * A null result becomes an empty array, so later length checks never meet null.
     */
    public CellDataChain(ColumnField field, Object[] result) {
        if (result == null) {
            result = new Object[0];
        }
        this.originSonResult = result;
        this.fieldResultMap.put(field, result);
    }

    /**
     * Only records the field; the son result stays as it is, so a caller adding a deeper child
     * must also call setOriginSonResult.
     */
    public void addOriginResultWithField(ColumnField field, Object[] result) {
        if (result == null) {
            result = new Object[0];
        }
        fieldResultMap.put(field, result);
    }

    public void completeEachResult() {
        if (originSonResult == null) {
            return ;
        }
        // A field with as many entries as the son is taken one to one; otherwise each entry is
        // written once for every son cell whose parent chain holds it. Example: sons c1 and c2
        // under parent P and a field result [P] give [P, P].
        if (originSonResult.length > 0 && originSonResult[0] instanceof BoxCEProvider) {
            List<List<BoxCEProvider>> power = ExecuteCellDataHelper.getBoxCEChainListsOfTheField(originSonResult);
            for (Map.Entry<ColumnField, Object[]> entry : fieldResultMap.entrySet()) {
                Object[] resultAll = entry.getValue();
                List<Object> result = new ArrayList<Object>();
                if (resultAll.length == originSonResult.length) {
                    for (Object ce : resultAll) {
                        result.add(((BoxCEProvider) ce).getValue());
                    }
                } else {
                    for (Object ce : resultAll) {
                        for (List<BoxCEProvider> item : power) {
                            if (item.contains(ce)) {
                                result.add(((BoxCEProvider) ce).getValue());
                            }
                        }
                    }
                }
                entry.getKey().setValues(result);
            }
        } else {
            // Non-cell results, such as plain formula values, are copied unchanged.
            for (Map.Entry<ColumnField, Object[]> entry : fieldResultMap.entrySet()) {
                List<Object> result = new ArrayList<Object>();
                Collections.addAll(result, entry.getValue());
                entry.getKey().setValues(result);
            }
        }
    }
}
