/*
 * Wraps a zero-based series index as a condition Result. toResult turns a condition's column name
 * into the one-based index when the name refers to the series index, and into this object for
 * anything else.
 */
package com.fr.chart.base;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;

public class SimpleResult implements Result {

    private int seriesIndex;

    public SimpleResult(int seriesIndex) {
        setSeriesIndex(seriesIndex);
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    /**
     * 把条件返还成最最简单基本的对象
     *
     * @param ccd
     * @return 根据字段名返还相应的结果对象
     */
    public Object toResult(CommonCondition ccd) {
        String columnName = ccd.getColumnName();
        // The typed key is tried first: SERIES_INDEX gives index+1 (index 0 yields 1), and any
        // other known key returns this. Unknown names fall through to the string constant and its
        // alias list.
        ConditionKeyType keyType = ConditionKeyType.find(columnName);
        if (keyType != null) {
            switch (keyType) {
                case SERIES_INDEX:
                    return getSeriesIndex() + 1;
                default:
                    return this;
            }
        }
        if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_INDEX) || (ArrayUtils.contains(ChartConstants.getSeriesIndexKeys(), columnName))) {
            return getSeriesIndex() + 1;
        }
        return this;
    }

    /**
     * 判断条件的结果
     *
     * @param condition 条件
     * @param calc      计算器
     * @return 返回结果
     */
    public boolean evalWithCondition(Condition condition, Calculator calc) {
        // A null condition evaluates to false rather than failing.
        return condition != null && condition.eval(this, calc);
    }

    private void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

}
