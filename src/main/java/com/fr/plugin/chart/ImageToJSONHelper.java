package com.fr.plugin.chart;

import com.fr.base.Base64;
import com.fr.chart.ChartWebPara;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Turns pictures into data URLs that the browser reads from the JSON itself.
 */
public class ImageToJSONHelper {

    /**
     * @return the picture as a data URL of a PNG ("" for none)
     */
    public static String createLocalBase64(Image image) {
        // No picture gives "" rather than null, with no data URL prefix.
        if (image == null) {
            return "";
        }
        // The picture is always PNG-encoded, whatever its source, to match the prefix.
        return "data:image/png;base64," + Base64.encode(image, "png");
    }

    /**
     * @return the default marker picture of a point map: the tree ships none, so there is no
     * picture (null) and the marker carries no image
     */
    public static Image getPointMapImage() {
        return null;
    }

    /**
     * @return the URL of the default icon of a point map's points ("" without a default picture)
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
