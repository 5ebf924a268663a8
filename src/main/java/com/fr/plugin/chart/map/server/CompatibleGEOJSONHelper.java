package com.fr.plugin.chart.map.server;

import com.fr.decision.webservice.v10.map.geojson.MapDataType;
import com.fr.decision.webservice.v10.map.geojson.bean.JSONMapper;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The GeoJSON files of maps, kept in the workspace under assets/map in a folder of their kind
 * (geographic, image, param); a map names its file by its path under assets/map.
 */
public class CompatibleGEOJSONHelper {

    private static final String MAP_FOLDER = "assets/map";
    private static final String SUFFIX = ".json";

    /**
     * @return the points of the map file (null when there is no such file)
     */
    public static JSONMapper getPointGeoJSON(String url) {
        // Points and areas come from the same file, so both getters return the whole mapper.
        return getGeoJSON(url);
    }

    /**
     * @return the areas of the map file (null when there is no such file)
     */
    public static JSONMapper getAreaGeoJSON(String url) {
        return getGeoJSON(url);
    }

    /**
     * @return the areas and points of the map file (null when there is no such file)
     */
    public static JSONMapper getGeoJSON(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        // The file is workspace/assets/map/ plus the url with .json added, so "geographic/world"
        // reads assets/map/geographic/world.json.
        File file = new File(StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), MAP_FOLDER, completeJSONName(url)}));
        // A missing path or a directory gives null, the same as an empty url.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The file is always decoded as UTF-8, whatever the platform charset is.
            return new JSONMapper(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A read failure is logged and then treated like a missing file.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return whether the map file is chosen by a parameter (its path lies in the param folder)
     */
    public static boolean isParamURL(String url) {
        return url != null && url.replace('\\', '/').startsWith(MapDataType.PARAM.getStringType() + "/");
    }

    /**
     * @return the name with the .json suffix
     */
    public static String completeJSONName(String name) {
        // A null name stays null, and the suffix is never doubled: "a" gives "a.json", while
        // "a.json" comes back unchanged.
        return name == null || name.endsWith(SUFFIX) ? name : name + SUFFIX;
    }

    /**
     * @return whether the map is named the old way, outside the folders of the map kinds
     */
    public static boolean isDeprecated(String url) {
        // A null or empty url does not count as deprecated.
        if (url == null || url.isEmpty()) {
            return false;
        }
        // Slashes are normalised the same way as in isParamURL, so "geographic\x" is not
        // deprecated.
        String path = url.replace('\\', '/');
        for (MapDataType type : MapDataType.values()) {
            if (path.startsWith(type.getStringType() + "/")) {
                return false;
            }
        }
        return true;
    }
}
