/*
 * Base for chart data that keeps optional display versions of category labels and series items
 * next to the raw data held by subclasses. It also offers helpers to read stored values as numbers
 * and to trim data beyond a limit. Present lists fill in index order through addCategoryPresent
 * and addSeriesPresent. Lookups use the present entry at that index when one exists and otherwise
 * fall back to the subclass's original label or item. The discard helpers either drop entries past
 * a given index or fold them into one trailing "other" entry.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.present.Present;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.data.util.function.SumFunction;
import com.fr.general.CommonDateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图表数据顶层类.
 */
public abstract class TopChartData implements ChartData {

    /**
     * 对应类名.
     */
    public static final String XML_TAG = "TopChartData";

    /**
     * 太大数据在计数超过太大数据时被聚合成少量数据
     */
    protected static final int HUGE_DATA = 1000;
    // 分类的显示结果
    protected List categoryPresentList = new ArrayList();
    // 序列的显示结果
    protected List seriesPresentList = new ArrayList();

    /**
     * After clearing, getPresentItem falls back to the original series items until presents are
     * added again.
     */
    public void clearSeries() {
        seriesPresentList.clear();
    }

    public void addSeriesPresent(Object obj) {
        seriesPresentList.add(obj);
    }

    /**
     * 加入Present结果.
     */
    public void addCategoryPresent(Object obj) {
        categoryPresentList.add(obj);
    }

    public void clearCate() {
        categoryPresentList.clear();
    }

    /**
     * 返回分类的显示标签，没有处理结果时返回原始标签
     *
     * @param category 分类索引
     * @return 分类标签
     */
    @Override
    public Object getCategoryPresentLabel(int category) {
        // Presents match categories by position, so they must be added in category order; an index
        // past the list falls back to the original label.
        if (categoryPresentList != null
                && category < categoryPresentList.size()) {
            return categoryPresentList.get(category);
        }
        return getCategoryOriginalLabel(category);
    }

    @Override
    public abstract void dealPresent(
            Present cpr, Present spr, Calculator calculator);

    /**
     * 获取序列项
     *
     * @return The item;
     */
    protected Object[] getSeriesItems() {
        // Default has no series; subclasses override it, and getOriginalItem and getItemCount read
        // it.
        return new Object[0];
    }

    /**
     * 获取值
     *
     * @return The value;
     */
    protected Object[][] getXValue2D() {
        return new Object[0][0];
    }

    /**
     * 得到相应的X值
     *
     * @param series   序列索引
     * @param category 分类索引
     * @return 值
     */
    public Number getX(int series, int category) {
        // Values come from getXValue2D indexed [series][category]; with the default empty array
        // every lookup gives null.
        return getDataValue(series, category, getXValue2D());
    }

    /**
     * 得到经过处理后的数据, 没有处理结果时返回原始数据
     *
     * @param index 序列索引
     * @return 序列项
     */
    public Object getPresentItem(int index) {
        if (seriesPresentList != null && index < seriesPresentList.size()) {
            return seriesPresentList.get(index);
        }
        return getOriginalItem(index);
    }

    /**
     * 得到原始数据（没有经过处理的).
     *
     * @param index 序列索引
     * @return 序列名
     */
    public Object getOriginalItem(int index) {
        Object[] obj = getSeriesItems();
        if (obj != null && index < obj.length) {
            return obj[index];
        }
        return null;
    }

    /**
     * 获取序列的数量.
     *
     * @return 数量
     */
    public int getItemCount() {
        // A null array from getSeriesItems counts as zero series.
        return getSeriesItems() == null ? 0 : getSeriesItems().length;
    }

    /**
     * 处理大数据
     */
    @Override
    public abstract void dealHugeData();

    @Override
    public abstract void dealDiscard(int categoryNumIndex, int seriesNumIndex,
                                     boolean aggregateOtherCategory, boolean aggregateOtherSeries,
                                     boolean discardNullCategory, boolean discardNullSeries);

