package com.fr.base.headerfooter;

import com.fr.base.GraphHelper;
import com.fr.general.FRFont;

import java.awt.Dimension;

/**
 * A line break: the elements after it start on the next line. An empty line is one default
 * font line high.
 */
public class NewLineHFElement extends HFElement {

    public Dimension getSize(int resolution) {
        return new Dimension(0, GraphHelper.getFontMetrics(FRFont.getInstance().applyResolutionNP(resolution)).getHeight());
    }

    public String toString() {
        return "\n";
    }
}
