/*
 * An AttrTooltipFormat subtype with no members of its own.
 */
package com.fr.plugin.chart.multilayer.style;

import com.fr.plugin.chart.base.format.AttrTooltipFormat;
public class AttrTooltipMultiLevelNameFormat extends AttrTooltipFormat {
}
