package com.fr.plugin.chart;

import com.fr.chart.ChartWebPara;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class ImageToJSONHelper {

    public static String createLocalBase64(Image arg) {
        return null;
    }

    public static Image getPointMapImage() {
        return null;
    }

    public static Object createDefaultPointMapIconUrl(ChartWebPara arg) {
        return null;
    }

    public static String createEmptyDataImageUrl(BufferedImage arg0, ChartWebPara arg1) {
        return null;
    }
}
