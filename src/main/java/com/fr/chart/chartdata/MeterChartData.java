/*
 * Holds parallel name and value arrays for a meter chart, where names[i] labels values[i]. Data
 * comes in through the constructor or initsData and is read back by index with bounds fallbacks.
 * dealDiscard rebuilds both arrays together, first dropping pairs whose value is not a number,
 * then passing both lists through the inherited other-list handling with the same index.
 * dealPresent replaces the inherited category presentation labels, one per name.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeterChartData extends TopChartData implements ChartData {
    private Object[] names;
    private Object[] values;

    public MeterChartData() {
    }

    public MeterChartData(Object[] names, Object[] values) {
        initsData(names, values);
    }

    public void initsData(Object[] names, Object[] values) {
        this.names = names;
        this.values = values;
    }

    public Object getCategoryOriginalLabel(int category) {
        // An index at or past the end yields an empty string; a negative index still throws.
        return names != null && category < names.length ? names[category] : StringUtils.EMPTY;
    }

    public int getCategoryLabelCount() {
        return names != null ? names.length : 0;
    }

    public Number getValue(int i) {
        return getObjectNumber(i, values);
    }

    public int getValuesCount() {
        return values != null ? values.length : 0;
    }

    public void dealDiscard(int categoryNumIndex, int seriesNumIndex, boolean aggregateOtherCategory,
                            boolean aggregateOtherSeries, boolean discardNullCategory, boolean discardNullSeries) {
        // Discarding runs only when discardNullCategory is set or a category index is given.
        if (!discardNullCategory && categoryNumIndex == -1) {
            return;
        }
        // Copies into ArrayLists because Arrays.asList is fixed size and remove would throw
        // UnsupportedOperationException.
        List category = new ArrayList(Arrays.asList(names));
        List value = new ArrayList(Arrays.asList(values));
        // Walks backwards so removals never shift entries not yet visited; values must be at least
        // as long as names. Example: names [A,B,C] with values [1,null,3] become [A,C] and [1,3].
        for (int i = category.size() - 1; i >= 0; i--) {
            Number number = Utils.objectToNumber(value.get(i), true);
            if (number == null) {
                category.remove(i);
                value.remove(i);
            }
        }
        // Values and categories go through the same index and aggregate flag so they stay aligned;
        // the last argument tells the category list from the value list.
        dealDiscardOtherList(categoryNumIndex, aggregateOtherCategory, value, false);
        dealDiscardOtherList(categoryNumIndex, aggregateOtherCategory, category, true);
        names = category.toArray();
        values = value.toArray();
    }

    /**
     * 处理present
     *
     * @param categoryPresent 分类轴的Present
     * @param seriesPresent   系列名Present {@link Present}
     * @param cal             数据源上的计算器
     */
    public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator cal) {
        if (categoryPresent != null) {
            // Previous presentation labels are cleared first so exactly one label exists per
            // category after the loop.
            clearCate();
            for (int i = 0; i < getCategoryLabelCount(); i++) {
                this.addCategoryPresent(Utils.objectToString(categoryPresent.present(getCategoryOriginalLabel(i), cal)));
            }
        }
    }

    public void dealHugeData() {

    }
}
