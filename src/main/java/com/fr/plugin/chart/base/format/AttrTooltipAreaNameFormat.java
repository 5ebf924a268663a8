/*
 * Adds nothing to AttrTooltipFormat, but its own class keeps equals from matching a base item.
 */
package com.fr.plugin.chart.base.format;

public class AttrTooltipAreaNameFormat extends AttrTooltipFormat {
}
