/*
 * Static helpers that run a data control's ValueInitializer, render results as text, and coerce a
 * raw value into a WidgetValue of a type the control accepts. createWidgetValueResult and
 * fillDefaultValue call executeResult and then put or return its outcome. processDefaultValue
 * joins arrays using a prefix, separator and suffix supplied by the caller. convertWidgetValue
 * tries the control's allowed types in a fixed order and falls back to an empty WidgetValue.
 */
package com.fr.form.ui;

import com.fr.base.BaseFormula;
import com.fr.form.ui.concept.data.ValueInitializer;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import org.springframework.util.CollectionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class WidgetValueUtils {

    public static void createWidgetValueResult(DataControl self, String widgetName, CalculatorProvider calculator, JSONObject jo) {
        Object widgetValueResult = null;
        if (self.getWidgetValue() == null) {
            return;
        }
        widgetValueResult = self.getWidgetValue().executeResult(calculator);
        // The key is the widget name upper-cased, so "city" becomes "CITY"; a null result is
        // stored as the empty string.
        jo.put(widgetName.toUpperCase(), widgetValueResult == null ? StringUtils.EMPTY : widgetValueResult);
    }

    //返回widget的value对应的用来setValue的字符串
    public static String fillDefaultValue(DataControl dataControl, CalculatorProvider cal) {
        ValueInitializer wv =  dataControl.getWidgetValue();
        if (wv == null){
            wv = new WidgetValue();
        }
        // A control without a value gets a new empty WidgetValue set on it, so later calls see
        // that same object.
        dataControl.setWidgetValue(wv);
        Object value =  wv.executeResult(cal);
        return value  == null ? null : value.toString();
    }

    public static String processDefaultValue(Object value, String prefix, String suffix, String separator) {
        if (value == null) {
            return null;
        }
        // FArray values are joined as prefix, then elements separated by separator, then suffix.
        // For example, [1, 2] with "[", "]", "," gives "[1,2]", and an empty array gives just
        // prefix plus suffix.
        if (value instanceof FArray) {
            StringBuilder builder = new StringBuilder(prefix);

            Iterator iterator = ((FArray) value).iterator();
            processIterableValue(builder, iterator, separator);
            builder.append(suffix);

            return builder.toString();
        }

        // 判断value是否是数组
        if (value.getClass().isArray()) {
            StringBuilder builder = new StringBuilder(prefix);

            // Spring's arrayToList also wraps primitive arrays, so an int[] is joined the same
            // way.
            processIterableValue(builder, CollectionUtils.arrayToList(value).iterator(), separator);
            builder.append(suffix);
            return builder.toString();
        }
        return GeneralUtils.objectToString(value);
    }

    private static void processIterableValue(StringBuilder builder, Iterator iterator, String separator) {
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
    }
    public static Object text2Config(String content, CalculatorProvider calculator)  {
        // Only text that canBeFormula is evaluated; evaluation errors and all other text return
        // the content unchanged.
        if (StableUtils.canBeFormula(content)) {
            try {
                return calculator.eval(content);
            } catch (UtilEvalError utilEvalError) {
                return content;
            }
        }
        return content;
    }

    public static void convertWidgetValue(DataControl self, Object value) {
        WidgetValue wv = new WidgetValue(value);
        // If no allowed type accepts the value, the control gets an empty WidgetValue instead of
        // the raw one.
        if (!containConvertType(self.getValueType(), wv, self)) {
            wv = new WidgetValue();
        }
        self.setWidgetValue(wv);
    }

    // 类型编号: 3 公式, 0 数字, 5 布尔, 4 日期, 1 字符串
    private static boolean containConvertType(int[] values, WidgetValue wv, DataControl dataControl) {
        Object value = wv.getValue();
        // Types are tried in the order formula, number, boolean, date, string. The first cast that
        // succeeds stops the chain and has already stored the converted value in wv. For example,
        // with allowed types {0, 1}, "12" becomes Double 12.0, while "abc" fails the number cast
        // and is stored as the string "abc".
        return (ArrayUtils.contains(values, 3) && castToFormula(wv, value)) ||
                (ArrayUtils.contains(values, 0) && castToDouble(wv, value)) ||
                (ArrayUtils.contains(values, 5) && castToBoolean(wv, value)) ||
                (ArrayUtils.contains(values, 4) && castToDate(wv, value, dataControl.getFormatText())) ||
                (ArrayUtils.contains(values, 1) && castToString(wv, value));

    }

    private static boolean castToFormula(WidgetValue wv, Object value) {
        if (value instanceof BaseFormula) {
            return true;
        }
        // Text that canBeFormula is rebuilt as a formula object.
        if (StableUtils.canBeFormula(value.toString())) {
            wv.setValue(BaseFormula.createFormulaBuilder().build(value.toString()));
            return true;
        }
        return false;
    }

    private static boolean castToDouble(WidgetValue wv, Object value) {
        if (value instanceof Double) {
            return true;
        }
        Double d = null;
        try {
            // Any parse failure returns false and leaves wv unchanged. Numbers that are not
            // Double, such as Integer 5, become 5.0.
            d = Double.valueOf(value.toString());
        } catch (Exception e) {
            return false;
        }
        wv.setValue(d);
        return true;
    }

    private static boolean castToBoolean(WidgetValue wv, Object value) {
        if (value instanceof Boolean) {
            return true;
        }
        // Only the exact lowercase texts "true" and "false" are accepted, so "TRUE" fails.
        if (ComparatorUtils.equals(value.toString(), "true") || ComparatorUtils.equals(value.toString(), "false")) {
            wv.setValue(Boolean.valueOf(value.toString()));
            return true;
        }
        return false;
    }

    private static boolean castToDate(WidgetValue wv, Object value, String pattern) {
        if (value instanceof Date) {
            return true;
        }
        try {
            // Parses with the control's format text as the pattern, and a ParseException means the
            // value is not a date. DateFormat.parse(String) does not require the whole text to be
            // consumed.
            Date date = new SimpleDateFormat(pattern).parse(value.toString());
            if (date == null) {
                return false;
            }
            wv.setValue(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private static boolean castToString(WidgetValue wv, Object value) {
        // Always succeeds, so when type 1 is allowed it takes any value the earlier casts refused.
        wv.setValue(value.toString());
        return true;
    }
}
