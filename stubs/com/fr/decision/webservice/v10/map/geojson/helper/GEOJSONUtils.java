// Stand-in for the decision platform's GeoJSON helper: tells image maps from geographic ones by
// their path.
package com.fr.decision.webservice.v10.map.geojson.helper;

import com.fr.decision.webservice.v10.map.geojson.MapDataType;

public class GEOJSONUtils {

    private GEOJSONUtils() {
    }

    /**
     * True when the map file lies under the image maps folder.
     */
    public static boolean isImage(String url) {
        if (url == null) {
            return false;
        }
        String path = url.replace('\\', '/');
        String folder = MapDataType.IMAGE.getStringType();
        return path.startsWith(folder + "/") || path.contains("/" + folder + "/");
    }
}
