package com.fr.report.cell.cellattr.core;

import java.awt.Image;

import com.fr.base.Style;

public class CellUtils {

    public static Object value2ImageWithBackground(Object object, int i, Style style, int i2, int i3) {
        return null;
    }

    public static Image value2Image(Object object, int i, Style style, int i2, int i3) {
        return null;
    }
}
