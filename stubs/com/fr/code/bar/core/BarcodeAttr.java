// Stand-in for the maker's barcode library: how a barcode is drawn (symbology, bar width and
// height, whether the text is printed under the bars).
package com.fr.code.bar.core;

import java.io.Serializable;

public class BarcodeAttr implements Serializable, Cloneable {

    /** Code 39, the symbology this stand-in draws. */
    public static final int CODE_39 = 0;

    private final int type = CODE_39;
    private final double barWidth = 1.0;
    private final double barHeight = 50;
    private final boolean drawingText = true;

    public BarcodeAttr() {
    }

    public int getType() {
        return type;
    }

    public double getBarWidth() {
        return barWidth;
    }

    public double getBarHeight() {
        return barHeight;
    }

    public boolean isDrawingText() {
        return drawingText;
    }
}
