/*
 * Feeds values into DataFunction aggregates for chart data and decides what counts as an empty
 * value. Functions whose class is in a fixed set (none and count) receive raw objects, and every
 * other function receives only values that convert to a number. calculateByFunction returns null
 * when every value is empty; otherwise it adds all values and turns the result into a number.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.general.GeneralUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChartDataUtils {

    /**
     * Matched by exact class name, so a subclass of NoneFunction or CountFunction is treated like
     * a numeric function.
     */
    static private Set<String> useOriginValueFunction = new HashSet<String>();

    static {
        useOriginValueFunction.add(NoneFunction.class.getName());
        useOriginValueFunction.add(CountFunction.class.getName());
    }

    /**
     * 添加数据到函数中, 需要区分none/count累计函数
     *
     * @param func 累计函数, None/Count/Sum/Average/Max/Min/...
     * @param o    数据
     */
    public static void addDataToFunction(DataFunction func, Object o) {
        if (useOriginValueFunction.contains(func.getClass().getName())) {
            func.addData(o);
        } else {
            // A value that does not convert to a number is skipped, e.g. a text cell never enters
            // a Sum.
            Number n = GeneralUtils.objectToNumberReturnNull(o);
            if (n != null) {
                func.addData(n);
            }
        }
    }

    /**
     * 根据累计函数计算值，所有null值不参与计算
     *
     * @param func   累计函数, None/Count/Sum/Average/Max/Min/...
     * @param values 添加的累计值
     * @return 计算结果
     */
    public static Object calculateByFunction(DataFunction func, List<Object> values) {
        // An empty list or a list of only empty values returns null instead of the function's
        // result.
        if (isAllNull(values)) {
            return null;
        }
        for (Object value : values) {
            // Unlike addDataToFunction, every value is passed as is, empty ones included.
            func.addData(value);
        }
        // The result goes through number conversion, then to a string and back to a number.
        return StableUtils.string2Number(StableUtils.convertNumberStringToString(Utils.objectToNumber(func.getResult(), false)));
    }

    /**
     * 是否所有值都是null值
     *
     * @param values 值列表
     * @return true是所有值都是null
     */
    private static boolean isAllNull(List<Object> values) {
        for (Object value : values) {
            if (!isFunctionNull(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否是null值
     *
     * @param value 值
     * @return true此值是null
     */
    public static boolean isFunctionNull(Object value) {
        // null, Primitive.NULL and any value whose string form is empty all count as empty.
        if (value == null || value == Primitive.NULL || StringUtils.isEmpty(Utils.objectToString(value))) {
            return true;
        }
        return false;
    }
}
