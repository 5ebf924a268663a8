/*
 * Adds formats for x, y, size and changed size to the inherited tooltip content, registers them in
 * the format map under fixed keys, and deep-copies them on clone.
 */
package com.fr.plugin.chart.scatter.attr;

import com.fr.plugin.chart.base.AttrTooltipContent;
import com.fr.plugin.chart.base.format.AttrTooltipFormat;

/**
 * What a scatter / bubble label or tooltip shows: the series, x, y, size and changed size.
 */
public class ScatterAttrTooltipContent extends AttrTooltipContent {

    private AttrTooltipFormat xFormat = new AttrTooltipFormat(true);
    private AttrTooltipFormat yFormat = new AttrTooltipFormat(true);
    private AttrTooltipFormat sizeFormat = new AttrTooltipFormat(false);
    private AttrTooltipFormat changeSizeFormat = new AttrTooltipFormat(false);

    public AttrTooltipFormat getXFormat() {
        return xFormat;
    }

    public AttrTooltipFormat getYFormat() {
        return yFormat;
    }

    public AttrTooltipFormat getSizeFormat() {
        return sizeFormat;
    }

    public AttrTooltipFormat getChangeSizeFormat() {
        return changeSizeFormat;
    }

    @Override
    protected java.util.Map<String, AttrTooltipFormat> getFormats() {
        // Starts from the parent's map and adds the four keys; a parent entry under any of these
        // keys would be replaced.
        java.util.Map<String, AttrTooltipFormat> formats = super.getFormats();
        formats.put("x", xFormat);
        formats.put("y", yFormat);
        formats.put("size", sizeFormat);
        formats.put("changedSize", changeSizeFormat);
        return formats;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // After super.clone the copy shares the four formats with this object; cloning each one
        // keeps edits to the copy from reaching the original.
        ScatterAttrTooltipContent cloned = (ScatterAttrTooltipContent) super.clone();
        cloned.xFormat = (AttrTooltipFormat) xFormat.clone();
        cloned.yFormat = (AttrTooltipFormat) yFormat.clone();
        cloned.sizeFormat = (AttrTooltipFormat) sizeFormat.clone();
        cloned.changeSizeFormat = (AttrTooltipFormat) changeSizeFormat.clone();
        return cloned;
    }
}
