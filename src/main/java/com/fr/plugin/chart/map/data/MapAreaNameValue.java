package com.fr.plugin.chart.map.data;

/**
 * One data item of a map: an area name or a longitude / latitude point (and, for flow lines, the
 * end area or point) with its value.
 */
public class MapAreaNameValue<N extends String, X extends Double, Y extends Double, V> {

    private final String areaName;
    private final double longitude;
    private final double latitude;
    private final String endAreaName;
    private final double endLongitude;
    private final double endLatitude;
    private Object value;
    private final boolean useAreaName;

    public MapAreaNameValue(String areaName, Double longitude, Double latitude, double value, boolean useAreaName) {
        // With no end, endAreaName stays null and both end coordinates become 0, and the primitive
        // value is boxed as a Double.
        this((Object) areaName, (Object) longitude, (Object) latitude, null, null, null, (Object) value, useAreaName);
    }

    public MapAreaNameValue(String areaName, Double longitude, Double latitude, String endAreaName,
                            Double endLongitude, Double endLatitude, Double value, boolean useAreaName) {
        this((Object) areaName, (Object) longitude, (Object) latitude, (Object) endAreaName, (Object) endLongitude, (Object) endLatitude, (Object) value, useAreaName);
    }

    public MapAreaNameValue(Object areaName, Object longitude, Object latitude, Object endAreaName,
                            Object endLongitude, Object endLatitude, Object value, boolean useAreaName) {
        // A non-null name is kept as its toString text, even when the cell held a number.
        this.areaName = areaName == null ? null : areaName.toString();
        this.longitude = toDouble(longitude);
        this.latitude = toDouble(latitude);
        this.endAreaName = endAreaName == null ? null : endAreaName.toString();
        this.endLongitude = toDouble(endLongitude);
        this.endLatitude = toDouble(endLatitude);
        this.value = value;
        this.useAreaName = useAreaName;
    }

    /**
     * Numbers convert directly and null gives 0; anything else is trimmed and parsed, so " 120.5 "
     * gives 120.5 and text that cannot be parsed also gives 0, which means a missing coordinate
     * reads as 0.
     */
    private static double toDouble(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o == null) {
            return 0;
        }
        try {
            return Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    public N getAreaName() {
        return (N) areaName;
    }

    public boolean isUseAreaName() {
        return useAreaName;
    }

    @SuppressWarnings("unchecked")
    public X getLongitude() {
        // The value is boxed from the stored primitive, so it is never null, and a missing
        // longitude reads as 0.0.
        return (X) Double.valueOf(longitude);
    }

    @SuppressWarnings("unchecked")
    public Y getLatitude() {
        return (Y) Double.valueOf(latitude);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getEndAreaName() {
        return endAreaName;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }
}
