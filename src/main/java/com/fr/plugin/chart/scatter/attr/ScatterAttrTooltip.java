package com.fr.plugin.chart.scatter.attr;

import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.AttrTooltipContent;

/**
 * The tooltip of a scatter or bubble chart: it shows x, y and size.
 */
public class ScatterAttrTooltip extends AttrTooltip {

    @Override
    protected AttrTooltipContent createAttrTooltipContent() {
        // Tooltips get the x, y, size and changed-size formats on top of the base content.
        return new ScatterAttrTooltipContent();
    }
}
