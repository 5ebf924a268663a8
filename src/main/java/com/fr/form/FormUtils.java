/*
 * Finds the parameter names that a widget's formula value refers to.
 */
package com.fr.form;

import com.fr.base.BaseFormula;
import com.fr.stable.script.CalculatorProvider;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表单和控件的公共方法.
 */
public class FormUtils {

    /**
     * A parameter is $ followed by a letter or underscore, then letters, digits or underscores;
     * group 1 holds the name without the $.
     */
    private static final Pattern PARAMETER = Pattern.compile("\\$([\\p{L}_][\\p{L}\\p{N}_]*)");

    private FormUtils() {
    }

    /**
     * 控件值(公式)引用的参数名, 不带$
     */
    public static String[] getDependence(Object value, CalculatorProvider cal) {
        String content = null;
        // Only a BaseFormula or a String starting with = counts as a formula; any other value,
        // null included, gives an empty array.
        if (value instanceof BaseFormula) {
            content = ((BaseFormula) value).getContent();
        } else if (value instanceof String && ((String) value).startsWith("=")) {
            content = (String) value;
        }
        if (content == null) {
            return new String[0];
        }
        // The LinkedHashSet drops repeats and keeps first-seen order, so =$a+$b+$a gives [a, b].
        Set<String> names = new LinkedHashSet<String>();
        Matcher m = PARAMETER.matcher(stripStrings(content));
        while (m.find()) {
            names.add(m.group(1));
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * 去掉公式里的字符串常量, 其中的$不是参数
     */
    private static String stripStrings(String formula) {
        // Each double-quoted literal, backslash escapes included, becomes "", so ="$x"+$y is
        // scanned as =""+$y and gives only y.
        return formula.replaceAll("\"([^\"\\\\]|\\\\.)*\"", "\"\"");
    }
}
