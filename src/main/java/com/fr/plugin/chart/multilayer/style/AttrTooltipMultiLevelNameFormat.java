package com.fr.plugin.chart.multilayer.style;

public class AttrTooltipMultiLevelNameFormat {
}
