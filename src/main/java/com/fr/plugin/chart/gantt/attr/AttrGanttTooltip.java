/*
 * Gantt tooltip attribute that adds nothing to AttrTooltip and inherits all its behaviour.
 */
package com.fr.plugin.chart.gantt.attr;

import com.fr.plugin.chart.base.AttrTooltip;

public class AttrGanttTooltip extends AttrTooltip {
}
