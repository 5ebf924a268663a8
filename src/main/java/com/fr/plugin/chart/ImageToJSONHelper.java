package com.fr.plugin.chart;

import com.fr.base.Base64;
import com.fr.chart.ChartWebPara;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class ImageToJSONHelper {

    private static final String POINT_MAP_IMAGE = "/com/fr/plugin/chart/map/images/marker.png";

    /**
     * @return the picture as a data URL of a PNG ("" for none)
     */
    public static String createLocalBase64(Image image) {
        if (image == null) {
            return "";
        }
        return "data:image/png;base64," + Base64.encode(image, "png");
    }

    /**
     * @return the default marker picture of a point map
     */
    public static Image getPointMapImage() {
        return com.fr.base.BaseUtils.readImage(POINT_MAP_IMAGE);
    }

    /**
     * @return the URL of the default icon of a point map's points
     */
    public static String createDefaultPointMapIconUrl(ChartWebPara para) {
        return createLocalBase64(getPointMapImage());
    }

    /**
     * @return the URL of the picture shown by a chart without data
     */
    public static String createEmptyDataImageUrl(BufferedImage image, ChartWebPara para) {
        return createLocalBase64(image);
    }
}
