/*
 * Gantt label attribute that adds nothing to AttrLabel and inherits all its behaviour.
 */
package com.fr.plugin.chart.gantt.attr;

import com.fr.plugin.chart.base.AttrLabel;

public class AttrGanttLabel extends AttrLabel {
}
