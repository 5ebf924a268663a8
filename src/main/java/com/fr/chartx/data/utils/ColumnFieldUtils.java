/*
 * Partitions a chart's column fields and rebuilds their value lists after rows have been grouped
 * or removed. addFunctionValue collects each group's raw values per field uuid. fillFieldsValues
 * or mergeFieldsValues then walk the base rows in map order and append one aggregated value per
 * function field and one key value per key field. deleteNullData drops rows by index across all
 * fields. Every method here changes ColumnField value lists in place or replaces them.
 */
package com.fr.chartx.data.utils;

import com.fr.chart.chartdata.ChartDataUtils;
import com.fr.chartx.data.field.ColumnField;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColumnFieldUtils {

    /**
     * 过滤出有分组方式的字段
     */
    public static List<ColumnField> getFunctionFields(List<ColumnField> columnFields) {
        // Input order is kept; null fields and fields with an empty name are skipped.
        List<ColumnField> result = new ArrayList<ColumnField>();
        for (ColumnField cf : columnFields) {
            if (isFilterField(cf)) {
                result.add(cf);
            }
        }
        return result;
    }

    /**
     * 过滤出没有分组方式和维度且不是维度的字段
     */
    public static List<ColumnField> getOtherFields(List<ColumnField> columnFields, List<ColumnField> categoryFields) {
        List<ColumnField> result = new ArrayList<ColumnField>();
        // Key fields are removed first, then only named fields without a data function remain.
        List<ColumnField> filterColumnFields = getNotKeyFields(columnFields, categoryFields);
        for (ColumnField cf : filterColumnFields) {
            if (isOtherField(cf)) {
                result.add(cf);
            }
        }
        return result;
    }

    /**
     *过滤出不是维度的字段
     */
    public static List<ColumnField> getNotKeyFields(List<ColumnField> allColumnFields, List<ColumnField> categoryFields) {

        List<ColumnField> columnFields = new ArrayList<ColumnField>();
        for (ColumnField cf : allColumnFields) {
            boolean isKey = false;
            // Matching is by reference (==), so an equal but distinct field object still counts as
            // a non-key field.
            for (ColumnField keyField : categoryFields) {
                if (keyField == cf) {
                    isKey = true;
                    break;
                }
            }
            if (!isKey) {
                columnFields.add(cf);
            }
        }
        return columnFields;
    }

    private static boolean isFilterField(ColumnField cf) {
        return validField(cf) && cf.getDataFunction() != null;
    }

    private static boolean isOtherField(ColumnField cf) {
        return validField(cf) && cf.getDataFunction() == null;
    }

    private static boolean validField(ColumnField cf) {
        return cf != null && StringUtils.isNotEmpty(cf.getFieldName());
    }

    /**
     * Builds the nested map of group name to field uuid to raw values, creating the inner map and
     * list on first use. Values are appended in call order and duplicates are kept.
     */
    public static void addFunctionValue(ColumnField cf, Map<String, Map<String, List<Object>>> mergeTopData, String name, Object value) {
        Map<String, List<Object>> valueMap = mergeTopData.get(name);
        if (valueMap == null) {
            valueMap = new HashMap<String, List<Object>>();
            mergeTopData.put(name, valueMap);
        }
        String id = cf.uuid();
        List valueList = valueMap.get(id);
        if (valueList == null) {
            valueList = new ArrayList();
            valueMap.put(id, valueList);
        }
        valueList.add(value);
    }


    public static void fillFieldsValues(Map<String,Map<String,List<Object>>> functionValues
            , Map<String, Map<String,Object>> baseValues, List<ColumnField> keyFields
            , List<ColumnField> functionFields, List<ColumnField> otherFields) {

        // Key and other fields both get the row's base value copied per group, while each function
        // field uses its own data function.
        List<ColumnField> tempOtherFields = new ArrayList<ColumnField>(keyFields);
        tempOtherFields.addAll(otherFields);
        calculateAndFill(functionValues, baseValues, tempOtherFields, functionFields, null);
    }

    public static void mergeFieldsValues(Map<String,Map<String,List<Object>>> functionValues
            , Map<String, Map<String,Object>> baseValues, List<ColumnField> keyFields
            , List<ColumnField> functionFields) {
        //分组合并用求和处理
        calculateAndFill(functionValues, baseValues, keyFields, functionFields, new SumFunction());
    }

    private static void calculateAndFill(Map<String,Map<String,List<Object>>> functionValues
            , Map<String, Map<String,Object>> baseValues, List<ColumnField> keyFields
            , List<ColumnField> functionFields, DataFunction usedFuntion) {
        for (Map.Entry<String, Map<String,Object>> base : baseValues.entrySet()) {
            // Each base key needs an entry in functionValues whenever there are function fields;
            // otherwise mergeColumnValues is null.
            Map<String,List<Object>> mergeColumnValues = functionValues.get(base.getKey());

            //先处理带有分组方式的列
            for (ColumnField cf : functionFields) {
                DataFunction dataFunction = usedFuntion != null ? usedFuntion : cf.getDataFunction();
                // The function is reset before each use so no running state carries over; with
                // SumFunction one instance serves every field and group.
                dataFunction.reset();
                List<Object> values = mergeColumnValues.get(cf.uuid());
                // One aggregated value is appended per group, e.g. groups A:[1,2] and B:[3] under
                // sum give values [3,3], one per baseValues entry.
                cf.getValues().add(ChartDataUtils.calculateByFunction(dataFunction, values));
            }

            //处理合并的键
            Map baseMap = base.getValue();
            for (ColumnField cf : keyFields) {
                // Key values are looked up by uuid in the group's base map, so every field's list
                // stays aligned by group index.
                cf.getValues().add(baseMap.get(cf.uuid()));
            }
        }
    }

    public static void deleteNullData(List<ColumnField> allCF, Set<Integer> needDelete) {

        // An empty set means there is nothing to drop, and the lists are left untouched.
        if (needDelete.size() == 0) {
            return;
        }

        // Each field gets a new list holding only the indices not in needDelete, e.g. [a,b,c] with
        // {1} becomes [a,c]. The same indices apply to every field, so rows stay aligned.
        for (ColumnField cf : allCF) {
            List<Object> deDuplicatedValues = new ArrayList<Object>();
            List<Object> oldValues = cf.getValues();
            for (int i = 0; i < oldValues.size(); i++) {
                if (!needDelete.contains(i)) {
                    deDuplicatedValues.add(oldValues.get(i));
                }
            }
            cf.setValues(deDuplicatedValues);
        }
    }

}
