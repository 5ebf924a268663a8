/*
 * Applies two row filters in place to a chart's column field collection: a top-N limit on key
 * fields, and hiding of rows whose non-key values are all null. getTopAndMergeData keeps the first
 * N distinct values of each top-limited key field and either drops later rows or relabels them
 * with a localized other name. It then regroups rows by their key values and sums each non-key
 * field through ColumnFieldUtils. getHideNullData collects the row indices to hide and removes
 * them from every field. Both methods return early when no key field asks for their filter.
 */
package com.fr.chartx.data.utils;

import com.fr.base.Utils;
import com.fr.chart.chartdata.ChartDataUtils;
import com.fr.chartx.data.field.AbstractColumnFieldCollection;
import com.fr.chartx.data.field.ColumnField;
import com.fr.chartx.data.field.ColumnFieldType;
import com.fr.locale.InterProviderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataFilterUtils {


    //top时Other的名字
    private static String MERGE_NAME = "Fine-Engine_Report_Other";

    public static void getTopAndMergeData(AbstractColumnFieldCollection columnFieldCollection) {
        List<ColumnField> allCF = columnFieldCollection.getFields(ColumnFieldType.ALL_FIELD);
        List<ColumnField> keyFields = columnFieldCollection.getFields(ColumnFieldType.KEY_FIELD);

        // All work is skipped unless some top-limited key field has more distinct values than its
        // limit.
        if (!isNeedTop(allCF, keyFields)) {
            return;
        }

        HashMap<String, HashSet<Object>> keyFieldsSet = new HashMap<String, HashSet<Object>>();
        Map<String, Map<String,List<Object>>> functionValues = new HashMap<String, Map<String,List<Object>>>();
        // The linked map keeps groups in first-seen row order, which becomes the output row order.
        Map<String, Map<String,Object>> baseValues = new LinkedHashMap<String, Map<String,Object>>();

        List<ColumnField> functionFields = columnFieldCollection.getFields(ColumnFieldType.NOT_KEY_FIELD);
        // Rows are indexed by the first field's value count, so every field's list must be at
        // least that long.
        int keyValueSize = allCF.get(0).getValues().size();
        for (int i = 0; i < keyValueSize; i++) {
            Map<String,Object> baseValue = new HashMap<String,Object>();
            if (isNeedMerge(keyFields, baseValue, keyFieldsSet, i)) {

                // The group key joins the row's key values with '-' in the base map's iteration
                // order, e.g. East and A give East-A- or A-East-. Rows with equal key values share
                // a group and pool their non-key values.
                String baseKey = "";
                for (Object obj : baseValue.values()) {
                    baseKey += Utils.objectToString(obj) + "-";
                }
                baseValues.put(baseKey, baseValue);
                for (ColumnField cf : functionFields) {
                    ColumnFieldUtils.addFunctionValue(cf, functionValues, baseKey, cf.getValues().get(i));
                }
            }
        }

        //清空原有数据，再填入合并后的结果
        for (ColumnField cf : allCF) {
            cf.getValues().clear();
        }

        // After merging, every non-key field holds one sum per group, even a field that had a
        // different data function.
        ColumnFieldUtils.mergeFieldsValues(functionValues, baseValues, keyFields, functionFields);
    }

    public static void getHideNullData(AbstractColumnFieldCollection columnFieldCollection) {
        List<ColumnField> allCF = columnFieldCollection.getFields(ColumnFieldType.ALL_FIELD);
        List<ColumnField> keyFields = columnFieldCollection.getFields(ColumnFieldType.KEY_FIELD);

        if (!isNeedHideNull(keyFields)) {
            return;
        }

        List<ColumnField> filterColumnFields = columnFieldCollection.getFields(ColumnFieldType.NOT_KEY_FIELD);
        Set<Integer> hideIndex = new HashSet<Integer>();

        // Only key fields with hide-null set are scanned; hidden indices from several such fields
        // are combined into one set.
        for (ColumnField cf : keyFields) {
            if (!cf.getFilterProperties().isHideNull()) {
                continue;
            }

            List<Object> values = cf.getValues();
            Map<String, Boolean> isDuplicate = new HashMap<String, Boolean>();
            Map<String, List<Integer>> couldHideNull = new HashMap<String, List<Integer>>();
            // For each distinct key value, row indices are collected while every one of its rows
            // is null in all non-key fields. The first non-null row discards that list and marks
            // the value so its later rows are skipped. E.g. [a,a,b] with non-key rows
            // [null,null,5] hides rows 0 and 1 and keeps b.
            for (int j = 0; j < values.size(); j++) {
                // Values are compared by their string form, so objects with equal strings count as
                // the same key.
                String obj = Utils.objectToString(values.get(j));
                if (!isDuplicate.containsKey(obj)) {
                    isDuplicate.put(obj, true);
                } else if (!isDuplicate.get(obj).booleanValue()){
                    continue;
                }

                List<Integer> couldHideData = couldHideNull.get(obj);
                if (couldHideData == null) {
                    couldHideData = new ArrayList<Integer>();
                    couldHideNull.put(obj, couldHideData);
                }
                if (isNullData(filterColumnFields, j)) {
                    couldHideData.add(j);
                } else {
                    couldHideNull.remove(obj);
                    isDuplicate.put(obj, false);
                }
            }

            for (List<Integer> list : couldHideNull.values()) {
                hideIndex.addAll(list);
            }
        }

        ColumnFieldUtils.deleteNullData(allCF, hideIndex);
    }

    /**
     * Fills baseData with this row's key values and returns false when the row must be dropped.
     * Sets grow across rows and compare with equals, so the first N distinct values seen win: top
     * 2 over [x,y,z,x] keeps x and y, drops or renames z, and keeps the last x. A value added to
     * an earlier field's set stays there even if a later field drops the row.
     */
    private static boolean isNeedMerge(List<ColumnField> keyFields, Map<String,Object> baseData, Map<String, HashSet<Object>> keyFieldsSet, int index) {
        for (ColumnField cf : keyFields) {
            String id = cf.uuid();
            Object value = cf.getValues().get(index);
            baseData.put(id, value);
            // Fields without top, or with a negative limit, only contribute their value to the
            // base map.
            if (!cf.getFilterProperties().isUseTop() || cf.getFilterProperties().getTop() < 0) {
                continue;
            }

            HashSet<Object> currentKeySet = keyFieldsSet.get(id);
            if (currentKeySet == null) {
                currentKeySet = new HashSet<Object>();
                keyFieldsSet.put(cf.uuid(), currentKeySet);
            }

            if (currentKeySet.contains(value)) {
                //包含直接显示
                continue;
            } else if (currentKeySet.size() < cf.getFilterProperties().getTop()) {
                //不包含则放入set中
                currentKeySet.add(value);
            } else if (cf.getFilterProperties().isMerge()) {
                //超过top且选择了合并时放入合并的类目中
                baseData.put(id, InterProviderFactory.getProvider().getLocText(MERGE_NAME));
            } else {
                //剩下的都是超过top部分，可以直接抛弃
                return false;
            }
        }
        return true;
    }

    private static boolean isNeedTop(List<ColumnField> allCF, List<ColumnField> keyFields) {
        if (allCF.isEmpty()) {
            return false;
        }

        for (ColumnField cf : keyFields) {
            if (cf.getFilterProperties().isUseTop() && cf.getFilterProperties().getTop() >= 0) {
                HashSet<Object> keyFieldValues = new HashSet<Object>();
                for (Object object : cf.getValues()) {
                    keyFieldValues.add(Utils.objectToString(object));
                }
                // One field over its limit is enough, e.g. a limit of 3 with 4 distinct strings.
                if (keyFieldValues.size() > cf.getFilterProperties().getTop()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isNeedHideNull(List<ColumnField> keyFields) {
        for (ColumnField cf : keyFields) {
            if (cf.getFilterProperties().isHideNull()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A row counts as null only when every non-key field is function-null at that index; with no
     * non-key fields, every row counts as null.
     */
    private static boolean isNullData(List<ColumnField> filterColumnFields, int index) {
        for (ColumnField cf : filterColumnFields) {
            Object object = cf.getValues().get(index);
            if (!ChartDataUtils.isFunctionNull(object)) {
                return false;
            }
        }
        return true;
    }

}
