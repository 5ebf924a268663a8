package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

/**
 * 甘特(Gantt)图数据是用于构造图表需要的特定的数据结构.
 */
public class GanttChartData extends TopChartData implements ChartData {
    //构造数据结构
    private Object[] stepName;           //步骤的名字
    /**
     * Each 2D table is read through getDataValue, using the indices i and m of the getters below.
     */
    private Object[][] planStart;        //预计开始时间
    private Object[][] planEnd;          //预计结束时间
    private Object[][] realStart;        //实际开始时间
    private Object[][] realEnd;          //实际结束时间
    private Object[][] progress;         //进度
    private Object[] itemID;

    public GanttChartData() {

    }

    /**
     * Same as the no-argument constructor followed by initsData.
     */
    public GanttChartData(Object[] step, Object[][] planStart, Object[][] planEnd, Object[][] realStart,
                          Object[][] realEnd, Object[][] progress, Object[] itemID) {
        initsData(step, planStart, planEnd, realStart, realEnd, progress, itemID);
    }

    /**
     * 给数据集赋值.
     *
     * @param stepName  作为分类的步骤名称
     * @param planStart 对于多条系列时, 一个系列对应一条数据. 及预计开始表数据
     * @param planEnd   预计结束表数据
     * @param realStart 实际开始表数据
     * @param realEnd   实际结束表数据
     * @param progress  进度表数据
     * @param itemID    项目列
     */
    public void initsData(Object[] stepName, Object[][] planStart, Object[][] planEnd,
                          Object[][] realStart, Object[][] realEnd, Object[][] progress, Object[] itemID) {
        // Arrays are kept by reference, so later changes made by the caller show through.
        this.stepName = stepName;
        this.planStart = planStart;
        this.planEnd = planEnd;
        this.realStart = realStart;
        this.realEnd = realEnd;
        this.progress = progress;
        this.itemID = itemID;
    }

    /**
     * 获取gantt图的项目ID.
     *
     * @param index 当前id的索引
     * @return 返回当前项目的ID
     */
    public Object getIDName(int index) {
        // A null itemID or an index past the end gives null. The index must not be negative.
        return (itemID != null && index < itemID.length) ? itemID[index] : null;
    }

    /**
     * 获取ID的个数.
     *
     * @return 返回ID的个数
     */
    public int getIDCount() {
        // Never below 1: a null or empty itemID counts as one ID, and getIDName(0) returns null
        // for it.
        return itemID != null ? Math.max(itemID.length, 1) : 1;
    }

    /**
     * 获取预计开始表数据项数.
     *
     * @return 返回预计开始表数据项数
     */
    public int getPlanStartCount() {
        // Counts the rows of planStart only; the other tables may have a different length.
        return planStart != null ? planStart.length : 0;
    }

    /**
     * 获取预计结束表数据点数.
     *
     * @return 返回预计结束表数据点数
     */
    public int getPlanEndCount() {
        return planEnd != null ? planEnd.length : 0;
    }

    /**
     * 根据索引获取预计结束表该项数据.
     *
     * @param i 索引
     * @param m 多维数据使用, 本数据集不需要
     * @return 预计结束表该项数据
     */
    public Number getPlanEnd(int i, int m) {
        return getDataValue(i, m, planEnd);
    }

    /**
     * 根据索引获取预计开始表该项数据.
     *
     * @param i 索引
     * @param m 多维数据使用, 本数据集不需要
     * @return 预计开始表该项数据
     */
    public Number getPlanStart(int i, int m) {
        return getDataValue(i, m, planStart);
    }

    /**
     * 根据索引获取进度表该项数据.
     *
     * @param i 索引
     * @param m 多维数据使用, 本数据集不需要
     * @return 进度表该项数据
     */
    public Number getProgress(int i, int m) {
        return getDataValue(i, m, progress);
    }

    /**
     * 根据索引获取实际结束表该项数据.
     *
     * @param i 索引
     * @param m 多维数据使用, 本数据集不需要
     * @return 实际结束表该项数据
     */
    public Number getRealEnd(int i, int m) {
        return getDataValue(i, m, realEnd);
    }

    /**
     * 根据索引获取实际开始表该项数据.
     *
     * @param i 索引
     * @param m 多维数据使用, 本数据集不需要
     * @return 实际开始表该项数据
     */
    public Number getRealStart(int i, int m) {
        return getDataValue(i, m, realStart);
    }

    /**
     * 获取指定的分类名(步骤名)
     *
     * @param i 当前分类的索引
     * @return 返回分类名(步骤名)
     */
    public Object getCategoryOriginalLabel(int i) {
        // A missing label gives an empty string, not null as getIDName does.
        return (stepName != null && i < stepName.length) ? stepName[i] : "";
    }

    /**
     * 获取分类名（步骤名）的总个数
     *
     * @return 返回分类名（步骤名）的总个数
     */
    public int getCategoryLabelCount() {
        return stepName != null ? stepName.length : 0;
    }

    /**
     * 甘特图不丢弃任何数据.
     *
     * @param categoryNumIndex       categories to keep, -1 for all
     * @param seriesNumIndex         series to keep, -1 for all
     * @param aggregateOtherCategory whether the other categories are dropped rather than summed
     * @param aggregateOtherSeries   whether the other series are dropped rather than summed
     * @param discardNullCategory    whether null categories are dropped
     * @param discardNullSeries      whether null series are dropped
     */
    public void dealDiscard(int categoryNumIndex, int seriesNumIndex, boolean aggregateOtherCategory, boolean aggregateOtherSeries, boolean discardNullCategory, boolean discardNullSeries) {
    }

    /**
     * 用分类格式化器对分类名作格式化.
     *
     * @param categoryPresent 分类格式化器
     * @param seriesPresent   系列格式化器
     * @param ca              计算器, 执行公式时会有用
     */
    public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator ca) {
        // Labels are rebuilt only when a category formatter is given. Clearing first keeps
        // repeated calls from adding labels twice. Formatted labels keep the order of stepName.
        if (categoryPresent != null) {
            this.clearCate();
            for (int i = 0; i < getCategoryLabelCount(); i++) {
                Object obj = categoryPresent.present(getCategoryOriginalLabel(i), ca);
                this.addCategoryPresent(Utils.objectToString(obj));
            }
        }
    }

    /**
     * 甘特图不做大数据处理.
     */
    public void dealHugeData() {
    }

}