    /**
     * valueList holds one list per series, each with one value per category; the category count is
     * taken from the first series. An index of -1, or one at or past the total, keeps everything.
     * With aggregateOtherSeries true, series from seriesNumIndex on are removed. Otherwise they
     * are summed element-wise into series seriesNumIndex, which becomes the "other" series. Each
     * kept series is then cut the same way by category.
     */
    protected void dealDiscardOther2DValue(
            int categoryNumIndex, int seriesNumIndex,
            boolean aggregateOtherCategory, boolean aggregateOtherSeries,
            List valueList) {
        int totalSeries = valueList.size();
        int totalCategory = totalSeries > 0 ? ((List) valueList.get(0)).size() : 0;
        // 其他分类和其他序列的位置, 超出范围时取总数
        int nextCategory = (categoryNumIndex != -1 && categoryNumIndex < totalCategory) ? categoryNumIndex
                : totalCategory;
        int nextSeries = (seriesNumIndex != -1 && seriesNumIndex < totalSeries) ? seriesNumIndex : totalSeries;
        if (aggregateOtherSeries) {
            for (int t = totalSeries - 1; t >= nextSeries && t < valueList.size(); t--) {
                valueList.remove(t);
            }
        } else {
            // 超出的序列逐个累加到前一个序列上
            for (int t = totalSeries - 1; t > nextSeries && t < valueList.size(); t--) {
                // Works from the last series down, adding each into the one before it so the sums
                // cascade, e.g. [[1,2],[3,4],[5,6]] with seriesNumIndex 1 becomes [[1,2],[8,10]].
                // Each slot is removed and its sum reinserted at the same position, so the
                // previous list keeps its length.
                List removedList = (List) valueList.remove(t);
                List tempList = (List) valueList.get(t - 1);
                SumFunction sf = new SumFunction();
                for (int s = 0; tempList != null && s < tempList.size(); s++) {
                    sf.reset();
                    if (s < removedList.size()) {
                        sf.addData(removedList.get(s));
                    }
                    if (s < tempList.size()) {
                        sf.addData(tempList.remove(s));
                    }
                    if (nextSeries != totalSeries) {
                        tempList.add(s, sf.getResult());
                    }
                }
            }
        }
        // Only the kept series are cut next: up to nextSeries when the surplus series were
        // dropped, or one more when the "other" series was kept.
        int seriesEnd = Math.min(aggregateOtherSeries ? nextSeries : nextSeries + 1, totalSeries);
        if (aggregateOtherCategory) {
            for (int t = 0; t < seriesEnd && t < valueList.size(); t++) {
                List tempList = (List) valueList.get(t);
                for (int s = totalCategory - 1; s >= nextCategory && tempList != null && s < tempList.size(); s--) {
                    tempList.remove(s);
                }
            }
        } else {
            // 超出的分类合计为一个值
            for (int t = 0; t < seriesEnd && t < valueList.size(); t++) {
                List tempList = (List) valueList.get(t);
                SumFunction sf = new SumFunction();
                // Sums the removed tail and appends it, so [1,2,3,4] with categoryNumIndex 2
                // becomes [1,2,7]; nothing is appended when no category was cut.
                for (int s = totalCategory - 1; s >= nextCategory && tempList != null && s < tempList.size(); s--) {
                    sf.addData(tempList.remove(s));
                }
                if (nextCategory != totalCategory && tempList != null) {
                    tempList.add(sf.getResult());
                }
            }
        }
    }

    /**
     * One-dimensional variant: -1 keeps all, and an index past the end removes nothing. With
     * aggregateOtherCategory true the tail is dropped. Otherwise the tail becomes a single entry:
     * the localized "other" text when otherIsString, e.g. [a,b,c,d] with index 2 gives
     * [a,b,other], or else the sum of the removed values.
     */
    protected void dealDiscardOtherList(int categoryNumIndex,
                                        boolean aggregateOtherCategory, List valueList, boolean otherIsString) {
        int nextCategory = -1, // 分类的下个位置，是其他分类
                totalCategory = valueList.size();
        // 索引为-1时取总数
        nextCategory = (categoryNumIndex != -1 ? categoryNumIndex : totalCategory);
        if (aggregateOtherCategory) {
            for (int i = totalCategory - 1; i >= nextCategory; i--) {
                valueList.remove(i);
            }
        } else if (valueList.size() > nextCategory) {
            if (otherIsString) {
                for (int i = totalCategory - 1; i >= nextCategory; i--) {
                    valueList.remove(i);
                }
                if (nextCategory != totalCategory) {
                    valueList.add(Inter.getLocText("Fine-Engine_Report_ParameterD_The_Other"));
                }
            } else {
                SumFunction sf = new SumFunction();
                for (int i = totalCategory - 1; i >= nextCategory; i--) {
                    sf.addData(valueList.remove(i));
                }
                if (nextCategory != totalCategory) {
                    valueList.add(sf.getResult());
                }
            }
        }
    }

    /**
     * Returns null for a null array, a negative series, or a series or category index at or past
     * the end; otherwise converts the stored object.
     */
    protected Number getDataValue(int series, int category,
                                  Object[][] dataValue) {
        if (dataValue == null || dataValue.length <= series
                || series < 0) {
            return null;
        }
        Object[] data = dataValue[series];
        if (data.length <= category) {
            return null;
        }
        return getObjectNumber(category, data);
    }

    protected Number getObjectNumber(int category, Object[] data) {
        if (data != null && category < data.length) {
            return dealDataObject2Number(data[category]);
        }
        return null;
    }

    /**
     * 处理数据，转化为number
     *
     * @param value 数据
     * @return double值
     */
    protected Number dealDataObject2Number(Object value) {
        // Conversion runs in a fixed order. A number passes through unless infinite, which becomes
        // null (NaN passes). Next comes Utils.objectToNumber, then date text turned into a number
        // by ChartBaseUtils.date2Int, and last a plain Double parse.
        if (value instanceof Number) { // 数字不处理，省去以下一系列的转化
            Number v = (Number)value;
            return new Double(v.doubleValue()).isInfinite()
                    ? null
                    : v;
        }

        if (value == null) {
            return null;
        }

        Number v = Utils.objectToNumber(value, true);
        if (v != null) {
            return v;
        }
        String text = GeneralUtils.objectToString(value);
        Date d = null;
        if (CommonDateUtils.isDate(text)){
            // 日期转换为数值
            d = DateUtils.object2Date(value, true);
        }
        if (d != null) {
            return new java.lang.Double(ChartBaseUtils.date2Int(d, 6));
        }

        try {
            // Text that Double.valueOf cannot parse makes the method return null instead of
            // throwing.
            double v2 = Double.valueOf(Utils.objectToString(value)).doubleValue();
            return new java.lang.Double(v2);
        } catch (java.lang.NumberFormatException e) {
        }
        return null;
    }

    /**
     * 是否相等
     *
     * @param obj 比较的对象
     * @return 相等则true
     */
    @Override
    public boolean equals(Object obj) {
        // Compares only the present lists; the subclass's own data is not compared here.
        return obj instanceof TopChartData &&
                ComparatorUtils.equals(((TopChartData) obj).seriesPresentList, seriesPresentList) &&
                ComparatorUtils.equals(((TopChartData) obj).categoryPresentList, categoryPresentList);
    }
}
