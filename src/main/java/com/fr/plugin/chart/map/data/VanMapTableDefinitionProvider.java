package com.fr.plugin.chart.map.data;

/**
 * Table definition of a map chart: points are keyed either by area name or by longitude/latitude,
 * and flow maps also carry the end point.
 */
public interface VanMapTableDefinitionProvider {

    /**
     * True means points are keyed by area name; false means by longitude and latitude.
     */
    boolean isUseAreaName();

    void setUseAreaName(boolean useAreaName);

    /**
     * The end place is read only by flow maps.
     */
    String getEndLongitude();

    void setEndLongitude(String endLongitude);

    String getEndLatitude();

    void setEndLatitude(String endLatitude);

    String getEndAreaName();

    void setEndAreaName(String endAreaName);

    String getLatitude();

    void setLatitude(String latitude);

    String getLongitude();

    void setLongitude(String longitude);
}
