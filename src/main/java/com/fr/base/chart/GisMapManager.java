package com.fr.base.chart;

/**
 * The GIS map service the map charts load their tiles from (Baidu or Google) and the keys the
 * templates set for them.
 */
public class GisMapManager {

    /**
     * One shared instance, so a key set from one template applies to every map chart afterwards.
     */
    private static final GisMapManager INSTANCE = new GisMapManager();
    private static final String BAIDU_SOURCE = "https://api.map.baidu.com/api?v=2.0&ak=";
    private static final String GOOGLE_SOURCE = "https://maps.googleapis.com/maps/api/js?key=";

    /**
     * Baidu is the default.
     */
    private boolean gisType = true;
    private String baiduKey = "";
    private String googleKey = "";

    private GisMapManager() {
    }

    public static GisMapManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param gisType true for Baidu, false for Google
     */
    public void setGisType(boolean gisType) {
        this.gisType = gisType;
    }

    public void setBaiduKey(String baiduKey) {
        // Null is stored as "", so the source ends in "ak=" rather than "ak=null".
        this.baiduKey = baiduKey == null ? "" : baiduKey;
    }

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey == null ? "" : googleKey;
    }

    /**
     * @return the script of the Baidu map with its key
     */
    public String getBaiduSource() {
        // The key is appended exactly as stored.
        return BAIDU_SOURCE + baiduKey;
    }

    /**
     * @return the script of the Google map with its key
     */
    public String getGoogleSource() {
        return GOOGLE_SOURCE + googleKey;
    }
}
