/*
 * Holds chart data as category labels, series labels and a value matrix indexed
 * [series][category], plus optional second- and third-level category labels. Lookups return "" or
 * null for missing or out-of-range entries instead of throwing. dealDiscard drops all-null
 * categories and series and applies top-N trimming through inherited helpers, rebuilding all three
 * arrays together so they stay aligned. dealPresent swaps labels for their formatted forms, and
 * dealHugeData averages a long category axis down to about 1000 points. Both dealDiscard and
 * dealHugeData read the arrays directly, so the arrays must be set first, either through the
 * constructor or through the setters.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.present.Present;
import com.fr.data.util.function.AverageFunction;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NormalChartData extends TopChartData implements ChartData {


    public static final String XML_TAG = "ReportChartData";


    //类别的名称
    private Object[] category_array = null;

    //系列的名称
    private Object[] series_array = null;

    //系列X类别的二维值
    private Object[][] series_value_2D = null;
    //层次坐标轴的二级类别
    private Object[] secondCates = null;
    //层次坐标轴的三级类别
    private Object[] thirdCates = null;

    //记录过滤前的类别数（最初的类别数）
    private int firstAllCount = 0;
    
    /**
     * One flag per original category, true when every series value there fails numeric conversion.
     * It is only filled by dealDiscard and stays null until then.
     */
    private boolean[] nullCate;

    /**
     * Records the flag passed to the most recent dealDiscard call that did any filtering.
     */
    private boolean isDiscardNullCate = false;

    public NormalChartData() {

    }

    public NormalChartData(Object[] category_array, Object[] series_array, Object[][] series_value_2D) {
        initsData(category_array, series_array, series_value_2D);
    }


    public boolean[] getNullCate() {
        return nullCate;
    }

    public boolean isDiscardNullCate() {
        return isDiscardNullCate;
    }

    /**
     * Category count taken at the start of dealDiscard, before any filtering.
     */
    public int getFirstAllCount() {
        return firstAllCount;
    }

    /**
     * 类别的名称，系列的名称，系列X类别的二维值
     *
     */
    public void initsData(Object[] category_array, Object[] series_array, Object[][] series_value_2D) {
        //类别的名称
        setCategory_array(category_array);
        //系列的名称
        setSeries_array(series_array);
        //系列X类别的二维值
        setSeries_value_2D(series_value_2D);
    }

    /**
     * 获取category(类别)
     *
     * @param index 索引
     * @return String 返回第index个category(类别名称)
     */
    @Override
    public Object getCategoryOriginalLabel(int index) {
        // Returns "" when there are no categories or the index is past the end.
        if ((getCategory_array() != null) && (getCategory_array().length > index)) {
            return getCategory_array()[index];
        }
        return "";
    }

    /**
     * 获取category(类别)个数
     *
     * @return Integer
     */
    @Override
    public int getCategoryLabelCount() {
        return getCategory_array() == null ? 0 : getCategory_array().length;
    }

    /**
     * 获取Series数
     *
     * @return 系列 count
     */
    public int getSeriesCount() {
        return getSeries_array() == null ? 0 : getSeries_array().length;
    }
    
    public Object getSeriesPresentLabel(int index) {
    	// seriesPresentList is inherited and filled by dealPresent; until then, or for an
    	// out-of-range index, the original label is used.
    	if (seriesPresentList != null && index < seriesPresentList.size() && index >= 0) {
    		return seriesPresentList.get(index);
    	}
    	return getSeriesOriginalLabel(index);
    }

    /**
     * 获取Seires
     *
     * @param index 索引
     * @return String 返回第index个Series的名称
     */
    public Object getSeriesOriginalLabel(int index) {
        // Returns "" when there are no series or the index is out of range.
        if ((getSeries_array() != null) && (getSeries_array().length > index) && (index >= 0)) {
            return getSeries_array()[index];
        }
        return "";
    }

    /**
     * 获得series某一类别(category)的值
     *
     * @param series   系列索引
     * @param category 类别索引
     * @return Number
     */
    public Number getValueAt(int series, int category) {
        // Goes through getDataValue, which converts the stored object with the inherited
        // dealDataObject2Number.
        return (getDataValue(series, category));
    }
    
    /**
     * 获得series某一类别(category)的结果
     *
     * @param series   系列索引
     * @param category 类别索引
     * @return Object
     */
    public Object getResultAt(int series, int category) {
        return getDataObject(series, category);
    }

    /**
     * 设置构成图表数据的类别(CATEGORY)数据
     *
     */
    public void setCategory_array(Object[] category_array) {
        this.category_array = category_array;
    }

    /**
     * 获得构成图表数据的类别(CATEGORY)数据
     *
     */
    public Object[] getCategory_array() {
        return category_array;
    }

    /**
     * 设置二级类别
     * @param secondCates 数组类型的二级类别
     */
    public void setSecondCates(Object[] secondCates) {
        this.secondCates = secondCates;
    }

    /**
     * 得到二级类别数组
     * @see this.secondCates
     * @return this.secondCates
     */
    public Object[] getSecondCates() {
        return (this.secondCates);
    }

    /**
     * 设置三级类别
     * @param thirdCates 数组类型的三级类别
     */
    public void setThirdCates(Object[] thirdCates) {
        this.thirdCates = thirdCates;
    }

    /**
     * 得到三级类别数组
     * @see this.thirdCates
     * @return this.thirdCates
     */
    public Object[] getThirdCates() {
        return (this.thirdCates);
    }

    /**
     * 设置构成图表数据的系列(SERIES)数据
     *
     */
    public void setSeries_array(Object[] series_array) {
        this.series_array = series_array;
    }

    /**
     * 获得构成图表数据的系列(SERIES)数据
     *
     */
    public Object[] getSeries_array() {
        return series_array;
    }

    /**
     * 设置构成图表数据的二维值(VALUE)数据
     *
     */
    public void setSeries_value_2D(Object[][] series_value_2D) {
        this.series_value_2D = series_value_2D;
    }

    /**
     * 获得构成图表数据的二维值(VALUE)数据
     *
     */
    public Object[][] getSeries_value_2D() {
        return series_value_2D;
    }

    /**
     * 获得series某一类别(category)的值
     *
     * @param series   系列索引
     * @param category 类别索引
     * @return Number
     */
    public Number getDataValue(int series, int category) {
        return dealDataObject2Number(getDataObject(series, category));
    }

    /**
     * 获得series某一类别(category)的值
     *
     * @param series   系列索引
     * @param category 类别索引
     * @return Object
     */
    private Object getDataObject(int series, int category) {
        // Returns null when the matrix is missing or the series or category index is out of range.
        // For example, with [[1,2],[3]], (1,1) gives null because row 1 has length 1.
        Object value = null;
        //系列X类别的二维值
        if (getSeries_value_2D() != null && (getSeries_value_2D().length > series) && (series >= 0)) {
            Object[] category_values = getSeries_value_2D()[series];
            if (category_values.length <= category) {
                return null;
            }
            value = category_values[category];
        }
        return value;
    }

    /**
     *  对类别进行TopN、BottomN或对系列TopN等操作,并将过滤掉的相关类别或系列而产生的空值也过滤掉
     *  注意：要先调用setCategory_array、setSeries_array、setSeries_value_2D等给相应值
     * @param topNCata TopN或 bottomN向
     * @param topNSeries 系列TopN
     * @param isRemoveDiscardCate 是否过滤掉最大或最小的特定个数类别或系列
     *           true表示从剩下的类别或系列中取TopN个；false表示从所有的类别中取TopN个
     */
    @Override
    public void dealDiscard(int topNCata, int topNSeries, boolean isRemoveDiscardCate, boolean isRemoveDiscardSeries, boolean isDiscardNullCate, boolean isDiscardNullSeries) {
        // Recorded even when no filtering follows.
        firstAllCount = getCategoryLabelCount();
        // When every flag is off and both top-N counts are -1, the arrays are left untouched.
        if (isDiscardNullCate || isDiscardNullSeries || topNCata != -1 || topNSeries != -1) {
            List category_list = new ArrayList(Arrays.asList(category_array));
            List series_list = new ArrayList(Arrays.asList(series_array));
            List series_value_list = new ArrayList();
            this.nullCate = new boolean[category_list.size()];
            this.isDiscardNullCate = isDiscardNullCate;
            // Flags start true and are ANDed with each cell's nullness. For example,
            // [[null,5],[null,7]] gives category flags [T,F] and series flags [F,F].
            Arrays.fill(nullCate, true);
            boolean[] isNullSeries = new boolean[series_list.size()];
            Arrays.fill(isNullSeries, true);

            for (int i = 0; i < series_value_2D.length; i++) {
                List value_list = new ArrayList();
                series_value_list.add(value_list);
                for (int j = 0; j < series_value_2D[i].length; j++) {
                    value_list.add(series_value_2D[i][j]);
                    boolean isNull = Utils.objectToNumber(series_value_2D[i][j], true) == null;
                    // Bounds checks let matrix rows be longer, or more numerous, than the label
                    // arrays.
                    if (i < isNullSeries.length) {
                        isNullSeries[i] = isNullSeries[i] && isNull;
                    }
                    if (j < nullCate.length) {
                        nullCate[j] = nullCate[j] && isNull;
                    }
                }
            }
            // Applies only when null categories are kept. Example: flags [T,F,T,F,F] with topN 2 give
            // 4, the span that holds the first two non-null categories; -1 passes through
            // unchanged.
            topNCata = isDiscardNullCate ? topNCata : getNewTopCata(nullCate, topNCata);
            // The null categories and series are removed before the top-N helpers run, so the
            // helpers work on the shortened lists.
            removeNullCateAndNullSeries(isDiscardNullCate, isDiscardNullSeries, nullCate, isNullSeries, series_value_list, series_list, category_list);

            //处理被舍弃的其他2D列表List
            dealDiscardOther2DValue(topNCata, topNSeries, isRemoveDiscardCate, isRemoveDiscardSeries, series_value_list);
            //处理被舍弃的其他列表List
            dealDiscardOtherList(topNSeries, isRemoveDiscardSeries, series_list, true);
            // Categories are trimmed with the possibly widened topNCata, so the labels stay in
            // step with the trimmed value rows.
            dealDiscardOtherList(topNCata, isRemoveDiscardCate, category_list, true);
            //将每个系列的值列表转为数组
            for (int i = 0; i < series_value_list.size(); i++) {
                // Removing and re-inserting at the same index replaces each inner list with its
                // array in place and keeps the series order.
                series_value_list.add(i, ((List)series_value_list.remove(i)).toArray());
            }
            //转Array
            category_array = category_list.toArray();
            series_array = series_list.toArray();

            series_value_2D = new Object[series_value_list.size()][];
            // The presized Object[][] makes toArray return the two-dimensional type.
            series_value_2D = (Object[][])series_value_list.toArray(series_value_2D);
        }
    }

    /**
     * 获取过滤过空类别的新的topN的数字
     * @param nulls 空类别的标记
     *              topNCata 类别TopN的个数
     * @return 新的过滤个数
     */
    private int getNewTopCata(boolean[] nulls, int topNCata) {
        // Counts non-null flags until topNCata of them are seen and returns how many positions
        // were scanned. If there are too few, it returns the full length; for example, [T,T,F]
        // with topN 5 gives 3.
        int count = 0, i = 0;
        for (; i < nulls.length && count < topNCata; i++) {
            if (!nulls[i]) {
                count++;
            }
        }
        return topNCata == -1 ? topNCata : i;
    }

    /**
     * 删除空类别和空系列
     *
     */
    private void removeNullCateAndNullSeries(boolean isDiscardNullCate, boolean isDiscardNullSeries,
                                             boolean[] isNullCate, boolean[] isNullSeries, List series_value_2D,
                                             List series_array, List category_array) {
        //删除空系列，所有数据为系列是空值
        if (isDiscardNullSeries) {
            // Iterating from the end keeps the indices still to be visited valid after each
            // removal.
            for (int i = isNullSeries.length - 1; i >= 0; i--) {
                if (isNullSeries[i]) {
                    //如果有空的系列
                    series_array.remove(i);
                    series_value_2D.remove(i);
                }
            }
        }
        //删除空类别,所有的数据为类别点的值为空
        if (isDiscardNullCate) {
            for (int i = isNullCate.length - 1; i >= 0; i--) {
                if (isNullCate[i]) {
                    //如果有空的类别
                    category_array.remove(i);
                    for (int j = 0; j < series_value_2D.size(); j++) {
                        List row = (List) series_value_2D.get(j);
                        // Rows too short to hold this category index are left alone.
                        if (i < row.size()) {
                            row.remove(i);
                        }
                    }
                }
            }
        }

    }

    /**
     * 处理present
     *
     */
    @Override
    public void dealPresent(Present cata_present, Present series_present, Calculator cal) {
        // Category presents are rebuilt through the inherited clearCate and addCategoryPresent.
        // The second and third labels are overwritten in place with their string forms, so a
        // second call formats already formatted values.
        if (cata_present != null) {
            clearCate();
            for (int i = 0; i < this.getCategoryLabelCount(); i++) {
                addCategoryPresent(Utils.objectToString(cata_present.present(this.getCategoryOriginalLabel(i), cal)));
            }

            if (secondCates != null) {
                for (int j = 0; j < this.secondCates.length; j++) {
                    this.secondCates[j] = Utils.objectToString(cata_present.present(this.secondCates[j], cal));
                }
            }
            if (thirdCates != null) {
                for (int j = 0; j < this.thirdCates.length; j++) {
                    this.thirdCates[j] = Utils.objectToString(cata_present.present(this.thirdCates[j], cal));
                }
            }
        }
        if (series_present != null) {
            // Series labels get the same treatment, kept in the inherited present list while the
            // originals in series_array are unchanged.
            clearSeries();
            for (int i = 0; i < this.getSeriesCount(); i++) {
                addSeriesPresent(Utils.objectToString(series_present.present(this.getSeriesOriginalLabel(i), cal)));
            }
        }

    }

    /**
     * 将超大数据精简成适合前台绘图的数据，压缩超大数据对数据库和服务器压力过大问题
     * x坐标轴的点大于1000时，处理为1000个点
     */
    @Override
    public void dealHugeData() {
        // Axes with fewer than 1000 categories are left as they are.
        if (category_array.length < 1000) {
            return;
        }
        int n = 1000;//数据大于1000时给压缩到1000个点，使得前台快速响应
        // k is the bucket size. For example, 2500 categories give k=3: buckets close at j=2, 5, …,
        // 2498, plus the final j=2499, for 834 points.
        int k = (int)Math.ceil(category_array.length/(double)n);
        AverageFunction df = new AverageFunction();//内部聚合函数使用求平均方式
        List categorys = new ArrayList();
        List series = new ArrayList();
        for(int i = 0; i < series_array.length; i++) {
            List r = new ArrayList();
            series.add(r);
            df.reset();
            // A bucket that holds any null or empty value yields null instead of the average of
            // its other values.
            boolean isNull = false;
            for(int j = 0; j < category_array.length; j++) {
                df.addData(series_value_2D[i][j]);
                if(StableUtils.isNull(series_value_2D[i][j]) || StringUtils.isEmpty(Utils.objectToString(series_value_2D[i][j]))) {//数据为空时，直接给添加一个null
                    isNull = true;
                }
                // A bucket closes every k categories and also at the last category, so a trailing
                // partial bucket still yields a point.
                if (j == category_array.length - 1 || (j + 1) % k == 0) {
                    if(isNull) {
                        r.add(null);
                    } else {
                        r.add(df.getResult());
                    }
                    df.reset();
                    isNull = false;
                }
            }
        }
        for(int j = 0; j < category_array.length; j++) {
            if (j == category_array.length - 1 || (j + 1) % k == 0) {
                // Each bucket is labelled with its last category, using the same closing rule as
                // the value loop so labels and values line up.
                categorys.add(category_array[j]);
            }
        }
        //每个系列的值列表转为数组
        for(int i = 0; i < series.size(); i++) {
            // Same in-place swap of each list for its array, keeping the series order.
            series.add(i, ((List)series.remove(i)).toArray());
        }
        category_array = categorys.toArray();
        series_value_2D = new Object[series.size()][];
        series_value_2D = (Object[][])series.toArray(series_value_2D);
    }
}
