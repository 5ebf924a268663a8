package com.fr.report.core;
import java.awt.image.BufferedImage;

import com.fr.base.Style;
import com.fr.stable.unit.UNIT;
import java.awt.Rectangle;

public class Html2ImageUtils {

    public static String convertPx2Pt(String string) {
        return null;
    }

    public static BufferedImage createHTMLContentBufferedImage(String string, Rectangle rectangle, int i, int i2, Style style) {
        return null;
    }

    public static UNIT getHtmlWidth(String string, UNIT uNIT, Style style) {
        return null;
    }

    public static UNIT getHtmlHeight(String string, UNIT uNIT, Style style) {
        return null;
    }

    public static String clipHtmlContent(Object object, Style style, Rectangle rectangle, int i, int i2, int i3) {
        return null;
    }
}
