/*
 * A ConditionAttr subtype that adds nothing; ConditionCollection can rebuild it by class name.
 */
package com.fr.chart.chartglyph;

public class CustomAttr extends ConditionAttr {
}
