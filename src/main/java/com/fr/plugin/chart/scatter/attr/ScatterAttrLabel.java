package com.fr.plugin.chart.scatter.attr;

import com.fr.plugin.chart.base.AttrLabel;

public class ScatterAttrLabel extends AttrLabel {
}
