// Stand-in for the decision platform's GeoJSON model: the areas of a map file with their outlines
// and centers (read with org.json).
package com.fr.decision.webservice.v10.map.geojson.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A FeatureCollection whose features carry their area name in properties.name. An image map also
 * has imageWidth, imageHeight and imageString (the picture) at the top level.
 */
public class JSONMapper {

    private final JSONObject root;

    public JSONMapper(String geoJson) {
        this.root = new JSONObject(geoJson);
    }

    private List<JSONObject> features() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray fs = root.optJSONArray("features");
        if (fs != null) {
            for (int i = 0; i < fs.length(); i++) {
                JSONObject f = fs.optJSONObject(i);
                if (f != null) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static String name(JSONObject feature) {
        JSONObject p = feature.optJSONObject("properties");
        return p == null ? null : p.optString("name", null);
    }

    public Set<String> calculateAreaNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (JSONObject f : features()) {
            String n = name(f);
            if (n != null) {
                names.add(n);
            }
        }
        return names;
    }

    private static List<double[]> ring(JSONArray points) {
        List<double[]> ring = new ArrayList<double[]>();
        for (int i = 0; i < points.length(); i++) {
            JSONArray p = points.optJSONArray(i);
            if (p != null && p.length() >= 2) {
                ring.add(new double[]{p.optDouble(0), p.optDouble(1)});
            }
        }
        return ring;
    }

    private static List<List<double[]>> polygon(JSONArray rings) {
        List<List<double[]>> polygon = new ArrayList<List<double[]>>();
        for (int i = 0; i < rings.length(); i++) {
            JSONArray r = rings.optJSONArray(i);
            if (r != null) {
                polygon.add(ring(r));
            }
        }
        return polygon;
    }

    private static List<List<List<double[]>>> polygons(JSONObject feature) {
        List<List<List<double[]>>> result = new ArrayList<List<List<double[]>>>();
        JSONObject g = feature.optJSONObject("geometry");
        if (g == null) {
            return result;
        }
        String type = g.optString("type");
        JSONArray coords = g.optJSONArray("coordinates");
        if (coords == null) {
            return result;
        }
        if ("Polygon".equals(type)) {
            result.add(polygon(coords));
        } else if ("MultiPolygon".equals(type)) {
            for (int i = 0; i < coords.length(); i++) {
                JSONArray p = coords.optJSONArray(i);
                if (p != null) {
                    result.add(polygon(p));
                }
            }
        } else if ("Point".equals(type) && coords.length() >= 2) {
            List<double[]> ring = new ArrayList<double[]>();
            ring.add(new double[]{coords.optDouble(0), coords.optDouble(1)});
            List<List<double[]>> polygon = new ArrayList<List<double[]>>();
            polygon.add(ring);
            result.add(polygon);
        }
        return result;
    }

    /**
     * Area name to its polygons (each a list of rings of [x, y] points), in file order; the
     * polygons of features with the same name are joined.
     */
    public Map<String, List<List<List<double[]>>>> calculateOrderCoordinates() {
        Map<String, List<List<List<double[]>>>> map = new LinkedHashMap<String, List<List<List<double[]>>>>();
        for (JSONObject f : features()) {
            String n = name(f);
            if (n == null) {
                continue;
            }
            List<List<List<double[]>>> list = map.get(n);
            if (list == null) {
                list = new ArrayList<List<List<double[]>>>();
                map.put(n, list);
            }
            list.addAll(polygons(f));
        }
        return map;
    }

    /**
     * Area name to its center [x, y]: properties.center (or cp) when given, else the middle of the
     * bounds of its outlines.
     */
    public Map<String, List<Object>> calculateCenter() {
        Map<String, List<Object>> map = new LinkedHashMap<String, List<Object>>();
        for (JSONObject f : features()) {
            String n = name(f);
            if (n == null || map.containsKey(n)) {
                continue;
            }
            JSONObject p = f.optJSONObject("properties");
            JSONArray c = p == null ? null : (p.has("center") ? p.optJSONArray("center") : p.optJSONArray("cp"));
            List<Object> center = new ArrayList<Object>();
            if (c != null && c.length() >= 2) {
                center.add(c.optDouble(0));
                center.add(c.optDouble(1));
            } else {
                double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
                for (List<List<double[]>> polygon : polygons(f)) {
                    for (List<double[]> ring : polygon) {
                        for (double[] pt : ring) {
                            minX = Math.min(minX, pt[0]);
                            maxX = Math.max(maxX, pt[0]);
                            minY = Math.min(minY, pt[1]);
                            maxY = Math.max(maxY, pt[1]);
                        }
                    }
                }
                if (minX > maxX) {
                    continue;
                }
                center.add((minX + maxX) / 2);
                center.add((minY + maxY) / 2);
            }
            map.put(n, center);
        }
        return map;
    }

    public double getImageWidth() {
        return root.optDouble("imageWidth", 0);
    }

    public double getImageHeight() {
        return root.optDouble("imageHeight", 0);
    }

    public String getImageString() {
        return root.optString("imageString", null);
    }
}
