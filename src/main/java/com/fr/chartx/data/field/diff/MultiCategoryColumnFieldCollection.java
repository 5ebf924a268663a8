/*
 * Adds a list of category columns to the inherited series-value collection. The category columns
 * answer category condition lookups and take part in execution, formula processing, equality,
 * hashing and cloning alongside the inherited definition. The first category column alone provides
 * the category name and index, while all of them together build the category array.
 */
package com.fr.chartx.data.field.diff;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chartx.data.annotations.KeyField;
import com.fr.chartx.data.execute.ExecuteCellDataHelper;
import com.fr.chartx.data.field.ColumnField;
import com.fr.general.FArray;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.stable.AssistUtils;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多分类系列值的数据集合
 */
public class MultiCategoryColumnFieldCollection extends  AbstractColumnFieldCollectionWithSeriesValue{
    /**
     * Category name and index lookups read entry 0, so the list needs at least one column before
     * those lookups run.
     */
    @KeyField
    private List<ColumnField> categoryList = new ArrayList<ColumnField>();
    /**
     * Used only by CATEGORY_INDEX and kept apart from the parent's series map, so categories and
     * series are numbered independently.
     */
    private transient Map<Object, Integer> cateMap = new HashMap<Object, Integer>();

    public List<ColumnField> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<ColumnField> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public Object getConditionResult(int index, ConditionKeyType type) {
        switch (type) {
            case CATEGORY_NAME:
                return getResultData(getCategoryList().get(0).uuid(), index);
            case CATEGORY_INDEX:
                Object o = getResultData(getCategoryList().get(0).uuid(), index);
                // Same adjustment as the series index: an index of 0 from getIndex is reported as
                // category 1.
                return getIndex(cateMap, o) + 1;
            case CATEGORY_ARRAY:
                // One element per category column in list order, each holding that column's value
                // at this row; an empty list yields an empty array.
                FArray<Object> fArray = new FArray<Object>();
                for (ColumnField field : categoryList) {
                    fArray.add(getResultData(field.uuid(), index));
                }
                return fArray;
            default:
                return super.getConditionResult(index, type);
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MultiCategoryColumnFieldCollection) {
            // The category lists are compared first, then the parent compares the definition; the
            // parent's instanceof check passes because this class is a subclass.
            return AssistUtils.equals(((MultiCategoryColumnFieldCollection) obj).getCategoryList(), getCategoryList())
                    && super.equals(obj);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode() + AssistUtils.hashCode(getCategoryList());
    }

    @Override
    public MultiCategoryColumnFieldCollection clone() throws CloneNotSupportedException {
        MultiCategoryColumnFieldCollection clone = (MultiCategoryColumnFieldCollection) super.clone();
        // Builds a new list of cloned columns so the copy shares neither the list nor its columns
        // with this instance.
        List<ColumnField> cloneList = new ArrayList<ColumnField>();
        for (ColumnField field : categoryList) {
            cloneList.add(field.clone());
        }
        clone.setCategoryList(cloneList);
        return clone;
    }

    @Override
    public void executeFields(CalculatorProvider provider) {
        // Executes the category columns together with the definition's series-value field list;
        // the definition is used without a null check, so it must be set.
        ExecuteCellDataHelper.execute(provider, getCategoryList(), getSeriesValueCorrelationDefinition().getSeriesValueFieldList());
    }

    @Override
    public void dealFormula(FormulaProcessor processor) {
        // The parent handles the definition first, then each category column is processed; a null
        // list is skipped.
        super.dealFormula(processor);
        if (categoryList != null) {
            for (ColumnField columnField : categoryList) {
                columnField.dealFormula(processor);
            }
        }
    }
}
