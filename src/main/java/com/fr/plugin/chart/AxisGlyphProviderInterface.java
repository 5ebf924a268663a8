package com.fr.plugin.chart;

import java.util.List;

/**
 * A plot glyph with x and y axis glyphs.
 */
public interface AxisGlyphProviderInterface {

    /**
     * Raw lists whose element type is not fixed by this interface.
     */
    List getXAxisGlyphList();

    List getYAxisGlyphList();
}
