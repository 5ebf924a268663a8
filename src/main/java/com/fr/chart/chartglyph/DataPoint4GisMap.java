package com.fr.chart.chartglyph;

import com.fr.chart.chartdata.MapAreaValue;

/**
 * A place of a GIS map: an address, or longitude and latitude as its category name, with the
 * value of the place.
 */
public class DataPoint4GisMap extends DataPoint {

    private static final long serialVersionUID = 1520911787224302082L;

    /**
     * All three fields start null, so code that reads a place must allow any of them to be unset.
     */
    private String stringValue;
    private String addressName;
    private MapAreaValue areaValue;

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAreaValue(MapAreaValue areaValue) {
        this.areaValue = areaValue;
    }

    public MapAreaValue getAreaValue() {
        return areaValue;
    }

    @Override
    public String getType() {
        return "DataPoint4GisMap";
    }
}
