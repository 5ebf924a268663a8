package com.fr.plugin.chart.scatter.attr;

import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrLabelDetail;

/**
 * The data labels of a scatter or bubble chart: they show x, y and size.
 */
public class ScatterAttrLabel extends AttrLabel {

    @Override
    protected AttrLabelDetail createAttrLabelDetail() {
        // Labels reuse the tooltip content, so they offer the same x, y and size formats.
        return new AttrLabelDetail(new ScatterAttrTooltipContent());
    }
}
